/*
 * Drives a rewarded-video SDK only through reflection. loadAd resolves the ad and listener classes
 * from candidate names and builds the ad for a placement. It then attaches local extras and a
 * dynamic-proxy listener and calls load(). SDK callbacks reach ListenerInvocationHandler, which
 * maps them by method name onto the RewardAdListener held in listener. showAd, reloadAd and
 * isAdReady work on the adObject that loadAd creates, so loadAd must run first. With the video
 * mock enabled, loadAd, reloadAd, showAd and isAdReady skip the SDK; the first three post
 * synthetic events to the main thread.
 */
package com.tg.raldavo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import app.raldavo.reward.RaldavoLog;

public final class TopOnRewardBridge {

    // Candidate SDK class names, tried in order.
    public static final String[] AD_CLASS_NAMES = {
            "com.anythink.rewardvideo.api.ATRewardVideoAd",
            "com.secmtp.sdk.rewardvideo.api.ATRewardVideoAd"
    };
    /**
     * Resolved separately from AD_CLASS_NAMES by its own loadFirstAvailableClass call.
     */
    public static final String[] LISTENER_CLASS_NAMES = {
            "com.anythink.rewardvideo.api.ATRewardVideoListener",
            "com.secmtp.sdk.rewardvideo.api.ATRewardVideoListener"
    };
    /**
     * Nested key-constant class whose USER_ID and USER_CUSTOM_DATA fields supply the map keys in
     * buildLocalExtra.
     */
    public static final String[] AD_CONST_CLASS_NAMES = {
            "com.anythink.core.api.ATAdConst$KEY",
            "com.secmtp.sdk.core.api.ATAdConst$KEY"
    };
    /**
     * Mock events are posted here, so they reach the listener later on the main thread rather than
     * inside the calling method.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * App-facing events; ListenerInvocationHandler translates SDK callbacks into these, and the
     * mock path calls them directly.
     */
    public interface RewardAdListener {
        void onAdLoaded();
        void onAdFailed(@Nullable String errorMessage);
        void onAdClicked();
        void onAdShow();
        void onReward();
        void onAdClosed();
        void onAdCompleted();
        void onAdPlayFailed(@Nullable String errorMessage);
    }

    /**
     * Reflected SDK ad instance; while null, showAd and reloadAd throw and isAdReady returns false
     * outside mock mode.
     */
    @Nullable
    public Object adObject;
    @Nullable
    public Object adListenerProxy;
    /**
     * release does not clear this, so events delivered after release still reach the last
     * listener.
     */
    @Nullable
    public RewardAdListener listener;

    /**
     * Drops the references only; no method is called on the SDK object.
     */
    public void release() {
        adObject = null;
        adListenerProxy = null;
    }

    /**
     * A reflection failure or a non-Boolean result counts as not ready.
     */
    public boolean isAdReady() {
        if (RewardAdDebugConfig.isVideoMockEnabled()) {
            return true;
        }
        if (adObject == null) {
            return false;
        }
        try {
            Method method = adObject.getClass().getMethod("isAdReady");
            Object result = method.invoke(adObject);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception exception) {
            RaldavoLog.logException("TopOnRewardVideoBridge.isReady failed", exception);
            return false;
        }
    }

    public void loadAd(@NonNull Activity activity,
                       @Nullable String placementId,
                       @Nullable RewardAdListener rewardAdListener) throws Exception {
        // Stored before the mock check so that both mock and real callbacks find it.
        listener = rewardAdListener;
        if (RewardAdDebugConfig.isVideoMockEnabled()) {
            MAIN_HANDLER.post(this::notifyMockLoaded);
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            throw new IllegalArgumentException("TopOn reward placement is missing");
        }
        // Clears any earlier ad and proxy so a repeated loadAd starts from scratch.
        release();
        // Throws ClassNotFoundException when no candidate is present; RewardVideoActivity catches
        // it and finishes with that message.
        Class<?> adClass = loadFirstAvailableClass(AD_CLASS_NAMES);
        Class<?> listenerClass = loadFirstAvailableClass(LISTENER_CLASS_NAMES);

        // Needs a public (Context, String) constructor; the activity is passed as the context.
        Constructor<?> constructor = adClass.getConstructor(Context.class, String.class);
        adObject = constructor.newInstance(activity, placementId);

        // Extras are set before load() so they apply to this request; buildLocalExtra may return
        // an empty map.
        Method setLocalExtra = adClass.getMethod("setLocalExtra", Map.class);
        setLocalExtra.invoke(adObject, buildLocalExtra(activity));

        // The SDK listener interface is implemented through a dynamic proxy.
        adListenerProxy = Proxy.newProxyInstance(
                listenerClass.getClassLoader(),
                new Class<?>[]{listenerClass},
                new ListenerInvocationHandler());

        // setAdListener is looked up by the exact listener type resolved above.
        Method setAdListener = adClass.getMethod("setAdListener", listenerClass);
        setAdListener.invoke(adObject, adListenerProxy);

        Method load = adClass.getMethod("load");
        load.invoke(adObject);
    }

    /**
     * Loads again on the existing ad object and proxy; in mock mode it posts onAdLoaded instead.
     */
    public void reloadAd() throws Exception {
        if (RewardAdDebugConfig.isVideoMockEnabled()) {
            MAIN_HANDLER.post(this::notifyLoaded);
            return;
        }
        if (adObject == null) {
            throw new IllegalStateException("TopOn reward ad is not initialized");
        }
        Method load = adObject.getClass().getMethod("load");
        load.invoke(adObject);
    }

