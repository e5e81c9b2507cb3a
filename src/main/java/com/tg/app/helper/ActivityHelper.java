/*
 * Static helpers that build Intents and start the app's screens: live view and playback, device
 * settings, cloud-service web pages, the add-device and Wi-Fi binding flow, and message pages. A
 * few helpers also decide whether a camera connects or starts live video, and toggle button and
 * loading states. Device lists are passed to the message and detail screens through the
 * application's global object store under "ext_event_devices", not as extras. Every message-page
 * route runs checkAlarmPushPermission and the alarm-push filter before anything starts. The
 * camera-launch helpers compare elapsed time with DEVICE_CLICK_THRESHOLD_MS to choose the
 * push-origin code and whether to connect early.
 */
package com.tg.app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.welveto.custom.R;
import com.dotview.DotTextView;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.qrcode.scan.ScanActivity;
import com.tg.app.MultiVersionHelper;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.DeviceUpdateActivity;
import com.tg.app.activity.DoubleVideoMsgDetailActivity;
import com.tg.app.activity.FiveImageMsgDetailActivity;
import com.tg.app.activity.FourVideoMsgDetailActivity;
import com.tg.app.activity.ImageMsgDetailActivity;
import com.tg.app.activity.SingleVideoMsgDetailActivity;
import com.tg.app.activity.ThreeVideoMsgDetailActivity;
import com.tg.app.activity.VerticalVideoMsgDetailActivity;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.AddDeviceHelperActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.DeviceDetailsActivity;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.activity.device.add.Add4GWifiChooseActivity;
import com.tg.app.activity.device.add.AddChooseActivity;
import com.tg.app.activity.device.add.AddFragmentTabActivity;
import com.tg.app.activity.device.add.AddLockBellActivity;
import com.tg.app.activity.device.add.ApConnectActivityEx;
import com.tg.app.activity.device.add.ApGuideActivity;
import com.tg.app.activity.device.add.ApSearchDeviceListActivity;
import com.tg.app.activity.device.add.DisScanDeviceActivity;
import com.tg.app.activity.device.add.GlobalAddFailedActivity;
import com.tg.app.activity.device.add.ResetDeviceActivity;
import com.tg.app.activity.device.add.ScanQrcodeEntryActivity;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.app.activity.device.settings.NotificationSettingsActivity;
import com.tg.app.activity.device.settings.TemperatureHumiditySettingsActivity;
import com.tg.app.activity.device.ui.cameraview.CloudPlayBackFragment;
import com.tg.app.activity.device.ui.cameraview.PlayBackBaseFragment;
import com.tg.app.activity.device.ui.cameraview.SdCardPlayBackFragment;
import com.tg.app.camera.Camera;
import com.tg.app.sdk.DeviceCloudPlayBackFragment;
import com.tg.app.sdk.DeviceSdCardPlayBackFragment;
import com.tg.app.sdk.DeviceViewActivity;
import com.tg.app.statistics.BrirolinVideoPlayStatistics;
import com.tg.app.util.DateUtils;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.consts.MsgHelper;
import com.tg.message.msg.MessageActivity;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All members are static and the class keeps no fields of its own. Any state it shares lives in
 * preferences, the application's global object store, or singletons such as CameraHub.
 */
public class ActivityHelper {

    public static final String LOG_TAG = "ActivityHelper";

    /**
     * gotoAddDeviceHomePage stores this value under the global key "add_device_from" just before
     * it opens the add-device chooser.
     */
    public static final String ADD_DEVICE_FROM_TYPE_CHOOSSE = "add_device_from_type_choose";

    public static final String ADD_DEVICE_FROM_SCAN_QRCODE = "add_device_from_scan_qrcode";

    /**
     * Prefix for the per-device, per-channel swap preference key built by getSwapScreen and
     * setSwapScreen.
     */
    public static final String SWAP_PRE_TAG = "ScreenSwapActivity_";

    //超过此时间差不视为通知跳转
    public static final long DEVICE_CLICK_THRESHOLD_MS = 6 * 1000L;

    //退后台超过此时长时跳转设备列表
    public static final long BACKGROUND_TIMEOUT_MS = 10 * 60 * 1000L; // 10 分钟

    /**
     * 连接设备
     */
    public static void connect(CameraBaseActivity cameraBaseActivity, Camera currentCamera) {
        // Calls with isReconnect false, so mediaSyncStart on the player view is never called on
        // this path.
        connectImpl(cameraBaseActivity, currentCamera, false);
    }

    /**
     * Three outcomes. If the camera is connected and not yet streaming, it reports the first-frame
     * stages and starts live view. If it is connected and already streaming, it does nothing. If
     * the camera is null or not connected, the activity connects instead. A null activity makes
     * the whole call a no-op.
     */
    public static void connectImpl(CameraBaseActivity cameraBaseActivity, Camera currentCamera, boolean isReconnect) {
        if (cameraBaseActivity != null) {
            if (currentCamera != null && currentCamera.connectionState == Camera.CONNECTION_STATE_CONNECTED) {
                if (!currentCamera.isRunningLiveVideo()) {
                    // The two report calls come before startLive, so the first-frame measurement
                    // starts before the stream is requested.
                    cameraBaseActivity.reportFirstFramePrepare();
                    cameraBaseActivity.reportFirstFrameP2P();
                    cameraBaseActivity.startLive();
                    if (isReconnect) {
                        // Only on a reconnect is media sync restarted on the player view after
                        // live view starts again.
                        cameraBaseActivity.getPlayerView().mediaSyncStart();
                    }
                }
            } else {
                // The live-click flag is cleared before connect() runs, so the activity sees a
                // fresh connection attempt, not a pending user tap.
                cameraBaseActivity.setLiveClicked(false);
                cameraBaseActivity.connect();
            }
        }
    }

    /**
     * Same decision as the Camera overload, but it reads the connection state from the facade. If
     * the facade is connected but getCameraDoNotUseMe returns null, nothing happens: live view
     * does not start and no connect is tried.
     */
    public static void connectImpl(CameraBaseActivity cameraBaseActivity, DeviceFacade deviceFacade, boolean isReconnect) {
        if (cameraBaseActivity != null) {
            if (deviceFacade != null && deviceFacade.connected()) {
                if (deviceFacade.getCameraDoNotUseMe() != null && !deviceFacade.getCameraDoNotUseMe().isRunningLiveVideo()) {
                    cameraBaseActivity.reportFirstFramePrepare();
                    cameraBaseActivity.reportFirstFrameP2P();
                    cameraBaseActivity.startLive();
                    if (isReconnect) {
                        cameraBaseActivity.getPlayerView().mediaSyncStart();
                    }
                }
            } else {
                cameraBaseActivity.setLiveClicked(false);
                cameraBaseActivity.connect();
            }
        }
    }

    /**
     * 连接设备
     * 已连接时，返回 true
     */
    public static boolean connectEx(CameraBaseActivity cameraBaseActivity, Camera currentCamera) {
        // Returns true when the camera is connected, and also when the activity or the camera is
        // null. It returns false only when it has just started a connection.
        if (cameraBaseActivity != null && currentCamera != null && !currentCamera.isConnected()) {
            cameraBaseActivity.setLiveClicked(false);
            cameraBaseActivity.connect();
            return false;
        }
        return true;
    }

    /**
     * PlayBack Fragment 创建
     */
    public static PlayBackBaseFragment createPlayBackFragment(int type, DeviceItem deviceItem) {
        // type 1 selects the SD-card playback fragment and type 2 the cloud one. useNewView picks
        // between the Device-prefixed class and the older class for each. Any other type returns
        // null.
        TGLog.d(LOG_TAG, "type = " + type);
        boolean isUseNewView = DeviceHelper.useNewView(deviceItem);
        switch (type) {
            case 1:
                return isUseNewView ? new DeviceSdCardPlayBackFragment() : new SdCardPlayBackFragment();
            case 2:
                return isUseNewView ? new DeviceCloudPlayBackFragment() : new CloudPlayBackFragment();
            default:
                break;
        }
        return null;
    }

