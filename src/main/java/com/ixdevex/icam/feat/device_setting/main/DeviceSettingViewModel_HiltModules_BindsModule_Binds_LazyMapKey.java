package com.ixdevex.icam.feat.device_setting.main;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * A class to store the lazy stable string key for {@link DeviceSettingViewModel}.
 */
@DaggerGenerated
@IdentifierNameString
public final class DeviceSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static DeviceSettingViewModel keepFieldType;

  /**
   * Must stay equal to the view model's fully qualified class name, because the map entry is
   * matched on this string.
   */
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.main.DeviceSettingViewModel";
}
