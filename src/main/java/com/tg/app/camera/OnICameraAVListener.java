package com.tg.app.camera;

/**
 * The audio/video listener under its older package name.
 */
public interface OnICameraAVListener extends com.tg.data.media.OnICameraAVListener {
}
