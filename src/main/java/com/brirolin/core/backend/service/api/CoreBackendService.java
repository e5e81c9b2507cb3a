package com.brirolin.core.backend.service.api;

import com.brirolin.core.backend.service.http.CoreHttpClient;
import com.brirolin.core.backend.service.http.HttpConfigurations;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the API host (CoreApiUrl.TG_HOST) with the app's identity headers. reset() drops it,
 * so the next call picks up a changed host.
 */
public class CoreBackendService {
    private static Retrofit retrofit;
    private static TGCoreServiceApi api;

    public static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            String host = CoreApiUrl.TG_HOST.endsWith("/") ? CoreApiUrl.TG_HOST : CoreApiUrl.TG_HOST + "/";
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .client(CoreHttpClient.getOkHttpClient().newBuilder()
                            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                    .headers(HttpConfigurations.getInstance().createHttpHeader(false))
                                    .build()))
                            .build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized TGCoreServiceApi api() {
        if (api == null) {
            api = retrofit().create(TGCoreServiceApi.class);
        }
        return api;
    }

    public static synchronized void reset() {
        retrofit = null;
        api = null;
    }
}
