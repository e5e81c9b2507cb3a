package com.tg.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata for DeviceSettingsInfo: the cached settings of one device.
 * The ids here must agree with the model that MyObjectBox builds.
 */
public final class DeviceSettingsInfo_ implements EntityInfo<DeviceSettingsInfo> {

    public static final String __ENTITY_NAME = "DeviceSettingsInfo";
    public static final int __ENTITY_ID = 4;
    public static final Class<DeviceSettingsInfo> __ENTITY_CLASS = DeviceSettingsInfo.class;
    public static final String __DB_NAME = "DeviceSettingsInfo";
    public static final CursorFactory<DeviceSettingsInfo> __CURSOR_FACTORY = new DeviceSettingsInfoCursor.Factory();

    @Internal
    static final DeviceSettingsInfoIdGetter __ID_GETTER = new DeviceSettingsInfoIdGetter();

    /** Stays above the properties: static fields initialise in text order. */
    public final static DeviceSettingsInfo_ __INSTANCE = new DeviceSettingsInfo_();

    public final static Property<DeviceSettingsInfo> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DeviceSettingsInfo> deviceID =
            new Property<>(__INSTANCE, 1, 2, long.class, "deviceID");

    public final static Property<DeviceSettingsInfo> current_version_code =
            new Property<>(__INSTANCE, 2, 3, String.class, "current_version_code");

    public final static Property<DeviceSettingsInfo> firmware_id =
            new Property<>(__INSTANCE, 3, 4, String.class, "firmware_id");

    public final static Property<DeviceSettingsInfo> uuid =
            new Property<>(__INSTANCE, 4, 5, String.class, "uuid");

    public final static Property<DeviceSettingsInfo> free =
            new Property<>(__INSTANCE, 5, 6, int.class, "free");

    public final static Property<DeviceSettingsInfo> total =
            new Property<>(__INSTANCE, 6, 7, int.class, "total");

    public final static Property<DeviceSettingsInfo> mode =
            new Property<>(__INSTANCE, 7, 8, String.class, "mode");

    public final static Property<DeviceSettingsInfo> version =
            new Property<>(__INSTANCE, 8, 9, String.class, "version");

    public final static Property<DeviceSettingsInfo> vendor =
            new Property<>(__INSTANCE, 9, 10, String.class, "vendor");

    public final static Property<DeviceSettingsInfo> envMode =
            new Property<>(__INSTANCE, 10, 11, int.class, "envMode");

    public final static Property<DeviceSettingsInfo> quality =
            new Property<>(__INSTANCE, 11, 12, int.class, "quality");

    public final static Property<DeviceSettingsInfo> recordType =
            new Property<>(__INSTANCE, 12, 13, int.class, "recordType");

    public final static Property<DeviceSettingsInfo> videoMode =
            new Property<>(__INSTANCE, 13, 14, int.class, "videoMode");

    public final static Property<DeviceSettingsInfo> timezone =
            new Property<>(__INSTANCE, 14, 15, String.class, "timezone");

    public final static Property<DeviceSettingsInfo> nightVision =
            new Property<>(__INSTANCE, 15, 16, int.class, "nightVision");

    public final static Property<DeviceSettingsInfo> autoTracking =
            new Property<>(__INSTANCE, 16, 17, int.class, "autoTracking");

    public final static Property<DeviceSettingsInfo> doubleLightMode =
            new Property<>(__INSTANCE, 17, 18, int.class, "doubleLightMode");

    public final static Property<DeviceSettingsInfo> doubleLight =
            new Property<>(__INSTANCE, 18, 19, int.class, "doubleLight");

    public final static Property<DeviceSettingsInfo> cloudResolution =
            new Property<>(__INSTANCE, 19, 20, int.class, "cloudResolution");

    public final static Property<DeviceSettingsInfo> microphoneOn =
            new Property<>(__INSTANCE, 20, 21, int.class, "microphoneOn");

    public final static Property<DeviceSettingsInfo> buzzerOn =
            new Property<>(__INSTANCE, 21, 22, int.class, "buzzerOn");

    public final static Property<DeviceSettingsInfo> updated_at =
            new Property<>(__INSTANCE, 22, 23, long.class, "updated_at");

    public final static Property<DeviceSettingsInfo> sleepTime =
            new Property<>(__INSTANCE, 23, 24, long.class, "sleepTime");

