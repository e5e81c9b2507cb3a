/*
 * An image view that can be pinch-zoomed and dragged when canScale is on. Every touch event goes
 * to a scale detector and a scroll detector, and their listeners add to one shared matrix. onDraw
 * applies that matrix to the canvas before the image draws, and recovery discards it.
 */
package com.zaldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleGestureImageView extends AppCompatImageView {
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public Matrix matrix = new Matrix();
    /**
     * Off by default, so gestures are consumed but change nothing until setCanScale(true) is
     * called.
     */
    public boolean canScale = false;

    public ScaleGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new ScrollListener());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // save and restore keep the matrix from affecting later drawing on the same canvas.
        canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void recovery() {
        // A fresh identity matrix undoes all zoom and pan at once.
        matrix = new Matrix();
        invalidate();
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    public class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!canScale) {
                return true;
            }
            float scaleFactor = detector.getScaleFactor();
            // postScale adds to earlier scaling around the fingers' midpoint; a factor of 1.1
            // enlarges by 10% on top of the current zoom, so the zoom compounds.
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            invalidate();
            return true;
        }
    }

    public class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The distances are the old finger position minus the new one, so they are negated: a drag
         * 10 px to the right gives distanceX -10 and moves the image +10.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!canScale) {
                return true;
            }
            //平移
            matrix.postTranslate(-distanceX, -distanceY);
            invalidate();
            return true;
        }
    }
}
