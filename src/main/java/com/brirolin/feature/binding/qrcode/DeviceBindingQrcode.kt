/*
 * Checks the input and renders a binding configuration string as a QR bitmap through
 * DeviceWiFiConfiguration.createQrCode. It logs and returns null for an empty string or for a
 * non-positive width or height.
 */
package com.brirolin.feature.binding.qrcode

import android.graphics.Bitmap
import android.text.TextUtils

import com.brirolin.module.add.wifi.DeviceWiFiConfiguration
import com.tg.appcommon.android.TGLog

object DeviceBindingQrcode {
    @JvmStatic
    fun create(deviceBindingConfiguration: String, width: Int, height: Int): Bitmap? {
        if (TextUtils.isEmpty(deviceBindingConfiguration) || width <= 0 || height <= 0) {
            TGLog.e(
                "DeviceBindingQrcode",
                "[create] invalid params, deviceBindingConfiguration = $deviceBindingConfiguration , width = $width , height = $height"
            )
            // Bad input never throws, so callers must handle a null bitmap.
            return null
        }
        return DeviceWiFiConfiguration.createQrCode(deviceBindingConfiguration, width, height)
    }
}
