/*
 * Converts dp values to pixels and reads screen and system bar sizes, each by handing off to one
 * static helper from the blankj utility library.
 */
package com.ixdevex.icam.core.common.ktx;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

public final class SizeKt {

    public static int getDp(int dp) {
        return SizeUtils.dp2px(dp);
    }

    /**
     * SizeUtils.dp2px returns a rounded int, so getDpf only widens that whole pixel count to float
     * and never carries a fraction.
     */
    public static float getDpf(int dp) {
        return SizeUtils.dp2px(dp);
    }

    public static int getDp(float dp) {
        return SizeUtils.dp2px(dp);
    }

    public static float getDpf(float dp) {
        return SizeUtils.dp2px(dp);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * 获取底部导航栏高度
     */
    public static int getNavBarHeight() {
        return BarUtils.getNavBarHeight();
    }

    /**
     * 获取顶部状态栏高度
     */
    public static int getStatusBarHeight() {
        return BarUtils.getStatusBarHeight();
    }

}
