/*
 * Lays out a detail screen for up to four video channels: a 2x2 grid in portrait, and one chosen
 * channel filling the screen in landscape. A full-screen button stores the cell index in
 * fullScreenIndex and requests landscape. onConfigurationChanged then snapshots the four container
 * params, hides every cell but the chosen one, and calls resizeRootView to fill and aspect-fit it.
 * Going back to portrait, through exitLandscapeMode or a rotation, restores the snapshots,
 * rebuilds the grid weights and calls updatePlayerRootHeights(true), which splits
 * totalPlayerHeight among the cells. Both paths then post resize() to the four renderers so they
 * run after the new params are set.
 */
package com.tg.app.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.welveto.custom.R
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.tg.app.activity.base.BaseVideoMsgActivity
import com.tg.app.activity.base.ViewFinder
import com.tg.app.databinding.ActivityFourVideoMsgDetailBinding
import com.tg.appcommon.android.TGLog

import kotlin.jvm.internal.Ref

/**
 * channelNumber, isLand, videoWidth, videoHeight, binding and the four deviceMediaRender_ objects
 * are not declared here; this class reads them to decide sizes and visibility.
 */
class FourVideoMsgDetailActivity : BaseVideoMsgActivity<ActivityFourVideoMsgDetailBinding>() {
    companion object {
        private const val TAG = "FourVideoMsgDetailActivity"
    }

    /**
     * Index 0..3 of the cell to expand, set only by the four full-screen buttons. It is not reset
     * when the screen returns to portrait, so a later rotation without a button press reuses the
     * last cell, which is 0 at the start.
     */
    private var fullScreenIndex: Int = 0
    /**
     * Snapshots of the playerContainer1..4 params, taken on the first landscape change of a
     * session and put back, then nulled, on the next portrait change. A null value means no
     * snapshot is held.
     */
    private var fullRootViewLayoutParams1: FrameLayout.LayoutParams? = null
    private var fullRootViewLayoutParams2: FrameLayout.LayoutParams? = null
    private var fullRootViewLayoutParams3: FrameLayout.LayoutParams? = null
    private var fullRootViewLayoutParams4: FrameLayout.LayoutParams? = null

