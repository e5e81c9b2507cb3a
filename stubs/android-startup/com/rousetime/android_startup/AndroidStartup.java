// Stand-in for android-startup's AndroidStartup (com.rousetime.android:android-startup, not served
// by Maven Central): the base of a startup component, which names the components it runs after and
// the thread it is created on.
package com.rousetime.android_startup;

import android.content.Context;

import java.util.List;

public abstract class AndroidStartup<T> {
    public abstract T create(Context context);

    public abstract boolean callCreateOnMainThread();

    public abstract boolean waitOnMainThread();

    /** Class names of the components that must be created first; none by default. */
    public List<String> dependenciesByName() {
        return null;
    }
}
