/*
 * Wraps three guard-related server calls: reading AI guard info, reading the alarm setup tip, and
 * updating AI guard info. Each one builds a parameter map, subscribes on the IO scheduler,
 * observes on the main thread and forwards the result to a GuardListener. Errors reported through
 * onOtherError are only logged and never reach the listener, so the caller gets no callback in
 * that case.
 */
package com.tg.app.helper;

import androidx.annotation.NonNull;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AIGuardDataBean;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.MessageTipDataBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class GuardHelper {

    /**
     * A null device sends uuid "0". Success and response errors reach the listener on the main
     * thread.
     */
    public static void getAiGuardInfo(DeviceItem deviceItem, @NonNull GuardListener<AIGuardDataBean> listener) {
        String uuid = "0";
        if (deviceItem != null) {
            uuid = deviceItem.uuid;
        }
        HashMap<String, String> paraMap = new HashMap<>();
        paraMap.put("uuid", uuid);
        TGHttp.getInstance().getAiGuardInfo(paraMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<AIGuardDataBean>() {
                    @Override
                    public void onSuccess(AIGuardDataBean bean) {
                        listener.onSuccess(bean);
                    }

                    @Override
                    public void onResponseError(int code, String errorInfo) {
                        TGLog.d("errorInfo = " + errorInfo);
                        listener.onError(code, errorInfo);
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.d("error = " + error);
                    }
                });
    }

    /**
     * Same flow and uuid default as getAiGuardInfo, but it also sends "tag" and "from", both set
     * to "guard". Response errors pass the server code and message to onError.
     */
    public static void getAlarmSetupTip(DeviceItem deviceItem, @NonNull GuardListener<MessageTipDataBean> listener) {
        String uuid = "0";
        if (deviceItem != null) {
            uuid = deviceItem.uuid;
        }
        HashMap<String, String> paraMap = new HashMap<>();
        paraMap.put("uuid", uuid);
        paraMap.put("tag", "guard");
        paraMap.put("from", "guard");//判断是从哪里进入的消息中心
        TGHttp.getInstance().getAlarmSetupTip(paraMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<MessageTipDataBean>() {
                    @Override
                    public void onSuccess(MessageTipDataBean bean) {
                        listener.onSuccess(bean);
                    }

                    @Override
                    public void onResponseError(int code, String errorInfo) {
                        listener.onError(code, errorInfo);
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.d("error = " + error);
                    }
                });
    }

    /**
     * Values are sent as given with no checks. The map holds Objects, so switch and interval stay
     * integers. Unlike the two getters, uuid is not defaulted and may be sent as null.
     */
    public static void updateAiGuardInfo(int switchValue, String uuid, int interval, String start, String end, @NonNull GuardListener<EmptyBean> listener) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("switch", switchValue);
        paraMap.put("uuid", uuid);
        paraMap.put("interval", interval);
        paraMap.put("start", start);
        paraMap.put("end", end);
        TGHttp.getInstance().updateAiGuardInfo(paraMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    public void onSuccess(EmptyBean bean) {
                        listener.onSuccess(bean);
                    }

                    @Override
                    public void onResponseError(int code, String errorInfo) {
                        listener.onError(code, errorInfo);
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.d("error = " + error);
                    }
                });
    }


    /**
     * Callback pair for the calls above. onSuccess receives the parsed bean and onError the
     * server's code and message, both on the main thread.
     */
    public interface GuardListener<T> {
        void onSuccess(T data);

        void onError(int errorCode, String error);
    }
}
