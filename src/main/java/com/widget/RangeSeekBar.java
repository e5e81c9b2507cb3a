package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over a value range (0-100 unless setRange is called). The value can be snapped to a
 * number of equal steps. Dragging tells the OnRangeChangedListener; setProgress does too, marked
 * as not from the user. Laid out horizontally; VerticalRangeSeekBar runs bottom to top.
 */
public class RangeSeekBar extends View {

    /** The slider's thumb, which holds the current value. */
    public static class Thumb {
        float progress;

        public float getProgress() {
            return progress;
        }
    }

    private final Thumb leftSeekBar = new Thumb();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float minProgress = 0f;
    private float maxProgress = 100f;
    private int steps = 0;
    private OnRangeChangedListener listener;
    protected boolean vertical;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.rgb(0xD8, 0xDB, 0xE0));
        progressPaint.setColor(Color.rgb(0x2D, 0x7C, 0xF6));
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density(), 0, 0, Color.GRAY);
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    public Thumb getLeftSeekBar() {
        return leftSeekBar;
    }

    public float getMinProgress() {
        return minProgress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the value range; a current value outside it is brought inside. */
    public void setRange(float min, float max) {
        if (max <= min) {
            max = min + 1;
        }
        minProgress = min;
        maxProgress = max;
        leftSeekBar.progress = clamp(leftSeekBar.progress);
        invalidate();
    }

    public void setRange(int min, int max) {
        setRange((float) min, (float) max);
    }

    /** Snaps values to this many equal steps of the range (0: no snapping). */
    public void setSteps(int steps) {
        this.steps = Math.max(0, steps);
        leftSeekBar.progress = clamp(leftSeekBar.progress);
        invalidate();
    }

    public void setProgress(float value) {
        leftSeekBar.progress = clamp(value);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, false);
        }
    }

    public void setProgress(int value) {
        setProgress((float) value);
    }

    float clamp(float value) {
        float v = Math.max(minProgress, Math.min(maxProgress, value));
        if (steps > 0) {
            float step = (maxProgress - minProgress) / steps;
            v = minProgress + Math.round((v - minProgress) / step) * step;
        }
        return v;
    }

    private float padding() {
        return 12 * density();
    }

    /** Position along the track (0..1) of a touch. */
    private float fraction(MotionEvent e) {
        float p = padding();
        if (vertical) {
            float len = getHeight() - 2 * p;
            return len <= 0 ? 0 : 1f - (e.getY() - p) / len;
        }
        float len = getWidth() - 2 * p;
        return len <= 0 ? 0 : (e.getX() - p) / len;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                float f = Math.max(0f, Math.min(1f, fraction(event)));
                leftSeekBar.progress = clamp(minProgress + f * (maxProgress - minProgress));
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float p = padding();
        float thick = 4 * density();
        float f = (leftSeekBar.progress - minProgress) / (maxProgress - minProgress);
        if (vertical) {
            float cx = getWidth() / 2f;
            float top = p;
            float bottom = getHeight() - p;
            float y = bottom - f * (bottom - top);
            rect.set(cx - thick / 2, top, cx + thick / 2, bottom);
            canvas.drawRoundRect(rect, thick, thick, trackPaint);
            rect.set(cx - thick / 2, y, cx + thick / 2, bottom);
            canvas.drawRoundRect(rect, thick, thick, progressPaint);
            canvas.drawCircle(cx, y, p * 0.8f, thumbPaint);
        } else {
            float cy = getHeight() / 2f;
            float left = p;
            float right = getWidth() - p;
            float x = left + f * (right - left);
            rect.set(left, cy - thick / 2, right, cy + thick / 2);
            canvas.drawRoundRect(rect, thick, thick, trackPaint);
            rect.set(left, cy - thick / 2, x, cy + thick / 2);
            canvas.drawRoundRect(rect, thick, thick, progressPaint);
            canvas.drawCircle(x, cy, p * 0.8f, thumbPaint);
        }
    }
}
