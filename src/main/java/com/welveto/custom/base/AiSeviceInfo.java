package com.welveto.custom.base;

/**
 * The AI or SIM-data service of a device: level, expiry (seconds), whether it is the free plan,
 * and the cloud days it keeps.
 */
public class AiSeviceInfo {
    public String level;
    public long expiration_time;
    public int is_free;
    public int save_days;

    public boolean isFree() {
        return is_free == 1;
    }

    /** A SIM plan that includes cloud recording. */
    public boolean isSimCloud() {
        return save_days > 0;
    }
}
