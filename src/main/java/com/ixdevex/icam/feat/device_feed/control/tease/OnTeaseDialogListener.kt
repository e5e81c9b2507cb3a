package com.ixdevex.icam.feat.device_feed.control.tease

/**
 * Clicks and PTZ commands of [TeaseDialog]; the feeder control fragments send them to the device.
 */
interface OnTeaseDialogListener {
    fun onLaserOnOffClick()
    fun onShakeClick()
    fun onCircleClick()
    fun onPtzShortCmd(direction: Int)
    fun onPtzLongCmd(direction: Int)
    fun onPtzStopCmd()
    fun onPtzReset()
}
