package com.tg.push;

/**
 * The result of registering with a push channel: the push id, or the channel's error.
 */
public interface TGCommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
