/*
 * Privacy controller handed to BeiZis.init. It lets the SDK use GAID, location and Wi-Fi state,
 * refuses phone state, and allows OAID only when AdvertSdkConfig.isCanUseOaid is true.
 */
package com.ixdevex.icam.feat.advert_beizi

import com.beizi.fusion.BeiZiCustomController
import com.ixdevex.icam.feat.advert.AdvertSdkConfig

internal class BeiziController(val config: AdvertSdkConfig) : BeiZiCustomController() {
    override fun isCanUseOaid(): Boolean {
        return config.isCanUseOaid
    }

    override fun isCanUseGaid(): Boolean {
        return true
    }

    override fun isCanUseLocation(): Boolean {
        return true
    }

    override fun isCanUsePhoneState(): Boolean {
        return false
    }

    override fun isCanUseWifiState(): Boolean {
        return true
    }
}
