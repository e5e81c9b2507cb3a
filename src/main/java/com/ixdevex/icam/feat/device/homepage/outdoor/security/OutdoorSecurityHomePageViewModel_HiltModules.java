/*
 * Registers OutdoorSecurityHomePageViewModel with Hilt's view-model lookup in two parts: the
 * instance binding inside the view-model component, and the class key inside the activity-retained
 * component.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security;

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
    topLevelClass = OutdoorSecurityHomePageViewModel.class
)
public final class OutdoorSecurityHomePageViewModel_HiltModules {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    /**
     * Places the injected view model into the view-model map, keyed by its class through a lazy
     * class key so the class is matched by name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(OutdoorSecurityHomePageViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(OutdoorSecurityHomePageViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    /**
     * Adds the class to Hilt's key set. Only the key is read, and the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(OutdoorSecurityHomePageViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
