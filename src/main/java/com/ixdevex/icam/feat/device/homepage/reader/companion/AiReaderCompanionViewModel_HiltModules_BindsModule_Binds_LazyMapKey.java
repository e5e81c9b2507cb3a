/*
 * Gives the lazy map key for BindsModule as the view model's full class name, with a typed field
 * that ties that string to the class.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class AiReaderCompanionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "com.ixdevex.icam.feat.device.homepage.reader.companion.AiReaderCompanionViewModel";

  @KeepFieldType
  static AiReaderCompanionViewModel keepFieldType;
}
