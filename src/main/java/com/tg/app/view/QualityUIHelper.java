/*
 * Translates a numeric quality code into a position, a resolution code, a label or an icon, based
 * on a device's list of supported resolution codes such as sd, hd, fhd, uhd, fud and wqhd.
 * getIndex and getResolutionAt apply the same code-to-position rules. getQualityType and
 * getQualityResId pass the chosen code to the label and icon lookups. When the device gives no
 * resolution list, code 5 falls back to normal/sd and every other code to high/hd.
 */
package com.tg.app.view;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.data.bean.DeviceFeature;

import java.util.ArrayList;
import java.util.List;

public class QualityUIHelper {

    /**
     * Returns a list position: code 1 is first, and 0 and 5 are last. Code 2 is position 1 only
     * when there are more than three entries, code 3 is position 2 for four entries and size/2
     * otherwise, and any other code gives 0. E.g. with three entries code 3 gives 1 and code 2
     * gives 0; with six entries code 3 gives 3.
     */
    public static int getIndex(DeviceFeature deviceFeature, int quality) {
        if (deviceFeature == null || deviceFeature.getSupportResolutions() == null) {
            // Without a feature or a list, code 5 gives position 1 and every other code gives 0.
            return quality == 5 ? 1 : 0;
        }
        // A list of zero or one entry always yields position 0, whatever the code.
        if (deviceFeature.getSupportResolutions().size() < 2) {
            return 0;
        }

        int size = deviceFeature.getSupportResolutions().size();
        switch (quality) {
            case 1:
                return 0;
            case 2:
                if (size > 3) {
                    return 1;
                }
                return 0;
            case 3:
                if (size == 4) {
                    return 2;
                }
                return size / 2;
            case 0:
            case 5:
                return size - 1;
        }
        return 0;
    }

    /**
     * deviceFeature must not be null. Returns null for a list under two entries, and an empty
     * string when the code maps to no entry, e.g. code 2 on a three-entry list.
     */
    public static String getQualityType(DeviceFeature deviceFeature, int quality) {
        if (deviceFeature.getSupportResolutions() != null) {
            if (deviceFeature.getSupportResolutions().size() < 2) {
                return null;
            } else {
                String resolution = getResolutionAt(deviceFeature, quality);
                if (!TextUtils.isEmpty(resolution)) {
                    return getQualitysStr(resolution);
                } else {
                    return "";
                }
            }
        } else {
            Resources resources = ResourcesUtil.getResources();
            if (quality == 5) {
                return resources.getString(com.welveto.custom.R.string.normal_definition);
            } else {
                return resources.getString(com.welveto.custom.R.string.high_definition);
            }
        }
    }

    /**
     * Unlike getQualityType, a one-entry list is still looked up here; a code that maps to no
     * entry, or to a resolution not listed below, gives 0.
     */
    public static int getQualityResId(DeviceFeature deviceFeature, int quality) {
        if (deviceFeature == null) {
            return 0;
        }
        if (deviceFeature.getSupportResolutions() != null) {
            String resolution = getResolutionAt(deviceFeature, quality);
            if (StringUtils.equalsIgnoreCase(resolution, "sd")) {
                return R.mipmap.icon_camera_player_sd;
            } else if (StringUtils.equalsIgnoreCase(resolution, "hd")) {
                return R.mipmap.icon_camera_player_hd;
            } else if (StringUtils.equalsIgnoreCase(resolution, "fhd")) {
                return R.mipmap.icon_camera_player_fhd;
            } else if (StringUtils.equalsIgnoreCase(resolution, "uhd")) {
                return R.mipmap.icon_camera_player_uhd;
            } else if (StringUtils.equalsIgnoreCase(resolution, "fud")) {
                // fud has no icon of its own and shares the fhd one.
                return R.mipmap.icon_camera_player_fhd;
            } else if (StringUtils.equalsIgnoreCase(resolution, "wqhd")) {
                return R.mipmap.icon_camera_player_wqhd;
            } else {
                return 0;
            }
        } else {
            if (quality == 5) {
                return R.mipmap.icon_camera_player_sd;
            } else {
                return R.mipmap.icon_camera_player_hd;
            }
        }
    }

