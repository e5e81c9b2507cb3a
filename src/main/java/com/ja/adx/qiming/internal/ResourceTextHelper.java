package com.ja.adx.qiming.internal;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Texts of the interaction views: a text that the ad hands in wins, else the view's default
 * string. A default that is no string gives "", so the caller's own fallback applies.
 */
final class ResourceTextHelper {

    private ResourceTextHelper() {
    }

    static String format(Context context, int interactionType, int variant, String customText, int defaultRes) {
        if (!TextUtils.isEmpty(customText)) {
            return customText;
        }
        return getText(context, interactionType, variant, null, defaultRes);
    }

    static String getText(Context context, int interactionType, int variant, String posId, int defaultRes) {
        try {
            return context.getString(defaultRes);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
