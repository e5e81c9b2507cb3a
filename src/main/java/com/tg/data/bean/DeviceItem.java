package com.tg.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brirolin.core.data.structure.Device;
import com.brirolin.feature.data.structure.DeviceBasicResp;
import com.brirolin.feature.data.structure.DeviceShareTarget;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.ServiceStatusBean;
import com.tg.data.http.entity.ServiceStatusData;
import com.welveto.custom.base.AiSeviceInfo;
import com.welveto.custom.base.CarServerData;
import com.welveto.custom.base.DeviceNoticeBean;
import com.welveto.custom.base.ServiceBought;
import com.welveto.custom.base.ServiceInfo;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * One device of the user's device list: the server's device JSON (Gson names), the service state
 * merged in from the service-status query, and a few list-only values. ObjectBox stores the plain
 * fields; the nested service objects are transient and come from the server each time.
 */
@Entity
public class DeviceItem implements Parcelable {
    private static final Gson GSON = new Gson();

    /** Where a service status list is shown. */
    public enum ServiceStatusSource {
        DEVICE_CARD, DEVICE_SETTING
    }

    /** The server's device id; ObjectBox keeps it as given. */
    @Id(assignable = true)
    public long id;
    public String uuid;
    public String name;
    public String device_type;
    public String image_path;
    public String p2p_id;
    public String p2p_platform;
    public String p2p_type;
    public String password;
    public String des_key;
    public String firmware_id;
    public String current_version;
    public String current_version_code;
    public String timezone;
    public String attrs;
    public String abilities;
    public String ext_attrs;
    public String iccid;
    public long start_time;
    public String update_status;
    public String tg_relay;
    public String tgwebrtc2;
    public String connect_way;
    public String country;
    public String city;
    @SerializedName("country_code")
    public String countryCode;
    public String category;
    @SerializedName("foreign_service_hook")
    public String foreignServiceHook;
    public String foreign_iccid_notice;
    @SerializedName("ai_storage_type")
    public String aiStorageType;
    public String deviceCameraClawTypeValue;
    public String spName;
    public String orderUrl;
    /** The device's model name. */
    public String mode;
    public int orderId;
    public int is_online;
    public int is_open;
    public int is_upgrade;
    /** 1 for the owner's own device, anything else for a shared one. */
    public int bind_type = 1;
    public int actived;
    public int gps_model;
    public int preconnect;
    public int qoe = -1;
    public int low_battery;
    public int charging;
    public int sdFullTag;
    public int hdFullTag;
    public int upgradeStatus;
    public int unReadCount;
    public int itemType;
    /** 1 when the device has a notice the user has not seen. */
    public int notice;
    /** The place of an advert row among the list's rows. */
    public long randomAd;
    @SerializedName("show_msg")
    public int showMsgCount;
    public long updated_at;
    public long callTime;
    public double lat;
    public double lng;
    /** A car's speed at its last position. */
    public double speed;
    public boolean has_doorlock_pwd;
    public boolean disable_card_video;
    public boolean support_wxvoip;
    public boolean suportWechat;
    public boolean is_support_storage_service;
    public boolean should_show_super_ai;
    public boolean show_cloud_video;
    @SerializedName("have_storage")
    public boolean haveStorage;
    @SerializedName("use_service_icon")
    public boolean useServiceIcon;
    @SerializedName("use_wifi_activity_service_icon")
    public boolean useWifiActivityServiceIcon;
    @SerializedName("show_sentry")
    public boolean showSentry;
    public boolean showUnRead;
    @SerializedName("is_life_long_device")
    public boolean isLifeLongDevice;

