// Stand-in for XXPermissions' Permission constants (com.hjq.permissions, JitPack only).
// NOTIFICATION_SERVICE and MANAGE_EXTERNAL_STORAGE are granted on a settings page, not by a
// runtime prompt.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String NOTIFICATION_SERVICE = "android.permission.NOTIFICATION_SERVICE";
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
