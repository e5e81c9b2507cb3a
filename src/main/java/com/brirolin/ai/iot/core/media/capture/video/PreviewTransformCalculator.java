/*
 * Stateless math for a camera preview: degree normalization, rotation angles, an aspect-preserving
 * fit inside a box, and axis scales for quarter turns; every method is static.
 */
package com.brirolin.ai.iot.core.media.capture.video;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PreviewTransformCalculator {

    @NotNull
    public static final PreviewTransformCalculator INSTANCE = new PreviewTransformCalculator();

    /**
     * Negates the sensor angle into [0, 360), so 90 gives 270.
     */
    public static int cameraSurfaceRotation(int sensorOrientation) {
        return normalizeDegrees(-sensorOrientation);
    }

    /**
     * Swaps source width and height for 90 or 270 degree turns, then scales uniformly to fit; max
     * 1000x1000 with 640x480 at 0 degrees gives scale 1.5625 and 1000x750.
     */
    @Nullable
    public static PreviewSize fitCenter(
            int maxWidth,
            int maxHeight,
            int sourceWidth,
            int sourceHeight,
            int rotationDegrees
    ) {
        if (maxWidth <= 0 || maxHeight <= 0 || sourceWidth <= 0 || sourceHeight <= 0) {
            return null;
        }
        boolean isRotated = normalizeDegrees(rotationDegrees) % 180 != 0;
        float rotatedWidth = isRotated ? sourceHeight : sourceWidth;
        float rotatedHeight = isRotated ? sourceWidth : sourceHeight;
        float scale = Math.min(maxWidth / rotatedWidth, maxHeight / rotatedHeight);
        // Clamping to [1, max] keeps rounding from passing the box or collapsing to zero.
        return new PreviewSize(
                RangesKt.coerceIn(MathKt.roundToInt(rotatedWidth * scale), 1, maxWidth),
                RangesKt.coerceIn(MathKt.roundToInt(rotatedHeight * scale), 1, maxHeight)
        );
    }

    /**
     * Maps any int into [0, 360): -90 becomes (-90 + 360) % 360 = 270, and the inner remainder
     * keeps the sum from overflowing.
     */
    public static int normalizeDegrees(int degrees) {
        return (degrees % 360 + 360) % 360;
    }

    /**
     * With sensor 90 and display 90, a back camera gives 90 - (-90) = 180 and a front camera gives
     * 0.
     */
    public static int relativeImageRotation(int sensorOrientation, int displayRotation, boolean isFrontCamera) {
        int deviceOrientation = displayRotation * (isFrontCamera ? 1 : -1);
        return normalizeDegrees(sensorOrientation - deviceOrientation);
    }

    /**
     * Quarter turns give height/width and width/height, so 1920x1080 at 90 gives about 0.5625 and
     * 1.778; other cases give 1, 1.
     */
    @NotNull
    public static PreviewScale scaleBeforeRotation(int width, int height, int rotationDegrees) {
        if (width <= 0 || height <= 0 || normalizeDegrees(rotationDegrees) % 180 == 0) {
            return new PreviewScale(1f, 1f);
        }
        return new PreviewScale(height / (float) width, width / (float) height);
    }
}
