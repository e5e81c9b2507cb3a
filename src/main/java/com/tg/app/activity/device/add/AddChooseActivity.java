/*
 * Presents the menu of device types to add and, while the screen is visible, runs a Bluetooth scan
 * that shows the first nearby device whose name contains AICAM or TC. onResume registers a
 * Bluetooth state listener and starts a scan if Bluetooth is on. The listener then starts or stops
 * the scan as the adapter toggles, and onPause stops the scan and unregisters the listener.
 * Results arrive in onDeviceFound, which stores the chosen device so the setup button can pass its
 * address and trimmed name to the Wi-Fi setup route. Menu taps open the add screen for each type,
 * and onCreate seeds the DeviceAddReport bean that later screens update.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.blankj.utilcode.util.StringUtils;
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog;
import com.inuker.bluetooth.library.ClientManager;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.feature.binding.search.DeviceBindingSearchBluetooth;
import com.brirolin.feature.binding.search.SearchedDevice;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.app.R;
import com.tg.app.helper.AppHelper;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.BluetoothUtil;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.network.http.TimeZoneUtils;
import com.widget.TGWaveView;

import java.util.List;

/**
 * IoT设备添加功能副业面板
 */
public class AddChooseActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = "AddChooseActivity_TAG";
    /**
     * Integer.MAX_VALUE widened to long, 2147483647, which is handed to setDuration on every
     * start, so each scan gets the largest int value as its duration.
     */
    public static final long scanDuration = Integer.MAX_VALUE;

    public RelativeLayout bluetoothDeviceLayout;
    public TGWaveView waveView;
    /**
     * Device picked by the latest non-empty scan result; it stays null until one arrives, and
     * navigateToWifiSetup does nothing while it is null.
     */
    public SearchedDevice selectedDevice;
    public TextView bluetoothDeviceText;
    /**
     * Replaced by a new instance on each startScan and null before the first start, which is why
     * stopScan checks it first.
     */
    public DeviceBindingSearchBluetooth bluetoothSearch;
    public LinearLayout permissionsLayout;
    public static final String AI_CAM_KEYWORD = "AICAM";
    public static final String TC_KEYWORD = "TC";
    /**
     * Checked in isBluetoothAndPermissionReady and requested in onLocationPermissionConfirmed;
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only on Android 12 and later.
     */
    public static final String[] needPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, };

    /**
     * Built once, when the activity is constructed; confirm dismisses it and opens the system
     * Bluetooth settings, while cancel only dismisses it.
     */
    public final BottomAlertDialog bluetoothDisabledDialog = new BottomAlertDialog.Builder()
            .setTitle(StringUtils.getString(com.ixdevex.icam.feat.device_manage.R.string.scan_start_bluetooth_dialog_msg))
            .setPositiveButton(StringUtils.getString(com.welveto.custom.R.string.dialog_confirm), it -> onBluetoothSettingsConfirmed(it))
            .setNegativeButton(StringUtils.getString(com.welveto.custom.R.string.brirolin_cancel), BottomAlertDialog::dismiss)
            .build();

    /**
     * Confirm dismisses it and then either requests needPermissions, when location services are
     * on, or opens the location settings screen.
     */
    public final BottomAlertDialog locationPermissionDialog = new BottomAlertDialog.Builder()
            .setTitle(StringUtils.getString(com.ixdevex.icam.feat.device_manage.R.string.scan_start_permission_dialog_msg))
            .setPositiveButton(StringUtils.getString(com.welveto.custom.R.string.dialog_confirm), it -> onLocationPermissionConfirmed(it))
            .setNegativeButton(StringUtils.getString(com.welveto.custom.R.string.brirolin_cancel), BottomAlertDialog::dismiss)
            .build();

    public BluetoothUtil bluetoothUtil = new BluetoothUtil();

    /**
     * Registered in onResume and removed in onPause, so adapter changes restart or stop the scan
     * only while the screen is in the foreground.
     */
    public final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            TGLog.i(TAG, "蓝牙状态变化: " + openOrClosed);
            if (openOrClosed) {
                onBluetoothEnabled();
            } else {
                onBluetoothDisabled();
            }
        }
    };

    private void onBluetoothDisabled() {
        stopScan();
    }

    private void onBluetoothEnabled() {
        startScan();
    }

    /**
     * Asks the Bluetooth client library directly, unlike isBluetoothAndPermissionReady and
     * onScanButtonClick, which read BluetoothUtil.
     */
    private boolean isBluetoothOpened2() {
        return ClientManager.getClient().isBluetoothOpened();
    }

    private void stopScan() {
        TGLog.i(TAG, "结束扫描 ");
        if (bluetoothSearch != null) {
            bluetoothSearch.stop();
        }
    }

    /**
     * 启动扫描
     */
    private void startScan() {
        // A fresh search is built on each start, and building it stops the previous one, so
        // repeated onResume or state callbacks do not leave two searches running.
        initBluetoothSearch();
        TGLog.i(TAG, "启动扫描 ");
        bluetoothSearch.start();
    }

    /**
     * 初始化蓝牙搜索
     */
    private void initBluetoothSearch() {
        // Stops the old search before its reference is overwritten; after that the old instance
        // could no longer be reached through bluetoothSearch to stop it.
        stopScan();
        bluetoothSearch = new DeviceBindingSearchBluetooth(this, AddChooseActivity.this::onDeviceFound);
        bluetoothSearch.setDuration(scanDuration);
        // Case-insensitive substring match: "myTc01" becomes "MYTC01" and passes on TC, and
        // "AiCam-7" passes on AICAM, while a null or empty name is rejected.
        bluetoothSearch.setMatchingRule(name -> {
            TGLog.i(TAG, "扫描过滤 " + name);
            if (!TextUtils.isEmpty(name)) {
                String uname = name.toUpperCase();
                return uname.contains(AI_CAM_KEYWORD)
                        || uname.contains(TC_KEYWORD);
            }
            return false;
        });
    }


    @Override
    public void initView() {
        RelativeLayout btnSwitch4G = findViewById(R.id.rel_add_4g_car);
        RelativeLayout relAddWifi = findViewById(R.id.rel_add_wifi);
        View relAddLamp = findViewById(R.id.rel_add_4g_lamp);
        RelativeLayout relAddDoorbell = findViewById(R.id.rel_add_doorbell);
        waveView = findViewById(R.id.wave_view);
        bluetoothDeviceText = findViewById(R.id.tv_bluetooth_device);
        permissionsLayout = findViewById(R.id.ll_permissions);
        Button addChooseBtnBack = findViewById(R.id.add_choose_btn_back);
        View relAiReaderCompanion = findViewById(R.id.relAiReaderCompanion);
        relAiReaderCompanion.setOnClickListener(this);
        relAddLamp.setOnClickListener(this);
        relAddDoorbell.setOnClickListener(this);
        relAddWifi.setOnClickListener(this);
        addChooseBtnBack.setOnClickListener(this);
        btnSwitch4G.setOnClickListener(this);
        bluetoothDeviceLayout = findViewById(R.id.rl_bluetooth_device);

        btnSwitch4G.setVisibility(View.VISIBLE);
        relAddDoorbell.setVisibility(View.VISIBLE);
        relAddWifi.setVisibility(View.VISIBLE);

        View addLockBell = findViewById(R.id.rel_add_lockbell);
        addLockBell.setOnClickListener(this);
        addLockBell.setVisibility(View.VISIBLE);

        // The lamp and lock-bell entries are shown by default and hidden only for the app variants
        // that AppHelper reports.
        if (AppHelper.isHideLampApp()) {
            relAddLamp.setVisibility(View.GONE);
        }
        if (AppHelper.isDuomigeApp()) {
            addLockBell.setVisibility(View.GONE);
        }

        findViewById(R.id.feedMenu).setOnClickListener(this);
        // The two buttons split the Bluetooth flow: this one goes on to Wi-Fi setup for the
        // scanned device, and the OK button below opens the Bluetooth or permission prompt.
        findViewById(R.id.button_with_text).setOnClickListener(this::navigateToWifiSetup);
        if (isBluetoothAndPermissionReady()) {
            permissionsLayout.setVisibility(View.VISIBLE);
        } else {
            permissionsLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.button_with_ok).setOnClickListener(this::onScanButtonClick);
    }

    private void navigateToWifiSetup(View view) {
        if (selectedDevice != null) {
            // Stops scanning before leaving, then passes the device address and the device name
            // cut at its first '&'.
            stopScan();
            TGBusiness.getAppModule().navBluetoothDeviceSetWiFi(
                    selectedDevice.getAddress(),
                    trimDeviceName(selectedDevice.getName())
            );
        }
    }

    /**
     * Returns the part before the first '&': "AICAM_12&ab" gives "AICAM_12". A '&' at index 0 is
     * not cut, so "&x" comes back whole, and a null or empty name yields an empty string.
     */
    public final String trimDeviceName(String name) {
        if (TextUtils.isEmpty(name)) return "";
        int index = name.indexOf('&');
        if (index > 0) {
            return name.substring(0, index);
        }
        return name;
    }

    /**
     * Search callback: only the first device of a successful, non-empty list is shown and
     * selected, while a failed or empty result hides the device row.
     */
    public final void onDeviceFound(Resp<List<SearchedDevice>> response) {
        TGLog.i(TAG, "扫描结果: " + response);
        if (response.getSuccess()) {
            if (response.getData() != null && response.getData().size() > 0) {
                bluetoothDeviceLayout.setVisibility(View.VISIBLE);
                selectedDevice = response.getData().get(0);
                bluetoothDeviceText.setText(selectedDevice.getName());
            } else {
                bluetoothDeviceLayout.setVisibility(View.GONE);
            }
        } else {
            bluetoothDeviceLayout.setVisibility(View.GONE);
        }
    }

    private void onScanButtonClick(View view) {
        // Only the Bluetooth state is read here: when it is on, the location permission dialog
        // opens; when it is off, the dialog that leads to Bluetooth settings opens.
        boolean bluetoothAndPermissionReady = bluetoothUtil.getBlueToothState();
        if (bluetoothAndPermissionReady) {
            locationPermissionDialog.show(this, null);
        } else {
            bluetoothDisabledDialog.show(this, null);
        }
    }

    /**
     * Returns true when BluetoothUtil reports Bluetooth off. When it is on, returns the negation
     * of checkPermissionsImpl called with its final flag false, whereas
     * onLocationPermissionConfirmed passes true to the same call.
     */
    public final boolean isBluetoothAndPermissionReady() {
        boolean bluetoothState = bluetoothUtil.getBlueToothState();
        if (bluetoothState) {
            PermissionUtil permissionUtil = new PermissionUtil(this);
            return !permissionUtil.checkPermissionsImpl(this, null, needPermissions, false);
        }
        return true;
    }

    public final void onLocationPermissionConfirmed(BottomAlertDialog dialog) {
        dialog.dismiss();
        WiFiScanManager scanner = WiFiScanManager.scanner();
        // With location services off, the permissions are not requested here; the user is sent to
        // the location settings, and requesting waits for the dialog to be confirmed again.
        boolean enabled = scanner.isLocationEnabled(this);
        if (enabled) {
            PermissionUtil permissionUtil = new PermissionUtil(this);
            permissionUtil.checkPermissionsImpl(this, null, needPermissions, true);
        } else {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * 打开系统蓝牙设置界面
     */
    public final void startBluetoothSystemSettingByIntent() {
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    public final void onBluetoothSettingsConfirmed(BottomAlertDialog dialog) {
        dialog.dismiss();
        startBluetoothSystemSettingByIntent();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rel_add_4g_car) {
            startActivity(new Intent(this, Add4GChooseActivity.class));
        } else if (i == R.id.rel_add_doorbell || i == R.id.rel_add_lockbell || i == R.id.rel_add_4g_lamp) {
            // The doorbell, lock-bell and lamp entries all open AddDoorLockActivity and differ
            // only in ADD_FROM: the lamp or lock-bell constant, or an empty string for the
            // doorbell.
            Intent intent = new Intent(this, AddDoorLockActivity.class);
            String val = "";
            if (i == R.id.rel_add_4g_lamp) {
                val = AddDoorLockActivity.ADD_FROM_LAMP;
            } else if (i == R.id.rel_add_lockbell) {
                val = AddDoorLockActivity.ADD_FROM_LOCK_BELL;
            }
            intent.putExtra(AddDoorLockActivity.ADD_FROM, val);
            startActivity(intent);
        } else if (i == R.id.rel_add_wifi) {
            startActivity(new Intent(this, AddWifiChooseActivity.class));
        } else if (i == R.id.add_choose_btn_back) {
            finish();
        } else if (i == R.id.feedMenu) {
            AddWifiDeviceActivity.start(this, "form_feed");
        } else if (i == R.id.relAiReaderCompanion) {
            // The AI reader companion entry opens the same AddWifiChooseActivity as the Wi-Fi
            // entry.
            startActivity(new Intent(this, AddWifiChooseActivity.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_choose);
        hideActionBar();
        initView();
        LogUtils.matTrackCustomKVEvent(this, "device_add", "AD1");

        // Starts a new report for this add session, stamped with the start time and the stored
        // user id, on the object DeviceAddReport.getInstance() holds; AddDoorLockActivity later
        // reads it back and sets its title.
        DeviceAddReportBean reportBean = new DeviceAddReportBean();
        reportBean.startTime = System.currentTimeMillis();
        reportBean.userID = String.valueOf(PreferenceUtil.getInt(this, "pre_user_id"));
        DeviceAddReport.getInstance().setReportBean(reportBean);
        TimeZoneUtils.setUserTimezone();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen also asks WiFiScanManager to reset the device network for this
        // context.
        WiFiScanManager.scanner().resetDeviceNetWork(this);
        stopScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        TGLog.i(TAG, "onPause: ");
        // Paired with onResume: the scan and the state listener both end here, so neither runs
        // while the screen is in the background.
        stopScan();
        ClientManager.getClient().unregisterBluetoothStateListener(bluetoothStateListener);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 999 only logs the grant outcome; return and break both end the method,
            // so nothing else happens either way.
            case 999:
                if (!PermissionUtil.verifyPermissions(grantResults)) {
                    TGLog.d("onRequestPermissionsResult = false");
                    return;
                }
                TGLog.d("onRequestPermissionsResult = true");
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ClientManager.getClient().registerBluetoothStateListener(bluetoothStateListener);
        if (isBluetoothAndPermissionReady()) {
            permissionsLayout.setVisibility(View.VISIBLE);
        } else {
            permissionsLayout.setVisibility(View.GONE);
        }
        // The scan starts here only if Bluetooth is already on; otherwise the listener registered
        // above starts it when the adapter turns on.
        if (isBluetoothOpened2()) {
            TGLog.i(TAG, "蓝牙已经打开，开始扫描 ");
            startScan();
        }

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

}
