/*
 * Holds one service status entry together with the service type derived for its device.
 */
package com.ixdevex.icam.feat.device_setting.main.compat

data class ServiceStatusBeanCompat(
    val status: String,
    val type: String,
    val serverType: ServiceType?,
    val url: String,
    val msg: String
)
