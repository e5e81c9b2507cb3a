/*
 * Answers capability questions about a camera device from its DeviceFeature record, and builds
 * that record from a DeviceItem's server data. The methods are all static and hold no state. Most
 * of them read one flag and treat a null feature as unsupported. The lens- and channel-aware
 * checks (parseReset, supportPTZ, analogZoom) choose which of the parallel per-lens fields apply,
 * based on the channel flags, the current player index and the zoom position.
 * getDeviceFeatureByDevice turns the abilities JSON into a string map, passes it to
 * DeviceFeature.newDeviceFeature, then adds a multi-channel flag and a mimic_terocular value from
 * the item.
 */
package com.tg.data.helper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceCapAIs;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;

import java.util.HashMap;
import java.util.Iterator;

public class DeviceFeatureHelper {
    private static final String TAG = "DeviceFeatureHelper";

    /**
     * A null feature is reported as having no media, the opposite default to most checks here.
     */
    public static boolean isNoMedia(DeviceFeature deviceFeature) {
        return deviceFeature == null || deviceFeature.noMedia;
    }

    /**
     * Picks ptzReset or ptzReset2 for the view in use. Multi-channel devices map player 0 to
     * ptzReset and others to ptzReset2. Two-lens zoom devices decide by zoom position. Plain
     * two-lens devices use the reversed mapping. Devices without these flags always use ptzReset.
     */
    public static boolean parseReset(@NonNull DeviceFeature deviceFeature) {
        if (deviceFeature != null && (deviceFeature.support2Lenses || deviceFeature.supportMultiChannels)) {
            if (deviceFeature.supportMultiChannels) {
                if (deviceFeature.currentPlayer == 0) {
                    return deviceFeature.ptzReset;
                } else {
                    return deviceFeature.ptzReset2;
                }
            } else {
                // The switch point is zoomDivider of zoom feature 0. For example, with divider 4
                // and zoomPos 5 this returns ptzReset, while zoomPos 3 or a divider of 0 gives
                // ptzReset2.
                if (deviceFeature.is2LensesCapZoom()) {
                    if (deviceFeature.getZoomFeature(0).zoomDivider > 0 && deviceFeature.zoomPos >= deviceFeature.getZoomFeature(0).zoomDivider) {
                        return deviceFeature.ptzReset;
                    } else {
                        return deviceFeature.ptzReset2;
                    }
                } else {
                    // For plain two-lens devices, player 0 reads the second set of fields and any
                    // other player reads the first, the reverse of the multi-channel branch.
                    if (deviceFeature.currentPlayer == 0) {
                        return deviceFeature.ptzReset2;
                    } else {
                        return deviceFeature.ptzReset;
                    }
                }
            }
        } else {
            return deviceFeature.ptzReset;
        }
    }

    public static boolean supportLightDim(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.doubleLightDim;
    }

    public static boolean supportMultiChannels(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportMultiChannels;
    }

    public static boolean supportMultiChannelsPtz(DeviceFeature deviceFeature) {
        return supportPTZ(deviceFeature) && supportMultiChannels(deviceFeature);
    }

    public static boolean supportPipVertical(DeviceFeature deviceFeature, Context context) {
        return supportMultiChannels(deviceFeature) && AppUtil.isPipVerticalHeight(context);
    }

    /**
     * True only when the old feature (or null) lacks multi-channel support and the new one has it,
     * so an unchanged or removed capability gives false.
     */
    public static boolean hasMultiChannelsUpdate(DeviceFeature oldDeviceFeature, DeviceFeature newDeviceFeature) {
        return !supportMultiChannels(oldDeviceFeature) && supportMultiChannels(newDeviceFeature);
    }

    public static boolean supportThreeWayChannels(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportThreeWayChannels;
    }

    public static boolean supportFocus(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.mfocus;
    }

    public static float analogZoom(DeviceFeature deviceFeature, float zoomFocus) {
        return analogZoom(deviceFeature, zoomFocus, 0);
    }

    /**
     * Only two-lens zoom devices are remapped. Inside the analog range of the player's zoom
     * feature, the value snaps to zoomDivider when in the end area and to 0 otherwise. Outside
     * that range, or on other devices, zoomFocus is returned unchanged.
     */
    public static float analogZoom(DeviceFeature deviceFeature, float zoomFocus, int indexPlayer) {
        if (is2LensesCapZoom(deviceFeature)) {
            DeviceFeature.ZoomFeature zoomFeature = deviceFeature.getZoomFeature(indexPlayer);
            if (zoomFeature.isAnalogZoom(zoomFocus)) {
                if (zoomFeature.isInEndArea(zoomFocus)) {
                    return zoomFeature.zoomDivider;
                } else {
                    return 0f;
                }
            } else {
                return zoomFocus;
            }
        } else {
            return zoomFocus;
        }
    }

