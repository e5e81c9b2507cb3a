/*
 * Uploads the app's runtime logs to object storage and sets how much is logged. A request runs as
 * a chain across threads. upload applies a one-minute rate limit, then flushLogs runs on the
 * thread pool and waits five seconds on the main handler. requestToken then fetches storage
 * credentials, and uploadToOss zips the logs on the pool and puts them with the OSS client.
 * Results reach the consumer by posting to mainHandler, so it runs on the main thread. The time of
 * the last successful upload is kept in private SharedPreferences and read by the next upload.
 */
package com.brirolin.module.log.collection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;
import androidx.core.util.Consumer;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.feature.data.structure.CloudStorageToken;
import com.brirolin.module.log.XLogProxy;
import com.tg.appcommon.android.TGLog;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RuntimeLogging {

    static public void enableDebugMode(boolean enable) {
        TGLog.i(LOG_TAG, "[enableDebugMode] enable = " + enable);

        TGLog.setDebug(enable);
        // The log level is set to 1 when debugging is on and to 3 when it is off.
        if (enable) {
            TGLog.setLogLevel(GlobalApplicationContext.application(), 1);
        } else {
            TGLog.setLogLevel(GlobalApplicationContext.application(), 3);
        }
    }


    static public void upload(Consumer<Resp<String>> consumer) {
        TGLog.i(LOG_TAG, "[upload] ...");
        Context context = GlobalApplicationContext.application();

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored time the default 0 makes the interval the full epoch millisecond count,
        // so the first upload always passes.
        long lastUploadTime = sp.getLong(LAST_UPLOAD_TIME_KEY, 0);
        long interval = System.currentTimeMillis() - lastUploadTime;
        // Example: a success stored 30 000 ms ago gives 30 000 < 60 000, so the request is refused
        // with code -1; after 60 s it passes.
        if (interval < UPLOAD_INTERVAL_MS) {
            TGLog.i(LOG_TAG, "[upload] too frequently");
            deliverResult(Resp.error(-1, "too frequently"), consumer);
            return;
        }

        // flush log files
        TGThreadPool.execute(() -> {
            flushLogs(context, consumer);
        });
    }

    /**
     * Both deliverResult and postResult end on the main handler, so the consumer runs on the main
     * thread even when the result comes from a pool thread.
     */
    static public void deliverResult(Resp<String> resp, Consumer<Resp<String>> consumer) {
        postResult(resp, consumer);
    }

    static public void postResult(Resp<String> resp, Consumer<Resp<String>> consumer) {
        mainHandler.post(() -> {
            consumer.accept(resp);
        });
    }

    static public void requestToken(Context context, Consumer<Resp<String>> consumer) {
        // request oss token for app log
        TGLog.i(LOG_TAG, "[requireToken] ...");
        HashMap<String, String> params = new HashMap<>();
        // The params map is sent empty; results are observed on the main thread, so each callback
        // below runs there before handing off.
        TGHttp.getInstance().requireToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<CloudStorageToken>() {

                    @Override
                    public void onOtherError(String errorInfo) {
                        TGLog.i(LOG_TAG, "onOtherError: error = " + errorInfo);
                        deliverResult(Resp.error(-1, errorInfo), consumer);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.i(LOG_TAG, "onOtherError: errorInfo = " + errorInfo);
                        deliverResult(Resp.error(errorCode, errorInfo), consumer);
                    }

                    @Override
                    public void onSuccess(CloudStorageToken token) {
                        // A null token is treated as a parse failure and is not passed on to the
                        // upload.
                        if (token != null) {
                            TGLog.i(LOG_TAG, "[requireToken] success.");
                            startUpload(context, token, consumer);
                        } else {
                            TGLog.i(LOG_TAG, "[requireToken] failed to parse token");
                            deliverResult(Resp.error(-1, "failed to parse"), consumer);
                        }
                    }
                });
    }

    static public void flushLogs(Context context, Consumer<Resp<String>> consumer) {
        TGLog.i(LOG_TAG, "[flush] ...");
        XLogProxy.notifyFlush(context);

        TGLog.i(LOG_TAG, "[flush] wait (" + FLUSH_DELAY_MS + " ms) ...");
        // Clears only this caller's pending flush step, so another upload's step and queued
        // results stay.
        mainHandler.removeCallbacksAndMessages(consumer);
        // The consumer serves as the message token so the removal above can find this callback;
        // the delay gives the flush time to write before the export.
        HandlerCompat.postDelayed(mainHandler, () -> {
            TGLog.i(LOG_TAG, "[flush] done.");
            requestToken(context, consumer);
        }, consumer, FLUSH_DELAY_MS);
    }

    static public void startUpload(Context context, CloudStorageToken token, Consumer<Resp<String>> consumer) {
        uploadToOss(context, token, consumer);
    }

    static public void uploadToOss(Context context, CloudStorageToken token, Consumer<Resp<String>> consumer) {
        // putObject blocks, so export and upload both run on a pool thread rather than on the main
        // thread where the token arrives.
        TGThreadPool.execute(() -> {
            TGLog.i(LOG_TAG, "[uploadInternal] ...");
            File zipFile = XLogProxy.export(context);
            if (zipFile != null) {
                // A non-null file that does not exist on disk gets its own error message, separate
                // from a null return.
                if (!zipFile.exists()) {
                    TGLog.i(LOG_TAG, "[uploadInternal] zip error: file not exist");
                    postResult(Resp.error(-1, "zip error: file not exist"), consumer);
                    return;
                }

                TGLog.i(LOG_TAG, "[uploadInternal] zip success, file size = " + (zipFile.length() / 1024) + " KB");


                try {
                    OSSStsTokenCredentialProvider ossStsTokenCredentialProvider = new OSSStsTokenCredentialProvider(token.getAccessKeyId(), token.getAccessKeySecret(), token.getSecurityToken());
                    OSSClient oss = new OSSClient(context, token.getEndPoint(), ossStsTokenCredentialProvider);
                    // Uses the default time zone at one-second resolution; the object key becomes
                    // rootPath/timestamp plus ".zip".
                    String dateTime = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());

                    String ossFile = token.getRootPath() + "/" + dateTime;

                    PutObjectRequest putObjectRequest = new PutObjectRequest(token.getBucket(), ossFile + ".zip", zipFile.getAbsolutePath());
                    PutObjectResult result = oss.putObject(putObjectRequest);

                    TGLog.i(LOG_TAG, "[uploadInternal] upload result: ");
                    TGLog.i(LOG_TAG, "[uploadInternal]         statusCode: " + result.getStatusCode());
                    TGLog.i(LOG_TAG, "[uploadInternal]         e-tag: " + result.getETag());
                    TGLog.i(LOG_TAG, "[uploadInternal]         requestId: " + result.getRequestId());
                    TGLog.i(LOG_TAG, "[uploadInternal]         header: " + result.getResponseHeader());

                    if (HTTP_OK == result.getStatusCode()) {
                        // Example: rootPath "app-log/u1" gives the label "u1/" followed by the
                        // timestamp, which the user is shown to identify the upload.
                        String label = ossFile.replace("app-log/", "");
                        postResult(Resp.success(label), consumer);

                        // remember the upload time for rate limiting
                        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong(LAST_UPLOAD_TIME_KEY, System.currentTimeMillis());
                        editor.apply();

                        TGLog.i(LOG_TAG, "[uploadInternal] label = " + label);
                        TGLog.i(LOG_TAG, "[uploadInternal] SUCCESS.");
                    } else {
                        postResult(Resp.error(result.getStatusCode(), "upload error: " + result.getStatusCode()), consumer);
                        TGLog.i(LOG_TAG, "[uploadInternal] FAILED.");
                    }
                } catch (Throwable e) {
                    TGLog.i(LOG_TAG, "[uploadInternal] upload error: " + e);
                    postResult(Resp.error(-1, "upload error: " + e), consumer);
                }

            } else {
                TGLog.i(LOG_TAG, "[uploadInternal] zip error: file null");
                postResult(Resp.error(-1, "zip error: file null"), consumer);
            }
        });
    }

    public static final String LOG_TAG = "RuntimeLogging_";

    public static final String PREFS_NAME = "com_brirolin_core_trouble_shooting_logging";
    public static final String LAST_UPLOAD_TIME_KEY = "last_upload_time";
    /**
     * Minimum time between successful uploads: 60 s.
     */
    public static final long UPLOAD_INTERVAL_MS = 60 * 1000;
    /**
     * How long to wait after asking the logger to flush before requesting the token.
     */
    public static final long FLUSH_DELAY_MS = 5 * 1000;
    public static final int HTTP_OK = 200;
    public static final String TOKEN_URL_PATH = "/app/user/oss/token-for-app-log";

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
}
