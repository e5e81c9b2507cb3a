package com.ja.adx.qiming.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.brirolin.base.toolkit.AppUtil;
import com.ja.adx.qiming.QiMingADXSDK;

import java.io.File;

/**
 * Downloaded APK files and the apps they hold: finding, installing and opening them.
 */
public final class ApkUtils {
    private ApkUtils() {
    }

    public static Context context() {
        return QiMingADXSDK.getInstance().getContext();
    }

    /**
     * A bare file name is looked up in the APK folder; a path is taken as it is.
     */
    public static File getFile(String nameOrPath) {
        if (TextUtils.isEmpty(nameOrPath)) {
            return null;
        }
        if (nameOrPath.startsWith(File.separator)) {
            return new File(nameOrPath);
        }
        return new File(ApkFileUtil.getApkPath(nameOrPath, context()));
    }

    /**
     * The installed package's info, or null when it is not installed.
     */
    public static PackageInfo getInfo(String packageName) {
        try {
            return context().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Opens the app: the package given, or the one a downloaded APK holds, once it is installed.
     * The deep link, when given, is opened in
     * the app. Returns whether the app was opened.
     */
    public static boolean install(String pathOrPackage, String deepLink) {
        if (TextUtils.isEmpty(pathOrPackage)) {
            return false;
        }
        String packageName = pathOrPackage;
        File file = pathOrPackage.startsWith(File.separator) ? new File(pathOrPackage) : null;
        if (file != null) {
            PackageInfo archive = file.exists() ? context().getPackageManager().getPackageArchiveInfo(file.getPath(), 0) : null;
            if (archive == null || getInfo(archive.packageName) == null) {
                return false;
            }
            packageName = archive.packageName;
        }
        try {
            Intent intent = null;
            if (!TextUtils.isEmpty(deepLink) && deepLink.contains("://")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setPackage(packageName);
            }
            if (intent == null || intent.resolveActivity(context().getPackageManager()) == null) {
                intent = context().getPackageManager().getLaunchIntentForPackage(packageName);
            }
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context().startActivity(intent);
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Takes the downloaded APK out of the download folder: with install it is handed to the
     * system installer first (the cache entries go once the package-added broadcast comes),
     * otherwise the file is deleted.
     */
    public static void remove(String nameOrPath, boolean install) {
        File file = getFile(nameOrPath);
        if (file == null || !file.exists()) {
            return;
        }
        if (!install) {
            file.delete();
            return;
        }
        try {
            AppUtil.installApk(file, context());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
