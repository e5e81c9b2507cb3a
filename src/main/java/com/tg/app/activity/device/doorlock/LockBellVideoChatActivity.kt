/*
 * Video call activity for lock bells that swaps in the door-unlock UI component through the base
 * class's component factory.
 */
package com.tg.app.activity.device.doorlock

import android.app.Activity
import com.brirolin.feature.video.call.chat.VideoChatActivity
import com.brirolin.feature.video.call.chat.ui.VideoChatComposeUiComponent
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.data.bean.DeviceItem

class LockBellVideoChatActivity : VideoChatActivity() {
    override fun createViewDelete(
        activity: Activity,
        device: DeviceItem,
        productGroup: Long,
        binding: BrirolinActivityDeviceCallBinding,
        isCall: Boolean,
        extraMap: String
    ): VideoChatComposeUiComponent {
        // extraMap is not forwarded; the lock component passes an empty string to its parent
        // instead.
        return LockVideoChatComposeComposeUiComponent(
            activity, device, productGroup, binding, videoChatComposeViewModel, isCall
        )
    }
}
