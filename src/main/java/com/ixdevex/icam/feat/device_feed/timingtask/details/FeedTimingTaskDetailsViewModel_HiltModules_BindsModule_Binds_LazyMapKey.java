/*
 * Holds the lazy map key for BindsModule.binds as the details view model's fully qualified class
 * name, with a field of that type kept so the name stays linked to the class.
 */
package com.ixdevex.icam.feat.device_feed.timingtask.details;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class FeedTimingTaskDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsViewModel";

  @KeepFieldType
  static FeedTimingTaskDetailsViewModel keepFieldType;
}
