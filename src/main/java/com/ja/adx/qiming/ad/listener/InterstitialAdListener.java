package com.ja.adx.qiming.ad.listener;

import com.ja.adx.qiming.ad.bean.InterstitialAdInfo;
import com.ja.adx.qiming.ad.error.Error;

public interface InterstitialAdListener {
    void onAdReceive(InterstitialAdInfo interstitialAdInfo);

    void onAdExpose(InterstitialAdInfo interstitialAdInfo);

    void onAdClick(InterstitialAdInfo interstitialAdInfo);

    void onAdClose(InterstitialAdInfo interstitialAdInfo);

    void onAdFailed(Error error);

    void onVideoStart(InterstitialAdInfo interstitialAdInfo);

    void onVideoPause(InterstitialAdInfo interstitialAdInfo);

    void onVideoFinish(InterstitialAdInfo interstitialAdInfo);

    void onVideoError(InterstitialAdInfo interstitialAdInfo);
}
