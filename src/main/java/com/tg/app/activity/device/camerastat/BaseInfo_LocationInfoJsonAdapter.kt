/*
 * Maps BaseInfo.LocationInfo to and from a JSON object with the string keys language, country and
 * timezone. Reading decodes each known key with one shared String adapter and notes in a bit mask
 * which keys appeared. The mask then picks either the plain constructor or the Kotlin constructor
 * that fills in defaults. Writing always emits all three keys in a fixed order.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BaseInfo_LocationInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BaseInfo.LocationInfo>() {
    /**
     * Index order must match the when branches in fromJson: 0 language, 1 country, 2 timezone.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("language", "country", "timezone")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "language")

    /**
     * The defaults constructor, found by reflection on the first read that lacks a key and reused
     * on later reads.
     */
    @Volatile
    private var constructorRef: Constructor<BaseInfo.LocationInfo>? = null

    /**
     * Capacity 43 is the exact length: 21 for the prefix, 21 for the type name and 1 for the
     * closing parenthesis.
     */
    override fun toString() = buildString(43) {
        append("GeneratedJsonAdapter(").append("BaseInfo.LocationInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): BaseInfo.LocationInfo {
        var language: String? = null
        var country: String? = null
        var timezone: String? = null
        // Starts with every bit set, and each key found clears its bit (1, 2 or 4). A repeated key
        // overwrites the value and leaves the mask as it was.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, not rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a present key throws rather than falling back to a default.
                    language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country", "country", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    timezone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timezone", "timezone", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // True only when all three bits are cleared. For example, if only language and timezone
        // are present, the mask is 0xfffffffa, so the else branch runs and bit 2 tells the
        // constructor to use the default for country.
        if (mask0 == 0xfffffff8.toInt()) {
            return BaseInfo.LocationInfo(
                language = language!!,
                country = country!!,
                timezone = timezone!!
            )
        } else {
            val localConstructor = this.constructorRef
                ?: BaseInfo.LocationInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(language, country, timezone, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: BaseInfo.LocationInfo?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("country")
        stringAdapter.toJson(writer, value_.country)
        writer.name("timezone")
        stringAdapter.toJson(writer, value_.timezone)
        writer.endObject()
    }
}
