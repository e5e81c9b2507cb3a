package com.ja.adx.qiming.internal;

import java.util.Map;

/**
 * 一次 HTTP 请求的内容：地址、方法、请求体和连接参数。
 */
public class HttpPayload {
    public final String url;
    public final String method;
    public final String body;
    public final HttpRequestBase request;

    public HttpPayload(String url, String method, String body, HttpRequestBase request) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.request = request;
    }

    public Map getHeaders() {
        return request == null ? null : request.getHeaders();
    }

    public HttpConfig getConfig() {
        return request == null ? null : request.getConfig();
    }

    public String describe() {
        return method + " " + url + (body == null ? "" : " body:" + body);
    }
}
