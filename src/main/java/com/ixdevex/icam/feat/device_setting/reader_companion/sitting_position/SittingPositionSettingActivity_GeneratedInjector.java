package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SittingPositionSettingActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SittingPositionSettingActivity_GeneratedInjector {
  void injectSittingPositionSettingActivity(SittingPositionSettingActivity sittingPositionSettingActivity);
}
