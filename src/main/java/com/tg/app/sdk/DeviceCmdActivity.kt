/*
 * Base activity that owns a DeviceFacadeHelper and ties it to the activity lifecycle. The
 * deviceFacade getter returns the helper's facade, creating it on first access for
 * DeviceViewActivity subclasses from mDevice, or from deviceUuid when mDevice is null; other
 * subclasses get null until they call initDeviceFacade. For DeviceViewActivity, camera listener
 * registration follows onResume and onPause, and onDestroy disconnects and removes the facade
 * unless it was pre-connected. Each step writes a StopWall log line with the current connection
 * state.
 */
package com.tg.app.sdk

import android.util.Log
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.activity.base.CameraBaseActivity
import com.tg.data.bean.DeviceItem

abstract class DeviceCmdActivity : CameraBaseActivity() {
    val deviceFacadeHelper = DeviceFacadeHelper()

    val deviceFacade: DeviceFacade?
        get() {
            if (deviceFacadeHelper.getDeviceFacade() != null) {
                return deviceFacadeHelper.getDeviceFacade()
            }
            if (this is DeviceViewActivity) {
                // Copying mDevice to a local lets the null check smart-cast it, so the DeviceItem
                // overload is chosen whenever a device object exists.
                val device = mDevice
                if (device != null) {
                    initDeviceFacade(device)
                } else {
                    initDeviceFacade(deviceUuid)
                }
                return deviceFacadeHelper.getDeviceFacade()
            }
            return null
        }

    var deviceUuid: String = ""

    fun initDeviceFacade(uuid: String) {
        stopWall("initDeviceFacade-start uuid=$uuid")
        deviceFacadeHelper.addDeviceCameraListener(this)
        deviceFacadeHelper.createDeviceFacade(uuid)
        stopWall("initDeviceFacade-end uuid=$uuid")
    }

    fun initDeviceFacade(deviceItem: DeviceItem) {
        val uuid = deviceItem.uuid
        stopWall("initDeviceFacade-start uuid=$uuid, device-aware=true")
        deviceFacadeHelper.addDeviceCameraListener(this)
        // The second argument is true only for DeviceViewActivity subclasses.
        deviceFacadeHelper.createDeviceFacade(deviceItem, this is DeviceViewActivity)
        stopWall("initDeviceFacade-end uuid=$uuid, preConnect=${deviceFacadeHelper.isPreConnectFacade()}")
    }

    open fun connected(): Boolean = deviceFacadeHelper.connected()

    fun connectFacade() {
        deviceFacadeHelper.connect()
    }

    fun disconnectFacade() {
        deviceFacadeHelper.disconnect()
    }

    public override fun onResume() {
        stopWall("onResume-start")
        // Listeners are registered before super.onResume and removed after super.onPause, so they
        // stay attached across the whole resumed period.
        if (this is DeviceViewActivity) {
            registerICameraListener()
        }
        super.onResume()
        stopWall("onResume-end")
    }

    public override fun onPause() {
        stopWall("onPause-start")
        super.onPause()
        if (this is DeviceViewActivity) {
            unregisterICameraListener()
        }
        stopWall("onPause-end")
    }

    public override fun onDestroy() {
        stopWall("onDestroy-start")
        super.onDestroy()
        if (this is DeviceViewActivity) {
            unregisterICameraListener()
            // A pre-connected facade is left connected on destroy; only other facades are
            // disconnected and removed.
            if (!deviceFacadeHelper.isPreConnectFacade()) {
                deviceFacadeHelper.disconnectAndRemove()
            }
        }
        stopWall("onDestroy-end")
    }

    public fun registerICameraListener() {
        stopWall("registerICameraListener-start")
        // The activity adds itself again before registering, because unregisterICameraListener
        // removes it on every pause.
        deviceFacadeHelper.addDeviceCameraListener(this)
        deviceFacadeHelper.registerICameraListener()
        stopWall("registerICameraListener-end")
    }

    public fun unregisterICameraListener() {
        stopWall("unregisterICameraListener-start")
        deviceFacadeHelper.removeDeviceCameraListener(this)
        deviceFacadeHelper.unregisterICameraListener()
        stopWall("unregisterICameraListener-end")
    }

    /**
     * Every call also queries connected() and the facade, so each log line shows the state at that
     * moment.
     */
    private fun stopWall(message: String) {
        Log.d(
            STOP_WALL_TAG,
            "[${this::class.java.simpleName}] $message deviceUuid=$deviceUuid connected=${deviceFacadeHelper.connected()} facade=${deviceFacadeHelper.getDeviceFacade()}"
        )
    }

    companion object {
        const val TAG = "DeviceCmdActivity"
        const val STOP_WALL_TAG = "StopWall"
    }


}
