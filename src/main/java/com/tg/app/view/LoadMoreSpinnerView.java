/*
 * Draws a twelve-spoke loading spinner whose brightest spoke steps forward every 80 ms, taken from
 * the uptime clock. Each onDraw schedules the next frame while the view is on screen.
 */
package com.tg.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class LoadMoreSpinnerView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadMoreSpinnerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(181, 188, 194));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStrokeWidth(radius * 0.18f);
        // One step per 80 ms of uptime, wrapping at 12; an uptime of 1000 ms gives 12, which wraps
        // to 0.
        int activeIndex = (int) ((SystemClock.uptimeMillis() / 80L) % 12);
        int saved = canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        for (int index = 0; index < 12; index++) {
            // Steps behind the active spoke; alpha falls by 17 per step, from 255 on the active
            // spoke to 68 eleven steps back.
            int distance = (activeIndex - index + 12) % 12;
            paint.setAlpha(255 - distance * 17);
            // Spokes run from 55% to 88% of the radius; twelve 30-degree turns complete the
            // circle.
            canvas.drawLine(0, -radius * 0.55f, 0, -radius * 0.88f, paint);
            canvas.rotate(30f);
        }
        canvas.restoreToCount(saved);
        // Redraws continue only while shown in a visible window; once they stop, only a new
        // invalidate restarts the animation.
        if (isShown() && getWindowVisibility() == VISIBLE) {
            postInvalidateDelayed(80L);
        }
    }
}
