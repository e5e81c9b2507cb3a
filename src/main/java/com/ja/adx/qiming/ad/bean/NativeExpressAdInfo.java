package com.ja.adx.qiming.ad.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.ad.entity.AdSize;
import com.ja.adx.qiming.config.ImageLoader;
import com.ja.adx.qiming.internal.AdParams;
import com.ja.adx.qiming.internal.AdResponse;

/**
 * 模板广告：SDK 按请求尺寸生成广告视图。
 */
public class NativeExpressAdInfo extends BaseAdInfo {
    public ImageView adView;

    public NativeExpressAdInfo(Context context, AdResponse adResponse, AdParams adParams) {
        super(adParams);
        setAdResponse(adResponse);
        adView = new ImageView(context);
        adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AdSize size = adParams.adSize;
        adView.setLayoutParams(size == null
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new ViewGroup.LayoutParams(size.getWidth(), size.getHeight()));
        adView.setOnClickListener(this::handleClick);
    }

    public View getNativeExpressAdView() {
        return adView;
    }

    public void render() {
        if (hasShow()) {
            reportError(-3011, "广告已被使用，请勿重复展示");
            return;
        }
        if (!isAvailable() || adView == null) {
            return;
        }
        ImageLoader loader = QiMingADXSDK.getInstance().getImageLoader();
        if (loader != null) {
            loader.loadImage(adView.getContext(), getAd().getImageUrl(), adView);
        }
        notifyExpose();
    }

    @Override
    public void release() {
        super.release();
        adView = null;
    }
}
