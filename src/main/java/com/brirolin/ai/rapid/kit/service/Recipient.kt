/*
 * Holds one share record decoded by kotlinx.serialization from snake_case keys; every field is
 * nullable with a null default, so absent keys still decode.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Recipient(
    @SerialName("share_id")
    val shareId: Int? = null,
    @SerialName("share_time")
    val shareTime: String? = null,
    @SerialName("share_type")
    val shareType: Int? = null,
    @SerialName("nickname")
    val nickName: String? = null,
    @SerialName("user_id")
    val userId: Int? = null
) {
    /**
     * Named values meant for comparison with shareType.
     */
    companion object {
        const val TYPE_PRE_SHARE = 0
        const val TYPE_SHARED = 1
        const val TYPE_REQUEST_SHARE = 2
    }
}
