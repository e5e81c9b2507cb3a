/*
 * Holds TopOn app credentials, per-format placement ids, load timeouts and a lookup from mediation
 * network ids to display names. Each instance property reads a _DEBUG constant from the companion,
 * so every instance returns the same values. The banner loader uses bannerId when it has no ad id,
 * and it calls getNetworkFirmName only to label networks in its logs.
 */
package com.ixdevex.icam.feat.advert_topon

/**
 * Creating an instance only reads constants, which is why the banner loader can make one per
 * object.
 */
class TopOnConfig {
    // TopOn广告AppId
    val appId: String = APP_ID_DEBUG

    // TopOn广告AppKey
    val appKey: String = APP_KEY_DEBUG

    // TopOn开屏广告ID
    val splashId: String = SPLASH_ID_DEBUG
    /**
     * Like the ids above, each placement id reads the matching _DEBUG constant.
     */
    val hotStartId: String = HOT_START_ID_DEBUG
    val bannerId: String = BANNER_ID_DEBUG
    val nativeId: String = NATIVE_ID_DEBUG
    val interstitialId: String = INTERSTITIAL_ID_DEBUG
    val rewardVideoId: String = REWARD_VIDEO_ID_DEBUG

    companion object {
        const val AD_DEBUG = false
        const val APP_ID_DEBUG = "YOUR_TOPON_APP_ID"
        const val APP_KEY_DEBUG = "YOUR_TOPON_APP_KEY"
        private const val SPLASH_ID_DEBUG = "YOUR_TOPON_SPLASH_PLACEMENT_ID"
        private const val HOT_START_ID_DEBUG = "YOUR_TOPON_HOT_START_PLACEMENT_ID"
        private const val BANNER_ID_DEBUG = "YOUR_TOPON_BANNER_PLACEMENT_ID"
        private const val NATIVE_ID_DEBUG = "YOUR_TOPON_NATIVE_PLACEMENT_ID"
        private const val INTERSTITIAL_ID_DEBUG = "YOUR_TOPON_INTERSTITIAL_PLACEMENT_ID"
        private const val REWARD_VIDEO_ID_DEBUG = ""

        private const val APP_ID_RELEASE = "YOUR_TOPON_APP_ID"
        private const val APP_KEY_RELEASE = "YOUR_TOPON_APP_KEY"
        private const val SPLASH_ID_RELEASE = "YOUR_TOPON_SPLASH_PLACEMENT_ID"
        private const val HOT_START_ID_RELEASE = "YOUR_TOPON_HOT_START_PLACEMENT_ID"
        private const val BANNER_ID_RELEASE = "YOUR_TOPON_BANNER_PLACEMENT_ID"
        private const val NATIVE_ID_RELEASE = "YOUR_TOPON_NATIVE_PLACEMENT_ID"
        private const val INTERSTITIAL_ID_RELEASE = "YOUR_TOPON_INTERSTITIAL_PLACEMENT_ID"
        private const val REWARD_VIDEO_ID_RELEASE = ""


        const val GG_APP_ID_DEBUG = "YOUR_TOPON_GG_APP_ID"
        const val GG_APP_KEY_DEBUG = "YOUR_TOPON_GG_APP_KEY"


        /**
         * These are timeout values for cold start, hot start and other loads; the cold start value
         * is 2000 larger than the other two.
         */
        const val COLD_LOAD_TIMEOUT = 7000
        const val HOT_LOAD_TIMEOUT = 5000
        const val LOAD_TIMEOUT = 5000

        const val PLATFORM_NAME = "topon"

        /**
         * The lookup matches the id exactly against the constants below. For example, 66 gives
         * "TopOn广告" and 15 gives "穿山甲", while an unlisted id such as 3 gives "", so the log shows
         * an empty name.
         */
        @JvmStatic
        fun getNetworkFirmName(networkFirmId: Int) = when (networkFirmId) {
            NETWORK_FIRM_TOPON -> "TopOn广告"
            NETWORK_FIRM_MTG -> "MTG"
            NETWORK_FIRM_TX -> "腾讯"
            NETWORK_FIRM_KS -> "快手"
            NETWORK_FIRM_BAIDU -> "百度"
            NETWORK_FIRM_QM -> "趣盟"
            NETWORK_FIRM_ADMOB -> "Admob"
            NETWORK_FIRM_PANGLE -> "Pangle"
            NETWORK_FIRM_CSJ -> "穿山甲"
            NETWORK_FIRM_BEIZI -> "倍孜"
            NETWORK_FIRM_EZVIZ -> "萤石"
            NETWORK_FIRM_ZY -> "章鱼"
            NETWORK_FIRM_XF -> "科大讯飞"
            NETWORK_FIRM_TAPTAP -> "TapTap"
            NETWORK_FIRM_GROMORE -> "Gromore"
            NETWORK_FIRM_UBIX -> "UBIX"
            NETWORK_FIRM_TIANMU -> "天目"
            NETWORK_FIRM_RALDAVO -> "RaldaVo"
            NETWORK_FIRM_HR -> "美数"
            NETWORK_FIRM_PTG -> "泛为"
            else -> ""
        }

        /**
         * These values are compared against ATAdInfo.networkFirmId; each must stay distinct, since
         * `when` returns the first branch that matches.
         */
        private const val NETWORK_FIRM_TOPON = 66

        private const val NETWORK_FIRM_MTG = 6

        private const val NETWORK_FIRM_TX = 8

        private const val NETWORK_FIRM_KS = 28

        private const val NETWORK_FIRM_BAIDU = 22

        private const val NETWORK_FIRM_QM = 74

        private const val NETWORK_FIRM_ADMOB = 2

        private const val NETWORK_FIRM_PANGLE = 50

        private const val NETWORK_FIRM_CSJ = 15

        private const val NETWORK_FIRM_BEIZI = 101415

        private const val NETWORK_FIRM_EZVIZ = 101461

        private const val NETWORK_FIRM_ZY = 101417

        private const val NETWORK_FIRM_XF = 101568

        private const val NETWORK_FIRM_TAPTAP = 69

        private const val NETWORK_FIRM_GROMORE = 101416

        private const val NETWORK_FIRM_UBIX = 101802

        private const val NETWORK_FIRM_TIANMU = 101557

        private const val NETWORK_FIRM_RALDAVO = 101661

        private const val NETWORK_FIRM_HR = 101554

        private const val NETWORK_FIRM_PTG = 101803
    }

}
