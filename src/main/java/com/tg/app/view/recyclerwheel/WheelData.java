package com.tg.app.view.recyclerwheel;

/**
 * A day on the message date wheel.
 */
public class WheelData {
    /** yyyy-MM-dd. */
    public String date;
    /** The weekday's short name. */
    public String week;
    /** 1 when the day has messages. */
    public int status;
}
