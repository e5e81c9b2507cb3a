/*
 * Runs the detail screen for one cloud-video event message. From the message's pay flag, the
 * device's ad configuration and whether a reward ad has granted access, it picks what to show: a
 * static cover, a blurred cover with a watch-ad unlock control, or the original video.
 * resolvePlaybackMode makes that choice and applyPlaybackMode acts on it, and it is re-run on
 * create, on resume, when the device ad config arrives and after a reward is granted. For
 * single-channel devices on the new view, the class also owns the loading spinner until a frame
 * appears, and it pauses and restores granted playback around activity pauses. The rest puts one
 * of four player containers into landscape fullscreen, saving and restoring their portrait layout
 * params and fitting roots to the video aspect ratio.
 */
package com.tg.app.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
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
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.tg.app.R
import com.tg.app.activity.base.BaseVideoMsgActivity
import com.tg.app.activity.base.ViewFinder
import com.tg.app.activity.tools.CloudStorageHelper
import com.tg.app.databinding.ActivitySingleVideoMsgDetailBinding
import com.tg.app.helper.AdHelper
import com.tg.app.helper.DeviceHelper
import com.tg.app.playback.MessageCloudRewardPlaybackPolicy
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.transform.BlurTransformation
import com.tg.data.http.entity.MessageDataBean
import com.tg.icam.core.feat.advert.TGAdBean
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 消息云视频播放界面
 */
class SingleVideoMsgDetailActivity : BaseVideoMsgActivity<ActivitySingleVideoMsgDetailBinding>() {

    companion object {
        private const val TAG = "SingleVideoMsgDetailActivity"
        /**
         * Top margin in dp for the info line when no native ad is shown; updateMessageDetailTopGap
         * sets it to 0 while an ad shows in portrait.
         */
        private const val NORMAL_INFO_TOP_GAP_DP = 6f
    }

    /**
     * Copies of each player container's portrait layout params. They are taken on the first
     * landscape configuration change and restored, then set to null, on return to portrait, so one
     * copy is taken per landscape session.
     */
    private var fullRootViewLayoutParams1: FrameLayout.LayoutParams? = null
    private var fullRootViewLayoutParams2: FrameLayout.LayoutParams? = null
    private var fullRootViewLayoutParams3: FrameLayout.LayoutParams? = null
    private var fullRootViewLayoutParams4: FrameLayout.LayoutParams? = null
    /**
     * Index of the container that goes fullscreen, 0 to 3. The fullscreen buttons set it before
     * requesting landscape; onConfigurationChanged treats any other value as container 1.
     */
    private var fullScreenIndex: Int = 0
    /**
     * Device ad config last read from the cache or from the request. It is also pushed into the
     * shared reward video ad, so both work from the same config.
     */
    private var mDeviceAdConfig: TGAdBean? = null

    /**
     * Uuid whose cached config has already been loaded, so ensureDeviceAdConfigFromCache reads the
     * cache at most once per device.
     */
    private var cachedDeviceAdConfigUuid: String? = null
    /**
     * Uuid whose config came back from the network request. While it matches the current device,
     * the config counts as resolved and onResume skips a new request.
     */
    private var resolvedDeviceAdConfigUuid: String? = null
    /**
     * Inflated lazily by ensureCloudRewardUnlockControl and reused afterwards; it stays null until
     * REWARD_UNLOCK is first shown.
     */
    private var cloudRewardUnlockControl: View? = null
    private var cloudRewardWatchAdView: View? = null
    /**
     * Becomes true only when the reward ad callback grants access, and nothing in this class
     * resets it, so a granted message stays on the video path for the life of the activity.
     */
    private var cloudRewardPlaybackGranted = false
    /**
     * Blocks repeat taps on watch-ad while an ad is loading or showing; also drives the button's
     * text and enabled state.
     */
    private var cloudRewardVideoLoading = false
    /**
     * Mode last applied, or null before the first applyPlaybackMode. The ORIGINAL_VIDEO branch
     * starts playback only when this held a different, non-null mode.
     */
    private var playbackMode: MessageCloudRewardPlaybackPolicy.PlaybackMode? = null
    /**
     * Set when an activity-pause stop interrupts granted reward playback that was actually
     * playing. handleMessageVideoPlaybackResume consumes it, and it is also cleared after
     * super.onResume and in onDestroy.
     */
    private var resumeRewardPlaybackAfterPause = false
    /**
     * True when an activity pause, not a real stop, hid the loading spinner, so onResume knows it
     * may show the spinner again.
     */
    private var messageVideoLoadingPaused = false
    /**
     * True from onMessageVideoPlaybackLoading until finishMessageVideoLoading sees a frame; while
     * it is set, the progress timer is held back.
     */
    private var waitingForMessageVideoFrame = false
    /**
     * Latest native ad visibility, reapplied to the top gap when the screen returns to portrait.
     */
    private var messageDetailNativeAdShowing = false

    /**
     * Set after a load failure so the next replay tap restarts playback through
     * onMessageVideoReplayRequested.
     */
    private var retryMessageVideoAfterFailure = false

    override fun inflateBinding(inflater: LayoutInflater): ActivitySingleVideoMsgDetailBinding {
        // Inflates with the activity's own layoutInflater; the inflater argument is not used.
        return ActivitySingleVideoMsgDetailBinding.inflate(layoutInflater)
    }

    override fun createViewFinder(): ViewFinder<ActivitySingleVideoMsgDetailBinding> = SingleVideoMsgDetailViewFinder

    /**
     * Called when the decoded size of a spliced stream changes. It uses the root view's size as
     * the available area, or the display metrics when the root has not been laid out yet (width or
     * height 0).
     */
    override fun onSplicedDecodedSizeChanged() {
        val metrics = resources.displayMetrics
        resizeRootView(
            binding.playerContainerParent,
            binding.playerRoot,
            binding.playerContainer1,
            binding.root.width.takeIf { it > 0 } ?: metrics.widthPixels,
            binding.root.height.takeIf { it > 0 } ?: metrics.heightPixels
        )
        // 解码尺寸就绪后再重新定位拼接流的全屏控件
        binding.playerRoot1.post { updateSplicedFullscreenControls() }
    }

