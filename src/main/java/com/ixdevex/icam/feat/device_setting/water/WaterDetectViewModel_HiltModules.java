/*
 * Registers WaterDetectViewModel with Hilt's view model support. KeyModule adds the class to the
 * activity-retained key set that marks Hilt view models. BindsModule binds the instance into the
 * view model component's map, lazily keyed by class, where Hilt's factory looks it up.
 */
package com.ixdevex.icam.feat.device_setting.water;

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

@OriginatingElement(topLevelClass = WaterDetectViewModel.class)
public final class WaterDetectViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(WaterDetectViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence matters. The value is always true.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(WaterDetectViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WaterDetectViewModel viewModel);
  }
}
