package cn.evvitra.ad.topon.adapter;

import java.util.Map;

/**
 * The placement-id reader under the name the splash, banner and reward adapters use.
 */
public final class SlotIdExtractor {
    private SlotIdExtractor() {
    }

    public static String extractSlotId(Map<String, Object> serverExtra) {
        return SlotIdUtil.getSlotId(serverExtra);
    }
}
