/*
 * Holds one device's settings as an ObjectBox entity that can also be passed between Android
 * components as a Parcelable. newDeviceSettingsInfo builds a fresh instance from the key/value map
 * of a feature-settings response, turning each known key into a typed field. The streamQuality
 * value goes through applyStreamQualitySetting, which accepts a single number or a bracketed list
 * and fills quality through quality4. updateData then merges that fresh instance with the stored
 * one and the device item. Identity comes from the item, the row id and several locally kept
 * values come from the stored copy, and the per-channel quality is kept or replaced according to
 * shouldKeepStoredLiveQuality and shouldKeepStoredMultiChannelQuality.
 */
package com.tg.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.welveto.custom.base.DeviceFeatureSettings;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.DeviceItemHelper;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Entity
public class DeviceSettingsInfo implements Parcelable {
    /**
     * Log tag shared by every stream-quality parse and keep decision, so one filter shows the
     * whole quality path.
     */
    private static final String QUALITY_LOG_TAG = "qualityChange";

    /**
     * ObjectBox row id: 0 means not yet stored, and updateData copies the stored id across so that
     * saving the merged instance replaces the existing row instead of adding one.
     */
    @Id
    public long id;
    public long deviceID;
    public String current_version_code;
    public String firmware_id;
    public String uuid;
    public int free;
    /**
     * Stays -999 unless the settings map carries SDTotal, which tells "not reported" apart from a
     * reported 0.
     */
    public int total = -999;
    public String mode;
    public String version;
    public String vendor;
    public int envMode;
    public int quality;
    public int recordType;
    public int videoMode;
    public String timezone;
    public int nightVision;
    public int autoTracking;
    public int doubleLightMode;
    public int doubleLight;
    public int cloudResolution;
    /**
     * Defaults to 1 and is only changed when the Microphone key is present.
     */
    public int microphoneOn = 1;
    public int buzzerOn;
    /**
     * Transient fields are skipped by ObjectBox, but writeToParcel still writes them; online is
     * refilled from the device item in updateData.
     */
    @Transient
    public boolean online;
    @Transient
    public boolean ai_service;
    @Transient
    public boolean isCar;
    public long updated_at;
    public long sleepTime;
    public String areaAlarmPlanTime;
    /**
     * Defaults to 1 and is overwritten only by the DeviceStatus key.
     */
    @Transient
    public int deviceStatus = 1;
    @Transient
    public boolean hasDeviceUpdate;


    /**
     * Not set by newDeviceSettingsInfo; updateData always copies it from the stored copy.
     */
    public int sensitivityLevel = -1;
    public int carParkingMonitoringSensitivityLevel = 0;
    public String device_type;
    public int batteryPower = 0;
    /**
     * A single byte, written and read with writeByte/readByte.
     */
    public byte recordStream = 0;
    public int max_awake_time;
    public int speakerVolume;
    public int micVolume = 0;
    public int pir;
    public int alarmLightOn; //灯光定时器状态
    public int ledStatusOn; // 点灯状态
    public int aiMask;
    public int aiOn; // ai asaist是否是开启的
    public float zoomPos; // 对应缩放倍数，使用float类型
    /**
     * Kept at -1 until set elsewhere; updateData carries the stored value forward.
     */
    public int doubleLightNight = -1;
    public int sensitivity = 0;
    public boolean isSupportPresetPoint;
    public boolean isDefenceAudioClosed;

    /**
     * May be null; writeByteArray and createByteArray keep a null array null across a parcel round
     * trip.
     */
    public byte[] motionDetect;
    public byte[] motionDetect1;
    public byte[] motionDetect2;
    public byte[] motionDetect3;

    public int bodyDetectionFrame;

    public boolean supportTemper = false;
    public boolean supportHumidity = false;

    public float zoomPos2;
    public float zoomPos3;
    public float zoomPos4;
    public int quality2;
    public int quality3;
    public int quality4;

    public boolean noMedia;

    /**
     * Taken from the stored copy on every updateData, so a locally saved count survives each
     * refresh.
     */
    public int maxPresetPoint = -1;  //支持点位预设 -> 最大点位预设数

    /**
     * Default track count of 2, replaced by the stored value in updateData.
     */
    public int maxTracks = 2;
    public int tracksType = -1;

