/*
 * Sets scale, alpha and Z order of pages by position, so the page nearest the center is largest
 * and drawn on top of its neighbours. Pages sent to handleInvisiblePage are fully opaque at
 * minScale. minAlpha fades side pages by position, and the default of 1 leaves them all opaque.
 */
package com.brirolin.xbanner.transformers;

import android.view.View;

import androidx.core.view.ViewCompat;

public class OverLapPageTransformer extends BasePageTransformer {

    public float minScale = 0.8f; //最低缩放大小
    public float minAlpha = 1.0f; //最低透明度

    public OverLapPageTransformer() {
    }

    public OverLapPageTransformer(float minScale, float minAlpha) {
        this.minScale = minScale;
        this.minAlpha = minAlpha;
    }

    @Override
    public void handleInvisiblePage(View page, float position) {
        page.setAlpha(1f);
        page.setScaleX(minScale);
        page.setScaleY(minScale);
    }

    @Override
    public void handleLeftPage(View page, float position) {
        // With minAlpha 0.6 and position -0.5, alpha is 0.4 * -0.5 + 1 = 0.8.
        page.setAlpha((1 - minAlpha) * position + 1);
        // Scale follows 1 - |position| but stops at minScale: position -0.1 gives 0.9, and -0.5 is
        // held at 0.8.
        float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        // Z is position here and -position on the right, so a page with position -0.3 has Z -0.3
        // and draws above one at -0.7.
        ViewCompat.setTranslationZ(page, position);               //调整Z轴视觉顺序
    }

    @Override
    public void handleRightPage(View page, float position) {
        page.setAlpha(1f - (1 - minAlpha) * position);
        float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        ViewCompat.setTranslationZ(page, -position);    //调整Z轴
    }
}
