/*
 * Events sent from the 4G activation screen: banner idle at a position, banner dragging, pause and
 * resume.
 */
package com.tg.app.activity.device.add.activate4g

sealed class Activate4gDeviceViewIntent {
    data class OnBannerIdle(val firstPosition: Int) : Activate4gDeviceViewIntent()

    object OnBannerDragging : Activate4gDeviceViewIntent()

    object OnPause : Activate4gDeviceViewIntent()

    object OnResume : Activate4gDeviceViewIntent()
}
