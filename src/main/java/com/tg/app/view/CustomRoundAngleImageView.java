/*
 * Draws its image clipped to a rounded rectangle whose four corner radii come from XML attributes.
 * The general radius fills in for any corner whose own attribute is unset or zero. onLayout caches
 * the view's size, and onDraw uses that size to build the clip path before the image itself is
 * drawn.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tg.app.R;

public class CustomRoundAngleImageView extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Corner radii in pixels; radius is only the fallback copied into corners that read as
     * defaultRadius.
     */
    public int leftTopRadius,rightTopRadius,rightBottomRadius,leftBottomRadius,radius;
    public int defaultRadius = 0;
    float width ,height ;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
        init(context,null);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Custom_Round_Image_View);
        radius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_radius, defaultRadius);
        leftTopRadius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_top_radius, defaultRadius);
        rightTopRadius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_top_radius, defaultRadius);
        rightBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_bottom_radius, defaultRadius);
        leftBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_bottom_radius, defaultRadius);

        // A corner equal to defaultRadius takes radius, so an explicit zero is treated the same as
        // an unset corner; with radius 16px and left_top unset, leftTopRadius becomes 16.
        if (defaultRadius == leftTopRadius) {
            leftTopRadius = radius;
        }
        if (defaultRadius == rightTopRadius) {
            rightTopRadius = radius;
        }
        if (defaultRadius == rightBottomRadius) {
            rightBottomRadius = radius;
        }
        if (defaultRadius == leftBottomRadius) {
            leftBottomRadius = radius;
        }
        typedArray.recycle();

    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context,attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Needed room is the larger corner on each side, summed: leftTop 10, leftBottom 20,
        // rightTop 30, rightBottom 5 gives xOffset 20+30=50 and yOffset 30+20=50.
        int xOffset = Math.max(leftTopRadius, leftBottomRadius) + Math.max(rightTopRadius, rightBottomRadius);
        int yOffset = Math.max(leftTopRadius, rightTopRadius) + Math.max(leftBottomRadius, rightBottomRadius);
        // Clips only when width is at least xOffset and height is strictly greater than yOffset;
        // otherwise the image draws unclipped, which is also the case before the first layout,
        // when both sizes are 0.
        if(width >= xOffset && height > yOffset){
            Path path = new Path();
            // The path runs clockwise from the top edge, and each corner is a quadratic curve with
            // the rectangle's corner point as control point, not a circular arc.
            path.moveTo(leftTopRadius, 0);
            path.lineTo(width - rightTopRadius, 0);
            path.quadTo(width, 0, width, rightTopRadius);
            path.lineTo(width, height - rightBottomRadius);
            path.quadTo(width, height, width - rightBottomRadius, height);
            path.lineTo(leftBottomRadius, height);
            path.quadTo(0, height, 0, height - leftBottomRadius);
            path.lineTo(0, leftTopRadius);
            path.quadTo(0, 0, leftTopRadius, 0);
            canvas.clipPath(path);//裁剪绘制区域
        }
        // The clip is set first so the image is drawn only inside the path.
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached here for onDraw, so radii take effect only after a layout pass has supplied a
        // real size.
        width = getWidth();
        height = getHeight();
    }
}
