/*
 * Holds SittingPositionSettingViewModel's fully qualified name as the string key for KeyModule's
 * lazily class-keyed key-set entry.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class SittingPositionSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * A typed reference keeps the named class from being removed during shrinking.
   */
  @KeepFieldType
  static SittingPositionSettingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingViewModel";
}
