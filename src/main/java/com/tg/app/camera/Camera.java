package com.tg.app.camera;

import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.base.toolkit.functions.Observer;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.core.camera.base.tookit.InstructionsStatistic;
import com.brirolin.iot.core.data.statistics.MessageCode;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.media.G711Code;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.OnICameraPlaybackListener;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One device link: connection state, the command queue and its send/receive threads, the
 * live/playback/audio channels and the listeners that get the device's data. Subclasses supply the
 * transport (P2P session or WebRTC peer).
 * <p>
 * Connection states reported to listeners: 1 connecting, 2 connected (password accepted),
 * 3 disconnected, 5 wrong password, 8 connect failed, 13 session closed by timeout, 15 closed by
 * the device, 20 device asked to disconnect, -100 the transport asks for a downgrade.
 * Channels: 0 commands, 1 live audio, 2 live video, 3 playback video, 4 playback audio,
 * 5 talk audio out, 6 mini video.
 */
public abstract class Camera {

    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 3;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    /** start / stop live video, audio, talk (device command ids) */
    public static final int IOTYPE_START = 0x1FF;
    public static final int IOTYPE_STOP = 0x2FF;
    public static final int IOTYPE_AUDIO_START = 0x300;
    public static final int IOTYPE_AUDIO_STOP = 0x301;
    public static final int IOTYPE_SPEAKER_START = 0x350;
    public static final int IOTYPE_SPEAKER_STOP = 0x351;
    public static final int IOTYPE_RECORD_PLAYCONTROL = 0x31A;
    public static final int IOTYPE_RECORD_PLAYCONTROL_RESP = 0x31B;
    public static final int IOTYPE_LIST_RECORD_REQ = 0x8000;
    public static final int IOTYPE_CHECK_PASSWORD_REQ = 0x8002;
    public static final int IOTYPE_CHECK_PASSWORD_RESP = 0x8003;
    public static final int IOTYPE_GET_FEATURE_REQ = 0x8024;
    public static final int IOTYPE_PTZ_COMMAND = 0x1001;
    public static final int IOTYPE_SET_RECORD_MODE = 0x310;
    public static final int IOTYPE_KEEP_AWAKE = 0x338;
    public static final int IOTYPE_STOP_KEEP_AWAKE = 0x336;

    /** playback control commands (SMsgAVIoctrlPlayRecord.command) */
    public static final int RECORD_PLAY_PAUSE = 0;
    public static final int RECORD_PLAY_STOP = 1;
    public static final int RECORD_PLAY_FORWARD = 4;
    public static final int RECORD_PLAY_START = 16;

    /** When each device's connect() was last called, by device id. */
    public static final Map<String, Long> connectStartTimeMap = new HashMap<>();

    private static final AtomicLong connectTaskSeq = new AtomicLong();

    // identity
    public String uid;
    public String p2pid;
    public String previewUsr;
    public String checkPwd;
    public String deviceName;
    public long deviceId;
    public int preConnect;
    public String device_type;
    public int is_online;
    public boolean isShared;
    public String desKey;
    public String p2pPlatform;
    public String timezone;

    // connection
    public volatile int sessionID = -1;
    public volatile int connectionState = 0;
    public String mode = "";
    public String myWanIP = "";
    public String remoteIp = "";
    public int remotePort;
    public boolean enableLanSearch = false;
    protected volatile long currentConnectTask = -1;
    protected volatile boolean passwordAuthDone = false;
    private long clickTime;

