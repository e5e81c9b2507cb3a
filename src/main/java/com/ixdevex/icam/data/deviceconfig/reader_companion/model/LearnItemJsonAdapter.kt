/*
 * Reads and writes LearnItem as a JSON object with the keys "date" and "duration". Each recognised
 * key clears a mask bit. With both keys present the normal constructor runs. Otherwise a cached
 * constructor that takes the mask lets LearnItem's defaults, "" and 0, fill the gaps.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LearnItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LearnItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("date", "duration")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "date")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "duration")

    @Volatile
    private var constructorRef: Constructor<LearnItem>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"LearnItem"})"

    override fun fromJson(reader: JsonReader): LearnItem {
        var date: String? = null
        var duration: Int? = 0
        // Bit 0x1 tracks "date" and bit 0x2 tracks "duration"; a bit still set at the end marks
        // that key as absent.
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
                    date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date",
                        "date", reader)

                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    duration = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("duration", "duration", reader)

                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // The right side is -1 with its low two bits cleared, which is -4. For {"date":"x"} the
        // mask is -2, not -4, so duration comes from its default 0 through the reflective path.
        return if (mask0 == 0x0.inv().toInt() and 0x3.inv().toInt()) {
            LearnItem(
                date = date!!,
                duration = duration!!
            )
        } else {
            // The parameters are date, duration, the mask, then Kotlin's default-constructor
            // marker; this lookup runs once and is then served from constructorRef.
            val localConstructor: Constructor<LearnItem>? = this.constructorRef ?:
                LearnItem::class.java.getDeclaredConstructor(String::class.java, Int::class.java,
                        Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            localConstructor!!.newInstance(date, duration, mask0, null)
        }
    }

    /**
     * Both properties are always written, even when they hold their defaults.
     */
    override fun toJson(writer: JsonWriter, value_: LearnItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.name("duration")
        intAdapter.toJson(writer, value_.duration)
        writer.endObject()
    }
}
