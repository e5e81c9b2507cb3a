/*
 * Records WorkModeTasksViewModel's fully qualified class name as the string form of BindsModule's
 * lazy class key, with a typed field that ties the name to the class.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class WorkModeTasksViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static WorkModeTasksViewModel keepFieldType;

  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.batterymanage.worktask.WorkModeTasksViewModel";
}
