package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GENERATED CODE: DO NOT EDIT
 */

class UiStateJsonAdapter(moshi: Moshi) : JsonAdapter<UiState>() {
  private val options: JsonReader.Options = JsonReader.Options.of("playerStateList")

  private val mutableListOfPlayerStateAdapter: JsonAdapter<MutableList<UiState.PlayerState>> =
      moshi.adapter<MutableList<UiState.PlayerState>>(Types.newParameterizedType(MutableList::class.java,
      UiState.PlayerState::class.java), emptySet(), "playerStateList")

  @Volatile
  private var constructorRef: Constructor<UiState>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("UiState").append(')')
  }

  override fun fromJson(reader: JsonReader): UiState {
    var playerStateList: MutableList<UiState.PlayerState>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          playerStateList = mutableListOfPlayerStateAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("playerStateList", "playerStateList", reader)
          mask0 = mask0 and (1.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == -2) {
      return UiState(
          playerStateList = playerStateList!!
      )
    } else {
      val localConstructor: Constructor<UiState> = this.constructorRef ?:
          UiState::class.java.getDeclaredConstructor(MutableList::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          playerStateList,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UiState?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("playerStateList")
    mutableListOfPlayerStateAdapter.toJson(writer, value.playerStateList)
    writer.endObject()
  }
}
