package com.ja.adx.qiming.internal;

import android.os.Handler;
import android.os.Looper;

import com.ja.adx.qiming.QiMingADXSDK;

import java.io.File;

/**
 * Before a download starts, looks on a worker thread for the part of the package's APK that an
 * earlier run left, so the download goes on from there. The callback runs on the main thread.
 */
public class TaskRunner {
    public static volatile TaskRunner instance;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskRunner getInstance() {
        if (instance == null) {
            synchronized (TaskRunner.class) {
                if (instance == null) {
                    instance = new TaskRunner();
                }
            }
        }
        return instance;
    }

    public void execute(final ResultCallback callback, final String packageName) {
        ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = ApkCacheManager.getInstance().buildApkFileName("", packageName);
                    File file = new File(ApkFileUtil.getApkPath(fileName, QiMingADXSDK.getInstance().getContext()));
                    final TaskResult result = new TaskResult(packageName == null || packageName.isEmpty() || !file.exists() ? 0L : file.length());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }
}
