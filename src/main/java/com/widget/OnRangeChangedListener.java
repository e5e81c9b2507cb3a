package com.widget;

/**
 * Told when a RangeSeekBar's value changes, and when a drag starts and ends.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    default void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    default void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    /** Lets the listener adjust (for example snap) a dragged value before it is shown. */
    default float onModifyProgress(float progress) {
        return progress;
    }
}
