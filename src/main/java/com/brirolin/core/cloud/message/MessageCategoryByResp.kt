package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

/**
 *  messages  Category
 */
data class MessageCategoryByResp(
    @SerializedName("items")
    var categories: List<MessageCategory>? = null
)
