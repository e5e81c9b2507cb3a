/*
 * Converts LastCallTime to and from a JSON object with keys doorbell and call_merge, using one
 * shared Long adapter for both. Reading starts both values at zero and overwrites them from
 * matching keys. It skips other keys, so a missing key keeps its zero.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LastCallTimeJsonAdapter(moshi: Moshi) : JsonAdapter<LastCallTime>() {
    private val options: JsonReader.Options = JsonReader.Options.of("doorbell", "call_merge")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "doorbell")

    override fun toString(): String = "GeneratedJsonAdapter(LastCallTime)"

    override fun fromJson(reader: JsonReader): LastCallTime {
        var doorbell: Long? = 0
        var call_merge: Long? = 0

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present key holding JSON null throws instead of keeping the zero default, so
                // {"doorbell": null} fails while {} gives 0.
                0 -> doorbell = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("doorbell", "doorbell", reader)
                1 -> call_merge = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("call_merge", "call_merge", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return LastCallTime(
            doorbell = doorbell ?: 0,
            call_merge = call_merge ?: 0
        )
    }

    override fun toJson(writer: JsonWriter, value: LastCallTime?) {
        // Null input is rejected here, so callers who need to write null must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("doorbell")
        longAdapter.toJson(writer, value.doorbell)
        writer.name("call_merge")
        longAdapter.toJson(writer, value.call_merge)
        writer.endObject()
    }
}
