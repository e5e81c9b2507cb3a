/*
 * Hands the vertical fling velocity from a GestureDetector to WheelView.scrollBy. Returning true
 * marks the fling as consumed; horizontal velocity is ignored.
 */
package com.tg.app.view.wheelview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * @desc 快速滑触摸屏，调用一次回调一次
 */
public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {

  public final WheelView wheelView;

  public WheelFlingListener(WheelView wheelView) {
    this.wheelView = wheelView;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    wheelView.scrollBy(velocityY);    // 惯性滚动
    return true;
  }

}
