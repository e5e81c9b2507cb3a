/*
 * Writes DeviceFeature objects into an ObjectBox store through a native cursor. The nested factory
 * builds a cursor from a transaction, a native cursor handle and the store. The static __ID_
 * fields cache each property's model id from DeviceFeature_. put flattens one object into a series
 * of typed collect batches that the store assembles into one record: the first batch opens the
 * record, the last carries the object's id and closes it, and the id the store returns is written
 * back to the object. getId reads that same id field through the getter shared with
 * DeviceFeature_.
 */
package com.tg.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for DeviceFeature.
 */
@SuppressWarnings("unused")
public final class DeviceFeatureCursor extends Cursor<DeviceFeature> {

    /**
     * Exposed as DeviceFeature_.__CURSOR_FACTORY, which is how the store obtains a cursor for this
     * entity; the transaction, native handle and store pass unchanged to the constructor.
     */
    static final class Factory implements CursorFactory<DeviceFeature> {
        @Override
        public Cursor<DeviceFeature> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new DeviceFeatureCursor(tx, cursor, boxStoreForEntities);
        }
    }

    /**
     * Same getter object that DeviceFeature_.getIdGetter returns, so this cursor and the entity
     * info read the id from one place.
     */
    private final static DeviceFeature_.DeviceFeatureIdGetter ID_GETTER = DeviceFeature_.__ID_GETTER;

    /**
     * Each __ID_ constant is the property's model id, the third Property argument in
     * DeviceFeature_, not its position in the property list. For example, __ID_watchPos is 48
     * although watchPos is ordinal 4. put tags every value with these ids, so a value passed with
     * the wrong constant is stored under another property.
     */
    private final static int __ID_uuid = DeviceFeature_.uuid.id;
    private final static int __ID_autoTracking = DeviceFeature_.autoTracking.id;
    private final static int __ID_supportPTZ = DeviceFeature_.supportPTZ.id;
    private final static int __ID_watchPos = DeviceFeature_.watchPos.id;
    private final static int __ID_dayNight = DeviceFeature_.dayNight.id;
    private final static int __ID_doubleLight = DeviceFeature_.doubleLight.id;
    private final static int __ID_supportMicrophone = DeviceFeature_.supportMicrophone.id;
    private final static int __ID_supportBuzzer = DeviceFeature_.supportBuzzer.id;
    private final static int __ID_supportMotionDetect = DeviceFeature_.supportMotionDetect.id;
    private final static int __ID_supportCapDefence = DeviceFeature_.supportCapDefence.id;
    private final static int __ID_supportZoom = DeviceFeature_.supportZoom.id;
    private final static int __ID_support2Lenses = DeviceFeature_.support2Lenses.id;
    private final static int __ID_zoomMode = DeviceFeature_.zoomMode.id;
    private final static int __ID_supportCloseDevice = DeviceFeature_.supportCloseDevice.id;
    private final static int __ID_supportAlarmBell = DeviceFeature_.supportAlarmBell.id;
    private final static int __ID_supportPbrate = DeviceFeature_.supportPbrate.id;
    private final static int __ID_supportAlarmTone = DeviceFeature_.supportAlarmTone.id;
    private final static int __ID_supportDetectZone = DeviceFeature_.supportDetectZone.id;
    private final static int __ID_supportDetectZoneVisible = DeviceFeature_.supportDetectZoneVisible.id;
    private final static int __ID_supportMultiChannels = DeviceFeature_.supportMultiChannels.id;
    private final static int __ID_isDriveRec = DeviceFeature_.isDriveRec.id;
    private final static int __ID_isSupportCarParkingMonitor = DeviceFeature_.isSupportCarParkingMonitor.id;
    private final static int __ID_recordConf = DeviceFeature_.recordConf.id;
    private final static int __ID_supportTimeLapse = DeviceFeature_.supportTimeLapse.id;
    private final static int __ID_supportSpeaker = DeviceFeature_.supportSpeaker.id;
    private final static int __ID_supportSpeakerTune = DeviceFeature_.supportSpeakerTune.id;
    private final static int __ID_supportMicrophoneTune = DeviceFeature_.supportMicrophoneTune.id;
    private final static int __ID_supportAlarmLight = DeviceFeature_.supportAlarmLight.id;
    private final static int __ID_supportPIR = DeviceFeature_.supportPIR.id;
    private final static int __ID_supportStatusLed = DeviceFeature_.supportStatusLed.id;
    private final static int __ID_supportFHD = DeviceFeature_.supportFHD.id;
    private final static int __ID_supportResolutionsData = DeviceFeature_.supportResolutionsData.id;
    private final static int __ID_supportAiSwitch = DeviceFeature_.supportAiSwitch.id;
    private final static int __ID_supportDormant = DeviceFeature_.supportDormant.id;
    private final static int __ID_isBatteryCam = DeviceFeature_.isBatteryCam.id;
    private final static int __ID_supportMicrophoneMuteable = DeviceFeature_.supportMicrophoneMuteable.id;
    private final static int __ID_supportIpConfig = DeviceFeature_.supportIpConfig.id;
    private final static int __ID_supportPTZ2 = DeviceFeature_.supportPTZ2.id;
    private final static int __ID_zoomPos = DeviceFeature_.zoomPos.id;
    private final static int __ID_currentPlayer = DeviceFeature_.currentPlayer.id;
    private final static int __ID_capDefence = DeviceFeature_.capDefence.id;
    private final static int __ID_dayNightAuto = DeviceFeature_.dayNightAuto.id;
    private final static int __ID_capAI = DeviceFeature_.capAI.id;

    /**
     * Binds the cursor to DeviceFeature_.__INSTANCE, which supplies the entity's property list and
     * id getter.
     */
    public DeviceFeatureCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeviceFeature_.__INSTANCE, boxStore);
    }

    /**
     * Returns entity.id unchanged: before the first put it is whatever the object holds, and after
     * put it is the id the store assigned.
     */
    @Override
    public final long getId(DeviceFeature entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @see Cursor#put(Object)
     */
    @Override
    public final long put(DeviceFeature entity) {
        // Strings go out first in one four-slot batch. A null string is paired with id 0 instead
        // of its property id, the same (0, null) pairing the later batches use for string slots
        // they leave empty. PUT_FLAG_FIRST opens the record, and key 0 is passed because the real
        // id is supplied only with the final batch.
        String uuid = entity.uuid;
        int __id1 = null != uuid ? __ID_uuid : 0;
        String zoomMode = entity.zoomMode;
        int __id13 = null != zoomMode ? __ID_zoomMode : 0;
        String supportResolutionsData = entity.supportResolutionsData;
        int __id30 = null != supportResolutionsData ? __ID_supportResolutionsData : 0;
        String capDefence = entity.capDefence;
        int __id40 = null != capDefence ? __ID_capDefence : 0;
        collect400000(cursor, 0, Cursor.PUT_FLAG_FIRST,
                __id1, uuid, __id13, zoomMode, __id30, supportResolutionsData,__id40,capDefence);

        // capAI takes the one string slot of a mixed batch whose slots are fixed by type and
        // position. After three string pairs and one byte-array pair come three long pairs, three
        // int pairs, one float pair and one double pair. That is why currentPlayer, an int, rides
        // in a long slot, zoomPos fills the float slot and the double pair is 0, 0. Booleans are
        // sent as 1 or 0.
        String capAI = entity.capAI;
        int __id44 = null != capAI ? __ID_capAI : 0;
        collect313311(cursor, 0, 0,
                __id44, capAI, 0, null, 0, null, 0, null,
                __ID_currentPlayer, entity.currentPlayer,
                __ID_autoTracking, entity.autoTracking ? 1 : 0,
                __ID_supportPTZ, entity.supportPTZ ? 1 : 0,
                __ID_watchPos, entity.watchPos ? 1 : 0,
                __ID_dayNight, entity.dayNight ? 1 : 0,
                __ID_doubleLight, entity.doubleLight ? 1 : 0,
                __ID_zoomPos, entity.zoomPos, 0, 0);

        // The batches from here on carry only booleans, six per call: three in long slots and
        // three in int slots, with all string, byte-array, float and double pairs zeroed. Flag 0
        // leaves the record open for more values.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_supportMicrophone, entity.supportMicrophone ? 1 : 0,
                __ID_supportBuzzer, entity.supportBuzzer ? 1 : 0,
                __ID_supportMotionDetect, entity.supportMotionDetect ? 1 : 0,
                __ID_supportCapDefence, entity.supportCapDefence ? 1 : 0,
                __ID_supportZoom, entity.supportZoom ? 1 : 0,
                __ID_support2Lenses, entity.support2Lenses ? 1 : 0, 0, 0, 0, 0);

        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_supportCloseDevice, entity.supportCloseDevice ? 1 : 0,
                __ID_supportAlarmBell, entity.supportAlarmBell ? 1 : 0,
                __ID_supportPbrate, entity.supportPbrate ? 1 : 0,
                __ID_supportAlarmTone, entity.supportAlarmTone ? 1 : 0,
                __ID_supportDetectZone, entity.supportDetectZone ? 1 : 0,
                __ID_supportDetectZoneVisible, entity.supportDetectZoneVisible ? 1 : 0, 0, 0, 0, 0);

        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_supportMultiChannels, entity.supportMultiChannels ? 1 : 0,
                __ID_isDriveRec, entity.isDriveRec ? 1 : 0,
                __ID_isSupportCarParkingMonitor, entity.isSupportCarParkingMonitor ? 1 : 0,
                __ID_recordConf, entity.recordConf ? 1 : 0,
                __ID_supportTimeLapse, entity.supportTimeLapse ? 1 : 0,
                __ID_supportSpeaker, entity.supportSpeaker ? 1 : 0, 0, 0, 0, 0);

        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_supportSpeakerTune, entity.supportSpeakerTune ? 1 : 0,
                __ID_supportMicrophoneTune, entity.supportMicrophoneTune ? 1 : 0,
                __ID_supportAlarmLight, entity.supportAlarmLight ? 1 : 0,
                __ID_supportPIR, entity.supportPIR ? 1 : 0,
                __ID_supportStatusLed, entity.supportStatusLed ? 1 : 0,
                __ID_supportFHD, entity.supportFHD ? 1 : 0, 0, 0, 0, 0);

        // Four more booleans use the four long pairs of this batch. Across all of put, each of the
        // 43 non-id properties of DeviceFeature_ appears in exactly one batch: 5 strings, 7 in the
        // first mixed batch, 24 in the four boolean batches, then 4 here and 3 in the last call.
        collect004000(cursor, 0, 0,
                __ID_supportAiSwitch, entity.supportAiSwitch ? 1 : 0,
                __ID_supportDormant, entity.supportDormant ? 1 : 0,
                __ID_isBatteryCam, entity.isBatteryCam ? 1 : 0,
                __ID_supportMicrophoneMuteable, entity.supportMicrophoneMuteable ? 1 : 0);

        // The final batch passes entity.id as the key together with PUT_FLAG_COMPLETE, which
        // finishes the record; its unused fourth pair is 0, 0. A zero id has the store assign a
        // new id, while a non-zero id addresses that existing record.
        long __assignedId = collect004000(cursor, entity.id, Cursor.PUT_FLAG_COMPLETE,
                __ID_supportIpConfig, entity.supportIpConfig ? 1 : 0,
                __ID_supportPTZ2, entity.supportPTZ2 ? 1 : 0,
                __ID_dayNightAuto, entity.dayNightAuto ? 1 : 0, 0, 0);

        // Writing the returned id back means a second put of the same object updates its record
        // instead of inserting another one.
        entity.id = __assignedId;
        return __assignedId;
    }
}
