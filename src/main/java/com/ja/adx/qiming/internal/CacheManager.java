package com.ja.adx.qiming.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.ja.adx.qiming.QiMingADXSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 广告素材缓存：响应体存为文件，每个缓存键的条目（文件名、出价、过期时刻、是否可用）存在偏好文件中。
 */
public class CacheManager {
    public static final String PREFS = "qiming_material_cache";
    public static volatile CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public Context context() {
        return QiMingADXSDK.getInstance().getContext();
    }

    public File dir() {
        File dir = new File(context().getCacheDir(), "qiming_material");
        dir.mkdirs();
        return dir;
    }

    public SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public JSONArray entries(String cacheKey) {
        try {
            return new JSONArray(prefs().getString(cacheKey, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * @param expireTime 有效时长，单位秒
     * @return 素材文件名
     */
    public synchronized String saveMaterial(String cacheKey, String material, int bidPrice, long expireTime) {
        try {
            String fileName = HashUtils.hash(cacheKey + System.nanoTime());
            FileOutputStream out = new FileOutputStream(new File(dir(), fileName));
            try {
                out.write(material.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            JSONObject entry = new JSONObject();
            entry.put("fileName", fileName);
            entry.put("bidPrice", bidPrice);
            entry.put("expireAt", System.currentTimeMillis() + expireTime * 1000);
            entry.put("available", true);
            JSONArray entries = entries(cacheKey);
            entries.put(entry);
            prefs().edit().putString(cacheKey, entries.toString()).apply();
            return fileName;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    public void markCacheShown(String cacheKey, String fileName) {
        setCacheState(cacheKey, fileName, Boolean.FALSE);
    }

    public synchronized void setCacheState(String cacheKey, String fileName, Boolean available) {
        try {
            JSONArray entries = entries(cacheKey);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry.optString("fileName").equals(fileName)) {
                    entry.put("available", available);
                }
            }
            prefs().edit().putString(cacheKey, entries.toString()).apply();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * 取出价最高的可用且未过期的缓存；过期条目与其文件被删除。
     *
     * @return 含 disk_cache_key_material 与 disk_cache_key_fileName 的对象，没有可用缓存时为 null
     */
    public synchronized JSONObject getCacheInfo(String cacheKey) {
        try {
            JSONArray entries = entries(cacheKey);
            JSONArray kept = new JSONArray();
            JSONObject best = null;
            long now = System.currentTimeMillis();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                File file = new File(dir(), entry.optString("fileName"));
                if (entry.optLong("expireAt") <= now || !file.exists()) {
                    file.delete();
                    continue;
                }
                kept.put(entry);
                if (entry.optBoolean("available")
                        && (best == null || entry.optInt("bidPrice") > best.optInt("bidPrice"))) {
                    best = entry;
                }
            }
            prefs().edit().putString(cacheKey, kept.toString()).apply();
            if (best == null) {
                return null;
            }
            File file = new File(dir(), best.optString("fileName"));
            JSONObject info = new JSONObject();
            info.put("disk_cache_key_material", HttpResponseBase.read(new FileInputStream(file), "UTF-8"));
            info.put("disk_cache_key_fileName", best.optString("fileName"));
            return info;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
