/*
 * Draws a fixed 200-by-200-pixel black rounded rectangle with a gray shadow, whatever size the
 * view itself has.
 */
package com.tg.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomShadowView extends View {
    public Paint paint;

    public CustomShadowView(Context context, AttributeSet attrs){
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        // Shadow layers on shapes other than text need software rendering on older Android
        // versions with hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE , null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Blur 10 and offset 15,15 pixels; any part beyond the view bounds is cut off.
        paint.setShadowLayer(10, 15, 15, Color.GRAY);
        canvas.drawRoundRect(new RectF(0, 0, 200, 200), 75, 75, paint);
    }
}
