/*
 * Describes the DeviceFeature entity to ObjectBox: its class, names, model entity id, id getter,
 * cursor factory and one Property per stored field. Each Property pairs an ordinal, its position
 * in __ALL_PROPERTIES, with a model id. DeviceFeatureCursor reads those model ids to tag values
 * during put, and code elsewhere can use the same constants to refer to fields. The overridden
 * getters only return static fields, so __INSTANCE is the single object shared by the store and
 * the cursor. Static fields initialize in textual order, so __INSTANCE comes before the properties
 * that receive it, and __ALL_PROPERTIES comes after them.
 */
package com.tg.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DeviceFeature". Can be used for QueryBuilder and for referencing properties.
 */
public final class DeviceFeature_ implements EntityInfo<DeviceFeature> {

    public static final Class<DeviceFeature> __ENTITY_CLASS = DeviceFeature.class;

    public static final String __DB_NAME = "DeviceFeature";

    /**
     * Model id of the entity itself; it is separate from the property ids below and is what
     * getEntityId reports.
     */
    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "DeviceFeature";

    /**
     * Store-facing entry point for opening DeviceFeatureCursor instances on this entity.
     */
    public static final CursorFactory<DeviceFeature> __CURSOR_FACTORY = new DeviceFeatureCursor.Factory();

    /**
     * Package-private so DeviceFeatureCursor can reuse it as its ID_GETTER.
     */
    static final DeviceFeatureIdGetter __ID_GETTER = new DeviceFeatureIdGetter();

    /**
     * Must stay above the Property fields, because each of them receives __INSTANCE in its
     * constructor.
     */
    public final static DeviceFeature_ __INSTANCE = new DeviceFeature_();

    /**
     * Arguments are the owning entity info, the ordinal, the model id, the Java type and the field
     * name. Only this property adds the id flag and a column name, and __ID_PROPERTY refers back
     * to it.
     */
    public final static Property<DeviceFeature> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * From here on, ordinal and model id differ. uuid is ordinal 1 but model id 6, so
     * DeviceFeatureCursor.__ID_uuid holds 6.
     */
    public final static Property<DeviceFeature> uuid = new Property<>(__INSTANCE, 1, 6, String.class, "uuid");

    public final static Property<DeviceFeature> autoTracking = new Property<>(__INSTANCE, 2, 2, boolean.class, "autoTracking");

    public final static Property<DeviceFeature> supportPTZ = new Property<>(__INSTANCE, 3, 3, boolean.class, "supportPTZ");

    /**
     * Model ids do not follow declaration order: watchPos is ordinal 4 but has model id 48, the
     * largest id in this list.
     */
    public final static Property<DeviceFeature> watchPos = new Property<>(__INSTANCE, 4, 48, boolean.class, "watchPos");

    public final static Property<DeviceFeature> dayNight = new Property<>(__INSTANCE, 5, 4, boolean.class, "dayNight");

    public final static Property<DeviceFeature> doubleLight = new Property<>(__INSTANCE, 6, 5, boolean.class, "doubleLight");

    public final static Property<DeviceFeature> supportMicrophone = new Property<>(__INSTANCE, 7, 7, boolean.class, "supportMicrophone");

    public final static Property<DeviceFeature> supportBuzzer = new Property<>(__INSTANCE, 8, 8, boolean.class, "supportBuzzer");

    public final static Property<DeviceFeature> supportMotionDetect = new Property<>(__INSTANCE, 9, 9, boolean.class, "supportMotionDetect");

    public final static Property<DeviceFeature> supportCapDefence = new Property<>(__INSTANCE, 10, 10, boolean.class, "supportCapDefence");

    public final static Property<DeviceFeature> supportZoom = new Property<>(__INSTANCE, 11, 11, boolean.class, "supportZoom");

    public final static Property<DeviceFeature> support2Lenses = new Property<>(__INSTANCE, 12, 12, boolean.class, "support2Lenses");

    /**
     * Like the other String properties, it is written through put's string slots, with id 0 sent
     * when the value is null.
     */
    public final static Property<DeviceFeature> zoomMode = new Property<>(__INSTANCE, 13, 13, String.class, "zoomMode");

    public final static Property<DeviceFeature> supportCloseDevice = new Property<>(__INSTANCE, 14, 14, boolean.class, "supportCloseDevice");

    public final static Property<DeviceFeature> supportAlarmBell = new Property<>(__INSTANCE, 15, 15, boolean.class, "supportAlarmBell");

    public final static Property<DeviceFeature> supportPbrate = new Property<>(__INSTANCE, 16, 16, boolean.class, "supportPbrate");

    public final static Property<DeviceFeature> supportAlarmTone = new Property<>(__INSTANCE, 17, 17, boolean.class, "supportAlarmTone");

    public final static Property<DeviceFeature> supportDetectZone = new Property<>(__INSTANCE, 18, 18, boolean.class, "supportDetectZone");

    /**
     * The stored value is keyed by model id 46, not by its ordinal 19, even though its neighbours
     * use 18 and 19.
     */
    public final static Property<DeviceFeature> supportDetectZoneVisible = new Property<>(__INSTANCE, 19, 46, boolean.class, "supportDetectZoneVisible");

    public final static Property<DeviceFeature> supportMultiChannels = new Property<>(__INSTANCE, 20, 19, boolean.class, "supportMultiChannels");

    public final static Property<DeviceFeature> isDriveRec = new Property<>(__INSTANCE, 21, 20, boolean.class, "isDriveRec");

