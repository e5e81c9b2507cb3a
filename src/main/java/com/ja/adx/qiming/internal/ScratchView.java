/*
 * Turns a bitmap into a scratch card. setBitmap scales the source, builds an erasing paint, and
 * paints the source plus a dark tint onto a mask bitmap. onDraw shows that mask, and finger moves
 * draw wide DST_OUT lines that clear its pixels. On each finger lift, the share of cleared pixels
 * is measured and the listener learns whether the 8 percent threshold was met; short presses also
 * report a tap. Touches draw nothing until setBitmap has created the canvas. release frees the
 * bitmaps and detaches the view.
 */
package com.ja.adx.qiming.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.ja.adx.qiming.utils.ViewUtil;

import java.util.HashMap;

public class ScratchView extends View {

    public Paint paint;
    public Bitmap maskBitmap;
    public Bitmap sourceBitmap;
    public Canvas canvas;
    public int width;
    public int height;
    public ScratchListener listener;
    public long downTime;
    public int downX, downY;
    /**
     * Holds the last sampled point for each pointer id and is replaced wholesale on every move
     * event, so each pointer's previous position can be joined to its current one.
     */
    public HashMap lastPoints = new HashMap();
    /**
     * While false, touches are still consumed but ignored, and the mask is not drawn; initMask
     * sets it back to true.
     */
    public Boolean active = true;

    public ScratchView(Context cont) {
        super(cont);
    }

    public final boolean shouldDisallowParent() {
        return true;
    }

    public void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(100);//笔画轮廓
        BlurMaskFilter bmf = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);//模糊边缘
        paint.setMaskFilter(bmf);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // DST_OUT makes strokes remove the mask's alpha where they land instead of painting red,
        // so only the color's full alpha matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setBitmap(Bitmap sourceBitmap, int width, int height) {
        this.width = width;
        this.height = height;
        // The source is scaled to the given size so it lines up pixel for pixel with the mask that
        // initMask creates from the same width and height.
        this.sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
        // The paint must exist before any stroke is drawn; initMask then creates the canvas that
        // enables touch drawing.
        initPaint();
        initMask();

    }

    public void release() {
        ViewUtil.removeSelfFromParent(this);

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;

        }
        if (lastPoints != null) {
            lastPoints.clear();
            lastPoints = null;
        }
        // With canvas null, later touches skip drawing; with maskBitmap null, onDraw draws
        // nothing.
        paint = null;
        canvas = null;
    }

    public void initMask() {
        // ARGB_4444 keeps an alpha channel, which the DST_OUT strokes need to carve transparent
        // holes.
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(maskBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        Paint paint = new Paint();
        // The translucent black layer darkens the source so the card reads as covered, and it
        // gives every mask pixel some alpha before erasing.
        paint.setColor(Color.parseColor("#33000000"));
        canvas.drawRect(0, 0, width, height, paint);// 绘制一层阴影在背景之上
        canvas.save();
        active = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (active) {
            if (maskBitmap != null)
                canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (active) {
            int count = event.getPointerCount();
            HashMap currentPoints = new HashMap();
            long currentTime = System.currentTimeMillis();
            // A null canvas means setBitmap has not run or release has; the event is still
            // consumed and a redraw posted.
            if (canvas != null)
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops a scrolling parent from taking over the gesture while the user
                        // scratches.
                        if (shouldDisallowParent()) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        for (int i = 0; i < count; i++) {
                            int pid = event.getPointerId(i);
                            int currentX = (int) event.getX(i);
                            int currentY = (int) event.getY(i);
                            TouchPoint t = new TouchPoint(currentX, currentY,
                                    currentTime);
                            currentPoints.put(pid, t);

                            if (lastPoints.containsKey(pid)) {
                                TouchPoint lastPoint = (TouchPoint) lastPoints
                                        .get(pid);
                                // A segment is drawn only if the same pointer's last sample is
                                // under 150 ms old, so a stale point from an earlier gesture is
                                // not joined to a new touch.
                                if (currentTime - lastPoint.time < 150) {
                                    canvas.drawLine(lastPoint.x, lastPoint.y,
                                            currentX, currentY, paint);
                                }

                            }
                        }
                        // Pointers absent from this event drop out, so a finger that lifts and
                        // returns starts a fresh stroke.
                        lastPoints = currentPoints;
                        break;
                    case MotionEvent.ACTION_UP:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        // Coverage is checked on every lift, before the tap test, so a tap also
                        // produces onErased or onNotErased.
                        getArea();
                        if (listener != null) {
                            // A lift within 10 px of the down point on both axes counts as a tap;
                            // for example, down at (50,50) and up at (58,42) differ by 8 and 8.
                            if (Math.abs(downX - event.getX()) < 10
                                    && Math.abs(downY - event.getY()) < 10) {
                                listener.onTap();
                                break;
                            }
                        }
                        break;
                }
            postInvalidate();
        }

        return true;
    }

    private static final float THRESHOLD = 8.0f;

    /**
     * Counts mask pixels equal to 0, which only erasing produces because the tint leaves alpha
     * everywhere, and compares their share to THRESHOLD. For a 200x100 mask of 20000 pixels, 1600
     * cleared pixels give 8.0 percent and call onErased, while 1599 give 7.995 and call
     * onNotErased.
     */
    private void getArea() {
        int completeSize = maskBitmap.getWidth() * maskBitmap.getHeight();
        int[] pixels = new int[completeSize];
        maskBitmap.getPixels(pixels, 0, maskBitmap.getWidth(), 0, 0,
                maskBitmap.getWidth(), maskBitmap.getHeight());
        int erasupixsum = 0;
        for (int i = 0; i < completeSize; i++) {
            if (pixels[i] == 0) {
                erasupixsum++;
            }
        }
        double percent = erasupixsum;
        double result = percent / completeSize * 100.0;
        if (result >= THRESHOLD) {
            // The gesture's down time goes to ShakeRecorder only when the threshold is met.
            ShakeRecorder.recordDownTime(downTime);
            if (listener != null) {
                listener.onErased();
            }
        } else {
            if (listener != null) {
                listener.onNotErased();
            }
        }
    }

    public void setErasureListener(ScratchListener listenter) {
        this.listener = listenter;
    }

    /**
     * One sampled finger position with its timestamp in milliseconds, compared against the 150 ms
     * window in onTouchEvent.
     */
    public class TouchPoint {
        public int x;
        public int y;
        public long time;

        public TouchPoint(int x, int y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    /**
     * Called from onTouchEvent on each lift; onTap comes after the erase result of that same lift.
     */
    public interface ScratchListener {
        void onErased();

        void onNotErased();

        void onTap();
    }

}
