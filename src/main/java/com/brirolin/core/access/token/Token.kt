package com.brirolin.core.access.token

import com.google.gson.annotations.SerializedName

/**
 * Access Token
 */
data class Token(
    /**
     * user id
     */
    @SerializedName(value = "user_id")
    var id: Int? = 0,
    /**
     * expiry
     */
    @SerializedName(value = "expires_in")
    var expiresIn: Long? = 0,
    /**
     * issue time
     */
    @SerializedName(value = "issue_at")
    var issueAt: Long? = 0,
    /**
     * token string
     */
    var token: String? = ""
)
