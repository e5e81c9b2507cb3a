package com.tg.app.activity.device.binding;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brirolin.core.backend.service.request.Http;
import com.brirolin.core.backend.service.request.HttpResponse;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.tg.appcommon.android.TGLog;

/**
 * 查询设备类型：asks the backend which kind of device a UUID (from a QR code or a hotspot name)
 * belongs to, before binding it. The answer picks the add flow (Wi-Fi, 4G, battery, reset first).
 *
 * <p>A successful reply that carries no device type means the backend does not know the UUID:
 * the callback's {@link Callback#onUuidNotFound()} is called then, and the caller offers to scan
 * again. Every callback runs on the main thread.
 */
public final class DeviceTypeQuery {
    private static final String TAG = "DeviceTypeQuery";
    private static final String PATH = "v2/app/get-device-type";

    public interface Callback {
        void onSuccess(@NonNull DeviceTypeBean bean);

        void onError(int code, String message);

        void onUuidNotFound();
    }

    private DeviceTypeQuery() {
    }

    public static DeviceTypeQuery create() {
        return new DeviceTypeQuery();
    }

    public void request(String uuid, @NonNull Callback callback) {
        if (TextUtils.isEmpty(uuid)) {
            callback.onUuidNotFound();
            return;
        }
        TGLog.i(TAG, "request uuid = " + uuid);
        Http.build().path(PATH).param("uuid", uuid).post(response -> handle(uuid, response, callback));
    }

    private static void handle(String uuid, HttpResponse response, Callback callback) {
        if (response == null) {
            callback.onError(-1, null);
            return;
        }
        if (!response.isSuccess()) {
            int code = response.getCode() == null ? -1 : response.getCode();
            TGLog.i(TAG, "uuid " + uuid + " error " + code + " " + response.getMessage());
            callback.onError(code, response.getMessage());
            return;
        }
        DeviceTypeBean bean = response.parse(DeviceTypeBean.class);
        if (bean == null || TextUtils.isEmpty(bean.getDevice_type())) {
            TGLog.i(TAG, "uuid " + uuid + " unknown to the backend");
            callback.onUuidNotFound();
            return;
        }
        callback.onSuccess(bean);
    }
}
