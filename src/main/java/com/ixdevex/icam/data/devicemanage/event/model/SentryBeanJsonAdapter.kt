/*
 * Converts SentryBean to and from a JSON object with the keys title and simple_description,
 * passing each value to one String adapter taken from the given Moshi. Reading matches keys
 * against a prebuilt options table and skips unknown keys. It fails if either field is null or
 * absent. Writing always emits both keys in a fixed order.
 */
package com.ixdevex.icam.data.devicemanage.event.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

@Suppress("unused")
public class SentryBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SentryBean>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is title and 1 is
     * simple_description.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title", "simple_description")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("SentryBean").append(')')
    }

    override fun fromJson(reader: JsonReader): SentryBean {
        var title: String? = null
        var simpleDescription: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for names not in options, which lands in else; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                    "title", reader)
                1 -> simpleDescription = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("simpleDescription", "simple_description", reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run only after the whole object is read, so key order in the
        // input does not matter.
        return SentryBean(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            simpleDescription = simpleDescription ?: throw Util.missingProperty("simpleDescription",
                    "simple_description", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SentryBean?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("simple_description")
        stringAdapter.toJson(writer, value_.simpleDescription)
        writer.endObject()
    }
}
