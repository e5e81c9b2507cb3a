/*
 * Fetches a device's model record from the server by device id and reads fields from it.
 * getDeviceModel runs the request on the IO scheduler and delivers the DeviceModelBean to the
 * listener on the main thread. On response errors and other errors it delivers null instead.
 * getModel prefers the "model" key inside the bean's ext_attrs JSON over the bean's own model
 * field.
 */
package com.tg.app.helper;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.DeviceModelBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class DeviceModelHelper {
    public static final String MODEL_CODE = "aj_ipc_ak_001";

    /**
     * Listeners must accept null, which stands for any request failure.
     */
    public static void getDeviceModel(long deviceId, @NonNull DeviceModelListener listener) {
        HashMap<String, String> parram = new HashMap<>();
        parram.put("device_id", String.valueOf(deviceId));
        TGHttp.getInstance().getDeviceModel(parram)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceModelBean>() {
                    @Override
                    public void onSuccess(DeviceModelBean bean) {
                        TGLog.d("content = " + bean);
                        listener.onCallBack(bean);
                    }

                    @Override
                    public void onResponseError(int code, String errorInfo) {
                        listener.onCallBack(null);
                    }

                    @Override
                    public void onOtherError(String error) {
                        listener.onCallBack(null);
                    }
                });
    }

    public static boolean isMustConvert(DeviceModelBean bean) {
        return bean != null && bean.isMustConvert();
    }

    /**
     * An empty ext_attrs returns bean.model. Otherwise the "model" value from the JSON is
     * returned, which can be null when the key is absent. A null bean, or JSON that parses to
     * null, gives an empty string.
     */
    public static String getModel(DeviceModelBean bean) {
        if (bean != null) {
            if (StringUtils.isEmpty(bean.ext_attrs)) {
                return bean.model;
            } else {
                JSONObject jsonObject = JSON.parseObject(bean.ext_attrs);
                if (jsonObject != null) {
                    return jsonObject.getString("model");
                }
            }
        }
        return "";
    }

    public interface DeviceModelListener {
        void onCallBack(DeviceModelBean data);
    }
}
