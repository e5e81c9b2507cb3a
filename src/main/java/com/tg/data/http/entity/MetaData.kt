/*
 * Holds record timestamps, operation and version, mapped from JSON through Moshi annotations.
 */
package com.tg.data.http.entity

import com.squareup.moshi.Json

data class MetaData(
    @Json(name = "create_at")
    val createAt: String,
    val operation: String,
    @Json(name = "update_at")
    val updateAt: String,
    val version: Int
)
