package com.ixdevex.icam.feat.device_setting.guide;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * Holds the string key for {@link com.ixdevex.icam.feat.device_setting.guide.InstallGuideViewModel} used in
 * multibindings.
 **/
@DaggerGenerated
@IdentifierNameString
public final class InstallGuideViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Never assigned here. It only keeps a typed reference to InstallGuideViewModel next to the key
   * string.
   */
  @KeepFieldType
  static InstallGuideViewModel keepFieldType;

  /**
   * The actual value of the mapping.
   */
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.guide.InstallGuideViewModel";
}
