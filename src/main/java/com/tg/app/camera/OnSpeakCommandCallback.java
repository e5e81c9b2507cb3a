package com.tg.app.camera;

public interface OnSpeakCommandCallback {
    void onSuccess();

    void onNotAllowed();
}
