/*
 * Brings up an advertising SDK for rewarded video, reaching most of the classes involved by name
 * through reflection at run time. configure stores a reward video id and clears the init flag.
 * ensureInitialized then checks under initLock that a reward ad class loads, accepts an SDK that
 * already reports itself initialized, or else runs its initializer with an app id and key read
 * from another class, and it throws if none of this succeeds. A debug mock mode skips all of it.
 * Shared state lives in static volatile fields, and getEffectiveRewardVideoId prefers the override
 * id over the configured one.
 */
package app.raldavo.reward;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdevex.icam.feat.advert.AdInitChecker;
import com.ixdevex.icam.feat.advert.AdvertSdkConfig;
import com.tg.raldavo.RewardAdDebugConfig;

public final class AdvertSdkBridge {

    /**
     * These names are resolved with Class.forName, so a renamed class shows up as a caught
     * reflection failure or an IllegalStateException, not as a build error.
     */
    public static final String TOPON_INIT_PARAMS_CLASS =
            "com.ixdevex.icam.feat.advert_topon.TopOnInitParameters";
    public static final String TOPON_INITIALIZER_CLASS =
            "com.ixdevex.icam.feat.advert_topon.TopOnAdvertInitializer";
    public static final String ADVERT_SDK_CONFIG_CLASS =
            "com.ixdevex.icam.feat.advert.AdvertSdkConfig";
    public static final String ADVERT_INIT_CHECKER_CLASS =
            "com.ixdevex.icam.feat.advert.AdInitChecker";
    public static final String ADVERT_INITIALIZER_CLASS =
            "com.ixdevex.icam.feat.launch.AdvertSdkInitializer";
    /**
     * The two names are alternatives: checkRewardSdkClasses stops at the first one that loads, so
     * either layout is enough.
     */
    public static final String[] REWARD_AD_CLASS_NAMES = new String[]{
            "com.anythink.rewardvideo.api.ATRewardVideoAd",
            "com.secmtp.sdk.rewardvideo.api.ATRewardVideoAd"
    };

    /**
     * Guards the second sdkInitialized check and the whole initialization attempt, so two threads
     * cannot run the initializer at once.
     */
    public static final Object initLock = new Object();
    /**
     * Volatile so the unlocked fast-path read in ensureInitialized sees a true written by another
     * thread. configure resets it to false, which forces the next ensureInitialized to run its
     * checks again.
     */
    public static volatile boolean sdkInitialized;
    /**
     * Takes precedence in getEffectiveRewardVideoId, and configure clears it to null.
     */
    @Nullable
    public static volatile String overrideRewardVideoId;
    @Nullable
    public static volatile String rewardVideoId;

    /**
     * The api key is only trimmed and masked for the log line and is not kept in any field. The
     * dropped override and the false flag make the next ensureInitialized repeat its checks.
     */
    public static void configure(@Nullable String apiKey, @Nullable String rewardVideo) {
        String effectiveApiKey = trimToNull(apiKey);
        overrideRewardVideoId = null;
        rewardVideoId = trimToNull(rewardVideo);
        sdkInitialized = false;
        RaldavoLog.logInfo("configure called, ignoredApiKey="
                + RaldavoLog.maskSecret(effectiveApiKey)
                + ", rewardVideoId="
                + RaldavoLog.maskSecret(rewardVideoId)
                + ", effectiveRewardVideoId="
                + RaldavoLog.maskSecret("YOUR_REWARD_VIDEO_ID"));
    }

    /**
     * Double-checked initialization: a cheap unlocked read comes first, then a recheck under
     * initLock, because another thread may have finished initializing while this one waited.
     */
    public static void ensureInitialized(@NonNull Context context) {
        // Mock mode sets the flag without touching any SDK class, so a later call with mock mode
        // off still returns early until configure resets the flag.
        if (RewardAdDebugConfig.isVideoMockEnabled()) {
            sdkInitialized = true;
            RaldavoLog.logDebug("ensureInitialized skipped, reward video mock enabled");
            return;
        }
        if (sdkInitialized) {
            RaldavoLog.logDebug("ensureInitialized skipped, sdk already initialized");
            return;
        }
        synchronized (initLock) {
            if (sdkInitialized) {
                RaldavoLog.logDebug("ensureInitialized skipped inside lock, sdk already initialized");
                return;
            }
            // Throws IllegalStateException out of the lock when no reward class loads, before any
            // init attempt.
            checkRewardSdkClasses();
            // An SDK already brought up elsewhere is accepted without running the initializer.
            if (isTopOnSdkInitialized()) {
                sdkInitialized = true;
                RaldavoLog.logInfo("TopOn sdk already initialized");
                return;
            }
            if (initTopOnViaFallback(context.getApplicationContext())) {
                sdkInitialized = true;
                RaldavoLog.logInfo("TopOn sdk initialized through fallback bridge");
                return;
            }
            // Every failing path leaves sdkInitialized false, so a later call retries from the
            // start.
            RaldavoLog.logError("ensureInitialized failed, TopOn sdk is unavailable");
            throw new IllegalStateException("TopOn SDK is not initialized");
        }
    }

