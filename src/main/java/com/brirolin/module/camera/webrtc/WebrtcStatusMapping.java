package com.brirolin.module.camera.webrtc;

/**
 * Readable form of the statuses a connection attempt waits for.
 */
public class WebrtcStatusMapping {
    public static String readable(String offerId, int status) {
        String text;
        switch (status) {
            case 2:
                text = "connected";
                break;
            case 16:
                text = "offer created";
                break;
            case 17:
                text = "answer received";
                break;
            case -1:
                text = "peer creation failed";
                break;
            case 0:
                text = "timed out";
                break;
            default:
                text = "failed";
                break;
        }
        return "[" + offerId + "] " + status + " (" + text + ")";
    }
}
