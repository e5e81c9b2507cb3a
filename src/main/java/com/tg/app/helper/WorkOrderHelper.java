/*
 * Fetches work orders for a uuid and hands the resulting map to a listener on the Android main
 * thread.
 */
package com.tg.app.helper;

import androidx.annotation.NonNull;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.data.http.entity.WorkOrderBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class WorkOrderHelper {

    public interface WorkOrderListener<T> {
        void onSuccess(T data);
    }

    public static void getWorkOrder(String uuid, @NonNull WorkOrderListener<HashMap<String, WorkOrderBean>> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        // Only the onSuccess override calls the listener; errors go to ClientObserver's own
        // handling.
        TGHttp.getInstance().getWorkOrder(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<HashMap<String, WorkOrderBean>>() {
            @Override
            public void onSuccess(HashMap<String, WorkOrderBean> response) {
                listener.onSuccess(response);
            }
        });
    }
}
