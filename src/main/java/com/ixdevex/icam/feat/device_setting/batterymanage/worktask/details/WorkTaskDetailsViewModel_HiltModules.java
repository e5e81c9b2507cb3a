/*
 * Registers WorkTaskDetailsViewModel with Hilt's ViewModel lookup through two modules.
 * BindsModule, in the ViewModel component, puts the view model into the class-keyed map that
 * Hilt's factory draws from. KeyModule, in the activity-retained component, adds the same class
 * key to the key set. Both use the same LazyClassKey, so the key set and the map line up.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
    topLevelClass = WorkTaskDetailsViewModel.class
)
public final class WorkTaskDetailsViewModel_HiltModules {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(WorkTaskDetailsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WorkTaskDetailsViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(WorkTaskDetailsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the map key matters; the value is always true.
      return true;
    }
  }
}
