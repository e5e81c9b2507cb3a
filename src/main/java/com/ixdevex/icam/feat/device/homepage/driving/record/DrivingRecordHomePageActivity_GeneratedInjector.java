package com.ixdevex.icam.feat.device.homepage.driving.record;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DrivingRecordHomePageActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface DrivingRecordHomePageActivity_GeneratedInjector {
  void injectDrivingRecordHomePageActivity(DrivingRecordHomePageActivity drivingRecordHomePageActivity);
}
