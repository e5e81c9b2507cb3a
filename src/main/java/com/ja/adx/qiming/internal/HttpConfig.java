package com.ja.adx.qiming.internal;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * 单个 HTTP 请求的连接参数。
 */
public class HttpConfig {
    public String contentType;
    public String accept;
    public String charset;
    public long connectTimeout;
    public long readTimeout;
    public boolean useCaches;
    public HostnameVerifier hostnameVerifier;
    public SSLSocketFactory sslSocketFactory;

    public HttpConfig(String contentType, String accept, String charset, long connectTimeout,
                      long readTimeout, boolean useCaches) {
        this.contentType = contentType;
        this.accept = accept;
        this.charset = charset;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.useCaches = useCaches;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }
}
