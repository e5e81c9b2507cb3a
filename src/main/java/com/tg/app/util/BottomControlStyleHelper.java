/*
 * Sizes and labels a bottom control bar. When AppUtils.is5gcamApp is true and the bar is not full
 * screen, the six text labels are shown and the bar is 72 dp tall. Otherwise the labels are set to
 * GONE and the bar is 60 dp. apply runs this through the other four public helpers.
 */
package com.tg.app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tg.app.R;

public final class BottomControlStyleHelper {

    public static final int SMALL_HEIGHT_DP = 60;
    public static final int LARGE_HEIGHT_DP = 72;

    public static void apply(View bottomControl, boolean fullScreen) {
        if (bottomControl == null) {
            return;
        }

        Context context = bottomControl.getContext();
        // getHeightPx checks the same condition, so the labels and the height always follow one
        // rule.
        boolean useLargeStyle = AppUtils.is5gcamApp(context) && !fullScreen;

        setTextVisible(bottomControl, R.id.screenshotText, useLargeStyle);
        setTextVisible(bottomControl, R.id.screencapText, useLargeStyle);
        setTextVisible(bottomControl, R.id.downloadText, useLargeStyle);
        setTextVisible(bottomControl, R.id.speedText, useLargeStyle);
        setTextVisible(bottomControl, R.id.microphoneText, useLargeStyle);
        setTextVisible(bottomControl, R.id.liveMoreText, useLargeStyle);

        setViewHeight(bottomControl, getHeightPx(context, fullScreen));
    }

    public static int getHeightPx(Context context, boolean fullScreen) {
        return dpToPx(context, AppUtils.is5gcamApp(context) && !fullScreen ? LARGE_HEIGHT_DP : SMALL_HEIGHT_DP);
    }

    public static void setViewHeight(View view, int heightPx) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views without layout params are skipped, and an unchanged height triggers no new layout
        // request.
        if (params == null || params.height == heightPx) {
            return;
        }
        params.height = heightPx;
        view.setLayoutParams(params);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 60 dp at density 2.75 gives 165 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setTextVisible(View parent, int textViewId, boolean visible) {
        TextView textView = parent.findViewById(textViewId);
        if (textView != null) {
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
