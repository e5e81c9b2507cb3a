package com.brirolin.module.device.info;

import android.text.TextUtils;

import com.brirolin.core.backend.service.request.Http;
import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.ChangeDeviceNameBean;

import io.reactivex.Observable;

/**
 * Renames a device on the server (PATCH v2/device/name); the answer holds the name now held.
 */
public class DeviceNameModifyService {
    public static final String LOG_TAG = "DeviceInfoManager#Name";

    public Observable<RxResponse<ChangeDeviceNameBean>> request(final String deviceId, final String name) {
        return Observable.create(emitter -> {
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(name)) {
                emitter.onNext(RxResponse.<ChangeDeviceNameBean>createFailed("device id or name empty"));
                emitter.onComplete();
                return;
            }
            TGLog.i(LOG_TAG, "[request] deviceId = " + deviceId + ", name = " + name);
            Http.create()
                    .path("/v2/device/name")
                    .param("device_id", deviceId)
                    .param("name", name)
                    .patch(response -> {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            ChangeDeviceNameBean bean = response.parse(ChangeDeviceNameBean.class);
                            if (bean == null) {
                                bean = new ChangeDeviceNameBean();
                            }
                            if (bean.name == null) {
                                bean.name = name;
                            }
                            emitter.onNext(RxResponse.createSuccess(bean));
                        } else {
                            int code = response.getCode() == null ? -1 : response.getCode();
                            emitter.onNext(RxResponse.<ChangeDeviceNameBean>createFailed(code, response.getMessage()));
                        }
                        emitter.onComplete();
                    });
        });
    }
}
