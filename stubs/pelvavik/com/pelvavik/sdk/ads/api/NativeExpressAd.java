package com.pelvavik.sdk.ads.api;

import android.view.View;

/*
 * Stand-in for the pelvavik fusion ad SDK, which no registry serves. Ad objects as the SDK hands them out; the stand-in never creates one.
 */
public interface NativeExpressAd {
    interface RenderListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, int code, String message);
    }

    void setRenderListener(RenderListener listener);

    void render();

    View getExpressView();

    double getEcpm();

    boolean isValid();

    void destroy();
}
