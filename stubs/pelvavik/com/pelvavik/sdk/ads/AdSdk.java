package com.pelvavik.sdk.ads;

import android.content.Context;

import com.pelvavik.sdk.ads.interfaces.FusionAdNative;

/*
 * Stand-in for the pelvavik fusion ad SDK, which no registry serves. It keeps the init settings; its ad loaders answer every request with no fill.
 */
public final class AdSdk {
    private static Context appContext;
    private static String appId = "";
    private static final AdManager MANAGER = new AdManager();

    private AdSdk() {
    }

    public static void init(Context context, String id) {
        appContext = context == null ? null : context.getApplicationContext();
        appId = id == null ? "" : id;
    }

    public static boolean isInited() {
        return appContext != null;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static AdManager getAdManager() {
        return MANAGER;
    }

    public static final class AdManager {
        public FusionAdNative createAdNative(Context context) {
            return new FusionAdNative();
        }
    }
}
