/*
 * Registers SignalDetectionViewModel with Hilt's view model lookup through two modules that share
 * one lazy class key. BindsModule, installed in the view model component, binds the class into the
 * map of ViewModel instances. KeyModule, installed in the activity-retained component, adds that
 * class to the key set of Hilt view models. Both modules must use the same key for the lookup to
 * find the binding.
 */
package com.ixdevex.icam.feat.device_setting.detection;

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
    topLevelClass = SignalDetectionViewModel.class
)
public final class SignalDetectionViewModel_HiltModules {
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(SignalDetectionViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SignalDetectionViewModel seekStateHandler);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(SignalDetectionViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the map matters here; the value itself is always true.
      return true;
    }
  }
}
