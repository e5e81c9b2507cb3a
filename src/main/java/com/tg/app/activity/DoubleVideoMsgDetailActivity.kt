/*
 * Shows a video-message detail screen with up to four player panes and lets the user expand any
 * one of them to landscape full screen and back. A full-screen button records which pane was
 * chosen and requests landscape. onConfigurationChanged then either enlarges that pane, hiding the
 * others and the bars, or restores the portrait layout. Per-pane layout snapshots taken on
 * entering landscape are the shared state that lets portrait undo the enlargement. resizeRootView
 * does the box sizing, letterboxing the video in landscape, then queues a resize of all four
 * renderers.
 */
package com.tg.app.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.welveto.custom.R
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.tg.app.activity.base.BaseVideoMsgActivity
import com.tg.app.activity.base.ViewFinder
import com.tg.app.databinding.ActivityDoubleVideoMsgDetailBinding
import com.tg.appcommon.android.TGLog

/**
 * Takes its layout from the generated binding and its playback state (isLand, videoWidth,
 * videoHeight, totalPlayerHeight, the renderers) from BaseVideoMsgActivity.
 */
class DoubleVideoMsgDetailActivity : BaseVideoMsgActivity<ActivityDoubleVideoMsgDetailBinding>() {
    private var rendered = false
    private var currentRecord: CloudVideoIndex.Record? = null
    private var fullScreenIndex: Int = 0;//全屏时的index
    /**
     * Copies of each pane container's params taken on entering landscape; they stay null in
     * portrait, and restoring them in portrait nulls them again.
     */
    private var fullRootViewLayoutParams1: FrameLayout.LayoutParams? = null
    private var fullRootViewLayoutParams2: FrameLayout.LayoutParams? = null
    private var fullRootViewLayoutParams3: FrameLayout.LayoutParams? = null
    private var fullRootViewLayoutParams4: FrameLayout.LayoutParams? = null


    companion object {
        private const val TAG = "DoubleVideoMsgDetailActivity"
    }

    override fun createViewFinder(): ViewFinder<ActivityDoubleVideoMsgDetailBinding> {
        return DoubleVideoMsgDetailViewFinder
    }

    /**
     * Sets channelNumber before returning the binding, so later visibility checks against
     * channelNumber see 2 unless it is changed afterwards.
     */
    override fun inflateBinding(inflater: LayoutInflater): ActivityDoubleVideoMsgDetailBinding {
        channelNumber = 2
        return ActivityDoubleVideoMsgDetailBinding.inflate(layoutInflater)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature only takes effect if requested before the content view is set, so this
        // has to come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setUpFullScreenListener()
        setUpFunkLinkLayout()
    }

    /**
     * The four listeners differ only in the index they store and the button they hide; the layout
     * work itself happens in onConfigurationChanged once the orientation change arrives.
     */
    private fun setUpFullScreenListener() {
        binding.fullScreenBtn1.setOnClickListener {
            // Taps are ignored until the base class reports a loaded video, so no pane can go full
            // screen without a picture.
            if (!isVideoLoadSuccess) {
                return@setOnClickListener
            }
            //全屏按钮
            fullScreenIndex = 0
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn1.visibility = View.GONE
        }

        binding.fullScreenBtn2.setOnClickListener {
            if (!isVideoLoadSuccess) {
                return@setOnClickListener
            }
            //全屏按钮
            fullScreenIndex = 1
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn2.visibility = View.GONE
        }

        binding.fullScreenBtn3.setOnClickListener {
            if (!isVideoLoadSuccess) {
                return@setOnClickListener
            }
            //全屏按钮
            fullScreenIndex = 2
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn3.visibility = View.GONE
        }

        binding.fullScreenBtn4.setOnClickListener {
            if (!isVideoLoadSuccess) {
                return@setOnClickListener
            }
            //全屏按钮
            fullScreenIndex = 3
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn4.visibility = View.GONE
        }
    }


