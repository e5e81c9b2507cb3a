package com.brirolin.module.media.play.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that measures to the size it is given (custom width and height), whatever its
 * parent offers; until a size is given it measures as a plain TextureView.
 */
public class ForceSizeTextureView extends TextureView {
    private int customWidth;
    private int customHeight;

    public ForceSizeTextureView(Context context) {
        super(context);
    }

    public ForceSizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (customWidth > 0 && customHeight > 0) {
            setMeasuredDimension(customWidth, customHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
