package com.ja.adx.qiming.internal;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a tap that an overlay caught on to the view beneath it, as the down and up touches that
 * the finger made, or as a plain click.
 */
final class TouchDispatcher {

    private TouchDispatcher() {
    }

    static void dispatchClick(int downX, int downY, int upX, int upY, View target, boolean asTouches) {
        if (target == null) {
            return;
        }
        if (!asTouches) {
            target.performClick();
            return;
        }
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, downX, downY, 0);
        MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, upX, upY, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
