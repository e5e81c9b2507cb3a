package com.brirolin.core.video;

/**
 * Stand-in for the maker's native MP4 recorder service, which no registry serves. The recorders
 * in com.tg.data.media write their files themselves, so starting the service only marks it
 * started.
 */
public final class Mp4Core {
    private static volatile boolean initialized;

    private Mp4Core() {
    }

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
