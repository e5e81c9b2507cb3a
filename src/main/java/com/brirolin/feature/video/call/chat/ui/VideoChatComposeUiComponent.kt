/*
 * Builds the video call screen from four child UI components that share one view binding and view
 * model. It also turns view model signals into finishing the activity, either at once or after a
 * delay, and into showing or cancelling a background notification. On bind it pads the root below
 * the status bar and registers its observers. It then creates and binds the children in a fixed
 * order: player, loading, control, decoration. Only the control child is kept, so that media
 * capture pause and resume can be forwarded to it.
 */
package com.brirolin.feature.video.call.chat.ui

import android.app.Activity
import com.brirolin.base.toolkit.DisplayUtils
import com.brirolin.base.toolkit.ui
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.feature.video.call.notification.DeviceCallBackgroundNotification
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem

/**
 * Delay in milliseconds (2000) before the activity finishes when finishActivityWithDelay emits.
 */
private const val AUTO_FINISH_TIMEOUT_SHOW_DELAY = 2 * 1000L

open class VideoChatComposeUiComponent(
    val activity: Activity,
    val device: DeviceItem,
    val requestMoment: Long,
    val binding: BrirolinActivityDeviceCallBinding,
    val vm: VideoChatComposeViewModel,
    private val isSupportTumble: Boolean,
    private val extraMap: String,
) : LifecycleUiComponent(activity)
{
    companion object {
        const val TAG = "_VideoChat_VideoChatUiComponent_"
    }

    /**
     * Stays null until onComponentBind creates the children, so pauseMediaCapture and
     * resumeMediaCapture do nothing before bind.
     */
    private var videoChatControlUiComponent: VideoChatControlUiComponent? = null


    private fun bindChildViewDelegates() {
        val playerViewDelegate =
            VideoChatPlayerUiComponent(activity, device, binding, vm, isSupportTumble)
        bindUiComponent(playerViewDelegate)

        val loadingViewDelegate =
            VideoChatLoadingUiComponent(activity, device, binding, vm)
        bindUiComponent(loadingViewDelegate)

        videoChatControlUiComponent =
            VideoChatControlUiComponent(
                activity,
                device,
                requestMoment,
                binding,
                vm,
                isSupportTumble,
                extraMap,
            )
        // Bound after the player and loading children and before the decoration child.
        bindUiComponent(videoChatControlUiComponent!!)

        val tumbleViewDelegate =
            VideoChatDecorationUiComponent(activity, device, binding, vm)
        bindUiComponent(tumbleViewDelegate)
    }

    override fun onComponentBind() {
        TGLog.i(TAG, "[onComponentBind] activity = $activity, instance = $this, requestMoment = $requestMoment")
        // Sets the top padding to the status bar height so the content starts below the status
        // bar.
        binding.videoChatRoot.setPadding(0, DisplayUtils.statusBarHeight(activity),
            0, 0
        )

        vm.finishActivity.observe(this) {
            activity.finish()
        }

        vm.finishActivityWithDelay.observe(this) {
            // Posts the finish through ui with the 2000 ms delay instead of finishing immediately.
            ui({ activity.finish() }, AUTO_FINISH_TIMEOUT_SHOW_DELAY)
        }

        vm.displayBackgroundNotification.observe(this) {
            // The notification is shown only for a true value while the activity is not finishing;
            // false, null or a finishing activity all cancel it, so no notification outlives a
            // closing screen.
            if (it == true && !activity.isFinishing) {
                DeviceCallBackgroundNotification.showNotification(activity, device.name)
            }
            else {
                DeviceCallBackgroundNotification.cancelNotification(activity)
            }
        }

        // Children are bound only after this component's own observers are registered.
        bindChildViewDelegates()
    }

    fun pauseMediaCapture() {
        videoChatControlUiComponent?.pauseMediaCapture()
    }

    fun resumeMediaCapture() {
        videoChatControlUiComponent?.resumeMediaCapture()
    }
}
