package com.tg.appcommon.android;

import android.graphics.Bitmap;

/**
 * Bitmap scaling.
 */
public class AbImageUtil {

    /**
     * The bitmap scaled to width x height; with keepRatio, scaled to fit inside that size instead.
     * The same bitmap comes back when no scaling is needed or the size is not positive.
     */
    public static Bitmap getScaleBitmap(Bitmap bitmap, int width, int height, boolean keepRatio) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int w = width;
        int h = height;
        if (keepRatio) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
