/*
 * Drops rapid repeat clicks: onClick passes a click on to onNoDoubleClick only when more than
 * minInterval milliseconds have passed since the last click it passed on.
 */
package com.brirolin.xbanner.listener;

import android.view.View;

public abstract class OnDoubleClickListener implements View.OnClickListener {

    public int minInterval = 1000; //点击间隔时间
    public long lastClickTime = 0;

    public abstract void onNoDoubleClick(View v);

    public OnDoubleClickListener() {
    }

    public OnDoubleClickListener(int intervalMilliseconds) {
        this.minInterval = intervalMilliseconds;
    }

    @Override
    public void onClick(View v) {
        long t = System.currentTimeMillis();
        // lastClickTime moves only on clicks that pass, so with 1000 ms clicks at T, T+800 and
        // T+1500 give two calls, since 800 is not over 1000.
        if (t - lastClickTime > minInterval) {
            lastClickTime = t;
            onNoDoubleClick(v);
        }
    }
}
