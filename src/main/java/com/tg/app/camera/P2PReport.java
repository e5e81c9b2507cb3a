/*
 * Sends playback and connection diagnostics. The uploadLog reports each fill a fresh string map
 * with an event name, a title, a level of NORMAL and their own fields, then hand it to
 * LogUtils.uploadLog. Playback traffic takes a separate path: the public static fields hold the
 * current session's start second, duration, byte count and play type, and initPlayerInfo zeroes
 * them. reportPlayInfo sends them through TGHttp.streamingRecord only while isPlayerStart is true,
 * and resets them again once the request ends.
 */
package com.tg.app.camera;

import androidx.annotation.NonNull;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.util.LogUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.EmptyBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class P2PReport {

    public static final String FIRST_AVFRAME_TITLE = "first_avframe";
    public static final String EVENT_NAME = "iCamera_p2p";

    // 打点类型
    public static final String DEVICE_LIST_PAGE = "home_page";
    public static final String DEVICE_SCARD_PAGE = "device_scard_page";
    public static final String MESSAGE_DETAIL_PAGE = "message_detail_page";

    // 到第一帧视频的时间
    public static void reportFirstAVFrame(@NonNull Camera camera,
                                          @NonNull DeviceSettingsInfo deviceSettingsInfo,
                                          @NonNull DeviceItem deviceItem,
                                          String p2pType, String reportPageType) {
        // Elapsed milliseconds from camera.getClickTime() to now; a click time of 1,000 and a
        // report at 3,500 give times 2500.
        long reportTime = System.currentTimeMillis();
        long times = reportTime - camera.getClickTime();

        HashMap<String, String> map = new HashMap<>();
        map.put("event", EVENT_NAME);
        map.put("title", FIRST_AVFRAME_TITLE);
        map.put("times", Long.toString(times));
        map.put("Mode", camera.mode);
        map.put("p2p_type", camera.getTag());
        // Booleans here become "true"/"false" through String.valueOf, unlike the "1"/"0" encoding
        // in reportMediaCodecInfo.
        map.put("preconnect", String.valueOf(camera.getPreConnect()));
        map.put("play_type", p2pType);
        map.put("device_type", deviceItem.device_type);
        map.put("version", deviceSettingsInfo.version);
        map.put("from", reportPageType);
        map.put("RemoteIP", camera.getRemoteIp());
        map.put("RemotePort", String.valueOf(camera.getRemotePort()));
        map.put("bEnableLanSearch", String.valueOf(camera.getEnableLanSearch()));
        map.put("level", "NORMAL");

        // The hub's camera for this uuid may be a different object from camera. The uuid, p2pid
        // and sessionid keys are present only when the hub has one, so the upload can lack them.
        Camera currentCamera = CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        if (currentCamera != null) {
            map.put("uuid", currentCamera.uid);
            map.put("p2pid", currentCamera.p2pid);
            map.put("sessionid", String.valueOf(currentCamera.sessionID));
        }

        LogUtils.uploadLog(map);
    }

    /**
     * MediaCodec 初始化的时候的一些信息
     *
     * @param mime
     * @param videoWidth
     * @param videoHeight
     * @param deveice_id
     * @param isCarMdevice
     * @param surface_null
     */
    public static void reportMediaCodecInfo(String mime, int videoWidth, int videoHeight, int deveice_id, boolean isCarMdevice, boolean surface_null) {
        HashMap<String, String> map = new HashMap<>();
        map.put("event", "mediaCodec_Info");
        map.put("title", "video_format");
        map.put("mime", mime);
        map.put("width", String.valueOf(videoWidth));
        map.put("height", String.valueOf(videoHeight));
        map.put("code_id", String.valueOf(deveice_id));
        map.put("isCarDevice", isCarMdevice ? "1" : "0");
        map.put("surface_null", surface_null ? "1" : "0");
        map.put("level", "NORMAL");
        LogUtils.uploadLog(map);
    }

    public static long startTime;
    public static boolean isPlayerStart = false;
    public static long duration = 0L;
    public static long data_bytes = 0L;
    public static int playType = 0;

    public static void initPlayerInfo() {
        // Start time is kept in whole seconds, unlike the millisecond click time above. playType
        // is not touched here, so it carries over to the next session.
        startTime = System.currentTimeMillis() / 1000;
        isPlayerStart = false;
        duration = 0L;
        data_bytes = 0L;
    }

    public static void reportPlayInfo(String uuid, String p2p) {
        if (isPlayerStart) {
            // Any playType besides 0 and 1 is reported as cloud, for example 2 or 7.
            String type = playType == 0 ? "realtime" : (playType == 1 ? "sdcard" : "cloud");

            HashMap<String, Object> map = new HashMap();
            map.put("uuid", uuid);
            map.put("start_time", String.valueOf(startTime));
            map.put("duration", String.valueOf(duration));
            map.put("data_bytes", String.valueOf(data_bytes));
            map.put("p2p_mode", p2p);
            map.put("type", type);
            // Cleared before the request starts, so a second call while the request is in flight
            // sends nothing.
            isPlayerStart = false;

            // The request runs on the IO scheduler and its callbacks on the main thread. Success,
            // server error and other error all call initPlayerInfo, so the counters restart
            // whatever the outcome.
            TGHttp.getInstance().streamingRecord(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<EmptyBean>() {
                        @Override
                        public void onSuccess(EmptyBean emptyBean) {
                            initPlayerInfo();
                        }

                        @Override
                        public void onResponseError(int code, String message) {
                            initPlayerInfo();
                        }

                        @Override
                        public void onOtherError(String errorMsg) {
                            initPlayerInfo();
                        }

                    });
        }
    }


    /**
     * 点击任何按钮的打点
     */
    public static void reportCameraStatusOfClickBtn(String uid, String btnName, String from, int camera_status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("event", EVENT_NAME);
        map.put("title", FIRST_AVFRAME_TITLE);

        map.put("btnName", btnName);
        map.put("from", from);
        map.put("uuid", uid);
        map.put("status", String.valueOf(camera_status));
        map.put("level", "NORMAL");

        LogUtils.uploadLog(map);
    }

}
