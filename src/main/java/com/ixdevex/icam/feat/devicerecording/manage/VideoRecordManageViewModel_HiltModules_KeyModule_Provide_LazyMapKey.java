package com.ixdevex.icam.feat.devicerecording.manage;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class VideoRecordManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageViewModel";

  @KeepFieldType
  static VideoRecordManageViewModel keepFieldType;
}
