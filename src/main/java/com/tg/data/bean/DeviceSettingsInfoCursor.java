package com.tg.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for the cached settings of a device: writes one entity as the property values that DeviceSettingsInfo_ names.
 */
public final class DeviceSettingsInfoCursor extends Cursor<DeviceSettingsInfo> {
    private final static DeviceSettingsInfo_.DeviceSettingsInfoIdGetter ID_GETTER = DeviceSettingsInfo_.__ID_GETTER;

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
    private final static int __ID_micVolume = DeviceSettingsInfo_.micVolume.id;
    private final static int __ID_pir = DeviceSettingsInfo_.pir.id;
    private final static int __ID_alarmLightOn = DeviceSettingsInfo_.alarmLightOn.id;
    private final static int __ID_ledStatusOn = DeviceSettingsInfo_.ledStatusOn.id;
    private final static int __ID_aiMask = DeviceSettingsInfo_.aiMask.id;
    private final static int __ID_aiOn = DeviceSettingsInfo_.aiOn.id;
    private final static int __ID_zoomPos = DeviceSettingsInfo_.zoomPos.id;
    private final static int __ID_doubleLightNight = DeviceSettingsInfo_.doubleLightNight.id;
    private final static int __ID_sensitivity = DeviceSettingsInfo_.sensitivity.id;
    private final static int __ID_isSupportPresetPoint = DeviceSettingsInfo_.isSupportPresetPoint.id;
    private final static int __ID_isDefenceAudioClosed = DeviceSettingsInfo_.isDefenceAudioClosed.id;
    private final static int __ID_motionDetect = DeviceSettingsInfo_.motionDetect.id;
    private final static int __ID_motionDetect1 = DeviceSettingsInfo_.motionDetect1.id;
    private final static int __ID_motionDetect2 = DeviceSettingsInfo_.motionDetect2.id;
    private final static int __ID_motionDetect3 = DeviceSettingsInfo_.motionDetect3.id;
    private final static int __ID_bodyDetectionFrame = DeviceSettingsInfo_.bodyDetectionFrame.id;
    private final static int __ID_supportTemper = DeviceSettingsInfo_.supportTemper.id;
    private final static int __ID_supportHumidity = DeviceSettingsInfo_.supportHumidity.id;
    private final static int __ID_zoomPos2 = DeviceSettingsInfo_.zoomPos2.id;
    private final static int __ID_zoomPos3 = DeviceSettingsInfo_.zoomPos3.id;
    private final static int __ID_zoomPos4 = DeviceSettingsInfo_.zoomPos4.id;
    private final static int __ID_quality2 = DeviceSettingsInfo_.quality2.id;
    private final static int __ID_quality3 = DeviceSettingsInfo_.quality3.id;
    private final static int __ID_quality4 = DeviceSettingsInfo_.quality4.id;
    private final static int __ID_noMedia = DeviceSettingsInfo_.noMedia.id;
    private final static int __ID_maxPresetPoint = DeviceSettingsInfo_.maxPresetPoint.id;
    private final static int __ID_maxTracks = DeviceSettingsInfo_.maxTracks.id;
    private final static int __ID_tracksType = DeviceSettingsInfo_.tracksType.id;
    private final static int __ID_orderId = DeviceSettingsInfo_.orderId.id;
    private final static int __ID_deviceBroadcast = DeviceSettingsInfo_.deviceBroadcast.id;
    private final static int __ID_signalLevel = DeviceSettingsInfo_.signalLevel.id;
    private final static int __ID_batteryLevel = DeviceSettingsInfo_.batteryLevel.id;
    private final static int __ID_waterLevelMonitoringOpened = DeviceSettingsInfo_.waterLevelMonitoringOpened.id;
    private final static int __ID_timeLapseRecordOn = DeviceSettingsInfo_.timeLapseRecordOn.id;

