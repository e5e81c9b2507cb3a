package com.brirolin.module.add.bind;

import com.brirolin.core.backend.service.request.Http;
import com.brirolin.core.backend.service.request.HttpResponse;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.http.entity.TimeZoneBean;

/**
 * One bind request for a device to the signed-in account (v2/app/bind-device). Server refusals
 * reach onError with the server's code; a request that got no server answer with -200 and the
 * error text. Callbacks run on the main thread.
 */
public class DeviceBinding {
    private static final String TAG = "DeviceBinding";
    public static final int ERROR_CODE_OTHER = -200;

    public interface Callback {
        void onSuccess(BindDeviceBean bean);

        void onError(int code, String msg);
    }

    public static DeviceBinding create() {
        return new DeviceBinding();
    }

    public void request(String uuid, Callback callback) {
        request(uuid, "scan", callback);
    }

    /** addType is how the device was found: "scan", "lan", ... */
    public void request(String uuid, String addType, Callback callback) {
        TGLog.i(TAG, "[request] uuid = " + uuid + ", add_type = " + addType);
        Http.build()
                .path("v2/app/bind-device")
                .param("uuid", uuid)
                .param("add_type", addType)
                .param("tz", TimeZoneBean.getTimeZone())
                .post(response -> onResponse(response, callback));
    }

    private static void onResponse(HttpResponse response, Callback callback) {
        if (response.isSuccess()) {
            BindDeviceBean bean = response.parse(BindDeviceBean.class);
            if (bean != null) {
                callback.onSuccess(bean);
            } else {
                callback.onError(-1, "error while parse from json");
            }
            return;
        }
        Integer ok = response.getOk();
        if (ok == null || ok == -1) {
            callback.onError(ERROR_CODE_OTHER, response.getMessage());
            return;
        }
        Integer code = response.getCode();
        callback.onError(code == null ? 0 : code, response.getMessage());
    }
}
