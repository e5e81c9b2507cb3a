package com.brirolin.core.message.distribution

import com.google.gson.annotations.SerializedName

/** The notification sound that a push channel plays, e.g. "ring" on the call channel. */
data class MessagePushSound(
    @SerializedName("channel_id")
    val channelId: String,
    @SerializedName("sound")
    val sound: String
)
