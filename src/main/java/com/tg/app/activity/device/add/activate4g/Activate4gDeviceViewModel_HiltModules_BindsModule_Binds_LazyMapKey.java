package com.tg.app.activity.device.add.activate4g;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class Activate4gDeviceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.tg.app.activity.device.add.activate4g.Activate4gDeviceViewModel";

  @KeepFieldType
  static Activate4gDeviceViewModel keepFieldType;
}
