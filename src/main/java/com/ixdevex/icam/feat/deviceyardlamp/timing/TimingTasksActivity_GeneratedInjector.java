package com.ixdevex.icam.feat.deviceyardlamp.timing;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = TimingTasksActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface TimingTasksActivity_GeneratedInjector {
  void injectTimingTasksActivity(TimingTasksActivity timingTasksActivity);
}
