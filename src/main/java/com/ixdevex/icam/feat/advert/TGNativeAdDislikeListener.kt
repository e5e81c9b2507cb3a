/*
 * Listener for native-ad close-button clicks, tagged with a mutable uuid.
 */
package com.ixdevex.icam.feat.advert

abstract class TGNativeAdDislikeListener(
    var uuid: String
){

    abstract fun onAdCloseButtonClick(adCode: String, adInfo: AdInfo?)


}
