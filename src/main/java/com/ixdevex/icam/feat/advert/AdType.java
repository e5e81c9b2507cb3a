/*
 * Lists the five native ad placements.
 */
package com.ixdevex.icam.feat.advert;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AdType {
     DEVICE_LIST_NATIVE,
     MESSAGE_LIST_NATIVE,
     MY_NATIVE,
     SETTING_NATIVE,
     DEVICE_DETAIL_NATIVE;

     @NotNull
     public static EnumEntries<AdType> getEntries() {
          return $ENTRIES;
     }

     /**
      * Built once from values() when the class initializes, which gives getEntries an immutable
      * list in declaration order.
      */
     private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
