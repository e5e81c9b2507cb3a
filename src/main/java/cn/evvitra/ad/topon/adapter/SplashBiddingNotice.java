/*
 * Receives TopOn's bid outcome notices for a splash ad; the splash adapter creates one when it
 * submits its bid on render success. Each notice is logged with its prices, tagged with the splash
 * adapter's name.
 */
package cn.evvitra.ad.topon.adapter;

import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingNotice;

import java.util.Map;

/**
 * @Description 开屏视频广告竞胜信息类接口
 */
public final class SplashBiddingNotice implements ATBiddingNotice {
    /**
     * Only logs. Nothing is passed back to the Evvitra SDK on a loss, a win or a display.
     */
    @Override
    public void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> extParams) {
        LogEvvitra.e("EvvitraTopOnSplashAdapter  notifyBidLoss lossCode=" + lossCode + " winPrice=" + winPrice);
    }

    @Override
    public void notifyBidWin(double costPrice, double secondPrice, Map<String, Object> extParams) {
        LogEvvitra.e("EvvitraTopOnSplashAdapter  notifyBidWin costPrice=" + costPrice + " secondPrice=" + secondPrice);
    }

    @Override
    public void notifyBidDisplay(boolean isWinBid, double displayPrice) {
        LogEvvitra.e("EvvitraTopOnSplashAdapter  notifyBidDisplay isWinner=" + isWinBid + " displayPrice=" + displayPrice);
    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // Gives no currency for notice prices, while the bid itself was submitted in RMB.
        return null;
    }
}
