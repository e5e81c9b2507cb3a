/*
 * Paces video playback. Producers push frames through addVideo into a shared deque, and a Runnable
 * on a dedicated HandlerThread takes one frame per pass and hands it to the subclass's videoSync.
 * It then re-posts itself after a delay worked out from timestamp gaps, A/V sync position, queue
 * depth, speed and segment boundaries. A watchdog message clears isVideoStart when a scheduled
 * pass does not run in time, so a later startVideo can restart the loop. Render updates go to the
 * main thread tagged with a generation counter that stop and clear advance, so a previous
 * session's callbacks are dropped. The same frames feed recording, which merges small I-frame
 * pieces and starts writing at the first I-frame.
 */
package com.tg.data.media;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.util.Consumer;

import com.brirolin.core.buffering.VideoBufferingConfigure;
import com.brirolin.core.buffering.VideoRenderDelayStatistic;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.iot.core.data.statistics.MessageCode;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.nio.ByteBuffer;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;

public abstract class VideoDecoder {

    private static final String TAG = "VideoDecoder";
    private static final String TRACE_TAG = "MediaSyncTrace";
    /**
     * In avSyncTime, once the controller has reported the same video sync time three or more times
     * in a row, a frame more than this far ahead of it skips A/V adjustment entirely.
     */
    private static final long AV_SYNC_STUCK_DIFF_THRESHOLD_MS = 1000;
    /**
     * A cloud timelapse frame must be more than this far ahead of the sync time before avSyncTime
     * adds any extra delay; smaller leads keep the current delay.
     */
    private static final long TIMELAPSE_AV_SYNC_SMALL_ADJUST_THRESHOLD_MS = 1000;
    /**
     * Upper bound on the extra timelapse delay, so a 2500 ms lead adds 1000 ms, not 1500 ms.
     */
    private static final long TIMELAPSE_AV_SYNC_MAX_ADJUST_MS = 1000;
    /**
     * Lag allowance in avSyncTime: a frame more than this far behind the sync time is scheduled
     * with no delay at all.
     */
    private static final int MIN_TIMESTAMP_SAMPLE_INTERVAL_MS = 200;
    /**
     * Watchdog message. Each playback pass removes it and, when it schedules another pass, sends
     * it again with a timeout; if it fires, MediaSyncHandler clears isVideoStart.
     */
    protected static final int EVENT_COUNT_TIMER = 0x00;
    /**
     * Values for playType. Cloud, live and SD card playback take different branches in nextFrames,
     * controlPlaybackStrategy, the catch-up helpers and isDevice.
     */
    public static final int MEDIA_PLAY_TYPE_CLOUD = 1;
    public static final int MEDIA_PLAY_TYPE_LIVE = 2;
    public static final int MEDIA_PLAY_TYPE_SDCARD = 3;
    public String deviceId = "";
    public OnMediaCodecControlCallback onMediaCodecControlCallback;
    protected OnMediaFormatChangedListener formatChangedListener;
    protected OnMediaScaleChangedListener onMediaScaleChangedListener;
    protected OnMediaPlayListener playListener;
    protected OnMediaPlayerResetListener resetListener;
    protected OnScreencapListener screencapListener;
    /**
     * Optional. When null, avSyncTime returns at once and resetAvSyncState only clears the local
     * counters.
     */
    private AvSyncController avSyncController;
    /**
     * Told when a frame is presented, when playback starts and when it stops; its stats are read
     * through getStutterStats and the snapshot listener.
     */
    private final StutterDetector stutterDetector = new StutterDetector();

    protected HandlerThread videoThread;
    /**
     * Runs videoSyncThread and MediaSyncHandler messages on videoThread's looper; created in
     * initThread and emptied by stop and clear.
     */
    protected Handler videoHandler;
    //开启缓存时，缓存该时长后再开始播放
    private static final int CACHE_DURATION_TIME = 1000;
    /**
     * Shared between producer threads (addVideo offers at the tail) and the playback loop (polls
     * at the head). A boundary hold pushes a frame back to the head, and the SD card catch-up may
     * remove leading frames.
     */
    protected LinkedBlockingDeque<AVFrames> videoQueue = new LinkedBlockingDeque<>();
    //开始播放所需超过的缓存帧数
    protected int frameBufferMin = 0;
    //下一帧的播放等待时间
    protected long videoTimedifference = 0;
    /**
     * Delay recorded before the dynamic-interval and helper adjustments, or the boundary hold
     * delay. nextFrames uses it to reject a defaultTs more than twice as large on sync-time
     * frames.
     */
    private long lastvideoTimedifference = 0;//上次的差值

    //每帧延时时间（无关时间戳）
    protected int frameControltime = 10;
    /**
     * Sixth-smallest of the last nine accepted live frame gaps; 0 until the first nine samples are
     * in, which keeps the abnormal-delay limit off.
     */
    protected long frameControlMiddTime = 0;

    protected volatile boolean isInit = false;
    /**
     * Session flag set by start and cleared by stop and clear; every re-post of the loop and every
     * main-thread callback checks it.
     */
    protected volatile boolean isStart = false;
    /**
     * True while the playback loop is scheduled. startVideo sets it before posting the loop, and
     * it is cleared by the watchdog, onMediaPlayStop, stop and clear.
     */
    protected volatile boolean isVideoStart = false;
    protected boolean isVideoPause = false;
    protected boolean isFastForward = false;

    //图像的宽度
    protected int alignWidth;
    //图像的高度
    protected int alignHeight;

    //上次监控视频帧的时间戳的时刻
    private long lastVideoTimestampMonitorMoment = 0L;
    //视频帧时间戳的异常次数
    private long videoIntervalErrorCount = 0L;
    //两帧之间间隔最大的差值
    private long maxInterval = 0L;

    /**
     * While false, the loop drops decodable frames without calling videoSync. findKeyFrame sets it
     * on a frame with flags 1; sequence breaks and segment boundaries clear it.
     */
    protected volatile boolean hasKeyFrame = false;
    protected volatile boolean mRecordStarted = false;

    /**
     * Playback speed factor handed to the delay helpers. The drift check in nextFrames runs only
     * at 1, and the SD card backlog drop needs 4 or more.
     */
    protected int speed = 1;

    protected int playType = 0;
    protected long recordDuration = 0;
    protected boolean recordIFrame = false;

    /**
     * Timestamp and sort number of the last frame the loop consumed. findKeyFrame, nextFrames and
     * the recording duration measure the next frame against them.
     */
    protected long lastTimestamp = 0;
    protected long lastSortNo = 0L;
    /**
     * Delay in ms between the current frame and the next one, set by findKeyFrame and nextFrames
     * and copied into videoTimedifference as the base of each pass. 0 after a boundary reset, so
     * the next pass runs at once.
     */
    protected long defaultTs = 120L;
    /**
     * Largest timestamp gap, in ms, still treated as normal. Gaps above it or below zero pass
     * isPassTimestampThreshold, and it doubles as the 300 ms clamp for cloud delays.
     */
    protected int TIMESTAMP_MAX = 300;//默认最大值

    /**
     * Queue-depth steps for fast-forward. At 3, 6 and 9 frames getFastForwardTime shortens the
     * delay further, and live play stops fast-forwarding at 1 frame or fewer.
     */
    protected int FRAME_FAST_SIZE_MAX = 3;
    protected int FRAME_FAST_SIZE_MIN = 1;



    /**
     * Live-play frame gaps between 1 and 999 ms, collected until TIME_COUNT_MAX are in, then
     * sorted, sampled into frameControlMiddTime and cleared.
     */
    private List<Long> timeList = new ArrayList<>();
    private int TIME_COUNT_MAX = 9;


    private static final int VIDEO_TIME_EMPTY_NUM = 10;
    /**
     * Number of 200 ms empty-queue retries before the loop gives up and calls onMediaPlayStop,
     * about 600 ms of starvation in all.
     */
    private final int VIDEO_EMPTY_MAX = 3;

    private long mLastTimestampSampleTimeMs;

    /**
     * Clears both the local stuck-sync counters and the controller's video and audio sync times,
     * so the first frame of a new session is not compared against an old position. Called from
     * stop and clear.
     */
    private void resetAvSyncState() {
        lastVideoSyncTimeMs = 0L;
        sameVideoSyncTimeCount = 0;
        lastAudioSyncTimeMs = 0L;
        if (avSyncController != null) {
            avSyncController.setVideoSyncTimeUs(0L);
            avSyncController.setAudioSyncTimeUs(0L);
            avSyncController.setHasAudioSync(false);
        }
    }

    /**
     * Codec id kept by initMediaSync and passed to the recorder when recording starts.
     */
    protected int nCodeId = 0;
    /**
     * Called on the playback thread with the render delay statistic for each decodable frame that
     * is not a preroll frame.
     */
    public Consumer<Double> onVideoPlayDelay;
    public Consumer<Long> onTimestampUpdate;
    /**
     * Receives the wall-clock anchor only when a rendered frame carries a new anchor that is
     * positive; it is posted to the main thread like onTimestampUpdate and onVideoFrameUpdate.
     */
    public Consumer<Long> onUtcTimestampUpdate;
    public Consumer<AVFrames> onVideoFrameUpdate;
    public Consumer<VideoOutput> onVideoOutputSubmitted;
    /**
     * Receives the timestamp warnings raised by findKeyFrame and nextFrames, on the playback
     * thread.
     */
    public Consumer<MessageCode> onMessageCode;
    /**
     * Gets every frame that recordFile builds, whether or not a recording is running.
     */
    public Consumer<AVFrames> onRecordFile;
    /** Latest wall-clock anchor rendered by this decoder. */
    public long lastStarterUtcTimestamp = 0L;
    /**
     * Quality of the last dispatched anchor: 2 and 1 are logged as authoritative and provisional,
     * anything else as none.
     */
    private int lastPlaybackUtcQuality = 0;
    /**
     * Relative timestamp of the frame that set the current anchor; Long.MIN_VALUE means no anchor
     * yet, and utcAnchorCorrectionMs then reports no correction.
     */
    private long lastUtcAnchorRelativeTimestamp = Long.MIN_VALUE;
    /**
     * Main-thread handler for the frame, timestamp and video-output callbacks; only this
     * instance's messages are removed when callbacks are invalidated.
     */
    private final Handler timestampUpdateHandler = new Handler(Looper.getMainLooper());
    /**
     * Session counter. Callers capture it before a frame is submitted; stop and clear increment
     * it, so work tagged with an older value is dropped.
     */
    private final AtomicLong timestampCallbackGeneration = new AtomicLong();
    /**
     * Guards the generation check together with the three anchor fields, so an invalidation cannot
     * land between the check and the anchor update.
     */
    private final Object timestampStateLock = new Object();
    /**
     * Guards the four fields of the segment-boundary clock, which pause, resume, the render path
     * and the loop read and write from different threads.
     */
    private final Object playbackBoundaryClockLock = new Object();
    /**
     * SystemClock.elapsedRealtime of the last non-preroll frame rendered, or -1 when none has been
     * since the last reset.
     */
    private long lastPublicFrameRenderRealtimeMs = -1L;
    private long lastPublicFrameSegmentGeneration = -1L;
    private long lastPublicFrameSegmentOrdinal = -1L;
    /**
     * elapsedRealtime when pause began while a frame had been rendered, or -1. While set, the
     * boundary delay is measured up to this moment instead of now.
     */
    private long playbackBoundaryPauseStartedRealtimeMs = -1L;

