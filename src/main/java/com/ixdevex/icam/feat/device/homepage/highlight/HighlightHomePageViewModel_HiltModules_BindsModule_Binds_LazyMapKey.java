package com.ixdevex.icam.feat.device.homepage.highlight;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class HighlightHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomePageViewModel";

  @KeepFieldType
  static HighlightHomePageViewModel keepFieldType;
}
