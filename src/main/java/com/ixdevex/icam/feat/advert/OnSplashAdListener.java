/*
 * Callbacks for a splash ad's lifecycle: load, show, showing, close with a tapSkip flag, and
 * timeout.
 */
package com.ixdevex.icam.feat.advert;

import org.jetbrains.annotations.Nullable;

public interface OnSplashAdListener {

    void onSplashLoad();

    void onSplashAdShow(@Nullable AdInfo info);

    void onSplashAdClose(boolean tapSkip);

    void onAdShowing();

    void onTimeout();
}
