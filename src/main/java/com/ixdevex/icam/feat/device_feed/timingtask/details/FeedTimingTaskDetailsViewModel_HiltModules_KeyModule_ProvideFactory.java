/*
 * Wraps KeyModule's flag in a Factory. get() boxes provide(), which delegates to
 * KeyModule.provide() and so returns true. With no state to hold, create() hands back the single
 * InstanceHolder instance, created the first time that holder class loads.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class FeedTimingTaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FeedTimingTaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FeedTimingTaskDetailsViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    public static final FeedTimingTaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeedTimingTaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