    public int orderId=-1;
    // 音柱相关设置
    public int deviceBroadcast;
    public int signalLevel;
    public int batteryLevel;
    public boolean waterLevelMonitoringOpened;
    /**
     * Keys matched against resp.setting in newDeviceSettingsInfo; they must stay static final
     * Strings because they are used as switch case labels.
     */
    public static final String SETTINGS_INFO_DOUBLE_LIGHT = "doubleLightStatus";
    public static final String SETTINGS_INFO_DOUBLE_LIGHT_MODE = "doubleLightMode";
    public static final String SETTINGS_INFO_BUZZER = "Buzzer";
    public static final String SETTINGS_INFO_ALERTSOUND = "AlertSound";
    public static final String SETTINGS_INFO_DEVICE_STATUS = "DeviceStatus";
    public static final String SETTINGS_INFO_DEVICE_TYPE = "DeviceType";
    public static final String SETTINGS_INFO_MICROPHONE = "Microphone";
    public static final String SETTINGS_INFO_MULTICHANNELS = "MultiChannels";
    public static final String SETTINGS_INFO_MOTION_DETECTION = "MD-Capabilities";
    public static final String SETTINGS_INFO_VERSION = "version";
    public static final String SETTINGS_INFO_TRACK = "trackMode";
    public static final String SETTINGS_INFO_STREAM = "streamQuality";
    public static final String SETTINGS_INFO_SDRECORD = "SDRecordMode";
    public static final String SETTINGS_INFO_SDCARD_FREE = "SDFree";
    public static final String SETTINGS_INFO_SDCARD_TOTAL = "SDTotal";
    public static final String SETTINGS_INFO_CLOUD_VIDEO_QUALITY = "CVideoQuality";
    public static final String SETTINGS_INFO_NIGHT_VISION = "nightVision";
    /**
     * Compared ignoring case with the RecordConf value to set noMedia.
     */
    public static final String SETTINGS_INFO_RECORDCONF_NO_MEDIA_VALUS = "no-media";
    public static final String SETTINGS_INFO_RECORDCONF_VALUS = "res";
    public static final String SETTINGS_INFO_TIME_LAPSE_VALUS = "time-lapse";
    public static final String SETTINGS_INFO_RECORDCONF = "RecordConf";
    public static final String SETTINGS_INFO_FREQUNENCY = "PowerFrequency";
    public static final String SETTINGS_INFO_VENDOR = "vendor";
    public static final String SETTINGS_INFO_MIRROR = "mirrorMode";
    public int timeLapseRecordOn;

    /**
     * True only when the last parsed streamQuality held exactly one value. Being transient and not
     * parcelled, it reads back as false after storage or a parcel round trip.
     */
    @Transient
    public boolean streamQualitySingleValueAppliesToAllChannels;
    /**
     * Set only after a non-empty streamQuality parse; updateData treats false as "the device
     * reported no quality" and keeps stored channel values.
     */
    @Transient
    public boolean hasParsedStreamQualitySetting;


    public DeviceSettingsInfo() {
    }

    /**
     * Returns 0 for a null or empty value, otherwise Integer.parseInt, so "12" gives 12 while a
     * non-numeric value such as "on" throws NumberFormatException out of newDeviceSettingsInfo.
     */
    private int getSettingInt(String settingString) {
        if (TextUtils.isEmpty(settingString)) {
            return 0;
        }
        return Integer.parseInt(settingString);
    }

    /**
     * True when the stored instance has any non-zero quality on any of the four channels; null
     * counts as nothing stored.
     */
    private static boolean hasAnyStoredMultiChannelQuality(DeviceSettingsInfo storedSettings) {
        if (storedSettings == null) {
            return false;
        }
        return storedSettings.quality != 0
                || storedSettings.quality2 != 0
                || storedSettings.quality3 != 0
                || storedSettings.quality4 != 0;
    }

