package com.welveto.custom.base;

/**
 * An urgent notice for all users, shown above the device list.
 */
public class UrgencyNoticeBean {
    private String urgency_notice;

    public String getUrgency_notice() {
        return urgency_notice;
    }

    public void setUrgency_notice(String urgency_notice) {
        this.urgency_notice = urgency_notice;
    }

    @Override
    public String toString() {
        return "UrgencyNoticeBean{urgency_notice='" + urgency_notice + "'}";
    }
}
