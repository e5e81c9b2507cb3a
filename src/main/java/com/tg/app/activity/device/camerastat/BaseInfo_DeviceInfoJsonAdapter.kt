/*
 * Maps BaseInfo.DeviceInfo to and from a JSON object of six string members, all decoded and
 * encoded through one String adapter. fromJson clears one bit of a mask for each key it reads and
 * skips unknown keys. When all six were read, it calls the constructor directly. Otherwise it
 * passes the values and the mask to the defaults constructor, which it finds by reflection and
 * caches in constructorRef. toJson writes every member in options order.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BaseInfo_DeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BaseInfo.DeviceInfo>() {
  /**
   * Position in this list is both the selectName index and the mask bit, from uuid at 0 to
   * deviceType at 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uuid", "p2pId", "iccid",
      "category", "connectionType", "deviceType")

  /**
   * This one String adapter, resolved once, serves all six members.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uuid")

  @Volatile
  private var constructorRef: Constructor<BaseInfo.DeviceInfo>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("BaseInfo.DeviceInfo").append(')')
    }

  override fun fromJson(reader: JsonReader): BaseInfo.DeviceInfo {
    var uuid: String? = null
    var p2pId: String? = null
    var iccid: String? = null
    var category: String? = null
    var connectionType: String? = null
    var deviceType: String? = null
    // For example, a body with only uuid and iccid clears bits 0 and 2, leaving -6 and sending the
    // other four to the defaults constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            uuid = stringAdapter.fromJson(reader)
            // An explicit JSON null throws instead of being treated as a missing key, so it never
            // reaches the defaults path.
            if (uuid == null) {
              throw Util.unexpectedNull("uuid", "uuid", reader)
            }
            mask0 = mask0 and 0xfffffffe.toInt()
          }
        1 -> {
            p2pId = stringAdapter.fromJson(reader)
            if (p2pId == null) {
              throw Util.unexpectedNull("p2pId", "p2pId", reader)
            }
            mask0 = mask0 and 0xfffffffd.toInt()
          }
        2 -> {
            iccid = stringAdapter.fromJson(reader)
            if (iccid == null) {
              throw Util.unexpectedNull("iccid", "iccid", reader)
            }
            mask0 = mask0 and 0xfffffffb.toInt()
          }
        3 -> {
            category = stringAdapter.fromJson(reader)
            if (category == null) {
              throw Util.unexpectedNull("category", "category", reader)
            }
            mask0 = mask0 and 0xfffffff7.toInt()
          }
        4 -> {
            connectionType = stringAdapter.fromJson(reader)
            if (connectionType == null) {
              throw Util.unexpectedNull("connectionType", "connectionType", reader)
            }
            mask0 = mask0 and 0xffffffef.toInt()
          }
        5 -> {
            deviceType = stringAdapter.fromJson(reader)
            if (deviceType == null) {
              throw Util.unexpectedNull("deviceType", "deviceType", reader)
            }
            mask0 = mask0 and 0xffffffdf.toInt()
          }
        -1 -> {
            // Unknown name, skip.
            reader.skipName()
            // Unknown keys are dropped together with their whole value, nested objects included,
            // so extra fields do not break the read.
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // This equals -64 only when all six low bits were cleared, which also guarantees that the
    // non-null assertions below hold.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return BaseInfo.DeviceInfo(
          uuid!!,
          p2pId!!,
          iccid!!,
          category!!,
          connectionType!!,
          deviceType!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (lazily looked up)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<BaseInfo.DeviceInfo> = this.constructorRef ?:
          BaseInfo.DeviceInfo::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Cached after the first lookup, and the volatile field makes it visible to later reads on
        // other threads.
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          uuid,
          p2pId,
          iccid,
          category,
          connectionType,
          deviceType,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: BaseInfo.DeviceInfo?) {
    // Null is rejected, so wrap the adapter with nullSafe() to write JSON null instead.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value.uuid)
    writer.name("p2pId")
    stringAdapter.toJson(writer, value.p2pId)
    writer.name("iccid")
    stringAdapter.toJson(writer, value.iccid)
    writer.name("category")
    stringAdapter.toJson(writer, value.category)
    writer.name("connectionType")
    stringAdapter.toJson(writer, value.connectionType)
    writer.name("deviceType")
    stringAdapter.toJson(writer, value.deviceType)
    writer.endObject()
  }
}
