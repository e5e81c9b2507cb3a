/*
 * Converts DeviceBindResult to and from a JSON object with Moshi. Reading matches each key against
 * a fixed name table, stores the value in a local variable and clears one mask bit per key it
 * sees. The mask then decides between the plain constructor and the reflective defaults
 * constructor, which is looked up once and cached. Writing always emits all five keys.
 */
package com.ixdevex.icam.data.devicemanage.bind.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceBindResultJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceBindResult>() {
    /**
     * The order here matters: selectName returns a name's index in this list, and the indices 0 to
     * 4 are the branches in fromJson, so reordering names means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "iccid", "auth_status",
        "is_notice_free_combo", "uuid")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "deviceId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "iccId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "isNoticeFreeCombo")

    /**
     * This is filled on the first read that lacks a key and reused afterwards. It is volatile so a
     * stored constructor is visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceBindResult>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("DeviceBindResult").append(')')
    }

    override fun fromJson(reader: JsonReader): DeviceBindResult {
        // The two primitive fields start at 0 rather than null because the reflective call passes
        // them to primitive parameters, and their value is ignored whenever the mask asks for the
        // default.
        var deviceId: Long? = 0L
        var iccId: String? = null
        var authStatus: String? = null
        var isNoticeFreeCombo: Int? = 0
        var uuid: String? = null
        // All bits start set, and bits 0 to 4 each stand for one property in options order. A bit
        // still set after parsing means the property takes its default.
        var mask0: Int = -1
        reader.beginObject()
        // If a key repeats, the last value wins, and clearing its bit again changes nothing.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    deviceId = longAdapter.fromJson(reader)
                    // An explicit JSON null is rejected with an error naming both the property and
                    // the JSON key, rather than replaced by the default.
                    if (deviceId == null) {
                        throw Util.unexpectedNull("deviceId", "id", reader)
                    }
                    // This clears bit 0 (value 1), and the later branches clear bits 1 to 4
                    // (values 2, 4, 8 and 16) in the same way.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    iccId = stringAdapter.fromJson(reader)
                    if (iccId == null) {
                        throw Util.unexpectedNull("iccId", "iccid", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    authStatus = stringAdapter.fromJson(reader)
                    if (authStatus == null) {
                        throw Util.unexpectedNull("authStatus", "auth_status", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    isNoticeFreeCombo = intAdapter.fromJson(reader)
                    if (isNoticeFreeCombo == null) {
                        throw Util.unexpectedNull("isNoticeFreeCombo", "is_notice_free_combo",
                            reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    uuid = stringAdapter.fromJson(reader)
                    if (uuid == null) {
                        throw Util.unexpectedNull("uuid", "uuid", reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the low five bits cleared, so it means every key was present and
        // no defaults are needed.
        if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DeviceBindResult(
                deviceId = deviceId!!,
                iccId = iccId!!,
                authStatus = authStatus!!,
                isNoticeFreeCombo = isNoticeFreeCombo!!,
                uuid = uuid!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DeviceBindResult> = this.constructorRef ?:
                    DeviceBindResult::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                            String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // The lookup lists the five property types, then the Int mask and the
                        // marker type, matching the argument order passed to newInstance below.
                        this.constructorRef = it
                    }
            // For example, JSON holding only id and uuid leaves mask 0xffffffee, so bits 1, 2 and
            // 3 make iccId, authStatus and isNoticeFreeCombo take their declared defaults and the
            // null strings passed for them are ignored.
            return localConstructor.newInstance(
                deviceId,
                iccId,
                authStatus,
                isNoticeFreeCombo,
                uuid,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: DeviceBindResult?) {
        // Only non-null values are written, and a nullable use needs the adapter wrapped with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Default values are written like any other, so the output always has all five keys in
        // this fixed order.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.deviceId)
        writer.name("iccid")
        stringAdapter.toJson(writer, value.iccId)
        writer.name("auth_status")
        stringAdapter.toJson(writer, value.authStatus)
        writer.name("is_notice_free_combo")
        intAdapter.toJson(writer, value.isNoticeFreeCombo)
        writer.name("uuid")
        stringAdapter.toJson(writer, value.uuid)
        writer.endObject()
    }
}
