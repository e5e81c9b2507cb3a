/*
 * Four states for the AI summary service. getEntries returns a Kotlin EnumEntries list built once
 * from values() in declaration order.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AiSummaryServiceState {
    NOT_OPEN,
    OPEN,
    OPEN_FOOD_ENOUGH,
    OPEN_FOOD_NOT_ENOUGH;

    @NotNull
    public static EnumEntries<AiSummaryServiceState> getEntries() {
        return $ENTRIES;
    }

    /**
     * Built once when the class is initialized, so getEntries returns the same list on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
