/*
 * Controls what the call screen shows before video appears: the device cover image, the
 * placeholder, the loading layout, the closed-video banner and toast tips. On bind it works out a
 * player index for dual-camera devices and, when that index is a real channel, stretches both
 * player views to fill the parent. It then positions the cover and loads it through
 * MediaCoverDisplay. Signals from the view model reload the cover, show tips, hide everything once
 * video renders, and choose between the loading layout and the closed banner while the device
 * connects. The bind-time layout and the cover success callback both read the shared playerIndex,
 * and the hasFeature observer may replace it later.
 */
package com.brirolin.feature.video.call.chat.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.feature.media.play.decoration.MediaCoverDisplay
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.android.TGToast
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper

/**
 * Wait of 100 ms after the first rendered frame before the loading and cover views are hidden.
 */
private const val COVER_DISMISS_DELAY = 100L

class VideoChatLoadingUiComponent(private val activity: Activity, private val device: DeviceItem, private val binding: BrirolinActivityDeviceCallBinding, private val vm: VideoChatComposeViewModel) :
    LifecycleUiComponent(activity) {

    companion object {
        private const val TAG = "_VideoChat_LoadingUiComponent_"
    }

    private var coverDisplay: MediaCoverDisplay? = null
    /**
     * The code treats -1 and -2 alike as "no specific channel"; any other value counts as a
     * channel and switches the layouts to centered, full-parent placement.
     */
    private var playerIndex = -2

    private fun displayTips(tipsRes: Int) {
        // Places the toast at 90% of the player container's height; for example, a 600 px
        // container gives 540 px. If the container is not measured yet (0), half the screen height
        // is used instead.
        var offset = (binding.playerViewContainer.measuredHeight * 0.9).toInt()
        if (offset <= 0) {
            offset = UIUtil.getScreenHeight(activity) / 2
        }
        ui({
            @SuppressLint("ShowToast")
            try {
                val toast = Toast.makeText(TGApplicationBase.getApplication(), tipsRes, Toast.LENGTH_LONG)
                toast.setGravity(Gravity.TOP, 0, offset)
                toast.show()
            } catch (e: Throwable) {
                TGToast.showToast(tipsRes)
            }
        })
    }

    override fun onComponentBind() {
        TGLog.i(TAG, "[onComponentBind] $this")

        val isDualCamera = vm.mediaSourceViewModel.deviceDualCamera
        // Reset on every bind. It stays -2 unless the device is dual-camera.
        playerIndex = -2

        if (isDualCamera) {
            playerIndex = TGBusiness.getAppModule().getPlayerIndex(device.uuid)
        }

        TGLog.i(TAG, "device.image_path = ${device.image_path}, uuid = ${device.uuid}, playerIndex = $playerIndex, isSupportDualCamera = $isDualCamera")

        if (playerIndex != -1 && playerIndex != -2) {
            // Height 0 with top and bottom constrained to the parent makes each player view fill
            // the parent height, so both views overlap the whole area.
            binding.playerView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            binding.subPlayerView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }

        vm.callViewModel.getHasFeature().observe(this) {
            TGLog.i(TAG, "LoadingUiComponent_[hasFeature] = $it")

            if (!it) return@observe
            // A null feature gives -2. A later change here only affects code that reads
            // playerIndex afterwards, such as the cover success callback; the player layouts set
            // above are not redone.
            var index = if (vm.callViewModel.getFeature() == null) -2 else vm.callViewModel.getFeature()!!.videocallchn

            TGLog.i(TAG, "index = $index playerIndex = $playerIndex")
            if (index != playerIndex) {
                playerIndex = index
            }
        }

        binding.videoCover.layoutParams = (binding.videoCover.layoutParams as FrameLayout.LayoutParams).apply {
            // A dual-camera device without a channel puts the main cover at bottom center; every
            // other case centers it.
            gravity = if (!isDualCamera || (playerIndex != -1 && playerIndex != -2)) {
                Gravity.CENTER
            } else {
                Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            }
        }

        coverDisplay = MediaCoverDisplay(activity, binding.videoCover, DeviceItem.createBasicDevice(device), device.image_path).apply {
            callback = object : MediaCoverDisplay.Callback {
                override fun onFailed() {
                    TGLog.i(TAG, "[loadVideoCover][onFailed] retry later")
                    // On a failed load the view model starts its cover timer; this component does
                    // not retry by itself.
                    vm.startCoverLoadTimer()
                }

                override fun onSuccess(bitmap: Bitmap, cached: Boolean) {
                    TGLog.i(TAG, "[loadVideoCover][onSuccess] isSupportDualCamera = $isDualCamera layoutParams = ${binding.subVideoCover.layoutParams}")

                    // Dual-camera only: the same bitmap also goes to subVideoCover at the main
                    // cover's size, placed at top center or centered to match the main cover.
                    if (isDualCamera) {
                        binding.subVideoCover.apply {
                            val layoutParams = binding.subVideoCover.layoutParams as FrameLayout.LayoutParams

                            layoutParams.width = binding.videoCover.layoutParams.width
                            layoutParams.height = binding.videoCover.layoutParams.height
                            layoutParams.gravity = if (playerIndex != -1 && playerIndex != -2) {
                                Gravity.CENTER
                            } else {
                                Gravity.CENTER_HORIZONTAL or Gravity.TOP
                            }

                            this.layoutParams = layoutParams

                            setImageBitmap(bitmap)
                        }
                    }


                    // Stops the cover timer and hides the placeholder on every successful load,
                    // with one camera or two.
                    vm.finishCoverLoadTimer()
                    binding.coverPlaceholder.gone()
                }
            }
        }

        vm.loadVideoCover.observe(this) {
            coverDisplay?.load()
        }

        vm.displayTips.observe(this) {
            displayTips(it)
        }

        vm.mediaSourceViewModel.onVideoRendered.observe(this) {

            // After the delay the loading layout is hidden. The closed banner stays visible only
            // when is_open is 0 and the device is vertical.
            ui({
                binding.loadingLayout.gone()
                when {
                    device.is_open == 0 -> {
                        if (DeviceItemHelper.isVerticalDevice(device)) {
                            binding.llVerticalVideoClose.visible()
                        } else {
                            binding.llVerticalVideoClose.gone()
                        }
                    }
                    else -> binding.llVerticalVideoClose.gone()
                }
                // Pic-lock-bell devices keep their cover visible after video renders.
                if (!DeviceItemHelper.isPicLockBell(device)) {
                    binding.videoCover.gone()
                }
                if (vm.mediaSourceViewModel.deviceDualCamera) {
                    binding.subVideoCover.gone()
                }
                binding.coverPlaceholder.gone()
            }, COVER_DISMISS_DELAY)
        }

        vm.mediaSourceViewModel.onDeviceConnecting.observe(this) {
            TGLog.i(TAG, "LoadingUiComponent_[onDeviceConnecting] isPicLockBell = ${DeviceItemHelper.isPicLockBell(device)} , device.is_open = ${device.is_open}")

            // Pic-lock-bell devices are left unchanged while connecting. For other devices, a
            // vertical device with is_open 0 shows the closed banner instead of the loading
            // layout.
            if (!DeviceItemHelper.isPicLockBell(device)) {
                when {
                    device.is_open == 0 -> {
                        if (DeviceItemHelper.isVerticalDevice(device)) {
                            binding.llVerticalVideoClose.visible()
                            binding.loadingLayout.gone()
                        } else {
                            binding.llVerticalVideoClose.gone()

                            binding.loadingLayout.visible()
                        }
                    }
                    else -> {
                        binding.llVerticalVideoClose.gone()

                        binding.loadingLayout.visible()
                    }
                }
            }
        }

        // The first cover load runs only after all observers and the callback are set up.
        coverDisplay?.load()
    }
}
