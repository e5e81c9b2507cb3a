package com.ja.adx.qiming.internal;

import android.content.IntentFilter;

/**
 * Builds an IntentFilter that matches any of the given actions.
 */
public final class IntentFilters {
    private IntentFilters() {
    }

    public static IntentFilter create(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }
}
