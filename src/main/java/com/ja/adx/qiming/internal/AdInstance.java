package com.ja.adx.qiming.internal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端返回的单条广告素材。
 */
public class AdInstance {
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
}
