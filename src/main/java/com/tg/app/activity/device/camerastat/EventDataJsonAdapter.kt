/*
 * Converts EventData to and from a JSON object holding five required keys: four strings read
 * through one shared string adapter, and time read through a long adapter. fromJson collects
 * values into nullable locals while scanning keys in any order and skipping unknown ones. Only
 * after the object closes does it check that every key was seen. Because EventData declares no
 * defaults, it needs no mask or reflected constructor, unlike the ConnectState adapters. toJson
 * writes the five keys in declaration order.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Auto-generated JSON adapter for [EventData].
 */
class EventDataJsonAdapter(moshi: Moshi) : JsonAdapter<EventData>() {
    /**
     * The index order here must match the when branches 0 to 4 below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("level", "deviceId", "name", "detail", "time")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "level"
        )
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.javaPrimitiveType,
            emptySet(),
            "time"
        )

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("EventData").append(')')
    }

    override fun fromJson(reader: JsonReader): EventData {
        // Null in these locals means the key has not been seen yet; time is a boxed Long so that
        // absence can be told apart from 0.
        var level: String? = null
        var deviceId: String? = null
        var name: String? = null
        var detail: String? = null
        var time: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull here, which is a different error
                // from the missingProperty raised later for an absent key.
                0 -> level = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("level", "level", reader)

                1 -> deviceId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceId", "deviceId", reader)

                2 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)

                3 -> detail = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("detail", "detail", reader)

                4 -> time = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("time", "time", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are checked in the order level, deviceId, name, detail, time, so the first
        // missing one in that order is the one reported.
        return EventData(
            level = level ?: throw Util.missingProperty("level", "level", reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            detail = detail ?: throw Util.missingProperty("detail", "detail", reader),
            time = time ?: throw Util.missingProperty("time", "time", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: EventData?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("level")
        stringAdapter.toJson(writer, value.level)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("detail")
        stringAdapter.toJson(writer, value.detail)
        writer.name("time")
        longAdapter.toJson(writer, value.time)
        writer.endObject()
    }
}
