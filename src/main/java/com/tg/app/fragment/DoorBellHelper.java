/*
 * Fetches the visitor message list over HTTP and passes the outcome to a listener supplied by the
 * caller. getMessageVisitorList runs the request on the RxJava IO scheduler and delivers callbacks
 * on the Android main thread. Each ClientObserver callback is translated into the matching
 * MessageListener method. MessageListener supplies logging defaults, so callers only have to
 * implement onSuccess.
 */
package com.tg.app.fragment;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DoorBellHelper {

    public static void getMessageVisitorList(JSONObject jsonObject, @NonNull MessageListener<MessageDataBean> listener) {
        TGHttp.getInstance()
                .getMessageVisitorList(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<MessageDataBean>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        listener.onFinish();
                    }

                    @Override
                    public void onOtherError(String msg) {
                        super.onOtherError(msg);
                        // Failures that are not HTTP responses carry no server code, so the
                        // listener receives the fixed code -999 for them.
                        listener.onError(-999, msg);
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        super.onResponseError(code, message);
                        listener.onError(code, message);
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(MessageDataBean data) {
                        listener.onSuccess(data);
                    }
                });
    }

    /**
     * All callbacks arrive on the main thread. onError and onFinish only log unless they are
     * overridden.
     */
    public static abstract class MessageListener<T> {
        public void onError(int errorCode, String errorInfo) {
            TGLog.d("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
        }

        public void onFinish() {
            TGLog.d("onFinish");
        }

        public abstract void onSuccess(T data);
    }
}
