package cn.evvitra.ad.topon.adapter;

import java.util.Map;

/**
 * Reads the Evvitra placement id that TopOn puts in an adapter's server extras.
 */
public final class SlotIdUtil {
    private SlotIdUtil() {
    }

    /** The "slot_id" extra as text, or "" when absent. */
    public static String getSlotId(Map<String, Object> serverExtra) {
        if (serverExtra == null) {
            return "";
        }
        Object value = serverExtra.get("slot_id");
        return value == null ? "" : String.valueOf(value).trim();
    }
}
