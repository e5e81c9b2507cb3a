package com.tg.data.bean;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The AI abilities a device names in its Cap-AI feature (or the ai_abilities of its basic info):
 * a list of ability names, comma separated or as a JSON array, compared without case.
 */
public class DeviceCapAIs {
    public static final String TUMBLE = "tumble";
    public static final String SITTING_POSITION = "sitting";
    public static final String BODY_TRACKING = "bodytrack";
    public static final String BODY_TRACK_NEW = "bodytrack2";
    public static final String TRACKING_CLOSEUP = "closeup";
    public static final String BODY_DETECTION_FRAME = "bodyframe";

    private final Set<String> abilities = new HashSet<>();

    public DeviceCapAIs(String capAI) {
        if (TextUtils.isEmpty(capAI)) {
            return;
        }
        String list = capAI.replace("[", "").replace("]", "").replace("\"", "");
        for (String part : list.split("[,;|\\s]+")) {
            if (!part.isEmpty()) {
                abilities.add(part.toLowerCase(Locale.ROOT));
            }
        }
    }

    public boolean isSupport(String ability) {
        return abilities.contains(ability);
    }

    public boolean isSupportTumble() {
        return isSupport(TUMBLE);
    }

    public boolean isSupportSittingPosition() {
        return isSupport(SITTING_POSITION);
    }

    public boolean isSupportBodyTracking() {
        return isSupport(BODY_TRACKING) || isSupport(BODY_TRACK_NEW);
    }

    public boolean isSupportBodyTrackNew() {
        return isSupport(BODY_TRACK_NEW);
    }

    public boolean isSupportTrackingCloseup() {
        return isSupport(TRACKING_CLOSEUP);
    }

    public boolean isSupportBodyDetectionFrame() {
        return isSupport(BODY_DETECTION_FRAME);
    }
}
