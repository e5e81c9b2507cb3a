package com.pribefen.android.libs.utils;

import android.app.Activity;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. Activity helper.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** The stand-in tracks no activities; callers fall back to the activity they were given. */
    public static Activity getTopActivity() {
        return null;
    }
}
