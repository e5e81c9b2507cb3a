package com.welveto.custom.base;

/**
 * A guard zone's plan: flag 0 closed, 1 all day, 2 a custom window (start/end "HH:mm" on the days
 * of the week mask, bit 0 first), and the event types it reports.
 */
public class DefenceBean {
    private int flag;
    private int eventMask;
    private String startTime;
    private String endTime;
    private int weekDays;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isClosed() {
        return flag == 0;
    }

    public int getEventMask() {
        return eventMask;
    }

    public void setEventMask(int eventMask) {
        this.eventMask = eventMask;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(int weekDays) {
        this.weekDays = weekDays;
    }
}
