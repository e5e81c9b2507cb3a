package com.tg.app.listener;

/**
 * Optical zoom of a lens (camera channel).
 */
public interface OnCameraZoomListener {
    /** A zoom command of the given type and value for the channel at index. */
    void onZoom(int type, float value, boolean fromSeekBar, int index);

    /** The zoom moved between border factor and progress. */
    void onZoomChangeState(float borderFactor, float progress, int index);

    /** The zoom is changing to the given progress. */
    void onZoomChanging(float progress, int index);

    /** The lens in use changed at the given factor. */
    void onZoomCameraChanged(boolean changed, float factor, int index);
}
