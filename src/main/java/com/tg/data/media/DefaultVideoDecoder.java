/*
 * Feeds compressed video frames into one of two decoders and tracks which decoded outputs reach
 * the display surface. When configuration selects software decoding, initMediaCodec builds a
 * TGPlayer at once and videoSync hands it each frame synchronously. Otherwise it only stores the
 * surface, size and codec, and the system MediaCodec is created from the first frame videoSync
 * receives. On that path each queued input is keyed by a unique presentation time, so
 * drainMediaCodecOutput can match every output buffer back to its frame and decide whether to
 * render it. decoderLifecycleLock guards creation, use and teardown of both decoders, and a
 * pending playback seek can hold further submissions until it completes.
 */
package com.tg.data.media;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.core.video.TGPlayer;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.nio.ByteBuffer;

public class DefaultVideoDecoder extends VideoDecoder {

    private static final String TAG = "r ";

    /**
     * Form for callers that know only whether the frame is hidden: metadata counts as known and
     * visibility is the inverse of hidden, so (true, false) renders and any hidden or non-surface
     * case does not.
     */
    public static boolean shouldRenderCodecOutput(boolean surfaceRendering, boolean hidden) {
        return shouldRenderCodecOutput(surfaceRendering, true, !hidden);
    }

    /**
     * Rendering needs all three: the view draws to a surface, the output buffer was matched to a
     * tracked frame, and that frame is visible.
     */
    public static boolean shouldRenderCodecOutput(boolean surfaceRendering,
                                                  boolean metadataKnown,
                                                  boolean visible) {
        return surfaceRendering && metadataKnown && visible;
    }

    private MediaFormat outputFormat;
    private ByteBuffer[] outputBuffers;
    private MediaCodecDecoder mediaCodecDecoder;
    /**
     * Non-null only on the software path; volatile so getTag, which reads it without the lock,
     * sees the current player.
     */
    private volatile TGPlayer tgPlayer;
    /**
     * Held wherever mediaCodecDecoder or tgPlayer is created, used or torn down, so stop cannot
     * release a decoder in the middle of a submission.
     */
    private final Object decoderLifecycleLock = new Object();
    /**
     * Maps each queued MediaCodec presentation time to its frame and callback generation; an entry
     * is taken back when the matching output buffer is dequeued, and all entries are cleared on
     * stop.
     */
    private final PlaybackDecoderOutputTracker decodedOutputs = new PlaybackDecoderOutputTracker();
    private final SoftwareDecodeOnlyFallbackPolicy softwareDecodeOnlyPolicy =
            new SoftwareDecodeOnlyFallbackPolicy();
    private final CloudPlaybackReferenceGuard cloudReferenceGuard =
            new CloudPlaybackReferenceGuard();
    /**
     * Last presentation time handed to MediaCodec, in microseconds; each new one is forced at
     * least one higher.
     */
    private long lastQueuedPresentationTimeUs;
    /**
     * Set when the current videoSync call actually handed its frame to a decoder; reset at the
     * start of each call and read through wasFrameSubmitted.
     */
    private boolean frameSubmitted;
    /**
     * True once initMediaCodec chose the system decoder; with the pending fields below it lets
     * ensureMediaCodecInitialized build the codec lazily from the first frame.
     */
    private boolean useSystemMediaCodec;
    private int pendingDecoderWidth;
    private int pendingDecoderHeight;
    private int pendingDecoderCodecId;
    private Surface pendingDecoderSurface;

