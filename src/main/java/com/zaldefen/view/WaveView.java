package com.zaldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;

/**
 * A recording's sound level as a row of bars, newest on the right; addData takes a level from
 * 0 to 100.
 */
public class WaveView extends View {
    private static final int MAX_BARS = 60;
    private final ArrayDeque<Integer> levels = new ArrayDeque<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2D, 0x7C, 0xF6));
    }

    public void addData(int level) {
        synchronized (levels) {
            levels.addLast(Math.max(0, Math.min(100, level)));
            while (levels.size() > MAX_BARS) {
                levels.removeFirst();
            }
        }
        postInvalidate();
    }

    /** A raw 16-bit PCM sample, shown as its loudness in percent of full scale. */
    public void addData(short sample) {
        addData(Math.abs((int) sample) * 100 / 32768);
    }

    /** Drops every bar shown so far. */
    public void clear() {
        synchronized (levels) {
            levels.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float slot = (float) w / MAX_BARS;
        float bar = Math.max(1f, slot * 0.6f);
        float mid = h / 2f;
        synchronized (levels) {
            int i = MAX_BARS - levels.size();
            for (int level : levels) {
                float half = Math.max(1f, level / 100f * mid);
                float x = i * slot + (slot - bar) / 2f;
                canvas.drawRect(x, mid - half, x + bar, mid + half, paint);
                i++;
            }
        }
    }
}
