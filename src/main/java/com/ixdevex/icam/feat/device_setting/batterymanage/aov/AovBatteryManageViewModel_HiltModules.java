/*
 * Registers AovBatteryManageViewModel with Hilt's view model lookup in two parts. KeyModule is
 * installed in the activity-retained component and adds the class key to the key set. BindsModule
 * is installed in the view model component and maps that same key to the injected instance, typed
 * as ViewModel.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov;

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
    topLevelClass = AovBatteryManageViewModel.class
)
public final class AovBatteryManageViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(AovBatteryManageViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is only a marker, since what counts is that the key is present.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(AovBatteryManageViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AovBatteryManageViewModel vm);
  }
}
