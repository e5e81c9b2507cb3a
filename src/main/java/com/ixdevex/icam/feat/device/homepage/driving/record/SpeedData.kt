/*
 * Pairs speed text with an icon value; these default to empty text and zero.
 */
package com.ixdevex.icam.feat.device.homepage.driving.record

data class SpeedData(
    val speed: String = "",
    val icon: Int = 0,
)
