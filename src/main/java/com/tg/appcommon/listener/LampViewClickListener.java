package com.tg.appcommon.listener;

import android.view.View;

/**
 * Click callbacks of the yard-lamp controls: a control click, whether the lamp is connected, and
 * the request to open the lamp service page.
 */
public interface LampViewClickListener extends View.OnClickListener {
    boolean isConnected();

    void openService();
}
