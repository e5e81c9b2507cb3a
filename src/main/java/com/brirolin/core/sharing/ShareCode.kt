package com.brirolin.core.sharing

import com.google.gson.annotations.SerializedName

/*
    :created_at        "int64"      //分享码生成时间
    :expired_at        "int64"      //分享过期时间
    :device            "string[]"
    :nickname          "string"     //所属用户的昵称
    :user_id           "int"        //所属用户id
 */
data class ShareCode(
    @SerializedName("created_at")
    var createdAt: Long? = 0,

    @SerializedName("expired_at")
    var expiresAt: Long? = 0,

    @SerializedName("device")
    var deviceName: List<String>? = null,

    @SerializedName("nickname")
    var ownerNickName: String? = "",

    @SerializedName("user_id")
    var ownerUserId: Int? = 0
)
