package com.welveto.custom.app;

/**
 * Told when the user's login state changes (e.g. logged out by the server).
 */
public interface AppLoginStatusChangeListener {
    void onLoginStatusChange(int loginStatus);
}
