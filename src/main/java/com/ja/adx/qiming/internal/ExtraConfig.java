/*
 * Holds two JSON objects of per-platform settings, a status flag and two untyped lists, each
 * filled through plain setters. getExtraString and getConfigString read the same two-level shape:
 * an object keyed by platform name, then a string key, falling back to that platform's "default"
 * entry. isReady is true only after status has been set to 1.
 */
package com.ja.adx.qiming.internal;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class ExtraConfig {
    public JSONObject extraJson;
    public JSONObject configJson;
    public int status = 0;
    public List itemList;
    public List dataList;
    public void setStatus(int status) {
        this.status = status;
    }
    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public boolean isReady() {
        return status == 1;
    }

    public void setItemList(List itemList) {
        this.itemList = itemList;
    }

    public void setExtraJson(JSONObject jsonObject) {
        extraJson = jsonObject;
    }
    public void setConfigJson(JSONObject jsonObject) {
        configJson = jsonObject;
    }
    public List getDataList() {
        return dataList;
    }
    public List getItemList() {
        return itemList;
    }

    /**
     * 获取extra内string，取不到时使用该平台的 "default" 值
     */
    public String getExtraString(String platformName, String keyName) {
        // Stays empty when extraJson is null, the platform object is missing, or neither the key
        // nor "default" holds a value. optString gives an empty string for absent keys, so an
        // empty or missing keyName goes straight to "default".
        String configStr = "";
        if (extraJson != null) {
            JSONObject platform = extraJson.optJSONObject(platformName);
            if (platform != null) {
                if (!TextUtils.isEmpty(keyName)) {
                    configStr = platform.optString(keyName);
                }
                if (TextUtils.isEmpty(configStr)) {
                    configStr = platform.optString("default");
                }
            }
        }
        return configStr;
    }

    /**
     * Same lookup as getExtraString, but against configJson. Example: configJson
     * {"p":{"default":"a"}} with platform "p" and key "k" returns "a", because "k" is absent.
     */
    public String getConfigString(String platformName, String keyName) {
        String configStr = "";
        if (configJson != null) {
            JSONObject platform = configJson.optJSONObject(platformName);
            if (platform != null) {
                if (!TextUtils.isEmpty(keyName)) {
                    configStr = platform.optString(keyName);
                }
                if (TextUtils.isEmpty(configStr)) {
                    configStr = platform.optString("default");
                }
            }
        }
        return configStr;
    }
}
