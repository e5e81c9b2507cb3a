/*
 * Holds persisted ad settings in one MMKV file: two privacy toggles and a local switch, each
 * defaulting to true, and a running balance of free cloud-playback time. It also reads the
 * last-show times stored by the splash, native and interstitial dispatchers, each under its own
 * store and a key built from the adId. The has*Setting checks tell a stored value apart from a
 * default read.
 */
package com.tg.icam.core.feat.advert

import com.tg.ad.core.common.mmkv.MMKVDelegates
import com.tg.ad.core.common.mmkv.MMKVWrapper

object AdvertConfig {
    private const val STORAGE_FILE = "ihome_iot_advert_config"
    private const val SHAKE_SPLASH_ENABLED_KEY = "ad_shake_splash_enable"
    private const val INDIVIDUATION_ENABLED_KEY = "ad_individuation_enable"

    @JvmStatic
    var shakeSplashEnabled: Boolean by MMKVDelegates(
        SHAKE_SPLASH_ENABLED_KEY,
        true,
        STORAGE_FILE
    )

    @JvmStatic
    var individuationEnabled: Boolean by MMKVDelegates(
        INDIVIDUATION_ENABLED_KEY,
        true,
        STORAGE_FILE
    )
    @JvmStatic
    var localEnable: Boolean by MMKVDelegates("ad_local_enable", true, STORAGE_FILE)

    @JvmStatic
    var freeCloudPlaybackDurationMs: Long by MMKVDelegates(
        "free_cloud_playback_duration_ms",
        0L,
        STORAGE_FILE
    )

    @JvmStatic
    fun addFreeCloudPlaybackDurationMs(durationMs: Long): Long {
        // Adds the amount as given, with no clamping, and returns the stored total.
        freeCloudPlaybackDurationMs = freeCloudPlaybackDurationMs + durationMs
        return freeCloudPlaybackDurationMs
    }

    @JvmStatic
    fun consumeFreeCloudPlaybackDurationMs(durationMs: Long): Long {
        // Zero or negative amounts leave the balance unchanged.
        if (durationMs <= 0L) {
            return freeCloudPlaybackDurationMs
        }
        // Floors at zero: a balance of 5000 minus 8000 stores 0, not -3000.
        freeCloudPlaybackDurationMs = (freeCloudPlaybackDurationMs - durationMs)
            .coerceAtLeast(0L)
        return freeCloudPlaybackDurationMs
    }

    @JvmStatic
    fun getNextSplashAdvertShownTime(adId: String): Long =
        MMKVWrapper.getValue(
            "next_splash_advert_loaded_time_$adId",
            0L,
            "advert_splash_dispatcher"
        ).toLong()

    @JvmStatic
    fun getNextNativeAdvertShownTime(adId: String): Long =
        MMKVWrapper.getValue(
            "next_native_advert_loaded_time_$adId",
            0L,
            "advert_native_dispatcher"
        ).toLong()

    @JvmStatic
    fun getNextInterstitialAdvertShownTime(adId: String): Long =
        MMKVWrapper.getValue(
            "next_interstitial_advert_loaded_time_$adId",
            0L,
            "advert_interstitial_dispatcher"
        ).toLong()

    @JvmStatic
    fun hasShakeSplashSetting(): Boolean {
        return MMKVWrapper.containsKey(SHAKE_SPLASH_ENABLED_KEY, STORAGE_FILE)
    }

    @JvmStatic
    fun hasIndividuationSetting(): Boolean {
        return MMKVWrapper.containsKey(INDIVIDUATION_ENABLED_KEY, STORAGE_FILE)
    }

    @JvmStatic
    fun initializePrivacySettingsIfAbsent() {
        if (!hasShakeSplashSetting()) {
            shakeSplashEnabled = true
        }
        if (!hasIndividuationSetting()) {
            individuationEnabled = true
        }
    }
}
