/*
 * Answers capability questions about a DeviceFeature for the camera screens. Most checks read a
 * flag or a parsed string, and a null feature usually means unsupported. Speaker support and
 * isNoMedia are the exceptions: they return true for null. Several PTZ, reset and preset checks
 * choose between per-lens flags using the feature's currentPlayer or zoomPos, so those must be set
 * before asking. getDeviceFeatureByDevice builds a DeviceFeature from a DeviceItem's abilities
 * JSON. It then overlays the multi-channel flag and the value that getMimicTerocular reads from
 * the item's ext_attrs.
 */
package com.tg.app.helper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.view.QualityUIHelper;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceCapAIs;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 具体 Feature 获取
 *
 */
public class DeviceFeatureHelper {
    /**
     * Log tag used by getDeviceFeatureByDevice and getMimicTerocular.
     */
    public static final String TAG = "DeviceFeatureHelper";

    /**
     * 是否支持亮度调节
     *
     * @param feature 设备能力
     * @return true 则表示支持亮度调节
     */
    public static boolean supportLightDim(DeviceFeature feature) {
        if (feature == null) return false;
        return feature.doubleLightDim;
    }

    /**
     * 是否支持定时
     *
     * @param feature 设备能力
     * @return true 则表示支持定时
     */
    public static boolean supportTimeAction(DeviceFeature feature) {
        if (feature == null) return false;
        return feature.doubleLightTimer;
    }

    /**
     * 是否支持 watchPos 能力
     *
     * @param feature 设备能力
     * @return true 则表示支持
     */
    public static boolean supportWatchPos(DeviceFeature feature) {
        if (feature == null) return false;
        return feature.watchPos;
    }

    /**
     * 是否支持喇叭，能力为空时默认支持
     *
     * @param feature 设备能力
     * @return true 则表示支持喇叭
     */
    public static boolean supportSpeaker(DeviceFeature feature) {
        if (feature == null) return true;
        return feature.supportSpeaker;
    }


    public static boolean isSupportCruise(DeviceFeature deviceFeature) {
        if (deviceFeature == null) return false;
        return deviceFeature.cruise;
    }


    public static boolean supportPIR(DeviceFeature deviceFeature) {
        if (deviceFeature == null) return false;
        return deviceFeature.supportPIR;
    }


    /**
     * 判断是否是双镜头变焦设备
     *
     * @param feature 设备能力
     * @return true:双镜头变焦
     */
    public static boolean is2LensesCapZoom(DeviceFeature feature) {
        return feature != null && feature.is2LensesCapZoom();
    }

    /**
     * Splits audioFmt on ':' and needs exactly four parts; the second part is the sample rate.
     * Only 16000 is passed through, and every other case gives 8000. For example, "a:16000:b:c"
     * gives 16000, "a:44100:b:c" gives 8000, a bare "16000" (one part) gives 8000, and a
     * non-numeric second part gives 8000.
     */
    public static int getAudioFmtSample(DeviceFeature deviceFeature) {
        if (deviceFeature == null || TextUtils.isEmpty(deviceFeature.audioFmt)) {
            return 8000;
        }
        String[] temp = deviceFeature.audioFmt.split(":");
        if (temp.length != 4) {
            return 8000;
        }
        try {
            // trim lets spaces around the number still parse, so " 16000 " counts.
            int audioFmtSample = Integer.parseInt(temp[1].trim());
            if (audioFmtSample == 16000) {
                return 16000;
            }
        } catch (NumberFormatException e) {
            // deviceFeature.audioFmt 的格式不满足要求
        }
        return 8000;
    }

