package com.tg.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for the capability flags of a device: writes one entity as the property values that DeviceFeature_ names.
 */
public final class DeviceFeatureCursor extends Cursor<DeviceFeature> {
    private final static DeviceFeature_.DeviceFeatureIdGetter ID_GETTER = DeviceFeature_.__ID_GETTER;

    private final static int __ID_uuid = DeviceFeature_.uuid.id;
    private final static int __ID_autoTracking = DeviceFeature_.autoTracking.id;
    private final static int __ID_watchPos = DeviceFeature_.watchPos.id;
    private final static int __ID_dayNight = DeviceFeature_.dayNight.id;
    private final static int __ID_doubleLight = DeviceFeature_.doubleLight.id;
    private final static int __ID_doubleLightDim = DeviceFeature_.doubleLightDim.id;
    private final static int __ID_doubleLightTimer = DeviceFeature_.doubleLightTimer.id;
    private final static int __ID_supportMicrophone = DeviceFeature_.supportMicrophone.id;
    private final static int __ID_supportBuzzer = DeviceFeature_.supportBuzzer.id;
    private final static int __ID_supportBuzzerMode = DeviceFeature_.supportBuzzerMode.id;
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
    private final static int __ID_supportThreeWayChannels = DeviceFeature_.supportThreeWayChannels.id;
    private final static int __ID_supportFourWayChannels = DeviceFeature_.supportFourWayChannels.id;
    private final static int __ID_isDriveRec = DeviceFeature_.isDriveRec.id;
    private final static int __ID_isSupportCarParkingMonitor = DeviceFeature_.isSupportCarParkingMonitor.id;
    private final static int __ID_isSupportSettingCarParkingMonitor = DeviceFeature_.isSupportSettingCarParkingMonitor.id;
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
    private final static int __ID_supportTemper = DeviceFeature_.supportTemper.id;
    private final static int __ID_supportHumidity = DeviceFeature_.supportHumidity.id;
    private final static int __ID_supportPTZ = DeviceFeature_.supportPTZ.id;
    private final static int __ID_supportPTZ2 = DeviceFeature_.supportPTZ2.id;
    private final static int __ID_supportPTZ3 = DeviceFeature_.supportPTZ3.id;
    private final static int __ID_supportPTZ4 = DeviceFeature_.supportPTZ4.id;
    private final static int __ID_zoomPos = DeviceFeature_.zoomPos.id;
    private final static int __ID_currentPlayer = DeviceFeature_.currentPlayer.id;
    private final static int __ID_capDefence = DeviceFeature_.capDefence.id;
    private final static int __ID_dayNightAuto = DeviceFeature_.dayNightAuto.id;
    private final static int __ID_capAI = DeviceFeature_.capAI.id;
    private final static int __ID_presetPos = DeviceFeature_.presetPos.id;
    private final static int __ID_presetPos2 = DeviceFeature_.presetPos2.id;
    private final static int __ID_ptzReset = DeviceFeature_.ptzReset.id;
    private final static int __ID_ptzReset2 = DeviceFeature_.ptzReset2.id;
    private final static int __ID_noShortcut = DeviceFeature_.noShortcut.id;
    private final static int __ID_cruise = DeviceFeature_.cruise.id;
    private final static int __ID_mfocus = DeviceFeature_.mfocus.id;
    private final static int __ID_zoomMode2 = DeviceFeature_.zoomMode2.id;
    private final static int __ID_zoomMode3 = DeviceFeature_.zoomMode3.id;
    private final static int __ID_zoomMode4 = DeviceFeature_.zoomMode4.id;
    private final static int __ID_zoomPos2 = DeviceFeature_.zoomPos2.id;
    private final static int __ID_zoomPos3 = DeviceFeature_.zoomPos3.id;
    private final static int __ID_zoomPos4 = DeviceFeature_.zoomPos4.id;
    private final static int __ID_microphoneInfo = DeviceFeature_.microphoneInfo.id;
    private final static int __ID_orientation = DeviceFeature_.orientation.id;
    private final static int __ID_orientation2 = DeviceFeature_.orientation2.id;
    private final static int __ID_lightId = DeviceFeature_.lightId.id;
    private final static int __ID_lightFMask = DeviceFeature_.lightFMask.id;
    private final static int __ID_lightOn = DeviceFeature_.lightOn.id;
    private final static int __ID_lightMode = DeviceFeature_.lightMode.id;
    private final static int __ID_lightDelayShutdown = DeviceFeature_.lightDelayShutdown.id;
    private final static int __ID_lightIntensity = DeviceFeature_.lightIntensity.id;
    private final static int __ID_rotateVideo = DeviceFeature_.rotateVideo.id;
    private final static int __ID_noMedia = DeviceFeature_.noMedia.id;
    private final static int __ID_isAec = DeviceFeature_.isAec.id;
    private final static int __ID_recordFun = DeviceFeature_.recordFun.id;
    private final static int __ID_screen = DeviceFeature_.screen.id;
    private final static int __ID_supportDeviceBroadcast = DeviceFeature_.supportDeviceBroadcast.id;
    private final static int __ID_supportLocInPic = DeviceFeature_.supportLocInPic.id;
    private final static int __ID_supportLocInPic2 = DeviceFeature_.supportLocInPic2.id;
    private final static int __ID_supportLocInPic3 = DeviceFeature_.supportLocInPic3.id;
    private final static int __ID_supportLocInPic4 = DeviceFeature_.supportLocInPic4.id;
    private final static int __ID_audioFmt = DeviceFeature_.audioFmt.id;
    private final static int __ID_mimicTerocular = DeviceFeature_.mimicTerocular.id;
    private final static int __ID_birdFeederRepeller = DeviceFeature_.birdFeederRepeller.id;
    private final static int __ID_sdFullTag = DeviceFeature_.sdFullTag.id;
    private final static int __ID_hdFullTag = DeviceFeature_.hdFullTag.id;
    private final static int __ID_videocallchn = DeviceFeature_.videocallchn.id;
    private final static int __ID_isSupportPetVoice = DeviceFeature_.isSupportPetVoice.id;
    private final static int __ID_playbackEx = DeviceFeature_.playbackEx.id;
    private final static int __ID_captureWidth = DeviceFeature_.captureWidth.id;
    private final static int __ID_captureHeight = DeviceFeature_.captureHeight.id;
    private final static int __ID_codecType = DeviceFeature_.codecType.id;
    private final static int __ID_isSupportLampSetting = DeviceFeature_.isSupportLampSetting.id;
    private final static int __ID_alltiMeWork = DeviceFeature_.alltiMeWork.id;
    private final static int __ID_recordForm = DeviceFeature_.recordForm.id;
    private final static int __ID_recordUntil = DeviceFeature_.recordUntil.id;
    private final static int __ID_isSDStorageDetailShowing = DeviceFeature_.isSDStorageDetailShowing.id;
    private final static int __ID_supportTease = DeviceFeature_.supportTease.id;
    private final static int __ID_supportWaterFeed = DeviceFeature_.supportWaterFeed.id;

