package com.ja.adx.qiming.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ja.adx.qiming.QiMingADXSDK;

/**
 * Download state broadcasts inside the app's own process. Receivers registered here get every
 * intent sent here for one of their actions, on the main thread. Sends made before the SDK has a
 * context are dropped.
 */
public final class ReceiverManager {
    public static final String EXTRA_AD_KEY = "extraCurrentAdKey";
    public static final String EXTRA_PACKAGE_NAME = "extraAppPackageName";
    public static final String EXTRA_FILE_PATH = "extraFilePath";
    public static final String EXTRA_CUR_POS = "extraCurPos";
    public static final String EXTRA_MAX_POS = "extraMaxPos";

    private ReceiverManager() {
    }

    public static LocalBroadcastManager manager() {
        Context context = QiMingADXSDK.getInstance().getContext();
        return context == null ? null : LocalBroadcastManager.getInstance(context);
    }

    public static void register(BroadcastReceiver receiver, String... actions) {
        LocalBroadcastManager manager = manager();
        if (manager != null) {
            manager.registerReceiver(receiver, IntentFilters.create(actions));
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        LocalBroadcastManager manager = manager();
        if (manager != null) {
            manager.unregisterReceiver(receiver);
        }
    }

    public static void send(String action, String adKey, String packageName) {
        send(intent(action, adKey, packageName));
    }

    public static void send(String action, String adKey, String packageName, String filePath) {
        send(intent(action, adKey, packageName).putExtra(EXTRA_FILE_PATH, filePath));
    }

    public static void send(String action, long curPos, long maxPos, String adKey, String packageName) {
        send(intent(action, adKey, packageName).putExtra(EXTRA_CUR_POS, curPos).putExtra(EXTRA_MAX_POS, maxPos));
    }

    public static Intent intent(String action, String adKey, String packageName) {
        return new Intent(action).putExtra(EXTRA_AD_KEY, adKey).putExtra(EXTRA_PACKAGE_NAME, packageName);
    }

    public static void send(Intent intent) {
        LocalBroadcastManager manager = manager();
        if (manager != null) {
            manager.sendBroadcast(intent);
        }
    }
}
