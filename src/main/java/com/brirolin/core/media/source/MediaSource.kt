/*
 * Acts as a hub between a stream and its consumers. Producers push video, audio, extended-data and
 * seek frames through the notify methods. Each notify method copies the matching observer set
 * under its own lock and hands the frame to every registered consumer. A separate timelapse state
 * combines the stream-reported speed, the user multiplier and an active recording count into one
 * TimelapseState, broadcast once per distinct value and tagged by a generation counter so a new
 * subscriber never receives an older state after a newer one. Playback gating and render-timeline
 * hooks are open with neutral defaults, and the generation-checked overloads forward to them only
 * while the caller's generation still matches.
 */
package com.brirolin.core.media.source

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.address
import com.brirolin.base.toolkit.functions.Observer
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.iot.core.data.statistics.MessageCode
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.VideoDecoder
import com.tg.data.media.VideoDecoderFactory
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArraySet

open class MediaSource {

    companion object {

        const val TAG = "_MediaSource_"

        /**
         * SDK-supported user timelapse multipliers. User-facing speed selection
         * must stay within this set.
         */
        val SUPPORTED_USER_TIMELAPSE_SPEEDS: Set<Int> = setOf(1, 2, 4)

    }

    /**
     * deviceId and instanceIdentity prefix every log line; deviceId stays empty until a caller
     * assigns it.
     */
    var deviceId: String = ""

    /**
     * User-selected timelapse multiplier.
     */
    private var userTimelapseSpeed = 1

    /**
     * Speed reported by the stream.
     */
    private var sourceTimelapseSpeed = 1

    /**
     * Stream-reported flag, written under timelapseLock; enableProduce(true) resets it to false
     * and sourceTimelapseSpeed to 1.
     */
    private var sourceIsTimelapse = false
    /**
     * Counts overlapping recordings. A start adds one and a stop subtracts one, but never below
     * zero. Only the 0 to 1 and 1 to 0 edges trigger a timelapse state broadcast, and while the
     * count is above zero, user speed changes are rejected.
     */
    private var timelapseActiveCount = 0
    /**
     * Per-instance identity used as the prefix in every log line, so that instances
     * sharing the same `deviceId` can be told apart.
     */
    val instanceIdentity: String = address()

    /**
     * Status of obtaining the stream source from underlying layers.
     *     有些时候，仅仅是获取视频流这一个动作就已经失败，或者返回一个无法播放的“鸡肋”视频流
     */
    var sourceObtainStatusListener: Consumer<Ret>? = null

    /**
     * 收到第一帧视频帧
     */
    var onFirstFrameDataReceived: Observer? = null

    /**
     * Video frame consumers
     */
    private val videoFrameObservers = HashSet<Consumer<MediaFrame>>()

    /**
     * Audio frame consumers
     */
    private val audioFrameObservers = HashSet<Consumer<MediaFrame>>()
    /**
     * Seek-frame consumers, guarded by playbackLock together with activePlaybackRenderers;
     * registering an equal listener twice keeps one entry.
     */
    private val playbackSeekVideoObservers = HashSet<Consumer<PlaybackSeekFrame>>()
    private val playbackSeekAudioObservers = HashSet<Consumer<PlaybackSeekFrame>>()
    /**
     * Copy-on-write set, so notifyPlaybackSeekTransition iterates without a lock, and a consumer
     * added or removed during delivery does not disturb the loop in progress.
     */
    private val playbackSeekTransitionObservers = CopyOnWriteArraySet<Consumer<PlaybackSeekTransition>>()
    /**
     * Membership is a set, not a count, so two activations of the same token are undone by one
     * deactivation.
     */
    private val activePlaybackRenderers = HashSet<Any>()
    /**
     * Timelapse state consumers. Notifications leave the state lock before calling consumers.
     */
    private val timelapseStateObservers = HashSet<Consumer<TimelapseState>>()
    private val extendedDataObservers = HashSet<Consumer<ExtendedData>>()

