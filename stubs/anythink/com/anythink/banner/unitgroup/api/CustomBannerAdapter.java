package com.anythink.banner.unitgroup.api;

import android.view.View;

import com.anythink.core.api.ATBaseAdAdapter;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Base of a custom banner adapter.
 */
public abstract class CustomBannerAdapter extends ATBaseAdAdapter {
    protected CustomBannerEventListener mImpressionEventListener;

    public abstract View getBannerView();

    public final void setEventListener(CustomBannerEventListener listener) {
        mImpressionEventListener = listener;
    }
}
