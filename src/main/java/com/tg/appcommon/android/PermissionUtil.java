/*
 * Decides whether runtime permissions are granted, requests missing ones and, when the user
 * refuses, sends them to a system or vendor permission settings screen. Static helpers only check
 * grants. Instance methods use the stored context, and that context must be an Activity before any
 * request can start. The checkPermissionFirst and checkPermissionAndGetState overloads check
 * first; when something is missing they request it through XXPermissions and, on denial, either
 * run a cancel runnable or show a dialog whose positive button leads to openPermission. The
 * location-oriented checkPermissions overloads first require device location services to be on,
 * then use ActivityCompat.requestPermissions with PERMISSION_REQUESTCODE.
 */
package com.tg.appcommon.android;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welveto.custom.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Request code passed to ActivityCompat.requestPermissions by the location checks, so the
     * caller's onRequestPermissionsResult receives 0 for these requests.
     */
    public static final int PERMISSION_REQUESTCODE = 0;

    public static final String TAG = "PermissionUtil";
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    /**
     * Shared by every instance method: it reads grants, builds dialogs and starts settings
     * activities. Requests are only started when it is an Activity.
     */
    public Context context;
    /**
     * The coarse and fine location pair that checkPermissions(Activity) verifies.
     */
    public final static String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public PermissionUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns false whenever location services are off, whatever the grants are. With location on,
     * API 26 and up returns false if any entry is missing. Below API 26 it returns true without
     * looking at the grants at all.
     */
    public static boolean checkPermisson(Activity act, String[] permissions) {
        if (WiFiScanManager.scanner().isLocationEnabled(act)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<String> denyPermissions = new ArrayList<>();
                for (String permission : permissions) {
                    // A permission for which the system reports that a rationale should be shown
                    // also counts as missing, not only one whose check reports it is not granted.
                    if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.shouldShowRequestPermissionRationale(act, permission)) {
                        denyPermissions.add(permission);
                    }
                }
                // The list is used only to test whether it is empty; one missing entry is enough
                // for false.
                if (denyPermissions.size() > 0) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null context yields false. From API 29, CAMERA alone decides; below that, CAMERA and both
     * external storage permissions must all be granted.
     */
    public static boolean isCameraCapturePermissionGranted(Context context) {
        if (context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return XXPermissions.isGranted(context, Manifest.permission.CAMERA);
        } else {
            return XXPermissions.isGranted(context, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Mirrors the camera check for storage: true from API 29 without asking anything, otherwise
     * the result depends only on WRITE_EXTERNAL_STORAGE.
     */
    public static boolean isLegacyStoragePermissionGranted(Context context) {
        if (context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //scoped storage: no permission needed
            return true;
        } else {
            return XXPermissions.isGranted(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 分析权限合集是否全部允许
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array passes and returns true. For example, [0, -1] returns false at the second
        // entry, because PERMISSION_GRANTED is 0.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否授权
     */
    public boolean check(String permission) {
        // Single-permission check against the stored context; it neither requests nor guards
        // against a null context.
        return ContextCompat.checkSelfPermission(
                this.context,
                permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the same sets that isCameraCapturePermissionGranted checks, using the
     * single-permission overload on API 29 and up and the varargs overload below.
     */
    public void checkCameraCapturePermission(Runnable grantedRunnable, String dialogTitle, String dialogMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkPermissionFirst(Manifest.permission.CAMERA, grantedRunnable, dialogTitle, dialogMessage);
        } else {
            checkPermissionFirst(
                    grantedRunnable, dialogTitle, dialogMessage,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * From API 29 the runnable runs at once, synchronously, with no request and no dialog.
     */
    public void checkLegacyStoragePermission(Runnable grantedRunnable, String dialogTitle, String dialogMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //scoped storage: no permission needed
            if (grantedRunnable != null) {
                grantedRunnable.run();
            }
        } else {
            checkPermissionFirst(grantedRunnable, dialogTitle, dialogMessage, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * On API 29 and up, the callback hears true before the runnable runs. Below that, the whole
     * flow goes to checkPermissionAndGetState with WRITE_EXTERNAL_STORAGE.
     */
    public void checkLegacyStoragePermissionAndGetState(
            PermissionGrantedStateCallback permissionGrantedCallback, Runnable grantedRunnable,
            String dialogTitle, String dialogMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //scoped storage: no permission needed
            if (permissionGrantedCallback != null) {
                permissionGrantedCallback.isGranted(true);
            }

            if (grantedRunnable != null) {
                grantedRunnable.run();
            }
        } else {
            checkPermissionAndGetState(
                    permissionGrantedCallback, grantedRunnable, dialogTitle, dialogMessage,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public void checkPermissionAndGetState(PermissionGrantedStateCallback permissionGrantedCallback,
                                           Runnable grantedRunnable, String dialogTitle, String dialogMessage,
                                           String... permissions) {
        // Defaults: no cancel runnable, and the flag set to true so grantedRunnable also runs
        // after a grant obtained from a prompt.
        checkPermissionAndGetState(permissionGrantedCallback, grantedRunnable, null, true, dialogTitle, dialogMessage, permissions);
    }

    public void checkPermissionFirst(String permission, Runnable grantedRunnable, String dialogTitle, String dialogMessage) {
        // Same defaults as the varargs form: null cancel runnable and the flag set to true.
        checkPermissionFirst(permission, grantedRunnable, null, true, dialogTitle, dialogMessage);
    }

    /**
     * 检查权限合集是否允许
     */
    public boolean checkPermissions(Activity activity, int requestCode, final String... needPermissions) {
        // Uses no listener and allows a request.
        return checkPermissions(activity, requestCode, null, needPermissions);
    }

    /**
     * 是否验证通过WIFI扫描所要求所有权限（Location/Storage/Wifi）
     */
    public boolean checkPermissionsImpl(Activity act, PermissionDialogListener listener, final String[] needPermissions) {
        return checkPermissionsImpl(act, listener, needPermissions, true);
    }

    /**
     * Location services off: returns false and, only when canRequest is set, opens the GPS prompt
     * through DialogUtil. Below API 26 the result is true without checking grants; otherwise
     * checkPermissions decides and may request the missing ones.
     */
    public boolean checkPermissionsImpl(Activity act, PermissionDialogListener listener, final String[] needPermissions, boolean canRequest) {
        if (WiFiScanManager.scanner().isLocationEnabled(act)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return checkPermissions(act, PermissionUtil.PERMISSION_REQUESTCODE, listener, canRequest, needPermissions);
            } else {
                return true;
            }
        } else {
            if (canRequest) {
                DialogUtil.openGpsService(act);
            }
            return false;
        }
    }

    /**
     * Checks list of needed permissions and returns those, which aren't granted yet.
     */
    public List<String> findDeniedPermissions(Activity activity, String[] needPermissions) {
        // Returns a new list in input order, empty when nothing is missing. As in checkPermisson,
        // a permission with a pending rationale is listed even if its grant check passes.
        List<String> denyPermissions = new ArrayList<String>();
        for (String value : needPermissions) {
            if (ContextCompat.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, value)) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    /**
     * Picks a settings screen by lowercasing Build.BRAND and comparing it with fixed brand
     * strings. Brands that match none of them go straight to the app's system details page.
     */
    public void openPermission() {
        String mSystemVersion = Build.VERSION.RELEASE;
        //手机制造商
        String mManufacturer = Build.BRAND;
        //手机型号
        String mModel = Build.MODEL;
        //手机版本号
        String mAndroidVersion = Build.VERSION.SDK;

        if (TextUtils.equals(mManufacturer.toLowerCase(), "redmi")
                || TextUtils.equals(mManufacturer.toLowerCase(), "xiaomi")) {//小米
            this.openMiuiPermissionSettings();
        } else if (TextUtils.equals(mManufacturer.toLowerCase(), "meizu")) {//魅族
            this.openMeizuPermissionSettings();
        } else if (TextUtils.equals(mManufacturer.toLowerCase(), "huawei")
                || TextUtils.equals(mManufacturer.toLowerCase(), "honor")) {//华为
            this.openHuaweiPermissionSettings();
        } else {
            //其他手机
            context.startActivity(createAppDetailsIntent());
        }
    }

    /**
     * Thin pass-through to ActivityCompat, kept for callers that hold an instance.
     */
    public boolean shouldShowRequestPermissionRationale(Activity activity, final String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Builds a dialog with only a positive button, which leads to openPermission; without a
     * negative button the user leaves it only by back or outside touch.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPermission();
            }
        });
        AlertDialog dialog = builder.create();//创建对话框
        dialog.show();
    }

    /**
     * On the positive button, onSettingsButtonClick and then openPermission run. On the negative
     * button, runnableCancel runs when it is non-null, so a null cancel action just closes the
     * dialog.
     */
    public void showSettingAlertDialog(String dialogTitle, String dialogMessage,
                                       String positiveTitle, String negativeTitle, final Runnable runnableCancel) {
        new TGAlertDialog(context).builder()
                .setPosButtonColor(R.color.alert_positive_color)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(positiveTitle, v -> {
                    onSettingsButtonClick(v);
                })
                .setNegativeButton(negativeTitle, v -> {
                    if (runnableCancel != null) {
                        runnableCancel.run();
                    }
                }).show();
    }

    /**
     * 华为权限设置
     */
    public final void openHuaweiPermissionSettings() {
        // Starts a fixed component of a vendor permission manager. Any exception, such as the
        // component being absent on the device, falls back to the app details page.
        try {
            Intent intent = new Intent();
            // NEW_TASK lets startActivity work even when the stored context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(createAppDetailsIntent());
        }

    }

    /**
     * 小米权限设置
     */
    public final void openMiuiPermissionSettings() {
        // Tries two editor activity class names of the vendor security app in turn, passing the
        // package name as an extra. If both fail, the app details page opens instead.
        try {
            Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            appIntent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            appIntent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(appIntent);
        } catch (Exception e) {
            try {
                Intent I = new Intent("miui.intent.action.APP_PERM_EDITOR");
                I.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                I.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(I);
            } catch (Exception e1) {
                context.startActivity(createAppDetailsIntent());
            }
        }
    }

    /**
     * 魅族权限设置
     */
    public final void openMeizuPermissionSettings() {
        // Fires a vendor action carrying the package name. If no activity handles it, the
        // exception leads to the app details fallback.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            TGLog.d("TG_", "packageName = " + context.getPackageName());
            intent.putExtra("packageName", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(createAppDetailsIntent());
        }

    }

    public final void onSettingsButtonClick(View view) {
        openPermission();
    }

    /**
     * Builds the generic fallback used by every vendor branch: the system's app details screen for
     * a URI of the form "package:" plus this app's package name.
     */
    public final Intent createAppDetailsIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    /**
     * checkPermissions reports (false, true) after sending a request and (true, false) when
     * nothing is missing. It is not called when something is missing and canRequest is false.
     */
    public interface PermissionDialogListener {
        void alertDialog(boolean allow, boolean request);
    }

    /**
     * Receives the grant state, before or after a prompt.
     */
    public interface PermissionGrantedStateCallback {
        void isGranted(boolean granted);
    }

    /**
     * 请把检查后的操作放在grantedRunnable。
     */
    public void checkPermissionAndGetState(PermissionGrantedStateCallback permissionGrantedCallback,
                                           Runnable grantedRunnable, Runnable runnableCancel,
                                           boolean checkPermissionWithActivityResume,
                                           String dialogTitle, String dialogMessage, String... permissions) {
        // Does nothing, with no callback at all, when the context or the array is null. An empty
        // array counts as all granted, so the callback receives true and the runnable runs.
        if (context != null && permissions != null) {
            TGLog.i(TAG, "[checkPermissionFirst] higher than android M");

            boolean allPermissionGranted = true;
            for (String permission : permissions) {
                // Stops at the first permission that is not granted; unlike findDeniedPermissions,
                // the rationale state is ignored here.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    break;
                }
            }

            if (!allPermissionGranted) {
                TGLog.i(TAG, "[checkPermissionFirst] permission NOT granted");
                // Only an Activity can host the request. For any other context the method just
                // logs, and neither the callback nor either runnable fires.
                if (context instanceof Activity) {
                    TGLog.i(TAG, "[checkPermissionFirst] show permission request");

                    // The whole array is passed to XXPermissions, including entries that are
                    // already granted; the outcome arrives later through onGranted or onDenied.
                    XXPermissions.with(context)
                            .permission(permissions)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    TGLog.i(TAG, "[checkPermissionFirst] permission granted after new request");

                                    if (permissionGrantedCallback != null) {
                                        // Told true whatever the flag; with
                                        // checkPermissionWithActivityResume false only
                                        // grantedRunnable is skipped.
                                        permissionGrantedCallback.isGranted(true);
                                    }

                                    // With the flag false, a grant obtained from the prompt
                                    // reaches only the callback, and the caller is expected to
                                    // continue some other way.
                                    if (checkPermissionWithActivityResume && grantedRunnable != null) {
                                        grantedRunnable.run();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // The callback hears false first, whichever way the denial is
                                    // then handled.
                                    if (permissionGrantedCallback != null) {
                                        permissionGrantedCallback.isGranted(false);
                                    }

                                    TGLog.i(TAG, "[checkPermissionFirst] permission DENIED after new request");
                                    // When title and message are both empty there is no dialog,
                                    // and runnableCancel runs only when the flag is true. With any
                                    // text, the settings dialog is shown, and its cancel button
                                    // runs runnableCancel regardless of the flag.
                                    if (TextUtils.isEmpty(dialogTitle) && TextUtils.isEmpty(dialogMessage)) {
                                        if (runnableCancel != null && checkPermissionWithActivityResume) {
                                            runnableCancel.run();
                                        }
                                    } else {
                                        showSettingAlertDialog(
                                                dialogTitle,
                                                dialogMessage,
                                                PermissionUtil.this.context.getString(R.string.permission_settings),
                                                PermissionUtil.this.context.getString(R.string.brirolin_cancel),
                                                runnableCancel
                                        );
                                    }
                                }
                            });

                } else {
                    TGLog.i(TAG, "[checkPermissionFirst] not in a activity !");
                }
            } else {
                // If everything was already granted, the callback and then the runnable run
                // synchronously, and the flag plays no part.
                if (permissionGrantedCallback != null) {
                    permissionGrantedCallback.isGranted(true);
                }
                TGLog.i(TAG, "[checkPermissionFirst] permission already granted");
                if (grantedRunnable != null) {
                    grantedRunnable.run();
                }
            }
        }
    }

    /**
     * 请把检查后的操作放在grantedRunnable。
     */
    public void checkPermissionFirst(Runnable grantedRunnable, String dialogTitle, String dialogMessage, String... permissions) {
        // Delegates with no cancel runnable and with the flag set to true.
        checkPermissionFirst(grantedRunnable, null, true, dialogTitle, dialogMessage, permissions);
    }

    /**
     * 请把检查后的操作放在grantedRunnable。
     */
    public void checkPermissionFirst(String permission, Runnable grantedRunnable, Runnable runnableCancel,
                                     boolean checkPermissionWithActivityResume, String dialogTitle, String dialogMessage) {
        // A null context, or a permission that is null or empty, makes the call a silent no-op.
        if (context != null && !TextUtils.isEmpty(permission)) {
            TGLog.i(TAG, "[checkPermissionFirst] higher than android M");
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                TGLog.i(TAG, "[checkPermissionFirst] permission NOT granted");
                if (context instanceof Activity) {
                    TGLog.i(TAG, "[checkPermissionFirst] show permission request");
                    XXPermissions.with(context)
                            .permission(permission).request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            TGLog.i(TAG, "[checkPermissionFirst] permission granted after new request");
                            // The runnable runs only when the flag is true, matching the
                            // multi-permission variants.
                            if (checkPermissionWithActivityResume && grantedRunnable != null) {
                                grantedRunnable.run();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            TGLog.i(TAG, "[checkPermissionFirst] permission DENIED after new request");
                            // Denial follows the same rules: with no texts, the cancel runnable
                            // depends on the flag; with any text, the settings dialog is shown.
                            if (TextUtils.isEmpty(dialogTitle) && TextUtils.isEmpty(dialogMessage)) {
                                if (runnableCancel != null && checkPermissionWithActivityResume) {
                                    runnableCancel.run();
                                }
                            } else {
                                showSettingAlertDialog(
                                        dialogTitle,
                                        dialogMessage,
                                        PermissionUtil.this.context.getString(R.string.permission_settings),
                                        PermissionUtil.this.context.getString(R.string.brirolin_cancel),
                                        runnableCancel
                                );
                            }
                        }
                    });
                } else {
                    TGLog.i(TAG, "[checkPermissionFirst] not in a activity !");
                }
            } else {
                TGLog.i(TAG, "[checkPermissionFirst] permission already granted");
                if (grantedRunnable != null) {
                    grantedRunnable.run();
                }
            }
        }
    }

    /**
     * 检查权限合集是否允许
     */
    public boolean checkPermissions(Activity activity, int requestCode, PermissionDialogListener alertDialog, final String... needPermissions) {
        // Allows a request and passes the listener through.
        return checkPermissions(activity, requestCode, alertDialog, true, needPermissions);
    }

    /**
     * Only the missing permissions are requested. The answer comes later through the activity's
     * onRequestPermissionsResult, so false here means "not yet granted", not "refused".
     */
    public boolean checkPermissions(Activity activity, int requestCode, PermissionDialogListener alertDialog,
                                    boolean canRequest, final String... needPermissions) {
        // Checks list of denied permissions
        List<String> denyPermissions = findDeniedPermissions(activity, needPermissions);

        if (denyPermissions != null && denyPermissions.size() > 0) {
            // 没有权限
            if (canRequest) {
                // The array is sized to the list, so if only fine location is missing, the request
                // holds just that one entry.
                ActivityCompat.requestPermissions(activity, denyPermissions.toArray(new String[denyPermissions.size()]), requestCode);
                if (alertDialog != null) {
                    alertDialog.alertDialog(false, true);
                }
            }
            return false;
        } else {
            // 已经授权
            if (alertDialog != null) {
                alertDialog.alertDialog(true, false);
            }
            return true;
        }
    }

    /**
     * Checks list of needed permissions and returns those, which aren't granted yet.
     */
    public List<String> findDeniedPermissions(String[] needPermissions) {
        // With a non-Activity context the result is an empty list, so every permission then reads
        // as not missing.
        if (context instanceof Activity)
            return findDeniedPermissions((Activity) context, needPermissions);
        else
            return new ArrayList<String>();
    }

    /**
     * The negative button is added only when StringUtils.isEmpty rejects its title. Pressing it
     * does nothing beyond the dialog's own dismissal.
     */
    public void showDialog(String title, String message, String positiveBtnTitle, String negativeBtnTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPermission();
            }
        });
        if (!StringUtils.isEmpty(negativeBtnTitle)) {
            builder.setNegativeButton(negativeBtnTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        AlertDialog dialog = builder.create();//创建对话框
        dialog.show();
    }

    /**
     * 是否验证通过WIFI扫描所要求所有权限（Location/Storage/Wifi）
     */
    public boolean checkPermissions(Activity act, String gpsDialogTitle, String gpsDialogMsg, PermissionDialogListener alertDialog, final String[] needPermissions) {
        // Works like checkPermissionsImpl with requests allowed, but the GPS prompt always appears
        // when location is off and uses the caller's title and message.
        if (WiFiScanManager.scanner().isLocationEnabled(act)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return checkPermissions(act, PermissionUtil.PERMISSION_REQUESTCODE, alertDialog, needPermissions);
            } else {
                return true;
            }
        } else {
            DialogUtil.openGpsService(act, gpsDialogTitle, gpsDialogMsg);
            return false;
        }
    }

    /**
     * 是否验证通过WIFI扫描所要求所有基础权限（Location）
     */
    public boolean checkPermissions(Activity act) {
        // Checks the needPermissions location pair, may request it and opens the GPS prompt if
        // location services are off.
        return checkPermissionsImpl(act, null, needPermissions);
    }

    /**
     * 请把检查后的操作放在grantedRunnable。
     */
    public void checkPermissionFirst(Runnable grantedRunnable, Runnable runnableCancel,
                                     boolean checkPermissionWithActivityResume,
                                     String dialogTitle, String dialogMessage, String... permissions) {
        // Same flow as checkPermissionAndGetState without a state callback: the runnable runs
        // synchronously when all are granted, or after the prompt when the flag is true.
        if (context != null && permissions != null) {
            TGLog.i(TAG, "[checkPermissionFirst] higher than android M");

            boolean allPermissionGranted = true;
            for (String permission : permissions) {
                // The loop breaks at the first missing permission; one missing entry starts a
                // request for the whole array.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    break;
                }
            }

            if (!allPermissionGranted) {
                TGLog.i(TAG, "[checkPermissionFirst] permission NOT granted");
                if (context instanceof Activity) {
                    TGLog.i(TAG, "[checkPermissionFirst] show permission request");

                    XXPermissions.with(context)
                            .permission(permissions)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    TGLog.i(TAG, "[checkPermissionFirst] permission granted after new request");

                                    if (checkPermissionWithActivityResume && grantedRunnable != null) {
                                        grantedRunnable.run();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    TGLog.i(TAG, "[checkPermissionFirst] permission DENIED after new request");
                                    // With no dialog texts, a denial calls runnableCancel only
                                    // when the flag is true; otherwise the settings dialog handles
                                    // cancellation.
                                    if (TextUtils.isEmpty(dialogTitle) && TextUtils.isEmpty(dialogMessage)) {
                                        if (runnableCancel != null && checkPermissionWithActivityResume) {
                                            runnableCancel.run();
                                        }
                                    } else {
                                        showSettingAlertDialog(
                                                dialogTitle,
                                                dialogMessage,
                                                PermissionUtil.this.context.getString(R.string.permission_settings),
                                                PermissionUtil.this.context.getString(R.string.brirolin_cancel),
                                                runnableCancel
                                        );
                                    }
                                }
                            });

                } else {
                    TGLog.i(TAG, "[checkPermissionFirst] not in a activity !");
                }
            } else {
                TGLog.i(TAG, "[checkPermissionFirst] permission already granted");
                if (grantedRunnable != null) {
                    grantedRunnable.run();
                }
            }
        }
    }
}
