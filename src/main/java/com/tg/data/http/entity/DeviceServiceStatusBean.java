/*
 * Maps one device's service status response through Gson: SerializedName binds JSON keys to
 * camel-case fields, and the other fields match by their own names. A static helper fills a
 * missing storage entry from animal recognition data across a map of these beans. toString prints
 * most of the fields.
 */
package com.tg.data.http.entity;

import androidx.annotation.NonNull;

import com.welveto.custom.base.AiSeviceInfo;
import com.welveto.custom.base.CarServerData;
import com.welveto.custom.base.DeviceNoticeBean;
import com.welveto.custom.base.DeviceServiceV2Bean;
import com.welveto.custom.base.ServiceInfo;
import com.welveto.custom.base.WXVoIPServerData;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class DeviceServiceStatusBean {
    public DeviceServiceBoughtStatusBean bought;
    public ServiceInfo storage;
    /**
     * Read separately from storage, though setStorageFromAnimalRecognition may copy this reference
     * into storage.
     */
    @SerializedName("animal_recognition")
    public ServiceInfo animalRecognition;
    public AiSeviceInfo ai;
    public AiSeviceInfo sim;
    public CarServerData car;
    public WXVoIPServerData wx_voip;
    public DeviceNoticeBean notice;
    public boolean need_auth;
    public boolean about_to_expire;
    public boolean is_online;
    public boolean is_directional;

    /**
     * When the JSON lacks a key, the initializer value such as false stays, because the class has
     * an implicit no-arg constructor that Gson can use.
     */
    @SerializedName("is_life_long_device")
    public boolean isLifeLongDevice = false;

    public boolean is_super_ai;

    public String foreign_service_hook;
    public boolean show_cloud_video = false;

    @SerializedName("device_service_v2")
    public DeviceServiceV2Bean deviceServiceV2;

    public boolean is_support_storage_service = false;
    @SerializedName("use_wifi_activity_service_icon")
    public boolean useWifiActivityServiceIcon = false;
    @SerializedName("show_sentry")
    public boolean showSentry = false;
    /**
     * The JSON key show_msg carries a count rather than a flag; it defaults to 0.
     */
    @SerializedName("show_msg")
    public int showMsgCount = 0;
    public String foreign_iccid_notice;

    @SerializedName("use_service_icon")
    public boolean useServiceIcon;
    @SerializedName("have_storage")
    public boolean haveStorage;
    /**
     * The JSON key is the same camel-case name as the field.
     */
    @SerializedName("deviceCameraClawTypeValue")
    public String deviceCameraClawTypeValue;

    @SerializedName("icon_entrance_list")
    public List<IconEntranceBean> iconEntranceBeans;

    @SerializedName("service_status")
    public List<ServiceStatusBean> serviceStatusBeans;

    @SerializedName("ai_storage_type")
    public String aiStorageType;

    /**
     * Changes beans in place: each non-null bean with no storage but with animalRecognition gets
     * storage set to that same object, so both fields then share one ServiceInfo. A null map and
     * null entries are skipped, and a bean that already has storage keeps it.
     */
    public static void setStorageFromAnimalRecognition(HashMap<String, DeviceServiceStatusBean> deviceServiceStatusBeanHashMap) {
        if (deviceServiceStatusBeanHashMap != null) {
            for (DeviceServiceStatusBean bean : deviceServiceStatusBeanHashMap.values()) {
                if (bean != null && bean.storage == null && bean.animalRecognition != null) {
                    bean.storage = bean.animalRecognition;
                }
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out deviceServiceV2, foreign_iccid_notice, useServiceIcon, haveStorage,
        // iconEntranceBeans, serviceStatusBeans and aiStorageType.
        return "DeviceServiceStatusBean{" +
                "bought=" + bought +
                ", storage=" + storage +
                ", animalRecognition=" + animalRecognition +
                ", ai=" + ai +
                ", sim=" + sim +
                ", car=" + car +
                ", wx_voip=" + wx_voip +
                ", notice=" + notice +
                ", need_auth=" + need_auth +
                ", about_to_expire=" + about_to_expire +
                ", is_online=" + is_online +
                ", is_directional=" + is_directional +
                ", is_life_long_device=" + isLifeLongDevice +
                ", is_super_ai=" + is_super_ai +
                ", foreign_service_hook=" + foreign_service_hook +
                ", show_cloud_video=" + show_cloud_video +
                ", is_support_storage_service=" + is_support_storage_service +
                ", useWifiActivityServiceIcon=" + useWifiActivityServiceIcon +
                ", showSentry=" + showSentry +
                ", showMsgCount=" + showMsgCount +
                ", deviceCameraClawTypeValue='" + deviceCameraClawTypeValue + '\'' +
                '}';
    }
}
