/*
 * Waits for one app-install broadcast tied to a single ad, then unregisters itself. The
 * constructor starts a 60-second main-thread timeout that calls release. A matching
 * ACTION_PACKAGE_ADDED clears the ad's cached download and task, fires the callbacks and calls
 * release too. release cancels the pending timeout, so a handled install does not release twice.
 */
package com.ja.adx.qiming.checkapk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.internal.ApkCacheManager;
import com.ja.adx.qiming.internal.ApkCallback;
import com.ja.adx.qiming.internal.AdModel;
import com.ja.adx.qiming.internal.CacheUtil;
import com.ja.adx.qiming.internal.PackageMatcher;

public class CacheDownloadApkReceiver extends BroadcastReceiver {
    public AdModel ad;
    public ApkCallback callback;
    public Handler handler;

    public CacheDownloadApkReceiver(AdModel ad, ApkCallback callback) {
        this.ad = ad;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                release();
            }
        }, 1000 * 60);
    }


    public void release() {
        // This expects the receiver to be registered on the SDK's context; unregistering a
        // receiver that context does not hold throws IllegalArgumentException.
        QiMingADXSDK.getInstance().getContext().unregisterReceiver(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        ad = null;
        callback = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception ends handling silently; if that skips release, the pending timeout still
        // unregisters later.
        try {
            if (intent.getAction() == null || intent.getData() == null) {
                return;
            }
            if (android.content.Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // The data URI has the form package:name, so its scheme-specific part is the
                // installed package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                // Once ad is null there is no package filter here, and any install passes this
                // check.
                if (ad != null && !PackageMatcher.isSame(packageName, ad.getPackageName())) {
                    return;
                }
                String adId = "";
                if (ad != null) {
                    // Runs only when the installed package matches the ad's own package.
                    CacheUtil.remove(ad.getDownloadUrl());
                    ApkCacheManager.getInstance().removeTask(ad.getDownloadUrl(), ad.getPackageName());
                    adId = ad.getPackageName();
                }
                if (callback != null) {
                    callback.onPackageAdded();
                }
                // onAppInstalled fires only when PackageMatcher.isSame reports a match.
                if (PackageMatcher.isSame(packageName, adId)) {
                    if (null != callback) {
                        callback.onAppInstalled();
                    }
                }
                // Unregisters right after one matching install, so later installs are not seen.
                release();
            }
        } catch (Exception e) {
        }
    }
}
