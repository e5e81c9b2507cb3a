/*
 * Static checks that pick app-flavour behaviour from the running package name and per-device
 * behaviour from firmware ids. Each package check reads the application context's package name,
 * logs it, lower-cases it and tests it for a substring. The firmware checks compare ids
 * case-insensitively against fixed constants to decide AEC support and whether video buffering is
 * tuned. mustModify and getModifyList work as a pair on a list of video quality labels: the first
 * tells whether the labels need rewriting, and the second rewrites them in place.
 */
package com.tg.app.helper;

import android.widget.CheckBox;
import android.widget.TextView;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.buffering.BufferMode;
import com.brirolin.core.buffering.VideoBufferingConfigure;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class AppHelper {
    /**
     * Package markers are matched as substrings of the lower-cased package name, not compared for
     * equality.
     */
    public static final String PACKAGE_DUOMIGE = "com.norrator.duomige";
    public static final String PACKAGE_WECAM = "com.norrator.wecam";
    public static final String PACKAGE_QMSY = "com.norrator.qmsy";
    public static final String PACKAGE_HIBIRDS = "com.norrator.hibirds";
    public static final String BUGUNIAO_PACKAGE_MARK = ".buguniao";
    /**
     * A package name containing any entry makes isHideLampApp return true.
     */
    public static final String[] HIDE_LAMP_PACKAGES = {
            PACKAGE_DUOMIGE,
            "com.norrator.wosee"
    };
    public static final String[] QMSY_WOSEE_PACKAGES = {
            PACKAGE_QMSY,
            "com.norrator.wosee"
    };

    /**
     * These ids are matched case-insensitively by supportAecByFirmwareId, isSpecialFirmwareId and
     * setBufferForSpecialFirmwareId.
     */
    public static final String FIRMWARE_GKH_003 = "aj_bat_gkh_003";
    public static final String FIRMWARE_XG_001 = "aj_bat_XG_001";
    public static final String FIRMWARE_XG_002 = "aj_bat_XG_002";
    public static final String FIRMWARE_D2_GKHN_001 = "aj_d2_gkhn_001";
    public static final long SPECIAL_FIRMWARE_THRESHOLD = 1500L;

    public static boolean isDuomigeApp() {
        String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(PACKAGE_DUOMIGE, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(PACKAGE_DUOMIGE);
    }

    public static boolean isHibirds() {
        String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(PACKAGE_QMSY, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(PACKAGE_HIBIRDS);
    }

    public static boolean isHideLampApp() {
        String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(PACKAGE_WECAM, "name = " + name);
        if (StringUtils.isEmpty(name)){
            return false;
        }
        for (String p : HIDE_LAMP_PACKAGES) {
            if(name.toLowerCase().contains(p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isQmsyApp() {
        String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(PACKAGE_QMSY, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(PACKAGE_QMSY);
    }

    public static boolean isHideCardListApp() {
        return true;
    }
    public static boolean isBuguniao() {
        String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(PACKAGE_QMSY, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(BUGUNIAO_PACKAGE_MARK);
    }

    public static void setDuoigeText(TextView flashing, CheckBox check, TextView multi) {
        flashing.setText(R.string.txt_light_flash_slowly);
        check.setText(R.string.txt_light_flashing_slowly);
        multi.setText(R.string.txt_no_slow_flash);
    }

    /**
     * A null item counts as supporting AEC; otherwise only firmware GKH_003 lacks it.
     */
    public static boolean supportAec(DeviceItem deviceItem) {
        if (deviceItem != null) {
            return supportAecByFirmwareId(deviceItem.firmware_id);
        } else {
            return true;
        }
    }

    public static final boolean supportAecByFirmwareId(String firmwareId) {
        return !StringUtils.equalsIgnoreCase(firmwareId, FIRMWARE_GKH_003);
    }

    public static final boolean isSpecialFirmwareId(String firmwareId) {
        return StringUtils.equalsIgnoreCase(firmwareId, FIRMWARE_XG_001)
                || StringUtils.equalsIgnoreCase(firmwareId, FIRMWARE_XG_002)
                || StringUtils.equalsIgnoreCase(firmwareId, FIRMWARE_D2_GKHN_001);
    }

    /**
     * Of the three special ids, only XG_001 changes the static buffering configuration; the mode
     * is set before the threshold.
     */
    public static void setBufferForSpecialFirmwareId(String firmwareId, BufferMode mode, long threshold) {
        if (StringUtils.equalsIgnoreCase(firmwareId, FIRMWARE_XG_001)) {
            TGLog.i("VideoBuffering_", "setBufferForSpecialFirmwareId threshold = " + threshold + ", mode = " + mode);
            VideoBufferingConfigure.setMode(mode);
            VideoBufferingConfigure.setThreshold(threshold);
        }
    }

    /**
     * Non-Qmsy apps never modify. For Qmsy, a null or single-label list modifies and 4 or 5
     * distinct labels do not; otherwise it modifies only if the last label is "sd" or the
     * normal-definition string, so ["hd", "sd"] gives true.
     */
    public static boolean mustModify(List<String> data){
        boolean modify = isQmsyApp();
        if (modify){
            if (data != null && data.size() > 1){
                List<String> distinctLabels = new ArrayList<>();
                distinctLabels.add(data.get(0));
                for (int i = 1; i < data.size(); i++) {
                    if (!distinctLabels.contains(data.get(i))){
                        distinctLabels.add(data.get(i));
                    }
                }
                if (distinctLabels.size() == 4 || distinctLabels.size() == 5){
                    modify = false;
                } else if (data.size() > 1){
                    String lastLabel = data.get(data.size()-1);
                    String normalLabel = ResourcesUtil.getString(R.string.normal_definition);
                    modify = StringUtils.equalsIgnoreCase(lastLabel,"sd") || StringUtils.equalsIgnoreCase(normalLabel,lastLabel);
                }
            } else {
                modify = true;
            }
        }
        return modify;
    }

    /**
     * Rewrites the labels in place and needs a non-empty list, since it reads index 0
     * unconditionally. pos ends as the last index whose label appeared earlier, or -1 if all
     * labels differ. The last label always becomes high definition; then, walking backwards, any
     * label equal to its already-rewritten right neighbour is promoted one step (normal to high,
     * high to full high, full high to UHD). With N, H and F for those strings, [N, H, X] becomes
     * [N, F, H].
     */
    public static void getModifyList(List<String> data){
        List<String> distinctLabels = new ArrayList<>();
        distinctLabels.add(data.get(0));
        int pos = -1;
        for (int i = 1; i < data.size(); i++) {
            if (!distinctLabels.contains(data.get(i))){
                distinctLabels.add(data.get(i));
            } else {
                pos = i;
            }
        }

        // With duplicates the loop stops before index 0, because index 0 is overwritten from pos
        // afterwards.
        int limit = pos == -1 ? -1 : 0;

        data.set(data.size()-1,ResourcesUtil.getString(R.string.high_definition));
        for (int i = data.size()-2; i > limit; i--) {
            String label = data.get(i);
            // Compares with the right neighbour after that neighbour was rewritten, so promotions
            // cascade leftwards.
            if (StringUtils.equalsIgnoreCase(label,data.get(i+1))){
                if (StringUtils.equals(ResourcesUtil.getString(R.string.normal_definition), label)){
                    data.set(i,ResourcesUtil.getString(R.string.high_definition));
                }
                else if (StringUtils.equals(ResourcesUtil.getString(R.string.high_definition),data.get(i))){
                    data.set(i,ResourcesUtil.getString(R.string.full_high_definition));
                }else if (StringUtils.equals(ResourcesUtil.getString(R.string.full_high_definition),data.get(i))){
                    data.set(i,ResourcesUtil.getString(R.string.full_high_definition_uhd));
                }
            }

        }
        // 有重复项时，第一位取最后一个重复项的值
        if (pos != -1){
            data.set(0,data.get(pos));
        }
    }
}
