package com.tg.appcommon.listener;

import com.brirolin.base.toolkit.NetworkType;

/**
 * Told by NetStateChangeReceiver when the network comes up or goes away.
 */
public interface NetStateChangeObserver {
    void onNetConnected(NetworkType networkType);

    void onNetDisconnected();
}
