/*
 * Process-wide state shared by the BeiZis classes. It holds the initSdk flag that keeps SDK init
 * to one call, the ids used for that init, and a personalization switch persisted through MMKV
 * that defaults to true.
 */
package com.ixdevex.icam.feat.advert_beizi

import com.tg.ad.core.common.mmkv.MMKVDelegates

object BeiziInitParameters {

    @JvmStatic
    var initSdk = false

    @JvmStatic
    var appId: String? = ""

    @JvmStatic
    var appKey: String? = ""

    private const val STORAGE_FILE = "ihome_iot_advert_config"

    //个性化广告开关
    @JvmStatic
    var individuationEnabled by MMKVDelegates(
        key = "ad_individuation_enable",
        defaultValue = true,
        fileId = STORAGE_FILE
    )
}
