/*
 * Sealed event type whose Toast case carries a message string.
 */
package com.ixdevex.icam.feat.device.homepage.driving.record

sealed class DrivingRecordHomepageEffect {
    data class Toast(val msg: String) : DrivingRecordHomepageEffect()
}