    /**
     * Computes the total portrait height of the player area. With four channels it sizes one grid
     * cell from half the container width and the video aspect, capped by the helper height.
     * Otherwise it sizes one full-width row from the video aspect and stacks channelCount rows
     * with 1dp gaps.
     */
    private fun calculateProperPlayerHeight(): Int {
        TGLog.i(
            TAG,
            "[player-adapt] calculateProperPlayerHeight enter, channelNumber=$channelNumber"
        )
        // Uses the helper height when a device item exists and the player_height dimension
        // otherwise; any exception thrown by the helper also falls back to the dimension.
        var baseHeight = try {
            if (mDeviceItem != null) {
                getPlaybackHeight(
                    mDeviceFeature,
                    mDeviceItem,
                    this
                )
            } else {
                resources.getDimension(R.dimen.player_height).toInt()
            }
        } catch (e: Exception) {
            TGLog.w(TAG, "getPlaybackHeight failed: ${e.message}")
            resources.getDimension(R.dimen.player_height).toInt()
        }
        TGLog.d(TAG, "[player-height] containerHeight from helper: $baseHeight")

        val screenWidth = UIUtil.getScreenWidth(this)
        // 20dp comes off the screen width as margin, so 1080 px at density 3 leaves a
        // containerWidth of 1020. actualContainerWidth is only logged.
        val marginPx = DimenUtil.dp2px(this, 20f)
        val containerWidth = screenWidth - marginPx
        TGLog.d(
            TAG,
            "[player-height] screenWidth=$screenWidth, marginPx=$marginPx, containerWidth=$containerWidth, " +
                    "actualContainerWidth=$actualContainerWidth"
        )

        // Clamping to 1..4 keeps a zero or negative channel count from multiplying the row height
        // by zero or less.
        val channelCount = channelNumber.coerceIn(1, 4)
        TGLog.i(TAG, "[player-adapt] calculateProperPlayerHeight channelCount=$channelCount")

        if (channelCount == 4) {
            TGLog.i(TAG, "[player-adapt] hit grid(2x2) branch")
            val colSeparatorWidth = DimenUtil.dp2px(this, 0.5f)
            val rowSeparatorHeight = DimenUtil.dp2px(this, 0.5f)
            // Two cells share a row with one column separator between them. coerceAtLeast(0) stops
            // a container narrower than the separator from giving a negative width.
            val cellWidth = (containerWidth - colSeparatorWidth).coerceAtLeast(0) / 2
            // When the video size is unknown, the cell height stays at the player_height2
            // dimension.
            var cellHeight = resources.getDimension(R.dimen.player_height2).toInt()
            if (videoWidth > 0 && videoHeight > 0 && cellWidth > 0) {
                // Example: containerWidth 1020 and a 2 px separator give cellWidth 509. A
                // 1920x1080 video then gives 509*1080/1920 = 286 after integer division.
                cellHeight =
                    cellWidth * videoHeight / videoWidth
                TGLog.d(
                    TAG,
                    "[player-height] grid(2x2) videoSize=${videoWidth}x${videoHeight}, cellWidth=$cellWidth, " +
                            "cellHeight from video: $cellHeight"
                )
            }
            // The helper height caps the cell. The total is two rows plus one row separator, so a
            // 286 cell with a 2 px separator gives 286*2 + 2 = 574.
            val finalCellHeight = minOf(baseHeight, cellHeight)
            val total = finalCellHeight * 2 + rowSeparatorHeight
            TGLog.i(
                TAG,
                "[player-height] grid cell=$finalCellHeight, total=$total, rowSep=$rowSeparatorHeight, colSep=$colSeparatorWidth"
            )
            return total
        }

        // Non-grid path. A known video size replaces both baseHeight and this value with the
        // aspect height, so the min below equals that height; for example, 1020*1080/1920 = 573.
        var finalSingleHeight = resources.getDimension(R.dimen.player_height).toInt()
        if (videoWidth > 0 && videoHeight > 0) {
            baseHeight = containerWidth * videoHeight / videoWidth
            TGLog.d(
                TAG,
                "[player-height] videoSize=${videoWidth}x${videoHeight}, playbackHeight from video: $baseHeight"
            )
            finalSingleHeight = baseHeight
        }
        // With no video size, this is min(helper height, player_height dimension).
        val singleHeight = minOf(baseHeight, finalSingleHeight)
        // Rows are separated by 1dp gaps: two channels of 573 with a 3 px gap total 1149.
        val totalHeight = singleHeight * channelCount +
                DimenUtil.dp2px(this, 1f) * (channelCount - 1)
        TGLog.i(
            TAG,
            "[player-height] single=$singleHeight, channels=$channelCount, total=$totalHeight"
        )
        return totalHeight
    }

    override fun createViewFinder(): ViewFinder<ActivityFourVideoMsgDetailBinding> {
        return FourVideoMsgDetailViewFinder
    }

