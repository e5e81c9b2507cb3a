/*
 * Maps between the wire status integer and the app-facing flag using the imported parse and toInt
 * helpers.
 */
package com.ixdevex.icam.data.deviceconfig.pilotlamp.model

import com.ixdevex.icam.core.common.util.parse
import com.ixdevex.icam.core.common.util.toInt

fun InstructPilotLampConfig.toExternal() = PilotLampConfig(
    isOpened = Boolean.parse(status)
)

fun PilotLampConfig.toInstruct() = InstructPilotLampConfig(
    status = isOpened.toInt()
)
