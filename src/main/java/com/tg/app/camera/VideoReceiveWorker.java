/*
 * Runs the receive loop for one video channel on its own thread. It reads 16-byte headers from the
 * camera's P2P channel, gets each payload either from the same read or from a second read, and
 * sorts traffic into control or metadata frames (codec id 0) and video frames. Control frames
 * either fire camera callbacks or record timing markers in syncFlagMap and playbackTracker; the
 * next video frame of that subType is then flagged syncTimeDetected and, on channel 3, bound to a
 * UTC value. Video frames of a subType are held back until its key frame arrives, then pass the
 * seek gate and dispatchFrame into VideoBuffering, with seekLock guarding the generation counters
 * shared by resetPlaybackGate and dispatchFrame.
 */
package com.tg.app.camera;

import android.os.SystemClock;

import androidx.core.util.Consumer;

import com.brirolin.base.toolkit.functions.Observer;
import com.brirolin.core.buffering.VideoBuffering;
import com.brirolin.core.buffering.VideoRenderDelayStatistic;
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant;
import com.brirolin.core.camera.base.tookit.VideoReceiveMonitor;
import com.brirolin.iot.core.data.statistics.RenderLatencyMonitorManager;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraPlaybackListener;

import java.util.HashMap;

public final class VideoReceiveWorker implements Runnable {
    public final P2pCamera camera;
    public final int channel;
    /**
     * Per-subType key-frame flags, kept in keyFrameFlags; a subType's video is forwarded only once
     * its entry is TRUE.
     */
    public final SessionRegistry frameState;
    /**
     * Per-subType Boolean set TRUE when timing metadata arrives; the next video frame of that
     * subType consumes it as syncTimeDetected and sets it back to FALSE.
     */
    public final transient HashMap syncFlagMap;
    /**
     * Per-subType counter used to rewrite sort numbers of channel 3 frames that go through the
     * cameraAVListener path; it is cleared only when run exits.
     */
    public final transient HashMap sortNoMap;
    /**
     * Holds pendingUtc, boundUtc and utcAnchors, each keyed by subType, which the loop uses to
     * attach a UTC time to playback frames.
     */
    public final TimedCommandRegistry playbackTracker;
    public final VideoReceiveMonitor receiveMonitor;
    public final VideoBuffering buffering;

    public final Object seekLock = new Object();
    // true 表示正在等下一个 I 帧，false 表示已经换到新代，普通帧可以正常使用。
    public volatile boolean seekGateClosed = false;
    /**
     * Both counters are guarded by seekLock, and this class reads seekGeneration without ever
     * changing it; any difference between the two tells resetPlaybackGate that per-seek state has
     * not yet been cleared for the current generation.
     */
    public long seekGeneration = 0;
    public long appliedGeneration = 0;

    /**
     * Original sort number of the last channel 3 frame that took the subType-0 renumbering path;
     * it also appears in the received-video log line.
     */
    public int lastSortNo;
    /**
     * Becomes true once any header carries a nonzero subType, including control frames and channel
     * 6, whose subType is forced to 1; from then on channel 3 renumbers nonzero subTypes
     * separately.
     */
    public boolean subTypeSeen = false;

    /**
     * Makes the first-complete-frame log line fire once per worker, not once per subType.
     */
    public boolean firstFrameLogged = false;
    public final VideoFrameConsumer frameReadyListener = new VideoFrameConsumer(this);

    /**
     * Only builds state; nothing is launched until run executes on the worker thread.
     */
    public VideoReceiveWorker(P2pCamera camera, int channel) {
        this.camera = camera;
        this.frameState = new SessionRegistry();
        this.sortNoMap = new HashMap();
        this.syncFlagMap = new HashMap();
        this.playbackTracker = new TimedCommandRegistry();
        this.receiveMonitor = new VideoReceiveMonitor(camera.uid);
        this.buffering = new VideoBuffering(camera.uid);
        this.channel = channel;
    }

