package com.ixdevex.icam.feat.advert

import android.content.Context

/**
 * Implemented per ad platform. Instances come from AdvertSdkInitializerFactory.create.
 */
interface AdvertInitializer {
    /**
     * 初始化广告SDK
     *
     * @param context     用于初始化的 Context 参数
     * @param appId       聚合广告平台APPID
     * @param initChecker 广告SDK初始化检查器
     */
    fun init(
        context: Context,
        config: AdvertSdkConfig,
        appId: String,
        extra: String? = "",
        initChecker: AdInitChecker? = null
    )
}
