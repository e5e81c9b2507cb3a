package com.tg.app.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tg.app.widget.ZoomPanTextureView;

/**
 * A picture view for spliced streams: frames that hold two pictures stacked (top and bottom
 * half). It shows one half (selectedHalf 0 or 1), both halves side by side, or the frame as it
 * comes (selectedHalf -1). Subclasses render it on the GPU or from bitmaps.
 */
public abstract class SplicedVideoTextureView extends ZoomPanTextureView {
    /** -1: both halves; 0: the top one; 1: the bottom one. */
    protected int selectedHalf = -1;
    /** Both halves shown next to each other instead of stacked. */
    protected boolean sideBySide;

    public SplicedVideoTextureView(Context context) {
        super(context);
    }

    public SplicedVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectedHalf() {
        return selectedHalf;
    }

    public void setSelectedHalf(int selectedHalf) {
        if (this.selectedHalf != selectedHalf) {
            this.selectedHalf = selectedHalf;
            onPresentationChanged();
        }
    }

    public boolean isSideBySide() {
        return sideBySide;
    }

    public void setSideBySide(boolean sideBySide) {
        if (this.sideBySide != sideBySide) {
            this.sideBySide = sideBySide;
            onPresentationChanged();
        }
    }

    /** The size of the decoded (stacked) frame. */
    public abstract void setDecodedSize(int width, int height);

    /** The half or layout to show changed. */
    public void onPresentationChanged() {
    }

    /**
     * A screenshot of the view back in the decoded frame's size, so a saved picture holds both
     * halves as the device sent them.
     */
    public Bitmap restoreStackedScreenshot(Bitmap screenshot, int decodedWidth, int decodedHeight) {
        if (screenshot == null || decodedWidth <= 0 || decodedHeight <= 0
                || (screenshot.getWidth() == decodedWidth && screenshot.getHeight() == decodedHeight)) {
            return screenshot;
        }
        return Bitmap.createScaledBitmap(screenshot, decodedWidth, decodedHeight, true);
    }
}
