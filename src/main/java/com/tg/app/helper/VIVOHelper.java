/*
 * Holds static helpers for a vivo launcher badge broadcast, logging vivo OS properties, reading
 * int constants by reflection, building a push alias and clearing notifications. Reflection is
 * used to read hidden system properties and intent flag constants.
 */
package com.tg.app.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tg.appcommon.android.TGLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VIVOHelper {

    public static final String TAG = "VIVOHelper";

    /**
     * Broadcasts the badge count with a fixed package and class name. The extra flag is read by
     * reflection and falls back to 0, and adding flag 0 changes nothing.
     */
    public static void setBadge(Context context, int count) {
        TGLog.i(TAG, "[setBadge] count = " + count);
        Intent intent = new Intent();
        intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", "com.advert.demo");
        intent.putExtra("className", "com.advert.demo.ui.LaunchActivity");
        intent.putExtra("notificationNum", count);
        intent.addFlags(invokeIntconstants(Intent.class.getCanonicalName(), "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0x0));
        context.sendBroadcast(intent);
    }

    /**
     * Reads two vivo system properties through the hidden SystemProperties.get and only logs them;
     * reflection failures are thrown to the caller.
     */
    public static void checkMIUI() throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, IllegalAccessException {
        Class<?> clazz = Class.forName("android.os.SystemProperties");

        Method get = clazz.getMethod("get", String.class, String.class);

        get.setAccessible(true);
        // The second argument is the value returned when the property is unset.
        String currentOsName = (String) get.invoke(null, "ro.vivo.os.name", "Unknown OS Name");
        String currentOsVersion = (String) get.invoke(null, "ro.vivo.os.version", "Unknown OS Version");
        String tipName = "currentOsName" + currentOsName + "，" + "currentOsVersion " + currentOsVersion;

        TGLog.i(TAG, tipName);
    }

    /**
     * Reads a public static int field by name. Any exception prints a stack trace and returns
     * defValue, and the outer catch also swallows Errors.
     */
    public static int invokeIntconstants(String className, String fieldName, int defValue) {
        try {
            try {
                Class cls = Class.forName(className);
                Field field = cls.getField(fieldName);
                return (Integer) field.get(cls);
            } catch (Exception e) {
                e.printStackTrace();
                return defValue;
            }
        } catch (Throwable th) {
        }
        return defValue;
    }

    public static String buildMiPushAlias(Context context, String hostName) {
        // Example: package "a.b" and host "h" give "mipush|a.b|h".
        return String.format("mipush|%s|%s", context.getPackageName(), hostName);
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

}
