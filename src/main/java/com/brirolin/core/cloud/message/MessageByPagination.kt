package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

/**
 * One page of cloud event messages.
 */
data class MessageByPagination(
    @SerializedName("total") var total: Int = 0,
    @SerializedName("items") var messages: List<Message>? = null
)
