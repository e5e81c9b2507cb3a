/*
 * Registers SimSettingsViewModel with Hilt's view model machinery. BindsModule puts the injected
 * instance into the view model map in ViewModelComponent, keyed by its class. KeyModule adds the
 * same class key to the key set in ActivityRetainedComponent, which lets the Hilt factory decide
 * which view models it should create.
 */
package com.tg.app.activity.device.settings.sim;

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
    topLevelClass = SimSettingsViewModel.class
)
public final class SimSettingsViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(SimSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SimSettingsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(SimSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the key set matters; true is the stored map value.
      return true;
    }
  }
}
