/*
 * An AVFrames subclass that keeps its own times value, settable through setTimes.
 * isCloudPlayUpdateFromCloudData and isPlayerReset always return false, and isUpdatedIfNoKeyFrame
 * always returns true.
 */
package com.tg.app.bean;

import com.tg.data.http.entity.AVFrames;

public class LampAVFrames extends AVFrames {

    private long times;

    public LampAVFrames(int length, byte[] data, long pts) {
        super(length, data, pts);
    }

    @Override
    public long getTimes() {
        return times;
    }

    @Override
    public void setTimes(long times) {
        this.times = times;
    }

    @Override
    public boolean isCloudPlayUpdateFromCloudData() {
        return false;
    }

    @Override
    public boolean isPlayerReset() {
        return false;
    }

    @Override
    public boolean isUpdatedIfNoKeyFrame() {
        return true;
    }
}
