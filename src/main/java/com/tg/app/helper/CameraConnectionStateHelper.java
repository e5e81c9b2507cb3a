/*
 * Turns camera connection state codes into UI actions and plans reconnects. A disconnect report
 * with no reconnect pending is shown to the UI. State 13 schedules listener.startReconnect on the
 * main thread, each attempt one second later than the last, and gives up once the count passes
 * MAX_RECONNECT_COUNT. Any other state clears the pending flag so a later state 13 can schedule
 * again. Only resetConnectCount sets the count back to zero.
 */
package com.tg.app.helper;

import android.os.Handler;
import android.os.Looper;

import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;

/***
 * 包括数据接收处理 | 重连机制 | 状态处理相关
 */
public class CameraConnectionStateHelper {

    /***
     * 重连的最大次数
     */
    public final static int MAX_RECONNECT_COUNT = 5;
    public static String TAG = "CameraConnectionState";
    /**
     * Bound to the main looper, so reconnect runs on the main thread whatever thread called
     * receiveStates.
     */
    public final Handler handler;
    /***
     * 已安排重连时为 true
     */
    public boolean reconnectPrepared = false;
    /***
     * 重连次数
     */
    public int reconnectCount = 0;
    public CameraConnectionStateListener listener;

    public CameraConnectionStateHelper(CameraConnectionStateListener listener) {
        handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    /***
     * 接收状态改变指令
     *
     * @param state 状态
     */
    public void receiveStates(int state) {
        TGLog.i(TAG, "[receiveStates]  state " + state
                + " isReconnectPrepared:" + reconnectPrepared + " " + listener);
        // With no listener every state is ignored, and neither the flag nor the count changes.
        if (listener == null) return;
        switch (state) {
            case Camera.CONNECTION_STATE_DISCONNECTED:
                // While a reconnect is pending, a disconnect report is not shown and only falls
                // through.
                if (!reconnectPrepared) {
                    TGLog.i(TAG, "[receiveStates]  showDisconnectedState ");
                    listener.showDisconnectedState();
                    return;
                }
                break;
            case 13:
                // Because the check is strictly greater than 5, six attempts are scheduled (counts
                // 1 to 6, delays of 1 s to 6 s) before the next state 13 reports a disconnect.
                if (reconnectCount > MAX_RECONNECT_COUNT) {
                    // 超过最大重连次数，就反馈给UI
                    listener.showDisconnectedState();
                    return;
                }
                // 通知连接
                if (!reconnectPrepared) {
                    TGLog.i(TAG, "[receiveStates] startReconnect reConnectedCount : " + reconnectCount);
                    reconnectPrepared = true;
                    reconnectCount++;
                    handler.postDelayed(this::reconnect, reconnectCount * 1000);
                    return;
                }
                break;

            default:
                // Clears only the pending flag; the count keeps growing across attempts until
                // resetConnectCount.
                reconnectPrepared = false;
                break;
        }
    }

    /***
     * 重置connect
     */
    public void resetConnectCount() {
        reconnectCount = 0;
        reconnectPrepared = false;
        TGLog.i(TAG, "[reConnectedCount]");
    }

    public final void reconnect() {
        // Leaves reconnectPrepared true, so the flag stays set until a state other than disconnect
        // or 13 arrives, or the count is reset.
        listener.startReconnect();
    }

    public interface CameraConnectionStateListener {
        /***
         * 显示已经断开了连接
         */
        void showDisconnectedState();

        /***
         * 要求开始重连了
         */
        void startReconnect();
    }
}
