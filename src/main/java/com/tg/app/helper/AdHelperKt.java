/*
 * Holds only a private key prefix for caching device ad configuration.
 */
package com.tg.app.helper;

import org.jetbrains.annotations.NotNull;

public final class AdHelperKt {
    /**
     *  ad-key前缀，用于缓存读广告配置
     */
    @NotNull
    private static final String APP_DEVICE_AD_KEY_PREFIX = "iCam365_device_ad_config_";

}
