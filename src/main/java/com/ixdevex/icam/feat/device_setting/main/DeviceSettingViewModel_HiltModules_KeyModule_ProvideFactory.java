/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean under the HiltViewModelMap.KeySet
 * qualifier. get() always yields true.
 */
package com.ixdevex.icam.feat.device_setting.main;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class DeviceSettingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {

  @Override
  public Boolean get() {
    return provide();
  }

  public static DeviceSettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeviceSettingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the single stateless instance until create() first touches
   * it, relying on the JVM's lazy class initialization.
   */
  public static final class InstanceHolder {
    public static final DeviceSettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeviceSettingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
