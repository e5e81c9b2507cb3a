package com.brirolin.core.backend.service.http;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the backend calls; other clients derive from it with newBuilder().
 */
public class CoreHttpClient {
    private static volatile OkHttpClient client;

    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (CoreHttpClient.class) {
                if (client == null) {
                    if (GlobalApplicationContext.application() != null) {
                        HttpLoggingInterceptor.restoreSwitch(GlobalApplicationContext.application());
                    }
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(new HttpLoggingInterceptor())
                            .build();
                }
            }
        }
        return client;
    }
}
