/*
 * Converts a sound-and-light alarm setting to and from its fixed byte layout. The layout is a
 * header of enable, mode, duration and plan count, one byte each, followed by up to five 8-byte
 * time plans. fromByteArray builds a SoundLightAlarmConfig and its SoundLightAlarmPlan entries
 * from the bytes, and toByteArray writes them back into a 44-byte array. Two helpers convert
 * between a seven-character '0'/'1' day selection and a bit mask stored in each plan's weekMask.
 */
package com.tg.app.camera;

import com.tg.appcommon.android.Packet;

/**
 * 44 bytes total: 4-byte config header + up to 5 plans × 8 bytes each.
 */
public final class TciCmdSoundLightAlarm {

    public static final int CONFIG_HEADER_SIZE = 4;
    public static final int PLAN_BYTE_SIZE = 8;
    /**
     * Plans start right after the 4-byte header, so plan i begins at 4 + 8*i; for example, the
     * last plan (i = 4) occupies bytes 36..43.
     */
    public static final int PLAN_DATA_OFFSET = 4;
    public static final int SOUND_LIGHT_FIELD_LIMIT = 6;
    public static final int MAX_ALARM_PLANS = 5;
    public static final int BYTE_SIZE = CONFIG_HEADER_SIZE + PLAN_BYTE_SIZE * MAX_ALARM_PLANS;

    public static final int MODE_OFF = 0;
    public static final int MODE_SOUND = 1;
    public static final int MODE_LIGHT = 2;
    public static final int MODE_SOUND_LIGHT = 3;

    public static final int DURATION_CONTINUOUS = 0;
    public static final int DURATION_10S = 10;
    public static final int DURATION_20S = 20;
    public static final int DURATION_30S = 30;

    public static final class SoundLightAlarmConfig {
        public int enable;
        public int mode;
        public int duration;
        public int planCount;
        public SoundLightAlarmPlan[] plans;

        /**
         * planCount starts at 0 and all five plan slots start null. A plan object is filled in
         * only by parsing or by the caller.
         */
        public SoundLightAlarmConfig() {
            enable = 0;
            mode = MODE_OFF;
            duration = DURATION_CONTINUOUS;
            plans = new SoundLightAlarmPlan[MAX_ALARM_PLANS];
        }

        /**
         * MODE_SOUND_LIGHT counts as both sound and light, so hasSoundMode and hasLightMode are
         * both true for mode 3.
         */
        public boolean hasSoundMode() {
            return mode == MODE_SOUND || mode == MODE_SOUND_LIGHT;
        }

        public boolean hasLightMode() {
            return mode == MODE_LIGHT || mode == MODE_SOUND_LIGHT;
        }

        public boolean hasSoundLightMode() {
            return mode == MODE_SOUND_LIGHT;
        }

        /**
         * Only the exact value 1 counts as enabled; any other nonzero byte reads as disabled.
         */
        public boolean isEnabled() {
            return enable == 1;
        }

        public void setEnabled(boolean enabled) {
            this.enable = enabled ? 1 : 0;
        }

        /**
         * Depends only on planCount, not on the enable flags of the individual plans.
         */
        public boolean isPlanEnabled() {
            return planCount > 0;
        }
    }

    public static final class SoundLightAlarmPlan {
        public int enable;
        public int weekMask;
        public int startHour;
        public int startMin;
        public int endHour;
        public int endMin;
        public int reserved;

        /**
         * A new plan defaults to enabled with every time field 0, and toByteArray writes this
         * default for a null slot.
         */
        public SoundLightAlarmPlan() {
            enable = 1;
        }
    }

