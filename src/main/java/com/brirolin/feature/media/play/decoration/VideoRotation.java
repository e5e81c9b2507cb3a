package com.brirolin.feature.media.play.decoration;

import com.tg.data.bean.DeviceFeature;

/**
 * The rotation, in degrees, that a device's abilities ask the player to apply to its video.
 */
public final class VideoRotation {

    private VideoRotation() {
    }

    /**
     * 0, 90, 180 or 270; 0 when the abilities name no rotation.
     */
    public static int getRotation(String abilities) {
        return DeviceFeature.getRotation(abilities);
    }
}
