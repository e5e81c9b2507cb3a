/*
 * Gson-mapped AI ability holding algorithm names from the "algorithm" key.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

data class AiAbility(
    @SerializedName("algorithm")
    var algorithm: List<String>?,
)
