/*
 * Contract for a single ad setup call that returns a Boolean result.
 */
package com.ixdevex.icam.feat.advert

interface AdInitChecker {
    /**
     * adId defaults to an empty string and may also be null.
     */
    fun initAd(adId:String? = ""):Boolean
}
