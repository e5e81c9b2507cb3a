/*
 * Sends a device's call state to the backend as a fire-and-forget request. The uuid and state go
 * into a string map, and the request runs on the io scheduler with results delivered on the main
 * thread. The observer ignores the success body.
 */
package com.brirolin.feature.video.call.configure;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.EmptyBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 上报通话状态，不处理请求结果
 */
public class DeviceCallStateReport {

    public static final String LOG_TAG = "DeviceCallStateReport";

    public static void reportCallState(String uuid, String state) {

        TGLog.i(LOG_TAG, "[updateCallMessageSwitchStatus] uuid = " + uuid
                + ", state = " + state);
        HashMap<String, String> args = new HashMap<>();
        args.put("uuid", uuid);
        args.put("state", state);
        TGHttp.getInstance().reportCallState(args)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    // The success body is discarded, so the report never changes any local state.
                    @Override
                    public void onSuccess(EmptyBean responseBody) {

                    }
                });
    }
}
