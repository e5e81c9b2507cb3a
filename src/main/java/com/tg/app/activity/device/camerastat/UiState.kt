/*
 * Holds a growable list of player time and code entries, converted to and from JSON by generated
 * Moshi adapters.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UiState(val playerStateList: MutableList<PlayerState> = mutableListOf(),) {

    /**
     * A missing time or code key in JSON keeps -1.
     */
    @JsonClass(generateAdapter = true)
    data class PlayerState(
        val time: Long = -1,
        val code: Int = -1,
    )
}
