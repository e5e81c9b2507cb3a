package com.brirolin.core.value.added.service

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One value-added service bought for a device: its status, what it enables and when it ends.
 * Absent numbers read as 0 so they can be compared directly.
 */
data class Service(
    @SerializedName("status")
    var status: Int? = null,

    /** Raw abilities, keyed by the Abilities.TYPE_* names; format() reads them into abilities. */
    @SerializedName("abilities")
    var abilityConfigs: Map<String, JsonElement>? = null,

    @Transient
    var abilities: Abilities? = null,

    @SerializedName("iccid")
    var iccId: String? = null,

    /** End of the service, UTC seconds. */
    @SerializedName("end")
    var end: Long = 0L,

    /** 1 when the service was free. */
    @SerializedName("is_free")
    var free: Int = 0,
) {
    /** Fills abilities from the raw ability configs. */
    fun format() {
        abilities = Abilities.from(abilityConfigs)
    }
}
