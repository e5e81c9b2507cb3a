package com.brirolin.core.sharing

import com.google.gson.annotations.SerializedName

/**
 * The reply of the share query of one device: the users it is shared with, or offered or asked to
 * share, under "items".
 */
data class ShareUserResp(
    @SerializedName("items")
    var list: List<ShareInfo> = ArrayList()
)
