package com.ixdevex.icam.feat.device_setting.batterymanage;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class BatteryManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageViewModel";

  @KeepFieldType
  static BatteryManageViewModel keepFieldType;
}
