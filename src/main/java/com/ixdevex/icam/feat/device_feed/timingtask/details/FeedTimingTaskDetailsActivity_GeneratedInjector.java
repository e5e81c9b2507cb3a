package com.ixdevex.icam.feat.device_feed.timingtask.details;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = FeedTimingTaskDetailsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface FeedTimingTaskDetailsActivity_GeneratedInjector {
  void injectFeedTimingTaskDetailsActivity(FeedTimingTaskDetailsActivity feedTimingTaskDetailsActivity);
}
