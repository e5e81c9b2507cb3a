/*
 * Sends a settings item id to the screen that handles it. doJump fills an Intent with the settings
 * object, the device uuid and a title, then picks the target by id. It starts the screen plainly,
 * for a result with request code 0, or through a helper. updateSettings saves feature and settings
 * objects to ObjectBox boxes and stamps the settings with the save time. registerReceiver forwards
 * "Intent_action_device_settings" broadcasts to a callback interface, and hideLineViewOfLastItem
 * leaves the divider line off only the bottom-most visible item in a settings list.
 */
package com.tg.app.activity.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldefen.view.SettingItemLineView;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.TimeZoneActivity;
import com.tg.app.activity.device.add.ResetDeviceActivity;
import com.tg.app.activity.device.add.ScanQrcodeActivity;
import com.tg.app.activity.device.settings.AlertSoundActivity;
import com.tg.app.activity.device.settings.AreaAlarmActivity;
import com.tg.app.activity.device.settings.AutoTrackingActivity;
import com.tg.app.activity.device.settings.BatterySleepActivity;
import com.tg.app.activity.device.settings.ChangeDeviceWifiActivity;
import com.tg.app.activity.device.settings.CloudResolutionActivity;
import com.tg.app.activity.device.settings.DetectionAreaActivity;
import com.tg.app.activity.device.settings.DeviceInfoActivity;
import com.tg.app.activity.device.settings.DoubleLightActivity;
import com.tg.app.activity.device.settings.DoubleLightAutoActivity;
import com.tg.app.activity.device.settings.EmergencySensitivityActivity;
import com.tg.app.activity.device.settings.LightSettingsActivity;
import com.tg.app.activity.device.settings.MoreSettingsActivity;
import com.tg.app.activity.device.settings.MotionDetectionActivity;
import com.tg.app.activity.device.settings.NetworkDataShowSwitchActivity;
import com.tg.app.activity.device.settings.NetworkSettingsActivity;
import com.tg.app.activity.device.settings.NightVisionActivity;
import com.tg.app.activity.device.settings.NotificationSettingsActivity;
import com.tg.app.activity.device.settings.PIRSensitivityActivity;
import com.tg.app.activity.device.settings.PictureSettingsActivity;
import com.tg.app.activity.device.settings.PlaySleep4GActivity;
import com.tg.app.activity.device.settings.RebootActivity;
import com.tg.app.activity.device.settings.RecordCheckActivity;
import com.tg.app.activity.device.settings.RecordModeActivity;
import com.tg.app.activity.device.settings.RotateActivity;
import com.tg.app.activity.device.settings.SDCardStateActivity;
import com.tg.app.activity.device.settings.SpeakerVolumeActivity;
import com.tg.app.activity.device.settings.TemperatureHumiditySettingsActivity;
import com.tg.app.activity.device.settings.VideoSettingsActivity;
import com.tg.app.activity.device.settings.WaterMarkActivity;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.StringUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import io.objectbox.Box;

/**
 * 文件描述：设备设置的辅助类，方便设置的交互与处理
 */
public class DeviceSettingHelper {

    /**
     * These named item ids are case labels in doJump alongside the plain numeric ones, so each
     * must differ from every other label there or the switch will not compile.
     */
    public static final int DETECTION_AREA_ACTIVITY = 33;
    public static final int DAY_NIGHT_AUTO_ACTIVITY = 34;//昼夜自动灯光
    public static final int DOUBLE_LIGHT_ACTIVITY = 35;//双光设置
    public static final int RESET_DEVICE_ACTIVITY = 36;//重置设备

    /**
     * Passes a null title, which is still put into the Intent under "device_setting_item_title".
     */
    public static void doJump(Activity activity, int item_id, DeviceSettingsInfo settings_value,
                              DeviceItem deviceItem) {
        doJump(activity, item_id, settings_value, deviceItem, null);
    }

    public static void doJump(Activity activity, int item_id, DeviceSettingsInfo settings_value,
                              DeviceItem deviceItem, String title) {
        // A new Intent means no extras from an earlier launch are carried over.
        doJump(new Intent(), activity, item_id, settings_value, deviceItem, title);
    }

