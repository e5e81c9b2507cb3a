package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Device ids.
 */
public final class ATDeviceUtils {
    private ATDeviceUtils() {
    }

    /** The stand-in reads no device id. */
    public static String getOaid() {
        return "";
    }
}
