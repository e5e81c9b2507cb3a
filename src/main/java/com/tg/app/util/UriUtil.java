/*
 * Builds the current-position page URL and launches CloudServiceActivity with a web URL and device
 * data passed as intent extras.
 */
package com.tg.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

public class UriUtil {

    /**
     * Returns an empty string for a null item. Otherwise the URL carries platform, app version,
     * the saved "pre_token" preference and the item's uuid as query parameters.
     */
    public static String getCurLocationUrl(Context context, DeviceItem item) {
        if (item != null) {
            EnvironmentProxy.initStatic();
            String paramString = String.format("platform=android&version=%s&token=%s",
                    AppUtil.getVersionName(context), PreferenceUtil.getString(context, "pre_token"));
            return String.format("%s%s?%s&uuid=%s", CoreApiUrl.TG_STATIC, "/car_route/current_position.html", paramString, item.uuid);
        }
        return "";
    }

    /**
     * Passes a null arg, so no arg_spm extra is added.
     */
    public static void openServePlay(Activity context, String weburl, long deviceId, String uuid, int type, int requestCode) {
        openServePlay(context, weburl, deviceId, uuid, type, requestCode, null);
    }

    /**
     * The requestCode parameter is stored as the service-type extra, while the activity is always
     * started with request code 0. deviceName becomes the title extra.
     */
    public static void openServePlayImpl(Activity context, Intent intent, String weburl, String deviceName, int requestCode) {
        intent.putExtra("key_weburl", weburl);
        intent.putExtra("key_title", deviceName);
        intent.putExtra("ext_cloud_service_type", requestCode);
        intent.setClass(context, CloudServiceActivity.class);

        context.startActivityForResult(intent, 0);
    }

    /**
     * The REQUEST_CODE extra is always 555, independent of the requestCode the activity is started
     * with. arg_spm is attached only when arg is non-empty.
     */
    public static void openServePlay(Activity context, String weburl, long deviceId, String uuid, int type, int requestCode, String arg) {
        Intent intent = new Intent(context, CloudServiceActivity.class);

        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceId;
        deviceSettingsInfo.uuid = uuid;

        intent.putExtra("key_weburl", weburl);
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("ext_cloud_service_type", type);

        if(!StringUtils.isEmpty(arg)) {
            intent.putExtra("arg_spm", arg);
        }

        intent.putExtra("REQUEST_CODE", 555);

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses 555 both as the REQUEST_CODE extra and as the actual request code.
     */
    public static void openServePlay(Activity context, String weburl, DeviceSettingsInfo deviceInfo, int type) {
        Intent intent = new Intent(context, CloudServiceActivity.class);

        intent.putExtra("key_weburl", weburl);
        intent.putExtra("settings_ext_device_info", deviceInfo);
        intent.putExtra("ext_cloud_service_type", type);

        intent.putExtra("REQUEST_CODE", 555);

        context.startActivityForResult(intent, 555);
    }
}
