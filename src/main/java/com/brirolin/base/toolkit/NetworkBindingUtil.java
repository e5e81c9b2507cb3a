package com.brirolin.base.toolkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Finds the Wi-Fi network (e.g. a camera's hotspot without internet) so sockets can be bound to
 * it, and releases any process-wide binding.
 */
public class NetworkBindingUtil {

    private static ConnectivityManager cm(Context context) {
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Clears a process-wide network binding, so traffic follows the system default again. */
    public static void releaseProcessNetworkBinding(Context context) {
        ConnectivityManager cm = cm(context);
        if (cm != null) {
            cm.bindProcessToNetwork(null);
        }
    }

    /** A connected Wi-Fi network, or null. */
    public static Network activeWifiNetwork(Context context) {
        ConnectivityManager cm = cm(context);
        if (cm == null) {
            return null;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network;
            }
        }
        return null;
    }

    /** Asks for a Wi-Fi network and waits up to timeoutMs for it; null when none comes. */
    public static Network requestWifiNetwork(Context context, long timeoutMs) {
        ConnectivityManager cm = cm(context);
        if (cm == null) {
            return null;
        }
        AtomicReference<Network> found = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                found.set(network);
                latch.countDown();
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        try {
            cm.requestNetwork(request, callback);
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException ignored) {
        } finally {
            try {
                cm.unregisterNetworkCallback(callback);
            } catch (RuntimeException ignored) {
            }
        }
        return found.get();
    }
}