    /**
     * The lens is chosen by the caller's order argument, not by currentPlayer. A three-way device
     * reports PTZ if any of the first three lens flags is set, and a four-way device if any of
     * four is set. Three-way is tested first, so supportPTZ4 is ignored when both flags are on.
     * Other two-lens or multi-channel devices use supportPTZ for order 0 and supportPTZ2 for any
     * other order. Single-lens devices ignore order.
     */
    public static boolean supportPTZ(DeviceFeature feature, int order) {
        if (feature == null) return false;
        if (feature.support2Lenses || feature.supportMultiChannels
                || feature.supportThreeWayChannels || feature.supportFourWayChannels) {
            if (feature.supportThreeWayChannels) {
                return feature.supportPTZ2 || feature.supportPTZ || feature.supportPTZ3;
            } else if (feature.supportFourWayChannels) {
                return feature.supportPTZ2 || feature.supportPTZ || feature.supportPTZ3 || feature.supportPTZ4;
            } else {
                if (order == 0) {
                    return feature.supportPTZ;
                } else {
                    return feature.supportPTZ2;
                }
            }
        } else {
            return feature.supportPTZ;
        }

    }

    /**
     * The lens is chosen from the feature's own currentPlayer and zoomPos. Multi-channel is
     * checked before three-way and four-way, so a device with both flags uses only the two-lens
     * mapping.
     */
    public static boolean supportPTZ(DeviceFeature feature) {
        if (feature == null) return false;
        if (feature.support2Lenses || feature.supportMultiChannels || feature.supportThreeWayChannels || feature.supportFourWayChannels) {
            if (feature.supportMultiChannels) {
                if (feature.currentPlayer == 0) {
                    return feature.supportPTZ;
                } else {
                    return feature.supportPTZ2;
                }
            } else if (feature.supportThreeWayChannels || feature.supportFourWayChannels) {
                switch (feature.currentPlayer) {
                    case 0:
                        return feature.supportPTZ;
                    case 1:
                        return feature.supportPTZ2;
                    case 2:
                        return feature.supportPTZ3;
                    case 3:
                        // A three-way device has no fourth channel, so index 3 is false even if
                        // supportPTZ4 is set.
                        return !feature.supportThreeWayChannels && feature.supportPTZ4;
                    default:
                        return false;
                }
            } else {
                if (feature.is2LensesCapZoom()) {
                    // For zoom-capable two-lens devices the lens follows zoomPos against lens 0's
                    // zoomDivider. With divider 4, zoomPos 5 picks supportPTZ. With zoomPos 3, or
                    // with a divider of 0, it picks supportPTZ2.
                    if (feature.getZoomFeature(0).zoomDivider > 0 && feature.zoomPos >= feature.getZoomFeature(0).zoomDivider) {
                        return feature.supportPTZ;
                    } else {
                        return feature.supportPTZ2;
                    }
                } else {
                    // This mapping is the reverse of the multi-channel branch: player 0 reads
                    // supportPTZ2 here.
                    if (feature.currentPlayer == 0) {
                        return feature.supportPTZ2;
                    } else {
                        return feature.supportPTZ;
                    }
                }
            }
        } else {
            return feature.supportPTZ;
        }
    }

    public static boolean supportMultiChannels(DeviceFeature feature) {
        return feature != null && feature.supportMultiChannels;
    }


    /**
     * The PTZ half uses currentPlayer, so the answer can change when the user switches channels.
     */
    public static boolean supportMultiChannelsPtz(DeviceFeature deviceFeature) {
        return supportPTZ(deviceFeature) && supportMultiChannels(deviceFeature);
    }

    /**
     * True only when the main lens has PTZ and orientation equals 0; vertOnly is the same check
     * with orientation 1.
     */
    public static boolean horZOnly(DeviceFeature feature) {
        return feature != null && feature.supportPTZ && feature.orientation == 0;
    }

    /**
     * Order 0 delegates to the main-lens check; any other order uses supportPTZ2 and orientation2.
     */
    public static boolean horZOnly(DeviceFeature feature, int order) {
        if (order == 0) {
            return horZOnly(feature);
        } else {
            return feature != null && feature.supportPTZ2 && feature.orientation2 == 0;
        }
    }

