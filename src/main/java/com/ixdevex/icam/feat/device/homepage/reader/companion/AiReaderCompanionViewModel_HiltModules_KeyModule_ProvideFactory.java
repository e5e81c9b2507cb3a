/*
 * Hands Dagger the boolean marker from KeyModule.provide as a Factory<Boolean>. The class keeps no
 * state, so one shared instance serves every request.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class AiReaderCompanionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  /**
   * Java class initialization builds the single instance on the first call to create and not
   * before.
   */
  public static final class InstanceHolder {
    public static final AiReaderCompanionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AiReaderCompanionViewModel_HiltModules_KeyModule_ProvideFactory();
  }

  @Override
  public Boolean get() {
    // Delegates to the static provide so the instance and static paths always return the same
    // value.
    return provide();
  }

  public static AiReaderCompanionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AiReaderCompanionViewModel_HiltModules.KeyModule.provide();
  }
}
