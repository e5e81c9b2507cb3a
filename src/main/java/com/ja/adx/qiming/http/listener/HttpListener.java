package com.ja.adx.qiming.http.listener;

/**
 * HTTP 请求回调，在发起请求的 Handler 线程上调用。
 */
public interface HttpListener {
    void onRequestStart();

    void onRequestSuccess(String response);

    /** 带附加数据的成功回调，仅在请求要求附加数据时调用。 */
    default void onRequestSuccess(String response, Object extraData) {
    }

    void onRequestFailed(int code, String message);

    /** -2001（网络请求异常）时附带请求描述的失败回调。 */
    default void onRequestFailed(int code, String message, String request) {
        onRequestFailed(code, message);
    }
}
