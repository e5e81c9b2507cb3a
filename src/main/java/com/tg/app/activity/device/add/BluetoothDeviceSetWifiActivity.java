/*
 * Lets the user pick the Wi-Fi network and password that a Bluetooth-linked device should join,
 * then passes them on to the connect screen. onCreate reads the extras and wires the adapter. Once
 * location permission is granted, it fills two parallel lists, scan results and display items, and
 * prefills the fields from a saved password. A self-reposting runnable then appends newly seen
 * networks every second until onDestroy. Picking a row copies its SSID and saved password into the
 * fields and shows a tip dialog for 5 GHz networks; leaving the screen always asks for
 * confirmation first.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.blankj.utilcode.util.ActivityUtils;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.TGBottomFullDialog;
import com.inuker.bluetooth.library.ClientManager;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.app.R;
import com.tg.app.adapter.WifiAdapter;
import com.tg.app.bean.WifiItem;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.data.helper.DeviceTypeHelper;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceSetWifiActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = BluetoothDeviceSetWifiActivity.class.getSimpleName();

    public static final String EXT_UUID = "uuid";
    public static final String EXT_WIFI_UUID = "wifi_uuid";
    public static final String EXT_TARGET_DEVICE_UUID = "target_device_uuid";
    public static final String EXT_DEVICE_TYPE = "device_type";
    /**
     * Optional list of ScanResult parcelables; when it is absent or empty, updateWifiList asks for
     * a fresh scan instead.
     */
    public static final String EXT_WIFI_LIST = "wifi_list";
    private String wifiUuid;
    private String targetDeviceUuid;
    private String deviceType;
    private String bluetoothMac;
    private Button nextButton;
    /**
     * Row the user picked from the list; the SSID watcher drops it as soon as the typed name no
     * longer equals its SSID.
     */
    private ScanResult selectedScanResult;
    /**
     * wifiItems and scanResults are appended in the same order, so one list position names the
     * same network in both; the adapter shows wifiItems.
     */
    private final List<WifiItem> wifiItems = new ArrayList<>();
    private final List<ScanResult> scanResults = new ArrayList<>();
    private ListView wifiListView;
    private WifiAdapter wifiAdapter;
    private BottomFullDialog tipDialog;
    private EditText ssidEdit;
    private EditText passwordEdit;
    private SoundPlayerManager soundPlayer;
    /**
     * Holds only the delayed sound download, so releaseResources can clear it without touching the
     * one-second scan loop on handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only logs Bluetooth state changes for bluetoothMac; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            TGLog.d(TAG, "mac = " + mac + ", status = " + status);
        }
    };

    /**
     * Start this screen.
     */
    public static void start(String uuid, String targetDeviceUuid, String bluetoothMac) {
        // Launches from whichever activity is on top. The same uuid goes under both uuid keys, the
        // MAC goes under the "device_bluetooth" key that onCreate reads back, and the device type
        // is fixed to "lockbell".
        Intent intent = new Intent(ActivityUtils.getTopActivity(),
                BluetoothDeviceSetWifiActivity.class);
        intent.putExtra(EXT_UUID, uuid);
        intent.putExtra(EXT_WIFI_UUID, uuid);
        intent.putExtra(EXT_TARGET_DEVICE_UUID, targetDeviceUuid);
        intent.putExtra("device_bluetooth", bluetoothMac);
        intent.putExtra(EXT_DEVICE_TYPE, "lockbell");
        ActivityUtils.getTopActivity().startActivity(intent);
    }

    @Override
    public void initView() {
        ssidEdit = findViewById(R.id.device_ap_add_set_wifi_name);
        passwordEdit = findViewById(R.id.device_ap_add_set_wifi_password);
        wifiListView = findViewById(R.id.device_ap_add_set_wifi_list);
        nextButton = findViewById(R.id.btn_before_add_next);
        nextButton.setOnClickListener(this);

        findViewById(R.id.btn_device_ap_add_more).setOnClickListener(this);

        CheckBox passwordCheckBox = findViewById(R.id.device_ap_add_checkbox);
        // The checkbox listener is attached before the box is checked below, so if that call
        // changes the state it runs togglePasswordVisible and the password starts in plain text.
        // The next button starts disabled until an SSID is present.
        setListener();
        ActivityHelper.setButtonEnable(nextButton, false);
        passwordCheckBox.setChecked(true);
    }

    private void setListener() {
        CheckBox passwordCheckBox = findViewById(R.id.device_ap_add_checkbox);
        passwordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> togglePasswordVisible(buttonView, isChecked));
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ssidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a name that differs from the picked row drops the selection. The setText
                // in onWifiItemSelected writes the same SSID, so it keeps the selection.
                if (selectedScanResult != null && !TextUtils.equals(selectedScanResult.SSID, s)) {
                    selectedScanResult = null;
                }
                if (!TextUtils.isEmpty(s)) {
                    //让光标始终停留在位于输入内容的最后一个位置
                    ssidEdit.setSelection(s.length());
                }
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.back_toolbar).setOnClickListener(this);
    }

    private void updateWifiList() {
        // Prefers the list passed in the intent and falls back to
        // ApSearchDeviceListActivity.getWifiList when that list is missing or empty.
        List<ScanResult> list = getIntent().getParcelableArrayListExtra(EXT_WIFI_LIST);
        if (list != null) {
            TGLog.d("list ===== " + list.size());
        }
        if (list == null || list.size() == 0) {
            list = ApSearchDeviceListActivity.getWifiList(getApplicationContext(), null,
                    false);
        }

        TGLog.i(TAG, "updateWifiList: list = " + list);

        // scanResults is replaced by the new list, and one WifiItem per result is appended in the
        // same order.
        scanResults.clear();
        scanResults.addAll(list);
        if (list.size() > 0) {
            for (ScanResult scanResult : list) {
                String pwd = ObjectBoxUtil.getPassword(scanResult.SSID);
                TGLog.d("pwd saved =====" + !StringUtils.isEmpty(pwd));
                WifiItem item = new WifiItem(scanResult.SSID, pwd);
                wifiItems.add(item);
                // A saved password exists and none has been entered yet
                if (!StringUtils.isEmpty(pwd) && StringUtils.isEmpty(passwordEdit.getText().toString())) {
                    // A stored value of the literal text "null" counts as no password and leaves
                    // the field empty. Because the field then stays empty, a later network with a
                    // real saved password can still overwrite both fields; a real password blocks
                    // all later prefills.
                    if (!"null".equals(pwd)) {
                        passwordEdit.setText(pwd);
                    } else {
                        passwordEdit.setText("");
                    }
                    ssidEdit.setText(scanResult.SSID);
                    CheckBox passwordCheckBox = findViewById(R.id.device_ap_add_checkbox);
                    passwordCheckBox.setChecked(true);
                }
            }
            // The adapter is notified only when results exist, but the periodic scan below is
            // scheduled either way.
            wifiAdapter.notifyDataSetChanged();
        }
        /**
         * To refresh the wifi list periodically, we should kick off a task to scan it
         */
        schedulePeriodicScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result for request code 9428: a cancel closes this screen and OK loads the network list,
        // which onCreate skips while location permission is missing.
        if (requestCode == 9428) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                updateWifiList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_toolbar) {
            showExitDialog();
        } else if (id == R.id.btn_before_add_next) {
            TGLog.d("SelectBluetoothDeviceActivity", "btn_before_add_next click");
            startConnect();
        } else if (id == R.id.btn_device_ap_add_more) {
            // The button toggles the list, and the keyboard is hidden only when the list opens.
            if (wifiListView.getVisibility() == View.GONE) {
                wifiListView.setVisibility(View.VISIBLE);
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                wifiListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        TGLog.d("ApSetWifiActivityEx onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_set_wifi_new);
        initView();
        hideActionBar();
        wifiItems.clear();

        wifiUuid = getIntent().getStringExtra(EXT_WIFI_UUID);
        deviceType = getIntent().getStringExtra(EXT_DEVICE_TYPE);
        bluetoothMac = getIntent().getStringExtra("device_bluetooth");
        targetDeviceUuid = getIntent().getStringExtra(EXT_TARGET_DEVICE_UUID);
        // The adapter has to exist before updateWifiList runs, because that method notifies it.
        wifiAdapter = new WifiAdapter(this, wifiItems);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener((parent, view, position, id) -> onWifiItemSelected(parent, view, position, id));

        // Without fine location permission the list is not loaded here; the guide screen's result
        // in onActivityResult loads it later.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            updateWifiList();
        } else {
            LocationGrantGuideActivity.launch(this);
        }
        ClientManager.getClient().registerConnectStatusListener(bluetoothMac, connectStatusListener);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the one-second refresh loop, which otherwise keeps reposting itself.
        handler.removeCallbacks(timeRunnable);
        // Unregistering is skipped when no MAC was passed in the intent.
        if (!TextUtils.isEmpty(bluetoothMac)) {
            ClientManager.getClient().unregisterConnectStatusListener(bluetoothMac, connectStatusListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground cancels a pending sound download and frees the player, except for
        // lock-bell devices (see releaseResources).
        releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume checks location services and then Wi-Fi. With both on, a scan is requested;
        // otherwise the matching settings prompt opens. The choose-Wi-Fi sound is restarted either
        // way.
        if (WiFiScanManager.scanner().isLocationEnabled(this)) {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean wifiEnabled = wifiMgr.isWifiEnabled();
            if (!wifiEnabled) {
                DialogUtil.openWifi(ActivityHelper.getActivityContext(this));
            } else {
                wifiMgr.startScan();
            }
        } else {
            DialogUtil.openGpsService(BluetoothDeviceSetWifiActivity.this);
        }
        playChooseWifiSound();
    }

    public void showTipDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_wifi_tip, null);
        // Back and outside touches cannot close this dialog, so only the add-again button
        // dismisses it. Each call builds a new dialog and replaces tipDialog.
        tipDialog = new TGBottomFullDialog(this, contentView);
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
        contentView.findViewById(R.id.device_4g_add_again).setOnClickListener(this::onAddAgainClick);
    }

    public final void onExitConfirmed(View view) {
        // Runs when exit is confirmed: removes the device Wi-Fi, reports a cancel result, then
        // opens the device list before finishing.
        BizWiFiUtil.removeDeviceWifi();

        setResult(RESULT_CANCELED);
        ActivityHelper.gotoDeviceListPage(BluetoothDeviceSetWifiActivity.this);
        finish();
    }

    private void startConnect() {
        TGLog.d("SelectBluetoothDeviceActivity",
                "receiveIOCtrlData" + System.currentTimeMillis());
        // The SSID is trimmed, while the password is passed exactly as typed.
        String name = ssidEdit.getText().toString().trim();
        String psd = passwordEdit.getText().toString();
        TGLog.d("SelectBluetoothDeviceActivity", "name = " + name);
        ActivityHelper.goToConnectActivity(BluetoothDeviceSetWifiActivity.this, name, psd, wifiUuid, "", 0L,
                "device_bluetooth", true, bluetoothMac, targetDeviceUuid);
    }

    private void togglePasswordVisible(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password in plain text and unchecked masks it; the cursor then returns
        // to the end, because changing the transformation can move it.
        if (isChecked) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        String text = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            //让光标始终停留在位于输入内容的最后一个位置
            passwordEdit.setSelection(text.length());
        }
    }

    private void updateNextButtonState() {
        // Only an SSID is required, so an empty password still enables the button.
        if (TextUtils.isEmpty(ssidEdit.getText().toString())) {
            ActivityHelper.setButtonEnable(nextButton, false);
        } else {
            ActivityHelper.setButtonEnable(nextButton, true);
        }
    }

    /**
     * Created while the activity is built on the main thread; it runs timeRunnable.
     */
    Handler handler = new Handler();

    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            TGLog.d("result =========== = ");
            // Append the wifi items which do not appear in the previous wifi list
            addScannedWifi();
            // Reposts itself, so the refresh repeats every 1000 ms until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private void schedulePeriodicScan() {
        handler.postDelayed(timeRunnable, 1000);
    }

    public boolean is5GHz(int frequency) {
        // Frequency is in MHz with exclusive bounds: 5180 gives true, while 2412 and 4900 give
        // false.
        return frequency > 4900 && frequency < 5900;
    }

    private boolean isSsid5GHz(String ssid) {
        TGLog.d("ssid = " + ssid);
        // Scans again, deduplicates by name and judges by the frequency of the first entry with
        // this SSID. An SSID missing from the scan counts as not 5 GHz.
        for (ScanResult result : TGWifiUtil.noSameName(TGWifiUtil.getWifiScanResult(this))) {
            TGLog.i(TAG, "result ssid =" + result.SSID + ",result.frequency = " + result.frequency);
            if (result.SSID.equals(ssid)) {
                return is5GHz(result.frequency);
            }
        }
        return false;
    }

    private void releaseResources() {
        // Lock-bell devices never get a player in playChooseWifiSound, so nothing is released for
        // them.
        if (DeviceTypeHelper.isLockBell(deviceType)) {
            return;
        }

        mainHandler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

    private boolean containsWifiItem(String ssid) {
        for (WifiItem item : wifiItems) {
            // Linear scan that compares each item's uuid field with the SSID.
            if (item.uuid.equals(ssid)) {
                return true;
            }
        }

        return false;
    }

    private void addScannedWifi() {
        Context context = this.getApplicationContext();
        List<ScanResult> result = ApSearchDeviceListActivity.getWifiList(context, null,
                false);
        if (result.size() > 0) {
            boolean hasDiff = false;
            for (ScanResult scanResult : result) {
                // Discards the ap wifi items
                if (!scanResult.SSID.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix())) {
                    if (!containsWifiItem(scanResult.SSID)) { // And discards the wifi items which
                        // we are already have
                        TGLog.d("===result.SSID ======" + scanResult.SSID);
                        scanResults.add(scanResult);
                        String pwd = ObjectBoxUtil.getPassword(scanResult.SSID);
                        WifiItem item = new WifiItem(scanResult.SSID, pwd);
                        wifiItems.add(item);
                        hasDiff = true;
                    }
                }
            }

            // The list is redrawn only when at least one row was added.
            if (hasDiff) {
                wifiAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showExitDialog() {
        // The confirm button runs onExitConfirmed, and the other button only logs the view id.
        DialogUtil.openDialog(this, com.welveto.custom.R.string.notice_4g_car,
                com.welveto.custom.R.string.confirm_to_add_4g_car,
                com.welveto.custom.R.string.brirolin_confirm, com.welveto.custom.R.string.cancle_add_4g_car,
                this::onExitConfirmed, (View v) -> {
                    TGLog.d(TAG, "v id =" + v.getId());
                });
    }

    private void onWifiItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Indexes both lists with the same position, so it relies on them being filled in step.
        selectedScanResult = scanResults.get(position);
        ssidEdit.setText(selectedScanResult.SSID);
        WifiItem item = wifiItems.get(position);
        // As in updateWifiList, a stored password of "null" leaves the field empty.
        if (!"null".equals(item.getPassword())) {
            passwordEdit.setText(item.getPassword());
        } else {
            passwordEdit.setText("");
        }

        if (isSsid5GHz(selectedScanResult.SSID)) {
            showTipDialog();
        }
        // The list is hidden after every pick, even when the 5 GHz tip is showing.
        wifiListView.setVisibility(View.GONE);
    }

    private void onAddAgainClick(View v) {
        dismissDialog(tipDialog);
    }

    private void dismissDialog(BottomFullDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void playChooseWifiSound() {
        // Lock-bell devices get no choose-Wi-Fi sound.
        if (DeviceTypeHelper.isLockBell(deviceType)) {
            return;
        }

        // The old player is destroyed first, so repeated resumes leave only one player.
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        soundPlayer = SoundPlayerManager.create(this);

        // The download starts 1 s later on mainHandler, so a pause within that second cancels it
        // through releaseResources.
        mainHandler.postDelayed(this::downloadChooseSound, 1000);
    }

    private void downloadChooseSound() {
        if (soundPlayer != null) {
            soundPlayer.download(DeviceAddSoundConstants.WifiChoose(this), true);
        }
    }
}
