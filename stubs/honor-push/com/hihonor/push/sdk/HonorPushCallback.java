// Stand-in for Honor Push's HonorPushCallback (com.hihonor.mcs:push, not served by Maven Central).
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
