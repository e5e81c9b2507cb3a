/*
 * Holds the same view model class name as the lazy map key for the KeyModule entry, with a field
 * typed to that class.
 */
package com.tg.app.activity.device.settings.sim;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class SimSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.tg.app.activity.device.settings.sim.SimSettingsViewModel";

  @KeepFieldType
  static SimSettingsViewModel keepFieldType;
}
