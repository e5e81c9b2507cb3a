/*
 * Gives the lazy map key for KeyModule as the view model's full class name, with a typed field
 * that ties that string to the class.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class TrailcamHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =
      "com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageViewModel";

  @KeepFieldType
  static TrailcamHomePageViewModel keepFieldType;
}
