/*
 * Registers SittingPositionSettingViewModel with Hilt's view model support through two modules.
 * KeyModule, installed in the activity-retained component, adds the class to the key set that
 * marks it as a Hilt view model. BindsModule, installed in the view model component, puts the
 * instance into the map that Hilt's factory reads, keyed lazily by class.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position;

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

@OriginatingElement(topLevelClass = SittingPositionSettingViewModel.class)
public final class SittingPositionSettingViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(SittingPositionSettingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the key counts. The boolean value always stays true and is never used
      // to make a choice.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(SittingPositionSettingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SittingPositionSettingViewModel viewModel);
  }
}