    /**
     * Set after a non-Google codec failed on a reset-flagged frame, so the next codec built calls
     * resetVideoDecoderMode. Neither this flag nor isUseFFmpegDecoder is cleared by stop.
     */
    private boolean isPlayerReset = false;
    /**
     * Set after a Google codec failed on a reset-flagged frame; the next initMediaCodec then picks
     * TGPlayer unless only the system decoder is allowed.
     */
    private boolean isUseFFmpegDecoder = false;
    /**
     * True while the first published frame after a seek waits for the seek to finish; while it
     * holds, new frames are pushed back and draining pauses.
     */
    private boolean awaitingSeekSurfaceCommit;
    /**
     * Elapsed-realtime end of the startup polling window; zero until the first input of a playType
     * 2 session is queued.
     */
    private long startupOutputDeadlineMs;
    public static final int VIDEO_BUFFER_SIZE_CAR = 60;
    /**
     * Set by the first output rendered to the surface in a session, which ends startup polling.
     */
    private boolean firstCodecOutputRendered;
    @Override
    public boolean shouldPollStartupOutput() {
        synchronized (decoderLifecycleLock) {
            return isStart
                    && playType == 2
                    && mediaCodecDecoder != null
                    && !firstCodecOutputRendered
                    && startupOutputDeadlineMs > SystemClock.elapsedRealtime();
        }
    }

    @Override
    public boolean shouldDecodeFrame(AVFrames avFrame) {
        synchronized (decoderLifecycleLock) {
            // Sampled before shouldDecode, which can end recovery, so the frame that ends it is
            // marked as a key frame.
            boolean wasRecovering = cloudReferenceGuard.isRecovering();
            if (cloudReferenceGuard.shouldDecode(avFrame)) {
                if (wasRecovering) {
                    hasKeyFrame = true;
                }
                if (tgPlayer == null) {
                    return true;
                }

                boolean shouldDecode = softwareDecodeOnlyPolicy.shouldDecode(avFrame);
                // On the software path only an accepted, independently decodable access unit marks
                // a key frame.
                if (shouldDecode && CloudVideoRandomAccessFrameDetector.detect(avFrame)
                        == CloudVideoRandomAccessFrameDetector.AccessUnitType.INDEPENDENT) {
                    hasKeyFrame = true;
                }
                if (!shouldDecode) {
                    TGLog.i(getTag(), "[decode-only][software-fail-closed] drop frame"
                            + " ts=" + avFrame.getTimestamp()
                            + ", internal=" + avFrame.isPlaybackInternalOnly());
                }
                return shouldDecode;
            } else {
                hasKeyFrame = false;
                return false;
            }
        }
    }

    @Override
    public void videoSync(AVFrames avFrame) {
        int width = 0;
        int height = 0;
        frameSubmitted = false;
        synchronized (decoderLifecycleLock) {
            if (!isStart) {
                return;
            }
            // The frame returns unchanged to the head of videoQueue, so it is retried in order
            // once the seek is no longer pending; retryDelayMs spaces those retries five
            // milliseconds apart.
            if (isAwaitingSeekSurfaceCommit()) {
                videoQueue.offerFirst(avFrame);
                return;
            }
            TGPlayer player = tgPlayer;
            if (player == null) {
                // A failed lazy creation reports the frame lost to the reference guard; the next
                // frame tries again because mediaCodecDecoder is still null.
                if (!ensureMediaCodecInitialized(avFrame)) {
                    cloudReferenceGuard.onFrameLost(avFrame);
                    return;
                }
                // mediaCodecBuffer records the frame itself once it is queued, so this path
                // returns before the recordFile call below.
                mediaCodecBuffer(avFrame);
                return;
            }

            // The submission time is taken before the synchronous decode call and reused in the
            // dispatch below.
            avFrame.setPlaybackOutputSubmittedAtNs(System.nanoTime());
            player.decoder(avFrame.getData(), avFrame.getTimestamp(), avFrame.getFlags());
            frameSubmitted = true;
            width = player.getVideoWidth();
            height = player.getVideoHeight();
            // Nothing is reported while the player's size is zero or negative; on this path the
            // surface timestamp is passed as zero.
            if (width > 0 && height > 0) {
                dispatchVideoOutputSubmitted(
                        avFrame,
                        renderCallbackGeneration(),
                        avFrame.getPlaybackOutputSubmittedAtNs(),
                        0L);
            }
            if (publishesDecodedOutput(avFrame) && width > 0 && height > 0) {
                holdFirstSeekOutput(avFrame);
                dispatchRenderedFrameUpdates(avFrame, renderCallbackGeneration());
            }
        }
        // Compared with the last reported size, so listeners fire once per change; a 0x0 size
        // never overwrites a known one.
        boolean videoSizeReady = width > 0 && height > 0;
        boolean videoSizeChanged = alignWidth != width || alignHeight != height;
        if (videoSizeReady && videoSizeChanged) {
            alignWidth = width;
            alignHeight = height;
            ConsoleEvents.enqueue(
                    ConsoleEvents.Level.INFO,
                    "",
                    "video-size-changed",
                    alignWidth + "x" + alignHeight);
            if (formatChangedListener != null) {
                formatChangedListener.onMediaFormatChanged();
            }
        }
        recordFile(avFrame);
    }

