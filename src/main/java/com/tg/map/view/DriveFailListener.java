package com.tg.map.view;

/**
 * A car's drive route could not be loaded.
 */
public interface DriveFailListener {
    void onFail();
}
