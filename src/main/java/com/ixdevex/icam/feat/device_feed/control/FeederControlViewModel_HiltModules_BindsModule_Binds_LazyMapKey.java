package com.ixdevex.icam.feat.device_feed.control;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class FeederControlViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_feed.control.FeederControlViewModel";

  @KeepFieldType
  static FeederControlViewModel keepFieldType;
}
