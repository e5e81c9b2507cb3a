package com.brirolin.feature.video.call.chat.ui

import android.app.Activity
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.visible
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.R
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.data.bean.DeviceItem
import java.util.Locale

/**
 * 修饰组件: 显示 [com.brirolin.feature.video.call.chat.vm.VideoChatDecorationViewModel] 上报的
 * 电量、信号强度、下载速率 (kbps) 与帧率
 */
class VideoChatDecorationUiComponent(
    val activity: Activity,
    val device: DeviceItem,
    val binding: BrirolinActivityDeviceCallBinding,
    val vm: VideoChatComposeViewModel,
) : LifecycleUiComponent(activity) {

    private var batteryPower: Int? = null
    private var signalLevel: Int? = null
    private var speed: Float? = null
    private var frameRate: Int? = null

    override fun onComponentBind() {
        val decoration = vm.decorationViewModel
        decoration.updateBatteryStatus.observe(this) {
            batteryPower = it.second
            render()
        }
        decoration.updateSignalStatus.observe(this) {
            signalLevel = it.second
            render()
        }
        decoration.updateSpeed.observe(this) {
            speed = it
            render()
        }
        decoration.updateFrameRate.observe(this) {
            frameRate = it
            render()
        }
    }

    private fun render() {
        val parts = listOfNotNull(
            batteryPower?.let { "$it%" },
            signalLevel?.let { activity.getString(R.string.video_chat_signal_level, it) },
            speed?.let { String.format(Locale.US, "%.1f kbps", it) },
            frameRate?.let { "$it fps" },
        )
        binding.decorationStatus.text = parts.joinToString("  ")
        if (parts.isEmpty()) binding.decorationStatus.gone() else binding.decorationStatus.visible()
    }
}
