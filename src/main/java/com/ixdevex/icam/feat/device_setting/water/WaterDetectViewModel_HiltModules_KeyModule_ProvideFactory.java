/*
 * Dagger factory for KeyModule's key-set entry. Both get() and provide() return
 * KeyModule.provide(), which is true. Since there is no state, create() returns one shared
 * instance.
 */
package com.ixdevex.icam.feat.device_setting.water;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class WaterDetectViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WaterDetectViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WaterDetectViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating INSTANCE until create() first uses it, and creates it only
   * once.
   */
  public static final class InstanceHolder {
    public static final WaterDetectViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WaterDetectViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
