/*
 * Holds a device location response that Gson fills from the JSON keys lat, lng and speed as Double
 * values.
 */
package com.brirolin.feature.data.structure

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class DeviceLocationResp(
    @SerializedName("lat")
    var latitude: Double,

    @SerializedName("lng")
    var longitude: Double,

    @SerializedName("speed")
    var speed: Double,
)
