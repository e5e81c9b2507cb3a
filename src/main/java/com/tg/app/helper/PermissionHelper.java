/*
 * Checks and requests system permissions for drawing over other apps and for external storage. The
 * overlay check calls AppOpsManager.checkOp by reflection through invokeMethod and treats anything
 * but MODE_ALLOWED, or any exception, as not granted. The overlay request opens the system overlay
 * settings screen for this package; the storage helpers either only show a toast or show a dialog
 * whose positive button requests MANAGE_EXTERNAL_STORAGE.
 */
package com.tg.app.helper;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.welveto.custom.R;
import com.hjq.permissions.XXPermissions;
import com.tg.app.view.MsgCenterToast;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;

import java.lang.reflect.Method;

public class PermissionHelper {

    public static final String TAG = "PermissionHelperTAG";

    /**
     * Looks up methodName with an (int, int, String) signature declared on the manager's runtime
     * class and invokes it; on any exception it prints the stack trace and returns the Integer -1,
     * which isFloatingPermissionGranted counts as not allowed.
     */
    public static Object invokeMethod(AppOpsManager appOpsManager, String methodName, int op, int uid, String packageName){
        Class appOpsClass = appOpsManager.getClass();
        try {
            Method checkOp = appOpsClass.getDeclaredMethod(methodName,new Class[]{int.class,int.class,String.class});
            return checkOp.invoke(appOpsManager,op,uid,packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isFloatingWindowsPermissionGranted(Context context) {
        if (context == null) {
            return false;
        }
        return isFloatingPermissionGranted(context);
    }

    public static void requestFloatingWindowPermission(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // NEW_TASK lets a non-Activity context start the settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Neither this nor the screenshot variant requests anything; both only tell the user storage
     * access is missing.
     */
    public static void requestScreencapStoragePermission(Context context) {
        MsgCenterToast.show(context, R.string.no_storage_permission);
    }


    public static void requestScreenshotStoragePermission(Context context) {
        MsgCenterToast.show(context, R.string.no_storage_permission);
    }

    /**
     * resId is the dialog message; the request's result callback is empty, so the outcome is not
     * reported to the caller.
     */
    public static void requestStoragePermission(final Context context, int resId) {
        new TGAlertDialog(context).builder().setMessage(resId).
                setPositiveButton(R.string.go_to_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XXPermissions.with(context)
                                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                                .request((permissions, allGranted) -> {

                                });
                    }
                }).setNegativeButton(R.string.brirolin_cancel, v -> {
                }).show();
    }

    @SuppressLint("WrongConstant")
    public static boolean isFloatingPermissionGranted(Context context){
        Object object;
        try{
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            object = invokeMethod(appOpsManager,"checkOp",24, Binder.getCallingUid(),context.getPackageName());
            TGLog.i(TAG,"[isFloatingPermissionGranted] AppOpsManager.MODE_ALLOWED = " +  AppOpsManager.MODE_ALLOWED);
            TGLog.i(TAG,"[isFloatingPermissionGranted] object = " +  object);
            // Casting and unboxing means a null or non-Integer result throws, which the catch
            // turns into false.
            if ((Integer) object != AppOpsManager.MODE_ALLOWED){
                return false;
            }
            return true;
        }catch (Throwable e){
            TGLog.i(TAG,"[isFloatingPermissionGranted] " + Log.getStackTraceString(e));
            return false;
        }
    }
}
