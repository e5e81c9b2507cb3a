/*
 * Persists DeviceSettingsInfo objects in ObjectBox. put reads the entity's fields and hands them
 * to the native cursor through a chain of collect calls, each carrying a few property ids paired
 * with values. The static __ID constants map fields to property ids from the DeviceSettingsInfo_
 * model, and Factory lets the store create this cursor for a transaction. online, isCar,
 * ai_service, deviceStatus and hasDeviceUpdate have no property id here and are passed to no
 * collect call.
 */
package com.tg.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBoxDeviceSettingsInfoCursor——用户设置缓存
 */
public final class DeviceSettingsInfoCursor extends Cursor<DeviceSettingsInfo> {
    private final static DeviceSettingsInfo_.DeviceSettingsInfoIdGetter ID_GETTER = DeviceSettingsInfo_.__ID_GETTER;

    /**
     * Each constant is the model's property id for the same-named field. Passing it beside a value
     * selects the stored property; passing 0 leaves that slot unused.
     */
    private final static int __ID_deviceID = DeviceSettingsInfo_.deviceID.id;
    private final static int __ID_current_version_code = DeviceSettingsInfo_.current_version_code.id;
    private final static int __ID_firmware_id = DeviceSettingsInfo_.firmware_id.id;
    private final static int __ID_uuid = DeviceSettingsInfo_.uuid.id;
    private final static int __ID_free = DeviceSettingsInfo_.free.id;
    private final static int __ID_total = DeviceSettingsInfo_.total.id;
    private final static int __ID_mode = DeviceSettingsInfo_.mode.id;
    private final static int __ID_version = DeviceSettingsInfo_.version.id;
    private final static int __ID_vendor = DeviceSettingsInfo_.vendor.id;
    private final static int __ID_envMode = DeviceSettingsInfo_.envMode.id;
    private final static int __ID_quality = DeviceSettingsInfo_.quality.id;
    private final static int __ID_recordType = DeviceSettingsInfo_.recordType.id;
    private final static int __ID_videoMode = DeviceSettingsInfo_.videoMode.id;
    private final static int __ID_timezone = DeviceSettingsInfo_.timezone.id;
    private final static int __ID_nightVision = DeviceSettingsInfo_.nightVision.id;
    private final static int __ID_autoTracking = DeviceSettingsInfo_.autoTracking.id;
    private final static int __ID_doubleLightMode = DeviceSettingsInfo_.doubleLightMode.id;
    private final static int __ID_doubleLight = DeviceSettingsInfo_.doubleLight.id;
    private final static int __ID_cloudResolution = DeviceSettingsInfo_.cloudResolution.id;
    private final static int __ID_microphoneOn = DeviceSettingsInfo_.microphoneOn.id;
    private final static int __ID_timeLapseRecordOn = DeviceSettingsInfo_.timeLapseRecordOn.id;
    private final static int __ID_buzzerOn = DeviceSettingsInfo_.buzzerOn.id;
    private final static int __ID_updated_at = DeviceSettingsInfo_.updated_at.id;
    private final static int __ID_sleepTime = DeviceSettingsInfo_.sleepTime.id;
    private final static int __ID_areaAlarmPlanTime = DeviceSettingsInfo_.areaAlarmPlanTime.id;
    private final static int __ID_sensitivityLevel = DeviceSettingsInfo_.sensitivityLevel.id;
    private final static int __ID_carParkingMonitoringSensitivityLevel = DeviceSettingsInfo_.carParkingMonitoringSensitivityLevel.id;
    private final static int __ID_device_type = DeviceSettingsInfo_.device_type.id;
    private final static int __ID_batteryPower = DeviceSettingsInfo_.batteryPower.id;
    private final static int __ID_recordStream = DeviceSettingsInfo_.recordStream.id;
    private final static int __ID_max_awake_time = DeviceSettingsInfo_.max_awake_time.id;
    private final static int __ID_speakerVolume = DeviceSettingsInfo_.speakerVolume.id;
    private final static int __ID_pir = DeviceSettingsInfo_.pir.id;
    private final static int __ID_alarmLightOn = DeviceSettingsInfo_.alarmLightOn.id;
    private final static int __ID_ledStatusOn = DeviceSettingsInfo_.ledStatusOn.id;
    private final static int __ID_aiOn = DeviceSettingsInfo_.aiOn.id;
    private final static int __ID_zoomPos = DeviceSettingsInfo_.zoomPos.id;
    private final static int __ID_doubleLightNight = DeviceSettingsInfo_.doubleLightNight.id;
    private final static int __ID_sensitivity = DeviceSettingsInfo_.sensitivity.id;
    private final static int __ID_isSupportPresetPoint = DeviceSettingsInfo_.isSupportPresetPoint.id;
    private final static int __ID_isDefenceAudioClosed = DeviceSettingsInfo_.isDefenceAudioClosed.id;
    private final static int __ID_motionDetect = DeviceSettingsInfo_.motionDetect.id;
    private final static int __ID_bodyDetectionFrame = DeviceSettingsInfo_.bodyDetectionFrame.id;

