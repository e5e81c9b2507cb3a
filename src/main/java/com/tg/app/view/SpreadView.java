/*
 * Animates rings spreading out from the view's centre behind a filled centre circle. Each onDraw
 * draws every ring, grows each one by distance pixels and fades it by distance alpha. It then
 * starts a new ring once the newest has passed maxRadius, drops the oldest at eight, and schedules
 * the next frame. The animation therefore runs for as long as the view keeps being drawn. offsets
 * and alphas are parallel lists, so the same index is the same ring.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tg.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>概要:</b>扩散控件 <br/>
 */
public class SpreadView extends View {
    /**
     * 中心圈圈半径(最小半径)
     */
    public int radius = 100;
    /**
     * 每次刷新的扩散距离
     */
    public int distance = 5;
    /**
     * 最大半径
     */
    public int maxRadius = 80;
    /**
     * 刷新时间
     */
    public int interval = 1000 / 30;
    /**
     * 中心原点x轴
     */
    public float centerX;
    /**
     * 中心原点y轴
     */
    public float centerY;
    /**
     * 中心圆画笔
     */
    public Paint centerPaint;
    public Paint spreadPaint;
    public List<Integer> offsets = new ArrayList<>();
    public List<Integer> alphas = new ArrayList<>();

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // XML attributes override the field defaults; distance sets both the growth step in pixels
        // and the fade step.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);
        radius = typedArray.getInt(R.styleable.SpreadView_spread_radius, radius);
        maxRadius = typedArray.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);
        int centerColor = typedArray.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, com.welveto.custom.R.color.colorAccent));
        int spreadColor = typedArray.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, com.welveto.custom.R.color.colorAccent));
        distance = typedArray.getInt(R.styleable.SpreadView_spread_distance, distance);
        typedArray.recycle();
        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);
        alphas.add(255);
        offsets.add(0);
        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(spreadColor);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halving: a width of 201 gives centerX 100.
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < offsets.size(); i++) {
            int a = alphas.get(i);
            spreadPaint.setAlpha(a);
            int offset = offsets.get(i);
            canvas.drawCircle(centerX, centerY, radius + offset, spreadPaint);
            // Alpha stops at 1 rather than 0, so a ring stays faint, and growth ends when its
            // offset reaches 300. With distance 5, alpha reaches 1 after 51 frames.
            if (a > 0 && offset < 300) {
                alphas.set(i, (a - distance <= 0) ? 1 : a - distance);
                offsets.set(i, offset + distance);
            }
        }
        // Compares the offset, not the full radius: with the defaults the newest ring passes 80
        // after 17 frames (offset 85), which starts a new ring.
        if (offsets.get(offsets.size() - 1) > maxRadius) {
            offsets.add(0);
            alphas.add(255);
        }
        // At most one ring is removed per frame, leaving seven after the removal.
        if (offsets.size() >= 8) {
            alphas.remove(0);
            offsets.remove(0);
        }
        canvas.drawCircle(centerX, centerY, radius, centerPaint);
        // 33 ms between frames, about 30 per second.
        postInvalidateDelayed(interval);
    }


}
