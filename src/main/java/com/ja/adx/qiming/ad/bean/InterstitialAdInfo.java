package com.ja.adx.qiming.ad.bean;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.ad.base.BaseAdInfo;
import com.ja.adx.qiming.config.ImageLoader;
import com.ja.adx.qiming.internal.AdParams;
import com.ja.adx.qiming.internal.AdResponse;

/**
 * 插屏广告：在对话框中显示广告图片，点击打开落地页，关闭时回调。
 */
public class InterstitialAdInfo extends BaseAdInfo {
    public Dialog dialog;

    public InterstitialAdInfo(AdResponse adResponse, AdParams adParams) {
        super(adParams);
        setAdResponse(adResponse);
    }

    public void showInterstitial(Activity activity) {
        if (hasShow()) {
            reportError(-3011);
            notifyAdFailed(-3011, "广告已被使用，请勿重复展示");
            return;
        }
        if (!isAvailable() || activity == null || activity.isFinishing()) {
            return;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(this::handleClick);
        ImageLoader loader = QiMingADXSDK.getInstance().getImageLoader();
        if (loader != null) {
            loader.loadImage(activity, getAd().getImageUrl(), imageView);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setOnDismissListener(d -> notifyClose());
        dialog.show();
        notifyExpose();
    }

    @Override
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.release();
    }
}
