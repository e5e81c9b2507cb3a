package com.ja.adx.qiming.internal;

/**
 * 广告请求的结果回调：收到服务端响应体或请求失败。
 */
public abstract class AdRequestBase {
    public abstract void onResponse(String response, String url);

    public abstract void onRequestFailed(int code, String errorMsg);
}
