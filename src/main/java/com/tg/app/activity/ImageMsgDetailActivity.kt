/*
 * Shows an image message inside a player-style container and switches it between a portrait card
 * layout and a landscape full-screen layout. The full-screen button only requests landscape
 * orientation, and onConfigurationChanged then does the layout work: it resizes the containers
 * through resizeRootView, toggles the window's full-screen flag and shows or hides the surrounding
 * views. Before the first landscape layout, playerContainer1's layout params are saved in
 * fullRootViewLayoutParams1. The portrait branch puts them back and clears the field, so the two
 * branches must alternate for each saved copy to be restored. exitLandscapeMode reverses the
 * switch by requesting portrait orientation.
 */
package com.tg.app.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.welveto.custom.R
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.tg.app.activity.base.BaseImageMsgActivity
import com.tg.app.activity.base.ImageViewFinder
import com.tg.app.databinding.ActivityImageMsgDetailBinding
import com.tg.app.helper.SplicedStreamLayout
import com.tg.appcommon.android.TGLog
import com.tg.data.helper.DeviceItemHelper

/**
 * @description: 图片消息详情展示Activity
 */
class ImageMsgDetailActivity : BaseImageMsgActivity<ActivityImageMsgDetailBinding>() {

    companion object {
        /**
         * Log tag passed to every TGLog call in this class.
         */
        private const val TAG: String = "ImageMsgDetailActivity"
    }

    // region Internal implementation

    private var fullRootViewLayoutParams1: FrameLayout.LayoutParams? = null
    /**
     * Set to 0 by the full-screen button and read in landscape to decide whether playerRoot1 stays
     * visible and gets MATCH_PARENT params.
     */
    private var fullScreenIndex = 0

    /**
     * Works out one size and applies it to the parent, the container and the player. In landscape
     * it keeps the passed height and derives the width from the aspect ratio: a height of 1080
     * gives 1920 for 16:9, or 607 (607.5 truncated) for a vertical device. In portrait it ignores
     * both arguments and uses the screen width minus 20dp, then derives the height. With a 1080 px
     * screen at density 3 the width is 1020 and the 16:9 height is 573.
     */
    private fun resizeRootView(
        containerParent: View, player: View, container: View, width: Int, height: Int
    ) {
        // The parameters are shadowed by local vars so each branch can overwrite them.
        var width = width
        var height = height
        TGLog.i(TAG, "[resizeRootView] isLand = $isLand")
        if (isLand) {
            if (DeviceItemHelper.isSplicedSingleStream(mDeviceItem)) { // 拼接单屏
                width = (height * SplicedStreamLayout.getStackedAspectRatio(
                    this@ImageMsgDetailActivity, mDeviceItem
                )).toInt()
            } else {
                width = if (DeviceItemHelper.isVerticalDevice(mDeviceItem)) {
                    (height * 9.0f / 16.0f).toInt()
                } else {
                    (height * 16.0f / 9.0f).toInt()
                }
            }
        } else {
            width = UIUtil.getScreenWidth(this) - DimenUtil.dp2px(this@ImageMsgDetailActivity, 20f)
            if (DeviceItemHelper.isSplicedSingleStream(mDeviceItem)) { // 拼接单屏
                height = SplicedStreamLayout.getStackedHeight(
                    this@ImageMsgDetailActivity, mDeviceItem, width
                )
            } else {
                height = if (DeviceItemHelper.isVerticalDevice(mDeviceItem)) {
                    (width * 16.0f / 9.0f).toInt()
                } else {
                    (width * 9.0f / 16.0f).toInt()
                }
            }
        }
        TGLog.i(TAG, "[resizeRootView] final width = $width")
        TGLog.i(TAG, "[resizeRootView] final height = $height")

        // Reassigning layoutParams through the setter makes each view request a new layout with
        // the changed size.
        var params = containerParent.layoutParams
        params.width = width
        params.height = height
        containerParent.layoutParams = params

        params = container.layoutParams
        params.width = width
        params.height = height
        container.layoutParams = params

        // The player must sit in a FrameLayout, because this cast throws ClassCastException for
        // any other parent's params.
        params = player.layoutParams as FrameLayout.LayoutParams
        params.width = width
        params.height = height
        params.gravity = Gravity.CENTER
        player.layoutParams = params
    }

    /**
     * Copies the size, the four margins and the gravity, so the portrait layout can be restored
     * after landscape overwrites the live params.
     */
    private fun saveLayoutParams(src: FrameLayout.LayoutParams, dst: FrameLayout.LayoutParams) {
        dst.width = src.width
        dst.height = src.height
        dst.leftMargin = src.leftMargin
        dst.topMargin = src.topMargin
        dst.rightMargin = src.rightMargin
        dst.bottomMargin = src.bottomMargin
        dst.gravity = src.gravity
    }

