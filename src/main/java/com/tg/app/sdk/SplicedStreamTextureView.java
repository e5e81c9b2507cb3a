package com.tg.app.sdk;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

/**
 * The GPU spliced view: the renderer draws the stacked frame straight into this texture, and the
 * texture's transform shows the chosen half over the whole view.
 */
public class SplicedStreamTextureView extends SplicedVideoTextureView {
    private int decodedWidth;
    private int decodedHeight;
    private final Matrix halfMatrix = new Matrix();

    public SplicedStreamTextureView(Context context) {
        super(context);
    }

    public SplicedStreamTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDecodedSize(int width, int height) {
        if (width <= 0 || height < 2) {
            return;
        }
        decodedWidth = width;
        decodedHeight = height;
        post(this::onPresentationChanged);
    }

    @Override
    public void onPresentationChanged() {
        if (selectedHalf < 0 || getHeight() <= 0) {
            // Both halves: the frame shows as it is stacked.
            if (selectedHalf < 0) {
                setTransform(null);
                invalidate();
            }
            return;
        }
        // Doubling the height pushes one half out of the view; for the bottom half the picture
        // also moves up by one view height.
        halfMatrix.reset();
        halfMatrix.setScale(1f, 2f);
        if (selectedHalf != 0) {
            halfMatrix.postTranslate(0f, -getHeight());
        }
        setTransform(halfMatrix);
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (selectedHalf >= 0) {
            post(this::onPresentationChanged);
        }
    }
}
