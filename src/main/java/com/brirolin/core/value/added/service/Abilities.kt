/*
 * Holds a device's optional value-added ability configs and builds them from JSON elements keyed
 * by ability type, decoding each through one shared Gson instance.
 */
package com.brirolin.core.value.added.service

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * DeviceAbilities
 */
data class Abilities(
    var storage: StorageAbility? = null,
    var ai: AiAbility? = null,
    var traffic: TrafficAbility? = null,
    var smartBox: SmartBoxAbility? = null,
) {
  companion object {
    const val TYPE_STORAGE = "storage"
    const val TYPE_AI = "ai"
    /**
     * The traffic ability is read from the key "mobile_data", not "traffic".
     */
    const val TYPE_TRAFFIC = "mobile_data"
    const val TYPE_SMART_BOX = "smart_box"

    private val gson = Gson()

    /** Reads each known ability from its key; unknown keys are left out. Null when there are none. */
    @JvmStatic
    fun from(configs: Map<String, JsonElement>?): Abilities? {
      if (configs.isNullOrEmpty()) return null
      fun <T> read(key: String, clazz: Class<T>): T? =
        configs[key]?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, clazz) }
      return Abilities(
        storage = read(TYPE_STORAGE, StorageAbility::class.java),
        ai = read(TYPE_AI, AiAbility::class.java),
        traffic = read(TYPE_TRAFFIC, TrafficAbility::class.java),
        smartBox = read(TYPE_SMART_BOX, SmartBoxAbility::class.java),
      )
    }
  }
}
