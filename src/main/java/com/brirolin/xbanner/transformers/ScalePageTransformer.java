/*
 * Shrinks only the height of pages as they move off center, never below 0.8. Pages sent to
 * handleInvisiblePage are set to that minimum height.
 */
package com.brirolin.xbanner.transformers;

import android.view.View;

public class ScalePageTransformer extends BasePageTransformer {

    public static final float minScale = 0.8f; //最低缩放大小

    public ScalePageTransformer() {
    }

    @Override
    public void handleInvisiblePage(View page, float position) {
        page.setScaleY(minScale);
    }

    @Override
    public void handleLeftPage(View page, float position) {
        // Position 0.1 gives height scale 0.9, and 0.5 gives 1 - 0.5 = 0.5, which is held at 0.8.
        float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
        page.setScaleY(scaleFactor);
    }

    @Override
    public void handleRightPage(View page, float position) {
        float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
        page.setScaleY(scaleFactor);
    }
}
