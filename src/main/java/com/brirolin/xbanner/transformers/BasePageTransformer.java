package com.brirolin.xbanner.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Splits a page's position into the page left of the centre (-1..0], right of it (0..1] and
 * out of sight.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1.0f || position > 1.0f) {
            handleInvisiblePage(page, position);
        } else if (position <= 0.0f) {
            handleLeftPage(page, position);
        } else {
            handleRightPage(page, position);
        }
    }

    public abstract void handleInvisiblePage(View page, float position);

    public abstract void handleLeftPage(View page, float position);

    public abstract void handleRightPage(View page, float position);
}