    public static PlayBackBaseFragment newInstance(int type, DeviceItem deviceItem, boolean isAnimationsStart, String webUrl, int webHeight, int sdcardSize) {
        TGLog.d(LOG_TAG, "isAnimationsStart = " + isAnimationsStart);
        // For an unknown type the fragment is null and no arguments bundle is built, so callers
        // must handle a null return.
        PlayBackBaseFragment fragment = createPlayBackFragment(type, deviceItem);
        if (fragment != null) {
            Bundle bundle = new Bundle();
            // These argument keys are what the playback fragments read. The same type value is
            // also stored so a fragment knows which source it was created for.
            bundle.putString("ext_playback_weburl", webUrl);
            bundle.putInt("ext_playback_web_height", webHeight);
            bundle.putInt("EXT_SDCARD_SIZE", sdcardSize);
            bundle.putInt("ext_playback_type", type);
            bundle.putParcelable("ext_device_info", deviceItem);
            bundle.putBoolean("ext_playback_start_animations", isAnimationsStart);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static Context getActivityContext(Context context) {
        // A live activity is returned as is. A finishing activity, or any context that is not an
        // activity, is replaced by whatever the application registry holds under
        // DeviceListActivity's simple name.
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing()
                    ? TGApplicationBase.getInstance().getActivity(DeviceListActivity.class.getSimpleName()) : context;
        }
        return TGApplicationBase.getInstance().getActivity(DeviceListActivity.class.getSimpleName());
    }

    @SuppressLint("DefaultLocale")
    public static void gotoAddDeviceHelperPage(Context context, String urlBase, boolean isShowCloseBtn, String popup_height, String popup_margin, String position, boolean is_transparent, final String from) {
        // Defaults are a 10 dp margin and a height of 0. They change only when the string ends in
        // "px" or "dp".
        int margin = DimenUtil.dp2px(context, 10);
        int height = 0;
        if (!StringUtils.isEmpty(popup_height)) {
            if (popup_height.endsWith("px") || popup_height.endsWith("dp")) {
                // The two-character unit is cut off before parsing. For example "120dp" parses to
                // 120 and is then converted to pixels, while "120px" stays 120. A value such as
                // "abcpx" makes Integer.parseInt throw NumberFormatException.
                height = Integer.parseInt(popup_height.substring(0, popup_height.length() - 2));
            }
            // This check is separate from the parse above, so only "dp" values go through dp2px. A
            // value with no unit, such as "120", leaves the default in place.
            if (popup_height.endsWith("dp")) {
                height = DimenUtil.dp2px(context, height);
            }
        }
        if (!StringUtils.isEmpty(popup_margin)) {
            // Margin parsing follows the same px/dp rules as height and overrides the 10 dp
            // default only when a unit suffix is present.
            if (popup_margin.endsWith("px") || popup_margin.endsWith("dp")) {
                margin = Integer.parseInt(popup_margin.substring(0, popup_margin.length() - 2));
            }
            if (popup_margin.endsWith("dp")) {
                margin = DimenUtil.dp2px(context, margin);
            }
        }
        TGLog.i(LOG_TAG, "gotoAddDeviceHelperPage: url = " + urlBase + ", showCloseBtn = " + isShowCloseBtn + ", popup_height = " + popup_height + ", popup_margin = " + popup_margin + ", position = " + position + ", from = " + from);
        Intent intent = new Intent(context, AddDeviceHelperActivity.class);
        String url;
        int userID = PreferenceUtil.getInt(context, "pre_user_id");
        // A relative path is resolved against CoreApiUrl.TG_STATIC. A full URL is used unchanged
        // and gets no platform, version or user parameters.
        if (!StringUtils.isUrl(urlBase)) {
            String f = urlBase;
            // Drops the path's leading slash when the base already ends with one, so the joined
            // URL does not get a double slash.
            if (CoreApiUrl.TG_STATIC.endsWith("/") && urlBase.startsWith("/")) {
                f = urlBase.substring(1);
            }
            // Query parameters are appended with "&" when the path already has "?", and with "?"
            // otherwise. For example "/help/a?x=1" with user 42 gives TG_STATIC +
            // "help/a?x=1&platform=android&version=<name>&user_id=42". Locale.US keeps %d in ASCII
            // digits.
            url = urlBase.contains("?") ? String.format(Locale.US, "%s%s&platform=android&version=%s&user_id=%d", CoreApiUrl.TG_STATIC, f, AppUtil.getVersionName(context), userID) : String.format(Locale.US, "%s%s?platform=android&version=%s&user_id=%d", CoreApiUrl.TG_STATIC, f, AppUtil.getVersionName(context), userID);
        } else {
            url = urlBase;
        }
        if (!StringUtils.isEmpty(from)) {
            intent.putExtra("key_from_device_tip", from);
        }
        intent.putExtra("key_weburl", url);
        intent.putExtra("key_show_close_btn", isShowCloseBtn);
        intent.putExtra("key_web_margin", margin);
        intent.putExtra("key_web_height", height);
        intent.putExtra("key_popup_position", position);
        intent.putExtra("key_popup_transparent", is_transparent);
        intent.putExtra("extra_is_popup_event", true);
        // The resolved URL is sent for tracking and the caller's raw urlBase is sent as well, so
        // the page gets both forms.
        intent.putExtra("extra_popup_track_url", url);
        intent.putExtra("extra_popup_raw_url", urlBase);
        intent.putExtra("key_title", "");
        context.startActivity(intent);
    }

    /**
     * 设备列表页面跳转逻辑
     */
    public static Intent getDeviceListIntent(Context context) {
        Intent toDeviceListIntent = new Intent();
        // NEW_TASK allows the start from a non-activity context. CLEAR_TOP brings an existing
        // DeviceListActivity forward and removes the activities stacked above it.
        toDeviceListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toDeviceListIntent.setClass(context, DeviceListActivity.class);
        return toDeviceListIntent;
    }

    public static void gotoDeviceListPage(Context context) {
        Intent intent = getDeviceListIntent(context);
        context.startActivity(intent);
    }

    public static void gotoDeviceListPage(Activity activity, Bundle bundle) {
        int deviceNum = PreferenceUtil.getInt(activity, "tg_device_list_count");
        // The native ad is preloaded only when the stored device count is above 1 and the ad
        // helper allows device-list ads. It is loaded against the application's current activity,
        // not the caller.
        if (deviceNum > 1 && AdHelper.getInstance().showDeviceListNativeAd()) {
            AdHelper.getInstance().loadDeviceListNativeAd(TGApplicationBase.getInstance().getCurrentActivity(), null, -2, true);
        }
        Intent intent = getDeviceListIntent(activity);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void gotoScanQrcodeEntryPage(Activity activity) {
        // Skips the launch for a null, finishing or destroyed activity, because starting from such
        // an activity can fail or open a screen the user never sees.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.startActivity(new Intent(activity, ScanQrcodeEntryActivity.class));
        }
    }


    public static void setButtonEnable(@NonNull Button view, boolean isEnable) {
        view.setEnabled(isEnable);
        // Disabled buttons are dimmed to 40% opacity, and enabled ones go back to fully opaque.
        view.setAlpha(isEnable ? 1.0f : 0.4f);
    }

    public static void jump2LocalDeviceListActivtiy(Context context) {
        LogUtils.matTrackCustomKVEvent(context, "event_click", "本地直连");
        // Local AP connection is switched on in CameraHub before the list opens, and
        // goToWifiDeviceByHotspot reads this flag later.
        CameraHub.getInstance().setEnableLocalApConnect(true);
        TGLog.i(LOG_TAG, "setEnableLocalApConnect  true  jump2LocalDeviceListActivtiy 本地直连 ");
        int device_local_num = 0;
        // With no ObjectBox box available the count stays 0. Otherwise it counts every stored
        // device item. The value is saved to preferences and also passed as "device_num".
        if (ObjectBoxUtil.getDeviceItem() != null)
            device_local_num = (int) ObjectBoxUtil.getDeviceItem().query().build().count();

        PreferenceUtil.setInt(context, "pre_device_local_num", device_local_num);

        Intent intent = new Intent(context, LocalDeviceListActivtiy.class);
        intent.putExtra("device_num", device_local_num);
        // MULTIPLE_TASK together with NEW_TASK starts the local list in a new task each time, not
        // in an existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }
    public static void openStudyAssistantService(Context context, DeviceItem deviceItem) {
        // deviceItem must be non-null because createItemInfoIntent reads its id and uuid. context
        // must be an Activity or the cast throws ClassCastException.
        Intent intent = createItemInfoIntent(deviceItem);
        String url = TGGlobalConfigHelper.getInstance().getLearning_assistance_service();
        // The global config URL wins. An empty one falls back to the built-in relative route.
        if (StringUtils.isEmpty(url)) {
            url = "/webview/services/ai/learning-assistant";
        }
        UriUtil.openServePlayImpl((Activity) context, intent, url, "", 0);
    }
    /**
     * 打开车载服务页面
     *
     * @param context
     * @param deviceId
     * @param uuid
     */
    public static void openCarService(Context context, long deviceId, String uuid) {
        // Builds a bare settings-info Intent from the id and uuid, then sends a fixed hash route
        // with service type 0 to CloudServiceActivity.
        Intent intent = createDeviceInfoIntent(deviceId, uuid);
        String url = "#/pages/car/detail";
        intent.putExtra("key_weburl", url);
        intent.putExtra("key_title", context.getString(R.string.settings_device_car));
        intent.putExtra("ext_cloud_service_type", 0);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    public static void openCarDevice(Context context, DeviceItem deviceItem) {
        BrirolinVideoPlayStatistics.resetStartTimeTotal();
        // Nothing happens unless the Wi-Fi and location check passes, and deviceItem must be
        // non-null because its fields are read without a check.
        if (WiFiUtilWrapper.checkWifiAndLocation(context)) {
            Intent intent = new Intent();
            // With a uuid, the device's Wi-Fi name is registered with the scanner and the push
            // origin is set to 9. Without a uuid, no origin extra is set.
            if (!TextUtils.isEmpty(deviceItem.uuid)) {
                String deviceWifi = DeviceHelper.getDeviceWifi(deviceItem.uuid, DeviceHelper.isCar(deviceItem));
                TGLog.d("openCarCardVideo", "wifi = " + deviceWifi);
                TGLog.d("openCarCardVideo", "isCar = " + DeviceHelper.isCar(deviceItem));
                TGLog.d("Cs2Camera", "wifi = " + deviceWifi);
                WiFiScanManager.scanner().addCameraWifi(deviceWifi, context);
                intent.putExtra("ext_push_origin", 9);
            }
            intent.setClass(context, DeviceHelper.getCameraViewClass(deviceItem));
            // The camera page starts only when the device has a P2P id, a lock-bell relay or a
            // WebRTC attribute. For any other device the call returns without launching.
            if (!TextUtils.isEmpty(deviceItem.p2p_id) || DeviceHelper.isExistLockBellRelay(deviceItem)
                    || DeviceTypeHelper.isWebrtc(deviceItem.attrs)) {
                Camera camera = DeviceItemHelper.connect(deviceItem, false);
                TGLog.d("openCarCardVideo", "p2p camera= " + camera);
                // Because camera != null is passed as the car flag, any non-null camera is reset:
                // click time cleared, disconnected, and LAN search enabled.
                resetCameraConnection(camera, camera != null);
                TGLog.d("openCarCardVideo", "[openCarDevice] connect ==" + camera);
                intent.putExtra("start_activity_from", "device_scard_page");
                intent.putExtra("ext_device_info", deviceItem);
                context.startActivity(intent);
            }
        }
    }

    public static void openCloudService(Context context, DeviceItem deviceItem, int serviceType, String spm) {
        Intent intent = createCloudServiceIntent(context, deviceItem, serviceType);
        intent.putExtra("arg_spm", spm);
        context.startActivity(intent);
    }

    /**
     * 打开 H5 活动页面
     */
    public static void openCloudServicePage(Context context, DeviceItem deviceItem, String url) {
        openCloudServicePage(context, deviceItem, url, "");
    }

    public static void openCloudServicePage(Context context, String url, String uuid, String deviceId,
                                            String functionName, String functionArg) {
        Intent intent = new Intent();
        // Settings info is attached only when a uuid is given. deviceId is parsed with
        // Long.parseLong, so a non-numeric id throws NumberFormatException.
        if (uuid != null) {
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            deviceSettingsInfo.uuid = uuid;
            if (deviceId != null) {
                deviceSettingsInfo.deviceID = Long.parseLong(deviceId);
            }
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        }
        intent.putExtra("key_weburl", url);
        intent.putExtra("ext_cloud_service_type", -1);
        // The H5 function call is forwarded only when both the name and the argument are
        // non-empty. If either one is missing, neither is sent.
        if (!StringUtils.isEmpty(functionName) && !StringUtils.isEmpty(functionArg)) {
            intent.putExtra("arg_h5_function_name", functionName);
            intent.putExtra("arg_h5_function_arg", functionArg);
        }
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    public static void openCloudServicePage(Context context, DeviceItem deviceItem, boolean isNavHome, String url) {
        Intent intent = createItemInfoIntent(deviceItem);
        intent.putExtra("key_weburl", url);
        // Service type -1 is the generic web-page mode used by every openCloudServicePage
        // overload. arg_nav_home is sent only by this overload.
        intent.putExtra("arg_nav_home", isNavHome);
        intent.putExtra("ext_cloud_service_type", -1);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    public static void setCloseButton(Activity activity, boolean isShowBtn) {
        // No-op unless the activity is an AddDeviceHelperActivity that is not finishing or
        // destroyed.
        if (activity instanceof AddDeviceHelperActivity) {
            if (!AppUtil.isActivityFinishingOrDestroyed(activity)) {
                ((AddDeviceHelperActivity) activity).setCloseButton(isShowBtn);
            }
        }
    }

    public static void setBackButton(Activity activity, boolean isShowBtn) {
        // Same guard as setCloseButton, but for CloudServiceActivity's back button.
        if (activity instanceof CloudServiceActivity) {
            if (!AppUtil.isActivityFinishingOrDestroyed(activity)) {
                ((CloudServiceActivity) activity).setBackButton(isShowBtn);
            }
        }
    }

    public static void setLoginStyleButtonEnable(@NonNull Button view, boolean isEnable) {
        view.setEnabled(isEnable);
        ViewParent parent = view.getParent();
        // Only the button's parent is dimmed, to 20% when disabled, and only when that parent is a
        // View. The button's own alpha is never touched.
        if (parent instanceof View) {
            ((View) parent).setAlpha(isEnable ? 1.0f : 0.2f);
        }
    }

    public static void goToDeviceDetailActivity(Context context, DeviceItem deviceItem, List<DeviceItem> deviceItems) {
        Intent intent = new Intent(context, DeviceDetailsActivity.class);
        intent.putExtra("ext_message_device", deviceItem);
        intent.putExtra("ext_message_device_enable", false);

        // The list is copied into a CopyOnWriteArrayList and stored globally under
        // "ext_event_devices", where the detail screen reads it. A null deviceItems list makes
        // addAll throw NullPointerException.
        CopyOnWriteArrayList<DeviceItem> items = new CopyOnWriteArrayList<>();
        items.addAll(deviceItems);

        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", items);
        // Android requires NEW_TASK when starting an activity from a non-activity context, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 重置设备
     *
     * @param activity
     * @param deviceSettingsInfo
     */
    public static void gotoResetDevice(Activity activity, DeviceSettingsInfo deviceSettingsInfo) {
        Intent intent = new Intent();
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        // Uses the configured reset-help URL, or the built-in hash route when the config is empty.
        // The settings info travels in the same Intent.
        String url = TGGlobalConfigHelper.getInstance().getHowToResetDevice();
        if (StringUtils.isEmpty(url)) {
            url = "#/pages/help/how-to-reset-device";
        }
        UriUtil.openServePlayImpl(activity, intent, url, "", 0);
    }


    public static void getAgreementForWebView(Context context, int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("language", LanguageUtils.getLanguage(context));
        String title;
        Observable<com.brirolin.core.data.structure.Response<String>> observable;
        // type 0 requests the privacy policy. Every other value requests the user agreement. The
        // page title is resolved before the request is sent.
        if (type == 0) {
            observable = TGHttp.getInstance().getPrivacy(params);
            title = context.getString(R.string.text_privacy_policy);
        } else {
            observable = TGHttp.getInstance().getProtocol(params);
            title = context.getString(R.string.text_user_agreement);
        }
        // The request runs on the IO scheduler and the result is delivered on the main thread,
        // where onSuccess opens the returned URL in CloudServiceActivity.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    public void onSuccess(String url) {
                        Intent intent = new Intent();
                        intent.putExtra("key_weburl", url);
                        intent.putExtra("key_title", title);
                        intent.setClass(context, CloudServiceActivity.class);
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * 跳转 扫描码界面，新增或直接添加
     *
     * @param context
     * @param type
     */
    public static void goToCodeWifiDeviceActivity(Context context, int type) {
        // type is forwarded as "ext_add_device_type"; goToWifiDeviceByHotspot uses the same key
        // with value 2.
        Intent intent = new Intent(context, AddFragmentTabActivity.class);
        intent.putExtra("ext_add_device_type", type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void goToBindActivity(Activity activity, String wifi_uuid, String from) {
        // Forwards a null device type, so "device_type_bean" is left out.
        goToBindActivity(activity, wifi_uuid, from, null);
    }

    public static void goToBindActivity(Activity activity, String wifi_uuid, String from, DeviceTypeBean deviceType) {
        Intent intent = new Intent(activity, ScanQrcodeEntryActivity.class);
        intent.putExtra("wifi_uuid", wifi_uuid);
        intent.putExtra("device_from_histroy", from);
        if (deviceType != null) {
            intent.putExtra("device_type_bean", deviceType);
        }
        // The scan entry page starts first and the caller is then finished, so back navigation
        // does not return to it.
        activity.startActivity(intent);
        activity.finish();
    }

    public static void gotoAddFailedActivity(Activity activity, String deviceType, String wifi_uuid, boolean fromResetDeviceAdd) {
        // Forwards isBlueTooth as false.
        gotoAddFailedActivity(activity, deviceType, wifi_uuid, fromResetDeviceAdd, false);
    }

    /**
     * 跳转失败页面
     */
    public static void gotoAddFailedActivity(Activity activity, String deviceType, String wifi_uuid, boolean fromResetDeviceAdd, boolean isBlueTooth) {
        Intent intent = new Intent(activity, GlobalAddFailedActivity.class);
        intent.putExtra("wifi_uuid", wifi_uuid);
        intent.putExtra("device_bluetooth", isBlueTooth);

        // device_type is added only when non-empty, but wifi_uuid and the Bluetooth flag are
        // always sent.
        if (!StringUtils.isEmpty(deviceType)) {
            intent.putExtra("device_type", deviceType);
        }
        intent.putExtra("EXT_GO_ADD_HOME_WHEN_RE_ADD", fromResetDeviceAdd);
        activity.startActivity(intent);
    }

    public static void goToDisScanDeviceActivity(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, DisScanDeviceActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static void goToConnectActivity(Activity activity, String netStr, String psw, String wifi_uuid, String bindToken, long binStatTimes, String fromWhere) {
        // Defaults isPlaySound to true and sends no Bluetooth marker.
        goToConnectActivity(activity, netStr, psw, wifi_uuid, bindToken, binStatTimes, fromWhere, true, null);
    }

    /**
     * 跳转 wifi 连接页面
     *
     * @param activity
     * @param netStr
     * @param psw
     * @param wifi_uuid
     * @param bindToken
     * @param binStatTimes
     * @param fromWhere
     */
    public static void goToConnectActivity(Activity activity, String netStr, String psw, String wifi_uuid, String bindToken, long binStatTimes, String fromWhere, boolean isPlaySound, String isBlue_conn) {
        // Forwards a null target device uuid, which is still written as an extra.
        goToConnectActivity(activity, netStr, psw, wifi_uuid, bindToken, binStatTimes, fromWhere, isPlaySound, isBlue_conn, null);
    }

    public static void goToConnectActivity(Activity activity, String netStr, String psw, String wifi_uuid, String bindToken, long binStatTimes, String fromWhere, boolean isPlaySound, String isBlue_conn, String devUUID) {
        // The whole launch, including finishing the caller, is posted to the UI thread, so it may
        // run after this method returns.
        TGThreadPool.executeOnUiThread(() -> {
            Intent intent = new Intent(activity, ApConnectActivityEx.class);
            intent.putExtra("wifi_uuid", wifi_uuid);
            intent.putExtra("wifi_network", netStr);
            intent.putExtra("wifi_network_pwd", psw);
            intent.putExtra("bind_token", bindToken);
            intent.putExtra("ext_from_connect", fromWhere);
            intent.putExtra("EXT_PLAY_SOUND", isPlaySound);
            if (isBlue_conn != null) {
                intent.putExtra("device_bluetooth", isBlue_conn);
            }
            intent.putExtra("target_device_uuid", devUUID);
            // A bind start time of 0 means none was recorded and is replaced by the current time.
            // Any non-zero value is passed as given.
            intent.putExtra("ext_bind_statr_times", binStatTimes == 0 ? System.currentTimeMillis() : binStatTimes);
            activity.startActivity(intent);
            activity.finish();
        });

    }

    /**
     * 跳转 重置设备页
     */
    public static void jump2ResetDeviceActivity(Context c, String wifi_uuid, String device_type, Intent intent) {
        // A caller-supplied Intent keeps its own target. ResetDeviceActivity is used only when
        // none is passed, and the uuid and type extras are added in both cases.
        if (intent == null) {
            intent = new Intent(c, ResetDeviceActivity.class);
        }
        intent.putExtra("wifi_uuid", wifi_uuid);
        intent.putExtra("device_type", device_type);
        c.startActivity(intent);
    }

    /**
     * Same as the overload above, but it sends no device_type extra.
     */
    public static void jump2ResetDeviceActivity(Context c, String wifi_uuid, Intent intent) {
        if (intent == null) {
            intent = new Intent(c, ResetDeviceActivity.class);
        }
        intent.putExtra("wifi_uuid", wifi_uuid);
        c.startActivity(intent);
    }

    public static void goToSearchWifi(Context context) {
        // goToSearchWifi and goToBindHistroyDeviceListActivity both open
        // ApSearchDeviceListActivity with no extras.
        context.startActivity(new Intent(context, ApSearchDeviceListActivity.class));
    }

    public static void goToBindHistroyDeviceListActivity(Context context) {
        context.startActivity(new Intent(context, ApSearchDeviceListActivity.class));
    }

    /**
     * 去添加锁铃
     *
     * @param context
     * @param addFromDevice
     */
    public static void goToAddLockBellActivity(Context context, String addFromDevice) {
        Intent intent = new Intent(context, AddLockBellActivity.class);
        intent.putExtra("add_from_device", addFromDevice);
        context.startActivity(intent);
    }
    public static void goToAddLockBellActivity(Context context) {
        // Passes an empty source string rather than null.
        ActivityHelper.goToAddLockBellActivity(context, "");
    }

    public static void goToWifiDeviceByHotspot(Context context) {
        Intent intent = new Intent();
        // When local AP connection is on, the add-device tab screen opens with type 2. Otherwise
        // the AP guide page opens.
        if (CameraHub.getInstance().isEnableLocalApConnect()) {
            intent.setClass(context, AddFragmentTabActivity.class);
            intent.putExtra("ext_add_device_type", 2);
        } else {
            intent.setClass(context, ApGuideActivity.class);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void gotoAddDeviceHomePage(Activity context) {
        // Writes the add-device source to the global store before the chooser opens, so screens
        // later in the flow can read where adding started.
        TGApplicationBase.getInstance().putGlobalObject("add_device_from", ADD_DEVICE_FROM_TYPE_CHOOSSE);
        context.startActivity(new Intent(context, AddChooseActivity.class));
    }

    /**
     * 跳转 4G 设备
     *
     * @param activity
     * @param wifi_uuid
     */
    public static void goChoose4GDeviceActivity(Activity activity, String wifi_uuid) {
        // A null activity makes this a no-op. Otherwise the 4G/Wi-Fi chooser starts and the caller
        // finishes.
        if (activity != null) {
            Intent intent = new Intent(activity, Add4GWifiChooseActivity.class);
            intent.putExtra("wifi_uuid", wifi_uuid);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static void goToHome(Context context) {
        AppUtil.goToHome(context);
    }

    public static void startLoginActivity(Context context) {
        MultiVersionHelper.startLoginActivity(context);
    }

    public static void goToMessageActivity(Context context, DeviceItem deviceItem, List<DeviceItem> deviceItems) {
        // A device without alarm-push permission is stopped here with a toast. A null deviceItem
        // passes this check.
        if (!checkAlarmPushPermission(deviceItem, "goToMessageActivity list")) {
            return;
        }
        Intent intent = new Intent(context, MessageActivity.class);

        CopyOnWriteArrayList<DeviceItem> items = new CopyOnWriteArrayList<>();
        // Only devices that pass the alarm-push filter are kept. If none remain, a toast is shown
        // and no screen opens.
        items.addAll(DevicePermissionManager.filterAlarmPushDevices(deviceItems));
        if (items.isEmpty()) {
            android.util.Log.d("DevicePermission",
                    "goToMessageActivity list blocked uuid=" + (deviceItem == null ? "" : deviceItem.uuid));
            showPermissionDeniedToast();
            return;
        }
        // The first permitted device is the default. If a permitted entry has the same uuid as
        // deviceItem, the argument object itself is selected. For example, with filtered [B, C]
        // and deviceItem B, B is selected; with deviceItem D, C is not chosen and B, the first
        // entry, is used.
        DeviceItem selectedDeviceItem = items.get(0);
        for (DeviceItem item : items) {
            if (item != null && deviceItem != null && TextUtils.equals(item.uuid, deviceItem.uuid)) {
                selectedDeviceItem = deviceItem;
                break;
            }
        }
        intent.putExtra("ext_message_device", selectedDeviceItem);
        intent.putExtra("ext_message_device_enable", false);

        // 设备列表改为全局存储，在界面使用时读取
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", items);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goToMessageActivity(Context context, DeviceItem deviceItem) {
        if (!checkAlarmPushPermission(deviceItem, "goToMessageActivity")) {
            return;
        }
        List<DeviceItem> devices = new ArrayList<>();
        devices.add(deviceItem);
        // The single device is filtered the same way as the list form. The surviving entry, not
        // the original argument, is sent as "ext_message_device".
        devices = new ArrayList<>(DevicePermissionManager.filterAlarmPushDevices(devices));
        if (devices.isEmpty()) {
            android.util.Log.d("DevicePermission",
                    "goToMessageActivity blocked uuid=" + (deviceItem == null ? "" : deviceItem.uuid));
            showPermissionDeniedToast();
            return;
        }
        deviceItem = devices.get(0);
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("ext_message_device", deviceItem);
        intent.putExtra("ext_message_device_enable", false);

        // 设备列表改为全局存储，在界面使用时读取
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", devices);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 根据消息类型和设备选择消息详情页
     *
     * @param context
     * @param intent
     * @param deviceItem
     * @param msgBean
     * @param isAISentry
     * @param isImage
     */
    public static Intent jumpVideoMsgDetail(Context context, Intent intent, DeviceItem deviceItem, MessageDataBean.ItemsBean msgBean, boolean isAISentry, boolean isImage) {
        // Order of checks decides the page. An image message always goes to the image page. A paid
        // video message is routed by channel support, checking multi, then three-way, then
        // four-way, then vertical orientation. Anything else goes to the five-image page only when
        // the recording mode is exactly "IMAGE_5", and otherwise to the image page.
        intent.putExtra("EXT_DEVICE_IS_AI_SENTRY", isAISentry);
        if (isImage) {// 图片消息  无论 PY 标记是否存在，都归于 图片
            TGLog.i(LOG_TAG, "jumpVideoMsgDetail ImageMsgDetailActivity");
            intent.setClass(context, ImageMsgDetailActivity.class);
        } else if (MsgHelper.INSTANCE.isPay(msgBean, deviceItem)) {// 视频消息
            // Because multi-channel support is tested first, a device that also reports three- or
            // four-way support still goes to the double-video page.
            if (DeviceItemHelper.supportMultiChannels(deviceItem)) {// 视频消息
                intent.setClass(context, DoubleVideoMsgDetailActivity.class);
            } else if (DeviceItemHelper.supportThreeWayChannels(deviceItem)) {    //  视频消息
                intent.setClass(context, ThreeVideoMsgDetailActivity.class);
            } else if (DeviceItemHelper.supportFourWayChannels(deviceItem)) {//视频消息
                intent.setClass(context, FourVideoMsgDetailActivity.class);
            } else {
                TGLog.i(LOG_TAG, "jumpVideoMsgDetail isVerticalDevice  =: " + DeviceItemHelper.isVerticalDevice(deviceItem));
                if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
                    intent.setClass(context, VerticalVideoMsgDetailActivity.class);
                    TGLog.i(LOG_TAG, "jumpVideoMsgDetail VerticalVideoMsgDetailActivity");
                } else {
                    intent.setClass(context, SingleVideoMsgDetailActivity.class);
                    TGLog.i(LOG_TAG, "jumpVideoMsgDetail SingleVideoMsgDetailActivity");
                }
            }
        } else {
            // 非视频消息， 非N宫格图片消息 归于普通图片消息
            if ((deviceItem != null && deviceItem.server_data != null) && deviceItem.server_data.recording_mode != null && deviceItem.server_data.recording_mode.equals("IMAGE_5")) {
                intent.setClass(context, FiveImageMsgDetailActivity.class);
                TGLog.i(LOG_TAG, "jumpVideoMsgDetail FiveImageMsgDetailActivity");
            } else {
                intent.setClass(context, ImageMsgDetailActivity.class);
                TGLog.i(LOG_TAG, "jumpVideoMsgDetail ImageMsgDetailActivity");
            }
        }
        // The caller's Intent is changed in place and returned. Only its target class and the
        // AI-sentry flag change here.
        return intent;
    }
    public static void goToMessageActivityByTypeFromMessage(Context context, DeviceItem deviceItem, String type, LocalDate localDate, boolean isTask, MessageDataBean.ItemsBean eventMessage) {
        // Same two-stage gate as goToMessageActivity: a permission check on the device, then the
        // filter. Either one failing shows the toast and returns.
        if (!checkAlarmPushPermission(deviceItem, "goToMessageActivityByTypeFromMessage")) {
            return;
        }
        List<DeviceItem> devices = new ArrayList<>();
        devices.add(deviceItem);
        devices = new ArrayList<>(DevicePermissionManager.filterAlarmPushDevices(devices));
        if (devices.isEmpty()) {
            android.util.Log.d("DevicePermission",
                    "goToMessageActivityByTypeFromMessage blocked uuid="
                            + (deviceItem == null ? "" : deviceItem.uuid));
            showPermissionDeniedToast();
            return;
        }
        deviceItem = devices.get(0);
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("ext_message_type", type);
        intent.putExtra("ext_event_message", eventMessage);
        if (null != localDate) {
            // LocalDate.toString gives ISO form, for example "2024-03-05", and the extra is left
            // out when no date is given.
            intent.putExtra("ext_message_date", localDate.toString());
        }
        intent.putExtra("ext_message_device_name", deviceItem.name);
        // The id is sent as a String, so the receiving screen must read it as one.
        intent.putExtra("ext_message_device_id", String.valueOf(deviceItem.id));
        intent.putExtra("ext_message_device_uuid", deviceItem.uuid);

        // 设备列表改为全局存储，在界面使用时读取
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", devices);
        intent.putExtra("ext_message_device", deviceItem);

        // NEW_TASK depends only on isTask, not on the context type. A non-activity caller must
        // therefore pass true.
        if (isTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goToMessageActivityByType(Context context, DeviceItem deviceItem, ArrayList<DeviceItem> deviceItems, String type, LocalDate localDate, boolean isTask) {
        if (!checkAlarmPushPermission(deviceItem, "goToMessageActivityByType")) {
            return;
        }
        // A null or empty list is replaced by a one-element list holding deviceItem before
        // filtering.
        if (deviceItems == null || deviceItems.isEmpty()) {
            deviceItems = new ArrayList<>();
            deviceItems.add(deviceItem);
        }
        deviceItems = new ArrayList<>(DevicePermissionManager.filterAlarmPushDevices(deviceItems));
        DeviceItem selectedDeviceItem = null;
        // Prefers the filtered entry whose uuid matches deviceItem and uses that entry rather than
        // the argument. Without a match the first permitted device is used, and an empty result
        // shows the toast.
        for (DeviceItem item : deviceItems) {
            if (item != null && deviceItem != null && TextUtils.equals(item.uuid, deviceItem.uuid)) {
                selectedDeviceItem = item;
                break;
            }
        }
        if (selectedDeviceItem == null && !deviceItems.isEmpty()) {
            selectedDeviceItem = deviceItems.get(0);
        }
        if (selectedDeviceItem == null) {
            android.util.Log.d("DevicePermission",
                    "goToMessageActivityByType blocked uuid="
                            + (deviceItem == null ? "" : deviceItem.uuid));
            showPermissionDeniedToast();
            return;
        }
        deviceItem = selectedDeviceItem;
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("ext_message_type", type);
        if (null != localDate) {
            intent.putExtra("ext_message_date", localDate.toString());
        }
        intent.putExtra("ext_message_device_name", deviceItem.name);
        intent.putExtra("ext_message_device_id", String.valueOf(deviceItem.id));
        intent.putExtra("ext_message_device_uuid", deviceItem.uuid);
        intent.putExtra("ext_message_device", deviceItem);
        intent.putExtra("ext_message_device_enable", false);
        // 设备列表改为全局存储，在界面使用时读取
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", deviceItems);

        if (isTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 显示 loading
     *
     * @param aci_ccpv_playview
     */
    public static void showLoading(Activity activity, ACCameraPlayerView aci_ccpv_playview) {
        showLoading(activity, aci_ccpv_playview, null);
    }

    /**
     * A null player view makes this a no-op. The url is passed to the loading view along with the
     * visibility.
     */
    public static void showLoading(Activity activity, ACCameraPlayerView aci_ccpv_playview, String url) {
        if (aci_ccpv_playview != null) {
            aci_ccpv_playview.setLoadingVisibility(View.VISIBLE, url);
        }
    }

    /**
     * 隐藏 loading
     */
    public static void hideLoading(Activity activity, ACCameraPlayerView aci_ccpv_playview) {
        hideLoading(activity, aci_ccpv_playview, null);
    }

    /**
     * Mirrors showLoading with View.GONE and the same null guard.
     */
    public static void hideLoading(Activity activity, ACCameraPlayerView aci_ccpv_playview, String url) {
        if (aci_ccpv_playview != null) {
            aci_ccpv_playview.setLoadingVisibility(View.GONE, url);
        }
    }

    /**
     * 是否本地直连
     *
     * @param activity
     * @return
     */
    public static boolean isLocalConnect(Activity activity) {
        // Any activity that is not a CameraBaseActivity counts as not locally connected.
        if (activity instanceof CameraBaseActivity) {
            CameraBaseActivity cameraBaseActivity = (CameraBaseActivity) activity;
            return cameraBaseActivity.isLocalConnect();
        }
        return false;
    }

    public static void openScanActivity(Context context, DeviceItem deviceItem) {
        Intent intent = new Intent(context, ScanActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        context.startActivity(intent);
    }

    /**
     * 云服务
     */
    public static void openVIPService(Context context, DeviceItem deviceItem) {
        // Doorbells get service type 5 and bird feeders 7, checked in that order. Every other
        // device gets 6.
        int serviceType = DeviceHelper.isDoorBell(deviceItem) ? 5 : (DeviceHelper.isBirdFeeder(deviceItem) ? 7 : 6);
        Intent intent = createCloudServiceIntent(context, deviceItem, serviceType);
        // From an activity the page starts for a result with request code 1 and also carries
        // REQUEST_CODE 555 as an extra. Any other context just starts it with no result.
        if (context instanceof Activity) {
            intent.putExtra("REQUEST_CODE", 555);
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openWebService(Context context, DeviceItem deviceItem, int type) {
        context.startActivity(createCloudServiceIntent(context, deviceItem, type));
    }

    public static void showWebPopWindow(Activity activity, boolean isFinish, String url) {
        // A CameraViewActivity is told to show its web view, and it is never finished even when
        // isFinish is true. Other activities are finished after the launch only when isFinish is
        // set.
        if (activity instanceof CameraViewActivity) {
            ((CameraViewActivity) activity).showWebView();
        }
        Intent intent = new Intent(activity, CloudServiceActivity.class);
        intent.putExtra("key_weburl", url);
        intent.putExtra("ext_cloud_service_type", 0);
        intent.putExtra("extra_is_popup_event", true);
        intent.putExtra("extra_popup_raw_url", url);
        activity.startActivity(intent);
        if (isFinish && !(activity instanceof CameraViewActivity)) {
            activity.finish();
        }
    }

    /**
     * 跳转 设备 设置页
     */
    public static void jump2SettingActivityForResult(Activity activity, DeviceItem deviceItem, int from) {
        Log.i(LOG_TAG, "jump2SettingActivityForResult: called without channel");
        // A channel of -1 makes the full overload leave out "ext_channel".
        jump2SettingActivityForResult(activity, deviceItem, from, -1);
    }

    /**
     * 打开 H5 活动页面
     * @param uuid
     */
    public static void openCloudServicePage(Context context, String url, String uuid, String deviceId) {
        // Forwards empty function name and argument, so no H5 call extras are added.
        openCloudServicePage(context, url, uuid, deviceId, "", "");
    }

    public static void openCloudServicePage(Context context, DeviceItem deviceItem, String url, String event_key, String path) {
        // Empty function name and argument mean the H5 call extras are always left out on this
        // path.
        openCloudServicePage(context, deviceItem, url, event_key, path, "", "");
    }

    /**
     * @param context
     * @param deviceItem
     * @param url
     * @param event_key    埋点参数
     * @param path         事件类型
     * @param functionName H5 方法名
     * @param functionArg  H5 方法参数
     */
    public static void openCloudServicePage(Context context, DeviceItem deviceItem, String url, String event_key, String path, String functionName, String functionArg) {
        Intent intent = createItemInfoIntent(deviceItem);
        intent.putExtra("key_weburl", url);
        intent.putExtra("ext_cloud_service_type", -1);
        intent.putExtra("key_event_type", path);
        // Sends the full DeviceItem alongside the id/uuid settings info. The spm tag is added only
        // when event_key is non-empty.
        intent.putExtra("ext_device_info", deviceItem);
        if (!StringUtils.isEmpty(event_key)) {
            intent.putExtra("arg_spm", event_key);
        }
        if (!StringUtils.isEmpty(functionName) && !StringUtils.isEmpty(functionArg)) {
            intent.putExtra("arg_h5_function_name", functionName);
            intent.putExtra("arg_h5_function_arg", functionArg);
        }
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param deviceItem
     * @param url
     * @param spm 埋点参数
     */
    public static void openCloudServicePage(Context context, DeviceItem deviceItem, String url, String spm) {
        Intent intent = createItemInfoIntent(deviceItem);
        intent.putExtra("key_weburl", url);
        intent.putExtra("ext_cloud_service_type", -1);
        intent.putExtra("ext_device_info", deviceItem);
        // An empty spm leaves "arg_spm" out. The three-argument overload always passes "" and so
        // never sets it.
        if (!StringUtils.isEmpty(spm)) {
            intent.putExtra("arg_spm", spm);
        }
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }


    /**
     * 跳转设备设置页，channel 非负时传递
     *
     * @param activity
     * @param deviceItem
     * @param from
     * @param channel
     */
    public static void jump2SettingActivityForResult(Activity activity, DeviceItem deviceItem, int from, int channel) {
        Log.i(LOG_TAG, "jump2SettingActivityForResult: called with channel = " + channel + ", origin = " + from);
        Intent intent = new Intent();
        intent.setClass(activity, DeviceSettingsActivity.class);
        intent.putExtra("ext_push_origin", from);
        intent.putExtra("ext_device_info", deviceItem);
        // Zero is a valid channel and is passed. Only negative values are left out. The page
        // starts for a result with request code 0.
        if (channel >= 0) {
            intent.putExtra("ext_channel", channel);
            Log.i(LOG_TAG, "jump2SettingActivityForResult: passing channel = " + channel);
        } else {
            Log.w(LOG_TAG, "jump2SettingActivityForResult: channel is negative, not passing");
        }
        Log.i(LOG_TAG, "jump2SettingActivityForResult: starting DeviceSettingsActivity");
        activity.startActivityForResult(intent, 0);

    }

    public static void startDeviceUpdateActivityForResult(Activity activity, @NonNull DeviceItem deviceItem) {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = deviceItem.id;
        info.uuid = deviceItem.uuid;
        // is_upgrade == 1 is the only value that marks an update as available. The page starts for
        // a result with request code 100.
        info.hasDeviceUpdate = deviceItem.is_upgrade == 1;
        info.version = deviceItem.current_version;
        Intent intent = new Intent(activity, DeviceUpdateActivity.class);
        intent.putExtra("settings_ext_device_info", info);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * 跳转锁铃操作日志
     *
     * @param activity 当前activity
     */
    public static void goToLockBellLogActivity(Activity activity, @NonNull DeviceItem deviceItem) {
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = deviceItem.id;
        info.uuid = deviceItem.uuid;
        Intent intent = new Intent();
        intent.putExtra("settings_ext_device_info", info);
        // Uses the configured operation-log route, or the built-in path when the config is empty.
        // Only the id and uuid go in the settings info.
        String url = TGGlobalConfigHelper.getInstance().getLockBellOperationLog();
        if (StringUtils.isEmpty(url)) {
            url = "/webview/devices/door-lock-with-camera/operation-logs";
        }
        UriUtil.openServePlayImpl(activity, intent, url, "", 0);
    }

    /**
     * 跳转通知页面
     */
    public static void jump2NotificationActivity(Activity activity, DeviceItem deviceItem, DeviceSettingsInfo deviceSettingsInfo) {
        Intent intent = new Intent();
        if (deviceItem != null) {
            intent.putExtra("camera_ext_uuid", deviceItem.uuid);
            intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
        }
        // Settings info is filled and attached only when both objects are present. ai_service is
        // set to true when AI server data exists but is never reset to false.
        if (deviceItem != null && deviceSettingsInfo != null) {
            deviceSettingsInfo.hasDeviceUpdate = deviceItem.is_upgrade == 1;
            deviceSettingsInfo.device_type = deviceItem.device_type;
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            if (deviceItem.ai_server_data != null) {
                deviceSettingsInfo.ai_service = true;
            }
        }
        // The version is taken from the device only when the settings info has none, so an
        // existing version is kept.
        if (deviceSettingsInfo != null && deviceItem != null && TextUtils.isEmpty(deviceSettingsInfo.version)) {
            deviceSettingsInfo.version = deviceItem.current_version;
        }
        intent.setClass(activity, NotificationSettingsActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("from", 0);
        activity.startActivity(intent);
    }

    /**
     * 跳转 温湿度设置
     */
    public static void jump2TemperatureHumidityActivity(Activity activity, DeviceItem deviceItem, DeviceSettingsInfo deviceSettingsInfo) {
        Intent intent = new Intent();
        if (deviceItem != null) {
            intent.putExtra("camera_ext_uuid", deviceItem.uuid);
            intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
        }
        // Fills the settings info with the same rules as jump2NotificationActivity before opening
        // the temperature and humidity page.
        if (deviceItem != null && deviceSettingsInfo != null) {
            deviceSettingsInfo.hasDeviceUpdate = deviceItem.is_upgrade == 1;
            deviceSettingsInfo.device_type = deviceItem.device_type;
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            if (deviceItem.ai_server_data != null) {
                deviceSettingsInfo.ai_service = true;
            }
        }
        if (deviceSettingsInfo != null && deviceItem != null && TextUtils.isEmpty(deviceSettingsInfo.version)) {
            deviceSettingsInfo.version = deviceItem.current_version;
        }
        intent.setClass(activity, TemperatureHumiditySettingsActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("from", 0);
        activity.startActivity(intent);
    }

    /**
     * 设置客服入口及未读消息数
     *
     * @return 是否显示客服入口
     */
    public static boolean showCustomerToolbar(ImageButton imageButton, DotTextView unReadMessageCountView, @NonNull DeviceItem deviceItem, Activity activity) {
        // Click handlers are attached even when the entry ends up hidden. The badge view is
        // optional and skipped when null.
        imageButton.setOnClickListener(view -> DeviceHelper.openCustomerService(deviceItem, activity));
        if (unReadMessageCountView != null){
            unReadMessageCountView.setOnClickListener(view -> DeviceHelper.openCustomerService(deviceItem, activity));
        }
        boolean isShowCustomerImage = DeviceHelper.showCustomerServer(deviceItem);
        imageButton.setVisibility(isShowCustomerImage ? View.VISIBLE : View.GONE);

        int unReadMessageCount = DeviceHelper.getCustomerMessageCount(deviceItem);
        if (unReadMessageCountView != null) {
            unReadMessageCountView.setTipsCount(unReadMessageCount);
            // The badge shows only when the entry is visible and the count is positive. For
            // example, a count of 3 with the entry hidden still hides the badge.
            unReadMessageCountView.setVisibility(isShowCustomerImage && unReadMessageCount > 0 ? View.VISIBLE : View.GONE);
        }
        // Returns the same visibility decision applied to the image button.
        return isShowCustomerImage;
    }

    public static void openPopupTrackedCloudServicePage(Context context, String url, String uuid, String deviceId) {
        Intent intent = new Intent();
        // Same uuid and deviceId rules as openCloudServicePage, plus the two popup-tracking
        // extras. A non-numeric deviceId throws NumberFormatException.
        if (uuid != null) {
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            deviceSettingsInfo.uuid = uuid;
            if (deviceId != null) {
                deviceSettingsInfo.deviceID = Long.parseLong(deviceId);
            }
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        }
        intent.putExtra("key_weburl", url);
        intent.putExtra("ext_cloud_service_type", -1);
        intent.putExtra("extra_is_popup_event", true);
        intent.putExtra("extra_popup_raw_url", url);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开带弹窗埋点的 H5 页面
     *
     * @param url 页面地址
     */
    public static void openPopupTrackedCloudServicePage(Context context, DeviceItem deviceItem, String url) {
        // Device-based form of the tracked popup page. It needs a non-null deviceItem for
        // createItemInfoIntent.
        Intent intent = createItemInfoIntent(deviceItem);
        intent.putExtra("key_weburl", url);
        intent.putExtra("ext_cloud_service_type", -1);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("extra_is_popup_event", true);
        intent.putExtra("extra_popup_raw_url", url);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }


    public static Intent createDeviceInfoIntent(long deviceId, String uuid) {
        // The Intent has no target component. Every caller sets the class itself or passes the
        // Intent to a helper that does.
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceId;
        deviceSettingsInfo.uuid = uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        return intent;
    }

    public static Intent createItemInfoIntent(DeviceItem deviceItem) {
        // deviceItem must be non-null because its id and uuid are read without a check.
        return createDeviceInfoIntent(deviceItem.id, deviceItem.uuid);
    }

    public static void showPermissionDeniedToast() {
        TGToast.showToast(R.string.permission_settings_title);
    }

    /**
     * 退后台超过 10 分钟时跳转设备列表
     *
     */
    public static void goToDeviceListActivity(Activity context) {
        long currentTime = System.currentTimeMillis();

        long backgroundTime = TGApplicationBase.getInstance().getBackgroundTime();
        TGLog.d("TGAdvertLog", "times = " + currentTime + " - " + backgroundTime);

        // Redirects only when more than ten minutes have passed since the recorded background
        // time. For example, 660000 ms away redirects, while 600000 ms does not.
        if ((currentTime - backgroundTime) > BACKGROUND_TIMEOUT_MS) {
            TGLog.d("TGAdvertLog", "times = " + ((currentTime - backgroundTime) / 1000));
            ActivityHelper.gotoDeviceListPage(context);
        }
    }

    public static boolean getSwapScreen(Context context, String uuid, int channel) {
        // The key joins prefix, uuid and channel, for example uuid "abc" and channel 1 give
        // "ScreenSwapActivity_abc_1". An unset key reads as false.
        return PreferenceUtil.getBoolean(context, SWAP_PRE_TAG + uuid + "_" + channel, false);
    }

    public static void setSwapScreen(Context context, String uuid, int channel, boolean swap) {
        PreferenceUtil.setBoolean(context, SWAP_PRE_TAG + uuid + "_" + channel, swap);
    }

    public static void startCameraActivityFromMessage(Activity context, @NonNull MessageDataBean.ItemsBean item, DeviceItem deviceItem, boolean isCloud) {
        // The elapsed time from the event's start to now decides, inside startCameraActivity,
        // whether this counts as a recent click. isCloud comes from the caller.
        long diffStamp = System.currentTimeMillis() - item.getStartTs();
        startCameraActivity(context, item.getStart_time(), diffStamp, deviceItem, isCloud, "message_detail_page");
    }

    public static void startCameraActivityFromMessage(Activity context, String startTime, DeviceItem deviceItem) {
        // Parses the start time with DateUtils.getTimeStamp and always treats the jump as cloud.
        long diffStamp = System.currentTimeMillis() - DateUtils.getTimeStamp(startTime);
        startCameraActivity(context, startTime, diffStamp, deviceItem, true, "message_detail_page");
    }

    public static void startCameraActivityFromMessageCurrent(Activity context, String startTime, DeviceItem deviceItem) {
        // Same as the overload above, but it parses the time with getTimeStampCurrent.
        long diffStamp = System.currentTimeMillis() - DateUtils.getTimeStampCurrent(startTime);
        startCameraActivity(context, startTime, diffStamp, deviceItem, true, "message_detail_page");
    }

    public static void startCameraActivity(Activity activity, String startTime, long diffStamp, DeviceItem deviceItem, boolean isCloud, String from) {
        // Defaults expandCloudRecordings to false.
        startCameraActivity(activity, startTime, diffStamp, deviceItem, isCloud, from, false);
    }


    public static void startCameraActivity(Activity activity, String startTime, long diffStamp, DeviceItem deviceItem, boolean isCloud, String from, boolean expandCloudRecordings) {
        // Play statistics restart before any branch, so the timing covers this launch even when
        // the method returns early.
        BrirolinVideoPlayStatistics.resetStartTimeTotal();//重置播放统计起始时间
        TGLog.d(LOG_TAG, "isCloud = " + isCloud + ", from = " + from + ", startMS = " + startTime + ", diffMS = " + diffStamp);
        Intent intent = new Intent();
        intent.setClass(activity, DeviceHelper.getCameraViewClass(deviceItem));
        intent.putExtra("start_activity_from", from);
        intent.putExtra("expand_cloud_recordings", expandCloudRecordings);
        if (diffStamp > DEVICE_CLICK_THRESHOLD_MS) {
            intent.putExtra("ext_push_origin", isCloud ? 2 : 8);
            // For a car device on a non-cloud jump beyond the threshold, the page is flagged as an
            // SD-card start with origin 9 and the car's Wi-Fi is added to the scanner.
            if (DeviceHelper.isCar(deviceItem) && !isCloud) {
                intent.setClass(activity, DeviceHelper.getCameraViewClass(deviceItem));
                intent.putExtra("start_activity_from", "device_scard_page");
                intent.putExtra("ext_push_origin", 9);
                String mCar1Wifi = DeviceHelper.getDeviceWifi(deviceItem.uuid, DeviceHelper.isCar(deviceItem));
                WiFiScanManager.scanner().addCameraWifi(mCar1Wifi, activity);
            }
        } else {
            intent.putExtra("ext_push_origin", 3);
        }
        // Devices with no P2P id, no lock-bell relay and no WebRTC attribute return here, so no
        // page is started for them.
        if (TextUtils.isEmpty(deviceItem.p2p_id) && !DeviceHelper.isExistLockBellRelay(deviceItem) && !DeviceTypeHelper.isWebrtc(deviceItem.attrs)) {
            return;
        }

        // An early connect happens only on a non-cloud jump beyond the threshold, and is skipped
        // when the view class is DeviceViewActivity.
        if (diffStamp > DEVICE_CLICK_THRESHOLD_MS && !isCloud) {//非云端跳转时提前连接设备
            Class<?> cameraViewClass = DeviceHelper.getCameraViewClass(deviceItem);
            if (cameraViewClass != DeviceViewActivity.class) {
                // Connects with the second argument set to "not a car". The click time is then
                // stamped, and for car devices it is cleared again by resetCameraConnection.
                Camera camera = DeviceItemHelper.connect(deviceItem, !DeviceHelper.isCar(deviceItem));
                if (camera != null) {
                    camera.setClickTime(System.currentTimeMillis());
                    resetCameraConnection(camera, DeviceHelper.isCar(deviceItem));
                }
            }
        }

        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("ext_jump_event_time", startTime);

        TGLog.d(LOG_TAG, "[startCameraActivity] 传递 EXT_JUMP_EVENT_TIME=" + startTime);
        int REQUEST_CAMERA_FROM_DEVICE = 0;
        // Always started for a result with request code 0.
        activity.startActivityForResult(intent, REQUEST_CAMERA_FROM_DEVICE);
    }

    public static void resetCameraConnection(Camera camera, boolean isCarDevice) {
        // Does nothing for non-car devices. Otherwise it clears the click time, disconnects, and
        // enables LAN search, in that order. camera must be non-null on this path.
        if (isCarDevice) {
            camera.setClickTime(0L);
            camera.disconnect();
            camera.enableLanSearch();
        }
    }

    /**
     * Shared builder for cloud-service pages: device id/uuid settings info plus the given service
     * type, with the target set to CloudServiceActivity.
     */
    public static Intent createCloudServiceIntent(Context context, DeviceItem deviceItem, int serviceType) {
        Intent intent = createItemInfoIntent(deviceItem);
        intent.putExtra("ext_cloud_service_type", serviceType);
        intent.setClass(context, CloudServiceActivity.class);
        return intent;
    }

    public static boolean checkAlarmPushPermission(DeviceItem deviceItem, String source) {
        // A null device passes. A device that DevicePermissionManager rejects is logged with the
        // source label, a toast is shown, and false is returned.
        if (deviceItem != null && !DevicePermissionManager.canAlarmPush(deviceItem)) {
            android.util.Log.d("DevicePermission",
                    source + " current device blocked uuid=" + deviceItem.uuid);
            showPermissionDeniedToast();
            return false;
        }
        return true;
    }

}
