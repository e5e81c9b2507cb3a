package com.ixdevex.icam.feat.deviceyardlamp.timing;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class TimingDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.deviceyardlamp.timing.TimingDetailsViewModel";

  @KeepFieldType
  static TimingDetailsViewModel keepFieldType;
}
