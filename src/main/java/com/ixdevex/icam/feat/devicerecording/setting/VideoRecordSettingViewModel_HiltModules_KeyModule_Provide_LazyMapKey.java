package com.ixdevex.icam.feat.devicerecording.setting;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class VideoRecordSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.devicerecording.setting.VideoRecordSettingViewModel";

  @KeepFieldType
  static VideoRecordSettingViewModel keepFieldType;
}
