/*
 * Decides whether a car device's paid viewing time has ended and keeps it in step with the server.
 * Ending checks run in a fixed order on the WatchTime values, where total -2 means unlimited.
 * watchTimeQuery fetches a fresh WatchTime on an IO thread and hands it to a callback on the main
 * thread. watchTimeReport sends the seconds watched since the start mark, adds them to the local
 * used time at once, restarts the mark, and may re-query to correct the local copy.
 */
package com.tg.app.helper;

import androidx.annotation.NonNull;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.data.http.entity.WatchTime;
import com.tg.icam.appcommon.android.TGLog;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * @Description: 车联网看播时间帮助类
 */
public class CarWatchTimeHelper {
    public static final String TAG = "CarWatchTimeHelper";

    /**
     * Checks run in order: null gives false, total -2 gives false, expired gives true, total 0
     * gives true; otherwise the result is the opposite of isAvailable.
     */
    public static boolean isCarPrimaryWatchEnd(WatchTime watchTime) {
        if (watchTime != null) {
            //不限制观看时长
            if (watchTime.getTotal() == -2) {
                return false;
            }
            if (isCarPrimaryWatchExpired(watchTime)) {
                return true;
            }
            //可用余额为0则一定结束
            if (watchTime.getTotal() == 0) {
                return true;
            }
            //将不可用看做结束
            return !watchTime.isAvailable();
        }
        return false;
    }

    public static boolean isCarPrimaryWatchExpired(WatchTime primaryWatchTime) {
        // Expiration_time is compared in seconds, so the current time is cut down from
        // milliseconds.
        long now = System.currentTimeMillis() / 1000;
        if (primaryWatchTime != null) {
            //不限制观看时长
            if (primaryWatchTime.getTotal() == -2) {
                return false;
            }
            // Expired only when the expiration is strictly before now; an expiration equal to the
            // current second still counts as valid.
            if (primaryWatchTime.getExpiration_time() < now) {
                return true;
            }
        }
        return false;
    }




    /***
     * 接口回调
     */
    public interface OnCarWatchTimeQueryCallBack {
        void onWatchTime(WatchTime watchTime);
    }

    /**
     * The callback is called on the main thread; either error path passes null, and a success may
     * also pass null, so callers must handle null.
     */
    public static void watchTimeQuery(String uuid, OnCarWatchTimeQueryCallBack callBack) {
        HashMap<String, String> param = new HashMap<>();
        param.put("uuid", uuid);
        TGHttp.getInstance().watchTimeQuery(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<WatchTime>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callBack != null) {
                            callBack.onWatchTime(null);
                        }
                    }

                    @Override
                    public void onOtherError(String error) {
                        super.onOtherError(error);
                        if (callBack != null) {
                            callBack.onWatchTime(null);
                        }
                    }

                    @Override
                    public void onSuccess(WatchTime watchTime) {
                        if (watchTime != null) {
                            TGLog.i(TAG, "watchTimeQuery:" + watchTime);
                        }
                        if (callBack != null) {
                            callBack.onWatchTime(watchTime);
                        }
                    }
                });
    }


    /**
     * 上报watchTime
     *
     * @param uuid        设备ID
     * @param watchTime   当前watchTime
     * @param isImmediate 是否立即查询
     */
    public static void watchTimeReport(String uuid, @NonNull WatchTime watchTime, boolean isImmediate) {
        // startLiveTime is in milliseconds, and a value of zero or less sends no report and
        // changes nothing.
        if (watchTime.getStartLiveTime() > 0) {
            long nowSeconds = System.currentTimeMillis() / 1000;
            long startTimeSec = watchTime.getStartLiveTime() / 1000;
            // The start mark is moved to now before the request, so the next report only covers
            // time after this one; for example a start of 1,000,000 ms and a now of 1060 s send
            // start_time 1000 and end_time 1060.
            watchTime.setStartLiveTime(System.currentTimeMillis());

            HashMap<String, String> param = new HashMap<>();
            long duration = (nowSeconds - startTimeSec);
            TGLog.i(TAG, "requestWatchTime: " + duration);
            param.put("uuid", uuid);
            param.put("start_time", String.valueOf(startTimeSec));
            param.put("end_time", String.valueOf(nowSeconds));

            //乐观更新本地
            watchTime.setUsed(watchTime.getUsed() + (int) duration);

            TGHttp.getInstance().watchTimeReport(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<String>() {
                        @Override
                        public void onSuccess(String s) {
                            // 成功重置
                            watchTime.setStartLiveTime(System.currentTimeMillis());
                            // When isImmediate is false the local values stay as updated above,
                            // with no re-query.
                            if (!isImmediate) return;
                            //修正
                            watchTimeQuery(uuid, watchTime1 -> {
                                watchTime.setWatchTimeInterval(TGGlobalConfigHelper.getInstance().getCar_watch_time_interval() * 1000L);
                                watchTime.setWatchTime(watchTime1);
                            });
                        }
                    });
        }
    }

}
