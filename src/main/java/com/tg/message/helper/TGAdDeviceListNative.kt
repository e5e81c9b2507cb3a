/*
 * Callback base that posts an AdShowedMsg for the device-list native on the EventBus whenever an
 * ad is shown. Every other event is ignored, and both queries defer to the interface defaults.
 * Because the class is open, subclasses can override single events.
 */
package com.tg.message.helper

import com.ixdevex.icam.feat.advert.AdInfo
import com.ixdevex.icam.feat.advert.AdShowedMsg
import com.ixdevex.icam.feat.advert.AdType
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import org.greenrobot.eventbus.EventBus

open class TGAdDeviceListNative : TGAdvertEventCallback {
    override fun onAdShown(tgNativeAd: AdInfo?) {
        EventBus.getDefault().post(AdShowedMsg(AdType.DEVICE_LIST_NATIVE))
    }

    override fun adAdShowing() {

    }
    override fun onAdLoaded(isPreLoad: Boolean?) {

    }

    override fun onAdClicked() {

    }

    override fun onAdClosed(placementId: String?) {

    }

    override fun onAdLoadFail(code: String, msg: String) {

    }

    override fun canShowAd(): Boolean {
        return super.canShowAd()
    }

    override fun isLoadAdTimeOut(): Boolean {
        return super.isLoadAdTimeOut()
    }

}