    /**
     * The no-title feature is requested before super.onCreate because Android only accepts window
     * features before content is set. The cached ad config is loaded before the first
     * applyPlaybackMode, so hasCloudRewardVideoAdConfig already sees it. The spliced fullscreen
     * callback always targets container 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        initDeviceAdConfig()
        applyPlaybackMode("onCreate")
        setUpFullScreenListener()
        setupSplicedFullscreenControls {
            fullScreenIndex = 0
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
        setUpFunkLinkLayout()
    }

    override fun onResume() {
        // An activity pause may have hidden the spinner while a first frame was still awaited. In
        // that case it is shown again before super.onResume, unless the load failed, the activity
        // is closing, the video UI is not active, the user paused or the replay overlay is
        // visible.
        if (ownsMessageVideoLoading() && messageVideoLoadingPaused) {
            messageVideoLoadingPaused = false
            if (waitingForMessageVideoFrame &&
                !isVideoLoadFailed &&
                !isFinishing &&
                !isDestroyed &&
                shouldShowMessageVideoPlaybackUi() &&
                !isUserPaused &&
                binding.replayBg.visibility != View.VISIBLE
            ) {
                binding.loading.visibility = View.VISIBLE
                binding.loading.bringToFront()
            }
        }
        // The pause-resume flag is cleared after super.onResume even if it throws, so a stale flag
        // can never resume playback on a later resume.
        try {
            super.onResume()
        } finally {
            resumeRewardPlaybackAfterPause = false
        }
        // 设备广告配置决定播放模式；当前设备已解析过时直接复用结果，避免重复请求。
        val deviceUuid = mDeviceItem?.uuid
        if (deviceUuid.isNullOrEmpty()) {
            // uuid 为空时不请求配置，直接按当前状态应用播放模式
            TGLog.i(TAG, "[onResume] skip deviceAdConfig request, device uuid is empty")
            applyPlaybackMode("device-uuid-empty")
        } else if (resolvedDeviceAdConfigUuid == deviceUuid) {
            applyPlaybackMode("device-ad-config-already-resolved")
        } else {
            // Example: the first onResume for uuid X sends a request; once the callback sets
            // resolvedDeviceAdConfigUuid to X, later resumes only re-apply the mode.
            requestDeviceAdConfig()
        }
    }

    /**
     * Locks show in REWARD_UNLOCK and WAITING_FOR_AD_CONFIG whatever the base default is. If no
     * mode has been applied yet, a freshly resolved one is used instead.
     */
    override fun shouldShowMessageCloudActionLocks(defaultValue: Boolean): Boolean {
        val mode = playbackMode ?: resolvePlaybackMode()
        return if (mode == MessageCloudRewardPlaybackPolicy.PlaybackMode.REWARD_UNLOCK ||
            mode == MessageCloudRewardPlaybackPolicy.PlaybackMode.WAITING_FOR_AD_CONFIG
        ) {
            true
        } else {
            defaultValue
        }
    }

    /**
     * Resolves the mode live on every call instead of reading playbackMode, so it reflects a grant
     * or a config change before applyPlaybackMode has run.
     */
    override fun shouldShowMessageVideoPlaybackUi(): Boolean {
        return resolvePlaybackMode() == MessageCloudRewardPlaybackPolicy.PlaybackMode.ORIGINAL_VIDEO
    }

    /**
     * Loads the cached ad config first so the start check can see it; this does nothing once the
     * device's cache or request has already been handled.
     */
    override fun shouldStartMessageVideoPlayback(): Boolean {
        ensureDeviceAdConfigFromCache("playback-start-check")
        return resolvePlaybackMode() == MessageCloudRewardPlaybackPolicy.PlaybackMode.ORIGINAL_VIDEO
    }

    /**
     * When this class owns loading, the spinner replaces the replay overlay and the seek bar timer
     * is reset. waitingForMessageVideoFrame stays set until a frame or a positive timestamp
     * arrives.
     */
    override fun onMessageVideoPlaybackLoading() {
        if (!ownsMessageVideoLoading()) return
        waitingForMessageVideoFrame = true
        messageVideoLoadingPaused = false
        binding.replayBg.visibility = View.GONE
        binding.loading.visibility = View.VISIBLE
        binding.loading.bringToFront()
        resetSeekBarTimer()
        TGLog.i(TAG, "[message-video-loading] show, waiting for rendered frame")
    }

    /**
     * Holds the progress timer only while owned loading is still waiting for its first frame;
     * finishMessageVideoLoading then starts the seek bar timer itself.
     */
    override fun shouldStartMessageVideoProgressTimer(): Boolean {
        return !ownsMessageVideoLoading() || !waitingForMessageVideoFrame
    }

    /**
     * When this class owns loading, source completion does not count as ready; only a rendered
     * frame or a positive timestamp ends the wait.
     */
    override fun onMessageVideoSourceLoadCompleted() {
        if (!ownsMessageVideoLoading()) {
            super.onMessageVideoSourceLoadCompleted()
        }
    }

    /**
     * On the non-owned path the cover is hidden here when the video UI applies, then the base
     * runs. On the owned path, finishMessageVideoLoading applies its own guards.
     */
    override fun onMessageVideoFirstFrameRendered() {
        if (!ownsMessageVideoLoading()) {
            if (shouldShowMessageVideoPlaybackUi()) {
                hideRenderedMessageCover()
            }
            super.onMessageVideoFirstFrameRendered()
            return
        }
        finishMessageVideoLoading()
    }

    /**
     * Either a positive timestamp or the first-frame callback ends the wait, whichever comes
     * first; the second is ignored because waitingForMessageVideoFrame is already false by then.
     */
    override fun onMessageVideoPlaybackTimestampUpdated(timeStamp: Long) {
        if (timeStamp > 0 && ownsMessageVideoLoading()) finishMessageVideoLoading()
    }

