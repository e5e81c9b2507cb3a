package com.tg.app.activity.base

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import com.welveto.custom.R
import com.base.BaseActivity
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.gone
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.tg.app.activity.tools.CloudStorageHelper
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.MessageDataBean

/**
 * 视频消息详情页基类
 */
abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {
    
    companion object

    var channelNumber = 1
    var isLand = false
    var mDeviceItem: DeviceItem? = null
    var itemsBean: MessageDataBean.ItemsBean? = null

    private var isPlaying = false
    // 视频加载失败状态标志
    private var isVideoLoadFailed = false
    private var isVideoLoadSuccess = false
    private var messageCloudActionLocksShowing = false
    private var messageVideoPlaybackCallbacksSuspended = false
    private var restartMessageVideoPlaybackOnResume = false
    // 消息详情页根 ScrollView
    private var rootScrollView: ScrollView? = null
    private var seekBarElapsedSeconds = 0
    private var splicedBottomFullscreenButton: ImageButton? = null

    // 播放进度条相关
    private val PROGRESS_WINDOW_MS = 5000L
    /**
     * Both handlers use the main looper, so their runnables touch views on the UI thread.
     */
    private val seekBarHandler = Handler(Looper.getMainLooper())
    /**
     * -1 means no cloud query is pending. A stop resets it to -1.
     */
    private var pendingMessageVideoQueryGeneration = -1L
    private val seekBarUpdateRunnable: Runnable = object : Runnable {
        override fun run() {
            seekBarElapsedSeconds++
            views.seekBar?.setProgress(seekBarElapsedSeconds * 1000f)
            // The runnable re-posts only while under the window, so it ticks five times (progress
            // 1000 to 5000) and then stops by itself.
            if (seekBarElapsedSeconds * 1000L < PROGRESS_WINDOW_MS) {
                seekBarHandler.postDelayed(this, 1000L)
            }
        }
    }

    // 禁止 ScrollView 响应触摸滚动
    private val disableScrollTouchListener = View.OnTouchListener { _, _ -> true }

    /**
     * A negative value means no spliced half is selected. Only then is the cell-1 fullscreen
     * button shown.
     */
    private var selectedSplicedHalf = -1
    private val playIconHandler = Handler(Looper.getMainLooper())
    private val hidePlayIconRunnable = Runnable { views.playIcon?.visibility = View.GONE }

    open fun createViewFinder(): ViewFinder<VB>? = null
    
    open fun isImageOnlyMessage(): Boolean = false

    abstract fun inflateBinding(inflater: LayoutInflater): VB

    /**
     * 显示播放图标（3秒后自动隐藏）
     */
    fun showPlayIconTemporarily() {
        // 视频加载失败时不显示播放图标
        if (isVideoLoadFailed) return
        
        // 立即显示图标
        views.playIcon?.visibility = View.VISIBLE
        // 取消之前的自动隐藏任务
        playIconHandler.removeCallbacks(hidePlayIconRunnable)
        // 3秒后自动隐藏图标
        playIconHandler.postDelayed(hidePlayIconRunnable, 3000)
    }
    
    /**
     * 视频加载失败：隐藏播放控件并提示加载失败
     */
    open fun showVideoLoadFailedState() {
        // Repeat calls return here, so the controls are hidden and the toast is shown only once
        // per failure.
        if (isVideoLoadFailed) return
        TGLog.i("BaseVideoMsgActivity", "[showVideoLoadFailedState] hide play controls and show load failed")

        isVideoLoadFailed = true
        isVideoLoadSuccess = false
        isPlaying = false

        stopSeekBarTimer()
        cancelVideoRetry()
        cancelPlayIconAutoHide()

        views.loading?.gone()
        views.playIcon?.gone()
        views.replayBg?.gone()
        views.btnMute?.gone()
        views.seekBar?.gone()
        views.progressText?.gone()
        toggleFullBtnShow(false)
        stopVideoLoading()

        showToast(R.string.video_is_download_failed)
    }
    
    abstract fun exitLandscapeMode()
    open fun onMessageVideoPlaybackTimestampUpdated(timestampSec: Long) {}
    open fun onMessageVideoPlaybackLoading() {}
    open fun onMessageVideoPlaybackStopped(reason: String, clearPendingBeforeStart: Boolean) {}
    open fun handleMessageVideoPlaybackResume(): Boolean = false
    open fun shouldStartMessageVideoPlayback(): Boolean = true
    open fun shouldStartMessageVideoProgressTimer(): Boolean = true
    open fun shouldShowMessageVideoPlaybackUi(): Boolean = true
    open fun shouldBlockMessageCloudActionClick(): Boolean = false
    open fun shouldShowMessageCloudActionLocks(showLocks: Boolean): Boolean = showLocks
    open fun onMessageDetailNativeAdVisibilityChanged(visible: Boolean) {}
    open fun onMessageVideoReplayRequested(): Boolean = false
    /**
     * By default the record already resolved is returned unchanged.
     */
    open fun resolveMessageVideoRecord(
        message: MessageDataBean.ItemsBean,
        startTs: Long,
        targetTimestamp: Long,
        indexResponse: Resp<List<CloudVideoIndex.Record>>,
        resolvedRecord: CloudVideoIndex.Record?
    ): CloudVideoIndex.Record? = resolvedRecord
    open fun onSplicedDecodedSizeChanged() {}

    fun startMessageVideoPlayback() {
        if (!shouldStartMessageVideoPlayback()) {
            TGLog.i("BaseVideoMsgActivity", "[startMessageVideoPlayback] blocked by subclass")
            return
        }
        if (messageVideoPlaybackCallbacksSuspended || isFinishing || isDestroyed) {
            // Restart on resume is remembered only when playback is deferred because callbacks are
            // suspended; a finishing or destroyed activity clears it, so it never restarts.
            restartMessageVideoPlaybackOnResume = messageVideoPlaybackCallbacksSuspended && !isFinishing && !isDestroyed
            TGLog.i("BaseVideoMsgActivity", "[startMessageVideoPlayback] deferred, callbacksSuspended=$messageVideoPlaybackCallbacksSuspended, isFinishing=$isFinishing, isDestroyed=$isDestroyed")
            return
        }
        val requestId = beginMessageVideoPlaybackRequest()

        onMessageVideoPlaybackLoading()
        val currentItem = itemsBean
        val start = currentItem?.start_time
        // A message with a start time plays its own record. Otherwise today's cloud index is
        // queried.
        if (start != null) {
            playCloudVideoByRecord(currentItem!!, requestId)
        } else {
            queryCloudPlayback(DateUtil.getTodayDate(), requestId)
        }
    }
    
    /**
     * 启动进度条定时器
     */
    fun startSeekBarTimer() {
        if (!shouldStartMessageVideoProgressTimer()) return
        // Pending ticks are removed first. Posting the same runnable twice would advance the bar
        // twice per second.
        stopSeekBarTimer()
        seekBarElapsedSeconds = 0

        // 初始化进度条
        views.seekBar?.setRange(0f, PROGRESS_WINDOW_MS.toFloat())
        views.seekBar?.setProgress(0f)
        // This text matches the fixed 5000 ms window set on the bar above.
        views.progressText?.text = "00:00/00:05"
        
        // 1 秒后开始更新进度
        seekBarHandler.postDelayed(seekBarUpdateRunnable, 1000)
        
    }

    // -------------------------------------------------------------------------
    // 播放控制
    // -------------------------------------------------------------------------
    
    /**
     * 停止视频播放
     * 
     * - 取消重试任务
     * - 停止进度条定时器
     * - 停止各窗口渲染
     * - 暂停云录像
     */
    fun stopMessageVideoPlayback() {
        // The deferred restart flag is cleared so that a later resume does not bring back playback
        // that was stopped on purpose.
        restartMessageVideoPlaybackOnResume = false
        pendingMessageVideoQueryGeneration = -1L
        invalidateMessageVideoPlaybackRequests("stop-message-playback")
        onMessageVideoPlaybackStopped("stop-message-playback", false)

        // 取消重试任务
        cancelVideoRetry()
        // 停止进度条定时器
        stopSeekBarTimer()
        
        isPlaying = false
        
        // 停止所有视频窗口播放（根据通道数量），并暂停云录像
        try {
            // All renders and the cloud pause share one try block. An exception from an earlier
            // call skips the later ones and is only logged.
            deviceMediaRender1.play(false)
            if (channelNumber > 1) deviceMediaRender2.play(false)
            if (channelNumber > 2) deviceMediaRender3.play(false)
            if (channelNumber > 3) deviceMediaRender4.play(false)
            cloudStorageMediaSource.pause()
        } catch (e: Exception) {
            TGLog.e("BaseVideoMsgActivity", "[stopMessageVideoPlayback] error: ${e.message}")
        }
    }


    /**
     * 停止进度条定时器
     */
    fun stopSeekBarTimer() {
        seekBarHandler.removeCallbacks(seekBarUpdateRunnable)
    }
    
    
    /**
     * 切换全屏按钮的显示
     * @param m true=显示按钮, false=隐藏按钮, (null 则根据业务逻辑自动判断)
     */
     fun toggleFullBtnShow(m:Boolean?){
         // Solo activar el modo pantalla completa para mensajes no gratuitos o dispositivos con almacenamiento en la nube
         if (isImageOnlyMessage()) {
              views.fullScreenBtn1?.visibility = View.GONE
              views.fullScreenBtn2?.visibility = View.GONE
              views.fullScreenBtn3?.visibility = View.GONE
              views.fullScreenBtn4?.visibility = View.GONE
              updateSplicedFullscreenControls(false)
              return
         }

         val show = (itemsBean!=null && !isFreeMsg(itemsBean?.tag)) ||
             CloudStorageHelper.isCloudAvailable(mDeviceItem, itemsBean,true)
         TGLog.i("BaseVideoMsgActivity", "toggleFullBtnShow = ${m?:show}" )
         // When m is null, button 1 shows if the message qualifies or there is more than one
         // channel. Buttons 2 to 4 show whenever their channel exists. A non-null m overrides both
         // rules.
         views.fullScreenBtn1?.visibility = if(m?:(show||(channelNumber!=1))) View.VISIBLE else View.GONE
         views.fullScreenBtn2?.visibility = if((m?:true) && channelNumber > 1) View.VISIBLE else View.GONE
         views.fullScreenBtn3?.visibility = if((m?:true) && channelNumber > 2) View.VISIBLE else View.GONE
         views.fullScreenBtn4?.visibility = if((m?:true) && channelNumber > 3) View.VISIBLE else View.GONE
         updateSplicedFullscreenControls(m)
    }

    fun updateMessageCloudActionLocks(showLocks: Boolean) {
        messageCloudActionLocksShowing = showLocks
        if (showLocks) {
            views.downloadMoreLogo?.setImageResource(com.tg.app.R.drawable.ic_lock_red)
            views.shareMoreLogo?.setImageResource(com.tg.app.R.drawable.ic_lock_red)
        } else {
            views.downloadMoreLogo?.setImageResource(R.drawable.ic_brirolin_global_right_arrow_dark_black)
            views.shareMoreLogo?.setImageResource(R.drawable.ic_brirolin_global_right_arrow_dark_black)
        }
    }

    open fun updatePlayerRootHeights(animated: Boolean) {
        // Heights are only split in portrait, and not before a positive player height is known.
        if (isLand) return
        val totalHeight = getTotalPlayerHeight()
        if (totalHeight <= 0) return

        // The count is clamped so that a channelNumber of 0 or below cannot divide by zero, and
        // more than four channels still split across the four windows.
        val safeChannelCount = channelNumber.coerceIn(1, 4)
        val dividerHeight = DimenUtil.dp2px(this, 1f)
        // Dividers between windows come out first. For example, totalHeight 1001 px, a 2 px
        // divider and 3 channels give content 997, base 332 and remainder 1, so the heights are
        // 333, 332 and 332.
        val contentHeight = (totalHeight - dividerHeight * (safeChannelCount - 1)).coerceAtLeast(0)
        val base = contentHeight / safeChannelCount
        var remainder = contentHeight % safeChannelCount

        // 余数像素依次分给前面的窗口
        fun nextHeight(): Int {
            if (remainder <= 0) return base
            remainder--
            return base + 1
        }

        // This throws if the binding has no playerRoot1. The other roots are required only when
        // channelNumber reaches them.
        setPlayerRootHeight(views.playerRoot1!!, nextHeight(), animated)
        if (channelNumber > 1) setPlayerRootHeight(views.playerRoot2!!, nextHeight(), animated)
        if (channelNumber > 2) setPlayerRootHeight(views.playerRoot3!!, nextHeight(), animated)
        if (channelNumber > 3) setPlayerRootHeight(views.playerRoot4!!, nextHeight(), animated)
    }


    fun updateScrollViewScrolling(shouldDisable: Boolean) {
        val scrollView = this.rootScrollView ?: return
        if (shouldDisable) {
            scrollView.isScrollContainer = false
            scrollView.isFocusable = false
            scrollView.isVerticalScrollBarEnabled = false
            // The listener consumes every touch, and the height is set to MATCH_PARENT so the view
            // fills its parent while scrolling is locked.
            scrollView.setOnTouchListener(disableScrollTouchListener)
            val params = scrollView.layoutParams
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            scrollView.layoutParams = params
        } else {
            scrollView.isScrollContainer = true
            scrollView.isFocusable = true
            scrollView.isVerticalScrollBarEnabled = true
            scrollView.setOnTouchListener(null)
            val params = scrollView.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            scrollView.layoutParams = params
        }
        scrollView.requestLayout()
    }

    fun updateSplicedFullscreenControls(overrideShow: Boolean? = null) {
        if (!isSplicedMessage()) return
        val button = splicedBottomFullscreenButton ?: return
        val root = views.playerRoot1 ?: return
        // The cell-1 button shows only in portrait, for a video message, with no half selected,
        // and when the override is not false. A null override counts as show.
        val shouldShowCell1Fullscreen = !isImageOnlyMessage() &&
            !isLand &&
            selectedSplicedHalf < 0 &&
            overrideShow != false
        val buttonSizePx = DimenUtil.dp2px(this, 40f)
        val marginPx = DimenUtil.dp2px(this, 10f)
        // Before the first layout, root.height is 0, so the computed player height is used
        // instead.
        val totalHeight = root.height.takeIf { it > 0 } ?: getTotalPlayerHeight()

        (button.layoutParams as FrameLayout.LayoutParams).let { params ->
            val top = (totalHeight - buttonSizePx - marginPx).coerceAtLeast(0)
            // layoutParams is reassigned only when a value changes, so repeated calls do not
            // trigger needless relayouts.
            if (params.topMargin != top || params.marginEnd != marginPx) {
                params.topMargin = top
                params.marginEnd = marginPx
                button.layoutParams = params
            }
        }
        views.fullScreenBtn1?.let { button1 ->
            (button1.layoutParams as FrameLayout.LayoutParams).let { params ->
                val top = (totalHeight / 2 - buttonSizePx - marginPx).coerceAtLeast(0)
                if (params.topMargin != top) {
                    params.topMargin = top
                    button1.layoutParams = params
                }
            }
            button1.isVisible = shouldShowCell1Fullscreen
            if (shouldShowCell1Fullscreen) {
                button1.bringToFront()
            }
        }
        button.isVisible = shouldShowCell1Fullscreen
        if (shouldShowCell1Fullscreen) {
            button.bringToFront()
        }
    }
    
    /**
     * 按日期查询云录像索引
     */
    private fun queryCloudPlayback(dateString: String, requestId: Long) {
        // A request that can no longer commit is dropped before the query is marked pending.
        if (!canCommitMessageVideoPlayback(requestId, "cloud-query-start")) return
        TGLog.i("BaseVideoMsgActivity", "[queryCloudPlayback] $dateString ...")
        markMessageVideoQueryPending(requestId)

        CloudVideoIndex(deviceId).query(dateString) { indexResponse ->
            queryCloudPlaybackCallback(this, requestId, dateString, indexResponse)
            
        }
    }

    // 小于 10^10 视为秒级时间戳，转换为毫秒
    private fun normalizeStartTsToMs(rawStartTs: Long): Long {
        if (rawStartTs <= 0L) return 0L
        // Values below 10^10 are treated as seconds. For example, 1_600_000_000 becomes
        // 1_600_000_000_000 ms, while a value already in milliseconds passes through. Zero or
        // negative input gives 0.
        return if (rawStartTs < 10_000_000_000L) {
            rawStartTs * 1000L
        } else {
            rawStartTs
        }
    }

    data class MessageTimeRange(
        val startMs: Long,
        val endMs: Long
    )

}