    public static boolean vertOnly(DeviceFeature feature, int order) {
        if (order == 0) {
            return vertOnly(feature);
        } else {
            return feature != null && feature.supportPTZ2 && feature.orientation2 == 1;
        }
    }

    public static boolean vertOnly(DeviceFeature feature) {
        return feature != null && feature.supportPTZ && feature.orientation == 1;
    }

    /**
     * 是否支持初始位复位
     */
    public static boolean parseReset(@NonNull DeviceFeature feature) {
        if (feature.support2Lenses || feature.supportMultiChannels) {
            if (feature.supportMultiChannels) {
                if (feature.currentPlayer == 0) {
                    return feature.ptzReset;
                } else {
                    return feature.ptzReset2;
                }
            } else {
                if (feature.is2LensesCapZoom()) {
                    if (feature.getZoomFeature(0).zoomDivider > 0 && feature.zoomPos >= feature.getZoomFeature(0).zoomDivider) {
                        return feature.ptzReset;
                    } else {
                        return feature.ptzReset2;
                    }
                } else {
                    if (feature.currentPlayer == 0) {
                        return feature.ptzReset2;
                    } else {
                        return feature.ptzReset;
                    }
                }
            }
        } else {
            return feature.ptzReset;
        }
    }


    /**
     * Multi-channel devices pick presetPos or presetPos2 by currentPlayer (0 versus any other
     * value). All other devices use presetPos, and null gives false.
     */
    public static boolean presetPoint(DeviceFeature feature) {
        if (feature != null && feature.supportMultiChannels) {

            if (feature.supportMultiChannels) {
                if (feature.currentPlayer == 0) {
                    return feature.presetPos;
                } else {
                    return feature.presetPos2;
                }
            } else {
                return feature.presetPos;
            }
        } else {
            return feature != null && feature.presetPos;
        }
    }

    public static boolean supportFourWayChannels(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportFourWayChannels;
    }

    public static boolean supportThreeWayChannels(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportThreeWayChannels;
    }

