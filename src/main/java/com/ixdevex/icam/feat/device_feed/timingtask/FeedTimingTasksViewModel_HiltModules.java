/*
 * Registers FeedTimingTasksViewModel for Hilt view model lookup in two halves. BindsModule, in the
 * view model component, puts the instance into the class-keyed map of ViewModel bindings.
 * KeyModule, in the activity-retained component, adds a flag under the same class key to the key
 * set.
 */
package com.ixdevex.icam.feat.device_feed.timingtask;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
    topLevelClass = FeedTimingTasksViewModel.class
)
public final class FeedTimingTasksViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(FeedTimingTasksViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FeedTimingTasksViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(FeedTimingTasksViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant carries no data; the entry exists so that its class key is recorded in the
      // key set.
      return true;
    }
  }
}
