/*
 * Holds a plain width and height pair for ad sizes, with a full-screen default for the splash,
 * rewardvod and interstitial positions.
 */
package com.ja.adx.qiming.ad.entity;

import com.ja.adx.qiming.utils.DisplayUtil;

/**
 * Advertising size entity.
 */
public class AdSize {

    public int width;
    public int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns null for any other position name, including null, because equals is called on the
     * literals. For example, "banner" yields null, and "splash" on a 1080x2340 screen yields
     * AdSize(1080, 2340).
     */
    public static AdSize getDefault(String positionName) {
        int screenWidth = DisplayUtil.getScreenWidth();
        int screenHeight = DisplayUtil.getScreenHeight();
        // Only full-screen ad types have a default size
        if (!"splash".equals(positionName) && !"rewardvod".equals(positionName) && !"interstitial".equals(positionName)) {
            return null;
        }
        return new AdSize(screenWidth, screenHeight);
    }

}
