package com.brirolin.core.backend.service.ep;

import android.app.Application;
import android.text.TextUtils;

import app.config.ServerUrlConfig;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.config.BriroLinConfig;

/**
 * Resolves the backend hosts of the current environment into CoreApiUrl. A stored "pre_" override
 * (see ServerUrlConfig) wins; otherwise the test hosts of ServerUrlConfig or the product hosts of
 * BriroLinConfig are used.
 */
public class EnvironmentProxy {
    private static final String TAG = "_EnvironmentProxy_";
    private static final String KEY_CACHED_ENV = "com.brirolin.core.EnvironmentProxy.env";
    private static final String[] OVERRIDE_KEYS = {"pre_sever_url", "pre_sever_open_api_url", "pre_static_url", "pre_websocket_url"};

    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    /**
     * Moves the stored http overrides to https, so debug backends are reached over TLS.
     */
    public static void setDebugHttps(boolean enable) {
        Application app = GlobalApplicationContext.application();
        if (!enable || app == null) {
            return;
        }
        for (String key : OVERRIDE_KEYS) {
            ServerUrlConfig.upgradeToHttps(app, key);
        }
        reset();
    }

    /**
     * The stored overrides belong to the environment that was active when they were saved.
     */
    public static boolean isCachedEnvironmentConfigurationCompatible(Env env) {
        String cached = PreferenceUtil.getString(GlobalApplicationContext.application(), KEY_CACHED_ENV, "");
        return TextUtils.isEmpty(cached) || cached.equals(env.name());
    }

    public static void clearCachedEnvironmentConfiguration() {
        Application app = GlobalApplicationContext.application();
        ServerUrlConfig.clearPreOverrides(app);
        PreferenceUtil.setStringCommit(app, KEY_CACHED_ENV, "");
    }

    public static synchronized void reset() {
        Application app = GlobalApplicationContext.application();
        Env env = Environment.current();
        boolean test = env == Env.TEST;
        CoreApiUrl.TG_HOST = override(app, "pre_sever_url", test ? ServerUrlConfig.TEST_API_URL : BriroLinConfig.init());
        CoreApiUrl.TG_HUB = test ? ServerUrlConfig.TEST_EP_URL : BriroLinConfig.initHub();
        CoreApiUrl.TG_WS = override(app, "pre_websocket_url", test ? ServerUrlConfig.TEST_REG_URL : "");
        CoreApiUrl.TG_UPLOAD_LOG = test ? ServerUrlConfig.TEST_STAT_URL : "";
        initStatic();
        PreferenceUtil.setStringCommit(app, KEY_CACHED_ENV, env.name());
        TGLog.i(TAG, "[reset] env = " + env + ", host = " + CoreApiUrl.TG_HOST + ", debug = " + debug);
    }

    public static void initStatic() {
        Application app = GlobalApplicationContext.application();
        boolean test = Environment.current() == Env.TEST;
        CoreApiUrl.TG_STATIC = override(app, "pre_static_url", test ? ServerUrlConfig.TEST_STATIC_URL : BriroLinConfig.initStatic());
    }

    private static String override(Application app, String key, String fallback) {
        String value = PreferenceUtil.getString(app, key, "");
        return TextUtils.isEmpty(value) ? fallback : value;
    }
}
