/*
 * Tracks the app's activities from Android lifecycle callbacks and makes them available to the
 * rest of the app. Each created activity is held weakly in a static map keyed by its hashCode and
 * is removed when destroyed. A static counter rises on each start and falls on each stop, so zero
 * means no activity is visible. Resume records the current and previous activity, and both resume
 * and stop forward the count to the shared AppStatusObserver. Start events go to weakly held start
 * listeners along with the observer's verdict on whether the app is switching to foreground.
 */
package com.tg.appcommon.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.brirolin.base.toolkit.AppUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds the activity that was current before the latest resume; onActivityResumed copies it
     * from the old currentActivityRef.
     */
    public static WeakReference<Activity> lastActivityRef;

    public interface ActivityDestroyListener {
        void onActivityDestroy(Activity activity);
    }

    public interface ActivityStartListener {
        void onActivityStart(Activity activity, boolean isAppSwitchToForeground);
    }

    public static final String TAG = "TGAdvertLog_AppLifecycleCallbacks";

    /**
     * Weak reference to the most recently resumed activity; it is null until the first resume.
     */
    @Nullable
    public static WeakReference<Activity> currentActivityRef;
    /**
     * Weak reference to the most recently created activity; it is the same reference object stored
     * in activityMap for that activity.
     */
    public static WeakReference<Activity> currentCreateActivityRef;
    /**
     * Count of activities started but not yet stopped, shared by all instances because it is
     * static; for example, two starts and one stop leave 1.
     */
    public static int activityNumber = 0;
    /**
     * Weak references to created, not yet destroyed activities, keyed by hashCode so that
     * onActivityDestroyed removes the same entry; because the values are weak, readers check both
     * the reference and its target for null.
     */
    @SuppressLint("UseSparseArrays")
    public static ConcurrentHashMap<Integer, WeakReference<Activity>> activityMap = new ConcurrentHashMap<>();
    public AppStatusObserver appStatusObserver = AppStatusObserver.getInstance();
    /**
     * Start listeners are held weakly; a collected listener leaves a cleared reference, which
     * onActivityStarted skips.
     */
    public Set<WeakReference> activityStartListeners = new HashSet<>();

    public AppLifecycleCallbacks() {

    }

    /**
     * Finishes at most one activity, the first map entry whose simple class name matches ignoring
     * case; the loop breaks after that match even when the activity was already finishing.
     */
    public void finishActivity(String className) {
        for (Integer activityKey : activityMap.keySet()) {
            if (activityMap.get(activityKey) != null && (activityMap.get(activityKey).get() != null)
                    && activityMap.get(activityKey).get().getClass().getSimpleName().equalsIgnoreCase(className)) {
                Activity activity = activityMap.get(activityKey).get();
                if (!AppUtil.isActivityFinishingOrDestroyed(activity)) {
                    activity.finish();
                }
                break;
            }
        }
    }

    /**
     * Finishes every live activity that is not already finishing, then empties the map, so lookups
     * find nothing until new activities are created.
     */
    public void finishAllActivity() {
        for (Integer activityKey : activityMap.keySet()) {
            if (activityMap.get(activityKey) != null && activityMap.get(activityKey).get() != null) {
                Activity activity = activityMap.get(activityKey).get();
                if (!AppUtil.isActivityFinishingOrDestroyed(activity)) {
                    activity.finish();
                }
            }
        }
        activityMap.clear();
    }

    /**
     * Returns the first live activity whose simple class name matches ignoring case, or null when
     * none matches or the scan throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public Activity getActivity(String className) {
        try {
            for (Integer activityKey : activityMap.keySet()) {
                if (activityMap.get(activityKey) != null && activityMap.get(activityKey).get() != null) {
                    Activity activity = activityMap.get(activityKey).get();
                    if (activity.getClass().getSimpleName().equalsIgnoreCase(className)) {
                        return activity;
                    }
                }
            }
        } catch (Throwable e) {

        }
        return null;
    }

    public ConcurrentHashMap<Integer, WeakReference<Activity>> activities() {
        return activityMap;
    }

    public static int getActivityNumber() {
        return activityNumber;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivityRef == null ? null : currentActivityRef.get();
    }

    public Activity getCurrentCreateActivity() {
        return currentCreateActivityRef == null ? null : currentCreateActivityRef.get();
    }

    public Activity getLastActivity() {
        return lastActivityRef == null ? null : lastActivityRef.get();
    }

    /**
     * 1、先找当前的
     * 2、再找所有的找一个未关闭的，都没有时返回当前的
     */
    public Activity getNoFinishActivity(){
        Activity activity = null;
        if (currentActivityRef != null && currentActivityRef.get() != null) {
            activity = currentActivityRef.get();
            if (!AppUtil.isActivityFinishingOrDestroyed(activity)) {
                return activity;
            }
        }

        // If the current activity is finishing, this loop keeps overwriting activity, so the
        // result is the last live, non-finishing entry in map iteration order; if there is none,
        // the finishing current activity is returned, or null when there is no current one.
        for (Integer activityKey : activityMap.keySet()) {
            if (activityMap.get(activityKey) != null && activityMap.get(activityKey).get() != null
                    && !AppUtil.isActivityFinishingOrDestroyed(activityMap.get(activityKey).get())) {
                activity = activityMap.get(activityKey).get();
            }
        }
        return activity;
    }

    /**
     * Relies only on the start/stop counter, so it reads true before any activity has started.
     */
    public boolean isAppOnBackGround() {
        return getActivityNumber() == 0;
    }

    public void printActivity() {
        for (Integer activityKey : activityMap.keySet()) {
            if (activityMap.get(activityKey) != null && activityMap.get(activityKey).get() != null) {
                TGLog.i("MessagePush_", "className = " + activityMap.get(activityKey).get().getClass().getSimpleName());
            }
        }

        if (currentActivityRef != null && currentActivityRef.get() != null) {
            TGLog.i("MessagePush_", "CurrentActivity className = " + currentActivityRef.get().getClass().getSimpleName());
        }

    }

    public ActivityDestroyListener activityDestroyListener;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        TGLog.i(TAG, "onActivityCreated:" + activity);
        // Because the map stores this same reference, currentCreateActivityRef and the map entry
        // share one weak reference.
        currentCreateActivityRef = new WeakReference<>(activity);
        activityMap.put(activity.hashCode(), currentCreateActivityRef);
    }

    /**
     * onStart：进入前台
     */
    @Override
    public void onActivityStarted(Activity activity) {
        TGLog.i(TAG, "onActivityStarted:" + activity);
        // The count is raised before the observer is asked, so the first visible activity is seen
        // with a count of 1, which is the value isAppSwitchToForeground tests for.
        activityNumber++;
        TGLog.d(TAG, "activityNumber = " + activityNumber);
        boolean isAppSwitchToForeground = appStatusObserver.isAppSwitchToForeground(activity, activityNumber);
        TGLog.d(TAG, "onActivityStarted activity className = " + activity.getClass().getSimpleName() + "isAppSwitchToForeground =" + isAppSwitchToForeground);
        // Calls each live listener and skips cleared references; the method returns once the
        // iterator is exhausted.
        Iterator listenerIterator = activityStartListeners.iterator();
        while (true) {
            WeakReference activityStartListenerWeakReference;
            ActivityStartListener activityStartListener;
            do {
                if (!listenerIterator.hasNext()) {
                    return;
                }

                activityStartListenerWeakReference = (WeakReference) listenerIterator.next();
                activityStartListener = (ActivityStartListener) activityStartListenerWeakReference.get();
            } while (activityStartListener == null);

            activityStartListener.onActivityStart(activity, isAppSwitchToForeground);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TGLog.i(TAG, "onActivityResumed:" + activity);
        // The previous current reference moves to lastActivityRef before it is replaced, so
        // getLastActivity gives the activity resumed before this one.
        lastActivityRef = currentActivityRef;
        currentActivityRef = new WeakReference<>(activity);
        TGBusiness.getAppModule().foreground(activity);
        // Resume follows start, so start listeners have already read the observer's state before
        // this event can flip it to foreground.
        appStatusObserver.onActivityLifecycleEvent(activity, activityNumber, AppStatusObserver.EVENT_ON_ACTIVITY_RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TGLog.i(TAG, "onActivityPaused:" + activity);

    }

    /**
     * onStop：进入后台
     */
    @Override
    public void onActivityStopped(Activity activity) {
        TGLog.i(TAG, "onActivityStopped:" + activity);
        // Pairs with the increment in onActivityStarted; when the count reaches 0, the observer
        // call below reports the switch to background.
        activityNumber--;
        TGLog.d(TAG, "activityNumber = " + activityNumber);
        if (activityNumber == 0) {
            TGLog.d(TAG, "app回到后台");
        }
        TGLog.d("onActivityStopped activity className = " + activity.getClass().getSimpleName());
        appStatusObserver.onActivityLifecycleEvent(activity, activityNumber, AppStatusObserver.EVENT_ON_ACTIVITY_STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        TGLog.i(TAG, "onActivityDestroyed:" + activity);
        // Removes the entry by the same hashCode key used in onActivityCreated, then tells the
        // single destroy listener, if one is set.
        activityMap.remove(activity.hashCode());
        if (activityDestroyListener != null) {
            activityDestroyListener.onActivityDestroy(activity);
        }
    }

    /**
     * Replaces any earlier destroy listener, since only one is held.
     */
    public void setActivityDestroyListener(ActivityDestroyListener listener) {
        activityDestroyListener = listener;
    }

    /**
     * Adds the listener only if no stored reference already points to that same object; the
     * do-while returns once the iterator runs out without finding a match.
     */
    public void setActivityStartListener(ActivityStartListener listener) {
        Iterator listenerIterator = activityStartListeners.iterator();

        WeakReference activityStartListener;
        do {
            if (!listenerIterator.hasNext()) {
                WeakReference listenerReference = new WeakReference(listener);
                activityStartListeners.add(listenerReference);
                return;
            }

            activityStartListener = (WeakReference) listenerIterator.next();
        } while (activityStartListener.get() != listener);

    }

}
