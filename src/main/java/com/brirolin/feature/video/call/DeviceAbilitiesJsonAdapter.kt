/*
 * Reads and writes DeviceAbilities through its single "EventSet" key. fromJson walks the object,
 * parses EventSet with a nested list adapter, skips every other name, and records in a bit mask
 * whether the field was seen. If it was seen, the primary constructor is called directly.
 * Otherwise a reflected default-parameter constructor is invoked so the Kotlin default, an empty
 * list, applies. toJson writes the same key back.
 */
package com.brirolin.feature.video.call

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceAbilitiesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceAbilities>() {

    private val options: JsonReader.Options = JsonReader.Options.of("EventSet")

    private val listOfListOfStringAdapter: JsonAdapter<List<List<String>>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                Types.newParameterizedType(MutableList::class.java, String::class.java),
            ),
            emptySet(),
            "eventSet",
        )

    @Volatile
    private var constructorRef: Constructor<DeviceAbilities>? = null

    override fun toString(): String = "GeneratedJsonAdapter(DeviceAbilities)"

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): DeviceAbilities {
        var eventSet: List<List<String>>? = null

        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws here instead of falling back to the default.
                    eventSet = listOfListOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("eventSet", "EventSet", reader)
                    // Clears bit 0 (-1 and -2 = -2), which marks eventSet as supplied.
                    mask0 = mask0 and 0-2
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A mask of -2 means EventSet was present. A mask of -1 means it was absent, so the
        // default-parameter constructor receives -1 and substitutes the default list.
        return if (mask0 == -2) {
            DeviceAbilities(eventSet = eventSet!!)
        } else {
            val localConstructor: Constructor<DeviceAbilities> =
                this.constructorRef ?: DeviceAbilities::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            localConstructor.newInstance(eventSet, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceAbilities?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("EventSet")
        listOfListOfStringAdapter.toJson(writer, value_.eventSet)
        writer.endObject()
    }
}