    override fun onMessageVideoPlaybackStopped(reason: String, retry: Boolean) {
        super.onMessageVideoPlaybackStopped(reason, retry)
        if (ownsMessageVideoLoading()) {
            // The reason decides what follows. activity-pause keeps the frame wait alive for
            // onResume; any other reason ends it. render-complete and preview-complete also mark
            // playback as stopped.
            messageVideoLoadingPaused = reason == "activity-pause"
            if (!messageVideoLoadingPaused) waitingForMessageVideoFrame = false
            binding.loading.visibility = View.GONE
            if (reason == "render-complete" || reason == "preview-complete") isPlaying = false
            TGLog.i(TAG, "[message-video-loading] hide, reason=$reason")
        }
        // For granted reward playback, this records whether video was really playing (render
        // enabled, not paused by the user, no replay overlay). It then pauses the render and the
        // seek timer so handleMessageVideoPlaybackResume can restore them.
        if (reason == "activity-pause" && ownsRewardPlaybackLifecycle()) {
            resumeRewardPlaybackAfterPause =
                deviceMediaRender_1.playEnable &&
                !isUserPaused &&
                binding.replayBg.visibility != View.VISIBLE
            deviceMediaRender_1.pause()
            stopSeekBarTimer()
            TGLog.i(
                TAG,
                "[message-reward-resume] paused, resume=$resumeRewardPlaybackAfterPause, " +
                    "userPaused=$isUserPaused, replayVisible=${binding.replayBg.visibility == View.VISIBLE}"
            )
        }
    }

    override fun onMessageDetailNativeAdVisibilityChanged(showing: Boolean) {
        messageDetailNativeAdShowing = showing
        // The gap is removed only in portrait with an ad showing; in landscape the default margins
        // are put back.
        updateMessageDetailTopGap(showing && !isLand)
    }

    /**
     * Returns false, leaving resume to the base, unless reward playback is owned. The flag is used
     * up before the result is acted on, so playback resumes at most once per pause. The seek timer
     * restarts after one second only when no frame is awaited and cloud storage is unavailable,
     * the same rule finishMessageVideoLoading uses.
     */
    override fun handleMessageVideoPlaybackResume(): Boolean {
        if (!ownsRewardPlaybackLifecycle()) return false
        val shouldResume =
            resumeRewardPlaybackAfterPause &&
            !isFinishing &&
            !isDestroyed &&
            !isUserPaused &&
            binding.replayBg.visibility != View.VISIBLE &&
            deviceMediaRender_1.playEnable
        resumeRewardPlaybackAfterPause = false
        TGLog.i(TAG, "[message-reward-resume] restore=$shouldResume, timestamp=$currentTimeStamp, userPaused=$isUserPaused")
        if (shouldResume) {
            deviceMediaRender_1.resume()
            cloudStorageMediaSource.resume()
            deviceMediaRender_1.mute(isMuteOn)
            if (!waitingForMessageVideoFrame &&
                !CloudStorageHelper.isCloudAvailable(mDeviceItem, itemsBean, true)) {
                stopSeekBarTimer()
                seekBarHandler.postDelayed(seekBarUpdateRunnable, 1000L)
            }
        }
        return true
    }

    override fun isImageOnlyMessage(): Boolean {
        // isPay 0 marks an image-only message. A null item is not image-only, because null == 0 is
        // false.
        return itemsBean?.isPay == 0
    }

    override fun shouldBlockMessageCloudActionClick(): Boolean {
        // Cloud action clicks are blocked exactly while the locks are showing.
        return areMessageCloudActionLocksShowing()
    }

    private fun initDeviceAdConfig() {
        ensureDeviceAdConfigFromCache("on-create")
    }

    /**
     * Reads the cached config at most once per device uuid. It is skipped once the network result
     * for that uuid has arrived, so a cached value never overwrites the response. A null cached
     * value still marks the uuid as cached.
     */
    private fun ensureDeviceAdConfigFromCache(reason: String) {
        val deviceUuid = mDeviceItem?.uuid
        if (deviceUuid.isNullOrEmpty()) {
            TGLog.i(TAG, "[device-ad-config-cache] skip, reason=$reason, device uuid is empty")
            return
        }
        if (cachedDeviceAdConfigUuid != deviceUuid && resolvedDeviceAdConfigUuid != deviceUuid) {
            val cached = AdHelper.getInstance().getDeviceAdConfig(deviceUuid)
            mDeviceAdConfig = cached
            cachedDeviceAdConfigUuid = deviceUuid
            AdHelper.getInstance().rewardVideoAd.tgAdBean = mDeviceAdConfig
            TGLog.i(TAG, "[device-ad-config-cache] reason=$reason, uuid=$deviceUuid, deviceAdConfig=$mDeviceAdConfig")
        }
    }

    private fun requestDeviceAdConfig() {
        val deviceUuid = mDeviceItem?.uuid
        if (deviceUuid.isNullOrEmpty()) {
            TGLog.i(TAG, "[requestDeviceAdConfig] skip, device uuid is empty")
            return
        }
        TGLog.i(TAG, "[requestDeviceAdConfig] uuid = $deviceUuid")
        // The callback may arrive after the device has changed; handleDeviceAdConfig drops such
        // stale results.
        AdHelper.getInstance().appAdConfigDevice(deviceUuid) { tgAdBean ->
            handleDeviceAdConfig(deviceUuid, tgAdBean, "device-ad-config-updated")
        }
    }

