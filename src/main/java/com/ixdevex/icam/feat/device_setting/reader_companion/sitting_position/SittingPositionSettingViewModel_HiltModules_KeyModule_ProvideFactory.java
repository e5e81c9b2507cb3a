/*
 * Dagger factory for KeyModule's key-set entry. get() and provide() both delegate to
 * KeyModule.provide() and return true. Because the factory holds no state, create() returns the
 * one shared instance.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class SittingPositionSettingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SittingPositionSettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SittingPositionSettingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM creates INSTANCE once, the first time create() touches this holder class.
   */
  public static final class InstanceHolder {
    public static final SittingPositionSettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SittingPositionSettingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
