package com.brirolin.feature.binding.prepare

/**
 * Reads the fields of a binding configuration made by DeviceWiFiConfiguration.createWiFiConfig:
 * bind token, Wi-Fi name, password ("null" for none) and user id, one per line.
 */
object DeviceBindingConfigurationParser {
    private fun field(configuration: String?, index: Int): String =
        configuration?.split("\n")?.getOrNull(index) ?: ""

    @JvmStatic
    fun bindToken(configuration: String?): String = field(configuration, 0)

    @JvmStatic
    fun bindWiFiName(configuration: String?): String = field(configuration, 1)

    @JvmStatic
    fun bindWiFiPassword(configuration: String?): String =
        field(configuration, 2).let { if (it == "null") "" else it }

    @JvmStatic
    fun bindUserId(configuration: String?): String = field(configuration, 3)
}