    /**
     * Runs toggleFullBtnShow, then asks for portrait. On some devices the handler is also run by
     * hand here.
     */
    override fun exitLandscapeMode() {
//横屏时返回的比较专用方法
        toggleFullBtnShow()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The forced call gets a copy of the current configuration with only the orientation set
        // to portrait. If the system later delivers its own portrait change, the restore step
        // finds the snapshots already null and leaves the params alone.
        if (isHuaweiDevice()) {
            //华为设备手动回调竖屏配置
            val newConfig =
                Configuration(resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT }
            onConfigurationChanged(newConfig)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // isLand is read later by resizeRootView, including inside its posted block, so it must be
        // set before any resizing is queued.
        isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        rootScrollView = binding.rootScrollView
        updateScrollViewScrolling(isLand)
        if (isLand) {
            binding.landScapeBackBtn.bringToFront()
            binding.landScapeBackBtn.visibility = View.VISIBLE
            binding.landScapeBackBtn.isEnabled = true
            binding.landScapeBackBtn.isClickable = true
        } else {
            binding.landScapeBackBtn.visibility = View.GONE
            binding.landScapeBackBtn.isEnabled = false
            binding.landScapeBackBtn.isClickable = false
        }
        if (isLand) {
            binding.root.setBackgroundColor(Color.BLACK)
            binding.topLayout.setBackgroundColor(Color.BLACK)
        } else {
            changeBgColor()
            binding.rootScrollView.setBackgroundColor(resources.getColor(R.color.global_customize_fixed_color_light_gray))
            StatusBarUtil.setStatusBarTransparent(this)
        }

        // fullScreenIndex is only ever set to 0 to 3 by the buttons, so the else branch falls back
        // to the first container.
        val selectPlayerContainer = when (fullScreenIndex) {
            0 -> binding.playerContainer1
            1 -> binding.playerContainer2
            2 -> binding.playerContainer3
            3 -> binding.playerContainer4
            else -> binding.playerContainer1
        }

        if (isLand) {
            //横屏
            binding.landScapeBackBtn.bringToFront()

            // Snapshots are taken only once per landscape session. The copies must be made before
            // the chosen container's params are mutated below, because layoutParams returns the
            // live object. Without the copy, the saved value would change along with it.
            if (fullRootViewLayoutParams1 == null) {
                val rawLayoutParams1 = binding.playerContainer1.layoutParams as FrameLayout.LayoutParams
                fullRootViewLayoutParams1 = FrameLayout.LayoutParams(rawLayoutParams1)
                saveLayoutParams(rawLayoutParams1, fullRootViewLayoutParams1!!)

                val rawLayoutParams2 = binding.playerContainer2.layoutParams as FrameLayout.LayoutParams
                fullRootViewLayoutParams2 = FrameLayout.LayoutParams(rawLayoutParams2)
                saveLayoutParams(rawLayoutParams2, fullRootViewLayoutParams2!!)

                val rawLayoutParams3 = binding.playerContainer3.layoutParams as FrameLayout.LayoutParams
                fullRootViewLayoutParams3 = FrameLayout.LayoutParams(rawLayoutParams3)
                saveLayoutParams(rawLayoutParams3, fullRootViewLayoutParams3!!)

                val rawLayoutParams4 = binding.playerContainer4.layoutParams as FrameLayout.LayoutParams
                fullRootViewLayoutParams4 = FrameLayout.LayoutParams(rawLayoutParams4)
                saveLayoutParams(rawLayoutParams4, fullRootViewLayoutParams4!!)
            }

            // The chosen pane first fills its parent; resizeRootView then posts the real
            // letterboxed size.
            val layoutParams = selectPlayerContainer.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.CENTER
            selectPlayerContainer.layoutParams = layoutParams

            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // From API 30 the activity's own display and its real size are used; older versions
            // use the deprecated default display and getSize. The resulting point is the box the
            // video is fitted into.
            val display: Display?
            val point = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = this.display
            } else {
                @Suppress("DEPRECATION")
                display = windowManager.defaultDisplay
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display?.getRealSize(point)
            } else {
                @Suppress("DEPRECATION")
                display?.getSize(point)
            }
            resizeRootView(binding.playerContainerParent, binding.playerRoot, selectPlayerContainer, point.x, point.y)
            binding.topBar.visibility = View.GONE
            // Only the pane whose index matches stays visible; the other three player roots are
            // hidden so the chosen one can take the whole screen.
            binding.playerRoot1.visibility = if (fullScreenIndex == 0) View.VISIBLE else View.GONE
            binding.playerRoot2.visibility = if (fullScreenIndex == 1) View.VISIBLE else View.GONE
            binding.playerRoot3.visibility = if (fullScreenIndex == 2) View.VISIBLE else View.GONE
            binding.playerRoot4.visibility = if (fullScreenIndex == 3) View.VISIBLE else View.GONE
            binding.bottomLayout.visibility = View.GONE

            val params = binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.CENTER
            val layoutParams2 = binding.playerRoot.layoutParams as FrameLayout.LayoutParams
            layoutParams2.gravity = Gravity.CENTER
            binding.playerRoot.layoutParams = layoutParams2

            // The chosen player root sits in a LinearLayout, so its params are cast to
            // LinearLayout.LayoutParams and stretched to fill.
            when (fullScreenIndex) {
                0 -> {
                    val playerParams = binding.playerRoot1.layoutParams as LinearLayout.LayoutParams
                    playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    playerParams.gravity = Gravity.CENTER
                    binding.playerRoot1.layoutParams = playerParams
                }

                1 -> {
                    val playerParams = binding.playerRoot2.layoutParams as LinearLayout.LayoutParams
                    playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    playerParams.gravity = Gravity.CENTER
                    binding.playerRoot2.layoutParams = playerParams
                }

                2 -> {
                    val playerParams = binding.playerRoot3.layoutParams as LinearLayout.LayoutParams
                    playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    playerParams.gravity = Gravity.CENTER
                    binding.playerRoot3.layoutParams = playerParams
                }
                3 -> {
                    val playerParams = binding.playerRoot4.layoutParams as LinearLayout.LayoutParams
                    playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    playerParams.gravity = Gravity.CENTER
                    binding.playerRoot4.layoutParams = playerParams
                }
            }
        } else {
            //竖屏
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Each snapshot is null outside a landscape session, so a portrait change without one
            // keeps the current params.
            if (fullRootViewLayoutParams1 != null) {
                binding.playerContainer1.layoutParams = fullRootViewLayoutParams1
                fullRootViewLayoutParams1 = null
            }
            if (fullRootViewLayoutParams2 != null) {
                binding.playerContainer2.layoutParams = fullRootViewLayoutParams2
                fullRootViewLayoutParams2 = null
            }
            if (fullRootViewLayoutParams3 != null) {
                binding.playerContainer3.layoutParams = fullRootViewLayoutParams3
                fullRootViewLayoutParams3 = null
            }
            if (fullRootViewLayoutParams4 != null) {
                binding.playerContainer4.layoutParams = fullRootViewLayoutParams4
                fullRootViewLayoutParams4 = null
            }
            // In portrait the target box passed in is the video's own size. resizeRootView ignores
            // it for width and uses it only to test whether the video is taller than wide.
            resizeRootView(binding.playerContainerParent, binding.playerRoot, selectPlayerContainer, videoWidth, videoHeight)

            binding.topBar.visibility = View.VISIBLE
            binding.playerRoot1.visibility = View.VISIBLE
            // With channelNumber at 2, roots 1 and 2 show and roots 3 and 4 are gone; root 1 is
            // always shown.
            binding.playerRoot2.visibility = if (channelNumber > 1) View.VISIBLE else View.GONE
            binding.playerRoot3.visibility = if (channelNumber > 2) View.VISIBLE else View.GONE

            binding.playerRoot4.visibility = if (channelNumber > 3) View.VISIBLE else View.GONE

            binding.bottomLayout.visibility = View.VISIBLE

            // The parent and playerRoot are both given the same totalPlayerHeight, so the stacked
            // panes keep one combined height in portrait.
            val finalHeight = totalPlayerHeight
            val rootViewLayoutParams = binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams
            rootViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            rootViewLayoutParams.height = finalHeight
            rootViewLayoutParams.gravity = Gravity.CENTER
            binding.playerContainerParent.layoutParams = rootViewLayoutParams

            val layoutParams2 = binding.playerRoot.layoutParams as FrameLayout.LayoutParams
            layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams2.height = finalHeight
            layoutParams2.gravity = Gravity.CENTER
            binding.playerRoot.layoutParams = layoutParams2

            updatePlayerRootHeights(true)
            // Posting waits until the new params have been laid out, so each renderer resizes
            // against the final view size.
            binding.playerRoot.post {
                deviceMediaRender_1.resize()
                deviceMediaRender_2.resize()
                deviceMediaRender_3.resize()
                deviceMediaRender_4.resize()
            }

        }
    }

