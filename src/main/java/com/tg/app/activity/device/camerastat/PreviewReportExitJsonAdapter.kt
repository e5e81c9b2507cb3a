/*
 * Converts PreviewReportExit to and from JSON for Moshi. fromJson looks for a single exitTime key
 * and records in a mask whether it was seen. If it was, the constructor is called directly; if
 * not, the default-arguments constructor is found by reflection, cached, and given the mask so
 * exitTime falls back to -1L. toJson always writes exitTime, even when it equals the default.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [PreviewReportExit]
 */
class PreviewReportExitJsonAdapter(moshi: Moshi) : JsonAdapter<PreviewReportExit>() {

    private val options: JsonReader.Options = JsonReader.Options.of("exitTime")
    /**
     * Adapter for primitive long; an explicit JSON null for exitTime ends in an exception.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "exitTime")

    /**
     * Caches the reflective constructor so the lookup runs only while this field is still null.
     */
    @Volatile
    @Suppress("RedundantNullableReturnType")
    private var constructorRef: Constructor<PreviewReportExit>? = null

    override fun toString(): String {
        // Capacity 39 is 21 for the prefix, 17 for "PreviewReportExit" and 1 for ")".
        val sb = StringBuilder(39)
        sb.append("GeneratedJsonAdapter(")
        sb.append("PreviewReportExit")
        sb.append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): PreviewReportExit {
        var exitTime = 0L // default value if primitive Long
        var mask = -1
        
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped; the loop then moves on to the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
                
                0 -> {
                    exitTime = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("exitTime", "exitTime", reader)
                    // With only one field, assigning this value gives the same result as clearing
                    // bit 0 of -1.
                    mask = 0xFFFFFFFE.toInt()
                }
            }
        }
        reader.endObject()
        
        // The mask is either 0xFFFFFFFE, when exitTime was read, or still -1, when it was absent.
        return if (mask == 0xFFFFFFFE.toInt()) {
            PreviewReportExit(exitTime)
        } else {
            val localConstructor: Constructor<PreviewReportExit> = this.constructorRef ?: PreviewReportExit::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            
            // Bit 0 is still set, so Kotlin substitutes the default -1L for exitTime and ignores
            // the placeholder 0L.
            localConstructor.newInstance(
                exitTime,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PreviewReportExit?) {
        
        // Null input is rejected; wrap the adapter with nullSafe() to write nulls.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        
        writer.name("exitTime")
        longAdapter.toJson(writer, value_.exitTime)
        
        writer.endObject()
    }
}
