package com.anythink.nativead.api;

import android.content.Context;
import android.util.AttributeSet;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. A native ad container view.
 */
public class ATNativeAdView extends ATNativeView {
    public ATNativeAdView(Context context) {
        super(context);
    }

    public ATNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ATNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
