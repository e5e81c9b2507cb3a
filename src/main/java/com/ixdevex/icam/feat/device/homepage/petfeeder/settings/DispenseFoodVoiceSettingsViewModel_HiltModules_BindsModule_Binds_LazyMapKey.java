package com.ixdevex.icam.feat.device.homepage.petfeeder.settings;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class DispenseFoodVoiceSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceSettingsViewModel";

  @KeepFieldType
  static DispenseFoodVoiceSettingsViewModel keepFieldType;
}
