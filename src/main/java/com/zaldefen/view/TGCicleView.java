/*
 * Draws one circle centred in the view, using colour, radius, paint style and stroke width read
 * from TGCicleView XML attributes. Both shorter constructors delegate to the three-argument one,
 * which calls readAttributes before any drawing.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.module.commonui.R;

public class TGCicleView extends View {
    public float strokeWidth = 8;
    public int color = Color.BLACK;
    /**
     * Index into Paint.Style.values(), whose declaration order is FILL, STROKE, FILL_AND_STROKE,
     * so the default here is 1.
     */
    public int styleIndex = Paint.Style.STROKE.ordinal();
    /**
     * This default of 200 is replaced by readAttributes, which uses 0 when cicleRadius is absent,
     * so a layout without that attribute draws a zero-radius circle.
     */
    public float radius = 200;
    public Paint paint;

    public TGCicleView(Context context) {
        this(context, null);
    }

    public TGCicleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A new Paint is built on every draw, so changes to the public fields take effect at the
        // next invalidate.
        paint = new Paint();
        paint.setColor(color);
        Paint.Style style = Paint.Style.values()[styleIndex];
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        // Integer division sets the centre; a 301px-wide view centres at x = 150.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TGCicleView);
        color = typedArray.getColor(R.styleable.TGCicleView_cicleColor, Color.BLACK);
        radius = typedArray.getDimension(R.styleable.TGCicleView_cicleRadius, 0);
        styleIndex = typedArray.getInt(R.styleable.TGCicleView_cicleStyle, Paint.Style.STROKE.ordinal());
        // Read as a plain float rather than a dimension, so the value is used directly as pixels
        // with no density scaling.
        strokeWidth = typedArray.getFloat(R.styleable.TGCicleView_penStokeWidth, 8);
        // The TypedArray is recycled once every attribute has been copied into the fields.
        typedArray.recycle();
    }

    public TGCicleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }
}
