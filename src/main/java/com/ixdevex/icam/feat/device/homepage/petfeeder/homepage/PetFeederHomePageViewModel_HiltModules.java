/*
 * Registers PetFeederHomePageViewModel with Hilt: its instance binding goes into the view-model
 * component, and its class key goes into the activity-retained component.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage;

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
    topLevelClass = PetFeederHomePageViewModel.class
)
public final class PetFeederHomePageViewModel_HiltModules {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    /**
     * Adds the injected view model to the view-model map under a lazy class key, so lookups match
     * the class by name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PetFeederHomePageViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PetFeederHomePageViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    /**
     * Puts the class into Hilt's key set. The key is what matters, and the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PetFeederHomePageViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
