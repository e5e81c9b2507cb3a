package com.ja.adx.qiming.internal;

/**
 * Keeps the download status of one ad key in the app info the SDK holds for it.
 */
public class DownloadCallback {
    public final String key;

    public DownloadCallback(String key) {
        this.key = key;
    }

    public void status(String status) {
        ApkCacheManager.getInstance().updateAppStatus(key, status);
    }

    public void onEnqueued() {
        status("loading");
    }

    public void onFinished() {
        status("downloaded");
    }

    public void onNotify() {
        status("installing");
    }

    public void onInstalled() {
        status("installed");
    }

    public void onChecked() {
        status("opened");
    }

    public void onFailed() {
        status("failed");
    }
}
