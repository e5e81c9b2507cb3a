package com.ixdevex.icam.feat.device_feed.timingtask;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = FeedTimingTasksActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface FeedTimingTasksActivity_GeneratedInjector {
  void injectFeedTimingTasksActivity(FeedTimingTasksActivity feedTimingTasksActivity);
}
