package com.tg.raldavo;

public final class BuildConfig {
    public static final String RALDAVO_API_KEY = "";
    public static final String RALDAVO_REWARD_VIDEO_ID = "YOUR_RALDAVO_REWARD_VIDEO_ID";
    public static final String LIBRARY_PACKAGE_NAME = "com.tg.raldavo";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
