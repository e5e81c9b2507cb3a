/*
 * Reads and writes CountData as a JSON object with keys bad_posture and enter, using one shared
 * map adapter for both values. fromJson walks the object's names and fills each known key it
 * meets. It skips unknown keys and uses empty maps for keys never seen.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CountDataJsonAdapter(moshi: Moshi) : JsonAdapter<CountData>() {
    /**
     * The order sets the indices: selectName returns 0 for bad_posture and 1 for enter, which the
     * when branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bad_posture", "enter")
    private val mapOfStringIntAdapter: JsonAdapter<Map<String, Int>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Int::class.javaObjectType), emptySet(), "bad_posture")
    override fun toString(): String = "GeneratedJsonAdapter(CountData)"
    override fun fromJson(reader: JsonReader): CountData {
        var bad_posture: Map<String, Int>? = null
        var enter: Map<String, Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with a JSON null value throws instead of defaulting, so
                // {"enter": null} fails while {} yields two empty maps.
                0 -> bad_posture = mapOfStringIntAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("bad_posture", "bad_posture", reader)
                1 -> enter = mapOfStringIntAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("enter", "enter", reader)
                -1 -> {
                    // selectName returns -1 for an unrecognised key, and both its name and its
                    // value must be consumed so the reader stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CountData(
            bad_posture = bad_posture ?: emptyMap(),
            enter = enter ?: emptyMap(),
        )
    }

    override fun toJson(writer: JsonWriter, value: CountData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bad_posture")
        mapOfStringIntAdapter.toJson(writer, value.bad_posture)
        writer.name("enter")
        mapOfStringIntAdapter.toJson(writer, value.enter)
        writer.endObject()
    }
}
