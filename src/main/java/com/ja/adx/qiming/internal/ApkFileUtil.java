package com.ja.adx.qiming.internal;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded APKs are kept: the app's external files, or its own files when there are none.
 */
public final class ApkFileUtil {
    private ApkFileUtil() {
    }

    public static String getApkPath(String fileName, Context context) {
        File dir = context.getExternalFilesDir("qiming_apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "qiming_apk");
        }
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }
}
