package com.ixdevex.icam.feat.device.homepage.lowpower;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = LowPowerHomepageActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface LowPowerHomepageActivity_GeneratedInjector {
  void injectLowPowerHomepageActivity(LowPowerHomepageActivity lowPowerHomepageActivity);
}
