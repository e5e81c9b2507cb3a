/*
 * Describes the DeviceFeature entity to ObjectBox: one Property per stored field, each giving its
 * position, property id, Java type and name, together with the entity's names, entity id, cursor
 * factory and id getter. The store reads these through the EntityInfo getters at the bottom, and
 * callers build queries from the Property constants, as queryDeviceFeature does with uuid.equal.
 * Every member is static and created during class initialization, so order matters: __INSTANCE
 * comes before the properties that point at it, and __ALL_PROPERTIES comes after the properties it
 * lists.
 */
package com.tg.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DeviceFeature_ implements EntityInfo<DeviceFeature>{

    /**
     * getDbName returns this; it is the same string as __ENTITY_NAME, so both getters report
     * "DeviceFeature".
     */
    public static final String __DB_NAME = "DeviceFeature";

    /**
     * Reported by getEntityId; the store uses this number to identify the DeviceFeature entity.
     */
    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "DeviceFeature";

    /**
     * getEntityClass returns this class literal; it is the type the box is created for in
     * boxFor(DeviceFeature.class).
     */
    public static final Class<DeviceFeature> __ENTITY_CLASS = DeviceFeature.class;

    /**
     * One factory shared by every box and query for this entity; the store calls it to create
     * DeviceFeatureCursor objects that read and write DeviceFeature rows.
     */
    public static final CursorFactory<DeviceFeature> __CURSOR_FACTORY = new DeviceFeatureCursor.Factory();

    /**
     * A single stateless instance; getIdGetter returns it so the store can read an object's id
     * without reflection.
     */
    @Internal
    static final DeviceFeatureIdGetter __ID_GETTER = new DeviceFeatureIdGetter();

    /**
     * Must be declared above every Property, because static fields initialize top to bottom; below
     * them, each Property would receive a null owner.
     */
    public final static DeviceFeature_ __INSTANCE = new DeviceFeature_();

    /**
     * The seven-argument form marks this as the id property: position 0, property id 1, a long,
     * with "id" as both field name and database name; __ID_PROPERTY points here.
     */
    public static final Property<DeviceFeature> id
            = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * The String key that queryDeviceFeature matches with equal. From here through videocallchn
     * the property id is always the position plus one, e.g. position 1 gives id 2.
     */
    public static final Property<DeviceFeature> uuid
            = new Property<>(__INSTANCE, 1, 2, String.class, "uuid");

    /**
     * The first boolean flag; each flag below is matched and stored under its own property id, so
     * the position and the id both change when a property is inserted in the middle.
     */
    public static final Property<DeviceFeature> autoTracking
            = new Property<>(__INSTANCE, 2, 3, boolean.class, "autoTracking");

    public static final Property<DeviceFeature> watchPos
            = new Property<>(__INSTANCE, 3, 4, boolean.class, "watchPos");

    public static final Property<DeviceFeature> dayNight
            = new Property<>(__INSTANCE, 4, 5, boolean.class, "dayNight");

    public static final Property<DeviceFeature> doubleLight
            = new Property<>(__INSTANCE, 5, 6, boolean.class, "doubleLight");

    public static final Property<DeviceFeature> doubleLightDim
            = new Property<>(__INSTANCE, 6, 7, boolean.class, "doubleLightDim");

    public static final Property<DeviceFeature> doubleLightTimer
            = new Property<>(__INSTANCE, 7, 8, boolean.class, "doubleLightTimer");

    public static final Property<DeviceFeature> supportMicrophone
            = new Property<>(__INSTANCE, 8, 9, boolean.class, "supportMicrophone");

    public static final Property<DeviceFeature> supportBuzzer
            = new Property<>(__INSTANCE, 9, 10, boolean.class, "supportBuzzer");

    /**
     * Stored as a String, not a boolean, even though the names around it are flags; queries on it
     * compare text.
     */
    public static final Property<DeviceFeature> supportBuzzerMode
            = new Property<>(__INSTANCE, 10, 11, String.class, "supportBuzzerMode");

    public static final Property<DeviceFeature> supportMotionDetect
            = new Property<>(__INSTANCE, 11, 12, boolean.class, "supportMotionDetect");

    public static final Property<DeviceFeature> supportCapDefence
            = new Property<>(__INSTANCE, 12, 13, boolean.class, "supportCapDefence");

    public static final Property<DeviceFeature> supportZoom
            = new Property<>(__INSTANCE, 13, 14, boolean.class, "supportZoom");

    public static final Property<DeviceFeature> support2Lenses
            = new Property<>(__INSTANCE, 14, 15, boolean.class, "support2Lenses");

    /**
     * Another String among the flags; zoomMode2 to zoomMode4 at positions 61 to 63 repeat this
     * layout.
     */
    public static final Property<DeviceFeature> zoomMode
            = new Property<>(__INSTANCE, 15, 16, String.class, "zoomMode");

    public static final Property<DeviceFeature> supportCloseDevice
            = new Property<>(__INSTANCE, 16, 17, boolean.class, "supportCloseDevice");

    public static final Property<DeviceFeature> supportAlarmBell
            = new Property<>(__INSTANCE, 17, 18, boolean.class, "supportAlarmBell");

    public static final Property<DeviceFeature> supportPbrate
            = new Property<>(__INSTANCE, 18, 19, boolean.class, "supportPbrate");

    public static final Property<DeviceFeature> supportAlarmTone
            = new Property<>(__INSTANCE, 19, 20, boolean.class, "supportAlarmTone");

    public static final Property<DeviceFeature> supportDetectZone
            = new Property<>(__INSTANCE, 20, 21, boolean.class, "supportDetectZone");

    public static final Property<DeviceFeature> supportDetectZoneVisible
            = new Property<>(__INSTANCE, 21, 22, boolean.class, "supportDetectZoneVisible");

    public static final Property<DeviceFeature> supportMultiChannels
            = new Property<>(__INSTANCE, 22, 23, boolean.class, "supportMultiChannels");

    public static final Property<DeviceFeature> supportThreeWayChannels
            = new Property<>(__INSTANCE, 23, 24, boolean.class, "supportThreeWayChannels");

    public static final Property<DeviceFeature> supportFourWayChannels
            = new Property<>(__INSTANCE, 24, 25, boolean.class, "supportFourWayChannels");

    public static final Property<DeviceFeature> isDriveRec
            = new Property<>(__INSTANCE, 25, 26, boolean.class, "isDriveRec");

    public static final Property<DeviceFeature> isSupportCarParkingMonitor
            = new Property<>(__INSTANCE, 26, 27, boolean.class, "isSupportCarParkingMonitor");

    public static final Property<DeviceFeature> isSupportSettingCarParkingMonitor
            = new Property<>(__INSTANCE, 27, 28, boolean.class, "isSupportSettingCarParkingMonitor");

    public static final Property<DeviceFeature> recordConf
            = new Property<>(__INSTANCE, 28, 29, boolean.class, "recordConf");

    public static final Property<DeviceFeature> supportTimeLapse
            = new Property<>(__INSTANCE, 29, 30, boolean.class, "supportTimeLapse");

    public static final Property<DeviceFeature> supportSpeaker
            = new Property<>(__INSTANCE, 30, 31, boolean.class, "supportSpeaker");

    public static final Property<DeviceFeature> supportSpeakerTune
            = new Property<>(__INSTANCE, 31, 32, boolean.class, "supportSpeakerTune");

    public static final Property<DeviceFeature> supportMicrophoneTune
            = new Property<>(__INSTANCE, 32, 33, boolean.class, "supportMicrophoneTune");

    public static final Property<DeviceFeature> supportAlarmLight
            = new Property<>(__INSTANCE, 33, 34, boolean.class, "supportAlarmLight");

    public static final Property<DeviceFeature> supportPIR
            = new Property<>(__INSTANCE, 34, 35, boolean.class, "supportPIR");

    public static final Property<DeviceFeature> supportStatusLed
            = new Property<>(__INSTANCE, 35, 36, boolean.class, "supportStatusLed");

    public static final Property<DeviceFeature> supportFHD
            = new Property<>(__INSTANCE, 36, 37, boolean.class, "supportFHD");

    /**
     * Held as a String despite its "support" prefix, so any structured value must fit in one text
     * field.
     */
    public static final Property<DeviceFeature> supportResolutionsData
            = new Property<>(__INSTANCE, 37, 38, String.class, "supportResolutionsData");

    public static final Property<DeviceFeature> supportAiSwitch
            = new Property<>(__INSTANCE, 38, 39, boolean.class, "supportAiSwitch");

    public static final Property<DeviceFeature> supportDormant
            = new Property<>(__INSTANCE, 39, 40, boolean.class, "supportDormant");

    public static final Property<DeviceFeature> isBatteryCam
            = new Property<>(__INSTANCE, 40, 41, boolean.class, "isBatteryCam");

    public static final Property<DeviceFeature> supportMicrophoneMuteable
            = new Property<>(__INSTANCE, 41, 42, boolean.class, "supportMicrophoneMuteable");

    public static final Property<DeviceFeature> supportIpConfig
            = new Property<>(__INSTANCE, 42, 43, boolean.class, "supportIpConfig");

    public static final Property<DeviceFeature> supportTemper
            = new Property<>(__INSTANCE, 43, 44, boolean.class, "supportTemper");

    public static final Property<DeviceFeature> supportHumidity
            = new Property<>(__INSTANCE, 44, 45, boolean.class, "supportHumidity");

    public static final Property<DeviceFeature> supportPTZ
            = new Property<>(__INSTANCE, 45, 46, boolean.class, "supportPTZ");

    public static final Property<DeviceFeature> supportPTZ2
            = new Property<>(__INSTANCE, 46, 47, boolean.class, "supportPTZ2");

    public static final Property<DeviceFeature> supportPTZ3
            = new Property<>(__INSTANCE, 47, 48, boolean.class, "supportPTZ3");

    public static final Property<DeviceFeature> supportPTZ4
            = new Property<>(__INSTANCE, 48, 49, boolean.class, "supportPTZ4");

    /**
     * The first float property; zoomPos2 to zoomPos4 at positions 64 to 66 use the same type with
     * ids 65 to 67.
     */
    public static final Property<DeviceFeature> zoomPos
            = new Property<>(__INSTANCE, 49, 50, float.class, "zoomPos");

    /**
     * Stored as an int; the other int properties below, such as orientation and lightId, follow
     * the same layout.
     */
    public static final Property<DeviceFeature> currentPlayer
            = new Property<>(__INSTANCE, 50, 51, int.class, "currentPlayer");

    public static final Property<DeviceFeature> capDefence
            = new Property<>(__INSTANCE, 51, 52, String.class, "capDefence");

    public static final Property<DeviceFeature> dayNightAuto
            = new Property<>(__INSTANCE, 52, 53, boolean.class, "dayNightAuto");

    public static final Property<DeviceFeature> capAI
            = new Property<>(__INSTANCE, 53, 54, String.class, "capAI");

    public static final Property<DeviceFeature> presetPos
            = new Property<>(__INSTANCE, 54, 55, boolean.class, "presetPos");

    public static final Property<DeviceFeature> presetPos2
            = new Property<>(__INSTANCE, 55, 56, boolean.class, "presetPos2");

    public static final Property<DeviceFeature> ptzReset
            = new Property<>(__INSTANCE, 56, 57, boolean.class, "ptzReset");

    public static final Property<DeviceFeature> ptzReset2
            = new Property<>(__INSTANCE, 57, 58, boolean.class, "ptzReset2");

    public static final Property<DeviceFeature> noShortcut
            = new Property<>(__INSTANCE, 58, 59, boolean.class, "noShortcut");

    public static final Property<DeviceFeature> cruise
            = new Property<>(__INSTANCE, 59, 60, boolean.class, "cruise");

    public static final Property<DeviceFeature> mfocus
            = new Property<>(__INSTANCE, 60, 61, boolean.class, "mfocus");

    public static final Property<DeviceFeature> zoomMode2
            = new Property<>(__INSTANCE, 61, 62, String.class, "zoomMode2");

    public static final Property<DeviceFeature> zoomMode3
            = new Property<>(__INSTANCE, 62, 63, String.class, "zoomMode3");

    public static final Property<DeviceFeature> zoomMode4
            = new Property<>(__INSTANCE, 63, 64, String.class, "zoomMode4");

    public static final Property<DeviceFeature> zoomPos2
            = new Property<>(__INSTANCE, 64, 65, float.class, "zoomPos2");

    public static final Property<DeviceFeature> zoomPos3
            = new Property<>(__INSTANCE, 65, 66, float.class, "zoomPos3");

    public static final Property<DeviceFeature> zoomPos4
            = new Property<>(__INSTANCE, 66, 67, float.class, "zoomPos4");

    public static final Property<DeviceFeature> microphoneInfo
            = new Property<>(__INSTANCE, 67, 68, String.class, "microphoneInfo");

    public static final Property<DeviceFeature> orientation
            = new Property<>(__INSTANCE, 68, 69, int.class, "orientation");

    public static final Property<DeviceFeature> orientation2
            = new Property<>(__INSTANCE, 69, 70, int.class, "orientation2");

    public static final Property<DeviceFeature> lightId
            = new Property<>(__INSTANCE, 70, 71, int.class, "lightId");

    public static final Property<DeviceFeature> lightFMask
            = new Property<>(__INSTANCE, 71, 72, int.class, "lightFMask");

    public static final Property<DeviceFeature> lightOn
            = new Property<>(__INSTANCE, 72, 73, boolean.class, "lightOn");

    public static final Property<DeviceFeature> lightMode
            = new Property<>(__INSTANCE, 73, 74, boolean.class, "lightMode");

    public static final Property<DeviceFeature> lightDelayShutdown
            = new Property<>(__INSTANCE, 74, 75, boolean.class, "lightDelayShutdown");

    /**
     * Declared as byte, so the stored value is limited to Java's byte range of -128 to 127;
     * recordFun at position 79 uses the same type.
     */
    public static final Property<DeviceFeature> lightIntensity
            = new Property<>(__INSTANCE, 75, 76, byte.class, "lightIntensity");

    public static final Property<DeviceFeature> rotateVideo
            = new Property<>(__INSTANCE, 76, 77, String.class, "rotateVideo");

    public static final Property<DeviceFeature> noMedia
            = new Property<>(__INSTANCE, 77, 78, boolean.class, "noMedia");

    public static final Property<DeviceFeature> isAec
            = new Property<>(__INSTANCE, 78, 79, boolean.class, "isAec");

    public static final Property<DeviceFeature> recordFun
            = new Property<>(__INSTANCE, 79, 80, byte.class, "recordFun");

    public static final Property<DeviceFeature> screen
            = new Property<>(__INSTANCE, 80, 81, String.class, "screen");

    public static final Property<DeviceFeature> supportDeviceBroadcast
            = new Property<>(__INSTANCE, 81, 82, boolean.class, "supportDeviceBroadcast");

    public static final Property<DeviceFeature> supportLocInPic
            = new Property<>(__INSTANCE, 82, 83, boolean.class, "supportLocInPic");

    public static final Property<DeviceFeature> supportLocInPic2
            = new Property<>(__INSTANCE, 83, 84, boolean.class, "supportLocInPic2");

    public static final Property<DeviceFeature> supportLocInPic3
            = new Property<>(__INSTANCE, 84, 85, boolean.class, "supportLocInPic3");

    public static final Property<DeviceFeature> supportLocInPic4
            = new Property<>(__INSTANCE, 85, 86, boolean.class, "supportLocInPic4");

    public static final Property<DeviceFeature> audioFmt
            = new Property<>(__INSTANCE, 86, 87, String.class, "audioFmt");

    public static final Property<DeviceFeature> mimicTerocular
            = new Property<>(__INSTANCE, 87, 88, int.class, "mimicTerocular");

    public static final Property<DeviceFeature> birdFeederRepeller
            = new Property<>(__INSTANCE, 88, 89, int.class, "birdFeederRepeller");

    public static final Property<DeviceFeature> sdFullTag
            = new Property<>(__INSTANCE, 89, 90, int.class, "sdFullTag");

    public static final Property<DeviceFeature> hdFullTag
            = new Property<>(__INSTANCE, 90, 91, int.class, "hdFullTag");

    /**
     * The last property where id equals position plus one: position 91, id 92.
     */
    public static final Property<DeviceFeature> videocallchn
            = new Property<>(__INSTANCE, 91, 92, int.class, "videocallchn");

    /**
     * From here on the id runs two ahead of the position: position 92 has id 94, so no property in
     * this class uses id 93. The gap carries through to supportWaterFeed, where position 103 has
     * id 105.
     */
    public static final Property<DeviceFeature> isSupportPetVoice
            = new Property<>(__INSTANCE, 92, 94, boolean.class, "isSupportPetVoice");

    public static final Property<DeviceFeature> playbackEx
            = new Property<>(__INSTANCE, 93, 95, boolean.class, "playbackEx");

    public static final Property<DeviceFeature> captureWidth
            = new Property<>(__INSTANCE, 94, 96, int.class, "captureWidth");

    public static final Property<DeviceFeature> captureHeight
            = new Property<>(__INSTANCE, 95, 97, int.class, "captureHeight");

    public static final Property<DeviceFeature> codecType
            = new Property<>(__INSTANCE, 96, 98, String.class, "codecType");

    public static final Property<DeviceFeature> isSupportLampSetting
            = new Property<>(__INSTANCE, 97, 99, boolean.class, "isSupportLampSetting");

    public static final Property<DeviceFeature> alltiMeWork
            = new Property<>(__INSTANCE, 98, 100, boolean.class, "alltiMeWork");

    public static final Property<DeviceFeature> recordForm
            = new Property<>(__INSTANCE, 99, 101, int.class, "recordForm");

    public static final Property<DeviceFeature> recordUntil
            = new Property<>(__INSTANCE, 100, 102, int.class, "recordUntil");

    public static final Property<DeviceFeature> isSDStorageDetailShowing
            = new Property<>(__INSTANCE, 101, 103, boolean.class, "isSDStorageDetailShowing");

    public static final Property<DeviceFeature> supportTease
            = new Property<>(__INSTANCE, 102, 104, boolean.class, "supportTease");

    /**
     * The final property: position 103 is the last index of __ALL_PROPERTIES, whose length is
     * therefore 104.
     */
    public static final Property<DeviceFeature> supportWaterFeed
            = new Property<>(__INSTANCE, 103, 105, boolean.class, "supportWaterFeed");

    /**
     * The entry at index i must be the property whose position is i, from id at 0 to
     * supportWaterFeed at 103. It is declared after all of them so no entry is null at class
     * initialization. The unchecked warning is suppressed because Java can't create a generic
     * array, so a raw Property array is assigned to the typed field.
     */
    @SuppressWarnings("unchecked")
    public static final Property<DeviceFeature>[] __ALL_PROPERTIES = new Property[]{
            id,
            uuid,
            autoTracking,
            watchPos,
            dayNight,
            doubleLight,
            doubleLightDim,
            doubleLightTimer,
            supportMicrophone,
            supportBuzzer,
            supportBuzzerMode,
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
            supportThreeWayChannels,
            supportFourWayChannels,
            isDriveRec,
            isSupportCarParkingMonitor,
            isSupportSettingCarParkingMonitor,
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
            supportTemper,
            supportHumidity,
            supportPTZ,
            supportPTZ2,
            supportPTZ3,
            supportPTZ4,
            zoomPos,
            currentPlayer,
            capDefence,
            dayNightAuto,
            capAI,
            presetPos,
            presetPos2,
            ptzReset,
            ptzReset2,
            noShortcut,
            cruise,
            mfocus,
            zoomMode2,
            zoomMode3,
            zoomMode4,
            zoomPos2,
            zoomPos3,
            zoomPos4,
            microphoneInfo,
            orientation,
            orientation2,
            lightId,
            lightFMask,
            lightOn,
            lightMode,
            lightDelayShutdown,
            lightIntensity,
            rotateVideo,
            noMedia,
            isAec,
            recordFun,
            screen,
            supportDeviceBroadcast,
            supportLocInPic,
            supportLocInPic2,
            supportLocInPic3,
            supportLocInPic4,
            audioFmt,
            mimicTerocular,
            birdFeederRepeller,
            sdFullTag,
            hdFullTag,
            videocallchn,
            isSupportPetVoice,
            playbackEx,
            captureWidth,
            captureHeight,
            codecType,
            isSupportLampSetting,
            alltiMeWork,
            recordForm,
            recordUntil,
            isSDStorageDetailShowing,
            supportTease,
            supportWaterFeed
    };

    /**
     * Another name for id, so getIdProperty and __ALL_PROPERTIES[0] return the same object.
     */
    public static final Property<DeviceFeature> __ID_PROPERTY = id;

    /**
     * Returns the shared static array itself, so a caller that writes into it changes what every
     * later caller sees.
     */
    @Override
    public Property<DeviceFeature>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DeviceFeature> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * The store calls this getter to read ids from DeviceFeature objects.
     */
    @Override
    public IdGetter<DeviceFeature> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Always returns the same factory instance, created once with the class.
     */
    @Override
    public CursorFactory<DeviceFeature> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<DeviceFeature> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Returns the fixed entity id 7, not a value looked up at run time.
     */
    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the public id field directly, which needs DeviceFeature.id to be visible from this
     * package; a null object throws NullPointerException.
     */
    @Internal
    public static final class DeviceFeatureIdGetter implements IdGetter<DeviceFeature> {
        @Override
        public long getId(DeviceFeature object) {
            return object.id;
        }
    }
}