    /**
     * Hides or shows the full-screen button through toggleFullBtnShow, then asks for portrait
     * orientation.
     */
    override fun exitLandscapeMode() {
        toggleFullBtnShow()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // When isHuaweiDevice() is true, a copy of the current configuration is marked portrait
        // and passed straight to onConfigurationChanged, so the portrait branch runs at once. That
        // branch tolerates running twice, because it restores the saved params only while they are
        // non-null.
        if (isHuaweiDevice()) {
            val configuration = Configuration(resources.configuration)
            configuration.orientation = Configuration.ORIENTATION_PORTRAIT
            onConfigurationChanged(configuration)
        }
    }

    private fun setUpFullScreenListener() {

        // 进入全屏按钮点击事件
        binding.fullScreenBtn1.setOnClickListener {
            // Records which container goes full screen before the orientation request triggers
            // onConfigurationChanged.
            fullScreenIndex = 0
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn1.visibility =
                View.GONE
        }
    }

    private fun setUpFunkLinkLayout() {
        // Hands raldaVoLayout to the base class's setupRewardAdBanner.
        setupRewardAdBanner(binding.raldaVoLayout)
    }

    // endregion
    @SuppressLint("ClickableViewAccessibility")
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // isLand comes only from the new configuration's orientation, and every branch below
        // depends on it.
        isLand = ((newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE))

