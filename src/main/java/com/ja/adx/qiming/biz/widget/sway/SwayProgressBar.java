/*
 * Draws a 106-degree grey arc across the top of the view, with an icon at each end and a white
 * stroke that grows from the top centre toward one end as progress nears maxProgress.
 * onSizeChanged builds the grey path and the shared oval. onDraw rebuilds the white path on that
 * oval each frame. Scale is applied only through the canvas, so radius and oval stay in unscaled
 * pixels.
 */
package com.ja.adx.qiming.biz.widget.sway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ja.adx.qiming.internal.ResourceIds;
import com.ja.adx.qiming.utils.DisplayUtil;

public class SwayProgressBar extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF oval;
    public final Path arcPath = new Path();
    public final Path progressPath = new Path();
    /**
     * Unscaled arc radius of 40dp in pixels; updateRadius resets it to the same value.
     */
    public float radius = DisplayUtil.dp2px(40);
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;
    public Bitmap leftDoneBitmap;
    public Bitmap rightDoneBitmap;
    /**
     * Half of this sweep, 53 degrees, lies on each side of the top, which is where the 53 used for
     * the icon positions comes from.
     */
    public final float arcSweep = 106;
    public float progress;
    public float maxProgress = 24;
    /**
     * With 0 the white arc sweeps counterclockwise toward the left icon; with 1 it sweeps
     * clockwise toward the right icon.
     */
    public int orientation = 0;     // 0:正方向  1:反方向
    public float scale = 1f;

    public float getScale() {
        return scale;
    }

    public SwayProgressBar(Context context) {
        super(context);
        initResources();
    }

    public SwayProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public SwayProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Scaling about the view centre keeps the drawing centred while the paths keep their
        // unscaled coordinates.
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        paint.setColor(Color.parseColor("#6F7170"));
        canvas.drawPath(arcPath, paint);
        //左
        float dx1 = (float) (getWidth() / 2f - radius * Math.sin(Math.toRadians(53)));
        // The left icon centre is the arc's left end, 53 degrees left of the top: x = centreX -
        // r·sin53, y = centreY - r·cos53, so r = 100px gives about 80px left of and 60px above
        // centre.
        float dy1 = (float) (getHeight() / 2f - radius * Math.cos(Math.toRadians(53)));
        float dx1half = leftBitmap.getWidth() / 2f;
        float dy1half = leftBitmap.getHeight() / 2f;
        //右
        float dx2 = (float) (getWidth() / 2f + radius * Math.sin(Math.toRadians(53)));
        float dy2 = (float) (getHeight() / 2f - radius * Math.cos(Math.toRadians(53)));
        // The done icon replaces the icon on the side the white arc grows toward, and only when
        // progress equals maxProgress exactly.
        if (getCurrentPercent() == 1 && orientation == 0) {
            canvas.drawBitmap(leftDoneBitmap, dx1 - dx1half, dy1 - dy1half, paint);
            canvas.drawBitmap(rightBitmap, dx2 - dx1half, dy2 - dy1half, paint);
        } else if (getCurrentPercent() == 1 && orientation == 1) {
            canvas.drawBitmap(leftBitmap, dx1 - dx1half, dy1 - dy1half, paint);
            canvas.drawBitmap(rightDoneBitmap, dx2 - dx1half, dy2 - dy1half, paint);
        } else {
            canvas.drawBitmap(leftBitmap, dx1 - dx1half, dy1 - dy1half, paint);
            canvas.drawBitmap(rightBitmap, dx2 - dx1half, dy2 - dy1half, paint);
        }
        progressPath.reset();
        // The arc starts at 270 degrees, the top of the oval; progress 12 of 24 gives 0.5 × 106 /
        // 2 = 26.5 degrees, negated for orientation 0, so full progress reaches exactly one end.
        progressPath.addArc(getOval(), 270, getCurrentProgressPath());
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawPath(progressPath, paint);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        arcPath.reset();
        updateRadius();
        oval = new RectF(
                getWidth() / 2f - radius,
                getHeight() / 2f - radius,
                getWidth() / 2f + radius,
                getHeight() / 2f + radius);
        // A start of 180 + (180 - 106) / 2 = 217 degrees and a sweep of 106 end at 323, centring
        // the arc on the top at 270.
        arcPath.addArc(oval, 180 + (180 - arcSweep) / 2f, arcSweep);
    }

    public void setCurrentProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateRadius();
        invalidate();
    }

    private float getCurrentProgressPath() {
        float currentPath = getCurrentPercent() * arcSweep / 2f;
        if (orientation == 1) {
            return currentPath;
        } else {
            return -currentPath;
        }
    }

    private float getCurrentPercent() {
        return progress / maxProgress;
    }

    private RectF getOval() {
        // Builds the oval from the current size when onDraw runs before onSizeChanged has set it.
        if (oval != null) {
            return oval;
        }
        oval = new RectF(
                getWidth() / 2f - radius,
                getHeight() / 2f - radius,
                getWidth() / 2f + radius,
                getHeight() / 2f + radius);
        return oval;
    }

    /**
     * Keeps the shared oval in step with the unscaled radius, since the progress arc is drawn on
     * that same object and onDraw applies scale through the canvas.
     */
    public final void updateRadius() {
        radius = DisplayUtil.dp2px(40);
        if (oval != null) {
            oval.set(
                    getWidth() / 2f - radius,
                    getHeight() / 2f - radius,
                    getWidth() / 2f + radius,
                    getHeight() / 2f + radius);
        }
    }

    public final void initResources() {
        // One stroked paint with round caps draws both arcs; onDraw changes only its colour.
        paint.setStrokeWidth(DisplayUtil.dp2px(5));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // onDraw reads these bitmaps' sizes, so each resource must decode to a non-null bitmap.
        leftBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.leftBitmapRes, options);
        rightBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.rightBitmapRes, options);
        leftDoneBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.leftDoneRes, options);
        rightDoneBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.rightDoneRes, options);
    }
}
