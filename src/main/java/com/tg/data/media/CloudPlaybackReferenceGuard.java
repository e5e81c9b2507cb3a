package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/**
 * Keeps frames whose reference pictures were lost away from the decoder: after a frame is lost,
 * only a frame decoding can start at (an IDR picture, or the frame's own key flag where the
 * bitstream does not tell) is let through again.
 */
public class CloudPlaybackReferenceGuard {
    private boolean recovering;

    public synchronized boolean isRecovering() {
        return recovering;
    }

    public synchronized boolean shouldDecode(AVFrames frame) {
        if (frame == null) {
            return false;
        }
        if (!recovering) {
            return true;
        }
        CloudVideoRandomAccessFrameDetector.AccessUnitType type = CloudVideoRandomAccessFrameDetector.detect(frame);
        boolean randomAccess = type == CloudVideoRandomAccessFrameDetector.AccessUnitType.INDEPENDENT
                || (type == CloudVideoRandomAccessFrameDetector.AccessUnitType.UNKNOWN && frame.isKeyFrame());
        if (randomAccess) {
            recovering = false;
        }
        return randomAccess;
    }

    public synchronized void onFrameLost(AVFrames frame) {
        recovering = true;
    }

    public synchronized void reset() {
        recovering = false;
    }
}
