package com.tg.icam.appcommon.android;

import android.content.Context;

/**
 * The advert module's log: the app log, switched to debug output by the module's test mode.
 */
public class TGLog extends com.tg.appcommon.android.TGLog {

    public static void init(Context context, boolean debug) {
        if (debug) {
            setDebug(true);
        }
    }
}
