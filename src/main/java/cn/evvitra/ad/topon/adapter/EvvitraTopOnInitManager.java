/*
 * Sets up the Evvitra SDK for TopOn and reports the network's version and name. Adapters reach it
 * through getInstance and call initSDKConfig before each load. That runs the synchronized initSDK
 * with no callback, which reads app_id and app_key from the server extras, builds the SDK config
 * with the static privateController (a DefaultPrivateController if none was set) and calls
 * EvvitraSDk.init. initSDKConfig then sets the user ID on every call. setCreatePrivateController
 * must run before the first successful init, because the controller is read only during init.
 */
package cn.evvitra.ad.topon.adapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.evvitra.ad.inland.base.util.init.EvvitraPrivateController;
import cn.evvitra.ad.inland.base.util.init.EvvitraSdkConfig;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;
import cn.evvitra.ad.inland.core.init.EvvitraSDk;

import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.MediationInitCallback;

import java.util.Map;

/**
 * Process-wide singleton. initSDK configures the Evvitra SDK only until initialized is true, and
 * every failed attempt leaves it false, so a later load retries.
 */
public class EvvitraTopOnInitManager extends ATInitMediation {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    public volatile static EvvitraTopOnInitManager instance = null;
    /**
     * Static and shared. It is read only inside initSDK while initialized is false.
     */
    public static EvvitraPrivateController privateController;
    /**
     * Written only inside the synchronized initSDK. It is volatile so that reads outside the lock
     * see the latest value.
     */
    public volatile boolean initialized;


    public static EvvitraTopOnInitManager getInstance() {
        if (null == instance) {
            synchronized (EvvitraTopOnInitManager.class) {
                if (null == instance) {
                    instance = new EvvitraTopOnInitManager();
                }
            }
        }
        return instance;
    }

    public static void setCreatePrivateController(EvvitraPrivateController privateController) {
        EvvitraTopOnInitManager.privateController = privateController;
    }

    @Override
    public String getNetworkVersion() {
        // Any throw from the SDK gives "" instead of propagating.
        try {
            LogEvvitra.e("EvvitraTopOnInitManager.getSdkVersion()=" + EvvitraSDk.getSdkVersionName());
            return EvvitraSDk.getSdkVersionName();
        } catch (Throwable e) {

        }
        return "";
    }

    @Override
    public String getNetworkName() {
        // A fixed label that does not depend on the SDK's state.
        return "Menta SDK";
    }

    @Override
    public int getAdapterBridgeVersion() {
        return 0;
    }

    /**
     * Synchronized together with initSDK, so concurrent loads pass through here one at a time. The
     * user ID is set on every call, even when init was skipped or failed.
     */
    public synchronized void initSDKConfig(Context context, Map<String, Object> serverExtras,String userId) {
        initSDK(context,serverExtras,null);
        EvvitraSDk.setUserId(userId);
    }

    @Override
    public synchronized void initSDK(Context context, Map<String, Object> serverExtras, MediationInitCallback callback) {
        try {
            if (!initialized) {
                //Init Evvitra SDK
                Log.e("EvvitraTopOnInitManager"," initSDK");
                // Read once per attempt. It controls only the Log.e lines below.
                boolean networkLogDebug = ATSDK.isNetworkLogDebug();
                // Running outside the main process is only logged, and init goes on.
                if (!ProcessChecker.isMainProcess(context)) {
                    if (networkLogDebug) {
                        Log.e("EvvitraTopOnInitManager"," is not on Main Process");
                    }
                }
                if (serverExtras == null) {
                    if (networkLogDebug) {
                        Log.e("EvvitraTopOnInitManager","serverExtras is null");
                    }
                    // Returns with initialized still false.
                    return;
                }
                //Extract AppId and AppKey

                String appId = (String) serverExtras.get("app_id");
                // A value that is not a String throws ClassCastException. The catch below logs it,
                // and initialized stays false.
                String appKey = (String) serverExtras.get("app_key");
                if (networkLogDebug) {
                    // Prints the key only when it is empty. Any non-empty key is shown as "***".
                    Log.e("EvvitraTopOnInitManager"," app_id=" + appId + " app_key" + (TextUtils.isEmpty(appKey) ? appKey : "***"));
                }
                // If the context or either credential is missing, initialized stays false so a
                // later call retries.
                if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {

                    initialized = false;
                } else {
                    //set privateController
                    if (privateController == null) {
                        privateController = new DefaultPrivateController();
                    }
                    EvvitraSdkConfig config = new EvvitraSdkConfig.Builder()
                            .setAppId(appId)
                            .setAppKey(appKey)
                            .setEnableLog(ATSDK.isNetworkLogDebug())
                            .setPrivateController(privateController)
                            .build();
                    // True only when TopOn's status equals exactly 1. It is set before init.
                    EvvitraSDk.setPersonalizedAdState(ATSDK.getPersionalizedAdStatus() == 1);
                    // If the cast or the init throws, the flag below is never set and the next
                    // call retries.
                    EvvitraSDk.init((Application) context.getApplicationContext(), config);
                    LogEvvitra.e("EvvitraTopOnInitManager evvitra is  Init success");
                    // Set last, and only after init has returned.
                    initialized = true;
                }

            } else {
                LogEvvitra.e("EvvitraTopOnInitManager evvitra is already Init");
            }
        } catch (Throwable throwable) {
            LogEvvitra.e("EvvitraTopOnInitManager initSDK Throwable=" + throwable.getMessage());
            throwable.printStackTrace();
        }

    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        LogEvvitra.e("EvvitraTopOnInitManager setUserDataConsent isConsent="+isConsent+" isEUTraffic="+isEUTraffic);
        // Only logs. The result is whatever the base class returns.
        return super.setUserDataConsent(context, isConsent, isEUTraffic);
    }
}
