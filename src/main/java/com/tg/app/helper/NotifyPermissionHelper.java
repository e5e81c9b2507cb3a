/*
 * Wraps XXPermissions requests and relays their results to a NotifyPermissionListener.
 * openNotifyPermission requests one fixed permission string, openPermission whatever names are
 * passed; both report the granted list with the all-granted flag to onNotificationGranted and the
 * denied list to onNotificationDenied. The doNotAskAgain flag is not passed on, and with a null
 * callback the result is dropped.
 */
package com.tg.app.helper;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class NotifyPermissionHelper {
    /**
     * Despite the names, openPermission uses these same callbacks for any permission it requests.
     */
    public interface NotifyPermissionListener {
        void onNotificationGranted(List<String> permissions, boolean allGranted);

        void onNotificationDenied(List<String> permissions);
    }

    public static void openNotifyPermission(Context context, NotifyPermissionListener callback) {
        XXPermissions.with(context).permission("android.permission.NOTIFICATION_SERVICE").request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (callback != null) {
                    callback.onNotificationGranted(permissions, allGranted);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                if (callback != null) {
                    callback.onNotificationDenied(permissions);
                }
            }
        });
    }

    public static void openPermission(Context context, NotifyPermissionListener callback, @Nullable String... permission) {
        XXPermissions.with(context).permission(permission).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (callback != null) {
                    callback.onNotificationGranted(permissions, allGranted);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                if (callback != null) {
                    callback.onNotificationDenied(permissions);
                }
            }
        });
    }


}
