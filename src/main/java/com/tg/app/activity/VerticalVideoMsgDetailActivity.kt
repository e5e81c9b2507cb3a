/*
 * Shows a detail screen with up to four video players and lets the user enlarge one of them. Each
 * full-screen button stores its player index and calls enterFullScreen. For devices the helper
 * marks as vertical, enterPortraitFullScreen keeps portrait orientation: it saves paddings,
 * visibilities and layout params into fields, hides the other cells and sizes the chosen one to
 * the screen. Other devices get a landscape orientation request instead. exitFullScreen, reached
 * from the back key or the back button, puts the saved values back and sizes the player area to
 * totalPlayerHeight. Each of the three layout paths ends by posting resize calls to the four
 * renders, so they run after the new sizes are set.
 */
package com.tg.app.activity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowMetrics
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.welveto.custom.R
import com.brirolin.base.toolkit.DimenUtil
import com.tg.app.activity.base.BaseVideoMsgActivity
import com.tg.app.activity.base.ViewFinder
import com.tg.app.databinding.ActivityVerticalVideoMsgDetailBinding
import com.tg.appcommon.android.TGLog
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.media.MediaDecoderConfig

class VerticalVideoMsgDetailActivity : BaseVideoMsgActivity<ActivityVerticalVideoMsgDetailBinding>() {
    /**
     * Index of the player chosen for full screen, 0 to 3. A click listener writes it just before
     * enterFullScreen reads it.
     */
    private var fullScreenIndex = 0
    /**
     * True only between enterPortraitFullScreen and exitFullScreen. It blocks a second entry and
     * decides where back presses go.
     */
    private var isPortraitFullScreen = false
    /**
     * The container and scroll view paddings are captured on entry, before they are zeroed, and
     * written back on exit.
     */
    private var lastContainerPaddingLeft = 0
    private var lastContainerPaddingTop = 0
    private var lastContainerPaddingRight = 0
    private var lastContainerPaddingBottom = 0
    private var lastScrollPaddingLeft = 0
    private var lastScrollPaddingTop = 0
    private var lastScrollPaddingRight = 0
    private var lastScrollPaddingBottom = 0
    private var lastScrollOverScrollMode = 0
    private var lastScrollBackground: Drawable? = null
    /**
     * These default to VISIBLE, so an exit with no earlier entry shows these layouts.
     */
    private var lastTipsLayoutVisibility = View.VISIBLE
    private var lastCenterLayoutVisibility = View.VISIBLE
    private var lastBottomLayoutVisibility = View.VISIBLE
    private var lastScreenWidth = 0
    private var lastScreenHeight = 0
    /**
     * Null means nothing is saved. The first entry stores the button's original margin, and exit
     * restores it and clears it, so the next entry captures it fresh.
     */
    private var lastLandscapeBackBtnTopMargin: Int? = null
    /**
     * A copy of the player layout's params, taken on the first entry and put back on exit.
     */
    private var lastPlayerLayoutParams: RelativeLayout.LayoutParams? = null

    override fun createViewFinder(): ViewFinder<ActivityVerticalVideoMsgDetailBinding> {
        return VerticalVideoMsgDetailViewFinder
    }