    // threads
    public volatile boolean isRunningRecvIOCtrlThread;
    public volatile boolean isRunningSendIOCtrlThread;
    public volatile boolean isRunningRecvVideoThread;
    public volatile boolean isRunningRecvAudioThread;
    public volatile boolean isRunningRecvVideoThread_P;
    public volatile boolean isRunningRecvAudioThread_P;
    public volatile boolean isRunningRecvVideoMiniThread;
    public final Map<Long, Boolean> threadId2ForceCloseMap = new ConcurrentHashMap<>();
    public final LinkedBlockingQueue<IOCtrlMsg> ioCtrlQueue = new LinkedBlockingQueue<>();
    protected Thread recvIOCtrlThread;
    protected Thread sendIOCtrlThread;
    protected CameraHandlerThread recvVideoThread;
    protected CameraHandlerThread recvAudioThread;
    protected CameraHandler recvVideoHandler;
    protected CameraHandler recvAudioHandler;
    protected CameraHandlerThread recvVideoMiniThread;
    protected CameraHandler recvVideoMiniHandler;
    protected CameraHandlerThread playbackVideoThread;
    protected CameraHandlerThread playbackAudioThread;
    protected CameraHandler playbackVideoHandler;
    protected CameraHandler playbackAudioHandler;
    public final Map<Integer, CameraHandler> videoHandlerMap = new ConcurrentHashMap<>();
    public final Map<Integer, CameraHandlerThread> videoThreadMap = new ConcurrentHashMap<>();
    private final Set<Integer> showingChannels = ConcurrentHashMap.newKeySet();

    // channels
    public int avChannel = 2;
    public int avChannelMini = 6;
    public int avIndex_P = -1;
    public int chIndexForRecvAudio = 1;
    public int chIndexForSendAudio = 5;
    /** The lens a talk goes out of on a multi-lens device; sent with the speaker start. */
    public int talkCameraIndex;
    private int audioTimestamp;

    // listeners
    public final InternalCameraListener internalCameraListener;
    public final List<OnICameraListener> onICameraListenerList = new CopyOnWriteArrayList<>();
    public final Map<Integer, OnICameraAVListener> onICameraAVListenerMap = new ConcurrentHashMap<>();
    public volatile OnICameraAVListener cameraAVListener;
    public volatile OnICameraPlaybackListener playbackListener;
    public volatile Consumer<MessageCode> onMessageCodeCallback;
    public volatile Consumer<Integer> onDeviceUpdateCallState;
    public volatile Consumer<Integer> onLiveUtcTimeReceived;
    public volatile Observer onEventVideoPlaybackFinished;
    public volatile OnFrameType3ArriveCallback onFrameType3ArriveCallback;
    public volatile OnCustomExtendedDataCallback onCustomExtendedDataCallback;
    public volatile boolean stopVideoOnDeviceRequestDisconnect = true;

    // media state
    public volatile boolean isPlayAudio;
    public volatile boolean isSpeaking;
    public volatile boolean isPlaybackPause;
    public volatile int onAvgFpsReceived;
    public volatile int onAvgBitrateReceived;
    public volatile boolean firstFrameLatencyLogged;
    public volatile long firstStartCmdSendMs;
    public volatile long startLiveShowTime;
    private final Set<Integer> videoCodecIds = ConcurrentHashMap.newKeySet();

    public interface OnFrameType3ArriveCallback {
        void onArrive(int pos);
    }

    public Camera(String uid, String p2pId, String previewUsr, String previewPwd) {
        this.uid = uid;
        this.p2pid = p2pId;
        this.previewUsr = previewUsr;
        this.checkPwd = previewPwd;
        this.deviceName = previewUsr;
        this.internalCameraListener = new InternalCameraListener(this, uid);
        // H.264, H.265 and MJPEG
        videoCodecIds.add(0x4E);
        videoCodecIds.add(0x50);
        videoCodecIds.add(0x4F);
    }

    ///////////////////////////////////////////////////////////////////////////
    // transport, supplied by subclasses
    ///////////////////////////////////////////////////////////////////////////

    public abstract String getTag();

    public abstract void startConnect();

    public abstract void startConnect(long taskId);

    public abstract void disconnectInternal();

    public abstract void sessionClose();

    public abstract void sessionForceClose();

    public abstract int sendIOCtrl(IOCtrlMsg msg);

    /**
     * @param size  bytes of data to send
     * @param flags the audio flag of the frame header (2 for 8000 Hz, 10 for 16000 Hz)
     */
    public abstract void sendAudioData(byte[] data, int size, int flags);

    public abstract boolean sendVideoFrame(byte[] data);

