package cn.evvitra.ad.topon.adapter;

import android.content.Context;

import cn.evvitra.ad.inland.base.adapter.EvvitraBidderSource;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdDataPrivate;
import cn.evvitra.ad.inland.base.natives.EvvitraNativeAdvert;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;
import cn.evvitra.ad.inland.core.config.EvvitraAdError;
import cn.evvitra.ad.inland.core.config.EvvitraSlotConfig;
import cn.evvitra.ad.inland.core.natives.EvvitraNativeAd;
import cn.evvitra.ad.inland.core.natives.EvvitraNativeListener;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.Map;

/**
 * 加载自渲染原生广告：素材交给 TopOn 渲染；出价以分为单位，报给 TopOn 时换算为元。
 */
public class StandardNativeLoader implements CustomBidLoader {
    public EvvitraNativeAd nativeAd;

    public boolean isExpress() {
        return false;
    }

    @Override
    public void loadBidAd(Context context, String slotId, final ATBiddingListener bidListener,
                          final ATCustomLoadListener loadListener, final ErrorCallback errorCallback) {
        EvvitraSlotConfig slotConfig = new EvvitraSlotConfig.Builder().setSlotID(slotId).build();
        nativeAd = new EvvitraNativeAd(context, slotConfig);
        nativeAd.setEvvitraNativeListener(new EvvitraNativeListener() {
            @Override
            public void onAdLoadSuccess(EvvitraNativeAdvert advert, double price) {
                LogEvvitra.e("NativeLoader onAdLoadSuccess express=" + isExpress() + " price=" + price);
                CustomNativeAd ad = wrap(context, advert);
                if (bidListener != null) {
                    bidListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price / 100.0, "", new ATBiddingNotice() {
                        @Override
                        public void notifyBidWin(double costPrice, double secondPrice, Map<String, Object> extrasForWin) {
                            advert.notifyWinPrice(costPrice * 100, EvvitraBidderSource.OtherReason);
                        }

                        @Override
                        public void notifyBidLoss(String winBidder, double winPrice, Map<String, Object> extrasForLoss) {
                        }

                        @Override
                        public void notifyBidDisplay(boolean win, double secondPrice) {
                        }

                        @Override
                        public ATAdConst.CURRENCY getNoticePriceCurrency() {
                            return ATAdConst.CURRENCY.RMB;
                        }
                    }, ATAdConst.CURRENCY.RMB), ad);
                } else if (loadListener != null) {
                    loadListener.onAdCacheLoaded(ad);
                }
            }

            @Override
            public void onAdLoadFailure(EvvitraAdError error) {
                LogEvvitra.e("NativeLoader onAdLoadFailure " + error.getCode() + error.getDesc());
                errorCallback.onError(error.getCode(), error.getDesc());
            }
        });
        nativeAd.loadAd();
    }

    /**
     * 把广告的标题与图片交给 TopOn；销毁时一并销毁 SDK 的广告。
     */
    public CustomNativeAd wrap(Context context, final EvvitraNativeAdvert advert) {
        final boolean express = isExpress();
        CustomNativeAd ad = new CustomNativeAd() {
            @Override
            public boolean isNativeExpress() {
                return express;
            }

            @Override
            public void destroy() {
                advert.destroy();
            }
        };
        EvvitraNativeAdDataPrivate data = advert.getData();
        if (data != null) {
            ad.setTitle(data.getTitle());
            ad.setImageUrlList(data.getImgList());
            if (data.getImgList() != null && !data.getImgList().isEmpty()) {
                ad.setMainImageUrl(data.getImgList().get(0));
            }
        }
        return ad;
    }
}
