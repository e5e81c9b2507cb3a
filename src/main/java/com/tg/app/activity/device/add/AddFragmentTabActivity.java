/*
 * Hosts the whole device-add flow in one activity and swaps one fragment at a time into the
 * fl_lan_add_container frame. onCreate reads the add type and other extras from the launching
 * intent and shows a matching guide fragment. Each fragment reports back through the
 * OnAddDeviceListener callbacks below, and each callback replaces the content with the next step:
 * scan or search, connecting progress, naming, or the failure screen. The shared fields addType,
 * deviceUuid, succeededDeviceId and nameSetStatus carry state between those steps. onFinish then
 * opens the cloud or local device list and closes this screen.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.tg.app.TGSdk;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;

/**
 * Every fragment created here gets this activity as its listener, so all step changes go through
 * the callback methods of this class.
 */
public class AddFragmentTabActivity extends BaseActivity implements OnAddDeviceListener {
    public static final String logTag = "AddFragmentTabActivity";

    public static final String EXT_DIRECT_TO_CHOOSE_WIFI = "ext_direct_to_choose_wifi";
    public static final String EXT_DEVICE_FROM_4G = "EXT_DEVICE_FROM_4G";

    /**
     * Values read from EXT_DEVICE_ADD_TYPE; a missing extra gives 0, which matches none of them
     * and falls through to AddGuideFragment in onCreate.
     */
    public static final int DEVICE_ADD_TYPE_QRCODE = 1;
    public static final int DEVICE_ADD_TYPE_AP = 2;
    public static final int DEVICE_ADD_TYPE_LAN = 3;
    public static final int DEVICE_ADD_TYPE_AP_LOCAL = 4;//中性AP 本地AP连接

    public static final int DEVICE_ADD_TYPE_QRCODE_SCAN = 5;
    public static final int DEVICE_ADD_TYPE_BATTERY = 6;
    public static final int DEVICE_ADD_4G_CAR = 7;//4g车载设备添加
    public static final int DEVICE_ADD_4G_CAR_SEARCH = 8;//4g车载设备搜索添加

    public static final String EXT_DEVICE_ADD_QRCODE_SUCCEED_ID = "ext_add_device_succeed_ID";
    /**
     * TYPE_AP and TYPE_SCAN_QRCODE are passed as the authStatus argument of onDeviceConnecting
     * when a preset uuid skips the scan step.
     */
    public static final int TYPE_QR_CODE = 16;
    public static final int TYPE_AP = 17;
    public static final int TYPE_SCAN_QRCODE = 18;

    public static final String EXT_DEVICE_ADD_TYPE = "ext_add_device_type";
    public static final String EXT_DEVICE_ADD_UUID = "ext_add_device_uuid";
    public static final String EXT_SIM_FREE_COMBO = "sim_NOTICE";

    /**
     * When true, onDeviceConnecting sends any uuid to the 4G car progress screen, whatever addType
     * is.
     */
    public boolean fromFourG;
    public ImageButton backButton;
    public FrameLayout lanAddContainer;
    /**
     * Set once in onCreate and read by almost every callback to pick the next fragment.
     */
    public int addType;

    public ImageButton getBackButton() {
        return backButton;
    }

    public RelativeLayout toolbarLayout;

    /**
     * Set in onDeviceConnecting and onSetDeviceName; read by onFinish, the failure page and
     * showDeviceProgress.
     */
    public String deviceUuid;
    public long succeededDeviceId;
    /**
     * Starts at 1 and becomes 0 once a naming step begins; onFinish adds the scan-QR success
     * extras only when it is 0.
     */
    public int nameSetStatus = 1;
    /**
     * Replaced in onCreate by the EXT_DEVICE_ADD_UUID extra, so it is null when the intent has no
     * such extra.
     */
    public String presetUuid = "";

    /**
     * 添加入口来源字段
     */
    public String fromUiSource = "";

