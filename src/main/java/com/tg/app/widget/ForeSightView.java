/*
 * Draws a square aiming box with optional crosshair lines and lets the user drag it with one
 * finger. A press counts only if it lands within mRadius of the box centre on both axes. Each
 * scroll step moves the centre unless the box would leave the view, and then the view redraws.
 * When the finger lifts after a move, the listener gets the centre as fractions of the width and
 * height. mPointF is null until the first onDraw places it in the middle of the view.
 */
package com.tg.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 瞄准点
 */

public class ForeSightView extends View {

    Paint rPaint;
    Paint mPaint;
    Paint bgPaint;
    PointF mPointF;
    GestureDetector gestureDetector;
    /**
     * mRadius is half the side of the box, so the box is 120 px wide. bulge is how far each
     * guideline reaches past the box edge into the box.
     */
    float mRadius = 60f;
    float bulge = 15.f;
    boolean isShowGuidelines = true;
    /**
     * Set by an accepted scroll and cleared when the move is reported on finger up.
     */
    boolean isChanged;
    Rect rect;
    OnForeSightViewListener listener;

    public ForeSightView(Context context) {
        super(context);
        setupView(context);
    }

    public ForeSightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ForeSightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        rPaint = new Paint();
        rPaint.setStrokeWidth(1.5f);
        rPaint.setColor(Color.WHITE);
        rPaint.setStyle(Paint.Style.STROKE);

        mPaint = new Paint();
        mPaint.setStrokeWidth(2.f);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#66ffffff"));

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor("#33ffffff"));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // Returning false for a press outside the box makes onTouchEvent return false for
            // ACTION_DOWN, so that gesture does not drag. The hit area is square: with the centre
            // at (200,200), a touch at (250,250) is 50 px off on each axis, within 60, so it is
            // accepted.
            @Override
            public boolean onDown(MotionEvent e) {

                float xDis = Math.abs(mPointF.x - e.getX());
                if (xDis > mRadius)
                    return false;
                float yDis = Math.abs(mPointF.y - e.getY());
                if (yDis > mRadius) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.i("GestureDetector", "onScroll");

                if (mPointF == null)
                    return false;

                if (e2.getPointerCount() == 1) {
                    // The scroll distance is the previous position minus the current one, so
                    // subtracting it makes the box follow the finger. A finger moving 10 px right
                    // gives distanceX −10, which moves x from 100 to 110.
                    float x = mPointF.x - distanceX;
                    float y = mPointF.y - distanceY;

                    // A step that would push any edge of the box out of the view is rejected as a
                    // whole, not clamped, so the box can stop short of the edge by up to one step.
                    if ((x - mRadius < 0)
                            || (y - mRadius < 0)
                            || (x + mRadius > getWidth())
                            || (y + mRadius > getHeight())) {
                        return false;
                    }

                    mPointF.set(x, y);
                    invalidate();
                    isChanged = true;
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPointF == null) {
            // The width and height are divided as ints before PointF gets them, so a width of 301
            // gives x = 150.
            mPointF = new PointF(getWidth() / 2, getHeight() / 2);
        }
        Log.d("onDraw", "mPointF.x " + mPointF.x + " mPointF.y: " + mPointF.y);


        rect = new Rect();
        rect.set((int) (mPointF.x - mRadius),
                (int) (mPointF.y - mRadius),
                (int) (mPointF.x + mRadius),
                (int) (mPointF.y + mRadius));

        if (isShowGuidelines) {
            // Each line runs from a view edge to the box and reaches bulge px inside it. With x =
            // 200, the left line ends at 140 + 15 = 155.
            canvas.drawLine(0, mPointF.y, (int) (mPointF.x - mRadius) + bulge, mPointF.y, mPaint);
            canvas.drawLine(mPointF.x, 0, mPointF.x, (int) (mPointF.y - mRadius) + bulge, mPaint);

            canvas.drawLine((int) (mPointF.x + mRadius) - bulge, mPointF.y, getWidth(), mPointF.y, mPaint);
            canvas.drawLine(mPointF.x, (int) (mPointF.y + mRadius) - bulge, mPointF.x, getHeight(), mPaint);
        }

        canvas.drawRect(rect, bgPaint);
        canvas.drawRect(rect, rPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = gestureDetector.onTouchEvent(event);
        // Reports only on ACTION_UP after a move, with the centre as a ratio of the size; x = 150
        // in a width of 600 gives 0.25. Without a listener isChanged stays set.
        if ((event.getAction() == MotionEvent.ACTION_UP) && (isChanged)) {
            if (listener != null) {

                float x = (float) mPointF.x / (float) getWidth();
                float y = (float) mPointF.y / (float) getHeight();


                isChanged = false;
                listener.onChanged(x, y);
            }
        }

        return ret;
    }

    public void setListener(OnForeSightViewListener listener) {
        this.listener = listener;
    }

    public void setShowGuidelines(boolean showGuidelines) {
        isShowGuidelines = showGuidelines;
    }


    public interface OnForeSightViewListener {
        void onChanged(float x, float y);
    }
}
