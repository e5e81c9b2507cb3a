package com.ja.adx.qiming.internal;

import android.os.Handler;
import android.os.Looper;

import com.ja.adx.qiming.ad.entity.AdSize;
import com.ja.adx.qiming.ad.error.Error;
import com.welveto.custom.config.ApiUrl;

/**
 * 发起广告请求。广告服务端不在本项目中：请求按没有广告可填充的服务端作答，
 * 即返回 code 200 且 ads 为空的响应体，由回调按其正常流程处理（读缓存或报告失败）。
 */
public abstract class AdLoader {
    public static final String PATH = "/adx/qiming/ad";
    public static final String NO_FILL = "{\"code\":200,\"message\":\"\",\"data\":{\"ads\":[]}}";
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static String requestUrl(String posId) {
        return ApiUrl.TG_HOST + PATH + "?posId=" + posId;
    }

    /** 请求超时，超时后改用缓存广告。 */
    public static final long TIMEOUT_MS = 5000;

    /** 收到至少一条广告时的回调。 */
    public interface Receiver {
        void onReceive(AdResponse response);
    }

    /**
     * 为广告位请求广告：有广告时交给 receiver，失败时经 params.listener 报告错误。
     */
    public static void fetch(final AdParams params, final Receiver receiver) {
        MaterialCacheCallback callback = new MaterialCacheCallback(params.posId, params.posId, params.adSize, TIMEOUT_MS, HANDLER) {
            @Override
            public void notifyFailure(int code, String errorMsg) {
                if (params.listener != null) {
                    params.listener.onAdFailed(new Error(code, errorMsg));
                }
            }

            @Override
            public void notifySuccess(AdResponse response) {
                if (response.getAds() == null || response.getAds().isEmpty()) {
                    notifyFailure(-2110, "返回的广告数据为空");
                } else {
                    receiver.onReceive(response);
                }
            }
        };
        load(params.posId, params.posId, params.adSize, callback);
    }

    public static void load(String cacheKey, String posId, AdSize adSize, final AdRequestBase callback) {
        final String url = requestUrl(posId);
        HANDLER.post(() -> callback.onResponse(NO_FILL, url));
    }
}
