package com.tg.app.camera;

import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.p2p.pppp_api.PPCS_APIs;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;

import java.util.HashMap;

/**
 * Camera reached over the CS2 PPCS P2P session. Commands travel on channel 0 framed by an
 * IOCtrlHeaderMsg; media on the channels described in Camera.
 */
public class Cs2Camera extends P2pCamera {
    public static final String TAG = "Cs2Camera";

    static {
        PPCS_APIs.PPCS_Initialize(null);
    }

    public Cs2Camera(String uid) {
        this(uid, uid, "", "");
    }

    public Cs2Camera(String uid, String p2pId, String previewUsr, String previewPwd) {
        super(uid, p2pId, previewUsr, previewPwd);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void startConnect() {
        startConnect(currentConnectTask);
    }

    /**
     * Races P2P connect attempts (ConnectRace); the winning handle becomes the session, after
     * which the command threads start and the password is checked.
     */
    @Override
    public void startConnect(long taskId) {
        final byte lanSearch = (byte) (enableLanSearch ? 1 : 0);
        ConnectRace.Connector connector = new ConnectRace.Connector() {
            @Override
            public int connect(int connectType) {
                return PPCS_APIs.PPCS_Connect(p2pid, lanSearch, 0);
            }

            @Override
            public boolean shouldRetry(int result) {
                return result == PPCS_APIs.ERROR_PPCS_TIME_OUT;
            }

            @Override
            public void disconnect(int handle) {
                PPCS_APIs.PPCS_Close(handle);
            }
        };
        int result;
        try (ConnectRace race = new ConnectRace(connector, () -> { }, PPCS_APIs.ERROR_PPCS_TIME_OUT)) {
            result = race.awaitConnection();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            result = PPCS_APIs.ERROR_PPCS_TIME_OUT;
        }
        synchronized (this) {
            if (!isCurrentConnectionTask(taskId)) {
                if (result >= 0) {
                    PPCS_APIs.PPCS_Close(result);
                }
                return;
            }
            HashMap<String, String> info = new HashMap<>();
            info.put("p2pType", "cs2");
            info.put("result", String.valueOf(result));
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "framework-connect-session-id", String.valueOf(result));
            if (result >= 0) {
                sessionID = result;
                mode = enableLanSearch ? "LAN" : "P2P";
                uploadP2pConnected(info);
                createIOCtrlThread();
                sendPwd();
            } else {
                sessionID = -1;
                uploadP2pFailed("p2p_connect", info);
                TGLog.i(getTag(), uid + " connect failed " + result);
                connectionState = CONNECTION_STATE_CONNECT_FAILED;
                receiveUpdateConnectStates(CONNECTION_STATE_CONNECT_FAILED);
            }
        }
    }

    @Override
    public byte[] readP2PData(byte channel, int size) {
        int session = sessionID;
        if (session < 0 || size <= 0) {
            return null;
        }
        byte[] buffer = new byte[size];
        int[] readSize = {size};
        int ret = PPCS_APIs.PPCS_Read(session, channel, buffer, readSize, 1000);
        int got = readSize[0];
        while (ret == PPCS_APIs.ERROR_PPCS_TIME_OUT && got > 0 && got < size && sessionID == session) {
            byte[] rest = new byte[size - got];
            readSize[0] = rest.length;
            ret = PPCS_APIs.PPCS_Read(session, channel, rest, readSize, 1000);
            if (ret >= 0 || ret == PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                System.arraycopy(rest, 0, buffer, got, readSize[0]);
                got += readSize[0];
                if (ret == PPCS_APIs.ERROR_PPCS_TIME_OUT && readSize[0] == 0) {
                    checkP2pSessionTimeOut();
                }
            }
        }
        if (ret == PPCS_APIs.ERROR_PPCS_TIME_OUT && got < size) {
            checkP2pSessionTimeOut();
            return null;
        }
        if (ret < 0 && got < size) {
            if (ret == PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE) {
                receiveUpdateConnectStates(15);
            }
            return null;
        }
        sessionTimeOutFixed();
        return buffer;
    }

    @Override
    public int recvIOCtrlFromDeviceHandle() {
        byte[] header = readP2PData((byte) 0, IOCtrlHeaderMsg.SIZE);
        if (header == null || !isRunningRecvIOCtrlThread) {
            return 0;
        }
        int type = Packet.byteArrayToInt_Little(header, 0);
        int length = Packet.byteArrayToInt_Little(header, 4);
        // A body over 1 MiB, the largest payload the receive side takes on any channel, is a
        // corrupt header: no buffer is allocated for it.
        if (length <= 0 || length > 1048576) {
            return 0;
        }
        byte[] content = readP2PData((byte) 0, length);
        if (content != null) {
            recvIOCtrlFromDeviceContentHandle(type, content);
        }
        return 0;
    }

    @Override
    public int sendIOCtrl(IOCtrlMsg msg) {
        byte[] packet = sendIOCtrlPacket(msg);
        if (packet == null || sessionID < 0) {
            return -1;
        }
        return PPCS_APIs.PPCS_Write(sessionID, (byte) 0, packet, packet.length);
    }

    @Override
    public void sendAudioData(byte[] data, int size, int flags) {
        if (sessionID < 0) {
            return;
        }
        byte[] frame = audioPacketG711aFrame(data, size, flags);
        PPCS_APIs.PPCS_Write(sessionID, (byte) chIndexForSendAudio, frame, frame.length);
    }

    @Override
    public boolean sendVideoFrame(byte[] data) {
        return false;
    }

    @Override
    public synchronized void sessionClose() {
        if (sessionID >= 0) {
            PPCS_APIs.PPCS_Close(sessionID);
        }
        sessionID = -1;
    }

    @Override
    public synchronized void sessionForceClose() {
        if (sessionID >= 0) {
            PPCS_APIs.PPCS_ForceClose(sessionID);
        }
        sessionID = -1;
    }
}
