/*
 * App-facing pilot lamp setting that the repository returns and accepts.
 */
package com.ixdevex.icam.data.deviceconfig.pilotlamp.model

data class PilotLampConfig(
    val isOpened: Boolean,
)
