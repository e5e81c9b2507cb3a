package com.tg.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata for DeviceItem: the stored fields of a device of the device list.
 * The ids here must agree with the model that MyObjectBox builds.
 */
public final class DeviceItem_ implements EntityInfo<DeviceItem> {

    public static final String __ENTITY_NAME = "DeviceItem";
    public static final int __ENTITY_ID = 2;
    public static final Class<DeviceItem> __ENTITY_CLASS = DeviceItem.class;
    public static final String __DB_NAME = "DeviceItem";
    public static final CursorFactory<DeviceItem> __CURSOR_FACTORY = new DeviceItemCursor.Factory();

    @Internal
    static final DeviceItemIdGetter __ID_GETTER = new DeviceItemIdGetter();

    /** Stays above the properties: static fields initialise in text order. */
    public final static DeviceItem_ __INSTANCE = new DeviceItem_();

    public final static Property<DeviceItem> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DeviceItem> uuid =
            new Property<>(__INSTANCE, 1, 2, String.class, "uuid");

    public final static Property<DeviceItem> name =
            new Property<>(__INSTANCE, 2, 3, String.class, "name");

    public final static Property<DeviceItem> device_type =
            new Property<>(__INSTANCE, 3, 4, String.class, "device_type");

    public final static Property<DeviceItem> image_path =
            new Property<>(__INSTANCE, 4, 5, String.class, "image_path");

    public final static Property<DeviceItem> p2p_id =
            new Property<>(__INSTANCE, 5, 6, String.class, "p2p_id");

    public final static Property<DeviceItem> p2p_platform =
            new Property<>(__INSTANCE, 6, 7, String.class, "p2p_platform");

    public final static Property<DeviceItem> p2p_type =
            new Property<>(__INSTANCE, 7, 8, String.class, "p2p_type");

    public final static Property<DeviceItem> password =
            new Property<>(__INSTANCE, 8, 9, String.class, "password");

    public final static Property<DeviceItem> des_key =
            new Property<>(__INSTANCE, 9, 10, String.class, "des_key");

    public final static Property<DeviceItem> firmware_id =
            new Property<>(__INSTANCE, 10, 11, String.class, "firmware_id");

    public final static Property<DeviceItem> current_version =
            new Property<>(__INSTANCE, 11, 12, String.class, "current_version");

    public final static Property<DeviceItem> current_version_code =
            new Property<>(__INSTANCE, 12, 13, String.class, "current_version_code");

    public final static Property<DeviceItem> timezone =
            new Property<>(__INSTANCE, 13, 14, String.class, "timezone");

    public final static Property<DeviceItem> attrs =
            new Property<>(__INSTANCE, 14, 15, String.class, "attrs");

    public final static Property<DeviceItem> abilities =
            new Property<>(__INSTANCE, 15, 16, String.class, "abilities");

    public final static Property<DeviceItem> ext_attrs =
            new Property<>(__INSTANCE, 16, 17, String.class, "ext_attrs");

    public final static Property<DeviceItem> iccid =
            new Property<>(__INSTANCE, 17, 18, String.class, "iccid");

    public final static Property<DeviceItem> start_time =
            new Property<>(__INSTANCE, 18, 19, long.class, "start_time");

    public final static Property<DeviceItem> update_status =
            new Property<>(__INSTANCE, 19, 20, String.class, "update_status");

    public final static Property<DeviceItem> tg_relay =
            new Property<>(__INSTANCE, 20, 21, String.class, "tg_relay");

    public final static Property<DeviceItem> tgwebrtc2 =
            new Property<>(__INSTANCE, 21, 22, String.class, "tgwebrtc2");

    public final static Property<DeviceItem> connect_way =
            new Property<>(__INSTANCE, 22, 23, String.class, "connect_way");

    public final static Property<DeviceItem> country =
            new Property<>(__INSTANCE, 23, 24, String.class, "country");

    public final static Property<DeviceItem> city =
            new Property<>(__INSTANCE, 24, 25, String.class, "city");