    /**
     * 回放 seek 后立即清空旧状态，
     * 避免旧流残留数据或 UTC 混入新流。
     */
    public final void resetPlaybackGate() {
        // The generation is copied under the lock so the clear below works against one fixed value
        // even if seekGeneration moves meanwhile.
        long generation;
        synchronized (seekLock) {
            generation = seekGeneration;
            if (appliedGeneration == generation) {
                return;
            }
        }

        // clear playback registries for this channel
        syncFlagMap.clear();
        playbackTracker.pendingUtc.clear();
        playbackTracker.boundUtc.clear();

        // clear key frame state
        frameState.keyFrameFlags.clear();

        // This records the generation read at the start rather than the current one, so a seek
        // that lands during the clear still differs on the next call and clears again.
        synchronized (seekLock) {
            appliedGeneration = generation;
        }
        TGLog.i("CameraLog",
                camera.getTag() + " [playback-seek][gate-reset] channel=" + channel + ", generation="
                        + generation);
    }

    @Override
    public final void run() {
        TGLog.i("CameraLog", camera.getTag() + " Video (%s) Start .....  channel:%d %s", new Object[]{camera.deviceName, channel,
                Thread.currentThread().getName()});
        Statistics.INSTANCE.create("client_device_connect", "数据线程状态").deviceId(camera.uid).ext("读取视频流的线程启动了, 通道：" + channel + ", 线程：" + Thread.currentThread().getId()).enqueue();

        // Sum of stall durations measured through camera.lagStartPts; it is passed to
        // printVideoLag when the loop ends.
        long lagTotalMs = 0;

        // Starting empty means every subType must deliver a fresh key frame before any of its
        // video reaches the buffer.
        frameState.keyFrameFlags.clear();

        // sessionMap is the same map that resetPlaybackGate clears, so after a seek every subType
        // waits for a new key frame.
        HashMap sessionMap = frameState.keyFrameFlags;
        camera.isPlaybackPause = false;
        camera.onAvgFpsReceived = 0;
        camera.onAvgBitrateReceived = 0;
        // Channel 6 never starts the receive monitor, and later skips receiveMonitor.update for
        // the same reason.
        if (channel != 6) {
            receiveMonitor.launch();
            receiveMonitor.setOnMessageCodeCallback(camera.onMessageCodeCallback);
        }
        // The listener is attached before launch so frames the buffer releases have somewhere to
        // go from the start.
        buffering.setOnFrameReady(frameReadyListener);
        buffering.launch(channel,camera.mode);
        if (channel == 3) {
            buffering.setPlaybackSpeed(camera.playbackBufferingSpeed);
        }
        camera.activeVideoWorkers.put(channel, this);
        // With a negative sessionID the loop and lag report are skipped, but the cleanup after
        // this block still runs.
        if (camera.sessionID >= 0) {
            String playType = camera.isRunningRecvVideoThread_P ? "sdcard" : "realtime";
            RenderLatencyMonitorManager.INSTANCE.recordPlayType(camera.uid, playType);
            RenderLatencyMonitorManager.INSTANCE.recordVideoReceiveStart(camera.uid, SystemClock.elapsedRealtime());
            int jankTotalCount = 0;
            // Wall-clock start of reading, handed to printVideoLag together with lagTotalMs and
            // jankTotalCount.
            long finalRtpHeadMs = System.currentTimeMillis();

            camera.lagStartPts = 0;

            // Each pass reads one 16-byte header and then handles a control frame, an
            // extended-data frame or a video frame; a continue skips the rest of that pass.
            while (camera.isReadChannelRuning(channel)) {
                /**
                 * when seek occurs, reset buffered playback state before read.
                 * this prevents old cached frames from being consumed as new stream.
                 */
                resetPlaybackGate();
                // resetPlaybackGate runs on both sides of this blocking read so a seek that
                // happens while the read waits is cleared before the header is interpreted.
                byte[] head = camera.readP2PData((byte) channel, 16);
                /**
                 * when seek occurs, reset buffered playback state after read.
                 * this prevents old cached frames from being consumed as new stream.
                 */
                resetPlaybackGate();
                // A failed header read is reported through handleFrameReadFailure and the loop
                // keeps going.
                if (head == null) {
                    P2pCamera.handleFrameReadFailure(camera);
                } else {
                    // Header layout as read here: byte 0 codec id, byte 1 subType, byte 2 frame
                    // type, byte 4 record flag, bytes 5 to 7 sort number, bytes 8 to 11 payload
                    // size and bytes 12 to 15 timestamp, the ints little-endian.
                    int nCodecId = head[0] & 0xFF;

                    if (nCodecId == 0) {
                        camera.addCodecId(channel, head);
                    }

                    int payloadMark = head[1] & 0xFF;
                    int frameType = head[2] & 0xFF;
                    RTMessageHeader rtMessageHeader = null;
                    int callStateValue = 0;
                    // For control frames the call-state value comes from RTMessageHeader data1
                    // when the header parses, otherwise from bytes 4 to 7 read as a little-endian
                    // int, and stays 0 if the header is shorter than 8 bytes.
                    if (nCodecId == 0) {
                        rtMessageHeader = RTMessageHeader.parse(head);
                        if (rtMessageHeader != null) {
                            callStateValue = (int) rtMessageHeader.getData1();
                        } else if (head.length < 8) {
                            callStateValue = 0;
                        } else {
                            callStateValue = Packet.byteArrayToInt_Little(head, 4);
                        }
                    }
                    // Byte 0 becomes 1 and byte 1 becomes 2; any other value passes through
                    // unchanged.
                    byte record_enable = head[4];
                    if (record_enable == 0x00) {
                        record_enable = 1;
                    } else if (record_enable == 0x01) {
                        record_enable = 2;
                    }
                    TGLog.d("CameraLog", "receiveIOCtrlData enable ==  " + record_enable);
                    // 24-bit little-endian sort number: bytes 5, 6 and 7 equal to 0x01, 0x02 and
                    // 0x03 give 0x030201, which is 197121.
                    int sortNum = head[5] & 0xFF | (head[6] & 0xFF) << 8 | (head[7] & 0xFF) << 16;
                    int recvSize = Packet.byteArrayToInt_Little(head, 8);
                    int timestamp = Packet.byteArrayToInt_Little(head, 12);
                    camera.isVideoCodec(nCodecId);
                    boolean syncTimeDetected = false;


                    // Only video frames (codec id above 0) consume a pending sync flag, and the
                    // check uses the header's subType before channel 6 is forced to 1.
                    if (syncFlagMap.containsKey(payloadMark) && nCodecId > 0 && (Boolean) syncFlagMap.get(payloadMark)) {
                        syncFlagMap.put(payloadMark, Boolean.FALSE);
                        syncTimeDetected = true;
                    }
                    if (channel == 6) {
                        payloadMark = 1;
                    }

                    TGLog.d("CameraLog", camera.getTag() + " [received-video] " +
                            "sessionID:%d channel:%d, nCodecId:%x,timestamp:%s,recvSize :%d sortNum:%d Resolution frameType：%d  subType:%d lastSortNo:%d %s syncTimeDetected:%s", new Object[]{camera.sessionID, channel, nCodecId, timestamp, recvSize, sortNum, frameType, payloadMark, lastSortNo, Thread.currentThread().getName(), syncTimeDetected});
                    long contentReadStartMs = SystemClock.elapsedRealtime();
                    // Once set, the flag stays true for the rest of this run.
                    if (!this.subTypeSeen) {
                        this.subTypeSeen = payloadMark != 0;
                    }
                    long rawFrameTimestamp = timestamp;
                    VideoRenderDelayStatistic.setLastReceivedFrameTimestamp(rawFrameTimestamp);

                    // Codec id 0 carries no picture: with size 0 the frame type or RT message
                    // selects a callback, and frame type 255 carries extended data.
                    if (nCodecId == 0) {
                        if (recvSize == 0) {
                            if (frameType == 5) {
                                TGLog.i("CameraLog", "[FRAME_TYPE_DEVICE_UPDATE_CALL_STATE] " + callStateValue);
                                Consumer<Integer> onDeviceUpdateCallState = camera.onDeviceUpdateCallState;
                                if (onDeviceUpdateCallState != null) {
                                    onDeviceUpdateCallState.accept(callStateValue);
                                }
                            } else if (frameType == 6) {
                                // The frame type 6 request sets connection state 20, then stops
                                // this channel if it is showing, otherwise the whole show, unless
                                // stopVideoOnDeviceRequestDisconnect is false.
                                camera.connectionState = 20;
                                camera.receiveUpdateConnectStates(20);
                                TGLog.i("CameraLog", "[stopShow][FRAME_TYPE_DEVICE_REQUEST_DISCONNECT]");
                                if (camera.stopVideoOnDeviceRequestDisconnect) {
                                    if (camera.isChannelShowing(channel)) {
                                        camera.stopLiveShow(channel);
                                    } else {
                                        camera.stopShow();
                                    }
                                } else {
                                    TGLog.i("CameraLog", "[stopShow][FRAME_TYPE_DEVICE_REQUEST_DISCONNECT] skip stop by config");
                                }
                            } else if (frameType == 7) {
                                TGLog.i("CameraLog", "[FRAME_TYPE_END_OF_EVENT_VIDEO_PLAY] ");
                                Observer onEventVideoPlaybackFinished = camera.onEventVideoPlaybackFinished;
                                if (onEventVideoPlaybackFinished != null) {
                                    onEventVideoPlaybackFinished.onChanged();
                                }
                            } else if (frameType == 3) {
                                Camera.OnFrameType3ArriveCallback onFrameType3ArriveCallback = camera.onFrameType3ArriveCallback;
                                if (onFrameType3ArriveCallback != null) {
                                    onFrameType3ArriveCallback.onArrive(timestamp);
                                }
                            } else if (P2pCamera.isPlaybackUtcMarker(channel, recvSize, rtMessageHeader)) {
                                long playbackUtcTime = rtMessageHeader.getData2();
                                int receivePlaybackUtcQuality = rtMessageHeader.getType() == 0 ? 2 : 1;
                                playbackTracker.registerUtcMarker(payloadMark, playbackUtcTime, receivePlaybackUtcQuality);
                                OnICameraPlaybackListener playbackListener = camera.playbackListener;
                                if (playbackListener != null) {
                                    playbackListener.receivePlaybackNext(playbackUtcTime);
                                }
                                syncFlagMap.put(payloadMark, Boolean.TRUE);
                                TGLog.i("CameraLog", "[playback-utc][rt-message] timestamp=" + playbackUtcTime + ", type=" + rtMessageHeader.getType() + ", quality=" + P2pCamera.describePlaybackUtcQuality(receivePlaybackUtcQuality));
                            } else if (rtMessageHeader != null && rtMessageHeader.isLensSwitch()) {
                                TGLog.i("ZoomDemo", "[lens-switch][p2p-received] channel=" + rtMessageHeader.getLensSwitchChannel() + ", streamIndex=" + rtMessageHeader.getLensSwitchStreamIndex() + ", callbackRegistered=" + (camera.onCustomExtendedDataCallback != null));
                                AVFrames avFrames = new AVFrames();
                                avFrames.setFlags(frameType);
                                avFrames.setMediaCodec(nCodecId);
                                avFrames.setRecordEnable(record_enable);
                                OnICameraAVListener cameraAVListener = camera.cameraAVListener;
                                if (cameraAVListener != null) {
                                    cameraAVListener.receiveVideoData(avFrames);
                                }
                                OnCustomExtendedDataCallback onCustomExtendedDataCallback = camera.onCustomExtendedDataCallback;
                                if (onCustomExtendedDataCallback != null) {
                                    try {
                                        TGLog.i("ZoomDemo", "[lens-switch][p2p-dispatch] channel=" + rtMessageHeader.getLensSwitchChannel() + ", streamIndex=" + rtMessageHeader.getLensSwitchStreamIndex());
                                        onCustomExtendedDataCallback.onFrameExtendedData(head, new byte[0]);
                                    } catch (Throwable t) {
                                        TGLog.e("ZoomDemo", "[lens-switch][p2p-dispatch] callback failed");
                                        TGLog.e("ZoomDemo", String.valueOf(t), t);
                                    }
                                }
                            } else if (timestamp > 0) {
                                if (channel == 3) {
                                    playbackTracker.registerUtcMarker(payloadMark, rawFrameTimestamp, 2);
                                    OnICameraPlaybackListener playbackListener = camera.playbackListener;
                                    if (playbackListener != null) {
                                        playbackListener.receivePlaybackNext(rawFrameTimestamp);
                                    }
                                } else {
                                    TGLog.i("CameraLog", "[onLiveUtcTimeReceived] " + timestamp);
                                    Consumer<Integer> onLiveUtcTimeReceived = camera.onLiveUtcTimeReceived;
                                    if (onLiveUtcTimeReceived != null) {
                                        onLiveUtcTimeReceived.accept(timestamp);
                                    }
                                }
                                syncFlagMap.put(payloadMark, Boolean.TRUE);
                            }
                        } else if (frameType == 255) {
                            if (recvSize <= 0) {
                                continue;
                            } else if (recvSize >= 1048576) {
                                TGLog.i(camera.getTag(), "[onCustomExtendedData] error: The buffer size  too big, recvSize :" + recvSize);
                                continue;
                            } else {
                                byte[] extBytes;
                                int extLength;
                                // If the header read already returned the payload after the 16
                                // header bytes, it is copied out; otherwise a second read of
                                // exactly recvSize bytes fetches it.
                                if (head.length == 16 + recvSize) {
                                    extLength = recvSize;
                                    extBytes = new byte[extLength];
                                    System.arraycopy(head, 16, extBytes, 0, extLength);
                                } else {
                                    extLength = recvSize;
                                    extBytes = camera.readP2PData((byte) channel, extLength);
                                }

                                OnCustomExtendedDataCallback onCustomExtendedDataCallback = camera.onCustomExtendedDataCallback;
                                if (onCustomExtendedDataCallback != null && extBytes != null) {
                                    TGLog.i(camera.getTag(), "[onCustomExtendedData] data length: " + extBytes.length);
                                    onCustomExtendedDataCallback.onFrameExtendedData(head, extBytes);
                                }
                            }
                        }
                    } else {
                        // Video frame path: read the payload, build AVFrames, gate it on key frame
                        // and seek state, attach playback UTC, then dispatch it.
                        AVFrames avFrames = null;
                        byte[] videoBuffer = null;
                        // Sizes from 0 up to 1,048,576 bytes are accepted; the payload is used
                        // only if its length matches recvSize exactly.
                        if (camera.isVideoCodec(nCodecId) && recvSize >= 0 && recvSize <= 1048576) {
                            int size = recvSize;
                            if (head.length == 16 + size) {
                                videoBuffer = new byte[size];
                                System.arraycopy(head, 16, videoBuffer, 0, size);
                            } else {
                                videoBuffer = camera.readP2PData((byte) channel, size);
                            }
                            if (videoBuffer != null) {
                                if (videoBuffer.length == size) {
                                    avFrames = new AVFrames(frameType, videoBuffer, (long) timestamp);
                                    P2pCamera.prepareReceivedVideoFrame(avFrames, frameType);
                                    avFrames.setMediaCodec(nCodecId);
                                    avFrames.setSortNo(sortNum);
                                    avFrames.setSubType(payloadMark);
                                } else {
                                    TGLog.i(camera.getTag(), camera.getTag() + " sessionID:%d,channel:%d,nCodecId:%x,recvSize:%d,timestamp :%d , videoBuffer:%d %s", new Object[]{camera.sessionID, channel, nCodecId, recvSize, timestamp, videoBuffer.length, Thread.currentThread().getName()});
                                }
                            } else {
                                TGLog.i(camera.getTag(), camera.getTag() + " sessionID:%d,channel:%d,nCodecId:%x,recvSize:%d,timestamp:%d,videoBuffer null %s", new Object[]{camera.sessionID, channel, nCodecId, recvSize, timestamp, Thread.currentThread().getName()});
                            }
                        } else {
                            // An unknown codec or out-of-range size clears this subType's
                            // key-frame flag, so later frames wait for a new key frame; avFrames
                            // stays null and the failure handler below runs.
                            sessionMap.put(payloadMark, Boolean.FALSE);
                            camera.findAVFrames(channel);
                        }
                        if (avFrames != null ) {

                            if (!firstFrameLogged) {
                                firstFrameLogged = true;
                                TGLog.i(
                                        camera.getTag(),
                                        camera.uid + " [first-complete-channel-frame]"
                                                + " session=" + camera.sessionID
                                                + " channel=" + channel
                                                + " subType=" + payloadMark
                                                + " sortNo=" + sortNum
                                                + " timestamp=" + timestamp
                                                + " bytes=" + recvSize
                                                + " contentReadMs=" + (SystemClock.elapsedRealtime() - contentReadStartMs)
                                                + " receivedAtMs=" + System.currentTimeMillis()
                                );
                            }
                            // The key frame itself sets the flag before the check below, so it is
                            // the first frame let through.
                            if (avFrames.isKeyFrame()) {
                                sessionMap.put(payloadMark, true);
                            }

                            // Frames before the first key frame are dropped, but a sync flag they
                            // consumed is set back so the timing marker moves on to a later frame.
                            if (!Boolean.TRUE.equals(sessionMap.get(payloadMark))) {
                                // no key frame yet for this subType
                                if (syncTimeDetected) {
                                    syncFlagMap.put(payloadMark, Boolean.TRUE);
                                }
                            } else {
                                long frameSeekGeneration;

                                // On channel 3, a closed gate opens only on a key frame that also
                                // carries syncTimeDetected; every other frame gets generation -1
                                // and is dropped, with its sync flag set back.
                                if (channel == 3) {
                                    synchronized (seekLock) {
                                        if (!seekGateClosed) {
                                            frameSeekGeneration = seekGeneration;
                                        } else if (syncTimeDetected && avFrames.isKeyFrame()) {
                                            seekGateClosed = false;
                                            TGLog.i("CameraLog",
                                                    camera.getTag() + " [playback-seek][gate-open]"
                                                            + " subType=" + avFrames.getSubType()
                                                            + ", sortNo=" + avFrames.getSortNo()
                                                            + ", timestamp=" + avFrames.getTimestamp()
                                                            + ", generation=" + seekGeneration);
                                            frameSeekGeneration = seekGeneration;
                                        } else {
                                            frameSeekGeneration = -1L;
                                        }
                                    }
                                    if (frameSeekGeneration < 0L) {
                                        if (syncTimeDetected) {
                                            // wait for I frame
                                            syncFlagMap.put(payloadMark, Boolean.TRUE);
                                        }
                                        continue;
                                    }
                                } else {
                                    // Other channels use generation 0, which dispatchFrame never
                                    // compares because it enqueues them directly.
                                    frameSeekGeneration = 0L;
                                }

                                // First-packet latency is recorded once per camera, and only after
                                // a start command time has been set.
                                if (!camera.firstFrameLatencyLogged && camera.firstStartCmdSendMs > 0L) {
                                    long now = System.currentTimeMillis();
                                    RenderLatencyMonitorManager.INSTANCE.recordFirstPacketTimeMs(camera.uid, now);
                                    camera.firstFrameLatencyLogged = true;
                                }
                                avFrames.syncTimeDetected = syncTimeDetected;
                                if (channel == 3) {
                                    avFrames.setPlayback(true);
                                    avFrames.setSubType(payloadMark);
                                    // A pending UTC is bound to this frame. Quality 2 also creates
                                    // an anchor pairing that UTC with the frame timestamp. A
                                    // lower-quality value is checked against the anchor's
                                    // extrapolation: within 10000 it is replaced by the estimate
                                    // at quality 2, otherwise the anchor is dropped and the value
                                    // is kept as is.
                                    if (avFrames.syncTimeDetected) {
                                        PlaybackUtc pending = playbackTracker.pendingUtc.remove(payloadMark);
                                        if (pending != null) {
                                            if (pending.quality == 2) {
                                                playbackTracker.utcAnchors.put(payloadMark, new UtcAnchor(pending.utc, avFrames.getTimestamp()));
                                            } else {
                                                UtcAnchor anchor = (UtcAnchor) playbackTracker.utcAnchors.get(payloadMark);
                                                if (anchor != null) {
                                                    // timestamp delta on 32 bits, allowing for wrap-around
                                                    long delta = (avFrames.getTimestamp() & 0xffffffffL)
                                                            - (anchor.timestamp & 0xffffffffL);
                                                    if (delta >= 2147483648L) {
                                                        delta -= 4294967296L;
                                                    } else if (delta < -2147483648L) {
                                                        delta += 4294967296L;
                                                    }
                                                    long estimatedUtc = anchor.utc + delta;
                                                    long drift = estimatedUtc - pending.utc;
                                                    if (drift <= 10000L && drift >= -10000L) {
                                                        pending = new PlaybackUtc(estimatedUtc, 2);
                                                    } else {
                                                        playbackTracker.utcAnchors.remove(payloadMark);
                                                    }
                                                }
                                            }
                                            playbackTracker.boundUtc.put(payloadMark, pending);
                                        }
                                    }
                                    // Every playback frame carries the last bound UTC of its
                                    // subType, or -1 with quality 0 when none has been bound yet.
                                    PlaybackUtc bound = (PlaybackUtc) playbackTracker.boundUtc.get(payloadMark);
                                    avFrames.starterUtcTimestamp = bound == null ? -1L : bound.utc;
                                    avFrames.setPlaybackUtcQuality(bound == null ? 0 : bound.quality);
                                    avFrames.setPlaybackUtcBoundToFrame(true);
                                }

                                // A stall begun elsewhere through camera.lagStartPts ends at this
                                // accepted frame; its length is added to the total and counted as
                                // one jank.
                                if (camera.lagStartPts > 0L) {
                                    lagTotalMs += System.currentTimeMillis() - camera.lagStartPts;
                                    camera.lagStartPts = 0;
                                    jankTotalCount += 1;

                                    TGLog.d(camera.getTag(), "[video_lag ]  jankTotal");
                                }
                                if (this.channel != 6) {
                                    int finalNCodecId = nCodecId;
                                    int readSdcard = camera.isRunningRecvVideoThread_P ? 1 : 0;
                                    int finalSortNum = sortNum;
                                    int finalTimestamp = timestamp;
                                    int finalPayloadMark = payloadMark;
                                    AVFrames finalAvFrames = avFrames;
                                    long startPlaySpeedTime = camera.startLiveShowTime;

                                    receiveMonitor.update(finalNCodecId, readSdcard, finalSortNum, finalTimestamp, finalPayloadMark, finalAvFrames, startPlaySpeedTime);
                                }
                                // The key is this worker's identity hash in hex, so captured video
                                // from different workers stays apart.
                                String monitorKey = Integer.toHexString(this.hashCode());
                                MediaCaptureAssistant mediaCaptureAssistant = MediaCaptureAssistant.INSTANCE;
                                if (mediaCaptureAssistant.getEnabled()) {
                                    mediaCaptureAssistant.enqueueReceivedVideo(avFrames.getMediaCodec(), avFrames.isKeyFrame(), avFrames.getData(), payloadMark, monitorKey);
                                }

                                // frames are not forwarded while playback is paused
                                if (!camera.isPlaybackPause) {
                                    // With playback paused, frames are dropped here, though they
                                    // have already passed the monitor and capture steps. A showing
                                    // channel with a registered listener goes straight to
                                    // dispatch; otherwise frames go through cameraAVListener, and
                                    // channel 3 first rewrites their sort numbers.
                                    if (camera.isChannelShowing(channel) && camera.onICameraAVListenerMap.containsKey(channel)) {
                                        avFrames.setRecordEnable(record_enable);
                                        dispatchFrame(avFrames, frameSeekGeneration);
                                    } else {
                                        if (channel == 3) {
                                            // Example: the first subType 2 frame gets 20000 and
                                            // later ones 20001, 20002 and so on. On the subType 0
                                            // path the first frame keeps its own number and later
                                            // frames count up from it.
                                            if (subTypeSeen && payloadMark != 0) {
                                                avFrames.getSortNo();
                                                if (!sortNoMap.containsKey(payloadMark)) {
                                                    // each subType numbers its frames from subType * 10000
                                                    int newSortNo = payloadMark * 10000;
                                                    sortNoMap.put(payloadMark, newSortNo);
                                                    avFrames.setSortNo(newSortNo);
                                                } else {
                                                    int newSortNo = (Integer) sortNoMap.get(payloadMark) + 1;
                                                    avFrames.setSortNo(newSortNo);
                                                    sortNoMap.put(payloadMark, newSortNo);
                                                    TGLog.d("CameraLog", camera.getTag() + " [received-video] lastSortNo:%d,subtype:%d,sortNum:%d,nCodecId:%x,recvSize:%d,timestamp:%d   Resolution frameType：%d ", new Object[]{lastSortNo, payloadMark, newSortNo, nCodecId, recvSize, timestamp, frameType});
                                                }
                                            } else {
                                                lastSortNo = avFrames.getSortNo();
                                                if (!sortNoMap.containsKey(0)) {
                                                    sortNoMap.put(0, lastSortNo);
                                                } else {
                                                    int newSortNo = (Integer) sortNoMap.get(0) + 1;
                                                    avFrames.setSortNo(newSortNo);
                                                    sortNoMap.put(0, newSortNo);
                                                    TGLog.d("CameraLog", camera.getTag() + " [received-video] lastSortNo:%d,subtype:%d,sortNum:%d,nCodecId:%x recvSize:%d,timestamp:%d Resolution frameType：%d ", new Object[]{lastSortNo, payloadMark, newSortNo, nCodecId, recvSize, timestamp, frameType});
                                                }
                                            }
                                        }

                                        avFrames.setSubType(payloadMark);
                                        if (camera.cameraAVListener != null) {
                                            avFrames.setRecordEnable(record_enable);
                                            dispatchFrame(avFrames, frameSeekGeneration);
                                        }
                                    }
                                }
                                // Byte counts are added only for frames that got past the
                                // key-frame and seek checks.
                                RenderLatencyMonitorManager.INSTANCE.addVideoDataBytes(camera.uid, recvSize);
                            }
                        } else {
                            // Reached when the payload was rejected, missing or the wrong length.
                            P2pCamera.handleFrameReadFailure(camera);
                        }
                    }
                }
            }
            camera.printVideoLag(finalRtpHeadMs, lagTotalMs, jankTotalCount);
        }
        // Cleanup runs whether or not the loop ran; the averages are read from the monitor before
        // it is cancelled.
        this.buffering.destroy();
        camera.firstFrameLatencyLogged = false;
        camera.onAvgFpsReceived = receiveMonitor.avgFps();
        camera.onAvgBitrateReceived = receiveMonitor.avgBitrate();
        receiveMonitor.cancel();
        RenderLatencyMonitorManager.INSTANCE.recordBitrate(camera.uid, camera.onAvgBitrateReceived);
        RenderLatencyMonitorManager.INSTANCE.recordVideoReceiveEnd(camera.uid, SystemClock.elapsedRealtime());
        TGLog.i("CameraLog", camera.getTag() + " Video (%s)  Exit ..... %s ", new Object[]{camera.deviceName, Thread.currentThread().getName()});
        Statistics.INSTANCE.create("client_device_connect", "数据线程状态").deviceId(camera.uid).ext("读取视频流的线程退出了, , 通道：" + channel + ", 线程：" + Thread.currentThread().getId()).enqueue();
        // All per-subType state, including utcAnchors and sortNoMap that a seek keeps, is dropped
        // so a later worker starts empty.
        sortNoMap.clear();
        syncFlagMap.clear();
        playbackTracker.pendingUtc.clear();
        playbackTracker.boundUtc.clear();
        playbackTracker.utcAnchors.clear();
        frameState.keyFrameFlags.clear();
        // The two-argument remove takes the entry out only while it still maps to this worker, so
        // a newer worker on the same channel stays registered.
        camera.activeVideoWorkers.remove(channel, this);
        if (camera.videoThreadMap.containsKey(channel)) {
            camera.videoThreadMap.remove(channel);
        }
        camera.clearBuffer(channel);
    }

    /**
     * Channels other than 3 enqueue without any check. On channel 3 a frame whose generation no
     * longer matches seekGeneration was read before a seek and is dropped.
     */
    public final void dispatchFrame(AVFrames frames, long frameSeekGeneration) {
        if (channel != 3) {
            buffering.enqueue(frames);
            return;
        }
        // The check and the enqueue share one hold of seekLock, so no other code holding that lock
        // can run between them.
        synchronized (seekLock) {
            if (frameSeekGeneration != seekGeneration) {
                TGLog.i("CameraLog",
                        camera.getTag() + " [playback-seek][drop-raced-frame] sortNo=" + frames.getSortNo()
                                + ", frameGeneration=" + frameSeekGeneration
                                + ", currentGeneration=" + seekGeneration);
                return;
            }
            buffering.enqueue(frames);
        }
    }
}
