package com.ja.adx.qiming.internal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端返回的单条广告素材。
 */
public class AdInstance implements AdModel {
    public final JSONObject data;

    public AdInstance(JSONObject data) {
        this.data = data;
    }

    public String getAdId() {
        return data.optString("adId");
    }

    public String getTitle() {
        return data.optString("title");
    }

    public String getDesc() {
        return data.optString("desc");
    }

    public String getImageUrl() {
        return data.optString("imageUrl");
    }

    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        JSONArray array = data.optJSONArray("imageUrls");
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }

    public String getVideoUrl() {
        return data.optString("videoUrl");
    }

    public String getClickUrl() {
        return data.optString("clickUrl");
    }
    public String getDownloadUrl() {
        return data.optString("downloadUrl");
    }

    public String getPackageName() {
        return data.optString("packageName");
    }

    public String getAppName() {
        return data.optString("appName");
    }

    public String getAppVersion() {
        return data.optString("appVersion");
    }

    public String getAppIconUrl() {
        return data.optString("appIconUrl");
    }

    public String getDeepLinkUrl() {
        return data.optString("deepLinkUrl");
    }

    public int getAdType() {
        return data.optInt("adType");
    }

    public String getDownloadStatus() {
        return data.optString("downloadStatus");
    }

    public String getDownloadId() {
        return data.optString("downloadId");
    }

    public long getFileSize() {
        return data.optLong("fileSize");
    }

    public List<String> getTrackingUrls() {
        List<String> urls = new ArrayList<>();
        JSONArray array = data.optJSONArray("trackingUrls");
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }
}
