/*
 * Converts ConnectState objects to and from JSON objects whose single key is connectionDetails,
 * handing the list and each of its elements to a list adapter obtained from the Moshi instance.
 * fromJson reads keys in any order and skips unknown ones. It then builds the object directly if
 * the key was present, or otherwise through a reflected constructor that applies the property
 * default; that constructor is looked up once and cached in constructorRef. toJson always writes
 * the one key.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-generated JSON adapter for [ConnectState].
 */
class ConnectStateJsonAdapter(moshi: Moshi) : JsonAdapter<ConnectState>() {
    /**
     * selectName returns the index into this list, so branch 0 of the when below relies on
     * connectionDetails staying first.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("connectionDetails")
    private val mutableListOfConnectDataAdapter: JsonAdapter<MutableList<ConnectState.ConnectData>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ConnectState.ConnectData::class.java),
            emptySet(),
            "connectionDetails"
        )

    /**
     * Holds the reflected constructor once it has been found; being volatile, other threads see
     * it, and two threads racing here only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ConnectState>? = null

    /**
     * Capacity 34 is the exact length of GeneratedJsonAdapter(ConnectState).
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ConnectState").append(')')
    }

    override fun fromJson(reader: JsonReader): ConnectState {
        var connectionDetails: MutableList<ConnectState.ConnectData>? = null
        // A set bit marks a property that was absent and takes its default value
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws rather than leaving the property unset, and a
                    // repeated key overwrites the earlier list.
                    connectionDetails = mutableListOfConnectDataAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "connectionDetails", "connectionDetails", reader
                        )
                    // Clears bit 0, so mask0 becomes 0xfffffffe once connectionDetails has been
                    // read.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                -1 -> {
                    // Unknown keys are consumed as name and value so the loop stays aligned on the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            return ConnectState(
                connectionDetails = connectionDetails as MutableList<ConnectState.ConnectData>
            )
        }
        // Some properties are missing: call the synthetic constructor that fills in defaults
        val localConstructor: Constructor<ConnectState> = this.constructorRef
            ?: ConnectState::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The set bit 0 in mask0 tells the constructor to ignore the null list and use the
        // declared default; the trailing null fills the marker parameter.
        return localConstructor.newInstance(connectionDetails, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ConnectState?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("connectionDetails")
        mutableListOfConnectDataAdapter.toJson(writer, value.connectionDetails)
        writer.endObject()
    }
}
