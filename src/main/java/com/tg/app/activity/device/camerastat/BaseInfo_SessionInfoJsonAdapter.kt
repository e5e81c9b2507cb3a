/*
 * Maps BaseInfo.SessionInfo to and from a JSON object holding a single string key, sessionId. When
 * reading, unknown keys are skipped and a one-bit mask records whether sessionId appeared. If it
 * did, the result comes from the plain constructor, otherwise from the defaults constructor.
 * Writing always emits sessionId.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BaseInfo_SessionInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BaseInfo.SessionInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("sessionId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "sessionId")

    @Volatile
    private var constructorRef: Constructor<BaseInfo.SessionInfo>? = null

    /**
     * Capacity 42 is 21 for the prefix, 20 for the type name and 1 for the closing parenthesis.
     */
    override fun toString() = buildString(42) {
        append("GeneratedJsonAdapter(").append("BaseInfo.SessionInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): BaseInfo.SessionInfo {
        var sessionId: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                    // Clears bit 1, the only tracked bit, so after the loop the mask is either -1
                    // (key absent) or 0xfffffffe (key present).
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // An object with no sessionId leaves the mask at -1 and goes to the else branch.
        if (mask0 == 0xfffffffe.toInt()) {
            return BaseInfo.SessionInfo(
                sessionId = sessionId!!
            )
        } else {
            val localConstructor = this.constructorRef
                ?: BaseInfo.SessionInfo::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // When sessionId was missing it is still null here, and the set bit in the mask makes
            // the constructor use its default instead.
            return localConstructor.newInstance(sessionId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: BaseInfo.SessionInfo?) {
        // Throws for null instead of writing a JSON null, so nullable slots need nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.endObject()
    }
}
