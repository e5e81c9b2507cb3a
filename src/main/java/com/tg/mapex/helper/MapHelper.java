/*
 * Wraps the backend requests behind the map screens: fences, live position, drive records, trail
 * camera GPS and fence alarm push settings. Each method builds a parameter map, subscribes to the
 * matching TGHttp request on the io scheduler and delivers the outcome on the Android main thread
 * through a MapListener. Most methods pass onSuccess, onFinish and both error paths to the
 * listener, using -999 as the code for errors that carry only text. The two notify-setting methods
 * pass on fewer callbacks. Nothing is returned or cached, so the listener is the only way results
 * come back.
 */
package com.tg.mapex.helper;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.base.DrivePosition;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AllDriveRecord;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.DriveRecord;
import com.tg.data.http.entity.FenceBean;
import com.tg.data.http.entity.FenceList;
import com.tg.data.http.entity.NotifyConfigBean;
import com.tg.data.http.entity.TrailCamGpsBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * Static-only helper that holds no state between calls.
 */
public class MapHelper {
    public static final String TAG = "MapHelper";

    /**
     * 获取电子围栏
     * @param uuid uuid
     * @param listener 回调
     */
    public static void getCarFence(String uuid,@NonNull MapListener<FenceList> listener) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("uuid", uuid);
        // Each overridden callback runs the base observer's handling first, then the listener's.
        // onOtherError has only text, so -999 is passed as its code.
        TGHttp.getInstance().getCarFence(paramMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<FenceList>() {
            @Override
            public void onFinish() {
                super.onFinish();
                listener.onFinish();
            }

            @Override
            public void onOtherError(String info) {
                super.onOtherError(info);
                listener.onError(-999,info);
            }

            @Override
            public void onResponseError(int code, String info) {
                super.onResponseError(code, info);
                listener.onError(code,info);
            }

            @Override
            public void onSuccess(FenceList result) {
                // Unlike the other callbacks, onSuccess does not call the base method before
                // passing the result on.
                listener.onSuccess(result);
            }
        });
    }


    /**
     * 获取实时位置
     * @param uuid uuid
     */
    public static void getDriveMoveInfo(String uuid,@NonNull MapListener<DrivePosition> listener) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("uuid", uuid);

        // Uses the same callback mapping as getCarFence; the position is also logged before it is
        // passed on.
        TGHttp.getInstance().getCurPosition(paramMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<DrivePosition>() {
            @Override
            public void onFinish() {
                super.onFinish();
                listener.onFinish();
            }

            @Override
            public void onOtherError(String info) {
                super.onOtherError(info);
                listener.onError(-999,info);
            }

            @Override
            public void onResponseError(int code, String info) {
                super.onResponseError(code, info);
                listener.onError(code,info);
            }

            @Override
            public void onSuccess(DrivePosition result) {
                TGLog.d(TAG,"contents = " + result);
                listener.onSuccess(result);
            }
        });
    }

    /**
     * 获取行驶记录详情
     * @param record 行驶记录记录详情
     * @param needGps 是否需要返回 gps
     * @param listener 回调
     */
    public static void getDriveRecordDetail(@NonNull DriveRecord record, boolean needGps,@NonNull MapListener<DriveRecord> listener){
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("uuid",record.getUuid());
        // need_gps is sent only when requested; otherwise the key is absent rather than set to 0.
        if(needGps){
            paramsMap.put("need_gps","1");
        }
        // The record's numeric id is sent as text under car_route_id, e.g. id 42 goes out as "42".
        paramsMap.put("car_route_id",String.valueOf(record.getId()));
        // Errors are logged here and passed to the listener's onError; onFinish is passed on too.
        TGHttp.getInstance().getDriveRecordDetail(paramsMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<DriveRecord>() {
            @Override
            public void onFinish() {
                super.onFinish();
                listener.onFinish();
            }

            @Override
            public void onOtherError(String error) {
                super.onOtherError(error);
                TGLog.d("error = " + error);
                listener.onError(-999,error);
            }

            @Override
            public void onResponseError(int errorCode, String errorInfo) {
                super.onResponseError(errorCode, errorInfo);
                TGLog.d("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
                listener.onError(errorCode,errorInfo);
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(DriveRecord result) {
                listener.onSuccess(result);
            }
        });
    }


    /**
     * 获取行驶记录列表
     * @param loadMore 是否加载指定页，否则请求第一页
     * @param uuid uuid
     * @param page 页数
     * @param limit 每页个数
     * @param listener 回调
     */
    public static void getDriveRecordList(boolean loadMore, String uuid, int page, int limit, @NonNull MapListener<AllDriveRecord> listener) {
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("uuid", uuid);
        // With loadMore false the request always asks for page 1, whatever page holds. For
        // example, (false, 5) sends "1" and (true, 5) sends "5".
        paramsMap.put("page", String.valueOf(!loadMore ? 1 : page));
        // limit is sent as given; no range check happens here.
        paramsMap.put("limit", String.valueOf(limit));
        TGHttp.getInstance().getDriveRecordList(paramsMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<AllDriveRecord>() {
            @Override
            public void onFinish() {
                super.onFinish();
                listener.onFinish();
            }

            @Override
            public void onOtherError(String info) {
                super.onOtherError(info);
                listener.onError(-999,info);
            }

            @Override
            public void onResponseError(int code, String info) {
                super.onResponseError( code,  info);
                listener.onError(code,info);
            }

            @Override
            public void onSuccess(AllDriveRecord result) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * 获取电子围栏报警推送设置
     * @param deviceId 设备 id
     * @param listener 回调
     */
    public static void getNotifySetting(long deviceId, @NonNull MapListener<NotifyConfigBean> listener) {
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("device_id", String.valueOf(deviceId));
        // Only onSuccess reaches the listener. The error and finish overrides call just the base
        // observer, so a caller's onError and onFinish are never invoked for this request.
        TGHttp.getInstance().getNotifySetting(paramsMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<NotifyConfigBean>() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onOtherError(String info) {
                super.onOtherError( info);
            }

            @Override
            public void onResponseError(int code, String info) {
                super.onResponseError(code, info);
            }

            @Override
            public void onSuccess(NotifyConfigBean result) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * This method keys the request by device_id taken as a String, whereas the notify methods
     * convert a long id.
     */
    public static void getTrailCamGps(String deviceId, @NonNull MapListener<TrailCamGpsBean> listener) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("device_id", deviceId);
        TGHttp.getInstance().getTrailCamGps(paramMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<TrailCamGpsBean>() {
            @Override
            public void onFinish() {
                super.onFinish();
                listener.onFinish();
            }

            @Override
            public void onOtherError(String info) {
                super.onOtherError(info);
                listener.onError(-999,info);
            }

            @Override
            public void onResponseError(int code, String info) {
                super.onResponseError(code, info);
                listener.onError(code,info);
            }

            @Override
            public void onSuccess(TrailCamGpsBean result) {
                TGLog.d(TAG,"getTrailCamGps contents = " + result);
                listener.onSuccess(result);
            }
        });
    }

    /**
     * 电子围栏报警推送是否确定
     * @param deviceId 设备 id
     * @param config 报警配置
     * @param listener 回调
     */
    public static void requestNotifySetting(long deviceId,NotifyConfigBean config, @NonNull  MapListener<ChangeNotifyBean> listener) {
        // A raw map is filled, then serialized and parsed back with fastjson to get a JSONObject
        // that can also carry the list.
        HashMap paramsMap = new HashMap();
        paramsMap.put("device_id", String.valueOf(deviceId));
        // is_push is always sent as 1, so this request always asks for pushing to be on.
        paramsMap.put("is_push", "1");
        // push_interval is copied from the config that is passed in.
        paramsMap.put("push_interval", String.valueOf(config.getPush_interval()));
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(paramsMap));
        // add is called on the list the getter returns, and each fence event is added only when
        // absent, so no duplicates arise. For example, ["efence-in"] becomes ["efence-in",
        // "efence-out"], while a list that already has both is left as it is.
        List<String> list = config.getPush_params();
        if(!list.contains("efence-in")){
            list.add("efence-in");
        }
        if(!list.contains("efence-out")){
            list.add("efence-out");
        }
        jsonObject.put("push_params",list);

        // The listener hears onSuccess and onError.
        TGHttp.getInstance().changeNotifySetting(jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<ChangeNotifyBean>() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onOtherError(String info) {
                super.onOtherError(info);
                listener.onError(-999,info);
            }

            @Override
            public void onResponseError(int code, String info) {
                super.onResponseError(code, info);
                listener.onError(code,info);
            }

            @Override
            public void onSuccess(ChangeNotifyBean result) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * 创建电子围栏
     * @param uuid uuid
     * @param switchState 开关状态
     * @param radius 半径
     * @param id 电子围栏 id
     * @param center 中心点坐标
     * @param listener 回调
     */
    public static void createCarFence(String uuid, boolean switchState, int radius, String id, String center,@NonNull MapListener<FenceBean> listener) {
        // The map holds Object values, so radius and switch are put as Integer rather than String,
        // unlike the other requests.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uuid", uuid);
        paramsMap.put("center", center);
        // When id is empty the key is left out of the request.
        if (!StringUtils.isEmpty(id)) {
            paramsMap.put("id", id);
        }
        paramsMap.put("radius", radius);
        // The boolean goes out as a number: true becomes 1 and false becomes 0.
        paramsMap.put("switch", switchState ? 1 : 0);

        TGHttp.getInstance().createCarFence(paramsMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<FenceBean>() {
            @Override
            public void onFinish() {
                super.onFinish();
                listener.onFinish();
            }

            @Override
            public void onOtherError(String info) {
                super.onOtherError( info);
                listener.onError(-999,info);
            }

            @Override
            public void onResponseError(int code, String info) {
                super.onResponseError(code, info);
                listener.onError(code,info);
            }

            @Override
            public void onSuccess(FenceBean result) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Callers must implement onSuccess. onFinish and onError default to logging, so overriding
     * them is optional.
     */
    public static abstract class MapListener<T>{
        /**
         * 最终被执行的方法
         */
        public void onFinish() {
            TGLog.d("onFinish");
        }
        /**
         * 请求成功
         * @param result 返回参数
         */
        public abstract void onSuccess(T result);

        /**
         * 请求错误
         * @param errorCode 错误码
         * @param errorInfo 错误信息
         */
        public void onError(int errorCode, String errorInfo) {
            TGLog.d("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
        }
    }
}
