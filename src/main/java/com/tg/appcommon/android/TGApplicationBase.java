/*
 * Holds process-wide app state in a lazily created singleton: the Application, the context from
 * attachBaseContext, an optional configuration context, the login-status listener, a background
 * timestamp and a synchronized key–value map. The static init and attachBaseContext calls fill it.
 * The context getters fall back from the configuration context to the attached base context to the
 * Application, giving the most specific context set so far. Activity lookups delegate to one
 * shared AppLifecycleCallbacks instance.
 */
package com.tg.appcommon.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.welveto.custom.app.AppLoginStatusChangeListener;
import com.tg.appcommon.app.AppLifecycleCallbacks;

import java.util.HashMap;

public class TGApplicationBase {
    public static final String TAG = "TGApplicationBase";
    public static final String ADD_DEVICE_FROM = "add_device_from";//添加设备来源
    public static final String DESTROY_LANUCH = "destroy_lanuch";
    public static final String HOT_SPLASH_AD = "hot_splash_ad";//热启动广告
    public static final String APP_STATUS_AD = "app_status_ad";//app的状态
    public static final String APP_TOKEN = "TGApp_token";
    public static final String TRACK_NO = "device_track_no";

    /**
     * Created with the class; getAppLifecycleCallbacks returns this same object.
     */
    public static final AppLifecycleCallbacks appLifecycleCallbacks = new AppLifecycleCallbacks();
    /**
     * 当前最新的登录状态监听
     */
    public AppLoginStatusChangeListener loginStatusListener;


    public Application application;
    public Context attachedBaseContext;
    public Context configurationContext;
    /**
     * Milliseconds from System.currentTimeMillis; 0 until setBackgroundTime runs.
     */
    public long backgroundTime; // 应用进入后台的时间

    /**
     * Seeds TRACK_NO with Integer 0. Instance field initializers run before the constructor body,
     * so globalObjects already exists here even though it is declared further down.
     */
    public TGApplicationBase() {
        globalObjects.put(TRACK_NO, 0);
    }

