package com.tg.app.listener;

/**
 * Gestures on a zoomable player view.
 */
public interface OnZoomViewListener {
    /** The pinch scale changed to the given factor. */
    void onScale(float scale);

    /** A single tap; the flag is the caller's state at the tap. */
    void onSingleClick(boolean status);

    /** A double tap on the given player; true when the tap was handled. */
    boolean onDoubleClick(int index);
}
