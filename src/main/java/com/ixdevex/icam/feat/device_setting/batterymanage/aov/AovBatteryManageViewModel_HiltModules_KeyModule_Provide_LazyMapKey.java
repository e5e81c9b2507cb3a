/*
 * Records AovBatteryManageViewModel's fully qualified class name as the string form of KeyModule's
 * lazy class key, with a typed field that ties the name to the class.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class AovBatteryManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @KeepFieldType
  static AovBatteryManageViewModel keepFieldType;

  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageViewModel";
}