    /**
     * In mock mode a full view sequence is posted instead of calling the SDK.
     */
    public void showAd(@NonNull Activity activity) throws Exception {
        if (RewardAdDebugConfig.isVideoMockEnabled()) {
            postMockReward();
            return;
        }
        if (adObject == null) {
            throw new IllegalStateException("TopOn reward ad is not loaded");
        }
        Method show = adObject.getClass().getMethod("show", Activity.class);
        show.invoke(adObject, activity);
    }

    @NonNull
    public static Class<?> loadFirstAvailableClass(@NonNull String[] classNames) throws ClassNotFoundException {
        ClassNotFoundException lastException = null;
        for (String className : classNames) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException exception) {
                lastException = exception;
            }
        }
        if (lastException != null) {
            throw lastException;
        }
        throw new ClassNotFoundException("TopOn reward classes not found");
    }

    @NonNull
    public final Map<String, Object> buildLocalExtra(@NonNull Context context) {
        Map<String, Object> map = new HashMap<>();
        try {
            Class<?> keyClass = loadFirstAvailableClass(AD_CONST_CLASS_NAMES);
            Object userIdKey = keyClass.getField("USER_ID").get(null);
            Object userDataKey = keyClass.getField("USER_CUSTOM_DATA").get(null);

            String packageName = context.getPackageName();
            if (userIdKey instanceof String) {
                map.put((String) userIdKey, packageName);
            }
            if (userDataKey instanceof String) {
                map.put((String) userDataKey, "raldavo_reward");
            }
        } catch (Exception exception) {
            RaldavoLog.logWarn("TopOnRewardVideoBridge.buildLocalExtra fallback: " + exception.getMessage());
        }
        return map;
    }

    @Nullable
    public static String toErrorText(@Nullable Object error) {
        if (error == null) {
            return null;
        }
        String fullErrorInfo = invokeStringGetter(error, "getFullErrorInfo");
        if (!TextUtils.isEmpty(fullErrorInfo)) {
            return fullErrorInfo;
        }
        String desc = invokeStringGetter(error, "getDesc");
        if (!TextUtils.isEmpty(desc)) {
            return desc;
        }
        return invokeStringGetter(error, "toString");
    }

    @Nullable
    public static String invokeStringGetter(@NonNull Object target, @NonNull String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object result = method.invoke(target);
            if (result instanceof String) {
                return trimOrNull((String) result);
            }
        } catch (Exception ignored) {
            // Ignore reflection failures and fallback to other getters.
        }
        return null;
    }

    /**
     * Used by the mock branch of reloadAd; it behaves the same as notifyMockLoaded.
     */
    public final void notifyLoaded() {
        RewardAdListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onAdLoaded();
        }
    }

    public final void notifyMockLoaded() {
        RewardAdListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onAdLoaded();
        }
    }

    /**
     * Replays a full view in order; onReward precedes onAdClosed, so the activity reports
     * rewarded=true when it closes.
     */
    public final void dispatchMockReward() {
        RewardAdListener currentListener = listener;
        if (currentListener == null) {
            return;
        }
        currentListener.onAdShow();
        currentListener.onReward();
        currentListener.onAdCompleted();
        currentListener.onAdClosed();
    }

    public final void postMockReward() {
        MAIN_HANDLER.post(this::dispatchMockReward);
    }

    /**
     * Inner class, so it reads the listener field as it is at call time rather than when the proxy
     * was created.
     */
    public final class ListenerInvocationHandler implements InvocationHandler {

        /**
         * Bounds-checked, so a callback with fewer or no arguments yields null instead of
         * throwing.
         */
        @Nullable
        public final Object getArgAt(@Nullable Object[] args, int index) {
            if (args == null || index < 0 || index >= args.length) {
                return null;
            }
            return args[index];
        }

        @Override
        public Object invoke(Object proxy, Method method, @Nullable Object[] args) {
            String methodName = method.getName();
            // A proxy routes Object methods through this handler too. equals uses identity and
            // hashCode the identity hash, keeping the two consistent.
            if ("toString".equals(methodName)) {
                return "TopOnRewardVideoBridgeListenerProxy";
            }
            if ("hashCode".equals(methodName)) {
                return System.identityHashCode(proxy);
            }
            if ("equals".equals(methodName)) {
                Object other = args == null || args.length == 0 ? null : args[0];
                return proxy == other;
            }
            // With no listener, SDK callbacks are dropped and return null.
            RewardAdListener currentListener = listener;
            if (currentListener == null) {
                return null;
            }
            // Maps SDK callback names to listener events; the failure callbacks pass their first
            // argument through toErrorText, and other names are only logged.
            switch (methodName) {
                case "onRewardedVideoAdLoaded":
                    currentListener.onAdLoaded();
                    break;
                case "onRewardedVideoAdFailed":
                    currentListener.onAdFailed(TopOnRewardBridge.toErrorText(getArgAt(args, 0)));
                    break;
                case "onRewardedVideoAdPlayStart":
                    currentListener.onAdShow();
                    break;
                case "onRewardedVideoAdPlayClicked":
                    currentListener.onAdClicked();
                    break;
                case "onReward":
                    currentListener.onReward();
                    break;
                case "onRewardedVideoAdClosed":
                    currentListener.onAdClosed();
                    break;
                case "onRewardedVideoAdPlayEnd":
                    currentListener.onAdCompleted();
                    break;
                case "onRewardedVideoAdPlayFailed":
                    currentListener.onAdPlayFailed(TopOnRewardBridge.toErrorText(getArgAt(args, 0)));
                    break;
                default:
                    RaldavoLog.logDebug("ignore TopOn reward callback: " + methodName);
                    break;
            }
            return null;
        }
    }

    @Nullable
    public static String trimOrNull(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value.trim();
    }
}
