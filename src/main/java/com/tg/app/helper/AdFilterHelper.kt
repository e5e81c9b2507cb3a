package com.tg.app.helper

import android.app.Activity
import com.tg.appcommon.android.TGLog

/**
 * Decides where a hot-start ad may not cover the screen: while the user watches or talks to a
 * device, adds a device, pays, or the app is still launching.
 */
object AdFilterHelper {
    /** Screens (by class name prefix) that an ad must not interrupt. */
    private val blockedScreens = listOf(
        "com.tg.app.activity.device.CameraViewActivity",
        "com.tg.app.sdk.DeviceViewActivity",
        "com.tg.app.activity.device.LockBellViewActivity",
        "com.tg.app.activity.device.MultiPlayerActivity",
        "com.brirolin.feature.video.call.",
        "com.tg.app.activity.device.add.",
        "com.tg.app.activity.CloudServiceActivity",
        "com.ixdevex.icam.feat.launch.",
    )

    @JvmStatic
    fun isHotSplashBlocked(activity: Activity?, tag: String): Boolean {
        val name = activity?.javaClass?.name ?: return true
        val blocked = blockedScreens.any { name.startsWith(it) }
        if (blocked) {
            TGLog.i(tag, "[AdFilterHelper] hot ad blocked on $name")
        }
        return blocked
    }

    /**
     * Whether a hot-start ad can show over this screen: none is blocked here and one is enabled. Only then does the
     * overlay that covers the screen until the ad shows go up, as the ad's flow is what takes it down.
     */
    fun isCanShowHotAd(activity: Activity?, tag: String): Boolean =
        activity != null && !isHotSplashBlocked(activity, tag) && AdHelper.getInstance().isHotSplashEnable(activity)
}
