/*
 * Holds one GPS reading; Gson maps signalStrength from the signal_strength key.
 */
package com.tg.data.http.entity

import com.google.gson.annotations.SerializedName

data class TrailCamGpsBean(val angle: Int, val latitude: Double, val longitude: Double, @SerializedName("signal_strength")val signalStrength : Int, val time : Long)
