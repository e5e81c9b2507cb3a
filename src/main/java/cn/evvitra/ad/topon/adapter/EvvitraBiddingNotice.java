/*
 * Receives the display, loss and win notices that TopOn sends for a bid and logs each one with its
 * prices and codes. It keeps no state and changes nothing. The interstitial adapter attaches a new
 * instance to each successful bidding result it reports.
 */
package cn.evvitra.ad.topon.adapter;

import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingNotice;

import java.util.Map;

public final class EvvitraBiddingNotice implements ATBiddingNotice {

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // The notice gives no currency of its own, while the bidding result it comes with is built
        // with RMB.
        return null;
    }

    @Override
    public void notifyBidDisplay(boolean isWinner, double displayPrice) {
        LogEvvitra.e("EvvitraTopOnInterstitialAdapter  notifyBidDisplay isWinner=" + isWinner + " displayPrice=" + displayPrice);
    }

    @Override
    public void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> map) {
        LogEvvitra.e("EvvitraTopOnInterstitialAdapter  notifyBidLoss lossCode=" + lossCode + " winPrice=" + winPrice);
    }

    @Override
    public void notifyBidWin(double costPrice, double secondPrice, Map<String, Object> map) {
        LogEvvitra.e("EvvitraTopOnInterstitialAdapter  notifyBidWin costPrice=" + costPrice + " secondPrice=" + secondPrice);
    }
}
