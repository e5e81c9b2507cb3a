// Stand-in for NetEase Yidun captcha's Captcha (io.github.yidun:captcha, not served by Maven
// Central). A plain sign-in stand-in: the captcha is checked by the Yidun service, which cannot be
// reached from here, so validation never passes and the listener hears onError.
package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;

public class Captcha {
    private static final Captcha INSTANCE = new Captcha();
    private static final int ERROR_NOT_INITIALIZED = -1;
    private static final int ERROR_SERVICE_UNREACHABLE = -2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public synchronized void init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
    }

    public void validate() {
        CaptchaConfiguration current;
        synchronized (this) {
            current = configuration;
        }
        if (current == null || current.listener == null) {
            return;
        }
        int code = current.captchaId == null ? ERROR_NOT_INITIALIZED : ERROR_SERVICE_UNREACHABLE;
        String msg = current.captchaId == null
                ? "captcha id is missing"
                : "captcha service is not reachable";
        mainHandler.post(() -> current.listener.onError(code, msg));
    }

    public enum CloseType {
        USER_CLOSE
    }
}
