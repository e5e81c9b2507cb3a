package com.brirolin.feature.device.binding.configure

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson

/**
 * What a network configure screen hands back to the binding flow on success: result 1 with the
 * binding configuration of the matched device and its name (results 2 and 3, failed and bound by
 * others, carry only the result).
 */
const val KEY_SEARCHED_DEVICE_UUID = "param_searched_device_uuid"

internal fun intent(): Intent = Intent()

internal fun Intent.configuration(configuration: String, deviceName: String): Intent =
    putExtra("param_device_binding_result", 1)
        .putExtra("param_device_binding_configuration", configuration)
        .putExtra("param_device_name", deviceName)

/**
 * The matched device as the binding step reads it, as JSON.
 */
@Suppress("UNUSED_PARAMETER")
internal fun bindingConfiguration(
    activity: Activity,
    devSn: String,
    pid: String,
    bindToken: String,
    deviceTid: String = "",
): String = Gson().toJson(
    mapOf("dev_sn" to devSn, "pid" to pid, "bind_token" to bindToken, "tid" to deviceTid)
)

/**
 * How the device joined the network, handed on under PARAM_NETWORK_MODE.
 */
object Device {
    const val PARAM_NETWORK_MODE = "param_network_mode"

    enum class NetworkMode { AP }
}
