package com.tg.app.activity.device.settings.hotspot;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class HotspotSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.tg.app.activity.device.settings.hotspot.HotspotSettingsViewModel";

  @KeepFieldType
  static HotspotSettingsViewModel keepFieldType;
}
