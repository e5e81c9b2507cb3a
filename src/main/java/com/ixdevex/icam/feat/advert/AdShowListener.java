/*
 * Callbacks for ad display events; onAdLoadFail has an empty default, so implementers can leave it
 * out.
 */
package com.ixdevex.icam.feat.advert;

import org.jetbrains.annotations.Nullable;

public interface AdShowListener {

    void adShow(@Nullable AdInfo info);

    void onAdShowing();

    void adClose();

    default void onAdLoadFail() {

    }
}