    /**
     * Returns null when the response or its map is null. Keys not listed in the switch are
     * ignored, and fields whose key is absent keep their defaults, such as total at -999 and
     * microphoneOn at 1. The result has no id, deviceID or uuid yet; updateData fills those.
     */
    public static DeviceSettingsInfo newDeviceSettingsInfo(DeviceFeatureSettings.DeviceFeatureSettingsResp resp) {
        if (resp == null || resp.setting == null) {
            return null;
        }

        DeviceSettingsInfo settingsInfo = new DeviceSettingsInfo();
        for (Map.Entry<String, String> entry : resp.setting.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Switching on a String throws NullPointerException if the map holds a null key.
            switch (key) {
                case SETTINGS_INFO_DOUBLE_LIGHT:
                    settingsInfo.doubleLight = settingsInfo.getSettingInt(value);
                    break;
                case SETTINGS_INFO_BUZZER:
                // Buzzer and AlertSound both write buzzerOn, so when both appear the one iterated
                // last wins.
                case SETTINGS_INFO_ALERTSOUND:
                    settingsInfo.buzzerOn = settingsInfo.getSettingInt(value);
                    break;
                case SETTINGS_INFO_MICROPHONE:
                    settingsInfo.microphoneOn = settingsInfo.getSettingInt(value);
                    TGLog.d("CameraViewActivity", "info.microphoneOn = " + settingsInfo.microphoneOn);
                    break;
                case SETTINGS_INFO_VERSION:
                    // trim is called directly, so a null version value would throw here, unlike
                    // the numeric keys that go through getSettingInt.
                    settingsInfo.version = value.trim();
                    break;
                case SETTINGS_INFO_RECORDCONF:  //判断是否是无卡模式
                    // Only a value equal to "no-media" ignoring case sets noMedia; any other
                    // value, including "res", clears it.
                    settingsInfo.noMedia = StringUtils.equalsIgnoreCase(SETTINGS_INFO_RECORDCONF_NO_MEDIA_VALUS, value);
                    break;
                case SETTINGS_INFO_FREQUNENCY: // 环境模式
                    settingsInfo.envMode = settingsInfo.getSettingInt(value);
                    break;
                case SETTINGS_INFO_SDRECORD:   //录制类型
                    settingsInfo.recordType = settingsInfo.getSettingInt(value);
                    TGLog.d("VideoType", "recordType1 = " + settingsInfo.recordType);
                    break;
                case SETTINGS_INFO_TRACK:  //自动跟踪
                    settingsInfo.autoTracking = settingsInfo.getSettingInt(value);
                    break;
                case SETTINGS_INFO_STREAM:  //视频质量
                    // May leave all quality fields at 0 when the value does not parse, which
                    // updateData reads through hasParsedStreamQualitySetting.
                    settingsInfo.applyStreamQualitySetting(value);
                    break;
                case SETTINGS_INFO_NIGHT_VISION:  //夜视模式
                    settingsInfo.nightVision = settingsInfo.getSettingInt(value);
                    break;
                case SETTINGS_INFO_SDCARD_FREE:    //SD卡可用
                    settingsInfo.free = settingsInfo.getSettingInt(value);
                    break;
                case SETTINGS_INFO_SDCARD_TOTAL: //SD卡总内存
                    settingsInfo.total = settingsInfo.getSettingInt(value);
                    break;
                case SETTINGS_INFO_CLOUD_VIDEO_QUALITY:
                    settingsInfo.cloudResolution = settingsInfo.getSettingInt(value);
                    break;
                case SETTINGS_INFO_MIRROR:
                    settingsInfo.videoMode = settingsInfo.getSettingInt(value);
                    break;
                case SETTINGS_INFO_VENDOR:
                    settingsInfo.vendor = value.trim();
                    break;
                case SETTINGS_INFO_DEVICE_STATUS:
                    settingsInfo.deviceStatus = settingsInfo.getSettingInt(value);
                    break;
            }
        }
        return settingsInfo;
    }

    /**
     * Spreads the parsed list over the four channels, filling missing ones from the first value.
     * For example "[2,1]" gives quality 2, quality2 1, quality3 2 and quality4 2 with the
     * single-value flag false, while "3" or "[3]" gives 3 on all four with the flag true. An empty
     * parse returns early and leaves both flags false.
     */
    private void applyStreamQualitySetting(String settingString) {
        List<Integer> streamQualityValues = parseStreamQualityValues(settingString);
        Log.d(QUALITY_LOG_TAG, "parse streamQuality, raw=" + settingString + ", parsed=" + streamQualityValues);
        if (streamQualityValues.isEmpty()) {
            return;
        }

        hasParsedStreamQualitySetting = true;
        streamQualitySingleValueAppliesToAllChannels = streamQualityValues.size() == 1;
        quality = streamQualityValues.get(0);
        quality2 = streamQualityValues.size() > 1 ? streamQualityValues.get(1) : quality;
        quality3 = streamQualityValues.size() > 2 ? streamQualityValues.get(2) : quality;
        quality4 = streamQualityValues.size() > 3 ? streamQualityValues.get(3) : quality;
    }

