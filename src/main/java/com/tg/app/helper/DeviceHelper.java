/*
 * Answers questions about a device record and opens the screens that go with it. Most predicates
 * take a DeviceItem, return false for null, and delegate to DeviceTypeHelper, DeviceItemHelper or
 * the item's own flags; the service checks map server service-type strings to UIServiceType and
 * read the item's ServiceStatusBean or IconEntranceBean lists. The open methods build an Intent
 * from an integer open type, gate it on activation, SIM service, P2P and relay checks, and then
 * either start the screen directly or connect a Camera first. getDevice fetches one device from
 * the server and then opens its live view or message screen through a listener.
 */
package com.tg.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.base.AiSeviceInfo;
import com.welveto.custom.base.CarServerData;
import com.welveto.custom.base.DeviceNoticeBean;
import com.welveto.custom.base.ServiceBought;
import com.welveto.custom.base.ServiceInfo;
import com.base.BaseActivity;
import com.blankj.utilcode.util.TimeUtils;
import com.zaldefen.helper.SignalHelper;
import com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomepageActivity;
import com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.reader.companion.AiReaderCompanionActivity;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageActivity;
import com.ixdevex.icam.feat.device_feed.simple.SimpleFeederDetailsActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.log.collection.AppLogManager;
import com.tg.app.TGDevice;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.LockBellViewActivity;
import com.tg.app.activity.device.add.AddFragmentTabActivity;
import com.tg.app.activity.device.add.ApSearchActivity;
import com.tg.app.activity.device.settings.AddPicBirdActivity;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.app.activity.device.settings.StatisticsBirdActivity;
import com.tg.app.activity.device.settings.WechatNotifyActivity;
import com.tg.app.camera.Camera;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.sdk.DeviceFacadeHub;
import com.tg.app.sdk.DeviceViewActivity;
import com.tg.app.statistics.BrirolinVideoPlayStatistics;
import com.tg.app.util.AppUtils;
import com.tg.app.util.LogUtils;
import com.tg.app.util.UriUtil;
import com.tg.app.view.MsgCenterToast;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceCapAIs;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.DeviceMatchBean;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.ServiceStatusBean;
import com.tg.data.http.entity.UserDeviceListBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.tg.app.activity.CarDeviceActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps no state of its own; every member is static except isHasCloudSentryServerFlag, which is an
 * instance method and needs an object to call.
 */
public class DeviceHelper {
    /**
     * Log tag for the TGLog calls in this class; the permission error path logs under a separate
     * tag instead.
     */
    public static final String TAG = "DeviceHelperTAG";

    /**
     * A device counts as passive when it is either a passive doorbell or a passive lock bell, so
     * both families share any code that branches on this.
     */
    public static boolean isPassiveDevice(DeviceItem item) {
        return isPassiveDoorBellDevice(item) || isPassiveLockBell(item);
    }

    public static boolean isCarWifiDevice(DeviceItem item) {
        return item != null && DeviceTypeHelper.isCarWifiDevice(item.device_type);
    }

    /**
     * A foreign ICCID notice only matters for 4G or car devices; an empty notice string on any
     * device yields false.
     */
    public static boolean isDeviceForeignIccid(DeviceItem item) {
        return item != null && !TextUtils.isEmpty(item.foreign_iccid_notice) && (is4GDevice(item) || isCar(item));
    }

    public static boolean isLanDevice(DeviceItem item) {
        return item != null && DeviceTypeHelper.isLanDevice(item.device_type);
    }

    public static boolean isSetLockPWD(DeviceItem item) {
        return item != null && item.has_doorlock_pwd;
    }

    public static boolean isPassiveLockBell(DeviceItem deviceItem) {
        // device_type is checked for null here before DeviceTypeHelper sees it, unlike some
        // sibling predicates that pass it straight through.
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.isPassiveLockBell(deviceItem.device_type);
    }

    public static boolean isLockBell(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.isLockBell(deviceItem.device_type);
    }

    public static boolean isLifetimeTraffic(DeviceItem item) {
        return item != null && item.isLifetimeTraffic();
    }

    public static boolean isSolar(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isSolar(deviceItem.attrs);
    }

    public static boolean isLpLockBell(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.isLpLockBell(deviceItem.device_type);
    }