    @Override
    public void initView() {
        // Looks up views that setContentView in onCreate inflated, so initView must run after it;
        // the permission hint layout comes from the qrcode module's resources.
        cameraPermissionLayout = findViewById(com.brirolin.module.qrcode.biz.R.id.ll_camera_permission);
        toolbarLayout = findViewById(com.tg.app.R.id.rl_toolbar);
        lanAddContainer = findViewById(com.tg.app.R.id.fl_lan_add_container);
        backButton = findViewById(com.tg.app.R.id.back_toolbar_btn);
        backButton.setOnClickListener(this::onToolbarBackClick);

        // Only the battery and scan-QR flows use the camera, so only they ask for it at start.
        if (addType == DEVICE_ADD_TYPE_BATTERY || addType == DEVICE_ADD_TYPE_QRCODE_SCAN) {
            requestCameraPermission();
        }
    }

    /**
     * While the 4G car progress screen is showing for the 4G or scan-QR types, the toolbar back
     * button asks for confirmation instead of closing.
     */
    private void onToolbarBackClick(View view) {
        if (addType == DEVICE_ADD_4G_CAR ||
                addType == DEVICE_ADD_TYPE_QRCODE_SCAN ||
                addType == DEVICE_ADD_4G_CAR_SEARCH) {
            var currentFm = getVisibleFragment();
            if (currentFm instanceof CarDeviceProgressFragment) {
                showCarAddExitDialog();
                return;
            }
        }
        finish();
    }

