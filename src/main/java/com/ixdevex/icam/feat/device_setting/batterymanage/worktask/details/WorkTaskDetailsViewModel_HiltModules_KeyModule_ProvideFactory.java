/*
 * Factory for KeyModule's boolean marker. get() delegates to the module's provide(), which returns
 * true. create() always hands back one shared instance, since the factory keeps no state.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class WorkTaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WorkTaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WorkTaskDetailsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built on first access to this nested class, and class initialization
   * guarantees only one is made.
   */
  public static final class InstanceHolder {
    public static final WorkTaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WorkTaskDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
