/*
 * Wraps a drawable resource id as a banner item, and getXBannerUrl hands back that id boxed as an
 * Integer.
 */
package com.brirolin.xbanner.entity;

import androidx.annotation.DrawableRes;

public class LocalImageInfo extends SimpleBannerInfo {
    public @DrawableRes
    int drawableResId;   //drawable资源id

    public LocalImageInfo(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    @Override
    public Integer getXBannerUrl() {
        return drawableResId;
    }

}
