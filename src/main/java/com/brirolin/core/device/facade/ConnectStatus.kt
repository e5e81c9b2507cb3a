/*
 * Holds one device's connection state; toString prints only the status name unless FAILED, e.g.
 * "FAILED (3, msg)".
 */
package com.brirolin.core.device.facade

data class ConnectStatus(
    val deviceId: String,
    val status: Status,
    val errorCode: Int = 0,
    val errorMessage: String = ""
) {

    override fun toString(): String {
        if (status == Status.FAILED) {
            return "FAILED ($errorCode, $errorMessage)"
        }
        return status.name
    }
}
