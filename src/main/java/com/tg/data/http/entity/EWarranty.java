package com.tg.data.http.entity;

/**
 * A device's electronic warranty: when it started and ends, and its status (1 and 2 are in force).
 */
public class EWarranty {
    private String activeTime;
    private String expiredTime;
    private int warrantyStatus;

    public String getActiveTime() {
        return activeTime;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public int getWarrantyStatus() {
        return warrantyStatus;
    }
}
