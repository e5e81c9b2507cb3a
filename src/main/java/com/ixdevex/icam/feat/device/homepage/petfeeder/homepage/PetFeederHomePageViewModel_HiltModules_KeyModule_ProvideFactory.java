/*
 * Dagger factory for the KeyModule key-set entry. create() shares one instance, and get() forwards
 * to KeyModule.provide(), so the result is always true.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class PetFeederHomePageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the boolean to satisfy Factory<Boolean>.
    return provide();
  }

  public static PetFeederHomePageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PetFeederHomePageViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE lives in a nested holder, so it is created only when create() first loads this class.
   */
  public static final class InstanceHolder {
    public static final PetFeederHomePageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PetFeederHomePageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
