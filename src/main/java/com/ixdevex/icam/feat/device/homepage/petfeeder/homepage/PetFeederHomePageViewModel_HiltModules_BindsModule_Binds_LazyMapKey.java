/*
 * Stores the view model's fully qualified class name as the string form of the BindsModule map
 * key; the typed field keeps the class type referenced.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class PetFeederHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageViewModel";

  @KeepFieldType
  static PetFeederHomePageViewModel petFeederHomePageViewModel;
}
