/*
 * Abstract base for HTTP requests that holds a header map and an HttpConfig built with defaults
 * when the object is created. Subclasses and callers change the config through setters. The
 * content-type and timeout setters return this so calls can be chained, while the two HTTPS
 * setters return void.
 */
package com.ja.adx.qiming.internal;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * http base request
 *
 */
public abstract class HttpRequestBase {

    /**
     * Raw Map that stays null until setHeaders is called; it is stored as given.
     */
    public Map headers;

    /**
     * Built once in the constructor; every setter below changes this one instance in place.
     */
    public final HttpConfig httpConfig;

    public HttpRequestBase() {
        this.httpConfig = createHttpConfig();
    }

    /**
     * set request header
     */
    public HttpRequestBase setHeaders(Map headers) {
        this.headers = headers;
        return this;
    }

    public Map getHeaders() {
        return headers;
    }

    public HttpConfig getConfig() {
        return httpConfig;
    }

    /**
     * Defaults are form-urlencoded and JSON media types, UTF-8, two 5000 ms timeouts and false; it
     * is final, so the constructor always gets these values.
     */
    public final HttpConfig createHttpConfig() {
        HttpConfig config = new HttpConfig("application/x-www-form-urlencoded",
                "application/json",
                "UTF-8", 5 * 1000,
                5 * 1000, false);
        return config;
    }

    public HttpRequestBase setContentType(String contentType) {
        httpConfig.setContentType(contentType);
        return this;
    }

    /**
     * set read timeout
     */
    public HttpRequestBase setReadTimeout(long readTimeout) {
        httpConfig.setReadTimeout(readTimeout);
        return this;
    }

    /**
     * set connect timeout
     */
    public HttpRequestBase setConnectTimeout(long connectTimeout) {
        httpConfig.setConnectTimeout(connectTimeout);
        return this;
    }

    /**
     * set hostname verifier, https
     */
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        httpConfig.setHostnameVerifier(hostnameVerifier);
    }

    /**
     * set ssl socket factory, https
     */
    public void setSocketFactory(SSLSocketFactory sslSocketFactory) {
        httpConfig.setSslSocketFactory(sslSocketFactory);
    }
}
