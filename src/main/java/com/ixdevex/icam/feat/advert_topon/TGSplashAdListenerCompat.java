/*
 * Abstract splash listener base that adds an optional reward callback, which does nothing unless a
 * subclass overrides it.
 */
package com.ixdevex.icam.feat.advert_topon;

import com.anythink.core.api.ATAdInfo;
import com.anythink.splashad.api.ATSplashExListener;

import org.jetbrains.annotations.Nullable;

public abstract class TGSplashAdListenerCompat implements ATSplashExListener {
    public void onSplashAdRewardCompat(@Nullable final ATAdInfo adInfo) {
    }
}