    public final static Property<DeviceItem> countryCode =
            new Property<>(__INSTANCE, 25, 26, String.class, "countryCode");

    public final static Property<DeviceItem> category =
            new Property<>(__INSTANCE, 26, 27, String.class, "category");

    public final static Property<DeviceItem> foreignServiceHook =
            new Property<>(__INSTANCE, 27, 28, String.class, "foreignServiceHook");

    public final static Property<DeviceItem> foreign_iccid_notice =
            new Property<>(__INSTANCE, 28, 29, String.class, "foreign_iccid_notice");

    public final static Property<DeviceItem> aiStorageType =
            new Property<>(__INSTANCE, 29, 30, String.class, "aiStorageType");

    public final static Property<DeviceItem> deviceCameraClawTypeValue =
            new Property<>(__INSTANCE, 30, 31, String.class, "deviceCameraClawTypeValue");

    public final static Property<DeviceItem> spName =
            new Property<>(__INSTANCE, 31, 32, String.class, "spName");

    public final static Property<DeviceItem> orderUrl =
            new Property<>(__INSTANCE, 32, 33, String.class, "orderUrl");

    public final static Property<DeviceItem> mode =
            new Property<>(__INSTANCE, 33, 34, String.class, "mode");

    public final static Property<DeviceItem> orderId =
            new Property<>(__INSTANCE, 34, 35, int.class, "orderId");

    public final static Property<DeviceItem> is_online =
            new Property<>(__INSTANCE, 35, 36, int.class, "is_online");

    public final static Property<DeviceItem> is_open =
            new Property<>(__INSTANCE, 36, 37, int.class, "is_open");

    public final static Property<DeviceItem> is_upgrade =
            new Property<>(__INSTANCE, 37, 38, int.class, "is_upgrade");

    public final static Property<DeviceItem> bind_type =
            new Property<>(__INSTANCE, 38, 39, int.class, "bind_type");

    public final static Property<DeviceItem> actived =
            new Property<>(__INSTANCE, 39, 40, int.class, "actived");

    public final static Property<DeviceItem> gps_model =
            new Property<>(__INSTANCE, 40, 41, int.class, "gps_model");

    public final static Property<DeviceItem> preconnect =
            new Property<>(__INSTANCE, 41, 42, int.class, "preconnect");

    public final static Property<DeviceItem> qoe =
            new Property<>(__INSTANCE, 42, 43, int.class, "qoe");

    public final static Property<DeviceItem> low_battery =
            new Property<>(__INSTANCE, 43, 44, int.class, "low_battery");

    public final static Property<DeviceItem> charging =
            new Property<>(__INSTANCE, 44, 45, int.class, "charging");

    public final static Property<DeviceItem> sdFullTag =
            new Property<>(__INSTANCE, 45, 46, int.class, "sdFullTag");

    public final static Property<DeviceItem> hdFullTag =
            new Property<>(__INSTANCE, 46, 47, int.class, "hdFullTag");

    public final static Property<DeviceItem> upgradeStatus =
            new Property<>(__INSTANCE, 47, 48, int.class, "upgradeStatus");

    public final static Property<DeviceItem> unReadCount =
            new Property<>(__INSTANCE, 48, 49, int.class, "unReadCount");

    public final static Property<DeviceItem> itemType =
            new Property<>(__INSTANCE, 49, 50, int.class, "itemType");

    public final static Property<DeviceItem> notice =
            new Property<>(__INSTANCE, 50, 51, int.class, "notice");

    public final static Property<DeviceItem> randomAd =
            new Property<>(__INSTANCE, 51, 52, long.class, "randomAd");

    public final static Property<DeviceItem> showMsgCount =
            new Property<>(__INSTANCE, 52, 53, int.class, "showMsgCount");

    public final static Property<DeviceItem> updated_at =
            new Property<>(__INSTANCE, 53, 54, long.class, "updated_at");

    public final static Property<DeviceItem> callTime =
            new Property<>(__INSTANCE, 54, 55, long.class, "callTime");

    public final static Property<DeviceItem> lat =
            new Property<>(__INSTANCE, 55, 56, double.class, "lat");

