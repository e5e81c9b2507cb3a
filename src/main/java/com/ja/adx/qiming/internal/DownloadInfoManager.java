package com.ja.adx.qiming.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloads shown in notices and in the download list, by ad key, with their progress in
 * percent.
 */
public class DownloadInfoManager {
    public static volatile DownloadInfoManager instance;
    public final Map<String, ApkDownloadInfo> infos = new LinkedHashMap<>();
    public final Map<String, Integer> progress = new HashMap<>();

    public static DownloadInfoManager getInstance() {
        if (instance == null) {
            synchronized (DownloadInfoManager.class) {
                if (instance == null) {
                    instance = new DownloadInfoManager();
                }
            }
        }
        return instance;
    }

    public synchronized ApkDownloadInfo getInfo(String key) {
        return infos.get(key);
    }

    public synchronized void putInfo(String key, ApkDownloadInfo info) {
        infos.put(key, info);
    }

    public synchronized void removeInfo(String key) {
        infos.remove(key);
        progress.remove(key);
    }

    public synchronized List<String> getKeys() {
        return new ArrayList<>(infos.keySet());
    }

    public synchronized void setProgress(String key, int percent) {
        progress.put(key, percent);
    }

    public synchronized int getProgress(String key) {
        Integer percent = progress.get(key);
        return percent == null ? 0 : percent;
    }
}
