/*
 * Holds the "supported_smart_box" JSON string array, which may be null.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

data class SmartBoxAbility(
    @SerializedName("supported_smart_box")
    var supported: List<String>?
)
