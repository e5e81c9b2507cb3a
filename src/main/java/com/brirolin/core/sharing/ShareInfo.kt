/*
 * Describes one share entry of a device, as parsed by handleShareInfoResponse.
 */
package com.brirolin.core.sharing

import com.google.gson.annotations.SerializedName

/*
    :share_id     "int"
    :share_time   "string"
    :share_type   "int"
    :nickname     "string"
    :user_id      "int"
 */
data class ShareInfo(
    @SerializedName("share_id")
    var shareId: Int? = 0,

    @SerializedName("share_time")
    var shareTime: String? = "",

    @SerializedName("share_type")
    var shareType: Int? = 0,

    @SerializedName("nickname")
    var nickName: String? = "",

    @SerializedName("user_id")
    var userId: Int? = 0,
) {
    /**
     * These are the shareType values, also used as removeShared's shareType argument.
     */
    companion object {
        const val TYPE_PRE_SHARE = 0
        const val TYPE_SHARED = 1
        const val TYPE_REQUEST_SHARE = 2
    }
}
