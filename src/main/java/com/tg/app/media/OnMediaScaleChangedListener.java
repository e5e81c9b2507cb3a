package com.tg.app.media;

public interface OnMediaScaleChangedListener {

    void onMediaScaleChanged();

}
