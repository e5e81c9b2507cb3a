/*
 * Relays system connectivity callbacks to one SocketConnection by handing it the
 * NetworkCapabilities to react to. Capability changes are forwarded directly. After a loss, the
 * callback asks the ConnectivityManager which network is now active and forwards that network's
 * capabilities, so the connection sees the replacement rather than the network that went away.
 */
package com.brirolin.module.socket;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    public final SocketConnection connection;
    public final ConnectivityManager connectivityManager;

    public NetworkChangeCallback(SocketConnection connection, ConnectivityManager connectivityManager) {
        this.connection = connection;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        connection.onNetworkChanged(networkCapabilities);
    }

    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        if (connectivityManager != null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // When no active network remains, nothing is forwarded, so the connection gets no
            // notice of the loss itself.
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                connection.onNetworkChanged(networkCapabilities);
            }
        }
    }
}
