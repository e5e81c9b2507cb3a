package com.ixdevex.icam.feat.device_setting.main;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DeviceSettingActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface DeviceSettingActivity_GeneratedInjector {
  void injectDeviceSettingActivity(DeviceSettingActivity deviceSettingActivity);
}