    public static boolean is2LensesCapZoom(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.is2LensesCapZoom();
    }

    public static boolean supportWatchPos(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.watchPos;
    }

    public static boolean horZOnly(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportPTZ && deviceFeature.orientation == 0;
    }

    public static boolean vertOnly(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportPTZ && deviceFeature.orientation == 1;
    }

    /**
     * Index 0 checks the first lens's supportPTZ and orientation. Every other index, including
     * negative ones, checks supportPTZ2 and orientation2.
     */
    public static boolean horZOnly(DeviceFeature deviceFeature, int indexPlayer) {
        if (indexPlayer == 0) {
            return horZOnly(deviceFeature);
        } else {
            return deviceFeature != null && deviceFeature.supportPTZ2 && deviceFeature.orientation2 == 0;
        }
    }

    public static boolean vertOnly(DeviceFeature deviceFeature, int indexPlayer) {
        if (indexPlayer == 0) {
            return vertOnly(deviceFeature);
        } else {
            return deviceFeature != null && deviceFeature.supportPTZ2 && deviceFeature.orientation2 == 1;
        }
    }

    /**
     * Unlike supportPTZ(DeviceFeature, int), this answers for the single channel asked about. An
     * id outside the device's channel range gives false on three- and four-way devices.
     */
    public static boolean supportPTZByChannelId(DeviceFeature deviceFeature, int channelId) {
        if (deviceFeature != null && (deviceFeature.support2Lenses || deviceFeature.supportMultiChannels || deviceFeature.supportThreeWayChannels || deviceFeature.supportFourWayChannels)) {
            // Three-way is tested before four-way. If both flags are set, channel 3 falls to the
            // default branch and returns false.
            if (deviceFeature.supportThreeWayChannels) {
                switch (channelId) {
                    default:
                        return false;
                    case 0:
                        return deviceFeature.supportPTZ;
                    case 1:
                        return deviceFeature.supportPTZ2;
                    case 2:
                        return deviceFeature.supportPTZ3;
                }
            } else if (deviceFeature.supportFourWayChannels) {
                switch (channelId) {
                    default:
                        return false;
                    case 0:
                        return deviceFeature.supportPTZ;
                    case 1:
                        return deviceFeature.supportPTZ2;
                    case 2:
                        return deviceFeature.supportPTZ3;
                    case 3:
                        return deviceFeature.supportPTZ4;
                }
            } else {
                // For two-lens or two-channel devices, channel 0 maps to supportPTZ and any other
                // id maps to supportPTZ2.
                if (channelId == 0) {
                    return deviceFeature.supportPTZ;
                } else {
                    return deviceFeature.supportPTZ2;
                }
            }
        } else {
            return deviceFeature != null && deviceFeature.supportPTZ;
        }
    }

    /**
     * On three- and four-way devices channelId is ignored, and the result is true if any channel
     * has PTZ. Only two-lens or two-channel devices look at the id.
     */
    public static boolean supportPTZ(DeviceFeature deviceFeature, int channelId) {
        if (deviceFeature != null && (deviceFeature.support2Lenses || deviceFeature.supportMultiChannels || deviceFeature.supportThreeWayChannels || deviceFeature.supportFourWayChannels)) {
            if (deviceFeature.supportThreeWayChannels) {
                return deviceFeature.supportPTZ2 || deviceFeature.supportPTZ || deviceFeature.supportPTZ3;
            } else if (deviceFeature.supportFourWayChannels) {
                return deviceFeature.supportPTZ2 || deviceFeature.supportPTZ || deviceFeature.supportPTZ3 || deviceFeature.supportPTZ4;
            } else {
                if (channelId == 0) {
                    return deviceFeature.supportPTZ;
                } else {
                    return deviceFeature.supportPTZ2;
                }
            }
        } else {
            return deviceFeature != null && deviceFeature.supportPTZ;
        }
    }

