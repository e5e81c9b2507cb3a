/*
 * Holds the fully qualified view model class name used as the lazy map key for the BindsModule
 * entry, with a field typed to that class.
 */
package com.tg.app.activity.device.settings.sim;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class SimSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.tg.app.activity.device.settings.sim.SimSettingsViewModel";

  @KeepFieldType
  static SimSettingsViewModel keepFieldType;
}
