/*
 * Names KeyModule.provide's lazy map key as the details view model's fully qualified class name,
 * the same string as the BindsModule key, so both entries point to one class.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class FeedTimingTaskDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsViewModel";

  @KeepFieldType
  static FeedTimingTaskDetailsViewModel keepFieldType;
}
