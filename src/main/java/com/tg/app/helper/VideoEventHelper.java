/*
 * Requests video event messages for a device from a start timestamp and passes the result or error
 * to a caller-supplied listener.
 */
package com.tg.app.helper;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class VideoEventHelper {

    public interface VideoEventListener <T> {
        void onSuccess(T data);

        void onError(int code, String message);
    }

    /**
     * The request runs on the IO scheduler, and callbacks arrive on a new background thread, not
     * the main thread, so listeners must switch threads themselves for UI work.
     */
    public static void queryVideoEvent(long deviceID, long timestamp, @NonNull VideoEventListener<EventMessageBean> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", deviceID);
        params.put("start_timestamp", timestamp);
        TGHttp.getInstance().queryVideoEvent(params).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new ClientObserver<EventMessageBean>() {
            @Override
            public void onOtherError(String error) {
                Log.i("asdasdasdsadsdds", "onOtherError: error = " + error);
                // Non-response errors carry no server code, so -99 is passed instead.
                listener.onError(-99,error);
            }

            @Override
            public void onResponseError(int code, String msg) {
                // The base handling runs before the listener is told.
                super.onResponseError(code, msg);
                listener.onError(code,msg);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(EventMessageBean response) {
                listener.onSuccess(response);
            }
        });
    }

}
