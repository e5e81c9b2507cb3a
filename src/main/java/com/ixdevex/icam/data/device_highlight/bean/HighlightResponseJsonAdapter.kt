/*
 * Reads and writes HighlightResponse JSON through Moshi. Key names are matched by index against a
 * fixed options table, and each value is decoded by a delegate adapter taken once from the Moshi
 * instance at construction. Reading fails if either field is null or absent, and writing rejects a
 * null response.
 */
package com.ixdevex.icam.data.device_highlight.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class HighlightResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HighlightResponse>() {
    /**
     * The order here must match the when branches in fromJson: index 0 is minCreateTime and index
     * 1 is videos.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("minCreateTime",
            "videos")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "minCreateTime")

    private val listOfHighlightVideoAdapter: JsonAdapter<List<HighlightVideo>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, HighlightVideo::class.java),
            emptySet(), "videos")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("HighlightResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): HighlightResponse {
        reader.beginObject()
        var minCreateTime: Long? = null
        var videos: List<HighlightVideo>? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null fails at once; a key that never appears is caught after
                // the loop instead.
                0 -> minCreateTime = this.longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("minCreateTime", "minCreateTime", reader)
                1 -> videos = this.listOfHighlightVideoAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("videos", "videos", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped so the reader stops at the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key seen twice keeps its last value. A key never seen throws here, so {"videos":[]}
        // fails on minCreateTime.
        return HighlightResponse(
            minCreateTime = minCreateTime ?: throw Util.missingProperty("minCreateTime",
                    "minCreateTime", reader),
            videos = videos ?: throw Util.missingProperty("videos", "videos", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HighlightResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minCreateTime")
        this.longAdapter.toJson(writer, value_.minCreateTime)
        writer.name("videos")
        this.listOfHighlightVideoAdapter.toJson(writer, value_.videos)
        writer.endObject()
    }
}
