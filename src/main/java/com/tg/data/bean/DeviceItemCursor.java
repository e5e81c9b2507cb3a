package com.tg.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for a device of the device list: writes one entity as the property values that DeviceItem_ names.
 */
public final class DeviceItemCursor extends Cursor<DeviceItem> {
    private final static DeviceItem_.DeviceItemIdGetter ID_GETTER = DeviceItem_.__ID_GETTER;

    private final static int __ID_uuid = DeviceItem_.uuid.id;
    private final static int __ID_name = DeviceItem_.name.id;
    private final static int __ID_device_type = DeviceItem_.device_type.id;
    private final static int __ID_image_path = DeviceItem_.image_path.id;
    private final static int __ID_p2p_id = DeviceItem_.p2p_id.id;
    private final static int __ID_p2p_platform = DeviceItem_.p2p_platform.id;
    private final static int __ID_p2p_type = DeviceItem_.p2p_type.id;
    private final static int __ID_password = DeviceItem_.password.id;
    private final static int __ID_des_key = DeviceItem_.des_key.id;
    private final static int __ID_firmware_id = DeviceItem_.firmware_id.id;
    private final static int __ID_current_version = DeviceItem_.current_version.id;
    private final static int __ID_current_version_code = DeviceItem_.current_version_code.id;
    private final static int __ID_timezone = DeviceItem_.timezone.id;
    private final static int __ID_attrs = DeviceItem_.attrs.id;
    private final static int __ID_abilities = DeviceItem_.abilities.id;
    private final static int __ID_ext_attrs = DeviceItem_.ext_attrs.id;
    private final static int __ID_iccid = DeviceItem_.iccid.id;
    private final static int __ID_start_time = DeviceItem_.start_time.id;
    private final static int __ID_update_status = DeviceItem_.update_status.id;
    private final static int __ID_tg_relay = DeviceItem_.tg_relay.id;
    private final static int __ID_tgwebrtc2 = DeviceItem_.tgwebrtc2.id;
    private final static int __ID_connect_way = DeviceItem_.connect_way.id;
    private final static int __ID_country = DeviceItem_.country.id;
    private final static int __ID_city = DeviceItem_.city.id;
    private final static int __ID_countryCode = DeviceItem_.countryCode.id;
    private final static int __ID_category = DeviceItem_.category.id;
    private final static int __ID_foreignServiceHook = DeviceItem_.foreignServiceHook.id;
    private final static int __ID_foreign_iccid_notice = DeviceItem_.foreign_iccid_notice.id;
    private final static int __ID_aiStorageType = DeviceItem_.aiStorageType.id;
    private final static int __ID_deviceCameraClawTypeValue = DeviceItem_.deviceCameraClawTypeValue.id;
    private final static int __ID_spName = DeviceItem_.spName.id;
    private final static int __ID_orderUrl = DeviceItem_.orderUrl.id;
    private final static int __ID_mode = DeviceItem_.mode.id;
    private final static int __ID_orderId = DeviceItem_.orderId.id;
    private final static int __ID_is_online = DeviceItem_.is_online.id;
    private final static int __ID_is_open = DeviceItem_.is_open.id;
    private final static int __ID_is_upgrade = DeviceItem_.is_upgrade.id;
    private final static int __ID_bind_type = DeviceItem_.bind_type.id;
    private final static int __ID_actived = DeviceItem_.actived.id;
    private final static int __ID_gps_model = DeviceItem_.gps_model.id;
    private final static int __ID_preconnect = DeviceItem_.preconnect.id;
    private final static int __ID_qoe = DeviceItem_.qoe.id;
    private final static int __ID_low_battery = DeviceItem_.low_battery.id;
    private final static int __ID_charging = DeviceItem_.charging.id;
    private final static int __ID_sdFullTag = DeviceItem_.sdFullTag.id;
    private final static int __ID_hdFullTag = DeviceItem_.hdFullTag.id;
    private final static int __ID_upgradeStatus = DeviceItem_.upgradeStatus.id;
    private final static int __ID_unReadCount = DeviceItem_.unReadCount.id;
    private final static int __ID_itemType = DeviceItem_.itemType.id;
    private final static int __ID_notice = DeviceItem_.notice.id;
    private final static int __ID_randomAd = DeviceItem_.randomAd.id;
    private final static int __ID_showMsgCount = DeviceItem_.showMsgCount.id;
    private final static int __ID_updated_at = DeviceItem_.updated_at.id;
    private final static int __ID_callTime = DeviceItem_.callTime.id;
    private final static int __ID_lat = DeviceItem_.lat.id;
    private final static int __ID_lng = DeviceItem_.lng.id;
    private final static int __ID_speed = DeviceItem_.speed.id;
    private final static int __ID_has_doorlock_pwd = DeviceItem_.has_doorlock_pwd.id;
    private final static int __ID_disable_card_video = DeviceItem_.disable_card_video.id;
    private final static int __ID_support_wxvoip = DeviceItem_.support_wxvoip.id;
    private final static int __ID_suportWechat = DeviceItem_.suportWechat.id;
    private final static int __ID_is_support_storage_service = DeviceItem_.is_support_storage_service.id;
    private final static int __ID_should_show_super_ai = DeviceItem_.should_show_super_ai.id;
    private final static int __ID_show_cloud_video = DeviceItem_.show_cloud_video.id;
    private final static int __ID_haveStorage = DeviceItem_.haveStorage.id;
    private final static int __ID_useServiceIcon = DeviceItem_.useServiceIcon.id;
    private final static int __ID_useWifiActivityServiceIcon = DeviceItem_.useWifiActivityServiceIcon.id;
    private final static int __ID_showSentry = DeviceItem_.showSentry.id;
    private final static int __ID_showUnRead = DeviceItem_.showUnRead.id;
    private final static int __ID_isLifeLongDevice = DeviceItem_.isLifeLongDevice.id;

