/*
 * Supplies ObjectBox with the metadata it needs to store DeviceSettingsInfo objects: the entity id
 * and names, one Property descriptor per stored field, how to read an object's id, and how to
 * create cursors. Each Property pairs an ordinal (its position in __ALL_PROPERTIES) with a
 * separate property id, so the two numbers often differ. Every EntityInfo getter returns one of
 * the static constants. Query code can use the public Property fields directly.
 */
package com.tg.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Stateless: every EntityInfo method returns a static constant, so __INSTANCE can be shared
 * freely.
 */
public final class DeviceSettingsInfo_ implements EntityInfo<DeviceSettingsInfo> {

    /**
     * Entity id within the ObjectBox model; returned by getEntityId and must match the model the
     * store was built from.
     */
    public static final int __ENTITY_ID = 4;
    /**
     * The stored name is the same as the entity name, so getDbName and getEntityName return equal
     * strings.
     */
    public static final String __DB_NAME = "DeviceSettingsInfo";
    public static final String __ENTITY_NAME = "DeviceSettingsInfo";
    public static final Class<DeviceSettingsInfo> __ENTITY_CLASS = DeviceSettingsInfo.class;
    /**
     * Builds the DeviceSettingsInfoCursor objects that do the actual reads and writes for this
     * entity.
     */
    public static final CursorFactory<DeviceSettingsInfo> __CURSOR_FACTORY = new DeviceSettingsInfoCursor.Factory();
    /**
     * Package-private because it is only reached through getIdGetter.
     */
    static final DeviceSettingsInfoIdGetter __ID_GETTER = new DeviceSettingsInfoIdGetter();
    /**
     * Must be declared before the Property fields, because static initializers run in textual
     * order and each Property takes __INSTANCE; declared later, they would all receive null.
     */
    public static final DeviceSettingsInfo_ __INSTANCE = new DeviceSettingsInfo_();

