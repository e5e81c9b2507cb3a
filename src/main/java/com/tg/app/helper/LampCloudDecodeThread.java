/*
 * Extends CloudDecodeThread so that every queued data chunk has a matching long in beginTimes.
 * addData and clearData keep that queue in step with the inherited dataQueue. Frames are built as
 * LampAVFrames whose times include that value, and getFirstFramesBeginTime blocks until a queued
 * value is available.
 */
package com.tg.app.helper;

import com.tg.app.bean.LampAVFrames;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.CloudDecodeThread;

import java.util.concurrent.LinkedBlockingQueue;

public class LampCloudDecodeThread extends CloudDecodeThread {
    public final LinkedBlockingQueue<Long> beginTimes = new LinkedBlockingQueue<>();

    @Override
    public AVFrames createAVFrames(int type, byte[] data, long timeStamp, long dataLength) {
        AVFrames avFrames = new LampAVFrames(type, data, timeStamp);
        avFrames.setTimes(timeStamp + dataLength - firstAVFramesTimeStamp);
        return avFrames;
    }

    @Override
    public void addData(byte[] data, long dataLength) {
        dataQueue.offer(data);
        beginTimes.offer(dataLength);
    }

    @Override
    public void clearData() {
        dataQueue.clear();
        beginTimes.clear();
    }

    @Override
    public long getFirstFramesBeginTime() {
        // take() waits for the next value from addData. If the thread is interrupted, the parent's
        // begin time is returned instead.
        try {
            return beginTimes.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return super.getFirstFramesBeginTime();
    }
}
