/*
 * Registers TrailcamHomePageViewModel with Hilt's view-model lookup in two halves under the same
 * class key. KeyModule, in the activity-retained component, adds the class to the key set, and
 * BindsModule, in the view-model component, binds that key to the view model so Hilt can create it
 * on request.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam;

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
    topLevelClass = TrailcamHomePageViewModel.class
)
public final class TrailcamHomePageViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(TrailcamHomePageViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The true value only marks the class as present in the key-set map.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(TrailcamHomePageViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TrailcamHomePageViewModel viewModel);
  }
}
