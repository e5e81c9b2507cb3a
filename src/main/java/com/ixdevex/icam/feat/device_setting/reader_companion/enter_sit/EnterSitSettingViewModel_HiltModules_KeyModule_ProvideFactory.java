/*
 * Exposes EnterSitSettingViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of Boolean
 * under the HiltViewModelMap.KeySet qualifier. get() always yields true.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class EnterSitSettingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {

  @Override
  public Boolean get() {
    return provide();
  }

  public static EnterSitSettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EnterSitSettingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the single stateless instance until create() first touches
   * it, using the JVM's lazy class initialization.
   */
  public static final class InstanceHolder {
    public static final EnterSitSettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EnterSitSettingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
