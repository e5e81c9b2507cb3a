/*
 * Holds SittingPositionSettingViewModel's fully qualified name as the string key for BindsModule's
 * lazily class-keyed map entry.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class SittingPositionSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps a typed reference, so shrinking keeps the class that the name string points to.
   */
  @KeepFieldType
  static SittingPositionSettingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingViewModel";
}
