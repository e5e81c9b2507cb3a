/*
 * Converts PreviewInstructionInfo.FirstFrameData to and from JSON for Moshi, following the same
 * mask scheme as the outer adapter. fromJson clears bit 0 when receiveTime is read and bit 1 when
 * latency is read, then builds the object directly if both were seen. Otherwise the reflective
 * default-arguments constructor, cached in constructorRef after its first lookup, fills the
 * missing fields. toJson writes both fields every time.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for nested [PreviewInstructionInfo.FirstFrameData]
 */
class PreviewInstructionInfo_FirstFrameDataJsonAdapter(moshi: Moshi) : JsonAdapter<PreviewInstructionInfo.FirstFrameData>() {

    /**
     * The indices 0 and 1 returned for these names must match the when branches and mask bits
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("receiveTime", "latency")
    
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "receiveTime")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "latency")

    @Volatile
    @Suppress("RedundantNullableReturnType")
    private var constructorRef: Constructor<PreviewInstructionInfo.FirstFrameData>? = null

    override fun toString(): String {
        // Capacity 59 equals 21 for the prefix, 37 for "PreviewInstructionInfo.FirstFrameData" and
        // 1 for ")".
        val sb = StringBuilder(59)
        sb.append("GeneratedJsonAdapter(")
        sb.append("PreviewInstructionInfo.FirstFrameData")
        sb.append(')')
        return sb.toString()
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): PreviewInstructionInfo.FirstFrameData {
        var receiveTime = 0L
        // Kept nullable so an absent key can be told apart from a value that was read.
        var latency: String? = null
        var mask = -1
        
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                
                0 -> {
                    receiveTime = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("receiveTime", "receiveTime", reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                
                1 -> {
                    // A JSON null for latency raises an exception rather than falling back to the
                    // default.
                    latency = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("latency", "latency", reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
            }
        }
        reader.endObject()
        
        // 0xFFFFFFFC has bits 0 and 1 cleared, so both keys were read and latency is non-null for
        // the !! below.
        return if (mask == 0xFFFFFFFC.toInt()) {
            PreviewInstructionInfo.FirstFrameData(
                receiveTime = receiveTime,
                latency = latency!!
            )
        } else {
            // The lookup runs only while constructorRef is still null; afterwards the cached
            // constructor is reused.
            val localConstructor: Constructor<PreviewInstructionInfo.FirstFrameData> = this.constructorRef ?: PreviewInstructionInfo.FirstFrameData::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            
            // Example: input with only latency leaves mask 0xFFFFFFFE, so bit 0 stays set and
            // receiveTime becomes -1L while the placeholder 0L passed here is ignored.
            localConstructor.newInstance(
                receiveTime,
                latency,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PreviewInstructionInfo.FirstFrameData?) {
        
        // Non-null input is required; a nullSafe() wrapper handles nulls.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        
        writer.name("receiveTime")
        longAdapter.toJson(writer, value_.receiveTime)
        
        writer.name("latency")
        stringAdapter.toJson(writer, value_.latency)
        
        writer.endObject()
    }
}
