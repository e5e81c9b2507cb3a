/*
 * Holds the endpoint, bucket, path and temporary credentials for cloud object storage. Gson maps
 * it from snake_case JSON keys, and fromDeprecated builds one from an OssTokenBean.
 * toSafeLogString prints every field for logging, but it always hides the secret and the security
 * token, masks the key id and swaps a non-empty url for a marker. Every property is nullable and
 * mutable.
 */
package com.brirolin.iot.core.cloud.storage

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.tg.data.http.entity.OssTokenBean

/**
 * Every constructor parameter has a default (an empty string, or 0 for expirationAtSecond), so a
 * no-argument constructor exists, and fromDeprecated relies on it.
 */
@NotProguard
data class StorageAccessToken(
        @SerializedName("end_point")
        var endPoint: String? = "",
        @SerializedName("bucket")
        var bucket: String? = "",
        @SerializedName("ossid")
        var storageId: String? = "",
        @SerializedName("region_id")
        var region: String? = "",
        @SerializedName("access_key_id")
        var accessKeyId: String? = "",
        @SerializedName("access_key_secret")
        var accessKeySecret: String? = "",
        @SerializedName("security_token")
        var securityToken: String? = "",
        @SerializedName("expiration")
        var expiration: String? = "",
        @SerializedName("expiration_int")
        var expirationAtSecond: Long? = 0,
        @SerializedName("root_path")
        var rootPath: String? = "",
        @SerializedName("platform")
        var platform: String? = "",
        @SerializedName("url")
        var url: String? = "",
) {

    // 脱敏 accessKey 等敏感字段
    fun toSafeLogString(): String {
        // Null fields are printed through string templates, so they appear as the literal text
        // null.
        return "StorageAccessToken(" +
                "endPoint=$endPoint, " +
                "bucket=$bucket, " +
                "storageId=$storageId, " +
                "region=$region, " +
                // accessKeySecret、securityToken 始终输出 <redacted>
                "accessKeyId=${maskCredential(accessKeyId)}, " +
                "accessKeySecret=<redacted>, " +
                "securityToken=<redacted>, " +
                "expiration=$expiration, " +
                "expirationAtSecond=$expirationAtSecond, " +
                "rootPath=$rootPath, " +
                "platform=$platform, " +
                "url=${if (url.isNullOrEmpty()) "" else "<redacted>"}" +
                ")"
    }

    companion object {
        private fun maskCredential(value: String?): String {
            if (value.isNullOrEmpty()) return ""
            // Values of 8 characters or fewer are hidden entirely; longer ones keep 4 characters
            // at each end, so "abcdefghijkl" becomes "abcd***ijkl".
            return if (value.length <= 8) "<redacted>" else "${value.take(4)}***${value.takeLast(4)}"
        }

        fun fromDeprecated(deprecated: OssTokenBean): StorageAccessToken {
            // Copies each field one by one; the legacy ossid maps to storageId, region_id to
            // region, and from to platform.
            return StorageAccessToken().apply {
                endPoint = deprecated.endPoint
                bucket = deprecated.bucket
                storageId = deprecated.ossid
                region = deprecated.region_id
                accessKeyId = deprecated.accessKeyId
                accessKeySecret = deprecated.accessKeySecret
                securityToken = deprecated.securityToken
                expiration = deprecated.expiration
                expirationAtSecond = deprecated.expiration_int
                rootPath = deprecated.rootPath
                platform = deprecated.from
                url = deprecated.url
            }
        }
    }
}
