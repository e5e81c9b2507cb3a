package com.tg.app.helper;

import com.tg.appcommon.android.Packet;

/**
 * Builds the microphone level command (TCI_CMD_SET_MIC_LEVEL_REQ) for a device.
 */
public final class SpeakerVolumeHelper {
    private SpeakerVolumeHelper() {
    }

    /** The level, 0 to 100, as a 4-byte little-endian integer. */
    public static byte[] parseMicLevelContent(int level) {
        return Packet.intToByteArray_Little(level);
    }
}