    /**
     * Answers for the current view, not a given channel. It uses the same lens selection as
     * parseReset (player index, or zoom position on two-lens zoom devices). On three- and four-way
     * devices it is true if any channel supports PTZ.
     */
    public static boolean supportPTZ(DeviceFeature deviceFeature) {
        if (deviceFeature != null && (deviceFeature.support2Lenses || deviceFeature.supportMultiChannels || deviceFeature.supportThreeWayChannels || deviceFeature.supportFourWayChannels)) {
            if (deviceFeature.supportMultiChannels) {
                if (deviceFeature.currentPlayer == 0) {
                    return deviceFeature.supportPTZ;
                }
                return deviceFeature.supportPTZ2;
            } else if (deviceFeature.supportThreeWayChannels) {
                return deviceFeature.supportPTZ2 || deviceFeature.supportPTZ || deviceFeature.supportPTZ3;
            } else if (deviceFeature.supportFourWayChannels) {
                return deviceFeature.supportPTZ2 || deviceFeature.supportPTZ || deviceFeature.supportPTZ3 || deviceFeature.supportPTZ4;
            } else {
                // With zoomDivider 4, zoomPos 4 selects supportPTZ and zoomPos 2 selects
                // supportPTZ2.
                if (deviceFeature.is2LensesCapZoom()) {
                    if (deviceFeature.getZoomFeature(0).zoomDivider > 0 && deviceFeature.zoomPos >= deviceFeature.getZoomFeature(0).zoomDivider) {
                        return deviceFeature.supportPTZ;
                    } else {
                        return deviceFeature.supportPTZ2;
                    }
                } else {
                    if (deviceFeature.currentPlayer == 0) {
                        return deviceFeature.supportPTZ2;
                    } else {
                        return deviceFeature.supportPTZ;
                    }
                }
            }
        } else {
            return deviceFeature != null && deviceFeature.supportPTZ;
        }
    }

