/*
 * Holds the class name used as the lazy map key for BindsModule's binding, so the key is matched
 * by string; the static field keeps a typed reference to the view model class.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class WorkTaskDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static WorkTaskDetailsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details.WorkTaskDetailsViewModel";
}
