/*
 * Maps BaseInfo.PhoneInfo to and from a JSON object with the string keys platform, model and
 * osVersion. It uses the same pattern as the LocationInfo adapter: known keys are read through one
 * shared String adapter and tracked in a bit mask, unknown keys are skipped, and the mask chooses
 * which constructor builds the result.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BaseInfo_PhoneInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BaseInfo.PhoneInfo>() {
    /**
     * Positions 0 to 2 are the selectName results handled in fromJson, so reordering here changes
     * which variable each value lands in.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("platform", "model", "osVersion")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "platform")

    @Volatile
    private var constructorRef: Constructor<BaseInfo.PhoneInfo>? = null

    override fun toString() = buildString(40) { append("GeneratedJsonAdapter(").append("BaseInfo.PhoneInfo").append(')') }

    override fun fromJson(reader: JsonReader): BaseInfo.PhoneInfo {
        var platform: String? = null
        var model: String? = null
        var osVersion: String? = null
        // Bits 1, 2 and 4 stand for platform, model and osVersion. A bit still set after the loop
        // marks a key that was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    osVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osVersion", "osVersion", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with its low three bits cleared, meaning every key was read, so the !!
        // assertions cannot fail here.
        if (mask0 == 0xfffffff8.toInt()) {
            return BaseInfo.PhoneInfo(
                platform = platform!!,
                model = model!!,
                osVersion = osVersion!!
            )
        } else {
            // Absent fields are passed as null together with the mask. The synthetic constructor
            // replaces each one whose bit is set with its declared default, and the trailing null
            // fills the marker parameter.
            val localConstructor = this.constructorRef
                ?: BaseInfo.PhoneInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(platform, model, osVersion, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: BaseInfo.PhoneInfo?) {
        // A null value is rejected. To write a null, the caller must wrap this adapter with
        // nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("osVersion")
        stringAdapter.toJson(writer, value_.osVersion)
        writer.endObject()
    }
}
