/*
 * Lazily created single holder for a machine id; machineId stays null until initMachineId is
 * called.
 */
package com.ja.adx.qiming.config;

public class AdConfig {
    public String machineId;
    public static volatile AdConfig instance;

    public static AdConfig getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronised first check see a
        // fully built instance.
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    public String getMachineId() {
        return machineId;
    }

    public void initMachineId(String machineId) {
        this.machineId = machineId;
    }
}