    /**
     * Arguments are entity, ordinal, property id, Java type and name; the id property also passes
     * true to mark it as the id and "id" as its stored name. Its ordinal is 0 but its property id
     * is 21, so the two numbering schemes cannot be swapped.
     */
    public static final Property<DeviceSettingsInfo> id = new Property<>(__INSTANCE, 0, 21, long.class, "id", true, "id");
    /**
     * Up to doubleLight (ordinal 18) the ordinal and the property id are the same number.
     */
    public static final Property<DeviceSettingsInfo> deviceID = new Property<>(__INSTANCE, 1, 1, long.class, "deviceID");
    public static final Property<DeviceSettingsInfo> current_version_code = new Property<>(__INSTANCE, 2, 2, String.class, "current_version_code");
    public static final Property<DeviceSettingsInfo> firmware_id = new Property<>(__INSTANCE, 3, 3, String.class, "firmware_id");
    public static final Property<DeviceSettingsInfo> uuid = new Property<>(__INSTANCE, 4, 4, String.class, "uuid");
    public static final Property<DeviceSettingsInfo> free = new Property<>(__INSTANCE, 5, 5, int.class, "free");
    public static final Property<DeviceSettingsInfo> total = new Property<>(__INSTANCE, 6, 6, int.class, "total");
    public static final Property<DeviceSettingsInfo> mode = new Property<>(__INSTANCE, 7, 7, String.class, "mode");
    public static final Property<DeviceSettingsInfo> version = new Property<>(__INSTANCE, 8, 8, String.class, "version");
    public static final Property<DeviceSettingsInfo> vendor = new Property<>(__INSTANCE, 9, 9, String.class, "vendor");
    public static final Property<DeviceSettingsInfo> envMode = new Property<>(__INSTANCE, 10, 10, int.class, "envMode");
    public static final Property<DeviceSettingsInfo> quality = new Property<>(__INSTANCE, 11, 11, int.class, "quality");
    public static final Property<DeviceSettingsInfo> recordType = new Property<>(__INSTANCE, 12, 12, int.class, "recordType");
    public static final Property<DeviceSettingsInfo> videoMode = new Property<>(__INSTANCE, 13, 13, int.class, "videoMode");
    public static final Property<DeviceSettingsInfo> timezone = new Property<>(__INSTANCE, 14, 14, String.class, "timezone");
    public static final Property<DeviceSettingsInfo> nightVision = new Property<>(__INSTANCE, 15, 15, int.class, "nightVision");
    public static final Property<DeviceSettingsInfo> autoTracking = new Property<>(__INSTANCE, 16, 16, int.class, "autoTracking");
    public static final Property<DeviceSettingsInfo> doubleLightMode = new Property<>(__INSTANCE, 17, 17, int.class, "doubleLightMode");
    public static final Property<DeviceSettingsInfo> doubleLight = new Property<>(__INSTANCE, 18, 18, int.class, "doubleLight");
    /**
     * From here on the ordinals follow declaration order while the property ids do not: ordinal 19
     * here carries property id 22.
     */
    public static final Property<DeviceSettingsInfo> cloudResolution = new Property<>(__INSTANCE, 19, 22, int.class, "cloudResolution");
    public static final Property<DeviceSettingsInfo> microphoneOn = new Property<>(__INSTANCE, 20, 23, int.class, "microphoneOn");
    /**
     * Ordinal 21 carries property id 46, far above its neighbours, so the property id cannot be
     * inferred from a field's position.
     */
    public static final Property<DeviceSettingsInfo> timeLapseRecordOn = new Property<>(__INSTANCE, 21, 46, int.class, "timeLapseRecordOn");
    public static final Property<DeviceSettingsInfo> buzzerOn = new Property<>(__INSTANCE, 22, 24, int.class, "buzzerOn");
    /**
     * Ordinal 23 carries property id 20, lower than the ids around it.
     */
    public static final Property<DeviceSettingsInfo> updated_at = new Property<>(__INSTANCE, 23, 20, long.class, "updated_at");
    public static final Property<DeviceSettingsInfo> sleepTime = new Property<>(__INSTANCE, 24, 25, long.class, "sleepTime");
    public static final Property<DeviceSettingsInfo> areaAlarmPlanTime = new Property<>(__INSTANCE, 25, 26, String.class, "areaAlarmPlanTime");
    public static final Property<DeviceSettingsInfo> sensitivityLevel = new Property<>(__INSTANCE, 26, 29, int.class, "sensitivityLevel");
    /**
     * Property id 47 sits between ordinals 26 and 28, which carry property ids 29 and 30.
     */
    public static final Property<DeviceSettingsInfo> carParkingMonitoringSensitivityLevel = new Property<>(__INSTANCE, 27, 47, int.class, "carParkingMonitoringSensitivityLevel");
    public static final Property<DeviceSettingsInfo> device_type = new Property<>(__INSTANCE, 28, 30, String.class, "device_type");
    public static final Property<DeviceSettingsInfo> batteryPower = new Property<>(__INSTANCE, 29, 32, int.class, "batteryPower");
    public static final Property<DeviceSettingsInfo> recordStream = new Property<>(__INSTANCE, 30, 33, boolean.class, "recordStream");
    public static final Property<DeviceSettingsInfo> max_awake_time = new Property<>(__INSTANCE, 31, 34, int.class, "max_awake_time");
    public static final Property<DeviceSettingsInfo> speakerVolume = new Property<>(__INSTANCE, 32, 35, int.class, "speakerVolume");
    public static final Property<DeviceSettingsInfo> pir = new Property<>(__INSTANCE, 33, 36, int.class, "pir");
    public static final Property<DeviceSettingsInfo> alarmLightOn = new Property<>(__INSTANCE, 34, 37, int.class, "alarmLightOn");
    public static final Property<DeviceSettingsInfo> ledStatusOn = new Property<>(__INSTANCE, 35, 38, int.class, "ledStatusOn");
    public static final Property<DeviceSettingsInfo> aiOn = new Property<>(__INSTANCE, 36, 39, int.class, "aiOn");
    /**
     * The only float property in this entity.
     */
    public static final Property<DeviceSettingsInfo> zoomPos = new Property<>(__INSTANCE, 37, 40, float.class, "zoomPos");
    public static final Property<DeviceSettingsInfo> doubleLightNight = new Property<>(__INSTANCE, 38, 41, int.class, "doubleLightNight");
    public static final Property<DeviceSettingsInfo> sensitivity = new Property<>(__INSTANCE, 39, 42, int.class, "sensitivity");
    public static final Property<DeviceSettingsInfo> isSupportPresetPoint = new Property<>(__INSTANCE, 40, 43, boolean.class, "isSupportPresetPoint");
    public static final Property<DeviceSettingsInfo> isDefenceAudioClosed = new Property<>(__INSTANCE, 41, 44, boolean.class, "isDefenceAudioClosed");
    /**
     * Stored as a raw byte array.
     */
    public static final Property<DeviceSettingsInfo> motionDetect = new Property<>(__INSTANCE, 42, 45, byte[].class, "motionDetect");
    /**
     * Property id 48 is the highest in use, matching the note above __ALL_PROPERTIES; the next new
     * property would take 49.
     */
    public static final Property<DeviceSettingsInfo> bodyDetectionFrame = new Property<>(__INSTANCE, 43, 48, int.class, "bodyDetectionFrame");

    @Override
    public Class<DeviceSettingsInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DeviceSettingsInfo>[] getAllProperties() {
        // The array is declared after every Property field, so it is filled only after they are
        // initialized and contains no nulls. Its index of each entry equals that Property's
        // ordinal.
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DeviceSettingsInfo> getIdProperty() {
        // Same object as __ID_PROPERTY.
        return id;
    }

    @Override
    public IdGetter<DeviceSettingsInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DeviceSettingsInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the public id field directly, so the object passed in must not be null.
     */
    static final class DeviceSettingsInfoIdGetter implements IdGetter<DeviceSettingsInfo> {
        @Override
        public long getId(DeviceSettingsInfo object) {
            return object.id;
        }
    }

    /** Properties highest used id: 48 */
    public static final Property<DeviceSettingsInfo>[] __ALL_PROPERTIES = new Property[]{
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
            timeLapseRecordOn,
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
            pir,
            alarmLightOn,
            ledStatusOn,
            aiOn,
            zoomPos,
            doubleLightNight,
            sensitivity,
            isSupportPresetPoint,
            isDefenceAudioClosed,
            motionDetect,
            bodyDetectionFrame,
    };

    /**
     * Alias of id for callers that look the id property up by this name.
     */
    public static final Property<DeviceSettingsInfo> __ID_PROPERTY = id;

}
