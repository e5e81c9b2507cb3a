package com.brirolin.base.toolkit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * A short toast from any thread.
 */
public class Tips {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        if (TextUtils.isEmpty(text) || GlobalApplicationContext.application() == null) {
            return;
        }
        MAIN.post(() -> Toast.makeText(GlobalApplicationContext.application(), text, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        if (GlobalApplicationContext.application() != null) {
            show(GlobalApplicationContext.application().getString(resId));
        }
    }
}
