/*
 * Shrinks ViewPager2 pages by their distance from the current page: full size at the center,
 * linearly down to mMinScale one page away, then held at mMinScale. The X pivot moves toward the
 * edge facing the center, so side pages draw in toward the current page.
 */
package com.zaldefen.bannerview.transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ScaleInTransformer implements ViewPager2.PageTransformer {
    public static final float DEFAULT_MIN_SCALE = 0.85f;
    public static final float DEFAULT_CENTER = 0.5f;

    public final float mMinScale;

    public ScaleInTransformer(float minScale) {
        mMinScale = minScale;
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Every branch below overwrites this pivot X.
        view.setPivotY(view.getHeight() / 2.0f);
        view.setPivotX(pageWidth / 2.0f);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(mMinScale);
            view.setScaleY(mMinScale);
            view.setPivotX(pageWidth);
        } else if (position <= 1) { // [-1,1]
            if (position < 0) {
                // With mMinScale 0.85 and position -0.5, scale is 0.85 + 0.15 * 0.5 = 0.925 and
                // pivot X sits at 0.75 of the width.
                float scaleFactor = mMinScale + (1 - mMinScale) * (1 + position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (DEFAULT_CENTER + (position * -DEFAULT_CENTER)));
            } else {
                // [0,1]
                // This page is moving off to the right
                position = 1 - position;
                // Position is flipped so that 0 gives full size; an original 0.5 gives scale 0.925
                // and pivot X at 0.25 of the width.
                float scaleFactor = mMinScale + (1 - mMinScale) * (position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * ((position * DEFAULT_CENTER)));
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setPivotX(0);
            view.setScaleX(mMinScale);
            view.setScaleY(mMinScale);
        }
    }
}
