package com.ixdevex.icam.feat.advert_beizi

/**
 * BeiZi app and placement ids used when a caller gives none; like TopOnConfig, the ids are
 * placeholders to be replaced by the real ones.
 */
class BeiziConfig {
    val appId: String = APP_ID
    val splashId: String = SPLASH_ID
    val hotStartId: String = HOT_START_ID
    val bannerId: String = BANNER_ID

    companion object {
        private const val APP_ID = "YOUR_BEIZI_APP_ID"
        private const val SPLASH_ID = "YOUR_BEIZI_SPLASH_PLACEMENT_ID"
        private const val HOT_START_ID = "YOUR_BEIZI_HOT_START_PLACEMENT_ID"
        private const val BANNER_ID = "YOUR_BEIZI_BANNER_PLACEMENT_ID"
    }
}
