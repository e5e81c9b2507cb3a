package com.ixdevex.icam.feat.advert_topon

import com.ptg.adsdk.lib.PtgCustomController

/**
 * Hands the PTG SDK the OAID that TopOnThirdSDKInit.setOaid received.
 */
class OaidCustomController : PtgCustomController() {
    override fun getDevOaid(): String = TopOnThirdSDKInit.deviceOAID.orEmpty()
}
