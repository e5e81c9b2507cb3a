package com.ja.adx.qiming.internal;

/**
 * 控制层的显示与隐藏。
 */
public interface VisibilityControl {
    void show();

    void hide();

    boolean isShowing();
}
