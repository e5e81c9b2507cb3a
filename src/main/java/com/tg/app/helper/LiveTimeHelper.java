/*
 * Asks the server for live time values of several devices in one request and hands the result to a
 * listener on the main thread. getLiveTime joins the uuids with commas into a single uuid
 * parameter; a null or empty list sends nothing and never calls the listener. Server errors pass
 * their code and message through, while other failures arrive as code -99.
 */
package com.tg.app.helper;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class LiveTimeHelper {
    public static final String TAG = "LiveTimeHelper";

    public static void getLiveTime(List<String> list, @NonNull LiveTimeListener<HashMap<String, Long>> listener) {
        if (list != null && list.size() > 0) {
            HashMap<String, String> params = new HashMap<>();
            String join = StringUtils.join(list, ",");
            params.put("uuid", join);
            // Work runs on the IO scheduler and results are observed on the Android main thread,
            // so listener callbacks may touch views.
            TGHttp.getInstance().getLiveTime(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<HashMap<String, Long>>() {
                @Override
                public void onSuccess(HashMap<String, Long> content) {
                    listener.onSuccess(content);
                }

                @Override
                public void onResponseError(int errorCode, String errorInfo) {
                    String error = "errorCode = " + errorCode + " , errorInfo = " + errorInfo;
                    TGLog.i(TAG, "[query][onResponseError] " + error);
                    listener.onError(errorCode, errorInfo);
                }

                @Override
                public void onOtherError(String error) {
                    TGLog.i(TAG, "[query][onOtherError] " + error);
                    listener.onError(-99, error);
                }
            });
        }
    }

    /**
     * T is the success payload; getLiveTime uses a map from strings to Long values.
     */
    public interface LiveTimeListener<T> {
        void onSuccess(T t);

        void onError(int code, String error);
    }


}
