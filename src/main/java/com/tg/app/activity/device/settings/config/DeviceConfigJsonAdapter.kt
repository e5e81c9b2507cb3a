/*
 * Converts DeviceConfig to and from a JSON object with one openForeSight field. Reading records in
 * a bit mask whether the field appeared: if it did, the primary constructor is called directly;
 * otherwise a synthetic defaults constructor, found by reflection once and cached, supplies the
 * Kotlin default. Writing always emits the field.
 */
package com.tg.app.activity.device.settings.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DeviceConfigJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("openForeSight")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "openForeSight")

  /**
   * Volatile so a constructor cached by one thread is visible to others; a race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<DeviceConfig>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DeviceConfig").append(')')
    }

  override fun fromJson(reader: JsonReader): DeviceConfig {
    var openForeSight: Boolean? = false
    // Bit 0 set means openForeSight has not been read; clearing it marks the field as supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws instead of falling back to the default.
          openForeSight = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("openForeSight",
              "openForeSight", reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with bit 0 cleared, meaning the field was read and no default is needed.
    if (mask0 == 0xfffffffe.toInt()) {
      return DeviceConfig(
          openForeSight = openForeSight!!
      )
    } else {
      // A missing field leaves the mask at -1, so the defaults constructor receives the
      // placeholder value, the mask and a marker, and substitutes true.
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<DeviceConfig> =
          this.constructorRef ?:
          DeviceConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          openForeSight,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: DeviceConfig?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("openForeSight")
    booleanAdapter.toJson(writer, value.openForeSight)
    writer.endObject()
  }
}
