package com.tg.ad.core.common;

/**
 * Whether ads may start at all. Closed until the user has agreed to the privacy terms
 * (PrivacyInitManager opens it); the device list then follows the account's advertising setting.
 */
public class AdStartupGate {
    private static volatile boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
}
