/*
 * Stateless Dagger factory that supplies KeyModule's boolean key-set entry for
 * SignalDetectionViewModel. get and the static provide method both delegate to KeyModule.provide.
 * create hands out one shared instance.
 */
package com.ixdevex.icam.feat.device_setting.detection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class SignalDetectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SignalDetectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SignalDetectionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers building the single instance until create first touches it, and class
   * initialization makes that creation happen only once.
   */
  public static final class InstanceHolder {
    public static final SignalDetectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SignalDetectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
