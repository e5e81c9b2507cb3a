/*
 * Picks a banner URL and a lock screen URL by running PhoneUtils maker checks in a fixed order;
 * the first check that matches returns its value, and a device matching none gets the final
 * default.
 */
package com.tg.app.activity.device.settings;

import com.brirolin.base.toolkit.PhoneUtils;

public class BannerUrlHelper {
    public static String getBannerUrl() {
        if (PhoneUtils.isMi()) {
            return "";
        }
        if (PhoneUtils.isHW()) {
            return "";
        }

        if (PhoneUtils.isVivo()) {
            return "";
        }

        if (PhoneUtils.isOppo()) {
            return "";
        }
        return "";
    }

    public static String getLockScreenUrl() {
        if (PhoneUtils.isMi()) {
            return "";
        }
        if (PhoneUtils.isHW()) {
            return "";
        }
        if (PhoneUtils.isVivo()) {
            return "";
        }

        if (PhoneUtils.isOppo()) {
            return "";
        }
        return "";
    }
}
