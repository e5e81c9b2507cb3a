/*
 * Converts ConnectState.ConnectData to and from a JSON object with startTime, resultTimestamp and
 * resultCode; the two longs share one adapter and the int uses another. fromJson records each key
 * it reads by clearing one bit of mask0. When all three keys arrived it calls the plain
 * constructor; otherwise it falls back to a cached reflected constructor that receives the mask
 * and substitutes declared defaults for the missing ones. toJson writes all three keys in a fixed
 * order and rejects a null value.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-generated JSON adapter for [ConnectState.ConnectData].
 */
class ConnectState_ConnectDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ConnectState.ConnectData>() {
    /**
     * The order fixes the indices 0, 1 and 2 matched below, so reordering means changing the when
     * branches and the mask bits together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("startTime", "resultTimestamp", "resultCode")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.javaPrimitiveType,
            emptySet(),
            "startTime"
        )
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "resultCode"
        )

    @Volatile
    private var constructorRef: Constructor<ConnectState.ConnectData>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ConnectState.ConnectData").append(')')
    }

    override fun fromJson(reader: JsonReader): ConnectState.ConnectData {
        // These initial zeros reach the fallback constructor only for absent keys, and the
        // matching set bit in mask0 makes it apply the declared default instead.
        var startTime: Long = 0L
        var resultTimestamp: Long = 0L
        var resultCode: Int = 0
        // A set bit marks a property that was absent and takes its default value
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    startTime = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startTime", "startTime", reader)
                    // Bit 0 tracks startTime, bit 1 tracks resultTimestamp and bit 2 tracks
                    // resultCode.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    resultTimestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "resultTimestamp", "resultTimestamp", reader
                        )
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    resultCode = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("resultCode", "resultCode", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                -1 -> {
                    // Keys outside options are discarded together with their values, whatever
                    // shape those values have.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing all three bits turns -1 into 0xfffffff8. For example, JSON with only startTime
        // and resultCode leaves bit 1 set, so mask0 is 0xfffffffa, the fallback path runs and
        // resultTimestamp gets its default.
        if (mask0 == 0xfffffff8.toInt()) {
            return ConnectState.ConnectData(
                startTime = startTime,
                resultTimestamp = resultTimestamp,
                resultCode = resultCode,
            )
        }
        // Some properties are missing: call the synthetic constructor that fills in defaults
        val localConstructor: Constructor<ConnectState.ConnectData> = this.constructorRef
            ?: ConnectState.ConnectData::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The arguments are the three values, then the mask int, then the marker, matching the
        // five parameter types looked up above.
        return localConstructor.newInstance(startTime, resultTimestamp, resultCode, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ConnectState.ConnectData?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("startTime")
        longAdapter.toJson(writer, value.startTime)
        writer.name("resultTimestamp")
        longAdapter.toJson(writer, value.resultTimestamp)
        writer.name("resultCode")
        intAdapter.toJson(writer, value.resultCode)
        writer.endObject()
    }
}
