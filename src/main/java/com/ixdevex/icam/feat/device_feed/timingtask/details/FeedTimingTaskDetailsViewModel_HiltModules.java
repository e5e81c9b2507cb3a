/*
 * Registers FeedTimingTaskDetailsViewModel for Hilt view model lookup in two matching halves.
 * BindsModule, in the view model component, adds the instance to the class-keyed ViewModel map.
 * KeyModule, in the activity-retained component, adds a flag under the same class key to the key
 * set.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details;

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
    topLevelClass = FeedTimingTaskDetailsViewModel.class
)
public final class FeedTimingTaskDetailsViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(FeedTimingTaskDetailsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FeedTimingTaskDetailsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(FeedTimingTaskDetailsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value itself carries nothing; only the class key recorded with it matters.
      return true;
    }
  }
}
