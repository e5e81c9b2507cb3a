package com.ixdevex.icam.feat.advert_topon.custom.adapter.fusion;

import android.view.View;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.pelvavik.sdk.ads.api.NativeExpressAd;

/**
 * A rendered Ly express ad as a TopOn native ad: its express view is shown as is.
 */
public class LyNativeExpressAd extends CustomNativeAd {
    public final NativeExpressAd mNativeExpressAD;

    public LyNativeExpressAd(NativeExpressAd ad) {
        this.mNativeExpressAD = ad;
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    @Override
    public View getAdMediaView(Object... objects) {
        return mNativeExpressAD.getExpressView();
    }

    @Override
    public boolean isValid() {
        return mNativeExpressAD.isValid();
    }

    @Override
    public void destroy() {
        mNativeExpressAD.destroy();
    }
}