    @Override
    public final long getId(DeviceItem entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(DeviceItem entity) {
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        String name = entity.name;
        int __id_name = name != null ? __ID_name : 0;
        String device_type = entity.device_type;
        int __id_device_type = device_type != null ? __ID_device_type : 0;
        String image_path = entity.image_path;
        int __id_image_path = image_path != null ? __ID_image_path : 0;
        String p2p_id = entity.p2p_id;
        int __id_p2p_id = p2p_id != null ? __ID_p2p_id : 0;
        String p2p_platform = entity.p2p_platform;
        int __id_p2p_platform = p2p_platform != null ? __ID_p2p_platform : 0;
        String p2p_type = entity.p2p_type;
        int __id_p2p_type = p2p_type != null ? __ID_p2p_type : 0;
        String password = entity.password;
        int __id_password = password != null ? __ID_password : 0;
        String des_key = entity.des_key;
        int __id_des_key = des_key != null ? __ID_des_key : 0;
        String firmware_id = entity.firmware_id;
        int __id_firmware_id = firmware_id != null ? __ID_firmware_id : 0;
        String current_version = entity.current_version;
        int __id_current_version = current_version != null ? __ID_current_version : 0;
        String current_version_code = entity.current_version_code;
        int __id_current_version_code = current_version_code != null ? __ID_current_version_code : 0;
        String timezone = entity.timezone;
        int __id_timezone = timezone != null ? __ID_timezone : 0;
        String attrs = entity.attrs;
        int __id_attrs = attrs != null ? __ID_attrs : 0;
        String abilities = entity.abilities;
        int __id_abilities = abilities != null ? __ID_abilities : 0;
        String ext_attrs = entity.ext_attrs;
        int __id_ext_attrs = ext_attrs != null ? __ID_ext_attrs : 0;
        String iccid = entity.iccid;
        int __id_iccid = iccid != null ? __ID_iccid : 0;
        String update_status = entity.update_status;
        int __id_update_status = update_status != null ? __ID_update_status : 0;
        String tg_relay = entity.tg_relay;
        int __id_tg_relay = tg_relay != null ? __ID_tg_relay : 0;
        String tgwebrtc2 = entity.tgwebrtc2;
        int __id_tgwebrtc2 = tgwebrtc2 != null ? __ID_tgwebrtc2 : 0;
        String connect_way = entity.connect_way;
        int __id_connect_way = connect_way != null ? __ID_connect_way : 0;
        String country = entity.country;
        int __id_country = country != null ? __ID_country : 0;
        String city = entity.city;
        int __id_city = city != null ? __ID_city : 0;
        String countryCode = entity.countryCode;
        int __id_countryCode = countryCode != null ? __ID_countryCode : 0;
        String category = entity.category;
        int __id_category = category != null ? __ID_category : 0;
        String foreignServiceHook = entity.foreignServiceHook;
        int __id_foreignServiceHook = foreignServiceHook != null ? __ID_foreignServiceHook : 0;
        String foreign_iccid_notice = entity.foreign_iccid_notice;
        int __id_foreign_iccid_notice = foreign_iccid_notice != null ? __ID_foreign_iccid_notice : 0;
        String aiStorageType = entity.aiStorageType;
        int __id_aiStorageType = aiStorageType != null ? __ID_aiStorageType : 0;
        String deviceCameraClawTypeValue = entity.deviceCameraClawTypeValue;
        int __id_deviceCameraClawTypeValue = deviceCameraClawTypeValue != null ? __ID_deviceCameraClawTypeValue : 0;
        String spName = entity.spName;
        int __id_spName = spName != null ? __ID_spName : 0;
        String orderUrl = entity.orderUrl;
        int __id_orderUrl = orderUrl != null ? __ID_orderUrl : 0;
        String mode = entity.mode;
        int __id_mode = mode != null ? __ID_mode : 0;
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id_uuid, uuid, __id_name, name, __id_device_type, device_type, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_image_path, image_path, __id_p2p_id, p2p_id, __id_p2p_platform, p2p_platform, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_p2p_type, p2p_type, __id_password, password, __id_des_key, des_key, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_firmware_id, firmware_id, __id_current_version, current_version, __id_current_version_code, current_version_code, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_timezone, timezone, __id_attrs, attrs, __id_abilities, abilities, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_ext_attrs, ext_attrs, __id_iccid, iccid, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_update_status, update_status, __id_tg_relay, tg_relay, __id_tgwebrtc2, tgwebrtc2, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_connect_way, connect_way, __id_country, country, __id_city, city, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_countryCode, countryCode, __id_category, category, __id_foreignServiceHook, foreignServiceHook, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_foreign_iccid_notice, foreign_iccid_notice, __id_aiStorageType, aiStorageType, __id_deviceCameraClawTypeValue, deviceCameraClawTypeValue, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_spName, spName, __id_orderUrl, orderUrl, __id_mode, mode, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_randomAd, entity.randomAd, __ID_updated_at, entity.updated_at, __ID_callTime, entity.callTime, __ID_orderId, entity.orderId, __ID_is_online, entity.is_online, __ID_is_open, entity.is_open, 0, 0, __ID_lat, entity.lat);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_is_upgrade, entity.is_upgrade, __ID_bind_type, entity.bind_type, __ID_actived, entity.actived, __ID_gps_model, entity.gps_model, __ID_preconnect, entity.preconnect, __ID_qoe, entity.qoe, 0, 0, __ID_lng, entity.lng);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_low_battery, entity.low_battery, __ID_charging, entity.charging, __ID_sdFullTag, entity.sdFullTag, __ID_hdFullTag, entity.hdFullTag, __ID_upgradeStatus, entity.upgradeStatus, __ID_unReadCount, entity.unReadCount, 0, 0, __ID_speed, entity.speed);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_itemType, entity.itemType, __ID_notice, entity.notice, __ID_showMsgCount, entity.showMsgCount, __ID_has_doorlock_pwd, entity.has_doorlock_pwd ? 1 : 0, __ID_disable_card_video, entity.disable_card_video ? 1 : 0, __ID_support_wxvoip, entity.support_wxvoip ? 1 : 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_suportWechat, entity.suportWechat ? 1 : 0, __ID_is_support_storage_service, entity.is_support_storage_service ? 1 : 0, __ID_should_show_super_ai, entity.should_show_super_ai ? 1 : 0, __ID_show_cloud_video, entity.show_cloud_video ? 1 : 0, __ID_haveStorage, entity.haveStorage ? 1 : 0, __ID_useServiceIcon, entity.useServiceIcon ? 1 : 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_useWifiActivityServiceIcon, entity.useWifiActivityServiceIcon ? 1 : 0, __ID_start_time, entity.start_time, 0, 0, __ID_showSentry, entity.showSentry ? 1 : 0, __ID_showUnRead, entity.showUnRead ? 1 : 0, __ID_isLifeLongDevice, entity.isLifeLongDevice ? 1 : 0, 0, 0, 0, 0);
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<DeviceItem> {
        @Override
        public Cursor<DeviceItem> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DeviceItemCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public DeviceItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeviceItem_.__INSTANCE, boxStore);
    }
}