    /**
     * Accepts either a plain integer or a bracketed comma list whose items may be wrapped in
     * double or single quotes. Items that fail to parse are dropped, so later values move forward:
     * "[1,x,3]" yields [1,3], and channel 2 then receives 3. Empty brackets, an empty string or an
     * unparsable plain value give an empty list.
     */
    private List<Integer> parseStreamQualityValues(String settingString) {
        List<Integer> values = new ArrayList<>();
        if (TextUtils.isEmpty(settingString)) {
            return values;
        }

        String trimmedValue = settingString.trim();
        // The bracket test runs on the trimmed text, so surrounding spaces such as " [1,2] " are
        // still read as a list.
        if (trimmedValue.startsWith("[") && trimmedValue.endsWith("]")) {
            String content = trimmedValue.substring(1, trimmedValue.length() - 1).trim();
            if (TextUtils.isEmpty(content)) {
                return values;
            }

            String[] items = content.split(",");
            for (String item : items) {
                String cleanItem = item.trim();
                // A quote is removed only when the same quote type opens and closes the item, so
                // "'2'" becomes 2 while "'2" stays as is and fails to parse.
                if ((cleanItem.startsWith("\"") && cleanItem.endsWith("\""))
                        || (cleanItem.startsWith("'") && cleanItem.endsWith("'"))) {
                    cleanItem = cleanItem.substring(1, cleanItem.length() - 1);
                }
                Integer value = parseIntegerSafely(cleanItem);
                if (value != null) {
                    values.add(value);
                }
            }
            return values;
        }

        Integer value = parseIntegerSafely(trimmedValue);
        if (value != null) {
            values.add(value);
        }
        return values;
    }


    /**
     * Returns null for empty input and for anything Integer.parseInt rejects, logging the rejected
     * text. Since every Throwable is caught, one bad item never stops the rest of the list from
     * being read.
     */
    private Integer parseIntegerSafely(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            return Integer.parseInt(value);
        } catch (Throwable e) {
            Log.d(QUALITY_LOG_TAG, "parse streamQuality item failed, raw=" + value + ", error=" + e.getMessage());
            return null;
        }
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Every assignment through this setter is logged with its value.
     */
    public void setQuality(int quality) {
        Log.i("setQuality", "value = " + quality);
        this.quality = quality;
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<DeviceSettingsInfo> CREATOR = new Creator<DeviceSettingsInfo>() {
        @Override
        public DeviceSettingsInfo createFromParcel(Parcel in) {
            return new DeviceSettingsInfo(in);
        }

        @Override
        public DeviceSettingsInfo[] newArray(int size) {
            return new DeviceSettingsInfo[size];
        }
    };

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format: the Parcel constructor must read the same fields in
     * the same order, so any field added here has to be added at the matching position there. The
     * two stream-quality flags are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(deviceID);
        dest.writeString(current_version_code);
        dest.writeString(firmware_id);
        dest.writeString(uuid);
        dest.writeInt(free);
        dest.writeInt(total);
        dest.writeString(mode);
        dest.writeString(version);
        dest.writeString(vendor);
        dest.writeInt(envMode);
        dest.writeInt(quality);
        dest.writeInt(recordType);
        dest.writeInt(videoMode);
        dest.writeString(timezone);
        dest.writeInt(nightVision);
        dest.writeInt(autoTracking);
        dest.writeInt(doubleLightMode);
        dest.writeInt(doubleLight);
        dest.writeInt(cloudResolution);
        dest.writeInt(microphoneOn);
        dest.writeInt(buzzerOn);
        // Booleans are written as one byte, 1 for true and 0 for false, and read back as byte !=
        // 0.
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (ai_service ? 1 : 0));
        dest.writeByte((byte) (isCar ? 1 : 0));
        dest.writeLong(updated_at);
        dest.writeLong(sleepTime);
        dest.writeString(areaAlarmPlanTime);
        dest.writeInt(deviceStatus);
        dest.writeByte((byte) (hasDeviceUpdate ? 1 : 0));

