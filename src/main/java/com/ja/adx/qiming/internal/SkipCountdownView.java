/*
 * Inflates a countdown label and a close button into this FrameLayout. Clicks on the close button
 * are reported to an optional CloseListener.
 */
package com.ja.adx.qiming.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 跳过倒计时视图
 * 显示跳过倒计时与关闭按钮的自定义视图，点击关闭按钮时通知关闭监听器。
 */
public class SkipCountdownView extends FrameLayout {

  public LinearLayout contentLayout; // 内容布局

  public View rootView; // 根视图
  public TextView countdownText; // 倒计时文本
  public ImageView closeButton; // 关闭按钮
  public CloseListener listener;

  /**
   * 构造函数，初始化跳过倒计时视图。
   *
   * @param context 应用程序的上下文。
   */
  public SkipCountdownView(Context context) {
    super(context);
    initViews();
    // Must follow initViews, because closeButton stays null until inflation has found it.
    bindClickListeners();
  }

  /**
   * 设置跳过倒计时视图的文本。
   *
   * @param countdownNum 倒计时的秒数。
   */
  public void setCountDownText(int countdownNum) {
    if (countdownText != null) {
      countdownText.setVisibility(View.VISIBLE);
      // A value of 5 shows as "5 S"; each call also forces the label visible.
      countdownText.setText(countdownNum + " S");
    }
  }

  /**
   * 设置跳过倒计时视图的关闭监听器。
   *
   * @param listener 实现 CloseListener 接口的监听器实例。
   */
  public void setListener(CloseListener listener) {
    this.listener = listener;
  }

  /**
   * 清除关闭监听器。
   */
  public void clearListener() {
    listener = null;
  }

  /**
   * 绑定默认点击监听器，用于处理关闭按钮的点击事件。
   */
  public final void bindClickListeners() {
    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks before setListener or after clearListener do nothing.
        if (listener != null) {
          listener.close();
        }
      }
    });
  }

  /**
   * 初始化视图组件。
   *
   * <p>此方法负责加载布局并获取各个界面组件。
   */
  public final void initViews() {
    // With attachToRoot true, inflate returns this view itself, so rootView is the FrameLayout and
    // the lookups search its inflated children.
    rootView = ((LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(SkipViewResources.layoutId, this, true);
    contentLayout = rootView.findViewById(SkipViewResources.containerId);
    countdownText = rootView.findViewById(SkipViewResources.countdownTextId);
    closeButton = rootView.findViewById(SkipViewResources.closeButtonId);
  }

  /**
   * 跳过倒计时监听器接口
   * 定义跳过倒计时操作的回调行为。
   */
  public interface CloseListener {
    void close();
  }

}
