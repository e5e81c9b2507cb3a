package com.tg.app.activity.device.settings.courtyardlight;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class CourtyardLightViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.tg.app.activity.device.settings.courtyardlight.CourtyardLightViewModel";

  @KeepFieldType
  static CourtyardLightViewModel keepFieldType;
}
