/*
 * Runs a timeout on the UI thread. executeOnUiThreadDelayed resets the status to idle, removes any
 * earlier pending task and schedules a new one. When it fires, if setSuccess has not been called,
 * the status becomes failed and the listener runs.
 */
package com.tg.appcommon.android;

import com.brirolin.base.toolkit.TGThreadPool;

public class OnUiThreadDelayedStatusHelper {
    public static final int STATUS_IDLE = 0; //空闲状态
    public static final int STATUS_SUCCESS = 1; //完成
    public static final int STATUS_FAILED = 2;  //超时
    public int status = STATUS_IDLE;
    private Runnable delayedTask;

    public void executeOnUiThreadDelayed(OnDelayedStatusListener delayedListener, long delayMillis) {
        this.init();
        TGThreadPool.getMainHandler().removeCallbacks(delayedTask);
        TGThreadPool.executeOnUiThreadDelayed(delayedTask = new Runnable() {
            @Override
            public void run() {
                if (getStatus() == STATUS_IDLE) {
                    setStatus(STATUS_FAILED);
                    if (delayedListener != null) {
                        delayedListener.doDelayedOnUiThread();
                    }
                }
            }
        }, delayMillis);
    }

    /**
     * Only resets the status. A task already scheduled still fires and reports failure if nothing
     * sets success before it.
     */
    public void init() {
        this.setStatus(STATUS_IDLE);
    }

    public boolean isFailed() {
        return this.getStatus() == STATUS_FAILED;
    }

    public void setSuccess() {
        this.setStatus(STATUS_SUCCESS);
    }

    private void setStatus(int status) {
        this.status = status;
    }

    private int getStatus() {
        return status;
    }

    public interface OnDelayedStatusListener {
        void doDelayedOnUiThread();
    }
}
