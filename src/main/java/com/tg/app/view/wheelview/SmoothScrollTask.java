/*
 * Scrolls the wheel by initialDistance pixels over repeated runs. Each run moves totalScrollY by a
 * tenth of what remains, at least one pixel with the same sign, and posts 1000 to redraw. When
 * nothing remains, it calls cancelFuture and posts 3000.
 */
package com.tg.app.view.wheelview;

import java.util.TimerTask;

/**
 * @desc 平滑滚动，开启定时器执行滚动，直到把剩余距离滚动完
 */
public final class SmoothScrollTask extends TimerTask {

  public final WheelView wheelView;
  public       int       initialDistance;  // y偏移量（像素。正值代表item上移，负值表示item下移）
  /**
   * Integer.MAX_VALUE means not started; the first run copies initialDistance in.
   */
  public       int       remainingDistance = Integer.MAX_VALUE;   // 剩余距离
  public       int       step              = 0;        // 步距

  public SmoothScrollTask(WheelView wheelView, int initialDistance) {
    this.wheelView       = wheelView;
    this.initialDistance = initialDistance;
  }

  @Override
  public final void run() {
    if (remainingDistance == Integer.MAX_VALUE) {
      remainingDistance = initialDistance;
    }

    // 计算步距
    int remaining = remainingDistance;
    // Example: remaining 25 gives step 2; remaining 5 truncates to 0 and becomes 1; remaining -5
    // also truncates to 0 and becomes -1. So remaining reaches exactly 0 without overshooting.
    step = (int) ((float) remaining * 0.1F);       // 速度（越滚越慢）
    if (step == 0) {
      if (remaining < 0) {
        step = -1;    // 剩余距离很小时至少移动1像素，保证能滚动完
      } else {
        step = 1;
      }
    }

    // 到达目的地，终止定时器
    if (Math.abs(remaining) <= 0) {
      wheelView.cancelFuture();
      wheelView.handler.sendEmptyMessage(3000);
      return;
    }

    wheelView.totalScrollY += step;
    wheelView.handler.sendEmptyMessage(1000);
    remainingDistance -= step;
  }

}