        dest.writeInt(sensitivityLevel);
        dest.writeInt(carParkingMonitoringSensitivityLevel);
        dest.writeString(device_type);
        dest.writeInt(batteryPower);
        dest.writeByte(recordStream);
        dest.writeInt(max_awake_time);
        dest.writeInt(speakerVolume);
        dest.writeInt(micVolume);
        dest.writeInt(pir);
        dest.writeInt(alarmLightOn);
        dest.writeInt(ledStatusOn);
        dest.writeInt(aiMask);
        dest.writeInt(aiOn);
        dest.writeFloat(zoomPos);
        dest.writeInt(doubleLightNight);
        dest.writeInt(sensitivity);
        dest.writeByte((byte) (isSupportPresetPoint ? 1 : 0));
        dest.writeByte((byte) (isDefenceAudioClosed ? 1 : 0));

        // The four motion-detect arrays are written one after another, each with its own length
        // prefix.
        dest.writeByteArray(motionDetect);
        dest.writeByteArray(motionDetect1);
        dest.writeByteArray(motionDetect2);
        dest.writeByteArray(motionDetect3);

        dest.writeInt(bodyDetectionFrame);
        dest.writeByte((byte) (supportTemper ? 1 : 0));
        dest.writeByte((byte) (supportHumidity ? 1 : 0));

        dest.writeFloat(zoomPos2);
        dest.writeFloat(zoomPos3);
        dest.writeFloat(zoomPos4);
        dest.writeInt(quality2);
        dest.writeInt(quality3);
        dest.writeInt(quality4);
        dest.writeByte((byte) (noMedia ? 1 : 0));
        dest.writeInt(maxPresetPoint);

        dest.writeInt(maxTracks);
        dest.writeInt(tracksType);

