/*
 * Lays out a detail screen with up to four device video players: in portrait a wide player above a
 * row of half-width players, and in landscape one chosen player filling the screen. A full-screen
 * button stores the chosen slot in fullScreenIndex and then requests landscape.
 * onConfigurationChanged then snapshots the four container layout params, stretches the chosen
 * container and hides the other slots. On return to portrait it restores the snapshots and
 * rebuilds the grid. Heights come from the video's width-to-height ratio when both values are
 * known, otherwise from dimension resources, and each layout change ends with a posted resize of
 * the media renders.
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
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.welveto.custom.R
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.tg.app.activity.base.BaseVideoMsgActivity
import com.tg.app.activity.base.ViewFinder
import com.tg.app.databinding.ActivityThreeVideoMsgDetailBinding
import com.tg.appcommon.android.TGLog

/**
 * Supplies the three-grid binding and view finder to BaseVideoMsgActivity and overrides its
 * height, orientation and exit hooks. It reads state that this class does not declare, such as
 * isLand, videoWidth, videoHeight, channelNumber, actualContainerWidth and the four
 * deviceMediaRender fields.
 */
class ThreeVideoMsgDetailActivity : BaseVideoMsgActivity<ActivityThreeVideoMsgDetailBinding>() {

    companion object {
        private const val TAG = "ThreeVideoMsgDetailActivity" // 日志TAG
    }

    /**
     * Snapshots of the four player containers' FrameLayout params, taken on entering landscape.
     * They are non-null only while in landscape and are set back to null once portrait restores
     * them. The first snapshot being null is what triggers a new set to be taken.
     */
    private var fullRootViewLayoutParams1: FrameLayout.LayoutParams? = null // 全屏前容器1的布局参数
    private var fullRootViewLayoutParams2: FrameLayout.LayoutParams? = null // 全屏前容器2的布局参数
    private var fullRootViewLayoutParams3: FrameLayout.LayoutParams? = null // 全屏前容器3的布局参数
    private var fullRootViewLayoutParams4: FrameLayout.LayoutParams? = null // 全屏前容器4的布局参数

    /**
     * Slot chosen for full screen, from 0 to 3. The full-screen buttons write it before landscape
     * is requested, and onConfigurationChanged and resizeRootView read it. It keeps its last value
     * after returning to portrait.
     */
    private var fullScreenIndex: Int = 0 // 全屏索引

    // 计算合适的播放器高度
    private fun calculateProperPlayerHeight(): Int {
        // Returns the portrait grid height, capped by the helper's playback height. The helper
        // height comes from getPlaybackHeight when mDeviceItem is set. A null mDeviceItem, or any
        // exception from that call, falls back to the player_height dimension.
        TGLog.i(TAG, "[player-adapt] calculateProperPlayerHeight enter, channelNumber=$channelNumber")
        val helperTotalHeight = try {
            if (mDeviceItem != null) {
                getPlaybackHeight(mDeviceFeature, mDeviceItem, this)
            } else {
                resources.getDimension(R.dimen.player_height).toInt()
            }
        } catch (e: Exception) {
            TGLog.w(TAG, "getPlaybackHeight failed: ${e.message}")
            resources.getDimension(R.dimen.player_height).toInt()
        }
        TGLog.d(TAG, "[player-height] helperTotalHeight=$helperTotalHeight")

        // Grid width is the screen width less 20dp, and the 1dp divider is taken out of that width
        // before halving it for each lower child. Example at density 3 on a 1080px screen:
        // availableWidth 1020, divider 3, childWidth (1020-3)/2 = 508.
        val horizontalMargin = DimenUtil.dp2px(this, 20f)
        val availableWidth = UIUtil.getScreenWidth(this) - horizontalMargin
        val dividerHeight = DimenUtil.dp2px(this, 1f)
        val childWidth = ((availableWidth - dividerHeight).coerceAtLeast(0)) / 2

        // These dimension heights are kept when the video size is unknown or childWidth comes out
        // as 0.
        var mainHeight = resources.getDimension(R.dimen.player_height).toInt()
        var childHeight = resources.getDimension(R.dimen.player_height2).toInt()

        var total = mainHeight + childHeight + dividerHeight
        // Heights follow the video ratio using integer math, multiplying before dividing. For a
        // 1920x1080 video with the numbers above: main 1020*1080/1920 = 573, child 508*1080/1920 =
        // 285, total 573+285+3 = 861.
        if (videoWidth > 0 && videoHeight > 0) {
            if (childWidth > 0) {
                mainHeight = availableWidth * videoHeight / videoWidth
                childHeight = childWidth * videoHeight / videoWidth
                total = mainHeight + childHeight + dividerHeight
            }
        }

        // Taking the minimum keeps the grid within the helper's height, so a tall video ratio
        // cannot push the grid past it.
        val finalHeight = minOf(helperTotalHeight, total)
        TGLog.i(TAG, "[player-height] three-grid main=$mainHeight, child=$childHeight, total=$total, final=$finalHeight")
        return finalHeight
    }

