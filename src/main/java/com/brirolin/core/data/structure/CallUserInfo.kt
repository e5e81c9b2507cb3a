package com.brirolin.core.data.structure

import com.alibaba.fastjson.JSONObject
import java.nio.charset.StandardCharsets

/**
 * Payload for the call user identity.
 *
 * Only `name` is filled by default.
 * `userId` is optional and is left out of the JSON when it is blank or too long.
 */
data class CallUserInfo @JvmOverloads constructor(
    val name: String,
    val userId: String? = null,
) {
    fun normalizedName(): String = truncateUtf8(name, MAX_NAME_BYTES)

    /**
     * An over-long id is dropped whole, never truncated.
     */
    fun normalizedUserId(): String? = userId
        ?.takeIf { it.isNotBlank() }
        ?.takeIf { it.toByteArray(StandardCharsets.UTF_8).size <= MAX_USER_ID_BYTES }

    fun toJson(): String {
        // Ordered object, so name always precedes user_id.
        val json = JSONObject(true)
        json[JSON_NAME] = normalizedName()
        normalizedUserId()?.let { json[JSON_USER_ID] = it }
        val payload = json.toJSONString()
        // Checked after serialization because escaping can push the text past the per-field
        // limits. Failure throws IllegalArgumentException.
        require(payload.toByteArray(StandardCharsets.UTF_8).size <= MAX_JSON_BYTES) {
            "call user info JSON exceeds $MAX_JSON_BYTES UTF-8 bytes"
        }
        return payload
    }

    private fun truncateUtf8(value: String, maxBytes: Int): String {
        val bytes = value.toByteArray(StandardCharsets.UTF_8)
        if (bytes.size <= maxBytes) {
            return value
        }
        // Step back so the cut does not land inside a multi-byte character
        var boundary = maxBytes
        // bytes[boundary] is the first dropped byte. It exists because bytes.size > maxBytes. A
        // 10xxxxxx byte there means the cut would split a character: "é" (C3 A9) at bytes 255–256
        // is cut at 255 and dropped.
        while (boundary > 0 && bytes[boundary].toInt() and 0xC0 == UTF8_CONTINUATION_VALUE) {
            boundary -= 1
        }
        return String(bytes, 0, boundary, StandardCharsets.UTF_8)
    }

    companion object {
        const val MAX_NAME_BYTES = 256
        const val MAX_USER_ID_BYTES = 64
        const val MAX_JSON_BYTES = 1024

        private const val JSON_NAME = "name"
        private const val JSON_USER_ID = "user_id"
        private const val UTF8_CONTINUATION_MASK = 0xC0
        private const val UTF8_CONTINUATION_VALUE = 0x80
    }
}
