package com.tg.app.bean;

import com.tg.data.http.entity.AVFrames;

/**
 * A frame of a time-lapse recording. standardUtcTime and standardRelativeTime pair a frame
 * timestamp with the UTC time it stands for, so the UTC time of every later frame follows from
 * its own timestamp.
 */
public class TimeLapseAVFrames extends AVFrames {
    public long standardUtcTime;
    public long standardRelativeTime;

    public TimeLapseAVFrames(int flags, byte[] data, long timestamp) {
        super(flags, data, timestamp);
    }
}
