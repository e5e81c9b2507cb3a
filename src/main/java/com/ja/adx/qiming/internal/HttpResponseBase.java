package com.ja.adx.qiming.internal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 执行一次 HTTP 请求，记录状态码、错误码与错误信息。
 */
public class HttpResponseBase {
    public final HttpPayload payload;
    public int statusCode;
    public int errorCode;
    public String errorMessage;
    public boolean deliverExtra;
    public Object extraData;

    public HttpResponseBase(HttpPayload payload) {
        this.payload = payload;
    }

    /**
     * @return 响应体；请求出错时返回 null，并设置 errorCode/errorMessage
     */
    public String performRequest() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(payload.url).openConnection();
            HttpConfig config = payload.getConfig();
            String charset = "UTF-8";
            if (config != null) {
                connection.setConnectTimeout((int) config.connectTimeout);
                connection.setReadTimeout((int) config.readTimeout);
                connection.setUseCaches(config.useCaches);
                if (config.contentType != null) {
                    connection.setRequestProperty("Content-Type", config.contentType);
                }
                if (config.accept != null) {
                    connection.setRequestProperty("Accept", config.accept);
                }
                if (config.charset != null) {
                    charset = config.charset;
                }
                if (connection instanceof HttpsURLConnection) {
                    if (config.hostnameVerifier != null) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(config.hostnameVerifier);
                    }
                    if (config.sslSocketFactory != null) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(config.sslSocketFactory);
                    }
                }
            }
            Map headers = payload.getHeaders();
            if (headers != null) {
                for (Object key : headers.keySet()) {
                    connection.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
                }
            }
            connection.setRequestMethod(payload.method == null ? "GET" : payload.method);
            if (payload.body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(payload.body.getBytes(charset));
                out.close();
            }
            statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : read(in, charset);
            if (statusCode != 200) {
                errorCode = statusCode;
                errorMessage = connection.getResponseMessage();
            }
            return body;
        } catch (Exception e) {
            errorCode = -2001;
            errorMessage = "网络请求异常: " + e.getMessage();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String read(InputStream in, String charset) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString(charset);
    }
}
