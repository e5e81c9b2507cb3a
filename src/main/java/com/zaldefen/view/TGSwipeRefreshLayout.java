/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it turns mainly horizontal, leaving
 * it to child views. Only the XML constructor is provided. Vertical and undecided moves fall
 * through to the normal pull-to-refresh handling.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class TGSwipeRefreshLayout extends SwipeRefreshLayout {

    public float downY;
    public float downX;

    /**
     * Platform touch slop in pixels, scaled for the device; movement under it is not treated as a
     * horizontal drag.
     */
    public final int touchSlop;
    public boolean isDragging;

    public TGSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                // Each new gesture starts from its own down point with the horizontal lock
                // cleared.
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once a gesture is marked horizontal, every later move in it skips interception
                // until up or cancel.
                if (isDragging) {
                    return false;
                }

                float x = ev.getX();
                float y = ev.getY();

                float diffX = Math.abs(x - downX);
                float diffY = Math.abs(y - downY);

                // With a slop of 24px, dx 30 and dy 10 locks horizontal; dx 20 is under the slop,
                // and dx 30 with dy 40 is mostly vertical, so both fall through to super.
                if (diffX > touchSlop && diffX > diffY) {
                    isDragging = true;
                    return false; // 让子View处理
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }

        // Down, up, cancel and non-horizontal moves all defer to SwipeRefreshLayout's own
        // interception.
        return super.onInterceptTouchEvent(ev);
    }
}
