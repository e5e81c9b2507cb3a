package com.beizi.fusion;

import android.content.Context;

/*
 * Stand-in for the BeiZi (fusion) ad SDK, which no registry serves. It keeps the init settings and
 * answers every load with no fill, as an ad service with nothing to show would.
 */
public final class BeiZis {
    private static Context appContext;
    private static String appId = "";
    private static BeiZiCustomController controller;
    private static boolean supportPersonalized = true;

    private BeiZis() {
    }

    public static void init(Context context, String id, BeiZiCustomController customController) {
        appContext = context == null ? null : context.getApplicationContext();
        appId = id == null ? "" : id;
        controller = customController;
    }

    public static boolean isInited() {
        return appContext != null;
    }

    public static String getAppId() {
        return appId;
    }

    public static BeiZiCustomController getCustomController() {
        return controller;
    }

    public static void setSupportPersonalized(boolean support) {
        supportPersonalized = support;
    }

    public static boolean isSupportPersonalized() {
        return supportPersonalized;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