    /**
     * 动态请求权限
     */
    private void requestCameraPermission() {
        // PERMISSION_REQUESTCODE links this request to onRequestPermissionsResult.
        var permission = new PermissionUtil(this);
        permission.checkPermissions(this, PERMISSION_REQUESTCODE, requiredPermissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        TGLog.d(logTag, "requestCode == " + requestCode + ", resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 9428 with code 0 (Activity.RESULT_CANCELED) closes the add flow as
        // well.
        if (requestCode == 9428 && resultCode == 0) {
            finish();
        }
    }

    @Override
    public void onAddDeviceFailed(int authStatus) {
        // Stamps the connect end time in the report before leaving for the failure page.
        markConnectLoadEnd();
        backButton.setVisibility(View.GONE);
        if (shouldSetStatusBarColor()) {
            // shouldSetStatusBarColor returns true here, so the colour is always reapplied; post
            // runs it after the current UI message, once the view change has been handled.
            backButton.post(this::applyStatusBarColor);
        }
        // deviceUuid is whatever onDeviceConnecting last stored, or null if no device reached that
        // step.
        ActivityHelper.gotoAddFailedActivity(this, null, deviceUuid, false);
    }

    @Override
    public void onApSearchLoading() {
        // Blocks the toolbar back button while an AP search is loading.
        backButton.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Unlike the toolbar button, system back closes at once, with no 4G exit dialog.
        TGLog.d(logTag, "onBackPressed");
        finish();
    }

    /**
     * Called by the guide's continue button; shows the back button again and replaces the guide
     * with the first real step for addType.
     */
    @Override
    public void onClickBtnForDevice() {
        if (backButton.getVisibility() != View.VISIBLE) {
            backButton.setVisibility(View.VISIBLE);
        }

        switch (addType) {
            case DEVICE_ADD_TYPE_QRCODE: {
                // false keeps the container below the toolbar with the light gray bars; only the
                // scanner uses the full-screen layout.
                updateToolbarLayout(false);// 二维码添加
                var chooseWiFiAddFragment = new ChooseWifiAddFragment();
                chooseWiFiAddFragment.setListener(this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(com.tg.app.R.id.fl_lan_add_container, chooseWiFiAddFragment, "ChooseWifiAddFragment")
                        .commitAllowingStateLoss();
                break;
            }
            case DEVICE_ADD_TYPE_AP:
            // Both AP types share the same search screen.
            case DEVICE_ADD_TYPE_AP_LOCAL: {//AP添加
                updateToolbarLayout(false);
                // 点击开始添加 埋点事件
                LogUtils.matTrackCustomKVEvent(this, "device_add", "ADA");
                var apSearchFragment = new ApSearchFragment();
                // 添加监听
                apSearchFragment.setListener(this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(com.tg.app.R.id.fl_lan_add_container, apSearchFragment, ApSearchFragment.TAG)
                        .commitAllowingStateLoss();
                break;
            }
            case DEVICE_ADD_TYPE_LAN: {//本地设备添加
                updateToolbarLayout(false);
                LogUtils.matTrackCustomKVEvent(this, "device_add", "CC");
                var lanSearchFragment = new LanSearchFragment();
                lanSearchFragment.setListener(this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(com.tg.app.R.id.fl_lan_add_container, lanSearchFragment, "LanSearchFragment")
                        .commitAllowingStateLoss();
                break;
            }
            // A preset uuid of exactly 12 characters skips the scanner and starts connecting; here
            // addType is 7, so the ternary passes TYPE_AP.
            case DEVICE_ADD_4G_CAR: {//4g车载添加
                if (!StringUtils.isEmpty(presetUuid)
                        && presetUuid.length() == 12) {
                    updateToolbarLayout(false);
                    onDeviceConnecting(presetUuid, (addType == DEVICE_ADD_TYPE_QRCODE_SCAN) ? TYPE_SCAN_QRCODE : TYPE_AP);
                } else {
                    // With no usable preset uuid the scanner opens full screen, under a
                    // transparent toolbar.
                    updateToolbarLayout(true);
                    LogUtils.matTrackCustomKVEvent(this, "device_add", "4G");
                    var scanQrcodeFragment = ScanQrcodeFragment.newInstance(addType);
                    scanQrcodeFragment.setListener(this);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(com.tg.app.R.id.fl_lan_add_container, scanQrcodeFragment, "LanSearchFragment")
                            .commitAllowingStateLoss();
                }
                break;
            }
            // Same as the 4G car case, but addType is 5 here, so a preset uuid connects with
            // TYPE_SCAN_QRCODE.
            case DEVICE_ADD_TYPE_QRCODE_SCAN:
                if (!StringUtils.isEmpty(presetUuid)
                        && presetUuid.length() == 12) {
                    updateToolbarLayout(false);
                    onDeviceConnecting(presetUuid, (addType == DEVICE_ADD_TYPE_QRCODE_SCAN) ? TYPE_SCAN_QRCODE : TYPE_AP);
                } else {
                    updateToolbarLayout(true);
                    LogUtils.matTrackCustomKVEvent(this, "device_add", "4G");
                    var scanQrcodeFragment = ScanQrcodeFragment.newInstance(addType);
                    scanQrcodeFragment.setListener(this);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(com.tg.app.R.id.fl_lan_add_container, scanQrcodeFragment, "LanSearchFragment")
                            .commitAllowingStateLoss();
                }
                break;
            // The search fragment takes fromUiSource so it knows which screen opened the flow.
            case DEVICE_ADD_4G_CAR_SEARCH: {
                updateToolbarLayout(false);
                var searchDeviceFragment = new AddSearchDeviceFragment(fromUiSource);
                searchDeviceFragment.setListener(this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(com.tg.app.R.id.fl_lan_add_container, searchDeviceFragment, "searchDeviceFragment")
                        .commitAllowingStateLoss();
                break;
            }
        }
    }

    /**
     * Returns the first non-null visible fragment in the manager's list, or null when none is
     * visible; the toolbar back handler uses it to detect the car progress screen.
     */
    private Fragment getVisibleFragment() {
        var fragmentManager = getSupportFragmentManager();
        var fragments = fragmentManager.getFragments();
        for (var fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before the content is set, so it runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(com.tg.app.R.layout.activity_add_fragment_tab);

        hideActionBar();
        setupWindowInsets();
        // Extras are read here, before initView at the end, because initView branches on addType.
        addType = getIntent().getIntExtra(EXT_DEVICE_ADD_TYPE, 0);// 获取添加类型
        fromFourG = getIntent().getBooleanExtra(EXT_DEVICE_FROM_4G, false);
        presetUuid = getIntent().getStringExtra(EXT_DEVICE_ADD_UUID);
        var bChooseWifi = getIntent().getBooleanExtra(EXT_DIRECT_TO_CHOOSE_WIFI, false);

        fromUiSource = getIntent().getStringExtra("from_ui_add_device");
        TGLog.d(logTag, "originType = " + addType);
        // After a recreation the FragmentManager restores its fragments itself, so the first
        // fragment is added only on a fresh start, to avoid stacking a second copy.
        if (null == savedInstanceState) {
            // The direct-to-Wi-Fi flag only applies to the QR-code type; for other types it is
            // ignored.
            if (bChooseWifi && addType == DEVICE_ADD_TYPE_QRCODE) {//二维码添加直接进入选择网络
                var chooseWiFiAddFragment = new ChooseWifiAddFragment();
                chooseWiFiAddFragment.setListener(this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(com.tg.app.R.id.fl_lan_add_container, chooseWiFiAddFragment, "ChooseWifiAddFragment")
                        .commitAllowingStateLoss();
            } else if (addType == DEVICE_ADD_TYPE_BATTERY) {//电池设备添加
                var addGuideFragment = new BatteryGuideFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(com.tg.app.R.id.fl_lan_add_container, addGuideFragment, "BatteryGuideFragment")
                        .commit();
            } else if (addType == DEVICE_ADD_4G_CAR
                    || addType == DEVICE_ADD_TYPE_QRCODE_SCAN
                    || addType == DEVICE_ADD_4G_CAR_SEARCH
            ) {
                //4g设备添加
                var battery4gCarGuideFragment = Add4gCarGuideFragment.newInstance(addType, fromUiSource);
                // The 4G guide takes its listener through setOnAddDeviceListener, so its buttons
                // reach onClickBtnForDevice and onNoSoundBtnForDevice here.
                battery4gCarGuideFragment.setOnAddDeviceListener(this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(com.tg.app.R.id.fl_lan_add_container, battery4gCarGuideFragment, "BatteryGuideFragment")
                        .commit();
            } else {
                // Default branch: covers the QR-code type without the direct flag, both AP types,
                // LAN and the 0 from a missing extra.
                var addGuideFragment = AddGuideFragment.newInstance(addType);
                addGuideFragment.setListener(this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(com.tg.app.R.id.fl_lan_add_container, addGuideFragment, "AddGuideFragment")
                        .commit();
            }
        }
        // Runs after the extras are read and on every create, so views and permission requests are
        // set up after a recreation too.
        initView();
        LogUtils.matTrackCustomKVEvent(this, "device_add", "ADW");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The 4G car flows do not change the phone's Wi-Fi, so there is nothing to restore.
        if (addType == DEVICE_ADD_4G_CAR_SEARCH || addType == DEVICE_ADD_4G_CAR) {
            return;
        }
        WiFiScanManager.scanner().resetDeviceNetWork(this);
        // Runs on a background pool; the current SSID is read before the device network is
        // removed, and is then added back as the network to use.
        TGThreadPool.execute(() -> {
            if (!CameraHub.getInstance().isEnableLocalApConnect()) {
                var currentSSID = WifiToolkit.getCurWifi();
                BizWiFiUtil.removeDeviceWifi();
                WiFiScanManager.scanner().addNetworkWifi(currentSSID);
            }
        });
    }

    @Override
    public void onDeviceConnecting(String uuid, int authStatus) {
        // Routes a found device to the right connecting screen and records its uuid for later
        // steps.
        updateToolbarLayout(false);
        deviceUuid = uuid;
        TGLog.i(logTag, "originType = " + addType + ", uuid = " + deviceUuid + ", random = " + uuid);
        // A uuid containing "&4g" or "&4G", or the fromFourG flag, always leads to the car
        // progress screen; e.g. uuid "X&4G" with addType 2 still goes there.
        if (uuid.contains("&4g") || uuid.contains("&4G") || fromFourG) {
            //过滤4g设备，跳转至4g设备配网页面
            if (!TextUtils.isEmpty(uuid)) {//上报参数
                // Puts the uuid into the shared add report so later report fields match this
                // device.
                var reportBean = DeviceAddReport.getInstance().getReportBean();
                if (reportBean != null) {
                    reportBean.uuid = uuid;
                    DeviceAddReport.getInstance().setReportBean(reportBean);
                }
            }
            var progressFragment = CarDeviceProgressFragment.newInstance(deviceUuid, authStatus, addType);
            progressFragment.setListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.tg.app.R.id.fl_lan_add_container, progressFragment, "CarDeviceProgressFragment")
                    .commitAllowingStateLoss();
            return;
        }

        // Scan-QR uses the generic progress fragment through showDeviceProgress, with no device
        // type bean.
        if (addType == DEVICE_ADD_TYPE_QRCODE_SCAN) {
            showDeviceProgress(uuid, authStatus, addType, null);
        } else if (addType == DEVICE_ADD_4G_CAR
                || addType == DEVICE_ADD_4G_CAR_SEARCH) {
            if (!TextUtils.isEmpty(uuid)) {//上报参数
                var reportBean = DeviceAddReport.getInstance().getReportBean();
                if (reportBean != null) {
                    reportBean.uuid = uuid;
                    DeviceAddReport.getInstance().setReportBean(reportBean);
                }
            }
            var progressFragment = CarDeviceProgressFragment.newInstance(deviceUuid, authStatus, addType);
            progressFragment.setListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.tg.app.R.id.fl_lan_add_container, progressFragment, "CarDeviceProgressFragment")
                    .commitAllowingStateLoss();
        } else {
            // Every other type shows the back button and the plain ProgressFragment.
            backButton.setVisibility(View.VISIBLE);
            var progressFragment = ProgressFragment.newInstance(deviceUuid, authStatus, addType);
            progressFragment.setListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.tg.app.R.id.fl_lan_add_container, progressFragment, "ProgressFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onFinish(boolean isLocal) {
        var intent = new Intent();
        if (!isLocal) {
            intent.setClass(getBaseContext(), DeviceListActivity.class);
            // NEW_TASK with CLEAR_TASK removes every earlier screen of the task, so back from the
            // list does not return into the add flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The id, uuid and type extras go only to a scan-QR add that reached naming; because
            // addType is 5 in this branch, the inner test picks "sim".
            if (addType == DEVICE_ADD_TYPE_QRCODE_SCAN && (nameSetStatus == 0)) {
                intent.putExtra(EXT_DEVICE_ADD_QRCODE_SUCCEED_ID, succeededDeviceId);
                intent.putExtra("device_uuid", deviceUuid);
                if (addType == DEVICE_ADD_4G_CAR || addType == DEVICE_ADD_4G_CAR_SEARCH) {
                    intent.putExtra("device_type", "drsim");
                } else {
                    intent.putExtra("device_type", "sim");
                }
            }
        } else {
            intent.setClass(getBaseContext(), LocalDeviceListActivtiy.class);
            // Broadcasts local add success before the local list starts, so listeners can refresh.
            sendBroadcast(new Intent("INTENT_action_device_local_add_success"));
            // setFlags replaces any flags, and CLEAR_TOP reuses an existing local list screen by
            // removing screens above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onGenerateQRCode(String wifiName, String wifiPassword, String wifiType) {
        updateToolbarLayout(false);
        // The Wi-Fi name, password and security type go into a QR code with the "wifi" kind, for
        // the camera to scan.
        var qrCodeImageFragment = QRCodeImageFragment.newInstance(wifiName, wifiPassword, wifiType, "wifi");
        qrCodeImageFragment.setListener(this);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.tg.app.R.id.fl_lan_add_container, qrCodeImageFragment, "SearchConnectFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void onNoSoundBtnForDevice() {
        // Only the 4G and scan-QR flows have a reset guide; other types ignore the "no sound"
        // button.
        if (!(addType == DEVICE_ADD_4G_CAR || addType == DEVICE_ADD_TYPE_QRCODE_SCAN || addType == DEVICE_ADD_4G_CAR_SEARCH)) {
            return;
        }

        var reset4gCarGuideFragment = Reset4gCarGuideFragment.newInstance(addType);
        reset4gCarGuideFragment.setOnAddDeviceListener(this);
        // add, not replace, puts the reset guide over the current fragment, and no back-stack
        // entry is recorded.
        getSupportFragmentManager()
                .beginTransaction()
                .add(com.tg.app.R.id.fl_lan_add_container, reset4gCarGuideFragment, "Reset4gCarGuideFragment")
                .commit();
    }

    /**
     * Request code used for the camera and vibrate request made in initView.
     */
    public static final int PERMISSION_REQUESTCODE = 999;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUESTCODE) {
            // The grant result is only logged here; the camera hint is updated in onResume, which
            // runs again after the permission dialog closes.
            var isAllGranted = PermissionUtil.verifyPermissions(grantResults);
            if (!isAllGranted) {
                TGLog.d(logTag, "onRequestPermissionsResult = " + false);
                return;
            } else {
                TGLog.d(logTag, "onRequestPermissionsResult = " + true);
                // 全部权限都已获取
            }
        }
    }

    /**
     * Checked both when asking (initView) and when deciding on the hint (onResume).
     */
    public static final String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.VIBRATE
    };
    public LinearLayout cameraPermissionLayout;

    @Override
    public void onResume() {
        super.onResume();

        // Other add types never show the camera hint, so they skip the check.
        if (!(addType == DEVICE_ADD_TYPE_BATTERY || addType == DEVICE_ADD_TYPE_QRCODE_SCAN)) {
            return;
        }
        var permission = new PermissionUtil(this);
        // 查找未授予的权限
        var deniedPermissions = permission.findDeniedPermissions(this, requiredPermissions);
        // A single denied permission is enough to show the hint; the hint hides only when the list
        // is empty.
        if (deniedPermissions.size() > 0) {
            cameraPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            cameraPermissionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchDevice(Bundle bundle) {
        updateToolbarLayout(false);
        // Writes addType into the caller's bundle, so the search fragment sees both the caller's
        // data and the current type.
        bundle.putInt(EXT_DEVICE_ADD_TYPE, addType);
        var searchConnectFragment = SearchConnectFragment.newInstance(bundle);
        searchConnectFragment.setListener(this);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.tg.app.R.id.fl_lan_add_container, searchConnectFragment, "SearchConnectFragment")
                .commitAllowingStateLoss();
        // Closes the loading dialog opened in onSearchDeviceBegin once results are shown.
        hideLoading();
    }

    @Override
    public void onSearchDeviceBegin() {
        showLoading(getString(R.string.find_device));
    }

    @Override
    public void onSearchFailed() {
        hideLoading();
        // A failed search only closes the loading dialog and logs the event; the current fragment
        // stays.
        LogUtils.matTrackCustomKVEvent(this, "event_add", "有线添加搜索失败");
    }

    @Override
    public void onSet4GDeviceName(long dev_id, String uuid, int authStatus, String iccid, int simNotice) {
        TGLog.i(logTag, " onSet4GDeviceName = " + dev_id);
        markConnectLoadEnd();
        nameSetStatus = 0;
        startApNameSetting(dev_id, uuid, authStatus, iccid, simNotice);
    }

    @Override
    public void onSetDeviceName(long dev_id, String uuid, int authStatus, String iccid, int simNotice) {
        updateToolbarLayout(false);
        markConnectLoadEnd();
        nameSetStatus = 0;
        if (addType == DEVICE_ADD_4G_CAR ||
                addType == DEVICE_ADD_TYPE_QRCODE_SCAN ||
                addType == DEVICE_ADD_4G_CAR_SEARCH) {
            //4g设备绑定后跳转到命名界面
            gotoSetNameActivity(dev_id, uuid, authStatus, iccid, simNotice);
        } else {
            // Stores the bound id and uuid so onFinish can pass them on after naming.
            hideLoading();
            backButton.setVisibility(View.GONE);
            deviceUuid = uuid;
            succeededDeviceId = dev_id;

            // Within this branch addType is never 5, so the value passed on is always 0.
            if (addType != DEVICE_ADD_TYPE_QRCODE_SCAN) {
                authStatus = 0;
            }
            var setDeviceNameFragment = SetDeviceNameFragment.newInstance(dev_id, uuid, authStatus, iccid);

            setDeviceNameFragment.setListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.tg.app.R.id.fl_lan_add_container, setDeviceNameFragment, "SearchConnectFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClickTimeout() {

    }

    /**
     * Lets fragments show or hide the toolbar back button.
     */
    public void setToolBarVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    //sim卡无数据 错误码
    public static final int ERROR_SIM_NONE_DATA = 1;
    public static final int ERROR_SIM_NORMAL = 2;
    public static final int ERROR_NORMAL = 0;

    /**
     * In third-party mode the cancel is reported through TGSdk with code 3 and a JSON body, and
     * this screen stays open; otherwise it just closes.
     */
    public final void onCancelAddClicked(View view) {
        //第三方平台 对接
        if (TGSdk.getInstance().isThirdPartyApp()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The uuid comes from the intent's "device_uuid" extra, not from the deviceUuid
                // field.
                jsonObject.put("uuid", getIntent().getStringExtra("device_uuid"));
                jsonObject.put("name", "Cancel");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String param = jsonObject.toJSONString();
            TGLog.d("param = " + param);
            TGSdk.getInstance().notifyThirdPartyApp(3, param);
        } else {
            finish();
        }

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    public final void applyStatusBarColor() {
        setStatusBarColor();
    }

    /**
     * Opens naming as a "drsim" device with the bound id, uuid, auth status, ICCID and sim notice,
     * then closes this screen.
     */
    public final void gotoSetNameActivity(long dev_id, String uuid, int authStatus, String iccid, int simNotice) {
        var intent = new Intent(getBaseContext(), ApSetNameActivity.class);
        intent.putExtra("device_id", dev_id);
        intent.putExtra("device_uuid", uuid);
        intent.putExtra("authStatus", authStatus);
        intent.putExtra("device_type", "drsim");
        intent.putExtra("device_iccid", iccid);
        intent.putExtra("sim_NOTICE", simNotice);
        startActivity(intent);
        finish();
    }

    private void startApNameSetting(long dev_id, String uuid, int authStatus, String iccid, int simNotice) {
        // The device AP name is built from the configured prefix and the uuid; it is only logged.
        var strApSSID = ApScanConfiguration.INSTANCE.apNamePrefix() + "_" + uuid;
        TGLog.i(logTag, " wifi = " + strApSSID);
        // Removes the device Wi-Fi before naming so the phone can get back on a normal network.
        BizWiFiUtil.removeDeviceWifi();
        var intent = new Intent(getBaseContext(), ApSetNameActivity.class);
        intent.putExtra("device_id", dev_id);  // dev_id
        intent.putExtra("device_uuid", uuid);  //uuid
        intent.putExtra("authStatus", authStatus);   //authStatus
        intent.putExtra("device_type", "drsim");//设备类型
        intent.putExtra("device_iccid", iccid);
        intent.putExtra("sim_NOTICE", simNotice);
        startActivity(intent);
        finish();
    }

    private void showCarAddExitDialog() {
        // The positive button runs onCancelAddClicked, while the negative button has an empty
        // handler and keeps adding.
        new TGAlertDialog(AddFragmentTabActivity.this).builder()
                .setTitle(getString(R.string.notice_4g_car))
                .setMessage(R.string.confirm_to_add_4g_car)
                .setPositiveButton(getString(R.string.brirolin_confirm), this::onCancelAddClicked)
                .setNegativeButton(getString(R.string.cancle_add_4g_car), (v) -> {
                }).show();
    }

    /**
     * Does nothing when uuid is empty; a non-null deviceTypeBean picks the overload that takes the
     * bean instead of addType.
     */
    public final void showDeviceProgress(String uuid, int authStatus, int addType, DeviceTypeBean deviceTypeBean) {
        if (!TextUtils.isEmpty(uuid)) {//上报参数
            var reportBean = DeviceAddReport.getInstance().getReportBean();
            if (reportBean != null) {
                reportBean.uuid = uuid;
                DeviceAddReport.getInstance().setReportBean(reportBean);
            }
            // The fragment gets the deviceUuid field; onDeviceConnecting sets it to the same uuid
            // before calling here.
            var deviceProgressFragment = (deviceTypeBean == null)
                    ? DeviceProgressFragment.newInstance(deviceUuid, authStatus, addType)
                    : DeviceProgressFragment.newInstance(deviceUuid, authStatus, deviceTypeBean);
            deviceProgressFragment.setListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.tg.app.R.id.fl_lan_add_container, deviceProgressFragment, DeviceProgressFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Draws the layout under a transparent status bar with dark icons, then passes the toolbar id
     * to applyStatusBarInsets.
     */
    public final void setupWindowInsets() {
        var window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        var controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) {
            controller.setAppearanceLightStatusBars(true);
        }
        applyStatusBarInsets(com.tg.app.R.id.rl_toolbar);
    }

    /**
     * Records when connecting ended; nothing happens when no report is in progress.
     */
    public final void markConnectLoadEnd() {
        var reportBean = DeviceAddReport.getInstance().getReportBean();
        if (reportBean != null) {
            reportBean.connectLoadEnd = System.currentTimeMillis();
        }
    }


    /**
     * 当使用扫码方式时，修改布局：扫码界面大小更改为整个可交互区域
     *
     * @param isLargeView true 大尺寸view；false 默认view
     */
    public final void updateToolbarLayout(boolean isLargeView) {
        // Returns when the container has not been looked up yet, for example before initView has
        // run.
        if (null == lanAddContainer) {
            return;
        }
        var layoutParams = (RelativeLayout.LayoutParams) lanAddContainer.getLayoutParams();
        if (isLargeView) {
            // A rule set to 0 removes that anchor, so the container loses BELOW and sits at the
            // parent's top, under the transparent toolbar.
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            getWindow().setStatusBarColor(Color.TRANSPARENT);//状态栏透明
            if (toolbarLayout != null) {//更新背景色
                toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            // Removes the top alignment and anchors the container below the toolbar again,
            // restoring the light gray bars.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.BELOW, com.tg.app.R.id.rl_toolbar);

            getWindow().setStatusBarColor(getResources().getColor(R.color.global_customize_fixed_color_light_gray));//状态栏恢复
            if (toolbarLayout != null) {//恢复背景色
                toolbarLayout.setBackgroundColor(getResources().getColor(R.color.global_customize_fixed_color_light_gray));
            }
        }
        // Setting the params again makes the container lay out with the changed rules.
        lanAddContainer.setLayoutParams(layoutParams);

    }
}
