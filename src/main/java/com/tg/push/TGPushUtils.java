package com.tg.push;

import android.content.Intent;
import android.os.Bundle;

/**
 * Push helpers.
 */
public final class TGPushUtils {
    /** The key that every push message carries in its extras. */
    private static final String KEY_MESSAGE_TYPE = "message_type";

    private TGPushUtils() {
    }

    /**
     * Whether the intent was started by tapping a vivo notification, which hands the message over
     * as the intent's extras.
     */
    public static boolean isIntentContainsVivoMessage(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        return extras != null && extras.containsKey(KEY_MESSAGE_TYPE);
    }
}
