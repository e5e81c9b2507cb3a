package com.tg.oss;

import android.content.Context;
import android.text.TextUtils;

import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.OssTokenBean;
import com.welveto.custom.oss.OnGetOssResultCallback;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads a device's cloud recording files. It asks the backend for a storage token, picks the
 * helper of the storage platform the token names, and then fetches files by time (five-second
 * data files) or by their path below the device's root. Requests made before the storage is ready
 * are kept and sent once it is.
 */
@Deprecated
@NotProguard
public class OssMgr implements OssListener, OssTokenUpdateCallback {
    private static final String TAG = "OssMgr#";
    /** Failures in a row after which the caller stops retrying. */
    private static final int MAX_ERROR_COUNT = 3;

    protected final Context context;
    protected final String deviceId;
    protected final String ossId;
    protected OnGetOssResultCallback callback;
    protected OssTokenBean ossTokenBean;
    private OssBase helper;
    private boolean initialized;
    private TimeZone timeZone = TimeZone.getDefault();
    private long downloadTime;
    private int errorCount;
    /** A request made before the storage was ready: the object key and its callback time. */
    private String pendingKey;
    private long pendingTime;
    /** The explicit file request in flight, by relative path and task id. */
    private String explicitPath;
    private long explicitTaskId = -1;
    private boolean destroyed;

    public OssMgr(Context context, String deviceId, String ossId, OnGetOssResultCallback callback) {
        this.context = context;
        this.deviceId = deviceId;
        this.ossId = ossId;
        this.callback = callback;
        requestOssToken();
    }

    public void setOnGetOssResultCallback(OnGetOssResultCallback callback) {
        this.callback = callback;
        if (helper != null) {
            helper.setOnGetOssResultCallback(callback);
        }
    }

    public String getOssID() {
        return ossId;
    }

    public void setTimeZone(TimeZone timeZone) {
        if (timeZone != null) {
            this.timeZone = timeZone;
        }
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void initErrorCount() {
        errorCount = 0;
    }

    public void addErrorCount() {
        errorCount++;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public boolean isMaxErrorCount() {
        return errorCount >= MAX_ERROR_COUNT;
    }

    /** The time reported with a downloaded file: the start of its five-second slice. */
    public long getFileTime(long time) {
        return DateUtil.getTimestampFiveSec(time);
    }

    /** rootPath/yyyy/MM/dd/HH/mm-ss.data in the device's time zone. */
    public String getObjectKey(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss", Locale.US);
        format.setTimeZone(timeZone);
        return String.format("%s/%s.data", rootPath(), format.format(DateUtil.getTimestampFiveSec(time)));
    }

    private String rootPath() {
        return ossTokenBean != null ? ossTokenBean.getRootPath() : "";
    }

    /** Downloads the file of the given time. */
    public void getFile(long time) {
        downloadTime = time;
        request(null, time, getFileTime(time));
    }

    /** Downloads a file by its path below the device's root; the task id comes back as its time. */
    public void getFile(String relativePath, long taskId) {
        explicitPath = relativePath;
        explicitTaskId = taskId;
        downloadTime = taskId;
        request(relativePath, taskId, taskId);
    }

    /** Whether this file is already asked for and not yet answered. */
    public boolean isExplicitRequestOngoing(String relativePath, long taskId) {
        return taskId == explicitTaskId && TextUtils.equals(relativePath, explicitPath);
    }

    private void request(String relativePath, long time, long callbackTime) {
        if (!initialized || helper == null) {
            // The key needs the token's root path, so it is built when the storage is ready.
            if (relativePath == null) {
                explicitTaskId = -1;
                explicitPath = null;
            }
            pendingKey = relativePath != null ? relativePath : "";
            pendingTime = relativePath != null ? callbackTime : time;
            return;
        }
        String key = relativePath != null ? rootPath() + "/" + relativePath : getObjectKey(time);
        TGLog.d(TAG, "getFile " + key);
        helper.getFileObjectKey(key, callbackTime);
    }

    private void onStorageReady() {
        initialized = true;
        if (pendingKey != null) {
            String relative = pendingKey;
            long time = pendingTime;
            pendingKey = null;
            if (relative.isEmpty()) {
                request(null, time, getFileTime(time));
            } else {
                request(relative, time, time);
            }
        }
    }

    /** Asks the backend for a storage token of this device and recording. */
    public final void requestOssToken() {
        destroyed = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("ossId", ossId);
        CoreBackendService.api().getOssToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<OssTokenBean>() {
                    @Override
                    public void onSuccess(OssTokenBean bean) {
                        onToken(bean);
                    }

                    @Override
                    public void onResponseError(int code, String msg) {
                        TGLog.i(TAG, "requestOssToken failed " + code + " " + msg);
                        if (callback != null) {
                            callback.onOssFailed(msg, code);
                        }
                    }

                    @Override
                    public void onOtherError(String msg) {
                        TGLog.i(TAG, "requestOssToken error " + msg);
                        if (callback != null) {
                            callback.onOssOtherError(msg);
                        }
                    }
                });
    }

    private void onToken(OssTokenBean bean) {
        if (bean == null || destroyed) {
            return;
        }
        if (helper != null) {
            helper.onDestroy();
        }
        ossTokenBean = bean;
        initialized = false;
        helper = createHelper(bean.getFrom());
        helper.setOssTokenUpdateCallback(this);
        helper.setOnGetOssResultCallback(new OnGetOssResultCallback() {
            @Override
            public void onOssSuccess(byte[] data, long time) {
                if (time == explicitTaskId) {
                    explicitTaskId = -1;
                    explicitPath = null;
                }
                if (callback != null) {
                    callback.onOssSuccess(data, time);
                }
            }

            @Override
            public void onOssFailed(String errorInfo, int errorType) {
                explicitTaskId = -1;
                explicitPath = null;
                if (callback != null) {
                    callback.onOssFailed(errorInfo, errorType);
                }
            }

            @Override
            public void onOssOtherError(String errorInfo) {
                if (callback != null) {
                    callback.onOssOtherError(errorInfo);
                }
            }

            @Override
            public void onOssInitSuccess() {
                onStorageReady();
                if (callback != null) {
                    callback.onOssInitSuccess();
                }
            }
        });
        helper.ossInit(bean);
    }

    /** The helper of the storage platform the token names; Aliyun when it names none. */
    private OssBase createHelper(String platform) {
        String name = platform == null ? "" : platform.toLowerCase();
        switch (name) {
            case "aws":
                return new AwsOssHelper(context);
            case "ctyun":
                return new CtyunOssHelper(context);
            case "oracle":
                return new OracleOssHelper(context);
            default:
                return new AliyunOssHelper(context);
        }
    }

    @Override
    public void onTokenUpdate() {
        requestOssToken();
    }

    @Override
    public void onCancelTask() {
        pendingKey = null;
        explicitTaskId = -1;
        explicitPath = null;
        if (helper != null) {
            helper.onCancelTask();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        pendingKey = null;
        if (helper != null) {
            helper.onDestroy();
            helper = null;
        }
        initialized = false;
    }
}
