package com.tg.icam.core.feat.advert

/**
 * A report of why no advert could be shown: which config came back empty or failed, the user,
 * and when each placement may next show.
 */
data class AdDiagnosticPayload(
    var user_id: Int = 0,
    var create_time: Long = 0,
    var country_code: String? = "",
    var platform: String? = "",
    var ad_config_empty: Boolean = false,
    var ad_config: String? = "",
    var ad_config_nextwork_error: Int = 0,
    var ad_config_nextwork_error_message: String? = "",
    var system_ad_empty: Boolean = false,
    var system_ad: String? = "",
    var system_ad_network_error: Int = 0,
    var system_ad_network_error_message: String? = "",
    var cold_start_time: Long = 0,
    var hot_start_time: Long = 0,
    var message_list_native_time: Long = 0,
    var device_list_native_time: Long = 0,
    var device_list_interstitial_time: Long = 0,
) : TGProguardKeep {

    /** The fields as request parameters, under their own names. */
    fun toMap(): Map<String, Any?> = mapOf(
        "user_id" to user_id,
        "create_time" to create_time,
        "country_code" to country_code,
        "platform" to platform,
        "ad_config_empty" to ad_config_empty,
        "ad_config" to ad_config,
        "ad_config_nextwork_error" to ad_config_nextwork_error,
        "ad_config_nextwork_error_message" to ad_config_nextwork_error_message,
        "system_ad_empty" to system_ad_empty,
        "system_ad" to system_ad,
        "system_ad_network_error" to system_ad_network_error,
        "system_ad_network_error_message" to system_ad_network_error_message,
        "cold_start_time" to cold_start_time,
        "hot_start_time" to hot_start_time,
        "message_list_native_time" to message_list_native_time,
        "device_list_native_time" to device_list_native_time,
        "device_list_interstitial_time" to device_list_interstitial_time,
    )
}
