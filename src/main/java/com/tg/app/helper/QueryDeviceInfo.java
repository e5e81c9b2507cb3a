/*
 * Looks up basic records for a list of device ids through one backend request and turns the JSON
 * reply into a DeviceListResp for a listener. The request is built and subscribed on a
 * TGThreadPool thread. The shown code applies no scheduler, so the listener runs on whatever
 * thread the request emits on. The listener gets a list on success and null on error. It is not
 * called at all for an empty id list, or for a reply without data or without a "list" array.
 */
package com.tg.app.helper;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.data.structure.Response;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceListResp;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查询设备信息功能类
 */
public class QueryDeviceInfo {
    /**
     * Log tag used for every TGLog call in this class.
     */
    public static final String TAG = "QueryDeviceInfo";
    /**
     * Keys of the query map sent to getDeviceBasicList.
     */
    public static final String UUID_KEY = "uuid";
    public static final String PAGE_KEY = "page";
    public static final String LIMIT_KEY = "limit";
    public static final String NAME_FILTER_KEY = "name_filter";

    /**
     * 查询设备信息
     * @param devIds 设备id列表
     * @param listener 异步回调
     */
    public static void queryDeviceInfo(List<String> devIds,@NonNull QueryDeviceInfoListener listener)
    {
        // A null devIds throws here on the caller's thread. The count also becomes the page limit
        // below.
        int x = devIds.size();
        // An empty id list returns without starting a request or calling the listener.
        if(x > 0)
        {
            TGThreadPool.execute(()->{
                // Ids are sent as one comma-separated value, e.g. ["a1","b2"] becomes "a1,b2".
                String devIdsJoin = StringUtils.join(devIds, ",");

                HashMap<String, String> query = new HashMap<>();
                // Page 1 with a limit equal to the id count asks for every requested device in a
                // single page, e.g. 3 ids give limit "3".
                query.put(LIMIT_KEY,String.valueOf(x));
                query.put(PAGE_KEY,"1");
                query.put(UUID_KEY,devIdsJoin);
                query.put(NAME_FILTER_KEY, "");

                // 异步请求
                CoreBackendService.api().getDeviceBasicList(query).subscribe(new Observer<Response<JsonObject>>() {
                    // The Disposable is not kept, so this request cannot be cancelled from here.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> jsonObjectResponse) {
                        TGLog.i(TAG, "onNext: " + jsonObjectResponse);
                        // A null response or null data ends here with no callback to the listener.
                        if(jsonObjectResponse != null && jsonObjectResponse.getData() != null)
                        {
                            JsonObject jsonObject = jsonObjectResponse.getData();
                            TGLog.i(TAG, "jsonObjectResponse.getData(): " + jsonObject);
                            if(jsonObject != null)
                            {
                                // Without a "list" member no callback is made either.
                                if(jsonObject.has("list"))
                                {
                                    DeviceListResp deviceListResp = new DeviceListResp();
                                    List<DeviceListResp.Device> list = new ArrayList<>();

                                    JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                                    // Each array element yields exactly one Device, so the result
                                    // keeps the server's order and count.
                                    for(int index = 0; index < jsonArray.size(); index++)
                                    {
                                        JsonObject deviceJson = jsonArray.get(index).getAsJsonObject();
                                        DeviceListResp.Device device = new DeviceListResp.Device();
                                        TGLog.i(TAG, "deviceJson: " + deviceJson);
                                        if(deviceJson != null)
                                        {
                                            // Each field is copied only when present; absent
                                            // fields keep the Device's defaults.
                                            if(deviceJson.has("uuid"))
                                            {
                                                String uuid = deviceJson.get("uuid").getAsString();
                                                TGLog.i(TAG, "uuid: " + uuid);
                                                device.setUuid(uuid);
                                            }

                                            if(deviceJson.has("id"))
                                            {
                                                long id = deviceJson.get("id").getAsLong();
                                                device.setId(id);
                                            }
                                            if(deviceJson.has("timezone"))
                                            {
                                                String timeZone = deviceJson.get("timezone").getAsString();
                                                device.setTimeZone(timeZone);
                                            }

                                            if(deviceJson.has("current_version"))
                                            {
                                                String current_version = deviceJson.get("current_version").getAsString();
                                                device.setCurrent_version(current_version);
                                            }

                                            if(deviceJson.has("current_version_code"))
                                            {
                                                String current_version_code = deviceJson.get("current_version_code").getAsString();
                                                device.setCurrent_version_code(current_version_code);
                                            }

                                            if(deviceJson.has("timezone"))
                                            {
                                                String timezone = deviceJson.get("timezone").getAsString();
                                                device.setTimeZone(timezone);
                                            }
                                        }

                                        list.add(device);
                                    }

                                    deviceListResp.setList(list);
                                    // Called once with the full list, which may be empty.
                                    listener.onCallBack(deviceListResp);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures reach the listener as null, so callers must handle a null
                        // response.
                        TGLog.i(TAG, "getMessage: " + e.getMessage());
                        listener.onCallBack(null);
                    }

                    @Override
                    public void onComplete() {
                        TGLog.i(TAG, "onComplete:");
                    }
                });
            });
        }
    }

    /**
     * Single-method callback for queryDeviceInfo; it receives null when the request fails.
     */
    public interface QueryDeviceInfoListener
    {
        void onCallBack(DeviceListResp response);
    }
}
