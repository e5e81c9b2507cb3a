/*
 * Serves the device settings screens. It finds the Camera a settings page should use and reports
 * whether the device is connected. It saves feature and settings records to ObjectBox, reusing the
 * newest stored settings row for a uuid so that a save overwrites that row instead of adding
 * another. It connects a process-local broadcast to a callback interface. It turns a settings
 * item's numeric jump code into the page or helper it opens. The object passed to
 * unregisterReceiver must be the wrapper that registerReceiver returned, because that wrapper is
 * what LocalBroadcastManager holds.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldefen.view.SettingItemLineView;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceSettingsActivity;
import com.ixdevex.icam.feat.device_feed.control.PetSoundModuleHelper;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.TimeZoneActivity;
import com.tg.app.activity.device.add.ResetDeviceActivity;
import com.tg.app.activity.device.add.ScanQrcodeEntryActivity;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightActivity;
import com.tg.app.activity.device.settings.hotspot.HotspotSettingsActivity;
import com.tg.app.activity.device.settings.sim.SimSettingsActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.sdk.DeviceFacadeHub;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.login.activity.LockBellSetPasswordSuccessActivity;
import com.tg.login.activity.MyELoginActivityPreLoginActivity;
import com.tg.login.activity.UserVerifyActivity;
import com.tg.login.helper.GYHelper;

import io.objectbox.Box;

import com.tg.app.LampModuleHelper;
import java.util.List;

/**
 * Holds only static members, so callers never make an instance and no state lives here; persistent
 * state stays in the ObjectBox boxes and in the CameraHub and DeviceFacadeHub singletons.
 */
public class DeviceSettingHelper {

    /**
     * Tag passed to every TGLog call in this class, so all of its log lines can be filtered
     * together.
     */
    public static final String logTag = "DeviceSettingHelper";

    // 检测区域
    public static final int DETECTION_AREA_ACTIVITY = 33;

    // 日夜自动切换
    public static final int DAY_NIGHT_AUTO_ACTIVITY = 34;

    // 双光
    public static final int DOUBLE_LIGHT_ACTIVITY = 35;
    // 重置到wifi配网页
    public static final int RESET_DEVICE_ACTIVITY = 36;

    /**
     * Reads from the app-wide settings box. The result is null when that box is unavailable, when
     * the uuid is empty, or when no row matches the uuid.
     */
    public static DeviceSettingsInfo getLatestDeviceSettingsInfo(String uuid) {
        return getLatestDeviceSettingsInfo(ObjectBoxUtil.getDeviceSettingsInfo(), uuid);
    }

    /**
     * A null deviceItem or the old view takes the CameraHub path. The new view goes through the
     * device facade, made here as the live view makes it when none exists yet. The result is null
     * when the device has no camera to make.
     */
    @Nullable
    public static Camera getSettingsCamera(DeviceItem deviceItem, String uuid) {
        if (deviceItem == null || !DeviceHelper.useNewView(deviceItem)) {
            return CameraHub.getInstance().getCamera(uuid);
        } else {
            // The hub's local-AP flag goes to the facade lookup so that the facade is looked up
            // with the same connection setting the hub currently uses.
            DeviceFacade deviceFacade = DeviceFacadeHub.getInstance().getDeviceFacade(deviceItem, CameraHub.getInstance().isEnableLocalApConnect());
            // The facade's camera is made from the connection info, which has no name: it takes
            // the device item's, as the old view's camera does.
            Camera camera = deviceFacade == null ? null : deviceFacade.getCameraDoNotUseMe();
            if (deviceFacade != null && camera == null) {
                // Opened before any live view (from the device list): the facade gets its camera
                // from the item's connection data, as its configureCamera does from the record.
                camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
                // Storing the new camera on the facade means a later call finds it through
                // getCameraDoNotUseMe instead of making a second camera for the same device.
                deviceFacade.setCameraDoNotUseMe(camera);
            }
            if (camera != null) {
                camera.deviceName = deviceItem.name;
                return camera;
            }
        }
        // Reached only on the new-view path, when no facade could be obtained or no camera could
        // be made for it.
        return null;
    }