    @Transient
    public ServiceInfo server_data;
    @Transient
    public CarServerData car_server_data;
    @Transient
    public AiSeviceInfo sim_server_data;
    @Transient
    public AiSeviceInfo ai_server_data;
    @Transient
    public ServiceBought server_bought;
    @Transient
    public DeviceNoticeBean device_notice;
    @Transient
    public DeviceBasicResp deviceBasicResp;
    @Transient
    public DeviceServiceStatusBean deviceServiceResp;
    @Transient
    public DeviceShareTarget bind;
    @Transient
    public DeviceShareTarget bind_pre;
    @Transient
    @SerializedName("icon_entrance_list")
    public List<IconEntranceBean> iconEntranceBeans;
    @Transient
    @SerializedName("service_status")
    public List<ServiceStatusBean> serviceStatusBeans;
    @Transient
    public TheaterEntrance theaterEntrance;
    /** The service status lines shown on the device's card. */
    @Transient
    public List<ServiceStatusData> serviceStatusOfDeviceCard;
    /** The service status lines shown at the top of the device list. */
    @Transient
    public List<ServiceStatusData> serviceStatusOfDeviceListTop;

    public DeviceItem() {
    }

    /**
     * The connection description of a device that the camera and media layers take: identity,
     * password, type, attributes and abilities, and the ICE servers its basic info names.
     */
    public static Device createBasicDevice(DeviceItem item) {
        if (item == null) {
            return null;
        }
        Device device = new Device();
        device.setId(item.id);
        device.setUuid(item.uuid);
        device.setName(item.name);
        device.setP2pId(item.p2p_id);
        device.setP2pType(item.p2p_type);
        device.setPassword(item.password);
        device.setDeviceType(item.device_type);
        device.setAttributes(item.attrs);
        device.setAbilities(item.abilities);
        if (item.deviceBasicResp != null) {
            device.setIceServers(item.deviceBasicResp.getIceServers());
        }
        return device;
    }

    /** Merges one entry of the service-status query into this device. */
    public void applyService(DeviceServiceStatusBean bean) {
        if (bean == null) {
            return;
        }
        server_data = bean.storage;
        ai_server_data = bean.ai;
        sim_server_data = bean.sim;
        car_server_data = bean.car;
        device_notice = bean.notice;
        if (bean.bought != null) {
            if (server_bought == null) {
                server_bought = new ServiceBought();
            }
            server_bought.server = bean.bought.storage ? 1 : 0;
            server_bought.car_server = bean.bought.car ? 1 : 0;
        }
        should_show_super_ai = bean.is_super_ai;
        foreignServiceHook = bean.foreign_service_hook;
        show_cloud_video = bean.show_cloud_video;
        is_support_storage_service = bean.is_support_storage_service;
        useWifiActivityServiceIcon = bean.useWifiActivityServiceIcon;
        useServiceIcon = bean.useServiceIcon;
        haveStorage = bean.haveStorage;
        showSentry = bean.showSentry;
        showMsgCount = bean.showMsgCount;
        foreign_iccid_notice = bean.foreign_iccid_notice;
        deviceCameraClawTypeValue = bean.deviceCameraClawTypeValue;
        iconEntranceBeans = bean.iconEntranceBeans;
        serviceStatusBeans = bean.serviceStatusBeans;
        aiStorageType = bean.aiStorageType;
        isLifeLongDevice = bean.isLifeLongDevice;
        serviceStatusOfDeviceCard = collectServiceStatusData(ServiceStatusData::isDeviceCard);
        serviceStatusOfDeviceListTop = collectServiceStatusData(ServiceStatusData::isDeviceListTop);
    }

    public boolean canConnect() {
        return !TextUtils.isEmpty(uuid) && is_open == 1;
    }

    public boolean isOnline() {
        return is_online == 1;
    }

    public boolean isShare() {
        return bind_type != 1;
    }

    public boolean isPreconnect() {
        return preconnect == 1;
    }

    public boolean isOversea() {
        return !TextUtils.isEmpty(countryCode) && !"cn".equalsIgnoreCase(countryCode);
    }

    public boolean isShowUnRead() {
        return showUnRead && !TextUtils.isEmpty(orderUrl);
    }

    public int getCustomerMessageCount() {
        return isShowUnRead() ? unReadCount : 0;
    }

    public boolean isSupportWechat() {
        return support_wxvoip || suportWechat;
    }

    public boolean isLockBell() {
        return DeviceTypeHelper.isLockBell(device_type);
    }

    public boolean is4GDevice() {
        return DeviceTypeHelper.is4GDevice(device_type);
    }

    public boolean isWifiDevice() {
        return DeviceTypeHelper.isWifiDevice(device_type);
    }

