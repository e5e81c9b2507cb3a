/*
 * Maps BaseInfo.UserInfo to and from a JSON object with the single string key userId. The read
 * path mirrors the SessionInfo adapter: a one-bit mask records whether userId was present and
 * decides between the plain constructor and the defaults constructor. Writing emits userId every
 * time.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BaseInfo_UserInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BaseInfo.UserInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("userId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userId")

    @Volatile
    private var constructorRef: Constructor<BaseInfo.UserInfo>? = null

    /**
     * Capacity 39 is 21 for the prefix, 17 for the type name and 1 for the closing parenthesis.
     */
    override fun toString() = buildString(39) {
        append("GeneratedJsonAdapter(").append("BaseInfo.UserInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): BaseInfo.UserInfo {
        var userId: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for userId throws here. A missing key, by contrast, falls back
                    // to the default.
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // Matches only when userId was read at least once. Reading it several times still ends at
        // 0xfffffffe, and the last value wins.
        if (mask0 == 0xfffffffe.toInt()) {
            return BaseInfo.UserInfo(
                userId = userId!!
            )
        } else {
            val localConstructor = this.constructorRef
                ?: BaseInfo.UserInfo::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // A missing userId reaches the constructor as null, with its bit still set in the mask
            // so that the default applies.
            return localConstructor.newInstance(userId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: BaseInfo.UserInfo?) {
        // Output always holds exactly one key, userId, and unknown fields dropped during reading
        // are not written back.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }
}
