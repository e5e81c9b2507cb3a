/*
 * Body of the socket's receive thread: it runs the blocking receiveMessage loop and logs when that
 * loop returns, whether by a stop or an error.
 */
package com.tg.network.socket;

import com.tg.appcommon.android.TGLog;

public final class ReceiveRunnable implements Runnable {

    public final TGUDPSocket socket;

    public ReceiveRunnable(TGUDPSocket socket) {
        this.socket = socket;
    }

    @Override
    public final void run() {
        TGLog.i("TGUDPSocket", "[startSocketThread] clientThread is running...");
        socket.receiveMessage();
        TGLog.i("TGUDPSocket", "[startSocketThread] clientThread is stop");
    }
}
