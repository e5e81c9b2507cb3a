/*
 * Converts DeviceAbilitiesProfile to and from a JSON object with the keys LightSens and NoVideo,
 * using Moshi's String and Int adapters. While reading, a bitmask records which keys arrived. When
 * both are present it calls the primary constructor. Otherwise it uses a reflective defaults
 * constructor that takes the mask, cached in a volatile field. Writing always emits both keys, in
 * that order.
 */
package com.tg.data.bean

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@ExperimentalStdlibApi
class DeviceAbilitiesProfileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceAbilitiesProfile>() {
  /**
   * Index 0 matches LightSens and index 1 matches NoVideo; selectName returns -1 for any other
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("LightSens", "NoVideo")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "lightSens")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "noVideo")

  @Volatile
  private var constructorRef: Constructor<DeviceAbilitiesProfile>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DeviceAbilitiesProfile").append(')') }

  override fun fromJson(reader: JsonReader): DeviceAbilitiesProfile {
    var lightSens: String? = null
    var noVideo: Int? = 0

    // Each set bit marks a parameter still missing: bit 0 is lightSens and bit 1 is noVideo.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here instead of falling back to the property default.
        0 -> { lightSens = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("lightSens", "LightSens", reader)
          mask0 = mask0 and 0xfffffffe.toInt() }
        1 -> { noVideo = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("noVideo", "NoVideo", reader)
          mask0 = mask0 and 0xfffffffd.toInt() }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: reading both keys clears bits 0 and 1, giving 0xfffffffc. With only LightSens the
    // mask stays 0xfffffffe, so the constructor below uses the default for noVideo.
    return if (mask0 == 0xfffffffc.toInt()) {
      DeviceAbilitiesProfile(
        lightSens = lightSens!!,
        noVideo = noVideo!!
      )
    } else {
      val localConstructor: Constructor<DeviceAbilitiesProfile> = this.constructorRef ?:
          DeviceAbilitiesProfile::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
        lightSens,
        noVideo,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: DeviceAbilitiesProfile?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("LightSens")
    stringAdapter.toJson(writer, value.lightSens)
    writer.name("NoVideo")
    intAdapter.toJson(writer, value.noVideo)
    writer.endObject()
  }
}
