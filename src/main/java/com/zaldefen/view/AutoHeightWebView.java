package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A rounded web view as tall as its page, up to a maximum height.
 */
public class AutoHeightWebView extends RoundWebview {
    private int maxHeightPx;

    public AutoHeightWebView(Context context) {
        super(context);
    }

    public AutoHeightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setRadiusDp(int radiusDp) {
        radius = dp(radiusDp);
        invalidate();
    }

    public void setMaxHeightDp(int maxHeightDp) {
        maxHeightPx = dp(maxHeightDp);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeightPx > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