    public boolean isBatteryWifiDevice() {
        return DeviceTypeHelper.isBatteryWifiDevice(device_type);
    }

    public boolean isCar() {
        return DeviceTypeHelper.isCar(device_type);
    }

    public boolean isLamp() {
        return DeviceTypeHelper.isLamp(device_type);
    }

    public boolean isBirdFeeder() {
        return DeviceTypeHelper.isBirdFeeder(device_type);
    }

    public boolean is4GBirdFeederDevice() {
        return DeviceTypeHelper.isSimBirdFeeder(device_type);
    }

    public boolean is4GBirdFeederBatteryDevice() {
        return is4GBirdFeederDevice() && DeviceTypeHelper.isBattery(attrs) && !DeviceTypeHelper.isSolar(attrs);
    }

    public boolean is4GBirdFeederSolarDevice() {
        return is4GBirdFeederDevice() && DeviceTypeHelper.isSolar(attrs);
    }

    public boolean isActiveDoorBellDevice() {
        return DeviceTypeHelper.isActiveDoorBellDevice(device_type);
    }

    public boolean isPassiveDoorBellDevice() {
        return DeviceTypeHelper.isPassiveDoorBellDevice(device_type);
    }

    /** A car's primary (main) camera, as its attrs say. */
    public boolean isCarPrimary() {
        return !DeviceTypeHelper.isContains(attrs, "CarCamera", "secondary");
    }

    /** A car on the standard (non-VIP) car service level. */
    public boolean isStandard() {
        return car_server_data == null || TextUtils.isEmpty(car_server_data.level)
                || "standard".equalsIgnoreCase(car_server_data.level);
    }

    public String getConnectWay() {
        return connect_way;
    }

