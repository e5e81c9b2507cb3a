package com.ixdevex.icam.feat.advert_topon

import cn.evvitra.ad.inland.base.util.init.EvvitraPrivateController

/**
 * Hands the Evvitra SDK the OAID that TopOnThirdSDKInit.setOaid received.
 */
class OaidPrivateController : EvvitraPrivateController() {
    override fun getOaid(): String = TopOnThirdSDKInit.deviceOAID.orEmpty()
}