    public final static Property<DeviceSettingsInfo> areaAlarmPlanTime =
            new Property<>(__INSTANCE, 24, 25, String.class, "areaAlarmPlanTime");

    public final static Property<DeviceSettingsInfo> sensitivityLevel =
            new Property<>(__INSTANCE, 25, 26, int.class, "sensitivityLevel");

    public final static Property<DeviceSettingsInfo> carParkingMonitoringSensitivityLevel =
            new Property<>(__INSTANCE, 26, 27, int.class, "carParkingMonitoringSensitivityLevel");

    public final static Property<DeviceSettingsInfo> device_type =
            new Property<>(__INSTANCE, 27, 28, String.class, "device_type");

    public final static Property<DeviceSettingsInfo> batteryPower =
            new Property<>(__INSTANCE, 28, 29, int.class, "batteryPower");

    public final static Property<DeviceSettingsInfo> recordStream =
            new Property<>(__INSTANCE, 29, 30, byte.class, "recordStream");

    public final static Property<DeviceSettingsInfo> max_awake_time =
            new Property<>(__INSTANCE, 30, 31, int.class, "max_awake_time");

    public final static Property<DeviceSettingsInfo> speakerVolume =
            new Property<>(__INSTANCE, 31, 32, int.class, "speakerVolume");

    public final static Property<DeviceSettingsInfo> micVolume =
            new Property<>(__INSTANCE, 32, 33, int.class, "micVolume");

    public final static Property<DeviceSettingsInfo> pir =
            new Property<>(__INSTANCE, 33, 34, int.class, "pir");

    public final static Property<DeviceSettingsInfo> alarmLightOn =
            new Property<>(__INSTANCE, 34, 35, int.class, "alarmLightOn");

    public final static Property<DeviceSettingsInfo> ledStatusOn =
            new Property<>(__INSTANCE, 35, 36, int.class, "ledStatusOn");

    public final static Property<DeviceSettingsInfo> aiMask =
            new Property<>(__INSTANCE, 36, 37, int.class, "aiMask");

    public final static Property<DeviceSettingsInfo> aiOn =
            new Property<>(__INSTANCE, 37, 38, int.class, "aiOn");

    public final static Property<DeviceSettingsInfo> zoomPos =
            new Property<>(__INSTANCE, 38, 39, float.class, "zoomPos");

    public final static Property<DeviceSettingsInfo> doubleLightNight =
            new Property<>(__INSTANCE, 39, 40, int.class, "doubleLightNight");

    public final static Property<DeviceSettingsInfo> sensitivity =
            new Property<>(__INSTANCE, 40, 41, int.class, "sensitivity");

    public final static Property<DeviceSettingsInfo> isSupportPresetPoint =
            new Property<>(__INSTANCE, 41, 42, boolean.class, "isSupportPresetPoint");

    public final static Property<DeviceSettingsInfo> isDefenceAudioClosed =
            new Property<>(__INSTANCE, 42, 43, boolean.class, "isDefenceAudioClosed");

    public final static Property<DeviceSettingsInfo> motionDetect =
            new Property<>(__INSTANCE, 43, 44, byte[].class, "motionDetect");

    public final static Property<DeviceSettingsInfo> motionDetect1 =
            new Property<>(__INSTANCE, 44, 45, byte[].class, "motionDetect1");

    public final static Property<DeviceSettingsInfo> motionDetect2 =
            new Property<>(__INSTANCE, 45, 46, byte[].class, "motionDetect2");

    public final static Property<DeviceSettingsInfo> motionDetect3 =
            new Property<>(__INSTANCE, 46, 47, byte[].class, "motionDetect3");

    public final static Property<DeviceSettingsInfo> bodyDetectionFrame =
            new Property<>(__INSTANCE, 47, 48, int.class, "bodyDetectionFrame");

    public final static Property<DeviceSettingsInfo> supportTemper =
            new Property<>(__INSTANCE, 48, 49, boolean.class, "supportTemper");

    public final static Property<DeviceSettingsInfo> supportHumidity =
            new Property<>(__INSTANCE, 49, 50, boolean.class, "supportHumidity");

    public final static Property<DeviceSettingsInfo> zoomPos2 =
            new Property<>(__INSTANCE, 50, 51, float.class, "zoomPos2");

