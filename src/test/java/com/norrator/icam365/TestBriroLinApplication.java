package com.norrator.icam365;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's Application as Robolectric creates it (its "Test" + name rule). On a device, ActivityThread's
 * sCurrentActivityThread is set before the Application is created; Robolectric leaves it null, so it is set here
 * first, as the app's reflection on the current ActivityThread (TGSdkHelper.hookStartActivity) expects.
 */
public class TestBriroLinApplication extends BriroLinApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(android.app.ActivityThread.class, "sCurrentActivityThread",
                RuntimeEnvironment.getActivityThread());
        super.onCreate();
    }
}
