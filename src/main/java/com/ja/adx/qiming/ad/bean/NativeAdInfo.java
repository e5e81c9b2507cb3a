package com.ja.adx.qiming.ad.bean;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.config.ImageLoader;
import com.ja.adx.qiming.internal.AdInstance;
import com.ja.adx.qiming.internal.AdParams;
import com.ja.adx.qiming.internal.AdResponse;

import java.util.List;

/**
 * 自渲染广告：素材由媒体方展示，SDK 提供主图视图并处理点击、曝光与关闭。
 */
public class NativeAdInfo extends BaseAdInfo {

    public NativeAdInfo(AdResponse adResponse, AdParams adParams) {
        super(adParams);
        setAdResponse(adResponse);
    }

    public String getTitle() {
        AdInstance ad = getAd();
        return ad == null ? null : ad.getTitle();
    }

    public String getDesc() {
        AdInstance ad = getAd();
        return ad == null ? null : ad.getDesc();
    }

    public String getImageUrl() {
        AdInstance ad = getAd();
        return ad == null ? null : ad.getImageUrl();
    }

    public List<String> getImageUrls() {
        AdInstance ad = getAd();
        return ad == null ? null : ad.getImageUrls();
    }

    public boolean isVideo() {
        AdInstance ad = getAd();
        return ad != null && !TextUtils.isEmpty(ad.getVideoUrl());
    }

    /**
     * 把主图放进 container 并返回 container。
     */
    public View getMediaView(ViewGroup container) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setAdjustViewBounds(true);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageLoader loader = QiMingADXSDK.getInstance().getImageLoader();
        if (loader != null) {
            loader.loadImage(container.getContext(), getImageUrl(), imageView);
        }
        return container;
    }

    /**
     * 注册广告容器：容器展示即曝光，点击 clickView 打开落地页。
     */
    public void registerView(ViewGroup container, View clickView) {
        if (clickView != null) {
            clickView.setOnClickListener(this::handleClick);
        }
        if (!hasShow() && isAvailable()) {
            notifyExpose();
        }
    }

    public void registerCloseView(View closeView) {
        closeView.setOnClickListener(v -> notifyClose());
    }
}