        // Gives the base class its rootScrollView reference before updateScrollViewScrolling uses
        // the new orientation.
        rootScrollView = binding.rootScrollView
        updateScrollViewScrolling(isLand)
        binding.rootScrollView.setOnTouchListener(null)
        binding.rootScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER)

        // On down and move, cover1 stops the scroll view from intercepting, so drag and scale
        // gestures reach cover1. Up and cancel hand interception back. Every path returns false,
        // so cover1's own touch handling still runs.
        binding.cover1.setOnTouchListener(View.OnTouchListener { view, event ->
            when (event.getActionMasked()) {
                MotionEvent.ACTION_CANCEL -> binding.rootScrollView.requestDisallowInterceptTouchEvent(
                    false
                )

                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> binding.rootScrollView.requestDisallowInterceptTouchEvent(
                    true
                )

                MotionEvent.ACTION_UP -> {
                    binding.rootScrollView.requestDisallowInterceptTouchEvent(
                        false
                    )
                    return@OnTouchListener false
                }

                else -> return@OnTouchListener false
            }
            // Reached after the cancel, down and move branches, which fall through the when.
            return@OnTouchListener false
        })
        // The landscape back button is shown, enabled and clickable only in landscape, and raised
        // above the player so it is not covered.
        binding.landScapeBackBtn.setVisibility(if (isLand) View.VISIBLE else View.GONE)
        binding.landScapeBackBtn.setEnabled(isLand)
        binding.landScapeBackBtn.setClickable(isLand)
        if (isLand) binding.landScapeBackBtn.bringToFront()

        if (isLand) {
            // Zooming on cover1 is enabled only here. The portrait branch turns it off and resets
            // the zoom.
            binding.cover1.setCanScale(true)
            // The player and cover use hardware layers in landscape and drop them in portrait.
            binding.playerRoot.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            binding.cover1.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            binding.playerContainerParent.setClipToOutline(false)
            binding.root.setBackgroundColor(Color.BLACK)
            binding.topLayout.setBackgroundColor(Color.BLACK)
        } else {
            binding.playerRoot.setLayerType(View.LAYER_TYPE_NONE, null)
            binding.cover1.setLayerType(View.LAYER_TYPE_NONE, null)
            binding.playerContainerParent.setClipToOutline(true)
            changeBgColor()
            binding.rootScrollView.setBackgroundColor(
                getResources().getColor(R.color.global_customize_fixed_color_light_gray)
            )

            StatusBarUtil.setStatusBarTransparent(this)
        }
        val fullRootView: View =
            if (fullScreenIndex == 0) binding.playerContainer1 else binding.playerContainer1

        if (isLand) {
            binding.landScapeBackBtn.bringToFront()
            // Takes the snapshot only when none is held. Otherwise a second landscape call would
            // save the already full-screen params over the portrait ones.
            if (fullRootViewLayoutParams1 == null) {
                fullRootViewLayoutParams1 = FrameLayout.LayoutParams(binding.playerContainer1.layoutParams as FrameLayout.LayoutParams)
                saveLayoutParams(
                    binding.playerContainer1.layoutParams as FrameLayout.LayoutParams,
                    fullRootViewLayoutParams1 as FrameLayout.LayoutParams
                )
            }
            // MATCH_PARENT here is overwritten by the explicit size that resizeRootView sets on
            // this same view.
            var layoutParams = fullRootView.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.CENTER
            fullRootView.layoutParams = layoutParams

            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // Display.getRealSize is used from API 30 (R) onward, and the deprecated
            // getDefaultDisplay/getSize below that.
            var display: Display?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = this.display
            } else {
                @Suppress("DEPRECATION")
                display = windowManager.defaultDisplay
            }
            val size = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display?.getRealSize(size)
            } else {
                @Suppress("DEPRECATION")
                display?.getSize(size)
            }
            // Only size.y matters here, because in landscape resizeRootView derives the width from
            // the height.
            resizeRootView(
                binding.playerContainerParent,
                binding.playerRoot,
                fullRootView,
                size.x,
                size.y
            )

            binding.back.visibility = View.GONE
            binding.playerRoot1.visibility = if (fullScreenIndex == 0) View.VISIBLE else View.GONE
            binding.bottomLayout.visibility = View.GONE

            // Replaces the explicit size that resizeRootView just set on the parent with
            // MATCH_PARENT and centred gravity.
            layoutParams = binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.CENTER

            var layoutParams1 = binding.playerRoot.layoutParams as FrameLayout.LayoutParams
            layoutParams1.gravity = Gravity.CENTER
            binding.playerRoot.layoutParams = layoutParams1
            if (fullScreenIndex == 0) {
                // playerRoot1 sits in a LinearLayout, so its params are cast to
                // LinearLayout.LayoutParams.
                var layoutParams = binding.playerRoot1.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.gravity = Gravity.CENTER
                binding.playerRoot1.layoutParams = layoutParams
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Restores the saved portrait params and clears the field, so the next landscape entry
            // takes a fresh snapshot.
            if (fullRootViewLayoutParams1 != null) {
                binding.playerContainer1.layoutParams = fullRootViewLayoutParams1
                fullRootViewLayoutParams1 = null
            }
            // Same portrait formula as resizeRootView. h is kept because it also sets
            // playerRoot1's fixed height further down.
            val w: Int = UIUtil.getScreenWidth(this)
                .minus(DimenUtil.dp2px(this@ImageMsgDetailActivity, 20f))
            val h = if (DeviceItemHelper.isSplicedSingleStream(mDeviceItem)) { // 拼接单屏
                SplicedStreamLayout.getStackedHeight(this, mDeviceItem, w)
            } else {
                if (DeviceItemHelper.isVerticalDevice(mDeviceItem)) {
                    (w * 16.0f / 9.0f).toInt()
                } else {
                    (w * 9.0f / 16.0f).toInt()
                }
            }
            resizeRootView(
                binding.playerContainerParent, binding.playerRoot, fullRootView, w, h
            )

            binding.back.visibility = View.VISIBLE
            binding.playerRoot1.visibility = View.VISIBLE
            binding.bottomLayout.visibility = View.VISIBLE

            // After the resize, the parent and the player root go back to MATCH_PARENT by
            // WRAP_CONTENT, so their height follows the sized children.
            var layoutParams = binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            binding.playerContainerParent.layoutParams = layoutParams

            layoutParams = binding.playerRoot.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            binding.playerRoot.layoutParams = layoutParams

            var layoutParams1 = binding.playerRoot1.layoutParams as LinearLayout.LayoutParams
            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams1.height = h
            layoutParams1.gravity = Gravity.CENTER
            binding.playerRoot1.layoutParams = layoutParams1

            binding.cover1.setCanScale(false)
            // Posted so cover1 resets its zoom and relays itself out after the pending portrait
            // layout pass.
            binding.cover1.post(Runnable {
                binding.cover1.recovery()
                binding.cover1.requestLayout()
            })
        }
    }

    // region Lifecycle

    @SuppressLint("MissingInflatedId")
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // requestWindowFeature must come before any content is set, so it precedes super.onCreate.
        super.onCreate(savedInstanceState)
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }
        // The listeners are set after super.onCreate because they use binding.
        setUpFullScreenListener()
        setUpFunkLinkLayout()
    }

    public override fun inflateBinding(inflater: LayoutInflater): ActivityImageMsgDetailBinding {
        // channelNumber is reset to 0 each time the binding is inflated.
        channelNumber = 0
        val binding: ActivityImageMsgDetailBinding = ActivityImageMsgDetailBinding.inflate(
            getLayoutInflater()
        )
        return binding
    }

    // endregion
    public override fun createViewFinder(): ImageViewFinder<ActivityImageMsgDetailBinding> {
        // Returns ImageMsgDetailViewFinder as this activity's view finder.
        return ImageMsgDetailViewFinder
    }
}
