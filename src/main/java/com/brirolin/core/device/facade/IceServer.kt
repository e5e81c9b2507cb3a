package com.brirolin.core.device.facade

import com.google.gson.annotations.SerializedName

/**
 * One STUN/TURN server of the connection info.
 */
class IceServer {
    var ip: String? = null
    var port: String? = null
    var user: String? = null
    var pass: String? = null

    @SerializedName("is_turn")
    var isTurn: Int = 0
}
