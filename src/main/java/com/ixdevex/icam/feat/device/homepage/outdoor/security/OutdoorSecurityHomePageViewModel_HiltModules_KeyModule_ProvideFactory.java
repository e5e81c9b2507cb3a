/*
 * Dagger factory for the KeyModule key-set entry. create() returns one shared instance, and get()
 * delegates to KeyModule.provide(), so it always yields true.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class OutdoorSecurityHomePageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result to fit Factory<Boolean>.
    return provide();
  }

  public static OutdoorSecurityHomePageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OutdoorSecurityHomePageViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Nested holder, so INSTANCE is built the first time create() touches this class, following
   * Java's class-initialization rule.
   */
  public static final class InstanceHolder {
    public static final OutdoorSecurityHomePageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OutdoorSecurityHomePageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