    /**
     * Walks the children from last to first and counts every visible child, whatever its type.
     * Each visible SettingItemLineView gets its divider shown, except the one nearest the end,
     * which gets it hidden. The whole group is hidden when fewer than minItemCount children are
     * visible. Example: children [A visible, B gone, C visible], all line views, with minItemCount
     * 1: C loses its line, A keeps its line, the count is 2, and the layout stays visible.
     */
    public static void hideLineViewOfLastItem(LinearLayout parentLayout, int minItemCount) {
        int count = 0;
        int childCount = parentLayout.getChildCount();
        boolean findLine = false;
        for (int i = childCount - 1; i > -1; i--) {
            View child = parentLayout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                count++;
                if (child instanceof SettingItemLineView) {
                    ((SettingItemLineView) child).showLine(true);

                    // The first visible line view met on a backward walk is the bottom one, so
                    // only it loses its divider.
                    if (!findLine) {
                        findLine = true;
                        ((SettingItemLineView) child).showLine(false);
                    }
                }
            }
        }
        // With minItemCount 0 or less this test never holds, and the layout is always made
        // visible.
        if (count < minItemCount) {
            parentLayout.setVisibility(View.GONE);
        } else {
            parentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * New-view devices are judged by their facade, which is found by uuid only and never created
     * here, unlike in getSettingsCamera. Everything else, including a null deviceItem, is judged
     * by the camera, and a null camera counts as not connected.
     */
    public static boolean isDeviceConnected(DeviceItem deviceItem, Camera camera) {
        if (deviceItem != null && DeviceHelper.useNewView(deviceItem)) {
            DeviceFacade deviceFacade = DeviceFacadeHub.getInstance().findDeviceFacade(deviceItem.uuid);
            return DeviceFacadeHub.isConnected(deviceFacade);
        }
        return camera != null && camera.isConnected();
    }

    public static DeviceSettingsBroadcastReceiver registerReceiver(Context context, DeviceSettingsReceiver receiver) {
        // Only in-process broadcasts with this exact action reach the callback, because the
        // receiver is registered with LocalBroadcastManager and not with the system.
        IntentFilter deviceSettingsFilter = new IntentFilter();
        deviceSettingsFilter.addAction("Intent_action_device_settings");
        DeviceSettingsBroadcastReceiver deviceSettingsBroadcastReceiver = new DeviceSettingsBroadcastReceiver();
        // The delegate is set before registration, so no broadcast can reach the wrapper while its
        // callback is still null.
        deviceSettingsBroadcastReceiver.setDeviceSettingsReceiver(receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceSettingsBroadcastReceiver, deviceSettingsFilter);
        // The caller must keep this wrapper and hand it to unregisterReceiver; the callback object
        // alone cannot be unregistered.
        return deviceSettingsBroadcastReceiver;
    }

    /**
     * A null wrapper is ignored, and any exception from unregistering is swallowed, so teardown
     * code may call this without checks.
     */
    public static void unregisterReceiver(Context context, DeviceSettingsBroadcastReceiver deviceSettingsBroadcastReceiver) {
        if (deviceSettingsBroadcastReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceSettingsBroadcastReceiver);
            } catch (Exception e) {
                // ignored.
            }
        }
    }


    /**
     * Wraps the storage work so that any Throwable, including errors, is only logged at info level
     * and never reaches the caller.
     */
    public static void updateSettings(DeviceFeature deviceFeature, DeviceSettingsInfo deviceSettingsInfo) {
        try {
            updateSettingsImpl(deviceFeature, deviceSettingsInfo);
        } catch (Throwable t) {
            TGLog.i(logTag, "updateSettings: " + t);
        }
    }

    /**
     * Writes the feature first and on its own, so a non-null feature is saved even when the
     * settings object is null.
     */
    public static void updateSettingsImpl(DeviceFeature deviceFeature, DeviceSettingsInfo deviceSettingsInfo) {

        if (deviceFeature != null) {
            Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (deviceFeatureBox != null) {
                deviceFeatureBox.put(deviceFeature);
            }
        }

        if (deviceSettingsInfo == null) {
            return;
        }

        Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
        // The timestamp is set on the caller's object before the box is checked. This makes the
        // row the newest one for getLatestDeviceSettingsInfo, and the caller's object carries the
        // new time even if nothing gets stored.
        deviceSettingsInfo.updated_at = System.currentTimeMillis();
        if (deviceSettingsInfoBox != null) {
            DeviceSettingsInfo latest = getLatestDeviceSettingsInfo(deviceSettingsInfoBox, deviceSettingsInfo.uuid);
            // In ObjectBox, id 0 means a new entity, so put would insert a row. Copying the newest
            // row's id turns the put into an overwrite. Example: a stored row with id 7 for uuid
            // "a" and a fresh object with id 0 give id 7, so row 7 is replaced. A non-zero id is
            // left alone, and an empty uuid finds no row, so a new row is inserted.
            if (latest != null && deviceSettingsInfo.id == 0) {
                deviceSettingsInfo.id = latest.id;
            }
            // 更新本地数据
            deviceSettingsInfoBox.put(deviceSettingsInfo);
        }
    }

    /**
     * Same as the fuller form with no item title and no channel.
     */
    public static void doJump(Activity activity, int jumpType, DeviceSettingsInfo deviceSettingsInfo, DeviceItem deviceItem) {
        doJump(activity, jumpType, deviceSettingsInfo, deviceItem, null);
    }

    public static void doJump(Activity activity, int jumpType, DeviceSettingsInfo deviceSettingsInfo, DeviceItem deviceItem, String jumpItemTitle) {
        // A channel of -1 means no channel extra is added.
        doJump(activity, jumpType, deviceSettingsInfo, deviceItem, jumpItemTitle, -1);
    }

    public static void doJump(Activity activity, int jumpType, DeviceSettingsInfo deviceSettingsInfo, DeviceItem deviceItem, String jumpItemTitle, int channel) {
        // Uses a new, empty intent, so only the extras added in the final overload are sent.
        Intent intent = new Intent();
        doJump(intent, activity, jumpType, deviceSettingsInfo, deviceItem, jumpItemTitle, channel);
    }

    public static void doJump(Intent intent, Activity activity, int jumpType, DeviceSettingsInfo deviceSettingsInfo,
                              DeviceItem deviceItem, String jumpItemTitle) {
        doJump(intent, activity, jumpType, deviceSettingsInfo, deviceItem, jumpItemTitle, -1);
    }

    /**
     * Fills the settings info from the device item, puts the common extras, and then picks the
     * target by jumpType. A null deviceItem only logs and opens nothing.
     */
    public static void doJump(Intent intent, Activity activity, int jumpType, DeviceSettingsInfo deviceSettingsInfo,
                              DeviceItem deviceItem, String jumpItemTitle, int channel) {
        if (deviceItem == null) {
            TGLog.e(logTag, "doJump: deviceItem == null");
            return;
        }
        // hasDeviceUpdate is true only when is_upgrade is exactly 1; any other value, including 0,
        // gives false.
        deviceSettingsInfo.hasDeviceUpdate = (deviceItem.is_upgrade == 1);
        deviceSettingsInfo.device_type = deviceItem.device_type;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("camera_ext_uuid", deviceItem.uuid);
        intent.putExtra("device_setting_item_title", jumpItemTitle);
        // Only non-negative channels are passed on, which is why the shorter overloads use -1 to
        // mean none.
        if (channel >= 0) {
            intent.putExtra("ext_channel", channel);
            TGLog.i(logTag, "doJump: passing channel = " + channel);
        }
        if (deviceItem.ai_server_data != null) {
            deviceSettingsInfo.ai_service = true;
        }
        // A version already in the settings info is kept; the device item's current_version is
        // used only when that version is empty.
        if (TextUtils.isEmpty(deviceSettingsInfo.version)) {
            deviceSettingsInfo.version = deviceItem.current_version;
        }

        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("camera_ext_uuid", deviceItem.uuid);
        intent.putExtra("device_setting_item_title", jumpItemTitle);

        if (deviceItem.ai_server_data != null) {
            deviceSettingsInfo.ai_service = true;
        }
        if (TextUtils.isEmpty(deviceSettingsInfo.version)) {
            deviceSettingsInfo.version = deviceItem.current_version;
        }
        // Cases end in one of two ways. A break leaves an intent with its target class set for the
        // single startActivity after the switch. A return means the case has already started a
        // page for a result or handed the work to another helper. A jumpType matching no case
        // reaches startActivity with no target class set.
        switch (jumpType) {
            case 0:
                // The device info page also receives the whole device item and its display type
                // name, which most other pages do not get.
                intent.setClass(activity, DeviceInfoActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                break;
            case 1:
                intent.setClass(activity, RecordModeActivity.class);
                break;
            case 2:
                intent.setClass(activity, CloudResolutionActivity.class);
                break;
            case 3:
                intent.setClass(activity, RecordCheckActivity.class);
                break;
            case 4:
                intent.setClass(activity, SDCardStateActivity.class);
                break;
            case 5:
                intent.setClass(activity, RotateActivity.class);
                break;
            case 6:
                intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
                // A configured share URL takes priority; when it is empty, the built-in relative
                // path is used. The web page is opened through UriUtil, so the shared
                // startActivity is skipped.
                String confUrl = TGGlobalConfigHelper.getInstance().getShareUrl();
                UriUtil.openServePlayImpl(activity, intent, StringUtils.isEmpty(confUrl) ? "/webview/share-device" : confUrl, "", 0);
                return;
            case 7:
                // Passive doorbells open the cloud service page as type 5; other devices send no
                // type extra.
                if (DeviceHelper.isPassiveDoorBellDevice(deviceItem)) {
                    intent.putExtra("ext_cloud_service_type", 5);
                }
                intent.setClass(activity, CloudServiceActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            case 9:
                intent.setClass(activity, TimeZoneActivity.class);
                break;
            case 10:
                intent.setClass(activity, NightVisionActivity.class);
                break;
            case 11:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, LightSettingsActivity.class);
                break;
            case 12:
                intent.setClass(activity, CloudServiceActivity.class);
                // Super AI devices open type 4 and other devices open type 2. The request code 555
                // is sent both as an extra and as the result code, so both the opened page and the
                // caller's onActivityResult can tell this flow apart.
                if (DeviceItemHelper.isSuperAiService(deviceItem)) {
                    intent.putExtra("ext_cloud_service_type", 4);
                } else {
                    intent.putExtra("ext_cloud_service_type", 2);
                }
                intent.putExtra("REQUEST_CODE", 555);
                activity.startActivityForResult(intent, 555);
                return;
            case 13:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, ChangeDeviceWifiActivity.class);
                break;
            case 14:
                intent.setClass(activity, ScanQrcodeEntryActivity.class);
                break;
            case 15:
                intent.setClass(activity, NotificationSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
                intent.putExtra("from", 0);
                break;
            case 16:
                intent.setClass(activity, MotionDetectionActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_guide_type", 1);
                break;
            case 18://自定义配置项跳转
                // A device with its own service hook opens that address in the browser. Without
                // one, the cloud service page opens as type 3 and is started for a result.
                if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                    AbAppUtil.openServeByBrowser(activity, deviceItem.foreignServiceHook);
                } else {
                    intent.setClass(activity, CloudServiceActivity.class);
                    intent.putExtra("ext_cloud_service_type", 3);// 代表外部服务
                    activity.startActivityForResult(intent, 0);
                }
                return;
            case 19:
                intent.setClass(activity, PlaySleep4GActivity.class);
                break;
            case 20:
                intent.putExtra("ext_device_info", deviceItem);
                // Tells the tracking page whether the device supports multiple connections, as
                // worked out by DeviceItemHelper.
                intent.putExtra("EXT_IS_MULTI_CONNECT", DeviceItemHelper.isSupportMultiConnect(deviceItem));
                intent.setClass(activity, AutoTrackingActivity.class);
                break;
            case 21:
                // Lamp devices load their sound data before the sound list opens, and then return.
                // Other devices go to the alert sound page through the shared start.
                if (DeviceHelper.isLamp(deviceItem)) {
                    LampModuleHelper.initLampSoundData(activity, deviceItem.uuid);
                    AlertSoundListActivity.openSelf(activity, deviceItem.uuid, null, "ext_sound_list_from_lamp");
                    return;
                } else {
                    intent.putExtra("ext_device_info", deviceItem);
                    intent.setClass(activity, AlertSoundActivity.class);
                }
                break;
            case 22:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, PictureSettingsActivity.class);
                break;
            case 23:
                // Both car-related cases go to the app module's cloud service helpers and start
                // nothing here.
                TGBusiness.getAppModule().openCloudServicePageByType(activity, deviceItem, "CLOUD_SERVICE_CAR");
                return;
            case 24:
                intent.putExtra("ext_device_info", deviceItem);
                // Started for a result with request code 0, as are the watermark, network display
                // and cruise pages.
                intent.setClass(activity, EmergencySensitivityActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            case 26://低功耗模式
                intent.setClass(activity, BatterySleepActivity.class);
                break;
            case 27: {
                //音量大小
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, SpeakerVolumeActivity.class);
                break;
            }

            case 28://PIR灵敏度
                intent.setClass(activity, PIRSensitivityActivity.class);
                break;
            case 29:
            {
                //重启设备
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, RebootActivity.class);
                break;
            }

            case 30://更多设置
                intent.setClass(activity, MoreSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                break;
            case 31://网络设置
                intent.setClass(activity, NetworkSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                break;
            case 32://时间戳设置
                intent.setClass(activity, WaterMarkActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                activity.startActivityForResult(intent, 0);
                return;
            case DETECTION_AREA_ACTIVITY://监测区域
                intent.putExtra("ext_device_info", deviceItem);
                // Vertical devices get a separate detection-area page; both variants receive the
                // device item.
                if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
                    intent.setClass(activity, DetectionAreaVerticalActivity.class);
                } else {
                    intent.setClass(activity, DetectionAreaActivity.class);
                }
                break;
            case DAY_NIGHT_AUTO_ACTIVITY://自动补光
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, DoubleLightAutoActivity.class);
                break;
            case DOUBLE_LIGHT_ACTIVITY://双光
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, DoubleLightActivity.class);
                break;
            case RESET_DEVICE_ACTIVITY://重置到wifi配网页
                intent.setClass(activity, ResetDeviceActivity.class);
                // The uuid in the settings info is preferred, and the device item's uuid is used
                // when it is empty. ActivityHelper receives the prepared intent and does the start
                // itself.
                String uuid = deviceSettingsInfo.uuid;
                uuid = StringUtils.isEmpty(uuid) ? deviceItem.uuid : uuid;
                ActivityHelper.jump2ResetDeviceActivity(activity, uuid, intent);
                return;
            case 200: {
                // The hotspot, SIM, courtyard light and food-voice pages each have their own start
                // helper that takes only the activity and the device item, so the intent built
                // above is not used.
                HotspotSettingsActivity.start(activity, deviceItem);
            }
            return;
            case 201: {
                SimSettingsActivity.start(activity, deviceItem);
            }
            return;
            case 202: {
                CourtyardLightActivity.start(activity, deviceItem);
            }
            return;
            case 203:
                TGBusiness.getAppModule().openCloudServicePage(activity, deviceItem, "webview/devices/common/my-car");
                return;
            case 204: {
                DispenseFoodVoiceSettingsActivity.start(activity, deviceItem);
            }
            return;
            case 100: {
                // Pet voice data is prepared before the list opens, and the list is given the same
                // source tag as the lamp sound list.
                PetSoundModuleHelper.initPetVoiceData("9999", activity, deviceItem.uuid);
                PetSoundListActivity.openSelf(activity, deviceItem.uuid, null, "ext_sound_list_from_lamp", deviceItem);
                return;
            }
            case 301:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, NetworkDataShowSwitchActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            case 302:
                intent.setClass(activity, TemperatureHumiditySettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
                intent.putExtra("from", 0);
                break;
            case 303:
                intent.setClass(activity, LaboratoryActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 304:
                intent.setClass(activity, LowWifiSettingsActivity.class);
                break;
            case 305:
                intent.setClass(activity, DeviceCallSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 306:
                intent.setClass(activity, LockBellUserMgrActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 307: {
                // If the lock password is not yet set, the pre-login page is launched when a UID
                // from GYHelper is non-empty and effectiveGy is true; otherwise the user-verify
                // page is the target. If the password is already set, the success page is the
                // target. In every branch the item and start type are added afterwards.
                if (!DeviceHelper.isSetLockPWD(deviceItem)) {
                    String uid = GYHelper.getGyUID();
                    TGLog.i("GYHelper", "gyPhone = " + uid);
                    if (!StringUtils.isEmpty(uid) && GYHelper.effectiveGy()) {
                        MyELoginActivityPreLoginActivity.launch(activity, "lock_bell_setting_password", deviceItem);
                    } else {
                        intent.setClass(activity, UserVerifyActivity.class);
                    }
                } else {
                    intent.setClass(activity, LockBellSetPasswordSuccessActivity.class);
                }
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("start_type", "lock_bell_setting_password");
                break;
            }
            case 308:
                intent.setClass(activity, SmartSpeakerActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 309:
                intent.setClass(activity, CruiseActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                // Besides the whole device item, the cruise page gets the uuid as a separate
                // extra, and it is started for a result.
                intent.putExtra("device_uuid", deviceItem.uuid);
                activity.startActivityForResult(intent, 0);
                return;
            case 310:
                intent.setClass(activity, LampCrySettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 311:
                DeviceHelper.openCustomerService(deviceItem, activity);
                break;
            case 312:
                intent.setClass(activity, TimeLapseSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 313:
                intent.setClass(activity, CarParkingSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 314:
                intent.setClass(activity, GuardExceptionActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 315://微信
                // Opening the device's chat service is done entirely by DeviceHelper, so the case
                // returns without using the intent.
                DeviceHelper.openDeviceWechat(deviceItem, activity);
                return;
            case 316://灯光播放时长
                intent.setClass(activity, LightTimesActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 317://翻滚设置
                intent.setClass(activity, DeviceTumbleSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 318: {
                //画面交换
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, ScreenSwapActivity.class);
                break;
            }
            case 319:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, HumanoidActivity.class);
                break;
            case 321:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, SoundLightAlarmActivity.class);
                break;
            case 322:
                intent.setClass(activity, SoundLightDetectionSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            case 323:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, SoundLightAlarmModeActivity.class);
                break;
            case 324:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, SoundLightAlarmDurationActivity.class);
                break;
            case 325:
                intent.putExtra("ext_device_info", deviceItem);
                // The plan-tasks page is the only page in this range that also gets the settings
                // info extra again here, after the common extras.
                intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
                intent.setClass(activity, SoundLightAlarmPlanTasksActivity.class);
                break;
            case 326:
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, SoundLightAlarmVoiceActivity.class);
                break;
        }
        // Any Throwable from starting the page is logged together with the intent and is not
        // thrown, so a bad or unresolved intent never crashes the settings screen.
        try {
            activity.startActivity(intent);
        } catch (Throwable t) {
            TGLog.e(logTag, "error while start activity: " + intent);
        }
    }

    /**
     * Forwards each broadcast to the delegate set by registerReceiver. A null delegate drops the
     * broadcast silently.
     */
    public static class DeviceSettingsBroadcastReceiver extends BroadcastReceiver {
        public DeviceSettingsReceiver deviceSettingsReceiver;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (deviceSettingsReceiver != null) {
                deviceSettingsReceiver.onReceive(context, intent);
            }
        }

        public void setDeviceSettingsReceiver(DeviceSettingsReceiver deviceSettingsReceiver) {
            this.deviceSettingsReceiver = deviceSettingsReceiver;
        }
    }

    /**
     * Loads every stored row for the uuid and keeps the one with the greatest updated_at; on a
     * tie, the larger id wins. Null rows are skipped, and a null first row is replaced by the
     * first non-null row after it. Example: rows (id 3, t 100), (id 5, t 100) and (id 4, t 90)
     * give id 5. The result is null when the box is missing, the uuid is empty, or nothing
     * matches.
     */
    public static DeviceSettingsInfo getLatestDeviceSettingsInfo(Box<DeviceSettingsInfo> deviceSettingsInfoBox, String uuid) {
        if (deviceSettingsInfoBox == null || StringUtils.isEmpty(uuid)) {
            return null;
        }

        List<DeviceSettingsInfo> deviceSettingsInfos = deviceSettingsInfoBox.query(DeviceSettingsInfo_.uuid.equal(uuid)).build().find();
        if (deviceSettingsInfos == null || deviceSettingsInfos.isEmpty()) {
            return null;
        }

        DeviceSettingsInfo deviceSettingsInfo = deviceSettingsInfos.get(0);
        for (int i = 1; i < deviceSettingsInfos.size(); i++) {
            DeviceSettingsInfo temp = deviceSettingsInfos.get(i);
            if (temp == null) {
                continue;
            }

            if (deviceSettingsInfo == null) {
                deviceSettingsInfo = temp;
            } else {
                if (temp.updated_at > deviceSettingsInfo.updated_at) {
                    deviceSettingsInfo = temp;
                } else if (temp.updated_at == deviceSettingsInfo.updated_at) {
                    // id 越小, 表示属性越老, 如果相同的uuid的设置页面数据有多条
                    if (temp.id > deviceSettingsInfo.id) {
                        deviceSettingsInfo = temp;
                    }
                }
            }
        }

        return deviceSettingsInfo;
    }

    /**
     * Callback reached through DeviceSettingsBroadcastReceiver. LocalBroadcastManager delivers
     * sendBroadcast calls on the main thread, so an implementation may update views directly.
     */
    public interface DeviceSettingsReceiver {
        void onReceive(Context context, Intent intent);
    }
}
