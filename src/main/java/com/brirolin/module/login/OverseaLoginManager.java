package com.brirolin.module.login;

import android.app.Activity;

import com.tg.appcommon.android.TGLog;

/**
 * Stand-in for the overseas sign-in services (Facebook, Google, LINE), whose SDKs this build does not have:
 * a sign-in request starts nothing and so signs nobody in; a sign-out has nothing to end and finishes at once.
 */
public final class OverseaLoginManager {
    private static final String TAG = "OverseaLoginManager";

    private OverseaLoginManager() {
    }

    public static void loginFacebook(Activity activity, int requestCode) {
        TGLog.i(TAG, "[loginFacebook] no Facebook sign-in in this build");
    }

    public static void loginGoogle(Activity activity, int requestCode) {
        TGLog.i(TAG, "[loginGoogle] no Google sign-in in this build");
    }

    public static void loginLine(Activity activity, int requestCode) {
        TGLog.i(TAG, "[loginLine] no LINE sign-in in this build");
    }

    public static void logoutFacebook(Activity activity, Runnable onFinished) {
        onFinished.run();
    }

    public static void logoutGoogle(Activity activity, Runnable onFinished) {
        onFinished.run();
    }

    public static void logoutLine(Activity activity, Runnable onFinished) {
        onFinished.run();
    }
}