    /**
     * Gives one label per recognised code, in list order. Unrecognised codes are skipped, so
     * positions can drift from the resolution list, and fhd, uhd and fud share one label.
     * deviceFeature must not be null, and the result is null when the device lists no resolutions.
     */
    @NonNull
    public static List<String> getQualitys(DeviceFeature deviceFeature) {
        if (deviceFeature.getSupportResolutions() != null) {
            List<String> result = new ArrayList<>();
            Resources resources = ResourcesUtil.getResources();
            for (String resolution : deviceFeature.getSupportResolutions()) {
                if (StringUtils.equalsIgnoreCase(resolution, "sd")) {
                    result.add(resources.getString(com.welveto.custom.R.string.normal_definition));
                } else if (StringUtils.equalsIgnoreCase(resolution, "hd")) {
                    result.add(resources.getString(com.welveto.custom.R.string.high_definition));
                } else if (StringUtils.equalsIgnoreCase(resolution, "fhd")) {
                    result.add(resources.getString(com.welveto.custom.R.string.full_high_definition));
                } else if (StringUtils.equalsIgnoreCase(resolution, "uhd")) {
                    result.add(resources.getString(com.welveto.custom.R.string.full_high_definition));
                } else if (StringUtils.equalsIgnoreCase(resolution, "fud")) {
                    result.add(resources.getString(com.welveto.custom.R.string.full_high_definition));
                } else if (StringUtils.equalsIgnoreCase(resolution, "wqhd")) {
                    result.add(resources.getString(com.welveto.custom.R.string.full_high_definition_uhd));
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Codes match case-insensitively, and an unrecognised code is returned unchanged, so a
     * device-specific code still appears as text.
     */
    public static String getQualitysStr(String quality) {
        Resources resources = ResourcesUtil.getResources();
        if (StringUtils.equalsIgnoreCase(quality, "sd")) {
            return resources.getString(com.welveto.custom.R.string.normal_definition);
        } else if (StringUtils.equalsIgnoreCase(quality, "hd")) {
            return resources.getString(com.welveto.custom.R.string.high_definition);
        } else if (StringUtils.equalsIgnoreCase(quality, "fhd")) {
            return resources.getString(com.welveto.custom.R.string.full_high_definition);
        } else if (StringUtils.equalsIgnoreCase(quality, "uhd")) {
            return resources.getString(com.welveto.custom.R.string.full_high_definition);
        } else if (StringUtils.equalsIgnoreCase(quality, "fud")) {
            return resources.getString(com.welveto.custom.R.string.full_high_definition);
        } else if (StringUtils.equalsIgnoreCase(quality, "wqhd")) {
            return resources.getString(com.welveto.custom.R.string.full_high_definition_uhd);
        } else {
            return quality;
        }
    }

    // Maps a quality code to an entry of the device's supported resolutions, or null if none fits
    public static String getResolutionAt(DeviceFeature deviceFeature, int quality) {
        // The list must be non-null, and on an empty list codes 0, 1, 3 and 5 throw
        // IndexOutOfBoundsException. Unlike getIndex, code 2 on three or fewer entries and unknown
        // codes give null rather than position 0; e.g. for [sd, hd, fhd], code 2 gives null here
        // while getIndex gives 0.
        int size = deviceFeature.getSupportResolutions().size();
        switch (quality) {
            case 0:
                return deviceFeature.getSupportResolutions().get(size - 1);
            case 1:
                return deviceFeature.getSupportResolutions().get(0);
            case 2:
                if (size > 3) {
                    return deviceFeature.getSupportResolutions().get(1);
                }
                break;
            case 3:
                if (size == 4) {
                    return deviceFeature.getSupportResolutions().get(2);
                } else {
                    return deviceFeature.getSupportResolutions().get(size / 2);
                }
            case 5:
                // Code 5 takes the last entry, the same as code 0.
                return deviceFeature.getSupportResolutions().get(size - 1);
        }
        return null;
    }
}