    public final static Property<DeviceFeature> isSupportCarParkingMonitor = new Property<>(__INSTANCE, 22, 45, boolean.class, "isSupportCarParkingMonitor");

    public final static Property<DeviceFeature> recordConf = new Property<>(__INSTANCE, 23, 21, boolean.class, "recordConf");

    public final static Property<DeviceFeature> supportTimeLapse = new Property<>(__INSTANCE, 24, 43, boolean.class, "supportTimeLapse");

    public final static Property<DeviceFeature> supportSpeaker = new Property<>(__INSTANCE, 25, 22, boolean.class, "supportSpeaker");

    public final static Property<DeviceFeature> supportSpeakerTune = new Property<>(__INSTANCE, 26, 23, boolean.class, "supportSpeakerTune");

    public final static Property<DeviceFeature> supportMicrophoneTune = new Property<>(__INSTANCE, 27, 24, boolean.class, "supportMicrophoneTune");

    public final static Property<DeviceFeature> supportAlarmLight = new Property<>(__INSTANCE, 28, 25, boolean.class, "supportAlarmLight");

    public final static Property<DeviceFeature> supportPIR = new Property<>(__INSTANCE, 29, 26, boolean.class, "supportPIR");

    public final static Property<DeviceFeature> supportStatusLed = new Property<>(__INSTANCE, 30, 27, boolean.class, "supportStatusLed");

    public final static Property<DeviceFeature> supportFHD = new Property<>(__INSTANCE, 31, 28, boolean.class, "supportFHD");

    /**
     * String property carried in put's first batch together with uuid, zoomMode and capDefence.
     */
    public final static Property<DeviceFeature> supportResolutionsData = new Property<>(__INSTANCE, 32, 29, String.class, "supportResolutionsData");

    /**
     * Ordinal 33 with model id 38: ordinal and id again diverge, so any lookup by id has to go
     * through this field rather than assume a position.
     */
    public final static Property<DeviceFeature> supportAiSwitch = new Property<>(__INSTANCE, 33, 38, boolean.class, "supportAiSwitch");

    public final static Property<DeviceFeature> supportDormant = new Property<>(__INSTANCE, 34, 31, boolean.class, "supportDormant");

    public final static Property<DeviceFeature> isBatteryCam = new Property<>(__INSTANCE, 35, 44, boolean.class, "isBatteryCam");

    public final static Property<DeviceFeature> supportMicrophoneMuteable = new Property<>(__INSTANCE, 36, 32, boolean.class, "supportMicrophoneMuteable");

    public final static Property<DeviceFeature> supportIpConfig = new Property<>(__INSTANCE, 37, 40, boolean.class, "supportIpConfig");

    public final static Property<DeviceFeature> supportPTZ2 = new Property<>(__INSTANCE, 38, 35, boolean.class, "supportPTZ2");

    /**
     * The only float property; put writes it through the single float slot of its first mixed
     * batch.
     */
    public final static Property<DeviceFeature> zoomPos = new Property<>(__INSTANCE, 39, 36, float.class, "zoomPos");

    /**
     * The only int property; put places it in a long slot of the same mixed batch.
     */
    public final static Property<DeviceFeature> currentPlayer = new Property<>(__INSTANCE, 40, 37, int.class, "currentPlayer");

    public final static Property<DeviceFeature> capDefence = new Property<>(__INSTANCE, 41, 39, String.class, "capDefence");

    public final static Property<DeviceFeature> dayNightAuto = new Property<>(__INSTANCE, 42, 42, boolean.class, "dayNightAuto");

    /**
     * Last ordinal, 43; it is the one string put sends in the mixed batch rather than the
     * all-string batch.
     */
    public final static Property<DeviceFeature> capAI = new Property<>(__INSTANCE, 43, 47, String.class, "capAI");

    /**
     * The array order must equal the ordinals 0 through 43, since each ordinal is a position here
     * and getAllProperties hands out this array. It is declared after every property it lists.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DeviceFeature>[] __ALL_PROPERTIES = new Property[]{
            id,
            uuid,
            autoTracking,
            supportPTZ,
            watchPos,
            dayNight,
            doubleLight,
            supportMicrophone,
            supportBuzzer,
            supportMotionDetect,
            supportCapDefence,
            supportZoom,
            support2Lenses,
            zoomMode,
            supportCloseDevice,
            supportAlarmBell,
            supportPbrate,
            supportAlarmTone,
            supportDetectZone,
            supportDetectZoneVisible,
            supportMultiChannels,
            isDriveRec,
            isSupportCarParkingMonitor,
            recordConf,
            supportTimeLapse,
            supportSpeaker,
            supportSpeakerTune,
            supportMicrophoneTune,
            supportAlarmLight,
            supportPIR,
            supportStatusLed,
            supportFHD,
            supportResolutionsData,
            supportAiSwitch,
            supportDormant,
            isBatteryCam,
            supportMicrophoneMuteable,
            supportIpConfig,
            supportPTZ2,
            zoomPos,
            currentPlayer,
            capDefence,
            dayNightAuto,
            capAI
    };

    /**
     * Same object as id; getIdProperty returns it.
     */
    public final static Property<DeviceFeature> __ID_PROPERTY = id;

    @Override
    public Class<DeviceFeature> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<DeviceFeature>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DeviceFeature> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DeviceFeature> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DeviceFeature> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the public id field directly. It serves both getIdGetter and, through ID_GETTER,
     * DeviceFeatureCursor.getId.
     */
    static final class DeviceFeatureIdGetter implements IdGetter<DeviceFeature> {
        @Override
        public long getId(DeviceFeature object) {
            return object.id;
        }
    }

}
