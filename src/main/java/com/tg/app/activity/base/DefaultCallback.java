package com.tg.app.activity.base;

import com.tg.appcommon.android.TGLog;

/**
 * A route callback that only logs the outcome.
 */
public class DefaultCallback implements TGRouter.Callback {
    private static final String TAG = "TGRouter";

    @Override
    public void onArrival(String destination) {
        TGLog.i(TAG, "arrived at " + destination);
    }

    @Override
    public void onLost(String destination) {
        TGLog.i(TAG, "lost " + destination);
    }
}
