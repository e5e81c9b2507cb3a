/*
 * Registers EnterSitSettingViewModel with Hilt's view-model lookup through two Dagger map
 * contributions, both keyed by the view-model class.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit;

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
    topLevelClass = EnterSitSettingViewModel.class
)
public final class EnterSitSettingViewModel_HiltModules {

  /**
   * Binds the concrete view model into the ViewModel map of the view-model component, so Hilt's
   * factory can create it from its class key.
   */
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {

    @Binds
    @IntoMap
    @LazyClassKey(EnterSitSettingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EnterSitSettingViewModel vm);
  }

  /**
   * Puts the same class key into the key set in the activity-retained component. The Boolean value
   * only marks that the key is present.
   */
  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {

    @Provides
    @IntoMap
    @LazyClassKey(EnterSitSettingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
