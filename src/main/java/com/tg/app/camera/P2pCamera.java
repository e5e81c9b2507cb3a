/*
 * Adds the P2P transport layer on top of Camera. Each start method fixes its channel numbers (2
 * live video, 1 live audio, 6 mini video, 3 and 4 playback video and audio, 5 talk audio) and
 * posts a VideoReceiveWorker or AudioReceiveThread on a handler thread. Running video workers sit
 * in activeVideoWorkers, so clearBuffer and playback_speed can reach them by channel.
 * lastChannelTimeoutMoment is shared by checkP2pSessionTimeOut, checkP2pVideoTimeOut and
 * sessionTimeOutFixed to turn repeated read timeouts into a connection-state report and a recovery
 * report. quitThread marks the calling thread so that isReadChannelRuning tells it to stop.
 */
package com.tg.app.camera;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class P2pCamera extends Camera {

    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////

    private boolean justNotifySessionTimeout = false;

    /**
     * -1 means no timeout window is open. checkP2pSessionTimeOut stamps the first timeout here,
     * and sessionTimeOutFixed sets it back to -1.
     */
    private long lastChannelTimeoutMoment = -1;

    protected boolean isLPReconnect = false;

    /**
     * Start of the current video lag in milliseconds, 0 while no lag is marked; markLagStart and
     * checkP2pVideoTimeOut write it only while it is 0.
     */
    long lagStartPts = 0L;

    /**
     * Video receive workers currently running, keyed by channel.
     */
    final Map<Integer, VideoReceiveWorker> activeVideoWorkers = new ConcurrentHashMap<>();

    /**
     * Last requested playback speed, clamped to at least 1; volatile so a write from
     * playback_speed is visible to other threads.
     */
    volatile int playbackBufferingSpeed = 1;

    ///////////////////////////////////////////////////////////////////////////
    // Functions
    ///////////////////////////////////////////////////////////////////////////

    public P2pCamera(String uid, String p2pId, String previewUsr, String previewPwd) {
        super(uid, p2pId, previewUsr, previewPwd);
    }

    public static void markLagStart(P2pCamera camera) {
        // Only the first call records a time; later calls keep the earlier start until lagStartPts
        // is 0 again.
        if (camera.lagStartPts == 0L) {
            TGLog.i("CameraLog", "[video_lag ]  setLagStartPts");
            camera.lagStartPts = System.currentTimeMillis();
        }
    }

    public static void reportVideoTrafficStatistics(P2pCamera camera, long videoStart, long lagDurationTotal, int jankCount) {
        HashMap<String, String> map = new HashMap<>();
        map.put("video_start", DateUtil.generateTime(videoStart));
        map.put("uuid", camera.uid);
        // Example: a videoDuration of 65,432 ms gives formatTimeHHmmss(65) followed by ".432", and
        // video_duration_ms "65432ms".
        long videoDuration = System.currentTimeMillis() - videoStart;
        map.put("video_duration", String.format("%s.%d",
                DateUtil.formatTimeHHmmss((int) (videoDuration / 1000L)), videoDuration % 1000L));
        map.put("video_duration_ms", String.format("%dms", videoDuration));
        map.put("video_lag_duration_total", String.format("%dms", lagDurationTotal));
        map.put("video_jank_count", String.valueOf(jankCount));
        // The average is added only when there was a jank, which keeps the division away from
        // zero; 900 ms over 3 janks gives "300ms".
        if (jankCount > 0) {
            map.put("video_lag_duration_average", String.format("%dms", lagDurationTotal / jankCount));
        }
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, camera.uid, "video-traffic-statistics", JSON.toJSONString(map));
        BizLogWrapper.uploadEventEnd("p2p_video", map);
    }

    /**
     * Logs the 16-byte little-endian frame header of a received frame.
     */
    public static void logRawHeader(P2pCamera camera, int transportChannel, byte[] frame) {
        // The hex dump covers at most the first 16 bytes, so a short frame is dumped whole.
        String rawHeader = FileUtil.bytesToHexString(Arrays.copyOf(frame, Math.min(frame.length, 16)));
        // Frames under 16 bytes stop here, before the fixed-offset reads below would run past the
        // array.
        if (frame.length < 16) {
            TGLog.i("ZoomDemo", "[rt-message][raw-header] transportChannel=" + transportChannel
                    + ", frameLength=" + frame.length + ", parseStatus=short-header, rawHeader=" + rawHeader);
            return;
        }
        // Header layout: bytes 0-1 codecId, 2-3 type, 4-7 data1, 8-11 extraLength and 12-15 data2.
        // The mask and toUnsignedLong keep values with the top bit set from printing negative, so
        // a short of 0xFFFF logs 65535.
        int codecId = Packet.byteArrayToShort_Little(frame, 0) & 0xffff;
        int type = Packet.byteArrayToShort_Little(frame, 2) & 0xffff;
        long data1 = Integer.toUnsignedLong(Packet.byteArrayToInt_Little(frame, 4));
        long extraLength = Integer.toUnsignedLong(Packet.byteArrayToInt_Little(frame, 8));
        long data2 = Integer.toUnsignedLong(Packet.byteArrayToInt_Little(frame, 12));
        TGLog.i("ZoomDemo", "[rt-message][raw-header] transportChannel=" + transportChannel
                + ", frameLength=" + frame.length + ", codecId=" + codecId + ", type=" + type
                + ", data1=" + data1 + ", extraLength=" + extraLength + ", data2=" + data2
                + ", rawHeader=" + rawHeader);
    }

    public static String utcConfidenceName(int status) {
        // Only status 2 counts as authoritative; 0, 1, 3 or any other value is provisional.
        if (status == 2) {
            return "authoritative";
        }
        return "provisional";
    }

    public static boolean isPlaybackUtcMarker(int frameType, int codecId, RTMessageHeader header) {
        // The null check comes before the call, so a null header yields false without calling
        // hasPlausiblePlaybackUtcSeconds.
        return frameType == 3 && codecId == 0x00
                && header != null && header.hasPlausiblePlaybackUtcSeconds();
    }

    public static void prepareReceivedVideoFrame(AVFrames frame, int seekStatus) {
        if (frame == null) {
            return;
        }
        // The raw flags always keep the seek status. Status 2 marks the frame as timelapse, status
        // 3 also sets flags to 1, and any other status changes nothing else.
        frame.setRawFrameFlags(seekStatus);
        if (seekStatus == 3 || seekStatus == 2) {
            frame.setTimelapse(true);
        }
        if (seekStatus == 3) {
            frame.setFlags(1);
        }
    }

    /**
     * G711A
     */
    public byte[] audioPacketG711aFrame(byte[] data, int size, int avIndex) {
        // The output is the header followed by data in one array sized header.length + size. Data
        // longer than size throws BufferOverflowException, and shorter data leaves zero bytes at
        // the end.
        byte[] header = audioPacketG711aHeader(size, avIndex);

        ByteBuffer buf = ByteBuffer.allocate(header.length + size);
        buf.put(header);
        buf.put(data);
        // frame and header
        return buf.array();
    }

    /**
     * G711A
     */
    public byte[] audioPacketG711aHeader(int size, int avIndex) {
        // The timestamp is taken from audioTimestamp when the header is built. The byte casts keep
        // only the low 8 bits of avIndex and chIndexForSendAudio.
        int timestamp = audioTimestamp();

        return AVIOCTRLDEFs.SFrameInfo.parseContent(
                (short) 138,
                (byte) avIndex, (byte) chIndexForSendAudio,
                (byte) 0, size, timestamp);
    }

    @Override
    public void disconnectInternal() {
        TGLog.i(getTag(), "disconnect connect ppcsConnect bEnableLanSearch");
        TGLog.i(getTag(), " peerConnection close>>");
        // Closing runs on the thread pool, so the caller returns at once while quitThread and then
        // sessionForceClose run.
        TGThreadPool.execute(this::forceCloseSession);
    }

    public void checkP2pSessionTimeOut() {
        long currentMoment = System.currentTimeMillis();
        // A timeout more than 8,000 ms after the window opened reports 1025 and closes the window.
        // For example, with the window opened at 10,000, a call at 17,000 only waits and one at
        // 18,500 reports. Otherwise the call opens the window only when none is open, leaving an
        // open one untouched.
        if (lastChannelTimeoutMoment > 0 && (currentMoment - lastChannelTimeoutMoment) > 8000) {
            TGLog.i("CameraLog", getTag() + " [readPPCS][data-timeout] NOTIFY ERROR_PPCS_TIME_OUT");
            receiveUpdateConnectStates(1025);

            justNotifySessionTimeout = true; // will fix-notify if no error any more.
            lastChannelTimeoutMoment = -1;
        } else {
            if (lastChannelTimeoutMoment <= 0) {
                lastChannelTimeoutMoment = System.currentTimeMillis();
            }
        }
    }

    public void checkP2pVideoTimeOut(int channelIndex) {
        long currentMoment = System.currentTimeMillis();
        // Only live channel 2 counts, and only once a window opened by checkP2pSessionTimeOut is
        // more than 1,500 ms old; this method never opens the window itself.
        if (channelIndex == 2
                && lastChannelTimeoutMoment > 0 && (currentMoment - lastChannelTimeoutMoment) > 1500
                && lagStartPts == 0) {
                TGLog.i("CameraLog", "[video_lag] [checkP2pVideoTimeOut] ");
                // Backdates the lag start to when the timeouts began rather than to now.
                lagStartPts = lastChannelTimeoutMoment;
        }
    }

    public boolean isReadChannelRuning(int channelType) {
        // For a showing channel, a thread listed in threadId2ForceCloseMap is told to stop once.
        // Its entry is removed, so a later check by the same thread returns true again.
        if (isChannelShowing(channelType)) {
            if (!threadId2ForceCloseMap.isEmpty()) {
                long tid = Thread.currentThread().getId();
                if (threadId2ForceCloseMap.containsKey(tid)) {
                    threadId2ForceCloseMap.remove(tid);
                    TGLog.i(getTag(), "quitThread-by-forced, channel = " + channelType);
                    return false;
                }
            }

            return true;
        } else {
            boolean isRunning;

            // For a channel that is not showing, the per-channel running flag decides. Channel
            // types other than 0-4 and 6, such as 5, are never running.
            if (channelType == 0) {
                isRunning = isRunningRecvIOCtrlThread;
            } else if (channelType == 1) {
                isRunning = isRunningRecvAudioThread;
            } else if (channelType == 4) {
                isRunning = isRunningRecvAudioThread_P;
            } else if (channelType == 3) {
                isRunning = isRunningRecvVideoThread_P;
            } else if (channelType == 2) {
                isRunning = isRunningRecvVideoThread;
            } else if (channelType == 6) {
                isRunning = isRunningRecvVideoMiniThread;
            } else {
                isRunning = false;
            }

            return isRunning;
        }
    }

    private void forceCloseSession() {
        quitThread(true);
        sessionForceClose();
    }

    public void sessionTimeOutFixed() {
        // Sends 1030 only after a 1025 report, so recovery is reported once per timeout; the
        // window closes in either case.
        if (justNotifySessionTimeout) {
            TGLog.i("CameraLog", getTag() + " [readPPCS] receive non-timeout result!");
            receiveUpdateConnectStates(1030);
            justNotifySessionTimeout = false;
        }
        lastChannelTimeoutMoment = -1;
    }

    @Override
    public void live_clearBuffer() {
        super.live_clearBuffer();
        clearBuffer(2);
        clearBuffer(1);
    }

    @Override
    public void playback_clearBuffer() {
        super.playback_clearBuffer();
        clearBuffer(3);
        clearBuffer(4);
    }

    public void clearBuffer(int channel) {
        // A channel with no registered worker makes this a no-op.
        VideoReceiveWorker current = activeVideoWorkers.get(channel);
        if (current == null) {
            return;
        }

        if (channel == 3) {
            // For playback channel 3, the gate, the generation and the buffer reset change
            // together under the worker's seekLock, so code holding that lock never sees them half
            // done. Other channels only reset buffering.
            synchronized (current.seekLock) {
                // Prepare for next SEEK req
                current.seekGateClosed = true;
                current.seekGeneration += 1;
                current.buffering.resetForSeek();
                TGLog.i("CameraLog", current.camera.getTag() + " [playback-seek][prepare] channel=" + current.channel + ", generation=" + current.seekGeneration);
            }
        } else {
            current.buffering.resetForSeek();
        }
    }

    public abstract byte[] readP2PData(byte seekStateHandler, int avIndex);

    @Override
    public int recvIOCtrlFromDeviceHandle() {
        return 0;
    }

    @Override
    public synchronized void doStartThread() {
        super.doStartThread();
    }

    @Override
    public synchronized void quitThread(boolean forceStop) {
        super.quitThread(forceStop);
        // The entry is keyed by the calling thread's id, which isReadChannelRuning compares with
        // its own thread id.
        threadId2ForceCloseMap.put(Thread.currentThread().getId(), true);
        isLPReconnect = false;

        TGLog.i(getTag(), "quitThread " + sessionID + " " + uid);

        // Notifies only on a real change, so quitting while already disconnected or connecting
        // sends nothing.
        if (connectionState != CONNECTION_STATE_DISCONNECTED && connectionState != CONNECTION_STATE_CONNECTING) {
            connectionState = CONNECTION_STATE_DISCONNECTED;
            receiveUpdateConnectStates(CONNECTION_STATE_DISCONNECTED);
        }
    }

    @Override
    public void startShow() {
        // Channel numbers are set before clearing and before super.startShow so that both see the
        // live indices.
        avChannel = 2;
        chIndexForRecvAudio = 1;
        live_clearBuffer();
        super.startShow();
        recvVideoHandler.post(new VideoReceiveWorker(this, avChannel));
        recvAudioHandler.post(new AudioReceiveThread(this, chIndexForRecvAudio));
    }

    @Override
    public void startShowMini() {
        // A running mini reader returns early, so repeated calls never post a second worker.
        if (isRunningRecvVideoMiniThread) {
            return;
        }

        avChannelMini = 6;

        clearBuffer(avChannelMini);
        super.startShowMini();

        // The mini handler thread is created once and reused by later calls.
        if (recvVideoMiniThread == null) {
            recvVideoMiniThread = new CameraHandlerThread("P2pVideoMini-thread");
            recvVideoMiniThread.start();
            recvVideoMiniHandler = new CameraHandler(recvVideoMiniThread.getLooper());
        }
        recvVideoMiniHandler.post(new VideoReceiveWorker(this, avChannelMini));
    }

    @Override
    public void playback_PlayRecord(long time, boolean needMax, int cameraIndex) {
        TGLog.i("CameraLog", "playback_PlayRecord time: %s ", DateUtil.generateTime(time));
        // Set before super so the base playback request uses channel 3.
        avIndex_P = 3;
        super.playback_PlayRecord(time, needMax, cameraIndex);
    }

    @Override
    public void playback_PlayRecord(long time) {
        TGLog.i("CameraLog", "playback_PlayRecord time: %s ", DateUtil.generateTime(time));
        avIndex_P = 3;
        super.playback_PlayRecord(time);
    }

    @Override
    public void playback_speed(int speed, int needMax) {
        // Speeds below 1, such as 0 or -2, buffer at 1, while super still receives the raw speed.
        playbackBufferingSpeed = Math.max(1, speed);
        VideoReceiveWorker current = activeVideoWorkers.get(3);
        if (current != null) {
            // Only a playback worker already registered on channel 3 receives the new speed here.
            current.buffering.setPlaybackSpeed(playbackBufferingSpeed);
        }
        super.playback_speed(speed, needMax);
    }

    @Override
    public void startSpeaking() {
        // Outgoing talk audio uses channel 5, which audioPacketG711aHeader writes into each
        // header.
        chIndexForSendAudio = 5;
        super.startSpeaking();
        TGLog.i("CameraLog", "Speaking start");
    }

    @Override
    public void startLiveShow(int index, int subtype) {
        // Unlike startShow, the video channel comes from index, and a worker is posted only if
        // videoHandlerMap has a handler for it.
        chIndexForRecvAudio = 1;
        live_clearBuffer();
        super.startLiveShow(index, subtype);
        CameraHandler handler = videoHandlerMap.get(index);
        if (null != handler) {
            handler.post(new VideoReceiveWorker(this, index));
        }
        if (null != recvAudioHandler) {
            recvAudioHandler.post(new AudioReceiveThread(this, chIndexForRecvAudio));
        }
    }

    @Override
    public synchronized void playBackRecvThread() {
        TGLog.i("CameraLog","[playBackRecvThread]");
        // Handler threads are created lazily and then kept.
        if (playbackVideoHandler == null) {
            playbackVideoThread = new CameraHandlerThread("P2pVideo-Playback-thread-" + SystemClock.currentThreadTimeMillis());
            playbackVideoThread.start();
            playbackVideoHandler = new CameraHandler(playbackVideoThread.getLooper());
        }
        if (playbackAudioHandler == null) {
            playbackAudioThread = new CameraHandlerThread("P2pAudio-Playback-thread-" + SystemClock.currentThreadTimeMillis());
            playbackAudioThread.start();
            playbackAudioHandler = new CameraHandler(playbackAudioThread.getLooper());
        }

        // Drops queued work that has not started, so each queue then holds only the new worker; a
        // runnable that is already running is not stopped.
        playbackVideoHandler.removeCallbacksAndMessages(null);
        playbackAudioHandler.removeCallbacksAndMessages(null);

        playbackVideoHandler.post(new VideoReceiveWorker(this, 3));
        playbackAudioHandler.post(new AudioReceiveThread(this, 4));
    }

    @Override
    public void playbackControl(int channelIdx, byte[] data) {
        // The first four bytes, read little-endian, are the command number.
        int jsonFlag = Packet.byteArrayToInt_Little(data, 0);
        TGLog.i("CameraLog","recvTOCtrlThread avIndex_P " + avIndex_P + " isRunningRecvVideoThread_P: " + isRunningRecvVideoThread_P + ", ioCtrlType = " + channelIdx + " cmd = " + jsonFlag);
        // When playback channel 3 is selected but its video reader is not running, command 16
        // starts playback display and is not forwarded. Everything else goes to
        // internalCameraListener when one is set.
        if (!isRunningRecvVideoThread_P && avIndex_P == 3) {
            if (jsonFlag == 16) {
                playback_startShow();
                return;
            }
        }

        if (internalCameraListener != null) {
            internalCameraListener.receiveIOCtrlData(channelIdx, data);
        }
    }

    @Override
    public void playback_GetRecordList(String playType) {
        avIndex_P = 3;
        super.playback_GetRecordList(playType);
    }

    @Override
    public void playback_Pause() {
        avIndex_P = 3;
        super.playback_Pause();
    }

    @Override
    public void playback_stopShow() {
        super.playback_stopShow();
        // -1 after super means no playback channel, which keeps playbackControl from starting
        // display on command 16.
        avIndex_P = -1;
    }

    public void findAVFrames(int timeoutMillis) {

    }
}
