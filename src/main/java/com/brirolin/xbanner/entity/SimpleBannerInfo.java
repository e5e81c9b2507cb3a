package com.brirolin.xbanner.entity;

/**
 * A banner item without a title.
 */
public abstract class SimpleBannerInfo implements BaseBannerInfo {
    @Override
    public String getXBannerTitle() {
        return null;
    }
}
