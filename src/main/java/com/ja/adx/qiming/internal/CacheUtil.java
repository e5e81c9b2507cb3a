package com.ja.adx.qiming.internal;

import java.io.File;

/**
 * The downloaded APK files of the SDK's tasks, by download URL.
 */
public final class CacheUtil {
    private CacheUtil() {
    }

    /**
     * Deletes the APK downloaded from this URL, once its app is installed.
     */
    public static void remove(String url) {
        if (url == null) {
            return;
        }
        for (DownloadTask task : ApkCacheManager.getInstance().getTaskMap().values()) {
            if (url.equals(task.getUrl())) {
                File file = ApkUtils.getFile(task.getFilePath());
                if (file != null) {
                    file.delete();
                }
            }
        }
    }
}
