package com.ja.adx.qiming.internal;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.config.ImageLoader;
import com.ja.adx.qiming.utils.ViewUtil;

/**
 * 开屏广告视图：全屏显示广告图片，点击打开落地页。
 */
public class SplashView extends FrameLayout {
    public BaseAdInfo adInfo;
    public ImageView imageView;

    public SplashView(Context context, BaseAdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
    }

    public void init() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> adInfo.handleClick(v));
    }

    public void render() {
        ImageLoader loader = QiMingADXSDK.getInstance().getImageLoader();
        if (loader != null && imageView != null && adInfo.getAd() != null) {
            loader.loadImage(getContext(), adInfo.getAd().getImageUrl(), imageView);
        }
        adInfo.notifyExpose();
    }

    public void release() {
        ViewUtil.removeSelfFromParent(this);
        removeAllViews();
        imageView = null;
    }
}