    /**
     * While in portrait full screen, the back key only leaves full screen and keeps the screen
     * open.
     */
    override fun onBackPressed() {
        if (isPortraitFullScreen) {
            exitFullScreen()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Sets a process-wide decoder flag on the shared config. Nothing in this class turns it
        // back off.
        if (DeviceItemHelper.isShouldSoftDecoder(mDeviceItem)) {
            MediaDecoderConfig.getInstance().setUseSystemSoftDecoder(true)
        }
        // The listeners use binding, so they are attached after super.onCreate.
        setUpFullScreenListener()
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityVerticalVideoMsgDetailBinding {
        val binding = ActivityVerticalVideoMsgDetailBinding.inflate(layoutInflater)
        return binding
    }

    private fun enterFullScreen() {
        // Vertical devices stay in portrait and enlarge the cell in place, so the orientation
        // request below is skipped.
        if (DeviceItemHelper.isVerticalDevice(mDeviceItem)) {
            enterPortraitFullScreen()
            return
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // 隐藏当前视频的最大化按钮
        when (fullScreenIndex) {
            0 -> {
                binding.fullScreenBtn1.visibility = View.GONE
            }

            1 -> {
                binding.fullScreenBtn2.visibility = View.GONE
            }

            2 -> {
                binding.fullScreenBtn3.visibility = View.GONE
            }

            3 -> {
                binding.fullScreenBtn4.visibility = View.GONE
            }
        }
    }

    private fun enterPortraitFullScreen() {
        // Without this guard, a second call would save the already zeroed paddings and hidden
        // states, and exit could not restore the originals.
        if (isPortraitFullScreen) return
        isPortraitFullScreen = true
        updateScrollViewScrolling(true)

        binding.fullScreenBtn1.visibility = View.GONE
        binding.fullScreenBtn2.visibility = View.GONE
        binding.fullScreenBtn3.visibility = View.GONE
        binding.fullScreenBtn4.visibility = View.GONE

        lastContainerPaddingLeft = binding.container.paddingLeft
        lastContainerPaddingTop = binding.container.paddingTop
        lastContainerPaddingRight = binding.container.paddingRight
        lastContainerPaddingBottom = binding.container.paddingBottom
        binding.container.setPadding(0, 0, 0, 0)

        lastScrollPaddingLeft = binding.rootScrollView.paddingLeft
        lastScrollPaddingTop = binding.rootScrollView.paddingTop
        lastScrollPaddingRight = binding.rootScrollView.paddingRight
        lastScrollPaddingBottom = binding.rootScrollView.paddingBottom
        binding.rootScrollView.setPadding(0, 0, 0, 0)
        lastScrollOverScrollMode = binding.rootScrollView.overScrollMode
        binding.rootScrollView.overScrollMode = View.OVER_SCROLL_NEVER
        lastScrollBackground = binding.rootScrollView.background
        binding.rootScrollView.setBackgroundColor(Color.BLACK)
        // The scroll is posted so it runs after the padding and layout changes have been applied.
        binding.rootScrollView.post {
            binding.rootScrollView.scrollTo(0, 0)
        }

        // These three visibilities are saved for exit. topBar is not saved, because exit always
        // makes it visible.
        lastTipsLayoutVisibility = binding.tipsLayout.visibility
        lastCenterLayoutVisibility = binding.centerLayout.visibility
        lastBottomLayoutVisibility = binding.bottomLayout.visibility
        binding.root.setBackgroundColor(Color.BLACK)
        binding.topLayout.setBackgroundColor(Color.BLACK)

        binding.topBar.visibility = View.GONE
        binding.bottomLayout.visibility = View.GONE
        binding.tipsLayout.visibility = View.GONE
        binding.centerLayout.visibility = View.GONE
        binding.landScapeBackBtn.visibility = View.VISIBLE
        binding.landScapeBackBtn.isEnabled = true
        binding.landScapeBackBtn.isClickable = true
        binding.landScapeBackBtn.bringToFront()
        (binding.landScapeBackBtn.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
            if (lastLandscapeBackBtnTopMargin == null) {
                lastLandscapeBackBtnTopMargin = params.topMargin
            }
            val statusBarTop = getStatusBarsInsetTop()
            // Places the back button just below the status bar. For example, with a 72 px inset
            // and 8 dp at density 3 (24 px), the top margin becomes 96 px.
            params.topMargin = statusBarTop + DimenUtil.dp2px(this, 8f)
            binding.landScapeBackBtn.layoutParams = params
        }

        // Only the chosen cell stays visible, so it can take the whole player root.
        binding.playerRoot1.visibility = if (fullScreenIndex == 0) View.VISIBLE else View.GONE
        binding.playerRoot2.visibility = if (fullScreenIndex == 1) View.VISIBLE else View.GONE
        binding.playerRoot3.visibility = if (fullScreenIndex == 2) View.VISIBLE else View.GONE
        binding.playerRoot4.visibility = if (fullScreenIndex == 3) View.VISIBLE else View.GONE

        // The real size includes system bar areas, so the player covers the full display.
        val (screenWidth, screenHeight) = getRealScreenSize()
        lastScreenWidth = screenWidth
        lastScreenHeight = screenHeight
        (binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams).apply {
            width = screenWidth
            height = screenHeight
            leftMargin = 0
            rightMargin = 0
            topMargin = 0
            bottomMargin = 0
            gravity = Gravity.CENTER
            binding.playerContainerParent.layoutParams = this
        }
        binding.playerContainerParent.requestLayout()

        (binding.playerLayout.layoutParams as? RelativeLayout.LayoutParams)?.let { params ->
            if (lastPlayerLayoutParams == null) {
                // The copy constructor keeps the saved params apart from the object changed below.
                lastPlayerLayoutParams = RelativeLayout.LayoutParams(params)
            }
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = screenHeight
            params.leftMargin = 0
            params.rightMargin = 0
            params.topMargin = 0
            params.bottomMargin = 0
            // This rule is set on the live params. Exit swaps in the saved copy, so the rule does
            // not carry over.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            binding.playerLayout.layoutParams = params
        }

        val portraitLayoutParams = (binding.playerRoot.layoutParams as FrameLayout.LayoutParams).apply {
            width = screenWidth
            height = screenHeight
            gravity = Gravity.CENTER
            binding.playerRoot.layoutParams = this
        }
        // replayBg gets its own copy of the same params, so it keeps the player root's size
        // without sharing the object.
        binding.replayBg.layoutParams = FrameLayout.LayoutParams(portraitLayoutParams)

        binding.playerRoot.requestLayout()
        binding.playerRoot.setGravity(Gravity.CENTER)

        // After the containers are screen-sized, the chosen cell is fitted to the video aspect
        // ratio.
        updatePortraitFullScreenSizes(screenWidth, screenHeight)

        binding.playerRoot.post {
            deviceMediaRender_1.resize()
            deviceMediaRender_2.resize()
            deviceMediaRender_3.resize()
            deviceMediaRender_4.resize()
        }
    }

    /**
     * When isConfigurationChanged is true, the guard and flag reset are skipped, and the saved
     * layout is restored whatever the current state.
     */
    private fun exitFullScreen(isConfigurationChanged: Boolean = false) {
        if (!isConfigurationChanged) {
            if (!isPortraitFullScreen) return
            isPortraitFullScreen = false
        }

        // Undoes each step of enterPortraitFullScreen with the saved values. Fields that were
        // never saved put back their defaults (zero paddings, VISIBLE).
        updateScrollViewScrolling(false)

        binding.container.setPadding(
            lastContainerPaddingLeft,
            lastContainerPaddingTop,
            lastContainerPaddingRight,
            lastContainerPaddingBottom
        )
        binding.rootScrollView.setPadding(
            lastScrollPaddingLeft,
            lastScrollPaddingTop,
            lastScrollPaddingRight,
            lastScrollPaddingBottom
        )
        binding.rootScrollView.overScrollMode = lastScrollOverScrollMode
        // The scroll background is set to a fixed color resource, not taken from
        // lastScrollBackground, and then changeBgColor runs.
        binding.rootScrollView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.global_customize_fixed_color_light_gray
            )
        )
        changeBgColor()

        binding.topBar.visibility = View.VISIBLE
        binding.bottomLayout.visibility = lastBottomLayoutVisibility
        binding.tipsLayout.visibility = lastTipsLayoutVisibility
        binding.centerLayout.visibility = lastCenterLayoutVisibility
        binding.landScapeBackBtn.visibility = View.GONE
        binding.landScapeBackBtn.isEnabled = false
        binding.landScapeBackBtn.isClickable = false
        (binding.landScapeBackBtn.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
            lastLandscapeBackBtnTopMargin?.let { margin ->
                params.topMargin = margin
                binding.landScapeBackBtn.layoutParams = params
            }
        }
        // Cleared so the next entry saves a fresh margin.
        lastLandscapeBackBtnTopMargin = null

        binding.playerRoot1.visibility = View.VISIBLE
        // channelNumber sets how many cells appear. For example, 2 shows cells 1 and 2 and hides
        // cells 3 and 4.
        binding.playerRoot2.visibility = if (channelNumber > 1) View.VISIBLE else View.GONE
        binding.playerRoot3.visibility = if (channelNumber > 2) View.VISIBLE else View.GONE
        binding.playerRoot4.visibility = if (channelNumber > 3) View.VISIBLE else View.GONE

        // A local copy, so the outer container and playerRoot get the same height.
        val totalPlayerHeight = this.totalPlayerHeight
        (binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams).apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = totalPlayerHeight
            // A 10 dp side inset is applied here, while entry sets all margins to zero.
            leftMargin = DimenUtil.dp2px(this@VerticalVideoMsgDetailActivity, 10f)
            rightMargin = DimenUtil.dp2px(this@VerticalVideoMsgDetailActivity, 10f)
            topMargin = 0
            bottomMargin = 0
            gravity = Gravity.CENTER
            binding.playerContainerParent.layoutParams = this
        }

        // Restored only if entry saved params. The field is then cleared, so the next entry copies
        // them again.
        lastPlayerLayoutParams?.let { params ->
            binding.playerLayout.layoutParams = RelativeLayout.LayoutParams(params)
        }
        lastPlayerLayoutParams = null

        binding.playerRoot.setGravity(Gravity.NO_GRAVITY)
        val playerLayoutParams = (binding.playerRoot.layoutParams as FrameLayout.LayoutParams).apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = totalPlayerHeight
            gravity = Gravity.CENTER
            binding.playerRoot.layoutParams = this
        }
        binding.replayBg.layoutParams = FrameLayout.LayoutParams(playerLayoutParams)

