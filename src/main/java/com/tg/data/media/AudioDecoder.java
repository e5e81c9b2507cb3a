/*
 * Plays decoded camera audio on a dedicated HandlerThread and paces it against the video position
 * supplied through setVideoSyncPts. addAudio checks each incoming frame, sets up the play strategy
 * and noise processor on demand, then either queues the frame or passes AAC frames through an
 * AacDecoder whose output also lands in audioQueue. The audioSyncThread runnable drains that queue
 * once enough audio is buffered. It waits when audio runs ahead of video, drops frames that lag
 * behind, decodes G.711a or reads PCM, and hands the samples to the play strategy. The samples
 * also go to the capture assistant and, through writePcm, to recording. start must run before
 * playback; stop tears down the thread, decoder and strategy, and audioOutputLock keeps output
 * writes and audioClear from interleaving.
 */
package com.tg.data.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.core.util.Consumer;

import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant;
import com.brirolin.iot.core.data.statistics.MessageCode;
import com.tg.appcommon.android.TGLog;
import com.tg.audio.MobileAEC;
import com.tg.data.http.entity.AVFrames;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public class AudioDecoder {

    /**
     * Used by isCacheChecked when isUseCache is set: playback waits until the head frame's
     * timestamp is more than 1000 past the first head timestamp seen while buffering.
     */
    private static final int CACHE_AUDIO_TIME = 1000;

    public static boolean ENABLE_AUDIO_NOISE_REDUCTION = false;
    // 缓存区时长
    public static final int BUFFER_DURATION_MS = 30 * 5;
    /**
     * How long audioSyncThread holds audio back while videoSyncPts is 0; after 1500 ms of
     * elapsedRealtime it sets autoPlayWhenVideoSyncPtsZero and plays without a video position.
     */
    private static final long WAIT_FOR_VIDEO_SYNC_PTS_TIMEOUT_MS = 1500;

    /**
     * When true, shouldWaitForVideo may hold the queue head back while it is more than 500 ahead
     * of videoSyncPts.
     */
    private static boolean ENABLE_AUDIO_WAITING = true;

    /**
     * When true, frames are compared with videoSyncPts; the timestamp-delta sleep pacing at the
     * end of the loop runs only when this is false.
     */
    private static boolean ENABLE_MEDIA_SYNC = true;
    /**
     * Gates every video-sync behaviour in audioSyncThread: the pts-zero wait, the
     * shouldWaitForVideo check and the sleep/drop decision.
     */
    public static boolean ENABLE_MEDIA_SYNC_BY_ASSISTANT = true;
    private static final String TAG = "AudioDecoder";
    private int sampleRate;
    private boolean supportTalkBack;

    /**
     * 是否在视频Pts为0的时候播放音频
     */
    private boolean forcePlayWhenVideoSyncPtsZero = false;

    /**
     * Set once the pts-zero wait times out or when playback is forced; cleared by a nonzero
     * setVideoSyncPts and by audioClear.
     */
    private boolean autoPlayWhenVideoSyncPtsZero = false;
    /**
     * elapsedRealtime at which the current pts-zero wait began; 0 means no wait is running.
     */
    private long waitForVideoSyncPtsStartMs = 0;

    private Handler audioHandler;
    /**
     * Filled by addAudio (non-AAC frames) and by the AacDecoder callback; drained only by
     * audioSyncThread through take, which blocks while the queue is empty.
     */
    private final LinkedBlockingDeque<AVFrames> audioQueue = new LinkedBlockingDeque<>();
    /**
     * Volatile because start and stop write it on the caller's thread while the sync loop reads
     * it.
     */
    private volatile boolean isStart = false;
    // AudioTrack 写数据的锁
    private final Object audioOutputLock = new Object();

    /**
     * True while setSpeed holds a speed other than 1; addAudio then discards every incoming frame.
     */
    private boolean isSpeed = false;
    //音视频同步
    private long videoSyncPts = 0;
    /**
     * Receives the last played timestamp when ENABLE_MEDIA_SYNC is false.
     */
    private AvSyncController avSyncController;
    /**
     * Ends the sync loop's while condition when true; resume clears it and posts the runnable
     * again.
     */
    private volatile boolean isVideoPause = false;

    /**
     * Created in initAudioTrack only for 8 kHz or 16 kHz sample rates that the config supports;
     * while it is null, G.711a frames play without noise processing.
     */
    private MobileAEC mobileAEC;

    private boolean isReset = false;
    private ArrayList<Long> timeList = new ArrayList<>();
    private int TIME_COUNT_MAX = 9;

    private long frameControlMiddTime = 20;

    /**
     * Set by audioClear and reset by the next addAudio; while true, the loop skips output and the
     * AAC callback discards decoded data.
     */
    private boolean isAudioClear = false;

    /**
     * Frames are sent to output only at 1; other values also divide each pacing sleep.
     */
    private int playSpeed = 1;

    /**
     * 是否在通信模式下播放音频
     */
    private boolean audioPlayInCommunicationMode = false;

    /**
     * 是否禁用MobileAEC 的自动增益（AGC）功能
     */
    private boolean audioAgcDisable = true;

    /**
     * 解码数据转发保存在本地的时间戳校准
     */
    private long lastAdjustAudioTimestamp = 0;

    // 上一个音频帧的时间戳，用来检测帧间隔
    private long lastVideoFrameTimestamp = 0;
    /**
     * Sort number of the previous frame, reported alongside interval errors.
     */
    private long lastVideoFrameNo = 0;
    private long audioDecodeTime = 0;

    /**
     * Latched true once isCacheChecked sees enough buffered audio; reset when the sync loop exits,
     * so a resumed or restarted loop buffers again.
     */
    private boolean playWhenReady = false;

    /**
     * Receives every PCM copy that writePcm builds.
     */
    public Consumer<AVFrames> onRecordFile;

    /**
     * Receives ERROR_810003 for a zero timestamp or unexpected flags.
     */
    public Consumer<MessageCode> onMessageCode;

    private boolean isUseCache = false;
    /**
     * Head frame timestamp recorded at the start of cache buffering; start resets it to 0.
     */
    private long cacheAudioTimestamp = 0;

    /**
     * Starts as a mock strategy; start replaces it with AudioRealPlayStrategy only when
     * enableAudio is true.
     */
    private AudioPlayStrategy playStrategy = new AudioMockPlayStrategy();

    private boolean enableAudio = true;

    /**
     * Kept so that initAudioTrack can reapply the mute state to a freshly initialised strategy.
     */
    private boolean isMuteOn = false;

    /**
     * While true, the sync loop stays in an inner logging loop until another thread clears it;
     * volatile so that change becomes visible.
     */
    public volatile boolean paused = false;

    /**
     * Called with true each time the loop drops a frame that lags video by more than 100.
     */
    public Consumer<Boolean> onAudioDataDropped;



    /**
     * Runnable posted to audioHandler and run on audioThread until stop or pause. Each pass goes
     * through the buffer gate, the pts-zero wait, the pause spin and the wait-for-video check. It
     * then takes a frame, sleeps or drops it against videoSyncPts, and decodes and plays it under
     * audioOutputLock. Finally, when ENABLE_MEDIA_SYNC is off, it sleeps for the timestamp gap.
     */
    private final Runnable audioSyncThread = () -> {
        TGLog.d(TAG, "[audioSyncThread] start. Thread=[" + Thread.currentThread().getId() + "]");
        // Timestamp of the previously played frame; 0 before the first frame, so the first delta
        // stays 0.
        long lastPTUs = 0;

        long lastFrameTimes = 0;
        while (isStart && !isVideoPause) {
            try {
                // Until enough audio is buffered, the loop passes straight back here without
                // sleeping.
                if (!isCacheChecked()) {
                    continue;
                }
                //如果音频剩余数据超过video，则会等，帧率偏差太大后还没同步过来，有可能是丢帧，需要放开
                if (ENABLE_MEDIA_SYNC_BY_ASSISTANT) {
                    // Example: with videoSyncPts stuck at 0, the first pass records the start time
                    // and later passes sleep 2 ms each; after 1500 ms the auto flag is set, and
                    // this branch is skipped until a nonzero pts arrives or audioClear runs.
                    if (videoSyncPts == 0 && !canPlayWhenVideoSyncPtsZero()) {
                        if (waitForVideoSyncPtsStartMs == 0) {
                            waitForVideoSyncPtsStartMs = SystemClock.elapsedRealtime();
                        }
                        long waitCostTimeMs = SystemClock.elapsedRealtime() - waitForVideoSyncPtsStartMs;
                        if (waitCostTimeMs < WAIT_FOR_VIDEO_SYNC_PTS_TIMEOUT_MS) {
                            Thread.sleep(2);
                            continue;
                        }
                        autoPlayWhenVideoSyncPtsZero = true;
                        TGLog.w(TAG, "[audioSyncThread] videoSyncPts==0 for " + waitCostTimeMs + "ms, start audio without video sync.");
                    } else {
                        // Reset so that a later return to pts 0 gets a fresh 1500 ms window.
                        waitForVideoSyncPtsStartMs = 0;
                    }
                }
                while (paused) {
                    TGLog.d(TAG, "[audioSyncThread] paused Thread=[" + Thread.currentThread().getId() + "]");
                }
                long beginTime = System.currentTimeMillis();

                AVFrames frames;

                long durationUs = 0;


                // shouldWaitForVideo only peeks, so continuing here leaves the head frame queued
                // for the next pass.
                if(ENABLE_MEDIA_SYNC_BY_ASSISTANT && shouldWaitForVideo()) {
                    continue;
                }

                // Blocks while the queue is empty; stop's interrupt raises InterruptedException
                // here and ends the loop.
                frames = audioQueue.take();

                if (ENABLE_MEDIA_SYNC_BY_ASSISTANT) {
                    if (lastFrameTimes != 0) {
                        frames.getTimestamp();
                    }
                    lastFrameTimes = frames.getTimestamp();
                }

                if (frames != null) {
                    long audioPTUsDerta = 0; // 和上次的pt做差值
                    long ptUs = frames.getTimestamp();
                    if (lastPTUs != 0) {
                        audioPTUsDerta = ptUs - lastPTUs;
                    }
                    //ENABLE_MEDIA_SYNC_BY_ASSISTANT为true才能控制视频显示速度
                    if (ENABLE_MEDIA_SYNC_BY_ASSISTANT && ENABLE_MEDIA_SYNC && videoSyncPts != 0) {
                        long videoSyncPtsUs = videoSyncPts;
                        // A positive difference means the audio frame is ahead of the video
                        // position.
                        long timeDiffUs = frames.getTimes() - videoSyncPtsUs;
                        if (ENABLE_MEDIA_SYNC_BY_ASSISTANT) {
                            // Example: a difference of 300 sleeps 180, 120 less than the lead; a
                            // difference between 0 and 100 plays immediately.
                            if (timeDiffUs > 100) {
                                long sleep = timeDiffUs - 120;
                                TGLog.d(TAG,"[audioSyncThread] SLEEP-Frame at " + frames.getTimes()
                                        + " , sleep = "
                                        + sleep
                                        + ", videoSyncPts= "
                                        + videoSyncPts
                                        + " Thread=["
                                        + Thread.currentThread()
                                        .getId()
                                        + "]");
                                // Sleeping in chunks of at most 500 lets stop or pause cut the
                                // wait short.
                                while (sleep > 0 && isStart && !isVideoPause) {
                                    long sleepStep = Math.min(sleep, 500);
                                    Thread.sleep(sleepStep);
                                    sleep -= sleepStep;
                                }
                                if (sleep >= 5000) {
                                    TGLog.e(TAG,
                                            "[1003001]音频帧比视频帧过于超前，早于视频帧"
                                                    + (frames.getTimes() - videoSyncPts)
                                                    + "ms，丢弃音频帧"
                                    );
                                }
                            } else if (timeDiffUs < 0) {
                                // Example: videoSyncPts 1000 and frame times 850 give -150, so the
                                // frame is dropped; at -60 it would still play.
                                if (timeDiffUs < -100) {
                                    TGLog.d(TAG,"[audioSyncThread] DROP-Frame at "
                                            + frames.getTimes()
                                            + " , timeDiffUs = "
                                            + timeDiffUs
                                            + ", videoSyncPts= "
                                            + videoSyncPts
                                            + " Thread=["
                                            + Thread.currentThread()
                                            .getId()
                                            + "]");
                                    ConsoleEvents.broadcast(ConsoleEvents.Level.NOTICE, "", "audio_data_dropped", "音频时间晚于视频"+(frames.getTimes() - videoSyncPts)+"ms");
                                    if(onAudioDataDropped!=null){
                                        onAudioDataDropped.accept(true);
                                    }
                                    // Skips the lastPTUs update, so the next frame's delta spans
                                    // the dropped frame too.
                                    continue;
                                }
                            }
                        }
                    }
                    // At other speeds, frames are dequeued and timed but never sent to output.
                    if (playSpeed == 1) {
                        synchronized (audioOutputLock) {
                            // Checked again under the lock because stop or clear may have run
                            // while this thread slept; otherwise a frame taken before the clear
                            // would still play.
                            if (!isStart || isAudioClear) {
                                continue;
                            }
                            if (frames.isAudioAac()) {
                                audioAcc(frames);
                            } else {
                                audioG711a(frames);
                            }
                        }
                    }

                    if (!ENABLE_MEDIA_SYNC) {
                            // pltsf 需要微妙转毫秒
                            long playBackLatencyMs = (System.currentTimeMillis()-beginTime) / 1000;
                            durationUs = audioPTUsDerta - playBackLatencyMs - 4;

                            // With the real strategy's minimum buffer full and speed not 1, the
                            // pacing wait is skipped.
                            if(playStrategy != null
                                    && playStrategy instanceof AudioRealPlayStrategy
                                    && ((AudioRealPlayStrategy) playStrategy).isAudioMinBufferFulled()
                                    && playSpeed != 1) {
                                durationUs = 0;
                            }
                            if (avSyncController != null) {
                                avSyncController.setHasAudioSync(true);
                                // At this point lastPTUs still holds the previous frame's
                                // timestamp, because it is updated only at the end of the pass.
                                avSyncController.setAudioSyncTimeUs(lastPTUs);
                            }

                        if (durationUs < 0) {
                            durationUs = 0;
                        }

                        beginTime = System.currentTimeMillis();

                        //计算时间差值等待下一帧
                        while (durationUs > 0 && isStart && !isVideoPause) {
                            long sleep = Math.min(durationUs, 120);
                            Thread.sleep(sleep / playSpeed);
                            durationUs -= sleep;
                        }
                    }
                    TGLog.d(TAG,
                            "[audioG711a] [audioSyncThread] getAudioSyncTimeUs audoSyncThread size: "
                                    + audioQueue.size()
                            + " AvSyncControl durationUs:"
                            + durationUs
                            + " ts:"
                            + ptUs
                            + " lastPTUs:"
                            + lastPTUs);
                    lastPTUs = ptUs;
                }
            } catch (InterruptedException e) {
                TGLog.d(TAG,
                        "[audioSyncThread] interrupt ! Thread=[" + Thread.currentThread().getId() + "]");
                // An interrupt from stop ends the loop instead of retrying.
                break;
            }
        }
        // Forces the next run of the loop to pass the buffering gate again.
        playWhenReady = false;
        TGLog.d(TAG, "[audioSyncThread] finish. Thread=[" + Thread.currentThread().getId() + "]");
    };

    /**
     * True when the caller forced playback or the 1500 ms pts-zero wait timed out.
     */
    private boolean canPlayWhenVideoSyncPtsZero() {
        return forcePlayWhenVideoSyncPtsZero || autoPlayWhenVideoSyncPtsZero;
    }

    private HandlerThread audioThread;

    private AacDecoder aacDecoder;

    /**
     * Returns true when the head frame is more than 500 ahead of videoSyncPts, without removing
     * it. Example: head times 1700 against pts 1000 gives 700, so it waits. It logs only when the
     * head timestamp or the difference changes, and any exception yields false.
     */
    private boolean shouldWaitForVideo() {
        if (!ENABLE_AUDIO_WAITING) {
            return false;
        }
        if (videoSyncPts == 0) {
            return false;
        }
        try {
            if (audioQueue.size() > 0) {
                AVFrames frames = audioQueue.peek();
                if (frames != null) {
                    long timeDiffUs = frames.getTimes() - videoSyncPts;
                    if (timeDiffUs > 500) {
                        if(laskPeekFrameTimestamp!=frames.getTimestamp()||laskPeekFrameDiff!=timeDiffUs){
                            TGLog.d(TAG, "[audioSyncThread] audio-wait-for-video, timeDiffUs = " + timeDiffUs);
                            laskPeekFrameTimestamp = frames.getTimestamp();
                            laskPeekFrameDiff = timeDiffUs;
                        }
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
            // ignore
        }
        return false;
    }

    /**
     * Last logged head timestamp and difference, used to suppress repeated wait logs.
     */
    private long laskPeekFrameTimestamp = 0;
    private long laskPeekFrameDiff = 0;

    /**
     * Creates the AacDecoder on first use; its listener pushes decoded frames into audioQueue
     * unless a clear is in progress. The decoder is started whenever it reports not ready, and
     * only frames with data are decoded.
     */
    private void addAccAudio(AVFrames frames) {
        TGLog.i(TAG, "[addAccAudio] ");
        if (aacDecoder == null) {
            aacDecoder = new AacDecoder();
            aacDecoder.setOnAacDecoderListener(audioQueueData -> {
                TGLog.i(TAG, "[addAccAudio] aacDecoder" + isAudioClear);
                if (isAudioClear) {
                    return;
                }
                audioQueue.add(audioQueueData);
            });
        }

        if (aacDecoder != null && !aacDecoder.isDecoderReady()) {
            aacDecoder.start();
        }

        if (frames != null && frames.getData() != null) {
            aacDecoder.decode(frames);
        }
    }

    /**
     * Reads the frame bytes as little-endian 16-bit samples. The first attempt requests one short
     * per byte, so for any nonempty buffer it runs out of data and the catch retries with half the
     * length. Example: 640 bytes become 320 samples, and an odd trailing byte is ignored.
     */
    private void audioAcc(AVFrames frames) {
        final byte[] buffer = frames.getData();
        short[] encodeMsg = new short[buffer.length];
        try {
            ByteBuffer.wrap(frames.getData())
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()
                    .get(encodeMsg);
        } catch (BufferUnderflowException e) {
            encodeMsg = new short[buffer.length / 2];
            ByteBuffer.wrap(buffer)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()
                    .get(encodeMsg);
        }
        playAudioTrack(encodeMsg, frames);
    }

    /**
     * Held under audioOutputLock so it cannot interleave with a write. It resets all sync state,
     * marks the clear, empties both the queue and the strategy, and removes pending posts; a loop
     * that is already running keeps going.
     */
    private void audioClear() {
        synchronized (audioOutputLock) {
            TGLog.i(TAG, "[audioClear] ");
            videoSyncPts = 0;
            autoPlayWhenVideoSyncPtsZero = false;
            waitForVideoSyncPtsStartMs = 0;
            lastVideoFrameTimestamp = 0;
            isAudioClear = true;
            audioQueue.clear();
            if (playStrategy != null ) {
                playStrategy.clear();
            }
            if (audioHandler != null) {
                audioHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Forwards the raw bytes to the capture assistant, then decodes G.711a into one sample per
     * input byte before the optional noise processing.
     */
    private void audioG711a(AVFrames frames) {
        final byte[] buffer = frames.getData();

        try {
            if (MediaCaptureAssistant.INSTANCE.getEnabled() && enableAudio) {
                MediaCaptureAssistant.INSTANCE.enqueueReceivedStreamAudio(frames.getData());
            }
        } catch (Throwable throwable) {
            // ignore
        }

        int dataLen = buffer.length;
        short[] encodeMsg = new short[dataLen];
        G711Code.G711aDecoder(encodeMsg, buffer, dataLen);

        // -- 回声消除
        boolean isAudioDelayValid = dataLen % 80 == 0;

        // Processing runs only when mobileAEC exists and the length is a multiple of 80; for
        // example, 320 bytes is processed, while 300 plays the plain decode.
        if (mobileAEC != null && isAudioDelayValid) {
            short[] nsxProcess = new short[dataLen];
            mobileAEC.nsxProcess(encodeMsg, nsxProcess);

            short[] agcProcess = null;
            // AGC output replaces the noise-suppressed samples only when config enables it or
            // audioAgcDisable is false.
            if (MediaDecoderConfig.getInstance().isUseAudioAgc() || !audioAgcDisable) {
                agcProcess = mobileAEC.agcProcess(nsxProcess);
            }
            playAudioTrack(agcProcess == null ? nsxProcess : agcProcess, frames);
        } else {
            playAudioTrack(encodeMsg, frames);
        }
    }

    /**
     * Buffering gate for the sync loop. The required frame count is
     * bufferDurationLength(sampleRate) divided by the head frame's byte length, using integer
     * division; for example, 2400 over 320-byte frames requires 7 queued frames. In cache mode,
     * the first call records the head timestamp and returns false. Once the gate passes,
     * playWhenReady latches it open.
     */
    private boolean isCacheChecked() {
        if (playWhenReady) {
            return true;
        }
        if (audioQueue.size()==0) {
            return false;
        }
        AVFrames frame = audioQueue.peek();
        if(frame==null){
            return false;
        }
        int bufferSize = (AVPlayerUtils.bufferDurationLength(sampleRate) / frame.getData().length);
        boolean enoughCache;
        if(isUseCache) {
            if (cacheAudioTimestamp == 0) {
                cacheAudioTimestamp = frame.getTimestamp();
                enoughCache = false;
            } else {
                if ((frame.getTimestamp() - cacheAudioTimestamp) > CACHE_AUDIO_TIME) {
                    enoughCache = true;
                } else {
                    enoughCache = false;
                }
            }
        }else{
            enoughCache = true;
        }
        if (audioQueue.size() >= bufferSize && enoughCache) {
            playWhenReady = true;
            return true;
        }
        return false;
    }

    /**
     * Diagnostics only; the frame itself is not changed. Example: a previous timestamp of 1000
     * followed by 1250 reports a gap of 250 over 200, and 1000 followed by 1000 reports a repeat.
     * audioClear zeroes the stored timestamp, so the first frame after a clear is not compared.
     */
    private void frameIntervalObserver(AVFrames frames) {
        if (lastVideoFrameTimestamp != 0) {
            // 与上一帧的时间戳差值
            long processTimeInterval = frames.getTimestamp() - lastVideoFrameTimestamp;
            if (processTimeInterval > 200 || processTimeInterval <= 0) {
                String errorMsg = "";
                if (processTimeInterval > 200) {
                    TGLog.d(TAG, "[1002001]音频帧间隔毫秒（相差过大）");
                    errorMsg = "毫秒（相差过大）";
                } else if (processTimeInterval < 0) {
                    TGLog.d(TAG, "[1002002]音频帧时间戳毫秒（后比前小）");
                    errorMsg = "毫秒（后比前小）";
                } else if (processTimeInterval == 0) {
                    TGLog.d(TAG, "[1002002]音频帧时间戳毫秒（相同）");
                    errorMsg = "毫秒（相同）";
                }
                TGLog.i(TAG, "[audio-frame-interval-observer][error] " + " 差值=" + processTimeInterval + errorMsg + ",前帧序号:" + lastVideoFrameNo + ",当前序号:" + frames.getSortNo());
                ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "audio-frame-interval-error", " 差值=" + processTimeInterval + errorMsg + ",前帧序号:" + lastVideoFrameNo + ",当前序号:" + frames.getSortNo());
            }
        }

        if (frames.getTimestamp() == 0) {
            TGLog.e(TAG, "[1002003]音频帧时间戳为0");
            if(onMessageCode!=null){
                onMessageCode.accept(MessageCode.ERROR_810003);
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "audio-frame-interval-error", "音频帧时间戳为0");
        }

        // Flags other than 10 or 2 are reported but the frame is still accepted.
        if (frames.getFlags() != 10 && frames.getFlags() != 2) {
            TGLog.e(TAG, "[1002004]音频帧格式错误");
            if(onMessageCode!=null){
                onMessageCode.accept(MessageCode.ERROR_810003);
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "audio-frame-interval-error", "音频帧格式错误");
        }

        lastVideoFrameTimestamp = frames.getTimestamp();
        lastVideoFrameNo = frames.getSortNo();
    }

    /**
     * Entry point for incoming frames. Speed mode and null frames are discarded, and each call
     * updates sampleRate before the interval check. While the strategy is not ready, the frame
     * triggers initAudioTrack and is itself discarded.
     */
    public void addAudio(AVFrames frames) {
        if (isSpeed) return;
        if (frames == null) return;
        isAudioClear = false;
        sampleRate = frames.getAudioSample();
        if (playStrategy != null) {
            playStrategy.initBySample(sampleRate);
        }
        frameIntervalObserver(frames); // 处理时间戳异常情况
        if(playStrategy != null && !playStrategy.isAudioReady()) {
            initAudioTrack();
            return;
        }

        if (frames.isAudioAac()) {
            addAccAudio(frames);
        } else {
            audioQueue.add(frames);
        }
    }

    /**
     * Besides audioClear, resumes a paused loop so that playback continues with fresh state.
     */
    public void clear() {
        TGLog.i(TAG, "[" + getAddress() + "][clear] ");

        audioClear();
        if (isVideoPause) {
            resume();
        }
        TGLog.d(TAG, " [clear] audioQueue " + audioQueue.size() );
    }

    /**
     * Initialises the strategy, reapplies the stored mute state, and creates and prepares a
     * MobileAEC when the sample rate matches a supported 8 kHz or 16 kHz config; a matching rate
     * replaces any existing instance.
     */
    public void initAudioTrack() {
        TGLog.i(TAG, "[" + getAddress() + "][initAudioTrack] sampleRate = " + sampleRate);
        if (playStrategy != null) {
            playStrategy.init();
        }
        playStrategy.mute(isMuteOn);
        boolean support8K = MediaDecoderConfig.getInstance().isSupportNoiseSuppression8K();
        boolean support16K = MediaDecoderConfig.getInstance().isSupportNoiseSuppression16K();

        if (sampleRate == MobileAEC.SamplingFrequency.FS_8000Hz.getFS() && support8K) {
            mobileAEC = new MobileAEC(MobileAEC.SamplingFrequency.FS_8000Hz);
            TGLog.i(TAG, "[initAudioTrack] 【MobileAEC 】 init FS_8000Hz");
        } else if (sampleRate == MobileAEC.SamplingFrequency.FS_16000Hz.getFS() && support16K) { // 16K
            TGLog.i(TAG, "[initAudioTrack] 【MobileAEC 】 init FS_16000Hz");
            mobileAEC = new MobileAEC(MobileAEC.SamplingFrequency.FS_16000Hz);
        }
        if (mobileAEC != null) {
            mobileAEC.prepare();
        }
    }

    public boolean isInCommunicationMode() {
        return audioPlayInCommunicationMode;
    }

    /**
     * Ends the sync loop after its current pass, removes pending posts and clears buffered output,
     * while leaving audioQueue intact.
     */
    public void pause() {
        TGLog.i(TAG, "[pause] ");
        isVideoPause = true;
        if (audioHandler != null) {
            audioHandler.removeCallbacksAndMessages(null);
        }

        if (this.playStrategy != null) {
            playStrategy.clear();
        }
    }

    public void resume() {
        TGLog.i(TAG, "[resume] ");

        isVideoPause = false;
        if (audioHandler != null) {
            // Pending posts are removed first so that only one copy of the loop is queued.
            audioHandler.removeCallbacksAndMessages(null);
            audioHandler.post(audioSyncThread);
            TGLog.d(TAG,
                    "[audioSyncThread] 被resume Thread=["
                            + Thread.currentThread()
                            .getId()
                            + "]");
        }
    }

    public void setAudioAgcDisable(boolean audioAgcDisable) {
    }

    public void setAudioPlayInCommunicationMode(boolean mode) {
        audioPlayInCommunicationMode = mode;
    }

    /**
     * Identity hash in hex, used to tell instances apart in the logs.
     */
    private String getAddress() {
        return Integer.toHexString(System.identityHashCode(this));
    }

    public void setAvSyncController(AvSyncController avSyncController) {
        this.avSyncController = avSyncController;
    }

    public void setEnableAudio(boolean enable) {
        enableAudio = enable;
    }

    public void setMuteOn(boolean isMuteOn) {
        TGLog.i(TAG, "[" + getAddress() + "][setMuteOn] " + isMuteOn);
        this.isMuteOn = isMuteOn;
        if (playStrategy != null) {
            playStrategy.mute(isMuteOn);
        }
    }

    public void setPlaySpeed(int speed) {
        TGLog.i(TAG, "[" + getAddress() + "][setPlaySpeed] ");
        playSpeed = speed;
    }

    /**
     * Passing true also sets the auto flag; passing false leaves the auto flag as it is.
     */
    public void setPlayWhenVideoSyncPtsZero(boolean flag) {
        forcePlayWhenVideoSyncPtsZero = flag;
        if(forcePlayWhenVideoSyncPtsZero){
            autoPlayWhenVideoSyncPtsZero = true;
        }
    }

    /**
     * Any speed other than 1 enters speed mode and clears queued audio; addAudio then discards
     * input until speed returns to 1.
     */
    public void setSpeed(int speed) {
        if (speed == 1) {
            isSpeed = false;
        } else {
            isSpeed = true;
            clear();
        }
    }

    public void setUseCache(boolean useCache) {
        this.isUseCache = useCache;
    }

    /**
     * A nonzero pts ends any pts-zero wait and cancels auto-play, so the next period at zero waits
     * again.
     */
    public void setVideoSyncPts(long videoSyncPts) {
        this.videoSyncPts = videoSyncPts;
        if(videoSyncPts!=0){
            waitForVideoSyncPtsStartMs = 0;
            autoPlayWhenVideoSyncPtsZero = false;
        }
    }

    /**
     * audioClear runs even when already started; the isStart check only prevents a second thread
     * and strategy. Each start creates a new HandlerThread and posts the loop to its looper, and
     * when enableAudio is false the current strategy is kept.
     */
    public void start() {
        TGLog.i(TAG, "[" + getAddress() + "][start] isStart = " + isStart);
        audioClear();
        if (isStart) return;
        isStart = true;
        cacheAudioTimestamp = 0;

        if (enableAudio) {
            playStrategy = new AudioRealPlayStrategy();
            TGLog.i(TAG, "[" + getAddress() + "][start] [AudioPlay] ");
        }
        playStrategy.setAudioPlayInCommunicationMode(audioPlayInCommunicationMode);
        playStrategy.start();
        audioThread = new HandlerThread("media_sync_audio_thread_" + SystemClock.currentThreadTimeMillis());
        audioThread.start();
        TGLog.d(TAG,
                "[audioSyncThread] 启动了新的 线程 Thread=["
                        + audioThread.getId()
                        + "]");
        if (audioThread != null) {
            audioHandler = new Handler(audioThread.getLooper());
            audioHandler.post(audioSyncThread);
        }

        TGLog.i(TAG, "[" + getAddress() + "][start] success");
    }

    public void stop() {
        TGLog.i(TAG, "[" + getAddress() + "][stop] isStart = " + isStart);

        if (!isStart) return;

        // Cleared first so that the loop and playAudioTrack stop writing before resources are
        // released.
        isStart = false;

        audioClear();

        if (mobileAEC != null) {
            mobileAEC.close();
            mobileAEC = null;
            TGLog.i(TAG, "[stop][mobileAEC] close");
        }

        if (aacDecoder != null) {
            aacDecoder.stop();
        }

        if(playStrategy!=null){
            playStrategy.stop();
        }

        if (audioThread != null) {
            TGLog.d(TAG,
                    "[audioSyncThread] 停止线程 Thread=["
                            + audioThread.getId()
                            + "]");
            if (audioHandler != null) {
                audioHandler.removeCallbacksAndMessages(null);
            }
            // The interrupt unblocks take in the sync loop, and quit stops the looper.
            audioThread.interrupt();
            audioThread.quit();
        }
        TGLog.i(TAG, "[" + getAddress() + "][stop] done");
    }

    /**
     * 播放
     */
    private void playAudioTrack(short[] shorts, AVFrames frames) {
        // The capture assistant receives the samples first, then the strategy plays them under the
        // lock if still started, then writePcm runs outside the lock.
        try {
            if (VideoDecoder.shouldWriteFrameToRecording(frames) && MediaCaptureAssistant.INSTANCE.getEnabled() && enableAudio) {
                MediaCaptureAssistant.INSTANCE.enqueueReceivedAudio(shorts);
            }
        } catch (Throwable throwable) {
            // ignore
        }
        synchronized (audioOutputLock) {
            if (shorts == null || !isStart) return;
            if (playStrategy != null && enableAudio) {
                playStrategy.play(shorts, frames.getTimestamp());
            }
        }
        writePcm(shorts, frames);
    }

    /**
     * Builds a little-endian PCM copy of the samples for the recorder and onRecordFile, but only
     * when VideoDecoder allows recording this frame and a consumer exists.
     */
    private void writePcm(short[] shorts, AVFrames frames) {
        if (shorts != null && VideoDecoder.shouldWriteFrameToRecording(frames)) {
            if(VideoFileRecorder.getInstance().isStartedByDecoder() || onRecordFile != null) {
                AVFrames decodedFrame = new AVFrames(frames.getFlags(), null, frames.getTimestamp());
                decodedFrame.copyRuntimeMetadataFrom(frames);

                byte[] pcm = new byte[shorts.length * 2];
                ByteBuffer.wrap(pcm)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .asShortBuffer()
                        .put(shorts);
                decodedFrame.setData(pcm);

                // 修正时间戳
                if (lastAdjustAudioTimestamp == decodedFrame.getTimestamp()) {
                    // Example: two 320-byte chunks from source timestamp 5000 are stamped 5000 and
                    // 5020, since 320 / 16 adds 20.
                    lastAdjustAudioTimestamp += pcm.length / 16;
                } else {
                    lastAdjustAudioTimestamp = decodedFrame.getTimestamp();
                }
                decodedFrame.setTimestamp(lastAdjustAudioTimestamp);

                // Frames with flag 10 pass through PcmResample16kTo8k and are relabelled flag 2
                // before delivery.
                if (decodedFrame.getFlags() == 10) {
                    byte[] result = AudioUtils.PcmResample16kTo8k(pcm);
                    decodedFrame.setData(result);
                    decodedFrame.setFlags(2);
                }
                if (onRecordFile != null) {
                    onRecordFile.accept(decodedFrame);
                }

                // The same frame object goes to both the callback and the recorder.
                if (VideoFileRecorder.getInstance().isStartedByDecoder()) {
                    VideoFileRecorder.getInstance().writeAudio(decodedFrame);
                }
            }
        }
    }

}
