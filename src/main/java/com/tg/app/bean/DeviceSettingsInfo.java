/*
 * Holds one camera device's cached settings as a flat record that can be stored through ObjectBox
 * and passed between Android components as a Parcel. newDeviceSettingsInfo builds a record from a
 * device-reported string map. updateData merges identity fields from a DeviceItem and a few cached
 * values from an older record into a newer one. The Parcel constructor and writeToParcel move
 * every field in one fixed order. Integer settings hold whatever numbers the map values parse to,
 * with no range checks.
 */
package com.tg.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welveto.custom.base.DeviceFeatureSettings;
import com.tg.data.bean.DeviceItem;

import java.util.Map;
import java.util.Set;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DeviceSettingsInfo implements Parcelable {
    /**
     * Android rebuilds instances through this field; createFromParcel relies on the Parcel
     * constructor reading fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<DeviceSettingsInfo> CREATOR = new Parcelable.Creator<DeviceSettingsInfo>() {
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
     * ObjectBox primary key: 0 marks a new object, and the cursor's put writes the store-assigned
     * id back into this field.
     */
    public @Id
    long id;
    public long deviceID;
    /**
     * Starts at -999 and stays there unless an SDTotal key or a parcel sets it, so -999 differs
     * from the 0 that getSettingInt returns for an empty value.
     */
    public int total = -999; // SD card total
    public int free; // SD card free
    public long updated_at;
    public long sleepTime;// 休眠时间
    public int quality; // stream quality
    public int envMode; // power frequency
    public String mode;
    public boolean online;
    public int videoMode; // mirror mode
    public boolean isCar=false;
    public int recordType; // SD record mode
    public int microphoneOn;
    public int buzzerOn;
    public int alarmLightOn;// 告警灯开关
    public String areaAlarmPlanTime;
    public int aiOn;
    public String current_version_code;
    public int pir; //人体侦测开关
    public String firmware_id;
    public String uuid;
    public String version;
    public String vendor;
    public String timezone;
    public int nightVision;
    public int autoTracking;
    public int doubleLightMode;
    public boolean ai_service=false;
    public int cloudResolution;
    public int speakerVolume;//扬声器音量
    /**
     * Keeps 1 when the settings map has no DeviceStatus key.
     */
    public int deviceStatus=1;
    public float zoomPos;
    public boolean hasDeviceUpdate;
    public int sensitivityLevel=0;
    public int carParkingMonitoringSensitivityLevel=0;
    public int doubleLight;
    public String device_type;
    public int batteryPower=0;
    public int timeLapseRecordOn;
    public int ledStatusOn;
    public int max_awake_time;
    public boolean recordStream=false;
    public boolean isSupportPresetPoint;
    public int doubleLightNight=-1;
    public boolean isDefenceAudioClosed;
    public int sensitivity=0;
    /**
     * A null array travels through the Parcel as null, and the cursor skips it on put.
     */
    public byte[] motionDetect;
    public int bodyDetectionFrame;

    public DeviceSettingsInfo() {
    }

    /**
     * Fills dest in place and returns it, or returns null when dest is null. Identity fields come
     * from item; online is true only when item.is_online equals 1, so 0 or 2 both give false. The
     * id and a handful of user-set values come from source, so a later put of dest replaces
     * source's stored row instead of adding one. Every other dest field keeps its own value. When
     * dest is non-null, source and item must be non-null.
     */
    public static DeviceSettingsInfo updateData(DeviceSettingsInfo source, DeviceSettingsInfo dest, DeviceItem item) {
        if (dest != null) {
            dest.deviceID = item.id;
            dest.uuid = item.uuid;
            dest.id = source.id;
            dest.online = item.is_online == 1;
            dest.current_version_code = item.current_version_code;
            dest.firmware_id = item.firmware_id;
            dest.timezone = item.timezone;
            dest.sleepTime = source.sleepTime;
            dest.quality = source.quality;
            dest.isCar=source.isCar;
            dest.sensitivityLevel=source.sensitivityLevel;
            dest.carParkingMonitoringSensitivityLevel=source.carParkingMonitoringSensitivityLevel;
            dest.mode=source.mode;
            dest.doubleLightNight=source.doubleLightNight;
            dest.isSupportPresetPoint=source.isSupportPresetPoint;
        }
        return dest;
    }

    /**
     * Returns null when resp or its map is null. Each entry is matched by exact key and unknown
     * keys are ignored. Fields whose key is absent keep their declared defaults (total -999,
     * deviceStatus 1, doubleLightNight -1, others 0 or null). Integer values go through
     * getSettingInt, so one non-numeric value aborts the whole build with a NumberFormatException.
     */
    public static DeviceSettingsInfo newDeviceSettingsInfo(DeviceFeatureSettings.DeviceFeatureSettingsResp resp) {
        if (resp != null && resp.setting != null) {
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            Set<Map.Entry<String, String>> ss = resp.setting.entrySet();
            for (Map.Entry<String, String> mm : ss) {
                String key = mm.getKey();
                String value = mm.getValue();
                switch (key) {
                    case "SDTotal":
                        deviceSettingsInfo.total = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "SDFree":
                        deviceSettingsInfo.free = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "streamQuality":
                        deviceSettingsInfo.quality = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "PowerFrequency":
                        deviceSettingsInfo.envMode = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "vendor":
                        // String settings are trimmed here, while integer settings are parsed
                        // untrimmed.
                        deviceSettingsInfo.vendor = value.trim();
                        break;
                    case "version":
                        deviceSettingsInfo.version = value.trim();
                        break;
                    case "CVideoQuality":
                        deviceSettingsInfo.cloudResolution = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "mirrorMode":
                        deviceSettingsInfo.videoMode = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "SDRecordMode":
                        deviceSettingsInfo.recordType = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "trackMode":
                        deviceSettingsInfo.autoTracking = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "nightVision":
                        deviceSettingsInfo.nightVision = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "doubleLightStatus":
                        deviceSettingsInfo.doubleLight = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "Microphone":
                        deviceSettingsInfo.microphoneOn = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "Buzzer":
                        deviceSettingsInfo.buzzerOn = deviceSettingsInfo.getSettingInt(value);
                        break;
                    // Buzzer and AlertSound both write buzzerOn, so when both keys arrive the one
                    // iterated last wins: Buzzer "1" followed by AlertSound "0" leaves 0.
                    case "AlertSound":
                        deviceSettingsInfo.buzzerOn = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case "DeviceStatus":
                        deviceSettingsInfo.deviceStatus = deviceSettingsInfo.getSettingInt(value);
                        break;
                }
            }
            return deviceSettingsInfo;
        }
        return null;
    }

    /**
     * Null or "" gives 0, "45" gives 45 and "-1" gives -1. Integer.valueOf does not trim, so " 45"
     * or "4.5" throws NumberFormatException. The Integer is auto-unboxed to the int result.
     */
    private int getSettingInt(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        return Integer.valueOf(s);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, ending with
     * timeLapseRecordOn. Adding, dropping or reordering a field in only one of the two methods
     * shifts every later read. Booleans come back true for any nonzero byte.
     */
    protected DeviceSettingsInfo(Parcel in) {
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
        recordStream = in.readByte() != 0;
        max_awake_time = in.readInt();
        speakerVolume = in.readInt();
        pir = in.readInt();
        alarmLightOn = in.readInt();
        ledStatusOn = in.readInt();
        aiOn = in.readInt();
        zoomPos = in.readFloat();
        doubleLightNight = in.readInt();
        sensitivity = in.readInt();
        isSupportPresetPoint=in.readByte() != 0;
        isDefenceAudioClosed=in.readByte() !=0;
        motionDetect=in.createByteArray();
        bodyDetectionFrame=in.readInt();
        timeLapseRecordOn = in.readInt();
    }

    /**
     * Writes every field, including those the cursor does not store. Booleans go out as byte 1 or
     * 0.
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
        dest.writeByte((byte) (recordStream ? 1 : 0));
        dest.writeInt(max_awake_time);
        dest.writeInt(speakerVolume);
        dest.writeInt(pir);
        dest.writeInt(alarmLightOn);
        dest.writeInt(ledStatusOn);
        dest.writeInt(aiOn);
        dest.writeFloat(zoomPos);
        dest.writeInt(doubleLightNight);
        dest.writeInt(sensitivity);
        dest.writeByte((byte) (isSupportPresetPoint ? 1 : 0));
        dest.writeByte((byte) (isDefenceAudioClosed ? 1 : 0));
        dest.writeByteArray(motionDetect);
        dest.writeInt(bodyDetectionFrame);
        dest.writeInt(timeLapseRecordOn);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