    /**
     * Sizes the container, the player view and replayBg. In landscape they take width x height. In
     * portrait, width and height are ignored in favour of a fixed 16:9 two-row height with 10dp
     * side margins. root is not read.
     */
    private fun resizeRootView(root: View, player: View, container: View, width: Int, height: Int) {
        TGLog.i(TAG, "[resizeRootView] isLand = $isLand")
        if (isLand) {
            // Reuses the container's FrameLayout params when it already has them, so any existing
            // margins are kept; otherwise it creates new ones.
            val rootViewLayoutParams = container.layoutParams
            val layoutParams: FrameLayout.LayoutParams =
                if (rootViewLayoutParams is FrameLayout.LayoutParams) {
                    rootViewLayoutParams
                } else {
                    null
                } ?: FrameLayout.LayoutParams(width, height)
            layoutParams.apply {
                this.width = width
                this.height = height
                gravity = Gravity.CENTER
            }
            container.layoutParams = layoutParams
            val rootViewLayoutParams1 = player.layoutParams
            // The player's params must already be FrameLayout.LayoutParams; the cast throws
            // otherwise.
            val layoutParams1 = rootViewLayoutParams1 as FrameLayout.LayoutParams
            layoutParams1.apply {
                this.width = width
                this.height = height
                gravity = Gravity.CENTER
            }
            player.layoutParams = layoutParams1
            binding.replayBg.layoutParams = layoutParams1
            TGLog.i(TAG, "[resizeRootView] final width = $width")
            TGLog.i(TAG, "[resizeRootView] final height = $height")
        } else {
            // Portrait: a 10dp margin on each side, so 1080 px at density 3 leaves a contentWidth
            // of 1020.
            val margin = DimenUtil.dp2px(this, 10f)
            val screenWidth = UIUtil.getScreenWidth(this)
            val contentWidth = screenWidth - margin * 2

            // 通过宽度平分 * 9 / 16 作为单路视频高度
            val playerHeight = (contentWidth / 2 * 9f / 16f).toInt()
            // contentWidth / 2 is an integer division done before the float math: 510*9/16 =
            // 286.875 truncates to 286, and two rows plus a 3 px gap give 575.
            val finalCellHeight = playerHeight
            val finalTotalHeight = finalCellHeight * 2 + DimenUtil.dp2px(this, 1f)

            TGLog.i(
                TAG,
                "[resizeRootView] Portrait: screenWidth=$screenWidth, contentWidth=$contentWidth, playerHeight=$playerHeight, totalHeight=$finalTotalHeight"
            )

            // New params fall back to width -1 (MATCH_PARENT) and the total height; both cases
            // then get the side margins.
            val rootViewLayoutParams = container.layoutParams
            val layoutParams: FrameLayout.LayoutParams =
                if (rootViewLayoutParams is FrameLayout.LayoutParams) {
                    rootViewLayoutParams
                } else {
                    null
                } ?: FrameLayout.LayoutParams(-1, finalTotalHeight)
            layoutParams.apply {
                this.width = MATCH_PARENT
                this.height = finalTotalHeight
                gravity = Gravity.CENTER
                leftMargin = margin
                rightMargin = margin
            }
            container.layoutParams = layoutParams

            val rootViewLayoutParams1 = player.layoutParams
            val layoutParams1 = rootViewLayoutParams1 as FrameLayout.LayoutParams
            // The player root wraps its content, so its height follows the rows that
            // updatePlayerRootHeights sizes.
            layoutParams1.apply {
                this.width = MATCH_PARENT
                this.height = WRAP_CONTENT // 让playerRoot自适应平分的高度
                gravity = Gravity.CENTER
            }
            player.layoutParams = layoutParams1

            // replayBg gets the same total height as the container, so the background covers both
            // rows.
            val rootLayoutParams = binding.replayBg.layoutParams as FrameLayout.LayoutParams
            rootLayoutParams.apply {
                this.width = MATCH_PARENT
                this.height = finalTotalHeight
                gravity = Gravity.CENTER
            }
            binding.replayBg.layoutParams = rootLayoutParams
            TGLog.i(TAG, "[resizeRootView] final contentWidth = $contentWidth")
            TGLog.i(TAG, "[resizeRootView] final totalHeight = $finalTotalHeight")
        }
        // Posted so the four renderers resize on a later main-thread turn, after this method has
        // set all new params, including the aspect fit below.
        binding.playerRoot.post {
            deviceMediaRender_1.resize()
            deviceMediaRender_2.resize()
            deviceMediaRender_3.resize()
            deviceMediaRender_4.resize()
        }
        var viewWidth = width
        var viewHeight = height
        // 视频尺寸未知时不按比例缩放
        if (isLand && videoWidth > 0 && videoHeight > 0) {
            // Fits the video inside width x height while keeping its ratio. On a 2400x1080 screen,
            // a 1920x1080 video has videoRatio 1.78, below screenRatio 2.22, so the width shrinks
            // to 1080*1.78 = 1920 and the height stays 1080. A wider video shrinks the height
            // instead.
            val videoRatio = videoWidth.toDouble() / videoHeight
            val screenRatio = viewWidth.toDouble() / viewHeight.toDouble()
            if (videoRatio > screenRatio) {
                viewHeight = (viewWidth / videoRatio).toInt()
            } else {
                viewWidth = (viewHeight * videoRatio).toInt()
            }
            // Only the container of the chosen cell is shrunk. In landscape that is the view
            // passed as container, so this replaces the full-size params set above.
            when (fullScreenIndex) {
                0 -> {
                    val layoutParams1 = binding.playerContainer1.layoutParams
                    layoutParams1.width = viewWidth
                    layoutParams1.height = viewHeight
                    binding.playerContainer1.layoutParams = layoutParams1
                }

                1 -> {
                    val layoutParams1 = binding.playerContainer2.layoutParams
                    layoutParams1.width = viewWidth
                    layoutParams1.height = viewHeight
                    binding.playerContainer2.layoutParams = layoutParams1
                }

                2 -> {
                    val layoutParams1 = binding.playerContainer3.layoutParams
                    layoutParams1.width = viewWidth
                    layoutParams1.height = viewHeight
                    binding.playerContainer3.layoutParams = layoutParams1
                }

                3 -> {
                    val layoutParams1 = binding.playerContainer4.layoutParams
                    layoutParams1.width = viewWidth
                    layoutParams1.height = viewHeight
                    binding.playerContainer4.layoutParams = layoutParams1
                }
            }
        }
    }

