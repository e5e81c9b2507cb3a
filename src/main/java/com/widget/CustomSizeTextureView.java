/*
 * A TextureView whose measured size can be pinned to fixed pixel values; while both custom
 * dimensions are positive, the parent's constraints are ignored.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 可设置宽高的TextureView
 */
public class CustomSizeTextureView extends TextureView {

    public int customWidth = 0;
    public int customHeight = 0;

    public CustomSizeTextureView(Context context) {
        super(context);
    }

    public CustomSizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSizeTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be positive: 640 and 360 give a 640x360 view, while 640 and 0 fall back
        // to the normal TextureView measurement.
        if (customWidth > 0 && customHeight > 0) {
            setMeasuredDimension(customWidth, customHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * These setters only store the value and request no layout, so a change shows at the next
     * measure pass.
     */
    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }
}