    @Override
    public final long getId(DeviceSettingsInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @see DeviceSettingsInfo 用户设置缓存
     */
    @Override
    public final long put(DeviceSettingsInfo entity) {
        // Strings and the byte array are sent with their property id only when non-null. For
        // example, a null mode makes __id5 0, so the value is left unset rather than stored empty.
        String current_version_code = entity.current_version_code;
        int __id2 = current_version_code != null ? __ID_current_version_code : 0;
        String firmware_id = entity.firmware_id;
        int __id3 = firmware_id != null ? __ID_firmware_id : 0;
        String uuid = entity.uuid;
        int __id4 = uuid != null ? __ID_uuid : 0;
        String mode = entity.mode;
        int __id5 = mode != null ? __ID_mode : 0;
        byte[] motionDetect=entity.motionDetect;
        int __id6=motionDetect !=null ? __ID_motionDetect:0;

        // The first call carries PUT_FLAG_FIRST and the last carries PUT_FLAG_COMPLETE, bracketing
        // one object put; calls in between pass flag 0 and key 0 and only add properties. This
        // call takes four string slots and three byte-array slots, with motionDetect in the first
        // byte-array slot and 0, null in the rest.
        collect430000(cursor, 0, PUT_FLAG_FIRST, __id2, current_version_code, __id3, firmware_id, __id4, uuid,
                __id5, mode, __id6, motionDetect, 0, null, 0, null);
        String version = entity.version;
        int __id7 = version != null ? __ID_version : 0;
        String vendor = entity.vendor;
        int __id8 = vendor != null ? __ID_vendor : 0;
        String timezone = entity.timezone;
        int __id9 = timezone != null ? __ID_timezone : 0;
        String areaAlarmPlanTime = entity.areaAlarmPlanTime;
        int __id10 = areaAlarmPlanTime != null ? __ID_areaAlarmPlanTime : 0;
        // The remaining four strings go in a middle call.
        collect400000(cursor, 0, 0, __id7, version, __id8, vendor, __id9, timezone, __id10, areaAlarmPlanTime);
        String device_type = entity.device_type;
        int __id11 = device_type != null ? __ID_device_type : 0;
        // Each collect313311 call has three string slots, one byte-array slot, three long slots,
        // three int slots, a float and a double. Here device_type, deviceID, updated_at,
        // sleepTime, free, total, envMode and zoomPos fill slots, and the double stays unused.
        collect313311(cursor, 0, 0, __id11, device_type, 0, null, 0, null, 0, null, __ID_deviceID, entity.deviceID, __ID_updated_at, entity.updated_at, __ID_sleepTime, entity.sleepTime, __ID_free, entity.free, __ID_total, entity.total, __ID_envMode, entity.envMode, __ID_zoomPos, entity.zoomPos, 0, 0);
        // Int fields such as quality fill long slots too, widening without loss, because the
        // property id beside each value, not the slot type, picks the column.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,  __ID_quality, entity.quality,  __ID_recordType, entity.recordType,  __ID_videoMode, entity.videoMode,  __ID_nightVision, entity.nightVision,  __ID_autoTracking, entity.autoTracking,  __ID_doubleLightMode, entity.doubleLightMode,  0, 0, 0, 0);
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_doubleLight, entity.doubleLight, __ID_cloudResolution, entity.cloudResolution,  __ID_microphoneOn, entity.microphoneOn, __ID_timeLapseRecordOn, entity.timeLapseRecordOn,  __ID_buzzerOn, entity.buzzerOn, __ID_sensitivityLevel, entity.sensitivityLevel, 0, 0, 0, 0);
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_carParkingMonitoringSensitivityLevel, entity.carParkingMonitoringSensitivityLevel, __ID_batteryPower, entity.batteryPower, __ID_max_awake_time, entity.max_awake_time, __ID_speakerVolume, entity.speakerVolume, __ID_pir, entity.pir, __ID_alarmLightOn, entity.alarmLightOn, 0, 0, 0, 0);
        // Four int settings fill the long slots of a middle call.
        collect004000(cursor, 0, 0, __ID_ledStatusOn, entity.ledStatusOn, __ID_aiOn, entity.aiOn, __ID_doubleLightNight, entity.doubleLightNight, __ID_sensitivity, entity.sensitivity);
        // The final call passes entity.id with PUT_FLAG_COMPLETE. Its return value, the stored id
        // and a new one when entity.id was 0, is assigned to entity.id and returned. Booleans
        // travel as 1 or 0 in long slots.
        return entity.id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE, __ID_bodyDetectionFrame, entity.bodyDetectionFrame, __ID_recordStream, entity.recordStream ? 1 : 0, __ID_isSupportPresetPoint, entity.isSupportPresetPoint ? 1 : 0, __ID_isDefenceAudioClosed, entity.isDefenceAudioClosed ? 1 : 0);
    }

    /**
     * Lets the store build this cursor type for a transaction's native cursor handle.
     */
    static final class Factory implements CursorFactory<DeviceSettingsInfo> {
        @Override
        public Cursor<DeviceSettingsInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
            return new DeviceSettingsInfoCursor(tx, cursorHandle, boxStore);
        }
    }

    /**
     * Ties the native handle to the DeviceSettingsInfo_ model so the property ids above refer to
     * this entity.
     */
    public DeviceSettingsInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeviceSettingsInfo_.__INSTANCE, boxStore);
    }
}