    @Override
    public boolean wasFrameSubmitted() {
        return frameSubmitted;
    }


    /**
     * Copies one frame into a codec input buffer, registers it for output matching, then drains
     * any ready output. Callers hold decoderLifecycleLock.
     */
    private void mediaCodecBuffer(AVFrames avFrame) {
        if (mediaCodecDecoder == null) {
            return;
        }
        MediaCodec mediaCodec = mediaCodecDecoder.getMediaCodec();
        if (mediaCodec != null && isStart ){

            try{
                int inIndex;
                // Published playback frames and every frame of playType 2 wait up to 10000
                // microseconds for an input buffer; other frames wait only 10 microseconds.
                boolean isCriticalFrame = publishesDecodedOutput(avFrame) || playType == 2;
                ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                if (isCriticalFrame) {
                    inIndex = mediaCodec.dequeueInputBuffer(10000);
                } else {
                    inIndex = mediaCodec.dequeueInputBuffer(10);
                }
                TGLog.d("MediaFormat index:"+inIndex);
                if (inIndex >= 0) {
                    ByteBuffer input = inputBuffers[inIndex];
                    input.clear();
                    byte[] inData = avFrame.getData();
                    input.put(inData,0,inData.length);
                    // Presentation times must strictly increase so each output can be matched to its frame.
                    long presentationTimestampNs = System.nanoTime();
                    // For example, if nanoTime / 1000 gives 5000 and the previous value was also
                    // 5000, this frame gets 5001, so the tracker never holds two frames under one
                    // key.
                    long presentationTimeUs = Math.max(
                            presentationTimestampNs / 1000L,
                            lastQueuedPresentationTimeUs + 1L);
                    lastQueuedPresentationTimeUs = presentationTimeUs;
                    mediaCodec.queueInputBuffer(inIndex, 0, inData.length, presentationTimeUs, 0);
                    frameSubmitted = true;
                    // drainMediaCodecOutput later looks this entry up to find the frame, its
                    // visibility and its callback generation.
                    decodedOutputs.queue(presentationTimeUs, avFrame, renderCallbackGeneration());
                    if (playType == 2 && startupOutputDeadlineMs == 0L) {
                        // Poll for the first output for up to two seconds.
                        startupOutputDeadlineMs = SystemClock.elapsedRealtime() + 2000L;
                    }
                    recordFile(avFrame);
                } else {
                    if (isCriticalFrame && isStart) {
                        // No input buffer is free; put the frame back at the head of the queue.
                        videoQueue.offerFirst(avFrame);
                    } else {
                        // A non-critical frame without an input buffer is dropped and reported
                        // lost to the reference guard.
                        cloudReferenceGuard.onFrameLost(avFrame);
                    }
                }
                // Runs after every input attempt, even one that found no buffer, so finished
                // outputs do not pile up in the codec.
                drainMediaCodecOutput(mediaCodec);
            }catch (Exception e){
                // Any codec error loses the frame. For a reset-flagged frame with a listener, the
                // failure is recorded so the next decoder differs: a Google codec leads to
                // TGPlayer, any other to resetVideoDecoderMode.
                cloudReferenceGuard.onFrameLost(avFrame);
                if (resetListener != null && avFrame != null && avFrame.isPlayerReset()) {
                    if (mediaCodecDecoder.isGoogleVideoDecoder()) {
                        isUseFFmpegDecoder = true;
                    } else {
                        isPlayerReset = true;
                    }
                    resetListener.onMediaPlayerReset(avFrame.getSubType());
                }
                e.printStackTrace();
                TGLog.e(getTag(),"videoSyncThread mediaCodecDecoder  Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Takes at most 64 output events per call, waiting up to 1 ms for each, and stops early on a
     * seek hold or on any negative index other than a buffer or format change.
     */
    private void drainMediaCodecOutput(MediaCodec mediaCodec) {
        if (mediaCodec == null) {
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < 64 && !isAwaitingSeekSurfaceCommit(); i++) {
            int outputIndex = mediaCodec.dequeueOutputBuffer(info, 1000);
            TGLog.d("MediaFormat outputIndex:" + outputIndex);
            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    outputFormat = mediaCodec.getOutputFormat();
                    int decoderWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int decoderHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);

                    int cropWidth = 0;
                    int cropHeight = 0;
                    // Crop bounds are inclusive, so the visible width is right + 1 - left; for
                    // example crop-left 0 and crop-right 1919 give 1920.
                    if (outputFormat.containsKey("crop-left") && outputFormat.containsKey("crop-right")) {
                        cropWidth = outputFormat.getInteger("crop-right") + 1 - outputFormat.getInteger("crop-left");
                    }
                    if (outputFormat.containsKey("crop-top") && outputFormat.containsKey("crop-bottom")) {
                        cropHeight = outputFormat.getInteger("crop-bottom") + 1 - outputFormat.getInteger("crop-top");
                    }

                    // The coded size is used only when a crop size is missing or not positive.
                    if (cropWidth > 0 && cropHeight > 0) {
                        alignWidth = cropWidth;
                        alignHeight = cropHeight;
                    } else {
                        alignWidth = decoderWidth;
                        alignHeight = decoderHeight;
                    }
                    ConsoleEvents.enqueue(
                            ConsoleEvents.Level.INFO,
                            "",
                            "video-size-changed",
                            alignWidth + "x" + alignHeight);
                    if (formatChangedListener != null) {
                        formatChangedListener.onMediaFormatChanged();
                    }
                    TGLog.i(getTag(), "MediaFormat cropWidth:" + cropWidth + " Height:" + cropHeight);
                    TGLog.i(getTag(), "MediaFormat Width:" + decoderWidth + " Height:" + decoderHeight);
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                // TRY_AGAIN_LATER and any other negative code end the drain; a non-negative index
                // is a real output buffer.
                default:
                    if (outputIndex < 0) {
                        return;
                    }
                    if (onMediaScaleChangedListener != null & isOverScaleFrame) {
                        onMediaScaleChangedListener.onMediaScaleChanged();
                        isOverScaleFrame = false;
                    }
                    // The output's presentation time finds the frame queued in mediaCodecBuffer; a
                    // miss leaves the output unmatched, and it is never rendered.
                    PlaybackDecoderOutputTracker.Output output = decodedOutputs.take(info.presentationTimeUs);
                    boolean hasDecodedOutputMetadata = output != null;
                    boolean visibleOutput = hasDecodedOutputMetadata && output.visible();
                    boolean releaseToSurface = shouldRenderCodecOutput(
                            isSurfaceRendering(),
                            hasDecodedOutputMetadata,
                            visibleOutput);
                    if (!releaseToSurface) {
                        TGLog.d(getTag(), "[decode-only][codec-output] hidden ptsUs="
                                + info.presentationTimeUs
                                + ", metadataKnown=" + hasDecodedOutputMetadata);
                    }
                    long surfaceTimestampNs = releaseToSurface
                            ? System.nanoTime()
                            : 0L;
                    // Only outputs sent to the surface get timestamps; frames that publish output
                    // also record the surface time.
                    if (releaseToSurface && output != null) {
                        output.frame.setPlaybackOutputSubmittedAtNs(surfaceTimestampNs);
                        if (publishesDecodedOutput(output.frame)) {
                            output.frame.setPlaybackOutputSurfaceTimestampNs(surfaceTimestampNs);
                        }
                    }

                    if (releaseToSurface && output != null) {
                        // The buffer is shown on the surface with the same timestamp that was
                        // stored on the frame.
                        mediaCodec.releaseOutputBuffer(
                                outputIndex,
                                surfaceTimestampNs);
                        // Logged once per session; this also ends shouldPollStartupOutput.
                        if (!firstCodecOutputRendered) {
                            firstCodecOutputRendered = true;
                            TGLog.i(getTag(), "[first-decoded-output]"
                                    + " device=" + deviceId
                                    + " subType=" + output.frame.getSubType()
                                    + " sortNo=" + output.frame.getSortNo()
                                    + " surfaceTimestampNs=" + surfaceTimestampNs);
                        }
                        dispatchVideoOutputSubmitted(
                                output.frame,
                                output.callbackGeneration,
                                surfaceTimestampNs,
                                surfaceTimestampNs);
                    } else {
                        // releaseToSurface requires matched metadata, so output is non-null
                        // whenever it is true; here it is always false, and the buffer is
                        // discarded without rendering.
                        mediaCodec.releaseOutputBuffer(outputIndex, releaseToSurface);
                    }
                    // A rendered published frame may start the seek hold, which stops this loop at
                    // its next check.
                    if (releaseToSurface && output != null && publishesDecodedOutput(output.frame)) {
                        holdFirstSeekOutput(output.frame);
                        dispatchRenderedFrameUpdates(output.frame, output.callbackGeneration);
                    }
                    break;
            }
        }
    }

    /**
     * Without a control callback, outputs are assumed to go to a surface.
     */
    private boolean isSurfaceRendering() {
        if (onMediaCodecControlCallback != null) {
            return onMediaCodecControlCallback.isSurfaceRendering();
        }
        TGLog.d(getTag(), "[isSurfaceRendering] default true");
        return true;
    }

    /**
     * Clears the flag lazily: once there is no callback or the seek is no longer pending, the hold
     * ends at the next check.
     */
    private boolean isAwaitingSeekSurfaceCommit() {
        if (!awaitingSeekSurfaceCommit) {
            return false;
        }
        if (onMediaCodecControlCallback == null || !onMediaCodecControlCallback.isPlaybackSeekPending()) {
            awaitingSeekSurfaceCommit = false;
            return false;
        }
        return true;
    }

    /**
     * Starts the seek hold after a published, non-preroll frame while a seek is pending, so no
     * later frame is submitted before the seek completes.
     */
    private void holdFirstSeekOutput(AVFrames avFrame) {
        if (avFrame.isPlaybackPreroll() || !publishesDecodedOutput(avFrame)) {
            return;
        }
        if (onMediaCodecControlCallback != null && onMediaCodecControlCallback.isPlaybackSeekPending()) {
            awaitingSeekSurfaceCommit = true;
        }
    }

    private boolean ensureMediaCodecInitialized(AVFrames avFrame) {
        // Reports whether a system codec exists; creation is tried only on the system path and
        // only while none exists.
        if (!useSystemMediaCodec || mediaCodecDecoder != null) {
            return mediaCodecDecoder != null;
        }

        int decoderWidth = pendingDecoderWidth;
        int decoderHeight = pendingDecoderHeight;
        // For HEVC the size comes from the frame's SPS when it parses. Otherwise the stored size
        // is kept only if it is positive with a width-to-height ratio from 1.25 to 4: 1080x1920
        // fails (4320 < 9600) and becomes 1920x1080, while 1920x1080 passes both checks.
        if (MediaCodecDecoder.isHevc(pendingDecoderCodecId)) {
            HevcSpsParser.VideoSize parsed = HevcSpsParser.parse(avFrame.getData());
            if (parsed != null) {
                decoderWidth = parsed.width;
                decoderHeight = parsed.height;
                TGLog.i(TAG, "[ensureMediaCodecInitialized] HEVC SPS size="
                        + decoderWidth + "x" + decoderHeight
                        + ", surfaceSize=" + pendingDecoderWidth + "x" + pendingDecoderHeight);
            } else if (decoderWidth <= 0 || decoderHeight <= 0
                    || (decoderWidth * 4 < decoderHeight * 5) || (decoderHeight * 4 < decoderWidth)) {
                decoderWidth = 1920;
                decoderHeight = 1080;
                TGLog.w(TAG, "[ensureMediaCodecInitialized] HEVC SPS unavailable, use safe fallback "
                        + decoderWidth + "x" + decoderHeight + ", surfaceSize="
                        + pendingDecoderWidth + "x" + pendingDecoderHeight);
            }
        }

        MediaCodecDecoder decoder = new MediaCodecDecoder();
        // A recorded player reset calls resetVideoDecoderMode after any soft-decoder mode has been
        // set.
        if (MediaDecoderConfig.getInstance().isUseSystemSoftDecoder()) {
            decoder.setVideoDecoderMode(1);
        }
        if (isPlayerReset) {
            decoder.resetVideoDecoderMode();
        }
        try {
            decoder.initMediaCodec(pendingDecoderSurface, decoderWidth, decoderHeight, pendingDecoderCodecId);
            mediaCodecDecoder = decoder;
            return true;
        } catch (Throwable error) {
            decoder.release();
            TGLog.e(TAG, "[ensureMediaCodecInitialized] failed: " + error.getMessage());
            return false;
        }
    }

    /**
     * Chooses the decoder for the session and starts video. TGPlayer is chosen when the soft
     * decoder is configured or an earlier Google codec failure set isUseFFmpegDecoder, unless only
     * the system decoder is allowed.
     */
    private void initMediaCodec(Surface surface, int width, int height, int codecID) {
        // The even sizes are stored only for the system codec; the TGPlayer branch does not use
        // width or height.
        int evenWidth = toEvenNumber(width);
        int evenHeight = toEvenNumber(height);
        initThread();
        try {
            boolean useFFmpegDecoder = (MediaDecoderConfig.getInstance().isUseSoftDecoder() || isUseFFmpegDecoder)
                    && !MediaDecoderConfig.getInstance().isOnlySystemDecoder();
            synchronized (decoderLifecycleLock) {
                if (useFFmpegDecoder) {
                    ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "video-decoder-create", "ffmpeg");
                    TGPlayer player = new TGPlayer(codecID, 0);
                    player.setSurface(surface);
                    tgPlayer = player;
                } else {
                    // The system decoder is created lazily once the first frame arrives.
                    pendingDecoderSurface = surface;
                    pendingDecoderWidth = evenWidth;
                    pendingDecoderHeight = evenHeight;
                    pendingDecoderCodecId = codecID;
                    useSystemMediaCodec = true;
                }
            }
            // Reached only if nothing above threw; an exception leaves isInit and isStart
            // unchanged and is only logged.
            isInit = true;
            isStart = true;
            startVideo();
        } catch (Throwable e) {
            TGLog.e(TAG, " initMediaCodec e " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getVideoWidth() {
        synchronized (decoderLifecycleLock) {
            return tgPlayer == null ? alignWidth : tgPlayer.getVideoWidth();
        }
    }

    @Override
    public int getVideoHeight() {
        synchronized (decoderLifecycleLock) {
            return tgPlayer == null ? alignHeight : tgPlayer.getVideoHeight();
        }
    }

    @Override
    public boolean isIFrame(AVFrames avFrame) {
        return avFrame.getFlags() == 1;
    }

    @Override
    public boolean publishesDecodedOutput(AVFrames avFrame) {
        return avFrame != null
                && avFrame.isPlayback()
                && avFrame.getPlaybackSegmentOrdinal() >= 0L;
    }

    @Override
    public void setFrameBufferMin(int frameBufferMin) {
        this.frameBufferMin = frameBufferMin;
        if (frameBufferMin > 0) {
            frameControltime = 6;
        }
    }

    @Override
    public synchronized void initMediaSync(
            Surface surface,
            int width,
            int height,
            int codecID) {
        super.initMediaSync(surface, width, height, codecID);
        initMediaCodec(surface, width, height, codecID);
    }

    /**
     * The holder's current surface frame supplies the initial size.
     */
    public synchronized void initMediaSync(SurfaceHolder surfaceHolder, int codecID) {
        initMediaSync(
                surfaceHolder.getSurface(),
                surfaceHolder.getSurfaceFrame().width(),
                surfaceHolder.getSurfaceFrame().height(),
                codecID);
    }

    @Override
    public synchronized void initMediaSync(TextureView textureView, int codecID) {
        super.initMediaSync(textureView, codecID);
        TGLog.i(TAG, "[initMediaSync] ");
        initMediaSync(
                new Surface(textureView.getSurfaceTexture()),
                textureView.getWidth(),
                textureView.getHeight(),
                codecID);
    }


    @Override
    public void recordStart() {
        if (alignWidth != 0 && alignHeight != 0) {
            VideoFileRecorder.getInstance().setWidth(alignWidth);
            VideoFileRecorder.getInstance().setHeight(alignHeight);
        }
        super.recordStart();
    }

    @Override
    public long retryDelayMs() {
        return awaitingSeekSurfaceCommit || playType == 2 ? 5 : 0;
    }

    @Override
    public String getTag() {
        return tgPlayer != null ? "TGPlayer" : "MediaSync2";
    }

    @Override
    public synchronized void stop() {
        super.stop();
        synchronized (decoderLifecycleLock) {
            if (mediaCodecDecoder != null) {
                mediaCodecDecoder.release();
            }
            mediaCodecDecoder = null;
            useSystemMediaCodec = false;
            pendingDecoderSurface = null;
            decodedOutputs.clear();
            awaitingSeekSurfaceCommit = false;
            firstCodecOutputRendered = false;
            startupOutputDeadlineMs = 0L;
            lastQueuedPresentationTimeUs = 0L;
            softwareDecodeOnlyPolicy.reset();
            cloudReferenceGuard.reset();
            TGPlayer player = tgPlayer;
            tgPlayer = null;
            if (player != null) {
                player.release();
            }
        }
    }

    @Override
    public void drainPendingOutput() {
        synchronized (decoderLifecycleLock) {
            if (!isStart || mediaCodecDecoder == null) {
                return;
            }
            try {
                MediaCodec mediaCodec = mediaCodecDecoder.getMediaCodec();
                drainMediaCodecOutput(mediaCodec);
            } catch (Exception error) {
                TGLog.e(getTag(), "[codec-output-drain] " + error.getMessage());
            }
        }
    }

    /**
     * Planar formats give false, semi-planar ones give true, and any other value throws.
     */
    private static boolean isSemiPlanarYUV(int omxColorFormat) {
        switch (omxColorFormat) {
            case COLOR_FormatYUV420Planar:
            case COLOR_FormatYUV420PackedPlanar:
                return false;

            case COLOR_FormatYUV420SemiPlanar:
            case COLOR_FormatYUV420PackedSemiPlanar:
            case COLOR_TI_FormatYUV420PackedSemiPlanar:
                return true;

            default: throw new RuntimeException("unknown format " + omxColorFormat);
        }
    }

    /**
     * Returns the first colour format in the codec's list that isRecognizedFormat accepts, or 0
     * when none does.
     */
    private static int selectColorFormat(MediaCodecInfo codecInfo, String mime) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);

        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int format = capabilities.colorFormats[i];
            if (isRecognizedFormat(format)) {
                TGLog.d("OMX colorFormat " + format);
                return format;
            }
        }

        return 0;
    }

    /**
     * The accepted set differs from the formats isSemiPlanarYUV handles: plain planar and packed
     * semi-planar are not accepted here, while flexible and QCOM semi-planar are.
     */
    private static boolean isRecognizedFormat(int colorFormat) {
        switch (colorFormat) {
            // color formats this decoder accepts
            case COLOR_FormatYUV420PackedPlanar:
            case COLOR_FormatYUV420SemiPlanar:
            case COLOR_TI_FormatYUV420PackedSemiPlanar:
            case COLOR_FormatYUV420Flexible:
            case COLOR_QCOM_FormatYUV420SemiPlanar:
                return true;
            default:
                return false;
        }
    }

}
