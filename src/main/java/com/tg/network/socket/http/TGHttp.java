package com.tg.network.socket.http;

import com.brirolin.core.backend.service.api.CoreBackendService;
import com.tg.appcommon.android.TGLog;

import retrofit2.Retrofit;

/**
 * 业务接口
 */
@Deprecated
public class TGHttp {

  public static final String TAG = "TGHttp#Biz";

  public static BriroLinServiceApi apiInstance;

  public static Retrofit retrofit;

  @Deprecated
  public static synchronized BriroLinServiceApi getInstance() {
    final Retrofit current = CoreBackendService.retrofit();
    // Rebuilds the API whenever CoreBackendService returns a different Retrofit, so a changed base
    // URL is picked up without calling reset().
    if (apiInstance == null || retrofit != current) {
      TGLog.i(TAG, "init biz api, baseUrl = " + current.baseUrl() + ", retrofitChanged = " + (retrofit != null && retrofit != current));
      apiInstance = current.create(BriroLinServiceApi.class);
      retrofit = current;
    }
    return apiInstance;
  }


  /**
   * 重置接口实例，下次获取时重新初始化
   */
  public static synchronized void reset() {
    TGLog.i(TAG, "[reset] ");
    apiInstance = null;
    retrofit = null;
  }
}
