/*
 * Wraps two TGHttp requests, the alert message list and the list of notifications filtered out for
 * one uuid, in callback form. Each call subscribes on the io scheduler and delivers on the Android
 * main thread, so every MessageListener callback runs on the UI thread. A ClientObserver adapts
 * the stream. Success passes the data through and onResponseError forwards the server's code.
 * onOtherError is reported with the fixed code -999, and onFinish is passed on after the
 * observer's own handling.
 */
package com.tg.msgex.helper;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * 功能：消息报警接口
 */
@Deprecated
public class MessageHelper {

    /**
     * Callers must supply onSuccess; onError and onFinish only log by default, so overriding them
     * is optional.
     */
    public abstract static class MessageListener<T> {
        public abstract void onSuccess(T data);

        public void onError(int errorCode, String errorInfo) {
            TGLog.d("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
        }

        public void onFinish() {
            TGLog.d("onFinish");
        }
    }

    @Deprecated
    public static void getMessageList(JSONObject params, @NonNull MessageListener<MessageDataBean> listener) {
        // subscribeOn moves the request to an io thread and observeOn brings each callback back to
        // the main thread, so listener code may touch views.
        TGHttp.getInstance().getMessageList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<MessageDataBean>() {
                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    public void onSuccess(MessageDataBean messageDataBean) {
                        listener.onSuccess(messageDataBean);
                    }

                    @Override
                    public void onFinish() {
                        // The base handling runs first and then the listener is told; both error
                        // callbacks keep the same order.
                        super.onFinish();
                        listener.onFinish();
                    }

                    @Override
                    public void onOtherError(String errorMessage) {
                        super.onOtherError(errorMessage);
                        // Failures that carry no server code arrive through onOtherError and are
                        // mapped to -999, so callers can tell them apart from codes the server
                        // returned.
                        listener.onError(-999, errorMessage);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorMessage) {
                        super.onResponseError(errorCode, errorMessage);
                        listener.onError(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 功能：获取哪些通知数据被过滤，不显示
     */
    @Deprecated
    public static void getMessageFilter(String uuid, @NonNull MessageListener<List<AlertMessageFilterBean>> listener) {
        // The filter request carries a single field, uuid, passed as given; HashMap accepts a null
        // uuid unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        TGHttp.getInstance().getMessageFilter(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<AlertMessageFilterBean>>() {
                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    public void onSuccess(List<AlertMessageFilterBean> alertFilterBeans) {
                        listener.onSuccess(alertFilterBeans);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        listener.onFinish();
                    }

                    @Override
                    public void onOtherError(String errorMessage) {
                        super.onOtherError(errorMessage);
                        listener.onError(-999, errorMessage);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorMessage) {
                        super.onResponseError(errorCode, errorMessage);
                        listener.onError(errorCode, errorMessage);
                    }
                });
    }
}
