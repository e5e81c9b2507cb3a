package com.ixdevex.icam.feat.devicerecording.manage;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = VideoRecordManageActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface VideoRecordManageActivity_GeneratedInjector {
  void injectVideoRecordManageActivity(VideoRecordManageActivity videoRecordManageActivity);
}