    /**
     * The JVM creates INSTANCE when getInstance first touches this holder, and class
     * initialization guarantees one instance across threads.
     */
    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final TGApplicationBase INSTANCE = new TGApplicationBase();
    }

    public static TGApplicationBase getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Until this runs, getApplication returns null, and the context getters can return only the
     * attached or configuration context.
     */
    public static void init(@NonNull Application application) {
        getInstance().application = application;
    }

    public static void attachBaseContext(@NonNull Context base) {
        getInstance().attachedBaseContext = base;
    }

    public static AppLifecycleCallbacks getAppLifecycleCallbacks() {
        return appLifecycleCallbacks;
    }

    public static Application getApplication() {
        return getInstance().application;
    }

    /**
     * Prefers the Application's application context; before init it falls back to getContext,
     * which can return null if no context was set yet.
     */
    public static Context getApplicationContext() {
        if (getInstance().application != null
                && getInstance().application.getApplicationContext() != null)
            return getInstance().application.getApplicationContext();
        else return getContext();
    }

    /**
     * Order: the Application's base context, then the context stored by attachBaseContext, then
     * getContext.
     */
    public static Context getBaseContext() {
        if (getApplication() != null
                && getApplication().getBaseContext() != null)
            return getApplication().getBaseContext();
        else if (getInstance().attachedBaseContext != null)
            return getInstance().attachedBaseContext;
        else return getContext();
    }

    public static Context getContext() {
        return getInstance().getConfigurationContext();
    }

    /**
     * Throws NullPointerException while no context is set, since getConfigurationContext can
     * return null.
     */
    public static Resources getResources() {
        return getInstance().getConfigurationContext().getResources();
    }

    /**
     * Counts the app as in the background when AppLifecycleCallbacks reports zero activities.
     */
    public static boolean isBackGround() {
        return AppLifecycleCallbacks.getActivityNumber() == 0;
    }

    public void setConfigurationContext(Context configurationContext) {
        this.configurationContext = configurationContext;
    }


    /**
     * For example, with only attachBaseContext called this returns that base context; after init
     * alone it returns the Application.
     */
    public Context getConfigurationContext() {
        return configurationContext != null ? configurationContext :
                attachedBaseContext != null ? attachedBaseContext : getApplication();
    }

    public void setAppLoginStatusChangeListener(AppLoginStatusChangeListener loginStatusListener) {
        this.loginStatusListener = loginStatusListener;
    }

    /**
     * Logs the status with the listener's simple class name, then forwards it; with no listener
     * the status is only logged.
     */
    public void onLoginStatusChange(int loginStatus) {
        TGLog.i("LoginStatusChange", "loginStatus = " + loginStatus +
                ",mAppLoginStatusChangeListener =" + (loginStatusListener != null ? loginStatusListener.getClass().getSimpleName() : "mAppLoginStatusChangeListener is null"));
        if (loginStatusListener != null) {
            loginStatusListener.onLoginStatusChange(loginStatus);
        }
    }

    public boolean hasListener() {
        return loginStatusListener != null;
    }

    public void printActivity() {
        getAppLifecycleCallbacks().printActivity();
    }

    @Nullable
    public Activity getCurrentActivity() {
        return getAppLifecycleCallbacks().getCurrentActivity();
    }


    public Activity getCurrentCreateActivity() {
        return getAppLifecycleCallbacks().getCurrentCreateActivity();
    }

    public Activity getLastActivity() {
        return getAppLifecycleCallbacks().getLastActivity();
    }

    public Activity getNoFinishActivity() {
        return getAppLifecycleCallbacks().getNoFinishActivity();
    }

    public void finishActivity(String activityClassName) {
        getAppLifecycleCallbacks().finishActivity(activityClassName);
    }

    /**
     * 退出应用
     */
    public void finishAllActivity() {
        getAppLifecycleCallbacks().finishAllActivity();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public Activity getActivity(String className) {
        return getAppLifecycleCallbacks().getActivity(className);
    }

    /**
     * 设置应用退到后台的时间
     */
    public void setBackgroundTime() {
        this.backgroundTime = System.currentTimeMillis();
    }

    public long getBackgroundTime() {
        return backgroundTime;
    }


    /**
     * Access it through the accessors below, each synchronized on the singleton.
     */
    public final HashMap<Object, Object> globalObjects = new HashMap<>();

    /**
     * 获取全局值
     */
    public final synchronized Object getGlobalObject(Object key) {
        return globalObjects.get(key);
    }

    /**
     * 获取全局值
     */
    public final synchronized <T> T getGlobalObjectT(Object key) {
        // The cast is unchecked: a wrong T fails with ClassCastException at the caller's
        // assignment, not here.
        Object o = globalObjects.get(key);
        return (T) o;
    }

    /**
     * 全局存值
     */
    public final synchronized void putGlobalObject(Object key, Object value) {
        globalObjects.put(key, value);
    }

    public final synchronized <T> void putGlobalObjectT(Object key, T value) {
        globalObjects.put(key, value);
    }

    /**
     * Removing before putting leaves the same map as a plain put; the only difference is the debug
     * log when the key already existed.
     */
    public final synchronized <T> void putOrReplaceGlobalObjectT(Object key, T value) {
        if (globalObjects.containsKey(key)) {
            TGLog.d(TAG, "putOrReplaceGlobalObjectT: key exists, removing old value. key=" + key);
            globalObjects.remove(key);
        }
        globalObjects.put(key, value);
    }

    /**
     * 全局移除
     */
    public final synchronized Object removeGlobalObject(Object key) {
        TGLog.d(TAG, "removeGlobalObject =-=key===" + key);
        return globalObjects.remove(key);
    }

    /**
     * Returns null for an absent key; the cast is unchecked, as in getGlobalObjectT.
     */
    public final synchronized <T> T removeGlobalObjectT(Object key) {
        TGLog.d(TAG, "removeGlobalObjectT key = " + key);
        return (T) globalObjects.remove(key);
    }

}
