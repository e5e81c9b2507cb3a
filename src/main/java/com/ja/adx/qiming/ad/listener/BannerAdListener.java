package com.ja.adx.qiming.ad.listener;

import com.ja.adx.qiming.ad.bean.BannerAdInfo;
import com.ja.adx.qiming.ad.error.Error;

public interface BannerAdListener {
    void onAdReceive(BannerAdInfo bannerAdInfo);

    void onAdExpose(BannerAdInfo bannerAdInfo);

    void onAdClick(BannerAdInfo bannerAdInfo);

    void onAdClose(BannerAdInfo bannerAdInfo);

    void onAdFailed(Error error);
}
