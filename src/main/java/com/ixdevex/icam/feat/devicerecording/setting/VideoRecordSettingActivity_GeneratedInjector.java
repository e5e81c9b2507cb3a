package com.ixdevex.icam.feat.devicerecording.setting;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = VideoRecordSettingActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface VideoRecordSettingActivity_GeneratedInjector {
  void injectVideoRecordSettingActivity(VideoRecordSettingActivity videoRecordSettingActivity);
}
