package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * AI guard settings: on or off, the daily start and end time, and the reporting interval in hours
 * up to maxInterval.
 */
public class AIGuardDataBean {
    @SerializedName("switch")
    public int mSwitch;
    public String start;
    public String end;
    public int interval;
    public int maxInterval;
}
