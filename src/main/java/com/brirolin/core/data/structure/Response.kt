/*
 * Gson-mapped envelope for a backend reply, with an integer result flag, code, message, a typed
 * data payload and a status string, all nullable.
 */
package com.brirolin.core.data.structure

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class Response<T>(
    @field:SerializedName("ok") var ok: Int? = 0,
    @field:SerializedName("code") val code: Int? = 0,
    @field:SerializedName("msg") val msg: String? = null,
    @field:SerializedName("data") val data: T? = null,
    @field:SerializedName("status") val status: String? = null
)