    private val videoLock = Any()
    private val audioLock = Any()
    private val playbackLock = Any()
    private val extendedDataLock = Any()
    private val timelapseLock = Any()
    /**
     * Wherever both locks are held, timelapseDispatchLock is taken first and timelapseLock second.
     * The outer lock serialises every timelapse broadcast so consumers receive states in
     * generation order. The inner lock guards the fields and is released before any consumer runs.
     */
    private val timelapseDispatchLock = Any()

    /**
     * Whether frame production is enabled.
     */
    var produceEnabled = false

    /**
     * 音频默认关闭
     */
    @Deprecated(level = DeprecationLevel.WARNING, message = "video and audio will be enable together, and NOT support separate control anymore, use\"produceEnabled\" instead")
    var audioEnabled = false

    @Deprecated(level = DeprecationLevel.WARNING, message = "video and audio will be enable together, and NOT support separate control anymore, use\"produceEnabled\" instead")
    var videoEnabled = false

    /**
     * Reached only through messageCodeHandler, which reads this property at each call, so
     * replacing it changes where later codes go.
     */
    var onMessageCode: Consumer<MessageCode>? = null
    private val messageCodeHandler = Consumer<MessageCode> { dispatchMessageCode(it) }

    /**
     * Open and internal so subclasses in the module can supply another decoder; the base forwards
     * both arguments to the factory.
     */
    internal open fun createVideoDecoder(codec: Int, imageCapability: Boolean): VideoDecoder {
        return VideoDecoderFactory.create(codec, imageCapability)
    }

    private fun dispatchMessageCode(code: MessageCode) {
        onMessageCode?.accept(code)
    }

    /**
     * Returns the last value stored by setSpeed, Speed.x1 until then; it is independent of the
     * timelapse speeds.
     */
    fun currentSpeed() :Speed{
        return internalSpeed
    }

    /**
     * Builds a fresh snapshot without touching lastTimelapseState or notifying, so reading it
     * never suppresses or causes a broadcast.
     */
    fun currentTimelapseState(): TimelapseState = synchronized(timelapseLock) {
        createTimelapseState()
    }

    /**
     Is Audio Produce Enabled on this source.
     @[enableAudioProduce]
     */
    @Deprecated(message = "Video and audio are no longer controlled separately; Use \'isProducingEnabled()\' instead.", replaceWith = ReplaceWith("isProducingEnabled()"))
    fun isAudioProduceEnabled(): Boolean {
        return audioEnabled
    }

    internal fun isPlaybackRendererActive(rendererToken: Any): Boolean = synchronized(playbackLock) {
        activePlaybackRenderers.contains(rendererToken)
    }

    internal fun activePlaybackRendererCount(): Int = synchronized(playbackLock) {
        activePlaybackRenderers.size
    }

    internal fun hasActivePlaybackRenderer(): Boolean = synchronized(playbackLock) {
        activePlaybackRenderers.isNotEmpty()
    }

    internal fun hasPlaybackSeekAudioObserver(): Boolean = synchronized(playbackLock) {
        playbackSeekAudioObservers.isNotEmpty()
    }

    internal fun hasPlaybackSeekVideoObserver(): Boolean = synchronized(playbackLock) {
        playbackSeekVideoObservers.isNotEmpty()
    }

    /** Whether any timelapse recording is active. */
    fun isTimelapseRecording(): Boolean = timelapseActiveCount > 0

    /**
     * Open so subclasses can change the rule; its answer feeds TimelapseState.changeAllowed, and
     * observers only learn of a changed answer at the next state check or source update.
     */
    open fun isTimelapseSpeedChangeAllowed(): Boolean {
        return supportsTimelapse() && !isTimelapseRecording()
    }

    /**
     * Only play types 1 and 3 support timelapse; the base playType() returns 0, so a plain
     * MediaSource never accepts user speed changes.
     */
    fun supportsTimelapse(): Boolean {
        val type = playType()
        return type == 1 || type == 3
    }

    /**
     Is Video Produce Enabled on this source.
     @[enableVideoProduce]
     */
    @Deprecated("Use \'isProducingEnabled()\' instead", ReplaceWith("isProducingEnabled()"))
    fun isVideoProduceEnabled(): Boolean {
        return produceEnabled
    }

