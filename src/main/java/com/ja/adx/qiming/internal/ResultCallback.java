package com.ja.adx.qiming.internal;

/**
 * Hears back from a {@link TaskRunner} job: its result, or that it failed.
 */
public interface ResultCallback {
    void onResult(Object result);

    void onError();
}
