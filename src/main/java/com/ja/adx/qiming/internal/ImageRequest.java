package com.ja.adx.qiming.internal;

import android.graphics.Bitmap;

/**
 * What an image load asks for: the target size (0 on a side leaves it free), whether the image
 * must fit inside that size, and the bitmap config to decode with (null for the default).
 */
public final class ImageRequest {
    public final int targetWidth;
    public final int targetHeight;
    public final boolean centerInside;
    public final Bitmap.Config config;

    public ImageRequest(int targetWidth, int targetHeight, boolean centerInside, Bitmap.Config config) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.centerInside = centerInside;
        this.config = config;
    }

    public boolean hasTargetSize() {
        return targetWidth != 0 || targetHeight != 0;
    }
}