    @Override
    public final long getId(DeviceSettingsInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(DeviceSettingsInfo entity) {
        String current_version_code = entity.current_version_code;
        int __id_current_version_code = current_version_code != null ? __ID_current_version_code : 0;
        String firmware_id = entity.firmware_id;
        int __id_firmware_id = firmware_id != null ? __ID_firmware_id : 0;
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        String mode = entity.mode;
        int __id_mode = mode != null ? __ID_mode : 0;
        String version = entity.version;
        int __id_version = version != null ? __ID_version : 0;
        String vendor = entity.vendor;
        int __id_vendor = vendor != null ? __ID_vendor : 0;
        String timezone = entity.timezone;
        int __id_timezone = timezone != null ? __ID_timezone : 0;
        String areaAlarmPlanTime = entity.areaAlarmPlanTime;
        int __id_areaAlarmPlanTime = areaAlarmPlanTime != null ? __ID_areaAlarmPlanTime : 0;
        String device_type = entity.device_type;
        int __id_device_type = device_type != null ? __ID_device_type : 0;
        byte[] motionDetect = entity.motionDetect;
        int __id_motionDetect = motionDetect != null ? __ID_motionDetect : 0;
        byte[] motionDetect1 = entity.motionDetect1;
        int __id_motionDetect1 = motionDetect1 != null ? __ID_motionDetect1 : 0;
        byte[] motionDetect2 = entity.motionDetect2;
        int __id_motionDetect2 = motionDetect2 != null ? __ID_motionDetect2 : 0;
        byte[] motionDetect3 = entity.motionDetect3;
        int __id_motionDetect3 = motionDetect3 != null ? __ID_motionDetect3 : 0;
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id_current_version_code, current_version_code, __id_firmware_id, firmware_id, __id_uuid, uuid, __id_motionDetect, motionDetect, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_mode, mode, __id_version, version, __id_vendor, vendor, __id_motionDetect1, motionDetect1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_timezone, timezone, __id_areaAlarmPlanTime, areaAlarmPlanTime, __id_device_type, device_type, __id_motionDetect2, motionDetect2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, __id_motionDetect3, motionDetect3, __ID_batteryPower, entity.batteryPower, __ID_recordStream, entity.recordStream, __ID_max_awake_time, entity.max_awake_time, __ID_speakerVolume, entity.speakerVolume, __ID_micVolume, entity.micVolume, __ID_pir, entity.pir, __ID_zoomPos4, entity.zoomPos4, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_deviceID, entity.deviceID, __ID_updated_at, entity.updated_at, __ID_sleepTime, entity.sleepTime, __ID_free, entity.free, __ID_total, entity.total, __ID_envMode, entity.envMode, __ID_zoomPos, entity.zoomPos, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_quality, entity.quality, __ID_recordType, entity.recordType, __ID_videoMode, entity.videoMode, __ID_nightVision, entity.nightVision, __ID_autoTracking, entity.autoTracking, __ID_doubleLightMode, entity.doubleLightMode, __ID_zoomPos2, entity.zoomPos2, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_doubleLight, entity.doubleLight, __ID_cloudResolution, entity.cloudResolution, __ID_microphoneOn, entity.microphoneOn, __ID_buzzerOn, entity.buzzerOn, __ID_sensitivityLevel, entity.sensitivityLevel, __ID_carParkingMonitoringSensitivityLevel, entity.carParkingMonitoringSensitivityLevel, __ID_zoomPos3, entity.zoomPos3, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_alarmLightOn, entity.alarmLightOn, __ID_ledStatusOn, entity.ledStatusOn, __ID_aiMask, entity.aiMask, __ID_aiOn, entity.aiOn, __ID_doubleLightNight, entity.doubleLightNight, __ID_sensitivity, entity.sensitivity, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_isSupportPresetPoint, entity.isSupportPresetPoint ? 1 : 0, __ID_isDefenceAudioClosed, entity.isDefenceAudioClosed ? 1 : 0, __ID_bodyDetectionFrame, entity.bodyDetectionFrame, __ID_supportTemper, entity.supportTemper ? 1 : 0, __ID_supportHumidity, entity.supportHumidity ? 1 : 0, __ID_quality2, entity.quality2, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_quality3, entity.quality3, __ID_quality4, entity.quality4, __ID_noMedia, entity.noMedia ? 1 : 0, __ID_maxPresetPoint, entity.maxPresetPoint, __ID_maxTracks, entity.maxTracks, __ID_tracksType, entity.tracksType, 0, 0, 0, 0);
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null, __ID_orderId, entity.orderId, __ID_deviceBroadcast, entity.deviceBroadcast, __ID_signalLevel, entity.signalLevel, __ID_batteryLevel, entity.batteryLevel, __ID_waterLevelMonitoringOpened, entity.waterLevelMonitoringOpened ? 1 : 0, __ID_timeLapseRecordOn, entity.timeLapseRecordOn, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<DeviceSettingsInfo> {
        @Override
        public Cursor<DeviceSettingsInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DeviceSettingsInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public DeviceSettingsInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeviceSettingsInfo_.__INSTANCE, boxStore);
    }
}
