package com.tg.data.http.entity

import com.google.gson.annotations.SerializedName

/**
 * The app icon's badge number and the unread message count.
 */
data class BadgeBean(
    @SerializedName("app_badge_num")
    val appBadgeNum: Int = 0,
    @SerializedName("unread_message_num")
    val unreadMessageNum: Int = 0
)
