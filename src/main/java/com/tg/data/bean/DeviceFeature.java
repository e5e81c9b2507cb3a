/*
 * Builds a device's capability record from the string map of a feature-settings response, carries
 * it between Android components as a Parcelable, and derives video-quality labels, icons and zoom
 * parameters from it. newDeviceFeature switches on each known key, sets boolean flags, keeps some
 * raw lowercased values, and builds a sorted list of resolution tokens. The quality methods read
 * that list by position, so they depend on it being filled first by newDeviceFeature or
 * getSupportResolutions. Zoom settings are parsed from the zoomMode strings into ZoomFeature
 * objects, and the one for the first lens is cached in a private field. The Parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package com.tg.data.bean;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.tg.app.R;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.StringUtils;
import com.tg.appcommon.android.TGLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DeviceFeature implements Parcelable {
    /**
     * Tokens compared against supportResolutions entries, which are lowercased and stripped of
     * digits before they are stored. The ultra-high token is "fud", so only an entry spelled
     * exactly that gets the ultra-high label or icon.
     */
    private static final String QUALITY_SD = "sd";
    private static final String QUALITY_HD = "hd";
    private static final String QUALITY_FHD = "fhd";
    private static final String QUALITY_UHD = "fud";
    public long id;
    public String uuid;
    public boolean autoTracking;
    public boolean supportPTZ;
    public boolean watchPos;
    public boolean dayNight;
    public boolean dayNightAuto;
    public boolean doubleLight;
    /**
     * Defaults to true, so a response with no Microphone key, or with an empty value for it, still
     * reports a microphone.
     */
    public boolean supportMicrophone = true;
    public boolean supportBuzzer;
    public boolean supportMotionDetect;
    public boolean supportCapDefence;
    public boolean supportZoom;
    public boolean support2Lenses;
    /**
     * Stores the Cap-Zoom value after any "2lenses;" prefix is removed, for example "times:..."
     * followed by three comma-separated parts. parseZoomMode reads it.
     */
    public String zoomMode;
    public boolean supportCloseDevice;
    public boolean supportAlarmBell;
    public boolean supportPbrate;
    public boolean supportAlarmTone;
    public boolean supportDetectZone;
    public boolean supportDetectZoneVisible;
    public boolean supportMultiChannels;
    public boolean isDriveRec;
    public boolean isSupportCarParkingMonitor;
    public boolean recordConf;
    public boolean supportTimeLapse;
    public boolean supportSpeaker;
    public boolean supportSpeakerTune;
    public boolean supportMicrophoneTune;
    public boolean supportAlarmLight;
    public boolean supportPIR;
    public boolean supportStatusLed;
    public boolean supportFHD;
    /**
     * Stores the Resolutions value with digits removed but not yet split, such as "hd+sd".
     * getSupportResolutions rebuilds the list from it when the list is null.
     */
    public String supportResolutionsData;
    /**
     * Holds resolution tokens sorted alphabetically, or null. The quality methods read this field
     * directly rather than through the getter, so they treat it as absent until it has been built.
     */
    private List<String> supportResolutions;
    public boolean supportAiSwitch;
    public boolean supportDormant;
    public boolean isBatteryCam;
    public boolean supportMicrophoneMuteable;
    public boolean supportIpConfig;
    public boolean supportPTZ2;
    public String capDefence;
    public float zoomPos;
    public String capAI;

    public boolean doubleLightDim;
    public boolean doubleLightTimer;
    public String supportBuzzerMode;
    public boolean supportThreeWayChannels;
    public boolean supportFourWayChannels;
    public boolean isSupportSettingCarParkingMonitor;
    public boolean supportTemper;
    public boolean supportHumidity;
    public boolean supportPTZ3;
    public boolean supportPTZ4;
    public boolean presetPos;
    public boolean presetPos2;
    public boolean ptzReset;
    public boolean ptzReset2;
    public boolean noShortcut;
    public boolean cruise;
    public boolean mfocus;
    public String zoomMode2;
    public String zoomMode3;
    public String zoomMode4;
    public float zoomPos2;
    public float zoomPos3;
    public float zoomPos4;
    public String microphoneInfo;
    public int orientation;
    public int orientation2;
    public int lightId;
    public int lightFMask;
    public boolean lightOn;
    public boolean lightMode;
    public boolean lightDelayShutdown;
    public byte lightIntensity;
    public String rotateVideo;
    public boolean noMedia;
    public boolean isAec;
    public byte recordFun;
    public String screen;
    public boolean supportDeviceBroadcast;
    public boolean supportLocInPic;
    public boolean supportLocInPic2;
    public boolean supportLocInPic3;
    public boolean supportLocInPic4;
    public String audioFmt;
    public int mimicTerocular;
    public int birdFeederRepeller;
    public int sdFullTag;
    public int hdFullTag;
    public int videocallchn;
    public boolean isSupportPetVoice;
    public boolean playbackEx;
    public int captureWidth;
    public int captureHeight;
    public String codecType;
    public boolean isSupportLampSetting;
    public boolean alltiMeWork;
    public int recordForm;
    public int recordUntil;
    public boolean isSDStorageDetailShowing;
    public boolean supportTease;
    public boolean supportWaterFeed;

    /**
     * newDeviceFeature does not set this field; it keeps its value only by travelling through the
     * Parcel.
     */
    public int currentPlayer = 0;

    public DeviceFeature() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side shifts every later read and corrupts the object. Each boolean takes one
     * byte, and any nonzero byte reads as true.
     */
    protected DeviceFeature(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        autoTracking = in.readByte() != 0;
        supportPTZ = in.readByte() != 0;
        watchPos = in.readByte() != 0;
        dayNight = in.readByte() != 0;
        doubleLight = in.readByte() != 0;
        supportMicrophone = in.readByte() != 0;
        supportBuzzer = in.readByte() != 0;
        supportMotionDetect = in.readByte() != 0;
        supportCapDefence = in.readByte() != 0;
        supportZoom = in.readByte() != 0;
        support2Lenses = in.readByte() != 0;
        zoomMode = in.readString();
        supportCloseDevice = in.readByte() != 0;
        supportAlarmBell = in.readByte() != 0;
        supportPbrate = in.readByte() != 0;
        supportAlarmTone = in.readByte() != 0;
        supportDetectZone = in.readByte() != 0;
        supportDetectZoneVisible = in.readByte() != 0;
        supportMultiChannels = in.readByte() != 0;
        isDriveRec = in.readByte() != 0;
        isSupportCarParkingMonitor = in.readByte() != 0;
        recordConf = in.readByte() != 0;
        supportTimeLapse = in.readByte() != 0;
        supportSpeaker = in.readByte() != 0;
        supportSpeakerTune = in.readByte() != 0;
        supportMicrophoneTune = in.readByte() != 0;
        supportAlarmLight = in.readByte() != 0;
        supportPIR = in.readByte() != 0;
        supportStatusLed = in.readByte() != 0;
        supportFHD = in.readByte() != 0;
        supportResolutionsData = in.readString();
        // Gives back the list written by writeStringList, including null when null was written, so
        // the sorted order survives the round trip.
        supportResolutions = in.createStringArrayList();
        supportAiSwitch = in.readByte() != 0;
        supportDormant = in.readByte() != 0;
        isBatteryCam = in.readByte() != 0;
        supportMicrophoneMuteable = in.readByte() != 0;
        supportIpConfig = in.readByte() != 0;
        supportPTZ2 = in.readByte() != 0;
        zoomPos = in.readFloat();
        // currentPlayer sits between zoomPos and capDefence in the stream. The cached zoomFeature
        // is not parcelled, so a rebuilt object has none until getZoomFeature parses zoomMode
        // again.
        currentPlayer = in.readInt();
        capDefence = in.readString();
        dayNightAuto = in.readByte() != 0;
        capAI = in.readString();
        doubleLightDim = in.readByte() != 0;
        doubleLightTimer = in.readByte() != 0;
        supportBuzzerMode = in.readString();
        supportThreeWayChannels = in.readByte() != 0;
        supportFourWayChannels = in.readByte() != 0;
        isSupportSettingCarParkingMonitor = in.readByte() != 0;
        supportTemper = in.readByte() != 0;
        supportHumidity = in.readByte() != 0;
        supportPTZ3 = in.readByte() != 0;
        supportPTZ4 = in.readByte() != 0;
        presetPos = in.readByte() != 0;
        presetPos2 = in.readByte() != 0;
        ptzReset = in.readByte() != 0;
        ptzReset2 = in.readByte() != 0;
        noShortcut = in.readByte() != 0;
        cruise = in.readByte() != 0;
        mfocus = in.readByte() != 0;
        zoomMode2 = in.readString();
        zoomMode3 = in.readString();
        zoomMode4 = in.readString();
        zoomPos2 = in.readFloat();
        zoomPos3 = in.readFloat();
        zoomPos4 = in.readFloat();
        microphoneInfo = in.readString();
        orientation = in.readInt();
        orientation2 = in.readInt();
        lightId = in.readInt();
        lightFMask = in.readInt();
        lightOn = in.readByte() != 0;
        lightMode = in.readByte() != 0;
        lightDelayShutdown = in.readByte() != 0;
        lightIntensity = in.readByte();
        rotateVideo = in.readString();
        noMedia = in.readByte() != 0;
        isAec = in.readByte() != 0;
        recordFun = in.readByte();
        screen = in.readString();
        supportDeviceBroadcast = in.readByte() != 0;
        supportLocInPic = in.readByte() != 0;
        supportLocInPic2 = in.readByte() != 0;
        supportLocInPic3 = in.readByte() != 0;
        supportLocInPic4 = in.readByte() != 0;
        audioFmt = in.readString();
        mimicTerocular = in.readInt();
        birdFeederRepeller = in.readInt();
        sdFullTag = in.readInt();
        hdFullTag = in.readInt();
        videocallchn = in.readInt();
        isSupportPetVoice = in.readByte() != 0;
        playbackEx = in.readByte() != 0;
        captureWidth = in.readInt();
        captureHeight = in.readInt();
        codecType = in.readString();
        isSupportLampSetting = in.readByte() != 0;
        alltiMeWork = in.readByte() != 0;
        recordForm = in.readInt();
        recordUntil = in.readInt();
        isSDStorageDetailShowing = in.readByte() != 0;
        supportTease = in.readByte() != 0;
        supportWaterFeed = in.readByte() != 0;
    }

    /**
     * Android needs this field to rebuild instances from a Parcel. createFromParcel hands the
     * Parcel to the protected constructor.
     */
    public static final Creator<DeviceFeature> CREATOR = new Creator<DeviceFeature>() {
        @Override
        public DeviceFeature createFromParcel(Parcel in) {
            return new DeviceFeature(in);
        }

        @Override
        public DeviceFeature[] newArray(int size) {
            return new DeviceFeature[size];
        }
    };

    /**
     * Writes booleans as 1 or 0 bytes, and strings and numbers in their declared order.
     * dayNightAuto is written after capDefence rather than next to dayNight, and the constructor
     * reads it at that same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeByte((byte) (autoTracking ? 1 : 0));
        dest.writeByte((byte) (supportPTZ ? 1 : 0));
        dest.writeByte((byte) (watchPos ? 1 : 0));
        dest.writeByte((byte) (dayNight ? 1 : 0));
        dest.writeByte((byte) (doubleLight ? 1 : 0));
        dest.writeByte((byte) (supportMicrophone ? 1 : 0));
        dest.writeByte((byte) (supportBuzzer ? 1 : 0));
        dest.writeByte((byte) (supportMotionDetect ? 1 : 0));
        dest.writeByte((byte) (supportCapDefence ? 1 : 0));
        dest.writeByte((byte) (supportZoom ? 1 : 0));
        dest.writeByte((byte) (support2Lenses ? 1 : 0));
        dest.writeString(zoomMode);
        dest.writeByte((byte) (supportCloseDevice ? 1 : 0));
        dest.writeByte((byte) (supportAlarmBell ? 1 : 0));
        dest.writeByte((byte) (supportPbrate ? 1 : 0));
        dest.writeByte((byte) (supportAlarmTone ? 1 : 0));
        dest.writeByte((byte) (supportDetectZone ? 1 : 0));
        dest.writeByte((byte) (supportDetectZoneVisible ? 1 : 0));
        dest.writeByte((byte) (supportMultiChannels ? 1 : 0));
        dest.writeByte((byte) (isDriveRec ? 1 : 0));
        dest.writeByte((byte) (isSupportCarParkingMonitor ? 1 : 0));
        dest.writeByte((byte) (recordConf ? 1 : 0));
        dest.writeByte((byte) (supportTimeLapse ? 1 : 0));
        dest.writeByte((byte) (supportSpeaker ? 1 : 0));
        dest.writeByte((byte) (supportSpeakerTune ? 1 : 0));
        dest.writeByte((byte) (supportMicrophoneTune ? 1 : 0));
        dest.writeByte((byte) (supportAlarmLight ? 1 : 0));
        dest.writeByte((byte) (supportPIR ? 1 : 0));
        dest.writeByte((byte) (supportStatusLed ? 1 : 0));
        dest.writeByte((byte) (supportFHD ? 1 : 0));
        dest.writeString(supportResolutionsData);
        // Writes the list itself, not a copy of supportResolutionsData, so a list built by
        // newDeviceFeature is carried as it stands.
        dest.writeStringList(supportResolutions);
        dest.writeByte((byte) (supportAiSwitch ? 1 : 0));
        dest.writeByte((byte) (supportDormant ? 1 : 0));
        dest.writeByte((byte) (isBatteryCam ? 1 : 0));
        dest.writeByte((byte) (supportMicrophoneMuteable ? 1 : 0));
        dest.writeByte((byte) (supportIpConfig ? 1 : 0));
        dest.writeByte((byte) (supportPTZ2 ? 1 : 0));
        dest.writeFloat(zoomPos);
        dest.writeInt(currentPlayer);
        dest.writeString(capDefence);
        dest.writeByte((byte) (dayNightAuto ? 1 : 0));
        dest.writeString(capAI);
        dest.writeByte((byte) (doubleLightDim ? 1 : 0));
        dest.writeByte((byte) (doubleLightTimer ? 1 : 0));
        dest.writeString(supportBuzzerMode);
        dest.writeByte((byte) (supportThreeWayChannels ? 1 : 0));
        dest.writeByte((byte) (supportFourWayChannels ? 1 : 0));
        dest.writeByte((byte) (isSupportSettingCarParkingMonitor ? 1 : 0));
        dest.writeByte((byte) (supportTemper ? 1 : 0));
        dest.writeByte((byte) (supportHumidity ? 1 : 0));
        dest.writeByte((byte) (supportPTZ3 ? 1 : 0));
        dest.writeByte((byte) (supportPTZ4 ? 1 : 0));
        dest.writeByte((byte) (presetPos ? 1 : 0));
        dest.writeByte((byte) (presetPos2 ? 1 : 0));
        dest.writeByte((byte) (ptzReset ? 1 : 0));
        dest.writeByte((byte) (ptzReset2 ? 1 : 0));
        dest.writeByte((byte) (noShortcut ? 1 : 0));
        dest.writeByte((byte) (cruise ? 1 : 0));
        dest.writeByte((byte) (mfocus ? 1 : 0));
        dest.writeString(zoomMode2);
        dest.writeString(zoomMode3);
        dest.writeString(zoomMode4);
        dest.writeFloat(zoomPos2);
        dest.writeFloat(zoomPos3);
        dest.writeFloat(zoomPos4);
        dest.writeString(microphoneInfo);
        dest.writeInt(orientation);
        dest.writeInt(orientation2);
        dest.writeInt(lightId);
        dest.writeInt(lightFMask);
        dest.writeByte((byte) (lightOn ? 1 : 0));
        dest.writeByte((byte) (lightMode ? 1 : 0));
        dest.writeByte((byte) (lightDelayShutdown ? 1 : 0));
        dest.writeByte(lightIntensity);
        dest.writeString(rotateVideo);
        dest.writeByte((byte) (noMedia ? 1 : 0));
        dest.writeByte((byte) (isAec ? 1 : 0));
        dest.writeByte(recordFun);
        dest.writeString(screen);
        dest.writeByte((byte) (supportDeviceBroadcast ? 1 : 0));
        dest.writeByte((byte) (supportLocInPic ? 1 : 0));
        dest.writeByte((byte) (supportLocInPic2 ? 1 : 0));
        dest.writeByte((byte) (supportLocInPic3 ? 1 : 0));
        dest.writeByte((byte) (supportLocInPic4 ? 1 : 0));
        dest.writeString(audioFmt);
        dest.writeInt(mimicTerocular);
        dest.writeInt(birdFeederRepeller);
        dest.writeInt(sdFullTag);
        dest.writeInt(hdFullTag);
        dest.writeInt(videocallchn);
        dest.writeByte((byte) (isSupportPetVoice ? 1 : 0));
        dest.writeByte((byte) (playbackEx ? 1 : 0));
        dest.writeInt(captureWidth);
        dest.writeInt(captureHeight);
        dest.writeString(codecType);
        dest.writeByte((byte) (isSupportLampSetting ? 1 : 0));
        dest.writeByte((byte) (alltiMeWork ? 1 : 0));
        dest.writeInt(recordForm);
        dest.writeInt(recordUntil);
        dest.writeByte((byte) (isSDStorageDetailShowing ? 1 : 0));
        dest.writeByte((byte) (supportTease ? 1 : 0));
        dest.writeByte((byte) (supportWaterFeed ? 1 : 0));
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when there is no response or no feature map. Otherwise it returns a new
     * instance with only the recognised keys applied.
     */
    public static DeviceFeature newDeviceFeature(DeviceFeatureSettings.DeviceFeatureSettingsResp resp) {
        // Flags for absent keys keep their defaults. id and currentPlayer are never set here; the
        // uuid is the response's.
        if (resp == null || resp.feature == null) {
            return null;
        }

        DeviceFeature deviceFeature = new DeviceFeature();
        deviceFeature.uuid = resp.uuid;
        // Keys must match the case labels exactly, because only values are lowercased. A key such
        // as "supportptz" or an unknown key is ignored.
        for (Map.Entry<String, String> entry : resp.feature.entrySet()) {
            String key = entry.getKey();
            String values = entry.getValue();
            // A null or empty value leaves the field at its default, so Microphone stays true and
            // the other flags stay false.
            if (TextUtils.isEmpty(values)) {
                continue;
            }
            // Values are lowercased, so every literal they are compared with is lowercased too.
            // "Yes", "YES" and "yes" all match.
            values = values.toLowerCase();
            // Flags assigned straight from yes become false for any value other than "yes",
            // including "no" and unrecognised words.
            boolean yes = "Yes".toLowerCase().equals(values);
            switch (key) {
                case "SupportPTZ":
                    if (yes) {
                        deviceFeature.supportPTZ = true;
                        deviceFeature.supportPTZ2 = true;
                    } else if ("No".toLowerCase().equals(values)) {
                        deviceFeature.supportPTZ = false;
                        deviceFeature.supportPTZ2 = false;
                    } else {
                        // A value that is neither yes, no nor a JSON array is treated as one
                        // capability string. Only the first PTZ flag comes from it. For example,
                        // "relative;watchpos;cruise" sets supportPTZ, watchPos and cruise, and
                        // leaves supportPTZ2 false.
                        if (!values.startsWith("[")) {
                            deviceFeature.supportPTZ = parseSupportPTZ(values);
                            deviceFeature.supportPTZ2 = false;
                        } else {
                            TGLog.d("values = " + values);
                            // Unlike in the RecordConf case, no try/catch wraps this parse.
                            List<String> arrays = JSON.parseArray(values, String.class);
                            // The first two array elements describe the two PTZ units. For
                            // example, ["yes","no"] gives supportPTZ true and supportPTZ2 false.
                            // An array with fewer than two elements clears only supportPTZ, and
                            // supportPTZ2 keeps its default false.
                            if (arrays != null && arrays.size() >= 2) {
                                deviceFeature.supportPTZ = parseSupportPTZ(arrays.get(0));
                                deviceFeature.supportPTZ2 = parseSupportPTZ(arrays.get(1));
                            } else {
                                deviceFeature.supportPTZ = false;
                            }
                        }

                        // watchPos, presetPos and cruise are read only from values other than plain yes or no, by a
                        // substring search of the whole value.
                        deviceFeature.watchPos = parseWatchPos(values);
                        deviceFeature.presetPos = values.contains("presetpos");
                        deviceFeature.cruise = values.contains("cruise");
                    }
                    break;
                case "DayNight":
                    deviceFeature.dayNight = yes;
                    // "auto" sets dayNightAuto and leaves dayNight false. Any value other than
                    // "yes" or "auto" clears both flags, because dayNightAuto keeps its default.
                    if (!yes && "Auto".toLowerCase().equals(values)) {
                        deviceFeature.dayNightAuto = true;
                        deviceFeature.dayNight = false;
                    }
                    break;
                case "DoubleLight":
                    deviceFeature.doubleLight = yes;
                    break;
                case "LampSetting":
                    deviceFeature.isSupportLampSetting = yes;
                    break;
                case "AutoTracking":
                    deviceFeature.autoTracking = yes;
                    break;
                case "Microphone":
                    // Any value other than "no" counts as a microphone, including "tunevol" and
                    // "muteable". Each of those also sets its own extra flag.
                    deviceFeature.supportMicrophone = !"No".toLowerCase().equals(values);
                    if ("TuneVol".toLowerCase().equals(values)) {
                        deviceFeature.supportMicrophoneTune = true;
                    } else if ("Muteable".toLowerCase().equals(values)) {
                        deviceFeature.supportMicrophoneMuteable = true;
                    }
                    break;
                case "AlertSound":
                    deviceFeature.supportBuzzer = yes;
                    break;
                case "MD-Capabilities":
                    // The value is searched for substrings, and flags are only ever set true here.
                    // "visiblezone" contains "zone", so "sensitivity;visiblezone" sets all three
                    // flags.
                    if (values.contains("sensitivity")) {
                        deviceFeature.supportMotionDetect = true;
                    }
                    if (values.contains("zone") || values.contains("visiblezone")) {
                        deviceFeature.supportDetectZone = true;
                    }
                    if (values.contains("visiblezone")) {
                        deviceFeature.supportDetectZoneVisible = true;
                    }
                    break;
                case "Cap-Defence":
                    // The lowercased raw value is kept for callers that need more than the
                    // boolean. Any value except "no" enables the feature.
                    deviceFeature.capDefence = values;
                    deviceFeature.supportCapDefence = !"No".toLowerCase().equals(values);
                    break;
                case "Cap-Zoom":
                    TGLog.d("valus ===== " + values);
                    // The two-lens flag is set from the substring alone, but zoom needs "times:"
                    // as well. With "2lenses" and no "times:", support2Lenses is true and
                    // supportZoom false.
                    deviceFeature.support2Lenses = values.contains("2lenses");
                    if (values.contains("times:")) {
                        deviceFeature.supportZoom = true;
                        // Only the form with a semicolon is stripped. Without the semicolon,
                        // "2lenses" stays inside zoomMode.
                        if (values.contains("2lenses;")) {
                            values = values.replace("2lenses;", "");
                        }
                        deviceFeature.zoomMode = values;
                        // A two-lens device gets its first-lens ZoomFeature parsed here.
                        // parseZoomMode can throw NumberFormatException, and that escapes
                        // newDeviceFeature.
                        if (deviceFeature.is2LensesCapZoom()) {
                            deviceFeature.lensesCapZoomDirvider();
                        }
                    } else {
                        deviceFeature.supportZoom = false;
                    }

                    TGLog.d("feature.supportZoom ============ " + deviceFeature.supportZoom);

                    break;
                case "ExtInstructions":
                    // Each instruction is a substring test. A value such as "pbrate;ipconfig" sets
                    // supportPbrate and supportIpConfig, and other flags keep false.
                    if (values.contains("close-device")) {
                        deviceFeature.supportCloseDevice = true;
                    }
                    if (values.contains("alarm-bell")) {
                        deviceFeature.supportAlarmBell = true;
                    }
                    if (values.contains("pbrate")) {
                        deviceFeature.supportPbrate = true;
                    }
                    if (values.contains("alarmtone")) {
                        deviceFeature.supportAlarmTone = true;
                    }
                    if (values.contains("status-led")) {
                        deviceFeature.supportStatusLed = true;
                    }
                    if (values.contains("ai-switch")) {
                        deviceFeature.supportAiSwitch = true;
                    }
                    if (values.contains("ipconfig")) {
                        deviceFeature.supportIpConfig = true;
                    }
                    break;
                case "MultiChannels":
                    // These are exact matches, so at most one of the three channel flags ends up
                    // true. Any other value, such as "composed", clears all three.
                    deviceFeature.supportMultiChannels = TextUtils.equals(values, "2-composed");
                    deviceFeature.supportThreeWayChannels = TextUtils.equals(values, "3-composed");
                    deviceFeature.supportFourWayChannels = TextUtils.equals(values, "4-composed");
                    break;
                case "DeviceType":
                    deviceFeature.isDriveRec = TextUtils.equals(values, "driverec");
                    break;
                case "G-Sensor":
                    // The null test cannot fail, because empty values were skipped earlier.
                    // "parking;scene" sets both parking flags, and "parking" alone sets only the
                    // settings flag.
                    if (values != null && values.contains("scene")) {
                        deviceFeature.isSupportCarParkingMonitor = true;
                    } else {
                        deviceFeature.isSupportCarParkingMonitor = false;
                    }
                    // "parking" adds the parking monitor's own settings (switch, scene, time).
                    deviceFeature.isSupportSettingCarParkingMonitor = values.contains("parking");
                    break;
                case "Temperature":
                    deviceFeature.supportTemper = yes;
                    break;
                case "Humidity":
                    deviceFeature.supportHumidity = yes;
                    break;
                case "Speaker":
                    // As with the microphone, any value except "no" means a speaker, and only
                    // exactly "tunevol" enables volume tuning.
                    deviceFeature.supportSpeaker = !"No".toLowerCase().equals(values);
                    deviceFeature.supportSpeakerTune = "TuneVol".toLowerCase().equals(values);
                    break;
                case "PIR":
                    deviceFeature.supportPIR = yes;
                    break;
                case "AlarmLight":
                    deviceFeature.supportAlarmLight = yes;
                    break;
                case "RecordConf":
                    TGLog.d("[DeviceFeature][Parse-RecordConf] values = " + values);
                    // Both flags are reset before parsing, so an unrecognised value leaves them
                    // false instead of carrying earlier values.
                    deviceFeature.recordConf = false;
                    deviceFeature.supportTimeLapse = false;

                    if ("time-lapse".toLowerCase().equals(values)) {
                        deviceFeature.recordConf = false;
                        deviceFeature.supportTimeLapse = true;
                    } else if ("res".toLowerCase().equals(values)) {
                        deviceFeature.recordConf = true;
                        deviceFeature.supportTimeLapse = false;
                    } else if ("No".toLowerCase().equals(values)) {
                        deviceFeature.recordConf = false;
                        deviceFeature.supportTimeLapse = false;
                    } else {
                        List<String> arrays = null;
                        try {
                            // Malformed JSON is logged and leaves arrays null, which falls through
                            // to clearing both flags.
                            arrays = JSON.parseArray(values, String.class);
                        } catch (Throwable e) {
                            TGLog.d("[DeviceFeature][Parse-RecordConf] values parse error = " + e);
                        }
                        if (arrays != null && arrays.size() > 0) {
                            // Elements are applied in order, so a "no" cancels only what came
                            // before it. ["res","no"] ends with both false, while ["no","res"]
                            // ends with recordConf true.
                            for (String current : arrays) {
                                if ("res".toLowerCase().equals(current)) {
                                    deviceFeature.recordConf = true;
                                }
                                if ("time-lapse".toLowerCase().equals(current)) {
                                    deviceFeature.supportTimeLapse = true;
                                }
                                if ("No".toLowerCase().equals(current)) {
                                    deviceFeature.recordConf = false;
                                    deviceFeature.supportTimeLapse = false;
                                }
                            }
                        } else {
                            deviceFeature.recordConf = false;
                            deviceFeature.supportTimeLapse = false;
                        }
                    }

                    TGLog.d("[DeviceFeature][Parse-RecordConf] final feature.recordConf = " +
                            deviceFeature.recordConf);
                    TGLog.d("[DeviceFeature][Parse-RecordConf] final feature.supportTimeLapse = " +
                            deviceFeature.supportTimeLapse);
                    break;
                case "Resolutions":
                    if (!TextUtils.isEmpty(values)) {
                        // Every run of digits is removed before splitting. For example,
                        // "sd0+hd1+fhd2" becomes "sd+hd+fhd".
                        values = values.replaceAll("\\d+", "");
                        String[] arrays = values.split("\\+");
                        deviceFeature.supportResolutionsData = values;
                        deviceFeature.supportResolutions = Arrays.asList(arrays);
                        // The sort is alphabetical, not by picture size. ["sd","hd","fhd"] becomes
                        // ["fhd","hd","sd"], so position 0 is "fhd". Arrays.asList gives a
                        // fixed-size list that can be sorted in place but not resized.
                        Collections.sort(deviceFeature.supportResolutions);
                    }
                    break;
                case "BatteryCam":
                    // "dormant" marks both a dormant-capable and a battery camera. Every value
                    // except "no" marks a battery camera.
                    deviceFeature.supportDormant = TextUtils.equals(values, "dormant");
                    deviceFeature.isBatteryCam = !"No".toLowerCase().equals(values);
                    break;
                case "Cap-AI":
                    // Stored raw, in lowercase, for other code to interpret.
                    deviceFeature.capAI = values;
                    break;
            }

        }

        // id is left at 0 and zoomFeature is set only if a two-lens Cap-Zoom value was parsed.
        return deviceFeature;
    }

    /**
     * Matches substrings in an already lowercased value. "relative", "hybrid" or any text
     * containing "yes" counts, so "yes-hybrid" is true and "absolute" is false.
     */
    private static boolean parseSupportPTZ(String param) {
        return !TextUtils.isEmpty(param) &&
                (param.contains("Yes".toLowerCase()) || param.contains("relative")
                        || param.contains("hybrid"));
    }

    /**
     * Lowercases again before matching, so mixed-case array elements are also matched as
     * "watchpos".
     */
    private static boolean parseWatchPos(String param) {
        return !StringUtils.isEmpty(param) && param.toLowerCase().contains("WatchPos".toLowerCase());
    }

    /**
     * Builds the list only when it is null and the stored data is not empty, so an existing list
     * is never rebuilt. The digits are stripped again, which does nothing to data that
     * newDeviceFeature already stripped. With no data, it returns null.
     */
    public List<String> getSupportResolutions() {
        if (!TextUtils.isEmpty(supportResolutionsData) && supportResolutions == null) {
            supportResolutionsData = supportResolutionsData.replaceAll("\\d+", "");
            supportResolutions = Arrays.asList(supportResolutionsData.split("\\+"));
            Collections.sort(supportResolutions);
        }
        return supportResolutions;
    }

    /**
     * Maps a position in the sorted list to a quality type from 1 to 5. The checks run in order,
     * so earlier ones win. With size 5, index 0→1, 1→2, 2→3, 3→4 and 4→5. With size 3, index 0→1,
     * 1→3 and 2→5. With size 2, index 1 matches size-1 first and gives 5.
     */
    public int getQualityTypeIndex(int index) {
        if (supportResolutions != null) {
            int size = supportResolutions.size();
            if (index == 0) {
                return 1;
            } else if (index == size - 1) {
                return 5;
            } else if (index == size / 2) {
                return 3;
            } else if (index == 1) {
                return 2;
            } else if (index == 3) {
                return 4;
            } else {
                return 5;
            }
        } else {
            // With no list, only the first position is type 1. Every other index, including
            // negative ones, gives 5.
            if (index == 0) {
                return 1;
            } else {
                return 5;
            }
        }
    }

    /**
     * Requires supportResolutions to be non-null. Type 2 yields a token only with four or more
     * entries, type 4 never does, and unknown types give null. An empty list makes types 1, 3 and
     * 5 throw IndexOutOfBoundsException.
     */
    private String getType2Str(int type) {
        String quality = null;
        int size = supportResolutions.size();
        switch (type) {
            case 1:
                quality = supportResolutions.get(0);
                break;
            case 2:
                if (size >= 4) {
                    quality = supportResolutions.get(1);
                }
                break;
            case 3:
                // Both branches pick the same element for size 4. Size 5 picks index 2, size 3
                // picks index 1 and size 2 picks index 1.
                if (size == 4) {
                    quality = supportResolutions.get(2);
                } else {
                    quality = supportResolutions.get(size / 2);
                }

                break;
            case 4:
                break;
            case 5:
                quality = supportResolutions.get(size - 1);
                break;
        }
        return quality;
    }

    /**
     * Returns a localized label for a quality type. It uses the sorted resolution list when there
     * is one, and otherwise a fixed two-level choice.
     */
    public String getQualityType(int type) {
        if (supportResolutions != null) {
            // Fewer than two resolutions means there is nothing to switch between, so the result
            // is null rather than a label.
            if (supportResolutions.size() < 2) {
                return null;
            } else {
                String quality = getType2Str(type);
                // A type with no token, or a token other than the four known ones, does not return
                // here and ends at the final empty string.
                if (!TextUtils.isEmpty(quality)) {
                    return getQualitysStr(quality);
                }
            }
        } else {
            // With no list, type 5 gives the normal-definition label and every other type gives
            // the high-definition label.
            Resources res = ResourcesUtil.getResources();
            String quality;
            switch (type) {
                case 5:
                    quality = res.getString(R.string.normal_definition);
                    break;
                case 3:
                case 4:
                default:
                    quality = res.getString(R.string.high_definition);
                    break;
            }
            return quality;
        }

        return "";
    }

    /**
     * Gives the player icon for a quality type. It returns 0 when the list exists but the chosen
     * token is unknown or missing.
     */
    public int getQualityResId(int type) {
        if (supportResolutions != null) {
            // This path has no size check. An empty list makes types 1, 3 and 5 throw from
            // getType2Str, and a one-element list returns the icon for its single token when the
            // type is 1, 3 or 5.
            String quality = getType2Str(type);

            if (TextUtils.equals(quality, QUALITY_SD)) {
                return R.mipmap.icon_camera_player_sd;
            } else if (TextUtils.equals(quality, QUALITY_HD)) {
                return R.mipmap.icon_camera_player_hd;
            } else if (TextUtils.equals(quality, QUALITY_FHD)) {
                return R.mipmap.icon_camera_player_fhd;
            } else if (TextUtils.equals(quality, QUALITY_UHD)) {
                return R.mipmap.icon_camera_player_uhd;
            }

            return 0;
        } else {
            switch (type) {
                case 5:
                    return R.mipmap.icon_camera_player_sd;
                case 3:
                case 4:
                default:
                    return R.mipmap.icon_camera_player_hd;
            }
        }
    }

    /**
     * Converts one known token to its localized label. Any other token gives null, which
     * getQualityType treats as no label.
     */
    private String getQualitysStr(String quality) {
        Resources res = ResourcesUtil.getResources();

        if (TextUtils.equals(quality, QUALITY_SD)) {
            return res.getString(R.string.normal_definition);
        } else if (TextUtils.equals(quality, QUALITY_HD)) {
            return res.getString(R.string.high_definition);
        } else if (TextUtils.equals(quality, QUALITY_FHD)) {
            return res.getString(R.string.full_high_definition);
        } else if (TextUtils.equals(quality, QUALITY_UHD)) {
            return res.getString(R.string.ultra_high_definition);
        }

        return null;
    }

    /**
     * Builds the labels in sorted-list order. Unknown tokens are dropped, so the result can be
     * shorter than supportResolutions, and positions then stop matching. For example,
     * ["fhd","hd","sd"] gives the full-high, high and normal-definition labels.
     */
    public List<String> getQualitys() {
        if (supportResolutions != null) {
            List<String> qualities = new ArrayList<>();
            Resources res = ResourcesUtil.getResources();
            String quality;
            for (String element : supportResolutions) {
                if (TextUtils.equals(element, QUALITY_SD)) {
                    quality = res.getString(R.string.normal_definition);
                    qualities.add(quality);
                } else if (TextUtils.equals(element, QUALITY_HD)) {
                    quality = res.getString(R.string.high_definition);
                    qualities.add(quality);
                } else if (TextUtils.equals(element, QUALITY_FHD)) {
                    quality = res.getString(R.string.full_high_definition);
                    qualities.add(quality);
                } else if (TextUtils.equals(element, QUALITY_UHD)) {
                    quality = res.getString(R.string.ultra_high_definition);
                    qualities.add(quality);
                }
            }
            return qualities;
        } else {
            return null;
        }
    }

    /**
     * True only when Cap-Zoom held both "times:" and "2lenses".
     */
    public boolean is2LensesCapZoom() {
        return supportZoom && support2Lenses;
    }

    // zoomMode holds three comma-separated parts: start zoom, end zoom and step count
    public void lensesCapZoomDirvider() {
        // Replaces the cached feature only when parsing succeeds. A mode without exactly three
        // parts keeps the previous cached object, which may still be null.
        ZoomFeature parsed = parseZoomMode(zoomMode);
        if (parsed != null) {
            zoomFeature = parsed;
        }
    }

    /**
     * The zoom feature of one lens: index 0 is the first lens (zoomMode), 1 to 3 the lenses of
     * zoomMode2 to zoomMode4. A lens without a valid mode falls back to the first lens.
     */
    public ZoomFeature getZoomFeature(int index) {
        // Indexes 1 to 3 choose the extra lens modes. Index 0 and any other value give null, which
        // fails to parse and so takes the first-lens path.
        String mode = index == 1 ? zoomMode2 : index == 2 ? zoomMode3 : index == 3 ? zoomMode4 : null;
        ZoomFeature feature = parseZoomMode(mode);
        if (feature != null) {
            feature.index = index;
        }
        // A newly parsed feature is a new object tagged with the lens index. The fallback returns
        // the shared cached first-lens object, whose index stays 0, so changes to it are seen by
        // every caller.
        return feature != null ? feature : getZoomFeature();
    }

    /**
     * Returns null for a null or empty value, or for one without a comma. Otherwise it splits on
     * commas after removing "times:" and uppercasing, so the "s" and "f" markers in lowercased
     * values become "S" and "F".
     */
    private static ZoomFeature parseZoomMode(String zoomMode) {
        ZoomFeature zoomFeature = null;
        if (!TextUtils.isEmpty(zoomMode) && zoomMode.contains(",")) {
            String md = zoomMode.replace("times:", "").toUpperCase();
            String[] sourceStrArray = md.split(",");
            // Only an exact three-part mode builds a new ZoomFeature; otherwise the caller keeps
            // its previous zoomFeature, which starts as null. Malformed numbers throw
            // NumberFormatException, which also propagates out of newDeviceFeature.
            if (sourceStrArray.length == 3) {
                zoomFeature = new ZoomFeature();

                // A first part starting with "S" marks the start side as analog zoom. isAnalogZoom
                // returns this flag below the divider.
                zoomFeature.startAnalogZoom = sourceStrArray[0].startsWith("S");
                zoomFeature.startFactor = Float.parseFloat(StringUtils.replaceZoom(sourceStrArray[0]));
                float divider = zoomFeature.startFactor;
                // A first part containing "F" and splitting into exactly two pieces takes its
                // start factor from the number after "F". analogMultiple becomes that factor
                // divided by the factor parsed before. For example, 4 after a first value of 2
                // gives analogMultiple 2 and startFactor 4.
                if (sourceStrArray[0].contains("F")) {
                    String[] zoomArray = sourceStrArray[0].split("F");
                    if (zoomArray.length == 2) {
                        zoomFeature.startFactor = Float.parseFloat(zoomArray[1]);
                        zoomFeature.analogMultiple = zoomFeature.startFactor / divider;
                        divider = zoomFeature.startFactor;
                    }
                }
                zoomFeature.endAnalogZoom = sourceStrArray[1].startsWith("S");
                // The second part is a multiplier of the start factor, not an absolute value. A
                // start of 2 with a second part of 4 gives maxFactor 8.
                zoomFeature.maxFactor = divider *
                        Float.parseFloat(StringUtils.replaceZoom(sourceStrArray[1]));
                zoomFeature.startFactor = divider;
                // zoomDivider is where the start factor lies on a scale from factor 1 to
                // maxFactor. For start 2 and max 8, (2-1)/(8-1) = 0.142857 after rounding to six
                // places. If maxFactor is 1, the quotient is infinite or NaN and the BigDecimal
                // constructor throws NumberFormatException.
                zoomFeature.zoomDivider = new BigDecimal((zoomFeature.startFactor - 1f) /
                        (zoomFeature.maxFactor - 1f)).setScale(6, RoundingMode.HALF_DOWN).floatValue();
                // The third part is parsed as a plain integer without replaceZoom. Text such as
                // "10x" throws NumberFormatException.
                zoomFeature.steps = Integer.parseInt(sourceStrArray[2]);
            }
        }
        return zoomFeature;
    }

    /**
     * Holds one lens's zoom range, where the start and end sides of zoomDivider can each be analog
     * or not. Instances are filled only by parseZoomMode.
     */
    public static class ZoomFeature {
        /**
         * The boundary on the same scale as the factor passed to isAnalogZoom and isInEndArea.
         * Values at or above it belong to the end side.
         */
        public float zoomDivider;
        public float maxFactor;
        public float startFactor;
        public int steps;
        public boolean startAnalogZoom;
        public boolean endAnalogZoom;

        public float analogMultiple;
        /** The channel (lens) this zoom belongs to; 0 for the main one. */
        public int index;


        public ZoomFeature() {
            // A first part without the "F" form leaves the multiple at 1, which means no extra
            // analog scaling.
            analogMultiple = 1;
        }

        /**
         * Picks the analog flag for the side the factor falls on. For divider 0.142857, a factor
         * of 0.5 returns endAnalogZoom and 0.1 returns startAnalogZoom.
         */
        public boolean isAnalogZoom(float textViewFactor) {

            LogUtils.d("scale " + textViewFactor + " zoomDivider: " + zoomDivider);

            if (isInEndArea(textViewFactor)) {
                return endAnalogZoom;
            } else if (textViewFactor < zoomDivider) {
                return startAnalogZoom;
            }
            // Reached only when a compared value is NaN, because every other value falls into one
            // of the two branches above.
            return false;
        }

        /**
         * One lens covers the whole range: both sides of the divider zoom the same way, so there
         * is no switch to a second lens at the divider.
         */
        public boolean isSingleZoom() {
            return startAnalogZoom == endAnalogZoom;
        }

        /**
         * The 1e-6 tolerance matches the six-place rounding of zoomDivider. A factor of 0.1428565
         * against 0.142857 differs by 5e-7 and counts as the end area.
         */
        public boolean isInEndArea(float textViewFactor) {
            return textViewFactor > zoomDivider || Math.abs((zoomDivider - textViewFactor) * 1.0e+6f) < 1;
        }

    }

    /**
     * Parses zoomMode again on every call and falls back to the last successful parse. The result
     * can therefore be null when no mode has ever parsed.
     */
    public ZoomFeature getZoomFeature() {
        lensesCapZoomDirvider();
        return zoomFeature;
    }

    /**
     * Cache for the first lens, written only by lensesCapZoomDirvider. It is not parcelled.
     */
    private ZoomFeature zoomFeature;

    /**
     * When both dayNight and doubleLight are set, neither this method nor isDoubleLightOnly
     * returns true.
     */
    public boolean isDayNightOnly() {
        return dayNight && !doubleLight;
    }

    public boolean isDoubleLightOnly() {
        return doubleLight && !dayNight;
    }

    /**
     * A full-size tag packs a picture size as width in the upper 16 bits and height in the lower
     * 16 bits. 0 or a tag without both parts gives null.
     */
    public String getScreen() {
        return screen;
    }

    public byte getRecordFun() {
        return recordFun;
    }

    /**
     * For example, a tag of 0x07800438 unpacks to width 0x0780 = 1920 and height 0x0438 = 1080.
     */
    public static int[] getFullSize(int fullTag) {
        // The unsigned shift keeps a tag with its top bit set from spreading sign bits into the
        // width, so widths up to 65535 decode correctly.
        int width = (fullTag >>> 16) & 0xFFFF;
        int height = fullTag & 0xFFFF;
        if (width == 0 || height == 0) {
            return null;
        }
        return new int[]{width, height};
    }

    public int[] getSDFullSize() {
        return getFullSize(sdFullTag);
    }

    public int[] getHDFullSize() {
        return getFullSize(hdFullTag);
    }

    /**
     * The picture rotation in degrees (0, 90, 180 or 270) named by the abilities JSON under
     * "Rotation"; anything else gives 0.
     */
    public static int getRotation(String abilities) {
        if (TextUtils.isEmpty(abilities)) {
            return 0;
        }
        try {
            com.alibaba.fastjson.JSONObject object = JSON.parseObject(abilities);
            if (object == null) {
                return 0;
            }
            // getIntValue returns 0 when the key is absent, so a JSON object without "Rotation"
            // gives 0. Values such as 45 or -90 also map to 0.
            int rotation = object.getIntValue("Rotation");
            return rotation == 90 || rotation == 180 || rotation == 270 ? rotation : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
