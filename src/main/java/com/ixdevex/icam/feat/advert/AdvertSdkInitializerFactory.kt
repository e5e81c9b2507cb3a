/*
 * Maps a platform name to its ad SDK initializer and provides a shared checker that keeps the two
 * known platforms from both initializing. The checker reads the other platform's initSdk flag, so
 * whichever SDK initialized first blocks the other.
 */
package com.ixdevex.icam.feat.advert

import com.ixdevex.icam.feat.advert_beizi.BeiziAdvertInitializer
import com.ixdevex.icam.feat.advert_beizi.BeiziInitParameters
import com.ixdevex.icam.feat.advert_topon.TopOnAdvertInitializer
import com.ixdevex.icam.feat.advert_topon.TopOnInitParameters

object AdvertSdkInitializerFactory {

    @JvmStatic
    val initChecker = object : AdInitChecker {
        // "beizi" is allowed only while TopOn's initSdk flag is false, and "topon" only while
        // Beizi's is false. Any other name, including null, returns true.
        override fun initAd(adPlatform: String?): Boolean {
            return when (adPlatform) {
                "beizi" -> !TopOnInitParameters.initSdk
                "topon" -> !BeiziInitParameters.initSdk
                else -> true
            }
        }
    }

    /**
     * Returns a new instance on every call. Matching is exact and case-sensitive, so "Beizi" gives
     * null.
     */
    fun create(platform: String): AdvertInitializer? {
        return when (platform) {
            "beizi" -> BeiziAdvertInitializer()
            "topon" -> TopOnAdvertInitializer()
            else -> null
        }
    }
}
