package com.tg.network.socket.detection.task;

/**
 * Progress of a network diagnosis; all calls arrive on the main thread.
 */
public interface TaskCallBack {
    void onUpdated(String log);

    void onFinish(String log);

    void onFailed(Exception e);
}
