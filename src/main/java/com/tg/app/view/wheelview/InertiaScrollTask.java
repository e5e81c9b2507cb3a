/*
 * Runs one step of a fling on the WheelView. The first run clamps the start velocity to ±2000.
 * Each run then moves totalScrollY by velocity*10/1000 pixels, bounces off the first or last item
 * when the wheel does not loop, and takes 20 off the speed before posting message 1000 to redraw.
 * Once the speed is 20 or less, it calls cancelFuture and posts 2000.
 */
package com.tg.app.view.wheelview;

import java.util.TimerTask;

/**
 * @desc 惯性滚动，手指快速滑动，抬起后再滚动一段距离
 */
public final class InertiaScrollTask extends TimerTask {

    public final WheelView wheelView;

    public final float initialVelocity; // 单位秒
    public       float velocity;  // 当前速度，首次运行时由初始速度限幅得到

    public InertiaScrollTask(WheelView wheelView, float initialVelocity) {
        this.wheelView       = wheelView;
        this.initialVelocity = initialVelocity;
        // Integer.MAX_VALUE marks velocity as not yet set, and the first call to run replaces it.
        this.velocity        = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (velocity == Integer.MAX_VALUE) {
            // Example: 3500 becomes 2000, -3500 becomes -2000, and 800 stays 800.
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

        // 速度足够小时停止惯性滚动
        if (Math.abs(velocity) >= 0F && Math.abs(velocity) <= 20F) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(2000);
            return;
        }

        // The cast truncates: velocity 2000 gives 20 pixels and 150 gives 1; a positive velocity
        // lowers totalScrollY.
        int total = (int) (velocity * 10F / 1000F);

        wheelView.totalScrollY -= total;


        if (!wheelView.isLoop) {
            float itemHeight = wheelView.itemHeightOuter;
            float top        = (float) -wheelView.initPosition * itemHeight;
            float bottom     = (float) (wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight;
            // top and bottom are the offsets of the first and last item, relative to initPosition.
            // Hitting either pins totalScrollY there and sets a speed of 40 in the other
            // direction, which friction cuts to 20, so the next run stops.
            if (wheelView.totalScrollY <= (int) top) {
                // 滚动到头了
                velocity       = 40F;
                wheelView.totalScrollY = (int) top;    // 设置头位置
            } else if (wheelView.totalScrollY >= (int) bottom) {
                // 滚动到底了
                wheelView.totalScrollY = (int) bottom;
                velocity = -40F;
            }
        }

        // 摩擦力，每次减速20
        if (velocity < 0.0F) {
            velocity += 20F;
        } else {
            velocity -= 20F;
        }

        // 刷新界面
        wheelView.handler.sendEmptyMessage(1000);
    }

}
