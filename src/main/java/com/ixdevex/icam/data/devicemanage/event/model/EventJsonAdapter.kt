/*
 * Converts Event objects to and from JSON objects with mostly snake_case keys using Moshi.
 * fromJson reads each known key into a local variable and throws if a key holds JSON null. It
 * records which of the 33 keys appeared in two bitmasks. If every key was seen it calls Event's
 * constructor directly; otherwise it calls a defaults-filling constructor found by reflection,
 * looked up once and cached. toJson writes all 33 keys through the same two shared delegate
 * adapters, in the same order as the options list.
 */
package com.ixdevex.icam.data.devicemanage.event.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

/**
 * Needs a Moshi instance only to build the delegate adapters. The only state kept between calls is
 * the cached constructor, so one instance can serve many reads and writes.
 */
class EventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Event>() {
  /**
   * selectName returns a position in this list, and that position must match both the when branch
   * in fromJson and the mask bit that branch clears. Inserting, removing or reordering a name
   * shifts every later index. The entries are JSON keys, not Kotlin property names; for example
   * "requestid" feeds the requestId property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "uuid", "start_time",
      "end_time", "tag", "audio_type", "image_path", "thumbnail", "device_id", "nickname", "message",
      "is_body", "is_pay", "start_ts", "ossid", "tag_msg", "tag_name", "message_type", "btn_style",
      "btn_name", "url", "addr", "pos", "msg_id", "requestid", "is_ai_tag", "sub_tag", "tag_icon",
      "category", "subclass", "similarity_degree", "dataType", "desKey")

  /**
   * The empty annotation set means no qualifiers are used, so every String property shares this
   * one adapter. The trailing name is passed to Moshi for its error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Int::class.javaPrimitiveType is the primitive int type. This adapter is shared by is_body,
   * is_pay and dataType.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "isBody")

  @Volatile
  private var constructorRef: Constructor<Event>? = null

  /**
   * The capacity 27 is exactly the output length: "GeneratedJsonAdapter(" is 21 characters,
   * "Event" is 5 and ")" is 1.
   */
  public override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Event").append(')') }

