// Stand-in for TitleBar's OnTitleBarListener (com.hjq.bar, JitPack only).
package com.hjq.bar;

public interface OnTitleBarListener {
    default void onLeftClick(TitleBar titleBar) {
    }

    default void onRightClick(TitleBar titleBar) {
    }
}
