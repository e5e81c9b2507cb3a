/*
 * Ad event callback extended with a reward event that carries nullable ad info.
 */
package com.ixdevex.icam.feat.advert;

import org.jetbrains.annotations.Nullable;

public interface TGRewardVideoAdvertEventCallback extends TGAdvertEventCallback {
    void onReward(@Nullable AdInfo info);
}
