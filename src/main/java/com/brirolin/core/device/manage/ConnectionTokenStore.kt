package com.brirolin.core.device.manage

import com.brirolin.core.device.facade.ConnectionInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The last connection info (token / ticket) queried for each device.
 */
object ConnectionTokenStore {
    private val tokens = ConcurrentHashMap<String, ConnectionInfo>()

    @JvmStatic
    fun putToken(deviceId: String, info: ConnectionInfo) {
        tokens[deviceId] = info
    }

    @JvmStatic
    fun getToken(deviceId: String): ConnectionInfo? = tokens[deviceId]

    @JvmStatic
    fun removeToken(deviceId: String) {
        tokens.remove(deviceId)
    }
}
