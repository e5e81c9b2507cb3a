/*
 * Builds, at class load, a lookup table from WebRTC log severity to a small switch index.
 */
package com.brirolin.module.camera.webrtc;

import org.webrtc.Logging;

// Maps each Logging.Severity ordinal to a 1-based index used for switching on severity.
public abstract class LoggingSeverityMap {
    /**
     * The array is sized to the enum's runtime length, so every ordinal is in range, and any slot
     * not assigned below stays 0.
     */
    public static final int[] SEVERITY_INDEX = new int[Logging.Severity.values().length];

    static {
        // Each assignment has its own guard, so a constant missing at runtime leaves only its slot
        // at 0.
        try {
            SEVERITY_INDEX[Logging.Severity.LS_ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SEVERITY_INDEX[Logging.Severity.LS_WARNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SEVERITY_INDEX[Logging.Severity.LS_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SEVERITY_INDEX[Logging.Severity.LS_VERBOSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SEVERITY_INDEX[Logging.Severity.LS_NONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
