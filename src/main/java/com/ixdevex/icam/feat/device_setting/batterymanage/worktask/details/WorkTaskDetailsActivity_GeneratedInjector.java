package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = WorkTaskDetailsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface WorkTaskDetailsActivity_GeneratedInjector {
  void injectWorkTaskDetailsActivity(WorkTaskDetailsActivity workTaskDetailsActivity);
}
