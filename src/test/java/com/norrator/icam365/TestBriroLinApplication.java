package com.norrator.icam365;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.tg.app.InstrumentationProxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's Application as Robolectric creates it (its "Test" + name rule). On a device, ActivityThread's
 * sCurrentActivityThread is set before the Application is created; Robolectric leaves it null, so it is set here
 * first, as the app's reflection on the current ActivityThread (TGSdkHelper.hookStartActivity) expects. Then, as a
 * device does before Application.onCreate, the manifest's content providers are created (ML Kit's init provider);
 * Robolectric itself creates one only when its authority is first asked for. A device does that once a process: here
 * once a class loader, whose static state (ML Kit's context among it) every test shares. The file provider is left to
 * Robolectric, which creates it on first use: it keeps its folders in a static cache that a later test's new
 * folders would find stale. When the
 * host ends the Application it gets its own Instrumentation back, which it finishes (a device never does that).
 */
public class TestBriroLinApplication extends BriroLinApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread",
                RuntimeEnvironment.getActivityThread());
        installContentProviders();
        super.onCreate();
    }

    private static boolean providersInstalled;

    private void installContentProviders() {
        if (providersInstalled) {
            return;
        }
        providersInstalled = true;
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
                Class<?> type = Class.forName(info.name);
                if (FileProvider.class.isAssignableFrom(type)) {
                    continue;
                }
                ContentProvider provider = (ContentProvider) type.getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                for (String authority : info.authority.split(";")) {
                    ShadowContentResolver.registerProviderInternal(authority, provider);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
        Instrumentation instrumentation = thread.getInstrumentation();
        if (instrumentation instanceof InstrumentationProxy) {
            ReflectionHelpers.setField(thread, "mInstrumentation", ((InstrumentationProxy) instrumentation).base);
        }
    }
}
