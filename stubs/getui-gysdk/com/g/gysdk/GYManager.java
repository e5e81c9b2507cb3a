// Stand-in for Getui one-click login's GYManager (com.g.gysdk, vendor repository only).
// A plain sign-in stand-in: it never signs anyone in by itself. Init succeeds locally; the
// carrier pre-login and the one-click login need the carrier's gateway, which cannot be reached
// from here, so both report failure and no pre-login result is ever valid.
package com.g.gysdk;

import android.os.Handler;
import android.os.Looper;

public final class GYManager {
    private static final GYManager INSTANCE = new GYManager();
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_NOT_INITIALIZED = -1;
    private static final int CODE_CARRIER_UNREACHABLE = -2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GyPreloginResult emptyPreloginResult = new GyPreloginResult("", "", "");
    private GyConfig config;

    private GYManager() {
    }

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public void init(GyConfig config) {
        synchronized (this) {
            this.config = config;
        }
        if (config.callBack != null) {
            mainHandler.post(() -> config.callBack.onSuccess(new GYResponse(true, CODE_SUCCESS, "init success", null)));
        }
    }

    public void ePreLogin(int timeoutMillis, GyCallBack callBack) {
        mainHandler.post(() -> callBack.onFailed(failure()));
    }

    public GyPreloginResult getPreLoginResult() {
        return emptyPreloginResult;
    }

    public boolean isPreLoginResultValid() {
        return false;
    }

    public void eAccountLogin(EloginActivityParam param, int timeoutMillis, GyCallBack callBack) {
        mainHandler.post(() -> callBack.onFailed(failure()));
    }

    private synchronized GYResponse failure() {
        if (config == null) {
            return new GYResponse(false, CODE_NOT_INITIALIZED, "GYManager is not initialized", null);
        }
        return new GYResponse(false, CODE_CARRIER_UNREACHABLE, "carrier gateway is not reachable", null);
    }
}
