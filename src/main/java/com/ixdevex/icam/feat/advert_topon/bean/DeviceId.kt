/*
 * Holds three device identifiers parsed from a JSON string and picks one for ad requests. fromJson
 * maps missing or JSON-null keys to empty strings, and deviceId then prefers a non-empty GAID,
 * then OAID, then AndroidID.
 */
package com.ixdevex.icam.feat.advert_topon.bean

import kotlin.jvm.JvmStatic
import kotlin.jvm.Throws

import org.json.JSONException
import org.json.JSONObject

data class DeviceId(
    val GAID: String? = "",
    val OAID: String? = "",
    val AndroidID: String? = ""
) {
    /**
     * 获取广告需要的deviceId字段
     * 取GAID或OAID
     * 如果没有则取AndroidID
     */
    val deviceId: String
        get() {
            // For example, GAID "" with OAID "abc" gives "abc"; if both are empty, AndroidID is
            // returned even when empty, and a null AndroidID gives "".
            return (GAID?.takeIf { it.isNotEmpty() }
                ?: OAID?.takeIf { it.isNotEmpty() } ?: AndroidID) ?: ""
        }

    companion object {
        private fun optIdentifier(json: JSONObject, key: String): String {
            // Comparing with JSONObject.NULL keeps a JSON null from becoming the text "null";
            // numbers become their string form.
            val value = json.opt(key)
            return if (value == null || value == JSONObject.NULL) "" else value.toString()
        }

        /**
         * 方便Java调用
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(rawDeviceIds: String): DeviceId {
            // Throws JSONException when the input is not a JSON object.
            val json = JSONObject(rawDeviceIds)
            return DeviceId(
                GAID = optIdentifier(json, "GAID"),
                OAID = optIdentifier(json, "OAID"),
                AndroidID = optIdentifier(json, "AndroidID")
            )
        }
    }
}
