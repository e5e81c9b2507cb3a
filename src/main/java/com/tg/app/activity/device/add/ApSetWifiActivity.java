/*
 * Runs the step of adding a device over its own hotspot where the user picks or types the home
 * Wi-Fi name and password. Scanned networks, minus the devices' own hotspots, are shown sorted by
 * SSID. Next is enabled once a name is entered and, for a picked secured network, a password of at
 * least 8 characters is given. Next opens the access guide. A later RESULT_OK for request code
 * 9999 forwards the hotspot extras and the typed Wi-Fi to ApConnectActivity. The device type comes
 * from the intent and may be replaced by an asynchronous server lookup. A voice prompt runs
 * between resume and pause unless the device is a lock bell.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.TGBottomFullDialog;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.tg.app.R;
import com.tg.app.adapter.WifiStringAdapter;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for three views, the toolbar back, Next and the show-list button, all dispatched
 * by id in onClick.
 */
public class ApSetWifiActivity extends BaseActivity implements View.OnClickListener {
    private EditText wifiNameEdit, wifiPasswordEdit;
    private Button nextButton;
    private ListView wifiListView;
    private BottomFullDialog tipDialog;
    public static final String TAG = "ApSetWifiActivity";
    /**
     * Keys for UUID, hotspot password, capabilities and device type are read from the incoming
     * intent in onCreate. All keys are written into the intent built in goToConnectActivity.
     */
    public static final String EXT_UUID = "ApSetWifiActivity_uuid";
    public static final String EXT_HOTSPOT_PWD = "ApSetWifiActivity_hotspot_pwd";
    public static final String EXT_HOTSPOT_CAPABILITIES = "ApSetWifiActivity_hotspot_capabilities";
    public static final String EXT_WIFI = "ApSetWifiActivity_wifi";
    public static final String EXT_PWD  = "ApSetWifiActivity_pwd";
    public static final String EXT_DEVICE_TYPE = "ApSetWifiActivity_EXT_DEVICE_TYPE";
    public static final String EXT_BATTERY_DEVICE = "ApSetWifiActivity_battery_device";
    /**
     * Hotspot name of the device as received; deviceId is the same name with the AP prefix pattern
     * removed.
     */
    private String deviceUuid;
    private String devicePassword;
    private String deviceCapabilities;

    private String deviceType;
    /**
     * mWifiList and mWifiSSIDList are filled in the same order, so a list row position indexes
     * straight into mWifiList in onWifiItemClick.
     */
    private final ArrayList<ScanResult> mWifiList = new ArrayList<>();
    private final ArrayList<String> mWifiSSIDList = new ArrayList<>();
    private WifiStringAdapter wifiAdapter;

    private String deviceId;
    /**
     * Set when a list row is tapped and cleared when the name field is edited to a different text;
     * while null no password rule is applied.
     */
    private ScanResult selectedScanResult;

    private SoundPlayerManager mSoundPlayerManager;
    /**
     * Turned off in onCreate for lock bells; startSound and stopSound then do nothing.
     */
    private boolean soundEnable = true;

    /**
     * Bound to the main looper; stopSound removes every pending callback on it, including a
     * delayed prompt not yet run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Whether the device being added runs on battery
    private boolean batteryDevice = false;

    private void dismissDialog(BottomFullDialog dialog){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Recreates the sound player and plays the Wi-Fi selection prompt after a short delay.
     */
    private void startSound() {
        // Any previous player is destroyed before a new one is created, so repeated resumes keep
        // only one.
        if(!soundEnable){
            return;
        }
        if(mSoundPlayerManager != null){
            mSoundPlayerManager.destroy();
        }
        mSoundPlayerManager = SoundPlayerManager.create(this);
        // The prompt starts 1000 ms later; if the screen pauses within that second, stopSound
        // drops the runnable and nothing plays.
        mHandler.postDelayed(() -> {
            downloadWifiChooseSound();
        }, 1000);
    }

