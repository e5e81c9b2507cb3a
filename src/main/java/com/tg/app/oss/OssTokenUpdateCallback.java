package com.tg.app.oss;

/**
 * Asks for a fresh storage access token, after the storage refused the current one.
 */
public interface OssTokenUpdateCallback {
    void onTokenUpdate();
}
