package com.brirolin.base.toolkit;

import android.app.Application;

/**
 * Holds the process's Application, set once by the application class at start.
 */
public class GlobalApplicationContext {
    private static volatile Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application application() {
        return sApplication;
    }
}