    /***
     * 是否允许生产音频帧
     * 现在一起生产了
     * */
    @Deprecated(level = DeprecationLevel.WARNING, message = "Video and audio are no longer controlled separately; [ Please REMOVE it ]")
    open fun enableAudioProduce(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableAudioProduce] enable = $enable")
        this.audioEnabled = enable
    }

    /**
     * 是否允许生产视频帧、音视频帧
     * */
    open fun enableProduce(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableProduce] $enable")
        this.produceEnabled = enable
        // Turning production on clears the stream-reported timelapse info to non-timelapse at
        // speed 1, so earlier reported info does not survive re-enabling; turning it off keeps it.
        // Either way the check below broadcasts only if the state differs from the last one sent.
        if (enable) synchronized(timelapseLock) {
            sourceIsTimelapse = false
            sourceTimelapseSpeed = 1
        }
        notifyTimelapseStateIfChanged()
    }

    /**
     * 提供一个统一的是否允许生产
     * */
    @Deprecated(message = "Video and audio are no longer controlled separately;. Use \'enableProduce\' instead", replaceWith = ReplaceWith("enableProduce(Boolean)"))
    open fun enableVideoProduce(enable: Boolean) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableVideoProduce] enable = $enable")
        // Shares all enableProduce behaviour, including the timelapse reset.
        enableProduce(enable)
    }

    /**
     * Return the type of this play.
     */
    open fun playType() = 0

    open fun setSpeed(speed: Speed) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][setSpeed] $speed")
        internalSpeed = speed
    }

    /**
     * - 观察音频帧
     * */
    fun observeAudioFrame(l: Consumer<MediaFrame>) {

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeAudioFrame] l = $l")

        synchronized(audioLock) {
            // Duplicates are ignored by HashSet equality; the check only selects which log line is
            // written.
            if (!audioFrameObservers.contains(l)) {
                audioFrameObservers.add(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeAudioFrame]   |___ Added.")
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeAudioFrame]   |___ Add Before.")
            }
        }
    }

    internal open fun shouldRenderPlaybackAudio(): Boolean = true

    fun notifyAudioFrame(avFrames: MediaFrame) {
        // Copies the set under audioLock and delivers outside it, so a consumer can register or
        // unregister from inside accept without modifying the list being iterated.
        val observers = synchronized(audioLock) {
            audioFrameObservers.toList()
        }
        for (observer in observers) {
            observer.accept(avFrames)
        }
    }

    /***
     * 将扩展数据分发下去
     * */
    fun notifyExtendedData(extendedData: ExtendedData) {
        // Unlike the audio and video paths, consumers run while extendedDataLock is held, so other
        // threads calling observeExtendedData or unObserveExtendedData wait until every consumer
        // returns; the toList copy still lets a consumer change the set from inside accept.
        synchronized(extendedDataLock) {
            extendedDataObservers.toList()
                .forEach { l -> l.accept(extendedData) }
        }
    }

    internal fun notifyPlaybackSeekAudioFrame(frame: PlaybackSeekFrame) {
        val observers = synchronized(playbackLock) {
            playbackSeekAudioObservers.toList()
        }
        observers.forEach { it.accept(frame) }
    }

    /**
     * One transition instance is built and handed to every consumer; failed defaults to false.
     */
    fun notifyPlaybackSeekTransition(generation: Long, failed: Boolean = false) {
        val transition = PlaybackSeekTransition(generation, failed)
        playbackSeekTransitionObservers.forEach { it.accept(transition) }
    }

    internal fun notifyPlaybackSeekVideoFrame(frame: PlaybackSeekFrame) {
        val observers = synchronized(playbackLock) {
            playbackSeekVideoObservers.toList()
        }
        observers.forEach { it.accept(frame) }
    }

    /**
     * The effective speed returned by applySourceTimelapseSpeed is discarded here.
     */
    fun notifySourceTimelapseInfoChanged(speed: Int, isTimelapse: Boolean) {
        applySourceTimelapseSpeed(speed, isTimelapse)
    }

    fun notifyTimelapseRecordingStarted() {
        // Only the 0 to 1 edge counts as a change; a second concurrent recording raises the count
        // to 2 without a broadcast.
        val changed = synchronized(timelapseLock) {
            timelapseActiveCount += 1
            timelapseActiveCount == 1
        }
        if (changed) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][notifyTimelapseRecordingStarted] activeCount=1")
            notifyTimelapseStateIfChanged()
        }
    }

    fun notifyTimelapseRecordingStopped() {
        val changed = synchronized(timelapseLock) {
            // An unmatched stop is logged and ignored so the count never goes negative; going from
            // 2 to 1 gives no broadcast, while 1 to 0 does.
            if (timelapseActiveCount <= 0) {
                TGLog.w(
                    TAG,
                    "[$instanceIdentity][$deviceId][notifyTimelapseRecordingStopped] ignored, activeCount=0",
                )
                false
            } else {
                timelapseActiveCount -= 1
                timelapseActiveCount == 0
            }
        }
        if (changed) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][notifyTimelapseRecordingStopped] activeCount=0")
            notifyTimelapseStateIfChanged()
        }
    }

    /**
     * Base hooks return neutral values: no gate target, no preroll, no end boundary, zero timeout
     * and timeout not handled.
     */
    internal open fun playbackResumeGateTargetUtcMs(stateChangeUtcMs: Long): Long? = null

    internal open fun isPlaybackSeekPrerollActive(): Boolean = false

    internal open fun playbackEndBoundaryUtcMs(stateChangeUtcMs: Long): Long? = null

    internal open fun playbackResumeGateTimeoutMs(): Long = 0L

    internal open fun onPlaybackResumeGateTimeout(timeoutChangeUtcMs: Long): Boolean = false

    /**
     * 通告观察者
     * */
    fun notifyVideoFrame(avFrames: MediaFrame) {
        val observers = synchronized(videoLock) {
            videoFrameObservers.toList()
        }
        for (observer in observers) observer.accept(avFrames)
        // The first-frame callback fires after every consumer has the frame, and only while
        // firstReceived is true. The flag is then cleared even when no callback is set, so later
        // frames skip it until firstReceived is set back to true.
        if (firstReceived) onFirstFrameDataReceived?.onChanged()
        firstReceived = false
    }

    /**
     * - 观察视频帧
     * */
    fun observeVideoFrame(l: Consumer<MediaFrame>) {

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeVideoFrame] l = $l")

        synchronized(videoLock) {
            // Same duplicate rule as audio, without the outcome log.
            if (!videoFrameObservers.contains(l)) {
                videoFrameObservers.add(l)
            }
        }
    }

    fun observeExtendedData(l: Consumer<ExtendedData>) {

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeExtendedData] l = $l")

        synchronized(extendedDataLock) {
            if (!extendedDataObservers.contains(l)) {
                extendedDataObservers.add(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeExtendedData]   |___ Added.")
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeExtendedData]   |___ Add Before.")
            }
        }
    }

    /**
     * HashSet.add already ignores an equal listener, so no contains check is needed.
     */
    internal fun observePlaybackSeekAudioFrame(listener: Consumer<PlaybackSeekFrame>) {
        synchronized(playbackLock) {
            playbackSeekAudioObservers.add(listener)
        }
    }

    internal fun observePlaybackSeekTransition(observer: Consumer<PlaybackSeekTransition>) {
        playbackSeekTransitionObservers.add(observer)
    }

    internal fun observePlaybackSeekVideoFrame(listener: Consumer<PlaybackSeekFrame>) {
        synchronized(playbackLock) {
            playbackSeekVideoObservers.add(listener)
        }
    }

    /**
     * Removing a token that is not present changes nothing.
     */
    internal fun setPlaybackRendererActive(rendererToken: Any, active: Boolean) {
        synchronized(playbackLock) {
            if (active) activePlaybackRenderers.add(rendererToken) else activePlaybackRenderers.remove(rendererToken)
        }
    }

    /**
     * - 观察源的获取的状态，是否可播？
     * */
    fun observeSourceObtainStatus(observer: Consumer<Ret>?) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeSourceObtainStatus] consumer = $observer")
        // Single slot: a new observer replaces the previous one, and null clears it.
        sourceObtainStatusListener = observer
    }

    /**
     * - 观察视频帧获取第一次收到首帧的回调
     * */
    fun observeFirstFrameReceived(observer: Observer?) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeFirstFrameReceived] observer = $observer")
        // Single slot, as with the source status observer.
        this.onFirstFrameDataReceived = observer
    }

    fun observeTimelapseState(consumer: Consumer<TimelapseState>) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][observeTimelapseState] consumer = $consumer")
        val added: Boolean
        val state: TimelapseState
        val expectedGeneration: Long
        // Registration, snapshot and generation capture share one critical section, so the
        // snapshot matches the generation recorded with it.
        synchronized(timelapseLock) {
            added = timelapseStateObservers.add(consumer)
            state = createTimelapseState()
            // With the first consumer, the baseline becomes the state it is about to receive, so
            // the next check broadcasts only when something differs from what this consumer saw.
            if (added && timelapseStateObservers.size == 1) {
                lastTimelapseState = state
            }
            expectedGeneration = timelapseGeneration
        }
        // A repeated registration gets no immediate state; only a new consumer is sent the current
        // value.
        if (!added) return
        synchronized(timelapseDispatchLock) {
            // Rechecked under the dispatch lock, the snapshot is dropped if the consumer was
            // removed meanwhile or a broadcast bumped the generation. In the second case the
            // consumer was already in that broadcast's list, so it holds a newer state and must
            // not then receive an older one.
            val shouldDispatch = synchronized(timelapseLock) {
                timelapseStateObservers.contains(consumer) &&
                    timelapseGeneration == expectedGeneration
            }
            if (shouldDispatch) dispatchTimelapseState(consumer, state)
        }
    }

    /**
     * - 取消观察音频帧
     * */
    fun unObserveAudioFrame(l: Consumer<MediaFrame>) {

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveAudioFrame] l = $l")

        synchronized(audioLock) {

            if (audioFrameObservers.contains(l)) {
                audioFrameObservers.remove(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveAudioFrame]   |___ Removed.")
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveAudioFrame]   |___ Not Found.")
            }
        }
    }

    fun unObserveExtendedData(l: Consumer<ExtendedData>) {

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveExtendedData] l = $l")

        synchronized(extendedDataLock) {
            if (extendedDataObservers.contains(l)) {
                extendedDataObservers.remove(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveExtendedData]   |___ Removed.")
            } else {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveExtendedData]   |___ Not Found.")
            }
        }
    }

    fun unObserveTimelapseState(consumer: Consumer<TimelapseState>) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveTimelapseState] consumer = $consumer")
        // Taking the dispatch lock first makes removal wait for any broadcast in progress. Once
        // this returns, the consumer receives no further states, because every later broadcast
        // copies the set after the removal.
        synchronized(timelapseDispatchLock) {
            synchronized(timelapseLock) { timelapseStateObservers.remove(consumer) }
        }
    }

    /**
     * - 取消观察视频帧
     * */
    fun unObserveVideoFrame(l: Consumer<MediaFrame>) {

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveVideoFrame] l = $l")

        synchronized(videoLock) {

            if (videoFrameObservers.contains(l)) {
                videoFrameObservers.remove(l)
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][unObserveVideoFrame] removed: $l")
            }
        }
    }

    /**
     * Last state broadcast, or the baseline set for a first observer; data-class equality means a
     * change in any of the five fields counts.
     */
    private var lastTimelapseState: TimelapseState? = null
    /**
     * Incremented once per distinct state broadcast; observeTimelapseState compares it to detect
     * that a newer state went out after its snapshot.
     */
    private var timelapseGeneration = 0L

    fun notifyTimelapseStateIfChanged() {
        synchronized(timelapseDispatchLock) {
            val state: TimelapseState
            val observers: List<Consumer<TimelapseState>>
            synchronized(timelapseLock) {
                state = createTimelapseState()
                // Equal to the last broadcast: nothing is sent and the generation stays the same;
                // the return releases both locks.
                if (state == lastTimelapseState) return
                lastTimelapseState = state
                timelapseGeneration += 1
                observers = timelapseStateObservers.toList()
            }
            observers.forEach { dispatchTimelapseState(it, state) }
        }
    }

    /**
     * Returns the effective speed from the new source values even when the state is unchanged and
     * nothing is broadcast.
     */
    internal fun applySourceTimelapseSpeed(speed: Int, isTimelapse: Boolean): Int {
        synchronized(timelapseDispatchLock) {
            var state: TimelapseState? = null
            var observers: List<Consumer<TimelapseState>> = emptyList()
            val effective = synchronized(timelapseLock) {
                sourceIsTimelapse = isTimelapse
                // A reported speed of 0 or below is stored as 1.
                sourceTimelapseSpeed = speed.coerceAtLeast(1)
                val computed = computeEffectiveTimelapseSpeed(sourceTimelapseSpeed, userTimelapseSpeed)
                val created = createTimelapseState()
                if (created != lastTimelapseState) {
                    lastTimelapseState = created
                    timelapseGeneration += 1
                    observers = timelapseStateObservers.toList()
                    state = created
                }
                computed
            }
            // Consumers run with only the dispatch lock held; state stays null when nothing
            // changed, so no consumer is called.
            state?.let { changed -> observers.forEach { dispatchTimelapseState(it, changed) } }
            return effective
        }
    }

    fun prepareTimelapseFrameForDispatch(
        avFrames: AVFrames,
        speed: Int,
        isTimelapse: Boolean,
    ) {
        // Publish the transition before applying the new frame's timestamp scope.
        val effectiveSpeed = applySourceTimelapseSpeed(speed, isTimelapse)
        // For example, play type 1 with stream 2 and user 2 gives 4, so the frame is reset, set to
        // 4 and adjusted in that order. With an effective speed of 1 the frame is left untouched.
        if (effectiveSpeed > 1) {
            avFrames.resetTimelapseTimestampAdjustment()
            avFrames.setTimelapseSpeed(effectiveSpeed)
            avFrames.applyTimelapseTimestampIfNeeded()
        }
    }

    internal open fun onVideoFrameRenderedUtc(utcMs: Long) = Unit
    /**
     * The extra timestamps and flags are dropped; only utcMs and generation go on to the
     * generation-checked overload.
     */
    internal open fun onVideoFrameRenderedUtc(
        utcMs: Long,
        generation: Long,
        firstUtcMs: Long,
        secondUtcMs: Long,
        flags: Int
    ) = onVideoFrameRenderedUtc(utcMs, generation)

    internal open fun shouldPublishPlaybackUtc(utcMs: Long): Boolean = true

    internal open fun onVideoFrameReachedRenderTimelineUtc(utcMs: Long) = Unit

    internal open fun isPlaybackResumeGateActive(): Boolean = false

    internal open fun isPlaybackSeekFailed(generation: Long): Boolean = false

    /**
     * The base value is always 0, so the generation checks below pass only for generation 0 unless
     * a subclass overrides this.
     */
    internal open fun playbackDiscontinuityGeneration(): Long = 0L

    internal open fun runForPlaybackDiscontinuityGeneration(
        generation: Long,
        action: () -> Unit,
    ): Boolean {
        // The action runs only for the current generation. The result is true only if the
        // generation is still current afterwards, so false also reports a discontinuity that
        // occurred while the action ran.
        if (generation != playbackDiscontinuityGeneration()) return false
        action()
        return generation == playbackDiscontinuityGeneration()
    }

    /**
     * A stale generation is rejected before the single-argument check is consulted.
     */
    internal open fun shouldPublishPlaybackUtc(utcMs: Long, generation: Long): Boolean =
        generation == playbackDiscontinuityGeneration() && shouldPublishPlaybackUtc(utcMs)

    internal open fun onVideoFrameReachedRenderTimelineUtc(
        utcMs: Long,
        generation: Long
    ) {
        if (generation == playbackDiscontinuityGeneration()) {
            onVideoFrameReachedRenderTimelineUtc(utcMs)
        }
    }

    internal open fun onVideoFrameRenderedUtc(utcMs: Long, generation: Long) {
        if (generation == playbackDiscontinuityGeneration()) onVideoFrameRenderedUtc(utcMs)
    }

    /**
     * Play type 1 multiplies stream and user speed in Long and caps the result at Int.MAX_VALUE,
     * so stream 8 and user 4 give 32. Play type 3 ignores the stream, so stream 8 and user 2 give
     * 2. Any other type gives 1, and inputs below 1 count as 1.
     */
    private fun computeEffectiveTimelapseSpeed(sourceSpeed: Int, localSpeed: Int): Int {
        val source = sourceSpeed.coerceAtLeast(1)
        val user = localSpeed.coerceAtLeast(1)
        return when (playType()) {
            1 -> (source.toLong() * user).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            3 -> user
            else -> 1
        }
    }

    /**
     * Every caller holds timelapseLock; changeAllowed comes from the open
     * isTimelapseSpeedChangeAllowed, which also reads the recording count.
     */
    private fun createTimelapseState() = TimelapseState(
        sourceIsTimelapse,
        sourceTimelapseSpeed,
        userTimelapseSpeed,
        computeEffectiveTimelapseSpeed(sourceTimelapseSpeed, userTimelapseSpeed),
        isTimelapseSpeedChangeAllowed()
    )

    private fun dispatchTimelapseState(
        observer: Consumer<TimelapseState>,
        state: TimelapseState,
    ) {
        // An exception from one consumer is logged and swallowed, so the remaining consumers in
        // the loop still get the state.
        try {
            observer.accept(state)
        } catch (error: Exception) {
            TGLog.e(
                TAG,
                "[$instanceIdentity][$deviceId][dispatchTimelapseStateSafely] consumer=$observer",
                error,
            )
        }
    }

    fun setUserTimelapseSpeed(speed: Int): Boolean {
        // Only 1, 2 and 4 pass; for example, 3 returns false without touching state or
        // broadcasting.
        if (speed !in SUPPORTED_USER_TIMELAPSE_SPEEDS) {
            TGLog.w(TAG, "[$instanceIdentity][$deviceId][setUserTimelapseSpeed] invalid speed=$speed")
            return false
        }
        val changed = synchronized(timelapseLock) {
            // Rejected when the play type lacks timelapse or a recording is active; changed
            // becomes false, but the state check below still runs.
            if (!supportsTimelapse() || isTimelapseRecording()) {
                TGLog.i(
                    TAG,
                    "[$instanceIdentity][$deviceId][setUserTimelapseSpeed] rejected, change not allowed"
                )
                return@synchronized false
            }
            // This return leaves setUserTimelapseSpeed itself, reporting success while skipping
            // the state check.
            if (speed == userTimelapseSpeed) {
                // No state change.
                return true
            }
            val prev = userTimelapseSpeed
            userTimelapseSpeed = speed
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][setUserTimelapseSpeed] $prev -> $speed")
            true
        }
        // Runs after timelapseLock is released, because it takes timelapseDispatchLock first to
        // keep the lock order.
        notifyTimelapseStateIfChanged()
        return changed
    }

    /**
     * Public, so a caller can re-arm the first-frame callback by setting it back to true.
     */
    var firstReceived: Boolean = true
    var internalSpeed = Speed.x1

    /**
     * 音视频同时生产了, 不能分开
     */
    fun isProducingEnabled(): Boolean {
        return produceEnabled
    }

    /**
     * Pairs a frame or transition with the generation supplied by the producer.
     */
    data class PlaybackSeekFrame(val mediaFrame: MediaFrame, val generation: Long)
    data class PlaybackSeekTransition(val generation: Long, val failed: Boolean)

    /**
     * Source, user and effective timelapse speeds.
     */
    data class TimelapseState(
        val sourceIsTimelapse: Boolean,
        val sourceTimelapseSpeed: Int,
        val userTimelapseSpeed: Int,
        val effectiveTimelapseSpeed: Int,
        val changeAllowed: Boolean,
    )
}
