/*
 * Reads and writes DeviceAbilities as a JSON object with the keys EventSet, Microphone and
 * Profile, passing each value to an adapter obtained from the Moshi instance. fromJson records in
 * a bit mask which keys appeared. When all three are present it calls the primary constructor;
 * otherwise it calls Kotlin's synthetic default-argument constructor through reflection, so
 * missing properties take their declared defaults. That reflected constructor is looked up once
 * and cached. toJson always writes all three keys.
 */
package com.tg.data.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceAbilitiesJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceAbilities>() {
    /**
     * The order of these names fixes the indices returned by selectName: 0 is EventSet, 1 is
     * Microphone and 2 is Profile.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("EventSet", "Microphone",
            "Profile")

    private val listOfListOfStringAdapter: JsonAdapter<List<List<String>>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java, String::class.java)), emptySet(), "eventSet")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "microphone")

    private val deviceAbilitiesProfileAdapter: JsonAdapter<DeviceAbilitiesProfile> =
            moshi.adapter(DeviceAbilitiesProfile::class.java, emptySet(), "profile")

    override fun toString(): String = "GeneratedJsonAdapter(${"DeviceAbilities"})"

    @Volatile
    private var constructorRef: Constructor<DeviceAbilities>? = null

    override fun fromJson(reader: JsonReader): DeviceAbilities {

        // Each cleared bit marks a property read from JSON.
        var mask = -1
        // Null here means not yet read, because an explicit JSON null throws unexpectedNull
        // instead of being stored.
        var eventSet: List<List<String>>? = null
        var microphone: String? = null
        var profile: DeviceAbilitiesProfile? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and its mask bit is simply cleared
            // again.
            when (reader.selectName(options)) {
                0 -> {
                    eventSet = listOfListOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventSet",
                            "EventSet", reader)
                    // Bit 0 stands for eventSet, bit 1 for microphone and bit 2 for profile.
                    mask = mask and 0b1.inv().toInt()
                }
                1 -> {
                    microphone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("microphone",
                            "Microphone", reader)
                    mask = mask and 0b10.inv().toInt()
                }
                2 -> {
                    profile = deviceAbilitiesProfileAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profile",
                            "Profile", reader)
                    mask = mask and 0b100.inv().toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value is skipped as well as the name, so the reader ends up at the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Equality means bits 0 to 2 are all cleared; e.g. if only Microphone was read, mask is
        // ...11111101, which is not ...11111000, so the reflective path is taken.
        if (mask == 0b111.inv()) {

            @Suppress("UNCHECKED_CAST")
            return DeviceAbilities(
                eventSet as List<List<String>>,
                microphone as String,
                profile as DeviceAbilitiesProfile
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: (DeviceAbilities::class.java.getDeclaredConstructor(
                List::class.java,
                String::class.java,
                DeviceAbilitiesProfile::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it })
            return localConstructor.newInstance(
                eventSet,
                microphone,
                profile,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: DeviceAbilities?) {
        if (value == null) {
            // A null value is rejected; writing nullable values needs the adapter wrapped with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("EventSet")
        listOfListOfStringAdapter.toJson(writer, value.eventSet)
        writer.name("Microphone")
        stringAdapter.toJson(writer, value.microphone)
        writer.name("Profile")
        deviceAbilitiesProfileAdapter.toJson(writer, value.profile)
        writer.endObject()
    }
}
