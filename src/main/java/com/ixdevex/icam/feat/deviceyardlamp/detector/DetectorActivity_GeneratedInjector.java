package com.ixdevex.icam.feat.deviceyardlamp.detector;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DetectorActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface DetectorActivity_GeneratedInjector {
  void injectDetectorActivity(DetectorActivity detectorActivity);
}
