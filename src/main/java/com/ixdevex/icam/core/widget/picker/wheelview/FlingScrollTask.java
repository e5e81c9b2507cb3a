/*
 * Animates one fling on the wheel, one step per timer run. The first run caps the start velocity
 * at ±2000. Each later run moves totalScrollY, slows the velocity by 20 toward zero and posts
 * MSG_INVALIDATE. Once the speed is 20 or less, the task cancels the wheel's running future and
 * posts MSG_SMOOTH_SCROLL so another task can settle the wheel.
 */
package com.ixdevex.icam.core.widget.picker.wheelview;

import java.util.TimerTask;

public final class FlingScrollTask extends TimerTask {
    public final WheelView wheelView;
    public float velocity;
    public final float initialVelocity;

    public FlingScrollTask(WheelView wheelView, float velocityY) {
        this.wheelView = wheelView;
        this.initialVelocity = velocityY;
        // Integer.MAX_VALUE means the velocity is not set yet, so the first run sets it from
        // initialVelocity.
        velocity = Integer.MAX_VALUE;
    }

    @Override
    public void run() {
        if (velocity == Integer.MAX_VALUE) {
            if (Math.abs(initialVelocity) > 2000F) {
                if (initialVelocity > 0.0F) {
                    velocity = 2000F;
                } else {
                    velocity = -2000F;
                }
            } else {
                velocity = initialVelocity;
            }
        }
        if (Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20F) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(WheelView.MSG_SMOOTH_SCROLL);
            return;
        }
        // For example, a velocity of 2000 lowers totalScrollY by 2000*10/1000 = 20, and a velocity
        // of 35 lowers it by 0 after int truncation.
        int deltaY = (int) ((velocity * 10F) / 1000F);
        wheelView.totalScrollY -= deltaY;
        if (!wheelView.isLoop) {
            float itemHeight = wheelView.itemHeightOuter;
            float top = (-wheelView.initPosition) * itemHeight;
            // When looping is off, the scroll is pinned at the first or last item. The velocity is
            // set to ±40, which the decay below cuts to ±20, so the next run stops and hands over
            // to smooth scrolling.
            if (wheelView.totalScrollY <= (int) top) {
                velocity = 40F;
                wheelView.totalScrollY = (int) (top);
            } else {
                float bottom = (wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight;
                if (wheelView.totalScrollY >= (int) bottom) {
                    wheelView.totalScrollY = (int) (bottom);
                    velocity = -40F;
                }
            }
        }
        if (velocity < 0.0F) {
            velocity += 20F;
        } else {
            velocity -= 20F;
        }

        wheelView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
    }
}
