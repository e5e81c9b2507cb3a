/*
 * Runs the device-add flow in one fragment container and swaps screens as the hosted fragments
 * call back through OnAddDeviceListener. The launch intent's add type and "from" extra pick the
 * first screen: a generated QR code image, a progress screen for a known uuid, the QR scanner, or
 * a reset guide. A scanned or supplied uuid leads to DeviceProgressFragment. Success leads to a
 * naming step, either a fragment here or ApSetNameActivity, and then to a device list. Failure
 * leads to a reset guide. The fields uuid, deviceId, originType and mFreeCombo carry state between
 * these callbacks, and fragments share the toolbar buttons through the public getters and
 * setToolbar.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.StatusNavUtils;
import com.tg.appcommon.android.StringUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.WifiUtil;

import java.util.List;

public class ScanQrcodeActivity extends BaseActivity implements OnAddDeviceListener {
    private static final String TAG = "ScanQrcodeActivity";
    /**
     * Requested together under request code 999 from initView. When the answer arrives the scanner
     * is rebuilt, and only a missing camera grant brings up the settings dialog.
     */
    private static final String[] needQrcodeScanPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
    private String from;
    private String uuid;
    //获取设备id
    private long deviceId;
    private ImageButton backButton;
    private ImageButton mRightButton;
    private TextView mRightText;

    private int originType;
    /**
     * Starts at 1 and is set to 0 once a device reaches a naming step. onFinish passes deviceId on
     * to the device list only for a QR-scan add where this is 0.
     */
    private int mFreeCombo = 1;

    /**
     * Third-party uuid from the launch intent. onClickBtnForDevice uses it in place of scanning
     * when it is exactly 12 characters long.
     */
    private String mThirdPartyUUID = "";
    //状态栏高度
    private int statusBarHeight = 0;

    /**
     * 二维码配网
     */
    public static final int TYPE_SCAN_QRCODE = 0x12;//18
    /**
     * Add-type value read from EXT_DEVICE_ADD_TYPE into originType. It is separate from
     * TYPE_SCAN_QRCODE, which is the connect type handed to DeviceProgressFragment.
     */
    public static final int DEVICE_ADD_TYPE_QRCODE_SCAN = 0x5;//5

    /**
     * 4G设备配网
     */
    public static final int TYPE_SCAN_4G = 0x13;//19
    public static final int DEVICE_ADD_4G_CAR = 0x7;
    public static final int DEVICE_ADD_4G_CAR_SEARCH = 0x8;


    public static final String EXT_DEVICE_ADD_QRCODE_SUCCEED_ID = "ext_add_device_succeed_ID";
    public static final String EXT_DEVICE_ADD_TYPE = "ext_add_device_type";
    public static final String EXT_DEVICE_ADD_UUID = "ext_add_device_uuid";
    public static final String EXT_FROM_HISTROY = "device_from_histroy";
    public static final String EXT_FROM_SCAN_EX = "device_from_scan_ex";
    public static final String EXT_FROM_RESET = "reset";
    public static final String EXT_SIM_FREE_COMBO = "sim_NOTICE";

    public ImageButton getBackButton() {
        return backButton;
    }

    public ImageButton getRightButton() {
        return mRightButton;
    }

    /**
     * GONE rather than INVISIBLE, so hidden toolbar items give up their layout space.
     */
    public void showRightOfToolbar(boolean show) {
        if (mRightButton != null) {
            mRightButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mRightText != null) {
            mRightText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this activity is shown, through the scanner and the connect
        // progress screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must come before setContentView, or Android throws when the content has already been
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_fragment_new);
        hideActionBar();
        originType = getIntent().getIntExtra(EXT_DEVICE_ADD_TYPE, 0);
        mThirdPartyUUID = getIntent().getStringExtra(EXT_DEVICE_ADD_UUID);
        TGLog.d(TAG, "orginType = " + originType);
        // The first fragment is added only on a fresh start. After recreation the fragment manager
        // restores the last screen, and adding again would stack a second fragment in the
        // container. The uuid and from fields are not restored on that path and stay null.
        if (savedInstanceState == null) {
            //获取扫描到的uuid
            uuid = getIntent().getStringExtra("wifi_uuid");
            from = getIntent().getStringExtra(EXT_FROM_HISTROY);
            // Routing example: from equal to EXT_FROM_SCAN_EX shows the QR image. EXT_FROM_HISTROY
            // or EXT_FROM_RESET go straight to progress. Anything else opens the scanner when uuid
            // is empty, or the reset guide for that uuid when it is set.
            if (StringUtils.equals(from, EXT_FROM_SCAN_EX)) {
                String wifiName = getIntent().getStringExtra("wifi_network");
                String wifiPassword = getIntent().getStringExtra("wifi_network_pwd");
                String bindToken = getIntent().getStringExtra("bind_token");
                onGenerateQRCode(wifiName, wifiPassword, bindToken);
            } else if (StringUtils.equals(from, EXT_FROM_HISTROY) || StringUtils.equals(from, EXT_FROM_RESET)) {
                // Type 0 matches neither TYPE_SCAN_QRCODE (18) nor TYPE_SCAN_4G (19).
                onDeviceConnecting(uuid, 0);
            } else {
                if (StringUtils.isEmpty(uuid)) {
                    Fragment fragment;
                    fragment = ScanQrcodeNewFragment.newInstance(originType);
                    ((ScanQrcodeNewFragment) fragment).setListener(this);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.fl_lan_add_container, fragment, "scanQrcodeFragment").commit();
                } else {
                    Reset4gCarGuideNewFragment reset4gCarGuideFragment = Reset4gCarGuideNewFragment.newInstance(uuid);
                    reset4gCarGuideFragment.setOnAddDeviceListener(this);

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.fl_lan_add_container, reset4gCarGuideFragment, Reset4gCarGuideNewFragment.class.getSimpleName()).commit();
                }
            }
        }
        initView();

        LogUtils.matTrackCustomKVEvent(this, "device_add", "ADW");
    }

    /**
     * Returns the first visible fragment in manager order, or null when none is visible yet, for
     * example before the first commit has run. Used to check whether the scanner is on screen.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public void initView() {
        // Must run before the back button's top margin is set below, because that step reads
        // statusBarHeight.
        getStatusBarHeight();
        backButton = findViewById(R.id.back_toolbar_btn);
        mRightText = findViewById(R.id.text_toolbar_right);
        mRightButton = findViewById(R.id.back_toolbar_btn_right);

        backButton.setOnClickListener(v -> {
            //返回上一页
            TGLog.d("=================== finish ");
            AddDeviceReportHelper.onEventClickByName(ScanQrcodeActivity.class.getSimpleName(), "back_left_text");
            finish();
        });
        // The reset entry skips the request, so camera and location are not asked for when only
        // showing progress for a known uuid.
        if (!StringUtils.equals(from, EXT_FROM_RESET))
            requestPermission();

        // The cast assumes the back button sits in a ConstraintLayout. The margin pushes the
        // button below the status bar, which setToolbar makes translucent.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        backButton.setLayoutParams(layoutParams);
    }

    /**
     * 获取status_bar_height值
     */
    private void getStatusBarHeight() {
        // Starts from the app's own dimen as a fallback, then uses the system's status_bar_height
        // whenever getIdentifier finds it (id > 0).
        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Lets fragments move the back button. Does nothing before initView has found it.
     */
    public void setBackButtonTop(int topMargin) {
        if (getBackButton() != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getBackButton().getLayoutParams();
            layoutParams.topMargin = topMargin;
            getBackButton().setLayoutParams(layoutParams);
        }
    }

    /**
     * Called by fragments from their lifecycle. Both right-side controls do the same thing: report
     * the click, open the add-device home page and finish this activity. A null or empty rightText
     * keeps the layout's own text.
     */
    public void setToolbar(int drawableID, String rightText) {
        // 初始化toolbar
        //透明状态栏
        StatusNavUtils.setTranslucentStatus(this);
        if (getBackButton() != null) {
            getBackButton().setImageResource(drawableID);
        }
        showRightOfToolbar(true);
        if (getRightButton() != null) {
            getRightButton().setOnClickListener(v -> {
                AddDeviceReportHelper.onEventClickByName(ScanQrcodeActivity.class.getSimpleName(), "back_right_btn");
                ActivityHelper.gotoAddDeviceHomePage(ScanQrcodeActivity.this);
                finish();
            });
        }
        if (mRightText != null) {
            if (!StringUtils.isEmpty(rightText))
                mRightText.setText(rightText);

            mRightText.setOnClickListener(v -> {
                AddDeviceReportHelper.onEventClickByName(ScanQrcodeActivity.class.getSimpleName(), "back_right_text");
                ActivityHelper.gotoAddDeviceHomePage(ScanQrcodeActivity.this);
                finish();
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        TGLog.d(TAG, "onRequestPermissionsResult===");
        // 999 is the code used by requestPermission. Results for any other code are ignored here.
        if (requestCode == 999) {
            // When verifyPermissions rejects the results, remindCameraPermission still rechecks
            // the camera alone. The dialog therefore appears only if the camera grant is missing.
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                TGLog.d(TAG, "onRequestPermissionsResult = false");
                remindCameraPermission();
            } else {
                TGLog.d(TAG, "onRequestPermissionsResult = true");
            }
            // While the scanner is on screen, a fresh scanner fragment replaces it in the
            // same container once the permission answer arrives.
            if (getVisibleFragment() instanceof ScanQrcodeNewFragment) {

                ScanQrcodeNewFragment scanQrcodeFragment = ScanQrcodeNewFragment.newInstance(originType);
                scanQrcodeFragment.setListener(ScanQrcodeActivity.this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fl_lan_add_container, scanQrcodeFragment, "scanQrcodeFragment").commit();
            }
        }
    }

    private void remindCameraPermission() {
        // Only camera is checked here; the location grant plays no part in the dialog.
        if (ContextCompat.checkSelfPermission(ScanQrcodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String title = getString(com.module.appcommon.R.string.no_permission_to_work_with_qrcode);
            String message = getString(com.module.appcommon.R.string.enable_permission_camera);
            PermissionUtil permissionUtil = new PermissionUtil(ScanQrcodeActivity.this);
            permissionUtil.showSettingAlertDialog(title, message, getString(com.module.appcommon.R.string.permission_settings), getString(com.module.appcommon.R.string.cancel), null);
        }

    }

    private void requestPermission() {
        new PermissionUtil(this).checkPermissions(this, 999, needQrcodeScanPermissions);
    }

    /**
     * 添加无声音设备
     */
    @Override
    public void onNoSoundBtnForDevice() {
        // The no-sound button works only for these three add types; for any other originType it
        // does nothing. add rather than replace stacks the guide above the fragment already in the
        // container.
        if (originType == DEVICE_ADD_4G_CAR
                || originType == DEVICE_ADD_TYPE_QRCODE_SCAN
                || originType == DEVICE_ADD_4G_CAR_SEARCH
        ) {
            Reset4gCarGuideFragment searchFragment = Reset4gCarGuideFragment.newInstance(originType);
            searchFragment.setOnAddDeviceListener(this);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_lan_add_container, searchFragment, Reset4gCarGuideFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onClickBtnForDevice() {
        // Brings back the arrow that onSetDeviceName or onAddDeviceFailed hid.
        if (backButton.getVisibility() != View.VISIBLE)
            backButton.setVisibility(View.VISIBLE);
        if (originType == DEVICE_ADD_TYPE_QRCODE_SCAN
                || originType == DEVICE_ADD_4G_CAR) {
            // Example: a QR-scan add with a 12-character third-party uuid skips the camera and
            // connects directly as TYPE_SCAN_QRCODE. An empty or shorter uuid, or the 4G car type,
            // opens the scanner instead. Any other type does nothing.
            if (originType == DEVICE_ADD_TYPE_QRCODE_SCAN && !StringUtils.isEmpty(mThirdPartyUUID) && mThirdPartyUUID.length() == 12)
                onDeviceConnecting(mThirdPartyUUID, TYPE_SCAN_QRCODE);
            else {
                LogUtils.matTrackCustomKVEvent(this, "device_add", "4G");
                ScanQrcodeNewFragment scanQrcodeFragment = ScanQrcodeNewFragment.newInstance(originType);
                scanQrcodeFragment.setListener(this);
                // commitAllowingStateLoss lets the swap go through even after state was saved, but
                // that change is lost if the activity is later restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, scanQrcodeFragment,"LanSearchFragment").commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClickTimeout() {
        // Retries the connect as TYPE_SCAN_4G (19) with the uuid stored by the last
        // onDeviceConnecting or in-place naming step.
        onDeviceConnecting(uuid, TYPE_SCAN_4G);
    }

    @Override
    public void onSearchDevice(Bundle bundle) {
        // Overwrites any add type the caller put in the bundle, so the search screen sees this
        // activity's originType.
        bundle.putInt(EXT_DEVICE_ADD_TYPE, originType);
        SearchConnectFragment searchFragment = SearchConnectFragment.newInstance(bundle);
        searchFragment.setListener(ScanQrcodeActivity.this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, searchFragment,"SearchConnectFragment").commitAllowingStateLoss();
        // Ends the loading indicator shown by onSearchDeviceBegin.
        hideLoading();

    }

    @Override
    public void onSearchDeviceBegin() {
        showLoading(getString(R.string.find_device));
    }

    @Override
    public void onSearchFailed() {
        hideLoading();
        LogUtils.matTrackCustomKVEvent(this, "event_add", "有线添加搜索失败");
    }

    @Override
    public void onSetDeviceName(long deviceId, String uuid, int character, String iccid, int simNotice) {
        // Stamps the connect end time on the shared report bean before leaving the progress
        // screen.
        onAddDeviceReport();
        mFreeCombo = 0;
        // The three listed types hand off to ApSetNameActivity and finish this activity. Any other
        // type names the device in place and keeps uuid and deviceId for onFinish and
        // onClickTimeout.
        if (originType == DEVICE_ADD_4G_CAR
                || originType == DEVICE_ADD_TYPE_QRCODE_SCAN
                || originType == DEVICE_ADD_4G_CAR_SEARCH
        )
            setDeviceName(deviceId, uuid, character, iccid, simNotice);
        else {
            hideLoading();
            backButton.setVisibility(View.GONE);
            this.uuid = uuid;
            this.deviceId = deviceId;
            int authStatus = 0;
            if (originType == DEVICE_ADD_TYPE_QRCODE_SCAN) {
                authStatus = character;
            }
            SetDeviceNameFragment setDeviceNameFragment = SetDeviceNameFragment.newInstance(deviceId, uuid, authStatus, iccid);
            setDeviceNameFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, setDeviceNameFragment, "SetDeviceNameFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public void onSet4GDeviceName(long deviceId, String uuid, int character, String iccid, int simNotice) {
        // Unlike onSetDeviceName, this always hands off to ApSetNameActivity whatever the
        // originType.
        onAddDeviceReport();
        mFreeCombo = 0;
        setDeviceName(deviceId, uuid, character, iccid, simNotice);
    }

    private void setDeviceName(long deviceId, String uuid, int character, String iccid, int simNotice) {
        final String wifi = "AICAM_" + uuid;
        TGLog.d(TAG + " wifi = " + wifi);
        WifiUtil.removeDeviceWifi();
        Intent setDeviceNameIntent = new Intent(getBaseContext(), ApSetNameActivity.class);
        setDeviceNameIntent.putExtra("device_id", deviceId);
        setDeviceNameIntent.putExtra("device_uuid", uuid);
        setDeviceNameIntent.putExtra("authStatus", character);
        // The same device-type string that onGenerateQRCode passes to QRCodeImageFragment.
        setDeviceNameIntent.putExtra("device_type", "drsim");
        setDeviceNameIntent.putExtra("device_iccid", iccid);
        setDeviceNameIntent.putExtra(EXT_SIM_FREE_COMBO, simNotice);
        startActivity(setDeviceNameIntent);
        // This activity finishes right after starting the naming activity, so going back from
        // there skips it.
        finish();
    }

    @Override
    public void onFinish(boolean isLocal) {
        Intent intent = new Intent();
        // A cloud add clears the task and opens DeviceListActivity; a QR-scan add that reached a
        // naming step (mFreeCombo 0) also carries deviceId. A local add broadcasts the success
        // action and brings LocalDeviceListActivtiy forward with CLEAR_TOP.
        if (!isLocal) {
            intent.setClass(getBaseContext(), DeviceListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (originType == ScanQrcodeActivity.DEVICE_ADD_TYPE_QRCODE_SCAN && mFreeCombo == 0){
                intent.putExtra(EXT_DEVICE_ADD_QRCODE_SUCCEED_ID, deviceId);
            }
        } else {
            intent.setClass(getBaseContext(), LocalDeviceListActivtiy.class);
            sendBroadcast(new Intent("INTENT_action_device_local_add_success"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onApSearchLoading() {
        // Disables back while an AP search runs. Nothing in this class enables it again.
        backButton.setEnabled(false);
    }

    /**
     * super is not called, so the system back key does nothing here. Only the toolbar buttons
     * leave this screen.
     */
    @Override
    public void onBackPressed() {
        TGLog.d(TAG, "onBackPressed");
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * 生成二维码
     */
    @Override
    public void onGenerateQRCode(String wifiName, String wifiPassword, String bindToken) {
        // Replaces whatever is in the shared container. Every screen uses the same container id.
        QRCodeImageFragment qrCodeImageFragment = QRCodeImageFragment.newInstance(wifiName, wifiPassword, bindToken, "drsim");
        qrCodeImageFragment.setListener(ScanQrcodeActivity.this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, qrCodeImageFragment, QRCodeImageFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void onDeviceConnecting(String uuid, int type) {

        // Stored even when empty. An empty uuid changes nothing else here, but onClickTimeout will
        // reuse it.
        this.uuid = uuid;
        if (!TextUtils.isEmpty(this.uuid)) {

            // The uuid goes into the singleton's report bean only when one exists; the bean may be
            // null if no report was started.
            DeviceAddReportBean reportBean = DeviceAddReport.getInstance().getReportBean();
            if (reportBean != null) {
                reportBean.uuid = uuid;
                DeviceAddReport.getInstance().setReportBean(reportBean);
            }
            // type is TYPE_SCAN_QRCODE when the uuid comes from a scan, TYPE_SCAN_4G on a timeout
            // retry, and 0 from the history or reset entry.
            DeviceProgressFragment deviceProgressFragment = DeviceProgressFragment.newInstance(this.uuid, type, originType);
            deviceProgressFragment.setListener(ScanQrcodeActivity.this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, deviceProgressFragment, DeviceProgressFragment.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * 添加设备失败
     */
    @Override
    public void onAddDeviceFailed(int error) {
        onAddDeviceReport();
        //隐藏返回箭头
        backButton.setVisibility(View.GONE);
        // Uses the uuid held by the activity, which is the last one passed to onDeviceConnecting
        // or the in-place naming step.
        Reset4gCarGuideNewFragment reset4gCarGuideFragment = Reset4gCarGuideNewFragment.newInstance(uuid);
        reset4gCarGuideFragment.setOnAddDeviceListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, reset4gCarGuideFragment, Reset4gCarGuideNewFragment.TAG).commitAllowingStateLoss();
    }

    private void onAddDeviceReport() {
        // Records an end time only when a report bean exists; nothing else is changed.
        DeviceAddReportBean reportBean = DeviceAddReport.getInstance().getReportBean();
        if (reportBean != null) {
            reportBean.connectLoadEnd = System.currentTimeMillis();
        }
    }
}
