package com.brirolin.module.camera.reconnection;

/**
 * Decides whether a lost or failed connection is tried again.
 */
public abstract class ReconnectionStrategy {

    public interface Callback {
        void onNoMoreRetry();

        void onRetry();
    }

    protected Callback callback;
    protected boolean enable = true;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    /** A connection attempt failed or dropped: runs reconnect, or reports that it gives up. */
    public final void onConnectionFailed(Runnable reconnect) {
        if (!enable) {
            return;
        }
        if (shouldRetry()) {
            if (callback != null) {
                callback.onRetry();
            }
            reconnect.run();
        } else if (callback != null) {
            callback.onNoMoreRetry();
        }
    }

    /** The connection is up again. */
    public abstract void reset();

    protected abstract boolean shouldRetry();
}
