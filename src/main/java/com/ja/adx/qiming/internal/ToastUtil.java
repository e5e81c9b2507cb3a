package com.ja.adx.qiming.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ja.adx.qiming.QiMingADXSDK;

/**
 * Short toasts from any thread, on the SDK's context.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(final String text) {
        final Context context = QiMingADXSDK.getInstance().getContext();
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