    public final static Property<DeviceSettingsInfo> zoomPos3 =
            new Property<>(__INSTANCE, 51, 52, float.class, "zoomPos3");

    public final static Property<DeviceSettingsInfo> zoomPos4 =
            new Property<>(__INSTANCE, 52, 53, float.class, "zoomPos4");

    public final static Property<DeviceSettingsInfo> quality2 =
            new Property<>(__INSTANCE, 53, 54, int.class, "quality2");

    public final static Property<DeviceSettingsInfo> quality3 =
            new Property<>(__INSTANCE, 54, 55, int.class, "quality3");

    public final static Property<DeviceSettingsInfo> quality4 =
            new Property<>(__INSTANCE, 55, 56, int.class, "quality4");

    public final static Property<DeviceSettingsInfo> noMedia =
            new Property<>(__INSTANCE, 56, 57, boolean.class, "noMedia");

    public final static Property<DeviceSettingsInfo> maxPresetPoint =
            new Property<>(__INSTANCE, 57, 58, int.class, "maxPresetPoint");

    public final static Property<DeviceSettingsInfo> maxTracks =
            new Property<>(__INSTANCE, 58, 59, int.class, "maxTracks");

    public final static Property<DeviceSettingsInfo> tracksType =
            new Property<>(__INSTANCE, 59, 60, int.class, "tracksType");

    public final static Property<DeviceSettingsInfo> orderId =
            new Property<>(__INSTANCE, 60, 61, int.class, "orderId");

    public final static Property<DeviceSettingsInfo> deviceBroadcast =
            new Property<>(__INSTANCE, 61, 62, int.class, "deviceBroadcast");

    public final static Property<DeviceSettingsInfo> signalLevel =
            new Property<>(__INSTANCE, 62, 63, int.class, "signalLevel");

    public final static Property<DeviceSettingsInfo> batteryLevel =
            new Property<>(__INSTANCE, 63, 64, int.class, "batteryLevel");

    public final static Property<DeviceSettingsInfo> waterLevelMonitoringOpened =
            new Property<>(__INSTANCE, 64, 65, boolean.class, "waterLevelMonitoringOpened");

    public final static Property<DeviceSettingsInfo> timeLapseRecordOn =
            new Property<>(__INSTANCE, 65, 66, int.class, "timeLapseRecordOn");

    @SuppressWarnings("unchecked")
    public final static Property<DeviceSettingsInfo>[] __ALL_PROPERTIES = new Property[]{
            id,
            deviceID,
            current_version_code,
            firmware_id,
            uuid,
            free,
            total,
            mode,
            version,
            vendor,
            envMode,
            quality,
            recordType,
            videoMode,
            timezone,
            nightVision,
            autoTracking,
            doubleLightMode,
            doubleLight,
            cloudResolution,
            microphoneOn,
            buzzerOn,
            updated_at,
            sleepTime,
            areaAlarmPlanTime,
            sensitivityLevel,
            carParkingMonitoringSensitivityLevel,
            device_type,
            batteryPower,
            recordStream,
            max_awake_time,
            speakerVolume,
            micVolume,
            pir,
            alarmLightOn,
            ledStatusOn,
            aiMask,
            aiOn,
            zoomPos,
            doubleLightNight,
            sensitivity,
            isSupportPresetPoint,
            isDefenceAudioClosed,
            motionDetect,
            motionDetect1,
            motionDetect2,
            motionDetect3,
            bodyDetectionFrame,
            supportTemper,
            supportHumidity,
            zoomPos2,
            zoomPos3,
            zoomPos4,
            quality2,
            quality3,
            quality4,
            noMedia,
            maxPresetPoint,
            maxTracks,
            tracksType,
            orderId,
            deviceBroadcast,
            signalLevel,
            batteryLevel,
            waterLevelMonitoringOpened,
            timeLapseRecordOn
    };

    public final static Property<DeviceSettingsInfo> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<DeviceSettingsInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DeviceSettingsInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DeviceSettingsInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DeviceSettingsInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DeviceSettingsInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class DeviceSettingsInfoIdGetter implements IdGetter<DeviceSettingsInfo> {
        @Override
        public long getId(DeviceSettingsInfo object) {
            return object.id;
        }
    }
}
