/*
 * A ScrollView whose scrolling can be switched off with one flag. While scrollingEnabled is false,
 * touch and intercept handling return false, vertical scroll checks report nothing to scroll,
 * flings are dropped, and every scrollTo keeps x but forces the vertical offset to zero. Turning
 * the flag off through setScrollingEnabled also jumps the content back to the top.
 */
package com.tg.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

public class PlayerModeScrollView extends ScrollView {

    /**
     * Public, so assigning it directly skips the jump to the top that setScrollingEnabled
     * performs.
     */
    public boolean scrollingEnabled = true;

    public PlayerModeScrollView(Context context) {
        super(context);
    }

    public PlayerModeScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerModeScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scrollingEnabled && super.canScrollVertically(direction);
    }

    @Override
    public void fling(int velocityY) {
        if (scrollingEnabled) {
            super.fling(velocityY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        boolean isCollapsed = !scrollingEnabled;
        super.scrollTo(x, isCollapsed ? 0 : y);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
        if (!scrollingEnabled) {
            // Goes through the overridden scrollTo, which already holds y at zero now that the
            // flag is false.
            scrollTo(0, 0);
        }
    }
}
