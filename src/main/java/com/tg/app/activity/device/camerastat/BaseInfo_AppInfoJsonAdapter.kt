/*
 * Reads and writes BaseInfo.AppInfo as a JSON object with two string keys and one integer key. One
 * shared String adapter handles both strings, and an Int adapter handles the number. fromJson
 * tracks the keys it reads in a three-bit mask and calls the plain constructor when all three were
 * seen, or else a cached reflective defaults constructor. toJson always writes all three keys.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BaseInfo_AppInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BaseInfo.AppInfo>() {
  /**
   * The indexes 0 to 2 from selectName map to packageName, appVersion and sdkVersion, and to mask
   * bits 0 to 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("packageName", "appVersion",
      "sdkVersion")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "packageName")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "sdkVersion")

  @Volatile
  private var constructorRef: Constructor<BaseInfo.AppInfo>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("BaseInfo.AppInfo").append(')')
    }

  override fun fromJson(reader: JsonReader): BaseInfo.AppInfo {
    var packageName: String? = null
    var appVersion: String? = null
    // Starts at 0 rather than null, so the reflective call below can unbox it into the primitive
    // int parameter when the key is missing. The still-set mask bit then tells the constructor to
    // ignore the value.
    var sdkVersion: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            packageName = stringAdapter.fromJson(reader)
            if (packageName == null) {
              throw Util.unexpectedNull("packageName", "packageName", reader)
            }
            mask0 = mask0 and 0xfffffffe.toInt()
          }
        1 -> {
            appVersion = stringAdapter.fromJson(reader)
            if (appVersion == null) {
              throw Util.unexpectedNull("appVersion", "appVersion", reader)
            }
            mask0 = mask0 and 0xfffffffd.toInt()
          }
        2 -> {
            sdkVersion = intAdapter.fromJson(reader)
            if (sdkVersion == null) {
              throw Util.unexpectedNull("sdkVersion", "sdkVersion", reader)
            }
            mask0 = mask0 and 0xfffffffb.toInt()
          }
        -1 -> {
            // Unknown name, skip.
            reader.skipName()
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // -8 is the mask with bits 0 to 2 cleared, which means all three keys were present.
    if (mask0 == -8) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return BaseInfo.AppInfo(
          packageName!!,
          appVersion!!,
          sdkVersion!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (lazily looked up)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<BaseInfo.AppInfo> = this.constructorRef ?:
          BaseInfo.AppInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // When sdkVersion is absent, this call passes 0 and a mask whose bit 2 is still set. The
      // mask is -4 when both strings were read.
      return localConstructor.newInstance(
          packageName,
          appVersion,
          sdkVersion,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: BaseInfo.AppInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("packageName")
    stringAdapter.toJson(writer, value.packageName)
    writer.name("appVersion")
    stringAdapter.toJson(writer, value.appVersion)
    writer.name("sdkVersion")
    intAdapter.toJson(writer, value.sdkVersion)
    writer.endObject()
  }
}
