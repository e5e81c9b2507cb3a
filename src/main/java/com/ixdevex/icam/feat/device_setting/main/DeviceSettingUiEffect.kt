/*
 * One-shot events the device settings screen sends to its view: navigation targets, a service page
 * URL, delete or stop-sharing requests keyed by device uuid, and toast messages.
 */
package com.ixdevex.icam.feat.device_setting.main

sealed class DeviceSettingUiEffect {

    object NavShare : DeviceSettingUiEffect()

    object NavInstallGuide : DeviceSettingUiEffect()

    object NavCallSetting : DeviceSettingUiEffect()

    object NavVolumeSetting : DeviceSettingUiEffect()

    object NavRestartDevice : DeviceSettingUiEffect()

    object NavNotificationSetting : DeviceSettingUiEffect()

    object NavMore : DeviceSettingUiEffect()

    data class NavService(val url: String) : DeviceSettingUiEffect()



    object NavVideoRecordManage : DeviceSettingUiEffect()

    object NavDeviceInfo : DeviceSettingUiEffect()

    object NavBatteryManage : DeviceSettingUiEffect()


    data class DeleteDevice(val uuid: String) : DeviceSettingUiEffect()
    data class StopSharing(val uuid: String) : DeviceSettingUiEffect()

    /**
     * A plain class rather than a data class, so two Toasts with the same text are not equal.
     */
    class Toast(val msg: String) : DeviceSettingUiEffect()

}
