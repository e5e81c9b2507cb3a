package com.welveto.custom.oss;

/**
 * Results of a cloud storage (OSS) download: the client is ready, a file arrived (with its time or
 * index), it failed with a code, or another error happened.
 */
public interface OnGetOssResultCallback {
    void onOssInitSuccess();

    void onOssSuccess(byte[] data, long time);

    void onOssFailed(String message, int errorCode);

    default void onOssOtherError(String message) {
    }
}
