package com.ixdevex.icam.feat.device_manage.add.blue;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class BluetoothSanDeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceViewModel";

  @KeepFieldType
  static BluetoothSanDeviceViewModel keepFieldType;
}
