package com.ixdevex.icam.feat.device.homepage.reader.companion;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AiReaderCompanionActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AiReaderCompanionActivity_GeneratedInjector {
  void injectAiReaderCompanionActivity(AiReaderCompanionActivity aiReaderCompanionActivity);
}
