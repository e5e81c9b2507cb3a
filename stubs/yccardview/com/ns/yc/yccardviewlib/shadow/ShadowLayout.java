// Stand-in for YCCardView's ShadowLayout (com.ns.yc.yccardviewlib, JitPack only): a FrameLayout
// that draws a white rounded rectangle with a soft shadow of the given colour behind its children,
// until the shadow is switched off.
package com.ns.yc.yccardviewlib.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float shadowRadius;
    private final float cornerRadius;
    private int shadowColor = 0x33000000;
    private boolean shadowEnabled = true;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        shadowRadius = 4 * density;
        cornerRadius = 8 * density;
        shadowPaint.setColor(Color.WHITE);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    public void disabledShadow() {
        shadowEnabled = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shadowEnabled || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        bounds.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius);
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 2, shadowColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shadowPaint);
    }
}
