/*
 * Holds the device's event sets, which Moshi reads from "EventSet", and derives doorbell support
 * from them.
 */
package com.brirolin.feature.video.call

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceAbilities(

    @Json(name = "EventSet")
    val eventSet: List<List<String>> = emptyList(),
) {
    /**
     * Only the first inner list is checked: [["doorbell"],[]] gives true, [[],["doorbell"]] gives
     * false, and an empty outer list gives false.
     */
    val canDoorBell: Boolean
        get() {
            return if (eventSet.isNotEmpty()) {
                eventSet[0].contains("doorbell")
            } else {
                false
            }
        }
}