    /**
     * Recomputed on every read, so it follows the current video size and screen width instead of a
     * cached value.
     */
    override val totalPlayerHeight: Int get() = calculateProperPlayerHeight()

    /**
     * 根据预设的宽高比调整 rootView 的尺寸
     * 一般不填全屏，需要设置背景处理
     * 设定16:9
     * 横屏要求满屏
     */
    private fun resizeRootView(
        parentView: View,
        rootView: View,
        containerView: View,
        width: Int,
        height: Int,
    ) {
        // Sizes the player area for the current orientation, then posts a resize of all four
        // renders. In landscape, the container and rootView take the given width and height, and
        // the chosen slot's container is then fitted to the video ratio. In portrait, the
        // container gets a 16:9 main row plus a half-width 16:9 row, 10dp side margins and a
        // clipped rounded background.
        TGLog.i(TAG, "[resizeRootView] isLand = $isLand")

        if (isLand) {
            //横屏，满屏
            val containerParams = (containerView.layoutParams as? FrameLayout.LayoutParams)
                ?: FrameLayout.LayoutParams(width, height)

            // Landscape: containerView's own params are reused when they are FrameLayout params,
            // otherwise new ones of the given size are built. Either way they are set to the full
            // size and centred.
            containerParams.width = width
            containerParams.height = height
            containerParams.gravity = Gravity.CENTER
            containerView.layoutParams = containerParams

            // Unchecked cast: rootView must sit in a FrameLayout, or this line throws
            // ClassCastException.
            val rootViewParams = rootView.layoutParams as FrameLayout.LayoutParams
            rootViewParams.width = width
            rootViewParams.height = height
            rootViewParams.gravity = Gravity.CENTER
            rootView.layoutParams = rootViewParams
            // This passes a copy of rootView's LayoutParams, so later changes to either view's
            // params stay separate.
            binding.replayBg.layoutParams = FrameLayout.LayoutParams(rootViewParams) // 重放背景也同步设置尺寸
            TGLog.i(TAG, "[resizeRootView] final width = $width")
            TGLog.i(TAG, "[resizeRootView] final height = $height")
        } else {
            //竖屏：三宫格，第一格满宽，下方两格一半大小
            val horizontalMargin = DimenUtil.dp2px(this, 10f) // 左右各10dp
            // Example at density 3 on a 1080px screen: margin 30, contentWidth 1020, player1Height
            // 1020*9/16 = 573, player2Height 510*9/16 = 286, totalHeight 573+286+3 = 862. This
            // path uses a fixed 16:9 ratio, not the video size.
            val screenWidth = UIUtil.getScreenWidth(this)
            val contentWidth = screenWidth - horizontalMargin * 2
            val player1Height = (contentWidth * 9f / 16f).toInt()
            val player2Height = ((contentWidth / 2) * 9f / 16f).toInt()
            val totalHeight = player1Height + player2Height + DimenUtil.dp2px(this, 1f)

            TGLog.i(
                TAG,
                "[resizeRootView] Portrait: screenWidth=$screenWidth, contentWidth=$contentWidth, " +
                        "player1Height=$player1Height, player2Height=$player2Height, totalHeight=$totalHeight"
            )

            val containerParams = (containerView.layoutParams as? FrameLayout.LayoutParams)
                ?: FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    totalHeight
                )

            // Width stays MATCH_PARENT with a margin on each side, so the visible width is the
            // parent width less 20dp. The height is the fixed total computed above.
            containerParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            containerParams.height = totalHeight
            containerParams.gravity = Gravity.CENTER
            containerParams.leftMargin = horizontalMargin
            containerParams.rightMargin = horizontalMargin
            containerView.layoutParams = containerParams

            val rootViewParams = rootView.layoutParams as FrameLayout.LayoutParams
            rootViewParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            rootViewParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
            rootViewParams.gravity = Gravity.CENTER
            rootView.layoutParams = rootViewParams

            // replayBg gets the same height as the container so it covers the whole grid. Its
            // params are cast unchecked to FrameLayout params.
            val bgParams = binding.replayBg.layoutParams as FrameLayout.LayoutParams
            bgParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            bgParams.height = totalHeight
            bgParams.gravity = Gravity.CENTER
            binding.replayBg.layoutParams = bgParams

            // The outline comes from the background drawable, so clipToOutline trims the players
            // to that drawable's shape. Without the background there would be no outline to clip
            // to.
            containerView.background =
                ContextCompat.getDrawable(this, com.tg.app.R.drawable.bg_player_root) // 竖屏设置背景
            containerView.clipToOutline = true // 竖屏启用圆角裁剪
            containerView.outlineProvider = ViewOutlineProvider.BACKGROUND // 竖屏使用背景轮廓进行裁剪

            TGLog.i(TAG, "[resizeRootView] final contentWidth = $contentWidth")
            TGLog.i(TAG, "[resizeRootView] final totalHeight = $totalHeight")
        }

