/*
 * Holds fixed test-environment base URLs and helpers that read and rewrite URL strings kept in app
 * preferences through PreferenceUtil. upgradeToHttps reads one stored value and writes it back
 * with the https scheme when it uses plain http. clearPreOverrides blanks a fixed set of override
 * keys, and both helpers write through saveString.
 */
package app.config;

import android.app.Application;
import android.text.TextUtils;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.ep.Env;

public final class ServerUrlConfig {

    /**
     * Test base URLs: the registration URL alone carries a socket.io path, and the others end at
     * the host root with a trailing slash.
     */
    public static final String TEST_OPEN_API_URL = "https://openapi-test.vendor.example/";
    public static final String TEST_API_URL = "https://api-test.vendor.example/";
    public static final String TEST_STAT_URL = "https://stat-test.vendor.example/";
    public static final String TEST_EP_URL = "https://ep-test.vendor.example/";
    public static final String TEST_STATIC_URL = "https://static-test.vendor.example/";
    public static final String TEST_REG_URL = "https://reg-test.vendor.example/socket.io/";

    public static void upgradeToHttps(Application context, String key) {
        String url = PreferenceUtil.getString(context, key, "");
        // Empty values and values on any other scheme, https included, are left as they are, so a
        // second call writes nothing.
        if (TextUtils.isEmpty(url) || !url.startsWith("http://")) {
            return;
        }
        saveString(context, key, "https://" + url.substring("http://".length()));
    }

    public static void saveString(Application context, String key, String value) {
        PreferenceUtil.setStringCommit(context, key, value);
    }

    public static void clearPreOverrides(Application context) {
        // Each of the five override keys is overwritten with an empty string rather than removed.
        saveString(context, "pre_sever_url", "");
        saveString(context, "pre_sever_open_api_url", "");
        saveString(context, "pre_static_url", "");
        saveString(context, "pre_websocket_url", "");
        saveString(context, "pre_ep_region", "");
    }

    public static void applyEnv(Application context, Env env) {
    }

    public static void resetEnv(Application context, Env env) {
    }
}
