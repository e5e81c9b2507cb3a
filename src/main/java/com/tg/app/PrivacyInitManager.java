/*
 * Starts the third-party services that must wait for privacy consent (statistics reporting,
 * analytics, crash reporting, core, advertising and push) and offers helpers that name the current
 * process. initOnUserAgreed runs these steps in a fixed order and sets a static flag only after
 * the last one, so a call that stops early can be retried later. initAdvertising can also be
 * called on its own; it rechecks consent, loads the native OAID library once, then starts the
 * advert SDK and asks for device ids. The public entry points are synchronized on the class, so
 * concurrent calls run one at a time.
 */
package com.tg.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.core.initialization.TGCore;
import com.tg.ad.core.common.AdStartupGate;
import com.tg.app.activity.device.doorlock.LockBellProductManager;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.icam.core.feat.advert.TGAdvertManager;
import com.tg.push.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public final class PrivacyInitManager {

    public static final String TAG = "PrivacyInitManager";

    /**
     * Read and written only inside the synchronized initOnUserAgreed.
     */
    public static boolean initialized = false;
    public static boolean oaidLibraryLoaded = false;

    /**
     * Returns silently without consent; otherwise it opens the ad startup gate, then loads the
     * library, then initializes, each on the application context.
     */
    public static synchronized void initAdvertising(@NonNull Context context) {
        if (!PrivacyConsentHelper.isPrivacyAgreed(context)) {
            return;
        }
        AdStartupGate.setEnabled(true);
        ensureOaidLibraryLoaded();
        initializeAdvertSdkIfNeeded(context.getApplicationContext());
        TGAdvertManager.INSTANCE.getDeviceIds(context.getApplicationContext());
    }

    /**
     * A null context or missing consent returns without setting the flag, so a later call after
     * the user agrees runs the full sequence.
     */
    public static synchronized void initOnUserAgreed(@Nullable Context context) {
        if (initialized) {
            TGLog.i(TAG, "initOnUserAgreed: already initialized");
            return;
        }

        if (context == null) {
            TGLog.i(TAG, "initOnUserAgreed: context is null");
            return;
        }

        final Context appContext = context.getApplicationContext();
        if (!PrivacyConsentHelper.isPrivacyAgreed(appContext)) {
            TGLog.i(TAG, "initOnUserAgreed: privacy not agreed yet");
            return;
        }
        TGLog.i(TAG, "initOnUserAgreed: start");
        // Reporting is switched on before any other SDK starts.
        PrivacyStatisticsGate.onUserAgreed(appContext);

        initUmeng(appContext);
        BuglyCrashBuilder.init(appContext);

        TGLog.i(TAG, "initOnUserAgreed: DEBUG false");
        // TGCore is given the Application from TGApplicationBase, not the context passed in.
        TGCore.initializeOnUserProtocolAgreed(TGApplicationBase.getApplication());
        TGLog.i(TAG, "initOnUserAgreed: TGCore done");

        // Safe to call while holding the class lock, because Java monitors are reentrant; it
        // checks consent again, which passes here.
        initAdvertising(appContext);

        PushManager.preInitAliyunForChannelProcess(appContext);
        PushManager.initPush(appContext);
        TGLog.i(TAG, "initOnUserAgreed: push init done");
        // A lock bell's call opens its own call screen from the agreement on, not only after a restart.
        LockBellProductManager.INSTANCE.init();

        // Set only after every step returns. If any step throws, the flag stays false and the next
        // call repeats all steps, including those that already ran.
        initialized = true;
        TGLog.i(TAG, "initOnUserAgreed: completed");
    }

    /**
     * The class is found by name at run time. Any failure is caught and only logged, never
     * rethrown: a missing class, a missing static method, or an exception inside it.
     */
    public static void initializeAdvertSdkIfNeeded(@NonNull Context appContext) {
        try {
            Class<?> clazz = Class.forName("com.ixdevex.icam.feat.launch.AdvertSdkInitializer");
            clazz.getMethod("initializeIfNeeded", Context.class).invoke(null, appContext);
        } catch (Throwable throwable) {
            TGLog.i(TAG, "initializeAdvertSdkIfNeeded failed = " + throwable);
        }
    }

    /**
     * Marks success only after the load returns, so a failed load is retried on the next call.
     */
    public static synchronized void ensureOaidLibraryLoaded() {
        if (oaidLibraryLoaded) {
            return;
        }

        try {
            System.loadLibrary("msaoaidsec");
            oaidLibraryLoaded = true;
            TGLog.i(TAG, "ensureOaidLibraryLoaded: success");
        } catch (Throwable throwable) {
            TGLog.i(TAG, "ensureOaidLibraryLoaded failed = " + throwable);
        }
    }

    @Nullable
    public static String getProcessName(@NonNull Context context) {
        // On Android P and later the platform call is used; otherwise, or if it returns null, the
        // code matches its own pid among the running processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (processName != null) {
                return processName;
            }
        }

        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info != null && info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * An unknown process name counts as the main process. Example: package "com.x" in process
     * "com.x:push" gives false.
     */
    public static boolean isMainProcess(@NonNull Context context) {
        String mainProcess = context.getPackageName();
        String current = getProcessName(context);
        if (current == null) {
            return true;
        }
        return mainProcess.equals(current);
    }

    @NonNull
    public static String getDefaultProcessName(@NonNull Context context) {
        return "default-" + context.getPackageName();
    }

    // Initializes Umeng analytics after the privacy policy was granted.
    public static void initUmeng(@NonNull Context appContext) {
        // The same derived name is passed to both preInit and init.
        String processName = getDefaultProcessName(appContext);
        UMConfigure.preInit(appContext, "YOUR_UMENG_APP_KEY", processName);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // Consent is reported as granted before init runs.
        UMConfigure.submitPolicyGrantResult(appContext, true);
        UMConfigure.init(appContext,
                "YOUR_UMENG_APP_KEY",
                processName,
                UMConfigure.DEVICE_TYPE_PHONE,
                null);
        UMConfigure.setProcessEvent(true);
        UMConfigure.setLogEnabled(false);
    }
}
