/*
 * Turns camera session events from the media-source view model into on-screen status values:
 * battery, signal level, download speed in kbps and frame rate, each published through LiveData.
 * When the device connects, two main-thread loops start. One runs every 10 seconds and sends
 * battery and signal queries to the camera. The other runs every second and samples the speed and
 * frame counters. Device replies arrive as command packets, are read as little-endian ints and
 * posted. Signal, bitrate and frame-rate output are gated by per-device, per-user preference
 * flags, and onUnbind clears the pending callbacks of both loops.
 */
package com.brirolin.feature.video.call.chat.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixdevex.icam.core.common.instruct.TciCmd
import com.zaldefen.helper.BatteryHelper
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.module.base.ui.architecture.LifecycleViewModel
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceTypeHelper

class VideoChatDecorationViewModel(
    private val device: DeviceItem,
    private val mediaSourceViewModel: VideoChatMediaSourceViewModel
) : LifecycleViewModel() {

    companion object {
        private const val TAG = "_VideoChat_DecorationViewModel_"
        /**
         * Battery and signal are re-queried every 10 000 ms, while speed and frame rate are
         * sampled every 1 000 ms, so the counters hold about one second of data when they are
         * read.
         */
        private const val UPDATE_BATTERY_DURATION = 10 * 1000L
        private const val UPDATE_SPEED_DURATION = 1 * 1000L
    }

    // User ID
    private var userId = 0

    // Video Play Frame Rate
    private var frameRate = 0

    // Download Rate (bytes)
    private var speed = 0

    /**
     * Each loop has its own handler, so clearing one loop on a reconnect does not cancel the
     * other.
     */
    private val updateBatteryHandler = mainHandler()
    private val updateSpeedAndFrameRateHandler = mainHandler()

    /**
     * First is the mode int read at offset 0 of the reply, second the power int at offset 4.
     */
    private val _updateBatteryStatus: MutableLiveData<Pair<Int, Int>> = MutableLiveData()
    val updateBatteryStatus: LiveData<Pair<Int, Int>> = _updateBatteryStatus

    /**
     * Pair of network type and signal level, posted only when the level is not -1.
     */
    private val _updateSignalStatus: MutableLiveData<Pair<Int, Int>> = MutableLiveData()
    val updateSignalStatus: LiveData<Pair<Int, Int>> = _updateSignalStatus

    /**
     * Kilobits per second over the last sampling interval.
     */
    private val _updateSpeed: MutableLiveData<Float> = MutableLiveData()
    val updateSpeed: LiveData<Float> = _updateSpeed

    private val _updateFrameRate: MutableLiveData<Int> = MutableLiveData()
    val updateFrameRate: LiveData<Int> = _updateFrameRate

    override fun onBind() {
        TGLog.i(TAG, "[onBind] $this")
        userId = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), "pre_user_id")
        // Each connect event restarts both polling loops, and each loop clears its own handler
        // first, so repeated connects do not stack duplicate callbacks.
        mediaSourceViewModel.onDeviceConnected.observe(this) {
            queryDeviceInfo()
            querySpeedAndFrameRateInfo()
        }
        // 监听设备命令
        mediaSourceViewModel.onReceiveDeviceCommand.observe(this) {
            // Reply packets are routed by command code: 1063 goes to battery parsing and 1065 to
            // signal parsing, and any other code is ignored.
            if (it.first == 1063) {
                onReceiveBatteryInfo(it.second)
            } else if (it.first == 1065) {
                onReceiveSignal(it.second)
            }
        }
        // Only true updates count as a frame, and updateFrameRate reads and zeroes this counter
        // each second, so the value it reads is frames per second.
        mediaSourceViewModel.onVideoPlayUpdated.observe(this) {
            if (it) {
                frameRate++
            }
        }
        // Byte sizes accumulate here until updateSpeed converts them to kbps and zeroes the total.
        mediaSourceViewModel.onVideoSize.observe(this) {
            speed += it
        }
    }

    override fun onUnbind() {
        TGLog.i(TAG, "[onUnbind] $this")
        // Each loop continues only by re-posting itself, so removing the pending callbacks stops
        // both.
        updateBatteryHandler.clear()
        updateSpeedAndFrameRateHandler.clear()
    }

    private fun onReceiveBatteryInfo(nPacketByteArray: ByteArray) {
        // The payload needs at least 8 bytes: a little-endian int at offset 0 for the mode and one
        // at offset 4 for the power.
        val activeType = Packet.byteArrayToInt_Little(nPacketByteArray, 0)
        val power = Packet.byteArrayToInt_Little(nPacketByteArray, 4)
        TGLog.i(TAG, "[onReceiveBatteryInfo] batteryMode = $activeType, batteryPower = $power")
        updateBatteryStatus(activeType, power)
    }

    private fun onReceiveSignal(nPacketByteArray: ByteArray) {
        // The flag key combines the device uuid with userId, so display is enabled per device and
        // per user, and userId must already be loaded by onBind.
        val isSettingsSignal =
            PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "pre_settings_signal_uuid_" + device.uuid + userId)
        // 信号强度
        val signalLevel: Int = Packet.byteArrayToInt_Little(nPacketByteArray, 4)
        // 保存信号强度
        if (signalLevel >= 0 && signalLevel < 101) {
            // Only levels from 0 to 100 are persisted, while the display check below looks only at
            // -1.
            PreferenceUtil.setInt(
                TGApplicationBase.getApplicationContext(),
                device.uuid + "TemperatureHumiditySettingBean_signalLevel",
                signalLevel
            )
        }
        // 信号强度
        if (isSettingsSignal) {
            // 网络类型
            val activeType: Int = Packet.byteArrayToInt_Little(nPacketByteArray, 0)
            TGLog.i(
                TAG,
                "[onReceiveBatteryInfo] activeType = $activeType, signalLevel = $signalLevel"
            )
            // 无信号
            if (signalLevel != -1) {
                updateSignalStatus(activeType, signalLevel)
            }
        }
    }

    private fun queryBatteryStatus() {
        // The request goes out only when battery display is enabled for this device and user, the
        // device attributes mark it as battery-powered, and the camera is connected.
        val isCharging = BatteryHelper.showBattery(userId, device.uuid)
            && DeviceTypeHelper.isBattery(device.attrs)
        if (isCharging && mediaSourceViewModel.camera().isConnected()) {
            mediaSourceViewModel.camera().sendIOCtrl(TciCmd.TCI_CMD_GET_BATTERY_STATUS, byteArrayOf(
                0
            ))
            TGLog.i(TAG, "[queryBatteryStatus] command sent.")
        } else {
            TGLog.i(TAG, "[queryBatteryStatus] not battery device !")
        }
    }

    private fun queryDeviceInfo() {
        // 清除
        updateBatteryHandler.clear()
        // 查询设备电量状态
        queryBatteryStatus()
        // 查询信号强度
        querySignalLevel()
        // 重新开启循环刷新状态
        if (mediaSourceViewModel.camera().isConnected() ) {
            // The loop re-arms only while the camera is connected, and after a disconnect it stays
            // stopped until the next connect event restarts it.
            updateBatteryHandler.postDelayed({
                queryDeviceInfo()
            }, UPDATE_BATTERY_DURATION)
        }
    }

    private fun querySignalLevel() {
        val isSettingsSignal =
            PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "pre_settings_signal_uuid_" + device.uuid + userId)
        if (isSettingsSignal) {
            if(mediaSourceViewModel.camera().isConnected()) {
                mediaSourceViewModel.camera().sendIOCtrl(TciCmd.TCI_CMD_GET_WIFI_SIGNALLEVEL, byteArrayOf(
                    0
                ))
                TGLog.i(TAG, "[querySignalLevel] command sent.")
            } else {
                TGLog.i(TAG, "[querySignalLevel] isConnected !")
            }
        }
    }

    private fun querySpeedAndFrameRateInfo() {
        // 清除
        updateSpeedAndFrameRateHandler.clear()
        // update bitrate
        updateSpeed()
        // update frame rate
        updateFrameRate()
        // 下次更新
        if (mediaSourceViewModel.camera().isConnected()) {
            // 重新开启循环刷新状态
            updateSpeedAndFrameRateHandler.postDelayed({
                querySpeedAndFrameRateInfo()
            }, UPDATE_SPEED_DURATION)
        }
    }

    /**
     * postValue can be called from any thread, and if several posts land before the main thread
     * runs, only the latest value is delivered.
     */
    private fun updateBatteryStatus(activeType: Int, power: Int) {
        _updateBatteryStatus.postValue(Pair(activeType, power))
    }

    private fun updateFrameRate() {
        val isSettingsFrameRate =
            PreferenceUtil.getBoolean(
                TGApplicationBase.getApplicationContext(),
                "pre_settings_frame_rate_uuid_" + device.uuid + userId
            )
        // When the flag is off, the counter is not reset, so it keeps accumulating across ticks.
        if (isSettingsFrameRate) {
            // Calculate Frame Rate
            val rateFrame = frameRate
            // Reset Value
            frameRate = 0
            // Updated Frame Rate
            _updateFrameRate.postValue(rateFrame)
        }
    }

    private fun updateSignalStatus(activeType: Int, signalLevel: Int) {
        _updateSignalStatus.postValue(Pair(activeType, signalLevel))
    }

    private fun updateSpeed() {
        val isSettingsBitRate =
            PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "pre_settings_bitrate_uuid_" + device.uuid + userId)
        if (isSettingsBitRate) {
            // Calculate Rate(kbps)
            // bytes*8 / 1024
            val rateKbps =  speed * 8 / 1024f
            // Reset Value
            speed = 0
            // Updated
            _updateSpeed.postValue(rateKbps)
        }

    }

}
