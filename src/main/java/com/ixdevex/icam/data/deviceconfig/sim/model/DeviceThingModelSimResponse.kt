/*
 * Receives dual-SIM fields through Gson, and either field is null when its key is missing.
 */
package com.ixdevex.icam.data.deviceconfig.sim.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceThingModelSimResponse(
    @SerializedName("DualSimNum")
    val dualSimNum: Double?,
    @SerializedName("DualSimiccid")
    val dualSimIccid: String?,
) : Parcelable {
    /**
     * toInt truncates toward zero, so 2.0 becomes 2 and a null count stays null.
     */
    val simNumAsInt: Int?
        get() = dualSimNum?.toInt()
}
