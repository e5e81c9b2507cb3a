package com.ixdevex.icam.feat.deviceyardlamp.detector;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class DetectorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.deviceyardlamp.detector.DetectorViewModel";

  @KeepFieldType
  static DetectorViewModel keepFieldType;
}
