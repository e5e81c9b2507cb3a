/*
 * Converts LearnDuration to and from a JSON object with eight snake_case keys through Moshi.
 * fromJson matches each key by its position in the options table, decodes the value with the
 * String, Int or Long adapter, and clears one mask bit for each key it sees. When every key is
 * present the plain constructor runs. Otherwise a constructor that takes the mask is looked up
 * once, cached, and left to supply values for the absent keys. toJson writes all eight keys in a
 * fixed order.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LearnDurationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LearnDuration>() {
    /**
     * The position of each name is the index selectName returns, and index n clears bit 1 shl n;
     * for example, "last_ts" is index 3 and bit 0x8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("end_image_path", "end_ts",
        "last_image_path", "last_ts", "ossid", "start_image_path", "start_ts", "uuid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "end_image_path")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "end_ts")

    /**
     * Serves the JSON key "last_ts", which maps to the lastLearnDuration property in both
     * directions.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "lastLearnDuration")

    /**
     * Holds the constructor after the first lookup; it is volatile so other threads see the cached
     * value, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LearnDuration>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"LearnDuration"})"

    override fun fromJson(reader: JsonReader): LearnDuration {
        var end_image_path: String? = null
        var end_ts: Int? = 0
        var last_image_path: String? = null
        var lastLearnDuration: Long? = 0L
        var ossid: String? = null
        var start_image_path: String? = null
        var start_ts: Int? = 0
        var uuid: String? = null
        // All bits start set, so after the loop the low eight bits show which keys never appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key yields -1 and is skipped along with its value; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails for every key here, and the error names both the
                    // property and the key.
                    end_image_path = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end_image_path", "end_image_path", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    end_ts = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("end_ts", "end_ts", reader)

                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    last_image_path = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("last_image_path", "last_image_path", reader)

                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    lastLearnDuration = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("lastLearnDuration", "last_ts", reader)

                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    ossid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ossid",
                        "ossid", reader)

                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    start_image_path = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("start_image_path", "start_image_path", reader)

                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    start_ts = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("start_ts", "start_ts", reader)

                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid",
                        "uuid", reader)

                    mask0 = mask0 and 0x80.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means all eight low bits were cleared. An object lacking only "uuid" leaves
        // 0xffffff80 and takes the else branch.
        return if (mask0 == 0xffffff00.toInt()) {
            LearnDuration(
                end_image_path = end_image_path!!,
                end_ts = end_ts!!,
                last_image_path = last_image_path!!,
                lastLearnDuration = lastLearnDuration!!,
                ossid = ossid!!,
                start_image_path = start_image_path!!,
                start_ts = start_ts!!,
                uuid = uuid!!
            )
        } else {
            // The parameters are the eight property types, then the Int mask, then the marker type
            // of Kotlin's default-argument constructor.
            val localConstructor: Constructor<LearnDuration>? = this.constructorRef ?:
                LearnDuration::class.java.getDeclaredConstructor(String::class.java, Int::class.java,
                        String::class.java, Long::class.java, String::class.java, String::class.java,
                        Int::class.java, String::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Bits still set in mask0 mark which arguments the constructor replaces with their
            // defaults, so the placeholder locals passed for absent keys are not kept.
            localConstructor!!.newInstance(end_image_path, end_ts, last_image_path,
                    lastLearnDuration, ossid, start_image_path, start_ts, uuid, mask0, null)
        }
    }

    /**
     * Null is refused rather than written as JSON null; the message points to nullSafe for writing
     * nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: LearnDuration?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("end_image_path")
        stringAdapter.toJson(writer, value_.end_image_path)
        writer.name("end_ts")
        intAdapter.toJson(writer, value_.end_ts)
        writer.name("last_image_path")
        stringAdapter.toJson(writer, value_.last_image_path)
        writer.name("last_ts")
        longAdapter.toJson(writer, value_.lastLearnDuration)
        writer.name("ossid")
        stringAdapter.toJson(writer, value_.ossid)
        writer.name("start_image_path")
        stringAdapter.toJson(writer, value_.start_image_path)
        writer.name("start_ts")
        intAdapter.toJson(writer, value_.start_ts)
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.endObject()
    }
}
