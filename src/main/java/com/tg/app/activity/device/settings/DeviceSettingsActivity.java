/*
 * Builds and runs the settings screen for one device. It reads the device item from the launching
 * intent and loads the stored feature flags and cached settings from the local object store. It
 * then shows or hides each setting row by device type, feature flags, sharing and permission
 * state, and opens sub-pages through request codes. While the camera link is up it sends control
 * requests, and receiveIOCtrlData folds each reply into the shared DeviceSettingsInfo before
 * refreshing rows through updateSettings, setTextInfo and setDeviceState. Server calls run on the
 * io scheduler and touch views on the main thread. Most visibility passes end in
 * applySharedIdentityVisibility, so the shared-device rules are applied after the other rules.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.app.AppStatusChangeListener;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.welveto.custom.base.ServiceBought;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dotview.DotTextView;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.water.source.WaterRepositoryJavaBridge;
import com.ixdevex.icam.data.devicemanage.info.DeviceInfoRepositoryBridge;
import com.ixdevex.icam.data.devicemanage.info.model.BatteryStatusInfo;
import com.ixdevex.icam.data.devicemanage.info.model.DeviceSignalLevel;
import com.ixdevex.icam.feat.advert.AdInfo;
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback;
import com.ixdevex.icam.feat.advert.TGNativeAdBean;
import com.ixdevex.icam.feat.advert.TGNativeAdDislikeListener;
import com.ixdevex.icam.feat.advert_topon.TGNativeView;
import com.ixdevex.icam.feat.advert_topon.view.NoAdTextView;
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageActivity;
import com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageActivity;
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideActivity;
import com.ixdevex.icam.feat.device_setting.reader_companion.aidiscern.AiDiscernActivity;
import com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit.EnterSitSettingActivity;
import com.ixdevex.icam.feat.device_setting.reader_companion.eyeshield.EyeshieldActivity;
import com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingActivity;
import com.ixdevex.icam.feat.device_setting.water.WaterDetectActivity;
import com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageActivity;
import com.ixdevex.icam.feat.devicerecording.setting.VideoRecordSettingActivity;
import com.ixdevex.icam.feat.deviceyardlamp.LampSettingActivity;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.core.device.facade.Status;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.feature.video.call.CallAbilityFactory;
import com.brirolin.flutter.navigation.FeatureFlutterNavigator;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.core.wifi.scan.WifiCipherType;
import com.brirolin.module.device.feature.DeviceInteraction;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.R;
import com.tg.app.TGSdk;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.activity.device.settings.config.DeviceConfigManager;
import com.tg.app.activity.tools.DevToolsActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.camera.TciCmdGsensor;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AdHelper;
import com.tg.app.helper.BottomRadioSheetDialogHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.helper.WorkOrderHelper;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.app.view.DeviceInfoView;
import com.tg.app.view.QualityUIHelper;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.app.AppStatusObserver;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AiSceneInfoBean;
import com.tg.data.http.entity.BatteryBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.GuardDisplayBean;
import com.tg.data.http.entity.NotifyConfigBean;
import com.tg.data.http.entity.SmartSpeakerBean;
import com.tg.data.http.entity.WorkOrderBean;
import com.tg.data.media.OnICameraListener;
import com.tg.message.helper.AdCloseHelper;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.helper.NativeAdHelper;
import com.tg.message.msg.ServiceInfoHelper;
import com.tg.network.socket.http.TGHttp;

import dagger.hilt.android.AndroidEntryPoint;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import kotlinx.coroutines.Job;

@AndroidEntryPoint
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class DeviceSettingsActivity extends BaseDeviceActivity implements View.OnClickListener, OnICameraListener, Serializable {


    public final static String TAG = DeviceSettingsActivity.class.getSimpleName();
    /**
     * Request codes handed to DeviceSettingHelper.doJump to pick the page to open.
     * onActivityResult here branches only on resultCode, never on which of these codes started the
     * sub-page. onClick also passes the bare codes 34 and 35 for two light-setting cases.
     */
    public final static int DEVICE_INFO_ACTIVITY = 0;//设备信息
    public final static int RECORD_MODE_ACTIVITY = 1;
    public final static int CLOUD_RESOLUTION_ACTIVITY = 2;
    public final static int RECORD_CHECK_ACTIVITY = 3;
    public final static int SDCARD_STATE_ACTIVITY = 4;
    public final static int ROTATE_ACTIVITY = 5;
    public final static int DEVICE_SHARE_LIST_ACTIVITY = 6;
    public final static int CLOUD_SERVICE_ACTIVITY = 7;
    public final static int SIM_SERVICE_ACTIVITY = 18;//sim服务
    public final static int TIME_ZONE_ACTIVITY = 9;//时区
    public final static int NIGHT_VISION_ACTIVITY = 10;//夜视
    public final static int LIGHT_SETTINGS_ACTIVITY = 11;//灯设置
    public final static int AI_SERVICE_ACTIVITY = 12;//AI服务
    public static final int CHANGE_DEVICE_WIFI_ACTIVITY = 13;//设备配网
    public static final int ADD_CHOOSE_ACTIVITY = 14;//添加
    public final static int NOTIFICATION_INTERVAL_ACTIVITY = 15;//推送时间间隔
    public final static int MOTION_DETECTION_ACTIVITY = 16;//移动侦测
    public final static int AREA_ALARM_ACTIVITY = 17;//区域报警
    public final static int DEVICE_SLEEP_ACTIVITY = 19;
    public final static int AUTO_TRACKING_ACTIVITY = 20;//自动追踪
    public final static int ALERT_SOUND_ACTIVITY = 21;//提示音
    public final static int PICTURE_SETTINGS_ACTIVITY = 22;//画面设置
    public final static int CAR_SERVICE_ACTIVITY = 23;//车载设备
    public final static int SIM_SETTINGS_ACTIVITY = 201;//SIM卡设置
    public final static int HOTSPOT_SETTINGS_ACTIVITY = 200;//无线热点设置
    public final static int COURTYARD_LIGHT_ACTIVITY = 202;//院灯
    public final static int ADD_CAR_ACTIVITY = 203;   //加车
    public final static int FEED_VOICE_ACTIVITY = 204; //喂食声音
    public final static int CAR_SENSITIVITY = 24;//车载设备
    public final static int VIDEO_SETTINGS_ACTIVITY = 25;//录像设置
    public final static int BATTERY_SLEEP_ACTIVITY = 26;//电池休眠
    public final static int SPEAKER_VOLUME_ACTIVITY = 27;//扬声器音量调节
    public final static int PIR_ACTIVITY = 28;//PIR感应器检测
    public final static int REBOOT_ACTIVITY = 29;//设备重启
    public final static int MORE_SETTING = 30;//更多设置
    public final static int NETWORK_SETTING = 31;//Network Diagnose
    public final static int SOD_WATER_MARK_SETTING = 32;
    public final static int PET_SOUND_ACTIVITY = 100;

    public final static int NETWORK_DATA_SHOW_SETTING = 301;//网络网速展示
    public final static int TEMPERATURE_HUMIDITY = 302;//温湿度
    public final static int LABORATORY = 303;//实验室
    public final static int LOW_WIFI_SETTINGS_ACTIVITY = 304;

    //===================== lock bell ===================================================
    public final static int DOOR_LOCK_CALL_SETTING = 305; //门锁通话
    public final static int DOOR_LOCK_USER_MGR_SETTING = 306;//用户管理
    public final static int DOOR_LOCK_BELL_PWD_SETTING = 307;//门铃密码

    public final static int SMART_SPEAKERS_SETTING = 308;//智能音箱

    public static final int SMART_CRUISE_SETTING = 309;//云台巡航

    //===================== baby crying ====================================
    public final static int CRY_DEVICE_SETTING = 310;//哭声检测

    public final static int CUSTOMER_DEVICE_SETTING = 311; //客服

    public static final int TIMELAPSE_DEVICE_SETTING = 312;  //  延时摄影

    public static final int PARKING_DEVICE_SETTING = 313;  //  停车

    public static final int AI_SETTING = 314;  //  AI guard

    public static final int WECHAT_SETTING = 315; //微信

    public static final int TIMES_SETTING = 316; //计时

    public static final int TUMBLE_SETTING = 317; //翻滚

    public static final int SCREEN_SWAP = 318;  //翻屏

    public static final int HUMANOID_ENLARGEMENT = 319;    //人体放大
    public static final int SOUND_LIGHT_ALARM_ACTIVITY = 321;
    public static final int SOUND_LIGHT_DETECTION_SETTINGS_ACTIVITY = 322;
    public static final int SOUND_LIGHT_ALARM_MODE_ACTIVITY = 323;
    public static final int SOUND_LIGHT_ALARM_DURATION_ACTIVITY = 324;
    public static final int SOUND_LIGHT_ALARM_PLAN_ACTIVITY = 325;
    public static final int SOUND_LIGHT_ALARM_VOICE_ACTIVITY = 326;

    /**
     * Extra key for the DeviceSettingsInfo carried by ACTION_DEVICE_SETTINGS broadcasts, and for
     * the info passed to the battery usage page in openElectricity.
     */
    public static final String EXT_DEVICE_INFO = "settings_ext_device_info";
    /**
     * Action matched by the receiver set up in registerReceiver; any other action reaching that
     * receiver is ignored.
     */
    public static final String ACTION_DEVICE_SETTINGS = "Intent_action_device_settings";
    public static final String CLOUD_SERVICE_FROM_SETTING_PAGE = "cloud_service_from_setting_page";

    /**
     * Connection used for every control request; it may stay null. getIntentData tries
     * DeviceSettingHelper first and then CameraHub, and the hub is skipped for devices that use
     * the new view.
     */
    private Camera camera;
    /**
     * Capability flags that drive row visibility. They come from the object store, fall back to
     * parseServerDeviceFeature, and are replaced when a 32805 reply is parsed.
     */
    private DeviceFeature deviceFeature;
    private NotifyConfigBean configBean;

    private RelativeLayout mWifiHotspotRl;
    private RelativeLayout mSimSettingRl;
    private RelativeLayout mCourtyardLightSettingRl;
    private RelativeLayout mAddCarSettingRl;
    private RelativeLayout mMotionDetectionRl, mSDCardStateRl;
    private SettingItemSwitchView mStatusLightRL, mAlarmLightRL, mMicrophoneRL, mDeviceBroadcast;
    private SettingItemSwitchView mForeSightMenuView;
    private RelativeLayout mNotificationIntervalRl, mShareRl;
    private SettingItemTextView mElectricityRL, cryRL, mVideoRecordManage, mBatteryManage, mInstallGuide, mPetVoice, mSecuritySetting,
            mAutoTraceRl, mMultiConnect, mDoubleLightRl, mParkingMonitoringSetting,
            mTemperatureHumidity, mCloudServiceRl, mCloudResolutionRl, mBuzzerRL, mTimeLapseRL, mSpeakerRL;
    private LinearLayout mSecondaryContainer;
    private SettingItemTextView mAiRL, mCruiseRL, mEmergency;
    private RelativeLayout mSimServiceRL;
    private SettingItemTextView mUserManagement, mDoorLockCallSetting, mLockBellPwd, mCarServiceRL, mElectronicFenceSetting;
    private RelativeLayout mBatterySleepRL;
    private DeviceInfoView mDeviceInfoView;
    private RelativeLayout mTimeZoneRl;
    private RelativeLayout mPlaySleep4GRL;
    private LinearLayout advancedLayout, otherLayout;
    private Button mDeleteDeviceBtn;
    private RelativeLayout mPictureRl;
    private RelativeLayout mFeedVoice;
    /**
     * Coroutine jobs for the repository calls; onDestroy cancels them so their callbacks do not
     * touch views after the page is gone.
     */
    private Job mSignalInfoJob, mBatteryInfoJob, mFetchWaterLevelMonitoringJob;
    private SettingItemTextView mWaterLevelMonitoring;

    private SettingItemTextView settingsGuard;
    /**
     * Result intent kept when a sub-page returns result code 999; goBack forwards it with result
     * 1000 only if cruise is supported and the user has setting permission.
     */
    private Intent cruiseData = null;
    private ImageButton customerToolbar;

    /**
     * Source of battery and signal readings for battery devices; both callbacks are marshalled to
     * the UI thread in fetchBatteryAndSignalInfo.
     */
    @Inject
    public DeviceInfoRepositoryBridge mDeviceInfoRepositoryBridge;
    private TGNativeView mATNativeView;
    private View mSelfRenderView;
    private RelativeLayout mRebootBtn, mMoreSettingBtn;

    /**
     * Channel index from the ext_channel extra, -1 when absent; it is passed unchanged to every
     * doJump call.
     */
    private int mChannel = -1;
    private DeviceItem mDevice;
    /**
     * Shared settings cache that replies, broadcasts and sub-pages read. registerReceiver replaces
     * it and the 32805 reply merges into it, so other code should read the field each time rather
     * than keep a reference.
     */
    public DeviceSettingsInfo mDeviceSettingsInfo;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    Boolean mIsReadSuccess = false;
    /**
     * Created during field initialisation, so it is bound to the main looper; it carries the
     * loading timeout and the delayed reboot exit.
     */
    Handler handler = new Handler();
    /**
     * Launch origin from ext_push_origin, default 0. Value 7 hides the delete button and changes
     * the reboot exit; value 1 stops onStop from sending the leave-setup command.
     */
    private int origin = 0;
    /**
     * Ensures onResume shows the loading dialog and starts the timeout at most once, for an online
     * device whose feature flags are still unknown.
     */
    private boolean hasLoadData = false;
    /**
     * Character encoding reported by the 887 reply; -1 until then. showWatermark treats -1 as
     * hidden, and sendCmd requests the value for lamps only while it is -1.
     */
    public int eCharEncoding = -1;
    /**
     * Set after the first successful HTTP battery call, so getBatteryDeviceInfo makes at most one
     * successful request per activity instance.
     */
    private boolean mRequestBattery = false;
    /**
     * Makes onAdLoaded call renderAdView only on the first load callback.
     */
    private boolean showAd = false;

    /**
     * Posted by startrreadui as the 15 second read timeout; completeread removes it, and a
     * disconnect runs it at once.
     */
    Runnable timeRunnable = this::hideLoading;

    private DeviceSettingHelper.DeviceSettingsBroadcastReceiver receiver;

    /**
     * Single dialog instance; setScreenSettingState attaches its duration listener, which forwards
     * the choice to sendScreenDurationByCmd.
     */
    private final ScreenDurationCheckDialog mScreenDurationCheckDialog = new ScreenDurationCheckDialog();

    //  当前屏幕时长， -1表示未知
    private int mCurrScreenDuration = -1;

    @Inject
    public WaterRepositoryJavaBridge mWaterRepository;

    //是否是强制设备分享UI
    private boolean forceDeviceShareEntry;


    // 共享设备只保留允许的设置项
    private void applySharedIdentityVisibility() {
        applySharedIdentityVisibilityInternal();

        //共享设备调试: 开关打开后 强制显示 设备共享项.
        if (forceDeviceShareEntry) {
            View appShare = findViewById(R.id.rl_settings_share);
            if (appShare != null) {
                appShare.setVisibility(View.VISIBLE);
                appShare.setOnClickListener(this);

                View appBase = findViewById(R.id.settings_base);
                if (appBase != null) {
                    appBase.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing unless the device is shared and initView has already bound the share row and
     * delete button, so calls made earlier in startup are harmless. For shared devices it hides
     * owner-only rows, shows the sharing tip and relabels the delete button as exit-share. Lock
     * bells stop after that step; other devices are then trimmed down to a few rows.
     */
    private void applySharedIdentityVisibilityInternal() {
        if (!isShareDevice() || mShareRl == null || mDeleteDeviceBtn == null) {
            return;
        }

        mShareRl.setVisibility(View.GONE);
        if (mUserManagement != null) {
            mUserManagement.setVisibility(View.GONE);
        }
        if (mLockBellPwd != null) {
            mLockBellPwd.setVisibility(View.GONE);
        }
        findViewById(R.id.rl_settings_share_user_tip).setVisibility(View.VISIBLE);
        // The same button then runs the shared branch of deleteDeviceEvent, which asks only to
        // leave the share.
        mDeleteDeviceBtn.setText(com.welveto.custom.R.string.settings_exit_share);
        mDeleteDeviceBtn.setAllCaps(false);

        if (mRebootBtn != null) {
            mRebootBtn.setVisibility(View.GONE);
        }
        if (mMoreSettingBtn != null) {
            mMoreSettingBtn.setVisibility(View.GONE);
        }
        if (otherLayout != null) {
            otherLayout.setVisibility(View.GONE);
        }

        // Shared lock bells keep the sections that setViewVisibility prepared for lock bells; only
        // the common hiding above applies to them.
        if (DeviceHelper.isLockBell(mDevice)) {
            return;
        }

        // The base section keeps its first child plus the picture row if that row was visible. If
        // the picture row was hidden, the whole section is hidden too.
        LinearLayout baseLayout = findViewById(R.id.settings_base);
        if (baseLayout != null && mPictureRl != null) {
            boolean showPicture = mPictureRl.getVisibility() == View.VISIBLE;
            retainSharedSettingItem(baseLayout, mPictureRl, showPicture);
            baseLayout.setVisibility(showPicture ? View.VISIBLE : View.GONE);
        }

        // Same trimming for the advanced section, keeping only its first child and the
        // notification row. The section disappears when that row is not visible.
        if (advancedLayout != null && mNotificationIntervalRl != null) {
            boolean showNotification = mNotificationIntervalRl.getVisibility() == View.VISIBLE;
            retainSharedSettingItem(advancedLayout, mNotificationIntervalRl, showNotification);
            advancedLayout.setVisibility(showNotification ? View.VISIBLE : View.GONE);
        }
        if (mSDCardStateRl != null) {
            mSDCardStateRl.setVisibility(View.GONE);
        }

        // AI settings are hidden for shared devices here, and deviceDetail also hides them when
        // its server reply arrives.
        View aiSettings = findViewById(R.id.ai_settings);
        if (aiSettings != null) {
            aiSettings.setVisibility(View.GONE);
        }

        findViewById(R.id.reading_partner_ll).setVisibility(View.GONE);
        // Battery and recording management rows are hidden, and the secondary container stays only
        // if the install guide row is still visible.
        if (mSecondaryContainer != null && mInstallGuide != null) {
            if (mBatteryManage != null) {
                mBatteryManage.setVisibility(View.GONE);
            }
            if (mVideoRecordManage != null) {
                mVideoRecordManage.setVisibility(View.GONE);
            }
            mSecondaryContainer.setVisibility(mInstallGuide.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }

        // Both ad views are hidden; loadNativeAd also refuses to show ads for shared devices
        // through canShowAd.
        if (mATNativeView != null) {
            mATNativeView.setVisibility(View.GONE);
        }
        if (mSelfRenderView != null) {
            mSelfRenderView.setVisibility(View.GONE);
        }

        // Diagnostic line under the DevicePermission tag that records which shared rows stayed
        // visible.
        Log.d(
                "DevicePermission",
                TAG + " [shared-ui] uuid=" + (mDevice == null ? "" : mDevice.uuid)
                        + ", canSetting=" + DevicePermissionManager.canDeviceSetting(mDevice)
                        + ", pictureVisible=" + (mPictureRl != null && mPictureRl.getVisibility() == View.VISIBLE)
                        + ", installGuideVisible=" + (mInstallGuide != null && mInstallGuide.getVisibility() == View.VISIBLE)
                        + ", notificationSettingVisible=" + (mNotificationIntervalRl != null && mNotificationIntervalRl.getVisibility() == View.VISIBLE)
        );
    }

    /**
     * Lets a user without setting permission press the fore-sight switch without changing the
     * stored value. The listener detaches itself before restoring the stored state, so that
     * setChecked does not call back into it, and then attaches again.
     */
    private void bindForeSightPermissionListener() {
        mForeSightMenuView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!DevicePermissionManager.canDeviceSetting(mDevice)) {
                // isPressed is true only for a touch, so a programmatic setChecked never shows the
                // permission toast.
                if (buttonView.isPressed()) {
                    checkDeviceSettingPermission("fore_sight");
                }
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(DeviceConfigManager.getConfigForeSightById(String.valueOf(mDevice.uuid)));
                bindForeSightPermissionListener();
                return;
            }
            // Persisted per device uuid in DeviceConfigManager; setForeSightMenu reads the same
            // key to set the initial state.
            DeviceConfigManager.updateConfigForeSightById(String.valueOf(mDevice.uuid), isChecked);
        });
    }

    /**
     * Gate for every protected action. It returns canDeviceSetting for the device, logs the
     * inputs, and shows a permission toast when the answer is no. The source string only labels
     * the log lines.
     */
    private boolean checkDeviceSettingPermission(String source) {
        boolean sharedDevice = mDevice != null && mDevice.isShare();
        boolean hasExplicitPermissionRecord = DevicePermissionManager.hasExplicitPermissionRecord(mDevice);
        boolean canDeviceSetting = DevicePermissionManager.canDeviceSetting(mDevice);
        Log.d(
                "DevicePermission",
                TAG + " [click-permission] source=" + source
                        + ", uuid=" + (mDevice == null ? "" : mDevice.uuid)
                        + ", share=" + sharedDevice
                        + ", explicitPermission=" + hasExplicitPermissionRecord
                        + ", canSetting=" + canDeviceSetting
        );
        if (canDeviceSetting) {
            return true;
        }
        Log.d("DevicePermission", TAG + " [click-blocked] source=" + source + ", uuid=" + (mDevice == null ? "" : mDevice.uuid));
        TGToast.showToast(com.welveto.custom.R.string.permission_settings_title);
        return false;
    }

    /**
     * The result depends only on mDevice.isShare(); a null device counts as not shared. The
     * permission values are logged but do not affect the answer.
     */
    private boolean isShareDevice() {
        boolean sharedDevice = mDevice != null && mDevice.isShare();
        boolean hasExplicitPermissionRecord = DevicePermissionManager.hasExplicitPermissionRecord(mDevice);
        boolean canDeviceSetting = DevicePermissionManager.canDeviceSetting(mDevice);
        Log.d(
                "DevicePermission",
                TAG + " isShareDevice uuid=" + (mDevice == null ? "" : mDevice.uuid)
                        + ", share=" + sharedDevice
                        + ", explicitPermission=" + hasExplicitPermissionRecord
                        + ", canSetting=" + canDeviceSetting
                        + ", useSharedDeviceUi=" + sharedDevice
        );
        return sharedDevice;
    }

    /**
     * Lists the view ids that stay usable without setting permission: back, delete or exit-share,
     * customer service and its badge, the service pages, WeChat, electricity, notifications,
     * picture and install guide. Any other id handled by onClick needs permission.
     */
    private boolean requiresDeviceSettingPermission(int viewId) {
        return viewId != R.id.ib_settings_back_toolbar
                && viewId != R.id.btn_settings_delete_device
                && viewId != R.id.ib_settings_customer_toolbar
                && viewId != R.id.dot_view
                && viewId != R.id.rl_settings_cloud_service
                && viewId != R.id.rl_settings_ai
                && viewId != R.id.rl_settings_sim_service
                && viewId != R.id.rl_settings_car_service
                && viewId != R.id.rl_settings_wechat
                && viewId != R.id.rl_settings_electricity_quantity
                && viewId != R.id.rl_settings_notification_settings
                && viewId != R.id.rl_settings_picture
                && viewId != R.id.installGuide;
    }

    /**
     * Shows the first child and the target, hides every other child. Example: with children
     * [first, a, picture, b] and the picture visible, only first and picture remain; with the
     * picture hidden, only first remains.
     */
    private void retainSharedSettingItem(@NonNull LinearLayout layout, @Nullable View target, boolean targetVisible) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            boolean firstItem = i == 0;
            boolean targetItem = child == target && targetVisible;
            child.setVisibility(firstItem || targetItem ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes this device's cached feature row from the object store; a missing box or row is
     * skipped silently.
     */
    private void removeDeviceFeature() {
        if (mDevice != null) {
            Box<DeviceFeature> deviceFeatures = DeviceFeatureObjectBox.getDeviceFeature();
            DeviceFeature feature = DeviceFeatureObjectBox.queryDeviceFeature(mDevice.uuid);
            if (deviceFeatures != null && feature != null) {
                deviceFeatures.remove(feature);
            }
        }
    }

    /**
     * Shared devices get a simple exit-share confirmation, owned devices a delete dialog with a
     * description. Both positive buttons do the same thing: in local AP mode the device is removed
     * locally with no network check; otherwise the network must be up before the server delete is
     * attempted.
     */
    private void deleteDeviceEvent() {
        if (isShareDevice()) {
            new TGAlertDialog(this).builder()
                    .setTitle(com.welveto.custom.R.string.settings_exit_share_confirm)
                    .setPositiveButton(com.welveto.custom.R.string.brirolin_confirm, v -> {
                        if (CameraHub.getInstance().isEnableLocalApConnect()) {
                            deleteFromLocal();
                        } else {
                            if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                                TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
                                return;
                            }
                            deleteFromServer();
                        }
                    })
                    .setNegativeButton(getString(com.welveto.custom.R.string.brirolin_cancel), v -> {
                    })
                    .show();
            return;
        }
        new TGAlertDialog(this).builder(com.module.appcommon.R.layout.dialog_custom_style4)
                .setTitle(com.welveto.custom.R.string.delete_device)
                .setMessage(com.welveto.custom.R.string.dialog_delete_device_desc)
                .setPositiveButton(com.welveto.custom.R.string.delete_device_confirm, v -> {
                    if (CameraHub.getInstance().isEnableLocalApConnect()) {
                        deleteFromLocal();
                    } else {
                        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
                            return;
                        }
                        deleteFromServer();
                    }
                })
                .setNegativeButton(getString(com.welveto.custom.R.string.brirolin_cancel), v -> {
                })
                .show();
    }

    /**
     * Removes every stored DeviceItem with this uuid; requireNonNull throws if the box is
     * unavailable. It then clears the thumbnail, the uuid-keyed preference, the zoom keys and the
     * mute flag, and decrements the stored local device count, for example 3 becomes 2.
     */
    private void deleteFromLocal() {
        Box<DeviceItem> box = ObjectBoxUtil.getDeviceItem();
        Objects.requireNonNull(box);
        box.query(DeviceItem_.uuid.equal(mDevice.uuid)).build().remove();

        LocalThumbnailUtils.getInstance().deleteBitmap(mDevice.uuid);
        PreferenceUtil.setString(getBaseContext(), mDevice.uuid, "");
        removeZoom();
        showToast(com.welveto.custom.R.string.delete_success);
        int localDevice = PreferenceUtil.getInt(this, "pre_device_local_num", 0);
        PreferenceUtil.setBoolean(this, mDevice.id + "_mute_on", false);
        PreferenceUtil.setInt(this, "pre_device_local_num", localDevice - 1);
        // NEW_TASK with CLEAR_TOP reuses an existing local list activity and clears the pages
        // above it.
        Intent localIntent = new Intent(this, LocalDeviceListActivtiy.class);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(localIntent);
        // The feature row is deleted after the list activity is started but before this page
        // finishes.
        removeDeviceFeature();
        finish();
    }

    /**
     * Sends device_id to the delete endpoint. The loading dialog shown here is hidden in onFinish,
     * after either a success or an error.
     */
    private void deleteFromServer() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(mDevice.id));
        TGHttp.getInstance().deleteDevice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        // The server's error text is shown as is, and the device stays on the
                        // screen.
                        showToast(errorInfo);
                    }

                    // On success, local AP mode is switched off, and the thumbnail, uuid
                    // preference, zoom keys and camera hub entry are cleared before leaving.
                    @Override
                    public void onSuccess(String resp) {
                        LocalThumbnailUtils.getInstance().deleteBitmap(mDevice.uuid);
                        CameraHub.getInstance().setEnableLocalApConnect(false);
                        TGLog.i(TAG, "setEnableLocalApConnect  false  deleteFromServer  ");
                        showToast(com.welveto.custom.R.string.delete_success);
                        PreferenceUtil.setString(getBaseContext(), mDevice.uuid, "");
                        removeZoom();
                        CameraHub.getInstance().removeCamera(mDevice.uuid);

                        // Decrements the stored server device count read with default 0, so a
                        // stored 5 becomes 4.
                        int server = PreferenceUtil.getInt(DeviceSettingsActivity.this, "pre_device_num", 0);
                        PreferenceUtil.setInt(DeviceSettingsActivity.this, "pre_device_num", server - 1);
                        FeatureFlutterNavigator.removeChatDevice(DeviceSettingsActivity.this, mDevice.uuid);

                        // A third-party host is notified with code 2 and a JSON object holding
                        // only the uuid, for example {"uuid":"abc"}, instead of opening the device
                        // list page.
                        if (TGSdk.getInstance().isThirdPartyApp()) { // 第三方应用特殊处理
                            JSONObject jObject = new JSONObject();
                            try {
                                jObject.put("uuid", mDevice.uuid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String param = jObject.toJSONString();
                            TGLog.d(TAG, "param = " + param);
                            TGSdk.getInstance().notifyThirdPartyApp(2, param);
                        } else {
                            ActivityHelper.gotoDeviceListPage(DeviceSettingsActivity.this);
                        }
                        // Local cached feature, settings and per-device preference keys are
                        // removed before the page closes, so nothing about the deleted device
                        // lingers in storage.
                        removeDeviceFeature();
                        removeDeviceSetting();
                        removeDeviceInfo();
                        finish();
                    }
                });
    }

    /**
     * Builds keys in the form prefix_uuid; for uuid abc the near key is
     * pre_lenses_cap_zoon_near_abc and the far key is pre_lenses_cap_zoon_far_abc.
     */
    private void removeZoom() {
        String nearKey = String.format("%s_%s", "pre_lenses_cap_zoon_near", mDevice.uuid);
        PreferenceUtil.remove(getBaseContext(), nearKey);
        String farKey = String.format("%s_%s", "pre_lenses_cap_zoon_far", mDevice.uuid);
        PreferenceUtil.remove(getBaseContext(), farKey);
    }

    /**
     * Requests the settings-page native ad with a callback that shows nothing for shared devices.
     * A failed load hides the ad view. The first successful load renders the ad, and every load
     * wires the no-ad text to report its click.
     */
    private void loadNativeAd() {
        AdHelper.getInstance().loadSettingNativeAd(this, new TGAdvertEventCallback() {
            @Override
            public void adAdShowing() {
                TGLog.d(TAG, "adAdShowing");
            }

            @Override
            public boolean canShowAd() {
                return !isShareDevice();
            }

            @Override
            public void onAdLoadFail(@NonNull String errorCode, @NonNull String errorMessage) {
                mATNativeView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(@Nullable Boolean result) {
                if (!showAd) {
                    showAd = true;
                    renderAdView();
                }
                // Relies on initAdView having run, which onCreate does before calling this method.
                NoAdTextView noAdText = mSelfRenderView.findViewById(R.id.noAdText);
                if (noAdText != null) {
                    noAdText.setOnNoAdClickListener(() -> BadgeHelper.getInstance().reportSpm("Settings_Ad_Free"));
                }
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                TGLog.d(TAG, "onAdShown");
            }

            @Override
            public boolean isLoadAdTimeOut() {
                return false;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed(@Nullable String message) {
            }
        }, 100, false);
    }

    /**
     * Renders only when NativeAdHelper allows it for the placement id. The close button opens a
     * feedback dialog; confirming it records the removal time, so the same interval check later
     * suppresses the ad, and hides both ad views at once.
     */
    private void renderAdView() {
        boolean showAd = NativeAdHelper.showAdItemFromInterval(this, "YOUR_AD_PLACEMENT_ID");
        if (showAd) {
            TGNativeAdBean bean = AdHelper.getInstance().getSettingNativeAd();
            if (bean != null) {
                bean.setAdDislikeListener(new TGNativeAdDislikeListener("setting_native_ad") {
                    @Override
                    public void onAdCloseButtonClick(@NonNull final String uuid, AdInfo adInfo) {
                        TGLog.i("TGAdvertLog_NativeAdHelper", "native ad start to render ad-uuid " + uuid);
                        AdCloseHelper.getInstance().showAdCloseFeedbackDialog(DeviceSettingsActivity.this, adInfo, new AdCloseHelper.AdCloseListener() {
                            @Override
                            public void clickClose() {
                                NativeAdHelper.saveRemoveItemTime(DeviceSettingsActivity.this, "YOUR_AD_PLACEMENT_ID");
                                mATNativeView.setVisibility(View.GONE);
                                mSelfRenderView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                AdHelper.getInstance().showSettingNativeAd(this, bean, mATNativeView, mSelfRenderView);
            }
        }
    }

    /**
     * Refuses when the camera link is down. If the chosen duration equals the last one set, it
     * reports success without sending. Otherwise it opens a separate DeviceFacade link, sends the
     * duration as four little-endian bytes, caches it on success and disconnects after the reply.
     */
    private void sendScreenDurationByCmd(int duration) {
        if (camera == null || !camera.isConnected()) {
            ToastUtils.showLong(com.welveto.custom.R.string.tips_device_offline);
            return;
        }
        if (duration == mCurrScreenDuration) {
            ToastUtils.showLong(com.welveto.custom.R.string.setting_success);
            return;
        }
        DeviceFacade facade = new DeviceFacade(deviceFeature.uuid);
        // The status observer is registered before connect is called, so a connection that
        // succeeds quickly is still seen. Statuses other than SUCCESS are ignored here.
        facade.observeConnectStatus(connectStatus -> {
            if (Status.SUCCESS == connectStatus.getStatus()) {
                facade.getInstruct().create(TciCmd.TCI_CMD_SET_SCREEN_DISPLAY)
                        .data(toByteArray(duration))
                        .send(resp -> {
                            if (resp.getSuccess()) {
                                mCurrScreenDuration = duration;
                                ToastUtils.showLong(com.welveto.custom.R.string.setting_success);
                            } else {
                                ToastUtils.showLong(resp.getMessage());
                            }
                            facade.disconnect();
                        });
            }
        });
        facade.connect();
    }

    /**
     * When offline, it opens the dialog straight away and checks the cached duration if one is
     * known. When online, it reads the value from the device first; the dialog opens after the
     * reply, with a checked value only if the read succeeded.
     */
    private void showScreenDurationDialogByCmd() {
        if (camera == null || !camera.isConnected()) {
            mScreenDurationCheckDialog.show(this);
            if (mCurrScreenDuration >= 0) {
                mScreenDurationCheckDialog.setCheckedDuration(mCurrScreenDuration);
            }
            return;
        }
        DeviceFacade facade = new DeviceFacade(deviceFeature.uuid);
        facade.observeConnectStatus(connectStatus -> {
            if (Status.SUCCESS == connectStatus.getStatus()) {
                facade.getInstruct().create(TciCmd.TCI_CMD_GET_SCREEN_DISPLAY)
                        .send(resp -> {
                            mScreenDurationCheckDialog.show(this);
                            if (resp.getSuccess()) {
                                // The reply payload is cast to byte[] and its first four bytes are
                                // read as a little-endian int, matching the encoding used by
                                // sendScreenDurationByCmd.
                                mScreenDurationCheckDialog.setCheckedDuration(toInt((byte[]) resp.getData()));
                            } else {
                                ToastUtils.showLong(resp.getMessage());
                            }
                            facade.disconnect();
                        });
            }
        });
        facade.connect();
    }

    /**
     * Encodes the value as four little-endian bytes; 300 is 0x012C, so the array is {0x2C, 0x01,
     * 0x00, 0x00}.
     */
    private byte[] toByteArray(int value) {
        final ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(value);
        return bb.array();
    }

    /**
     * Reverse of toByteArray, reading the first four bytes; a shorter array makes ByteBuffer throw
     * BufferUnderflowException.
     */
    private int toInt(byte[] value) {
        ByteBuffer bb = ByteBuffer.wrap(value);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    /**
     * RESULT_OK from any sub-page triggers a fresh service query, so service texts follow
     * purchases made there. Result 999 keeps the returned intent for goBack. Other results are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            TGLog.d(TAG, "mDeviceSettingsInfo.deviceStatus111111");
            getServiceInfo();
        } else if (resultCode == 999) {
            cruiseData = data;
        }
    }

    /**
     * Goes through goBack so the caller always receives the device item, or the cruise data, as
     * the result.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Every id outside the whitelist in requiresDeviceSettingPermission must pass
     * checkDeviceSettingPermission, which gets the view's resource entry name as its log source.
     * The rest is one dispatch by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (requiresDeviceSettingPermission(viewId) && !checkDeviceSettingPermission(getResources().getResourceEntryName(viewId))) {
            return;
        }

        // Only SettingItemTextView rows carry a title; other views pass an empty string to doJump.
        String title = getItemTitle(v);

        if (viewId == R.id.settings_guard) {
            doJump(AI_SETTING, title);
        } else if (viewId == R.id.rl_settings_electricity_quantity) {
            openElectricity();
        } else if (viewId == R.id.rl_settings_time_lapse_video_record) {
            doJump(TIMELAPSE_DEVICE_SETTING, title);
        } else if (viewId == R.id.btn_settings_device_cry) {
            doJump(CRY_DEVICE_SETTING, title);
        } else if (viewId == R.id.rl_cruise_setting) {
            doJump(SMART_CRUISE_SETTING, title);
        } else if (viewId == R.id.rl_settings_smart_speaker) {
            doJump(SMART_SPEAKERS_SETTING, title);
        } else if (viewId == R.id.rl_settings_lockbell_password) {
            doJump(DOOR_LOCK_BELL_PWD_SETTING, title);
        } else if (viewId == R.id.rl_settings_user_management) {
            doJump(DOOR_LOCK_USER_MGR_SETTING, title);
        } else if (viewId == R.id.rl_settings_door_lock_call) {
            doJump(DOOR_LOCK_CALL_SETTING, title);
        } else if (viewId == R.id.btn_settings_delete_device) {
            deleteDeviceEvent();
        } else if (viewId == R.id.rl_settings_laboratory) {
            doJump(LABORATORY, title);
        } else if (viewId == R.id.btn_more_settings) {
            doJump(MORE_SETTING, title);
        } else if (viewId == R.id.btn_settings_device_reboot) {
            // The listener is removed before the reboot page opens, so replies that arrive
            // meanwhile are not handled here until onResume registers it again.
            if (camera != null) {
                camera.unregisterICameraListener(this);
            }
            doJump(REBOOT_ACTIVITY, title);
        } else if (viewId == R.id.ib_settings_customer_toolbar || viewId == R.id.dot_view) {
            doJump(CUSTOMER_DEVICE_SETTING, title);
        } else if (viewId == R.id.ib_settings_back_toolbar) {
            goBack();
        } else if (viewId == R.id.rl_settings_wechat) {
            doJump(WECHAT_SETTING, title);
        } else if (viewId == R.id.rl_settings_cloud_resolution) {
            doJump(CLOUD_RESOLUTION_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_sdcard_state) {
            doJump(SDCARD_STATE_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_rotate) {
            doJump(ROTATE_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_share) {
            doJump(DEVICE_SHARE_LIST_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_cloud_service) {
            doJump(CLOUD_SERVICE_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_time_zone) {
            doJump(TIME_ZONE_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_double_light) {
            // Picks the light page by feature flags in priority order: lamp setting, then the
            // automatic day and night code 34, night vision only, the double light code 35, and
            // finally the general light page. With no feature flags the tap does nothing.
            if (deviceFeature != null) {
                if (deviceFeature.isSupportLampSetting) {
                    LampSettingActivity.starter(this, mDevice.uuid);
                } else if (deviceFeature.dayNightAuto) {
                    doJump(34, title);
                } else if (deviceFeature.isDayNightOnly()) {
                    doJump(NIGHT_VISION_ACTIVITY, title);
                } else if (deviceFeature.isDoubleLightOnly()) {
                    doJump(35, title);
                } else {
                    doJump(LIGHT_SETTINGS_ACTIVITY, title);
                }
            }
        } else if (viewId == R.id.rl_settings_ai) {
            doJump(AI_SERVICE_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_notification_settings) {
            doJump(NOTIFICATION_INTERVAL_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_motion_detection) {
            // Devices with the sound and light alarm open a detection page specific to it in place
            // of the usual motion detection page.
            if (DeviceItemHelper.isSupportSoundLightAlarm(mDevice)) {
                doJump(SOUND_LIGHT_DETECTION_SETTINGS_ACTIVITY, title);
            } else {
                doJump(MOTION_DETECTION_ACTIVITY, title);
            }
        } else if (viewId == R.id.rl_settings_sim_service) {
            doJump(SIM_SERVICE_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_play_sleep_4g) {
            doJump(DEVICE_SLEEP_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_auto_tracking) {
            doJump(AUTO_TRACKING_ACTIVITY, title);
        } else if (viewId == R.id.multiConnect) {
            doJump(AUTO_TRACKING_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_buzzer) {
            // The buzzer row leads to the sound and light alarm page on devices that support it,
            // and to the alert sound page otherwise.
            doJump(DeviceItemHelper.isSupportSoundLightAlarm(mDevice) ? SOUND_LIGHT_ALARM_ACTIVITY : ALERT_SOUND_ACTIVITY, title);
        } else if (viewId == R.id.petVoiceSettings) {
            doJump(PET_SOUND_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_picture) {
            doJump(PICTURE_SETTINGS_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_sim_card) {
            doJump(SIM_SETTINGS_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_courtyard_light) {
            doJump(COURTYARD_LIGHT_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_add_car) {
            doJump(ADD_CAR_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_feed_voice) {
            doJump(FEED_VOICE_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_wifi_hotspot) {
            doJump(HOTSPOT_SETTINGS_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_video) {
            // Started from whatever activity is on top, passing this page's device, feature and
            // settings cache directly rather than through doJump.
            VideoRecordSettingActivity.starter(ActivityUtils.getTopActivity(), mDevice, deviceFeature, mDeviceSettingsInfo);
        } else if (viewId == R.id.rl_settings_car_service) {
            doJump(CAR_SERVICE_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_parking_monitoring) {
            doJump(PARKING_DEVICE_SETTING, title);
        } else if (viewId == R.id.rl_settings_sensitivity) {
            // Opens the bottom sheet for the driving-scene sensitivity in place of a new page.
            onCarMovingSensitiveClicked();
        } else if (viewId == R.id.rl_settings_battery_sleep) {
            doJump(BATTERY_SLEEP_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_speaker) {
            doJump(SPEAKER_VOLUME_ACTIVITY, title);
        } else if (viewId == R.id.rl_settings_temperature_humidity) {
            doJump(TEMPERATURE_HUMIDITY, title);
        } else if (viewId == R.id.installGuide) {
            InstallGuideActivity.start(this, mDevice, 1);
        } else if (viewId == R.id.batteryManage) {
            // 电池管理页面
            if (DeviceItemHelper.isAovDevice(mDevice)) {
                AovBatteryManageActivity.start(this, mDevice, mDeviceSettingsInfo);
            } else {
                BatteryManageActivity.start(this, mDevice, mDeviceSettingsInfo);
            }
        } else if (viewId == R.id.videoRecordManage) {
            // 视频录像
            VideoRecordManageActivity.start(this, mDevice);
        } else if (viewId == R.id.cs_sitting_position_setting) {
            SittingPositionSettingActivity.start(this, mDevice);
        } else if (viewId == R.id.cs_ai_identification_box) {
            AiDiscernActivity.start(this, mDevice);
        } else if (viewId == R.id.cs_turn_on_light_eye_protect) {
            EyeshieldActivity.start(this, mDevice);
        } else if (viewId == R.id.cs_sitting_notification) {
            EnterSitSettingActivity.start(this, mDevice);
        } else if (viewId == R.id.waterLevelMonitoring) {
            WaterDetectActivity.start(this, mDevice);
        }
    }

    /**
     * Returns the row label for SettingItemTextView rows, so sub-pages can use it as their title;
     * any other view gives an empty string.
     */
    private String getItemTitle(@Nullable View view) {
        if (view instanceof SettingItemTextView) {
            SettingItemTextView textView = (SettingItemTextView) view;
            return textView.getName();
        }
        return "";
    }

    /**
     * The order matters. The intent data must be read before initView, because views read mDevice,
     * deviceFeature and the cache. Views must be bound before connectAndCmd, whose replies update
     * them. initAdView must run before loadNativeAd, whose callbacks use the ad views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android rejects the
        // request once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        // Snapshot of the developer switch, compared again in onResume.
        forceDeviceShareEntry = DevToolsActivity.isForceDeviceShareEntryEnabled(this);
        hideActionBar();
        getIntentData();
        initView();
        connectAndCmd();
        registerReceiver();
        if (DeviceHelper.isBatteryDevice(mDevice)) {
            fetchBatteryAndSignalInfo();
        }

        initAdView();

        loadNativeAd();
    }

    /**
     * The device may be missing from the intent; in that case no feature, camera or cache is set
     * up. The cache is loaded as the latest stored row for the uuid or created empty. A
     * sensitivity of 0 or a fresh cache is set to -1, so setSensitivityText shows nothing until
     * the device reports a level.
     */
    private void getIntentData() {
        Log.i(TAG, "getIntentData: called");
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("ext_device_info");
        origin = intent.getIntExtra("ext_push_origin", 0);
        mChannel = intent.getIntExtra("ext_channel", -1);
        Log.i(TAG, "getIntentData: origin = " + origin + ", channel = " + mChannel + ", device = " + (mDevice != null ? mDevice.uuid : "null"));
        if (mDevice != null) {
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(mDevice.uuid);
            parseServerDeviceFeature();
            camera = DeviceSettingHelper.getSettingsCamera(mDevice, mDevice.uuid);
            if (camera == null && !DeviceHelper.useNewView(mDevice)) {
                camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(mDevice));
            }
        }
        Box<DeviceSettingsInfo> settingsBox = ObjectBoxUtil.getDeviceSettingsInfo();
        if (mDevice != null) {
            if (settingsBox != null && settingsBox.query() != null) {
                mDeviceSettingsInfo = DeviceSettingHelper.getLatestDeviceSettingsInfo(settingsBox, mDevice.uuid);
            }
            if (mDeviceSettingsInfo == null) {
                mDeviceSettingsInfo = new DeviceSettingsInfo();
                mDeviceSettingsInfo.sensitivityLevel = -1;
                updateInfo();
            } else if (mDeviceSettingsInfo.sensitivityLevel == 0) {
                mDeviceSettingsInfo.sensitivityLevel = -1;
            }
            // The on/off status always starts from the device item's is_open, even when a stored
            // cache exists.
            mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
        }
        // Registering here means replies from requests sent by connectAndCmd in onCreate already
        // reach receiveIOCtrlData.
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        TGLog.d("ZoomView", "mDeviceSettingsInfo.zoomPos: " + mDeviceSettingsInfo.zoomPos + "mDeviceSettingsInfo.zoomPos2: " + mDeviceSettingsInfo.zoomPos2);
    }

    /**
     * Posted to the UI thread because receiveIOCtrlData calls it outside its runOnUiThread block.
     * The same helper, with the argument 2, is applied to each of the three sections.
     */
    private void hideLineView() {
        TGThreadPool.executeOnUiThread(() -> {
            LinearLayout baseSettingView = findViewById(R.id.settings_base);
            DeviceSettingHelper.hideLineViewOfLastItem(baseSettingView, 2);

            LinearLayout advancedSettingView = findViewById(R.id.settings_advanced);
            DeviceSettingHelper.hideLineViewOfLastItem(advancedSettingView, 2);

            LinearLayout otherSettingView = findViewById(R.id.settings_other);
            DeviceSettingHelper.hideLineViewOfLastItem(otherSettingView, 2);
        });
    }


    private void initAdView() {
        mATNativeView = findViewById(R.id.native_ad_view);
        mSelfRenderView = findViewById(R.id.self_render_view);
    }

    /**
     * Shows the rows that depend on feature flags and, where permission and network allow, sends
     * the get requests for their current values. The replies come back through receiveIOCtrlData,
     * which fills the cache and refreshes the texts. This runs again after each 32805 feature
     * reply and on every resume of an online device, so it must tolerate repeated calls.
     */
    public void getFeatureCmd() {                                                                                                      // 以下是获取开关状态指令

        if (deviceFeature != null && !DeviceItemHelper.isSupportNewApp(mDevice, true)) {
            // Temperature and humidity rows are driven here only for devices that do not use the
            // new app flow.
            if (deviceFeature.supportHumidity || deviceFeature.supportTemper) {
                mTemperatureHumidity.setVisibility(View.VISIBLE);
            }
            // The row's page shows the sections these flags name, as after the camera's feature reply.
            if (mDeviceSettingsInfo != null) {
                mDeviceSettingsInfo.supportTemper = deviceFeature.supportTemper;
                mDeviceSettingsInfo.supportHumidity = deviceFeature.supportHumidity;
            }

            // The row name follows the flags: both give the combined title, one gives that
            // sensor's title, and neither keeps the layout default.
            if (deviceFeature.supportHumidity && deviceFeature.supportTemper) {
                mTemperatureHumidity.setName(com.welveto.custom.R.string.txt_temperature_humidity);
            } else if (deviceFeature.supportTemper) {
                mTemperatureHumidity.setName(com.welveto.custom.R.string.txt_temperature_tip);
            } else if (deviceFeature.supportHumidity) {
                mTemperatureHumidity.setName(com.welveto.custom.R.string.txt_humidity);
            }

        }

        // The speaker row's visibility depends only on capability, but the volume request is sent
        // only with setting permission.
        boolean canDeviceSetting = DevicePermissionManager.canDeviceSetting(mDevice);
        @Nullable DeviceFeature safeDeviceFeature = deviceFeature;
        boolean supportAudioSetting = safeDeviceFeature != null
                && (safeDeviceFeature.supportSpeakerTune || DeviceFeatureHelper.isSupportMicrophoneSetting(safeDeviceFeature));

        if (safeDeviceFeature == null || DeviceHelper.isPassiveDoorBellDevice(mDevice)) {
            mSpeakerRL.setVisibility(View.GONE);
        } else if (supportAudioSetting) {
            mSpeakerRL.setVisibility(View.VISIBLE);
            if (canDeviceSetting) {
                camera.sendIOCtrl(1080, new byte[1]);
            }
        } else {
            mSpeakerRL.setVisibility(View.GONE);
        }
        Log.d(
                "DevicePermission",
                TAG + " audioSetting uuid=" + (mDevice == null ? "" : mDevice.uuid)
                        + ", share=" + (mDevice != null && mDevice.isShare())
                        + ", canSetting=" + canDeviceSetting
                        + ", supportAudioSetting=" + supportAudioSetting
                        + ", visible=" + (mSpeakerRL.getVisibility() == View.VISIBLE)
        );

        if (deviceFeature != null) {
            // Sound and light alarm devices always get the buzzer and motion rows, whatever the
            // individual feature flags say.
            if (DeviceItemHelper.isSupportSoundLightAlarm(mDevice)) {
                applyBuzzerVisibility(View.VISIBLE);
                mMotionDetectionRl.setVisibility(View.VISIBLE);
            }
            // Multi-connect devices never show auto tracking here. The text reads on only when the
            // cached autoTracking value is exactly 1.
            if (deviceFeature.autoTracking && !DeviceItemHelper.isSupportMultiConnect(mDevice)) {
                mAutoTraceRl.setVisibility(View.VISIBLE);
                if (mDeviceSettingsInfo != null && 1 == mDeviceSettingsInfo.autoTracking) {                                                     // 自动追踪
                    mAutoTraceRl.setContent(com.welveto.custom.R.string.settings_pir_sensitivity_filter_on);
                } else {
                    mAutoTraceRl.setContent(com.welveto.custom.R.string.settings_pir_sensitivity_filter_off);
                }
            }
            // Naming priority is automatic day and night first, then night mode only, then double
            // light only; any other mix keeps the layout's default name.
            if (deviceFeature.dayNight || deviceFeature.dayNightAuto || deviceFeature.doubleLight) {                                  //日夜视
                mDoubleLightRl.setVisibility(View.VISIBLE);
                if (deviceFeature.dayNightAuto) {
                    mDoubleLightRl.setName(com.welveto.custom.R.string.settings_double_light);
                } else if (deviceFeature.isDayNightOnly()) {
                    mDoubleLightRl.setName(com.welveto.custom.R.string.settings_night_mode);
                } else if (deviceFeature.isDoubleLightOnly()) {
                    mDoubleLightRl.setName(com.welveto.custom.R.string.settings_double_light);
                }
            }

            setBuzzerVisibility();

            if (deviceFeature.supportMotionDetect && !DeviceItemHelper.isSupportNewApp(mDevice, true)) {
                //动侦
                mMotionDetectionRl.setVisibility(View.VISIBLE);
            }

            if (DeviceItemHelper.isAovDevice(mDevice)) {
                //动侦
                mMotionDetectionRl.setVisibility(View.VISIBLE);
            }

            mElectricityRL.setVisibility(showBatteryItem() ? View.VISIBLE : View.GONE);
            // Battery status comes over the live link when it is connected. Otherwise only passive
            // door bells fall back to the HTTP request.
            if ((deviceFeature.isBatteryCam || DeviceHelper.isBatteryDevice(mDevice))
                    && !DeviceHelper.isPassiveLockBell(mDevice)) {
                if (camera.isConnected()) {
                    camera.getBatteryStatusCMD();
                } else if (DeviceHelper.isPassiveDoorBellDevice(mDevice) || DeviceHelper.isPassiveLockBell(mDevice)) {
                    getBatteryDeviceInfo(mDevice);
                }
            }
            // With no network the remaining requests are skipped, so rows further down keep their
            // earlier visibility; the shared rules still run before returning.
            if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                applySharedIdentityVisibility();
                return;
            }
            // The device on/off state is not requested in local AP mode.
            if (deviceFeature.supportCloseDevice && !CameraHub.getInstance().isEnableLocalApConnect()) {
                //设备关闭
                byte[] data = new byte[1];
                camera.sendIOCtrl(1046, data);

            }
            if (deviceFeature.supportDeviceBroadcast) {
                //设备广播
                mDeviceBroadcast.setVisibility(View.VISIBLE);
                byte[] data = new byte[1];
                camera.sendIOCtrl(858, data);
            }

            // Time-lapse is hidden for every device on this path, whatever the feature flags are.
            mTimeLapseRL.setVisibility(View.GONE);
            // For parking-capable devices the driving-scene sensitivity is requested only if the
            // device has car service data; for other devices it is requested whenever a device is
            // present.
            if (deviceFeature.isSupportSettingCarParkingMonitor) {
                mParkingMonitoringSetting.setVisibility(View.VISIBLE);
                if (mDevice != null) {
                    if (mDevice.getCarServerData() != null) {
                        TGLog.d("CarEmergencySensitivity", "send GSENSOR_SCENE_DRIVING");
                        requestCarMovingSensitivity();
                    }
                }
            } else {
                mParkingMonitoringSetting.setVisibility(View.GONE);
                if (mDevice != null) {
                    requestCarMovingSensitivity();
                }
            }
            // PIR or AI-switch devices reuse the motion detection row, except in the new app flow,
            // which handles motion detection elsewhere.
            if ((deviceFeature.supportPIR || deviceFeature.supportAiSwitch) && !DeviceItemHelper.isSupportNewApp(mDevice, true)) {
                //PIR感应器
                mMotionDetectionRl.setVisibility(View.VISIBLE);
                byte[] data = new byte[1];
                camera.sendIOCtrl(TciCmd.TCI_CMD_GET_PIR, data);

            }
            if (deviceFeature.supportStatusLed) {
                mStatusLightRL.setVisibility(View.VISIBLE);
                byte[] data = new byte[1];
                camera.sendIOCtrl(TciCmd.TCI_CMD_GET_LED_STATUS, data);
            }

            if (deviceFeature.supportAlarmLight) {
                mAlarmLightRL.setVisibility(View.VISIBLE);
                byte[] data = new byte[1];
                camera.sendIOCtrl(1092, data);
            }

            if (deviceFeature.supportAiSwitch) {
                byte[] data = new byte[1];
                camera.sendIOCtrl(TciCmd.TCI_CMD_GET_AI, data);
            }

        }
        // Shown for any device with multi-connect support, even when deviceFeature is still null.
        if (DeviceItemHelper.isSupportMultiConnect(mDevice)) {
            mMultiConnect.setVisibility(View.VISIBLE);
        }

        applySharedIdentityVisibility();
    }

    /**
     * HTTP fallback for battery level. After one success it never runs again for this activity.
     * Only the map entry whose key equals the device uuid is applied: it is stored as
     * qoe_charging_low, for example 80_1_0, mirrored into the cache's batteryPower and then pushed
     * through updateSettings.
     */
    private void getBatteryDeviceInfo(@NonNull DeviceItem device) {
        if (mRequestBattery) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", device.uuid);
        TGHttp.getInstance()
                .getBattery(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<HashMap<String, BatteryBean>>() {
                    @Override
                    public void onSuccess(HashMap<String, BatteryBean> batteryMap) {
                        // The flag is set only inside onSuccess, so an error leaves later calls
                        // free to try again.
                        mRequestBattery = true;
                        if (batteryMap != null) {
                            for (Map.Entry<String, BatteryBean> entry : batteryMap.entrySet()) {
                                if (entry == null) {
                                    continue;
                                }
                                String key = entry.getKey();
                                BatteryBean bean = entry.getValue();
                                if (!StringUtils.equals(device.uuid, key)) {
                                    continue;
                                }
                                device.qoe = bean.qoe;
                                device.charging = bean.charging;
                                device.low_battery = bean.low_battery;
                                String batteryValue = device.qoe + "_" + device.charging + "_" + device.low_battery;
                                PreferenceUtil.setString(DeviceSettingsActivity.this, "device_battery_uuid_" + device.uuid, batteryValue);
                                TGLog.d("BatteryInfo", "=== item.uuid === " + device.uuid);
                                TGLog.d("item.qoe = " + device.qoe);
                                TGLog.d("item.charging = " + device.charging);
                                TGLog.d("item.low_battery = " + device.low_battery);
                                mDeviceSettingsInfo.batteryPower = bean.qoe;
                                break;
                            }
                            updateSettings();
                        }
                    }
                });
    }


    /**
     * Sends uuid "0" when there is no device. The AI guard section is shown only for devices that
     * are not shared and whose reply has display set; a null reply hides it.
     */
    public void deviceDetail() {
        String uuid = mDevice == null ? "0" : mDevice.uuid;

        HashMap<String, String> query = new HashMap<>();
        query.put("uuid", uuid);
        TGHttp.getInstance()
                .getAiGuardDisplay(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<GuardDisplayBean>() {
                    @Override
                    public void onSuccess(GuardDisplayBean content) {
                        TGLog.d(TAG, "content = " + content);
                        if (settingsGuard != null) {
                            boolean show = isShareDevice() ? false : showAiGuard(content);
                            findViewById(R.id.ai_settings).setVisibility(show ? View.VISIBLE : View.GONE);
                            settingsGuard.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    /**
     * Hidden for Chinese locales, lamps, and when the camera or device is missing; otherwise shown
     * only for 4G, Wi-Fi, solar or battery Wi-Fi devices, and only once the server lists at least
     * one speaker.
     */
    private boolean isShowSmartSpeakerItem() {
        if (camera == null || mDevice == null || LanguageUtils.isZh(this)) {
            return false;
        }

        if (DeviceHelper.isLamp(mDevice)) {
            return false;
        }

        return DeviceHelper.is4GDevice(mDevice)
                || DeviceHelper.isWifiDevice(mDevice)
                || DeviceHelper.isSolar(mDevice)
                || DeviceHelper.isBatteryWifiDevice(mDevice);
    }

    /**
     * Uses device id 0 when the cache is missing. The row is hidden for shared devices or an empty
     * speaker list, and also on a response error. Other errors are only logged, which leaves the
     * row as it was.
     */
    public void getSmartSpeakers() {
        long device_id = (mDeviceSettingsInfo == null) ? 0 : mDeviceSettingsInfo.deviceID;
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(device_id));

        TGHttp.getInstance()
                .smartSpeakers(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<SmartSpeakerBean>>() {

                    @Override
                    public void onSuccess(List<SmartSpeakerBean> speakers) {
                        findViewById(R.id.rl_settings_smart_speaker)
                                .setVisibility((isShareDevice()) || (speakers.isEmpty()) ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.d(TAG, "errorInfo = " + errorInfo);
                        findViewById(R.id.rl_settings_smart_speaker).setVisibility(View.GONE);
                    }

                    @Override
                    public void onOtherError(String errorMessage) {
                        TGLog.d(TAG, "error = " + errorMessage);
                    }
                });
    }

    /**
     * Binds every row first, because the helper calls that follow read and change many of them.
     * setViewVisibility calls getFeatureCmd, which needs the switch and text rows bound. The
     * shared-device rules run last so they win over the earlier passes.
     */
    @Override
    public void initView() {
        mSecondaryContainer = findViewById(R.id.secondaryContainer);
        mInstallGuide = findViewById(R.id.installGuide);
        mBatteryManage = findViewById(R.id.batteryManage);
        mVideoRecordManage = findViewById(R.id.videoRecordManage);

        customerToolbar = findViewById(R.id.ib_settings_customer_toolbar);
        mUserManagement = findViewById(R.id.rl_settings_user_management);
        mLockBellPwd = findViewById(R.id.rl_settings_lockbell_password);
        mDeviceInfoView = findViewById(R.id.settings_base_info);
        mDeleteDeviceBtn = findViewById(R.id.btn_settings_delete_device);
        mRebootBtn = findViewById(R.id.btn_settings_device_reboot);
        mMoreSettingBtn = findViewById(R.id.btn_more_settings);
        mTimeZoneRl = findViewById(R.id.rl_settings_time_zone);
        mCloudServiceRl = findViewById(R.id.rl_settings_cloud_service);
        mAiRL = findViewById(R.id.rl_settings_ai);
        mShareRl = findViewById(R.id.rl_settings_share);
        mSDCardStateRl = findViewById(R.id.rl_settings_sdcard_state);
        mAutoTraceRl = findViewById(R.id.rl_settings_auto_tracking);
        mMultiConnect = findViewById(R.id.multiConnect);
        mDoubleLightRl = findViewById(R.id.rl_settings_double_light);
        mCloudResolutionRl = findViewById(R.id.rl_settings_cloud_resolution);
        cryRL = findViewById(R.id.btn_settings_device_cry);
        mBuzzerRL = findViewById(R.id.rl_settings_buzzer);
        mPetVoice = findViewById(R.id.petVoiceSettings);
        mTemperatureHumidity = findViewById(R.id.rl_settings_temperature_humidity);
        mNotificationIntervalRl = findViewById(R.id.rl_settings_notification_settings);
        mMotionDetectionRl = findViewById(R.id.rl_settings_motion_detection);
        mSimServiceRL = findViewById(R.id.rl_settings_sim_service);
        mPlaySleep4GRL = findViewById(R.id.rl_settings_play_sleep_4g);
        advancedLayout = findViewById(R.id.settings_advanced);
        mSecuritySetting = findViewById(R.id.rl_settings_sensitivity);
        mParkingMonitoringSetting = findViewById(R.id.rl_settings_parking_monitoring);
        otherLayout = findViewById(R.id.settings_other);
        mPictureRl = findViewById(R.id.rl_settings_picture);
        mSimSettingRl = findViewById(R.id.rl_settings_sim_card);
        mCourtyardLightSettingRl = findViewById(R.id.rl_settings_courtyard_light);
        mAddCarSettingRl = findViewById(R.id.rl_settings_add_car);
        mFeedVoice = findViewById(R.id.rl_settings_feed_voice);
        mWifiHotspotRl = findViewById(R.id.rl_settings_wifi_hotspot);
        mElectricityRL = findViewById(R.id.rl_settings_electricity_quantity);
        mDoorLockCallSetting = findViewById(R.id.rl_settings_door_lock_call);
        mElectronicFenceSetting = findViewById(R.id.electronic_fence_setting);
        mEmergency = findViewById(R.id.emergency);
        settingsGuard = findViewById(R.id.settings_guard);
        mForeSightMenuView = findViewById(R.id.fore_sight_menu);

        mDoorLockCallSetting.setOnClickListener(this);
        settingsGuard.setOnClickListener(this);
        findViewById(R.id.cs_sitting_position_setting).setOnClickListener(this);
        findViewById(R.id.cs_ai_identification_box).setOnClickListener(this);
        findViewById(R.id.cs_turn_on_light_eye_protect).setOnClickListener(this);
        findViewById(R.id.cs_sitting_notification).setOnClickListener(this);
        mPetVoice.setOnClickListener(this);
        // The pet sound row depends only on the device item, so it is set once here.
        mPetVoice.setVisibility(DeviceItemHelper.isNeedShowPetSound(mDevice) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_settings_video).setOnClickListener(this);
        // Fills the header from the intent data; onResume and later replies refresh it through
        // setTextInfo and setDeviceState.
        mDeviceInfoView.setDeviceInfo(mDevice, mDeviceSettingsInfo);
        mCarServiceRL = findViewById(R.id.rl_settings_car_service);
        mCarServiceRL = findViewById(R.id.rl_settings_car_service);
        mElectricityRL.setVisibility(showBatteryItem() ? View.VISIBLE : View.GONE);
        mBatterySleepRL = findViewById(R.id.rl_settings_battery_sleep);
        mSecuritySetting.setOnClickListener(this);
        mSpeakerRL = findViewById(R.id.rl_settings_speaker);
        mWaterLevelMonitoring = findViewById(R.id.waterLevelMonitoring);
        mStatusLightRL = findViewById(R.id.rl_settings_status_light);
        mAlarmLightRL = findViewById(R.id.rl_settings_alarm_light);
        mDeviceBroadcast = findViewById(R.id.rl_settings_device_broadcast);
        mTimeLapseRL = findViewById(R.id.rl_settings_time_lapse_video_record);
        mCruiseRL = findViewById(R.id.rl_cruise_setting);
        findViewById(R.id.rl_settings_wechat).setVisibility(DeviceHelper.isSupportWechat(mDevice) ? View.VISIBLE : View.GONE);

        findViewById(R.id.reading_partner_ll).setVisibility(DeviceHelper.isReadCompanionDevice(mDevice) ? View.VISIBLE : View.GONE);

        // Listeners are attached before visibility is decided, so any row that becomes visible
        // later, for example after the 32805 reply, is already clickable.
        setViewListener();
        setViewVisibility();
        setDeviceState();
        setLampVisibility();
        hideLineView();
        setBuzzerName();
        setForeSightMenu();
        setElectronicFenceSettingView();
        setEmergencyVisibility();
        setupWaterLevelMonitoring();
        updateNotificationSettingVisibility();
        applySharedIdentityVisibility();
    }

    /**
     * Shown only when DeviceItemHelper reports water support for this device and feature set.
     */
    private void setupWaterLevelMonitoring() {
        if (DeviceItemHelper.isSupportWater(mDevice, deviceFeature)) {
            mWaterLevelMonitoring.setVisibility(View.VISIBLE);
        } else {
            mWaterLevelMonitoring.setVisibility(View.GONE);
        }
    }

    /**
     * Label priority: sound and light alarm, then bird feeder, then lamp, then the generic warning
     * voice.
     */
    private void setBuzzerName() {
        if (DeviceItemHelper.isSupportSoundLightAlarm(mDevice)) {
            mBuzzerRL.setName(com.welveto.custom.R.string.sound_light_alarm_title);
        } else if (DeviceHelper.isBirdFeeder(mDevice)) {
            mBuzzerRL.setName(com.welveto.custom.R.string.squirrel_repelling);
        } else if (DeviceHelper.isLamp(mDevice)) {
            mBuzzerRL.setName(com.welveto.custom.R.string.txt_lamp_setting_voice);
        } else {
            mBuzzerRL.setName(com.welveto.custom.R.string.txt_warning_voice);
        }
    }

    private boolean shouldForceShowSoundLightAlarmEntry() {
        return DeviceItemHelper.isSupportSoundLightAlarm(mDevice);
    }

    /**
     * Shared devices always hide the buzzer row. Sound and light alarm devices always show it to
     * owners, whatever is requested: asking for GONE on such a device still gives VISIBLE.
     */
    private void applyBuzzerVisibility(int visibility) {
        if (isShareDevice()) {
            mBuzzerRL.setVisibility(View.GONE);
            return;
        }
        mBuzzerRL.setVisibility(shouldForceShowSoundLightAlarmEntry() ? View.VISIBLE : visibility);
    }

    /**
     * Only called where deviceFeature is known to be non-null. Sound and light devices are shown
     * at once. Otherwise the row is shown for buzzer support, then hidden again for feed devices,
     * C19 devices and lamps outside simplified Chinese.
     */
    private void setBuzzerVisibility() {
        if (shouldForceShowSoundLightAlarmEntry()) {
            applyBuzzerVisibility(View.VISIBLE);
            return;
        }
        if (deviceFeature.supportBuzzer || DeviceItemHelper.isSupportSoundLightAlarm(mDevice)) {
            applyBuzzerVisibility(View.VISIBLE);
        } else {
            return;
        }
        if (DeviceItemHelper.isFeedDevice(mDevice)) {
            applyBuzzerVisibility(View.GONE);
        } else if (DeviceItemHelper.isC19Device(mDevice)) {
            applyBuzzerVisibility(View.GONE);
        } else if (DeviceHelper.isLamp(mDevice) && !LanguageUtils.isSimChinese(this)) {
            applyBuzzerVisibility(View.GONE);
        }
    }

    /**
     * Shown for multi-channel devices with location-in-picture on channel 2 or 3, or for three-way
     * devices with it on any of channels 2 to 4. A three-way device with only the channel 4 flag
     * shows the switch, while a device that passes only the multi-channel check with that flag
     * does not.
     */
    private void setForeSightMenu() {
        boolean supportChannel2 = deviceFeature != null && deviceFeature.supportLocInPic;
        boolean supportChannel3 = deviceFeature != null && deviceFeature.supportLocInPic2;
        boolean supportChannel4 = deviceFeature != null && deviceFeature.supportLocInPic3;
        boolean showForeSightConfig =
                (
                        DeviceHelper.supportMultiChannels(deviceFeature, mDevice) &&
                                (supportChannel2 || supportChannel3)
                )
                        ||
                        (
                                DeviceHelper.supportThreeWayChannels(deviceFeature, mDevice)
                                        && (supportChannel2 || supportChannel3 || supportChannel4)
                        );

        mForeSightMenuView.setVisibility(showForeSightConfig ? View.VISIBLE : View.GONE);
        // The checked state comes from the stored per-device value; the permission-aware listener
        // was already attached in setViewListener.
        mForeSightMenuView.setChecked(DeviceConfigManager.getConfigForeSightById(String.valueOf(mDevice.uuid)));
    }

    /**
     * Car devices only. This listener is separate from onClick, so it runs its own permission
     * check before opening the fence page.
     */
    private void setElectronicFenceSettingView() {
        mElectronicFenceSetting.setVisibility(DeviceHelper.isCar(mDevice) ? View.VISIBLE : View.GONE);
        mElectronicFenceSetting.setOnClickListener(v -> {
            if (!checkDeviceSettingPermission("electronic_fence")) {
                return;
            }
            TGBusiness.getCarModule().openElectricFence(this, mDevice);
        });
    }

    /**
     * This listener is not routed through onClick, so requiresDeviceSettingPermission is not
     * consulted; it opens the cloud service page with the emergency setting from the global
     * config.
     */
    private void setEmergencyVisibility() {
        mEmergency.setOnClickListener(v -> ActivityHelper.openCloudServicePage(this, mDevice, TGGlobalConfigHelper.getInstance().getEmergency()));
    }

    /**
     * Refreshes the texts from mDevice and the cache, so both must be set. Switch rows follow the
     * cached values only when the feature supports them. The advanced and other sections are then
     * hidden when they have at most one visible child, for example only their first child; shared
     * devices always lose the other section.
     */
    private void setTextInfo() {
        mDeviceInfoView.setDeviceName(camera != null ? camera.deviceName : mDevice.name);
        setAIText();
        setCloudServiceText();
        setCarServiceText();
        setCloudResolutionText();
        setSensitivityText(getResources());

        if (deviceFeature != null) {
            if (deviceFeature.supportDeviceBroadcast) {
                mDeviceBroadcast.setChecked(mDeviceSettingsInfo.deviceBroadcast == 1);
            }
            if (deviceFeature.supportStatusLed) {
                mStatusLightRL.setChecked(mDeviceSettingsInfo.ledStatusOn == 1);
            }
            if (deviceFeature.supportAlarmLight) {
                mAlarmLightRL.setChecked(mDeviceSettingsInfo.alarmLightOn == 1);
            }
        }

        if (getVisibleChildCount(advancedLayout) <= 1) {
            advancedLayout.setVisibility(View.GONE);
        } else {
            advancedLayout.setVisibility(View.VISIBLE);
        }
        if (isShareDevice()) {
            otherLayout.setVisibility(View.GONE);
        } else {
            if (getVisibleChildCount(otherLayout) <= 1) {
                otherLayout.setVisibility(View.GONE);
            } else {
                otherLayout.setVisibility(View.VISIBLE);
            }
        }

        updateNotificationSettingVisibility();
        applySharedIdentityVisibility();

    }

    /**
     * Counts direct children whose visibility is VISIBLE; a null or empty layout gives 0.
     */
    private int getVisibleChildCount(LinearLayout layout) {
        if (layout == null || layout.getChildCount() <= 0) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Hands the feature and cache to DeviceSettingHelper.updateSettings, then reapplies the shared
     * rules because settings changes can alter visibility.
     */
    private void updateSettings() {
        DeviceSettingHelper.updateSettings(deviceFeature, mDeviceSettingsInfo);
        applySharedIdentityVisibility();
        TGLog.d("ZoomView", "updateSettings.zoomPos: " + mDeviceSettingsInfo.zoomPos + "mDeviceSettingsInfo.zoomPos2: " + mDeviceSettingsInfo.zoomPos2);
    }

    /**
     * An id of 0 means the cache was never stored in ObjectBox, so there is no row to remove.
     */
    private void removeDeviceSetting() {
        if (mDevice != null) {
            final Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfo();
            if (mDeviceSettingsInfo != null && mDeviceSettingsInfo.id != 0) {
                box.remove(mDeviceSettingsInfo);
            }
        }
    }


    /**
     * Most keys have the current user id appended after the uuid, for example
     * pre_settings_signal_uuid_ + uuid + userId. The battery key written by getBatteryDeviceInfo
     * has no user id suffix.
     */
    private void removeDeviceInfo() {

        int userId = PreferenceUtil.getInt(this, "pre_user_id");

        if (mDevice != null) {
            PreferenceUtil.remove(this, "pre_settings_battery_uuid_" + mDevice.uuid + userId);
            PreferenceUtil.remove(this, "pre_settings_signal_uuid_" + mDevice.uuid + userId);
            PreferenceUtil.remove(this, "pre_settings_frame_rate_uuid_" + mDevice.uuid + userId);
            PreferenceUtil.remove(this, "device_battery_uuid_" + mDevice.uuid);
            PreferenceUtil.remove(this, "pre_settings_video_uuid_" + mDevice.uuid + userId);
            PreferenceUtil.remove(this, "pre_settings_bitrate_uuid_" + mDevice.uuid + userId);
        }

    }

    private void setViewListener() {
        findViewById(R.id.ib_settings_back_toolbar).setOnClickListener(this);
        findViewById(R.id.rl_settings_wechat).setOnClickListener(this);
        mInstallGuide.setOnClickListener(this);
        mVideoRecordManage.setOnClickListener(this);
        mBatteryManage.setOnClickListener(this);
        mElectricityRL.setOnClickListener(this);
        customerToolbar.setOnClickListener(this);
        findViewById(R.id.dot_view).setOnClickListener(this);
        mCruiseRL.setOnClickListener(this);
        mDeleteDeviceBtn.setOnClickListener(this);
        mParkingMonitoringSetting.setOnClickListener(this);
        mRebootBtn.setOnClickListener(this);
        mMoreSettingBtn.setOnClickListener(this);

        mTimeZoneRl.setOnClickListener(this);
        mCloudServiceRl.setOnClickListener(this);
        mAiRL.setOnClickListener(this);
        mShareRl.setOnClickListener(this);
        mSDCardStateRl.setOnClickListener(this);
        mAutoTraceRl.setOnClickListener(this);
        mMultiConnect.setOnClickListener(this);
        mDoubleLightRl.setOnClickListener(this);
        mCloudResolutionRl.setOnClickListener(this);
        mNotificationIntervalRl.setOnClickListener(this);
        mMotionDetectionRl.setOnClickListener(this);
        // Long presses give a second route to the sound and light pages; see
        // onMotionDetectionLongClick and onBuzzerLongClick.
        mMotionDetectionRl.setOnLongClickListener(this::onMotionDetectionLongClick);
        mTimeLapseRL.setOnClickListener(this);

        mSimServiceRL.setOnClickListener(this);
        mPlaySleep4GRL.setOnClickListener(this);
        mBuzzerRL.setOnClickListener(this);
        mBuzzerRL.setOnLongClickListener(this::onBuzzerLongClick);
        cryRL.setOnClickListener(this);
        mTemperatureHumidity.setOnClickListener(this);
        mPictureRl.setOnClickListener(this);
        mSimServiceRL.setOnClickListener(this);
        mCarServiceRL.setOnClickListener(this);
        mBatterySleepRL.setOnClickListener(this);
        mSpeakerRL.setOnClickListener(this);
        mUserManagement.setOnClickListener(this);
        mLockBellPwd.setOnClickListener(this);
        mSimSettingRl.setOnClickListener(this);
        mCourtyardLightSettingRl.setOnClickListener(this);
        mAddCarSettingRl.setOnClickListener(this);
        mFeedVoice.setOnClickListener(this);
        mWifiHotspotRl.setOnClickListener(this);
        findViewById(R.id.rl_settings_laboratory).setOnClickListener(this);
        findViewById(R.id.rl_settings_smart_speaker).setOnClickListener(this);
        bindForeSightPermissionListener();
        mWaterLevelMonitoring.setOnClickListener(this);
    }

    /**
     * Resets the service rows, then enables them by device type: 4G devices that are not cars,
     * then cars, then battery devices without 4G lose the sleep row. With no camera it stops after
     * the common rows, so lock bell handling, smart speakers, cruise and the install guide are
     * left as the layout set them.
     */
    private void setViewVisibility() {                                                                                                      // 设置界面相关控件的可见性
        mTimeZoneRl.setVisibility(View.GONE);
        mPlaySleep4GRL.setVisibility(View.GONE);
        mSimServiceRL.setVisibility(View.GONE);
        mCarServiceRL.setVisibility(View.GONE);
        mBatterySleepRL.setVisibility(View.GONE);
        showCustomerService();
        if (mDevice != null) {
            if (DeviceHelper.is4GDevice(mDevice) && !DeviceHelper.isCar(mDevice)) {
                // The SIM service row is hidden when the app is hosted by a third party.
                mSimServiceRL.setVisibility(TGSdk.getInstance().isThirdPartyApp() ? View.GONE : View.VISIBLE);
                mAiRL.setVisibility(View.GONE);
                mCloudServiceRl.setVisibility(View.GONE);
                mCloudResolutionRl.setVisibility(View.GONE);
                mPlaySleep4GRL.setVisibility(View.VISIBLE);
            } else if (DeviceHelper.isCar(mDevice)) {                                                                               // 车载设备设置界面相关控件的可见性初始化
                mSimServiceRL.setVisibility(View.GONE);
                mAiRL.setVisibility(View.GONE);
                mCloudServiceRl.setVisibility(View.GONE);
                mPlaySleep4GRL.setVisibility(DeviceHelper.is4GDevice(mDevice) ? View.VISIBLE : View.GONE);
                mCloudResolutionRl.setVisibility(View.GONE);
                mCarServiceRL.setVisibility(View.VISIBLE);
                // Marks the cache as a car, which later enables the sensitivity row and the
                // sensitivity text.
                if (mDeviceSettingsInfo != null)
                    mDeviceSettingsInfo.isCar = true;
            }                                                                                                                   // 非4G的电池设备隐藏play sleep 4G
            if (DeviceTypeHelper.isBatteryDevice(mDevice.device_type) && !DeviceHelper.is4GDevice(mDevice)) {
                mPlaySleep4GRL.setVisibility(View.GONE);
            }

            if (DeviceHelper.isPicLockBell(mDevice)) {
                mDeviceInfoView.hideFunction();
            }
            if (DeviceItemHelper.isSupportSimSwitch(mDevice)) {
                mSimSettingRl.setVisibility(View.VISIBLE);
            }
            if (DeviceItemHelper.isSupportCourtyardLight(mDevice)) {
                mCourtyardLightSettingRl.setVisibility(View.VISIBLE);
            }
            // The callback can run at once or after an HTTP reply. In both cases it reapplies the
            // shared rules, because it may show the row for a shared device only if the later
            // rules hide it again.
            isSupportAddCar(isSupport -> {
                mAddCarSettingRl.setVisibility((isSupport && !isShareDevice()) ? View.VISIBLE : View.GONE);
                applySharedIdentityVisibility();
            });

            if (DeviceItemHelper.isSupportApHotspotChangePwd(mDevice)) {
                mWifiHotspotRl.setVisibility(View.VISIBLE);
            }
            updateFeedVoiceVisibility();
        }
        // These rows start hidden and are shown by getFeatureCmd as the feature flags allow.
        mDoubleLightRl.setVisibility(View.GONE);
        mAutoTraceRl.setVisibility(View.GONE);
        mMultiConnect.setVisibility(View.GONE);
        applyBuzzerVisibility(View.GONE);
        cryRL.setVisibility(View.GONE);
        mMotionDetectionRl.setVisibility(View.GONE);
        // Sound and light alarm devices that are not lock bells show the buzzer and motion rows
        // even before the feature flags are read.
        if (DeviceItemHelper.isSupportSoundLightAlarm(mDevice) && !DeviceHelper.isLockBell(mDevice)) {
            applyBuzzerVisibility(View.VISIBLE);
            mMotionDetectionRl.setVisibility(View.VISIBLE);
        }
        if (camera == null) {
            return;
        }
        // Lock bells get a fixed layout: most camera rows are hidden, notifications and call
        // settings stay, and the share, user and password rows are shown only to owners.
        if (DeviceHelper.isLockBell(mDevice)) {                                                                 // 门铃
            mPlaySleep4GRL.setVisibility(View.GONE);                                                            //隐藏部分设置但是显示分享
            mBatterySleepRL.setVisibility(View.GONE);
            mSimServiceRL.setVisibility(View.GONE);
            mCloudServiceRl.setVisibility(View.GONE);
            mAiRL.setVisibility(View.GONE);
            mCarServiceRL.setVisibility(View.GONE);
            mShareRl.setVisibility(isShareDevice() ? View.GONE : View.VISIBLE);
            findViewById(R.id.rl_settings_video).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_double_light).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_sdcard_state).setVisibility(View.GONE);
            advancedLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_settings_time_lapse_video_record).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_motion_detection).setVisibility(View.GONE);
            applyBuzzerVisibility(View.GONE);
            findViewById(R.id.rl_settings_auto_tracking).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_temperature_humidity).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_speaker).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_parking_monitoring).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_sensitivity).setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
            findViewById(R.id.rl_settings_status_light).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_alarm_light).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_device_beep).setVisibility(View.GONE);
            findViewById(R.id.btn_settings_device_reboot).setVisibility(View.GONE);
            findViewById(R.id.btn_more_settings).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_time_zone).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_notification_settings).setVisibility(View.VISIBLE);
            mDoorLockCallSetting.setVisibility(DeviceHelper.disableCalls(mDevice) ? View.GONE : View.VISIBLE);
            mElectricityRL.setVisibility(showBatteryItem() ? View.VISIBLE : View.GONE);
            mUserManagement.setVisibility(isShareDevice() ? View.GONE : View.VISIBLE);
            mLockBellPwd.setVisibility(isShareDevice() ? View.GONE : View.VISIBLE);
            if (isShareDevice()) {
                mDeleteDeviceBtn.setText(com.welveto.custom.R.string.settings_exit_share);
                mDeleteDeviceBtn.setAllCaps(false);
            }
        } else {
            // Shared devices other than lock bells skip getFeatureCmd and the switch listeners, so
            // no get requests are sent for them from this pass.
            if (isShareDevice()) {
                applySharedIdentityVisibility();
            } else {
                if (mDeviceSettingsInfo != null && mDeviceSettingsInfo.isCar) {
                    mSecuritySetting.setVisibility(View.VISIBLE);
                } else {
                    mSecuritySetting.setVisibility(View.GONE);
                }
                // Local AP mode removes every row that needs the cloud, along with the header
                // functions and more settings.
                if (CameraHub.getInstance().isEnableLocalApConnect()) {
                    mCloudServiceRl.setVisibility(View.GONE);
                    mAiRL.setVisibility(View.GONE);
                    mShareRl.setVisibility(View.GONE);
                    mNotificationIntervalRl.setVisibility(View.GONE);
                    mCloudResolutionRl.setVisibility(View.GONE);
                    mCarServiceRL.setVisibility(View.GONE);
                    mDeviceInfoView.hideFunction();
                    mMoreSettingBtn.setVisibility(View.GONE);
                } else {
                    // Devices with storage service hide cloud resolution unless their type is sim.
                    if (mDevice.server_data != null && !TextUtils.equals(mDevice.device_type, "sim")) {
                        mCloudResolutionRl.setVisibility(View.GONE);
                    }
                }
                getFeatureCmd();
                // By the time this runs the switch has already toggled. Without permission it is
                // flipped back; with permission the new state is sent as 1 or 0, and the cache is
                // updated only when the type 1 reply for command 1058 reports result 0.
                mStatusLightRL.setSwitchOnClickListener(view -> {
                    if (!checkDeviceSettingPermission("status_light")) {
                        mStatusLightRL.setChecked(!mStatusLightRL.isChecked());
                        return;
                    }
                    if (mStatusLightRL.isChecked()) {
                        setLedCMD(1);
                    } else {
                        setLedCMD(0);
                    }
                });
                mAlarmLightRL.setSwitchOnClickListener(view -> {
                    if (!checkDeviceSettingPermission("alarm_light")) {
                        mAlarmLightRL.setChecked(!mAlarmLightRL.isChecked());
                        return;
                    }
                    if (mAlarmLightRL.isChecked()) {
                        setAlarmLightStateCMD(1);
                    } else {
                        setAlarmLightStateCMD(0);
                    }
                });
                mDeviceBroadcast.setSwitchOnClickListener(view -> {
                    if (!checkDeviceSettingPermission("device_broadcast")) {
                        mDeviceBroadcast.setChecked(!mDeviceBroadcast.isChecked());
                        return;
                    }
                    if (mDeviceBroadcast.isChecked()) {
                        setDeviceBroadcast(1);
                    } else {
                        setDeviceBroadcast(0);
                    }
                });

            }
        }
        // The call row is shown for lamps and door bells, then hidden again if calls are disabled.
        // setCallSettingState can still show it for other devices that have call ability.
        if (DeviceHelper.isLamp(mDevice)) {
            mDoorLockCallSetting.setVisibility(View.VISIBLE);
        }
        if (DeviceHelper.isDoorBell(mDevice)) {
            mDoorLockCallSetting.setVisibility(View.VISIBLE);
        }
        if (DeviceHelper.disableCalls(mDevice)) {
            mDoorLockCallSetting.setVisibility(View.GONE);
        }
        setCallSettingState();
        setScreenSettingState();

        // Passive door bells never show reboot or the SD card row.
        if (DeviceTypeHelper.isPassiveDoorBellDevice(mDevice.device_type)) {
            if (mRebootBtn != null) {
                mRebootBtn.setVisibility(View.GONE);
            }
            findViewById(R.id.rl_settings_sdcard_state).setVisibility(View.GONE);
        }
        // The SD card row is hidden for shared devices, passive door bells and devices without
        // media.
        mSDCardStateRl.setVisibility(isShareDevice() || DeviceHelper.isPassiveDoorBellDevice(mDevice) || DeviceFeatureHelper.isNoMedia(deviceFeature) ? View.GONE : View.VISIBLE);
        findViewById(R.id.rl_settings_video).setVisibility(DeviceHelper.isPassiveDoorBellDevice(mDevice) || DeviceFeatureHelper.isNoMedia(deviceFeature) ? View.GONE : View.VISIBLE);

        if (isShowSmartSpeakerItem()) {
            getSmartSpeakers();
        } else {
            findViewById(R.id.rl_settings_smart_speaker).setVisibility(View.GONE);
        }

        // Cruise needs both the capability and a live camera object.
        if (!DeviceFeatureHelper.isSupportCruise(deviceFeature) || camera == null) {
            mCruiseRL.setVisibility(View.GONE);
        } else {
            mCruiseRL.setVisibility(View.VISIBLE);
        }
        if (TGSdk.getInstance().isThirdPartyApp()) {
            mShareRl.setVisibility(View.GONE);
            mNotificationIntervalRl.setVisibility(View.GONE);
        }

        // Battery devices show the install guide, and devices in the new app flow show battery
        // management; either one makes the secondary container visible.
        boolean installGuideVisible = false;
        if (DeviceHelper.isBatteryDevice(mDevice)) {
            mInstallGuide.setVisibility(View.VISIBLE);
            installGuideVisible = true;
        }
        if (DeviceItemHelper.isSupportNewApp(mDevice, true)) {
            mBatteryManage.setVisibility(View.VISIBLE);
            installGuideVisible = true;
        }
        if (DeviceItemHelper.isSupportNewApp(mDevice, true) && !isShareDevice() && !DeviceItemHelper.noSdcard(mDevice)) {
            mVideoRecordManage.setVisibility(View.VISIBLE);
        }
        if (installGuideVisible) {
            mSecondaryContainer.setVisibility(View.VISIBLE);
        }
        // In the new app flow these functions are reached through the secondary rows, so the older
        // rows are hidden.
        if (DeviceItemHelper.isSupportNewApp(mDevice, true)) {
            findViewById(R.id.rl_settings_video).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_sdcard_state).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_motion_detection).setVisibility(View.GONE);
        }

        updateNotificationSettingVisibility();
        applySharedIdentityVisibility();

    }

    /**
     * Called again after feature flags change, in onResume and on the 32805 reply, because the
     * answer depends on deviceFeature.
     */
    private void updateFeedVoiceVisibility() {
        if (mFeedVoice == null) {
            return;
        }
        boolean isFeedVoice = DeviceItemHelper.isSupportFeedVoice(mDevice, deviceFeature);
        mFeedVoice.setVisibility(isFeedVoice ? View.VISIBLE : View.GONE);
    }

    /**
     * Only shows the call row, never hides it, except when calls are disabled; otherwise the
     * earlier visibility stays. It returns early when the feature or device is unknown.
     */
    private void setCallSettingState() {
        if (deviceFeature == null || mDevice == null) {
            return;
        }
        if (DeviceHelper.disableCalls(mDevice)) {
            mDoorLockCallSetting.setVisibility(View.GONE);
            return;
        }
        if (CallAbilityFactory.create(mDevice, deviceFeature).deviceCallEnable) {
            mDoorLockCallSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The screen duration row appears only when the device's call ability allows video play. The
     * dialog's choice is routed to sendScreenDurationByCmd.
     */
    private void setScreenSettingState() {
        if (deviceFeature == null || mDevice == null) {
            return;
        }

        View viewScreenSetting = findViewById(R.id.screenSetting);
        if (!CallAbilityFactory.create(mDevice, deviceFeature).videoPlayEnable) {
            return;
        }

        viewScreenSetting.setVisibility(View.VISIBLE);
        viewScreenSetting.setOnClickListener(v -> {
            if (!checkDeviceSettingPermission("screen_duration")) {
                return;
            }
            showScreenDurationDialogByCmd();
        });

        mScreenDurationCheckDialog.onDurationCheckedListener = duration -> sendScreenDurationByCmd(duration);
    }

    /**
     * The new app flow never shows the battery row. Otherwise the battery camera flag decides, and
     * parseServerDeviceFeature is tried first if no feature is loaded yet.
     */
    private boolean showBatteryItem() {
        boolean isNewApp = DeviceItemHelper.isSupportNewApp(mDevice, true);
        if (isNewApp) {
            return false;
        }
        if (deviceFeature != null) {
            return deviceFeature.isBatteryCam;
        }
        parseServerDeviceFeature();
        return deviceFeature != null && deviceFeature.isBatteryCam;
    }

    /**
     * Keeps a loaded feature untouched. Otherwise it derives one from the device item and hands it
     * to DeviceSettingHelper.updateSettings without a cache.
     */
    private void parseServerDeviceFeature() {                                                                               // 本地没有能力集时根据设备信息解析
        TGLog.i(TAG, "[parseServerDeviceFeature] deviceFeature = " + deviceFeature);
        TGLog.i(TAG, "[parseServerDeviceFeature] mDevice = " + mDevice);
        if (deviceFeature != null) {
            TGLog.i(TAG, "[parseServerDeviceFeature] skip.");
            return;
        }
        deviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(mDevice);
        DeviceSettingHelper.updateSettings(deviceFeature, null);
    }

    /**
     * Hides one service row by device type: car service for cars, SIM service for 4G devices,
     * cloud and AI for the rest. It also sets the SD card row, which the new app flow always
     * hides.
     */
    private void setDeviceState() {
        if (mDevice != null) {
            if (mDeviceInfoView != null) {
                mDeviceInfoView.setDeviceState(this);
            }
            if (DeviceHelper.isCar(mDevice)) {
                mCarServiceRL.setVisibility(View.GONE);
            } else if (DeviceHelper.is4GDevice(mDevice)) {
                if (mSimServiceRL != null) {
                    mSimServiceRL.setVisibility(View.GONE);
                }
            } else {
                if (mCloudServiceRl != null) {
                    mCloudServiceRl.setVisibility(View.GONE);
                }
                if (mAiRL != null) {
                    mAiRL.setVisibility(View.GONE);
                }
            }
            if (mSDCardStateRl != null) {
                mSDCardStateRl.setVisibility(isShareDevice() || DeviceHelper.isPassiveDoorBellDevice(mDevice) || DeviceFeatureHelper.isNoMedia(deviceFeature) || (DeviceItemHelper.isSupportNewApp(mDevice, true)) ? View.GONE : View.VISIBLE);
            }
        }
    }


    /**
     * Starts two repository queries whose callbacks are posted to the UI thread; a failed result
     * clears that part of the header by passing null.
     */
    private void fetchBatteryAndSignalInfo() {

        mBatteryInfoJob = mDeviceInfoRepositoryBridge.getBatteryInfo(mDevice.uuid, result -> {
            runOnUiThread(() -> {
                if (result instanceof Result.Success) {
                    BatteryStatusInfo battery = ((Result.Success<BatteryStatusInfo>) result).getData();
                    mDeviceInfoView.setDeviceBatteryInfo(battery);
                } else {
                    mDeviceInfoView.setDeviceBatteryInfo(null);
                }
            });
        });

        mSignalInfoJob = mDeviceInfoRepositoryBridge.getDeviceSignalLevel(mDevice.uuid, result -> {
            runOnUiThread(() -> {
                if (result instanceof Result.Success) {
                    DeviceSignalLevel level = ((Result.Success<DeviceSignalLevel>) result).getData();
                    mDeviceInfoView.setDeviceSignalInfo(level);
                } else {
                    mDeviceInfoView.setDeviceSignalInfo(null);
                }
            });
        });

    }

    /**
     * Does nothing for passive lock bells, without a camera, or without network. An expired 4G
     * device is not connected from here. If the link is already up, the requests go out at once;
     * otherwise receiveUpdateConnectStates sends them when the connection reports success.
     */
    private void connectAndCmd() {                                                                                                      // 建立连接初始化
        if (DeviceHelper.isPassiveLockBell(mDevice)) {
            return;
        }
        if (camera == null) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            return;
        }

        if (!DeviceHelper.is4GExpired(mDevice) && !camera.isConnected()) {
            startrreadui();
            camera.connect();
        }
        if (camera.isConnected()) {
            startrreadui();
            sendCmd();
        }
    }

    /**
     * Looks up work orders for this device and copies the order link, id, unread count and badge
     * flag into mDevice before refreshing the toolbar button.
     */
    private void getWorkOrder() {
        String uuids = getIds();
        if (StringUtils.isEmpty(uuids)) {
            return;
        }

        WorkOrderHelper.getWorkOrder(uuids, beanMap -> {
            if (beanMap != null) {
                for (Map.Entry<String, WorkOrderBean> entry : beanMap.entrySet()) {
                    if (entry != null) {
                        String key = entry.getKey();
                        WorkOrderBean bean = entry.getValue();
                        if (StringUtils.equalsIgnoreCase(key, mDevice.uuid)) {
                            mDevice.orderUrl = bean.url;
                            mDevice.orderId = bean.id;
                            mDevice.unReadCount = bean.count;
                            mDevice.showUnRead = bean.enabled;

                            showCustomerService();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the device uuid, or the cache uuid when that is empty. A one-element list joined with
     * commas is just that uuid, so abc gives abc.
     */
    private String getIds() {
        String uuids = mDevice == null ? "" : mDevice.uuid;
        if (StringUtils.isEmpty(uuids)) {
            uuids = mDeviceSettingsInfo == null ? "" : mDeviceSettingsInfo.uuid;
        }
        if (StringUtils.isEmpty(uuids)) {
            return "";
        }

        List<String> list = new ArrayList<>();
        list.add(uuids);

        return StringUtils.join(list, ",");
    }

    /**
     * The toolbar button follows DeviceHelper.showCustomerServer; the badge is shown only when the
     * unread count is above zero.
     */
    private void showCustomerService() {
        DotTextView imageBtnTips = findViewById(R.id.dot_view);
        if (customerToolbar == null) {
            customerToolbar = findViewById(R.id.ib_settings_customer_toolbar);
        }
        if (DeviceHelper.showCustomerServer(mDevice)) {
            customerToolbar.setVisibility(View.VISIBLE);
            int count = DeviceHelper.getCustomerMessageCount(mDevice);
            imageBtnTips.setTipsCount(count);
            imageBtnTips.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else {
            customerToolbar.setVisibility(View.GONE);
            imageBtnTips.setVisibility(View.GONE);
        }
    }

    /**
     * Also registers the app status listener. A broadcast cache replaces the current one but keeps
     * the stored id, so later ObjectBox removes and writes still target the same row. A broadcast
     * device item replaces mDevice and resets the on/off status from it.
     */
    private void registerReceiver() {
        AppStatusObserver.getInstance().registerListener(mAppStatusChangeListener);
        receiver = DeviceSettingHelper.registerReceiver(this, (context, intent) -> {
            String action = intent.getAction();
            if (ACTION_DEVICE_SETTINGS.equals(action)) {
                DeviceSettingsInfo info = intent.getParcelableExtra(EXT_DEVICE_INFO);
                if (info != null) {
                    info.id = mDeviceSettingsInfo.id;
                    mDeviceSettingsInfo = info;
                    updateSettings();
                }
                DeviceItem deviceInfo = intent.getParcelableExtra("ext_device_info");
                if (deviceInfo != null) {
                    mDevice = deviceInfo;
                    mDeviceSettingsInfo.deviceStatus = deviceInfo.is_open;
                }
            }
        });
    }

    /**
     * App status 2 disconnects the camera for battery devices; other statuses and devices are
     * ignored.
     */
    private final AppStatusChangeListener mAppStatusChangeListener = (activity, lastStatus, status) -> {

        if (status == 2 && DeviceHelper.isBatteryDevice(mDevice)) {
            if (camera != null) {
                camera.disconnect();
            }
        }

    };

    /**
     * Opens the battery usage page from the global config URL with the settings cache attached
     * under EXT_DEVICE_INFO.
     */
    private void openElectricity() {
        Intent intent = new Intent();
        intent.putExtra(EXT_DEVICE_INFO, mDeviceSettingsInfo);
        String url = TGGlobalConfigHelper.getInstance().getDevice_battery_usage_stats();
        UriUtil.openServePlayImpl(this, intent, url, "", 0);
    }

    /**
     * The request sent with the device info request content always goes out. The other reads need
     * setting permission, and some also need a cache. getFeatureCmd is moved onto the UI thread
     * because this method is also called from the connection callback. Battery devices are told
     * they entered setup, which onStop undoes.
     */
    private void sendCmd() {                                                                                                            // 获取扩展能力集与信息集指令
        if (camera == null) {
            return;
        }
        byte[] devInfoData = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
        camera.sendIOCtrl(816, devInfoData);
        if (DevicePermissionManager.canDeviceSetting(mDevice)) {
            if (mDeviceSettingsInfo != null) {
                camera.sendIOCtrl(882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
                camera.sendIOCtrl(802, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0));
                camera.sendIOCtrl(866, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
                camera.sendIOCtrl(32806, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
                runOnUiThread(this::getFeatureCmd);
            }
            DeviceInteraction.create(camera).getFeatureList();
            camera.sendIOCtrl(TciCmd.TCI_CMD_GETRECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0));
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_MAX_AWAKE_TIME, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0));
            if (DeviceHelper.isBatteryDevice(mDevice)) {
                camera.getBatteryStatusCMD();
            }
            // The lamp watermark is requested only while the encoding is still unknown.
            if (DeviceHelper.isLamp(mDevice) && eCharEncoding == -1) {
                CameraHelper.getWaterMask(camera);
            }
        }
        if (DeviceHelper.isBatteryDevice(mDevice)) {
            camera.setEnterSetupCMD();
        }
    }

    /**
     * Returns 1000 with the stored cruise data when cruise is supported, a camera exists and the
     * user has permission; otherwise RESULT_OK. Either way the current device item is attached.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("ext_device_info", mDevice);
        if (mDevice != null)
            TGLog.d(TAG, "ispen" + mDevice.is_open);
        if (cruiseData != null && DeviceFeatureHelper.isSupportCruise(deviceFeature) && camera != null && DevicePermissionManager.canDeviceSetting(mDevice)) {
            cruiseData.putExtra("ext_device_info", mDevice);
            setResult(1000, cruiseData);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * All page jumps share the current cache, device and channel, so the cache must be current
     * when a row is tapped.
     */
    private void doJump(int requestCode, String title) {
        DeviceSettingHelper.doJump(this, requestCode, mDeviceSettingsInfo, mDevice, title, mChannel);
    }

    /**
     * An outdoor security service answers true at once. An AI scene service is checked over HTTP
     * and counts only when the scene key is car_care. Errors and any other device answer false.
     */
    private void isSupportAddCar(OnResultCallback callback) {
        if (DeviceItemHelper.hasOutdoorSecurityService(mDevice)) {
            callback.onResult(true);
        } else {
            if (DeviceItemHelper.hasAiSceneService(mDevice)) {
                HashMap<String, String> query = new HashMap<>();
                query.put("uuid", mDevice.uuid);

                TGHttp.getInstance()
                        .getAiSceneInfo(query)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ClientObserver<AiSceneInfoBean>() {
                            @Override
                            public void onSuccess(AiSceneInfoBean response) {
                                final boolean isCarCare = response != null ? "car_care".equals(response.getSceneKey()) : false;
                                callback.onResult(isCarCare);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                callback.onResult(false);
                            }
                        });
            } else {
                callback.onResult(false);
            }
        }
    }

    /**
     * A null reply counts as not displayed.
     */
    private boolean showAiGuard(GuardDisplayBean content) {
        return content != null && content.display;
    }

    /**
     * Returns true to consume the press when blocked or when it opens the detection page. For
     * sound and light devices it returns false, so the normal click follows, and that click
     * already leads to the same page.
     */
    private boolean onMotionDetectionLongClick(View v) {
        if (!checkDeviceSettingPermission("motion_detection_debug")) {
            return true;
        }
        if (!DeviceItemHelper.isSupportSoundLightAlarm(mDevice)) {
            doJump(SOUND_LIGHT_DETECTION_SETTINGS_ACTIVITY, getString(com.welveto.custom.R.string.settings_motion_detection));
            return true;
        }
        return false;
    }

    /**
     * Same pattern for the buzzer: other devices reach the sound and light alarm page by long
     * press, while sound and light devices fall through to the normal click.
     */
    private boolean onBuzzerLongClick(View v) {
        if (!checkDeviceSettingPermission("buzzer_debug")) {
            return true;
        }
        if (!DeviceItemHelper.isSupportSoundLightAlarm(mDevice)) {
            doJump(SOUND_LIGHT_ALARM_ACTIVITY, getString(com.welveto.custom.R.string.sound_light_alarm_title));
            return true;
        }
        return false;
    }


    /**
     * Removes all pending handler posts, so the read timeout and the delayed reboot exit cannot
     * run after destruction. The battery jobs are cancelled under the same battery-device check
     * that started them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceSettingHelper.unregisterReceiver(this, receiver);
        handler.removeCallbacksAndMessages(null);
        AppStatusObserver.getInstance().unregisterListener(mAppStatusChangeListener);
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }

        if (DeviceHelper.isBatteryDevice(mDevice)) {
            if (mSignalInfoJob != null) {
                mSignalInfoJob.cancel(null);
            }
            if (mBatteryInfoJob != null) {
                mBatteryInfoJob.cancel(null);
            }
        }

        if (mFetchWaterLevelMonitoringJob != null) {
            mFetchWaterLevelMonitoringJob.cancel(null);
        }

    }

    /**
     * Only logs; the new intent's extras are not read, so the page keeps the device it was created
     * with.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TGLog.i(TAG, "onNewIntent");
    }

    /**
     * Recreates the page first if the developer share switch changed. It then reloads the feature
     * flags and, for an online device, reruns getFeatureCmd, showing the loading dialog once when
     * the flags are still unknown. The listener is registered again here, which balances the
     * removal before the reboot page.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (forceDeviceShareEntry != DevToolsActivity.isForceDeviceShareEntryEnabled(this)) {
            recreate();
            return;
        }
        if (camera != null && !DeviceHelper.isPassiveLockBell(mDevice)) {
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(camera.uid);
            parseServerDeviceFeature();
            updateFeedVoiceVisibility();
            if (deviceFeature != null) {
                TGLog.d(TAG, "supportTemper = " + deviceFeature.supportTemper);
                TGLog.d(TAG, "supportHumidity = " + deviceFeature.supportHumidity);
            }
            if (mDevice.is_online == 1) {
                if (deviceFeature == null && !hasLoadData && NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                    showLoading();
                    startrreadui();
                    hasLoadData = true;
                }
                getFeatureCmd();
            } else {
                showToast(com.welveto.custom.R.string.live_offline);
            }
            camera.registerICameraListener(this);
        }
        updateInfo();

        // Launches with origin 7 never show the delete button.
        if (origin == 7) {
            mDeleteDeviceBtn.setVisibility(View.GONE);
        }
        setTextInfo();

        TGLog.d(TAG, "onResume == mDeviceSettingsInfo.deviceStatus = ");
        setDeviceState();

        applySharedIdentityVisibility();
        Log.d(
                "DevicePermission",
                TAG + " [resume-visibility] uuid=" + (mDevice == null ? "" : mDevice.uuid)
                        + ", canSetting=" + DevicePermissionManager.canDeviceSetting(mDevice)
                        + ", baseVisible=" + (findViewById(R.id.settings_base).getVisibility() == View.VISIBLE)
                        + ", advancedVisible=" + (advancedLayout != null && advancedLayout.getVisibility() == View.VISIBLE)
                        + ", otherVisible=" + (otherLayout != null && otherLayout.getVisibility() == View.VISIBLE)
        );

        // This assignment runs after the shared rules and also needs a camera, so a shared device
        // without a camera shows no tip.
        findViewById(R.id.rl_settings_share_user_tip).setVisibility(camera != null && isShareDevice() ? View.VISIBLE : View.GONE);
        // The password state, work orders and AI guard display are fetched again on every resume.
        getBindParams();
        getWorkOrder();
        deviceDetail();
    }

    /**
     * 门锁类设备显示门铃密码的设置状态
     */
    private void getBindParams() {
        // Lock devices with a password show the set text in the content color; all others show the
        // not-set text in the no-call color.
        if (DeviceHelper.isSetLockPWD(mDevice)) {
            setLockBellPwdState();
        } else {
            if (mLockBellPwd != null) {
                mLockBellPwd.setContent(com.welveto.custom.R.string.device_function_no_setting);
                mLockBellPwd.setContentTextColor(ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.lock_dell_no_call_color));
            }
        }
    }

    /**
     * 门铃密码设置
     */
    private void setLockBellPwdState() {
        mLockBellPwd.setContent(com.welveto.custom.R.string.device_function_setting);
        mLockBellPwd.setContentTextColor(ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.camera_content_new_bg));
    }

    /**
     * Copies the identity fields from the device item into the cache; online is true only when
     * is_online equals 1.
     */
    private void updateInfo() {
        if (mDevice != null && mDeviceSettingsInfo != null) {
            mDeviceSettingsInfo.deviceID = mDevice.id;
            mDeviceSettingsInfo.uuid = mDevice.uuid;
            mDeviceSettingsInfo.online = mDevice.is_online == 1;
            mDeviceSettingsInfo.firmware_id = mDevice.firmware_id;
            mDeviceSettingsInfo.timezone = mDevice.timezone;
        }
    }


    /**
     * Without storage service, or for devices with no-SD-card service, the text shows the purchase
     * state: extended use if bought, otherwise a free trial, or activate when purchase info is
     * missing. With a service, save days and mode are formatted, for example 7 days with INCIDENT
     * uses the alarm label; any other non-empty mode uses whole day; an empty mode leaves the text
     * unchanged.
     */
    private void setCloudServiceText() {
        if (mDevice.server_data == null || DeviceItemHelper.isNoSDCardServer(mDevice)) {
            if (mDevice.server_bought != null) {
                if (mDevice.server_bought.server == 1)
                    mCloudServiceRl.setContent(com.welveto.custom.R.string.extended_use);
                else
                    mCloudServiceRl.setContent(com.welveto.custom.R.string.try_it_for_free);
            } else {
                mCloudServiceRl.setContent(com.welveto.custom.R.string.text_activate_now);
            }
        } else {
            int save_days = mDevice.server_data.save_days;
            String mode = mDevice.server_data.recording_mode;
            if (!TextUtils.isEmpty(mode)) {
                String mode_tat = TextUtils.equals(mode, "INCIDENT") ? getResources().getString(com.welveto.custom.R.string.alarm) : getResources().getString(com.welveto.custom.R.string.whole_day);
                mCloudServiceRl.setContent(String.format(getResources().getString(com.welveto.custom.R.string.cloud_service_remind), save_days, mode_tat));
            }
        }
    }

    /**
     * AI服务状态文字
     */
    private void setAIText() {

        // Active AI service data wins, then the purchase flag chooses between extended use and a
        // free trial; with neither, it asks to activate.
        int visiable = com.welveto.custom.R.string.text_activate_now;
        if (mDevice.ai_server_data != null) {
            visiable = com.welveto.custom.R.string.in_normal_use;
        } else if (mDevice.server_bought != null) {
            visiable = mDevice.server_bought.ai_server == 1 ? com.welveto.custom.R.string.extended_use : com.welveto.custom.R.string.try_it_for_free;
        }

        mAiRL.setContent(visiable);

    }

    /**
     * Car service data shows its level, and an unknown or empty level stays basic. Without data,
     * the purchase flag chooses extended use or expired, and with no purchase info it asks to
     * activate.
     */
    private void setCarServiceText() {
        int carServiceVisiable = com.welveto.custom.R.string.car_service_basic;
        if (mDevice.car_server_data != null) {
            String level = mDevice.car_server_data.level;
            if (!TextUtils.isEmpty(level)) {
                if (TextUtils.equals(level, "professional")) {
                    carServiceVisiable = com.welveto.custom.R.string.car_service_professional;
                } else if (TextUtils.equals(level, "standard")) {
                    carServiceVisiable = com.welveto.custom.R.string.car_service_standard;
                }
            }
        } else if (mDevice.server_bought != null) {
            carServiceVisiable = mDevice.server_bought.car_server == 1 ? com.welveto.custom.R.string.extended_use : com.welveto.custom.R.string.service_expired;
        } else {
            carServiceVisiable = com.welveto.custom.R.string.text_activate_now;
        }
        mCarServiceRL.setContent(carServiceVisiable);
    }

    /**
     * Without an explicit permission record the row keeps whatever earlier passes set. With a
     * record, the row and the advanced section are always shown; canAlarmPush is only logged.
     */
    private void updateNotificationSettingVisibility() {
        if (mNotificationIntervalRl == null) {
            return;
        }
        if (!DevicePermissionManager.hasExplicitPermissionRecord(mDevice)) {
            Log.d(
                    "DevicePermission",
                    TAG + " notificationSetting preserve-legacy uuid=" + (mDevice == null ? "" : mDevice.uuid)
                            + ", visible=" + (mNotificationIntervalRl.getVisibility() == View.VISIBLE)
            );
            applySharedIdentityVisibility();
            return;
        }
        boolean canAlarmPush = DevicePermissionManager.canAlarmPush(mDevice);
        mNotificationIntervalRl.setVisibility(View.VISIBLE);
        if (advancedLayout != null) {
            advancedLayout.setVisibility(View.VISIBLE);
        }
        Log.d(
                "DevicePermission",
                TAG + " notificationSetting uuid=" + (mDevice == null ? "" : mDevice.uuid)
                        + ", canSetting=" + DevicePermissionManager.canDeviceSetting(mDevice)
                        + ", canAlarmPush=" + canAlarmPush
                        + ", advancedVisible=" + (advancedLayout != null && advancedLayout.getVisibility() == View.VISIBLE)
        );
        applySharedIdentityVisibility();
    }

    /**
     * Lamps start with the picture row hidden and show it only when rotation is supported. A
     * connected lamp without rotation resets the encoding to -1, so sendCmd asks for the watermark
     * and the 887 reply decides through showWaterMarkSetting. Multi-channel devices always show
     * the row, and simple feed devices always hide it.
     */
    private void setLampVisibility() {
        if (DeviceHelper.isLamp(mDevice)) {
            cryRL.setVisibility(View.GONE);
            mPictureRl.setVisibility(View.GONE);
            if (hasRotate()) {
                mPictureRl.setVisibility(View.VISIBLE);
            } else {
                if (camera != null && camera.isConnected()) {                                                                       // 已连接时先隐藏画面设置
                    mPictureRl.setVisibility(View.GONE);
                    eCharEncoding = -1;
                }
            }
            if (!LanguageUtils.isSimChinese(this))
                applyBuzzerVisibility(View.GONE);
        }
        boolean multiChannel = DeviceHelper.supportMultiChannels(deviceFeature, mDevice);
        if (multiChannel) {
            mPictureRl.setVisibility(View.VISIBLE);
        }
        if (DeviceItemHelper.isSimpleFeedDevice(mDevice)) {
            mPictureRl.setVisibility(View.GONE);
        }

    }

    /**
     * An empty rotateVideo counts as supported, and any value other than no, in any case, also
     * counts. NO gives false and 180 gives true.
     */
    private boolean hasRotate() {
        if (deviceFeature == null) return false;
        if (StringUtils.isEmpty(deviceFeature.rotateVideo)) {
            return true;
        }
        return !StringUtils.equalsIgnoreCase("no", deviceFeature.rotateVideo);
    }

    /**
     * Shows the picture row for a displayable watermark or multi-channel support, never for simple
     * feed devices.
     */
    private void showWaterMarkSetting() {
        boolean show = (showWatermark() || DeviceHelper.supportMultiChannels(deviceFeature, mDevice))
                && !DeviceItemHelper.isSimpleFeedDevice(mDevice);
        TGLog.d("show ====== " + show);
        mPictureRl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 根据设备返回的字符编码和当前语言判断是否显示水印设置
    private boolean showWatermark() {
        // Maps the reported encoding to visibility. 1 always shows. 2 or 3 show for zh-cn or any
        // en language. 0 shows only for en languages. -1, other values and an empty language hide.
        // For example, 2 with zh-tw is hidden and 0 with en-US is shown.
        if (eCharEncoding == -1) {
            return false;
        }
        if (eCharEncoding == 1) {
            return true;
        }
        if (eCharEncoding == 2 || eCharEncoding == 3) {
            String language = LanguageUtils.getLanguage(getBaseContext());
            if (StringUtils.isEmpty(language)) {
                return false;
            }
            return language.equalsIgnoreCase("zh-cn") || language.startsWith("en");
        }
        if (eCharEncoding == 0) {
            String language = LanguageUtils.getLanguage(getBaseContext());
            if (StringUtils.isEmpty(language)) {
                return false;
            }
            return language.startsWith("en");
        }
        return false;
    }


    /**
     * 查询设备的服务信息
     */
    private void getServiceInfo() {
        // Needs a cache, since that is how callers know the device was loaded. On success, the
        // uuid's entry replaces the service data on mDevice, and the purchase booleans become 1 or
        // 0, creating ServiceBought if needed. The texts and service rows are then refreshed.
        if (mDeviceSettingsInfo == null)
            return;

        ServiceInfoHelper.getServiceInfo(mDevice.uuid, new ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                String result = "errorCode = " + errorCode + " , errorInfo = " + errorInfo;
                TGLog.i(TAG, "[query][onResponseError] " + result);
            }

            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> resp) {
                TGLog.i(TAG, "[query][onSuccess] resp = " + resp);
                if (resp != null) {
                    DeviceServiceStatusBean bean = resp.get(mDevice.uuid);
                    if (bean != null) {
                        mDevice.server_data = bean.storage;
                        mDevice.sim_server_data = bean.sim;
                        mDevice.car_server_data = bean.car;
                        mDevice.ai_server_data = bean.ai;
                        mDevice.deviceCameraClawTypeValue = bean.deviceCameraClawTypeValue;
                        mDevice.foreignServiceHook = bean.foreign_service_hook;
                        if (mDevice.server_bought == null) {
                            mDevice.server_bought = new ServiceBought();
                        }
                        mDevice.server_bought.ai_server = bean.bought.ai ? 1 : 0;
                        mDevice.server_bought.car_server = bean.bought.car ? 1 : 0;
                        mDevice.server_bought.sim_server = bean.bought.sim ? 1 : 0;
                        mDevice.server_bought.server = bean.bought.storage ? 1 : 0;
                        setTextInfo();
                        setDeviceState();
                        applySharedIdentityVisibility();
                    }
                }
            }
        });


    }

    private void setCloudResolutionText() {
        // Resolution 0 uses QualityUIHelper with argument 1 and resolution 1 uses argument 5 when
        // the feature lists resolutions; otherwise fixed labels are used. Any other value shows an
        // empty string.
        String format = "";
        if (mDeviceSettingsInfo.cloudResolution == 0) {
            if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
                format = QualityUIHelper.getQualityType(deviceFeature, 1);
            } else {
                format = getString(com.welveto.custom.R.string.high_definition);
            }
        } else if (mDeviceSettingsInfo.cloudResolution == 1) {
            if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
                format = QualityUIHelper.getQualityType(deviceFeature, 5);
            } else {
                format = getString(com.welveto.custom.R.string.normal_definition);
            }
        }
        mCloudResolutionRl.setContent(format);
    }

    /**
     * Text appears only for cars with a level of 0 or more, mapped 0 to 3 as close, low, mid and
     * high; for example 2 gives mid. A negative or larger level shows nothing.
     */
    private void setSensitivityText(Resources resources) {
        TGLog.d("EmergencySensitivityActivity", "mDeviceSettingsInfo.sensitivityLevel = " + mDeviceSettingsInfo.sensitivityLevel +
                ", mDeviceSettingsInfo.isCar = " + mDeviceSettingsInfo.isCar);
        String level = "";
        if (mDeviceSettingsInfo.isCar && mDeviceSettingsInfo.sensitivityLevel >= 0) {
            if (mDeviceSettingsInfo.sensitivityLevel == 0) {
                level = resources.getString(com.welveto.custom.R.string.settings_sensitivity_close);
            } else if (mDeviceSettingsInfo.sensitivityLevel == 1) {
                level = resources.getString(com.welveto.custom.R.string.settings_sensitivity_low);
            } else if (mDeviceSettingsInfo.sensitivityLevel == 2) {
                level = resources.getString(com.welveto.custom.R.string.settings_sensitivity_mid);
            } else if (mDeviceSettingsInfo.sensitivityLevel == 3) {
                level = resources.getString(com.welveto.custom.R.string.settings_sensitivity_high);
            }
        }
        mSecuritySetting.setContent(level);
    }

    /**
     * The sheet opens on the cached level. Its dialog callback asks the device for the
     * driving-scene level again, and a selection sends the new level for scene 0. The 1077 reply
     * stores it when the scene is 0.
     */
    private void onCarMovingSensitiveClicked() {
        if (mDeviceSettingsInfo != null) {
            BottomRadioSheetDialogHelper.showCollisionSensingSettings(this, mDeviceSettingsInfo.sensitivityLevel,
                    dialog -> requestCarMovingSensitivity(),
                    (level, name) -> {
                        if (camera != null) {
                            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_GSENSOR, TciCmdGsensor.parseRespContent(level, 0));
                        }
                    },
                    getString(com.welveto.custom.R.string.settings_device_more_sensitive_more_event_moving));
        }
    }

    /**
     * Parking counterpart using scene 1 for both the get and the set; the 1077 reply stores it
     * only for devices with the parking monitor capability.
     */
    private void onCarParkingSensitiveClicked() {
        if (mDeviceSettingsInfo != null) {
            BottomRadioSheetDialogHelper.showCollisionSensingSettings(this, mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel,
                    dialog -> {
                        if (mDevice != null && camera != null) {
                            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_GSENSOR, TciCmdGsensor.parseReqContent(1));
                        }
                    },
                    (level, name) -> {
                        if (camera != null) {
                            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_GSENSOR, TciCmdGsensor.parseRespContent(level, 1));
                        }
                    },
                    getString(com.welveto.custom.R.string.settings_device_more_sensitive_more_event_parking));
        }
    }

    /**
     * Needs both a device and a camera, and asks for scene 0; the reply is handled under 1077.
     */
    private void requestCarMovingSensitivity() {
        if (mDevice != null && camera != null) {
            TGLog.d("CarEmergencySensitivity", "requestCarMovingSensitivity: send GSENSOR_SCENE_DRIVING");
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_GSENSOR, TciCmdGsensor.parseReqContent(0));
        }
    }

    /**
     * Starts the read timeout before sending, so the loading state clears when any reply arrives
     * or after 15 seconds.
     */
    private void setLedCMD(int status) {
        if (camera != null) {
            startrreadui();
            camera.setLedStatusCMD(status);
        }
    }

    private void setAlarmLightStateCMD(int status) {
        if (camera != null) {
            startrreadui();
            camera.setAlarmLightStateCMD(status);
        }
    }

    /**
     * Starts the read timeout and hands the camera and status to CameraHelper; the cache changes
     * only on a successful type 1 reply for command 856.
     */
    private void setDeviceBroadcast(int status) {
        startrreadui();
        CameraHelper.setDeviceBroadcast(camera, status);
    }

    /**
     * Lets isSupportAddCar answer either at once or after its HTTP reply.
     */
    public interface OnResultCallback {
        void onResult(boolean value);
    }

    // 开始读取，超时后隐藏加载框
    private void startrreadui() {
        // Does not show the loading dialog itself; it only arms the timeout. Each call posts the
        // runnable again, and handler.removeCallbacks in completeread removes every pending copy.
        mIsReadSuccess = false;
        handler.postDelayed(timeRunnable, 15000);
    }

    private void completeread() {
        // Called for every reply except the reboot reply, so any answer counts as proof the device
        // is responding.
        mIsReadSuccess = true;
        hideLoading();
        handler.removeCallbacks(timeRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs only when the activity is finishing, and not for origin 1, so the device leaves
        // setup state once per visit.
        if (origin != 1 && isFinishing()) {
            DeviceHelper.setLeaveSetupCMD(camera, mDevice);
        }
    }

    private void rebootCompleted() {
        Intent intent = new Intent();
        // Local AP sessions return to the local list unless the origin is 7; all other paths turn
        // local AP mode off and open the device list. CLEAR_TOP with NEW_TASK drops the pages
        // above it.
        if (CameraHub.getInstance().isEnableLocalApConnect() && origin != 7) {
            intent.setClass(this, LocalDeviceListActivtiy.class);
        } else {
            CameraHub.getInstance().setEnableLocalApConnect(false);
            TGLog.i(TAG, "setEnableLocalApConnect  false  rebootCompeted  ");
            intent.setClass(this, DeviceListActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void receiveUpdateConnectStates(int state) {                                                                                 // 断开连接恢复状态
        // Connection changes are ignored while the phone has no network.
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) return;
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            // On connect, the feature list and the full request set are sent, which covers the
            // case where connectAndCmd found the link down.
            if (camera != null) {
                DeviceInteraction.create(camera).getFeatureList();
                sendCmd();
            }
        } else if (state == Camera.CONNECTION_STATE_DISCONNECTED || state == Camera.CONNECTION_STATE_CONNECT_FAILED) {
            // On disconnect or failure, the on/off status falls back to the device item. The
            // timeout is run at once, so the loading dialog closes without waiting 15 seconds.
            if (mDeviceSettingsInfo != null) {
                mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
            }
            TGLog.d(TAG, "===mDeviceSettingsInfo.deviceStatus = ");
            handler.removeCallbacks(timeRunnable);
            handler.post(timeRunnable);
        }
    }

    @Override
    public void receiveIOCtrlData(final int avIOCtrlMsgType, final byte[] data) {                                   // 实时监听返回的数据体
        // The whole reply is handled on the UI thread because it changes views and the cache. Each
        // branch decodes little-endian fields at fixed offsets into one cache field; the shared
        // refresh calls at the end then redraw the rows.
        runOnUiThread(() -> {
            // The reply 32785 is handled before completeread and returns early, so the settings
            // are not refreshed for it. The loading timeout is cancelled, and after 1000 ms (5000
            // ms when origin is 7) the page leaves through rebootCompleted.
            if (avIOCtrlMsgType == 32785) {
                mIsReadSuccess = true;
                handler.removeCallbacks(timeRunnable);
                long time = 1000;
                if (origin == 7) {
                    // For origin 7 an open-network configuration with the AP name prefix is added,
                    // and the exit delay grows to 5000 ms.
                    WifiConfiguration config = WiFiScanManager.scanner()
                            .createWifiConfig(
                                    ApScanConfiguration.INSTANCE.apNamePrefix(),
                                    null,
                                    WifiCipherType.WIFICIPHER_NOPASS
                            );

                    WiFiScanManager.scanner().addNetWork(config, getBaseContext());
                    time = 5000;
                }
                handler.postDelayed(() -> {
                    hideLoading();
                    rebootCompleted();
                }, time);
                return;
            }
            completeread();
            // The reply must carry at least 8 bytes. The encoding is the little-endian short at
            // offset 4, and it immediately decides the picture row.
            if (avIOCtrlMsgType == 887) {
                if (null != data && data.length >= 8) {
                    eCharEncoding = Packet.byteArrayToShort_Little(data, 4);
                    showWaterMarkSetting();
                }
            } else if (avIOCtrlMsgType == 817) {
                // Storage totals are the little-endian ints at offsets 40 and 44; the mode text
                // comes from the first 16 bytes.
                int total = Packet.byteArrayToInt_Little(data, 40);
                int free = Packet.byteArrayToInt_Little(data, 44);
                mDeviceSettingsInfo.total = total;
                mDeviceSettingsInfo.free = free;

                byte[] temp = new byte[16];
                System.arraycopy(data, 0, temp, 0, 16);
                mDeviceSettingsInfo.mode = StringUtils.toString(temp);
            } else if (avIOCtrlMsgType == 883) {
                // These three replies each store a single byte found at offset 4.
                mDeviceSettingsInfo.videoMode = data[4];
            } else if (avIOCtrlMsgType == 867) {
                mDeviceSettingsInfo.envMode = data[4];
            } else if (avIOCtrlMsgType == 803) {
                mDeviceSettingsInfo.setQuality(data[4]);
            } else if (avIOCtrlMsgType == 787) {
                // The record type is the int at offset 4. The stream byte at offset 8 is read only
                // when the reply is longer than 8 bytes, so an 8-byte reply keeps the old stream
                // value.
                mDeviceSettingsInfo.recordType = Packet.byteArrayToInt_Little(data, 4);
                if (data.length > 8)
                    mDeviceSettingsInfo.recordStream = data[8];
                TGLog.d("VideoType", "recordType3 = " + mDeviceSettingsInfo.recordType);
                TGLog.d("TG_", "recordType" + mDeviceSettingsInfo.recordType + ", recordStream = " + mDeviceSettingsInfo.recordStream);
            } else if (avIOCtrlMsgType == 1069) {
                mDeviceSettingsInfo.max_awake_time = Packet.byteArrayToInt_Little(data, 0);
                TGLog.d("TG_", "mDeviceSettingsInfo.max_awake_time = " + mDeviceSettingsInfo.max_awake_time);
            } else if (avIOCtrlMsgType == 32787) {
                // The mode is the int at offset 4; the on state is the single byte at offset 8
                // widened through Packet.
                mDeviceSettingsInfo.doubleLightMode = Packet.byteArrayToInt_Little(data, 4);
                mDeviceSettingsInfo.doubleLight = Packet.byteArrayToInt_Little(new byte[]{data[8]});
            } else if (avIOCtrlMsgType == 32791) {                                              // 夜视的开关状态返回值
                mDeviceSettingsInfo.nightVision = Packet.byteArrayToInt_Little(new byte[]{data[8]});
            } else if (avIOCtrlMsgType == 32801) { // 自动追踪的开关状态返回值
                mDeviceSettingsInfo.autoTracking = Packet.byteArrayToInt_Little(new byte[]{data[8]});
            } else if (avIOCtrlMsgType == 1077) { //灵敏度调节
                // The scene sits at offset 4 and the level at offset 0. Scene 0 always updates the
                // driving level; scene 1 is stored only for parking-capable devices, and any other
                // scene is dropped.
                int scene = Packet.byteArrayToInt_Little(data, 4);
                TGLog.d("CarEmergencySensitivity", "get resp scene = " + scene);
                if (scene == 0) {
                    mDeviceSettingsInfo.sensitivityLevel = Packet.byteArrayToInt_Little(data, 0);
                    TGLog.d("CarEmergencySensitivity", "sensitivityLevel === " + mDeviceSettingsInfo.sensitivityLevel);
                } else if (scene == 1) {
                    if (deviceFeature != null && deviceFeature.isSupportCarParkingMonitor) {
                        mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel = Packet.byteArrayToInt_Little(data, 0);
                        TGLog.d("CarEmergencySensitivity", "carParkingMonitoringSensitivityLevel === " + mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel);
                    }
                }
            } else if (avIOCtrlMsgType == 32805) {
                // The payload is parsed as JSON. A parse failure returns before the refresh calls
                // below, although completeread has already cleared the loading state.
                DeviceFeatureSettings.DeviceFeatureSettingsResp featureSettings = null;
                try {
                    featureSettings = JSON.parseObject(data, DeviceFeatureSettings.DeviceFeatureSettingsResp.class);
                    TGLog.i(TAG, "DeviceFeatureSettingsResp " + JSON.toJSONString(featureSettings));
                } catch (Throwable e) {
                    TGLog.e(TAG, "DeviceFeatureSettingsResp json parse error: " + e);
                }
                if (featureSettings == null) {
                    TGLog.i(TAG, "DeviceFeatureSettingsResp resp == null, maybe json parse error.");
                    return;
                }
                // The new feature takes this device's uuid and the id of the feature already
                // loaded, so both refer to the same stored entry.
                DeviceFeature ptzDeviceFeature = DeviceFeature.newDeviceFeature(featureSettings);
                if (ptzDeviceFeature != null) {
                    ptzDeviceFeature.uuid = mDevice.uuid;
                    if (deviceFeature != null) {
                        ptzDeviceFeature.id = deviceFeature.id;
                    }
                    deviceFeature = ptzDeviceFeature;
                }
                if (mDevice != null && deviceFeature != null) {
                    mDevice.setResolutionFullTag(deviceFeature.sdFullTag, deviceFeature.hdFullTag);
                }
                updateFeedVoiceVisibility();
                // New values are merged into the cache through DeviceSettingsInfo.updateData
                // rather than replacing it, and the temperature and humidity flags are then copied
                // from the new feature.
                DeviceSettingsInfo ptzDeviceSettingsInfo = DeviceSettingsInfo.newDeviceSettingsInfo(featureSettings);
                if (ptzDeviceSettingsInfo != null) {
                    mDeviceSettingsInfo = DeviceSettingsInfo.updateData(mDeviceSettingsInfo, ptzDeviceSettingsInfo, mDevice);
                }
                if (mDeviceSettingsInfo != null && deviceFeature != null) {
                    mDeviceSettingsInfo.supportTemper = deviceFeature.supportTemper;
                    mDeviceSettingsInfo.supportHumidity = deviceFeature.supportHumidity;
                }
                // Visibility is rebuilt from the new flags; this also sends the follow-up get
                // requests allowed by them.
                getFeatureCmd();
            } else if (avIOCtrlMsgType == 859) { //设备广播
                int value = Packet.byteArrayToInt_Little(data, 0);
                mDeviceSettingsInfo.deviceBroadcast = value;
            } else if (avIOCtrlMsgType == 32807) {
                mDeviceSettingsInfo.cloudResolution = data[4];
            } else if (avIOCtrlMsgType == 1047) { //设备开关
                if (mDeviceSettingsInfo != null) {
                    mDeviceSettingsInfo.deviceStatus = Packet.byteArrayToInt_Little(data, 0);
                    mDevice.is_open = mDeviceSettingsInfo.deviceStatus;
                }
                TGLog.d(TAG, "mDevice.is_open = mDeviceSettingsInfo.deviceStatus" + mDevice.is_open);
            } else if (avIOCtrlMsgType == 1) {       //TCI_CMD_SET_COMMAND_RESP
                // Set replies carry the command at offset 0 and the result at offset 4; every
                // branch below acts only when the result is 0.
                int command = Packet.byteArrayToInt_Little(data, 0);
                int result = Packet.byteArrayToInt_Little(data, 4);
                TGLog.d(TAG, "TCI_CMD_SET_COMMAND_RESP command:" + command + " result =" + result);
                // A successful on/off command syncs the cache from mDevice.is_open and broadcasts
                // device_status with device_id and type, where is_open 0 gives DEVICE_SHUTDOWN and
                // any other value DEVICE_OPEN.
                if (command == 1044) {
                    TGLog.d(TAG, "mDeviceSettingsInfo.deviceStatus=========result =" + result);
                    if (result == 0) {
                        Intent intent = new Intent();
                        intent.setAction("device_status");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("device_id", mDevice.id);
                        TGLog.d(TAG, "mDeviceSettingsInfo.deviceStatus=========" + mDevice.is_open);
                        if (mDeviceSettingsInfo != null) {
                            mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
                        }
                        jsonObject.put("type", mDevice.is_open == 0 ? "DEVICE_SHUTDOWN" : "DEVICE_OPEN");
                        intent.putExtra("key_data", jsonObject.toJSONString());
                        sendBroadcast(intent);
                    }
                } else if (command == 1058) {                             //指示灯
                    if (result == 0) {
                        // The cache copies the switch's state at the time the reply arrives, since
                        // the request carried that state.
                        mDeviceSettingsInfo.ledStatusOn = mStatusLightRL.isChecked() ? 1 : 0;
                    }
                } else if (command == 1090) {                           //警示灯
                    if (result == 0) {
                        mDeviceSettingsInfo.alarmLightOn = mAlarmLightRL.isChecked() ? 1 : 0;
                    }
                } else if (command == 856) {                             //设备广播
                    if (result == 0) {
                        mDeviceSettingsInfo.deviceBroadcast = mDeviceBroadcast.isChecked() ? 1 : 0;
                    }
                } else if (command == 32820 || command == 32821) {
                    if (result == 0) {
                        TGLog.d("CameraViewActivity", "info.b11 = " + mDeviceSettingsInfo.microphoneOn);
                    }
                }
            } else if (avIOCtrlMsgType == 1063) { //电池电量
                // The battery level is the int at offset 4, which replaces any value set by the
                // HTTP fallback.
                mDeviceSettingsInfo.batteryPower = Packet.byteArrayToInt_Little(data, 4);
            } else if (avIOCtrlMsgType == 1081) {
                mDeviceSettingsInfo.speakerVolume = Packet.byteArrayToInt_Little(data, 4);

                // The raw volume is passed through SpeakerVolumeActivity.adjustProgress, so the
                // cache holds the value that page expects.
                mDeviceSettingsInfo.speakerVolume = SpeakerVolumeActivity.adjustProgress(mDeviceSettingsInfo.speakerVolume);

            } else if (avIOCtrlMsgType == 1097) {
                mDeviceSettingsInfo.pir = Packet.byteArrayToInt_Little(data, 4);
            } else if (avIOCtrlMsgType == 1061) {
                mDeviceSettingsInfo.ledStatusOn = Packet.byteArrayToInt_Little(data, 0);

            } else if (avIOCtrlMsgType == 1093) {
                mDeviceSettingsInfo.alarmLightOn = Packet.byteArrayToInt_Little(data, 4);

            } else if (avIOCtrlMsgType == 815) {
                // The AI mask is the int at offset 0 and the on flag the int at offset 4.
                mDeviceSettingsInfo.aiMask = Packet.byteArrayToInt_Little(data, 0);
                mDeviceSettingsInfo.aiOn = Packet.byteArrayToInt_Little(data, 4);

            } else if (avIOCtrlMsgType == 32819) {
                // The microphone state is the single byte at offset 4.
                byte b11 = Packet.byteArrayToByte_Little(data, 4);
                mDeviceSettingsInfo.microphoneOn = b11;
                TGLog.d("CameraViewActivity", "info.b1122 = " + mDeviceSettingsInfo.microphoneOn);
            } else if (avIOCtrlMsgType == 32821 && Packet.byteArrayToInt_Little(data, 0) == 0) {
                TGLog.d("CameraViewActivity", "info.b331122 = " + mDeviceSettingsInfo.microphoneOn);
            }
            // Every handled reply ends here, including types that match no branch; the 32805 parse
            // failure and the reboot reply are the two exits that skip it.
            updateSettings();
            setTextInfo();
            setDeviceState();
        });
        // Called outside the posted block, which is why hideLineView posts its own work to the UI
        // thread.
        hideLineView();
    }

    @Override
    public int statusBarColor() {
        // Fixed light gray from the shared color resources, used because shouldSetStatusBarColor
        // returns true.
        return getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_light_gray);
    }

    @Override
    public boolean shouldAdjustToolbarForStatusBar() {
        return false;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
