package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Where an adapter reports its bid.
 */
public interface ATBiddingListener {
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd ad);

    default void onC2SBidResult(ATBiddingResult result) {
        onC2SBiddingResultWithCache(result, null);
    }
}