    public static byte getRecordFun(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            return deviceFeature.getRecordFun();
        } else {
            // A null feature reports record function 0.
            return 0;
        }
    }

    public static boolean isAec(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.isAec;
    }

    /**
     * 获取音频对应的Flag
     */
    public static int getAudioFlag(DeviceFeature deviceFeature) {
        // The flag follows getAudioFmtSample: a 16000 sample rate gives 0xa, and any other result,
        // including a null feature, gives 0x2.
        if (getAudioFmtSample(deviceFeature) == 16000) {
            return 0xa;
        } else {
            return 0x2;
        }
    }

    /**
     * 判断是否无视频
     */
    public static boolean isNoMedia(DeviceFeature deviceFeature) {
        // A null feature counts as having no media.
        return deviceFeature == null || deviceFeature.noMedia;
    }

    public static boolean supportPipVertical(DeviceFeature mFeature, Context context) {
        // Needs both multi-channel support and AppUtil's height check for the given context.
        return supportMultiChannels(mFeature) && AppUtil.isPipVerticalHeight(context);
    }

    /**
     * Checks run in order: the tune flag, the mute flag, the whole string equal to "Yes", then
     * each comma-separated entry. The first entry equal to "No" or "Yes" (ignoring case) decides.
     * For example, "No,Yes" gives false, "Yes,No" gives true, and "x,y" or an empty string gives
     * false.
     */
    public static boolean isSupportMicrophoneSetting(DeviceFeature mFeature) {
        if (mFeature == null) {
            return false;
        }
        if (mFeature.supportMicrophoneTune) return true;
        if (mFeature.supportMicrophoneMuteable) return true;
        if (StringUtils.equalsIgnoreCase(mFeature.microphoneInfo, "Yes")) return true;
        if (!StringUtils.isEmpty(mFeature.microphoneInfo)) {
            String[] temps = mFeature.microphoneInfo.split(",");
            if (temps.length > 0) {
                for (String item : temps) {
                    if (StringUtils.equalsIgnoreCase(item, "No")) return false;
                    if (StringUtils.equalsIgnoreCase(item, "Yes")) return true;
                }
            }
        }

        return false;
    }

    public static float analogZoom(DeviceFeature feature, float value) {
        // Uses lens position 0.
        return analogZoom(feature, value, 0);
    }

    /**
     * Only zoom-capable two-lens devices are adjusted. If ZoomFeature judges the value to be in
     * analog zoom range, it is snapped: to zoomDivider when it is in the end area, otherwise to 0.
     * Values outside that range, and all values on other devices, come back unchanged.
     */
    public static float analogZoom(DeviceFeature feature, float value, int pos) {
        if (is2LensesCapZoom(feature)) {
            DeviceFeature.ZoomFeature zoomFeature = feature.getZoomFeature(pos);
            if (zoomFeature.isAnalogZoom(value)) {
                if (zoomFeature.isInEndArea(value)) {
                    return zoomFeature.zoomDivider;
                } else {
                    return 0;
                }
            }
        }
        return value;
    }

    public static List<String> getResolution(DeviceFeature deviceFeature) {

        // The default list is the resource array in reverse order. It is replaced by
        // QualityUIHelper's list when the feature declares supported resolutions.
        List<String> qualityList = Arrays.asList(ResourcesUtil.getResources().getStringArray(R.array.camera_live_resolution));
        Collections.reverse(qualityList);

        if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
            qualityList = QualityUIHelper.getQualitys(deviceFeature);
        }

        // The result is copied into a new ArrayList, so callers get a resizable list rather than
        // the fixed-size Arrays.asList view.
        List<String> van = new ArrayList<>();
        van.addAll(qualityList);
        return van;
    }

    /**
     * 判断是否有双机位PTZ功能
     */
    public static boolean hasDoubleDevicePTZ(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            if (deviceFeature.support2Lenses || deviceFeature.supportMultiChannels) {
                return deviceFeature.supportMultiChannels && (deviceFeature.supportPTZ || deviceFeature.supportPTZ2);
            }
        }
        return false;
    }

    public static boolean supportTrackingCloseup(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            // A DeviceCapAIs is built from capAI on every call; the tumble, sitting-position and
            // body-tracking checks below work the same way.
            return new DeviceCapAIs(deviceFeature.capAI).isSupportTrackingCloseup();

        }
        return false;
    }

    public static boolean isSupportTumble(DeviceFeature deivceFeature) {
        if (deivceFeature != null) {
            return new DeviceCapAIs(deivceFeature.capAI).isSupportTumble();
        }
        return false;
    }

    public static boolean isSupportSittingPosition(DeviceFeature deivceFeature) {
        if (deivceFeature != null) {
            return new DeviceCapAIs(deivceFeature.capAI).isSupportSittingPosition();
        }
        return false;
    }

    public static boolean isSupportBodyTracking(DeviceFeature deivceFeature) {
        if (deivceFeature != null) {
            return new DeviceCapAIs(deivceFeature.capAI).isSupportBodyTracking();
        }
        return false;
    }

    public static boolean supportFocus(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.mfocus;
    }


    public static boolean supportAiSwitch(DeviceFeature deivceFeature) {
        return deivceFeature != null && deivceFeature.supportAiSwitch;
    }

    /**
     * 解析当前设备是否支持定时器相关功能
     *
     * @return true:支持定时相关功能
     */
    public static boolean parseSupportBuzzerTimer(DeviceFeature mFeature) {
        if (mFeature == null) return false;
        if (mFeature.supportBuzzer && !TextUtils.isEmpty(mFeature.supportBuzzerMode)) {
            String[] temps = mFeature.supportBuzzerMode.split(",");
            if (temps.length > 0) {
                for (String item : temps) {
                    if (StringUtils.equalsIgnoreCase(item, "Timer")) return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for a change from not multi-channel (or a null feature) to multi-channel; the
     * reverse change gives false.
     */
    public static boolean hasMultiChannelsUpdate(DeviceFeature prev, DeviceFeature current) {
        return !supportMultiChannels(prev) && supportMultiChannels(current);
    }


    public static DeviceFeature getDeviceFeatureByDevice(DeviceItem mDevice) {

        // Read before the null check, because getMimicTerocular handles a null device itself and
        // returns -1.
        int mimicTerocular = getMimicTerocular(mDevice);

        if (mDevice == null || TextUtils.isEmpty(mDevice.abilities)) {
            return null;
        }

        TGLog.i(TAG, "[parseServerDeviceFeature] mDevice.abilities = " + mDevice.abilities);

        HashMap<String, String> nap = new HashMap<>();
        try {
            // Every top-level value is stored as its string form. A throwable is logged and leaves
            // whatever entries were already copied.
            JSONObject jsonRet = JSON.parseObject(mDevice.abilities);
            if (jsonRet != null && jsonRet.keySet() != null) {
                for (String key : jsonRet.keySet()) {
                    nap.put(key, jsonRet.getString(key));
                }
            }

            TGLog.i(TAG, "[parseServerDeviceFeature] device feature parse ret = " + jsonRet);
        } catch (Throwable e) {
            TGLog.e(TAG, "[parseServerDeviceFeature] device feature parse error: " + e.getMessage());
        }

        DeviceFeature deviceFeature = null;

        // An empty map, from "{}" or a parse failure, leaves the result null.
        if (nap.size() > 0) {
            TGLog.i(TAG, "[parseServerDeviceFeature] nap = " + nap);
            DeviceFeatureSettings.DeviceFeatureSettingsResp respAppCommon = new DeviceFeatureSettings.DeviceFeatureSettingsResp();
            respAppCommon.uuid = mDevice.uuid;
            respAppCommon.feature = nap;
            deviceFeature = DeviceFeature.newDeviceFeature(respAppCommon);
        }

        TGLog.i(TAG, "[parseServerDeviceFeature] deviceFeature = " + deviceFeature);
        if (deviceFeature != null) {
            // The device list can only switch multi-channel on here, never off.
            if (DeviceItemHelper.supportMultiChannels(mDevice)) {
                deviceFeature.supportMultiChannels = true;
            }
            TGLog.i(TAG, "[parseServerDeviceFeature] deviceFeature.noMedia: " + deviceFeature.noMedia);

            // -1 means no platform setting, so the value parsed from abilities is kept.
            if (mimicTerocular != -1) {
                deviceFeature.mimicTerocular = mimicTerocular;
            }

        }

        return deviceFeature;
    }


    /**
     * @return 1 用上视频 0 不用上视频  -1 平台没有相关配置
     */
    public static int getMimicTerocular(DeviceItem mDevice) {
        // Reads ext_attrs → "udf" → "mimic_terocular". The string "0" or "1" maps to 0 or 1. A
        // missing key, any other value, or a parse error gives -1. For example,
        // {"udf":{"mimic_terocular":"1"}} gives 1.
        if (mDevice == null || TextUtils.isEmpty(mDevice.ext_attrs)) {
            return -1;
        }

        try {
            JSONObject mExtAttrs = JSON.parseObject(mDevice.ext_attrs);
            JSONObject mExtUdf = mExtAttrs == null ? null : mExtAttrs.getJSONObject("udf");
            String mimicTerocular = mExtUdf == null ? null : mExtUdf.getString("mimic_terocular");

            if (StringUtils.equalsIgnoreCase(mimicTerocular, "0")) {
                return 0;
            } else if (StringUtils.equalsIgnoreCase(mimicTerocular, "1")) {
                return 1;
            }

        } catch (Throwable err) {
            TGLog.e(TAG, "[mimic-terocular] parse device ext_attrs error: " + err.getMessage());
        }

        return -1;
    }
}
