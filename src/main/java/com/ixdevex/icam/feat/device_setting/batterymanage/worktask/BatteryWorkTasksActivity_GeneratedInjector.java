package com.ixdevex.icam.feat.device_setting.batterymanage.worktask;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = BatteryWorkTasksActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface BatteryWorkTasksActivity_GeneratedInjector {
  void injectBatteryWorkTasksActivity(BatteryWorkTasksActivity batteryWorkTasksActivity);
}
