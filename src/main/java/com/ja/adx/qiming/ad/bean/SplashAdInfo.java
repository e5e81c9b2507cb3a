/*
 * Holds a splash ad's response together with the SplashView that displays it. The view is
 * initialized lazily the first time it is requested. render checks three things in order: whether
 * the ad was already shown, whether it is available, and whether its view is attached to a parent.
 * Only when all three pass does it render the view and mark the ad shown.
 */
package com.ja.adx.qiming.ad.bean;

import android.view.View;

import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.internal.AdParams;
import com.ja.adx.qiming.internal.SplashView;
import com.ja.adx.qiming.internal.AdResponse;

/**
 * Splash advertising material management.
 */
public class SplashAdInfo extends BaseAdInfo{

    public SplashView splashAdView;
    public boolean initialized;

    public SplashAdInfo(AdResponse adResponse, AdParams adParams) {
        super(adParams);
        setAdResponse(adResponse);
    }

    /**
     * Calls init at most once. The flag is set only when a view exists, so a null view does not
     * block a later init.
     */
    public View getSplashAdView() {
        if(initialized) {
            return splashAdView;
        }
        if(splashAdView != null) {
            splashAdView.init();
            initialized = true;
        }
        return splashAdView;
    }

    public void setSplashAdView(SplashView splashAdView) {
        this.splashAdView = splashAdView;
    }

    public void render() {
        // A repeat render reports -3011 and notifies failure before any other check.
        if(hasShow()) {
            reportError(-3011);
            notifyAdFailed(-3011, "\u5e7f\u544a\u5df2\u88ab\u4f7f\u7528\uff0c\u8bf7\u52ff\u91cd\u590d\u5c55\u793a");
            return;
        }
        if(!isAvailable()) {
            return;
        }
        // The view must be attached to a container before it can be shown
        if(splashAdView == null || splashAdView.getParent() == null) {
            reportError(-3001);
            if(adListener != null) {
                adListener.onAdFailed(new com.ja.adx.qiming.ad.error.Error(-3001,
                        "\u5f00\u5c4f\u5e7f\u544a\u89c6\u56fe\u672a\u6dfb\u52a0\u8fdb\u5bb9\u5668\u4e2d\u8fdb\u884c\u5c55\u793a"));
            }
            return;
        }
        if(splashAdView != null) {
            splashAdView.render();
        }
        // The ad is marked shown only after the attachment check passes, so an unattached view can
        // be attached and rendered later.
        setHasShow(true);
    }

    @Override
    public void release() {
        super.release();
        if(splashAdView != null) {
            splashAdView.release();
            splashAdView = null;
        }
    }

}
