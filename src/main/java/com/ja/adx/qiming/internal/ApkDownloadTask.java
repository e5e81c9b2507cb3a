package com.ja.adx.qiming.internal;

/**
 * The download of an ad's APK, made and keyed by {@link ApkCacheManager#createTask}.
 */
public class ApkDownloadTask extends DownloadTask {
    public ApkDownloadTask(String fileName, String url, String packageName, String actionPrefix, String extraInfo) {
        super(fileName, url, packageName, actionPrefix, extraInfo);
    }
}
