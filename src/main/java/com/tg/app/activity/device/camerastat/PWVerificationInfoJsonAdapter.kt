/*
 * Converts PWVerificationInfo to and from JSON objects with Moshi. fromJson matches each key
 * against a fixed name table, reads values through shared Long and String adapters, and records in
 * a bit mask which of the three fields appeared. A complete object is built directly; otherwise
 * the mask selects defaults through a reflective constructor that is looked up once and then
 * cached. toJson writes all three fields in a fixed order.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PWVerificationInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PWVerificationInfo>() {
    /**
     * The index of each name is what selectName returns (0 sendTime, 1 responseTime, 2 result), so
     * the branches in fromJson rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sendTime", "responseTime",
        "result")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "sendTime")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "result")

    /**
     * Filled on the first partial object and reused afterwards; volatile so that other threads see
     * the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<PWVerificationInfo>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("PWVerificationInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): PWVerificationInfo {
        var sendTime: Long? = 0L
        var responseTime: Long? = 0L
        var result: String? = null
        // Bit i set means field i was absent: the mask starts with all bits set and each field
        // read clears its own bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    sendTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sendTime",
                        "sendTime", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    responseTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("responseTime",
                        "responseTime", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                        "result", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with the low three bits cleared, meaning all three fields were present.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PWVerificationInfo(
                sendTime = sendTime!!,
                responseTime = responseTime!!,
                result = result!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor so missing fields get their defaults
            val localConstructor: Constructor<PWVerificationInfo> = this.constructorRef ?:
            PWVerificationInfo::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the constructor which fields were missing; for example, if only
            // sendTime was read the mask is 0xfffffffe, so responseTime and result take their
            // defaults -1 and "", and the placeholder values passed for them are ignored.
            val localInstance = localConstructor.newInstance(
                sendTime,
                responseTime,
                result,
                mask0,
                null
            )
            return localInstance
        }
    }

    override fun toJson(writer: JsonWriter, value: PWVerificationInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Every field is written, even when it still holds its default such as -1.
        writer.name("sendTime")
        longAdapter.toJson(writer, value.sendTime)
        writer.name("responseTime")
        longAdapter.toJson(writer, value.responseTime)
        writer.name("result")
        stringAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
