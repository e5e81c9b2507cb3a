package com.ixdevex.icam.feat.device_feed.simple;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class SimpleFeederDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_feed.simple.SimpleFeederDetailsViewModel";

  @KeepFieldType
  static SimpleFeederDetailsViewModel keepFieldType;
}