    /**
     * Tune or mute support is enough on its own. Otherwise microphoneInfo decides: an exact "Yes",
     * or else the first comma-separated item equal to "No" or "Yes". For example, "Tune,No,Yes"
     * gives false. Null features and unmatched strings give false.
     */
    public static boolean isSupportMicrophoneSetting(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            if (deviceFeature.supportMicrophoneTune) {
                return true;
            }
            if (deviceFeature.supportMicrophoneMuteable) {
                return true;
            }
            if (StringUtils.equalsIgnoreCase(deviceFeature.microphoneInfo, "Yes")) {
                return true;
            }
            // A string made only of commas splits into an empty array, which is why the length
            // check guards the loop.
            if (!StringUtils.isEmpty(deviceFeature.microphoneInfo)) {
                String[] vs = deviceFeature.microphoneInfo.split(",");
                if (vs.length > 0) {
                    for (String item : vs) {
                        if (StringUtils.equalsIgnoreCase(item, "No")) {
                            return false;
                        }
                        if (StringUtils.equalsIgnoreCase(item, "Yes")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null feature is assumed to have a speaker, unlike the other checks, which default to
     * false.
     */
    public static boolean supportSpeaker(DeviceFeature deviceFeature) {
        if (deviceFeature == null) {
            return true;
        }
        return deviceFeature.supportSpeaker;
    }

    public static boolean isSupportCruise(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.cruise;
    }

    public static boolean supportAiSwitch(DeviceFeature deviceFeature) {
        return deviceFeature != null && deviceFeature.supportAiSwitch;
    }

    /**
     * Needs both the buzzer flag and a "Timer" entry in the comma-separated supportBuzzerMode
     * list. For example, "Alarm,Timer" passes.
     */
    public static boolean parseSupportBuzzerTimer(DeviceFeature deviceFeature) {
        if (deviceFeature == null) {
            return false;
        }

        if (deviceFeature.supportBuzzer && !TextUtils.isEmpty(deviceFeature.supportBuzzerMode)) {
            String[] vs = deviceFeature.supportBuzzerMode.split(",");
            if (vs.length > 0) {
                for (String item : vs) {
                    if (StringUtils.equalsIgnoreCase(item, "Timer")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isAec(DeviceFeature deviceFeature) {
        return (deviceFeature != null && deviceFeature.isAec);
    }

    public static boolean supportPIR(DeviceFeature deviceFeature) {
        return (deviceFeature != null && deviceFeature.supportPIR);
    }

    public static boolean isSupportTumble(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            String capAIs = deviceFeature.capAI;
            // The capAI string is parsed into a new DeviceCapAIs on every call. The same pattern
            // repeats for the other AI checks below.
            DeviceCapAIs deviceCapAIs = new DeviceCapAIs(capAIs);
            return deviceCapAIs.isSupportTumble();
        }
        return false;
    }

    public static boolean isSupportSittingPosition(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            String capAIs = deviceFeature.capAI;
            DeviceCapAIs deviceCapAIs = new DeviceCapAIs(capAIs);
            return deviceCapAIs.isSupportSittingPosition();
        }
        return false;
    }

    public static boolean isSupportBodyTracking(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            String capAIs = deviceFeature.capAI;
            DeviceCapAIs deviceCapAIs = new DeviceCapAIs(capAIs);
            return deviceCapAIs.isSupportBodyTracking();
        }
        return false;
    }

    public static boolean supportTimeAction(DeviceFeature deviceFeature) {
        return (deviceFeature != null && deviceFeature.doubleLightTimer);
    }

    /**
     * Gives 10 for a 16000 sample rate and 2 for every other rate, including the 8000 fallback.
     */
    public static int getAudioFlag(DeviceFeature deviceFeature) {
        if (getAudioFmtSample(deviceFeature) == 16000) {
            return 10;
        }
        return 2;
    }

    /**
     * audioFmt must split on ':' into exactly four fields, and the second field is read as the
     * sample rate. Only 16000 is recognised. For example, "a:16000:b:c" gives 16000, while
     * "a:44100:b:c", three fields, or a non-numeric field all give 8000.
     */
    public static int getAudioFmtSample(DeviceFeature deviceFeature) {
        if (deviceFeature != null && !TextUtils.isEmpty(deviceFeature.audioFmt)) {
            String[] ss = deviceFeature.audioFmt.split(":");
            if (ss.length != 4) {
                return 8000;
            }
            try {
                int value = Integer.parseInt(ss[1].trim());
                if (value == 16000) {
                    return 16000;
                }
            } catch (NumberFormatException e) {
                return 8000;
            }
        }

        return 8000;
    }

    public static boolean supportTrackingCloseup(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            String capAIs = deviceFeature.capAI;
            DeviceCapAIs deviceCapAIs = new DeviceCapAIs(capAIs);
            return deviceCapAIs.isSupportTrackingCloseup();
        }
        return false;
    }

    /**
     * Returns null when the item is null, has no abilities, or yields no keys. Parse errors are
     * logged rather than thrown.
     */
    public static DeviceFeature getDeviceFeatureByDevice(DeviceItem deviceItem) {
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.abilities)) {
            return null;
        }
        DeviceFeature deviceFeature = null;

        TGLog.i(TAG, "[parseServerDeviceFeature] mDevice.abilities = " + deviceItem.abilities);
        // nap collects every abilities entry as key to string value. mimicTerocular uses -1 to
        // mean that ext_attrs gave no usable override.
        HashMap<String, String> nap = new HashMap<>();
        int mimicTerocular = -1;
        try {
            JSONObject jsonObject = JSON.parseObject(deviceItem.abilities);
            if (jsonObject != null && jsonObject.keySet() != null) {
                Iterator<String> it = jsonObject.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // Values are stored in string form, so newDeviceFeature receives the same map
                    // shape whatever JSON types the server sent.
                    nap.put(key, jsonObject.getString(key));
                }
            }
            TGLog.i(TAG, "[parseServerDeviceFeature] device feature parse ret = " + jsonObject);
            // ext_attrs is read only for udf.mimic_terocular. Values other than "0" or "1"
            // (case-insensitive) leave the -1 marker in place.
            if (!TextUtils.isEmpty(deviceItem.ext_attrs)) {
                jsonObject = JSON.parseObject(deviceItem.ext_attrs);
                TGLog.d(TAG, "jsonObject = " + jsonObject);
                if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null && jsonObject.getJSONObject("udf").containsKey("mimic_terocular")) {
                    String tempString = jsonObject.getJSONObject("udf").getString("mimic_terocular");
                    if (StringUtils.equalsIgnoreCase(tempString, "0")) {
                        mimicTerocular = 0;
                    } else if (StringUtils.equalsIgnoreCase(tempString, "1")) {
                        mimicTerocular = 1;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure ends parsing early but keeps what was collected. A bad ext_attrs after
            // good abilities still builds a feature, with no override applied.
            TGLog.e(TAG, "[parseServerDeviceFeature] device feature parse error: " + e.getMessage());
        }
        // The map is wrapped in a settings response carrying the device uuid so that the shared
        // DeviceFeature factory can build the record.
        if (nap.size() > 0) {
            TGLog.i(TAG, "[parseServerDeviceFeature] nap = " + nap);
            DeviceFeatureSettings.DeviceFeatureSettingsResp oemDeviceFeature = new DeviceFeatureSettings.DeviceFeatureSettingsResp();
            oemDeviceFeature.uuid = deviceItem.uuid;
            oemDeviceFeature.feature = nap;
            deviceFeature = DeviceFeature.newDeviceFeature(oemDeviceFeature);
        }
        TGLog.i(TAG, "[parseServerDeviceFeature] deviceFeature = " + deviceFeature);
        if (null != deviceFeature) {

            // The item's own multi-channel check can only turn the flag on. It never clears a
            // value that came from abilities.
            if (DeviceItemHelper.supportMultiChannels(deviceItem)) {
                deviceFeature.supportMultiChannels = true;
            }
            TGLog.i(TAG, "[parseServerDeviceFeature] deviceFeature.noMedia: " + deviceFeature.noMedia);

            // The override replaces the value built from abilities only when ext_attrs held "0" or
            // "1".
            if (mimicTerocular != -1) {
                deviceFeature.mimicTerocular = mimicTerocular;
            }
        }
        return deviceFeature;
    }

    /**
     * A null feature gives 0. Otherwise the value comes straight from DeviceFeature.getRecordFun.
     */
    public static byte getRecordFun(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            return deviceFeature.getRecordFun();
        }
        return 0;
    }

}
