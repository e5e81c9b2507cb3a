/*
 * Converts PreviewInstructionInfo to and from JSON for Moshi. fromJson reads the object key by
 * key, hands each known value to a typed adapter and clears one bit of a mask for each key it
 * finds. toJson writes all four fields in a fixed order. Nested frames go through whatever
 * FirstFrameData adapter the Moshi instance supplies. When any key is absent, the Kotlin
 * default-arguments constructor is looked up by reflection once, cached in constructorRef, and
 * given the mask so that omitted fields take their declared defaults.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [PreviewInstructionInfo]
 */
class PreviewInstructionInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PreviewInstructionInfo>() {

    /**
     * The order here fixes the indices that selectName returns, so the when branches 0 to 3 and
     * the mask bits 0 to 3 must stay in this same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "previewChannelId", "sendTime", "videoFrame", "audioFrame"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "previewChannelId")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "sendTime")
    /**
     * One adapter serves both videoFrame and audioFrame; the name passed here only labels it.
     */
    private val firstFrameDataAdapter: JsonAdapter<PreviewInstructionInfo.FirstFrameData> = moshi.adapter(
        PreviewInstructionInfo.FirstFrameData::class.java, emptySet(), "videoFrame"
    )

    @Volatile
    @Suppress("RedundantNullableReturnType")
    private var constructorRef: Constructor<PreviewInstructionInfo>? = null

    override fun toString(): String {
        // Capacity 44 is the exact length of the result: 21 characters for
        // "GeneratedJsonAdapter(", 22 for the type name and 1 for ")".
        val sb = StringBuilder(44)
        sb.append("GeneratedJsonAdapter(")
        sb.append("PreviewInstructionInfo")
        sb.append(')')
        return sb.toString()
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): PreviewInstructionInfo {
        var previewChannelId = 0 // default value if primitive Int
        var sendTime = 0L // default value if primitive Long
        var videoFrame: PreviewInstructionInfo.FirstFrameData? = null
        var audioFrame: PreviewInstructionInfo.FirstFrameData? = null
        // Every bit starts set, meaning "use the default"; each key read clears its own bit.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the key's index in options, or -1 for a name that is not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields in the input do
                    // not cause a failure.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                
                0 -> {
                    // An explicit JSON null is rejected with an exception rather than replaced by
                    // the default.
                    previewChannelId = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("previewChannelId", "previewChannelId", reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                
                1 -> {
                    sendTime = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sendTime", "sendTime", reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                
                2 -> {
                    videoFrame = firstFrameDataAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("videoFrame", "videoFrame", reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                
                3 -> {
                    audioFrame = firstFrameDataAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("audioFrame", "audioFrame", reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
            }
        }
        reader.endObject()
        
        // 0xFFFFFFF0 means bits 0 to 3 are all cleared, so every key was present; the !! hold
        // because bits 2 and 3 are cleared only after those frames are assigned non-null values.
        return if (mask == 0xFFFFFFF0.toInt()) {
            PreviewInstructionInfo(
                previewChannelId = previewChannelId,
                sendTime = sendTime,
                videoFrame = videoFrame!!,
                audioFrame = audioFrame!!
            )
        } else {
            // The synthetic constructor takes the four fields, then the int mask and a
            // DefaultConstructorMarker, which Kotlin adds for classes with default arguments.
            val localConstructor: Constructor<PreviewInstructionInfo> = this.constructorRef ?: PreviewInstructionInfo::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                PreviewInstructionInfo.FirstFrameData::class.java,
                PreviewInstructionInfo.FirstFrameData::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            
            // Example: input holding only sendTime leaves mask 0xFFFFFFFD, so bits 0, 2 and 3 stay
            // set and Kotlin substitutes -1 for previewChannelId and new FirstFrameData objects
            // for both frames, ignoring the placeholder 0 and nulls passed here.
            localConstructor.newInstance(
                previewChannelId,
                sendTime,
                videoFrame,
                audioFrame,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PreviewInstructionInfo?) {
        
        // A null value cannot be written directly; callers must wrap the adapter with nullSafe()
        // first.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        // All fields are always written, including those still equal to their defaults.
        writer.beginObject()
        
        writer.name("previewChannelId")
        intAdapter.toJson(writer, value_.previewChannelId)
        
        writer.name("sendTime")
        longAdapter.toJson(writer, value_.sendTime)
        
        writer.name("videoFrame")
        firstFrameDataAdapter.toJson(writer, value_.videoFrame)
        
        writer.name("audioFrame")
        firstFrameDataAdapter.toJson(writer, value_.audioFrame)
        
        writer.endObject()
    }
}
