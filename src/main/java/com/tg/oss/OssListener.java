package com.tg.oss;

/**
 * What every cloud storage helper does besides downloading.
 */
public interface OssListener {
    /** Releases the storage client. */
    void onDestroy();

    /** Cancels downloads in flight. */
    void onCancelTask();
}
