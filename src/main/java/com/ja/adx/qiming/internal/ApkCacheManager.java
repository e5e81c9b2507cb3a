/*
 * Keeps process-wide, in-memory records of ad APK downloads behind one lazily created instance.
 * Download tasks are keyed by an APK file name from buildApkFileName, and removeTask, getTask and
 * deleteApkFile use the same name to find a task or its file. App details are keyed by package
 * name. The maps and list are handed out directly, so callers share this state and may change it.
 */
package com.ja.adx.qiming.internal;

import android.text.TextUtils;

import com.ja.adx.qiming.QiMingADXSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APK 下载任务与应用信息的管理类
 */
public class ApkCacheManager {

    /**
     * Created on the first getInstance call, using double-checked locking on the class.
     */
    public static ApkCacheManager instance;
    /**
     * Keyed by the file name that buildApkFileName returns.
     */
    public Map<String, DownloadTask> downloadTasks;
    /**
     * Keyed by package name and filled by addAppInfo with the first entry seen for each package.
     */
    public Map<String, ApkDownloadInfo> appInfos;
    /**
     * Starts empty and is exposed only through getPendingApps. This class never adds to it.
     */
    public List list;

    public static ApkCacheManager getInstance() {
        if (instance == null) {
            synchronized (ApkCacheManager.class) {
                if (instance == null) {
                    instance = new ApkCacheManager();
                }
            }
        }
        return instance;
    }

    public ApkCacheManager() {
        this.downloadTasks = new HashMap();
        this.appInfos = new HashMap();
        this.list = new ArrayList();
    }

    /**
     * Also turns null into an empty string, because TextUtils.isEmpty treats null as empty.
     */
    public String orEmpty(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    public List getPendingApps() {
        return this.list;
    }

    public void removeTask(String apkId, String packageName) {
        this.downloadTasks.remove(buildApkFileName(apkId, packageName));
    }

    /**
     * Unknown package names are ignored.
     */
    public void updateAppStatus(String packageName, String status) {
        ApkDownloadInfo appInfo = this.appInfos.get(packageName);
        if (appInfo != null) {
            appInfo.setDownloadStatus(status);
        }
    }

    /**
     * The package name wins when present. Example: apkId "7" with package "a.b" gives
     * "QiMingApk_a.b.apk", and with an empty package it gives "QiMingApk_7.apk".
     */
    public final String buildApkFileName(String apkId, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "QiMingApk_" + apkId + ".apk";
        }
        return "QiMingApk_" + packageName + ".apk";
    }

    public DownloadTask getTask(String apkId, String packageName) {
        return this.downloadTasks.get(buildApkFileName(apkId, packageName));
    }

    public DownloadTask createTask(String apkName, String resUrl, String md5, String appId, String appName) {
        // md5 goes into the package-name slot here, so the key is "QiMingApk_<md5>.apk", or
        // "QiMingApk_<apkName>.apk" when md5 is empty. An existing task with the same key is
        // replaced.
        String fileName = buildApkFileName(apkName, md5);
        ApkDownloadTask task = new ApkDownloadTask(fileName, resUrl, md5, appId, appName);
        this.downloadTasks.put(fileName, task);
        return task;
    }

    public void addAppInfo(AdInstance response, IntSettings configuration) {
        // Skips null responses, empty package names and packages already stored, so the first info
        // for a package is kept and later ones are ignored.
        if (response != null && !TextUtils.isEmpty(response.getPackageName()) && this.appInfos.get(response.getPackageName()) == null) {
            ApkDownloadInfo appInfo = new ApkDownloadInfo();
            appInfo.setPackageName(response.getPackageName());
            appInfo.setAppVersion(response.getAppVersion());
            appInfo.setAppName(response.getAppName());
            appInfo.setAppIconUrl(response.getAppIconUrl());
            appInfo.setDeepLinkUrl(response.getDeepLinkUrl());
            appInfo.setAdType(response.getAdType());
            appInfo.setSettings(configuration);
            appInfo.setAdId(response.getAdId());
            appInfo.setDownloadStatus(response.getDownloadStatus());
            appInfo.setDownloadId(response.getDownloadId());
            appInfo.setFileSize(response.getFileSize());
            appInfo.setTrackingUrls(response.getTrackingUrls());
            this.appInfos.put(response.getPackageName(), appInfo);
        }
    }

    public ApkDownloadInfo getAppInfo(String packageName) {
        return this.appInfos.get(packageName);
    }

    public Map<String, DownloadTask> getTaskMap() {
        return this.downloadTasks;
    }

    public void deleteApkFile(String apkId, String packageName) {
        try {
            String fileName = buildApkFileName(apkId, packageName);
            // Uses the SDK context to find where the file lives. A missing file is left alone, and
            // errors are printed rather than thrown.
            String path = ApkFileUtil.getApkPath(fileName, QiMingADXSDK.getInstance().getContext());
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