    public final static Property<DeviceItem> lng =
            new Property<>(__INSTANCE, 56, 57, double.class, "lng");

    public final static Property<DeviceItem> speed =
            new Property<>(__INSTANCE, 57, 58, double.class, "speed");

    public final static Property<DeviceItem> has_doorlock_pwd =
            new Property<>(__INSTANCE, 58, 59, boolean.class, "has_doorlock_pwd");

    public final static Property<DeviceItem> disable_card_video =
            new Property<>(__INSTANCE, 59, 60, boolean.class, "disable_card_video");

    public final static Property<DeviceItem> support_wxvoip =
            new Property<>(__INSTANCE, 60, 61, boolean.class, "support_wxvoip");

    public final static Property<DeviceItem> suportWechat =
            new Property<>(__INSTANCE, 61, 62, boolean.class, "suportWechat");

    public final static Property<DeviceItem> is_support_storage_service =
            new Property<>(__INSTANCE, 62, 63, boolean.class, "is_support_storage_service");

    public final static Property<DeviceItem> should_show_super_ai =
            new Property<>(__INSTANCE, 63, 64, boolean.class, "should_show_super_ai");

    public final static Property<DeviceItem> show_cloud_video =
            new Property<>(__INSTANCE, 64, 65, boolean.class, "show_cloud_video");

    public final static Property<DeviceItem> haveStorage =
            new Property<>(__INSTANCE, 65, 66, boolean.class, "haveStorage");

    public final static Property<DeviceItem> useServiceIcon =
            new Property<>(__INSTANCE, 66, 67, boolean.class, "useServiceIcon");

    public final static Property<DeviceItem> useWifiActivityServiceIcon =
            new Property<>(__INSTANCE, 67, 68, boolean.class, "useWifiActivityServiceIcon");

    public final static Property<DeviceItem> showSentry =
            new Property<>(__INSTANCE, 68, 69, boolean.class, "showSentry");

    public final static Property<DeviceItem> showUnRead =
            new Property<>(__INSTANCE, 69, 70, boolean.class, "showUnRead");

    public final static Property<DeviceItem> isLifeLongDevice =
            new Property<>(__INSTANCE, 70, 71, boolean.class, "isLifeLongDevice");

    @SuppressWarnings("unchecked")
    public final static Property<DeviceItem>[] __ALL_PROPERTIES = new Property[]{
            id,
            uuid,
            name,
            device_type,
            image_path,
            p2p_id,
            p2p_platform,
            p2p_type,
            password,
            des_key,
            firmware_id,
            current_version,
            current_version_code,
            timezone,
            attrs,
            abilities,
            ext_attrs,
            iccid,
            start_time,
            update_status,
            tg_relay,
            tgwebrtc2,
            connect_way,
            country,
            city,
            countryCode,
            category,
            foreignServiceHook,
            foreign_iccid_notice,
            aiStorageType,
            deviceCameraClawTypeValue,
            spName,
            orderUrl,
            mode,
            orderId,
            is_online,
            is_open,
            is_upgrade,
            bind_type,
            actived,
            gps_model,
            preconnect,
            qoe,
            low_battery,
            charging,
            sdFullTag,
            hdFullTag,
            upgradeStatus,
            unReadCount,
            itemType,
            notice,
            randomAd,
            showMsgCount,
            updated_at,
            callTime,
            lat,
            lng,
            speed,
            has_doorlock_pwd,
            disable_card_video,
            support_wxvoip,
            suportWechat,
            is_support_storage_service,
            should_show_super_ai,
            show_cloud_video,
            haveStorage,
            useServiceIcon,
            useWifiActivityServiceIcon,
            showSentry,
            showUnRead,
            isLifeLongDevice
    };

    public final static Property<DeviceItem> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<DeviceItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DeviceItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DeviceItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DeviceItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DeviceItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class DeviceItemIdGetter implements IdGetter<DeviceItem> {
        @Override
        public long getId(DeviceItem object) {
            return object.id;
        }
    }
}
