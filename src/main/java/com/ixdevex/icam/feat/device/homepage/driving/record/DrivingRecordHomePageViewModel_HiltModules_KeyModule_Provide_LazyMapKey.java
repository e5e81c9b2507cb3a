package com.ixdevex.icam.feat.device.homepage.driving.record;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class DrivingRecordHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageViewModel";

  @KeepFieldType
  static DrivingRecordHomePageViewModel keepFieldType;
}
