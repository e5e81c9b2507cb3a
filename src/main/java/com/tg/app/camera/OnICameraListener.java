package com.tg.app.camera;

/**
 * The camera listener under its older package name.
 */
public interface OnICameraListener extends com.tg.data.media.OnICameraListener {
}
