/*
 * Binds a device call screen's video area to a media player and keeps the main and sub video views
 * in step with the view model. On bind it picks a channel index (playerIndex) from a stored value
 * and from the call feature's videocallchn. Unless isSupportTumble is set, it builds a
 * MediaPlayCombination, attaches the main and optional sub video to their containers, and wires
 * the screenshot, camera-switch and lens-switch clicks. Observers for feature availability, the
 * selected player and the first rendered frame rewrite playerIndex and call showPlayerView. The
 * lifecycle callbacks then pause, resume or destroy whatever player bind created.
 */
package com.brirolin.feature.video.call.chat.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.welveto.custom.R
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.visible
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant
import com.brirolin.feature.media.play.combine.MediaPlayCombination
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.base.ui.architecture.LifecycleUiComponent
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.appcommon.android.ImageUtils
import com.tg.appcommon.android.LanguageUtils
import com.tg.appcommon.android.PermissionUtil
import com.tg.appcommon.android.ResourcesUtil
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper

/**
 * When isSupportTumble is true, no player is created and the video root, screenshot and
 * lens-switch rows are hidden. The observers and PTZ setup are still registered.
 */
class VideoChatPlayerUiComponent(
    private val activity: Activity,
    private val device: DeviceItem,
    private val binding: BrirolinActivityDeviceCallBinding,
    private val vm: VideoChatComposeViewModel,
    private val isSupportTumble: Boolean
) :
    LifecycleUiComponent(activity) {

    companion object {
        private const val TAG = "_VideoChat_PlayerUiComponent_"
    }

    /**
     * Set only at the end of the non-tumble branch of onComponentBind, after create(). It stays
     * null in tumble mode, so every later use goes through a safe call and does nothing then.
     */
    private var player: MediaPlayCombination? = null

    /**
     * Lens parameter loaded from the app module per device. -1 hides the lens-switch row, and a
     * click toggles it between 0 and 1.
     */
    private var playerType: Float = 0.toFloat()

    /**
     * Holds the last value in 0..1 from the view model's selectedPlayerIndex. It decides whether a
     * screenshot is taken from the main (0) or the sub video; any other value falls to the sub
     * export.
     */
    private var selectedPlayerIndex: Int = 0

    /**
     * -2 means not yet known, and -1 is treated the same way, as both views shown with the
     * selection border. 0 or 1 means only that single view is shown by showPlayerView.
     */
    private var playerIndex: Int = -2

    override fun onComponentBind() {
        val isSupportDualCamera = vm.mediaSourceViewModel.deviceDualCamera
        // Reset on every bind, so a rebind does not inherit the previous session's channel.
        playerIndex = -2


        // Only dual-camera devices read a stored index; other devices keep -2.
        if (isSupportDualCamera) {
            this.playerIndex =
                TGBusiness.getAppModule().getPlayerIndex(device.uuid)
        }
        TGLog.i(
            TAG,
            "[isSupportTumble] = $isSupportTumble" +
                    " [onComponentBind] $this" +
                    " [isSupportDualCamera] = $isSupportDualCamera" +
                    " playerIndex = $playerIndex"
        )
        // Runs whenever feature availability changes. The feature's channel (or -2 without a
        // feature) is stored only if it differs from playerIndex. This is done even for
        // single-camera devices, before the early return below.
        vm.callViewModel.getHasFeature().observe(this) { hasFeature: Boolean ->

            TGLog.i(TAG, "PlayerUiComponent_[hasFeature] = $hasFeature")
            if (hasFeature) {

                val feature = vm.callViewModel.getFeature()
                val index = if (feature != null) feature.videocallchn else -2
                TGLog.i(TAG, "index = $index playerIndex = $playerIndex")
                if (index != playerIndex) {
                    playerIndex = index
                    // The camera-switch controls and the single-view layout below apply only to a
                    // dual-camera device with a real channel.
                    if (!isSupportDualCamera || playerIndex < 0) {
                        return@observe
                    }
                    //手动控制摄像头组件的显示隐藏
                    binding.cameraSwitch.visibility =
                        if (isSupportDualCamera && playerIndex >= 0) View.VISIBLE else View.GONE
                    binding.bottomAnsweredSwitchCameraTv.visibility =
                        if (isSupportDualCamera && playerIndex >= 0 && LanguageUtils.isSimChinese(
                                activity
                            )
                        ) View.VISIBLE else View.GONE

                    //重置大小到约束布局模式
                    if (index >= 0) {
                        // Gives both player views full-parent constraints with height 0 (match
                        // constraints), so whichever one is shown fills the parent area.
                        binding.playerView.layoutParams =
                            ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                0
                            ).apply {
                                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                            }
                        binding.subPlayerView.layoutParams =
                            ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                0
                            ).apply {
                                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                            }

                        // Both containers become full size and centred, replacing the bottom and
                        // top gravities used at creation for the -1/-2 case.
                        binding.playerViewContainer.layoutParams =
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                            )

                        binding.subPlayerViewContainer.layoutParams =
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                            )

                        // The border marks a choice between two visible views, so it is hidden
                        // once a single channel is shown.
                        binding.selectedBorder.visibility = View.GONE

                        binding.videoCover.layoutParams =
                            (binding.videoCover.layoutParams as FrameLayout.LayoutParams).apply {
                                this.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                            }
                        // The sub cover copies the main cover's width and height so both
                        // placeholders match.
                        binding.subVideoCover.layoutParams =
                            (binding.subVideoCover.layoutParams as FrameLayout.LayoutParams).apply {
                                this.width = binding.videoCover.layoutParams.width
                                this.height = binding.videoCover.layoutParams.height
                                this.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                            }
                        // The first child of each container is re-laid-out the same way; the safe
                        // call skips a container that has no child yet.
                        binding.playerViewContainer.getChildAt(0)?.layoutParams =
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                            )

                        binding.subPlayerViewContainer.getChildAt(0)?.layoutParams =
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                            )

                        // Trace: playerIndex 1 before any frame gives 0, so the main view is
                        // shown. After onVideoRendered is true it takes the feature's channel 1,
                        // and the sub view is shown.
                        if (this.playerIndex >= 0) {
                            this.playerIndex =
                                if (vm.mediaSourceViewModel.onVideoRendered.value == true) {
                                    val callChannel =
                                        (if (vm.callViewModel.getFeature() != null) vm.callViewModel.getFeature()!!.videocallchn else -2)
                                    if (callChannel >= 0) callChannel else this.playerIndex
                                } else {
                                    0
                                }
                            showPlayerView()
                        }
                    }
                }
            }
        }

        // Only non-tumble mode creates a player; the else branch just hides the video UI.
        if (!isSupportTumble) {
            val player = MediaPlayCombination(
                activity,
                DeviceItem.createBasicDevice(device),
                vm.mediaSource()
            )

            /**
             * 设置音频输出为语音通话模式
             */
            player.setAudioPlayInCommunicationMode(true)

            /**
             * 音频音量控制（AGC）
             */
            player.setAudioAgcDisable(activity.packageName.contains("buguniao"))

            // A dual-camera device with index -1 or -2 shows both videos, so the main one is
            // pinned to the bottom and the sub one (below) to the top. Every other case centres
            // the video.
            val gravity = if (isSupportDualCamera){
                if(playerIndex == -1 || playerIndex == -2){
                    Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                }else {
                    Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                }
            }else {
                Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            }
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                gravity
            )

            DebuggingAssistant.attach(
                activity,
                binding.textDoorbellRing,
                false
            )

            // The main video goes into the main container; the sub video is attached only for
            // dual-camera devices.
            player.attachMainVideoToView(
                binding.playerViewContainer,
                layoutParams
            )

            if (isSupportDualCamera) {

                val subLayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    if (playerIndex == -1 || playerIndex == -2) Gravity.CENTER_HORIZONTAL or Gravity.TOP else Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                )

                player.attachSubVideoToView(
                    binding.subPlayerViewContainer,
                    subLayoutParams
                )
            }

            // The render, timestamp and source-data listeners from the media source view model are
            // registered before create() is called.
            player.setMediaPlayRenderListener(vm.mediaSourceViewModel.mediaRenderListener)
            player.setMediaPlayTimestampListener(vm.mediaSourceViewModel.mediaPlayTimestampListener)
            player.setMediaSourceDataListener(vm.mediaSourceViewModel.mediaSourceDataListener)
            player.create()

            // Stored only after create(), so the lifecycle callbacks and screenshots act on a
            // created player.
            this@VideoChatPlayerUiComponent.player = player

            binding.llScreenshot.setOnClickListener { screenShotResult() }
            binding.cameraSwitch.setOnClickListener { switchCamera() }

            playerType =
                TGBusiness.getAppModule().getSwitchCameraParam(device)
            TGLog.i(TAG, "uuid = " + device.uuid)
            // -1 hides the lens row. Any other value shows it and is sent to the device at once,
            // so the device matches the saved choice.
            if (playerType.toDouble() == -1.0) gone(binding.llSwitchCamera) else {
                visible(binding.llSwitchCamera)
                vm.camera().set2LensesCmd(playerType)
            }

            // 1 becomes 0 and 0 becomes 1; any other value is left as it is. The result is then
            // sent, saved under the device uuid, and reported to the call view model.
            binding.llSwitchCamera.setOnClickListener {
                if (playerType.toDouble() == 1.0) {
                    playerType = 0.0.toFloat()
                } else if (playerType.toDouble() == 0.0) {
                    playerType = 1.0.toFloat()
                }
                vm.camera().set2LensesCmd(playerType)
                TGBusiness.getAppModule().saveSwitchCameraParam(
                    device.uuid,
                    playerType
                )
                vm.callViewModel.switchDeviceCamera()
            }

            if (isSupportDualCamera) {
                // Initial camera-switch state from the bind-time index. The text label
                // additionally needs a simplified-Chinese locale.
                binding.cameraSwitch.visibility = if (playerIndex >= 0) View.VISIBLE else View.GONE
                binding.bottomAnsweredSwitchCameraTv.visibility =
                    if (playerIndex >= 0 && LanguageUtils.isSimChinese(activity)) View.VISIBLE else View.GONE
                binding.subPlayerView.visibility = View.VISIBLE
                // A tap only reports 0 or 1 to the view model; the visual selection comes back
                // through the selectedPlayerIndex observer below.
                binding.playerView.setOnClickListener { vm.mediaSourceViewModel.onPlayerViewClick(0) }
                binding.subPlayerView.setOnClickListener { vm.mediaSourceViewModel.onPlayerViewClick(1) }
                // The border is re-anchored to the top and bottom of the selected view. Values
                // outside 0..1 are ignored and leave selectedPlayerIndex unchanged.
                vm.mediaSourceViewModel.selectedPlayerIndex.observe(this) { index ->
                    if (index in 0..1) {
                        selectedPlayerIndex = index
                        val firstSelected = index == 0
                        val borderLayoutParam =
                            binding.selectedBorder.layoutParams as ConstraintLayout.LayoutParams
                        borderLayoutParam.topToTop =
                            if (firstSelected) binding.playerView.id else binding.subPlayerView.id
                        borderLayoutParam.bottomToBottom =
                            if (firstSelected) binding.playerView.id else binding.subPlayerView.id
                        binding.selectedBorder.layoutParams = borderLayoutParam
                    }
                }
                //第一帧回调
                vm.mediaSourceViewModel.onVideoRendered.observe(this) {
                    // With a known channel, it prefers the feature's channel when that is 0 or
                    // above. Otherwise it re-reads the channel from the feature; with no feature
                    // that gives -2, and the border is shown over both views.
                    TGLog.i(TAG, "[onVideoRendered] playerIndex = $playerIndex")

                    if (playerIndex >= 0) {
                        val index =
                            (if (vm.callViewModel.getFeature() != null) vm.callViewModel.getFeature()!!.videocallchn else -2)
                        playerIndex = if (index >= 0) index else playerIndex

                        binding.selectedBorder.visibility = View.GONE
                        showPlayerView()
                    } else {
                        playerIndex =
                            if (vm.callViewModel.getFeature() != null) vm.callViewModel.getFeature()!!.videocallchn else -2
                        TGLog.i(TAG, "[onVideoRendered] playerIndex2 = $playerIndex")
                        if (playerIndex == -1 || playerIndex == -2) {
                            binding.selectedBorder.visibility = View.VISIBLE
                        } else {

                            binding.selectedBorder.visibility = View.GONE
                            showPlayerView()
                        }
                    }
                }

                if (playerIndex == -2) { //playerIndex 为 -2 时从设备能力中重新获取，保证UI正确
                    playerIndex =
                        if (vm.callViewModel.getFeature() != null) vm.callViewModel.getFeature()!!.videocallchn else -2
                }

                // Uses the same choice as the feature observer: channel 0 until the first frame
                // has rendered, then the feature's channel if valid.
                if (playerIndex >= 0) {
                    playerIndex =
                        if (vm.mediaSourceViewModel.onVideoRendered.value == true) {
                            val index =
                                (if (vm.callViewModel.getFeature() != null) vm.callViewModel.getFeature()!!.videocallchn else -2)
                            if (index >= 0) index else playerIndex
                        } else {
                            0
                        }
                    showPlayerView()
                }
            } else {
                binding.cameraSwitch.visibility = View.GONE
            }
        }else {
            // In tumble mode the video area and its tools are hidden. The camera switch still
            // depends on the bind-time index.
            gone(binding.playerViewRoot)
            gone(binding.llScreenshot)
            gone(binding.llSwitchCamera)
            binding.cameraSwitch.visibility =
                if (isSupportDualCamera && playerIndex >= 0) View.VISIBLE else View.GONE
            binding.bottomAnsweredSwitchCameraTv.visibility =
                if (isSupportDualCamera && playerIndex >= 0 && LanguageUtils.isSimChinese(
                        activity
                    )
                ) View.VISIBLE else View.GONE
        }

        // Any emission, true or false, reveals the screenshot button, but only in non-tumble mode.
        vm.mediaSourceViewModel.onVideoRendered.observe(this@VideoChatPlayerUiComponent) {
            if (!isSupportTumble) {
                visible(binding.llScreenshot)
            }
        }

        // Vertical devices get the PTZ control in landscape form with its own background. The
        // close button hides the whole PTZ layout.
        if(DeviceItemHelper.isVerticalDevice(device)){
            binding.ptzVerticalDevice.setLandscape(true)
            binding.ptzVerticalDevice.setImageView(R.mipmap.ptz_control_bg_land)
            binding.ptzVerticalDevice.isClickable = true
            binding.ptzControlLayoutClose.setOnClickListener(View.OnClickListener { view: View? ->
                gone(
                    binding.ptzControlLayout
                )
            })
        }
    }

    /**
     * Exports a frame under a generated file name, from the main or sub video according to
     * selectedPlayerIndex. A null result, as when no player exists, counts as a failure. The tip
     * is posted through postValue.
     */
    private fun saveBmp2Gallery() {
        val timeStampString = ImageUtils.getScreenFileName()
        var saveResult: Boolean? = null
        if (selectedPlayerIndex == 0) {
            saveResult = player?.exportMainScreenshot(timeStampString)
        } else {
            saveResult = player?.exportSubScreenshot(timeStampString)
        }
        if (saveResult == true) {
            vm.displayTips.postValue(R.string.picture_saved_successfully)
        } else {
            vm.displayTips.postValue(R.string.picture_saved_failed)
        }
    }

    /**
     * The export runs only inside the storage-permission success callback. The two strings are the
     * title and message shown when permission is missing.
     */
    private fun screenShotResult() {
        val permissionTitle = ResourcesUtil.getString(R.string.no_permission_to_work_with_screenvideo)
        val permissionMsg = ResourcesUtil.getString(R.string.enable_permission_storage)
        val util = PermissionUtil(this.activity)
        util.checkLegacyStoragePermission(
            {
                saveBmp2Gallery()
            },
            permissionTitle,
            permissionMsg
        )

    }

    /**
     * The border is always hidden. Index 0 or 1 shows only that view, and any other index leaves
     * both views' visibility as it was.
     */
    private fun showPlayerView() {
        binding.selectedBorder.visibility = View.GONE
        when (playerIndex) {
            0 -> {
                binding.playerView.visibility = View.VISIBLE
                binding.subPlayerView.visibility = View.GONE
            }
            1 -> {
                binding.playerView.visibility = View.GONE
                binding.subPlayerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 1 becomes 0 and every other value becomes 1. For example, -1 or -2 switches to the sub view.
     * Single-camera devices ignore the tap.
     */
    private fun switchCamera() { //switch 切换
        if (vm.mediaSourceViewModel.deviceDualCamera) {
            playerIndex = if (playerIndex == 1) 0 else 1
            showPlayerView()
        }
    }

    /**
     * Pauses playback; does nothing when no player was created.
     */
    override fun onComponentHidden() {
        TGLog.i(TAG, "[onComponentHidden] $this")
        player?.pause()
    }

    /**
     * Destroys the player; the field is not cleared, so a later bind replaces it.
     */
    override fun onComponentUnbind() {
        TGLog.i(TAG, "[onComponentUnbind] $this")
        player?.destroy()
    }

    /**
     * Resumes playback paused in onComponentHidden, if a player exists.
     */
    override fun onComponentVisible() {
        TGLog.i(TAG, "[onComponentVisible] $this")
        player?.resume()
    }
}
