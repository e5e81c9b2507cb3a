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

class UiState_PlayerStateJsonAdapter(moshi: Moshi) : JsonAdapter<UiState.PlayerState>() {
  private val options: JsonReader.Options = JsonReader.Options.of("time", "code")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
      emptySet(), "time")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "code")

  @Volatile
  private var constructorRef: Constructor<UiState.PlayerState>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("UiState.PlayerState").append(')')
  }

  override fun fromJson(reader: JsonReader): UiState.PlayerState {
    var time: Long? = 0
    var code: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          time = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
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
      return UiState.PlayerState(
          time = time!!,
          code = code!!
      )
    } else {
      val localConstructor: Constructor<UiState.PlayerState> = this.constructorRef ?:
          UiState.PlayerState::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          time,
          code,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UiState.PlayerState?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("time")
    longAdapter.toJson(writer, value.time)
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.endObject()
  }
}
