package com.tg.app.view.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

/**
 * A button that shows a spinning ring while its work runs (optionally shrinking to a circle), and
 * then a success or failure mark for a while before it turns back into a button.
 */
public class LoadingButton extends AppCompatButton {

    /** What the button shows when loading ended. */
    public static class EndDrawable {
        public final Drawable drawable;
        public final boolean complete;

        EndDrawable(Drawable drawable, boolean complete) {
            this.drawable = drawable;
            this.complete = complete;
        }
    }

    public interface OnLoadingListener {
        void onLoadingStart();

        void onCompleted();

        void onFailed();

        void onCanceled();

        void onEndDrawableAppear(boolean complete, EndDrawable endDrawable);
    }

    /** Empty implementations; override what is needed. */
    public static class OnLoadingListenerAdapter implements OnLoadingListener {
        @Override
        public void onLoadingStart() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onEndDrawableAppear(boolean complete, EndDrawable endDrawable) {
        }
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_END = 2;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private ValueAnimator spinner;
    private float sweepStart;
    private int state = STATE_IDLE;
    private boolean enableShrink;
    private boolean disableClickOnLoading = true;
    private long shrinkDuration = 450;
    private int loadingPosition;
    private long endDrawableKeepDuration = 900;
    private int endDrawableSize;
    private Drawable completeDrawable;
    private Drawable failDrawable;
    private EndDrawable endDrawable;
    private CharSequence savedText;
    private OnLoadingListener listener;
    private final Runnable endRunnable = this::finishEnd;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(getCurrentTextColor());
    }

    public LoadingButton setEnableShrink(boolean enableShrink) {
        this.enableShrink = enableShrink;
        return this;
    }

    public LoadingButton setDisableClickOnLoading(boolean disable) {
        this.disableClickOnLoading = disable;
        return this;
    }

    public LoadingButton setShrinkDuration(long duration) {
        this.shrinkDuration = duration;
        return this;
    }

    public LoadingButton setLoadingColor(int[] colors) {
        if (colors != null && colors.length > 0) {
            ringPaint.setColor(colors[0]);
        }
        return this;
    }

    public LoadingButton setLoadingStrokeWidth(int width) {
        ringPaint.setStrokeWidth(width);
        return this;
    }

    /** Where the ring sits: 0 in place of the text (the only position used). */
    public LoadingButton setLoadingPosition(int position) {
        this.loadingPosition = position;
        return this;
    }

    public LoadingButton setEndDrawableKeepDuration(long duration) {
        this.endDrawableKeepDuration = duration;
        return this;
    }

    public LoadingButton setCompleteDrawable(@DrawableRes int resId) {
        this.completeDrawable = ContextCompat.getDrawable(getContext(), resId);
        return this;
    }

    public LoadingButton setFailDrawable(@DrawableRes int resId) {
        this.failDrawable = ContextCompat.getDrawable(getContext(), resId);
        return this;
    }

    public LoadingButton setLoadingEndDrawableSize(int size) {
        this.endDrawableSize = size;
        return this;
    }

    public LoadingButton setOnLoadingListener(OnLoadingListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /** Starts loading: the text gives way to a spinning ring. */
    public void start() {
        if (state == STATE_LOADING) {
            return;
        }
        removeCallbacks(endRunnable);
        if (state == STATE_IDLE) {
            savedText = getText();
        }
        state = STATE_LOADING;
        endDrawable = null;
        setText("");
        if (disableClickOnLoading) {
            setClickable(false);
        }
        startSpinner();
        if (listener != null) {
            listener.onLoadingStart();
        }
    }

    private void startSpinner() {
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(enableShrink ? Math.max(shrinkDuration, 600) : 800);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(a -> {
            sweepStart = (float) a.getAnimatedValue();
            invalidate();
        });
        spinner.start();
    }

    public void complete() {
        end(true);
    }

    public void fail() {
        end(false);
    }

    /** Stops at once and shows the button as it was. */
    public void cancel() {
        removeCallbacks(endRunnable);
        boolean wasActive = state != STATE_IDLE;
        stopSpinner();
        restore();
        if (wasActive && listener != null) {
            listener.onCanceled();
        }
    }

    private void end(boolean complete) {
        if (state != STATE_LOADING) {
            return;
        }
        stopSpinner();
        state = STATE_END;
        Drawable drawable = complete ? completeDrawable : failDrawable;
        endDrawable = new EndDrawable(drawable, complete);
        invalidate();
        if (listener != null) {
            listener.onEndDrawableAppear(complete, endDrawable);
        }
        postDelayed(endRunnable, endDrawableKeepDuration);
    }

    private void finishEnd() {
        boolean complete = endDrawable != null && endDrawable.complete;
        restore();
        if (listener != null) {
            if (complete) {
                listener.onCompleted();
            } else {
                listener.onFailed();
            }
        }
    }

    private void stopSpinner() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
    }

    private void restore() {
        state = STATE_IDLE;
        endDrawable = null;
        if (savedText != null) {
            setText(savedText);
            savedText = null;
        }
        setClickable(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (state == STATE_LOADING) {
            float r = Math.min(getHeight(), getWidth()) / 4f;
            ringRect.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(ringRect, sweepStart, 270f, false, ringPaint);
        } else if (state == STATE_END && endDrawable != null && endDrawable.drawable != null) {
            int size = endDrawableSize > 0 ? Math.min(endDrawableSize, getHeight()) : getHeight() / 2;
            int half = size / 2;
            endDrawable.drawable.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            endDrawable.drawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == STATE_END) {
            removeCallbacks(endRunnable);
            postDelayed(endRunnable, endDrawableKeepDuration);
        } else if (state == STATE_LOADING && spinner == null) {
            startSpinner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(endRunnable);
        stopSpinner();
    }
}