  /**
   * Expects the reader to be at the start of an object. Keys may come in any order, and absent
   * keys are allowed. A repeated key overwrites the earlier value, and its bit stays cleared.
   */
  public override fun fromJson(reader: JsonReader): Event {
    var id: String? = null
    var uuid: String? = null
    var start_time: String? = null
    var end_time: String? = null
    var tag: String? = null
    var audio_type: String? = null
    var image_path: String? = null
    var thumbnail: String? = null
    var device_id: String? = null
    var nickname: String? = null
    var message: String? = null
    // Int locals start at 0 instead of null. When the key is absent, this 0 is still passed to the
    // reflective constructor but replaced there, because its mask bit stays set.
    var is_body: Int = 0
    var is_pay: Int = 0
    var start_ts: String? = null
    var ossid: String? = null
    var tag_msg: String? = null
    var tag_name: String? = null
    var message_type: String? = null
    var btn_style: String? = null
    var btn_name: String? = null
    var url: String? = null
    var addr: String? = null
    var pos: String? = null
    var msg_id: String? = null
    var requestid: String? = null
    var is_ai_tag: String? = null
    var sub_tag: String? = null
    var tag_icon: String? = null
    var category: String? = null
    var subclass: String? = null
    var similarity_degree: String? = null
    var dataType: Int = 0
    var desKey: String? = null
    // A cleared bit marks a property that was present; set bits get the constructor's default.
    var mask0 = -1
    var mask1 = -1
    // Throws if the next token is not the start of an object.
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns -1 for any key not in options, and that case is handled by the last branch.
      when (reader.selectName(options)) {
        0 -> {
          // Each branch follows this pattern. An explicit JSON null throws a JsonDataException
          // that names both the Kotlin property and the JSON key, rather than falling back to a
          // default.
          id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
          // (1 shl 0).inv() is ...11110, so this clears only bit 0. Branch n clears bit n the same
          // way.
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          uuid = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("uuid", "uuid", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          start_time = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("startTime", "start_time", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          end_time = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("endTime", "end_time", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          tag = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tag", "tag", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          audio_type = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("audioType", "audio_type", reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          image_path = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("imagePath", "image_path", reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          thumbnail = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("thumbnail", "thumbnail", reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          device_id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("deviceId", "device_id", reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          nickname = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("nickname", "nickname", reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          message = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("message", "message", reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          // The int adapter reads through the reader's nextInt. A value with a fraction or outside
          // Int range makes the reader throw rather than truncate.
          is_body = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isBody", "is_body", reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          is_pay = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isPay", "is_pay", reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          start_ts = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("startTs", "start_ts", reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          ossid = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("ossid", "ossid", reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          tag_msg = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tagMsg", "tag_msg", reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          tag_name = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tagName", "tag_name", reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          message_type = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("messageType", "message_type", reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          btn_style = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("btnStyle", "btn_style", reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          btn_name = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("btnName", "btn_name", reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
        20 -> {
          url = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("url", "url", reader)
          mask0 = mask0 and (1 shl 20).inv()
        }
        21 -> {
          addr = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("addr", "addr", reader)
          mask0 = mask0 and (1 shl 21).inv()
        }
        22 -> {
          pos = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("pos", "pos", reader)
          mask0 = mask0 and (1 shl 22).inv()
        }
        23 -> {
          msg_id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("msgId", "msg_id", reader)
          mask0 = mask0 and (1 shl 23).inv()
        }
        24 -> {
          requestid = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("requestId", "requestid", reader)
          mask0 = mask0 and (1 shl 24).inv()
        }
        25 -> {
          is_ai_tag = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isAiTag", "is_ai_tag", reader)
          mask0 = mask0 and (1 shl 25).inv()
        }
        26 -> {
          sub_tag = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("subTag", "sub_tag", reader)
          mask0 = mask0 and (1 shl 26).inv()
        }
        27 -> {
          tag_icon = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tagIcon", "tag_icon", reader)
          mask0 = mask0 and (1 shl 27).inv()
        }
        28 -> {
          category = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("category", "category", reader)
          mask0 = mask0 and (1 shl 28).inv()
        }
        29 -> {
          subclass = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("subclass", "subclass", reader)
          mask0 = mask0 and (1 shl 29).inv()
        }
        30 -> {
          similarity_degree = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("similarityDegree", "similarity_degree", reader)
          mask0 = mask0 and (1 shl 30).inv()
        }
        31 -> {
          dataType = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("dataType", "dataType", reader)
          // (1 shl 31) is Int.MIN_VALUE, and its inverse is 0x7FFFFFFF, which clears the sign bit.
          // So mask0 reaches 0 only when all 32 of these keys were seen.
          mask0 = mask0 and (1 shl 31).inv()
        }
        32 -> {
          desKey = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("desKey", "desKey", reader)
          // desKey is bit 0 of mask1. Because mask1 only ever holds -1 or -2, assigning -2 is the
          // same as clearing bit 0.
          mask1 = -2
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including any nested objects or arrays, so the
          // loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace before any Event is built, leaving the reader just past this
    // object for the caller.
    reader.endObject()
    // Requires all 33 keys. For example, JSON missing only "pos" leaves bit 22 set, so mask0 =
    // 4194304 and the code takes the reflective path below.
    if (mask0 == 0 && mask1 == -2) {
      // Every property was present, so no defaults are needed.
      return Event(
          id = id as String,
          uuid = uuid as String,
          startTime = start_time as String,
          endTime = end_time as String,
          tag = tag as String,
          audioType = audio_type as String,
          imagePath = image_path as String,
          thumbnail = thumbnail as String,
          deviceId = device_id as String,
          nickname = nickname as String,
          message = message as String,
          isBody = is_body,
          isPay = is_pay,
          startTs = start_ts as String,
          ossid = ossid as String,
          tagMsg = tag_msg as String,
          tagName = tag_name as String,
          messageType = message_type as String,
          btnStyle = btn_style as String,
          btnName = btn_name as String,
          url = url as String,
          addr = addr as String,
          pos = pos as String,
          msgId = msg_id as String,
          requestId = requestid as String,
          isAiTag = is_ai_tag as String,
          subTag = sub_tag as String,
          tagIcon = tag_icon as String,
          category = category as String,
          subclass = subclass as String,
          similarityDegree = similarity_degree as String,
          dataType = dataType,
          desKey = desKey as String
      )
    }
    // Some properties are missing: use the synthetic constructor that fills in defaults by mask.
    val localConstructor: Constructor<Event> = this.constructorRef ?:
        Event::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java,
            Int::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The arguments follow the parameter list looked up above: the 33 property values in options
    // order, then mask0, mask1, and null for the marker parameter. For each set bit, the Kotlin
    // defaults constructor ignores the passed null or 0 and uses the property's declared default.
    // Reordering either list without the other breaks this call.
    return localConstructor.newInstance(
        id, uuid, start_time, end_time, tag, audio_type, image_path, thumbnail, device_id,
        nickname, message, is_body, is_pay, start_ts, ossid, tag_msg, tag_name, message_type,
        btn_style, btn_name, url, addr, pos, msg_id, requestid, is_ai_tag, sub_tag, tag_icon,
        category, subclass, similarity_degree, dataType, desKey, mask0, mask1, null
    )
  }

  /**
   * A null value throws, as the message says. Every key is written on every call, so output with
   * no JSON-null values reads back through fromJson on the direct-constructor path.
   */
  public override fun toJson(writer: JsonWriter, value_: Event?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each name call must be followed by exactly one value write, or the writer rejects the next
    // name.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("uuid")
    stringAdapter.toJson(writer, value_.uuid)
    writer.name("start_time")
    stringAdapter.toJson(writer, value_.startTime)
    writer.name("end_time")
    stringAdapter.toJson(writer, value_.endTime)
    writer.name("tag")
    stringAdapter.toJson(writer, value_.tag)
    writer.name("audio_type")
    stringAdapter.toJson(writer, value_.audioType)
    writer.name("image_path")
    stringAdapter.toJson(writer, value_.imagePath)
    writer.name("thumbnail")
    stringAdapter.toJson(writer, value_.thumbnail)
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("nickname")
    stringAdapter.toJson(writer, value_.nickname)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("is_body")
    // The same intAdapter handles is_body, is_pay and dataType, so these are written as JSON
    // numbers, matching what fromJson reads.
    intAdapter.toJson(writer, value_.isBody)
    writer.name("is_pay")
    intAdapter.toJson(writer, value_.isPay)
    writer.name("start_ts")
    stringAdapter.toJson(writer, value_.startTs)
    writer.name("ossid")
    stringAdapter.toJson(writer, value_.ossid)
    writer.name("tag_msg")
    stringAdapter.toJson(writer, value_.tagMsg)
    writer.name("tag_name")
    stringAdapter.toJson(writer, value_.tagName)
    writer.name("message_type")
    stringAdapter.toJson(writer, value_.messageType)
    writer.name("btn_style")
    stringAdapter.toJson(writer, value_.btnStyle)
    writer.name("btn_name")
    stringAdapter.toJson(writer, value_.btnName)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("addr")
    stringAdapter.toJson(writer, value_.addr)
    writer.name("pos")
    stringAdapter.toJson(writer, value_.pos)
    writer.name("msg_id")
    stringAdapter.toJson(writer, value_.msgId)
    // The key is all lowercase although the property is requestId. It must stay identical to the
    // options entry for the output to read back.
    writer.name("requestid")
    stringAdapter.toJson(writer, value_.requestId)
    writer.name("is_ai_tag")
    stringAdapter.toJson(writer, value_.isAiTag)
    writer.name("sub_tag")
    stringAdapter.toJson(writer, value_.subTag)
    writer.name("tag_icon")
    stringAdapter.toJson(writer, value_.tagIcon)
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("subclass")
    stringAdapter.toJson(writer, value_.subclass)
    writer.name("similarity_degree")
    stringAdapter.toJson(writer, value_.similarityDegree)
    // dataType and desKey are camelCase keys unlike the rest. Renaming them here without also
    // changing options would make fromJson skip them as unknown names.
    writer.name("dataType")
    intAdapter.toJson(writer, value_.dataType)
    writer.name("desKey")
    stringAdapter.toJson(writer, value_.desKey)
    // Closes the object opened above. Any exception from a delegate adapter before this point
    // leaves the object unclosed in the writer.
    writer.endObject()
  }
}
