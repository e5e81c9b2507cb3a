/*
 * Groups package-name checks and video-definition label helpers. Each check reads the app's
 * package name, logs it, and tests whether the lowercased name contains a given constant.
 * mustModify decides, only when isQmsyApp holds, whether a list of definition labels needs
 * rewriting. getModifyList rewrites such a list in place so that repeated labels become distinct
 * higher levels.
 */
package com.tg.login.helper;

import android.widget.CheckBox;
import android.widget.TextView;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;

import java.util.ArrayList;
import java.util.List;

public class AppsHelper {
    public static final String WOSEE_PACKAGE = "com.norrator.wosee";
    public static final String QMSY_PACKAGE = "com.norrator.qmsy";
    public static final String HIBIRDS_PACKAGE = "com.norrator.hibirds";
    public static final String DUOMIGE_PACKAGE = "com.norrator.duomige";
    public static final String BUGUNIAO_SUFFIX = ".buguniao";

    public static boolean mustModify(List<String> list) {
        if (!isQmsyApp()) {
            return false;
        }

        // A null, empty or single-item list counts as needing change.
        if (list == null || list.size() <= 1) {
            return true;
        }
        List<String> newNameList = new ArrayList<>();
        newNameList.add(list.get(0));

        for (int i = 1; i < list.size(); i++) {
            if (!newNameList.contains(list.get(i))) {
                newNameList.add(list.get(i));
            }
        }
        // A list with four or five distinct labels is left alone.
        if (newNameList.size() == 4 || newNameList.size() == 5) {
            return false;
        }
        // Otherwise the list changes only when its last label is sd, ignoring case, or equals the
        // normal-definition string.
        String last = list.get(list.size() - 1);
        String definitionText = ResourcesUtil.getString(R.string.normal_definition);
        return StringUtils.equalsIgnoreCase(last, "sd") || StringUtils.equalsIgnoreCase(definitionText, last);
    }


    /**
     * Rewrites the list in place. The list needs at least one element, since get(0) and the set on
     * the last index throw when it is empty.
     */
    public static void getModifyList(List<String> list) {
        List<String> newNameList = new ArrayList<>();
        newNameList.add(list.get(0));

        // Index of the last entry that repeats an earlier one
        int mainIndex = -1;
        for (int i = 1; i < list.size(); i++) {
            if (!newNameList.contains(list.get(i))) {
                newNameList.add(list.get(i));
            } else {
                // Keeps the last index whose label repeats an earlier one; -1 means every label is
                // distinct.
                mainIndex = i;
            }
        }
        // When a label repeats, the backward walk stops at index 1; when none repeats, it also
        // reaches index 0.
        int start = mainIndex == -1 ? -1 : 0;


        // Walk backwards, raising a label one level when it equals the next one
        list.set(list.size() - 1, ResourcesUtil.getString(R.string.high_definition));
        // For example, with normal, high, high the repeat is at index 2 and the last label stays
        // high. Index 1 equals it and becomes full high, and index 0 then copies index 2, giving
        // high, full high, high.
        for (int i = list.size() - 2; i > start; --i) {
            // The equality test ignores case, but the level lookups below use exact equals, so a
            // label that differs only in case stays unchanged.
            boolean equalsIgnoreCase = StringUtils.equalsIgnoreCase(list.get(i), list.get(i + 1));
            if (equalsIgnoreCase) {
                if (StringUtils.equals(ResourcesUtil.getString(R.string.normal_definition), list.get(i))) {
                    list.set(i, ResourcesUtil.getString(R.string.high_definition));
                } else if (StringUtils.equals(ResourcesUtil.getString(R.string.high_definition), list.get(i))) {
                    list.set(i, ResourcesUtil.getString(R.string.full_high_definition));
                } else if (StringUtils.equals(ResourcesUtil.getString(R.string.full_high_definition), list.get(i))) {
                    list.set(i, ResourcesUtil.getString(R.string.full_high_definition_uhd));
                }
            }
        }

        if (mainIndex == -1) {
            return;
        }

        // Index 0 takes the label at the last repeated position, read after the walk has rewritten
        // it.
        list.set(0, list.get(mainIndex));
    }

    /**
     * Matching is by substring on the lowercased name, so any package that contains the constant
     * also matches.
     */
    public static boolean isWoseeApp() {
        final String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(WOSEE_PACKAGE, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(WOSEE_PACKAGE);
    }

    public static boolean isQmsyApp() {
        final String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(QMSY_PACKAGE, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(QMSY_PACKAGE);
    }

    public static boolean isHibirds() {
        final String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(QMSY_PACKAGE, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(HIBIRDS_PACKAGE);
    }

    public static boolean isDuomigeApp() {
        final String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(DUOMIGE_PACKAGE, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(DUOMIGE_PACKAGE);
    }

    /**
     * Matches the suffix string anywhere in the name, not only at its end.
     */
    public static boolean isBuguniao() {
        final String name = TGApplicationBase.getApplicationContext().getPackageName();
        TGLog.d(QMSY_PACKAGE, "name = " + name);
        return !StringUtils.isEmpty(name) && name.toLowerCase().contains(BUGUNIAO_SUFFIX);
    }

    /**
     * Only sets three fixed strings on the given views.
     */
    public static void setDuoigeText(TextView titleView, CheckBox checkBox, TextView noFlashView) {
        titleView.setText(R.string.txt_light_flash_slowly);
        checkBox.setText(R.string.txt_light_flashing_slowly);
        noFlashView.setText(R.string.txt_no_slow_flash);
    }

    public static final String WECAM_PACKAGE = "com.norrator.wecam";

}
