/*
 * Shows a full-screen grid of shortcut tiles for one device and routes a tapped tile to the
 * matching screen, web page or service. onCreate reads the device, the shared event-device list
 * and the list-mode flag, and builds the adapter first. It then fills the shared dataItems list
 * with integer tags whose order is the display order. onDataItemClicked switches on a tile's tag,
 * calls one of the open helpers and then finishes the activity. The car video path can also bind
 * the process to a Wi‑Fi network and turn on the camera hub's local AP mode, which changes which
 * tiles the next launch builds.
 */
package com.tg.app.activity.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevex.icam.feat.device_setting.water.WaterDetectActivity;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.feature.video.call.configure.DeviceCallSwitch;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.DeviceUpdateActivity;
import com.tg.app.activity.PassiveDeviceActivity;
import com.tg.app.activity.device.settings.DeviceSettingHelper;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.app.adapter.DeviceBusinessAdapter;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.ServiceStatusBean;
import com.tg.data.http.entity.ServiceStatusData;

import com.tg.app.LampTabActivity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceBusinessActivity extends FragmentActivity {

    /**
     * Intent extra key for the boolean read into listMode; it changes only which tiles a low-power
     * GPS car gets.
     */
    public static final String ARGS_LIST_MODE = "args_list_mode";
    /**
     * Global-object key set to true once bindProcessToCurrentWifiIfPossible has bound the process
     * to a Wi‑Fi network.
     */
    public static final String PROCESS_WIFI_BOUND_KEY = "process_wifi_bound_from_drive_local";

    /**
     * Result code set when the car video tile is tapped without fine location permission; the
     * activity then finishes and returns it to the caller.
     */
    public static final int RESULT_PERMISSION = 10;

    public RecyclerView recyclerView;

    /**
     * Created in initView around the same dataItems list, so tiles added later show only after
     * notifyDataSetChanged.
     */
    public DeviceBusinessAdapter adapter;

    public DeviceItem deviceItem;
    /**
     * Tile list in display order, shared by reference with the adapter; each entry's tag selects a
     * case in onDataItemClicked.
     */
    public List<DataItem> dataItems = new ArrayList<>();

    /**
     * Read from the application's global object store and passed on to message screens; it may be
     * null, and only the tag 20 path replaces null with an empty list.
     */
    public ArrayList<DeviceItem> eventDevices;

    /**
     * Set only when a matching storage config is found; tag 23 is added only in that case, so case
     * 23 can read its URL.
     */
    public ServiceStatusData storageServiceData;

    public boolean listMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_business);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        eventDevices = (ArrayList<DeviceItem>) TGApplicationBase.getInstance().getGlobalObjectT("ext_event_devices");

        listMode = getIntent().getBooleanExtra(ARGS_LIST_MODE, listMode);

        // initView must run before the list is filled, because the storage branch below calls
        // adapter.setServiceStatusDataForMore and the adapter does not exist until then.
        initView();

        dataItems.clear();
        // With no device, none of the device branches run and only the tag 25 tile is added at the
        // end.
        if (deviceItem == null) {
            // 无设备渲染入口
        } else if (!CameraHub.getInstance().isEnableLocalApConnect()) {
            // Sentinel devices get messages (0), share (5) unless the device is shared with this
            // user, and settings (4); the later block skips tag 4 for them so settings is not
            // added twice.
            if (DeviceHelper.isSentinelDevice(deviceItem)) {
                dataItems.add(new DataItem(0));
                if (!deviceItem.isShare()) {
                    dataItems.add(new DataItem(5));
                }
                dataItems.add(new DataItem(4));
            } else {
                // A passive lock bell gets its own message tile (18) placed ahead of the general
                // message tile (0).
                if (DeviceHelper.isPassiveLockBell(deviceItem)) {
                    dataItems.add(new DataItem(18));
                }
                dataItems.add(new DataItem(0));
                // Simple feed devices skip every type-specific tile in this block, but they still
                // reach the lamp, water, bird and share checks after it.
                if (!DeviceItemHelper.isSimpleFeedDevice(deviceItem)) {
                    if (DeviceItemHelper.isTrailcam(deviceItem)) {
                        dataItems.add(new DataItem(9));
                    } else if (DeviceTypeHelper.isCar(deviceItem.device_type)) {
                        if (DeviceHelper.isGPSCar(deviceItem) && (!DeviceHelper.isLowPowerCar(deviceItem) || listMode)) {
                            dataItems.add(new DataItem(10));
                        }
                        if (DeviceHelper.isLowPowerCar(deviceItem)) {
                            dataItems.add(new DataItem(21));
                        } else {
                            if (DeviceHelper.isGPSCar(deviceItem)) {
                                dataItems.add(new DataItem(7));
                            }
                            dataItems.add(new DataItem(9));
                        }
                    } else if (DeviceTypeHelper.is4GDevice(deviceItem.device_type) && !DeviceHelper.is4GBirdFeederDevice(deviceItem)) {
                        if (deviceItem.actived != 2) {
                            if (!StringUtils.isEmpty(deviceItem.iccid)) {
                                //异常
                            }
                        }
                    } else {
                        boolean isDoorBell = DeviceHelper.isDoorBell(deviceItem);
                        boolean isLockBell = DeviceHelper.isLockBell(deviceItem);
                        boolean isLamp = DeviceHelper.isLamp(deviceItem);
                        boolean isOnlyWifiDevice = DeviceHelper.isOnlyWifiDevice(deviceItem);
                        boolean isCarWifiDevice = DeviceHelper.isCarWifiDevice(deviceItem);

                        if (isLockBell) {
                            if (!deviceItem.isShare()) {
                                dataItems.add(new DataItem(5));
                            }
                            dataItems.add(new DataItem(11));
                            // The call-settings tile (12) is added only when the call switch says
                            // to show its tip and calls are not disabled for the device; the
                            // doorbell and lamp checks below use the same rule.
                            if (DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(this) && !DeviceHelper.disableCalls(deviceItem)) {
                                dataItems.add(new DataItem(12));
                            }

                            DeviceHelper.isVideoLockBell(deviceItem);
                        }

                        if (isDoorBell && DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(this) && !DeviceHelper.disableCalls(deviceItem)) {
                            dataItems.add(new DataItem(12));
                        }

                        if (isLamp && DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(this) && !DeviceHelper.disableCalls(deviceItem)) {
                            dataItems.add(new DataItem(12));
                        }

                    }
                }

                // Lamps and companion devices both get tag 13, and tag 13 always opens the lamp
                // tab.
                if (DeviceHelper.isLamp(deviceItem) || DeviceHelper.isReadCompanionDevice(deviceItem)) {
                    dataItems.add(new DataItem(13));
                }

                if (DeviceHelper.isReadCompanionDevice(deviceItem) && DeviceHelper.supportMultiChannels(deviceItem)) {
                    dataItems.add(new DataItem(20));
                }

                // Water detection support is checked with a null second argument; the tag 24 tile
                // opens the water detect screen.
                if (DeviceItemHelper.isSupportWater(deviceItem, null)) {
                    dataItems.add(new DataItem(24));
                }

                if (DeviceHelper.isBirdFeeder(deviceItem)) {
                    dataItems.add(new DataItem(16));
                }

                // Tag 17 opens bird statistics for bird feeders and an animal statistics page for
                // trail cams, so both device kinds get it.
                if (DeviceHelper.isBirdFeeder(deviceItem) || DeviceItemHelper.isTrailcam(deviceItem)) {
                    dataItems.add(new DataItem(17));
                }

                // Covers every non-sentinel device that did not get a share tile earlier: shared
                // devices never get one, and lock bells already have theirs.
                if (!deviceItem.isShare() && !DeviceHelper.isLockBell(deviceItem)) {
                    dataItems.add(new DataItem(5));
                }
            }
        }

        // Tiles below are added for any device, including while local AP connect is on, so in that
        // mode a non-sentinel device still gets settings and the service tiles.
        if (deviceItem != null) {
            if (DeviceItemHelper.isFeedDevice(deviceItem)) {
                dataItems.add(new DataItem(22));
            }

            if (!DeviceHelper.isSentinelDevice(deviceItem)) {
                dataItems.add(new DataItem(4));
                // The upgrade tile (8) needs an owned device whose is_upgrade flag is 1;
                // openDeviceUpgrade still refuses when the device is offline.
                if (!deviceItem.isShare() && deviceItem.is_upgrade == 1) {
                    dataItems.add(new DataItem(8));
                }
                if (DeviceHelper.showCustomerServer(deviceItem)) {
                    dataItems.add(new DataItem(15));
                }
                if (DeviceHelper.isSupportWechat(deviceItem)) {
                    dataItems.add(new DataItem(19));
                }
                // The storage "more" tile is looked for only when the device item asks for the
                // Wi‑Fi service icon and the device is a Wi‑Fi device.
                if (deviceItem.useWifiActivityServiceIcon
                        && DeviceHelper.isWifiDevice(deviceItem)) {
                    List<ServiceStatusBean> serviceStatusBeans = deviceItem.serviceStatusBeans;
                    boolean fine = false;
                    if (serviceStatusBeans != null && !serviceStatusBeans.isEmpty()) {
                        // Scans CLOUD-type service beans for the first config that is marked for
                        // the more menu and whose type equals CLOUD_SERVICE_STORAGE, ignoring
                        // case. The fine flag stops the outer loop once one is found; beans with
                        // an unknown type or no config list are skipped.
                        for (ServiceStatusBean serviceStatusBean : serviceStatusBeans) {
                            DeviceHelper.UIServiceType type = DeviceHelper.getServiceType(deviceItem, serviceStatusBean.getType());
                            if (fine) {
                                break;
                            }
                            if (type == null) {
                                continue;
                            }
                            if (type == DeviceHelper.UIServiceType.CLOUD) {
                                if (serviceStatusBean.getConfig() == null) {
                                    continue;
                                }
                                for (ServiceStatusData config : serviceStatusBean.getConfig()) {
                                    if (config.isDeviceMore()
                                            && StringUtils.equalsIgnoreCase(config.getType(), "CLOUD_SERVICE_STORAGE")) {
                                        storageServiceData = config;
                                        fine = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The field is checked instead of fine. Both are set together here, so the
                    // result is the same: the adapter gets the config and tag 23 is added.
                    if (storageServiceData != null) {
                        adapter.setServiceStatusDataForMore(storageServiceData);
                        dataItems.add(new DataItem(23));
                    }
                }
            }
        }
        // Tag 25, the scan tile, is always appended last and appears even when there is no device.
        dataItems.add(new DataItem(25));

        // Tapping the full-screen root layout closes the activity.
        findViewById(R.id.device_business_layout).setOnClickListener(this::onBackClicked);

        // Needed because the list was filled after the adapter was attached.
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerview_device_business);
        LinearLayoutManager manager;
        // Uses a two-column grid only for a sentinel device shared with this user, which has two
        // tiles (messages and settings); every other case uses three columns. The type is
        // LinearLayoutManager because GridLayoutManager extends it.
        if (DeviceHelper.isSentinelDevice(deviceItem)) {
            if (deviceItem.isShare()) {
                manager = new GridLayoutManager(this, 2);
            } else {
                manager = new GridLayoutManager(this, 3);
            }
        } else {
            manager = new GridLayoutManager(this, 3);
        }
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new DeviceBusinessAdapter(dataItems);
        recyclerView.setAdapter(adapter);
        adapter.setDeviceItem(deviceItem);
        // Taps are sent to onDataItemClicked, which finishes the activity after handling most
        // tiles.
        adapter.setOnItemClickListener(this::onDataItemClicked);
    }

    /**
     * Reached only through tag 5, which is added only when a device exists. It passes the device
     * id and uuid in a DeviceSettingsInfo extra and opens the configured share URL, or the default
     * share path when the config is empty.
     */
    private void openShare() {
        Intent intent = new Intent();
        DeviceSettingsInfo updateDeviceInfo = new DeviceSettingsInfo();
        updateDeviceInfo.deviceID = deviceItem.id;
        updateDeviceInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", updateDeviceInfo);
        String shareUrl = TGGlobalConfigHelper.getInstance().getShareUrl();
        UriUtil.openServePlayImpl(DeviceBusinessActivity.this, intent,
                StringUtils.isEmpty(shareUrl) ? "/webview/share-device" : shareUrl, "", 0);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * A non-empty foreignServiceHook sends the user to that address in a browser instead.
     * Otherwise it builds the same id and uuid extra as openShare and opens the configured
     * learning-assistant URL, or its default path.
     */
    private void openLearningAssistance() {
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(this, deviceItem.foreignServiceHook);
            return;
        }
        Intent intent = new Intent();
        DeviceSettingsInfo updateDeviceInfo = new DeviceSettingsInfo();
        updateDeviceInfo.deviceID = deviceItem.id;
        updateDeviceInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", updateDeviceInfo);
        String learningAssistanceService = TGGlobalConfigHelper.getInstance().getLearning_assistance_service();
        UriUtil.openServePlayImpl(DeviceBusinessActivity.this, intent,
                StringUtils.isEmpty(learningAssistanceService) ? "/webview/services/ai/learning-assistant" : learningAssistanceService, "", 0);
    }

    public final void openLampTab() {
        LampTabActivity.openSelf(this, deviceItem);
    }

    public void openDeviceWechat() {
        DeviceHelper.openDeviceWechat(deviceItem, this);
    }

    public void openCustomerService() {
        DeviceHelper.openCustomerService(deviceItem, this);
    }

    public void openPicBirdService() {
        DeviceHelper.openPicBirdService(deviceItem, this);
    }

    public void openStatisticsService() {
        DeviceHelper.openBirdStatService(deviceItem, this);
    }

    /**
     * 检查当前时间是否已超过截止时间（开始日期7天后所在周的周四上午9点）
     *
     * @return true=已超过截止时间；false=未超过
     */
    public final boolean isPastCutoffDate() {
        // === 日期与时间配置区域 ===
        int startYear = 2025;
        int startMonth = Calendar.DECEMBER; // 0-11，11 表示 12 月
        int startDay = 18;
        
        int startHour = 10;
        int startMinute = 43;
        
        // 截止时间配置
        /**
         * 配置多久后截止 这里配置为7天
         */
        int deadlineDaysAfter = 7;
        
        int deadlineDayOfWeek = Calendar.THURSDAY;
        int deadlineHour = 9;
        int deadlineMinute = 0;
        // ============================

        // 1. 初始化开始时间
        Calendar startCal = Calendar.getInstance();
        startCal.set(startYear, startMonth, startDay, startHour, startMinute, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        // 2. 计算截止时间
        Calendar deadlineCal = (Calendar) startCal.clone();
        // Adds the day offset first and then sets DAY_OF_WEEK, which moves to that weekday inside
        // the week the shifted day falls in. Which week that is depends on the calendar's first
        // day of week. For example, with Sunday-first weeks a shifted Saturday moves back two days
        // to Thursday, and a shifted Monday moves forward three.
        deadlineCal.add(Calendar.DAY_OF_YEAR, deadlineDaysAfter);
        deadlineCal.set(Calendar.DAY_OF_WEEK, deadlineDayOfWeek);
        deadlineCal.set(Calendar.HOUR_OF_DAY, deadlineHour);
        deadlineCal.set(Calendar.MINUTE, deadlineMinute);
        deadlineCal.set(Calendar.SECOND, 0);
        deadlineCal.set(Calendar.MILLISECOND, 0);

        // 3. 判断当前时间是否超过截止时间
        Calendar currentCal = Calendar.getInstance();
        // Returns true only when the current time is strictly after the computed deadline; at
        // exactly the deadline it returns false.
        return currentCal.after(deadlineCal);
    }

    /**
     * Server-data tiles are handled first and return without finishing the activity. A foreign
     * service hook wins over the tile's own URL, and a tile with no service data does nothing.
     * Every tag-based tile falls through to finish() after its case, including unknown tags.
     */
    public final void onDataItemClicked(DataItem dataItem) {
        if (dataItem.isServerData) {
            if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                AbAppUtil.openServeByBrowser(this, deviceItem.foreignServiceHook);
                return;
            }
            if (dataItem.serviceStatusData != null) {
                ActivityHelper.openCloudServicePage(this, deviceItem, dataItem.serviceStatusData.getUrl());
            }
            return;
        }

        switch (dataItem.tag) {
            case 0:
                //消息入口
                if (DeviceHelper.isPassiveLockBell(deviceItem) || DeviceHelper.isPassiveDoorBellDevice(deviceItem)) {
                    openPassiveDevice();
                } else {
                    if (DevicePermissionManager.canAlarmPush(deviceItem)) {
                        ActivityHelper.goToMessageActivity(this, deviceItem, eventDevices);
                    } else {
                        TGLog.i("DevicePermission", "DeviceBusinessActivity message blocked uuid=" + deviceItem.uuid);
                        TGToast.showToast(com.welveto.custom.R.string.permission_settings_title);
                    }
                }
                break;
            case 1:
                //云服务入口
                if (DeviceHelper.isBirdFeeder(deviceItem)) {
                    if (DeviceHelper.is4GBirdFeederDevice(deviceItem)) {
                        openWebService(3);
                    } else if (DeviceHelper.isBirdFeeder(deviceItem)) {
                        if (DeviceHelper.is4GDevice(deviceItem)) {
                            openWebService(3);
                        } else {
                            openWebService(7);
                        }
                    } else {
                        openWebService(7);
                    }
                } else if (DeviceHelper.isDoorBell(deviceItem)) {
                    if (DeviceHelper.isActiveDoorBellDevice(deviceItem)) {
                        openWebService(1);
                    } else {
                        openWebService(5);
                    }
                } else if (DeviceHelper.isLockBell(deviceItem)) {
                    openWebService(6);
                } else {
                    openCloudService(1, "home.more.cloudstorage");
                }
                break;
            case 2:
                //购买套餐
                if (DeviceItemHelper.isSuperAiService(deviceItem))
                    openWebService(4);
                else
                    openWebService(2);
                break;
            case 3:
                //鸟类投食器
                if (DeviceHelper.isBirdFeeder(deviceItem)) {
                    openWebService(8);
                } else {
                    openWebService(3);
                }
                break;
            case 4:
                //设置
                openDeviceSettings();
                break;
            case 5:
                //分享入口
                openShare();
                break;
            case 6:
                //车机
                if (DeviceHelper.isCar(deviceItem) && deviceItem.isOversea()) {
                    ActivityHelper.openCloudServicePage(this, deviceItem, TGGlobalConfigHelper.getInstance().config().getServiceEyePlusEuCarDetail());
                } else {
                    openCarCloudService();
                }
                break;
            case 7:
                //轨迹
                openCarTrack2();
                break;
            case 8:
                //升级
                openDeviceUpgrade();
                break;
            case 9:
                //录像
                openCarCardVideo();
                break;
            case 10:
                //电子围栏
                openElectricFence2();
                break;
            case 11:
                //锁门铃日志
                ActivityHelper.goToLockBellLogActivity(this, deviceItem);
                break;
            case 12:
                // Builds a settings info with only the device id and uuid and jumps to settings
                // entry 305, the target for the call-settings tile.
                DeviceSettingsInfo deviceItem1 = new DeviceSettingsInfo();
                deviceItem1.deviceID = this.deviceItem.id;
                deviceItem1.uuid = this.deviceItem.uuid;
                DeviceSettingHelper.doJump(this, 305, deviceItem1, this.deviceItem, "");
                break;
            case 13:
                //台灯
                openLampTab();
                break;
            case 14:
                openLearningAssistance();
                break;
            case 15:
                //厂商客服
                openCustomerService();
                break;
            case 16:
                //图鸟
                openPicBirdService();
                break;
            case 17:
                //鸟类行为统计， 动物统计
                if (DeviceHelper.isBirdFeeder(deviceItem)) {
                    openStatisticsService();
                } else if (DeviceItemHelper.isTrailcam(deviceItem)) {
                    ActivityHelper.openCloudServicePage(this, deviceItem, "webview/services/sim/animal-detection/data-statistics");
                }
                break;
            case 18:
                //被动猫眼消息入口
                if (DevicePermissionManager.canAlarmPush(deviceItem)) {
                    ActivityHelper.goToMessageActivity(this, deviceItem, eventDevices);
                } else {
                    TGLog.i("DevicePermission", "DeviceBusinessActivity lock message blocked uuid=" + deviceItem.uuid);
                    TGToast.showToast(com.welveto.custom.R.string.permission_settings_title);
                }
                break;
            case 19:
                openDeviceWechat();
                break;
            case 20:
                //多频道入口
                //消息入口
                if (DevicePermissionManager.canAlarmPush(deviceItem)) {
                    // Uses the same permission gate as tag 0, but opens messages filtered to the
                    // snapshot type and passes a copy of the event list, or an empty list when it
                    // is null.
                    ActivityHelper.goToMessageActivityByType(this, deviceItem, eventDevices == null ? new ArrayList<>() : new ArrayList<>(eventDevices), "snapshot", null, false);
                } else {
                    TGLog.i("DevicePermission", "DeviceBusinessActivity homework message blocked uuid=" + deviceItem.uuid);
                    TGToast.showToast(com.welveto.custom.R.string.permission_settings_title);
                }
                break;
            case 21:
                // 视频车机
                openCameraWithLocationPermission();
                break;

            case 22:
                // open feeding records web
                ActivityHelper.openCloudServicePage(
                        this, deviceItem, TGGlobalConfigHelper.getInstance().config().getFeedingRecordsUrl());
                break;
            case 23:
                // Safe to read here only because tag 23 is added after storageServiceData has been
                // set.
                ActivityHelper.openCloudServicePage(this, deviceItem, storageServiceData.getUrl());
                break;
            case 24:
                WaterDetectActivity.start(this, deviceItem);
                break;
            case 25:
                // open device scan
                ActivityHelper.openScanActivity(this, deviceItem);
                break;
        }
        // Closes the tile screen after each tag-based action, so screens started above run with
        // this activity already finishing.
        finish();
    }

    public final void openCarTrack2() {
        TGBusiness.getCarModule().openCarTrack(this, deviceItem);
    }

    /**
     * Both service helpers send the user to a non-empty foreignServiceHook in a browser and skip
     * the normal service page.
     */
    public final void openCloudService(int tag, String defaultKey) {
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(this, deviceItem.foreignServiceHook);
            return;
        }
        ActivityHelper.openCloudService(this, deviceItem, tag, defaultKey);
    }

    public final void openWebService(int tag) {
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(this, deviceItem.foreignServiceHook);
            return;
        }
        ActivityHelper.openWebService(this, deviceItem, tag);
    }

    public final void openDeviceUpgrade() {
        // Any value other than 1 counts as offline and only shows a toast. Otherwise it passes id,
        // uuid, version and whether an update is flagged to DeviceUpdateActivity with request code
        // 100.
        if (deviceItem.is_online != 1) {
            TGToast.showToast(com.welveto.custom.R.string.tips_device_offline);
        } else {
            DeviceSettingsInfo updateDeviceInfo = new DeviceSettingsInfo();
            updateDeviceInfo.deviceID = deviceItem.id;
            updateDeviceInfo.uuid = deviceItem.uuid;
            updateDeviceInfo.hasDeviceUpdate = deviceItem.is_upgrade == 1;
            updateDeviceInfo.version = deviceItem.current_version;
            Intent updateActivityIntent = new Intent(getBaseContext(), DeviceUpdateActivity.class);
            updateActivityIntent.putExtra("settings_ext_device_info", updateDeviceInfo);
            startActivityForResult(updateActivityIntent, 100);
        }
    }

    public final void openDeviceSettings() {
        Intent intent = new Intent();
        intent.setClass(this, DeviceSettingsActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        // The origin value 3 tells the settings screen it was opened from here.
        intent.putExtra("ext_push_origin", 3);
        startActivity(intent);
    }

    public final void openPassiveDevice() {
        PassiveDeviceActivity.openSelf(this, deviceItem);
    }

    public final void openCarCardVideo() {
        // Without fine location permission nothing is opened and RESULT_PERMISSION is set, so the
        // caller learns why after the activity finishes.
        int resultCode = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (resultCode == PackageManager.PERMISSION_GRANTED) {
            // Binds the process to Wi‑Fi first, then turns on local AP connect and removes any
            // cached camera for the uuid before opening the camera.
            bindProcessToCurrentWifiIfPossible();
            Activity activity = TGApplicationBase.getInstance().getActivity(DeviceListActivity.class.getSimpleName());
            TGLog.d("openCarCardVideo", "activity = " + (activity != null ? activity.getClass().getSimpleName() : "null"));
            TGLog.i("openCarCardVideo", "setEnableLocalApConnect  true openCarCardVideo removeCamera");
            CameraHub.getInstance().setEnableLocalApConnect(true);
            if (deviceItem != null) {
                CameraHub.getInstance().removeCamera(deviceItem.uuid);
            }
            // Opens the camera from the device list activity when one is registered and still
            // alive, and falls back to this activity otherwise.
            if (!AppUtil.isActivityFinishingOrDestroyed(activity)) {
                DeviceHelper.openCameraDevice(activity, 7, deviceItem);
            } else {
                DeviceHelper.openCameraDevice(this, 7, deviceItem);
            }
        } else {
            setResult(RESULT_PERMISSION);
        }
    }

    /**
     * Every failure is caught and logged, so the car video flow goes on even when binding fails or
     * no Wi‑Fi network exists.
     */
    private void bindProcessToCurrentWifiIfPossible() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                TGLog.w("DeviceBusinessActivity", "bindProcessToCurrentWifiIfPossible: cm=null");
                return;
            }

            String currentSsid = null;
            try {
                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                    currentSsid = wifiManager.getConnectionInfo().getSSID();
                    if (currentSsid != null) {
                        // Strips one leading and one trailing double quote, so a quoted SSID
                        // reported as "\"Home\"" compares as Home.
                        currentSsid = currentSsid.replaceAll("^\"|\"$", "");
                    }
                }
            } catch (Throwable ignored) {
            }

            Network bestNet = null;
            Network[] nets = cm.getAllNetworks();
            // Non-Wi‑Fi networks are skipped. A Wi‑Fi network whose SSID matches the current one,
            // ignoring case, is chosen and ends the scan. If none matches, the first Wi‑Fi network
            // seen is kept. The inner catch means a failure while reading transport info only
            // drops the SSID match.
            for (Network network : nets) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    continue;
                }
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    continue;
                }

                if (!TextUtils.isEmpty(currentSsid)) {
                    try {
                        TransportInfo transportInfo = networkCapabilities.getTransportInfo();
                        if (transportInfo instanceof WifiInfo) {
                            String ssid = ((WifiInfo) transportInfo).getSSID();
                            if (ssid != null) {
                                ssid = ssid.replaceAll("^\"|\"$", "");
                            }
                            if (!TextUtils.isEmpty(ssid) && ssid.equalsIgnoreCase(currentSsid)) {
                                bestNet = network;
                                break;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }

                if (bestNet == null) {
                    bestNet = network;
                }
            }

            if (bestNet == null) {
                TGLog.w("DeviceBusinessActivity", "bindProcessToCurrentWifiIfPossible: no WIFI network found, currentSsid=" + currentSsid);
                return;
            }

            boolean result = cm.bindProcessToNetwork(bestNet);
            TGLog.i("DeviceBusinessActivity", "bindProcessToCurrentWifiIfPossible: currentSsid=" + currentSsid
                    + ", wifiNetwork=" + bestNet
                    + ", result=" + result);
            // The global flag is set only when the bind call reports success, and it is never
            // cleared here.
            if (result) {
                TGApplicationBase.getInstance().putOrReplaceGlobalObjectT(PROCESS_WIFI_BOUND_KEY, true);
            }
        } catch (Throwable e) {
            TGLog.w("DeviceBusinessActivity", "bindProcessToCurrentWifiIfPossible failed: " + e);
        }
    }

    public final void openCarCloudService() {
        TGBusiness.getAppModule().openCloudServicePageByType(this, deviceItem, "CLOUD_SERVICE_CAR");
    }

    /**
     * With permission granted the camera opens straight away; otherwise both location permissions
     * are requested and nothing is opened in this call.
     */
    public final void openCameraWithLocationPermission() {
        int resultCode = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (resultCode == PackageManager.PERMISSION_GRANTED) {
            DeviceHelper.openCameraDevice(this, 7, deviceItem);
            return;
        }

        PermissionUtil mPermission = new PermissionUtil(this);
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        mPermission.checkPermissionFirst(null, null, true, null, null, permissions);
    }

    public final void openElectricFence2() {
        TGBusiness.getCarModule().openElectricFence(this, deviceItem);
    }

    /**
     * A tile is either a fixed tag or server data. The server-data constructor sets tag to -1 and
     * isServerData to true, and onDataItemClicked checks isServerData before reading the tag.
     */
    public static class DataItem {
        public int tag;
        public boolean isServerData;
        public ServiceStatusData serviceStatusData;

        public DataItem(int tag) {
            this.tag = tag;
            isServerData = false;
        }

        public DataItem(ServiceStatusData data) {
            tag = -1;
            serviceStatusData = data;
            isServerData = true;
        }
    }

}
