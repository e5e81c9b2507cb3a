package com.ja.adx.qiming.internal;

import java.util.List;

/**
 * The app an ad offers to download, and the state of its download.
 */
public class ApkDownloadInfo {
    public String packageName;
    public String appVersion;
    public String appName;
    public String appIconUrl;
    public String deepLinkUrl;
    public int adType;
    public IntSettings settings;
    public String adId;
    public String downloadStatus;
    public String downloadId;
    public long fileSize;
    public List<String> trackingUrls;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setSettings(IntSettings settings) {
        this.settings = settings;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTrackingUrls(List<String> trackingUrls) {
        this.trackingUrls = trackingUrls;
    }
}
