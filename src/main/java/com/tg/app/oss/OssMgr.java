package com.tg.app.oss;

import android.content.Context;

import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.OssTokenBean;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads the five-second data files of a device's cloud recording. It asks the backend for a
 * storage token, picks the helper of the storage platform the token names and fetches files by
 * time. A request made before the storage is ready is sent once it is.
 */
public class OssMgr implements OssListener, OssTokenUpdateCallback {
    private static final String TAG = "OssMgr";

    private final Context context;
    private final String deviceId;
    private final String ossId;
    private final OnGetOssResultCallback callback;
    private OssTokenBean ossTokenBean;
    private OssBase helper;
    private boolean initialized;
    private long pendingTime = -1;
    private int tokenRequestId;

    public OssMgr(Context context, String deviceId, String ossId, OnGetOssResultCallback callback) {
        this.context = context;
        this.deviceId = deviceId;
        this.ossId = ossId;
        this.callback = callback;
        requestOssToken();
    }

    /** Downloads the file holding the given time (rootPath/yyyy/MM/dd/HH/mm-ss.data). */
    public void getFile(long time) {
        if (!initialized || helper == null) {
            pendingTime = time;
            return;
        }
        long fileTime = DateUtil.getTimestampFiveSec(time);
        String key = String.format("%s/%s.data", ossTokenBean.getRootPath(),
                new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss", Locale.US).format(fileTime));
        helper.getFileObjectKey(key, time);
    }

    public final void requestOssToken() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("ossId", ossId);
        final int requestId = tokenRequestId;
        CoreBackendService.api().getOssToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<OssTokenBean>() {
                    @Override
                    public void onSuccess(OssTokenBean bean) {
                        if (requestId != tokenRequestId) {
                            return;
                        }
                        onToken(bean);
                    }

                    @Override
                    public void onResponseError(int code, String msg) {
                        TGLog.i(TAG, "requestOssToken failed " + code + " " + msg);
                        if (requestId == tokenRequestId && callback != null) {
                            callback.onOssFailed(msg, code);
                        }
                    }
                });
    }

    private void onToken(OssTokenBean bean) {
        if (bean == null) {
            return;
        }
        if (helper != null) {
            helper.onDestroy();
        }
        ossTokenBean = bean;
        initialized = false;
        String platform = bean.getFrom() == null ? "" : bean.getFrom().toLowerCase();
        if (platform.equals("ctyun")) {
            helper = new CtyunOssHelper(context);
        } else if (platform.equals("tencent")) {
            helper = new TencentCloudOssHelper(context);
        } else {
            helper = new AliyunOssHelper(context);
        }
        helper.setOssTokenUpdateCallback(this);
        helper.setOnGetOssResultCallback(new OnGetOssResultCallback() {
            @Override
            public void onOssSuccess(byte[] data, long time) {
                if (callback != null) {
                    callback.onOssSuccess(data, time);
                }
            }

            @Override
            public void onOssFailed(String msg, int errorCode) {
                if (callback != null) {
                    callback.onOssFailed(msg, errorCode);
                }
            }

            @Override
            public void onOssInitSuccess() {
                initialized = true;
                if (callback != null) {
                    callback.onOssInitSuccess();
                }
                if (pendingTime >= 0) {
                    long time = pendingTime;
                    pendingTime = -1;
                    getFile(time);
                }
            }
        });
        helper.ossInit(bean);
    }

    @Override
    public void onTokenUpdate() {
        requestOssToken();
    }

    @Override
    public void onCancelTask() {
        pendingTime = -1;
        if (helper != null) {
            helper.onCancelTask();
        }
    }

    @Override
    public void onDestroy() {
        tokenRequestId++;
        pendingTime = -1;
        if (helper != null) {
            helper.onDestroy();
            helper = null;
        }
        initialized = false;
    }
}
