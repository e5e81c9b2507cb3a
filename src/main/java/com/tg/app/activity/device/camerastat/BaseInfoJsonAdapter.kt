/*
 * Converts a BaseInfo to and from a JSON object with six nested members, handing each member to
 * the Moshi adapter for its type. Reading walks the object key by key, keeps each decoded part in
 * a local and clears one bit of a mask for each key it sees. The mask then decides between the
 * plain constructor and the Kotlin defaults constructor, which is looked up once by reflection and
 * cached. Writing emits all six keys in a fixed order.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BaseInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BaseInfo>() {
  /**
   * The order of this list fixes the indexes that selectName returns in fromJson, from 0 for
   * userInfo to 5 for sessionInfo. Reordering it means renumbering the when branches and the mask
   * bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userInfo", "deviceInfo",
      "appInfo", "phoneInfo", "locationInfo", "sessionInfo")

  /**
   * Each nested adapter is resolved once, with no qualifier annotations, so a read does not look
   * it up again.
   */
  private val userInfoAdapter: JsonAdapter<BaseInfo.UserInfo> = moshi.adapter(BaseInfo.UserInfo::class.java, emptySet(),
      "userInfo")

  private val deviceInfoAdapter: JsonAdapter<BaseInfo.DeviceInfo> =
      moshi.adapter(BaseInfo.DeviceInfo::class.java, emptySet(), "deviceInfo")

  private val appInfoAdapter: JsonAdapter<BaseInfo.AppInfo> = moshi.adapter(BaseInfo.AppInfo::class.java,
      emptySet(), "appInfo")

  private val phoneInfoAdapter: JsonAdapter<BaseInfo.PhoneInfo> =
      moshi.adapter(BaseInfo.PhoneInfo::class.java, emptySet(), "phoneInfo")

  private val locationInfoAdapter: JsonAdapter<BaseInfo.LocationInfo> =
      moshi.adapter(BaseInfo.LocationInfo::class.java, emptySet(), "locationInfo")

  private val sessionInfoAdapter: JsonAdapter<BaseInfo.SessionInfo> =
      moshi.adapter(BaseInfo.SessionInfo::class.java, emptySet(), "sessionInfo")

  @Volatile
  private var constructorRef: Constructor<BaseInfo>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("BaseInfo").append(')')
    }

  override fun fromJson(reader: JsonReader): BaseInfo {
    var userInfo: BaseInfo.UserInfo? = null
    var deviceInfo: BaseInfo.DeviceInfo? = null
    var appInfo: BaseInfo.AppInfo? = null
    var phoneInfo: BaseInfo.PhoneInfo? = null
    var locationInfo: BaseInfo.LocationInfo? = null
    var sessionInfo: BaseInfo.SessionInfo? = null
    // Starts with all bits set, and bit n is cleared when the key at options index n is read. A
    // bit that stays set marks a parameter left to its default, so reading only userInfo and
    // appInfo leaves the low six bits as 111010.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            userInfo = userInfoAdapter.fromJson(reader)
            // A JSON null for a present key fails the read through Util.unexpectedNull instead of
            // falling back to the default. A repeated key just overwrites the earlier value.
            if (userInfo == null) {
              throw Util.unexpectedNull("userInfo", "userInfo", reader)
            }
            mask0 = mask0 and 0xfffffffe.toInt()
          }
        1 -> {
            deviceInfo = deviceInfoAdapter.fromJson(reader)
            if (deviceInfo == null) {
              throw Util.unexpectedNull("deviceInfo", "deviceInfo", reader)
            }
            mask0 = mask0 and 0xfffffffd.toInt()
          }
        2 -> {
            appInfo = appInfoAdapter.fromJson(reader)
            if (appInfo == null) {
              throw Util.unexpectedNull("appInfo", "appInfo", reader)
            }
            mask0 = mask0 and 0xfffffffb.toInt()
          }
        3 -> {
            phoneInfo = phoneInfoAdapter.fromJson(reader)
            if (phoneInfo == null) {
              throw Util.unexpectedNull("phoneInfo", "phoneInfo", reader)
            }
            mask0 = mask0 and 0xfffffff7.toInt()
          }
        4 -> {
            locationInfo = locationInfoAdapter.fromJson(reader)
            if (locationInfo == null) {
              throw Util.unexpectedNull("locationInfo", "locationInfo", reader)
            }
            mask0 = mask0 and 0xffffffef.toInt()
          }
        5 -> {
            sessionInfo = sessionInfoAdapter.fromJson(reader)
            if (sessionInfo == null) {
              throw Util.unexpectedNull("sessionInfo", "sessionInfo", reader)
            }
            mask0 = mask0 and 0xffffffdf.toInt()
          }
        -1 -> {
            // Unknown name, skip.
            reader.skipName()
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // 0xffffffc0 has only the low six bits clear, so every key was read and every local is
    // non-null. The direct call then avoids reflection.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return BaseInfo(
          userInfo!!,
          deviceInfo!!,
          appInfo!!,
          phoneInfo!!,
          locationInfo!!,
          sessionInfo!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (lazily looked up)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<BaseInfo> = this.constructorRef ?:
          BaseInfo::class.java.getDeclaredConstructor(BaseInfo.UserInfo::class.java,
          BaseInfo.DeviceInfo::class.java, BaseInfo.AppInfo::class.java,
          BaseInfo.PhoneInfo::class.java, BaseInfo.LocationInfo::class.java,
          BaseInfo.SessionInfo::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Missing members are passed as null together with the mask, whose set bits tell the
      // defaults constructor which parameters to fill itself. The trailing null fills the
      // DefaultConstructorMarker slot.
      return localConstructor.newInstance(
          userInfo,
          deviceInfo,
          appInfo,
          phoneInfo,
          locationInfo,
          sessionInfo,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: BaseInfo?) {
    // Null input throws instead of writing JSON null, so callers must wrap the adapter with
    // nullSafe() for that.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All six keys are always written, in options order, each through its nested adapter.
    writer.beginObject()
    writer.name("userInfo")
    userInfoAdapter.toJson(writer, value.userInfo)
    writer.name("deviceInfo")
    deviceInfoAdapter.toJson(writer, value.deviceInfo)
    writer.name("appInfo")
    appInfoAdapter.toJson(writer, value.appInfo)
    writer.name("phoneInfo")
    phoneInfoAdapter.toJson(writer, value.phoneInfo)
    writer.name("locationInfo")
    locationInfoAdapter.toJson(writer, value.locationInfo)
    writer.name("sessionInfo")
    sessionInfoAdapter.toJson(writer, value.sessionInfo)
    writer.endObject()
  }
}
