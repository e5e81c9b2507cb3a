package com.tg.appcommon.util;

import com.welveto.custom.config.TGConfig;

/**
 * Whether this build is the Google Play channel.
 */
public class GoogleUtils {

    public static boolean isGoogleChannel() {
        return TGConfig.IS_GOOGLE_PLAY_VERSION;
    }
}