    /**
     * Returns the override when it is non-empty and the configured id otherwise. For example, a
     * null override and a configured "abc" give "abc", and both empty give null.
     */
    @Nullable
    public static String getEffectiveRewardVideoId() {
        String current = trimToNull(overrideRewardVideoId);
        if (current != null) {
            return current;
        }
        // The configured rewardVideoId is used as a fallback.
        return trimToNull(rewardVideoId);
    }

    /**
     * Returns true only when the init call completes and the SDK's own init flag then reads true.
     * A missing app id or key, or any reflection or invocation exception, gives false after
     * logging.
     */
    public static boolean initTopOnViaFallback(@NonNull Context context) {
        try {
            Class<?> initializerClass = Class.forName(TOPON_INITIALIZER_CLASS);
            Object initializer = initializerClass.getDeclaredConstructor().newInstance();
            String appId = readAdvertInitializerString("getTopOnAppId");
            String appKey = readAdvertInitializerString("getTopOnAppKey");
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                RaldavoLog.logWarn("TopOn init skipped, AdvertSdkInitializer appId/appKey missing");
                return false;
            }
            RaldavoLog.logInfo("initializing TopOn with AdvertSdkInitializer credentials, appId="
                    + RaldavoLog.maskSecret(appId));
            Object config = createAdvertSdkConfig(AdvertSdkConfig.class);
            // The signature must match exactly, with AdInitChecker as the fifth parameter, or
            // getMethod throws NoSuchMethodException, which is caught below.
            java.lang.reflect.Method init = initializerClass.getMethod(
                    "init",
                    Context.class,
                    AdvertSdkConfig.class,
                    String.class,
                    String.class,
                    AdInitChecker.class
            );
            // No AdInitChecker is passed.
            init.invoke(initializer, context, config, appId, appKey, null);
            // The invoke result is ignored and success is judged by reading the init flag again,
            // so an init that returns without setting the flag still counts as a failure.
            return isTopOnSdkInitialized();
        } catch (Exception e) {
            RaldavoLog.logException("fallback TopOn init failed", e);
            return false;
        }
    }

    /**
     * Calls the named public static no-arg method with a null target and trims its String result.
     * A non-String result, null included, gives null, and any reflective failure gives null after
     * a warning.
     */
    @Nullable
    public static String readAdvertInitializerString(@NonNull String methodName) {
        try {
            Class<?> initializerClass = Class.forName(ADVERT_INITIALIZER_CLASS);
            java.lang.reflect.Method method = initializerClass.getMethod(methodName);
            Object result = method.invoke(null);
            if (result instanceof String) {
                return trimToNull((String) result);
            }
            return null;
        } catch (Exception e) {
            RaldavoLog.logWarn("AdvertSdkInitializer " + methodName + " unavailable: " + e.getMessage());
            return null;
        }
    }

    @NonNull
    public static String defaultRewardVideoId() {
        String defaultId = "YOUR_REWARD_VIDEO_ID";
        RaldavoLog.logDebug("using default rewardVideoId=" + RaldavoLog.maskSecret(defaultId));
        return defaultId;
    }

    /**
     * Only null and zero-length input map to null, while whitespace-only input trims to an empty
     * string: "  " gives "", not null.
     */
    @Nullable
    public static String trimToNull(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value.trim();
    }

    /**
     * Reads a static initSdk flag, first as a public field and, when no such field exists, through
     * a static getInitSdk getter. Anything but Boolean true, or any failure such as a missing
     * class, yields false.
     */
    public static boolean isTopOnSdkInitialized() {
        try {
            Class<?> initParamsClass = Class.forName(TOPON_INIT_PARAMS_CLASS);
            try {
                Object value = initParamsClass.getField("initSdk").get(null);
                return value instanceof Boolean && (Boolean) value;
            } catch (NoSuchFieldException ignored) {
                java.lang.reflect.Method method = initParamsClass.getMethod("getInitSdk");
                Object value = method.invoke(null);
                return value instanceof Boolean && (Boolean) value;
            }
        } catch (Exception e) {
            RaldavoLog.logWarn("TopOn init state unavailable: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns at the first class name that loads, and throws IllegalStateException only after
     * every name has failed with ClassNotFoundException.
     */
    public static void checkRewardSdkClasses() {
        for (String className : REWARD_AD_CLASS_NAMES) {
            try {
                Class.forName(className);
                RaldavoLog.logDebug("TopOn reward class detected: " + className);
                return;
            } catch (ClassNotFoundException ignored) {
                // Try the next class name.
            }
        }
        throw new IllegalStateException("TopOn reward SDK classes are missing");
    }

    /**
     * Prefers a (boolean, Boolean) constructor called with true and false, and falls back to a
     * single boolean constructor with true only when the first does not exist. Any other
     * constructor failure propagates to the caller.
     */
    @Nullable
    public static Object createAdvertSdkConfig(@NonNull Class<?> advertSdkConfigClass) throws Exception {
        try {
            return advertSdkConfigClass.getConstructor(boolean.class, Boolean.class)
                    .newInstance(Boolean.TRUE, Boolean.FALSE);
        } catch (NoSuchMethodException ignored) {
            return advertSdkConfigClass.getConstructor(boolean.class).newInstance(Boolean.TRUE);
        }
    }
}
