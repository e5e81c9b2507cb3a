package com.zaldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A glowing circle that swells with the loudness of the voice being recorded for talk-back.
 */
public class BreathingLightView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float level;

    public BreathingLightView(Context context) {
        this(context, null);
    }

    public BreathingLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2D, 0x7C, 0xF6));
    }

    /** Takes one 16-bit sample peak; the glow follows its level in decibels (0-90 dB). */
    public void calculateVolume(short value) {
        double amplitude = Math.abs((int) value);
        double db = amplitude > 0 ? 20 * Math.log10(amplitude) : 0;
        float target = (float) Math.max(0, Math.min(1, db / 90.0));
        level = level * 0.6f + target * 0.4f;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        paint.setAlpha((int) (60 + 140 * level));
        canvas.drawCircle(cx, cy, max * (0.5f + 0.5f * level), paint);
    }
}