    /**
     * When true and no start threshold is configured, checkCache holds playback until about a
     * second of frames has arrived.
     */
    private boolean isUseCache = false;
    /**
     * Timestamp of the first frame seen while caching; 0 means the cache window has not started.
     */
    private long cacheAudioTimestamp = 0;
    private int videoTimeEmptyCount = 0;
    private long lastAudioSyncTimeMs = 0L;

    /**
     * Small pieces held by recordIFrameBuild until a piece of 200 bytes or more arrives to be
     * merged with them.
     */
    private List<AVFrames> videoIFrames = new ArrayList<>();
    private long lastVideoFrameTimestamp = 0;
    /**
     * Set by nextFrames when the current and next frames are consecutive key frames; the pass then
     * adds 10 ms to the delay instead of subtracting decode time.
     */
    private boolean isKeyFrameContinuous = false;
    private long lastVideoFrameNo = 0;
    /**
     * Wall-clock time when the last frame was consumed; nextFrames subtracts it from now to
     * estimate time already spent since that frame.
     */
    private long sentToDecoderTime = 0;
    /**
     * Last gap-minus-elapsed value computed in nextFrames; a sync-time frame whose gap exceeds
     * twice this skips the drift check.
     */
    private long lastAdjustSleepTime = 0;
    /**
     * Consecutive empty-queue retries, reset when a frame is played or when stop is deferred.
     */
    private int videoEmptyCount = 0;
    /**
     * Last sync time read from the controller and how often it has repeated; three repeats with a
     * large lead mark the sync time as stuck.
     */
    private long lastVideoSyncTimeMs = 0L;
    private int sameVideoSyncTimeCount = 0;

    /**
     * While true, a pass that has frames queued waits in place before polling one.
     */
    public volatile boolean paused = false;
    private boolean lastIsKeyFrame = false;


    /**
     * Creates a fresh HandlerThread and handler on each call; the thread name is suffixed with the
     * calling thread's CPU time in ms. startVideo calls this when the current thread is missing or
     * has quit.
     */
    public void initThread() {
        videoThread = new HandlerThread("media_sync_video_thread" + SystemClock.currentThreadTimeMillis());
        videoThread.start();
        videoHandler = new MediaSyncHandler(videoThread.getLooper());
        TGLog.d(getTag(), " videoSyncThread "
                + " initThread videoHandler:" + videoHandler
                + " videoThread:" + videoThread.getName());
    }

    public VideoDecoder() {
    }

    /**
     * Selects the cloud (1), live (2) or SD card (3) rules used across the loop; other values,
     * including the default 0, fall outside all three.
     */
    public void setPlayType(int playType) {
        this.playType = playType;
        TGLog.i(getTag(), "[setPlayType] playType: " + playType);
    }


    /**
     * Hook checked after videoSync. Returning false makes the pass treat the frame as not yet
     * taken: lastSortNo and lastTimestamp stay put, no render updates are sent, and the next pass
     * waits at least retryDelayMs.
     */
    public boolean wasFrameSubmitted() {
        return true;
    }

    /**
     * Hook choosing who sends a frame's render updates. When false the loop calls
     * dispatchRenderedFrameUpdates right after submit; when true the loop skips them and the
     * stutter, A/V sync and progress updates happen inside dispatchRenderedFrameUpdates.
     */
    public boolean publishesDecodedOutput(AVFrames frame) {
        return false;
    }

    /**
     * Hook run by each pass that finds the loop not started or the queue empty.
     */
    public void drainPendingOutput() {
    }

    /**
     * Callers capture this before submitting a frame and hand it back to
     * dispatchRenderedFrameUpdates or dispatchVideoOutputSubmitted, so updates from before a stop
     * or clear are discarded.
     */
    public final long renderCallbackGeneration() {
        return timestampCallbackGeneration.get();
    }

    /**
     * Publishes a rendered frame. It updates the boundary clock, checks the generation, may take
     * the frame's UTC value as the new anchor, and posts frame, UTC and timestamp callbacks to the
     * main thread. Preroll frames and null are ignored.
     */
    public final void dispatchRenderedFrameUpdates(AVFrames frame, long callbackGeneration) {
        if (frame == null || frame.isPlaybackPreroll()) {
            return;
        }
        // The boundary clock is updated before the staleness check, so even a frame whose
        // callbacks are dropped counts as the last public frame rendered.
        markPublicFrameRendered(frame);
        final long starterUtcTimestamp;
        synchronized (timestampStateLock) {
            // Dropped when a stop or clear has advanced the generation since the frame was
            // submitted, or when the session is no longer started.
            if (callbackGeneration != timestampCallbackGeneration.get() || !isStart) {
                TGLog.i(getTag(), "[playback-utc][drop-stale-render-submit]"
                        + " frameTs=" + frame.getTimestamp()
                        + ", frameGeneration=" + callbackGeneration
                        + ", currentGeneration=" + timestampCallbackGeneration.get());
                return;
            }
            if (VideoSyncBoundaryHelper.shouldDispatchUtcAnchor(frame, lastStarterUtcTimestamp, lastPlaybackUtcQuality)) {
                // Computed before the anchor fields are overwritten, because the correction
                // compares this frame against the previous anchor.
                long correctionMs = utcAnchorCorrectionMs(frame);
                lastStarterUtcTimestamp = frame.starterUtcTimestamp;
                lastPlaybackUtcQuality = frame.getPlaybackUtcQuality();
                lastUtcAnchorRelativeTimestamp = frame.getTimestamp();
                starterUtcTimestamp = lastStarterUtcTimestamp;
                TGLog.i(getTag(), "[playback-utc][rendered-anchor]"
                        + " utc=" + starterUtcTimestamp
                        + ", quality=" + playbackUtcQualityName(lastPlaybackUtcQuality)
                        + ", correctionMs=" + (correctionMs == Long.MIN_VALUE ? "n/a" : correctionMs)
                        + ", relativeTs=" + frame.getTimestamp()
                        + ", sortNo=" + frame.getSortNo()
                        + ", sync=" + frame.syncTimeDetected
                        + ", qSize=" + videoQueue.size()
                        + ", generation=" + callbackGeneration);
            } else {
                // -1 tells the posted task not to call onUtcTimestampUpdate for this frame.
                starterUtcTimestamp = -1;
            }
        }
        // Only frames whose output the subclass publishes do these updates here; for the others
        // the playback loop already did them, so each happens once per frame.
        if (publishesDecodedOutput(frame)) {
            stutterDetector.onFramePresent();
            avSyncTime(frame);
            if (playListener != null) {
                playListener.onMediaPlayUpdated(frame.getTimes());
            }
        }
        // Posting is skipped when none of the three callbacks is set.
        if (onUtcTimestampUpdate != null
                || (onTimestampUpdate != null || onVideoFrameUpdate != null)) {
            timestampUpdateHandler.post(() -> {
                // The generation is checked again on the main thread, because a stop or clear can
                // happen between posting and running.
                if (callbackGeneration == timestampCallbackGeneration.get() && isStart) {
                    if (onVideoFrameUpdate != null) {
                        onVideoFrameUpdate.accept(frame);
                    }
                    // Callback order on the main thread is frame, then UTC anchor (only if
                    // positive), then relative timestamp.
                    if (starterUtcTimestamp > 0 && onUtcTimestampUpdate != null) {
                        onUtcTimestampUpdate.accept(starterUtcTimestamp);
                    }
                    if (onTimestampUpdate != null) {
                        onTimestampUpdate.accept(frame.getTimestamp());
                    }
                } else {
                    TGLog.i(getTag(), "[playback-utc][drop-stale-render-callback]"
                            + " frameTs=" + frame.getTimestamp()
                            + ", frameGeneration=" + callbackGeneration
                            + ", currentGeneration=" + timestampCallbackGeneration.get());
                }
            });
        }
    }

    /**
     * Posts a VideoOutput describing a submitted frame to the main thread, carrying both
     * nanosecond times given by the caller. Skipped for null or preroll frames and when no
     * listener is set at call time; stale generations are dropped when the task runs.
     */
    public final void dispatchVideoOutputSubmitted(
            AVFrames frame,
            long callbackGeneration,
            long submittedAtNs,
            long surfaceTimestampNs
    ) {
        if (frame == null || frame.isPlaybackPreroll() || onVideoOutputSubmitted == null) {
            return;
        }
        // The snapshot is built on the calling thread, so the posted task reads copied values, not
        // fields of the frame object.
        VideoOutput output = new VideoOutput(frame, submittedAtNs, surfaceTimestampNs);
        timestampUpdateHandler.post(() -> {
            if (isStart && callbackGeneration == timestampCallbackGeneration.get()) {
                // Read into a local once so a listener cleared on another thread between the null
                // check and the call cannot be hit.
                Consumer<VideoOutput> callback = onVideoOutputSubmitted;
                if (callback != null) {
                    callback.accept(output);
                }
            }
        });
    }