        // Posted so the renders resize after this call returns, once the new params have gone
        // through a layout pass, rather than against the old sizes.
        binding.playerRoot.post {
            deviceMediaRender_1.resize()
            deviceMediaRender_2.resize()
            deviceMediaRender_3.resize()
            deviceMediaRender_4.resize()
        }

        // 横屏模式：调整全屏容器以匹配视频比例
        if (isLand) {
            // Double division does not throw. A videoHeight of 0 gives an Infinity or NaN ratio,
            // so unknown video sizes keep the full width and height below.
            val videoAspectRatio = videoWidth.toDouble() / videoHeight.toDouble()
            // Fits the video inside the screen without stretching. Example on a 2340x1080 screen:
            // a 1920x1080 video (ratio 1.78, below 2.17) keeps height 1080 and gets width
            // 1080*1.78 = 1920. A 2560x1080 video (ratio 2.37) keeps width 2340 and gets height
            // 2340/2.37 = 987.
            val containerAspectRatio = width.toDouble() / height.toDouble()
            var correctWidth = width
            var correctHeight = height
            // A video dimension of 0 or less leaves the full width and height in place.
            when {
                videoWidth <= 0 || videoHeight <= 0 -> {
                }
                videoAspectRatio > containerAspectRatio -> {
                    correctHeight = (width / videoAspectRatio).toInt()
                }
                else -> {
                    correctWidth = (height * videoAspectRatio).toInt()
                }
            }

            // Only the container for fullScreenIndex is fitted; an index outside 0 to 3 changes
            // nothing here.
            when(fullScreenIndex) {
                0 -> {
                    // 全屏1
                    val lp = binding.playerContainer1.layoutParams
                    lp.width = correctWidth
                    lp.height = correctHeight
                    binding.playerContainer1.layoutParams = lp
                }
                1 -> {
                    // 全屏2
                    val lp = binding.playerContainer2.layoutParams
                    lp.width = correctWidth
                    lp.height = correctHeight
                    binding.playerContainer2.layoutParams = lp
                }
                2 -> {
                    // 全屏3
                    val lp = binding.playerContainer3.layoutParams
                    lp.width = correctWidth
                    lp.height = correctHeight
                    binding.playerContainer3.layoutParams = lp
                }
                3 -> {
                    // 全屏4
                    val lp = binding.playerContainer4.layoutParams
                    lp.width = correctWidth
                    lp.height = correctHeight
                    binding.playerContainer4.layoutParams = lp
                }
            }
        }
    }


    /**
     * Copies the size, all four margins and the gravity from source onto target. Each snapshot is
     * a freshly built copy that then gets these values written onto it explicitly.
     */
    private fun saveLayoutParams(source: FrameLayout.LayoutParams, target: FrameLayout.LayoutParams) {
        target.width = source.width
        target.height = source.height
        target.leftMargin = source.leftMargin
        target.topMargin = source.topMargin
        target.rightMargin = source.rightMargin
        target.bottomMargin = source.bottomMargin
        target.gravity = source.gravity
    }

    private fun setPlayerRootHeight(playerRoot: View, height: Int, force: Boolean) {
        val layoutParams = playerRoot.layoutParams as? LinearLayout.LayoutParams ?: return
        if (!force && layoutParams.height == height) {
            return
        }
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = height
        layoutParams.gravity = Gravity.CENTER
        playerRoot.layoutParams = layoutParams
    }

    /**
     * Each button records its slot before requesting landscape, so the configuration change that
     * follows reads the right fullScreenIndex. The tapped button is hidden while its slot is full
     * screen.
     */
    private fun setUpFullScreenListener() {
        // 设置点击事件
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

    /**
     * Rebuilds the whole layout for the new orientation. Landscape: snapshot the four containers
     * once, stretch the chosen one, set the fullscreen window flag, size it to the real display,
     * show only the chosen player and strip the margins from its parents. Portrait: clear the
     * flag, restore the snapshots and rebuild the grid with resizeRootView.
     * updatePlayerRootHeights then sets the final heights, and the renders are resized.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // isLand is updated first because resizeRootView and updatePlayerRootHeights, called later
        // in this method, branch on it.
        isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE // 更新横屏状态
        // rootScrollView is assigned before updateScrollViewScrolling so that call acts on this
        // layout's scroll view.
        rootScrollView = binding.rootScrollView
        updateScrollViewScrolling(isLand)

        // 横屏时显示返回按钮
        val landBackBtn = binding.landScapeBackBtn
        // In portrait the back button is also disabled and made non-clickable. In landscape it is
        // brought to the front so the full-size player does not cover it.
        landBackBtn.visibility = if (isLand) View.VISIBLE else View.GONE
        landBackBtn.isEnabled = isLand
        landBackBtn.isClickable = isLand
        if (isLand) {
            landBackBtn.bringToFront()
        }

        // Landscape uses black backgrounds around the fitted video. Portrait restores the light
        // gray scroll background and a transparent status bar.
        if (isLand) {
            binding.root.setBackgroundColor(Color.BLACK)
            binding.topLayout.setBackgroundColor(Color.BLACK)
        } else {
            changeBgColor()
            binding.rootScrollView.setBackgroundColor(resources.getColor(R.color.global_customize_fixed_color_light_gray))
            StatusBarUtil.setStatusBarTransparent(this)
        }

        // Any index outside 0 to 3 falls back to container 1.
        val root = when(fullScreenIndex) {
            0 -> binding.playerContainer1
            1 -> binding.playerContainer2
            2 -> binding.playerContainer3
            3 -> binding.playerContainer4
            else -> binding.playerContainer1
        }

        // All four snapshots are taken before the chosen container's params are changed. Each is a
        // new instance, so the edits below do not reach them. They are taken once per landscape
        // session and cleared when portrait restores them.
        if (isLand) {
            binding.landScapeBackBtn.bringToFront()

            // Each snapshot is built with the copy constructor and then filled field by field
            // through saveLayoutParams. The unchecked casts require all four containers to sit in
            // FrameLayouts.
            if (fullRootViewLayoutParams1 == null) {
                // 保存params
                fullRootViewLayoutParams1 = FrameLayout.LayoutParams(
                    binding.playerContainer1.layoutParams as FrameLayout.LayoutParams
                ).also { target ->
                    val source = binding.playerContainer1.layoutParams as FrameLayout.LayoutParams
                    saveLayoutParams(source, target)
                }

                fullRootViewLayoutParams2 = FrameLayout.LayoutParams(
                    binding.playerContainer2.layoutParams as FrameLayout.LayoutParams
                ).also { target ->
                    val source = binding.playerContainer2.layoutParams as FrameLayout.LayoutParams
                    saveLayoutParams(source, target)
                }

                fullRootViewLayoutParams3 = FrameLayout.LayoutParams(
                    binding.playerContainer3.layoutParams as FrameLayout.LayoutParams
                ).also { target ->
                    val source = binding.playerContainer3.layoutParams as FrameLayout.LayoutParams
                    saveLayoutParams(source, target)
                }

                fullRootViewLayoutParams4 = FrameLayout.LayoutParams(
                    binding.playerContainer4.layoutParams as FrameLayout.LayoutParams
                ).also { target ->
                    val source = binding.playerContainer4.layoutParams as FrameLayout.LayoutParams
                    saveLayoutParams(source, target)
                }
            }


            // The chosen container's own params object is edited and reassigned here, which is why
            // the snapshots above had to be separate instances.
            val params = (root.layoutParams as FrameLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
            root.layoutParams = params
            // FLAG_FULLSCREEN hides the status bar while in landscape; the portrait branch clears
            // it again.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            // 获取屏幕的真实尺寸
            val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android R the activity's display is used, and earlier versions use the
                // deprecated default display. If the display is null, screenSize stays at 0x0 and
                // that size is what gets passed on.
                this.display
            } else {
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay
            }

            val screenSize = Point()
            // On R and above getRealSize reports the full display including system bar areas,
            // while getSize on older versions reports the app area, so the landscape size can
            // differ by version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android R 及以上，使用 getRealSize() 获取真实尺寸
                display?.getRealSize(screenSize)
            } else {
                // Android R 以下，使用 getSize()
                @Suppress("DEPRECATION")
                display?.getSize(screenSize)
            }

            // Here the chosen container is passed as containerView, so resizeRootView gives it the
            // full display size and then fits it to the video ratio.
            resizeRootView(
                binding.playerContainerParent,
                binding.playerRoot,
                root,
                screenSize.x,
                screenSize.y
            )

            // Only the chosen slot's player stays visible; the top bar and the bottom controls are
            // hidden.
            binding.topBar.visibility = View.GONE

            binding.playerRoot1.visibility = if (fullScreenIndex == 0) View.VISIBLE else View.GONE
            binding.playerRoot2.visibility = if (fullScreenIndex == 1) View.VISIBLE else View.GONE
            binding.playerRoot3.visibility = if (fullScreenIndex == 2) View.VISIBLE else View.GONE
            binding.playerRoot4.visibility = if (fullScreenIndex == 3) View.VISIBLE else View.GONE

            binding.bottomLayout.visibility = View.GONE // 横屏隐藏底部控制按钮
            // For slots 1 and 2, playerBottomLayout stays visible and fills its parent, and the
            // other of those two players is hidden. For slots 0 and 3 it is hidden. The cast
            // requires its parent to be a LinearLayout.
            if (fullScreenIndex == 1 || fullScreenIndex == 2) {
                binding.playerBottomLayout.visibility = View.VISIBLE
                val lp = binding.playerBottomLayout.layoutParams as LinearLayout.LayoutParams
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                binding.playerBottomLayout.layoutParams = lp

                if (fullScreenIndex == 1) {
                    binding.playerRoot3.visibility = View.GONE // 全屏2时隐藏第三个播放器
                } else {
                    binding.playerRoot2.visibility = View.GONE // 全屏3时隐藏第二个播放器
                }
            } else {
                binding.playerBottomLayout.visibility = View.GONE
            }

            // Margins are zeroed so the player area reaches the screen edges; the portrait branch
            // puts the 10dp side margins back.
            val lp = binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams
            // 横屏全屏参数更新
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.CENTER
            lp.leftMargin = 0
            lp.rightMargin = 0
            lp.topMargin = 0
            lp.bottomMargin = 0
            binding.playerContainerParent.layoutParams = lp

            // 横屏全屏参数更新
            binding.playerLayout.layoutParams = binding.playerLayout.layoutParams.apply {
                // playerLayout takes the whole screen. playerRoot only has its gravity set here,
                // because resizeRootView already set its size.
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            val rootLp = binding.playerRoot.layoutParams as FrameLayout.LayoutParams
            rootLp.gravity = Gravity.CENTER
            binding.playerRoot.layoutParams = rootLp

            // The chosen player root fills its LinearLayout parent, and only that slot's render is
            // resized after layout.
            when(fullScreenIndex) {
                0 -> {
                    val p = binding.playerRoot1.layoutParams as LinearLayout.LayoutParams
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT
                    p.height = ViewGroup.LayoutParams.MATCH_PARENT
                    p.gravity = Gravity.CENTER
                    binding.playerRoot1.layoutParams = p


                    binding.playerRoot.post {
                        deviceMediaRender_1.resize()
                    }
                }

                1 -> {
                    val p = binding.playerRoot2.layoutParams as LinearLayout.LayoutParams
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT
                    p.height = ViewGroup.LayoutParams.MATCH_PARENT
                    p.gravity = Gravity.CENTER
                    binding.playerRoot2.layoutParams = p

                    binding.playerRoot.post {
                        deviceMediaRender_2.resize()
                    }
                }

                2 -> {
                    val p = binding.playerRoot3.layoutParams as LinearLayout.LayoutParams
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT
                    p.height = ViewGroup.LayoutParams.MATCH_PARENT
                    p.gravity = Gravity.CENTER
                    binding.playerRoot3.layoutParams = p

                    binding.playerRoot.post {
                        deviceMediaRender_3.resize()
                    }
                }

                3 -> {
                    val p = binding.playerRoot4.layoutParams as LinearLayout.LayoutParams
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT
                    p.height = ViewGroup.LayoutParams.MATCH_PARENT
                    p.gravity = Gravity.CENTER
                    binding.playerRoot4.layoutParams = p

                    binding.playerRoot.post {
                        deviceMediaRender_4.resize()
                    }
                }
            }
        } else {
            // Restoring the snapshots and then nulling them lets the next landscape entry take
            // fresh copies of the portrait params.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            fullRootViewLayoutParams1?.let {
                binding.playerContainer1.layoutParams = it
                fullRootViewLayoutParams1 = null
            }

            fullRootViewLayoutParams2?.let {
                binding.playerContainer2.layoutParams = it
                fullRootViewLayoutParams2 = null
            }

            fullRootViewLayoutParams3?.let {
                binding.playerContainer3.layoutParams = it
                fullRootViewLayoutParams3 = null
            }

            fullRootViewLayoutParams4?.let {
                binding.playerContainer4.layoutParams = it
                fullRootViewLayoutParams4 = null
            }

            // 竖屏模式

            val displayMetrics = resources.displayMetrics
            // 确保playerContainerParent和playerRoot使用正确的尺寸
            resizeRootView(
                binding.playerContainerParent,
                binding.playerRoot,
                binding.playerContainerParent,
                displayMetrics.widthPixels,
                displayMetrics.heightPixels
            )


            // Slots beyond channelNumber are hidden. With channelNumber set to 3 in
            // inflateBinding, slot 4 stays hidden and the channelNumber >= 4 block below is
            // skipped.
            binding.topBar.visibility = View.VISIBLE // 竖屏显示顶部栏
            binding.playerRoot1.visibility = View.VISIBLE // 竖屏显示第一个播放器
            binding.playerRoot2.visibility = if(channelNumber > 1) View.VISIBLE else View.GONE // 支持的最大播放通道个数大于1时显示第二个播放器
            binding.playerRoot3.visibility = if(channelNumber > 2) View.VISIBLE else View.GONE // 支持的最大播放通道个数大于2时显示第三个播放器
            binding.playerRoot4.visibility = if(channelNumber > 3) View.VISIBLE else View.GONE // 支持的最大播放通道个数大于3时显示第四个播放器
            binding.bottomLayout.visibility = View.VISIBLE // 竖屏显示底部控制按钮
            // playerBottomLayout is shown again after landscape may have hidden it. The
            // player_height2 value is a first height that updatePlayerRootHeights replaces.
            binding.playerBottomLayout.visibility =
                View.VISIBLE
            val lp = binding.playerBottomLayout.layoutParams as LinearLayout.LayoutParams
            lp.width = MATCH_PARENT
            lp.height = resources.getDimension(R.dimen.player_height2).toInt() // 竖屏底部布局高度
            binding.playerBottomLayout.layoutParams = lp
            // 恢复竖屏布局 - playerContainer需要左右各10dp的边距
            // 关键：设置 Background 和 clipToOutline 以启用圆角裁剪
            binding.playerContainerParent.layoutParams = (binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams).apply {
                // playerContainerParent wraps its content in portrait, so its height follows the
                // player rows set below.
                width = MATCH_PARENT
                height = WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            binding.playerContainerParent.background = ContextCompat.getDrawable(this, com.tg.app.R.drawable.bg_player_root) // 竖屏设置背景
            binding.playerContainerParent.clipToOutline = true // 竖屏启用圆角裁剪
            binding.playerContainerParent.outlineProvider = ViewOutlineProvider.BACKGROUND // 竖屏使用背景轮廓进行裁剪

            // 竖屏：设置左右边距10dp
            val containerParams = binding.playerContainerParent.layoutParams as? FrameLayout.LayoutParams
            // The margins are applied only when the params are FrameLayout params, and the top
            // margin goes back to 0 after landscape.
            if (containerParams != null) {
                val horizontalMargin = DimenUtil.dp2px(this, 10f)
                containerParams.leftMargin = horizontalMargin
                containerParams.rightMargin = horizontalMargin
                containerParams.topMargin = 0
                binding.playerContainerParent.layoutParams = containerParams
            }

            TGLog.i(TAG, "[onConfigurationChanged] Portrait mode - background applied, clipToOutline=${binding.playerContainerParent.clipToOutline}")

            // playerRoot and playerRoot1 go back to portrait sizes. Weight 0 keeps the
            // LinearLayout from stretching playerRoot1 beyond the given height.
            binding.playerRoot.layoutParams = (binding.playerRoot.layoutParams as FrameLayout.LayoutParams).apply {
                width = MATCH_PARENT
                height = WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            binding.playerRoot1.layoutParams = (binding.playerRoot1.layoutParams as LinearLayout.LayoutParams).apply {
                width = MATCH_PARENT
                height = resources.getDimension(R.dimen.player_height).toInt() // 第一个播放器高度
                weight = 0f
                gravity = Gravity.NO_GRAVITY
            }

            // 计算可用宽度以设置左右两个播放器的宽度
            val availableWidth = UIUtil.getScreenWidth(this) - DimenUtil.dp2px(this, 20f) - DimenUtil.dp2px(this, 1f)
            // Half of the screen width less the 20dp margins and the 1dp divider. Example at
            // density 3 on a 1080px screen: (1080-60-3)/2 = 508.
            val playerWidth = (availableWidth.coerceAtLeast(0)) / 2

            // Slots 2 and 3 get the half width with wrapped height, and their containers fill
            // them. updatePlayerRootHeights then sets the actual child height.
            if (channelNumber >= 2) {
                binding.playerRoot2.layoutParams = (binding.playerRoot2.layoutParams as LinearLayout.LayoutParams).apply {
                    width = playerWidth
                    height = LinearLayout.LayoutParams.WRAP_CONTENT
                    weight = 0f
                    gravity = Gravity.NO_GRAVITY
                }
                (binding.playerContainer2.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                    params.width = MATCH_PARENT
                    params.height = FrameLayout.LayoutParams.MATCH_PARENT
                    params.gravity = Gravity.CENTER
                    binding.playerContainer2.layoutParams = params
                }
            }
            if (channelNumber >= 3) {
                binding.playerRoot3.layoutParams = (binding.playerRoot3.layoutParams as LinearLayout.LayoutParams).apply {
                    width = playerWidth
                    height = LinearLayout.LayoutParams.WRAP_CONTENT
                    weight = 0f
                    gravity = Gravity.NO_GRAVITY
                }
                (binding.playerContainer3.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                    params.width = MATCH_PARENT
                    params.height = FrameLayout.LayoutParams.MATCH_PARENT
                    params.gravity = Gravity.CENTER
                    binding.playerContainer3.layoutParams = params
                }
            }
            if (channelNumber >= 4) {
                binding.playerRoot4.layoutParams = (binding.playerRoot4.layoutParams as LinearLayout.LayoutParams).apply {
                    width = MATCH_PARENT
                    height = resources.getDimension(R.dimen.player_height).toInt() // 第四个播放器高度
                    weight = 0f
                    gravity = Gravity.NO_GRAVITY
                }
            }
            // force = true rewrites every height even when unchanged, because the steps above
            // replaced several params with fixed dimension heights or WRAP_CONTENT.
            updatePlayerRootHeights(force = true) // 设置元素后确保完整高度

            // 更新全屏按钮显示
            toggleFullBtnShow()

            // All four renders are resized after layout, since any one of them may have been the
            // full-screen slot.
            binding.playerRoot.post {
                deviceMediaRender_1.resize()
                deviceMediaRender_2.resize()
                deviceMediaRender_3.resize()
                deviceMediaRender_4.resize()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate. The listeners are attached after super.onCreate so they use its binding.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        TGLog.i(TAG, "[player-adapt] ThreeVideoMsgDetailActivity codeVersion=2025-12-17-three-grid-v1")
        setUpFullScreenListener()
        setUpFunkLinkLayout()
    }

    // 竖屏时按视频比例更新三宫格各播放器的高度
    override fun updatePlayerRootHeights(force: Boolean) {
        // Portrait only: in landscape the full-screen sizes from onConfigurationChanged must not
        // be overwritten. force makes every height and width be written even when unchanged.
        // Without it, equal values are skipped to avoid a needless relayout.
        if (isLand) {
            return
        }

        // Works on any parent's params because only the height is touched; views with no params
        // are skipped.
        fun setHeight(view: View, height: Int) {
            val layoutParams = view.layoutParams ?: return
            if (!force && layoutParams.height == height) {
                return
            }
            layoutParams.height = height
            view.layoutParams = layoutParams
        }

        val screenWidth = UIUtil.getScreenWidth(this)
        val horizontalMargin = DimenUtil.dp2px(this, 20f)
        // actualContainerWidth is used when positive, otherwise the screen width less 20dp of
        // margins. Example at density 3 on a 1080px screen with no measured width: containerWidth
        // 1020, childWidth 508.
        val containerWidth = if (actualContainerWidth > 0) actualContainerWidth else screenWidth - horizontalMargin
        val childWidth = (containerWidth - DimenUtil.dp2px(this, 1f)).coerceAtLeast(0) / 2
        val dividerHeight = DimenUtil.dp2px(this, 1f)

        var mainHeight = resources.getDimension(R.dimen.player_height).toInt()
        var childHeight = resources.getDimension(R.dimen.player_height2).toInt()
        // With a 1920x1080 video: main 1020*1080/1920 = 573, child 1080*508/1920 = 285, total
        // 573+285+3 = 861. This is what calculateProperPlayerHeight gives before its cap when no
        // measured width is set.
        if (videoWidth > 0 && videoHeight > 0 && childWidth > 0) {
            mainHeight = containerWidth * videoHeight / videoWidth
            childHeight = videoHeight * childWidth / videoWidth
        }
        val totalHeight = mainHeight + childHeight + dividerHeight

        // The main row, the lower row and its two players get their own heights. The outer
        // wrappers and replayBg all get the total, so the background covers both rows.
        setHeight(binding.playerRoot1, mainHeight)
        setHeight(binding.playerBottomLayout, childHeight)
        setHeight(binding.playerRoot2, childHeight)
        setHeight(binding.playerRoot3, childHeight)
        setHeight(binding.playerLayout, totalHeight)
        setHeight(binding.playerContainerParent, totalHeight)
        setHeight(binding.playerRoot, totalHeight)
        setHeight(binding.replayBg, totalHeight)

        // needResize becomes true only when slot 2 or 3 gets a new width or force is set; only
        // then are their renders resized.
        var needResize = false
        val root2Params = binding.playerRoot2.layoutParams as? LinearLayout.LayoutParams
        if (root2Params != null && (force || root2Params.width != childWidth)) {
            root2Params.width = childWidth
            root2Params.height = childHeight
            root2Params.weight = 0f
            binding.playerRoot2.layoutParams = root2Params
            needResize = true
        }

        val root3Params = binding.playerRoot3.layoutParams as? LinearLayout.LayoutParams
        if (root3Params != null && (force || root3Params.width != childWidth)) {
            root3Params.width = childWidth
            root3Params.height = childHeight
            root3Params.weight = 0f
            binding.playerRoot3.layoutParams = root3Params
            needResize = true
        }

        (binding.playerContainer2.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
            params.width = MATCH_PARENT
            // Containers 2 and 3 fill their player roots, so the renders take the new child width.
            params.height = MATCH_PARENT
            params.gravity = Gravity.CENTER
            binding.playerContainer2.layoutParams = params
        }

        (binding.playerContainer3.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
            params.width = MATCH_PARENT
            params.height = MATCH_PARENT
            params.gravity = Gravity.CENTER
            binding.playerContainer3.layoutParams = params
        }

        // If playerRoot is not in a FrameLayout the method returns here, which skips the parent
        // setup, the log and the render resize below.
        val rootParams = binding.playerRoot.layoutParams as? FrameLayout.LayoutParams ?: return
        rootParams.width = MATCH_PARENT
        rootParams.height = WRAP_CONTENT
        rootParams.gravity = Gravity.CENTER
        binding.playerRoot.layoutParams = rootParams

        // Portrait margins, background and outline clipping are set again here too, so a call
        // after any layout change still ends with the rounded, 10dp-inset grid.
        val parentParams = binding.playerContainerParent.layoutParams as? FrameLayout.LayoutParams
        if (parentParams != null) {
            parentParams.width = MATCH_PARENT
            parentParams.height = WRAP_CONTENT
            parentParams.gravity = Gravity.CENTER
            parentParams.leftMargin = DimenUtil.dp2px(this, 10f)
            parentParams.rightMargin = DimenUtil.dp2px(this, 10f)
            parentParams.topMargin = 0
            binding.playerContainerParent.layoutParams = parentParams
            binding.playerContainerParent.background = ContextCompat.getDrawable(this, com.tg.app.R.drawable.bg_player_root)
            binding.playerContainerParent.clipToOutline = true
            binding.playerContainerParent.outlineProvider = ViewOutlineProvider.BACKGROUND
        }

        // Logging only: the height a child would need at its width, for example 508/1.78 = 285 for
        // a 1920x1080 video.
        if (videoWidth > 0 && videoHeight > 0) {
            val aspectRatio = videoWidth.toFloat() / videoHeight
            TGLog.i(
                TAG,
                "[updatePlayerRootHeights] Video aspect ratio: $aspectRatio, expected height for width $childWidth: ${(childWidth / aspectRatio).toInt()}"
            )
        }

        // Posted on playerRoot2 so the two renders resize after the new widths are laid out; both
        // renders are null-checked first.
        if (needResize && deviceMediaRender_2 != null && deviceMediaRender_3 != null) {
            binding.playerRoot2.post {
                deviceMediaRender_2.resize()
                deviceMediaRender_3.resize()
                TGLog.i(TAG, "[updatePlayerRootHeights] Called resize on render2 and render3")
            }
        }

        TGLog.i(
            TAG,
            "[updatePlayerRootHeights] three-grid mainHeight=$mainHeight, childHeight=$childHeight, totalHeight=$totalHeight, childWidth=$childWidth, needResize=$needResize"
        )
    }

    // 退出全屏时调用此方法
    override fun exitLandscapeMode() {
        // 更新全屏按钮显示
        toggleFullBtnShow()
        // 设置为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // When this device check returns true, a copy of the current configuration with
        // orientation set to portrait is passed straight to onConfigurationChanged. The portrait
        // layout is then rebuilt without waiting on the system callback.
        if (isHuaweiDevice()) {
            // 发送伪配置变化以辅助华为设备恢复竖屏
            val portraitConfig = Configuration(resources.configuration)
            portraitConfig.orientation = Configuration.ORIENTATION_PORTRAIT
            onConfigurationChanged(portraitConfig)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityThreeVideoMsgDetailBinding {
        // channelNumber is set before the binding is returned, so code reading it after inflation
        // sees 3.
        channelNumber = 3 // 最大通道数量为3
        return ActivityThreeVideoMsgDetailBinding.inflate(layoutInflater)
    }

    /**
     * Returns the ThreeVideoMsgDetailViewFinder object as this screen's view finder.
     */
    override fun createViewFinder(): ViewFinder<ActivityThreeVideoMsgDetailBinding> = ThreeVideoMsgDetailViewFinder

    private fun setUpFunkLinkLayout() {
        // Passes raldaVoLayout to setupRewardAdBanner; onCreate calls this after attaching the
        // full-screen listeners.
        setupRewardAdBanner(binding.raldaVoLayout)
    }

}
