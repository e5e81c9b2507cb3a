package com.ixdevex.icam.feat.device_setting.detection;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * Holds the string key for {@link com.ixdevex.icam.feat.device_setting.detection.SignalDetectionViewModel} used in
 * multibindings.
 **/
@DaggerGenerated
@IdentifierNameString
public final class SignalDetectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Never assigned here. It only keeps a typed reference to SignalDetectionViewModel next to the
   * key string.
   */
  @KeepFieldType
  static SignalDetectionViewModel keepFieldType;

  /**
   * The actual value of the mapping.
   */
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_setting.detection.SignalDetectionViewModel";
}
