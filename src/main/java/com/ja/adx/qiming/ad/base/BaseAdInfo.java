package com.ja.adx.qiming.ad.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.internal.AdInstance;
import com.ja.adx.qiming.internal.AdEventListener;
import com.ja.adx.qiming.internal.AdParams;
import com.ja.adx.qiming.internal.AdResponse;
import com.ja.adx.qiming.internal.CacheManager;
import com.ja.adx.qiming.internal.ErrorReporter;
import com.ja.adx.qiming.utils.LogUtil;

/**
 * 一条已收到的广告：素材、出价、展示状态与事件回调。
 */
public class BaseAdInfo {
    public AdEventListener adListener;
    public AdParams adParams;
    public AdResponse adResponse;
    public long receiveTime;
    public boolean hasShow;
    public boolean released;

    public BaseAdInfo(AdEventListener adListener) {
        this.adListener = adListener;
    }

    public BaseAdInfo(AdParams adParams) {
        this(adParams == null ? null : adParams.listener);
        this.adParams = adParams;
    }

    public void applyAdData(AdResponse adResponse) {
        this.adResponse = adResponse;
        this.receiveTime = System.currentTimeMillis();
    }

    public void setAdResponse(AdResponse adResponse) {
        applyAdData(adResponse);
    }

    public AdInstance getAd() {
        if (adResponse == null || adResponse.getAds() == null || adResponse.getAds().isEmpty()) {
            return null;
        }
        return adResponse.getAds().get(0);
    }

    public int getBidPrice() {
        return adResponse == null ? 0 : adResponse.getBidPrice();
    }

    /**
     * 超过服务端给出的缓存有效期即过期；未给有效期的广告不过期。
     */
    public boolean isOvertime() {
        if (adResponse == null) {
            return true;
        }
        return adResponse.expireTime > 0
                && System.currentTimeMillis() > receiveTime + adResponse.expireTime * 1000;
    }

    public boolean isAvailable() {
        return !released && getAd() != null && !isOvertime();
    }

    public boolean hasShow() {
        return hasShow;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }

    public String getPosId() {
        return adParams == null ? null : adParams.posId;
    }

    /**
     * 竞价胜出通知；没有广告服务端可通知，只记日志。
     */
    public void sendWinNotice(int price) {
        LogUtil.i("QiMingADX", "win notice posId=" + getPosId() + " price=" + price);
    }

    public void reportError(int code) {
        ErrorReporter.report(getPosId(), code);
    }

    public void reportError(int code, String message) {
        ErrorReporter.report(getPosId(), code);
        LogUtil.e("QiMingADX", message);
    }

    public void notifyAdFailed(int code, String message) {
        if (adListener != null) {
            adListener.onAdFailed(new Error(code, message));
        }
    }

    /**
     * 曝光后，来自缓存的素材标记为已展示，不再填充。
     */
    public void notifyExpose() {
        setHasShow(true);
        if (adResponse != null && adResponse.isFromCache() && getPosId() != null) {
            CacheManager.getInstance().markCacheShown(getPosId(), adResponse.getFileName());
        }
        if (adListener != null) {
            adListener.onAdExpose(this);
        }
    }

    public void notifyClose() {
        if (adListener != null) {
            adListener.onAdClose(this);
        }
    }

    /**
     * 点击打开广告的落地页。
     */
    public void handleClick(View view) {
        AdInstance ad = getAd();
        if (ad != null && !TextUtils.isEmpty(ad.getClickUrl())) {
            Context context = view.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                reportError(-3002, e.toString());
            }
        }
        if (adListener != null) {
            adListener.onAdClick(this);
        }
    }

    public void release() {
        released = true;
        adListener = null;
        adResponse = null;
    }
}
