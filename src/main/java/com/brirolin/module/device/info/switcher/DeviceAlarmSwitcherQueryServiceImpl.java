/*
 * Wraps the alarm-switch query for one device in a cold Observable of RxResponse, so the HTTP
 * request is sent only when a subscriber attaches, and again on each new subscription. The
 * subscribe step first checks the emitter and rejects an empty uuid with a failed response.
 * Otherwise it sends the uuid to TGHttp's alarm-switcher call on an IO thread and observes the
 * results on the main thread through an RxServiceQueryCallback built around the same emitter.
 */
package com.brirolin.module.device.info.switcher;

import android.text.TextUtils;

import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.device.info.RxServiceQueryCallback;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class DeviceAlarmSwitcherQueryServiceImpl implements DeviceAlarmSwitcherQueryService {

    public static final String LOG_TAG = "DeviceInfoManager#AlarmSwitcher";

    @Override
    public Observable<RxResponse<NotifyDataBean>> query(final String deviceUuid) {
        return Observable.create(new ObservableOnSubscribe<RxResponse<NotifyDataBean>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<RxResponse<NotifyDataBean>> emitter) throws Exception {
                // A disposed emitter means the subscriber has already gone, so no request is made.
                if (null == emitter || emitter.isDisposed()) {
                    TGLog.i(LOG_TAG, "[query] emitter invalid");
                    return;
                }
                // Null and "" both count as empty here; the failure goes out through onNext and no
                // request is sent.
                if (TextUtils.isEmpty(deviceUuid)) {
                    emitter.onNext(RxResponse.<NotifyDataBean>createFailed("uuid empty"));
                    return;
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("uuid", deviceUuid);
                TGLog.i(LOG_TAG, "[query] params = " + params);

                // The emitter is handed to the callback so the network result reaches whoever
                // subscribed to the outer Observable.
                TGHttp.getInstance().getAlarmMsgSwitcher(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RxServiceQueryCallback<NotifyDataBean>(emitter));
            }
        });
    }


}
