package com.p2p.pppp_api;

/**
 * Stand-in for the CS2 PPCS native P2P library (libPPCS_API.so and its Java binding), which no
 * registry serves. It reaches no device: every connect, after the time a real attempt takes to give
 * up, reports the device offline, and reads and writes on a session that never opened report an
 * invalid session.
 */
public final class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;

    /** How long an attempt searches for the device before it gives up. */
    private static final long CONNECT_ATTEMPT_MS = 2000;

    private static boolean initialized;

    private PPCS_APIs() {
    }

    public static synchronized int PPCS_Initialize(byte[] parameter) {
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** @return a session handle (>= 0) or an error; here always "device not online". */
    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        try {
            Thread.sleep(CONNECT_ATTEMPT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ERROR_PPCS_TIME_OUT;
        }
        return ERROR_PPCS_DEVICE_NOT_ONLINE;
    }

    public static int PPCS_Read(int session, byte channel, byte[] data, int[] size, int timeoutMs) {
        size[0] = 0;
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Write(int session, byte channel, byte[] data, int size) {
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Close(int session) {
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_ForceClose(int session) {
        return ERROR_PPCS_SUCCESSFUL;
    }
}