    /**
     * A null input, or one shorter than 4 bytes, gives the default config: enable 0, mode off,
     * continuous duration, no plans.
     */
    public static SoundLightAlarmConfig fromByteArray(byte[] buf) {
        SoundLightAlarmConfig config = new SoundLightAlarmConfig();
        if (buf != null && buf.length >= CONFIG_HEADER_SIZE) {
            config.enable = Packet.byteArrayToByte_Little(buf, 0) & 0xFF;
            config.mode = Packet.byteArrayToByte_Little(buf, 1) & 0xFF;
            config.duration = Packet.byteArrayToByte_Little(buf, 2) & 0xFF;
            // The count is capped at five. Only plans whose whole 8 bytes are present are parsed,
            // yet planCount keeps the capped value. For example, a 20-byte input with a count byte
            // of 3 gives (20-4)/8 = 2 parsed plans, planCount 3 and plans[2] null.
            config.planCount = Math.min(Packet.byteArrayToByte_Little(buf, 3) & 0xFF, MAX_ALARM_PLANS);
            int maxAvailable = (buf.length - CONFIG_HEADER_SIZE) / PLAN_BYTE_SIZE;
            int plansToParse = Math.min(config.planCount, maxAvailable);
            for (int i = 0; i < plansToParse; i++) {
                int off = PLAN_DATA_OFFSET + i * PLAN_BYTE_SIZE;
                SoundLightAlarmPlan p = new SoundLightAlarmPlan();
                p.enable = Packet.byteArrayToByte_Little(buf, off) & 0xFF;
                p.weekMask = Packet.byteArrayToByte_Little(buf, off + 1) & 0xFF;
                p.startHour = Packet.byteArrayToByte_Little(buf, off + 2) & 0xFF;
                p.startMin = Packet.byteArrayToByte_Little(buf, off + 3) & 0xFF;
                p.endHour = Packet.byteArrayToByte_Little(buf, off + 4) & 0xFF;
                p.endMin = Packet.byteArrayToByte_Little(buf, off + 5) & 0xFF;
                int reservedLo = Packet.byteArrayToByte_Little(buf, off + 6) & 0xFF;
                int reservedHi = Packet.byteArrayToByte_Little(buf, off + 7) & 0xFF;
                // The reserved field is a little-endian 16-bit value, so the bytes 0x34 then 0x12
                // give 0x1234.
                p.reserved = (reservedHi << 8) | reservedLo;
                config.plans[i] = p;
            }
        }
        return config;
    }

    /**
     * Character i sets bit i, only the first seven characters are read, and only '1' sets a bit.
     * For example, "1010000" gives 1 | 4 = 5; null gives 0.
     */
    public static int selectionsToWeekMask(char[] selections) {
        if (selections == null) {
            return 0;
        }
        int mask = 0;
        for (int i = 0; i < selections.length && i < 7; i++) {
            if (selections[i] == '1') {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /**
     * Always returns seven characters and ignores bits above 6. For example, 5 gives "1010000",
     * which is the inverse of selectionsToWeekMask.
     */
    public static char[] weekMaskToSelections(int weekMask) {
        char[] selections = new char[7];
        for (int i = 0; i < 7; i++) {
            selections[i] = (weekMask & (1 << i)) != 0 ? '1' : '0';
        }
        return selections;
    }

    /**
     * Always returns 44 bytes, all zero for a null config. Plan slots past the count stay zero.
     */
    public static byte[] toByteArray(SoundLightAlarmConfig config) {
        byte[] buf = new byte[BYTE_SIZE];
        if (config == null) {
            return buf;
        }
        int count = Math.min(config.planCount, MAX_ALARM_PLANS);
        buf[0] = (byte) (config.enable & 0xFF);
        buf[1] = (byte) (config.mode & 0xFF);
        buf[2] = (byte) (config.duration & 0xFF);
        buf[3] = (byte) (count & 0xFF);
        // Plans are read from config.plans up to the capped count, so the array must have at least
        // that many slots.
        for (int i = 0; i < count; i++) {
            SoundLightAlarmPlan p = config.plans[i];
            if (p == null) {
                p = new SoundLightAlarmPlan();
            }
            int off = PLAN_DATA_OFFSET + i * PLAN_BYTE_SIZE;
            // Each field keeps only its low 8 bits, so a startHour of 300 is written as 44.
            buf[off] = (byte) (p.enable & 0xFF);
            buf[off + 1] = (byte) (p.weekMask & 0xFF);
            buf[off + 2] = (byte) (p.startHour & 0xFF);
            buf[off + 3] = (byte) (p.startMin & 0xFF);
            buf[off + 4] = (byte) (p.endHour & 0xFF);
            buf[off + 5] = (byte) (p.endMin & 0xFF);
            buf[off + 6] = (byte) (p.reserved & 0xFF);
            buf[off + 7] = (byte) ((p.reserved >> 8) & 0xFF);
        }
        return buf;
    }
}
