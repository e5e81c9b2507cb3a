package com.tg.app.activity.device.ui.cameraview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.tg.appcommon.android.TGLog;

/**
 * The short notice a playback page shows over the player when a recording cannot be played as
 * asked: the cloud file is lost, or is still uploading / failed to upload. It floats near the top
 * of the screen for a few seconds and goes away by itself; a new notice replaces the shown one.
 * The page calls {@link #hide()} when it leaves.
 */
public class LostFilePopupWindowHelper {
    private static final String TAG = "LostFilePopupWindowHelper";
    private static final long SHOW_MS = 3000;
    private static final int TOP_OFFSET_DP = 120;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = this::hide;
    private PopupWindow popupWindow;

    public void show(Context context, @StringRes int textRes) {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        hide();
        try {
            TextView text = new TextView(activity);
            text.setText(textRes);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setGravity(Gravity.CENTER);
            int padH = dp(activity, 16);
            int padV = dp(activity, 10);
            text.setPadding(padH, padV, padH, padV);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC000000);
            bg.setCornerRadius(dp(activity, 8));
            text.setBackground(bg);

            PopupWindow window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            window.setOutsideTouchable(false);
            window.setTouchable(false);
            View anchor = activity.getWindow().getDecorView();
            window.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dp(activity, TOP_OFFSET_DP));
            popupWindow = window;
            handler.postDelayed(hideRunnable, SHOW_MS);
        } catch (Exception e) {
            // The window may already be gone (e.g. the page is closing).
            TGLog.i(TAG, "show failed: " + e);
            popupWindow = null;
        }
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (popupWindow != null) {
            try {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } catch (Exception e) {
                TGLog.i(TAG, "hide failed: " + e);
            }
            popupWindow = null;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