    /**
     * The stale check runs twice: once when the callback arrives, before any state is stored, and
     * again inside runOnUiThread, because the device may change in between. A null config is
     * stored as well, which marks the uuid resolved with no reward ad.
     */
    private fun handleDeviceAdConfig(deviceUuid: String?, tgAdBean: TGAdBean?, reason: String) {
        if (mDeviceItem?.uuid != deviceUuid) {
            TGLog.i(TAG, "[handleDeviceAdConfig] ignore stale config, uuid = $deviceUuid")
            return
        }
        cachedDeviceAdConfigUuid = deviceUuid
        resolvedDeviceAdConfigUuid = deviceUuid
        mDeviceAdConfig = tgAdBean
        AdHelper.getInstance().rewardVideoAd.tgAdBean = mDeviceAdConfig
        TGLog.i(TAG, "[handleDeviceAdConfig] reason=$reason, uuid=$deviceUuid, deviceAdConfig=$mDeviceAdConfig")
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                if (mDeviceItem?.uuid != deviceUuid) return@runOnUiThread
                applyPlaybackMode(reason)
            }
        }
    }

    /**
     * Passes four flags to the policy: whether the message has video (not image-only), whether the
     * config is resolved, whether a reward video ad is configured, and whether access was granted.
     */
    private fun resolvePlaybackMode(): MessageCloudRewardPlaybackPolicy.PlaybackMode {
        return MessageCloudRewardPlaybackPolicy.resolve(
            !isImageOnlyMessage(),
            isDeviceAdConfigResolved(),
            hasCloudRewardVideoAdConfig(),
            cloudRewardPlaybackGranted
        )
    }

    /**
     * Stores the mode and refreshes the locks before changing the UI, so lock checks made during
     * the update already see the new mode.
     */
    private fun applyPlaybackMode(reason: String, forceStartVideo: Boolean = false) {
        val targetMode = resolvePlaybackMode()
        val previousMode = playbackMode
        playbackMode = targetMode
        refreshMessageCloudActionLocks()
        TGLog.i(
            TAG,
            "[message-playback-mode] reason=$reason, previous=$previousMode, target=$targetMode, " +
                "messageIsPay=${itemsBean?.isPay}, deviceAdConfigResolved=${isDeviceAdConfigResolved()}, " +
                "hasRewardVideoAdConfig=${hasCloudRewardVideoAdConfig()}, messageUnlocked=$cloudRewardPlaybackGranted, " +
                "forceStartVideo=$forceStartVideo"
        )

        when (targetMode) {
            MessageCloudRewardPlaybackPolicy.PlaybackMode.IMAGE_ONLY -> {
                stopMessageVideoPlayback()
                showStaticMessageCover(blurCover = false)
                updatePlayerBackVisibility()
                cloudRewardUnlockControl?.visibility = View.GONE
            }
            MessageCloudRewardPlaybackPolicy.PlaybackMode.WAITING_FOR_AD_CONFIG -> {
                showWaitingForDeviceAdConfig()
            }
            MessageCloudRewardPlaybackPolicy.PlaybackMode.REWARD_UNLOCK -> {
                showCloudRewardUnlockControl()
            }
            // Playback is started here only on a real transition into ORIGINAL_VIDEO or when
            // forced. On the very first apply (previous null) and on repeated applies, nothing is
            // started. Example: WAITING_FOR_AD_CONFIG to ORIGINAL_VIDEO after the config arrives
            // starts playback; ORIGINAL_VIDEO to ORIGINAL_VIDEO on resume does not.
            MessageCloudRewardPlaybackPolicy.PlaybackMode.ORIGINAL_VIDEO -> {
                showOriginalVideoUi(previousMode)
                if (forceStartVideo ||
                    (previousMode != null && previousMode != MessageCloudRewardPlaybackPolicy.PlaybackMode.ORIGINAL_VIDEO)
                ) {
                    startMessageVideoPlayback()
                }
            }
        }
    }

    /**
     * Looks the same as IMAGE_ONLY: video stopped, unblurred cover, no unlock control.
     */
    private fun showWaitingForDeviceAdConfig() {
        stopMessageVideoPlayback()
        showStaticMessageCover(blurCover = false)
        updatePlayerBackVisibility()
        cloudRewardUnlockControl?.visibility = View.GONE
    }

    /**
     * Shows the unblurred cover again when leaving a cover mode, because REWARD_UNLOCK may have
     * loaded a blurred one; the cover is hidden later when the first frame renders.
     */
    private fun showOriginalVideoUi(previousMode: MessageCloudRewardPlaybackPolicy.PlaybackMode?) {
        binding.playerContainer1.visibility = View.VISIBLE
        binding.playerLayout.isClickable = true
        updatePlayerBackVisibility()
        cloudRewardUnlockControl?.visibility = View.GONE
        if (previousMode == MessageCloudRewardPlaybackPolicy.PlaybackMode.WAITING_FOR_AD_CONFIG ||
            previousMode == MessageCloudRewardPlaybackPolicy.PlaybackMode.REWARD_UNLOCK
        ) {
            restoreMessageCover(blurCover = false)
        }
        toggleFullBtnShow()
    }

    /**
     * Resets the play and user-pause flags so a later switch to video starts clean, hides the
     * player and its controls, and puts the cover on top.
     */
    private fun showStaticMessageCover(blurCover: Boolean) {
        isPlaying = false
        isUserPaused = false
        binding.playerContainer1.visibility = View.GONE
        binding.playerLayout.isClickable = false
        restoreMessageCover(blurCover)
        hideVideoControls()
        binding.cover1.bringToFront()
        updateSplicedFullscreenControls()
    }

    /**
     * Alpha is reset to 1 so a cover stopped mid-fade is not left translucent when it is shown
     * again.
     */
    private fun hideRenderedMessageCover() {
        binding.cover1.clearAnimation()
        binding.cover1.visibility = View.GONE
        binding.cover1.alpha = 1f
    }

    /**
     * Reloads the message image on every call; blurCover chooses the blurred version used on the
     * unlock screen.
     */
    private fun restoreMessageCover(blurCover: Boolean) {
        binding.cover1.clearAnimation()
        binding.cover1.alpha = 1f
        binding.cover1.visibility = View.VISIBLE
        val request = Glide.with(this)
            .load(itemsBean?.image_path)
        if (blurCover) {
            request
                .transform(BlurTransformation())
                .into(binding.cover1)
        } else {
            request.into(binding.cover1)
        }
    }

    private fun hideVideoControls() {
        binding.loading.visibility = View.GONE
        binding.btnMute.visibility = View.GONE
        binding.seekBar.visibility = View.GONE
        binding.progressText.visibility = View.GONE
        binding.playIcon.visibility = View.GONE
        binding.replayBg.visibility = View.GONE
        binding.fullScreenBtn1.visibility = View.GONE
        binding.tipsLayout.visibility = View.GONE
        binding.cloudStorageLayoutZh.visibility = View.GONE
        binding.cloudStorageLayoutEn.visibility = View.GONE
    }

    /**
     * Preloads the reward ad each time the unlock control is shown, so loading can begin before
     * the watch-ad tap.
     */
    private fun showCloudRewardUnlockControl() {
        stopMessageVideoPlayback()
        showStaticMessageCover(blurCover = true)
        updatePlayerBackVisibility()
        val control = ensureCloudRewardUnlockControl()
        control.visibility = View.VISIBLE
        control.bringToFront()
        preLoadCloudRewardVideo("show-unlock-control")
    }

    /**
     * Inflated once into playerRoot1, filling it, and cached; later calls return the same view.
     */
    private fun ensureCloudRewardUnlockControl(): View {
        cloudRewardUnlockControl?.let { return it }
        val container = binding.playerRoot1
        val control = LayoutInflater.from(this).inflate(
            R.layout.layout_cloud_reward_unlock_control,
            container,
            false
        )
        bindCloudRewardUnlockControl(control)
        container.addView(
            control,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        cloudRewardUnlockControl = control
        return control
    }

    /**
     * The close button copies size, drawables, padding, elevation and description from the
     * screen's back button. The drawables are new mutated copies made from the constant state, so
     * changing them does not change the back button's. A tap runs the back button's own handler.
     */
    private fun bindCloudRewardUnlockControl(root: View) {
        root.findViewById<ImageButton>(R.id.btn_cloud_reward_unlock_close)?.apply {
            val closeSource = binding.back
            layoutParams = layoutParams.apply {
                width = closeSource.layoutParams.width
                height = closeSource.layoutParams.height
            }
            background = closeSource.background?.constantState?.newDrawable(resources)?.mutate()
            setImageDrawable(
                closeSource.drawable?.constantState?.newDrawable(resources)?.mutate()
            )
            setPadding(
                closeSource.paddingLeft,
                closeSource.paddingTop,
                closeSource.paddingRight,
                closeSource.paddingBottom
            )
            scaleType = closeSource.scaleType
            elevation = closeSource.elevation
            translationZ = closeSource.translationZ
            contentDescription = closeSource.contentDescription
            setOnClickListener { closeSource.performClick() }
        }
        // Reapplies the current loading state, so a control inflated during an ad load shows the
        // disabled loading text.
        root.findViewById<View?>(R.id.tv_cloud_reward_unlock_watch_ad)?.let { view ->
            cloudRewardWatchAdView = view
            setCloudRewardVideoLoading(cloudRewardVideoLoading)
            view.setOnClickListener { launchCloudRewardVideo() }
        }
        // Underlined link that calls the base's cloud storage click handler.
        root.findViewById<TextView?>(R.id.tv_cloud_reward_unlock_open_service)?.let { view ->
            view.paintFlags = view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            view.setOnClickListener { onCloudStorageLayoutClicked() }
        }
    }

    /**
     * A missing or empty uuid counts as resolved, so such devices never wait for an ad config.
     */
    private fun isDeviceAdConfigResolved(): Boolean {
        val deviceUuid = mDeviceItem?.uuid
        return deviceUuid.isNullOrEmpty() || resolvedDeviceAdConfigUuid == deviceUuid
    }

    private fun hasCloudRewardVideoAdConfig(): Boolean {
        // True only when a config exists and reports a reward_video entry.
        return mDeviceAdConfig?.isContainAd("reward_video") == true
    }

    private fun preLoadCloudRewardVideo(reason: String) {
        if (!isFinishing && !isDestroyed) {
            TGLog.i(TAG, "[cloud-reward-unlock] preload reward video, reason=$reason")
            AdHelper.getInstance().rewardVideoAd.preLoad(this)
        }
    }

    /**
     * Sets the loading state before showing the ad and clears it in the callback on the UI thread,
     * before the finishing check. A granted result that carries a message is the ad-failure
     * fallback and still unlocks; a denied result only shows its message as a toast, and only if
     * the message is not empty.
     */
    private fun launchCloudRewardVideo() {
        if (cloudRewardVideoLoading) return
        setCloudRewardVideoLoading(true)
        AdHelper.getInstance().rewardVideoAd.showForCloudEventUnlock(this) { granted, message ->
            runOnUiThread {
                setCloudRewardVideoLoading(false)
                if (isFinishing || isDestroyed) return@runOnUiThread
                if (granted) {
                    TGLog.i(TAG, "[cloud-reward-unlock] message access granted, reason=${message?.let { "ad-failure-fallback: $it" } ?: "ad-reward"}")
                    cloudRewardPlaybackGranted = true
                    applyPlaybackMode(
                        reason = "reward-granted",
                        forceStartVideo = true
                    )
                } else if (!message.isNullOrEmpty()) {
                    Toast.makeText(
                        this,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun ownsRewardPlaybackLifecycle(): Boolean {
        // Applies only after a grant, on single-channel devices that use the new view; a null
        // device opts out.
        val device = mDeviceItem ?: return false
        return cloudRewardPlaybackGranted && channelNumber == 1 && DeviceHelper.useNewView(device)
    }

    private fun ownsMessageVideoLoading(): Boolean {
        // Same device rule without the grant: this class drives the spinner for every
        // single-channel new-view message.
        val device = mDeviceItem ?: return false
        return channelNumber == 1 && DeviceHelper.useNewView(device)
    }

    /**
     * Ends the frame wait at most once. It does nothing if loading was paused or failed, the
     * activity is going away, or the video UI no longer applies. Otherwise it marks playback as
     * playing, hides the cover, runs the base first-frame handling, and starts the seek bar timer
     * only when cloud storage is unavailable.
     */
    private fun finishMessageVideoLoading() {
        if (!waitingForMessageVideoFrame ||
            messageVideoLoadingPaused ||
            isVideoLoadFailed ||
            isFinishing ||
            isDestroyed ||
            !shouldShowMessageVideoPlaybackUi()
        ) {
            return
        }
        waitingForMessageVideoFrame = false
        isPlaying = true
        hideRenderedMessageCover()
        super.onMessageVideoFirstFrameRendered()
        TGLog.i(TAG, "[message-video-loading] hide, frame rendered")
        if (!CloudStorageHelper.isCloudAvailable(mDeviceItem, itemsBean, true)) startSeekBarTimer()
    }

    /**
     * Disables the watch-ad view while loading and swaps its text when that view is a TextView.
     */
    private fun setCloudRewardVideoLoading(loading: Boolean) {
        cloudRewardVideoLoading = loading
        cloudRewardWatchAdView?.isEnabled = !loading
        (cloudRewardWatchAdView as? TextView)?.setText(
            if (loading) com.welveto.custom.R.string.loading
            else com.welveto.custom.R.string.cloud_reward_unlock_watch_ad
        )
    }

    private fun updatePlayerBackVisibility() {
        // The back button is hidden in landscape and on the unlock screen, where the control's own
        // close button takes its place.
        binding.back.visibility =
            if (isLand || resolvePlaybackMode() == MessageCloudRewardPlaybackPolicy.PlaybackMode.REWARD_UNLOCK) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    override fun onDestroy() {
        // Cancels any pending reward ad for this activity and drops the view reference before the
        // base tears down.
        resumeRewardPlaybackAfterPause = false
        AdHelper.getInstance().rewardVideoAd.cancel(this)
        cloudRewardVideoLoading = false
        cloudRewardWatchAdView = null
        super.onDestroy()
    }

    override fun resolveMessageVideoRecord(
        message: MessageDataBean.ItemsBean,
        videoStartMs: Long,
        videoEndMs: Long,
        indexResponse: Resp<List<CloudVideoIndex.Record>?>,
        foundRecord: CloudVideoIndex.Record?
    ): CloudVideoIndex.Record? {
        // Image-only messages never get a record. Devices not on the new view, or with more than
        // one channel, keep the index result unchanged.
        if (message.isPay == 0) return null

        val device = mDeviceItem
        if (device == null || !DeviceHelper.useNewView(device) || channelNumber != 1) {
            return foundRecord
        }

        // 索引请求失败且不是 -100 时不回退到消息自身的时间范围
        if (!indexResponse.success && indexResponse.code != -100) return null

        // Message start in ms. startTs, in seconds, is used when it is positive and small enough
        // that times 1000 stays within Long range (9223372036854775 times 1000 is
        // 9223372036854775000). Otherwise start_time is parsed strictly in the device time zone,
        // giving null for a bad or empty string.
        val messageStartMs = if (message.startTs > 0 &&
            message.startTs <= 9223372036854775L
        ) {
            message.startTs * 1000
        } else {
            val messageTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply {
                timeZone = DeviceHelper.getTimeZone(device)
                isLenient = false
            }
            runCatching {
                messageTimeFormat.parse(message.start_time.orEmpty())?.time
            }.getOrNull()
        }
        // The message's own range is used only when its start equals videoStartMs exactly, the end
        // is after the start and an ossId is present; whether the index found a record does not
        // matter. Example: startTs 1000 gives 1000000 ms, which must equal videoStartMs.
        val messageMatchesExpectedRange =
            messageStartMs != null &&
                messageStartMs > 0L &&
                messageStartMs == videoStartMs &&
                videoEndMs > videoStartMs &&
                !message.ossId.isNullOrBlank()

        if (messageMatchesExpectedRange) {
            TGLog.i(
                TAG,
                "[message-video-fallback] use message range, indexMatched=${foundRecord != null}, " +
                    "msgId=${message.msg_id}, startMs=$videoStartMs, endMs=$videoEndMs, ossId=${message.ossId}"
            )
            // A successful fallback cancels any pending retry and restores the normal replay
            // label.
            retryMessageVideoAfterFailure = false
            binding.replay.setText(com.welveto.custom.R.string.message_play_replay)
            // The record starts 5000 ms before the video start, clamped at 0: videoStartMs 3000
            // gives startTime 0, and 12000 gives 7000.
            return CloudVideoIndex.Record().apply {
                startTime = (videoStartMs - 5000L).coerceAtLeast(0L)
                endTime = videoEndMs
                storageId = message.ossId
            }
        }

        TGLog.w(
            TAG,
            "[message-video-fallback] invalid message source, msgId=${message.msg_id}"
        )
        return null
    }

    override fun onMessageVideoReplayRequested(): Boolean {
        // Takes over a replay tap only when a failure set up a retry; the failure flag is cleared
        // before playback restarts.
        if (!retryMessageVideoAfterFailure) return false
        retryMessageVideoAfterFailure = false
        isVideoLoadFailed = false
        startMessageVideoPlayback()
        return true
    }

    /**
     * Image-only messages never show a failure state. Otherwise a failure ends the frame wait; for
     * single-channel new-view video, the replay overlay becomes a retry button that
     * onMessageVideoReplayRequested handles.
     */
    override fun showVideoLoadFailedState() {
        if (isImageOnlyMessage()) {
            return
        }
        if (ownsMessageVideoLoading()) {
            waitingForMessageVideoFrame = false
        }
        super.showVideoLoadFailedState()
        val device = mDeviceItem
        if (device != null &&
            DeviceHelper.useNewView(device) &&
            channelNumber == 1 &&
            shouldShowMessageVideoPlaybackUi() &&
            !isFinishing &&
            !isDestroyed
        ) {
            retryMessageVideoAfterFailure = true
            binding.replay.setText(com.welveto.custom.R.string.change_camera_wifi_search_retry)
            binding.replayBg.visibility = View.VISIBLE
            binding.replayBg.bringToFront()
        }
    }

    override fun exitLandscapeMode() {
        toggleFullBtnShow()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Huawei devices get the portrait callback by hand, built from a copy of the configuration.
        if (isHuaweiDevice()) {
            val newConfig =
                Configuration(resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT }
            onConfigurationChanged(newConfig)
        }
    }

    /**
     * Rebuilds the layout for the new orientation. isLand is set first because resizeRootView,
     * updatePlayerBackVisibility and the top-gap logic all read it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        this.isLand = isLandScape
        onSplicedMessageConfigurationChanged(isLandScape)

        rootScrollView = binding.rootScrollView
        updateScrollViewScrolling(isLandScape)
        binding.landScapeBackBtn.apply {
            visibility = if (isLandScape) {
                View.VISIBLE
            } else {
                View.GONE
            }
            isEnabled = isLandScape
            isClickable = isLandScape
            if (isLandScape) {
                bringToFront()
            }
        }

        // Landscape uses a black background; portrait restores the normal colours and a
        // transparent status bar.
        if (isLand) {
            binding.root.setBackgroundColor(Color.BLACK)
            binding.topLayout.setBackgroundColor(Color.BLACK)
        } else {
            changeBgColor()
            binding.rootScrollView.setBackgroundColor(
                resources.getColor(com.welveto.custom.R.color.global_customize_fixed_color_light_gray)
            )
            StatusBarUtil.setStatusBarTransparent(this)
        }

        // Picks the container chosen by fullScreenIndex; portrait uses it as well, as the
        // container resized back to the video size.
        val fullscreenContainer = when (fullScreenIndex) {
            0 -> binding.playerContainer1
            1 -> binding.playerContainer2
            2 -> binding.playerContainer3
            3 -> binding.playerContainer4
            else -> binding.playerContainer1
        }
        if (isLand) {
            binding.landScapeBackBtn.bringToFront()
            // All four containers' params are saved only on the first landscape pass, copying
            // size, margins and gravity. They are set back to null on restore, so a repeated
            // landscape callback does not overwrite the saved portrait values with fullscreen
            // ones.
            if (fullRootViewLayoutParams1 == null) {
                fullRootViewLayoutParams1 = FrameLayout.LayoutParams(binding.playerContainer1.layoutParams as FrameLayout.LayoutParams)
                saveLayoutParams(binding.playerContainer1.layoutParams as FrameLayout.LayoutParams, fullRootViewLayoutParams1!!)
                fullRootViewLayoutParams2 = FrameLayout.LayoutParams(binding.playerContainer2.layoutParams as FrameLayout.LayoutParams)
                saveLayoutParams(binding.playerContainer2.layoutParams as FrameLayout.LayoutParams, fullRootViewLayoutParams2!!)
                fullRootViewLayoutParams3 = FrameLayout.LayoutParams(binding.playerContainer3.layoutParams as FrameLayout.LayoutParams)
                saveLayoutParams(binding.playerContainer3.layoutParams as FrameLayout.LayoutParams, fullRootViewLayoutParams3!!)
                fullRootViewLayoutParams4 = FrameLayout.LayoutParams(binding.playerContainer4.layoutParams as FrameLayout.LayoutParams)
                saveLayoutParams(binding.playerContainer4.layoutParams as FrameLayout.LayoutParams, fullRootViewLayoutParams4!!)
            }

            ((fullscreenContainer.layoutParams) as FrameLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
                fullscreenContainer.layoutParams = this
            }
            // The screen size comes from the real display size on API 30 and above, and from the
            // default display size below that; it feeds the aspect fit in resizeRootView.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            val size = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val display: Display? = this.display
                display?.getRealSize(size)
            } else {
                val display: Display? = windowManager.getDefaultDisplay()
                display?.getSize(size)
            }
            resizeRootView(
                binding.playerContainerParent,
                binding.playerRoot,
                fullscreenContainer,
                size.x,
                size.y
            )
            binding.back.visibility = View.GONE

            // Only the chosen player root stays visible, and the bottom area is hidden.
            binding.playerRoot1.visibility = if (fullScreenIndex == 0) View.VISIBLE else View.GONE
            binding.playerRoot2.visibility = if (fullScreenIndex == 1) View.VISIBLE else View.GONE
            binding.playerRoot3.visibility = if (fullScreenIndex == 2) View.VISIBLE else View.GONE
            binding.playerRoot4.visibility = if (fullScreenIndex == 3) View.VISIBLE else View.GONE
            binding.bottomLayout.visibility = View.GONE
            (binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
            (binding.playerRoot.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER
                binding.playerRoot.layoutParams = this
            }
            // The chosen root fills its LinearLayout parent.
            when (fullScreenIndex) {
                0 -> {
                    (binding.playerRoot1.layoutParams as LinearLayout.LayoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        gravity = Gravity.CENTER
                        binding.playerRoot1.layoutParams = this
                    }
                }
                1 -> {
                    (binding.playerRoot2.layoutParams as LinearLayout.LayoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        gravity = Gravity.CENTER
                        binding.playerRoot2.layoutParams = this
                    }
                }
                2 -> {
                    (binding.playerRoot3.layoutParams as LinearLayout.LayoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        gravity = Gravity.CENTER
                        binding.playerRoot3.layoutParams = this
                    }
                }
                3 -> {
                    (binding.playerRoot4.layoutParams as LinearLayout.LayoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        gravity = Gravity.CENTER
                        binding.playerRoot4.layoutParams = this
                    }
                }
            }
        } else {
            // Restores the saved portrait params and sets the copies to null so the next landscape
            // entry saves fresh ones, then resizes back to the video size.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            fullRootViewLayoutParams1?.let { binding.playerContainer1.layoutParams = it; fullRootViewLayoutParams1 = null }
            fullRootViewLayoutParams2?.let { binding.playerContainer2.layoutParams = it; fullRootViewLayoutParams2 = null }
            fullRootViewLayoutParams3?.let { binding.playerContainer3.layoutParams = it; fullRootViewLayoutParams3 = null }
            fullRootViewLayoutParams4?.let { binding.playerContainer4.layoutParams = it; fullRootViewLayoutParams4 = null }
            resizeRootView(
                binding.playerContainerParent,
                binding.playerRoot,
                fullscreenContainer,
                videoWidth,
                videoHeight
            )
            updatePlayerBackVisibility()
            binding.playerRoot1.visibility = View.VISIBLE
            // Roots 2 to 4 are shown only as far as channelNumber reaches; for example, 2 channels
            // show roots 1 and 2.
            binding.playerRoot2.visibility = if (channelNumber > 1) View.VISIBLE else View.GONE
            binding.playerRoot3.visibility = if (channelNumber > 2) View.VISIBLE else View.GONE
            binding.playerRoot4.visibility = if (channelNumber > 3) View.VISIBLE else View.GONE
            binding.bottomLayout.visibility = View.VISIBLE
            // In portrait, both the parent and the root take totalPlayerHeight.
            val playerRootHeight = totalPlayerHeight

            (binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = playerRootHeight
                this.gravity = Gravity.CENTER
                binding.playerContainerParent.layoutParams = this
            }
            (binding.playerRoot.layoutParams as FrameLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = playerRootHeight
                this.gravity = Gravity.CENTER
                binding.playerRoot.layoutParams = this
            }
            updatePlayerRootHeights(true)
            // The renders resize in a post so they measure the new layout sizes.
            binding.playerRoot.post {
                deviceMediaRender_1.resize()
                deviceMediaRender_2.resize()
                deviceMediaRender_3.resize()
                deviceMediaRender_4.resize()
            }
            // Reapplies the top gap that depends on the native ad, which is turned off in
            // landscape.
            updateMessageDetailTopGap(messageDetailNativeAdShowing)
        }
    }

    private fun updateMessageDetailTopGap(nativeAdShowing: Boolean) {
        // Both margins drop to 0 while the native ad shows. layoutParams is reassigned only when a
        // value actually changes, which avoids needless relayout.
        val normalInfoTopMargin = if (nativeAdShowing) 0 else DimenUtil.dp2px(this, NORMAL_INFO_TOP_GAP_DP)
        val deviceInfoTopMargin = if (nativeAdShowing) 0 else resources.getDimensionPixelSize(com.welveto.custom.R.dimen.header_space)
        val normalInfoParams = binding.normalInfoLine.layoutParams as? LinearLayout.LayoutParams
        if (normalInfoParams != null && normalInfoParams.topMargin != normalInfoTopMargin) {
            normalInfoParams.topMargin = normalInfoTopMargin
            binding.normalInfoLine.layoutParams = normalInfoParams
        }

        val deviceInfoParams = binding.lineDevice.layoutParams as? LinearLayout.LayoutParams
        if (deviceInfoParams != null && deviceInfoParams.topMargin != deviceInfoTopMargin) {
            deviceInfoParams.topMargin = deviceInfoTopMargin
            binding.lineDevice.layoutParams = deviceInfoParams
        }
    }

    private fun saveLayoutParams(sourceParams: FrameLayout.LayoutParams, target: FrameLayout.LayoutParams) {
        // Copies size, all four margins and gravity from source into target.
        target.apply {
            width = sourceParams.width
            height = sourceParams.height
            leftMargin = sourceParams.leftMargin
            topMargin = sourceParams.topMargin
            rightMargin = sourceParams.rightMargin
            bottomMargin = sourceParams.bottomMargin
            gravity = sourceParams.gravity
        }
    }

    /**
     * Sizing runs in a post on the parent so view sizes are settled first. Landscape fits the
     * video aspect inside sWidth by sHeight: ratio 16/9 on 2400 by 1080 (ratio 2.22) is
     * height-bound and gives 1920 by 1080. Portrait uses the screen width minus 20 dp, with height
     * equal to that width for portrait-shaped input, or totalPlayerHeight for spliced messages or
     * landscape-shaped input.
     */
    private fun resizeRootView(parentView: View, rootView: View, containerView: View, sWidth: Int, sHeight: Int) {
        TGLog.i(TAG, "[resizeRootView] isLand = $isLand")
        parentView.post {
            val screenWidth: Int
            val screenHeight: Int
            val isPortrait = sWidth <= sHeight
            if (isLand) {
                val cameraRatio = messageVideoAspectRatio()
                val currentRatio = sWidth.toDouble() / sHeight.toDouble()
                if (cameraRatio > currentRatio) {
                    screenWidth = sWidth
                    screenHeight = (screenWidth / cameraRatio).toInt()
                } else {
                    screenHeight = sHeight
                    screenWidth = (screenHeight * cameraRatio).toInt()
                }
            } else {
                screenWidth = UIUtil.getScreenWidth(this) - DimenUtil.dp2px(this, 20.0f)
                screenHeight = if (isSplicedMessage()) totalPlayerHeight else if (isPortrait) screenWidth else totalPlayerHeight
            }
            TGLog.i(TAG, "[resizeRootView] final width = $screenWidth")
            TGLog.i(TAG, "[resizeRootView] final height = $screenHeight")
            TGLog.i(TAG, "[resizeRootView] final width2 = ${AppUtil.getScreenWidth(this)}")
            // Width and height are written into the parent's params object; only spliced messages
            // reassign that object to the parent.
            parentView.layoutParams.apply {
                width = screenWidth
                height = screenHeight
                if (isSplicedMessage()) {
                    parentView.layoutParams = this
                }
            }

            rootView.apply {
                layoutParams = if (isSplicedMessage()) {
                    // 拼接流在父容器内按实际尺寸居中
                    FrameLayout.LayoutParams(screenWidth, screenHeight, Gravity.CENTER)
                } else {
                    // 单流：与父容器共用同一份尺寸参数
                    parentView.layoutParams
                }
            }

            (containerView.layoutParams as FrameLayout.LayoutParams).apply {
                // The replay overlay is given the same params object as the container, so it
                // covers the same video area.
                width = screenWidth
                height = screenHeight
                gravity = Gravity.CENTER
                containerView.layoutParams = this
                binding.replayBg.layoutParams = this
            }
        }

        // Asks all four renders to resize once the queued layout work has run.
        binding.playerRoot.post {
            deviceMediaRender_1.resize()
            deviceMediaRender_2.resize()
            deviceMediaRender_3.resize()
            deviceMediaRender_4.resize()
        }

        // In landscape, the chosen container is also sized right away, outside the post, with the
        // same fit, so it already has the right size before the posted pass runs.
        if (isLand) {
            val cameraRatio = messageVideoAspectRatio()
            val currentRatio = sWidth.toDouble() / sHeight.toDouble()
            val screenWidth: Int
            val screenHeight: Int
            if (cameraRatio > currentRatio) {
                screenWidth = sWidth
                screenHeight = (screenWidth / cameraRatio).toInt()
            } else {
                screenHeight = sHeight
                screenWidth = (screenHeight * cameraRatio).toInt()
            }

            when (fullScreenIndex) {
                0 -> (binding.playerContainer1.layoutParams).apply {
                    width = screenWidth
                    height = screenHeight
                    binding.playerContainer1.layoutParams = this
                }
                1 -> (binding.playerContainer2.layoutParams).apply {
                    width = screenWidth
                    height = screenHeight
                    binding.playerContainer2.layoutParams = this
                }
                2 -> (binding.playerContainer3.layoutParams).apply {
                    width = screenWidth
                    height = screenHeight
                    binding.playerContainer3.layoutParams = this
                }
                3 -> (binding.playerContainer4.layoutParams).apply {
                    width = screenWidth
                    height = screenHeight
                    binding.playerContainer4.layoutParams = this
                }
            }
        }
    }

    /***
     * 设置全屏监听事件
     */
    private fun setUpFullScreenListener() {
        // Each button records its container index before requesting landscape, because
        // onConfigurationChanged reads fullScreenIndex; the pressed button then hides itself.
        binding.fullScreenBtn1.setOnClickListener {
            fullScreenIndex = 0
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            binding.fullScreenBtn1.visibility = View.GONE
        }

        binding.fullScreenBtn2.setOnClickListener {
            fullScreenIndex = 1
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            binding.fullScreenBtn2.visibility = View.GONE
        }

        binding.fullScreenBtn3.setOnClickListener {
            fullScreenIndex = 2
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            binding.fullScreenBtn3.visibility = View.GONE
        }

        binding.fullScreenBtn4.setOnClickListener {
            fullScreenIndex = 3
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            binding.fullScreenBtn4.visibility = View.GONE
        }
    }

    private fun setUpFunkLinkLayout() {
        // Attaches the reward ad banner to its layout.
        setupRewardAdBanner(binding.raldaVoLayout)
    }
}
