/*
 * Converts HighlightVideo to and from a JSON object with eleven named fields. fromJson matches
 * each name to an index in options, reads the value with one of the adapters built in the
 * constructor, and clears that field's bit in a mask. If every field was read, it calls the
 * primary constructor; otherwise it calls the defaults constructor, which it finds by reflection
 * and caches in constructorRef. toJson writes all eleven fields in the same fixed order.
 */
package com.ixdevex.icam.data.device_highlight.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * HighlightVideo 的 JsonAdapter
 *
 * 非空字段为 null 时抛出异常；JSON 中缺失的字段使用构造函数默认值
 */
class HighlightVideoJsonAdapter(moshi: Moshi) : JsonAdapter<HighlightVideo>() {

    /**
     * selectName returns a name's position in this list, so the cases 0 to 10 in fromJson and the
     * mask bits 0x1 to 0x400 must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "deviceId", "uuid", "title", "coverImg", "videoURL",
        "deleted", "createTime", "deviceName", "enabled", "remainSeconds"
    )

    /**
     * Each adapter is looked up once here and shared by every read and write; the same int, string
     * and long adapters serve several fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "uuid")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "createTime")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "deviceName")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "enabled")

    /**
     * It is filled on the first read that lacks a field. It is volatile so other threads see the
     * cached constructor; two threads racing may each look it up once.
     */
    @Volatile
    private var constructorRef: Constructor<HighlightVideo>? = null

    override fun toString(): String =
        StringBuilder(36).append("GeneratedJsonAdapter(").append("HighlightVideo").append(')').toString()

    override fun fromJson(reader: JsonReader): HighlightVideo {
        // These starting values only fill argument slots; for any field whose mask bit stays set,
        // the defaults constructor ignores the value and uses the declared default.
        var id: Int? = 0
        var deviceId: Int? = 0
        var uuid_: String? = null
        var title: String? = null
        var coverImg: String? = null
        var videoURL: String? = null
        var deleted: Int? = 0
        var createTime: Long? = 0L
        var deviceName: String? = null
        var enabled: Boolean? = false
        var remainSeconds: Long? = 0L
        // 每读到一个字段清除对应位；仍置位的字段由构造函数取默认值
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a non-nullable field throws rather than falling back to the
                    // default.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    deviceId = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceId", "deviceId", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    uuid_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    coverImg = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("coverImg", "coverImg", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    videoURL = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("videoURL", "videoURL", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    deleted = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deleted", "deleted", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    createTime = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("createTime", "createTime", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    // An explicit null is kept and still clears the bit, so it overrides
                    // deviceName's default.
                    deviceName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    enabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    remainSeconds = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("remainSeconds", "remainSeconds", reader)
                    mask0 = mask0 and 0x400.inv()
                }
                -1 -> {
                    // Names not in options are skipped along with their values, so extra keys are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Clearing the eleven low bits of -1 leaves -2048, and that happens only when every field
        // was present. If only remainSeconds is missing, the mask is -2048 or 0x400, which is
        // -1024, and the defaults path is taken.
        if (mask0 == -2048) {
            // The casts hold because every field was assigned, and the non-nullable ones would
            // already have thrown on null.
            return HighlightVideo(
                id = id as Int,
                deviceId = deviceId as Int,
                uuid = uuid_ as String,
                title = title as String,
                coverImg = coverImg as String,
                videoURL = videoURL as String,
                deleted = deleted as Int,
                createTime = createTime as Long,
                deviceName = deviceName,
                enabled = enabled as Boolean,
                remainSeconds = remainSeconds as Long
            )
        }

        // The synthetic constructor takes the eleven properties, then an Int bitmask of which ones
        // to default, then a DefaultConstructorMarker.
        val localConstructor: Constructor<HighlightVideo> = this.constructorRef
            ?: HighlightVideo::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // mask0 is passed as that bitmask, so each set bit, counting from 0x1, makes the matching
        // property use its default; the trailing null fills the marker slot.
        return localConstructor.newInstance(
            id,
            deviceId,
            uuid_,
            title,
            coverImg,
            videoURL,
            deleted,
            createTime,
            deviceName,
            enabled,
            remainSeconds,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: HighlightVideo?) {
        // A null value is rejected here, so callers that must write null need to wrap the adapter
        // with nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("deviceId")
        intAdapter.toJson(writer, value.deviceId)
        writer.name("uuid")
        stringAdapter.toJson(writer, value.uuid)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("coverImg")
        stringAdapter.toJson(writer, value.coverImg)
        writer.name("videoURL")
        stringAdapter.toJson(writer, value.videoURL)
        writer.name("deleted")
        intAdapter.toJson(writer, value.deleted)
        writer.name("createTime")
        longAdapter.toJson(writer, value.createTime)
        writer.name("deviceName")
        // deviceName goes through the nullable adapter, so a null value is handed to the writer
        // rather than rejected.
        nullableStringAdapter.toJson(writer, value.deviceName)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("remainSeconds")
        longAdapter.toJson(writer, value.remainSeconds)
        writer.endObject()
    }
}