    private void stopSound() {
        if(!soundEnable){
            return;
        }
        // Pending callbacks are removed first so a queued download cannot run against the player
        // being destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if(mSoundPlayerManager != null){
            mSoundPlayerManager.destroy();
        }
    }

    private void downloadWifiChooseSound() {
        if(mSoundPlayerManager != null){
            mSoundPlayerManager.download(DeviceAddSoundConstants.WifiChoose(this), true);
        }
    }

    /**
     * The SSID is trimmed but the password is passed as typed, so leading or trailing spaces in a
     * password are kept. This screen then finishes.
     */
    private void goToConnectActivity() {
        TGLog.i(TAG, "[goToConnectActivity] ");
        Intent intent = new Intent(getBaseContext(), ApConnectActivity.class);
        intent.putExtra(EXT_UUID, deviceUuid);
        intent.putExtra(EXT_HOTSPOT_PWD, devicePassword);
        intent.putExtra(EXT_HOTSPOT_CAPABILITIES, deviceCapabilities);
        intent.putExtra(EXT_WIFI, wifiNameEdit.getText().toString().trim());
        intent.putExtra(EXT_PWD, wifiPasswordEdit.getText().toString());
        intent.putExtra(EXT_DEVICE_TYPE, deviceType);
        intent.putExtra(EXT_BATTERY_DEVICE, batteryDevice);
        startActivity(intent);
        finish();
    }

    /**
     * Rescans and rebuilds the list, then attaches a new adapter over the refreshed SSID list;
     * used after request 9428 returns RESULT_OK.
     */
    private void refreshWifiList() {
        loadWifiList();
        mWifiSSIDList.clear();
        for (ScanResult scanResult : mWifiList) {
            mWifiSSIDList.add(scanResult.SSID);
        }
        wifiAdapter = new WifiStringAdapter(this, mWifiSSIDList);
        TGLog.i(TAG, "onActivityResult: wifilist - " + mWifiSSIDList);
        wifiListView.setAdapter(wifiAdapter);
    }

    /**
     * Queries the device type for the device whose hotspot name is given.
     *
     * @param uuid hotspot name of the device
     */
    private void fetchDeviceType(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        // replaceAll treats the prefix string as a regular expression and removes every match, not
        // only a leading one.
        deviceId = uuid.replaceAll(ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine(), "");
        HashMap<String, Object> map = new HashMap<>();
        map.put("uuid", deviceId);
        TGLog.i(TAG, "getDeviceType map =  " + map);
        // The request runs on the io scheduler and callbacks on the main thread, so deviceType and
        // batteryDevice are only written on the UI thread. On errors both keep the values taken
        // from the intent.
        TGHttp.getInstance().getDeviceType(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceTypeBean>() {
                    @Override
                    public void onResponseError(int errorCode, String errorMsg) {
                        TGLog.i(TAG, "getDeviceType onResponseError errorCode = " + errorCode);
                    }

                    @Override
                    public void onSuccess(DeviceTypeBean p) {
                        if (p != null) {
                            deviceType = p.getDevice_type();
                            TGLog.i(TAG, "getDeviceType onSuccess deviceType = " + deviceType);
                            batteryDevice = DeviceTypeHelper.isBatteryDevice(p.getDevice_type());
                        }
                    }

                    @Override
                    public void onOtherError(String errorMsg) {

                    }
                });
    }

    private void cancelAndFinish(){
        // Tells the caller the add flow was cancelled; used by both the toolbar back and the
        // system back.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndFinish();

    }

    public void showTipDialog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.activity_wifi_tip, null);
        // Not cancelable by back or outside touch; it closes only through the device_4g_add_again
        // button.
        tipDialog = new TGBottomFullDialog(this, view);
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
        view.findViewById(R.id.device_4g_add_again).setOnClickListener(v -> onTipAgainClick(v));
    }

    /**
     * Rules in order: an empty name disables Next. A picked secured network needs a password of 8
     * or more characters. Otherwise Next is enabled. Example: capabilities "[WPA2-PSK-CCMP][ESS]"
     * with "1234567" disables Next and "12345678" enables it. "[ESS]" enables it even with no
     * password, as does any manually typed name.
     */
    private void refreshNextState() {
        if (TextUtils.isEmpty(wifiNameEdit.getText().toString())) {
            nextButton.setAlpha(0.4f);
            nextButton.setEnabled(false);
            return;
        }

        if (selectedScanResult != null) {
            String pwdStr = wifiPasswordEdit.getText().toString();
            boolean passwordEmpty = TextUtils.isEmpty(pwdStr);
            // An empty password is also shorter than 8, so pwdLengthError alone already covers the
            // empty case.
            boolean pwdLengthError = pwdStr.length() < 8;

            // Secured networks need a password of at least 8 characters
            boolean needPwd = selectedScanResult.capabilities.contains("WEP") ||
                    selectedScanResult.capabilities.contains("PSK") ||
                    selectedScanResult.capabilities.contains("EAP");

            boolean ok = !(needPwd && (passwordEmpty || pwdLengthError));
            if (!ok) {
                nextButton.setAlpha(0.4f);
                nextButton.setEnabled(false);
                return;
            }
        }
        nextButton.setAlpha(1.0f);
        nextButton.setEnabled(true);
    }

    /**
     * Checked shows the password as plain text and unchecked masks it. The cursor is moved back to
     * the end after the switch so typing continues at the end.
     */
    private void togglePasswordVisible(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            wifiPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            wifiPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        String pStr = wifiPasswordEdit.getText().toString();
        if (!TextUtils.isEmpty(pStr)) {
            wifiPasswordEdit.setSelection(pStr.length());
        }
    }

    /**
     * Frequency is in MHz with strict bounds: 5180 gives true, 2412 gives false, and exactly 4900
     * or 5900 give false.
     */
    public boolean is5GHz(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * Uses a fresh scan, not mWifiList; the first result whose SSID matches decides, and an SSID
     * not in the scan counts as not 5 GHz.
     */
    private boolean isSsid5GHz(String ssid) {
        TGLog.i(TAG, "ssid = " + ssid);
        List<ScanResult> wifilist = TGWifiUtil.getWifiScanResult(this);
        List<ScanResult> scanResults = TGWifiUtil.noSameName(wifilist);
        for (ScanResult result : scanResults) {
            TGLog.i(TAG, "result ssid =" + result.SSID + ",result.frequency = " + result.frequency);
            if (result.SSID.equals(ssid)) {
                return is5GHz(result.frequency);
            }
        }
        return false;
    }

    /**
     * Filters out every SSID starting with the device hotspot prefix and skips entries already
     * added, then sorts. compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
     * uppercase letters have lower code points.
     */
    private void loadWifiList() {
        List<ScanResult> wifilist = TGWifiUtil.getWifiScanResult(this);
        List<ScanResult> scanResults = TGWifiUtil.noSameName(wifilist);
        mWifiList.clear();
        for (ScanResult result : scanResults) {
            TGLog.i(TAG, "[getWifiList] result.SSID = " + result.SSID);
            // Skip the devices' own hotspots
            if (result.SSID.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix())) {
                continue;
            }
            if (mWifiList.contains(result)) {
                continue;
            }
            mWifiList.add(result);
        }
        Collections.sort(mWifiList, (its1, its2) ->
                its1.SSID.compareTo(its2.SSID));
    }

    @Override
    public void initView() {
        // Next starts disabled until text watchers re-evaluate it, and checking the box makes the
        // password start visible.
        wifiNameEdit = findViewById(R.id.device_ap_add_set_wifi_name);
        wifiPasswordEdit = findViewById(R.id.device_ap_add_set_wifi_password);
        wifiListView = findViewById(R.id.device_ap_add_set_wifi_list);
        nextButton = findViewById(R.id.btn_before_add_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btn_device_ap_add_more).setOnClickListener(this);

        CompoundButton passwordVisibleBox = findViewById(R.id.device_ap_add_checkbox);
        passwordVisibleBox.setOnCheckedChangeListener(this::togglePasswordVisible);
        wifiPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshNextState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        wifiNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A manually edited name no longer matches the picked network
                if (selectedScanResult != null) {
                    // Setting the text from a list tap passes the same SSID here, so a tap keeps
                    // its selection while any differing edit drops it.
                    if (!TextUtils.equals(selectedScanResult.SSID, s)) {
                        selectedScanResult = null;
                    }
                }
                if (!TextUtils.isEmpty(s)) {
                    // Keeps the cursor at the end, e.g. after setText from a list tap.
                    wifiNameEdit.setSelection(s.length());
                }
                refreshNextState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nextButton.setAlpha(0.4f);
        nextButton.setEnabled(false);
        passwordVisibleBox.setChecked(true);

        findViewById(R.id.back_toolbar).setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 9428, result code 0 (RESULT_CANCELED) closes this screen and RESULT_OK rescans
        // networks.
        if (requestCode == 9428) {
            if(resultCode == 0){
                finish();
            } else if(resultCode == RESULT_OK){
                refreshWifiList();
            }
        } else if(requestCode == 9999 && resultCode != RESULT_CANCELED){
            if(resultCode == RESULT_OK){
                goToConnectActivity();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_set_wifi);
        initView();
        hideActionBar();

        // Initial type from the caller; fetchDeviceType may overwrite it and batteryDevice when
        // the server answers.
        deviceType = getIntent().getStringExtra(EXT_DEVICE_TYPE);
        if(!TextUtils.isEmpty(deviceType)){
            batteryDevice = DeviceTypeHelper.isBatteryDevice(deviceType);
        }
        TGLog.i(TAG, "onCreate: deviceType = " + deviceType);
        TGLog.i(TAG, "onCreate: isBatteryDevice = " + batteryDevice);


        // No voice prompts for lock bells
        if (DeviceTypeHelper.isLockBell(deviceType)) {
            soundEnable = false;
        }

        wifiAdapter = new WifiStringAdapter(this, mWifiSSIDList);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener(this::onWifiItemClick);


        // Fills the lists after the adapter and click listener are attached, using the same filter
        // and sort as refreshWifiList.
        loadWifiList();
        mWifiSSIDList.clear();
        for (ScanResult scanResult : mWifiList) {
            mWifiSSIDList.add(scanResult.SSID);
        }

        deviceUuid = getIntent().getStringExtra(EXT_UUID);
        devicePassword = getIntent().getStringExtra(EXT_HOTSPOT_PWD);
        deviceCapabilities = getIntent().getStringExtra(EXT_HOTSPOT_CAPABILITIES);

        // Starts the lookup without waiting; Next can be tapped before the response arrives.
        fetchDeviceType(deviceUuid);
        TGLog.i(TAG, "onCreate: mDeviceWifi = " + deviceUuid);
        // Only whether a hotspot password exists is logged, never its value.
        TGLog.i(TAG, "onCreate: mDevicePassword = " + (TextUtils.isEmpty(devicePassword) ? "" : "***"));
        TGLog.i(TAG, "onCreate: mDeviceCapabilities = " + deviceCapabilities);

        // Android returns Wi-Fi scan results only with location permission, so without it the user
        // is sent to the grant guide.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationGrantGuideActivity.launch(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the prompt plays only while the screen is in the foreground.
        stopSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        startSound();
    }

    private void onTipAgainClick(View view) {
        dismissDialog(tipDialog);
    }

    private void onWifiItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row position maps directly into mWifiList because both lists share order.
        ScanResult result = mWifiList.get(position);
        // Set before setText so the name watcher keeps it and refreshNextState applies the
        // password rule for this network.
        selectedScanResult = result;
        wifiNameEdit.setText(result.SSID);
        wifiListView.setVisibility(View.GONE);
        // A 5 GHz network triggers the non-cancelable tip dialog.
        if (isSsid5GHz(selectedScanResult.SSID)) {
            showTipDialog();
        }
    }

    private void goToAccessGuide() {
        // Passes both the raw hotspot name and the prefix-stripped id.
        WiFiAccessGuideActivity.launch(this, deviceUuid, deviceId);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_toolbar) {
            cancelAndFinish();
        } else if(v.getId() == R.id.btn_before_add_next){
            TGLog.d("btn_before_add_next click");
            goToAccessGuide();
        } else if(v.getId() == R.id.btn_device_ap_add_more){
            // Toggles the network list; when it is shown the soft keyboard is hidden so it does
            // not cover the rows.
            if (wifiListView.getVisibility() == View.GONE) {
                wifiListView.setVisibility(View.VISIBLE);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                wifiListView.setVisibility(View.GONE);
            }
        }
    }


}
