package com.brirolin.core.value.added.service

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One service plan on sale; its id is the service_id that createOrder sends. format() reads the
 * raw ability configs into abilities, as Service.format() does.
 */
data class Plan(
    @SerializedName("id")
    var id: Int? = null,

    @SerializedName("abilities")
    var abilityConfigs: Map<String, JsonElement>? = null,

    @Transient
    var abilities: Abilities? = null,
) {
    fun format() {
        abilities = Abilities.from(abilityConfigs)
    }
}