    /**
     * Watchdog receiver on the playback thread: the only message it acts on clears isVideoStart,
     * so that the next startVideo can post the loop again.
     */
    public class MediaSyncHandler extends Handler {
        public MediaSyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case EVENT_COUNT_TIMER:
                    isVideoStart = false;
                    break;
            }
        }
    }

    /**
     * Decides whether a frame starts an I-frame; in this class only the recording path asks.
     */
    public abstract boolean isIFrame(AVFrames avFrames);

    /**
     * When true, a pass that finds the queue empty or the loop not started re-posts itself every
     * 20 ms instead of counting toward the stop after VIDEO_EMPTY_MAX retries.
     */
    public boolean shouldPollStartupOutput() {
        return false;
    }

    /**
     * Submits one frame to the subclass's decoder; the loop calls it once per frame that passed
     * the key-frame and decode checks.
     */
    public abstract void videoSync(AVFrames avFrames);

    /**
     * Returning false makes the loop consume the frame without decoding it, advancing lastSortNo
     * and lastTimestamp and waiting at least retryDelayMs before the next pass.
     */
    public boolean shouldDecodeFrame(AVFrames avFrames) {
        return true;
    }

    /**
     * Lower bound for the next delay after a frame was skipped or not taken by the decoder; 0 adds
     * no floor.
     */
    public long retryDelayMs() {
        return 0L;
    }

    /**
     * Small frames (under 200 bytes) that begin with an I-frame are held back and return null. The
     * first frame of 200 bytes or more gets them prepended and takes the timestamp and flags of the
     * first piece held. For example, 30 + 8 + 5000 bytes become one 5038-byte frame.
     */
    private AVFrames recordIFrameBuild(AVFrames avFrames) {
        AVFrames result = avFrames;
        long len = result.getData().length;
        // A held run only starts on an I-frame under 200 bytes; once a run is held, every later
        // piece under 200 bytes joins it whatever its type.
        if (videoIFrames.isEmpty() && isIFrame(result) && len < 200) {
            videoIFrames.add(result);
            return null;
        } else if (!videoIFrames.isEmpty() && len < 200) {
            videoIFrames.add(result);
            return null;
        } else if (!videoIFrames.isEmpty() && len >= 200) {
            // Each held piece is appended to a growing array, and the first pass copies its
            // timestamp and flags onto the frame being returned.
            byte[] bytes = new byte[0];
            videoIFrames.add(result);
            for (AVFrames avFr : videoIFrames) {
                ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length + avFr.getData().length);
                if (bytes.length > 0) {
                    byteBuffer.put(bytes);
                } else {
                    result.setTimestamp(avFr.getTimestamp());
                    result.setFlags(avFr.getFlags());
                }
                byteBuffer.put(avFr.getData());
                bytes = byteBuffer.array();
            }
            // The merged bytes replace the large frame's data, and the held list is emptied for
            // the next run.
            result.setData(bytes);
            videoIFrames.clear();
        }
        return result;
    }

    /**
     * One pass of the playback loop. It either idles on an empty queue, holds at a segment
     * boundary, or takes one frame, submits it and computes the delay before re-posting itself on
     * videoHandler.
     */
    protected Runnable videoSyncThread = new Runnable() {
        @Override
        public void run() {
            // Locks the Runnable itself, so passes cannot overlap with one another; it does not
            // lock the decoder used by the synchronized methods.
            synchronized (this) {
                // A stopped session or a paused decoder ends the loop here, unless onMediaPlayStop
                // finds frames worth continuing for and re-posts it.
                if (!isStart || isVideoPause) {
                    onMediaPlayStop();
                    return;
                }
                if (videoHandler != null) {
                    // A pass is running, so the pending watchdog is cancelled; it is sent again
                    // only when another pass is scheduled.
                    videoHandler.removeMessages(EVENT_COUNT_TIMER);
                }
                if (!isVideoStart || videoQueue.isEmpty()) {
                    TGLog.i(getTag(), " videoSyncThread videoQueue size:" + (videoQueue.isEmpty() ? " empty" : videoQueue.size()) + " " + Thread.currentThread().getName());
                    ConsoleEvents.enqueue(ConsoleEvents.Level.DEBUG, "", "video-render-queue-empty", "");
                    drainPendingOutput();

                    // Either counts an empty retry (200 ms each, stopping after three) or, when
                    // the subclass asks for startup polling, checks again in 20 ms.
                    if (!shouldPollStartupOutput() || videoHandler == null || !isStart) {
                        videoSyncEmpty();
                    } else {
                        videoHandler.postDelayed(videoSyncThread, 20);
                    }
                } else {
                    boolean waitedForSeekFrame = false;
                    while (paused) {
                    }
                    AVFrames avFrames = videoQueue.poll();
                    // Captured before videoSync, so render updates for this frame are recognised
                    // as stale if a stop or clear happens while it decodes.
                    long frameCallbackGeneration = timestampCallbackGeneration.get();
                    logVideoSyncTrace("poll", avFrames, "queueAfterPoll=" + videoQueue.size());
                    // Non-zero while the gap before a new segment has not yet elapsed in real time
                    // since the last public frame.
                    long boundaryDelayMs = remainingPlaybackSegmentBoundaryDelayMs(avFrames);
                    if (boundaryDelayMs > 0 && avFrames != null) {
                        // The frame goes back to the head of the queue and the pass re-runs after
                        // the remaining gap, with the watchdog armed 3 s beyond it.
                        videoQueue.offerFirst(avFrames);
                        setVideoTimedifference(boundaryDelayMs, "segmentBoundaryPublicHold", avFrames);
                        TGLog.i(getTag(), "[segment-boundary-clock][hold]"
                                + " publicGapMs=" + avFrames.getPlaybackSegmentBoundaryGapMs()
                                + ", boundedGapMs=" + PlaybackSegmentBoundaryDelayHelper
                                .boundedMediaGapMs(avFrames.getPlaybackSegmentBoundaryGapMs())
                                + ", remainingDelayMs=" + boundaryDelayMs
                                + ", speed=" + speed
                                + ", segmentGeneration=" + avFrames.getPlaybackSegmentGeneration()
                                + ", segmentOrdinal=" + avFrames.getPlaybackSegmentOrdinal()
                                + ", utc=" + avFrames.starterUtcTimestamp
                                + ", ts=" + avFrames.getTimestamp());
                        if (videoHandler != null && isStart) {
                            lastvideoTimedifference = boundaryDelayMs;
                            videoHandler.postDelayed(videoSyncThread, boundaryDelayMs);
                            videoHandler.sendEmptyMessageDelayed(EVENT_COUNT_TIMER, boundaryDelayMs + 3000);
                        }
                        return;
                    }
                    if (avFrames != null) {
                        TGLog.d(getTag(), "[videoSyncThread-run] === " + avFrames.getTimes() + ", " + avFrames.isUpdatedIfNoKeyFrame() + "," + avFrames.getMediaCodec());
                        // Frames with codec 0 carry no picture: null data with flags 1 marks an
                        // over-scale frame, while data only reports cloud-play progress with no
                        // delay before the next pass.
                        if (avFrames.getMediaCodec() == 0) {
                            if (avFrames.getData() == null && avFrames.getFlags() == 1) {
                                TGLog.i("ZoomDemo", "[lens-switch][decoder-marker] simulated zoom boundary frame received");
                                isOverScaleFrame = true;
                            } else if (avFrames.getData() != null) {
                                setVideoTimedifference(0L, "codecUnknown:dataNotNull", avFrames);
                                TGLog.d(getTag(), "[run] videoTimedifference = 0");
                                if (playListener != null) {
                                    if (avFrames.isCloudPlayUpdateFromCloudData()) {
                                        // When flagged, the progress value is the first four data
                                        // bytes read as a little-endian int instead of the frame's
                                        // times.
                                        int cloudTimeStamp = Packet.byteArrayToInt_Little(avFrames.getData());
                                        playListener.onMediaCloudPlayUpdated(cloudTimeStamp);
                                    } else {
                                        playListener.onMediaCloudPlayUpdated(avFrames.getTimes());
                                    }
                                }
                            }

                        } else {
                            // Start time of the decode step; its cost is subtracted from the delay
                            // after submission.
                            long systemMs = System.currentTimeMillis();
                            logVideoSyncTrace("beforeFindKeyFrame", avFrames, null);
                            // findKeyFrame may set defaultTs from the timestamp gap and sets or
                            // clears hasKeyFrame, which chooses among the branches below.
                            findKeyFrame(avFrames);
                            logVideoSyncTrace("afterFindKeyFrame", avFrames, null);
                            if (!shouldDecodeFrame(avFrames)) {
                                setVideoTimedifference(0L, "decode-only-fallback-drop", avFrames);
                                // Position still advances for a skipped frame, so the next frame's
                                // sort-number continuity check compares against it.
                                lastSortNo = avFrames.getSortNo();
                                lastTimestamp = avFrames.getTimestamp();
                                sentToDecoderTime = System.currentTimeMillis();
                                logVideoSyncTrace("decodeSkipped", avFrames, null);
                                waitedForSeekFrame = true;
                            } else if (!hasKeyFrame) {
                                // Without a key frame the frame is discarded with no delay, so the
                                // following frames are checked quickly until one with flags 1
                                // arrives.
                                setVideoTimedifference(0L, "noKeyFrameYet", avFrames);
                                logVideoSyncTrace("noKeyFrameBranch", avFrames, "updatedIfNoKeyFrame=" + avFrames.isUpdatedIfNoKeyFrame());
                                if (avFrames.isUpdatedIfNoKeyFrame() && playListener != null) {
                                    playListener.onMediaPlayUpdated(avFrames.getTimes());
                                }

                            } else {
                                videoEmptyCount = 0;
                                // nextFrames sets defaultTs to the gap to the next queued frame or
                                // resets it at a boundary; that value is the base delay of this
                                // pass.
                                nextFrames(avFrames);
                                logVideoSyncTrace("afterNextFrames", avFrames, null);
                                setVideoTimedifference(defaultTs, "base=defaultTs", avFrames);
                                TGLog.d(getTag(), "videoTimedifference == defaultTs:" + defaultTs);
                                // May turn fast-forward on or off and, in live play, cap a delay
                                // far above the typical frame gap.
                                controlPlaybackStrategy();
                                logVideoSyncTrace("afterControlPlaybackStrategy", avFrames, null);
                                // Preroll frames are decoded but publish nothing: no render delay,
                                // no callbacks, no A/V sync and no progress.
                                boolean playbackPreroll = avFrames.isPlaybackPreroll();
                                if (!playbackPreroll) {
                                    VideoRenderDelayStatistic.setLastRenderedFrameTimestamp(avFrames.getTimestamp());
                                    if (onVideoPlayDelay != null) {
                                        double renderDelay = VideoRenderDelayStatistic.calculate();
                                        onVideoPlayDelay.accept(renderDelay);
                                    }
                                }
                                videoSync(avFrames);
                                // When the decoder did not take the frame, the position is not
                                // advanced and the next pass waits at least retryDelayMs.
                                if (!wasFrameSubmitted()) {
                                    waitedForSeekFrame = true;
                                } else {
                                    if (!publishesDecodedOutput(avFrames)) {
                                        dispatchRenderedFrameUpdates(avFrames, frameCallbackGeneration);
                                    }
                                    if (!playbackPreroll && !publishesDecodedOutput(avFrames)) {
                                        stutterDetector.onFramePresent();
                                        // avSyncTime may replace the delay with one based on the
                                        // audio position, before the decode cost is taken off
                                        // below.
                                        avSyncTime(avFrames);
                                        logVideoSyncTrace("afterAvSyncTime", avFrames, null);
                                        if (playListener != null) {
                                            playListener.onMediaPlayUpdated(avFrames.getTimes());
                                        }
                                    }

                                    // Example: delay 100 ms and decoding took 30 ms gives 70 ms;
                                    // for consecutive key frames 10 ms is added instead, giving
                                    // 110 ms. Fast-forward shortening comes first, and negative
                                    // results are clamped to 0.
                                    if (isStart) {
                                        long endCodecMS = System.currentTimeMillis();
                                        long codecTimeLost = endCodecMS - systemMs;
                                        if (isFastForward) {
                                            setVideoTimedifference(getFastForwardTime(videoTimedifference), "fastForward", avFrames);
                                        }
                                        if (isKeyFrameContinuous) {
                                            setVideoTimedifference(videoTimedifference + 10, "keyFrameContinuous:+10", avFrames);
                                        } else {
                                            setVideoTimedifference(videoTimedifference - codecTimeLost, "minusCodecTimeLost:" + codecTimeLost, avFrames);
                                        }
                                        if (TGLog.isDebug()) {
                                            TGLog.d(getTag(), "videoTimedifference: " + videoTimedifference + " timeLost: " + codecTimeLost + " endCodecMS: " + endCodecMS + " systemMs: " + systemMs);
                                        }
                                        if (videoTimedifference < 0) {
                                            setVideoTimedifference(0L, "clampToZero", avFrames);
                                        }
                                        logVideoSyncTrace("afterCodecCostAdjust", avFrames, "codecCost=" + codecTimeLost + ", systemMs=" + systemMs + ", endCodecMS=" + endCodecMS);
                                    }
                                    lastSortNo = avFrames.getSortNo();
                                    lastTimestamp = avFrames.getTimestamp();
                                    sentToDecoderTime = System.currentTimeMillis();
                                }
                            }
                        }
                    } else {
                        TGLog.d(getTag(), "avFrames is null");
                        // With no frame polled, the next pass runs after 80 ms.
                        setVideoTimedifference(80, "avFramesNullFallback", null);//兜底
                    }
                    if (videoHandler != null && isStart) {
                        // Delays outside 40 to 119 ms are only logged; the value is not changed
                        // here.
                        if (videoTimedifference > 119 || videoTimedifference < 40) {
                            TGLog.d(getTag(), "videoSyncThread" + " videoTimedifference 大于119或小于40 videoTimedifference:" + videoTimedifference);
                        }
                        lastvideoTimedifference = videoTimedifference;
                        // With dynamic intervals on, the delay is raised to the previous frame
                        // interval, taken at 80% when more than 15 frames are queued. Example:
                        // interval 100 ms, 20 queued, current delay 60 ms gives 80 ms; a current
                        // delay of 90 ms stays 90 ms.
                        if (avFrames != null && VideoBufferingConfigure.getEnableDynamicFrameInterval()
                                && avFrames.getPreviousFrameInterval() > 0) {
                            long dynamicDelay = avFrames.getPreviousFrameInterval();
                            if (videoQueue.size() > 15) {
                                dynamicDelay = dynamicDelay * 4 / 5;
                            }
                            setVideoTimedifference(dynamicDelay < videoTimedifference ? videoTimedifference : dynamicDelay,
                                    "dynamicFrameInterval(prev=" + avFrames.getPreviousFrameInterval() + ")", avFrames);
                        }
                        boolean cloudTimelapse = isCloudTimelapse(avFrames);
                        // The helpers turn the delay into the actual post delay from speed and
                        // timelapse mode, then adjust it for seek or preroll frames.
                        long scheduledDelay = VideoPlaybackDelayHelper.resolveScheduledDelayMs(
                                cloudTimelapse, videoTimedifference, speed);
                        scheduledDelay = VideoPlaybackDelayHelper.resolveSeekPrerollDelayMs(
                                waitedForSeekFrame || avFrames != null && avFrames.isPlaybackPreroll(),
                                scheduledDelay);
                        // In SD card playback the queued media duration is measured, and when the
                        // catch-up helper returns a different delay, that delay replaces the
                        // normal one.
                        long localPlaybackBacklogMs = localPlaybackQueueDurationMs();
                        long catchUpDelay = LocalPlaybackCatchUpHelper.resolveScheduledDelayMs(
                                playType == MEDIA_PLAY_TYPE_SDCARD,
                                speed,
                                localPlaybackBacklogMs,
                                scheduledDelay);
                        if (catchUpDelay != scheduledDelay) {
                            TGLog.i(getTag(), "[local-playback-catch-up][zero-delay]"
                                    + " backlogMs=" + localPlaybackBacklogMs
                                    + ", queueSize=" + videoQueue.size()
                                    + ", speed=" + speed
                                    + ", normalDelayMs=" + scheduledDelay);
                            scheduledDelay = catchUpDelay;
                        }
                        logVideoSyncTrace("beforeSchedule", avFrames
                                , "delay=" + scheduledDelay
                                + ", localPlaybackBacklogMs=" + localPlaybackBacklogMs
                                + ", dynamicIntervalEnabled=" + VideoBufferingConfigure.getEnableDynamicFrameInterval());

                        if (avFrames != null) {
                            TGLog.d(getTag(), "Resolution videoSyncThread "
                                    + scheduledDelay + " size :" + videoQueue.size()
                                    + " ts: " + avFrames.getTimestamp()
                                    + " sortNo: " + avFrames.getSortNo()
                                    + " isFastForward: " + isFastForward
                                    + " speed:" + speed
                                    + " isVideoStart: " + isVideoStart
                                    + " Flag:" + avFrames.getFlags()
                                    + " nCodecId:" + avFrames.getMediaCodec()
                                    + " recvSize:" + (avFrames.getData() != null ? avFrames.getData().length : 0)
                                    + " subType:" + avFrames.getSubType()
                                    + " getEnableDynamicFrameInterval:" + VideoBufferingConfigure.getEnableDynamicFrameInterval()
                                    + " " + Thread.currentThread().getName());
                            if (cloudTimelapse && videoTimedifference > 5000) {
                                TGLog.w(getTag(), "[videoSyncThread] cloud timelapse delay fallback"
                                        + ", originalDelay=" + videoTimedifference
                                        + ", scheduledDelay=" + scheduledDelay
                                        + ", subType=" + avFrames.getSubType()
                                        + ", ts=" + avFrames.getTimestamp());
                            }
                            lastIsKeyFrame = avFrames.isKeyFrame();
                        } else {
                            TGLog.d(getTag(), "Resolution videoSyncThread "
                                    + scheduledDelay + " size :" + videoQueue.size() + " " + Thread.currentThread().getName());
                        }
                        // A skipped or not-yet-taken frame makes the next pass wait at least
                        // retryDelayMs.
                        if (waitedForSeekFrame) {
                            scheduledDelay = Math.max(scheduledDelay, retryDelayMs());
                        }
                        videoHandler.postDelayed(videoSyncThread, scheduledDelay);
                        // 超时后由MediaSyncHandler重置isVideoStart
                        long maxDelay = (scheduledDelay > 1000) ? scheduledDelay + 3000 : 3000;
                        videoHandler.sendEmptyMessageDelayed(EVENT_COUNT_TIMER, maxDelay);
                    }
                }
            }
        }
    };

    /**
     * Stops the loop's playback state unless VideoDecoderStopPolicy defers it because frames are
     * still queued, in which case the loop is re-posted at once and the empty counter reset.
     * Otherwise listeners hear stop, and hasKeyFrame is cleared so playback restarts at a key
     * frame.
     */
    private synchronized void onMediaPlayStop() {
        if (VideoDecoderStopPolicy.shouldDeferStop(
                isStart, isVideoPause, !videoQueue.isEmpty())) {
            videoEmptyCount = 0;
            if (videoHandler != null) {
                // Pending passes are removed first so the re-post leaves exactly one queued pass.
                videoHandler.removeCallbacks(videoSyncThread);
                videoHandler.post(videoSyncThread);
            }
            TGLog.i(getTag(), "onMediaPlayStop deferred: new frames queued="
                    + videoQueue.size());
            return;
        }
        TGLog.i(getTag(), "onMediaPlayStop isVideoPause = " + isVideoPause);
        if (playListener != null & isVideoStart) {
            playListener.onMediaPlayChanged(false);
        }
        isVideoStart = false;
        isFastForward = false;
        hasKeyFrame = false;
        videoTimeEmptyCount = 0;
        videoEmptyCount = 0;
    }

    /**
     * Retries an empty queue up to VIDEO_EMPTY_MAX times, 200 ms apart, while started; when
     * started is false nothing is posted and the counter stays. After the limit, onMediaPlayStop
     * decides whether to stop.
     */
    private void videoSyncEmpty() {
        if (videoEmptyCount < VIDEO_EMPTY_MAX) {
            if (videoHandler != null && isStart) {
                videoEmptyCount++;
                videoHandler.postDelayed(videoSyncThread, 200);
            }
        } else {
            onMediaPlayStop();
        }
    }

    /**
     * Sets defaultTs, the delay before the next pass, by comparing the current frame with the next
     * queued one. Segment, file and sequence boundaries clear hasKeyFrame and zero the delay;
     * otherwise the timestamp gap is used when trusted. With an empty queue defaultTs keeps its
     * old value.
     */
    private void nextFrames(final AVFrames avFrames) {
        long ts = 0L;
        boolean isOrder = false;

        if (!videoQueue.isEmpty()) {
            final AVFrames peek = videoQueue.peek();
            final boolean hiddenSegmentTransition =
                    PlaybackSegmentBoundaryDelayHelper.isHiddenSegmentTransition(avFrames, peek);
            logVideoSyncTrace("nextFrames:start", avFrames, "peek=" + buildFrameDebugInfo(peek));
            if (peek != null) {
                // Cleared on every call that has a next frame, so continuity must be proven again
                // for each pair.
                isKeyFrameContinuous = false;
                ts = peek.getTimestamp();

                // At a sync or file boundary the next frame plays at once but must be a key frame,
                // and listeners get its time as a new first timestamp.
                if (VideoSyncBoundaryHelper.isPlaybackSyncBoundary(
                        playType == MEDIA_PLAY_TYPE_SDCARD, avFrames, peek, TIMESTAMP_MAX)) {
                    hasKeyFrame = false;
                    defaultTs = 0L;
                    logVideoSyncTrace("nextFrames:playbackSyncBoundary", avFrames,
                            "peekTs=" + ts
                                    + ", nextSortNo=" + peek.getSortNo()
                                    + ", diffMs=" + (ts - avFrames.getTimestamp()));
                    if (playListener != null) {
                        playListener.onMediaPlayFirstTimestamp(peek.getTimes());
                    }
                    return;
                } else if (VideoSyncBoundaryHelper.isFileSwitchBoundary(avFrames, peek)) {
                    hasKeyFrame = false;
                    defaultTs = 0L;
                    logVideoSyncTrace("nextFrames:fileSwitchReset", avFrames,
                            "peekTs=" + ts
                                    + ", nextSortNo=" + peek.getSortNo()
                                    + ", diffMs=" + (ts - avFrames.getTimestamp()));
                    if (playListener != null && isDevice()) {
                        playListener.onMediaPlayFirstTimestamp(peek.getTimes());
                    }
                    return;
                } else if (avFrames.getSortNo() == 0) {
                    long diffTs = ts - avFrames.getTimestamp();

                    if (isPassTimestampThreshold(diffTs) && !isCloudTimelapse(avFrames)) {
                        hasKeyFrame = false;
                        logVideoSyncTrace("nextFrames:boundaryReset", avFrames, "peekTs=" + ts + ", diffMs=" + diffTs);
                        // 设备播放清空时间戳
                        if (playListener != null && isDevice()) {
                            playListener.onMediaPlayFirstTimestamp(peek.getTimes());
                        }
                    } else if (isPassTimestampThreshold(diffTs) && isCloudTimelapse(avFrames)) {
                        logVideoSyncTrace("nextFrames:boundaryKeepForCloudTimelapse", avFrames,
                                "peekTs=" + ts + ", diffMs=" + diffTs);
                    }
                } else if (avFrames.getSortNo() != (16777215) && peek.getSortNo() != 1) {
                    long sortNoGap = peek.getSortNo() - avFrames.getSortNo();
                    // Example: sortNo 10 followed by 12 gives a gap of 2, which resets. A gap of 1
                    // or less counts as ordered.
                    if (sortNoGap > 1) {
                        // 序列号不连续时，需要清空时间戳
                        hasKeyFrame = false;
                        logVideoSyncTrace("nextFrames:sortNoReset", avFrames,
                                "peekSortNo=" + peek.getSortNo() + ", diffSortNo=" + (peek.getSortNo() - avFrames.getSortNo()));
                        if (playListener != null && isDevice()) {
                            playListener.onMediaPlayFirstTimestamp(peek.getTimes());
                        }
                    } else {
                        isOrder = true;
                        // Two consecutive key frames make the pass add 10 ms rather than subtract
                        // the decode cost.
                        if (peek.isKeyFrame() && avFrames.isKeyFrame()) {
                            isKeyFrameContinuous = true;
                        }
                        logVideoSyncTrace("nextFrames:ordered", avFrames,
                                "peekSortNo=" + peek.getSortNo() + ", keyFrameContinuous=" + isKeyFrameContinuous);
                    }
                }
            }

            // A hidden segment change overrides the sequence checks above: the next frame plays
            // immediately and must be a key frame.
            if (hiddenSegmentTransition) {
                hasKeyFrame = false;
                defaultTs = 0L;
                logVideoSyncTrace("nextFrames:segmentOverlapPrerollBoundary", avFrames,
                        "peekTs=" + ts + ", nextSegment=" + peek.getPlaybackSegmentOrdinal());
                return;
            }

            boolean isCloudTimelapse = isCloudTimelapse(avFrames);
            // Cloud playback other than timelapse starts from the 300 ms ceiling, which the
            // trusted gap below may replace.
            if (playType == MEDIA_PLAY_TYPE_CLOUD && !isCloudTimelapse) {
                defaultTs = TIMESTAMP_MAX;
                logVideoSyncTrace("nextFrames:cloudDefaultTs", avFrames, null);
            } else if (playType == MEDIA_PLAY_TYPE_CLOUD) {
                logVideoSyncTrace("nextFrames:cloudTimelapseKeepDiff", avFrames, null);
            }

            long frameTs = avFrames.getTimestamp();
            long diffMs = ts - frameTs;
            // When a timelapse frame without a UTC start is followed by one with it, the gap is
            // not trusted; the delay is clamped to TIMESTAMP_MAX and the drift check is skipped.
            if (shouldClampCloudTimelapseStarterUtcTransition(avFrames, peek)) {
                defaultTs = TIMESTAMP_MAX;
                logVideoSyncTrace("nextFrames:starterUtcTransitionClamp", avFrames,
                        "peekTs=" + ts
                                + ", diffMs=" + diffMs
                                + ", currentStarterUtc=" + avFrames.starterUtcTimestamp
                                + ", nextStarterUtc=" + (peek != null ? peek.starterUtcTimestamp : -1)
                                + ", clampMs=" + TIMESTAMP_MAX);
                return;
            }
            logVideoSyncTrace("nextFrames:diff", avFrames, "peekTs=" + ts + ", diffMs=" + diffMs + ", isOrder=" + isOrder + ", passThreshold=" + isPassTimestampThreshold(diffMs));
            // The gap becomes defaultTs for positive timelapse gaps, ordered sort numbers, or,
            // outside SD card play, gaps from 0 to 300 ms. Example: live frame at 1000, next at
            // 1100 gives 100. An SD card pair that is not ordered keeps the previous defaultTs.
            if ((isCloudTimelapse && diffMs > 0) || isOrder || ((!isPassTimestampThreshold(diffMs)) && playType != MEDIA_PLAY_TYPE_SDCARD)) {
                defaultTs = diffMs;
                TGLog.d(getTag(), "[nextFrames][isPassTimestampThreshold] diffMs,defaultTs：" + defaultTs + " ts: " + ts + " avTs: " + frameTs);
                logVideoSyncTrace("nextFrames:setDefaultTs", avFrames, "peekTs=" + ts + ", diffMs=" + diffMs + ", isOrder=" + isOrder + ", cloudTimelapse=" + isCloudTimelapse);
            }
            // On sync-time frames a delay above 1000 ms and more than twice the last scheduled one
            // is dropped to 0; last 100 ms and defaultTs 1500 ms gives 0.
            if (lastvideoTimedifference > 0 && avFrames.syncTimeDetected) {
                TGLog.d(getTag(), "[nextFrames] diffMs,defaultTs：" + defaultTs + " lastvideoTimedifference: " + lastvideoTimedifference);
                if (defaultTs > lastvideoTimedifference * 2 && defaultTs > 1000) {
                    defaultTs = 0;
                    logVideoSyncTrace("nextFrames:syncTimeClampZero", avFrames, "lastvideoTimedifference=" + lastvideoTimedifference);
                }
            }
        } else {
            logVideoSyncTrace("nextFrames:queueEmpty", avFrames, null);
        }

        long sortNo = avFrames.getSortNo();
        // For the next sort number at normal speed, the timestamp gap minus time since the last
        // frame is kept in lastAdjustSleepTime. Example: gap 1400 ms, 100 ms elapsed gives 1300;
        // minus 120 is 1180, above 1000, so WARNING_910001 is sent.
        if (sortNo - lastSortNo == 1 && speed == 1 && lastTimestamp != 0) {
            final long adjustVideoTime = avFrames.getTimestamp() - lastTimestamp;
            final long timeLost = System.currentTimeMillis() - sentToDecoderTime;
            final long adjustSleepTime = adjustVideoTime - timeLost;
            // A sync-time frame whose gap exceeds twice the previous result returns early, leaving
            // lastAdjustSleepTime unchanged.
            if (avFrames.syncTimeDetected && adjustVideoTime > lastAdjustSleepTime * 2) {
                logVideoSyncTrace("nextFrames:adjustSkip", avFrames,
                        "adjustVideoTime=" + adjustVideoTime + ", lastAdjustSleepTime=" + lastAdjustSleepTime);
                return;
            }
            lastAdjustSleepTime = adjustSleepTime;
            if (adjustSleepTime > 150) {
                long final_adjustSleepTime = adjustSleepTime - 120L;
                TGLog.d(getTag(), "[nextFrames] adjustVideoTime: " + adjustVideoTime + " adjustSleepTime: " + final_adjustSleepTime);
                if (final_adjustSleepTime > 1000) {
                    TGLog.e(getTag(), "[910001]视频帧间隔较长，" + final_adjustSleepTime + "s，请检查视频流时间戳，参考值：80-120ms");
                    if (onMessageCode != null) {
                        onMessageCode.accept(MessageCode.WARNING_910001);
                    }
                }
                TGLog.d(getTag(), "[nextFrames] videoTimedifference: " + defaultTs + " adjustSleepTime: " + final_adjustSleepTime);
                logVideoSyncTrace("nextFrames:adjustLarge", avFrames, "adjustVideoTime=" + adjustVideoTime + ", adjustSendTime=" + timeLost + ", adjustSleepTime=" + final_adjustSleepTime);
            }
        }


    }

    /**
     * Central setter for the pass delay; it stores the value in every case and logs the reason
     * only when the value actually changes.
     */
    private void setVideoTimedifference(long value, String reason, AVFrames avFrames) {
        long oldValue = videoTimedifference;
        videoTimedifference = value;
        if (oldValue == value) {
            return;
        }
        String frameInfo = "";
        if (avFrames != null) {
            frameInfo = ", ts=" + avFrames.getTimestamp()
                    + ", sortNo=" + avFrames.getSortNo()
                    + ", flags=" + avFrames.getFlags()
                    + ", codec=" + avFrames.getMediaCodec();
        }
        TGLog.d(getTag(), "[videoTimedifference" + Thread.currentThread().getName() + "] "
                + oldValue + " -> " + value
                + ", reason=" + reason
                + ", qSize=" + videoQueue.size()
                + ", speed=" + speed
                + ", isFastForward=" + isFastForward
                + frameInfo);
    }

    /**
     * Null-safe: true only for cloud playback of a frame marked as timelapse.
     */
    private boolean isCloudTimelapse(AVFrames avFrames) {
        return playType == MEDIA_PLAY_TYPE_CLOUD
                && avFrames != null
                && avFrames.isTimelapse();
    }

    /**
     * True when a cloud timelapse frame without a UTC starter is followed by one that has it.
     */
    private boolean shouldClampCloudTimelapseStarterUtcTransition(AVFrames currentFrame, AVFrames nextFrame) {
        if (!isCloudTimelapse(currentFrame) || nextFrame == null) {
            return false;
        }
        long currentUtc = currentFrame.starterUtcTimestamp;
        long nextUtc = nextFrame.starterUtcTimestamp;
        return currentUtc < 0 && nextUtc > 0;
    }

    /** Extra delay for cloud timelapse A/V drift beyond the threshold, capped at the maximum adjustment. */
    private long resolveTimelapseAvSyncAdjust(long syncTimeDiffMs) {
        if (syncTimeDiffMs <= TIMELAPSE_AV_SYNC_SMALL_ADJUST_THRESHOLD_MS) {
            return 0;
        }
        long excessMs = syncTimeDiffMs - TIMELAPSE_AV_SYNC_SMALL_ADJUST_THRESHOLD_MS;
        return Math.min(excessMs, TIMELAPSE_AV_SYNC_MAX_ADJUST_MS);
    }

    /**
     * Writes one trace line with the frame and the loop's timing state; extra text is appended
     * only when non-empty.
     */
    private void logVideoSyncTrace(String phase, AVFrames avFrames, String extra) {
        TGLog.d(TRACE_TAG, "[" + getTag() + "][videoSyncTrace][" + phase + "] "
                + buildFrameDebugInfo(avFrames)
                + ", qSize=" + videoQueue.size()
                + ", hasKeyFrame=" + hasKeyFrame
                + ", isStart=" + isStart
                + ", isVideoStart=" + isVideoStart
                + ", isFastForward=" + isFastForward
                + ", defaultTs=" + defaultTs
                + ", videoTimedifference=" + videoTimedifference
                + ", lastvideoTimedifference=" + lastvideoTimedifference
                + ", lastTimestamp=" + lastTimestamp
                + ", lastSortNo=" + lastSortNo
                + ", speed=" + speed
                + (extra != null && extra.length() != 0 ? ", " + extra : ""));

    }

    /**
     * Null-safe; a frame with null data reports a receive size of 0.
     */
    private String buildFrameDebugInfo(AVFrames avFrames) {
        if (avFrames == null) {
            return "frame=null";
        }
        return "ts=" + avFrames.getTimestamp()
                + ", times=" + avFrames.getTimes()
                + ", sortNo=" + avFrames.getSortNo()
                + ", flags=" + avFrames.getFlags()
                + ", isKeyFrame=" + avFrames.isKeyFrame()
                + ", codec=" + avFrames.getMediaCodec()
                + ", subType=" + avFrames.getSubType()
                + ", starterUtc=" + avFrames.starterUtcTimestamp
                + ", utcQuality=" + avFrames.getPlaybackUtcQuality()
                + ", syncTimeDetected=" + avFrames.syncTimeDetected
                + ", playbackInternalOnly=" + avFrames.isPlaybackInternalOnly()
                + ", playbackPreroll=" + avFrames.isPlaybackPreroll()
                + ", playbackSegmentGeneration=" + avFrames.getPlaybackSegmentGeneration()
                + ", playbackSegmentOrdinal=" + avFrames.getPlaybackSegmentOrdinal()
                + ", playbackSegmentBoundaryGapMs=" + avFrames.getPlaybackSegmentBoundaryGapMs()
                + ", prevInterval=" + avFrames.getPreviousFrameInterval()
                + ", recvSize=" + (avFrames.getData() != null ? avFrames.getData().length : 0);
    }

    /**
     * Invalidates all pending render callbacks. The generation is bumped under the state lock and
     * the anchor cleared, then every pending task on the main-thread handler is removed. This also
     * removes pending video-output notices.
     */
    private void invalidateRenderedTimestampCallbacks() {
        synchronized (timestampStateLock) {
            timestampCallbackGeneration.incrementAndGet();
            lastStarterUtcTimestamp = 0L;
            lastPlaybackUtcQuality = 0;
            lastUtcAnchorRelativeTimestamp = Long.MIN_VALUE;
        }
        timestampUpdateHandler.removeCallbacksAndMessages(null);
    }

    private static String playbackUtcQualityName(int quality) {
        if (quality == 2) return "authoritative";
        if (quality == 1) return "provisional";
        return "none";
    }

    /**
     * Difference between the frame's UTC value and the value projected from the previous anchor;
     * Long.MIN_VALUE means no anchor. Example: anchor 1,000,000 at relative 2000 and a frame at
     * 2500 projects 1,000,500, so a frame UTC of 1,000,600 gives 100.
     */
    private long utcAnchorCorrectionMs(final AVFrames frame) {
        if (lastStarterUtcTimestamp <= 0 || lastUtcAnchorRelativeTimestamp == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        long projectedUtc = lastStarterUtcTimestamp
                + (frame.getTimestamp() - lastUtcAnchorRelativeTimestamp);
        return frame.starterUtcTimestamp - projectedUtc;
    }


    /**
     * Live and SD card playback count as device playback, where sequence breaks report a new first
     * timestamp to listeners.
     */
    private boolean isDevice() {
        return playType == MEDIA_PLAY_TYPE_LIVE || playType == MEDIA_PLAY_TYPE_SDCARD;
    }

    /**
     * Media duration of the queued frames during SD card playback; 0 otherwise or while recording.
     */
    private long localPlaybackQueueDurationMs() {
        if (playType != MEDIA_PLAY_TYPE_SDCARD
                || speed <= 0
                || mRecordStarted) {
            return 0L;
        }
        // Works on a copy, because producer threads keep adding to the live deque.
        ArrayList<AVFrames> snapshot = new ArrayList<>(videoQueue);
        return LocalPlaybackCatchUpHelper.mediaDurationMs(snapshot);
    }

    /**
     * During SD card playback at speed 4 or more, not recording, drops the leading frames that
     * LocalPlaybackCatchUpHelper.safeDropCount allows. The frame at that index stays as the first
     * retained frame.
     */
    private void dropSevereLocalPlaybackBacklogAtKeyFrame() {
        if (playType != MEDIA_PLAY_TYPE_SDCARD
                || speed < 4
                || mRecordStarted) {
            return;
        }
        ArrayList<AVFrames> snapshot = new ArrayList<>(videoQueue);
        int dropCount = LocalPlaybackCatchUpHelper.safeDropCount(snapshot);
        if (dropCount <= 0) {
            return;
        }

        AVFrames firstRetained = snapshot.get(dropCount);
        int dropped = 0;
        for (int i = 0; i < dropCount; i++) {
            // Removal is by element and counted only when it succeeds, since the loop may already
            // have polled some of the copied frames.
            if (videoQueue.remove(snapshot.get(i))) {
                dropped++;
            }
        }
        if (dropped > 0) {
            TGLog.w(getTag(), "[local-playback-catch-up][keyframe-drop]"
                    + " dropped=" + dropped
                    + ", backlogMs=" + LocalPlaybackCatchUpHelper.mediaDurationMs(snapshot)
                    + ", retainedTs=" + firstRetained.getTimestamp()
                    + ", retainedSortNo=" + firstRetained.getSortNo()
                    + ", retainedUtc=" + firstRetained.starterUtcTimestamp
                    + ", retainedUtcQuality=" + firstRetained.getPlaybackUtcQuality()
                    + ", queueSize=" + videoQueue.size()
                    + ", speed=" + speed);
        }
    }

    /** Frames marked internal-only for playback are not written to recordings. */
    public static boolean shouldWriteFrameToRecording(AVFrames frame) {
        return frame != null && !frame.isPlaybackInternalOnly();
    }

    /**
     * Key-frame tracking for a frame about to be played. Flags 1 sets hasKeyFrame. A frame with a
     * positive sort number one past lastSortNo sets defaultTs to its timestamp gap and warns on a
     * gap of 0 or less, or above 1000 ms; a gap in sort numbers clears hasKeyFrame. Other frames
     * change nothing.
     */
    private void findKeyFrame(final AVFrames avFrames) {
        if (avFrames.getFlags() == 1) {
            hasKeyFrame = true;
        } else if (avFrames.getSortNo() > 0) {
            TGLog.i(getTag(), "avFramesSortNo " + avFrames.getSortNo() + " lastSortNo:" + lastSortNo + " hasKeyFrame:" + hasKeyFrame);
            if (avFrames.getSortNo() - lastSortNo == 1L) {
                // Example: lastSortNo 41 at 4000 ms and this frame 42 at 4100 ms give a defaultTs
                // of 100.
                defaultTs = avFrames.getTimestamp() - lastTimestamp;
                if (defaultTs <= 0L) {
                    TGLog.e(getTag(), "[910007]视频帧时间戳出现异常，请检查视频流时间戳，参考值：80-120ms");
                    if (onMessageCode != null) {
                        onMessageCode.accept(MessageCode.WARNING_910007);
                    }
                } else if (defaultTs > 1000L) {
                    TGLog.e(getTag(), "[910001]视频帧间隔较长，" + defaultTs + "s，请检查视频流时间戳，参考值：80-120ms");
                    if (onMessageCode != null) {
                        onMessageCode.accept(MessageCode.WARNING_910001);
                    }
                }
            } else {
                hasKeyFrame = false;
            }
        }
    }

    /**
     * Example: with TIMESTAMP_MAX 300, gaps of -5 and 350 pass; 0 and 300 do not.
     */
    public boolean isPassTimestampThreshold(long diff) {
        return diff < 0 || diff > TIMESTAMP_MAX;
    }

    /**
     * 将视频帧加入队列
     */
    public synchronized void addVideo(AVFrames avFrames) {
        TGLog.d(getTag(), "addVideo ==== " + avFrames.getTimes() + "  " + avFrames.getSortNo() + " " + avFrames.getTimestamp()
                + " getTimelapseTime :" + avFrames.getTimelapseTime() + " getSubType: " + avFrames.getSubType()
                + " getFlags: " + avFrames.getFlags() + ", size = " + videoQueue.size());
        // The backlog drop and cache check run after the frame is in the queue, so both see it.
        videoQueue.offer(avFrames);
        dropSevereLocalPlaybackBacklogAtKeyFrame();
        if (checkCache(avFrames)) {
            startVideo();
        }
        frameIntervalObserver(avFrames);
    }

    /**
     * Sets fast-forward from queue depth and caps abnormal delays, both in live play only. With 6
     * or more queued fast-forward is on; with 3 to 5 it is on only while the delay exceeds 20 ms;
     * with 1 or fewer it is off. With 2 it keeps its state.
     */
    public void controlPlaybackStrategy() {
        if (videoQueue.size() != 0) {
            if (playType != MEDIA_PLAY_TYPE_CLOUD) {
                int size = videoQueue.size();
                if (playType == MEDIA_PLAY_TYPE_LIVE) {
                    if (size >= FRAME_FAST_SIZE_MAX * 2) {
                        isFastForward = true;
                    } else if (size >= FRAME_FAST_SIZE_MAX) {
                        isFastForward = videoTimedifference > frameControltime * 2;
                    } else if (size <= FRAME_FAST_SIZE_MIN) {
                        isFastForward = false;
                    }
                }
            }
        }

        if (playType == MEDIA_PLAY_TYPE_LIVE) {
            long defaultTime = defaultTs;
            if (defaultTime > 0 && defaultTime < 1000) {
                timeList.add(defaultTime);
                if (timeList.size() == TIME_COUNT_MAX) {
                    Collections.sort(timeList);
                    frameControlMiddTime = timeList.get(5);
                    timeList.clear();
                }
            }
            // Example: typical gap 100 ms and current delay 260 ms, above 250, is limited to 200
            // ms.
            if (frameControlMiddTime != 0 && videoTimedifference > frameControlMiddTime * 2.5) {
                setVideoTimedifference(frameControlMiddTime * 2, "controlPlaybackStrategy:abnormalLimit(midd=" + frameControlMiddTime + ")", null);
                TGLog.d(getTag(), "[controlPlaybackStrategy] 检测到异常播放等待间隔，限制为: " + videoTimedifference + " (基于实际帧间隔中位数: " + frameControlMiddTime + ")");
            }
        }
    }



    /**
     * Tracks frame timestamp gaps above 200 ms. A report with the count and largest gap is sent
     * only when such a gap arrives more than 3 s after the last report, and the counters then
     * restart.
     */
    private void frameIntervalObserver(final AVFrames avFrames) {
        if (lastVideoTimestampMonitorMoment == 0) {
            lastVideoTimestampMonitorMoment = System.currentTimeMillis();
        }
        if (lastVideoFrameTimestamp != 0) {
            long interval = avFrames.getTimestamp() - lastVideoFrameTimestamp;
            if (interval > 200) {
                if (interval > maxInterval) {
                    maxInterval = interval;
                }
                videoIntervalErrorCount++;

                long elapsedTime = System.currentTimeMillis() - lastVideoTimestampMonitorMoment;

                // 周期性输出监控数据
                if (elapsedTime > 3000L) {

                    StringBuilder sb = new StringBuilder();
                    if (lastVideoTimestampMonitorMoment > 0) {
                        sb.append((System.currentTimeMillis() - lastVideoTimestampMonitorMoment) / 1000);
                        sb.append(" 秒内");
                    }
                    sb.append("出现 ");
                    sb.append(videoIntervalErrorCount);
                    sb.append(" 次视频帧相邻间隔太大（阈值=200毫秒），最大差值为 ");
                    sb.append(maxInterval);
                    sb.append(" 毫秒。");

                    if (videoIntervalErrorCount > 5) {
                        sb.append("注意！若频繁发生，会导致播放卡顿。");
                    }

                    Statistics.INSTANCE.create("client_media_monitor", "视频时间异常")
                            .deviceId(deviceId)
                            .ext(sb.toString())
                            .enqueue();

                    lastVideoTimestampMonitorMoment = System.currentTimeMillis();
                    videoIntervalErrorCount = 0;
                    maxInterval = 0;
                }
            }
        }
        lastVideoFrameTimestamp = avFrames.getTimestamp();
        lastVideoFrameNo = avFrames.getSortNo();
    }


    /**
     * Decides whether enough has arrived to start. It returns true when caching is off or a start
     * threshold is configured. Otherwise the first frame only marks the window, and a frame more
     * than CACHE_DURATION_TIME later starts playback; first at 5000 ms, the first frame after 6000
     * ms starts it.
     */
    private boolean checkCache(final AVFrames avFrames) {
        if (!isUseCache) {
            return true;
        }
        if (VideoBufferingConfigure.getOffOnStartThreshold() > 0) {
            return true;
        }
        if (cacheAudioTimestamp == 0) {
            cacheAudioTimestamp = avFrames.getTimestamp();
            return false;
        }

        if (avFrames.getTimestamp() - cacheAudioTimestamp > CACHE_DURATION_TIME) {
            return true;
        }

        return false;
    }

    public int toEvenNumber(int number) {
        // Odd values round down: 721 gives 720, and -3 gives -4.
        return number % 2 == 0 ? number : number - 1;
    }

    /**
     * Ends the session. Flags are cleared first so a running pass stops re-posting, then the
     * queue, sync state, boundary clock and render callbacks are reset. Last, pending messages are
     * removed and the thread quits after its queued work; a later startVideo creates a new one.
     */
    public void stop() {
        isVideoStart = false;
        mRecordStarted = false;
        isStart = false;
        isFastForward = false;
        videoQueue.clear();
        videoTimeEmptyCount = 0;
        cacheAudioTimestamp = 0;
        resetAvSyncState();
        resetPlaybackBoundaryClock();
        invalidateRenderedTimestampCallbacks();
        TGLog.d(getTag(), " videoSyncThread "
                + " stop");
        if (videoHandler != null) {
            videoHandler.removeCallbacksAndMessages(null);
        }
        stutterDetector.onStop();
        if (videoThread != null) {
            videoThread.quitSafely();
        }
    }
    /**
     * Resets for new content while keeping the playback thread. lastSortNo becomes -1, so a
     * following frame with sort number 1 or more fails the one-more checks in findKeyFrame and
     * startVideo. Listeners hear stop only if the loop was running.
     */
    public void clear() {
        isVideoPause = false;
        videoQueue.clear();
        invalidateRenderedTimestampCallbacks();
        TGLog.d(getTag(), " videoSyncThread "
                + " clear");
        if (videoHandler != null) {
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (playListener != null & isVideoStart) {
            playListener.onMediaPlayChanged(false);
        }
        lastVideoFrameTimestamp = 0;
        isStart = false;
        lastSortNo = -1;
        isVideoStart = false;
        hasKeyFrame = false;
        isFastForward = false;
        sentToDecoderTime = 0;
        cacheAudioTimestamp = 0;
        resetAvSyncState();
        resetPlaybackBoundaryClock();
        TGLog.i(getTag(), " videoSyncThread "
                + " clear");



    }

    /**
     * 快进延时
     *
     * @return 速度提升x倍的延时
     */
    public long getFastForwardTime(long time) {
        long originalTime = time;
        int size = videoQueue.size();
        if (size >= FRAME_FAST_SIZE_MAX * 3) {
            time /= 2;  // 队列非常满时，快速播放
        } else if (size >= FRAME_FAST_SIZE_MAX * 2) {
            time = time * 2 / 3;  // 队列较满时，加快播放
        } else if (size >= FRAME_FAST_SIZE_MAX) {
            time = time * 4 / 5;  // 队列有些满时，略微加快播放
        }
        // 确保最小播放间隔合理
        if (time < 10) {
            time = 10;  // 最小10ms，防止过快
        }
        TGLog.d(getTag(), "[getFastForwardTime] queueSize: " + size + ", 原始间隔: " + originalTime + "ms -> 快进间隔: " + time + "ms");
        return time;
    }

    /**
     * Marks the session started and the loop stopped; no pass is posted here, so playback begins
     * on the next startVideo.
     */
    public void start() {
        isStart = true;
        isVideoStart = false;
        isFastForward = false;
        stutterDetector.onStart();
        TGLog.i(getTag(), " videoSyncThread "
                + " start");
    }

    /**
     * Starts the loop once the session is started, isInit is true, not paused, not running and
     * more than frameBufferMin frames are queued. The first queued frame decides whether the key
     * frame carries over from the last sort number and is reported as the first timestamp.
     */
    public synchronized void startVideo() {
        if (isStart && isInit && !isVideoPause && !isVideoStart) {
            TGLog.d(getTag() + " videoSyncThread start " + videoQueue.size());
            if (videoQueue.size() > frameBufferMin) {

                if (playListener != null) {
                    AbstractCollection<AVFrames> queue = videoQueue;
                    if (queue != null && !videoQueue.isEmpty()) {
                        AVFrames firstFrame = null;
                        try {
                            // A concurrent removal can empty the deque between the check and
                            // getFirst; the throw is swallowed and no first timestamp is reported.
                            firstFrame = videoQueue.getFirst();
                            if (firstFrame.getSortNo() > 0) {
                                hasKeyFrame = ((firstFrame.getSortNo() - lastSortNo) == 1);
                                TGLog.d(getTag(), "[startVideo] " + hasKeyFrame);
                            }
                        } catch (Throwable ignored) {
                        }
                        if (firstFrame != null) {
                            playListener.onMediaPlayFirstTimestamp(firstFrame.getTimes());
                        }
                    }
                }
                // With no live thread only initThread runs and isVideoStart stays false, so a
                // later startVideo, for example from addVideo, posts the loop.
                if (videoHandler != null && videoThread != null && videoThread.isAlive()) {
                    TGLog.d(getTag(), " videoSyncThread "
                            + " startVideo isVideoStart");
                    isVideoStart = true;
                    // All pending passes and watchdog messages are removed so exactly one pass
                    // runs after the restart.
                    videoHandler.removeCallbacksAndMessages(null);
                    videoHandler.post(videoSyncThread);
                } else {
                    initThread();
                }

                if (playListener != null) {
                    playListener.onMediaPlayChanged(true);
                }
            }
        }
    }

    public void setFrameBufferMin(int frameBufferMin) {
    }

    //初始化
    public synchronized void initMediaSync(TextureView view, int nCodeId) {
        this.nCodeId = nCodeId;
        VideoFileRecorder.getInstance().setScaleVideo(false);
    }

    public synchronized void initMediaSync(Surface surface, int deviceWidth, int deviceHeight, int nCodeId) {
        this.nCodeId = nCodeId;
        VideoFileRecorder.getInstance().setScaleVideo(false);
    }

    //设置回调接口
    public void setOnScreencapListener(OnScreencapListener listener) {
        screencapListener = listener;
    }

    public void setOnStutterSnapshotListener(Consumer<StutterStats> callback) {
        stutterDetector.onSnapshotCallback = callback;
    }

    public StutterStats getStutterStats() {
        return stutterDetector.getCurrentStats();
    }

    /**
     * Starts a recording only when none is running and playback is not paused. Duration and the
     * I-frame flag reset, so writing waits for the next I-frame; the recorder's init result
     * becomes mRecordStarted.
     */
    public void recorderInit() {
        TGLog.i(getTag(), "[recordStart] VideoFileRecorder mRecordStarted:" + mRecordStarted + " isVideoPause:" + isVideoPause);
        if (!mRecordStarted && !isVideoPause) {
            mRecordStarted = VideoFileRecorder.getInstance().init(nCodeId);
            recordDuration = 0;
            recordIFrame = false;
            if (screencapListener != null) {
                screencapListener.recordStart(mRecordStarted);
            }
        }
    }

    /**
     * 视频录像，开始录制接口
     */
    public void recordStart() {
        recorderInit();
    }

    /**
     * 视频录像，结束录像接口
     */
    public void recordEnd(Context context) {
        // Finishes the recorder with the accumulated duration and reports the result to the
        // screencap listener.
        boolean success = VideoFileRecorder.getInstance().end(recordDuration, true);
        mRecordStarted = false;
        recordDuration = 0;
        if (screencapListener != null) {
            screencapListener.recordEnd(success);
        }
    }

    /**
     * Turns played frames into recording input: internal-only frames are skipped and small I-frame
     * pieces merged. Writing starts at the first I-frame, and duration grows by each frame's
     * timestamp minus lastTimestamp, the last frame the playback loop consumed.
     */
    public void recordFile(AVFrames avFrames) {
        if (!shouldWriteFrameToRecording(avFrames)) {
            return;
        }
        avFrames = recordIFrameBuild(avFrames);
        if (avFrames != null) {
            if (onRecordFile != null) {
                onRecordFile.accept(avFrames);
            }
            if (mRecordStarted) {
                if (!recordIFrame && isIFrame(avFrames)) {
                    recordIFrame = true;
                    VideoFileRecorder.getInstance().start();
                }
                if (recordIFrame) {
                    VideoFileRecorder.getInstance().writeVideo(avFrames);
                    long timeStampSpace = avFrames.getTimestamp() - lastTimestamp;
                    recordDuration += timeStampSpace;
                    if (screencapListener != null) {
                        screencapListener.recordingUpdate(recordDuration);
                    }
                }

            }
        }
    }

    public boolean isVideoPause() {
        return isVideoPause;
    }

    /**
     * The pause moment is noted only when a public frame has been rendered and no pause is already
     * open, so repeated pauses keep the first start.
     */
    public void pause() {
        // 记录暂停开始时刻，恢复时从分段边界时钟中扣除暂停时长
        synchronized (playbackBoundaryClockLock) {
            if (lastPublicFrameRenderRealtimeMs >= 0 && playbackBoundaryPauseStartedRealtimeMs < 0) {
                playbackBoundaryPauseStartedRealtimeMs = SystemClock.elapsedRealtime();
            }
        }
        isVideoPause = true;
    }

    /**
     * Shifts the last render time forward by the pause length so paused time does not count toward
     * a segment gap. Example: render at 10,000, pause at 12,000, resume at 15,000 moves the render
     * to 13,000. Then startVideo restarts the loop.
     */
    public void resume() {
        synchronized (playbackBoundaryClockLock) {
            if (playbackBoundaryPauseStartedRealtimeMs >= 0 && lastPublicFrameRenderRealtimeMs >= 0) {
                long pausedDurationMs = Math.max(
                        0L,
                        SystemClock.elapsedRealtime() - playbackBoundaryPauseStartedRealtimeMs);
                lastPublicFrameRenderRealtimeMs += pausedDurationMs;
            }
            playbackBoundaryPauseStartedRealtimeMs = -1L;
        }
        isVideoPause = false;
        startVideo();
    }

    /**
     * Records when and in which segment the last public frame was shown; preroll frames are
     * ignored, so they never start the boundary clock.
     */
    private void markPublicFrameRendered(AVFrames frame) {
        if (frame == null || frame.isPlaybackPreroll()) {
            return;
        }
        synchronized (playbackBoundaryClockLock) {
            lastPublicFrameRenderRealtimeMs = SystemClock.elapsedRealtime();
            lastPublicFrameSegmentGeneration = frame.getPlaybackSegmentGeneration();
            lastPublicFrameSegmentOrdinal = frame.getPlaybackSegmentOrdinal();
        }
    }

    /**
     * Remaining wait before a frame that opens a new segment. It is 0 for preroll frames, for
     * frames without a gap, before any public render, or when the helper says the transition
     * belongs to another segment. While paused, elapsed time is measured up to the pause start.
     */
    private long remainingPlaybackSegmentBoundaryDelayMs(AVFrames frame) {
        if (frame == null
                || frame.isPlaybackPreroll()
                || frame.getPlaybackSegmentBoundaryGapMs() <= 0) {
            return 0;
        }
        synchronized (playbackBoundaryClockLock) {
            if (lastPublicFrameRenderRealtimeMs < 0
                    || !PlaybackSegmentBoundaryDelayHelper.ownsPublicTransition(
                    frame.getPlaybackSegmentGeneration(),
                    frame.getPlaybackSegmentOrdinal(),
                    lastPublicFrameSegmentGeneration,
                    lastPublicFrameSegmentOrdinal)) {
                return 0;
            }
            long nowRealtime = playbackBoundaryPauseStartedRealtimeMs >= 0
                    ? playbackBoundaryPauseStartedRealtimeMs
                    : SystemClock.elapsedRealtime();
            long measuredElapsedMs = Math.max(0L, nowRealtime - lastPublicFrameRenderRealtimeMs);
            return PlaybackSegmentBoundaryDelayHelper.remainingDelayMs(
                    frame.getPlaybackSegmentBoundaryGapMs(),
                    speed,
                    measuredElapsedMs);
        }
    }

    /**
     * Returns the boundary clock to its no-frame state, so the first frame after stop or clear is
     * not held.
     */
    private void resetPlaybackBoundaryClock() {
        synchronized (playbackBoundaryClockLock) {
            lastPublicFrameRenderRealtimeMs = -1L;
            lastPublicFrameSegmentGeneration = -1L;
            lastPublicFrameSegmentOrdinal = -1L;
            playbackBoundaryPauseStartedRealtimeMs = -1L;
        }
    }




    public void setOnMediaScaleChangedListener(OnMediaScaleChangedListener listener) {
        onMediaScaleChangedListener = listener;
    }

    public void setFormatChangedListener(OnMediaFormatChangedListener listener) {
        formatChangedListener = listener;
    }

    public void setPlayListener(OnMediaPlayListener playListener) {
        this.playListener = playListener;
    }

    public void setResetListener(OnMediaPlayerResetListener listener) {
        resetListener = listener;
    }


    public int getVideoBufferSize() {
        return videoQueue.size();
    }

    public int getAlignWidth() {
        return alignWidth;
    }

    public int getAlignHeight() {
        return alignHeight;
    }


    public String getTag() {
        return TAG;
    }

    public void setDispWidth(int width) {

    }
    public void setDispHeight(int height) {

    }
    public int getVideoHeight() {
        return 0;
    }
    public int getVideoWidth() {
        return 0;
    }
    protected boolean isOverScaleFrame = false;


    /**
     * Read during each pass by the delay helpers and by the drift, catch-up and backlog-drop
     * checks.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setUseCache(boolean useCache) {
        TGLog.i(getTag(), "[setUseCache] " + useCache);
        isUseCache = useCache;
    }

    /**
     * Passing null turns off A/V adjustment of the pass delay.
     */
    public void setAvSyncController(AvSyncController controller) {
        avSyncController = controller;
    }



    /**
     * Adjusts the pass delay to the audio position. A frame with sub type 0 resets the
     * controller's video sync time to itself and makes no adjustment. Otherwise a stuck sync time
     * is ignored, a frame over 200 ms behind plays at once, timelapse adds bounded delay, and
     * other frames wait min(300, lead) minus 5 ms.
     */
    private void avSyncTime(AVFrames avFrames) {
        if (avSyncController == null) {
            return;
        }

        long syncTimeMs = avSyncController.getVideoSyncTimeUs();

        if (avFrames.getSubType() == 0) {
            avSyncController.setVideoSyncTimeUs(avFrames.getTimestamp());
            avSyncController.setHasAudioSync(false);//重置音频同步状态
            syncTimeMs = 0;
        }

        // A zero sync time means no reference, and the delay is left as is.
        if (syncTimeMs != 0) {
            if (syncTimeMs == lastVideoSyncTimeMs) {
                sameVideoSyncTimeCount++;
            } else {
                lastVideoSyncTimeMs = syncTimeMs;
                sameVideoSyncTimeCount = 0;
            }

            long syncTimeDiffMs = avFrames.getTimestamp() - syncTimeMs;
            long thresholdTs = avFrames.getTimestamp() + MIN_TIMESTAMP_SAMPLE_INTERVAL_MS;
            if (sameVideoSyncTimeCount >= 3 && syncTimeDiffMs > AV_SYNC_STUCK_DIFF_THRESHOLD_MS) {
                TGLog.w(getTag(), "[avSyncTime] skip stuck syncTime"
                        + ", frameTs=" + avFrames.getTimestamp()
                        + ", videoSyncTimeMs=" + syncTimeMs
                        + ", syncDiffMs=" + syncTimeDiffMs
                        + ", sameVideoSyncTimeCount=" + sameVideoSyncTimeCount
                        + ", subType=" + avFrames.getSubType()
                        + ", sortNo=" + avFrames.getSortNo());
                return;
            }

            if (thresholdTs < syncTimeMs) {
                // 视频落后同步时间超过MIN_TIMESTAMP_SAMPLE_INTERVAL_MS，不再等待
                TGLog.w(getTag(), "[avSyncTime] diffLtSync"
                        + ", frameTs=" + avFrames.getTimestamp()
                        + ", thresholdTs=" + thresholdTs
                        + ", videoSyncTimeMs=" + syncTimeMs
                        + ", currentDelay=" + videoTimedifference
                        + ", subType=" + avFrames.getSubType()
                        + ", sortNo=" + avFrames.getSortNo()
                        + ", qSize=" + videoQueue.size());
                setVideoTimedifference(0L, "avSyncTime:diffLtSync", avFrames);
                return;
            }

            // Example: frame at 5120 ms and sync at 5000 ms give 115 ms; a 400 ms lead is capped
            // to 295 ms.
            long syncTimeDiff = Math.max(0, avFrames.getTimestamp() - syncTimeMs);
            if (isCloudTimelapse(avFrames)) {
                long timelapseAdjustMs = resolveTimelapseAvSyncAdjust(syncTimeDiff);
                if (timelapseAdjustMs != 0) {
                    long adjustedDelay = Math.max(0, videoTimedifference + timelapseAdjustMs);
                    setVideoTimedifference(adjustedDelay,
                            "avSyncTime:timelapseAdjust(base=" + videoTimedifference
                                    + ", diff=" + syncTimeDiff
                                    + ", adjust=" + timelapseAdjustMs + ")", avFrames);
                } else {
                    logVideoSyncTrace("avSyncTime:timelapseKeep", avFrames,
                            "syncDiffMs=" + syncTimeDiff + ", currentDelay=" + videoTimedifference);
                }
                return;
            }

            long limitedDelay = Math.min(300, syncTimeDiff);
            setVideoTimedifference(limitedDelay - 5, "avSyncTime:diff", avFrames);
        }
    }

    /**
     * Immutable copy of one submitted frame's timing, built on the submitting thread and handed to
     * onVideoOutputSubmitted on the main thread.
     */
    public static final class VideoOutput {
        public final long submittedAtNs;
        public final long surfaceTimestampNs;
        public final long frameTimestampMs;
        public final int sortNo;
        public final int subType;

        public VideoOutput(AVFrames frame, long submittedAtNs, long surfaceTimestampNs) {
            this.submittedAtNs = submittedAtNs;
            this.surfaceTimestampNs = surfaceTimestampNs;
            this.frameTimestampMs = frame.getTimestamp();
            this.sortNo = frame.getSortNo();
            this.subType = frame.getSubType();
        }
    }
}
