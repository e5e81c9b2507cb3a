/*
 * Hides, restores and measures the system navigation bar, and pads bottom views clear of it.
 * Hiding and showing pick the API by SDK level: the WindowInsetsController on Android 11 and
 * later, system UI visibility flags before that. The padding helpers record a view's padding once
 * and re-add the navigation bar inset on each insets dispatch, so padding never accumulates.
 * Height lookup tries live window insets, then the system dimension resource, then the gap between
 * real and usable display height, returning the first positive value.
 */
package com.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.RequiresApi;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 导航栏工具类
 */
public class NavigationBarUtils {
    
    /**
     * 隐藏导航栏
     * @param activity 目标Activity
     */
    public static void hideNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hideWithInsetsController(activity);
        } else {
            // Before Android 11, falls back to sticky immersive visibility flags.
            hideImmersive(activity);
        }
    }
    
    /**
     * 恢复显示导航栏（清除隐藏导航栏、全屏和沉浸标志）
     */
    public static void showNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Below Android 11 only the three hiding flags are cleared and any other visibility flags
        // stay set; on newer versions only the navigation bars are shown, and the status bar is
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // 清除隐藏导航栏、全屏和沉浸标志
            decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility() 
                    & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    & ~View.SYSTEM_UI_FLAG_FULLSCREEN
                    & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } else {
            // Android 11+，显示导航栏
            WindowInsetsController controller = decorView.getWindowInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.navigationBars());
            }
        }
    }

    /**
     * 为底部控件应用底部安全区域，自动适配导航栏高度
     */
    public static void applyBottomInsetForNavigationBar(Activity activity, View targetView) {
        if (activity == null || targetView == null) {
            return;
        }
        final int originalLeft = targetView.getPaddingLeft();
        final int originalTop = targetView.getPaddingTop();
        final int originalRight = targetView.getPaddingRight();
        final int originalBottom = targetView.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(targetView, (v, insets) -> {
            // A 16px original bottom padding and a 48px inset give 64; if a later dispatch reports
            // 0, the padding returns to 16.
            int navigationBarHeight = Math.max(insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom, 0);

            v.setPadding(
                    originalLeft,
                    originalTop,
                    originalRight,
                    originalBottom + navigationBarHeight
            );
            return insets;
        });

        ViewCompat.requestApplyInsets(targetView);
    }

    /**
     * 应用底部导航栏插入，并对非传统导航栏做保护性处理
     */
    public static void applyThreeButtonBottomInset(Activity activity, View targetView) {
        if (activity == null || targetView == null) {
            return;
        }
        final int originalLeft = targetView.getPaddingLeft();
        final int originalTop = targetView.getPaddingTop();
        final int originalRight = targetView.getPaddingRight();
        final int originalBottom = targetView.getPaddingBottom();
        // 32dp converted to pixels, so at density 3 the threshold is 96px.
        final int minThreshold = (int) (32 * targetView.getResources().getDisplayMetrics().density);

        ViewCompat.setOnApplyWindowInsetsListener(targetView, (v, insets) -> {
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // With a 96px threshold, a 63px inset adds nothing, while a 144px inset adds the full
            // 144.
            int bottomInset = navInsets.bottom < minThreshold ? 0 : navInsets.bottom;

            v.setPadding(
                    originalLeft,
                    originalTop,
                    originalRight,
                    originalBottom + bottomInset
            );
            return insets;
        });

        ViewCompat.requestApplyInsets(targetView);
    }
    
    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        // 优先使用现代方法
        int windowInsetsHeight = getByWindowInsets(activity);
        // Root insets are null until the decor view is attached, which yields 0 and falls through
        // to the next method.
        if (windowInsetsHeight > 0) {
            return windowInsetsHeight;
        }
        
        // 使用资源ID方式获取导航栏高度
        int resourceIdHeight = getByResourceId(activity);
        if (resourceIdHeight > 0) {
            return resourceIdHeight;
        }
        
        // 备用方案：使用屏幕尺寸差计算
        return getByScreenDiff(activity);
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public static void hideWithInsetsController(Activity activity) {
        WindowInsetsController controller = activity.getWindow().getDecorView().getWindowInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.navigationBars());
            // An edge swipe reveals the hidden bars only temporarily.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    public static void hideImmersive(Activity activity) {
        // Replaces every existing visibility flag rather than adding to them.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
    
    public static void hideLegacy(Activity activity) {
        // Same as hideImmersive without the sticky flag, so the bars come back after the first
        // touch and stay visible.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                   View.SYSTEM_UI_FLAG_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    public static int getByWindowInsets(Activity activity) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        // Only the bottom edge is read; a navigation bar placed on a side edge gives 0 here.
        return insets != null ? insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom : 0;
    }
    
    public static int getByScreenDiff(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height1 = displayMetrics.heightPixels;
        
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int height2 = displayMetrics.heightPixels;
        
        // A real height of 2400 and a usable height of 2280 give 120; a display that reports bars
        // inside the usable height gives 0.
        return height2 - height1;
    }
    
    public static int getByResourceId(Context context) {
        Resources resources = context.getResources();
        // 按名称查找系统的导航栏高度资源
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
