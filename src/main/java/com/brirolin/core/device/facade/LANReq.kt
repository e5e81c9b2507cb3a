package com.brirolin.core.device.facade

/**
 * What a LAN connection needs: the device's address, password, P2P id, uuid and the LAN mode.
 */
data class LANReq(
    val ip: String,
    val password: String,
    val p2pId: String,
    val uuid: String,
    val mode: ConnectionMode = ConnectionMode.LAN
) {
    fun empty(): Boolean = ip.isEmpty() && p2pId.isEmpty() && uuid.isEmpty()
}
