package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * A class to store the lazy stable string key for {@link EnterSitSettingViewModel}.
 */
@DaggerGenerated
@IdentifierNameString
public final class EnterSitSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static EnterSitSettingViewModel keepFieldType;

  /**
   * Must match the view model's fully qualified class name exactly, because the map entry is
   * looked up by this string. Renaming or moving the class must keep them equal.
   */
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit.EnterSitSettingViewModel";
}
