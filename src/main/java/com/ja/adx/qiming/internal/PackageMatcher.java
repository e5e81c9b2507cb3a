package com.ja.adx.qiming.internal;

import android.text.TextUtils;

/**
 * Compares an installed package with the one an ad offers.
 */
public final class PackageMatcher {
    private PackageMatcher() {
    }

    public static boolean isSame(String installed, String expected) {
        return !TextUtils.isEmpty(installed) && installed.equals(expected);
    }
}
