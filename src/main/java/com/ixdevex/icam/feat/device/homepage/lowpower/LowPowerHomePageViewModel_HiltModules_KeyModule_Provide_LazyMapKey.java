package com.ixdevex.icam.feat.device.homepage.lowpower;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class LowPowerHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomePageViewModel";

  @KeepFieldType
  static LowPowerHomePageViewModel keepFieldType;
}
