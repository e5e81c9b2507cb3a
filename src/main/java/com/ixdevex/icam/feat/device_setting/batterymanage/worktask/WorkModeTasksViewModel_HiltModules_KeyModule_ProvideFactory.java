/*
 * Supplies the key-set marker for WorkModeTasksViewModel as a Factory<Boolean>. get() boxes the
 * result of provide(), which forwards to KeyModule.provide() and so always yields true.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class WorkModeTasksViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WorkModeTasksViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory keeps no state, so every caller shares one instance, which is created when
    // InstanceHolder is first touched.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WorkModeTasksViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    public static final WorkModeTasksViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WorkModeTasksViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
