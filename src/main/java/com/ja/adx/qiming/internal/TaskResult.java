package com.ja.adx.qiming.internal;

/**
 * What a {@link TaskRunner} job found: the bytes of the package's APK already on disk.
 */
public class TaskResult {
    public final long size;

    public TaskResult(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
