/*
 * Holds one shared camera and listener, so callers can connect, send integer IO commands and later
 * unregister. connectCamera must run first, because sendCommand and unregisterCameraListener do
 * nothing until it sets camera.
 */
package com.brirolin.feature.device.query

import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.camera.Camera
import com.tg.data.bean.DeviceItem
import com.tg.data.media.OnICameraListener
import java.nio.ByteBuffer
import java.nio.ByteOrder

object DeviceConnectHelper {

    private var camera: Camera? = null
    private var cameraListener: OnICameraListener? = null

    fun connectCamera(item: DeviceItem?, listener: OnICameraListener) {
        cameraListener = listener
        camera = CameraHub.getInstance().getCamera(item?.uuid ?: "")
        if (camera == null) {
            // When the uuid lookup finds no camera, falls back to one obtained for the basic
            // device built from item.
            camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(item))
        }
        camera?.apply {
            registerICameraListener(listener)
            if (!isConnected) {
                connect()
            }
        }
    }

    fun sendCommand(cmd: Int, value: Int) {
        // The value is sent as 4 little-endian bytes; for example, 258 becomes [2, 1, 0, 0].
        camera?.sendIOCtrl(
            cmd,
            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()
        )
    }

    fun unregisterCameraListener() {
        camera?.unregisterICameraListener(cameraListener)
    }



}
