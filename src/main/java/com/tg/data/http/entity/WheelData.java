package com.tg.data.http.entity;

/**
 * A day of the playback date wheel: its date, weekday label and recording status.
 */
public class WheelData {
    public String date;
    public String week;
    public int status;
}
