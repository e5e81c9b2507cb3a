/*
 * Wire model that holds the pilot lamp status as a raw integer.
 */
package com.ixdevex.icam.data.deviceconfig.pilotlamp.model

data class InstructPilotLampConfig(
    val status: Int,
)
