package com.tg.app.oss;

/**
 * The results of a cloud storage download.
 */
public interface OnGetOssResultCallback {
    /** A file arrived; time is the one it was asked for with. */
    void onOssSuccess(byte[] data, long time);

    /** A download failed with the storage's message and code. */
    void onOssFailed(String msg, int errorCode);

    /** The storage client is ready; downloads may start. */
    void onOssInitSuccess();
}
