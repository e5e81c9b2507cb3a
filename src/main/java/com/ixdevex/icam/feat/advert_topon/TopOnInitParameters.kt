/*
 * Process-wide mutable TopOn init state; the banner loader reports "-7" and skips loading while
 * initSdk is false.
 */
package com.ixdevex.icam.feat.advert_topon

object TopOnInitParameters {
    @JvmStatic
    var appId: String? = ""
    @JvmStatic
    var appKey: String? = ""
    @JvmStatic
    var adChannel: String = ""
    @JvmStatic
    var testMode: Boolean? = false
    @JvmStatic
    var initSdk = false;
    @JvmStatic
    var initCustomChannel = false
}
