/*
 * Holds temporary cloud storage credentials read by Gson, with SerializedName fixing the exact
 * JSON keys, including the capitalised ones.
 */
package com.brirolin.feature.data.structure

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class CloudStorageToken(
    @SerializedName("from") var from: String? = null,
    @SerializedName("endPoint") var endPoint: String? = null,
    @SerializedName("AccessKeyId") var accessKeyId: String? = null,
    @SerializedName("AccessKeySecret") var accessKeySecret: String? = null,
    @SerializedName("SecurityToken") var securityToken: String? = null,
    @SerializedName("Expiration") var expiration: String? = null,
    @SerializedName("Expiration_int") var expirationTime: Int = 0,
    @SerializedName("bucket") var bucket: String? = null,
    @SerializedName("rootPath") var rootPath: String? = null,
    @SerializedName("region_id") var regionId: String? = null
)
