/*
 * Carries out settings-screen actions for one device: confirming deletion, leaving a share,
 * opening a cloud service page, and forwarding setting jumps. Every action goes through the app
 * module, which is fetched from TGBusiness the first time any action needs it. The settings info
 * used for jumps is loaded lazily from ObjectBox by device uuid. When no stored record exists, it
 * is built from the device's own fields instead.
 */
package com.ixdevex.icam.feat.device_setting.main.compat

import com.welveto.custom.R
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingActivity
import com.brirolin.base.toolkit.NetworkUtil
import com.brirolin.module.camera.hub.CameraHub
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGToast
import com.tg.appcommon.business.IAppModule
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.bean.DeviceSettingsInfo_
import com.tg.data.helper.ObjectBoxHelper

class SettingCompatHelper(private val activity: DeviceSettingActivity, private val deviceItem: DeviceItem) {

    /**
     * The fallback record is only created in memory, and this code does not save it. An is_online
     * value of 1 gives online true, and any other value gives false.
     */
    private val mDeviceSettingsInfo: DeviceSettingsInfo by lazy {
        ObjectBoxHelper.getDeviceSettingsInfo()
            .query((DeviceSettingsInfo_.uuid.equal(deviceItem.uuid)))
            .build().findFirst()
            ?: DeviceSettingsInfo().apply {
                deviceID = deviceItem.id
                uuid = deviceItem.uuid
                online = deviceItem.is_online == 1
                firmware_id = deviceItem.firmware_id
                timezone = deviceItem.timezone
                deviceStatus = deviceItem.is_open
            }
    }

    private val mAppModuleRoute: IAppModule by lazy { TGBusiness.getAppModule() }

    /**
     * Both confirmation dialogs follow one rule. In local AP connect mode the device is deleted
     * locally with no network check. Otherwise, a missing network shows a toast and skips the
     * server delete.
     */
    fun deleteDevice() {
        TGAlertDialog(activity).builder(com.module.appcommon.R.layout.dialog_custom_style4)
            .setTitle(R.string.delete_device)
            .setMessage(R.string.dialog_delete_device_desc)
            .setPositiveButton(R.string.delete_device_confirm) {
                if (CameraHub.getInstance().isEnableLocalApConnect) {
                    mAppModuleRoute.deleteLocalDevice(activity, deviceItem)
                } else {
                    if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                        TGToast.showToast(R.string.txt_network_anomaly)
                    } else {
                        mAppModuleRoute.deleteServerDevice(activity, deviceItem)
                    }
                }
            }
            .setNegativeButton(activity.getString(R.string.brirolin_cancel)) { }
            .show()
    }

    fun openService(url: String) {
        mAppModuleRoute.openCloudServicePage(activity, deviceItem, url)
    }

    /**
     * The first call here triggers the lazy settings-info lookup. The jumpType and title values
     * are passed through unchanged to the app module.
     */
    fun settingDoJump(jumpType: Int, title: String) {
        mAppModuleRoute.settingHelperDoJump(
            activity, jumpType, mDeviceSettingsInfo, deviceItem, title
        )
    }

    /**
     * Leaving a share uses the same delete calls as deleteDevice. Only the dialog's title, button
     * text and layout differ.
     */
    fun stopSharingDevice() {
        TGAlertDialog(activity).builder()
            .setTitle(R.string.settings_exit_share_confirm)
            .setPositiveButton(R.string.brirolin_confirm) {
                if (CameraHub.getInstance().isEnableLocalApConnect) {
                    mAppModuleRoute.deleteLocalDevice(activity, deviceItem)
                } else {
                    if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                        TGToast.showToast(R.string.txt_network_anomaly)
                    } else {
                        mAppModuleRoute.deleteServerDevice(activity, deviceItem)
                    }
                }
            }
            .setNegativeButton(activity.getString(R.string.brirolin_cancel)) { }
            .show()
    }

}
