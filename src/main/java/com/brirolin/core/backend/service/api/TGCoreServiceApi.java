package com.brirolin.core.backend.service.api;

import com.brirolin.core.data.structure.Response;
import com.google.gson.JsonObject;
import com.tg.data.http.entity.BaseBean;
import com.tg.data.http.entity.OssTokenBean;
import com.tg.data.http.entity.ServerHub;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Core backend calls: the service hub, storage tokens and the basic device list.
 */
public interface TGCoreServiceApi {
    @GET("v2/hub")
    Observable<BaseBean<ServerHub>> getHub(@QueryMap Map<String, String> params);

    @POST("v2/oss/token")
    Observable<BaseBean<OssTokenBean>> getOssToken(@Body Map<String, String> params);

    @GET("v2/device/basic-list")
    Observable<Response<JsonObject>> getDeviceBasicList(@QueryMap Map<String, String> query);
}
