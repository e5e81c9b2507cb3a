/*
 * Sends the backend the time zone of a device or of the user, and asks the service hub for hosts.
 * Each request runs in the background and its outcome is only logged. getInstance caches one API
 * proxy together with the Retrofit it was built from. It rebuilds the proxy when
 * CoreBackendService returns a different Retrofit, and reset forces a rebuild on the next call.
 * Both methods hold the class lock while they read or write the shared static fields.
 */
package com.tg.network.socket.http;

import com.brirolin.core.backend.service.api.CoreBackendService;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.ServerHub;

import java.util.HashMap;

import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

/**
 * 业务接口
 */
@Deprecated
public class TGHttp {

  public static final String TAG = "TGHttp#Biz";

  /**
   * Built from retrofit; getInstance and reset set or clear the two fields together under the
   * class lock.
   */
  public static BriroLinServiceApi apiInstance;

  public static Retrofit retrofit;

  @Deprecated
  public static synchronized BriroLinServiceApi getInstance() {
    final Retrofit current = CoreBackendService.retrofit();
    // Compared by identity: any new Retrofit object triggers a rebuild, even one with the same
    // base URL. The logged flag is false on the first init because retrofit is still null then.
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

  /**
   * Tells the backend the time zone of a device: the offset text and the zone id.
   */
  public static void setTimezone(String deviceId, String timezone, String zoneId) {
    HashMap<String, String> params = new HashMap<>();
    params.put("device_id", deviceId);
    params.put("timezone", timezone);
    params.put("zone_id", zoneId);
    // The request is subscribed on the io scheduler and nothing comes back to the caller; success
    // and error only reach the log.
    getInstance().setDeviceTimezone(params).subscribeOn(Schedulers.io()).subscribe(new LogObserver<>("setTimezone"));
  }

  public static void setUserTimezone(String timezone, String zoneId) {
    HashMap<String, String> params = new HashMap<>();
    params.put("timezone", timezone);
    params.put("zone_id", zoneId);
    getInstance().setUserTimezone(params).subscribeOn(Schedulers.io()).subscribe(new LogObserver<>("setUserTimezone"));
  }

  /**
   * Asks the service hub which hosts serve the given kind of service; the answer is logged.
   */
  public static void getHubInfo(String source, String url) {
    HashMap<String, String> params = new HashMap<>();
    params.put("source", source);
    params.put("url", url);
    // Goes through CoreBackendService.api() rather than getInstance, so the cached proxy and reset
    // play no part here.
    CoreBackendService.api().getHub(params).subscribeOn(Schedulers.io()).subscribe(new LogObserver<ServerHub>("getHubInfo"));
  }

  private static final class LogObserver<T> extends ClientObserver<T> {
    private final String call;

    LogObserver(String call) {
      this.call = call;
    }

    @Override
    protected void onSuccess(T t) {
      TGLog.i(TAG, "[" + call + "] success " + t);
    }

    /**
     * Logged only: the base class would answer an HTTP error with another hub lookup.
     */
    @Override
    public void onError(Throwable e) {
      TGLog.i(TAG, "[" + call + "] " + e);
    }
  }
}
