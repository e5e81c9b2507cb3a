package com.ja.adx.qiming.internal;

/**
 * Compares the shapes of a view and of the picture it shows.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    public static boolean isLandscape(int width, int height) {
        return width > height;
    }

    /**
     * Whether both sizes are known and have the same width-to-height ratio, to within 1%.
     */
    public static boolean matchesAspectRatio(int width, int height, int otherWidth, int otherHeight) {
        if (width <= 0 || height <= 0 || otherWidth <= 0 || otherHeight <= 0) {
            return false;
        }
        float ratio = (float) width / height;
        float otherRatio = (float) otherWidth / otherHeight;
        return Math.abs(ratio - otherRatio) <= 0.01f * otherRatio;
    }
}
