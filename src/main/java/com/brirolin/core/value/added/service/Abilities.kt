package com.brirolin.core.value.added.service

/**
 * DeviceAbilities
 */
data class Abilities(
    var storage: StorageAbility? = null,
    var ai: AiAbility? = null,
    var traffic: TrafficAbility? = null,
    var smartBox: SmartBoxAbility? = null,
) {
  /**
   * These keys name the ability types. TYPE_TRAFFIC maps to "mobile_data", not "traffic".
   */
  companion object {
    const val TYPE_STORAGE = "storage"
    const val TYPE_AI = "ai"
    const val TYPE_TRAFFIC = "mobile_data"
    const val TYPE_SMART_BOX = "smart_box"
  }
}
