/*
 * Immutable pair of a long timestamp and an int type.
 */
package com.tg.app.camera;

public final class TimedCommand {
    public final long timestamp;
    public final int type;

    public TimedCommand(long timestamp, int type) {
        this.timestamp = timestamp;
        this.type = type;
    }
}
