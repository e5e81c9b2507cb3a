/*
 * Persists one boolean, default true, in its own MMKV file, and all instances share the stored
 * value.
 */
package com.tg.app.activity.device.ui.cameraview

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates

class DeviceCloseDialogLocalConfig {

    private val STORAGE_FILE = "device_close_dialog_config"

    var needHint: Boolean
            by MMKVDelegates("device_close_need_hint", true, STORAGE_FILE)

}
