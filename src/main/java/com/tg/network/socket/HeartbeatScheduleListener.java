/*
 * HeartbeatTimer calls this on each tick to check how long the socket has gone without a packet.
 * Past TIME_OUT (120 s) it only logs and resets the clock. Past 10 s it broadcasts a search to
 * prompt replies.
 */
package com.tg.network.socket;

import com.tg.appcommon.android.TGLog;

public final class HeartbeatScheduleListener implements HeartbeatTimer.OnScheduleListener {

    public final TGUDPSocket socket;

    public HeartbeatScheduleListener(TGUDPSocket socket) {
        this.socket = socket;
    }

    @Override
    public final void onSchedule() {
        TGLog.d("TGUDPSocket", "timer is onSchedule...");
        long silenceMs = System.currentTimeMillis() - socket.lastReceiveTime;
        TGLog.d("TGUDPSocket", "duration:" + silenceMs);
        if (silenceMs > TGUDPSocket.TIME_OUT) {
            TGLog.d("TGUDPSocket", "超时，对方已经下线");
            socket.lastReceiveTime = System.currentTimeMillis();
        } else if (silenceMs > TGUDPSocket.HEARTBEAT_MESSAGE_DURATION) {
            socket.sendMessage("SEARCH * CTP/1.0\r\n\r\n");
        }
    }
}