    /**
     * Copies size, all four margins and gravity from source into target; the landscape snapshots
     * are filled this way.
     */
    private fun saveLayoutParams(
        source: FrameLayout.LayoutParams,
        target: FrameLayout.LayoutParams
    ) {
        target.apply {
            width = source.width
            height = source.height
            leftMargin = source.leftMargin
            topMargin = source.topMargin
            rightMargin = source.rightMargin
            bottomMargin = source.bottomMargin
            gravity = source.gravity
        }
    }

    /**
     * Makes one player root full width at targetHeight. The change is skipped unless force is set
     * or the height differs, and the method returns without change when the view's params are not
     * LinearLayout.LayoutParams.
     */
    private fun setPlayerRootHeight(
        playerRoot: View,
        targetHeight: Int,
        force: Boolean
    ) {
        val layoutParams = playerRoot.layoutParams as? LinearLayout.LayoutParams ?: return
        if (force || layoutParams.height != targetHeight) {
            layoutParams.width = MATCH_PARENT
            layoutParams.height = targetHeight
            layoutParams.gravity = Gravity.CENTER
            playerRoot.layoutParams = layoutParams
        }
    }

    /**
     * Each button sets its cell index before requesting landscape, because onConfigurationChanged
     * reads fullScreenIndex to choose the cell to expand. The pressed button is hidden.
     */
    private fun setUpFullScreenListener() {
        binding.fullScreenBtn1.setOnClickListener {
            fullScreenIndex = 0
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn1.visibility = View.GONE
        }

        binding.fullScreenBtn2.setOnClickListener {
            fullScreenIndex = 1
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn2.visibility = View.GONE
        }

        binding.fullScreenBtn3.setOnClickListener {
            fullScreenIndex = 2
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn3.visibility = View.GONE
        }

        binding.fullScreenBtn4.setOnClickListener {
            fullScreenIndex = 3
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn4.visibility = View.GONE
        }
    }

    private fun setUpFunkLinkLayout() {
        setupRewardAdBanner(binding.raldaVoLayout)
    }

    /**
     * 连续为以下的playerRoot分配高度，余数自动分配
     */
    private fun nextHeight(remain: Ref.IntRef, baseHeight: Int): Int {
        // Each call returns baseHeight plus one while remain is positive and decrements remain.
        // Because remain is shared by reference across calls, the first remainder callers each get
        // one extra pixel.
        val add = if (remain.element > 0) 1 else 0
        if (remain.element > 0) remain.element--
        return baseHeight + add
    }

    /**
     * Recomputed on every read, so a new video size is picked up at the next height update.
     */
    override val totalPlayerHeight: Int
        get() = calculateProperPlayerHeight()

