/*
 * Immutable pair of a start and an end long value, with no check on their order.
 */
package com.tg.app.camera;

public final class TimeRange2 {
    public final long startTime;
    public final long endTime;

    public TimeRange2(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