        // Resets every container to fill its cell, undoing the fixed sizes applyTo gave the chosen
        // one.
        resetPlayerContainer(binding.playerContainer1)
        resetPlayerContainer(binding.playerContainer2)
        resetPlayerContainer(binding.playerContainer3)
        resetPlayerContainer(binding.playerContainer4)
        // These base class updates run only after the sizes above have been restored.
        updatePlayerRootHeights(true)
        toggleFullBtnShow()

        binding.playerRoot.post {
            deviceMediaRender_1.resize()
            deviceMediaRender_2.resize()
            deviceMediaRender_3.resize()
            deviceMediaRender_4.resize()
        }
    }

    /**
     * Only containers with FrameLayout params are changed. Any other kind is left alone.
     */
    private fun resetPlayerContainer(container: View) {
        (container.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.CENTER
            container.layoutParams = params
            container.requestLayout()
        }
    }

    /**
     * On API 30 and above, this uses the current window bounds. Older versions use the display's
     * real size. The result is width to height.
     */
    private fun getRealScreenSize(): Pair<Int, Int> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics: WindowMetrics = windowManager.currentWindowMetrics
            val bounds: Rect = metrics.bounds
            bounds.width() to bounds.height()
        } else {
            val display: Display = windowManager.defaultDisplay
            val size = Point()
            @Suppress("DEPRECATION")
            display.getRealSize(size)
            size.x to size.y
        }
    }

    /**
     * On API 30 and above, this reads the status bar inset, and older versions read the stable top
     * inset. Either is 0 when the decor view has no root insets yet.
     */
    private fun getStatusBarsInsetTop(): Int {
        val insetsTop = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.rootWindowInsets?.getInsets(WindowInsets.Type.statusBars())?.top ?: 0
        } else {
            @Suppress("DEPRECATION")
            window.decorView.rootWindowInsets?.stableInsetTop ?: 0
        }
        if (insetsTop > 0) return insetsTop
        // Falls back to the platform status bar dimension when no inset is available.
        // getIdentifier returns 0 if that name is absent, so the result is then 0.
        val statusBarResId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val resourceHeight = if (statusBarResId > 0) {
            resources.getDimensionPixelSize(statusBarResId)
        } else {
            0
        }
        return maxOf(resourceHeight, 0)
    }

    private fun setUpFullScreenListener() {
        // Each button records its own index before entering, so enterFullScreen acts on the right
        // player.
        binding.fullScreenBtn1.setOnClickListener {
            fullScreenIndex = 0
            enterFullScreen()
        }
        binding.fullScreenBtn2.setOnClickListener {
            fullScreenIndex = 1
            enterFullScreen()
        }
        binding.fullScreenBtn3.setOnClickListener {
            fullScreenIndex = 2
            enterFullScreen()
        }
        binding.fullScreenBtn4.setOnClickListener {
            fullScreenIndex = 3
            enterFullScreen()
        }

        // Handles both modes: portrait full screen is undone here, and any other state goes to
        // exitLandscapeMode.
        binding.landScapeBackBtn.setOnClickListener {
            TGLog.i(TAG, "[landscape-exit] back button clicked")
            if (isPortraitFullScreen) {
                exitFullScreen()
            } else {
                exitLandscapeMode()
            }
        }

    }

    private fun updatePortraitFullScreenSizes(screenWidth: Int, screenHeight: Int) {
        // When either video dimension is unknown (0 or less), the chosen cell is not resized and
        // keeps its current size.
        if (videoWidth > 0 && videoHeight > 0) {
            val targetWidth = screenWidth
            // Fits to the screen width first and scales the height by the video ratio. On a
            // 1080x2400 screen, a 1920x1080 video gives 1080*1080/1920 = 607 px of height, which
            // fits.
            var targetHeight = (targetWidth.toDouble() * videoHeight / videoWidth).toInt()
            var adjustedWidth = targetWidth
            // A video taller than the screen is fitted to the height instead. A 1080x2520 video
            // gets 2400 px of height and 2400*1080/2520 = 1028 px of width, capped at 1080.
            if (targetHeight > screenHeight) {
                targetHeight = screenHeight
                adjustedWidth = (targetHeight.toDouble() * videoWidth / videoHeight).toInt()
                    .coerceAtMost(screenWidth)
            }

            // Only the cell and container at fullScreenIndex are sized. The other cells are hidden
            // at this point.
            when (fullScreenIndex) {
                0 -> applyTo(adjustedWidth, targetHeight, binding.playerRoot1, binding.playerContainer1)
                1 -> applyTo(adjustedWidth, targetHeight, binding.playerRoot2, binding.playerContainer2)
                2 -> applyTo(adjustedWidth, targetHeight, binding.playerRoot3, binding.playerContainer3)
                3 -> applyTo(adjustedWidth, targetHeight, binding.playerRoot4, binding.playerContainer4)
            }

            binding.playerRoot.post {
                deviceMediaRender_1.resize()
                deviceMediaRender_2.resize()
                deviceMediaRender_3.resize()
                deviceMediaRender_4.resize()
            }
        }
    }

    /**
     * The cell must use LinearLayout params. Otherwise neither the cell nor its container is
     * changed, since the container step is inside this branch.
     */
    private fun applyTo(width: Int, height: Int, cell: View, container: View) {
        (cell.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            params.width = width
            params.height = height
            params.gravity = Gravity.CENTER
            cell.layoutParams = params
            cell.requestLayout()

            (container.layoutParams as? FrameLayout.LayoutParams)?.let { containerParams ->
                containerParams.width = width
                containerParams.height = height
                containerParams.gravity = Gravity.CENTER
                container.layoutParams = containerParams
                container.requestLayout()
            }
        }
    }

    companion object {
        /**
         * Log tag for the back button message.
         */
        private const val TAG = "VerticalVideoMsgDetailActivity"
    }

    override fun exitLandscapeMode() {
    }
}