    public String getCategory() {
        return category;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public int getQoe() {
        return qoe;
    }

    public String getDeviceCameraClawTypeValue() {
        return deviceCameraClawTypeValue;
    }

    public DeviceNoticeBean getDevice_notice() {
        return device_notice;
    }

    public ServiceInfo getServer() {
        return server_data;
    }

    public AiSeviceInfo getSimServerData() {
        return sim_server_data;
    }

    public CarServerData getCarServerData() {
        return car_server_data;
    }

    public List<IconEntranceBean> getServices() {
        return iconEntranceBeans;
    }

    public boolean hasEntranceIcon() {
        return iconEntranceBeans != null && !iconEntranceBeans.isEmpty();
    }

    public IconEntranceBean findService(String serviceType) {
        if (iconEntranceBeans == null || serviceType == null) {
            return null;
        }
        for (IconEntranceBean bean : iconEntranceBeans) {
            if (bean != null && serviceType.equals(bean.getServiceType())) {
                return bean;
            }
        }
        return null;
    }

    public IconEntranceBean findServiceBySubType(String subServiceType) {
        if (iconEntranceBeans == null || subServiceType == null) {
            return null;
        }
        for (IconEntranceBean bean : iconEntranceBeans) {
            if (bean != null && subServiceType.equals(bean.getSubServiceType())) {
                return bean;
            }
        }
        return null;
    }

    private boolean serviceExpired(String serviceType) {
        IconEntranceBean bean = findService(serviceType);
        return bean != null && bean.isExpired();
    }

    private boolean serviceFreeReceive(String serviceType) {
        IconEntranceBean bean = findService(serviceType);
        return bean != null && bean.isFreeReceive();
    }

    public boolean isAISummaryServiceExpired() {
        return serviceExpired("CLOUD_SERVICE_AI_SUMMARY");
    }

    public boolean isAISummaryServiceFreeReceive() {
        return serviceFreeReceive("CLOUD_SERVICE_AI_SUMMARY");
    }

    public boolean isAISceneServiceExpired() {
        return serviceExpired("CLOUD_SERVICE_AI_MARKET");
    }

    public boolean isAISceneServiceFreeReceive() {
        return serviceFreeReceive("CLOUD_SERVICE_AI_MARKET");
    }

    public boolean isAnimalRecognitionServiceExpired() {
        return serviceExpired("CLOUD_SERVICE_ANIMAL_RECOGNITION");
    }

    public boolean isAnimalRecognitionServiceFreeReceive() {
        return serviceFreeReceive("CLOUD_SERVICE_ANIMAL_RECOGNITION");
    }

    public boolean isCloudStorageServiceExpired() {
        return serviceExpired("CLOUD_SERVICE_STORAGE");
    }

    public boolean isCloudStorageServiceFreeReceive() {
        return serviceFreeReceive("CLOUD_SERVICE_STORAGE");
    }

    public boolean isOutdoorServiceExpired() {
        return serviceExpired("CLOUD_SERVICE_OUTDOOR_SECURITY");
    }

    public boolean isOutdoorServiceServiceFreeReceive() {
        return serviceFreeReceive("CLOUD_SERVICE_OUTDOOR_SECURITY");
    }

    public boolean isCloudHighlightServiceExpired() {
        return serviceExpired("CLOUD_SERVICE_HIGHLIGHT");
    }

    public boolean isCarVipServiceExpired() {
        return serviceExpired("CLOUD_SERVICE_CAR");
    }

    /** Cloud sentry: the AI service entry is there (storage may or may not be). */
    public boolean isHasCloudSentryServer() {
        return ai_server_data != null || findService("CLOUD_SERVICE_AI") != null;
    }

    /** The server's flag that the sentry service is shown for this device. */
    public boolean isHasCloudSentryServerFlag() {
        return showSentry;
    }

    /** Sentry without cloud storage. */
    public boolean isOnlyAiSentryServer() {
        return isHasCloudSentryServer() && server_data == null && !haveStorage;
    }

    private List<ServiceStatusData> collectServiceStatusData(Predicate<ServiceStatusData> place) {
        if (serviceStatusBeans == null || serviceStatusBeans.isEmpty()) {
            return Collections.emptyList();
        }
        List<ServiceStatusData> result = new ArrayList<>();
        for (ServiceStatusBean bean : serviceStatusBeans) {
            if (bean == null || bean.getConfig() == null) {
                continue;
            }
            for (ServiceStatusData data : bean.getConfig()) {
                if (data != null && place.test(data)) {
                    result.add(data);
                }
            }
        }
        return result;
    }

    /** The service status lines the server placed on the device card or in the settings. */
    public List<ServiceStatusData> getServiceStatusDataCompat(ServiceStatusSource source) {
        return collectServiceStatusData(source == ServiceStatusSource.DEVICE_CARD
                ? ServiceStatusData::isDeviceCard : ServiceStatusData::isDeviceSetting);
    }

    /** A service entrance of the device is shown folded. */
    public boolean collapsed() {
        if (iconEntranceBeans == null) {
            return false;
        }
        for (IconEntranceBean bean : iconEntranceBeans) {
            if (bean != null && bean.getCollapsed()) {
                return true;
            }
        }
        return false;
    }

    public AiSeviceInfo getAiServerData() {
        return ai_server_data;
    }

    /** A 4G device whose data traffic is paid for its whole life. */
    public boolean isLifetimeTraffic() {
        return isLifeLongDevice;
    }

    /** Takes the resolution tags from the stored DeviceFeature of this device. */
    public void setResolutionFullTag() {
        DeviceFeature feature = DeviceFeatureObjectBox.queryDeviceFeature(uuid);
        if (feature != null) {
            setResolutionFullTag(feature.sdFullTag, feature.hdFullTag);
        }
    }

    public void setResolutionFullTag(int sdFullTag, int hdFullTag) {
        this.sdFullTag = sdFullTag;
        this.hdFullTag = hdFullTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this, DeviceItem.class));
    }

    public static final Creator<DeviceItem> CREATOR = new Creator<DeviceItem>() {
        @Override
        public DeviceItem createFromParcel(Parcel in) {
            return GSON.fromJson(in.readString(), DeviceItem.class);
        }

        @Override
        public DeviceItem[] newArray(int size) {
            return new DeviceItem[size];
        }
    };

    @Override
    public String toString() {
        return "DeviceItem{id=" + id + ", uuid='" + uuid + "', name='" + name + "', device_type='"
                + device_type + "', is_online=" + is_online + ", is_open=" + is_open + '}';
    }

    /** The text that call logs print for this device. */
    public String generateString() {
        return toString();
    }
}
