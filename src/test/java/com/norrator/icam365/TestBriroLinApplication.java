package com.norrator.icam365;

import android.app.ActivityThread;
import android.app.Instrumentation;

import com.tg.app.InstrumentationProxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's Application as Robolectric creates it (its "Test" + name rule). On a device, ActivityThread's
 * sCurrentActivityThread is set before the Application is created; Robolectric leaves it null, so it is set here
 * first, as the app's reflection on the current ActivityThread (TGSdkHelper.hookStartActivity) expects. When the
 * host ends the Application it gets its own Instrumentation back, which it finishes (a device never does that).
 */
public class TestBriroLinApplication extends BriroLinApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread",
                RuntimeEnvironment.getActivityThread());
        super.onCreate();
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
