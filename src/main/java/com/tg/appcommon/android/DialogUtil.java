/*
 * Static helpers that build and show TGAlertDialog prompts through its builder chain: title,
 * message, a positive button and optionally a negative one, then show. The generic two-button form
 * lives in the openDialog overloads, and the permission helpers route through the string-resource
 * overload with fixed texts. The GPS and Wi-Fi helpers attach a button that launches the matching
 * system settings screen. Most entry points return silently on a null context; the one-argument
 * openGpsService has no such check.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.welveto.custom.R;

public class DialogUtil {

    /**
     * Uses a caller-supplied layout and passes 0 as the title, so only the message and the two
     * buttons carry text. The left label and callback become the positive button, and the right
     * ones the negative button.
     */
    public static void openLockBellDialog(Context context,@LayoutRes int layout, @StringRes int content, @StringRes int leftsrc,
                                          @StringRes int rightsrc, View.OnClickListener leftCallback, View.OnClickListener rightCallback){
        if (context != null) {
            new TGAlertDialog(context).builder(layout).setTitle(0)
                    .setMessage(content)
                    .setPositiveButton(leftsrc, leftCallback)
                    .setNegativeButton(rightsrc, rightCallback).show();
        }
    }

    /**
     * Resource-id variant. The left pair is always the positive button and the right pair the
     * negative one, and the string overloads keep the same mapping.
     */
    public static void openDialog(Context context, @StringRes int title,@StringRes int content,@StringRes int leftsrc,
                                  @StringRes int rightsrc,  View.OnClickListener leftCallback, View.OnClickListener rightCallback){
        if (context != null) {
            new TGAlertDialog(context).builder().setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(leftsrc, leftCallback)
                    .setNegativeButton(rightsrc, rightCallback).show();
        }
    }

    public static void openDialog(Context context, String title,String content,String leftsrc,
                                  String rightsrc,  View.OnClickListener leftCallback, View.OnClickListener rightCallback){
        if (context != null) {
            new TGAlertDialog(context).builder().setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(leftsrc, leftCallback)
                    .setNegativeButton(rightsrc, rightCallback).show();
        }
    }


    /**
     * The confirm button opens the system location-source settings; the second button's callback
     * does nothing of its own.
     */
    public static void openGpsService(Context context,String title,String content){
        if (context != null) {
            new TGAlertDialog(context).builder().setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(R.string.permission_open, (v -> {
                        context.startActivity(new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }))
                    .setNegativeButton(R.string.permission_no_setting, (v -> {
                    })).show();
        }
    }

    /**
     * Fixed GPS prompt with a single button. Unlike the other helpers, it does not check the
     * context for null before building the dialog.
     */
    public static void openGpsService(Context context){
        new TGAlertDialog(context).builder().setTitle(R.string.open_gps_service)
                .setMessage(R.string.open_gps_service_content)
                .setPositiveButton(R.string.permission_open, (v) -> {
                    context.startActivity(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }).show();
    }

    public static void openWifi(Context context){
        if (context != null) {
            new TGAlertDialog(context).builder().setTitle(R.string.dialog_notice)
                    .setMessage(R.string.open_wifi)
                    .setPositiveButton(R.string.permission_open, (v) -> {
                        context.startActivity(new Intent(
                                Settings.ACTION_WIFI_SETTINGS));
                    }).show();
        }
    }
    /**
     * Same button mapping as the plain string overload, but it hands the color to
     * TGAlertDialog.show(int) instead of calling show().
     */
    public static void openDialog(Context context, String title,String content,String leftsrc,
                                  String rightsrc,  View.OnClickListener leftCallback, View.OnClickListener rightCallback,@ColorInt int color){
        if (context != null) {
            new TGAlertDialog(context).builder().setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(leftsrc, leftCallback)
                    .setNegativeButton(rightsrc, rightCallback).show(color);
        }
    }


    /**
     * Confirming creates a PermissionUtil for the context and calls openPermission, while the
     * decline callback is empty. openPermissionForDeviceAdd differs only in its message text.
     */
    public static void openPermission(Context context){
        DialogUtil.openDialog(context,R.string.permission_settings_location2,R.string.permission_electric_setting_tip,
                R.string.permission_open,R.string.permission_no_setting,((v) -> {
                    new PermissionUtil(context).openPermission();
                }),((v) -> {

                }));
    }


    public static void openPermissionForDeviceAdd(Context context){
        DialogUtil.openDialog(context,R.string.permission_settings_location2,R.string.permission_device_add,
                R.string.permission_open,R.string.permission_no_setting,((v) -> {
                    new PermissionUtil(context).openPermission();
                }),((v) -> {

                }));
    }

    /**
     * Here the caller supplies both callbacks, so acceptance or refusal of the login permission is
     * handled outside this class.
     */
    public static void openPermissionForLogin(Context context,View.OnClickListener okCallback,View.OnClickListener noCallback){
        DialogUtil.openDialog(context,R.string.permission_settings_location2,R.string.permission_device_login,
                R.string.permission_accept,R.string.permission_no_accept,okCallback,noCallback);
    }

}
