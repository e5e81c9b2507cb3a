package com.tg.app.listener;

import android.view.View;

/**
 * Clicks on the multi-stream buttons of a player (picture-in-picture, switch stream).
 */
public interface OnMulBtnListener {
    void onClick(View view);
}
