package com.brirolin.xbanner.entity;

/**
 * A banner item: the image source (an URL or a drawable id) and an optional title.
 */
public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
