package com.ja.adx.qiming.internal;

/**
 * Told when a package is installed while an ad's APK waits: any package, then the ad's own.
 */
public interface ApkCallback {
    void onPackageAdded();

    void onAppInstalled();
}
