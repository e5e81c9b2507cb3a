package com.tg.app.activity.device.ui.cameraview;

/**
 * Clicks on the bottom control bar of a live or playback screen.
 */
public interface OnBottomControlViewListener {
    void onScreenshotClick();

    void onScreencapClick();

    void onQualityClick();
}
