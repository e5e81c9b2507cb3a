/*
 * Decides once, while the object is built, which entries of the device settings menu are shown for
 * one device, and the flags do not change after that. The device's feature record comes from the
 * local store, or is derived from the device itself when the store has none. The flags combine
 * that record with ownership, CameraHub's local AP connect flag and the app module.
 */
package com.ixdevex.icam.feat.device_setting.main

import com.brirolin.module.camera.hub.CameraHub
import com.tg.appcommon.business.IAppModule
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceFeatureObjectBox
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceFeatureHelper
import com.tg.data.helper.DeviceItemHelper

class SettingMenuDisplayConfig(device: DeviceItem) {
    val shareDisplay: Boolean
    val serverListDisplay: Boolean
    val batteryManageDisplay: Boolean
    val recordVideoManageDisplay: Boolean
    val installGuideDisplay: Boolean
    val volumeSettingDisplay: Boolean

    private val deviceFeature: DeviceFeature
    private val appModule: IAppModule
    private val isOwner: Boolean

    init {
        appModule = TGBusiness.getAppModule()
        deviceFeature =
            DeviceFeatureObjectBox.queryDeviceFeature(device.uuid) ?: DeviceFeatureHelper.getDeviceFeatureByDevice(
                device
            )
        // A shared device counts as not owned, so share, battery, recording and volume entries all
        // become false for it.
        isOwner = !device.isShare()
        shareDisplay =
            isOwner && !CameraHub.getInstance().isEnableLocalApConnect() && appModule.isThirdPartyApp
        serverListDisplay = true

        batteryManageDisplay = isOwner
        recordVideoManageDisplay = isOwner
        installGuideDisplay = true

        volumeSettingDisplay = !DeviceItemHelper.isLockBell(device) && isOwner
                && !DeviceItemHelper.isPassiveDoorBellDevice(device)
                && (deviceFeature.supportSpeakerTune || DeviceFeatureHelper.isSupportMicrophoneSetting(
            deviceFeature
        ))

    }
}