        dest.writeInt(orderId);
        dest.writeInt(deviceBroadcast);
        dest.writeInt(signalLevel);
        dest.writeInt(batteryLevel);
        dest.writeByte((byte) (waterLevelMonitoringOpened ? 1 : 0));
        dest.writeInt(timeLapseRecordOn);
    }

    /**
     * Mirrors writeToParcel field by field; a mismatch in order or type shifts every later read.
     */
    public DeviceSettingsInfo(Parcel in) {
        id = in.readLong();
        deviceID = in.readLong();
        current_version_code = in.readString();
        firmware_id = in.readString();
        uuid = in.readString();
        free = in.readInt();
        total = in.readInt();
        mode = in.readString();
        version = in.readString();
        vendor = in.readString();
        envMode = in.readInt();
        quality = in.readInt();
        recordType = in.readInt();
        videoMode = in.readInt();
        timezone = in.readString();
        nightVision = in.readInt();
        autoTracking = in.readInt();
        doubleLightMode = in.readInt();
        doubleLight = in.readInt();
        cloudResolution = in.readInt();
        microphoneOn = in.readInt();
        buzzerOn = in.readInt();
        online = in.readByte() != 0;
        ai_service = in.readByte() != 0;
        isCar = in.readByte() != 0;
        updated_at = in.readLong();
        sleepTime = in.readLong();
        areaAlarmPlanTime = in.readString();
        deviceStatus = in.readInt();
        hasDeviceUpdate = in.readByte() != 0;

        sensitivityLevel = in.readInt();
        carParkingMonitoringSensitivityLevel = in.readInt();
        device_type = in.readString();
        batteryPower = in.readInt();
        recordStream = in.readByte();
        max_awake_time = in.readInt();
        speakerVolume = in.readInt();
        micVolume = in.readInt();
        pir = in.readInt();
        alarmLightOn = in.readInt();
        ledStatusOn = in.readInt();
        aiMask = in.readInt();
        aiOn = in.readInt();
        zoomPos = in.readFloat();
        doubleLightNight = in.readInt();
        sensitivity = in.readInt();
        isSupportPresetPoint = in.readByte() != 0;
        isDefenceAudioClosed = in.readByte() != 0;

        motionDetect = in.createByteArray();
        motionDetect1 = in.createByteArray();
        motionDetect2 = in.createByteArray();
        motionDetect3 = in.createByteArray();

        bodyDetectionFrame = in.readInt();
        supportTemper = in.readByte() != 0;
        supportHumidity = in.readByte() != 0;

        zoomPos2 = in.readFloat();
        zoomPos3 = in.readFloat();
        zoomPos4 = in.readFloat();

        quality2 = in.readInt();
        quality3 = in.readInt();
        quality4 = in.readInt();
        noMedia = in.readByte() != 0;

        maxPresetPoint = in.readInt();

        maxTracks = in.readInt();
        tracksType = in.readInt();
        orderId = in.readInt();

        deviceBroadcast = in.readInt();
        signalLevel = in.readInt();
        batteryLevel = in.readInt();
        waterLevelMonitoringOpened = in.readByte() != 0;
        timeLapseRecordOn = in.readInt();
    }

    /**
     * Merges freshly parsed settings into the stored ones and returns newInfo changed in place, or
     * null when newInfo is null. When newInfo is not null, oldInfo and item are dereferenced
     * without a check, so both must be non-null.
     */
    public static DeviceSettingsInfo updateData(DeviceSettingsInfo oldInfo, DeviceSettingsInfo newInfo, DeviceItem item) {
        if (newInfo != null) {
            // Identity and firmware fields always come from the device item, not from the settings
            // map.
            newInfo.deviceID = item.id;
            newInfo.uuid = item.uuid;
            newInfo.id = oldInfo.id;
            // Only is_online equal to 1 counts as online.
            newInfo.online = item.is_online == 1;
            newInfo.current_version_code = item.current_version_code;
            newInfo.firmware_id = item.firmware_id;
            newInfo.timezone = item.timezone;

            newInfo.sleepTime = oldInfo.sleepTime;
            // Both keep decisions are taken before any quality field changes, so they see the
            // values exactly as reported.
            boolean shouldKeepStoredMultiChannelQuality = shouldKeepStoredMultiChannelQuality(oldInfo, newInfo, item);
            boolean shouldKeepStoredLiveQuality = shouldKeepStoredLiveQuality(oldInfo, newInfo, item);

            // The stored channel quality wins when it is non-zero and either the device reported
            // no quality or a keep rule applies. For example, with stored id 5 and quality 2 and a
            // reported "[1]", shouldKeepStoredLiveQuality is true and quality stays 2.
            if ((!newInfo.hasParsedStreamQualitySetting || shouldKeepStoredMultiChannelQuality || shouldKeepStoredLiveQuality)
                    && oldInfo.quality != 0) {
                newInfo.quality = oldInfo.quality;
            }
            if ((!newInfo.hasParsedStreamQualitySetting || shouldKeepStoredMultiChannelQuality || shouldKeepStoredLiveQuality)
                    && oldInfo.quality2 != 0) {
                newInfo.quality2 = oldInfo.quality2;
            }
            // A zero channel 2 falls back to channel 1; otherwise, when one reported value covers
            // all channels and nothing stored is kept, channel 2 is forced to match quality.
            if (newInfo.quality2 == 0) {
                newInfo.quality2 = newInfo.quality;
            } else if (!shouldKeepStoredMultiChannelQuality
                    && !shouldKeepStoredLiveQuality
                    && newInfo.streamQualitySingleValueAppliesToAllChannels) {
                newInfo.quality2 = newInfo.quality;
            }
            // A non-zero stored auto-tracking value overrides the reported one.
            if (oldInfo.autoTracking != 0) {
                newInfo.autoTracking = oldInfo.autoTracking;
            }
            if ((!newInfo.hasParsedStreamQualitySetting || shouldKeepStoredMultiChannelQuality || shouldKeepStoredLiveQuality)
                    && oldInfo.quality3 != 0) {
                newInfo.quality3 = oldInfo.quality3;
            }
            // Same fallback as channel 2: zero copies channel 1, and a single reported value with
            // no keep rule makes channel 3 match it.
            if (newInfo.quality3 == 0) {
                newInfo.quality3 = newInfo.quality;
            } else if (!shouldKeepStoredMultiChannelQuality
                    && !shouldKeepStoredLiveQuality
                    && newInfo.streamQualitySingleValueAppliesToAllChannels) {
                newInfo.quality3 = newInfo.quality;
            }

            if ((!newInfo.hasParsedStreamQualitySetting || shouldKeepStoredMultiChannelQuality || shouldKeepStoredLiveQuality)
                    && oldInfo.quality4 != 0) {
                newInfo.quality4 = oldInfo.quality4;
            }
            // Same fallback for channel 4.
            if (newInfo.quality4 == 0) {
                newInfo.quality4 = newInfo.quality;
            } else if (!shouldKeepStoredMultiChannelQuality
                    && !shouldKeepStoredLiveQuality
                    && newInfo.streamQualitySingleValueAppliesToAllChannels) {
                newInfo.quality4 = newInfo.quality;
            }

            // Zoom positions are never in the settings map, so a non-zero stored value is carried
            // forward and a zero one leaves the new value.
            if (oldInfo.zoomPos != 0.0) {
                newInfo.zoomPos = oldInfo.zoomPos;
            }
            if (oldInfo.zoomPos2 != 0.0) {
                newInfo.zoomPos2 = oldInfo.zoomPos2;
            }
            if (oldInfo.zoomPos3 != 0.0) {
                newInfo.zoomPos3 = oldInfo.zoomPos3;
            }
            if (oldInfo.zoomPos4 != 0.0) {
                newInfo.zoomPos4 = oldInfo.zoomPos4;
            }

            // None of these fields are set by newDeviceSettingsInfo, so copying them from the
            // stored copy keeps local values across refreshes.
            newInfo.isCar = oldInfo.isCar;
            newInfo.maxPresetPoint = oldInfo.maxPresetPoint;  //这个最大点位数保存到本地

            newInfo.maxTracks = oldInfo.maxTracks;
            newInfo.tracksType = oldInfo.tracksType;

            newInfo.sensitivityLevel = oldInfo.sensitivityLevel;
            newInfo.carParkingMonitoringSensitivityLevel = oldInfo.carParkingMonitoringSensitivityLevel;
            newInfo.mode = oldInfo.mode;
            newInfo.doubleLightNight = oldInfo.doubleLightNight;

            // 支持点位预设
            newInfo.isSupportPresetPoint = oldInfo.isSupportPresetPoint;

        }
        return newInfo;
    }

    /**
     * True when the stored copy is a saved row with a non-zero quality and the device reported a
     * parsable quality. In that case the stored choice is preferred over the reported one, and the
     * decision is logged with both values.
     */
    private static boolean shouldKeepStoredLiveQuality(DeviceSettingsInfo oldInfo,
                                                       DeviceSettingsInfo newInfo,
                                                       DeviceItem device) {
        boolean shouldKeep = oldInfo != null
                && oldInfo.id != 0
                && oldInfo.quality != 0
                && newInfo != null
                && newInfo.hasParsedStreamQualitySetting;
        if (shouldKeep) {
            Log.d(QUALITY_LOG_TAG, "keep stored live quality, uuid="
                    + (device == null ? "" : device.uuid)
                    + ", stored=" + oldInfo.quality
                    + ", reported=" + newInfo.quality);
        }
        return shouldKeep;
    }

    /**
     * True when the device reported one value for all channels, DeviceItemHelper reports the
     * device as multi-, three- or four-channel, and some stored channel quality is non-zero. For
     * example, stored values [2,1,1,2] with a reported "1" keep the per-channel values instead of
     * spreading 1 to every channel.
     */
    private static boolean shouldKeepStoredMultiChannelQuality(DeviceSettingsInfo oldInfo,
                                                              DeviceSettingsInfo newInfo,
                                                              DeviceItem device) {
        return newInfo != null
                && newInfo.hasParsedStreamQualitySetting
                && newInfo.streamQualitySingleValueAppliesToAllChannels
                && device != null
                && (DeviceItemHelper.supportMultiChannels(device)
                || DeviceItemHelper.supportThreeWayChannels(device)
                || DeviceItemHelper.supportFourWayChannels(device))
                && hasAnyStoredMultiChannelQuality(oldInfo);
    }
}
