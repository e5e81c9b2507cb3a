/*
 * Holds a SIM's ICCID and carrier identifier, each empty by default.
 */
package com.ixdevex.icam.data.deviceconfig.sim.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceSimInfo(
    val iccId: String = "",
    val carrierIdentifier: String = ""
) : Parcelable
