/*
 * Dagger factory for the KeyModule key-set entry. get() and provide() both return
 * KeyModule.provide(), which is true. create() hands out a single shared instance held by
 * InstanceHolder.
 */
package com.tg.app.activity.device.settings.sim;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class SimSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SimSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SimSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class delays creating INSTANCE until create() first touches it, and class
   * initialisation makes it one instance per class loader.
   */
  public static final class InstanceHolder {
    public static final SimSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SimSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