    public static boolean isBatteryWifiDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isBatteryWifiDevice();
    }

    // 是否电池供电（锁铃除外）
    public static boolean isBatteryDevice(DeviceItem deviceItem) {
        // Lock bells are excluded even when their attrs mark them as battery powered, so
        // battery-only UI does not apply to them.
        return deviceItem != null && !isLockBell(deviceItem) && DeviceTypeHelper.isBattery(deviceItem.attrs);
    }

    public static boolean isWifiDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isWifiDevice();
    }

    public static boolean is4GDevice(DeviceItem devItem) {
        return devItem != null && devItem.is4GDevice();
    }

    public static boolean mustSleep(DeviceItem deviceItem) {
        // True for SIM-card device types other than cars; a car with a SIM card is not forced to
        // sleep.
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.hasSimCard(deviceItem.device_type) && !isCar(deviceItem);
    }


    public static boolean isActiveDoorBellDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isActiveDoorBellDevice();
    }

    public static boolean isPassiveDoorBellDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isPassiveDoorBellDevice();
    }

    public static boolean isOff(DeviceItem item) {
        // Any is_open value other than 1 counts as off, e.g. 0 or 2 both give true; a null item
        // gives false, so "not off" does not mean "open".
        return item != null && (item.is_open != 1);
    }

    public static boolean isOnline(DeviceItem item) {
        // Only the exact value 1 means online; any other number, or a null item, is offline.
        return item != null && item.is_online == 1;
    }

    public static boolean noSdcard(DeviceItem item) {
        return DeviceItemHelper.noSdcard(item);
    }

    public static boolean isGPSCar(DeviceItem item) {
        // isCar rejects null first, so gps_model is only read on a real item; gps_model must be
        // exactly 1.
        return isCar(item) && item.gps_model == 1;
    }

    public static boolean isBirdFeeder(DeviceItem item) {
        // Matches either a 4G bird feeder by the item's own check or any type DeviceTypeHelper
        // calls a bird feeder.
        return item != null && (item.is4GBirdFeederDevice() || DeviceTypeHelper.isBirdFeeder(item.device_type));
    }

    public static boolean isDoorBell(DeviceItem item) {
        return DeviceItemHelper.isDoorBell(item);
    }

    public static boolean isDoorBellNotSdCard(DeviceItem item) {
        return DeviceItemHelper.isDoorBellNotSdCard(item);
    }

    public static boolean isLamp(DeviceItem item) {
        // A lamp is recognised either by the item's own flag or by udf.lamp_ctrl equal to 1 in
        // ext_attrs (see isLampCtrl).
        return item != null && (item.isLamp() || isLampCtrl(item));
    }

    public static boolean isWiFiSittingDevice(DeviceItem item) {
        // A WiFi sitting device is a lamp whose ext_attrs udf.DevName equals "ipc" ignoring case;
        // both parts are parsed from JSON on every call.
        return isLamp(item) && isContainsIPCFromUdf(item);
    }

    public static boolean isStandard(DeviceItem item) {
        return DeviceItemHelper.isStandard(item);
    }

    public static boolean canOpenSettings(DeviceItem item) {
        return item != null && DevicePermissionManager.canDeviceSetting(item);
    }

    public static boolean hasLampServer(DeviceItem item) {
        // Either a lamp with AI server data or a read companion with AI server data; in both cases
        // ai_server_data is non-null when this returns true.
        return (item != null && item.isLamp() && item.ai_server_data != null) || hasReadCompanionServer(item);
    }

    public static boolean hasReadCompanionServer(DeviceItem item) {
        return item != null && isReadCompanionDevice(item) && item.ai_server_data != null;
    }

    public static boolean hasLampServerProfessional(DeviceItem deviceItem) {
        // Because hasLampServer only returns true with ai_server_data present, the level read runs
        // only on present data; level "2" (any case) marks the professional tier.
        return hasLampServer(deviceItem) && com.blankj.utilcode.util.StringUtils.equalsIgnoreCase("2", deviceItem.ai_server_data.level);
    }

    /**
     * The hotspot SSID is the configured prefix, an underscore and the uuid, with a separate
     * prefix for cars; e.g. uuid "ABC" and prefix "P" give "P_ABC".
     */
    public static String getDeviceWifi(@NonNull DeviceItem deviceItem) {
        if (isCar(deviceItem)) {
            return ApScanConfiguration.INSTANCE.apCarNamePrefix() + "_" + deviceItem.uuid;
        }
        return ApScanConfiguration.INSTANCE.apNamePrefix() + "_" + deviceItem.uuid;
    }

    /**
     * Idempotent: a value that already starts with the matching prefix is returned unchanged, so
     * passing "P_ABC" back in does not become "P_P_ABC".
     */
    public static String getDeviceWifi(@NonNull String deviceUUID, boolean isCarDevice) {
        if (isCarDevice) {
            if (!TextUtils.isEmpty(deviceUUID) && deviceUUID.startsWith(ApScanConfiguration.INSTANCE.apCarNamePrefix())) {
                return deviceUUID;
            }
            return ApScanConfiguration.INSTANCE.apCarNamePrefix() + "_" + deviceUUID;
        } else {
            if (!TextUtils.isEmpty(deviceUUID) && deviceUUID.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix())) {
                return deviceUUID;
            }
            return ApScanConfiguration.INSTANCE.apNamePrefix() + "_" + deviceUUID;
        }
    }

    public static String getDeviceTypeName(@NonNull DeviceItem deviceItem) {

        // The branches are tried in order and the first match wins, so specific kinds must stay
        // above general ones; e.g. a 4G battery bird feeder stops at the bird-feeder label and
        // never reaches the generic 4G branch.
        if (DeviceHelper.isReadCompanionDevice(deviceItem)) {
            return ResourcesUtil.getString(R.string.reader_companion);
        } else if (DeviceItemHelper.isSimpleFeedDevice(deviceItem)) {
            return ResourcesUtil.getString(R.string.device_type_feed);
        } else if (DeviceItemHelper.isFeedDevice(deviceItem)) {
            return ResourcesUtil.getString(R.string.device_type_wifi_feed);
        } else if (isWiFiSittingDevice(deviceItem)) {
            return ResourcesUtil.getString(R.string.device_wifi_sitting);
        } else if (is4GBirdFeederBatteryDevice(deviceItem)) {
            return ResourcesUtil.getString(R.string.device_4gbirdfeeder);
        } else if (is4GBirdFeederSolarDevice(deviceItem)) {
            return ResourcesUtil.getString(R.string.device_solar_4gbirdfeeder);
        } else if (isLpWIFIBirdFeeder(deviceItem)) {
            return ResourcesUtil.getString(R.string.device_type_lpwifibirdfeeder);
        } else if (isWIFIBirdFeeder(deviceItem)) {
            return ResourcesUtil.getString(R.string.device_type_wifibirdfeeder);
        } else if (isSimBirdFeeder(deviceItem)) {
            return ResourcesUtil.getString(R.string.device_bird_4g);
        } else if (isLockBell(deviceItem)) {
            return ResourcesUtil.getString(R.string.wifi_door_lock);
        } else if (isDoorBell(deviceItem)) {
            return ResourcesUtil.getString(R.string.txt_wifi_doorbell);
        } else if (isLamp(deviceItem)) {
            return ResourcesUtil.getString(R.string.txt_wifi_lamp);
        } else if (isCar(deviceItem)) {
            // Cars split only on whether the type string is a battery device.
            if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type)) {
                return ResourcesUtil.getString(R.string.device_battery_car_4g);
            } else {
                return ResourcesUtil.getString(R.string.device_car_4g);
            }
        } else if (is4GDevice(deviceItem)) {
            // For 4G devices a battery type is further split by the solar attribute; non-battery
            // 4G devices get one label regardless of solar.
            if (DeviceTypeHelper.isBattery4GDevice(deviceItem.device_type)) {
                if (DeviceTypeHelper.isSolar(deviceItem.attrs)) {
                    return ResourcesUtil.getString(R.string.device_solar);
                } else {
                    return ResourcesUtil.getString(R.string.device_4g_battery);
                }
            } else {
                return ResourcesUtil.getString(R.string.device_4g);
            }
        } else if (DeviceTypeHelper.isBatteryWifiDevice(deviceItem.device_type)) {
            if (DeviceTypeHelper.isSolar(deviceItem.attrs)) {
                return ResourcesUtil.getString(R.string.wifi_device_solar);
            } else {
                return ResourcesUtil.getString(R.string.wifi_device_battery);
            }
        } else if (DeviceTypeHelper.isWifiDevice(deviceItem.device_type)) {
            if (DeviceTypeHelper.isSolar(deviceItem.attrs)) {
                return ResourcesUtil.getString(R.string.wifi_device_solar);
            } else {
                return ResourcesUtil.getString(R.string.device_wifi);
            }

        } else {
            // Fallback label for any type none of the branches above recognise.
            return ResourcesUtil.getString(R.string.camera);
        }
    }

    /**
     * The QR payload is built from the SSID, the password and the user id stored in app
     * preferences, written as "-1" when no id has been saved.
     */
    public static String getWifiDeviceQRString(String ssid, String passwd) {
        return DeviceWiFiConfiguration.createWiFiConfig(
                ssid,
                passwd,
                String.valueOf(TGApplicationBase.getApplicationContext().getSharedPreferences("iCam365", Context.MODE_PRIVATE).getInt("pre_user_id", -1)));
    }

    public static Bitmap getQRCodeImageWifiDevice(String ssid, String passwd, int width, int height) {
        // Renders the same payload getWifiDeviceQRString returns into a bitmap of the requested
        // pixel size.
        return DeviceWiFiConfiguration.createQrCode(getWifiDeviceQRString(ssid, passwd), width, height);
    }

    public static void addWifiDeviceByQRCode(Context context) {
        // Opens the QR-code add flow with mode 1.
        ActivityHelper.goToCodeWifiDeviceActivity(context, 1);
    }

    public static void addWifiDeviceByHotspot(Context context) {
        ActivityHelper.goToWifiDeviceByHotspot(context);
    }

    public static void add4gDevice(Context context, String uuid) {
        // The add report is retitled only when one is already in progress; no new report is
        // created here.
        DeviceAddReportBean reportBean = DeviceAddReport.getInstance().getReportBean();
        if (reportBean != null) {
            reportBean.title = "4g_qrcode";
            DeviceAddReport.getInstance().setReportBean(reportBean);
        }
        Intent intent = new Intent(context, AddFragmentTabActivity.class);
        // Add type 5 plus the uuid tell AddFragmentTabActivity which add flow to show.
        intent.putExtra("ext_add_device_type", 5);
        intent.putExtra("ext_add_device_uuid", uuid);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Maps a server service-type string to the UI tab for this device; checks run in order, so a
     * doorbell or lock bell with storage becomes VIP rather than CLOUD, and a bird feeder with AI
     * becomes VIP rather than AI.
     */
    public static UIServiceType getServiceType(DeviceItem deviceItem, String serviceType) {
        boolean doorBell = isDoorBell(deviceItem) || isLockBell(deviceItem);
        boolean isCloud = doorBell && "CLOUD_SERVICE_STORAGE".equals(serviceType);
        boolean isAi = isBirdFeeder(deviceItem) && "CLOUD_SERVICE_AI".equals(serviceType);
        boolean isVip = isCloud || isAi;
        if (isVip) {
            return UIServiceType.VIP;
        } else if (isLamp(deviceItem) && "CLOUD_SERVICE_AI".equals(serviceType)) {
            return UIServiceType.LEARN;
        } else if ("CLOUD_SERVICE_WX_VOIP".equals(serviceType)) {
            return UIServiceType.WXVOIP;
        } else if (isCar(deviceItem) && "CLOUD_SERVICE_CAR".equals(serviceType)) {
            return UIServiceType.CAR;
        } else if (is4GDevice(deviceItem) && "CLOUD_SERVICE_SIM".equals(serviceType)) {
            return UIServiceType.UNLIMITED_VIEWING;
        } else if (isWifiDevice(deviceItem) || isBatteryWifiDevice(deviceItem)) {
            if ("CLOUD_SERVICE_STORAGE".equals(serviceType)) {
                return UIServiceType.CLOUD;
            } else if ("CLOUD_SERVICE_AI".equals(serviceType)) {
                return UIServiceType.AI;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reverse of getServiceType: picks the service string for the requested tab and looks up its
     * status bean; WXVOIP has no branch here and yields null.
     */
    public static ServiceStatusBean getServiceStatusBeanByUIServiceType(DeviceItem deviceItem, UIServiceType targetUIServiceType) {
        boolean doorBell = isDoorBell(deviceItem) || isLockBell(deviceItem);
        boolean doorBellVip = doorBell && UIServiceType.VIP == targetUIServiceType;
        if (doorBellVip) {
            return findServiceStatusBean(deviceItem, "CLOUD_SERVICE_STORAGE");
        } else if (isBirdFeeder(deviceItem) && UIServiceType.VIP == targetUIServiceType) {
            return findServiceStatusBean(deviceItem, "CLOUD_SERVICE_AI");
        } else if (isLamp(deviceItem) && UIServiceType.LEARN == targetUIServiceType) {
            return findServiceStatusBean(deviceItem, "CLOUD_SERVICE_AI");
        } else if (isCar(deviceItem) && UIServiceType.CAR == targetUIServiceType) {
            return findServiceStatusBean(deviceItem, "CLOUD_SERVICE_CAR");
        } else if (is4GDevice(deviceItem) && UIServiceType.UNLIMITED_VIEWING == targetUIServiceType) {
            return findServiceStatusBean(deviceItem, "CLOUD_SERVICE_SIM");
        } else if (isWifiDevice(deviceItem)
                || isBatteryWifiDevice(deviceItem)) {
            if (UIServiceType.CLOUD == targetUIServiceType) {
                return findServiceStatusBean(deviceItem, "CLOUD_SERVICE_STORAGE");
            } else if (UIServiceType.AI == targetUIServiceType) {
                return findServiceStatusBean(deviceItem, "CLOUD_SERVICE_AI");
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the first bean whose type matches exactly, or null when the list is missing or has
     * no match.
     */
    public static ServiceStatusBean findServiceStatusBean(DeviceItem deviceItem, String serviceType) {
        if (deviceItem.serviceStatusBeans == null) {
            return null;
        }
        for (ServiceStatusBean item : deviceItem.serviceStatusBeans) {
            if (item.getType().equals(serviceType)) {
                return item;
            }
        }
        return null;
    }


    public static boolean isCarExpired(DeviceItem item) {
        // A car without car server data counts as expired; non-cars always give false.
        return isCar(item) && item.getCarServerData() == null;
    }

    public static boolean isSentinelDevice(DeviceItem item) {
        if (item == null) return false;
        // Doorbells and access devices without an SD card are never sentinel devices, even with
        // the AI summary service present.
        if (DeviceHelper.isDoorBellNotSdCard(item)) { // 门铃/门禁
            return false;
        }
        return item.findService("CLOUD_SERVICE_AI_SUMMARY") != null;
    }

    public static boolean disableCalls(DeviceItem deviceItem) {
        return DeviceItemHelper.disableCalls(deviceItem);
    }

    public static boolean isOnlyWifiDevice(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isOnlyWifiDevice(deviceItem.device_type);
    }

    public static boolean isSimBirdFeeder(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isSimBirdFeeder(deviceItem.device_type);
    }

    public static boolean is4GBirdFeederBatteryDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.is4GBirdFeederBatteryDevice();
    }

    public static boolean is4GBirdFeederSolarDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.is4GBirdFeederSolarDevice();
    }

    public static boolean is4GBirdFeederDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.is4GBirdFeederDevice();
    }

    public static boolean isLpWIFIBirdFeeder(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isLpWIFIBirdFeeder(deviceItem.device_type);
    }

    public static boolean isWIFIBirdFeeder(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isWIFIBirdFeeder(deviceItem.device_type);
    }


    /**
     * Prestore needs a built-in service whose preview window is positive and covers at least the
     * save window; e.g. preview 7 and save 7 gives true, preview 3 and save 7 gives false.
     */
    public static boolean hasPrestore(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }
        ServiceInfo server_data = deviceItem.server_data;
        if (server_data == null) {
            return false;
        }
        boolean builtIn = server_data.built_in;
        if (builtIn) {
            int previewDays = server_data.preview_days;
            return previewDays > 0 && previewDays >= server_data.save_days;
        }
        return false;
    }

    // 预录是否可用
    public static boolean inPrestore(DeviceItem deviceItem, String dateStr) {
        if (!hasPrestore(deviceItem)) {
            return false;
        }
        SimpleDateFormat sdFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd");
        // The span is today minus the given day in whole days, plus one, so today counts as day 1
        // and yesterday as day 2; with preview_days 7 the last seven calendar days qualify.
        long timeSpan = TimeUtils.getTimeSpan(TimeUtils.getNowString(sdFormat), dateStr, sdFormat, 86400000) + 1L;
        return timeSpan <= deviceItem.server_data.preview_days;
    }

    // 预录是否免费
    public static boolean inPrestoreFree(DeviceItem deviceItem, String dateStr) {

        if (deviceItem == null || deviceItem.server_data == null) {
            return false;
        }

        SimpleDateFormat sdFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd");
        // When save_seconds is set, the check is done in seconds: the record time must be no older
        // than now minus save_seconds, e.g. 86400 keeps the last 24 hours.
        if (deviceItem.server_data != null && deviceItem.server_data.save_seconds > 0) {
            // This overload parses dateStr with the library's default date format rather than
            // sdFormat, so callers pass a full date-time string here.
            return TimeUtils.string2Millis(dateStr) / 1000 >= TimeUtils.getNowMills() / 1000 - deviceItem.server_data.save_seconds;
        }
        // Without save_seconds the same day-count rule as inPrestore is used, but against
        // save_days instead of preview_days.
        long timeSpan = TimeUtils.getTimeSpan(TimeUtils.getNowString(sdFormat), dateStr, sdFormat, 86400000) + 1L;
        return timeSpan <= deviceItem.server_data.save_days;
    }

    public static boolean inPrestoreFree(DeviceItem deviceItem, String dateStr, int offset_time) {

        if (deviceItem == null || deviceItem.server_data == null) {
            return false;
        }

        SimpleDateFormat sdFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd");
        if (deviceItem.server_data != null && deviceItem.server_data.save_seconds > 0) {
            // Here dateStr is a day parsed as midnight and offset_time seconds are added, e.g.
            // offset 3600 tests one o'clock that day against now minus save_seconds.
            return TimeUtils.string2Millis(dateStr,sdFormat) / 1000 + offset_time >= TimeUtils.getNowMills() / 1000 - deviceItem.server_data.save_seconds;
        }
        long timeSpan = TimeUtils.getTimeSpan(TimeUtils.getNowString(sdFormat), dateStr, sdFormat, 86400000) + 1L;
        return timeSpan <= deviceItem.server_data.save_days;
    }

    public static boolean inPrestoreLocked(DeviceItem deviceItem, String dateStr, int offset_time) {
        // Exact negation, so a null item or missing server data counts as locked.
        return !inPrestoreFree(deviceItem, dateStr, offset_time);
    }

    public static boolean is4GServerExpired(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }
        List<ServiceStatusBean> serviceStatusBeans = deviceItem.serviceStatusBeans;
        if (serviceStatusBeans == null || serviceStatusBeans.isEmpty()) {
            return false;
        }
        // Each status bean is mapped to a UI type; an unmapped type ends the scan with false at
        // once, without looking at later beans.
        for (ServiceStatusBean item : serviceStatusBeans) {
            // 检查服务有效性
            UIServiceType serviceType = getServiceType(deviceItem, item.getType());
            if (serviceType == null) {
                return false;
            }

            // Only the unlimited-viewing service is tested, and it is skipped for 4G devices
            // currently connected over "lan".
            if (serviceType == UIServiceType.UNLIMITED_VIEWING
                    && (!is4GDevice(deviceItem) || !TextUtils.equals(deviceItem.getConnectWay(), "lan"))
                    && is4GServerExpiredStatus(deviceItem, item, serviceType)) { // 无限看已过期
                return true;
            }
        }
        return false;
    }

    public static boolean is4GServerExpiredStatus(DeviceItem deviceItem, ServiceStatusBean item, UIServiceType serviceType) {
        // Lifetime-traffic devices are never expired; otherwise services about to expire or in
        // trial are kept, and only expired or not-yet-activated ones count.
        if (DeviceHelper.isLifetimeTraffic(deviceItem)) return false;
        return !item.isAboutToExpire() && !item.isInTrial() && (item.isExpired() || item.isNonactivated());
    }

    public static boolean isCloudServiceExpired(DeviceItem deviceItem) {
        // Scans the icon entrances rather than the status beans; entrances that map to no UI type
        // are skipped.
        if (deviceItem == null || deviceItem.iconEntranceBeans == null || deviceItem.iconEntranceBeans.isEmpty()) {
            return false;
        }
        for (IconEntranceBean item : deviceItem.iconEntranceBeans) {
            UIServiceType serviceType = getServiceType(deviceItem, item.getServiceType());
            if (serviceType == null) {
                continue;
            }
            // Read companions are judged by their AI service instead of cloud storage.
            UIServiceType targetServiceType = UIServiceType.CLOUD;
            if (DeviceHelper.isReadCompanionDevice(deviceItem)) {
                targetServiceType = UIServiceType.AI;
            }
            if (serviceType == targetServiceType) {
                // The first matching entrance decides; an entrance in the free-receive state is
                // treated the same as expired.
                return item.isExpired() || item.isNonactivated() || item.isFreeReceive();
            }
        }
        return false;
    }

    public static boolean isWXVOIPExpired(DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.serviceStatusBeans == null || deviceItem.serviceStatusBeans.isEmpty()) {
            return false;
        }
        for (ServiceStatusBean item : deviceItem.serviceStatusBeans) {
            // 检查服务有效性
            UIServiceType serviceType = getServiceType(deviceItem, item.getType());
            if (serviceType == null) {
                continue;
            }
            // Same rule as isCloudServiceExpired, applied to the VoIP service found in the status
            // beans.
            if (serviceType == UIServiceType.WXVOIP) {
                return item.isExpired() || item.isNonactivated() || item.isFreeReceive();
            }
        }
        return false;
    }

    public static boolean is4GExpired(DeviceItem deviceItem) {
        return is4GExpired(deviceItem, false);
    }

    /**
     * The newer details view drops the "sim" connect-way condition, so a 4G device without SIM
     * data counts as expired even while connected another way.
     */
    public static boolean is4GExpired(DeviceItem deviceItem, boolean isDetailsNewVersion) {
        if (isDetailsNewVersion) {
            return is4GDevice(deviceItem) && deviceItem.getSimServerData() == null && !isCar(deviceItem);
        } else {
            return is4GDevice(deviceItem) && deviceItem.getSimServerData() == null && TextUtils.equals(deviceItem.getConnectWay(), "sim") && !isCar(deviceItem);
        }
    }

    /**
     * The new details view decides by per-kind service checks; the older one only reads the
     * haveStorage flag.
     */
    public static boolean hasServe(DeviceItem deviceItem, boolean isDetailsNewVersion) {
        if (isDetailsNewVersion) {
            return hasServeForSdcard(deviceItem);
        } else {
            return hasCloudService(deviceItem);
        }
    }

    public static boolean hasCloudService(DeviceItem item) {
        return item.haveStorage;
    }

    public static boolean hasServeForSdcard(DeviceItem deviceItem) {
        boolean result = true;
        // Branches run in order; note && binds tighter than ||, so the 4G bird-feeder branch means
        // "4G bird feeder, or bird feeder that is also 4G".
        if (isReadCompanionDevice(deviceItem)) {
            result = !isCloudServiceExpired(deviceItem);
        } else if (isLamp(deviceItem)) {
            result = hasLampServerProfessional(deviceItem);
        } else if (is4GBirdFeederDevice(deviceItem) || isBirdFeeder(deviceItem) && is4GDevice(deviceItem)) {
            result = !is4GBirdFeederExpired(deviceItem, true);
        } else if (isBirdFeeder(deviceItem)) {
            result = hasBirdFeederServer(deviceItem);
        } else if (isLockBell(deviceItem) || isDoorBell(deviceItem)) {
            // Doorbells and lock bells need any general server data.
            result = getServer(deviceItem) != null;
        } else if (isWifiDevice(deviceItem) && getServer(deviceItem) != null) {
            result = true;
        } else if (isCar(deviceItem) && getCarServer(deviceItem) != null) {
            // The car and 4G branches return true directly; when their service is missing they
            // fall through to the final false.
            return true;
        } else if (is4GDevice(deviceItem) && !is4GExpired(deviceItem) && !isCar(deviceItem)) {
            return true;
        } else {
            result = false;
        }
        return result;
    }

    public static boolean hasBirdFeederServer(DeviceItem deviceItem) {
        if (isBirdFeeder(deviceItem)) {
            AiSeviceInfo ai_server_data = deviceItem.ai_server_data;
            return ai_server_data != null;
        } else {
            return false;
        }
    }

    public static boolean hasAiServer(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.ai_server_data != null;
    }

    /**
     * Unlike is4GExpired this does not check that the item is 4G; callers reach it only after
     * establishing a 4G bird feeder.
     */
    public static boolean is4GBirdFeederExpired(DeviceItem deviceItem, boolean isDetailsNewVersion) {
        if (isDetailsNewVersion) {
            return deviceItem.getSimServerData() == null && !isCar(deviceItem);
        } else {
            return deviceItem.getSimServerData() == null && TextUtils.equals(deviceItem.getConnectWay(), "sim") && !isCar(deviceItem);
        }
    }

    public static boolean is4GHasCloud(DeviceItem deviceItem) {
        // Parsed as (4G with SIM data that includes cloud) or (car that is not primary); any
        // non-primary car counts as having cloud.
        return is4GDevice(deviceItem) && deviceItem.getSimServerData() != null && deviceItem.getSimServerData().isSimCloud() || isCar(deviceItem) && !isCarPrimary(deviceItem);
    }

    /**
     * ext_attrs is JSON; only the nested udf object's DevName is examined, compared to "ipc"
     * ignoring case, and any missing level gives false.
     */
    public static boolean isContainsIPCFromUdf(DeviceItem deviceItem) {
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return false;
        }
        String ext_attrs = deviceItem.ext_attrs;
        JSONObject jsonObject = JSON.parseObject(ext_attrs);
        TGLog.d(TAG, "jsonObject = " + jsonObject);
        if (null != jsonObject && jsonObject.containsKey("udf")) {
            JSONObject udfJsonObject = jsonObject.getJSONObject("udf");
            if (udfJsonObject != null && udfJsonObject.containsKey("DevName")) {
                String devName = jsonObject.getJSONObject("udf").getString("DevName");
                TGLog.d(TAG, "devName = " + devName);
                return com.blankj.utilcode.util.StringUtils.equalsIgnoreCase(devName, "ipc");
            }
        }
        return false;
    }

    /**
     * Same parsing path as isContainsIPCFromUdf but reads udf.lamp_ctrl as an int and requires
     * exactly 1.
     */
    public static boolean isLampCtrl(DeviceItem deviceItem) {
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return false;
        }
        String ext_attrs = deviceItem.ext_attrs;
        JSONObject jsonObject = JSON.parseObject(ext_attrs);
        TGLog.d(TAG, "jsonObject = " + jsonObject);
        if (null != jsonObject && jsonObject.containsKey("udf")) {
            JSONObject udfJsonObject = jsonObject.getJSONObject("udf");
            if (udfJsonObject != null && udfJsonObject.containsKey("lamp_ctrl")) {
                int lampCtrl = jsonObject.getJSONObject("udf").getIntValue("lamp_ctrl");
                TGLog.d(TAG, "lamp_ctrl = " + lampCtrl);
                return lampCtrl == 1;
            }
        }
        return false;
    }


    public static boolean is4GSupportCloud(DeviceItem deviceItem) {
        return is4GDevice(deviceItem) && deviceItem.getSimServerData() != null && deviceItem.getSimServerData().isSimCloud();
    }


    public static boolean supportFourWayChannels(DeviceItem deviceItem) {
        return DeviceItemHelper.supportFourWayChannels(deviceItem);
    }

    public static boolean supportThreeWayChannels(DeviceItem deviceItem) {
        return DeviceItemHelper.supportThreeWayChannels(deviceItem);
    }

    public static boolean supportMultiChannels(DeviceItem deviceItem) {
        return DeviceItemHelper.supportMultiChannels(deviceItem);
    }

    /**
     * Live feature data wins when present; the stored item is only consulted when no DeviceFeature
     * is available.
     */
    public static boolean supportFourWayChannels(DeviceFeature deviceFeature, DeviceItem deviceItem) {
        if (deviceFeature != null) {
            return DeviceFeatureHelper.supportFourWayChannels(deviceFeature);
        }
        return supportFourWayChannels(deviceItem);
    }

    public static boolean supportThreeWayChannels(DeviceFeature deviceFeature, DeviceItem deviceItem) {
        if (deviceFeature != null) {
            return DeviceFeatureHelper.supportThreeWayChannels(deviceFeature);
        }
        return supportThreeWayChannels(deviceItem);
    }

    public static boolean supportMultiChannels(DeviceFeature deviceFeature, DeviceItem deviceItem) {
        if (deviceFeature != null) {
            // For multi-channel either source is enough, so the item can turn on multi-channel
            // even when the feature says no.
            return DeviceFeatureHelper.supportMultiChannels(deviceFeature) || supportMultiChannels(deviceItem);
        }
        return supportMultiChannels(deviceItem);
    }

    /**
     * Rotation comes from the abilities string; 0 when the item or the string is missing.
     */
    public static int getRotation(DeviceItem deviceItem) {
        if (deviceItem != null && !com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.abilities)) {
            return DeviceFeature.getRotation(deviceItem.abilities);
        }
        return 0;
    }

    public static AiSeviceInfo getSimServerData(DeviceItem deviceItem) {
        return deviceItem != null ? deviceItem.getSimServerData() : null;
    }

    public static TimeZone getTimeZone(DeviceItem deviceItem) {
        // The timezone field holds comma-separated parts and the second one is the zone ID, e.g.
        // "x,Europe/Paris" gives Europe/Paris; without a comma the phone's default zone is used.
        if (deviceItem != null && !TextUtils.isEmpty(deviceItem.timezone) && deviceItem.timezone.contains(",")) {
            String[] split = deviceItem.timezone.split(",");
            // Java's TimeZone.getTimeZone returns GMT for an unknown ID rather than failing.
            TimeZone timeZone = split.length > 1 ? TimeZone.getTimeZone(split[1]) : TimeZone.getDefault();
            return timeZone;
        }

        return TimeZone.getDefault();
    }

    public static CarServerData getCarServer(DeviceItem deviceItem) {
        return deviceItem != null ? deviceItem.getCarServerData() : null;
    }

    public static ServiceInfo getServer(DeviceItem deviceItem) {
        return deviceItem != null ? deviceItem.getServer() : null;
    }


    public static boolean isAuthorization(DeviceNoticeBean deviceNoticeBean) {
        // Only a notice whose type is exactly "authorization" matches.
        return deviceNoticeBean != null && TextUtils.equals(deviceNoticeBean.getType(), "authorization");
    }

    // 是否存在lock bell Relay
    public static boolean isExistLockBellRelay(DeviceItem deviceItem) {
        // A lock bell with a non-empty relay field counts as having a relay; openDevice lets such
        // devices through even without a P2P id.
        return DeviceHelper.isLockBell(deviceItem) && !com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.tg_relay);
    }

    public static boolean isSupportWechat(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isSupportWechat();
    }

    public static boolean hasDeviceNotice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_notice != null;
    }

    public static boolean isHasCloudSentryServer(DeviceItem deviceItem) {
        return DeviceItemHelper.isHasCloudSentryServer(deviceItem);
    }

    public boolean isHasCloudSentryServerFlag(DeviceItem deviceItem) {
        return DeviceItemHelper.isHasCloudSentryServerFlag(deviceItem);
    }

    /**
     * Passes id and uuid in a settings info object; the share page path falls back to a fixed web
     * route when no share URL is configured.
     */
    public static void clickShare(Activity activity, DeviceItem deviceItem) {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);

        String shareUrl = TGGlobalConfigHelper.getInstance().getShareUrl();
        UriUtil.openServePlayImpl(activity, intent, StringUtils.isEmpty(shareUrl) ? "/webview/share-device" : shareUrl, "", 0);
    }

    public static void openCustomerService(DeviceItem deviceItem, Activity activity) {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        deviceSettingsInfo.orderId = deviceItem.orderId;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        // The page URL comes from the item's orderUrl, and a silent log upload records the entry
        // each time this opens.
        UriUtil.openServePlayImpl(activity, intent, deviceItem.orderUrl, "", 0);
        AppLogManager.getInstance().uploadSilence("other-customer-service-entry");
    }

    public static void openCarMapActivity(DeviceItem deviceItem, Context context) {
        Intent intent = new Intent();
        intent.putExtra("ext_device_info", deviceItem);
        // The whole DeviceItem travels as an extra, so the car map screen works on this snapshot.
        intent.setClass(context, CarDeviceActivity.class);
        context.startActivity(intent);
    }

    public static boolean isPicLockBell(DeviceItem item) {
        return DeviceHelper.isLockBell(item) && DeviceHelper.isPicLockBell(item.attrs);
    }

    // 抓拍锁铃
    public static boolean isPicLockBell(String attrs) {
        // Snapshot lock bells are marked by attrs.service equal to either of two values, compared
        // ignoring case.
        return DeviceHelper.isContains(attrs, "service", "audio-pic") //
                || DeviceHelper.isContains(attrs, "service", "only-pic");
    }

    public static boolean isVideoLockBell(DeviceItem item) {
        return DeviceHelper.isLockBell(item) && DeviceHelper.isVideoLockBell(item.attrs);
    }

    // 视频锁铃剩余的锁铃
    public static boolean isVideoLockBell(String attrs) {
        // Empty attrs, no parseable object or no service key all count as video; only a non-empty
        // service other than "live-av" gives false.
        if (com.blankj.utilcode.util.StringUtils.isEmpty(attrs)) return true;
        JSONObject jsonAttrs = JSON.parseObject(attrs);
        if (jsonAttrs != null) {
            String service = jsonAttrs.getString("service");
            if (!com.blankj.utilcode.util.StringUtils.isEmpty(service)) {
                return com.blankj.utilcode.util.StringUtils.equalsIgnoreCase(service, "live-av");
            }
        }
        return true;
    }

    /**
     * Parses attrs as JSON and compares the string at key ignoring case; empty attrs give false.
     */
    public static boolean isContains(String attrs, String key, String val) {
        if (com.blankj.utilcode.util.StringUtils.isEmpty(attrs)) return false;
        JSONObject jsonAttrs = JSON.parseObject(attrs);
        if (jsonAttrs != null) {
            return com.blankj.utilcode.util.StringUtils.equalsIgnoreCase(jsonAttrs.getString(key), val);
        }
        return false;
    }

    public static boolean isVoiceMan(DeviceItem item, DeviceSettingsInfo deviceSettingsInfo) {
        // Both strings are lower-cased before the substring tests, so the mode and firmware checks
        // ignore case; all four inputs must be present.
        if (item != null && deviceSettingsInfo != null && //
                !com.blankj.utilcode.util.StringUtils.isEmpty(deviceSettingsInfo.mode) && //
                !com.blankj.utilcode.util.StringUtils.isEmpty(item.firmware_id) && //
                deviceSettingsInfo.mode.toLowerCase().contains("dsj") && //
                item.firmware_id.toLowerCase().contains("Cenlux/Whycci".toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isShowRecord(DeviceItem item, DeviceSettingsInfo deviceSettingsInfo) {
        // Solar devices and the voice devices matched by isVoiceMan show the record entry.
        if (isSolar(item)) {
            return true;
        } else if (isVoiceMan(item, deviceSettingsInfo)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportStorage4GDevice(DeviceItem deviceItem) {
        // These two share every condition except server_data: this one is true when it exists,
        // showSupportStorage4GDevice when it is missing, so at most one holds.
        return is4GDevice(deviceItem) && deviceItem.is_support_storage_service && deviceItem.server_data != null;
    }

    public static boolean showSupportStorage4GDevice(DeviceItem deviceItem) {
        return is4GDevice(deviceItem) && deviceItem.is_support_storage_service && deviceItem.server_data == null;
    }

    public static boolean isShare(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isShare();
    }

    public static boolean isLowPowerCar(DeviceItem deviceItem) {
        return DeviceItemHelper.isLowPowerCar(deviceItem);
    }

    public static boolean isHideSdcardEventList(DeviceItem item) {
        // Hidden only for devices that are not cars, not pure low-power and not on the new app
        // path.
        return !DeviceHelper.isCar(item) && !DeviceItemHelper.isPureLowPowerDevice(item) && !DeviceItemHelper.isSupportNewApp(item, true);
    }

    public static boolean isSupportTumble(DeviceItem deviceItem) {
        // Tumble support is read from the AI abilities string in the basic response; any missing
        // piece gives false.
        if (deviceItem != null && deviceItem.deviceBasicResp != null && !com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.deviceBasicResp.getAiAbilities())) {
            return new DeviceCapAIs(deviceItem.deviceBasicResp.getAiAbilities()).isSupportTumble();
        }
        return false;
    }

    /**
     * Chooses the purchase page by device kind, in order: car, lamp, 4G (8 for bird feeders, 3
     * otherwise), doorbell or lock bell, bird feeder (7), then the generic cloud page with spm.
     */
    public static void onOpenServeFromClick(Context context, DeviceItem deviceItem, String spm) {
        if (isCar(deviceItem)) {
            TGBusiness.getAppModule().openCloudServicePageByType(context, deviceItem, "CLOUD_SERVICE_CAR");
        } else if (isLamp(deviceItem)) {
            ActivityHelper.openStudyAssistantService(context, deviceItem);
        } else if (is4GDevice(deviceItem)) {
            if (DeviceHelper.isBirdFeeder(deviceItem)) {
                ActivityHelper.openWebService(context, deviceItem, 8);
            } else {
                ActivityHelper.openWebService(context, deviceItem, 3);
            }
        } else if (isDoorBell(deviceItem) || isLockBell(deviceItem)) {
            // Lock bells use 6, doorbells that are not active use 5, and active doorbells keep 1.
            int type = 1;
            if (isLockBell(deviceItem)) {
                type = 6;
            } else if (!isActiveDoorBellDevice(deviceItem)) {
                type = 5;
            }
            ActivityHelper.openWebService(context, deviceItem, type);
        } else if (DeviceHelper.isBirdFeeder(deviceItem)) {
            ActivityHelper.openWebService(context, deviceItem, 7);
        } else {
            ActivityHelper.openCloudService(context, deviceItem, 1, spm);
        }
    }

    public static void onServiceAiClick(Context context, DeviceItem deviceItem) {
        if (null == deviceItem) return;

        // A VoIP-capable device goes to the configured VoIP purchase page before the AI checks are
        // tried.
        if (deviceItem.support_wxvoip) {
            ActivityHelper.openCloudServicePage(context, deviceItem, TGGlobalConfigHelper.getInstance().getServiceWxVoipBuy());
        } else if (DeviceItemHelper.isSuperAiService(deviceItem)) {
            ActivityHelper.openWebService(context, deviceItem, 4);
        } else {
            ActivityHelper.openWebService(context, deviceItem, 2);
        }
    }

    /**
     * Takes the largest save window over every service the device has; e.g. car 0, AI 7 and WiFi
     * 30 give 30, and a device with none gives 0.
     */
    public static int getSaveDays(DeviceItem item) {
        int save_days = 0;
        if (DeviceHelper.isCar(item)) {
            CarServerData server = getCarServer(item);
            if (server != null) {
                save_days = server.save_days;
            }
        }
        // hasAiServer already covers any item with AI data, so this branch runs for every device
        // that has one.
        if (isLamp(item) || isReadCompanionDevice(item) || hasAiServer(item)) {
            AiSeviceInfo aiServerData = item.getAiServerData();
            int save_days_ai = aiServerData == null ? 0 : aiServerData.save_days;
            save_days = Math.max(save_days, save_days_ai);
        }
        if (DeviceHelper.isWifiDevice(item)) {
            ServiceInfo serviceInfo = DeviceHelper.getServer(item);
            int save_days_wifi = serviceInfo == null ? 0 : serviceInfo.save_days;
            save_days = Math.max(save_days, save_days_wifi);
        }
        // 4G devices can carry both SIM data and a general server; the larger of the two counts.
        if (DeviceHelper.is4GDevice(item)) {
            AiSeviceInfo simServerData = DeviceHelper.getSimServerData(item);
            int save_days_sim = simServerData == null ? 0 : simServerData.save_days;
            ServiceInfo serviceInfo = DeviceHelper.getServer(item);
            int save_days_server = serviceInfo == null ? 0 : serviceInfo.save_days;
            save_days = Math.max(save_days, Math.max(save_days_sim, save_days_server));
        }

        if (DeviceHelper.isWifiDevice(item)) {
            ServiceInfo serviceInfo = DeviceHelper.getServer(item);
            save_days = Math.max(save_days, serviceInfo == null ? 0 : serviceInfo.save_days);
        }

        return save_days;
    }

    public static boolean isBuiltInServer(DeviceItem deviceItem) {
        // Assumes a non-null item; getServer is read twice, once for null and once for the flag.
        return deviceItem.getServer() != null && deviceItem.getServer().built_in;
    }


    /**
     * 打开设备，type 为 1 或 3 且需要申请设备权限时先申请权限
     */
    public static void openCameraDevice(Context context, int type, DeviceItem deviceItem) {
        // Runs on the UI thread because it may show loading and start activities; only open types
        // 1 and 3 go through the permission request first.
        TGThreadPool.executeOnUiThread(() -> {
            if ((type == 1 || type == 3) && DevicePermissionManager.shouldRequest(deviceItem)) {
                ensurePermissionAndOpenDevice(context, type, deviceItem);
                return;
            }
            // A type-1 open of a car is turned into type 6 before reaching openDevice.
            if (type == 1 && isCar(deviceItem)) {
                DeviceHelper.openDevice(context, deviceItem, 6);
            } else {
                DeviceHelper.openDevice(context, deviceItem, type);
            }
        });
    }

    /**
     * 按页码打开设备
     *
     * @param pageNum      页码
     * @param wifiType     wifi类型
     */
    public static void openCameraDeviceByPage(Context context, int type, DeviceItem deviceItem, String pageNum, int wifiType) {
        // Unlike openCameraDevice, no permission request is made here before opening.
        TGThreadPool.executeOnUiThread(() -> {
            if (type == 1 && isCar(deviceItem)) {
                DeviceHelper.openDeviceByPage(context, deviceItem, 6, pageNum, wifiType);
            } else {
                DeviceHelper.openDeviceByPage(context, deviceItem, type, pageNum, wifiType);
            }
        });
    }

    public static void openDeviceHomePage(Context context, int type, DeviceItem deviceItem, List<DeviceItem> deviceList) {
        // A copy-on-write snapshot of the list is taken on the calling thread, so later changes to
        // the caller's list do not reach the started screens.
        CopyOnWriteArrayList<DeviceItem> devices = new CopyOnWriteArrayList<>();
        if (deviceList != null) {
            devices.addAll(deviceList);
        }
        // With no list given the opened device alone becomes the list, so home pages always
        // receive at least it when an item is present.
        if (devices.isEmpty() && deviceItem != null) {
            devices.add(deviceItem);
        }
        TGThreadPool.executeOnUiThread(() -> {
            // Every type except 4 routes to a home page; type 4 opens the update screen instead.
            if (type != 4) {
                // An expired 4G service blocks opening entirely; the only trace is the log line.
                if (deviceItem != null && DeviceItemHelper.is4GServiceExpired(deviceItem)) {
                    TGLog.i(TAG, "[openDeviceHomePage] blocked: 4G service expired, uuid=" + deviceItem.uuid + ", type=" + type);
                    return;
                }
                // Opening a live view (type 1) pauses other devices' pre-connections first, except
                // in the 5G-cam app variant.
                if (deviceItem != null && type == 1 && !AppUtils.is5gcamApp(context)) {
                    DeviceFacadeHub.getInstance().suspendOtherPreconnections(deviceItem.uuid);
                }
                // The checks below run in order and the first match starts its screen and returns;
                // e.g. a low-power trail camera goes to the trail camera page and never reaches
                // the feeder or car checks.
                if (DeviceItemHelper.isSimpleFeedDevice(deviceItem) && type == 1) {
                    SimpleFeederDetailsActivity.start(context, deviceItem);
                    return;
                }
                if (isReadCompanionDevice(deviceItem)) {
                    openAiCompanionDevice(context, deviceItem, type, devices);
                    return;
                }
                // Within low-power devices the trail camera page comes before the pet feeder page;
                // other low-power devices share one home page.
                if (DeviceItemHelper.isLowPowerDevice(deviceItem)) {
                    if (DeviceItemHelper.isTrailcam(deviceItem)) {
                        TrailcamHomePageActivity.start(context, deviceItem, devices);
                        return;
                    }
                    if (DeviceItemHelper.isFeedDevice(deviceItem)) {
                        PetFeederHomePageActivity.start(context, deviceItem, devices);
                        return;
                    }
                    LowPowerHomepageActivity.start(context, deviceItem, devices);
                    return;
                }
                if (DeviceItemHelper.hasAiSceneService(deviceItem)) {
                    AiSceneHomePageActivity.start(context, deviceItem, devices);
                    return;
                }
                if (DeviceItemHelper.isFeedDevice(deviceItem) || DeviceItemHelper.isC19TeasePet(deviceItem)) {
                    PetFeederHomePageActivity.start(context, deviceItem, devices);
                    return;
                }
                // 4G cars get the driving-record page; other cars go to the camera page with mode
                // 7 and the drive-map title.
                if (isCar(deviceItem)) {
                    if (is4GDevice(deviceItem)) {
                        DrivingRecordHomePageActivity.start(context, deviceItem, devices);
                        return;
                    }
                    TGBusiness.getAppModule().goToCameraPage(context, deviceItem, 7, context.getString(R.string.text_map_drive_car), 0);
                    return;
                }
                if (DeviceItemHelper.hasOutdoorSecurityService(deviceItem)) {
                    OutdoorSecurityHomePageActivity.start(context, deviceItem, devices);
                    return;
                }
                // Devices matching none of the special pages fall back to the plain camera open,
                // including its permission step.
                openCameraDevice(context, type, deviceItem);
                return;
            }
            // Type 4 needs the device online, and then casts context to Activity, so callers must
            // pass an Activity for this type.
            if (deviceItem.is_online != 1) {
                MsgCenterToast.show(TGApplicationBase.getApplication(), R.string.tips_device_offline);
                return;
            }
            ActivityHelper.startDeviceUpdateActivityForResult((Activity) context, deviceItem);
        });
    }

    public static void openDevice(Context context, String uuid, TGDevice.TGDeviceListener deviceListener) {
        getDevice(context, uuid, true, deviceListener);
    }

    /**
     * Open types: 7 checks WiFi and location and goes to the AP search screen, 1, 6 and 11 open
     * the live view (11 also sets the tumble flag), and 3 opens settings.
     */
    public static void openDevice(Context context, DeviceItem deviceItem, int type) {
        if (type == 7) {
            // 打开相机时检查wifi状态，
            if (!WiFiUtilWrapper.checkWifiAndLocation(context)) {
                return;
            }
        }
        Intent intent = new Intent();
        if (type == 6 || type == 7 || type == 1 || type == 11) {
            if (deviceItem != null) {
                // A device that is not activated (actived other than 2) with no ICCID is only
                // opened when local AP connection is enabled.
                if (deviceItem.actived != 2 && com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.iccid) && !CameraHub.getInstance().isEnableLocalApConnect()) {
                    return;
                }
                if (deviceItem != null && !DeviceItemHelper.isDeviceForeignIccid(deviceItem)) {
                    // For SIM devices with no SIM service the prompt is shown once per device id
                    // and the open is abandoned; the flag is cleared again once SIM data exists,
                    // so a later lapse prompts again.
                    if (TextUtils.equals("sim", deviceItem.connect_way) && TextUtils.equals("sim", deviceItem.device_type)) {
                        if (deviceItem.getSimServerData() == null) {
                            boolean is_show = PreferenceUtil.getBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id);
                            if (!is_show) {
                                PreferenceUtil.setBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id, true);
                                DeviceHelper.showSimServiceNoneDialog(context, deviceItem);
                                return;
                            }
                        } else {
                            PreferenceUtil.setBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id, false);
                        }
                    }
                }
            }

            // Stays true for every path except type 7 with a uuid, where it reflects the phone's
            // current WiFi.
            boolean connectedNow = true;    // 默认app当前已连接设备自身wifi
            if (deviceItem != null && type == 7 && !TextUtils.isEmpty(deviceItem.uuid)) {
                List<String> addCameraWifiList = ApSearchActivity.getDeviceWifi(deviceItem.uuid);

                // 判断所有WiFi，是否连上其中一个
                for (int i = 0; i < addCameraWifiList.size(); i++) {
                    connectedNow = TGWifiUtil.isTargetWifiConnectedNow(addCameraWifiList.get(i));
                    if (connectedNow) break;
                }
                TGLog.i(TAG, "addCameraWifi" + addCameraWifiList + " connectedNow:" + connectedNow);
                intent.putExtra("ext_push_origin", 7);//apsearch
            } else {
                intent.putExtra("ext_push_origin", 1);//wifi列表
            }
            // The play-start timer is reset before the launch so playback timing starts from this
            // open.
            BrirolinVideoPlayStatistics.resetStartTimeTotal();
            if (type == 7) {
                intent.putExtra("ApSearchActivity_drive_local_connect", connectedNow);
                intent.setClass(context, ApSearchActivity.class);
            } else if (deviceItem != null && DeviceItemHelper.isVerticalDevice(deviceItem)) {
                // getCameraViewClass gives DeviceViewActivity for any non-null item, so the
                // vertical branch and the default branch reach the same screen; only lock bells
                // differ.
                intent.setClass(context, getCameraViewClass(deviceItem));
            } else if (deviceItem != null && DeviceTypeHelper.isLockBell(deviceItem.device_type)) {
                intent.setClass(context, LockBellViewActivity.class);
            } else {
                intent.setClass(context, getCameraViewClass(deviceItem));
            }
            intent.putExtra("PARAM_DEVICE_ITEM_TUMBLE", type == 11);
            LogUtils.matTrackCustomKVEvent(context, "live_play", "LP");
        } else {
            // Settings is the only target set for non-live types; the device info is added again
            // below when the launch goes ahead.
            if (type == 3) { // 设置
                intent.setClass(context, DeviceSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_push_origin", 3);
            }
        }

        // Launching needs either a P2P id, or a lock-bell relay, or WebRTC in attrs; otherwise
        // nothing starts.
        if ((deviceItem == null || TextUtils.isEmpty(deviceItem.p2p_id)) && !(isExistLockBellRelay(deviceItem) || DeviceTypeHelper.isWebrtc(deviceItem.attrs))) {
            return;
        }
        intent.putExtra("start_activity_from", "home_page");
        intent.putExtra("ext_device_info", deviceItem);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Four-channel devices and DeviceViewActivity targets start at once; all others first
        // connect a Camera and only start the screen when one is returned.
        if (supportFourWayChannels(deviceItem)) {
            context.startActivity(intent);
        } else if (isDeviceViewIntent(intent)) {
            // DeviceViewActivity 不预先建立旧 Camera 连接
            TGLog.i(TAG, "openDevice: start DeviceViewActivity without legacy Camera preconnect, uuid=" + deviceItem.uuid);
            context.startActivity(intent);
        } else {
            Camera camera = DeviceItemHelper.connect(deviceItem, false);
            if (camera != null) {
                // Origin 1 stamps the click time now so connection timing can be measured; other
                // origins clear it to 0.
                int origin = intent.getIntExtra("ext_push_origin", 1);
                TGLog.d(TAG, "orgin = " + origin);
                if (origin == 1) {
                    camera.setClickTime(System.currentTimeMillis());
                } else {
                    camera.setClickTime(0);
                }
                // For AP search, local AP mode or a primary car the fresh connection is dropped
                // again; LAN search is turned on for all but primary cars.
                if (type == 7 || CameraHub.getInstance().isEnableLocalApConnect() || DeviceHelper.isCarPrimary(deviceItem)) {
                    camera.disconnect();
                    if (!DeviceHelper.isCarPrimary(deviceItem)) {
                        camera.enableLanSearch();
                    }
                }

                TGLog.d(TAG, "connect == ");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Same flow as openDevice, plus a page number extra for live opens and, for AP search, the
     * WiFi type extra.
     */
    public static void openDeviceByPage(Context context, DeviceItem deviceItem, int type, String pageNum, int wifiType) {
        if (type == 7) {
            // 打开相机时检查wifi状态，
            if (!WiFiUtilWrapper.checkWifiAndLocation(context)) {
                return;
            }
        }
        Intent intent = new Intent();
        if (type == 6 || type == 7 || type == 1 || type == 11) {
            if (deviceItem != null) {
                if (deviceItem.actived != 2 && com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.iccid) && !CameraHub.getInstance().isEnableLocalApConnect()) {
                    return;
                }
                if (deviceItem != null && !DeviceItemHelper.isDeviceForeignIccid(deviceItem)) {
                    if (TextUtils.equals("sim", deviceItem.connect_way) && TextUtils.equals("sim", deviceItem.device_type)) {
                        if (deviceItem.getSimServerData() == null) {
                            boolean is_show = PreferenceUtil.getBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id);
                            if (!is_show) {
                                PreferenceUtil.setBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id, true);
                                DeviceHelper.showSimServiceNoneDialog(context, deviceItem);
                                return;
                            }
                        } else {
                            PreferenceUtil.setBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id, false);
                        }
                    }
                }
            }

            boolean connectedNow = true;    // 默认app当前已连接设备自身wifi
            if (deviceItem != null && type == 7 && !TextUtils.isEmpty(deviceItem.uuid)) {
                List<String> addCameraWifiList = ApSearchActivity.getDeviceWifi(deviceItem.uuid);

                // 判断所有WiFi，是否连上其中一个
                for (int i = 0; i < addCameraWifiList.size(); i++) {
                    connectedNow = TGWifiUtil.isTargetWifiConnectedNow(addCameraWifiList.get(i));
                    if (connectedNow) break;
                }
                TGLog.i(TAG, "addCameraWifi" + addCameraWifiList + " connectedNow:" + connectedNow);
                intent.putExtra("ext_push_origin", 7);//apsearch
            } else {
                intent.putExtra("ext_push_origin", 1);//wifi列表
            }
            // The page number rides on every live-type intent, including AP search.
            intent.putExtra("ext_page_num", pageNum);
            BrirolinVideoPlayStatistics.resetStartTimeTotal();
            if (type == 7) {
                intent.putExtra("ApSearchActivity_drive_local_connect", connectedNow);
                intent.putExtra("extra_wifi_type", wifiType);
                intent.setClass(context, ApSearchActivity.class);
            } else if (deviceItem != null && DeviceItemHelper.isVerticalDevice(deviceItem)) {
                intent.setClass(context, getCameraViewClass(deviceItem));
            } else if (deviceItem != null && DeviceTypeHelper.isLockBell(deviceItem.device_type)) {
                intent.setClass(context, LockBellViewActivity.class);
            } else {
                intent.setClass(context, getCameraViewClass(deviceItem));
            }
            intent.putExtra("PARAM_DEVICE_ITEM_TUMBLE", type == 11);
            LogUtils.matTrackCustomKVEvent(context, "live_play", "LP");
        } else {
            if (type == 3) { // 设置
                intent.setClass(context, DeviceSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_push_origin", 3);
            }
        }

        if ((deviceItem == null || TextUtils.isEmpty(deviceItem.p2p_id)) && !(isExistLockBellRelay(deviceItem) || DeviceTypeHelper.isWebrtc(deviceItem.attrs))) {
            return;
        }
        intent.putExtra("start_activity_from", "home_page");
        intent.putExtra("ext_device_info", deviceItem);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (supportFourWayChannels(deviceItem)) {
            context.startActivity(intent);
        } else if (isDeviceViewIntent(intent)) {
            // DeviceViewActivity 不预先建立旧 Camera 连接
            TGLog.i(TAG, "openDeviceByPage: start DeviceViewActivity without legacy Camera preconnect, uuid=" + deviceItem.uuid);
            context.startActivity(intent);
        } else {
            Camera camera = DeviceItemHelper.connect(deviceItem, false);
            if (camera != null) {
                int origin = intent.getIntExtra("ext_push_origin", 1);
                TGLog.d(TAG, "orgin = " + origin);
                if (origin == 1) {
                    camera.setClickTime(System.currentTimeMillis());
                } else {
                    camera.setClickTime(0);
                }
                if (type == 7 || CameraHub.getInstance().isEnableLocalApConnect() || DeviceHelper.isCarPrimary(deviceItem)) {
                    camera.disconnect();
                    if (!DeviceHelper.isCarPrimary(deviceItem)) {
                        camera.enableLanSearch();
                    }
                }

                TGLog.d(TAG, "connect == ");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Read-companion variant of openDevice: live types always target the companion screen and
     * carry its AI service status and URL.
     */
    public static void openAiCompanionDevice(Context context, DeviceItem deviceItem, int type, CopyOnWriteArrayList<DeviceItem> deviceList) {
        if (type == 7) {
            // 打开相机时检查wifi状态，
            if (!WiFiUtilWrapper.checkWifiAndLocation(context)) {
                return;
            }
        }
        Intent intent = new Intent();
        // The device list is stored in a global slot under "ext_event_devices", replacing any
        // earlier value, so the companion screen can read it.
        ArrayList<DeviceItem> eventDevices = new ArrayList<>(deviceList);
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", eventDevices);
        if (type == 6 || type == 7 || type == 1 || type == 11) {
            if (deviceItem != null) {
                if (deviceItem.actived != 2 && com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.iccid) && !CameraHub.getInstance().isEnableLocalApConnect()) {
                    return;
                }
                if (deviceItem != null && !DeviceItemHelper.isDeviceForeignIccid(deviceItem)) {
                    if (TextUtils.equals("sim", deviceItem.connect_way) && TextUtils.equals("sim", deviceItem.device_type)) {
                        if (deviceItem.getSimServerData() == null) {
                            boolean is_show = PreferenceUtil.getBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id);
                            if (!is_show) {
                                PreferenceUtil.setBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id, true);
                                DeviceHelper.showSimServiceNoneDialog(context, deviceItem);
                                return;
                            }
                        } else {
                            PreferenceUtil.setBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id, false);
                        }
                    }
                }
            }

            if (deviceItem != null && type == 7 && !TextUtils.isEmpty(deviceItem.uuid)) {
                List<String> addCameraWifiList = ApSearchActivity.getDeviceWifi(deviceItem.uuid);

                // 判断所有WiFi，是否连上其中一个
                boolean connectedNow = true;
                for (int i = 0; i < addCameraWifiList.size(); i++) {
                    connectedNow = TGWifiUtil.isTargetWifiConnectedNow(addCameraWifiList.get(i));
                    if (connectedNow) break;
                }
                TGLog.i(TAG, "addCameraWifi" + addCameraWifiList + " connectedNow:" + connectedNow);
                intent.putExtra("ext_push_origin", 7);//apsearch
            } else {
                intent.putExtra("ext_push_origin", 1);//wifi列表
            }
            BrirolinVideoPlayStatistics.resetStartTimeTotal();
            intent.setClass(context, AiReaderCompanionActivity.class);
            // The purchase state of the AI service is passed only when the item has that entrance.
            IconEntranceBean aiService = deviceItem != null ? deviceItem.findService("CLOUD_SERVICE_AI") : null;
            if (aiService != null) {
                intent.putExtra("ai_companion_service_status", aiService.getPurchased());
            }
            // The first entrance of type CLOUD_SERVICE_AI supplies the service URL; later
            // duplicates are ignored.
            if (deviceItem != null && deviceItem.iconEntranceBeans != null) {
                for (int i = 0; i < deviceItem.iconEntranceBeans.size(); i++) {
                    if (deviceItem.iconEntranceBeans.get(i).getServiceType().equals("CLOUD_SERVICE_AI")) {
                        TGLog.i(TAG, "ai\u4f34\u8bfb\u670d\u52a1\u4f7f\u7528\u670d\u52a1\u5730\u5740 \uff1a" + deviceItem.iconEntranceBeans.get(i).getUrl());
                        intent.putExtra("ai_companion_service_url", deviceItem.iconEntranceBeans.get(i).getUrl());
                        break;
                    }
                }
            }
            intent.putExtra("PARAM_DEVICE_ITEM_TUMBLE", type == 11);
            LogUtils.matTrackCustomKVEvent(context, "live_play", "LP");
        } else {
            if (type == 3) { // 设置
                intent.setClass(context, DeviceSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_push_origin", 3);
            }
        }

        if ((deviceItem == null || TextUtils.isEmpty(deviceItem.p2p_id)) && !(isExistLockBellRelay(deviceItem) || DeviceTypeHelper.isWebrtc(deviceItem.attrs))) {
            return;
        }
        intent.putExtra("start_activity_from", "home_page");
        intent.putExtra("ext_device_info", deviceItem);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // For live types the target is the companion screen, so the DeviceViewActivity branch does
        // not match and the Camera connect path is used unless the device has four channels.
        if (supportFourWayChannels(deviceItem)) {
            context.startActivity(intent);
        } else if (isDeviceViewIntent(intent)) {
            // DeviceViewActivity 不预先建立旧 Camera 连接
            TGLog.i(TAG, "openDeviceByPage: start DeviceViewActivity without legacy Camera preconnect, uuid=" + deviceItem.uuid);
            context.startActivity(intent);
        } else {
            Camera camera = DeviceItemHelper.connect(deviceItem, false);
            if (camera != null) {
                int origin = intent.getIntExtra("ext_push_origin", 1);
                TGLog.d(TAG, "orgin = " + origin);
                if (origin == 1) {
                    camera.setClickTime(System.currentTimeMillis());
                } else {
                    camera.setClickTime(0);
                }
                if (type == 7 || CameraHub.getInstance().isEnableLocalApConnect() || DeviceHelper.isCarPrimary(deviceItem)) {
                    camera.disconnect();
                    if (!DeviceHelper.isCarPrimary(deviceItem)) {
                        camera.enableLanSearch();
                    }
                }

                TGLog.d(TAG, "connect == ");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Only battery device types get this; the leave-setup command is sent only while connected,
     * but the camera is disconnected and the listener cleared either way.
     */
    public static void setLeaveSetupCMD(Camera camera, DeviceItem deviceItem) {
        if (deviceItem != null && DeviceTypeHelper.isBatteryDevice(deviceItem.device_type) && camera != null) {
            if (camera.isConnected()) {
                camera.setLeaveSetupCMD();
            }
            camera.disconnect();
            camera.unregisterCameraAVListener(null);
        }
    }

    public static boolean notPreconnect(DeviceItem deviceItem) {
        // A null item gives false here too, so "not preconnect" is only reported for a real item.
        return null != deviceItem && !deviceItem.isPreconnect();
    }


    public static boolean isReadCompanionDevice(DeviceItem deviceItem) {
        return DeviceItemHelper.isReadCompanionDevice(deviceItem);
    }

    public static void showDeviceMessage(Context context, String deviceId, TGDevice.TGDeviceListener deviceListener) {
        getDevice(context, deviceId, false, deviceListener);
    }

    /**
     * Fetches the device list filtered by uuid with one item per page, then hands the first result
     * to the live view or the message screen on the main thread.
     */
    public static void getDevice(Context context, String uuid, boolean showAlarmMessage, TGDevice.TGDeviceListener deviceListener) {
        HashMap<String, String> requestOption = buildDeviceListParams(uuid);

        TGHttp.getInstance().getUserDeviceListDetail(requestOption)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<UserDeviceListBean>() {
                    @Override
                    public void onSuccess(UserDeviceListBean data) {
                        TGLog.i(TAG, "[getUserDeviceListDetail] onSuccess  + " + JSON.toJSONString(data));
                        List<DeviceItem> deviceList = data.getItems();
                        // An empty result reports code 3 to the listener and opens nothing.
                        if (deviceList == null || deviceList.isEmpty()) {
                            if (deviceListener != null) {
                                deviceListener.onResult(false, 3, "no find device");
                            }
                            return;
                        }
                        TGLog.d(TAG, JSON.toJSONString(data));

                        DeviceItem deviceItem = deviceList.get(0);
                        if (deviceItem == null) {
                            return;
                        }
                        // Nothing is opened when no listener is given; the listener hears success
                        // before the screen starts.
                        if (deviceListener != null) {
                            deviceListener.onResult(true, 0, "");
                            if (showAlarmMessage) {
                                // Opens the live view as type 1, which may first request device
                                // permission.
                                DeviceHelper.openCameraDevice(context, 1, deviceItem);
                            } else {
                                ActivityHelper.goToMessageActivity(context, deviceItem);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (deviceListener != null) {
                            deviceListener.onResult(false, -999, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        super.onResponseError(code, message);
                        if (deviceListener != null) {
                            deviceListener.onResult(false, code, message);
                        }
                    }

                    @Override
                    public void onOtherError(String message) {
                        super.onOtherError(message);
                        if (deviceListener != null) {
                            deviceListener.onResult(false, -999, message);
                        }
                    }
                });
    }

    /**
     * The app id comes from the stored "third_party" preference; page 1 and limit 1 ask for a
     * single device.
     */
    public static HashMap<String, String> buildDeviceListParams(String uuid) {
        HashMap<String, String> requestOption = new HashMap<>();
        requestOption.put("appid", PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "third_party"));
        requestOption.put("uuid", uuid);
        requestOption.put("page", "1");
        requestOption.put("limit", "1");
        return requestOption;
    }

    public static boolean isServerBought(DeviceItem deviceItem) {
        if (deviceItem != null) {
            ServiceBought build_in = deviceItem.server_bought;
            // Bought only when server_bought exists and its server field is exactly 1.
            if (build_in != null && build_in.server == 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean showCustomerServer(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isShowUnRead();
    }

    public static int getCustomerMessageCount(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return 0;
        }
        return deviceItem.getCustomerMessageCount();
    }

    public static void setSignalImage(DeviceItem deviceItem, TextView display, int signalLevel) {
        // The 4G flag selects which signal icon set SignalHelper uses for the level.
        SignalHelper.setSignalImage(DeviceHelper.is4GDevice(deviceItem), display, signalLevel);
    }


    public static void openDeviceWechat(DeviceItem deviceItem, Activity activity) {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        // Assumes a non-null item; id and uuid go in a settings info object and the whole item as
        // a second extra.
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("ext_device_info", deviceItem);
        intent.setClass(activity, WechatNotifyActivity.class);
        activity.startActivity(intent);
    }

    public static void openDoorbellService(DeviceItem deviceItem, Activity activity) {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        // Cloud service type 5 selects the page CloudServiceActivity shows.
        intent.putExtra("ext_cloud_service_type", 5);
        intent.setClass(activity, CloudServiceActivity.class);
        activity.startActivity(intent);
    }

    public static boolean openExpired4GServicePage(Context context, DeviceItem deviceItem) {
        // Returns true only when the 4G service is expired and a non-empty SIM service URL exists
        // and was opened; otherwise the caller keeps its own flow.
        if (deviceItem != null && DeviceItemHelper.is4GServiceExpired(deviceItem)) {
            IconEntranceBean simService = deviceItem.findService("CLOUD_SERVICE_SIM");
            if (simService != null && !com.blankj.utilcode.util.StringUtils.isEmpty(simService.getUrl())) {
                String url = simService.getUrl();
                ActivityHelper.openCloudServicePage(context, deviceItem,
                        getServiceType(deviceItem, simService.getServiceType()) == UIServiceType.CLOUD
                                ? url + "?spm=home.preview.cloudstorage" : url);
                return true;
            }
        }
        return false;
    }

    public static void openPicBirdService(DeviceItem deviceItem, Activity activity) {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("ext_device_info", deviceItem);
        intent.setClass(activity, AddPicBirdActivity.class);
        activity.startActivity(intent);
    }

    public static void openStudyAssistantService(DeviceItem deviceItem, Activity activity) {
        // A foreign service link takes precedence and opens in the browser instead of the in-app
        // page.
        if (deviceItem != null && !com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(activity, deviceItem.foreignServiceHook);
            return;
        }

        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        UriUtil.openServePlayImpl(activity, intent, TGGlobalConfigHelper.getInstance().getLearning_assistance_service(), "", 0);
    }

    public static void queryBindState(String path, TGDevice.TGDeviceListener deviceListener) {
        // On success the uuid is passed back in the listener's message slot with code 0; failures
        // pass the query's own code and message.
        DeviceMatchQuery.create().request(path, new DeviceMatchQuery.Callback() {
            @Override
            public void onSuccess(DeviceMatchBean data) {
                String uuid = data.getUuid();
                if (deviceListener == null) return;
                deviceListener.onResult(true, 0, uuid);
            }

            @Override
            public void onError(int code, String msg) {
                if (deviceListener == null) return;
                deviceListener.onResult(false, code, msg);
            }
        });
    }

    public static void showSimServiceNoneDialog(Context context, DeviceItem deviceItem) {
        // The recharge button opens cloud service type 3, or the device's foreign link in a
        // browser when one is set; the later button just closes.
        new TGAlertDialog(context).builder()
                .setMessage(ResourcesUtil.getString(R.string.sim_service_none))
                .setPositiveButton(R.string.sim_service_recharge, view -> {
                    if (deviceItem != null && !com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                        AbAppUtil.openServeByBrowser(context, deviceItem.foreignServiceHook);
                        return;
                    }
                    Intent intent = new Intent();
                    DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
                    deviceSettingsInfo.deviceID = deviceItem.id;
                    deviceSettingsInfo.uuid = deviceItem.uuid;
                    intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
                    intent.putExtra("ext_cloud_service_type", 3);
                    intent.setClass(context, CloudServiceActivity.class);
                    // Needed because this dialog may be built with a non-Activity context.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                })
                .setNegativeButton(ResourcesUtil.getString(R.string.sim_service_open_later), view -> {
                })
                .show();
    }

    // 先确认设备权限，无论成功与否随后都继续打开设备
    public static void ensurePermissionAndOpenDevice(final Context context, final int type, final DeviceItem deviceItem) {
        // Loading is shown and hidden only when the context is a BaseActivity; other contexts open
        // without it.
        Activity loadingActivity = context instanceof Activity ? (Activity) context : null;
        if (loadingActivity instanceof BaseActivity) {
            ((BaseActivity) loadingActivity).showLoading();
        }
        DevicePermissionManager.logState("ensurePermissionAndOpen-start", deviceItem);
        // Success and failure both hide loading and go on to open the device, so a permission
        // error never stops the open.
        DevicePermissionManager.ensure(context, deviceItem, true)
                .subscribe(response -> {
                    if (loadingActivity instanceof BaseActivity) {
                        ((BaseActivity) loadingActivity).hideLoading();
                    }
                    DevicePermissionManager.logState("ensurePermissionAndOpen-resolved", deviceItem);
                    openDeviceWithCarCheck(context, type, deviceItem);
                }, error -> {
                    if (loadingActivity instanceof BaseActivity) {
                        ((BaseActivity) loadingActivity).hideLoading();
                    }
                    Log.d("DevicePermission", "ensurePermissionAndOpen error uuid=" + (deviceItem == null ? "" : deviceItem.uuid)
                            + ", error=" + error.getMessage());
                    openDeviceWithCarCheck(context, type, deviceItem);
                });
    }

    public static void openDeviceWithCarCheck(Context context, int type, DeviceItem deviceItem) {
        // Same car rule as openCameraDevice: a type-1 open of a car becomes type 6.
        if (type == 1 && isCar(deviceItem)) {
            DeviceHelper.openDevice(context, deviceItem, 6);
        } else {
            DeviceHelper.openDevice(context, deviceItem, type);
        }
    }

    public static boolean isCarPrimary(DeviceItem deviceItem) {
        // isCar rejects null first, so isCarPrimary is only called on a real car item.
        return DeviceHelper.isCar(deviceItem) && deviceItem.isCarPrimary();
    }

    public static boolean isCar(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isCar();
    }

    // 目标页面是否为 DeviceViewActivity
    public static boolean isDeviceViewIntent(Intent intent) {
        // An intent with no class set has no component and gives false.
        return intent.getComponent() != null
                && DeviceViewActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    public static Class<?> getCameraViewClass(DeviceItem deviceItem) {
        // With no item the older camera view is used; for any item the result follows useNewView.
        if (deviceItem == null) {
            return CameraViewActivity.class;
        }
        return useNewView(deviceItem) ? DeviceViewActivity.class : CameraViewActivity.class;
    }

    public static boolean useNewView(DeviceItem deviceItem) {
        // Returns true for every item, so every non-null item gets DeviceViewActivity.
        return true;
    }




    /**
     * UI tabs produced by getServiceType and consumed by getServiceStatusBeanByUIServiceType and
     * the expiry checks.
     */
    public enum UIServiceType {
        CLOUD,
        AI,
        LEARN, // 学习助手
        CAR, // 车机
        UNLIMITED_VIEWING, // 4G无限看
        VIP, // 智能宝
        WXVOIP, // 微信VoIP
    }

    public static void openBirdStatService(DeviceItem deviceItem, Activity activity) {
        // Assumes a non-null item; the full item and its id and uuid are both passed to the
        // statistics screen.
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.setClass(activity, StatisticsBirdActivity.class);
        activity.startActivity(intent);
    }

    public static void openServe(DeviceItem deviceItem, Activity activity, String spmType) {
        // A foreign service link wins over every other purchase page and opens in the browser.
        if (deviceItem != null && !com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(activity, deviceItem.foreignServiceHook);
            return;
        }
        if (isLamp(deviceItem)) {
            openStudyAssistantService(deviceItem, activity);
        } else if (isCar(deviceItem)) {
            String car_service_buy = TGGlobalConfigHelper.getInstance().config().car_service_buy;
            // Cars use the configured car purchase path, or a fixed route when none is configured.
            UriUtil.openServePlay(activity, com.blankj.utilcode.util.StringUtils.isEmpty(car_service_buy) ? "#/pages/car/buy" : car_service_buy, deviceItem.id, deviceItem.uuid, 0, 1);
        } else if (is4GExpired(deviceItem) || is4GSupportCloud(deviceItem)) {
            // Expired 4G or 4G with SIM cloud goes to the SIM purchase page, falling back to a
            // fixed route when unset.
            String sim_service_buy = TGGlobalConfigHelper.getInstance().config().sim_service_buy;
            UriUtil.openServePlay(activity, com.blankj.utilcode.util.StringUtils.isEmpty(sim_service_buy) ? "#/pages/sim/buy" : sim_service_buy, deviceItem != null ? deviceItem.id : 0L, deviceItem.uuid, 0, 1);
        } else {
            String storage_service_buy = TGGlobalConfigHelper.getInstance().config().storage_service_buy;
            // 4G devices use the SIM buy URL, and read companions use their AI service URL when present. spm is
            // appended with "?", so the URL must not already carry a query.
            if (is4GDevice(deviceItem)) {
                storage_service_buy = TGGlobalConfigHelper.getInstance().config().sim_service_buy;
            }

            if (isReadCompanionDevice(deviceItem)) {
                IconEntranceBean aiService = deviceItem.findService("CLOUD_SERVICE_AI");
                if (aiService != null) {
                    storage_service_buy = aiService.getUrl();
                }
                TGLog.i(TAG, "goto aireadcompanion buy url = " + storage_service_buy);
            }
            // The spm suffix is appended to whichever URL was chosen above; a null item sends id
            // 0.
            UriUtil.openServePlay(activity, storage_service_buy + "?spm=" + spmType, deviceItem != null ? deviceItem.id : 0L, deviceItem.uuid, 0, 1);
        }
    }

    public static void jump2OfflineHelpActivity(Activity activity, DeviceItem deviceItem) {
    }
}
