package com.ja.adx.qiming.internal;

import android.os.Handler;
import android.os.Looper;

import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.ja.adx.qiming.ad.entity.AdSize;
import com.ja.adx.qiming.ad.error.Error;
import com.ja.adx.qiming.http.listener.HttpListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 发起广告请求：经 HttpResponseTask 向广告服务端请求，服务端的响应体交给回调（读缓存或报告失败由回调处理）。
 */
public abstract class AdLoader {
    public static final String PATH = "/adx/qiming/ad";
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /** 进行中的请求：HttpResponseTask 只向仍在其中的 listener 回调。 */
    public static final Map<HttpListener, String> PENDING = new ConcurrentHashMap<>();

    public static String requestUrl(String posId) {
        return CoreApiUrl.TG_HOST.replaceAll("/+$", "") + PATH + "?posId=" + posId;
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
        HttpListener listener = new HttpListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(String response) {
                PENDING.remove(this);
                callback.onResponse(response, url);
            }

            @Override
            public void onRequestFailed(int code, String message) {
                PENDING.remove(this);
                callback.onRequestFailed(code, message);
            }
        };
        PENDING.put(listener, url);
        HttpPayload payload = new HttpPayload(url, "GET", null, new HttpRequestBase() {
        });
        ExecutorManager.getInstance().getExecutor().execute(new HttpResponseTask(HANDLER, payload, PENDING, listener));
    }
}
