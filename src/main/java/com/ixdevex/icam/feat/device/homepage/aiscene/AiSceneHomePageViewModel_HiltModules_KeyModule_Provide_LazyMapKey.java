package com.ixdevex.icam.feat.device.homepage.aiscene;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class AiSceneHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageViewModel";

  @KeepFieldType
  static AiSceneHomePageViewModel keepFieldType;
}
