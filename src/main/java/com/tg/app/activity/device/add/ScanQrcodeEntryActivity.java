/*
 * Runs the device-add flow in one activity by swapping fragments into the single container
 * fl_lan_add_container as listener callbacks arrive. onCreate reads intent extras and picks the
 * first step: show a Wi-Fi QR code, start connecting, show progress, open the QR scanner, or show
 * a 4G reset guide. A scan result (request 1001) is checked in onScanQRCodeSuccess and passed to
 * onDeviceConnecting. Fragments then call back through OnAddDeviceListener to search, set a name,
 * report failure or finish. The fields deviceUuid, addDeviceType, is4g, deviceId and deviceNameSet
 * carry state between those callbacks.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.qrcode.scan.QrcodeScanActivity;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.network.http.TimeZoneUtils;

import java.util.List;

public class ScanQrcodeEntryActivity extends BaseActivity implements OnAddDeviceListener{

    public ImageButton backButton;

    public static final String TAG = "ScanQrcodeActivity";
    public static final String EXT_FROM_HISTROY = "device_from_histroy";
    public static final String EXT_FROM_SCAN_EX = "device_from_scan_ex";
    public static final String EXT_FROM_RESET = "reset";
    public static final String EXT_FROM_SHOULD_RESET = "device_should_reset";

    public static final String EXT_DEVICE_ADD_TYPE = "ext_add_device_type";
    public static final String EXT_DEVICE_ADD_UUID = "ext_add_device_uuid";

    public static final String EXT_DEVICE_ADD_QRCODE_SUCCEED_ID = "ext_add_device_succeed_ID";


    /**
     * Read from EXT_DEVICE_ADD_TYPE, defaulting to 0, and compared with the DEVICE_ADD_*
     * constants. It decides whether naming happens in place or in ApSetNameActivity, and whether
     * the scan and no-sound buttons react.
     */
    public int addDeviceType;

    /**
     * Value of the EXT_FROM_HISTROY extra, read only on a fresh start, which picks the first step
     * in onCreate.
     */
    public String entryFrom;
    public String deviceType;
    public String deviceUuid;
    /**
     * Set only by onScanQRCodeSuccess, when the scanned content contains "&4g" or "&4G". It forces
     * AP naming in onSetDeviceName and the "4g" failure page in onAddDeviceFailed.
     */
    public boolean is4g;
    /**
     * Set by registerScanLauncher; its results go to onScanResult.
     */
    public ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Passed as the result argument to onDeviceConnecting. Only TYPE_SCAN_QRCODE lets a lock-bell
     * code jump to the lock-bell activity.
     */
    public static final int TYPE_SCAN_QRCODE = 18;
    public static final int TYPE_SCAN_4G = 19;

    /**
     * Handled in onActivityResult: RESULT_OK opens the add-device home page and finishes, and any
     * other result reopens the scanner.
     */
    public static final int  REQUEST_CODE_QRCODE_SCAN= 20;

    public static final String[] PERMISSIONS_CAMERA = { Manifest.permission.CAMERA };

    /**
     * Stored by onSetDeviceName and sent to the device list by onFinish.
     */
    public long deviceId;

    /**
     * Starts at 1 and is cleared to 0 by both naming callbacks. onFinish attaches deviceId only
     * when it is 0.
     */
    public int deviceNameSet = 1; //是否需要在该界面设置设备名称

    public static final String EXT_SIM_FREE_COMBO = "sim_NOTICE";

    /**
     * Replaced in onCreate by getStringExtra, which returns null when the extra is absent.
     * onClickBtnForDevice checks for empty and length 12 before using it.
     */
    public String extraUuid = "";

    public static final int DEVICE_ADD_TYPE_QRCODE_SCAN = 5;
    public static final int DEVICE_ADD_4G_CAR = 7;
    public static final int DEVICE_ADD_4G_CAR_SEARCH = 8;
    public TextView toolbarRightText;
    public ImageButton rightButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature must be requested before setContentView. The launcher must be
        // registered before the activity reaches STARTED, so both run ahead of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        registerScanLauncher();
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_fragment_new);
        hideActionBar();
        deviceType = getIntent().getStringExtra("device_type");

        // deviceType, addDeviceType and extraUuid are read on every create, including recreation.
        addDeviceType = getIntent().getIntExtra(EXT_DEVICE_ADD_TYPE, 0);
        extraUuid = getIntent().getStringExtra(EXT_DEVICE_ADD_UUID);
        // On recreation the FragmentManager restores the fragments it already holds, so adding
        // them again would duplicate them. deviceUuid and entryFrom stay null in that case,
        // because they are read only here.
        if (null == savedInstanceState) {
            deviceUuid = getIntent().getStringExtra("wifi_uuid");
            entryFrom = getIntent().getStringExtra(EXT_FROM_HISTROY);

            DeviceTypeBean deviceTypeBean = getIntent().getParcelableExtra("device_type_bean");

            // For example, entryFrom "reset" connects with result 0. "device_should_reset" shows
            // progress with the parcelled DeviceTypeBean. An unknown or null value falls to the
            // scan-or-guide branch.
            if (StringUtils.equals(entryFrom, EXT_FROM_SCAN_EX)) {
                onGenerateQRCode(getIntent().getStringExtra("wifi_network"),
                        getIntent().getStringExtra("wifi_network_pwd"),getIntent().getStringExtra("bind_token"));
            } else if (StringUtils.equals(entryFrom, EXT_FROM_HISTROY) || StringUtils.equals(entryFrom, EXT_FROM_RESET)){
                onDeviceConnecting(deviceUuid, 0);
            } else if (StringUtils.equals(entryFrom, EXT_FROM_SHOULD_RESET)) {
                showDeviceProgress(deviceUuid,0,addDeviceType,deviceTypeBean);
            }
            else {

                // With no "wifi_uuid" extra the QR scanner opens. Otherwise the reset guide is
                // added on top of the container, not swapped in.
                if (StringUtils.isEmpty(deviceUuid)){
                    QrcodeScanActivity.launch(this);
                } else {
                    Reset4gCarGuideNewFragment withoutSimFragment = Reset4gCarGuideNewFragment.newInstance(deviceUuid);
                    withoutSimFragment.setOnAddDeviceListener(this);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fl_lan_add_container, withoutSimFragment, "Reset4gCarGuideNewFragment")
                            .commit();
                }
            }
        }
        initView();

        LogUtils.matTrackCustomKVEvent(this, "device_add","ADW");

        TimeZoneUtils.setUserTimezone();

    }

    /**
     * Records the end time of the connect stage on the shared report bean, if one exists. Called
     * when naming starts and when adding fails.
     */
    private void reportConnectLoadEnd(){
        DeviceAddReportBean deviceAddReportBean = DeviceAddReport.getInstance().getReportBean();
        if (deviceAddReportBean != null){
            deviceAddReportBean.connectLoadEnd = System.currentTimeMillis();
        }

    }

    /**
     * Returns the first visible fragment in the manager's list order, or null when none is
     * visible.
     */
    private Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    public int statusBarHeight = 0;
    private void initStatusBarHeight(){
        statusBarHeight = getStatusBarHeightBase();
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    /**
     * Runs after onCreate has queued the first fragment transaction. The callbacks that touch
     * backButton rely on it having run.
     */
    @Override
    public void initView() {
        initStatusBarHeight();
        backButton = findViewById(R.id.back_toolbar_btn);
        toolbarRightText = findViewById(R.id.text_toolbar_right);
        rightButton = findViewById(R.id.back_toolbar_btn_right);
        backButton.setOnClickListener(v -> onFinishClick(v));

        // The margin keeps it below the status bar. The layout is shared with ScanQrcodeActivity,
        // which needs the button in a ConstraintLayout; both params types have the margin.
        android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        lp.topMargin = statusBarHeight;
        backButton.setLayoutParams(lp);
    }


    /**
     * For 1001 the global "add_device_from" marker is set whatever the result. RESULT_OK with null
     * data, or any other result code, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001){
            TGApplicationBase.getInstance().putGlobalObject("add_device_from",  "add_device_from_scan_qrcode");
            if(resultCode == RESULT_OK && data != null){
                String uuid = data.getStringExtra("com.brirolin.module.qrcode.scan.qrCodeContent");
                onScanQRCodeSuccess(uuid);
            }else if(resultCode == RESULT_CANCELED){
                finish();
            }
        }else if (requestCode == REQUEST_CODE_QRCODE_SCAN){
            if (resultCode == RESULT_OK){
                ActivityHelper.gotoAddDeviceHomePage(this);
                finish();
            } else {
                QrcodeScanActivity.launch(this);
            }
        }
    }

    /**
     * deviceUuid is updated first because showDeviceProgress builds its fragment from the field,
     * not from the parameter. For example, "123456789012&4g" gets the car progress fragment, and a
     * plain 12-character code gets DeviceProgressFragment.
     */
    @Override
    public void onDeviceConnecting(String uuid, int result) {
        deviceUuid = uuid;

        if(DeviceTypeHelper.isLockBellCode(uuid) && result == TYPE_SCAN_QRCODE){
            ActivityHelper.goToAddLockBellActivity(this);
            return;
        }

        if (uuid != null && (uuid.contains("&4g") || uuid.contains("&4G"))) {
            CarDeviceProgressFragment deviceProgressFragment
                    = CarDeviceProgressFragment.newInstance(deviceUuid,result, addDeviceType);
            deviceProgressFragment.setListener(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_lan_add_container,
                    deviceProgressFragment,"CarDeviceProgressFragment").commitAllowingStateLoss();
        } else {
            showDeviceProgress(uuid, result, addDeviceType, null);
        }
    }

    /**
     * Does nothing for a null or empty uuid. Otherwise it copies the uuid into the shared report
     * bean before replacing the container. Every caller passes deviceUuid or a value just stored
     * into it.
     */
    private void showDeviceProgress(String uuid, int result, int addDeviceType, DeviceTypeBean deviceTypeBean) {
        if (!TextUtils.isEmpty(uuid)) {
            DeviceAddReportBean deviceAddReportBean = DeviceAddReport.getInstance().getReportBean();
            if (deviceAddReportBean != null) {
                deviceAddReportBean.uuid = uuid;
                DeviceAddReport.getInstance().setReportBean(deviceAddReportBean);
            }

            DeviceProgressFragment deviceProgressFragment;
            // deviceTypeBean is non-null only on the "device_should_reset" path of onCreate.
            if (deviceTypeBean == null) {
                deviceProgressFragment = DeviceProgressFragment.newInstance(deviceUuid, result, addDeviceType);
            } else {
                deviceProgressFragment = DeviceProgressFragment.newInstance(deviceUuid, result, deviceTypeBean);
            }

            deviceProgressFragment.setListener(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_lan_add_container,
                    deviceProgressFragment, DeviceProgressFragment.TAG).commitAllowingStateLoss();


        }
    }

    @Override
    public void onSearchDeviceBegin() {
        showLoading(getString(com.welveto.custom.R.string.find_device));
    }

    /**
     * The search fragment receives addDeviceType inside the bundle it was handed. The loading
     * dialog from onSearchDeviceBegin is hidden once the swap is queued.
     */
    @Override
    public void onSearchDevice(Bundle bundle) {
        bundle.putInt(EXT_DEVICE_ADD_TYPE, addDeviceType);
        SearchConnectFragment searchFragment = SearchConnectFragment.newInstance(bundle);
        searchFragment.setListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_lan_add_container,
                searchFragment,"SearchConnectFragment").commitAllowingStateLoss();
        hideLoading();
    }

    @Override
    public void onSearchFailed() {
       hideLoading();
        LogUtils.matTrackCustomKVEvent(this, "event_add", "有线添加搜索失败");
    }

    /**
     * For the QR-scan or 4G-car types, or after a 4G scan, naming moves to ApSetNameActivity and
     * this activity finishes. Any other type names the device in place.
     */
    @Override
    public void onSetDeviceName(long deviceId, String uuid, int authStatus, String iccid, int simNotice){

        reportConnectLoadEnd();

        deviceNameSet = 0;

        if (addDeviceType == DEVICE_ADD_4G_CAR || addDeviceType == DEVICE_ADD_TYPE_QRCODE_SCAN ||
                addDeviceType == DEVICE_ADD_4G_CAR_SEARCH || is4g) {
            gotoApSetName(deviceId, uuid, authStatus, iccid, simNotice);
            return;
        }

        hideLoading();
        // Hidden while naming. onClickBtnForDevice makes it visible again.
        backButton.setVisibility(View.GONE);

        this.deviceUuid = uuid;
        this.deviceId = deviceId;

        // The QR-scan type has already returned above, so searchResult is always 0 here.
        int searchResult = authStatus;
        if(addDeviceType != DEVICE_ADD_TYPE_QRCODE_SCAN)
            searchResult = 0;

        SetDeviceNameFragment setDeviceNameFragment = SetDeviceNameFragment.newInstance(deviceId, uuid, searchResult, iccid);
        setDeviceNameFragment.setListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_lan_add_container,
                setDeviceNameFragment,"SetDeviceNameFragment").commitAllowingStateLoss();
    }

    @Override
    public void onSet4GDeviceName(long deviceId, String uuid, int addDeviceType, String iccid, int simNotice) {
        reportConnectLoadEnd();

        deviceNameSet = 0;

        gotoApSetName(deviceId, uuid, addDeviceType, iccid, simNotice);
    }

    /**
     * Without LAN, the device list starts in a cleared task. With the QR-scan type and a name set,
     * it also receives deviceId. With LAN, a local-add broadcast is sent first and the local list
     * is started with CLEAR_TOP.
     */
    @Override
    public void onFinish(boolean isLan) {
        Intent intentDeviceListActivity = new Intent();
        if(!isLan) {
            intentDeviceListActivity.setClass(getBaseContext(), DeviceListActivity.class);

            intentDeviceListActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if(addDeviceType == DEVICE_ADD_TYPE_QRCODE_SCAN){
                if (deviceNameSet ==0){
                    intentDeviceListActivity.putExtra(EXT_DEVICE_ADD_QRCODE_SUCCEED_ID, deviceId);
                }
            }
        } else {
            intentDeviceListActivity.setClass(getBaseContext(), LocalDeviceListActivtiy.class);
            sendBroadcast(new Intent("INTENT_action_device_local_add_success"));
            intentDeviceListActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intentDeviceListActivity);
        finish();
    }

    @Override
    public void onAddDeviceFailed(int addDeviceType) {
        reportConnectLoadEnd();
        backButton.setVisibility(View.GONE);
        if(!is4g)
            ActivityHelper.gotoAddFailedActivity(this, null, deviceUuid, false);
        else
            ActivityHelper.gotoAddFailedActivity(this, "4g", deviceUuid, false);
    }
    @Override
    public void onApSearchLoading() {
        backButton.setEnabled(false);
    }


    @Override
    public void onGenerateQRCode(String wifiName, String wifiPwd, String bindToken) {
        QRCodeImageFragment qrCodeImageFragment = QRCodeImageFragment.newInstance(wifiName, wifiPwd, bindToken, deviceType);
        qrCodeImageFragment.setListener(this);
        if(DeviceTypeHelper.isLockBell(deviceType)){
            qrCodeImageFragment.setPlaySound(false);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_lan_add_container,
                qrCodeImageFragment,"QRCodeImageFragment").commitAllowingStateLoss();

    }

    private void onFinishClick(View view){
        TGLog.d("ScanQrcodeActivity", "=================== finish ");
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TGLog.d("ScanQrcodeActivity", "onBackPressed");
    }

    /**
     * For example, a 12-character "ABCDEFGHIJKL" connects with TYPE_SCAN_QRCODE. "123456789012&4g"
     * (15 characters) sets is4g and connects with TYPE_SCAN_4G. A 13-character value is rejected.
     */
    public void onScanQRCodeSuccess(String uuid) {
        TGLog.i(TAG, " onScanQRCodeSuccess result :%s", uuid);

        // Only contents of 12, 15, 20 or 33 characters, or a lock-bell code, are treated as a
        // device. Anything else goes to the "not a device" page. is4g is set here again on
        // every accepted scan.
        if(!TextUtils.isEmpty(uuid) && (uuid.length() == 12 || uuid.length() == 15 || uuid.length() == 20 || uuid.length() == 33 || DeviceTypeHelper.isLockBellCode(uuid)))
        {
            is4g = uuid.contains("&4g") || uuid.contains("&4G");

            onDeviceConnecting(uuid, is4g ? TYPE_SCAN_4G : TYPE_SCAN_QRCODE);
        }
        else{
            ActivityHelper.goToDisScanDeviceActivity(this);
        }
    }


    @Override
    public void onClickTimeout() {
        onDeviceConnecting(this.deviceUuid, TYPE_SCAN_4G);
    }

    @Override
    public void onClickBtnForDevice() {
        if (backButton.getVisibility() != View.VISIBLE) {
            backButton.setVisibility(View.VISIBLE);
        }

        if(addDeviceType != DEVICE_ADD_TYPE_QRCODE_SCAN && addDeviceType !=  DEVICE_ADD_4G_CAR)
            return;

        if(addDeviceType == DEVICE_ADD_TYPE_QRCODE_SCAN && !StringUtils.isEmpty(extraUuid) && extraUuid.length() == 12) {
            onDeviceConnecting(extraUuid, TYPE_SCAN_QRCODE);
            return;
         }

        QrcodeScanActivity.launch(this);
    }

    @Override
    public void onNoSoundBtnForDevice() {
        if(addDeviceType != DEVICE_ADD_4G_CAR && addDeviceType != DEVICE_ADD_TYPE_QRCODE_SCAN && addDeviceType !=  DEVICE_ADD_4G_CAR_SEARCH)
            return;

        Reset4gCarGuideFragment reset4gCarGuideFragment = Reset4gCarGuideFragment.newInstance(addDeviceType);
        reset4gCarGuideFragment.setOnAddDeviceListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_lan_add_container,
                reset4gCarGuideFragment,"Reset4gCarGuideFragment").commit();
    }

    /**
     * devCode is only logged. The device Wi-Fi is removed before ApSetNameActivity starts,
     * device_type is always "drsim", and this activity finishes afterwards.
     */
    private void gotoApSetName(long deviceId, String uuid, int result, String iccid, int simNotice) {
        String devCode = ApScanConfiguration.INSTANCE.apNamePrefix() +"_"+ uuid;
        TGLog.i(TAG, " wifi = " + devCode);
        BizWiFiUtil.removeDeviceWifi();
        Intent intent = new Intent(getBaseContext(), ApSetNameActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_uuid", uuid);
        intent.putExtra("authStatus", result);
        intent.putExtra("device_type", "drsim");
        intent.putExtra("device_iccid", iccid);
        intent.putExtra(EXT_SIM_FREE_COMBO, simNotice);
        startActivity(intent);
        finish();
    }

    /**
     * Makes the status bar translucent and shows the right-side controls. The right button opens
     * the add-device home page and finishes. The right text does the same, but may keep the
     * activity open.
     */
    public void setToolbar(@DrawableRes int drawableId, String text) {
        StatusNavUtils.setTranslucentStatus(this);
        if (getBackButton() != null) {
            getBackButton().setImageResource(drawableId);
        }
        showRightOfToolbar(true);
        if (getRightButton() != null) {
            getRightButton().setOnClickListener(this::onAddDeviceHomeClick);
        }
        if (toolbarRightText != null) {
            if (!StringUtils.isEmpty(text)) {
                toolbarRightText.setText(text);
            }
            toolbarRightText.setOnClickListener(this::onToolbarRightClick);
        }
    }

    /**
     * Uses the same MarginLayoutParams cast as initView and only changes the top margin.
     */
    public void setBackButtonTop(int topMargin) {
        if (getBackButton() != null) {
            android.view.ViewGroup.MarginLayoutParams backButtonParams = (android.view.ViewGroup.MarginLayoutParams) getBackButton().getLayoutParams();
            backButtonParams.topMargin = topMargin;
            getBackButton().setLayoutParams(backButtonParams);
        }
    }

    public void showRightOfToolbar(boolean show) {
        if (rightButton != null) {
            rightButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (toolbarRightText != null) {
            toolbarRightText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public final void onAddDeviceHomeClick(View v) {
        ActivityHelper.gotoAddDeviceHomePage(this);
        finish();
    }

    /**
     * The home page is opened first in every case. Only a visible QRCodeImageFragment under that
     * tag stops the finish.
     */
    public final void onToolbarRightClick(View v) {
        ActivityHelper.gotoAddDeviceHomePage(this);
        // keep the activity while the QR code page is showing
        Fragment fragmentQr = getSupportFragmentManager().findFragmentByTag("QRCodeImageFragment");
        if (fragmentQr != null && (fragmentQr instanceof QRCodeImageFragment) && fragmentQr.isVisible()) {
            TGLog.i(TAG, "setToolbar: no need to finish activity, because showing QRCodeImageFragment");
            return;
        }
        finish();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Mirrors the REQUEST_CODE_QRCODE_SCAN branch of onActivityResult: success opens the
     * add-device home page, and anything else reopens the scanner.
     */
    public final void onScanResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            ActivityHelper.gotoAddDeviceHomePage(this);
            finish();
        } else {
            QrcodeScanActivity.launch(this);
        }
    }
    /**
     * Must run before the activity reaches STARTED, which is why onCreate calls it before
     * super.onCreate.
     */
    public final void registerScanLauncher() {
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onScanResult
        );

    }
}
