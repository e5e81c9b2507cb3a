/*
 * Gives KeyModule.provide's lazy map key as the view model's fully qualified class name, the same
 * string BindsModule uses, so both map entries name one class.
 */
package com.ixdevex.icam.feat.device_feed.timingtask;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
public final class FeedTimingTasksViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksViewModel";

  @KeepFieldType
  static FeedTimingTasksViewModel keepFieldType;
}
