/*
 * Callback interface with one method that takes no arguments.
 */
package com.tg.data.media;

public interface OnMediaScaleChangedListener {

    void onMediaScaleChanged();

}
