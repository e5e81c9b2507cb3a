package com.ixdevex.icam.feat.device.homepage.trailcam;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = TrailcamHomePageActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface TrailcamHomePageActivity_GeneratedInjector {
  void injectTrailcamHomePageActivity(TrailcamHomePageActivity trailcamHomePageActivity);
}
