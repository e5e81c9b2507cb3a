/*
 * Declares one load entry point that takes a context, a slot id, the TopOn bidding and load
 * listeners, and an error callback.
 */
package cn.evvitra.ad.topon.adapter;

import android.content.Context;

import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATCustomLoadListener;

public interface CustomBidLoader {
    void loadBidAd(Context context,
                   String slotId,
                   ATBiddingListener bidListener,
                   ATCustomLoadListener loadListener,
                   ErrorCallback errorCallback);
}