    /**
     * 竖屏下按通道数分配各播放区域的高度
     */
    override fun updatePlayerRootHeights(force: Boolean) {
        // Landscape sizing is handled in onConfigurationChanged. A non-positive total leaves every
        // height unchanged.
        if (isLand) return
        val channelCount = channelNumber.coerceIn(1, 4)
        val totalHeight = totalPlayerHeight
        if (totalHeight <= 0) return

        if (channelCount == 4) {
            val separatorHeight = DimenUtil.dp2px(this, 0.5f)
            // Two rows share the total minus one separator, e.g. (574 - 2) / 2 gives a cellHeight
            // of 286.
            val cellHeight = (totalHeight - separatorHeight).coerceAtLeast(0) / 2

            // 顶层和底层容器（形成上下两行）
            applyHeight(force, binding.playerTopLayout, cellHeight)
            applyHeight(force, binding.playerBottomLayout, cellHeight)

            // 内部包装容器（形成每一行的左右两个小格子）
            applyHeight(force, binding.playerWrapper1, cellHeight)
            applyHeight(force, binding.playerWrapper2, cellHeight)
            applyHeight(force, binding.playerWrapper3, cellHeight)
            applyHeight(force, binding.playerWrapper4, cellHeight)

            applyHeight(force, binding.playerRoot1, cellHeight)
            applyHeight(force, binding.playerRoot2, cellHeight)
            applyHeight(force, binding.playerRoot3, cellHeight)
            applyHeight(force, binding.playerRoot4, cellHeight)

            // 渲染容器
            applyHeight(force, binding.playerContainer1, cellHeight)
            applyHeight(force, binding.playerContainer2, cellHeight)
            applyHeight(force, binding.playerContainer3, cellHeight)
            applyHeight(force, binding.playerContainer4, cellHeight)

            // The outer containers and the background take the full total so both rows fit inside
            // them.
            applyHeight(force, binding.playerLayout, totalHeight)
            applyHeight(force, binding.playerContainerParent, totalHeight)
            applyHeight(force, binding.playerRoot, totalHeight)
            applyHeight(force, binding.replayBg, totalHeight)
        } else {
            // Non-grid example: 3 channels, total 1000 and 3 px gaps give content 994, base 331
            // and remainder 1, so the rows get 332, 331 and 331.
            val separatorHeight = DimenUtil.dp2px(this, 1f) * (channelCount - 1)
            val contentHeight = (totalHeight - separatorHeight).coerceAtLeast(0)
            val baseHeight = contentHeight / channelCount
            val remainder = contentHeight % channelCount
            val remain = Ref.IntRef().apply { element = remainder }
            setPlayerRootHeight(binding.playerRoot1, nextHeight(remain, baseHeight), force)
            // These checks use the raw channelNumber rather than the clamped count, so with one
            // channel only playerRoot1 is sized.
            if (channelNumber > 1) {
                setPlayerRootHeight(binding.playerRoot2, nextHeight(remain, baseHeight), force)
            }
            if (channelNumber > 2) {
                setPlayerRootHeight(binding.playerRoot3, nextHeight(remain, baseHeight), force)
            }
            if (channelNumber > 3) {
                setPlayerRootHeight(binding.playerRoot4, nextHeight(remain, baseHeight), force)
            }
        }
    }

    /**
     * Changes only the height. A view with no params yet is skipped, and an unchanged height is
     * not reassigned unless force is set.
     */
    private fun applyHeight(force: Boolean, view: View, height: Int) {
        val layoutParams = view.layoutParams ?: return
        if (force || layoutParams.height != height) {
            layoutParams.height = height
            view.layoutParams = layoutParams
        }
    }

    /**
     * 退出全屏时自动的旋转回到竖屏模式
     */
    override fun exitLandscapeMode() {
        toggleFullBtnShow()
        // 退出横屏时自动旋转回竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // 对于华为设备，手动触发配置变更
        if (isHuaweiDevice()) {
            // Copies the current configuration with its orientation set to portrait and passes it
            // straight to onConfigurationChanged. On devices matched by the check above, the
            // portrait layout is therefore restored without waiting for a delivered change.
            val newConfig = Configuration(resources.configuration)
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT
            onConfigurationChanged(newConfig)
        }
    }