    @Override
    public final long getId(DeviceFeature entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(DeviceFeature entity) {
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        String supportBuzzerMode = entity.supportBuzzerMode;
        int __id_supportBuzzerMode = supportBuzzerMode != null ? __ID_supportBuzzerMode : 0;
        String zoomMode = entity.zoomMode;
        int __id_zoomMode = zoomMode != null ? __ID_zoomMode : 0;
        String supportResolutionsData = entity.supportResolutionsData;
        int __id_supportResolutionsData = supportResolutionsData != null ? __ID_supportResolutionsData : 0;
        String capDefence = entity.capDefence;
        int __id_capDefence = capDefence != null ? __ID_capDefence : 0;
        String capAI = entity.capAI;
        int __id_capAI = capAI != null ? __ID_capAI : 0;
        String zoomMode2 = entity.zoomMode2;
        int __id_zoomMode2 = zoomMode2 != null ? __ID_zoomMode2 : 0;
        String zoomMode3 = entity.zoomMode3;
        int __id_zoomMode3 = zoomMode3 != null ? __ID_zoomMode3 : 0;
        String zoomMode4 = entity.zoomMode4;
        int __id_zoomMode4 = zoomMode4 != null ? __ID_zoomMode4 : 0;
        String microphoneInfo = entity.microphoneInfo;
        int __id_microphoneInfo = microphoneInfo != null ? __ID_microphoneInfo : 0;
        String rotateVideo = entity.rotateVideo;
        int __id_rotateVideo = rotateVideo != null ? __ID_rotateVideo : 0;
        String screen = entity.screen;
        int __id_screen = screen != null ? __ID_screen : 0;
        String audioFmt = entity.audioFmt;
        int __id_audioFmt = audioFmt != null ? __ID_audioFmt : 0;
        String codecType = entity.codecType;
        int __id_codecType = codecType != null ? __ID_codecType : 0;
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id_uuid, uuid, __id_supportBuzzerMode, supportBuzzerMode, __id_zoomMode, zoomMode, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_supportResolutionsData, supportResolutionsData, __id_capDefence, capDefence, __id_capAI, capAI, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_zoomMode2, zoomMode2, __id_zoomMode3, zoomMode3, __id_zoomMode4, zoomMode4, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_microphoneInfo, microphoneInfo, __id_rotateVideo, rotateVideo, __id_screen, screen, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                __id_audioFmt, audioFmt, __id_codecType, codecType, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_autoTracking, entity.autoTracking ? 1 : 0, __ID_watchPos, entity.watchPos ? 1 : 0, __ID_dayNight, entity.dayNight ? 1 : 0, __ID_doubleLight, entity.doubleLight ? 1 : 0, __ID_doubleLightDim, entity.doubleLightDim ? 1 : 0, __ID_doubleLightTimer, entity.doubleLightTimer ? 1 : 0, __ID_zoomPos, entity.zoomPos, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_supportMicrophone, entity.supportMicrophone ? 1 : 0, __ID_supportBuzzer, entity.supportBuzzer ? 1 : 0, __ID_supportMotionDetect, entity.supportMotionDetect ? 1 : 0, __ID_supportCapDefence, entity.supportCapDefence ? 1 : 0, __ID_supportZoom, entity.supportZoom ? 1 : 0, __ID_support2Lenses, entity.support2Lenses ? 1 : 0, __ID_zoomPos2, entity.zoomPos2, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_supportCloseDevice, entity.supportCloseDevice ? 1 : 0, __ID_supportAlarmBell, entity.supportAlarmBell ? 1 : 0, __ID_supportPbrate, entity.supportPbrate ? 1 : 0, __ID_supportAlarmTone, entity.supportAlarmTone ? 1 : 0, __ID_supportDetectZone, entity.supportDetectZone ? 1 : 0, __ID_supportDetectZoneVisible, entity.supportDetectZoneVisible ? 1 : 0, __ID_zoomPos3, entity.zoomPos3, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_supportMultiChannels, entity.supportMultiChannels ? 1 : 0, __ID_supportThreeWayChannels, entity.supportThreeWayChannels ? 1 : 0, __ID_supportFourWayChannels, entity.supportFourWayChannels ? 1 : 0, __ID_isDriveRec, entity.isDriveRec ? 1 : 0, __ID_isSupportCarParkingMonitor, entity.isSupportCarParkingMonitor ? 1 : 0, __ID_isSupportSettingCarParkingMonitor, entity.isSupportSettingCarParkingMonitor ? 1 : 0, __ID_zoomPos4, entity.zoomPos4, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_recordConf, entity.recordConf ? 1 : 0, __ID_supportTimeLapse, entity.supportTimeLapse ? 1 : 0, __ID_supportSpeaker, entity.supportSpeaker ? 1 : 0, __ID_supportSpeakerTune, entity.supportSpeakerTune ? 1 : 0, __ID_supportMicrophoneTune, entity.supportMicrophoneTune ? 1 : 0, __ID_supportAlarmLight, entity.supportAlarmLight ? 1 : 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_supportPIR, entity.supportPIR ? 1 : 0, __ID_supportStatusLed, entity.supportStatusLed ? 1 : 0, __ID_supportFHD, entity.supportFHD ? 1 : 0, __ID_supportAiSwitch, entity.supportAiSwitch ? 1 : 0, __ID_supportDormant, entity.supportDormant ? 1 : 0, __ID_isBatteryCam, entity.isBatteryCam ? 1 : 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_supportMicrophoneMuteable, entity.supportMicrophoneMuteable ? 1 : 0, __ID_supportIpConfig, entity.supportIpConfig ? 1 : 0, __ID_supportTemper, entity.supportTemper ? 1 : 0, __ID_supportHumidity, entity.supportHumidity ? 1 : 0, __ID_supportPTZ, entity.supportPTZ ? 1 : 0, __ID_supportPTZ2, entity.supportPTZ2 ? 1 : 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_supportPTZ3, entity.supportPTZ3 ? 1 : 0, __ID_supportPTZ4, entity.supportPTZ4 ? 1 : 0, __ID_currentPlayer, entity.currentPlayer, __ID_dayNightAuto, entity.dayNightAuto ? 1 : 0, __ID_presetPos, entity.presetPos ? 1 : 0, __ID_presetPos2, entity.presetPos2 ? 1 : 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_ptzReset, entity.ptzReset ? 1 : 0, __ID_ptzReset2, entity.ptzReset2 ? 1 : 0, __ID_noShortcut, entity.noShortcut ? 1 : 0, __ID_cruise, entity.cruise ? 1 : 0, __ID_mfocus, entity.mfocus ? 1 : 0, __ID_orientation, entity.orientation, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_orientation2, entity.orientation2, __ID_lightId, entity.lightId, __ID_lightFMask, entity.lightFMask, __ID_lightOn, entity.lightOn ? 1 : 0, __ID_lightMode, entity.lightMode ? 1 : 0, __ID_lightDelayShutdown, entity.lightDelayShutdown ? 1 : 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_lightIntensity, entity.lightIntensity, __ID_noMedia, entity.noMedia ? 1 : 0, __ID_isAec, entity.isAec ? 1 : 0, __ID_recordFun, entity.recordFun, __ID_supportDeviceBroadcast, entity.supportDeviceBroadcast ? 1 : 0, __ID_supportLocInPic, entity.supportLocInPic ? 1 : 0, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_supportLocInPic2, entity.supportLocInPic2 ? 1 : 0, __ID_supportLocInPic3, entity.supportLocInPic3 ? 1 : 0, __ID_supportLocInPic4, entity.supportLocInPic4 ? 1 : 0, __ID_mimicTerocular, entity.mimicTerocular, __ID_birdFeederRepeller, entity.birdFeederRepeller, __ID_sdFullTag, entity.sdFullTag, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_hdFullTag, entity.hdFullTag, __ID_videocallchn, entity.videocallchn, __ID_isSupportPetVoice, entity.isSupportPetVoice ? 1 : 0, __ID_playbackEx, entity.playbackEx ? 1 : 0, __ID_captureWidth, entity.captureWidth, __ID_captureHeight, entity.captureHeight, 0, 0, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, __ID_isSupportLampSetting, entity.isSupportLampSetting ? 1 : 0, __ID_alltiMeWork, entity.alltiMeWork ? 1 : 0, __ID_recordForm, entity.recordForm, __ID_recordUntil, entity.recordUntil, __ID_isSDStorageDetailShowing, entity.isSDStorageDetailShowing ? 1 : 0, __ID_supportTease, entity.supportTease ? 1 : 0, 0, 0, 0, 0);
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, __ID_supportWaterFeed, entity.supportWaterFeed ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<DeviceFeature> {
        @Override
        public Cursor<DeviceFeature> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DeviceFeatureCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public DeviceFeatureCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeviceFeature_.__INSTANCE, boxStore);
    }
}
