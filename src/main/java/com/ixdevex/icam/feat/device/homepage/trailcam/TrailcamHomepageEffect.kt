/*
 * Side effects for the trailcam homepage; Toast carries the message text.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

sealed class TrailcamHomepageEffect {
    data class Toast(val msg: String): TrailcamHomepageEffect()
}
