package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Global ad settings.
 */
public final class ATSDKGlobalSetting {
    private static SHAKE_TYPE shakeType = SHAKE_TYPE.ALLOW_ALL;
    private static boolean adMuted;

    private ATSDKGlobalSetting() {
    }

    public enum SHAKE_TYPE {
        ALLOW_ALL,
        FORBID_ALL
    }

    public static void setShakeControl(SHAKE_TYPE type) {
        shakeType = type;
    }

    public static void setShakeControl(SHAKE_TYPE type, java.util.List<Integer> exemptNetworkFirmIds) {
        shakeType = type;
    }

    public static SHAKE_TYPE getShakeControl() {
        return shakeType;
    }

    public static void setAdMuted(boolean muted) {
        adMuted = muted;
    }

    public static boolean isAdMuted() {
        return adMuted;
    }
}
