/*
 * Draws a web view with rounded corners by clipping each frame to a rounded rectangle the size of
 * the view. The size is captured at layout time, and the corner radius is given in dp through
 * setRadius.
 */
package com.zaldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.brirolin.base.toolkit.DimenUtil;

public class RoundWebview extends WebView {
    /**
     * Both start at 0, so before the first layout the clip covers no area.
     */
    float width, height = 0;
    public int radius = 0;
    public final Path clipPath = new Path();

    public RoundWebview(Context context) {
        super(context);
    }

    public RoundWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A WebView's canvas is shifted by its scroll offset, so the clip starts at the scroll
        // position to stay over the visible area; scrolled 300 px down, it spans 300 to 300 plus
        // the height.
        int w = this.getScrollX();
        int h = this.getScrollY();

        float[] rids = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        clipPath.reset();
        clipPath.addRoundRect(w, h, w + width, h + height, rids, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = this.getWidth();
        height = this.getHeight();
    }

    public void setRadius(int radius) {
        // Switches to software layer drawing before the clip is used, and invalidate redraws with
        // the new radius.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.radius = DimenUtil.dp2px(getContext(), radius);
        invalidate();
    }
}