    /**
     * Switches the whole layout between grid and full screen. isLand is set first because
     * resizeRootView and updatePlayerRootHeights both branch on it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val land =
            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        isLand = land
        // rootScrollView is assigned before updateScrollViewScrolling is called with the new
        // orientation.
        rootScrollView = binding.rootScrollView
        // 使用统一的工具函数控制ScrollView滚动
        updateScrollViewScrolling(land)

        val backBtn = binding.landScapeBackBtn
        backBtn.visibility = if (land) View.VISIBLE else View.GONE
        backBtn.isEnabled = land
        backBtn.isClickable = land
        // 横屏模式下，将按钮置于最顶层以确保可点击
        if (land) {
            backBtn.bringToFront()
        }

        // Landscape paints the root and top layout black; portrait restores the base colours, the
        // light gray scroll background and a transparent status bar.
        if (land) {
            binding.root.setBackgroundColor(Color.BLACK)
            binding.topLayout.setBackgroundColor(Color.BLACK)
        } else {
            changeBgColor()
            binding.rootScrollView.setBackgroundColor(
                resources.getColor(
                    R.color.global_customize_fixed_color_light_gray
                )
            )
            StatusBarUtil.setStatusBarTransparent(this)
        }

        // Any index outside 1..3 maps to the first container.
        val playerContainer = when (fullScreenIndex) {
            1 -> binding.playerContainer2
            2 -> binding.playerContainer3
            3 -> binding.playerContainer4
            else -> binding.playerContainer1
        }
        if (land) {
            // 横屏模式下，将按钮置于最顶层以确保可点击
            binding.landScapeBackBtn.bringToFront()

            // The snapshot is taken only when none exists, so a second landscape change before
            // portrait keeps the portrait params rather than the expanded ones. Each copy is a new
            // object, so later edits to the live params do not touch it.
            if (fullRootViewLayoutParams1 == null) {
                var layoutParams = binding.playerContainer1.layoutParams as FrameLayout.LayoutParams
                fullRootViewLayoutParams1 = FrameLayout.LayoutParams(layoutParams)
                saveLayoutParams(layoutParams, fullRootViewLayoutParams1!!)

                layoutParams = binding.playerContainer2.layoutParams as FrameLayout.LayoutParams
                fullRootViewLayoutParams2 = FrameLayout.LayoutParams(layoutParams)
                saveLayoutParams(layoutParams, fullRootViewLayoutParams2!!)

                layoutParams = binding.playerContainer3.layoutParams as FrameLayout.LayoutParams
                fullRootViewLayoutParams3 = FrameLayout.LayoutParams(layoutParams)
                saveLayoutParams(layoutParams, fullRootViewLayoutParams3!!)

                layoutParams = binding.playerContainer4.layoutParams as FrameLayout.LayoutParams
                fullRootViewLayoutParams4 = FrameLayout.LayoutParams(layoutParams)
                saveLayoutParams(layoutParams, fullRootViewLayoutParams4!!)
            }

            val layoutParams = playerContainer.layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                width = MATCH_PARENT
                height = MATCH_PARENT
                gravity = Gravity.CENTER
            }
            playerContainer.layoutParams = layoutParams
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // Screen size in pixels. API 30 and later use the activity's display with getRealSize;
            // older releases use the default display with getSize. A null display leaves the size
            // at 0x0.
            val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) this.display else windowManager.defaultDisplay
            val size = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display?.getRealSize(size)
            } else {
                display?.getSize(size)
            }
            resizeRootView(
                binding.playerContainerParent,
                binding.playerRoot,
                playerContainer,
                size.x,  // 屏幕宽度
                size.y   // 屏幕高度
            )
            // All four wrappers are hidden first. The case below then shows only the row and
            // wrapper of the chosen cell, filling the space with weight 0 so the portrait weight
            // split stops applying.
            binding.topBar.visibility = View.GONE
            binding.bottomLayout.visibility = View.GONE
            binding.playerWrapper1.visibility = View.GONE
            binding.playerWrapper2.visibility = View.GONE
            binding.playerWrapper3.visibility = View.GONE
            binding.playerWrapper4.visibility = View.GONE
            when (fullScreenIndex) {
                0 -> {
                    binding.playerTopLayout.visibility = View.VISIBLE
                    binding.playerBottomLayout.visibility = View.GONE
                    var playerTopLayoutParams =
                        binding.playerTopLayout.layoutParams as LinearLayout.LayoutParams
                    playerTopLayoutParams.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                    }
                    binding.playerTopLayout.layoutParams = playerTopLayoutParams
                    binding.playerWrapper1.visibility = View.VISIBLE
                    playerTopLayoutParams =
                        binding.playerWrapper1.layoutParams as LinearLayout.LayoutParams
                    // In portrait, wrappers 1 and 3 carry a 1 px end margin, so only those two
                    // cases clear it.
                    playerTopLayoutParams.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                        weight = 0f
                        marginEnd = 0
                    }
                    binding.playerWrapper1.layoutParams = playerTopLayoutParams
                    binding.playerRoot1.visibility = View.VISIBLE
                }

                1 -> {
                    binding.playerTopLayout.visibility = View.VISIBLE
                    binding.playerBottomLayout.visibility = View.GONE
                    var playerTopLayoutParams =
                        binding.playerTopLayout.layoutParams as LinearLayout.LayoutParams
                    playerTopLayoutParams.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                    }
                    binding.playerTopLayout.layoutParams = playerTopLayoutParams

                    binding.playerWrapper2.visibility = View.VISIBLE
                    playerTopLayoutParams =
                        binding.playerWrapper2.layoutParams as LinearLayout.LayoutParams
                    playerTopLayoutParams.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                        weight = 0f
                    }
                    binding.playerWrapper2.layoutParams = playerTopLayoutParams
                    binding.playerRoot2.visibility = View.VISIBLE
                }

                2 -> {
                    binding.playerTopLayout.visibility = View.GONE
                    binding.playerBottomLayout.visibility = View.VISIBLE
                    var playerTopLayoutParams =
                        binding.playerBottomLayout.layoutParams as LinearLayout.LayoutParams
                    playerTopLayoutParams.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                    }
                    binding.playerBottomLayout.layoutParams = playerTopLayoutParams

                    binding.playerWrapper3.visibility = View.VISIBLE
                    playerTopLayoutParams =
                        binding.playerWrapper3.layoutParams as LinearLayout.LayoutParams
                    playerTopLayoutParams.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                        weight = 0f
                        marginEnd = 0
                    }
                    binding.playerWrapper3.layoutParams = playerTopLayoutParams
                    binding.playerRoot3.visibility = View.VISIBLE
                }

                3 -> {
                    binding.playerTopLayout.visibility = View.GONE
                    binding.playerBottomLayout.visibility = View.VISIBLE
                    var playerTopLayoutParams =
                        binding.playerBottomLayout.layoutParams as LinearLayout.LayoutParams
                    playerTopLayoutParams.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                    }
                    binding.playerBottomLayout.layoutParams = playerTopLayoutParams

                    binding.playerWrapper4.visibility = View.VISIBLE
                    playerTopLayoutParams =
                        binding.playerWrapper4.layoutParams as LinearLayout.LayoutParams
                    playerTopLayoutParams.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                        weight = 0f
                    }
                    binding.playerWrapper4.layoutParams = playerTopLayoutParams
                    binding.playerRoot4.visibility = View.VISIBLE
                }
            }

            // 横屏模式下，playerContainerParent也需要使用MATCH_PARENT
            var layoutParams2 =
                binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams
            // Margins are zeroed so the 10dp portrait side margins that resizeRootView put on this
            // view no longer inset the full-screen cell.
            layoutParams2.apply {
                width = MATCH_PARENT
                height = MATCH_PARENT
                gravity = Gravity.CENTER
                leftMargin = 0
                rightMargin = 0
                topMargin = 0
                bottomMargin = 0
            }
            binding.playerContainerParent.layoutParams = layoutParams2

            val layoutParams3 = binding.playerLayout.layoutParams
            layoutParams3.width = MATCH_PARENT
            layoutParams3.height = MATCH_PARENT
            binding.playerLayout.layoutParams = layoutParams3

            // 设置 playerRoot 的 gravity 为 CENTER
            var roots =
                binding.playerRoot.layoutParams as FrameLayout.LayoutParams
            roots = roots.apply {
                gravity = Gravity.CENTER
            }
            binding.playerRoot.layoutParams = roots

            // 设置当前全屏的 playerRoot 的尺寸和 gravity
            when (fullScreenIndex) {
                0 -> {
                    var networkRoot =
                        binding.playerRoot1.layoutParams as FrameLayout.LayoutParams
                    networkRoot = networkRoot.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                        gravity = Gravity.CENTER
                    }
                    binding.playerRoot1.layoutParams = networkRoot
                }

                1 -> {
                    var networkRoot =
                        binding.playerRoot2.layoutParams as FrameLayout.LayoutParams
                    networkRoot = networkRoot.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                        gravity = Gravity.CENTER
                    }
                    binding.playerRoot2.layoutParams = networkRoot
                }

                2 -> {
                    var networkRoot =
                        binding.playerRoot3.layoutParams as FrameLayout.LayoutParams
                    networkRoot = networkRoot.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                        gravity = Gravity.CENTER
                    }
                    binding.playerRoot3.layoutParams = networkRoot
                }

                3 -> {
                    var networkRoot =
                        binding.playerRoot4.layoutParams as FrameLayout.LayoutParams
                    networkRoot = networkRoot.apply {
                        width = MATCH_PARENT
                        height = MATCH_PARENT
                        gravity = Gravity.CENTER
                    }
                    binding.playerRoot4.layoutParams = networkRoot
                }
            }
        } else {
            // Leaving full screen drops the fullscreen window flag set on the landscape path.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // The saved params exist only during a landscape session. On a portrait change
            // without one, the containers keep their current params.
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
            val metrics = resources.displayMetrics
            // With isLand false, resizeRootView uses only its own 16:9 sizing, so the display
            // metrics passed here do not change the result.
            resizeRootView(
                binding.playerContainerParent,
                binding.playerRoot,
                binding.playerContainerParent,
                metrics.widthPixels,
                metrics.heightPixels
            )
            // Every wrapper is shown again; the root visibility below then hides roots beyond
            // channelNumber.
            binding.topBar.visibility = View.VISIBLE
            binding.bottomLayout.visibility = View.VISIBLE
            binding.playerWrapper1.visibility = View.VISIBLE
            binding.playerWrapper2.visibility = View.VISIBLE
            binding.playerWrapper3.visibility = View.VISIBLE
            binding.playerWrapper4.visibility = View.VISIBLE

            // Width 0 with weight 1 splits each row equally between its two wrappers, and the left
            // wrapper of each row keeps a 1 px end margin as the column gap.
            var playerTopLayoutParams =
                binding.playerWrapper1.layoutParams as LinearLayout.LayoutParams
            playerTopLayoutParams.apply {
                width = 0
                height = MATCH_PARENT
                weight = 1f
                marginEnd = 1
            }
            binding.playerWrapper1.layoutParams = playerTopLayoutParams

            playerTopLayoutParams =
                binding.playerWrapper2.layoutParams as LinearLayout.LayoutParams
            playerTopLayoutParams.apply {
                width = 0
                height = MATCH_PARENT
                weight = 1f
                marginEnd = 0
            }
            binding.playerWrapper2.layoutParams = playerTopLayoutParams

            playerTopLayoutParams =
                binding.playerWrapper3.layoutParams as LinearLayout.LayoutParams
            playerTopLayoutParams.apply {
                width = 0
                height = MATCH_PARENT
                weight = 1f
                marginEnd = 1
            }
            binding.playerWrapper3.layoutParams = playerTopLayoutParams

            playerTopLayoutParams =
                binding.playerWrapper4.layoutParams as LinearLayout.LayoutParams
            playerTopLayoutParams.apply {
                width = 0
                height = MATCH_PARENT
                weight = 1f
                marginEnd = 0
            }
            binding.playerWrapper4.layoutParams = playerTopLayoutParams

            binding.playerRoot1.visibility = View.VISIBLE
            binding.playerRoot2.visibility =
                if (channelNumber > 1) View.VISIBLE else View.GONE
            binding.playerRoot3.visibility =
                if (channelNumber > 2) View.VISIBLE else View.GONE
            binding.playerRoot4.visibility =
                if (channelNumber > 3) View.VISIBLE else View.GONE

            // Rows start at the player_height2 dimension. In the 2x2 case,
            // updatePlayerRootHeights(true) below replaces this with the computed cell height.
            binding.playerTopLayout.visibility = View.VISIBLE
            playerTopLayoutParams =
                binding.playerTopLayout.layoutParams as LinearLayout.LayoutParams
            playerTopLayoutParams.apply {
                width = MATCH_PARENT
                height = resources.getDimension(R.dimen.player_height2).toInt()
            }
            binding.playerTopLayout.layoutParams = playerTopLayoutParams

            binding.playerBottomLayout.visibility = View.VISIBLE
            playerTopLayoutParams =
                binding.playerBottomLayout.layoutParams as LinearLayout.LayoutParams
            playerTopLayoutParams.apply {
                width = MATCH_PARENT
                height = resources.getDimension(R.dimen.player_height2).toInt()
            }
            binding.playerBottomLayout.layoutParams = playerTopLayoutParams

            // 设置竖屏模式下的playerContainerParent布局参数（恢复为WRAP_CONTENT）
            var containerLayoutParams =
                binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams
            containerLayoutParams.apply {
                width = MATCH_PARENT
                height = WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            binding.playerContainerParent.layoutParams = containerLayoutParams

            // 设置竖屏模式下的playerRoot布局参数（恢复为WRAP_CONTENT）
            var playerRootLayoutParams =
                binding.playerRoot.layoutParams as FrameLayout.LayoutParams
            playerRootLayoutParams.apply {
                width = MATCH_PARENT
                height = WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            binding.playerRoot.layoutParams = playerRootLayoutParams

            // force makes every height be reassigned, even where the stored value already matches.
            updatePlayerRootHeights(true)

            // 横竖屏切换后，重新调整播放器渲染尺寸
            binding.playerRoot.post {
                deviceMediaRender_1.resize()
                deviceMediaRender_2.resize()
                deviceMediaRender_3.resize()
                deviceMediaRender_4.resize()
            }
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityFourVideoMsgDetailBinding {
        // channelNumber is set to 4 before the layout is inflated, so the height code takes the
        // 2x2 branch unless the value is changed later.
        channelNumber = 4
        return ActivityFourVideoMsgDetailBinding.inflate(layoutInflater)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate because Android accepts window features only before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        TGLog.i(TAG, "[player-adapt] FourVideoMsgDetailActivity codeVersion=2025-12-17-grid-v2")
        setUpFullScreenListener()
        setUpFunkLinkLayout()
    }
}
