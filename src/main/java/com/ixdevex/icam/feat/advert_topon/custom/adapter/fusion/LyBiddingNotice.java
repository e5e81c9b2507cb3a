package com.ixdevex.icam.feat.advert_topon.custom.adapter.fusion;

import com.anythink.core.api.ATBiddingNotice;

import java.util.Map;

/**
 * Bid outcome of one Ly ad: it remembers whether the ad won and at what price.
 */
public class LyBiddingNotice implements ATBiddingNotice {
    private final Object ad;
    private Boolean won;
    private double price;

    public LyBiddingNotice(Object ad) {
        this.ad = ad;
    }

    @Override
    public void notifyBidWin(double costPrice, double secondPrice, Map<String, Object> extra) {
        won = true;
        price = costPrice;
    }

    @Override
    public void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> extra) {
        won = false;
        price = winPrice;
    }

    @Override
    public void notifyBidDisplay(boolean isWinner, double displayPrice) {
        won = isWinner;
        price = displayPrice;
    }

    public Object getAd() {
        return ad;
    }

    /** Null until an outcome arrived. */
    public Boolean isWon() {
        return won;
    }

    public double getPrice() {
        return price;
    }
}
