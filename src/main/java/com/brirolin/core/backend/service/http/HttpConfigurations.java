package com.brirolin.core.backend.service.http;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Identity of the app and the signed-in user, sent with every backend request: as headers for API
 * calls and as query parameters for web pages.
 */
public class HttpConfigurations {
    private static volatile HttpConfigurations instance;

    private String appId = "";
    private String packageName = "";
    private String language = "";
    private String userToken = "";
    private int userId;
    private boolean googleChannel;

    public static HttpConfigurations getInstance() {
        if (instance == null) {
            synchronized (HttpConfigurations.class) {
                if (instance == null) {
                    instance = new HttpConfigurations();
                }
            }
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId == null ? "" : appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName == null ? "" : packageName;
    }

    public void setLanguage(String language) {
        this.language = language == null ? "" : language;
    }

    public void setGoogleChannel(boolean googleChannel) {
        this.googleChannel = googleChannel;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken == null ? "" : userToken;
    }

    public int userId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The parameters a web page of the backend needs to know the app and the user.
     */
    public Map<String, String> getQueryParameter() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", appId);
        params.put("pkgname", packageName);
        params.put("language", language);
        params.put("token", userToken);
        return params;
    }

    /**
     * The url with the query parameters appended; the given token replaces the stored one.
     */
    public Uri.Builder builderWithQueryParameter(String url, String token) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : getQueryParameter().entrySet()) {
            String value = "token".equals(entry.getKey()) ? token : entry.getValue();
            builder.appendQueryParameter(entry.getKey(), value == null ? "" : value);
        }
        return builder;
    }

    public Headers createHttpHeader(boolean ignoreAuthorization) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("X-Tg-App-Id", TextUtils.isEmpty(appId) ? "default" : appId);
        if (!TextUtils.isEmpty(packageName)) {
            builder.add("X-Tg-App-Pkgname", packageName);
        }
        builder.add("X-Tg-App-Platform", "android");
        builder.add("X-Tg-App-Store", googleChannel ? "google" : "default");
        if (!TextUtils.isEmpty(language)) {
            builder.add("Accept-Language", language);
        }
        if (!ignoreAuthorization && !TextUtils.isEmpty(userToken)) {
            builder.add("Authorization", userToken);
        }
        return builder.build();
    }
}
