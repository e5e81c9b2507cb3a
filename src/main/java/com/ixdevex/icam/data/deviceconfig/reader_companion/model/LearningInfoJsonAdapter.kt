/*
 * Reads and writes LearningInfo, where "isDemoData" is required and "list" is optional and may be
 * null. Only "list" has a mask bit, because only it has a default. A missing isDemoData fails in
 * either construction path. The list goes through a parameterized adapter from Moshi that decodes
 * each LearnItem.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LearningInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LearningInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("isDemoData", "list")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isDemoData")

    /**
     * Built with Types.newParameterizedType so Moshi resolves List<LearnItem> rather than a raw
     * List.
     */
    private val nullableListOfLearnItemAdapter: JsonAdapter<List<LearnItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LearnItem::class.java),
        emptySet(), "list")

    @Volatile
    private var constructorRef: Constructor<LearningInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"LearningInfo"})"

    override fun fromJson(reader: JsonReader): LearningInfo {
        var isDemoData: Boolean? = null
        var list: List<LearnItem>? = null
        // Only bit 0x2 is used; isDemoData is required, so it is checked for null directly
        // instead.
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
                    // A JSON null for isDemoData is rejected here; a missing key is caught later
                    // by missingProperty.
                    isDemoData = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("isDemoData", "isDemoData", reader)
                }
                1 -> {
                    // An explicit null is accepted and still counts as present, so it clears the
                    // bit and the result keeps list null rather than the default.
                    list = nullableListOfLearnItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // 0x2.inv() is -3, meaning "list" was seen. {"isDemoData":true} leaves the mask at -1, so
        // the else branch passes the mask and list takes its default, an empty list.
        return if (mask0 == 0x2.inv().toInt()) {
            LearningInfo(
                isDemoData = isDemoData ?: throw
                        Util.missingProperty("isDemoData", "isDemoData", reader),

                list = list
            )
        } else {
            val localConstructor: Constructor<LearningInfo>? = this.constructorRef ?:
                LearningInfo::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor!!.newInstance(isDemoData ?: throw
                    Util.missingProperty("isDemoData", "isDemoData", reader), list, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LearningInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isDemoData")
        booleanAdapter.toJson(writer, value_.isDemoData)
        writer.name("list")
        nullableListOfLearnItemAdapter.toJson(writer, value_.list)
        writer.endObject()
    }
}