    /**
     * Both settings_value and deviceItem are dereferenced at once, so neither may be null. The
     * method also changes settings_value itself, and the caller sees those changes afterwards.
     */
    public static void doJump(Intent intent, Activity activity, int item_id, DeviceSettingsInfo settings_value,
                              DeviceItem deviceItem, String title) {
        // True only when is_upgrade is exactly 1; a value of 0 or 2 gives false.
        settings_value.hasDeviceUpdate = deviceItem.is_upgrade == 1;
        settings_value.device_type = deviceItem.device_type;
        //增加 设置信息对象传递
        intent.putExtra("settings_ext_device_info", settings_value);
        intent.putExtra("camera_ext_uuid", deviceItem.uuid);
        intent.putExtra("device_setting_item_title", title);
        // ai_service is only ever set to true here and never cleared, so a flag that is already
        // true stays true even when ai_server_data is null.
        if (deviceItem.ai_server_data != null) {
            settings_value.ai_service = true;
        }

        // The device's current_version is copied only when version is null or the empty string;
        // any existing text is kept.
        if (TextUtils.isEmpty(settings_value.version))
            settings_value.version = deviceItem.current_version;
        // Cases that break reach the single startActivity at the end. Cases that return launch by
        // themselves, mostly through startActivityForResult with request code 0, so their results
        // come back to this activity's onActivityResult.
        switch (item_id) {
            case 0:
                intent.setClass(activity, DeviceInfoActivity.class);
                // These screens get the whole device object plus its display type name from
                // DeviceHelper, not only the uuid.
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                break;
            case 16:
                intent.setClass(activity, MotionDetectionActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_guide_type", 1);
                break;
            case 28:
                intent.setClass(activity, PIRSensitivityActivity.class);
                break;
            case 21:
                intent.setClass(activity, AlertSoundActivity.class);
                break;
            case 302:
                intent.setClass(activity, TemperatureHumiditySettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                // Uses the same ai_server_data null check that set settings_value.ai_service
                // above.
                intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
                intent.putExtra("from", 0);
                break;
            case 19:
                intent.setClass(activity, PlaySleep4GActivity.class);
                break;
            case 26:
                intent.setClass(activity, BatterySleepActivity.class);
                break;
            case 3:
                intent.setClass(activity, RecordCheckActivity.class);
                break;
            case 17:
                intent.setClass(activity, AreaAlarmActivity.class);
                break;
            case 18:
                // Ids 18, 12, 7 and 23 all open CloudServiceActivity for a result. They differ
                // only in the ext_cloud_service_type extra (3, 2, none and 0), and id 23 also
                // passes a web route and a localized title.
                intent.setClass(activity, CloudServiceActivity.class);
                intent.putExtra("ext_cloud_service_type", 3);
                activity.startActivityForResult(intent, 0);
                return;
            case 11:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, LightSettingsActivity.class);
                break;
            case 1:
                intent.setClass(activity, RecordModeActivity.class);
                break;
            case 20:
                intent.setClass(activity, AutoTrackingActivity.class);
                break;
            case 29:
                intent.setClass(activity, RebootActivity.class);
                break;
            case 30:
                intent.setClass(activity, MoreSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                break;
            case 10:
                intent.setClass(activity, NightVisionActivity.class);
                break;
            case 31:
                intent.setClass(activity, NetworkSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                break;
            case 15:
                intent.setClass(activity, NotificationSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
                intent.putExtra("from", 0);
                break;
            case 4:
                intent.setClass(activity, SDCardStateActivity.class);
                break;
            case 5:
                intent.setClass(activity, RotateActivity.class);
                break;
            case 25:
                intent.setClass(activity, VideoSettingsActivity.class);
                break;
            case 2:
                intent.setClass(activity, CloudResolutionActivity.class);
                break;
            case 9:
                intent.setClass(activity, TimeZoneActivity.class);
                break;
            case 12:
                intent.setClass(activity, CloudServiceActivity.class);
                intent.putExtra("ext_cloud_service_type", 2);
                activity.startActivityForResult(intent, 0);
                return;
            case 7:
                intent.setClass(activity, CloudServiceActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            case 14:
                intent.setClass(activity, ScanQrcodeActivity.class);
                break;
            case 13:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, ChangeDeviceWifiActivity.class);
                break;
            case 27:
                intent.setClass(activity, SpeakerVolumeActivity.class);
                break;
            case 22:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, PictureSettingsActivity.class);
                break;
            case 23:
                // Gives the cloud service screen a route fragment and a title string to load,
                // instead of a cloud service type alone.
                intent.putExtra("key_weburl", "#/pages/car/detail");
                intent.putExtra("key_title", ResourcesUtil.getString(R.string.settings_device_car));
                intent.putExtra("ext_cloud_service_type", 0);
                intent.setClass(activity, CloudServiceActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            case 301:
                intent.setClass(activity, NetworkDataShowSwitchActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            case 24:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, EmergencySensitivityActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            case 32:
                intent.setClass(activity, WaterMarkActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                activity.startActivityForResult(intent, 0);
                return;

            case 6:
                // Puts the same settings object under the key already used above, then hands the
                // Intent and the share page route to UriUtil, which does the launching.
                intent.putExtra("settings_ext_device_info", settings_value);
                UriUtil.openServePlayImpl(activity,intent,"#/pages/share/index","",0);
                return;
            case DETECTION_AREA_ACTIVITY:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, DetectionAreaActivity.class);
                break;
            case DAY_NIGHT_AUTO_ACTIVITY:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, DoubleLightAutoActivity.class);
                break;
            case DOUBLE_LIGHT_ACTIVITY:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, DoubleLightActivity.class);
                break;
            // The target class is set before handing off, and ActivityHelper does the launch. The
            // uuid comes from settings_value, and deviceItem.uuid is used when it is empty, e.g. a
            // settings uuid of "" takes the device's uuid.
            case RESET_DEVICE_ACTIVITY:
                intent.setClass(activity, ResetDeviceActivity.class);
                String uuid = settings_value.uuid;
                ActivityHelper.jump2ResetDeviceActivity(activity, StringUtils.isEmpty(uuid) ? deviceItem.uuid : uuid, intent);
                return;
        }
        // Reached only by cases that break, since every other case returns after launching by
        // itself.
        activity.startActivity(intent);
    }

    /**
     * Either argument may be null, and that part is then skipped. Box.put inserts a new object or
     * overwrites the stored one with the same id.
     */
    public static void updateSettings(DeviceFeature deviceSettings, DeviceSettingsInfo settings_value) {
        if (deviceSettings != null) {
            DeviceFeatureObjectBox.getDeviceFeature().put(deviceSettings);
        }
        if (settings_value != null) {
            Box<DeviceSettingsInfo> infoBox = ObjectBoxUtil.getDeviceSettingsInfo();
            // The timestamp is set before put, so the stored record carries the save time in epoch
            // milliseconds.
            settings_value.updated_at = System.currentTimeMillis();
            infoBox.put(settings_value);
        }
    }

    /**
     * Each call creates and registers a new receiver. The caller must keep the returned object,
     * because that exact instance has to be passed to unregisterReceiver later.
     */
    public static DeviceSettingsBroadcastReceiver registerReceiver(Context context,
                                                                   DeviceSettingsReceiver deviceSettingsReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Intent_action_device_settings");
        DeviceSettingsBroadcastReceiver deviceSettingsBroadcastReceiver =
                new DeviceSettingsBroadcastReceiver();
        // The callback is attached before registration, so the first matching broadcast already
        // reaches it.
        deviceSettingsBroadcastReceiver.setDeviceSettingsReceiver(deviceSettingsReceiver);
        context.registerReceiver(deviceSettingsBroadcastReceiver, intentFilter);
        return deviceSettingsBroadcastReceiver;
    }

    /**
     * Has the same signature as BroadcastReceiver.onReceive, so callers can handle the broadcast
     * without subclassing a receiver.
     */
    public interface DeviceSettingsReceiver {
        void onReceive(Context context, Intent intent);
    }

    public static class DeviceSettingsBroadcastReceiver extends BroadcastReceiver {

        /**
         * May stay null, and broadcasts are then dropped without error.
         */
        private DeviceSettingsReceiver mDeviceSettingsReceiver;

        public void setDeviceSettingsReceiver(DeviceSettingsReceiver deviceSettingsReceiver) {
            this.mDeviceSettingsReceiver = deviceSettingsReceiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDeviceSettingsReceiver != null) {
                mDeviceSettingsReceiver.onReceive(context, intent);
            }
        }
    }


    /**
     * Walks the children from last to first. Children that are not visible SettingItemLineViews
     * are skipped, and an empty layout does nothing. Example: children A, B and C, with C gone,
     * give C untouched, B's line hidden and A's line shown.
     */
    public static void hideLineViewOfLastItem(LinearLayout linearLayout) {
        boolean lastLineHidden = false;
        for (int i = linearLayout.getChildCount() - 1; i > -1; i--) {
            View child = linearLayout.getChildAt(i);
            TGLog.d("hideLineViewOfLastItem","view type = "+child.getClass());
            TGLog.d("hideLineViewOfLastItem","view = "+child);
            if (child instanceof SettingItemLineView && child.getVisibility() == View.VISIBLE) {
                TGLog.d("hideLineViewOfLastItem","SettingItemLineView = "+child);
                SettingItemLineView itemLineView = (SettingItemLineView) child;
                // Every visible item first gets its line shown, so a line hidden earlier comes
                // back when the item below it becomes visible again.
                itemLineView.showLine(true);
                // Only the first visible item met from the bottom gets its line hidden.
                if (!lastLineHidden) {
                    itemLineView.showLine(false);
                    lastLineHidden = true;
                }
            }
        }
    }
}
