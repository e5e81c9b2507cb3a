/*
 * Holds mutable capture and playback flags for a device call, all false by default, with two
 * derived either-or checks.
 */
package com.brirolin.feature.video.call

import kotlin.jvm.JvmField

data class DeviceAbility(
    @JvmField
    var deviceCallEnable: Boolean = false,
    @JvmField
    var voicePlayEnable: Boolean = false,
    @JvmField
    var videoPlayEnable: Boolean = false,
    @JvmField
    var voiceCaptorEnable: Boolean = false,
    @JvmField
    var videoCaptorEnable: Boolean = false,
) {
    /**
     * True when either voice or video capture is enabled. playEnable applies the same rule to
     * playback.
     */
    val captorEnable get() = voiceCaptorEnable || videoCaptorEnable
    val playEnable get() = voicePlayEnable || videoPlayEnable
}
