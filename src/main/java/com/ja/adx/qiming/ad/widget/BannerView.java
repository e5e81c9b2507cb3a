package com.ja.adx.qiming.ad.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.ad.bean.BannerAdInfo;
import com.ja.adx.qiming.config.ImageLoader;
import com.ja.adx.qiming.internal.AdInstance;

/**
 * 横幅广告视图：显示广告图片，点击打开落地页。
 */
public class BannerView extends FrameLayout {
    public final BannerAdInfo adInfo;
    public final ImageView imageView;

    public BannerView(Context context, BannerAdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> adInfo.handleClick(v));
    }

    public void render() {
        AdInstance ad = adInfo.getAd();
        ImageLoader loader = QiMingADXSDK.getInstance().getImageLoader();
        if (ad != null && loader != null) {
            loader.loadImage(getContext(), ad.getImageUrl(), imageView);
        }
        adInfo.notifyExpose();
    }
}
