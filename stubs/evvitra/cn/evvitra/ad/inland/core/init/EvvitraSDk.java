package cn.evvitra.ad.inland.core.init;

import android.app.Application;

import cn.evvitra.ad.inland.base.util.init.EvvitraSdkConfig;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. It keeps the init settings; it serves no ads.
 */
public final class EvvitraSDk {
    private static Application application;
    private static EvvitraSdkConfig config;
    private static boolean personalizedAdState = true;
    private static String userId = "";

    private EvvitraSDk() {
    }

    public static void init(Application app, EvvitraSdkConfig sdkConfig) {
        application = app;
        config = sdkConfig;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isInited() {
        return application != null;
    }

    public static EvvitraSdkConfig getConfig() {
        return config;
    }

    public static String getSdkVersionName() {
        return "stand-in";
    }

    public static void setPersonalizedAdState(boolean enabled) {
        personalizedAdState = enabled;
    }

    public static boolean getPersonalizedAdState() {
        return personalizedAdState;
    }

    public static void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static String getUserId() {
        return userId;
    }
}
