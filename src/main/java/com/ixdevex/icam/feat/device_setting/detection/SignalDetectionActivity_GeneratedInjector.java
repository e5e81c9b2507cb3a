package com.ixdevex.icam.feat.device_setting.detection;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SignalDetectionActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SignalDetectionActivity_GeneratedInjector {
  void injectSignalDetectionActivity(SignalDetectionActivity signalDetectionActivity);
}
