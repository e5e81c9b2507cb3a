/*
 * Wraps an express ad view that has already been rendered, so the mediation layer can handle it as
 * a native ad. The view is handed back unchanged, and the ad object decides validity.
 */
package com.anythink.adapter.wm.nativead;

import android.view.View;

import com.anythink.adapter.wm.utils.AdapterLogUtils;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.wangmai.appsdkdex.ads.WMAdNativeExpress;

public class ExpressNativeAd extends CustomNativeAd {
    private static final String TAG = "";
    View  adMediaView;
    WMAdNativeExpress expressAd;
    int   mediaWidth;
    int   mediaHeight;

    public ExpressNativeAd(View adView, WMAdNativeExpress ad, int mediaWidth, int mediaHeight) {
        this.adMediaView = adView;
        this.mediaWidth = mediaWidth;
        this.mediaHeight = mediaHeight;
        expressAd = ad;
    }

    @Override
    public void destroy() {
        AdapterLogUtils.d(TAG,com.wm.taku.StringDecoder.decode(""));
    }

    @Override
    public boolean isNativeExpress() {
        // Returning true marks this ad as a finished view rather than one assembled from text and
        // image assets.
        return true;
    }

    @Override
    public View getAdMediaView(Object... object) {
        return adMediaView;
    }

    @Override
    public boolean isValid() {
        // The null check makes a wrapper built without an ad object report invalid instead of
        // throwing.
        return expressAd != null && expressAd.isReady();
    }
}
