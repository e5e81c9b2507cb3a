/*
 * User actions for the trailcam homepage; tag clicks carry the adapter position.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

sealed class TrailcamHomepageViewIntent {
    data class MessageTagItemClick(val position: Int): TrailcamHomepageViewIntent()
}