    /** Reads one command from the device and hands it to recvIOCtrlFromDeviceContentHandle. */
    public abstract int recvIOCtrlFromDeviceHandle();

    ///////////////////////////////////////////////////////////////////////////
    // connection
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Starts a connection attempt on a pool thread. A camera that is already connected only
     * re-reports state 2; one that is connecting does nothing.
     */
    public synchronized void connect() {
        if (isConnected()) {
            receiveUpdateConnectStates(CONNECTION_STATE_CONNECTED);
            return;
        }
        if (connectionState == CONNECTION_STATE_CONNECTING && currentConnectTask > 0) {
            TGLog.i(getTag(), uid + " connect: already connecting");
            return;
        }
        final long taskId = connectTaskSeq.incrementAndGet();
        currentConnectTask = taskId;
        passwordAuthDone = false;
        connectionState = CONNECTION_STATE_CONNECTING;
        receiveUpdateConnectStates(CONNECTION_STATE_CONNECTING);
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "core-connect-start", getTag());
        TGThreadPool.execute(() -> {
            if (isCurrentConnectionTask(taskId)) {
                startConnect(taskId);
            }
        });
    }

    public boolean isCurrentConnectionTask(long taskId) {
        return taskId > 0 && taskId == currentConnectTask;
    }

    public synchronized void disconnect() {
        TGLog.i(getTag(), uid + " disconnect");
        currentConnectTask = -1;
        passwordAuthDone = false;
        isPlayAudio = false;
        isSpeaking = false;
        showingChannels.clear();
        disconnectInternal();
    }

    /** Connected: a session exists and the device accepted the password. */
    public boolean isConnected() {
        return sessionID >= 0 && connectionState == CONNECTION_STATE_CONNECTED;
    }

    /** Neither connected nor connecting. */
    public boolean isNotConnected() {
        return !isConnected() && connectionState != CONNECTION_STATE_CONNECTING;
    }

    /** Without a session, whatever the reported state. */
    public boolean isNotConnected2() {
        return sessionID < 0;
    }

    public void receiveUpdateConnectStates(int state) {
        internalCameraListener.receiveUpdateConnectStates(state);
    }

    /** Called by the transport once its session is up: sends the password check. */
    public void sendPwd() {
        byte[] content = new byte[64];
        putString(content, 0, 32, previewUsr);
        putString(content, 32, 32, checkPwd);
        sendIOCtrl(IOTYPE_CHECK_PASSWORD_REQ, content);
    }

    public void reSendPwd() {
        if (sessionID >= 0) {
            passwordAuthDone = false;
            sendPwd();
        }
    }

    public boolean requirePasswordAuthBeforeInstructions() {
        return false;
    }

    public static boolean isPasswordAuthDone(Camera camera) {
        return camera.passwordAuthDone;
    }

    /** Commands other than the password check wait until the device accepted the password. */
    public static boolean shouldHoldBeforePasswordAuth(Camera camera, IOCtrlMsg msg) {
        return camera.requirePasswordAuthBeforeInstructions() && !camera.passwordAuthDone
                && msg.ioType != IOTYPE_CHECK_PASSWORD_REQ;
    }

    public void uploadP2pConnected(Map<String, String> info) {
        Long start;
        synchronized (connectStartTimeMap) {
            start = connectStartTimeMap.get(uid);
        }
        if (start != null) {
            info.put("duration", String.valueOf(System.currentTimeMillis() - start));
        }
        info.put("uuid", uid);
        BizLogWrapper.uploadEventEnd("p2p_connect", new HashMap<>(info));
    }

    public void uploadP2pFailed(String event, Map<String, String> info) {
        info.put("uuid", uid);
        BizLogWrapper.uploadEventEnd(event + "_failed", new HashMap<>(info));
    }

    ///////////////////////////////////////////////////////////////////////////
    // threads
    ///////////////////////////////////////////////////////////////////////////

    /** Starts the command receive and send threads. */
    public synchronized void createIOCtrlThread() {
        isRunningRecvIOCtrlThread = true;
        isRunningSendIOCtrlThread = true;
        recvIOCtrlThread = new Thread(() -> {
            while (isRunningRecvIOCtrlThread) {
                if (sessionID < 0) {
                    android.os.SystemClock.sleep(200);
                    continue;
                }
                recvIOCtrlFromDeviceHandle();
            }
        }, "IOCtrl-recv-" + uid);
        recvIOCtrlThread.start();
        sendIOCtrlThread = new Thread(new IOCtrlSendThread(this), "IOCtrl-send-" + uid);
        sendIOCtrlThread.start();
    }

    /**
     * One command from the device: the password answer sets the connection state, a playback
     * control answer goes through playbackControl, the rest to the listeners.
     */
    public void recvIOCtrlFromDeviceContentHandle(int type, byte[] content) {
        try {
            InstructionsStatistic.receive(uid, type, content);
        } catch (Throwable ignored) {
            // statistics must not stop dispatch
        }
        if (type == IOTYPE_CHECK_PASSWORD_RESP) {
            int result = content != null && content.length >= 4 ? Packet.byteArrayToInt_Little(content, 0) : -1;
            if (result == 0) {
                passwordAuthDone = true;
                connectionState = CONNECTION_STATE_CONNECTED;
                receiveUpdateConnectStates(CONNECTION_STATE_CONNECTED);
            } else {
                passwordAuthDone = false;
                connectionState = CONNECTION_STATE_WRONG_PASSWORD;
                receiveUpdateConnectStates(CONNECTION_STATE_WRONG_PASSWORD);
            }
        }
        if (type == IOTYPE_RECORD_PLAYCONTROL_RESP && content != null && content.length >= 4) {
            playbackControl(type, content);
            return;
        }
        internalCameraListener.receiveIOCtrlData(type, content);
    }

    public void playbackControl(int channelIdx, byte[] data) {
        internalCameraListener.receiveIOCtrlData(channelIdx, data);
    }

    /** Makes sure the live video and audio threads exist. */
    public synchronized void doStartThread() {
        if (recvVideoHandler == null) {
            recvVideoThread = new CameraHandlerThread("Video-thread-" + uid);
            recvVideoThread.start();
            recvVideoHandler = new CameraHandler(recvVideoThread.getLooper());
        }
        if (recvAudioHandler == null) {
            recvAudioThread = new CameraHandlerThread("Audio-thread-" + uid);
            recvAudioThread.start();
            recvAudioHandler = new CameraHandler(recvAudioThread.getLooper());
        }
    }

    /** Stops every receive and send loop; forceStop also drops queued commands. */
    public synchronized void quitThread(boolean forceStop) {
        isRunningRecvIOCtrlThread = false;
        isRunningSendIOCtrlThread = false;
        isRunningRecvVideoThread = false;
        isRunningRecvAudioThread = false;
        isRunningRecvVideoThread_P = false;
        isRunningRecvAudioThread_P = false;
        isRunningRecvVideoMiniThread = false;
        showingChannels.clear();
        if (forceStop) {
            ioCtrlQueue.clear();
        }
        if (sendIOCtrlThread != null) {
            sendIOCtrlThread.interrupt();
            sendIOCtrlThread = null;
        }
        recvIOCtrlThread = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // commands
    ///////////////////////////////////////////////////////////////////////////

    /** Queues a command for the send thread. */
    public void sendIOCtrl(int type, byte[] data) {
        if (data == null) {
            data = new byte[0];
        }
        ioCtrlQueue.offer(new IOCtrlMsg(type, data));
    }

    /** Frames a command as the 8-byte header followed by its body. */
    public byte[] sendIOCtrlPacket(IOCtrlMsg msg) {
        if (msg == null || msg.ioCtrlBuf == null) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.allocate(IOCtrlHeaderMsg.SIZE + msg.ioCtrlBufSize);
        buf.put(IOCtrlHeaderMsg.parseContent(msg.ioType, msg.ioCtrlBufSize));
        buf.put(msg.ioCtrlBuf);
        return buf.array();
    }

    public String getCmdInfo(IOCtrlMsg msg) {
        return InstructionsStatistic.INSTANCE.translateId(msg.ioType);
    }

    private static byte[] intContent(int value) {
        return Packet.intToByteArray_Little(value);
    }

    /** channel (int) + 4 reserved bytes */
    private static byte[] channelContent(int channel) {
        byte[] content = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, content, 0, 4);
        return content;
    }

    public void sendPTZCMD(int cmd, int speed) {
        sendPTZCMD(cmd, speed, (byte) 0);
    }

    public void sendPTZCMD(int cmd, int speed, byte point) {
        sendIOCtrl(IOTYPE_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
                (byte) cmd, (byte) speed, point, (byte) 0, (byte) 0, (byte) 0));
    }

    /** One short PTZ step on the lens of channel, as CameraHelper sends it for a device. */
    public void sendPTZCMDShort(int cmd, int channel) {
        CameraHelper.sendPTZCMDShort(this, cmd, channel);
    }

    /** Picks the lens of a two-lens device: the zoom value selects it, as DeviceCmdHelper.set2LensesCmd sends it. */
    public void set2LensesCmd(float zoom) {
        sendIOCtrl(1032, AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(-1f, -1f, zoom, 0, 1));
    }

    public void getFeatureList() {
        sendIOCtrl(IOTYPE_GET_FEATURE_REQ, new byte[4]);
    }

    public void getBatteryStatusCMD() {
        sendIOCtrl(CameraHelper.TCI_CMD_GET_BATTERY_STATUS_REQ, new byte[4]);
    }

    public void getSignalLevelCMD() {
        sendIOCtrl(CameraHelper.TCI_CMD_GET_SIGNAL_LEVEL_REQ, new byte[4]);
    }

    public void getWatchPosCMD() {
        sendIOCtrl(CameraHelper.TCI_CMD_GET_WATCH_POS_REQ, new byte[4]);
    }

    public void getZoomOr2LensesCMD(int chanNo) {
        sendIOCtrl(CameraHelper.TCI_CMD_GET_PTZ_POS_REQ, intContent(chanNo));
    }

    public void get2LensesCapZoomCMD() {
        sendIOCtrl(CameraHelper.TCI_CMD_GET_2LENSES_CAP_REQ, new byte[4]);
    }

    public void setAlarmLightStateCMD(int state) {
        sendIOCtrl(CameraHelper.TCI_CMD_SET_ALARM_LIGHT_STATE_REQ, AVIOCTRLDEFs.Tcis_AlarmLightState.parseContent(state));
    }

    public void setCloseCMD(int status) {
        sendIOCtrl(CameraHelper.TCI_CMD_SET_DEVICE_STATUS_REQ, AVIOCTRLDEFs.Tcis_SetCameraStatus.parseContent(status));
    }

    public void setDoorBellCallAnswer(int state) {
        sendIOCtrl(CameraHelper.TCI_CMD_ANSWERTOCALL, AVIOCTRLDEFs.Tcis_AnswerToCall.parseContent(state));
    }

    public void setEnterSetupCMD() {
        sendIOCtrl(IOTYPE_KEEP_AWAKE, new byte[4]);
    }

    public void setLeaveSetupCMD() {
        sendIOCtrl(IOTYPE_STOP_KEEP_AWAKE, new byte[4]);
    }

    public void setLedStatusCMD(int status) {
        sendIOCtrl(CameraHelper.TCI_CMD_SET_LED_STATUS_REQ, intContent(status));
    }

    public void setMicrophoneCMD(int state) {
        sendIOCtrl(CameraHelper.TCI_CMD_SET_MICROPHONE_REQ, AVIOCTRLDEFs.Tcis_SetMicroPhoneReq.parseContent(state));
    }

    public void setTimeLapseCMD(int mode) {
        sendIOCtrl(CameraHelper.TCI_CMD_SET_TIMELAPSE_RECORD_MODE_REQ, AVIOCTRLDEFs.Tcis_SetTimelapseRecordModeReq.parseContent(mode, 0));
    }

    ///////////////////////////////////////////////////////////////////////////
    // live video and audio
    ///////////////////////////////////////////////////////////////////////////

    public void startShow() {
        doStartThread();
        isRunningRecvVideoThread = true;
        isRunningRecvAudioThread = true;
        markStartCommand();
        sendIOCtrl(IOTYPE_START, channelContent(avChannel == 2 ? 0 : avChannel));
    }

    public void stopShow() {
        isRunningRecvVideoThread = false;
        if (!isPlayAudio) {
            isRunningRecvAudioThread = false;
        }
        sendIOCtrl(IOTYPE_STOP, channelContent(avChannel == 2 ? 0 : avChannel));
    }

    public boolean isRunningLiveVideo() {
        return isRunningRecvVideoThread || !showingChannels.isEmpty();
    }

    public void startShowMini() {
        isRunningRecvVideoMiniThread = true;
        showingChannels.add(avChannelMini);
        sendIOCtrl(IOTYPE_START, channelContent(avChannelMini));
    }

    public void stopShowMini() {
        isRunningRecvVideoMiniThread = false;
        showingChannels.remove(avChannelMini);
        sendIOCtrl(IOTYPE_STOP, channelContent(avChannelMini));
    }

    /** Starts one camera index of a multi-lens device on its own thread. */
    public void startLiveShow(int index, int subtype) {
        doStartThread();
        isRunningRecvAudioThread = true;
        if (!videoHandlerMap.containsKey(index)) {
            CameraHandlerThread thread = new CameraHandlerThread("Video-thread-" + uid + "-" + index);
            thread.start();
            videoThreadMap.put(index, thread);
            videoHandlerMap.put(index, new CameraHandler(thread.getLooper()));
        }
        showingChannels.add(index);
        markStartCommand();
        byte[] content = channelContent(index);
        content[4] = (byte) subtype;
        sendIOCtrl(IOTYPE_START, content);
    }

    public void stopLiveShow(int index) {
        showingChannels.remove(index);
        sendIOCtrl(IOTYPE_STOP, channelContent(index));
    }

    public boolean isChannelShowing(int channel) {
        return showingChannels.contains(channel);
    }

    public void startShowOnSharedChannel(int channel) {
        startLiveShow(channel, 0);
    }

    public void stopShowOnSharedChannel(int channel) {
        stopLiveShow(channel);
    }

    private void markStartCommand() {
        startLiveShowTime = System.currentTimeMillis();
        firstStartCmdSendMs = startLiveShowTime;
        firstFrameLatencyLogged = false;
    }

    public void live_clearBuffer() {
    }

    public void startAudio() {
        isPlayAudio = true;
        isRunningRecvAudioThread = true;
        sendIOCtrl(IOTYPE_AUDIO_START, channelContent(0));
    }

    public void stopAudio() {
        isPlayAudio = false;
        sendIOCtrl(IOTYPE_AUDIO_STOP, channelContent(0));
    }

    public void setCameraIndex(int cameraIndex) {
        talkCameraIndex = cameraIndex;
    }

    public void startSpeaking() {
        isSpeaking = true;
        audioTimestamp = 0;
        byte[] content = channelContent(chIndexForSendAudio);
        // The first reserved byte names the lens, as the record commands carry it.
        content[4] = (byte) talkCameraIndex;
        sendIOCtrl(IOTYPE_SPEAKER_START, content);
    }

    public void stopSpeaking() {
        isSpeaking = false;
        sendIOCtrl(IOTYPE_SPEAKER_STOP, channelContent(chIndexForSendAudio));
    }

    /** PCM at 8000 Hz */
    public void sendAudioData(byte[] data) {
        sendAudioData(data, 2);
    }

    /**
     * 16-bit little-endian PCM from the microphone, sent as G.711 A-law; flags 10 for 16000 Hz,
     * 2 for 8000 Hz.
     */
    public void sendAudioData(byte[] pcm, int flags) {
        if (pcm == null || !isSpeaking) {
            return;
        }
        int samples = pcm.length / 2;
        short[] in = new short[samples];
        for (int i = 0; i < samples; i++) {
            in[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        byte[] alaw = new byte[samples];
        G711Code.G711aEncoder(in, alaw, samples);
        sendAudioData(alaw, samples, flags);
    }

    /** The older talk start (0x350), for devices without the new talk instruction. */
    public void startSpeakingOld() {
        startSpeaking();
    }

    /** Timestamp in ms for the next talk frame, 8000 samples a second of one byte each. */
    protected int audioTimestamp() {
        int ts = audioTimestamp;
        audioTimestamp += 40;
        return ts;
    }

    public void addCodecId(int channel, byte[] head) {
        // control messages carry no codec; nothing to learn from them
    }

    public boolean isVideoCodec(int codecId) {
        return videoCodecIds.contains(codecId);
    }

    public void findAVFrames(int channel) {
    }

    public void printVideoLag(long videoStart, long lagDurationTotal, int jankCount) {
        if (this instanceof P2pCamera) {
            P2pCamera.reportVideoTrafficStatistics((P2pCamera) this, videoStart, lagDurationTotal, jankCount);
        }
    }

    /** A failed frame read while the session is gone ends nothing by itself; it is only counted. */
    public static void handleFrameReadFailure(P2pCamera camera) {
        if (camera.sessionID < 0) {
            android.os.SystemClock.sleep(100);
        }
    }

    public static String describePlaybackUtcQuality(int quality) {
        return P2pCamera.utcConfidenceName(quality);
    }

    ///////////////////////////////////////////////////////////////////////////
    // playback (device storage)
    ///////////////////////////////////////////////////////////////////////////

    /** Asks for the records of one day, "yyyy-MM-dd". */
    public void playback_GetRecordList(String day) {
        Calendar start = Calendar.getInstance();
        try {
            String[] parts = day.split("-");
            start.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]), 0, 0, 0);
        } catch (RuntimeException e) {
            TGLog.i(getTag(), "playback_GetRecordList bad day " + day);
        }
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        ByteBuffer buf = ByteBuffer.allocate(24);
        buf.put(Packet.intToByteArray_Little(0));
        buf.put(AVIOCTRLDEFs.STimeDay.parseContent(start));
        buf.put(AVIOCTRLDEFs.STimeDay.parseContent(end));
        sendIOCtrl(IOTYPE_LIST_RECORD_REQ, buf.array());
    }

    public void playback_PlayRecord(long time) {
        playback_PlayRecord(time, false, 0);
    }

    /** Starts playback at time (ms); needMax asks for the main stream, cameraIndex the lens. */
    public void playback_PlayRecord(long time, boolean needMax, int cameraIndex) {
        isPlaybackPause = false;
        playback_clearBuffer();
        sendIOCtrl(IOTYPE_RECORD_PLAYCONTROL, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
                0, RECORD_PLAY_START, needMax ? 1 : 0, time, cameraIndex));
    }

    /** Called when the device confirms playback start. */
    public void playback_startShow() {
        isRunningRecvVideoThread_P = true;
        isRunningRecvAudioThread_P = true;
        markStartCommand();
        playBackRecvThread();
    }

    public void playBackRecvThread() {
    }

    public void playback_speed(int speed) {
        playback_speed(speed, 0);
    }

    public void playback_speed(int speed, int cameraIndex) {
        sendIOCtrl(IOTYPE_RECORD_PLAYCONTROL, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
                0, RECORD_PLAY_FORWARD, speed, 0, cameraIndex));
    }

    public void playback_Pause() {
        isPlaybackPause = !isPlaybackPause;
        sendIOCtrl(IOTYPE_RECORD_PLAYCONTROL, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
                0, RECORD_PLAY_PAUSE, 0, 0, 0));
    }

    public void playback_Stop() {
        playback_stopShow();
    }

    public void playback_stopShow() {
        playback_stopShow(0);
    }

    public void playback_stopShow(int cameraIndex) {
        isRunningRecvVideoThread_P = false;
        isRunningRecvAudioThread_P = false;
        isPlaybackPause = false;
        sendIOCtrl(IOTYPE_RECORD_PLAYCONTROL, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
                0, RECORD_PLAY_STOP, 0, 0, cameraIndex));
    }

    public void playback_clearBuffer() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // listeners
    ///////////////////////////////////////////////////////////////////////////

    public void registerICameraListener(OnICameraListener listener) {
        if (listener != null && !onICameraListenerList.contains(listener)) {
            onICameraListenerList.add(listener);
        }
    }

    public void registerICameraListenerAndConnect(OnICameraListener listener) {
        registerICameraListener(listener);
        connect();
    }

    public void unregisterICameraListener(OnICameraListener listener) {
        onICameraListenerList.remove(listener);
    }

    public boolean hasOutSideListener() {
        return !onICameraListenerList.isEmpty();
    }

    public void registerCameraAVListener(OnICameraAVListener listener) {
        cameraAVListener = listener;
    }

    public void registerCameraAVListener(int channel, OnICameraAVListener listener) {
        onICameraAVListenerMap.put(channel, listener);
    }

    /** Only the registered listener (or null, meaning any) is removed. */
    public void unregisterCameraAVListener(OnICameraAVListener listener) {
        if (listener == null || listener == cameraAVListener) {
            cameraAVListener = null;
        }
    }

    public void setPlaybackListener(OnICameraPlaybackListener listener) {
        playbackListener = listener;
    }

    public void setOnFrameType3ArriveCallback(OnFrameType3ArriveCallback callback) {
        onFrameType3ArriveCallback = callback;
    }

    public void setOnCustomExtendedDataCallback(OnCustomExtendedDataCallback callback) {
        onCustomExtendedDataCallback = callback;
    }

    public void setOnDeviceUpdateCallState(Consumer<Integer> callback) {
        onDeviceUpdateCallState = callback;
    }

    public void setOnLiveUtcTimeReceived(Consumer<Integer> callback) {
        onLiveUtcTimeReceived = callback;
    }

    public void setOnEventVideoPlaybackFinished(Observer observer) {
        onEventVideoPlaybackFinished = observer;
    }

    public Observer getOnEventVideoPlaybackFinished() {
        return onEventVideoPlaybackFinished;
    }

    public void setStopVideoOnDeviceRequestDisconnect(boolean stop) {
        stopVideoOnDeviceRequestDisconnect = stop;
    }

    public Consumer<MessageCode> getOnMessageCodeCallback() {
        return onMessageCodeCallback;
    }

    public void setOnMessageCodeCallback(Consumer<MessageCode> callback) {
        onMessageCodeCallback = callback;
    }

    public Consumer<Integer> getOnDeviceUpdateCallState() {
        return onDeviceUpdateCallState;
    }

    ///////////////////////////////////////////////////////////////////////////
    // settings
    ///////////////////////////////////////////////////////////////////////////

    public String getDevice_type() {
        return device_type;
    }

    public void setDeviceType(String deviceType) {
        this.device_type = deviceType;
    }

    public void enableLanSearch() {
        enableLanSearch = true;
    }

    public void enableLanSearch(String password) {
        enableLanSearch = true;
        if (!TextUtils.isEmpty(password)) {
            checkPwd = password;
        }
    }

    public void disableLanSearch(String password) {
        enableLanSearch = false;
        if (!TextUtils.isEmpty(password)) {
            checkPwd = password;
        }
    }

    public boolean isEnableLanSearch() {
        return enableLanSearch;
    }

    public boolean getEnableLanSearch() {
        return enableLanSearch;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public long getClickTime() {
        return clickTime;
    }

    public int getPreConnect() {
        return preConnect;
    }

    public void setPreConnect(int preConnect) {
        this.preConnect = preConnect;
    }

    public boolean isPreConnect() {
        return preConnect == 1;
    }

    /** Low-power devices are connected ahead of use. */
    public void setLowPowDevicePreconnect() {
        preConnect = 1;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    static void putString(byte[] target, int offset, int max, String value) {
        if (value == null) {
            return;
        }
        byte[] bytes = value.getBytes();
        System.arraycopy(bytes, 0, target, offset, Math.min(bytes.length, max));
    }

    static void logStatistics(String uid, String message) {
        Statistics.INSTANCE.create("client_device_connect", "设备连接细节").deviceId(uid).ext(message).enqueue();
    }
}
