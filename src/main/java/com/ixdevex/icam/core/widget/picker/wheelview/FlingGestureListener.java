/*
 * Each fling seen by a GestureDetector passes only its vertical velocity to WheelView.scrollBy,
 * and returning true marks the gesture as consumed.
 */
package com.ixdevex.icam.core.widget.picker.wheelview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final WheelView wheelView;

    public FlingGestureListener(WheelView loopview) {
        this.wheelView = loopview;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.scrollBy(velocityY);
        return true;
    }
}
