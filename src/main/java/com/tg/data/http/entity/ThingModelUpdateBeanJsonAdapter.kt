/*
 * Converts ThingModelUpdateBean to and from a JSON object using Moshi, with each field handled by
 * an adapter taken from the Moshi instance at construction. When reading, keys are matched against
 * a prebuilt options table: deviceId must be present and non-null, metadata may be missing or
 * null, and unknown keys are skipped. When writing, both keys are always emitted in a fixed order,
 * so a null metadata is written by its own adapter.
 */
package com.tg.data.http.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ThingModelUpdateBeanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ThingModelUpdateBean>() {
    /**
     * The index order here (0 = deviceId, 1 = metadata) must match the branches of the when in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "metadata")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "deviceId"
    )
    private val nullableMetaDataAdapter: JsonAdapter<MetaData?> = moshi.adapter(
        MetaData::class.java, emptySet(), "metadata"
    )

    override fun toString(): String = "GeneratedJsonAdapter(ThingModelUpdateBean)"

    override fun fromJson(reader: JsonReader): ThingModelUpdateBean {
        var deviceId: String? = null
        var metadata: MetaData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    if (deviceId == null) {
                        // An explicit JSON null fails here, while a key that is missing altogether
                        // fails later, when the bean is built.
                        throw Util.unexpectedNull("deviceId", "deviceId", reader)
                    }
                }
                1 -> metadata = nullableMetaDataAdapter.fromJson(reader)
                else -> {
                    // Both the name and the value are skipped so the reader stays positioned at
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ThingModelUpdateBean(
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
            metadata = metadata,
        )
    }

    override fun toJson(writer: JsonWriter, value: ThingModelUpdateBean?) {
        // A null bean is rejected, so callers that need to write null wrap this adapter with
        // nullSafe().
        val it = value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, it.deviceId)
        writer.name("metadata")
        nullableMetaDataAdapter.toJson(writer, it.metadata)
        writer.endObject()
    }
}