    /**
     * Copies size, margins and gravity field by field into the snapshot, so the snapshot stays
     * fixed when the container's live params are edited later.
     */
    private fun saveLayoutParams(
        rawLayoutParams: FrameLayout.LayoutParams,
        layoutParams: FrameLayout.LayoutParams
    ) {
        layoutParams.width = rawLayoutParams.width
        layoutParams.height = rawLayoutParams.height
        layoutParams.leftMargin = rawLayoutParams.leftMargin
        layoutParams.topMargin = rawLayoutParams.topMargin
        layoutParams.rightMargin = rawLayoutParams.rightMargin
        layoutParams.bottomMargin = rawLayoutParams.bottomMargin
        layoutParams.gravity = rawLayoutParams.gravity
    }

    /**
     * The videoWidth and videoHeight parameters shadow the properties of the same name. Inside,
     * this.videoWidth and this.videoHeight are the video's size, while the parameters are the box
     * to fit into: the screen in landscape, the video size in portrait.
     */
    private fun resizeRootView(parentView: View, rootView: View, container: View, videoWidth: Int, videoHeight: Int) {
        TGLog.i("DoubleVideoMsgDetailActivity", "[resizeRootView] isLand = $isLand")
        // The sizing runs after the current pass, so it sees layout params already replaced by
        // onConfigurationChanged.
        parentView.post {
            var finalWidth = videoWidth
            var finalHeight = videoHeight
            val isPortrait = videoWidth <= videoHeight
            // Landscape fits the video inside the box while keeping its aspect. Example: video
            // 1920x1080 (ratio about 1.78) in a 2400x1080 screen (about 2.22). The ratio is not
            // larger, so the width becomes 1080*1.78, about 1920, and the height stays 1080. In a
            // 2000x1200 box (about 1.67) the ratio is larger, so the height becomes 2000/1.78,
            // about 1125.
            if (isLand) {
                val ratio: Double = this.videoWidth.toDouble() / this.videoHeight
                if (ratio > videoWidth.toDouble() / videoHeight) {
                    finalHeight = (finalWidth.toDouble() / ratio).toInt()
                } else {
                    finalWidth = (finalHeight * ratio).toInt()
                }
            } else {
                // Portrait uses the screen width less 20dp. The height is totalPlayerHeight, or a
                // square when the video is at least as tall as it is wide, for example 1080x1920
                // on a 1080px screen.
                finalWidth = UIUtil.getScreenWidth(this) - DimenUtil.dp2px(this, 20f)
                finalHeight = totalPlayerHeight
                if (isPortrait) {
                    finalHeight = finalWidth
                }
            }
            TGLog.i("DoubleVideoMsgDetailActivity", "[resizeRootView] final width = $finalWidth")
            TGLog.i("DoubleVideoMsgDetailActivity", "[resizeRootView] final height = $finalHeight")
            TGLog.i("DoubleVideoMsgDetailActivity", "[resizeRootView] final width2 = " + AppUtil.getScreenWidth(this@DoubleVideoMsgDetailActivity))
            // The parent's params object is changed in place and then assigned to the container as
            // well, so both views share one object from here on.
            parentView.layoutParams.width = finalWidth
            parentView.layoutParams.height = finalHeight
            container.layoutParams = parentView.layoutParams
            // Both orientations give rootView and replayBg the same params object, so the replay
            // background always matches the player root's size.
            if (isLand) {
                val layoutParams = rootView.layoutParams as FrameLayout.LayoutParams?
                layoutParams!!.width = finalWidth
                layoutParams.height = finalHeight
                layoutParams.gravity = Gravity.CENTER
                rootView.layoutParams = layoutParams
                binding.replayBg.layoutParams = layoutParams
            } else {
                val layoutParams = rootView.layoutParams as FrameLayout.LayoutParams?
                layoutParams!!.width = finalWidth
                layoutParams.height = finalHeight
                layoutParams.gravity = Gravity.CENTER
                rootView.layoutParams = layoutParams
                binding.replayBg.layoutParams = layoutParams
            }
        }
        // Queued after the sizing block, so the renderers resize only once the boxes above have
        // their new size.
        binding.playerRoot.post {
            deviceMediaRender_1.resize()
            deviceMediaRender_2.resize()
            deviceMediaRender_3.resize()
            deviceMediaRender_4.resize()
        }
        // Sizes the chosen container right away with the same letterbox fit. The posted block then
        // gives the container the parent's params object, which ends up with the same size in
        // landscape.
        if (isLand) {
            var finalWidth = videoWidth
            var finalHeight = videoHeight
            val ratio: Double = this.videoWidth.toDouble() / this.videoHeight
            if (ratio > videoWidth.toDouble() / videoHeight) {
                finalHeight = (finalWidth.toDouble() / ratio).toInt()
            } else {
                finalWidth = (finalHeight * ratio).toInt()
            }
            // Reassigning a view's own params makes the view lay out again with the new width and
            // height.
            if (fullScreenIndex == 0) {
                binding.playerContainer1.layoutParams.width = finalWidth
                binding.playerContainer1.layoutParams.height = finalHeight
                binding.playerContainer1.layoutParams = binding.playerContainer1.layoutParams
            } else if (fullScreenIndex == 1) {
                binding.playerContainer2.layoutParams.width = finalWidth
                binding.playerContainer2.layoutParams.height = finalHeight
                binding.playerContainer2.layoutParams = binding.playerContainer2.layoutParams
            } else if (fullScreenIndex == 2) {
                binding.playerContainer3.layoutParams.width = finalWidth
                binding.playerContainer3.layoutParams.height = finalHeight
                binding.playerContainer3.layoutParams = binding.playerContainer3.layoutParams
            } else if (fullScreenIndex == 3) {
                binding.playerContainer4.layoutParams.width = finalWidth
                binding.playerContainer4.layoutParams.height = finalHeight
                binding.playerContainer4.layoutParams = binding.playerContainer4.layoutParams
            }
        }
    }


    /**
     * Passes this screen's banner container to the base class's setupRewardAdBanner.
     */
    private fun setUpFunkLinkLayout() {
        setupRewardAdBanner(binding.raldaVoLayout)
    }

}
