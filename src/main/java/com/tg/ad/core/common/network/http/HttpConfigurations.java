package com.tg.ad.core.common.network.http;

import android.text.TextUtils;

import okhttp3.Headers;

/**
 * The ad SDK's hosts (its own service host and the app's API host) and the identity it sends:
 * app id, language and the signed-in user's token.
 */
public class HttpConfigurations {
    private static volatile HttpConfigurations instance;

    public String host = "";
    public String app_host = "";
    private String appId = "";
    private String userToken = "";
    private String language = "";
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

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken == null ? "" : userToken;
    }

    public void setLanguage(String language) {
        this.language = language == null ? "" : language;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setGoogleChannel(boolean googleChannel) {
        this.googleChannel = googleChannel;
    }

    public Headers createHttpHeader(boolean ignoreAuthorization) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("X-Tg-App-Id", TextUtils.isEmpty(appId) ? "default" : appId);
        builder.add("X-Tg-App-Platform", "android");
        builder.add("X-Tg-App-Store", googleChannel ? "google" : "default");
        if (userId > 0) {
            builder.add("X-Tg-User-Id", String.valueOf(userId));
        }
        if (!TextUtils.isEmpty(language)) {
            builder.add("Accept-Language", language);
        }
        if (!ignoreAuthorization && !TextUtils.isEmpty(userToken)) {
            builder.add("Authorization", userToken);
        }
        return builder.build();
    }
}
