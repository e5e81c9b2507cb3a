package com.brirolin.module.add.guide;

/**
 * The user finished resetting the device for access point binding, or asked how to.
 */
public interface OnApResetFinishListener {
    void onFinishSetting();

    void onHowToResetClick();
}
