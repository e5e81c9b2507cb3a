/*
 * Holds WaterDetectViewModel's fully qualified name as the string key for KeyModule's lazy key-set
 * entry.
 */
package com.ixdevex.icam.feat.device_setting.water;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class WaterDetectViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps the named class alive through shrinking.
   */
  @KeepFieldType
  static WaterDetectViewModel keepFieldType;

  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.water.WaterDetectViewModel";
}
