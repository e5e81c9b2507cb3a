package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GENERATED CODE: DO NOT EDIT
 */

class PreviewStartInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PreviewStartInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("entryTime", "deviceStatus")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
      emptySet(), "entryTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "deviceStatus")

  @Volatile
  private var constructorRef: Constructor<PreviewStartInfo>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PreviewStartInfo").append(')')
  }

  override fun fromJson(reader: JsonReader): PreviewStartInfo {
    var entryTime: Long? = 0
    var deviceStatus: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          entryTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entryTime",
              "entryTime", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          deviceStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceStatus",
              "deviceStatus", reader)
          mask0 = mask0 and (2.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == -4) {
      return PreviewStartInfo(
          entryTime = entryTime!!,
          deviceStatus = deviceStatus!!
      )
    } else {
      val localConstructor: Constructor<PreviewStartInfo> = this.constructorRef ?:
          PreviewStartInfo::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          entryTime,
          deviceStatus,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PreviewStartInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entryTime")
    longAdapter.toJson(writer, value.entryTime)
    writer.name("deviceStatus")
    stringAdapter.toJson(writer, value.deviceStatus)
    writer.endObject()
  }
}
