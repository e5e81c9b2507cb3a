package com.ja.adx.qiming.internal;

import android.graphics.Bitmap;

/**
 * Blurs a picture: it is scaled down, then each pixel takes the mean of the square of pixels
 * around it (a box blur run along rows, then along columns).
 */
public final class BlurUtils {
    private BlurUtils() {
    }

    /**
     * @param scale  how much of the size is kept before blurring, e.g. 0.2
     * @param radius how many pixels on each side take part in a pixel's mean
     * @return a new bitmap, or null when the source is empty or cannot be read
     */
    public static Bitmap blur(Bitmap source, float scale, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        try {
            Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
            int[] pixels = new int[width * height];
            small.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] buffer = new int[pixels.length];
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
            Bitmap result = small.isMutable() && small != source
                    ? small : small.copy(Bitmap.Config.ARGB_8888, true);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Blurs each line of the picture. A line has length pixels, step apart; lines start
     * lineStep apart.
     */
    public static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int pixel = in[base + j * step];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                }
                int count = to - from + 1;
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
