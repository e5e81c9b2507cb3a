/*
 * Wraps banner ad data and its view. Data goes to the base class through setAdData, and the view
 * must be attached with setAdView. Only then can render draw it, and only once.
 */
package com.ja.adx.qiming.ad.bean;

import android.view.View;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.widget.BannerView;
import com.ja.adx.qiming.internal.AdEventListener;
import com.ja.adx.qiming.internal.AdResponse;

public class BannerAdInfo extends BaseAdInfo {
    public BannerView bannerView;

    public BannerAdInfo(AdEventListener adListener) {
        super(adListener);
    }

    public void setAdData(AdResponse adResponse) {
        this.applyAdData(adResponse);
    }

    /**
     * Returns null until setAdView has been called.
     */
    public View getAdView() {
        return this.bannerView;
    }

    public void render() {
        if (this.hasShow()) {
            // The ad was already shown once; report the reuse error instead of rendering again.
            this.reportError(-3011);
            this.reportError(-3011, "广告已被使用，请勿重复展示");
        } else if (this.isAvailable() && this.bannerView != null) {
            this.bannerView.render();
        }

    }

    public void setAdView(BannerView bannerView) {
        this.bannerView = bannerView;
    }
}
