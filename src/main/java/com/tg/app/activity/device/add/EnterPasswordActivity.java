/*
 * Asks for the password of a device hotspot, joins the phone to that hotspot, and then opens
 * ApSetWifiActivity. The hotspot SSID and its capability string come from the extras that launch()
 * sets. Next stays disabled until at least 8 characters are typed. connectWiFi removes any saved
 * entry for the SSID, asks WiFiScanManager to add it with the typed password, and starts a
 * 10-second timeout that reveals the manual-connection tips. wifiConnected is called on each
 * resume and as an override. It moves on only when the current network matches the SSID and the
 * supplicant state is COMPLETED, and launchedNext makes sure that happens at most once.
 */
package com.tg.app.activity.device.add;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.welveto.custom.R;
import com.zaldefen.view.LoadingDialog;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.app.helper.ActivityHelper;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.android.TGWifiUtil;

public class EnterPasswordActivity extends ApBaseActivity {
    public static final String TAG = "EnterPasswordActivityTAG";

    public static final String PARAM_AP_SSID = "PARAM_AP_SSID";
    public static final String PARAM_WIFI_CAPABILITIES = "PARAM_WIFI_CAPABILITIES";
    /**
     * Minimum password length before Next is enabled.
     */
    public static final int MIN_PASSWORD_LENGTH = 8;
    /**
     * After this delay without reaching the next screen, the loading dialog closes and the error
     * tips appear.
     */
    public static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    /**
     * Delay before re-reading the connection when the target network is joined but not yet
     * COMPLETED.
     */
    public static final int RECHECK_DELAY_MS = 3000;

    public EditText passwordEdit;
    public CheckBox showPasswordBox;
    public Button nextButton;
    public String targetSsid;
    public String wifiCapabilities;
    public String password;
    public LoadingDialog loadingDialog;
    public Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public Handler recheckHandler = new Handler(Looper.getMainLooper());
    public Button goToWifiSettingButton;
    public View errorTipsLayout;
    public TextView errorTextView;
    /**
     * Set once and never reset, so each instance launches ApSetWifiActivity at most once,
     * whichever path gets there first.
     */
    public boolean launchedNext = false;

    private void initData() {
        targetSsid = getIntent().getStringExtra(PARAM_AP_SSID);
        wifiCapabilities = getIntent().getStringExtra(PARAM_WIFI_CAPABILITIES);
    }

    /**
     * Builds the intent with the two extras that initData reads back in onCreate.
     */
    public static void launch(Context context, String apSsid, String wifiCapabilities) {
        Intent intent = new Intent(context, EnterPasswordActivity.class);
        intent.putExtra(PARAM_AP_SSID, apSsid);
        intent.putExtra(PARAM_WIFI_CAPABILITIES, wifiCapabilities);
        context.startActivity(intent);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initView() {
        errorTipsLayout = findViewById(com.tg.app.R.id.layout_error_tips);
        errorTipsLayout.setVisibility(View.GONE);
        errorTextView = findViewById(com.tg.app.R.id.error_tv);
        goToWifiSettingButton = findViewById(com.tg.app.R.id.btn_go_to_wifi_setting);

        // The tip text includes the target SSID. The layout stays hidden until the connect timeout
        // fires.
        errorTextView.setText(
                String.format(getString(R.string.connect_ap_wifi_by_yourself),
                        targetSsid));
        // Opens the system Wi-Fi settings so the user can join the hotspot by hand. Coming back
        // triggers onResume, which runs wifiConnected again.
        goToWifiSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        RelativeLayout toolbar = findViewById(com.tg.app.R.id.toolbar);
        TextView title = toolbar.findViewById(com.tg.app.R.id.device_name);
        title.setText(R.string.ap_hotspot_password);
        modifyToolBar();

        loadingDialog = new LoadingDialog(this);
        // The dialog cannot be dismissed by the user. Only the timeout or goToApSetWifi closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setMsg(R.string.scan_qrcode_connecting);
        setClickBack(null);
        passwordEdit = findViewById(com.tg.app.R.id.edt_password);
        FontUtil.SetEditTextHintFontSize(passwordEdit, 14);
        passwordEdit.setTypeface(FontUtil.getMedium());
        showPasswordBox = findViewById(com.tg.app.R.id.checkBox);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length checked here is untrimmed, matching the password that connectWiFi
                // sends as typed.
                if (s != null && s.length() > 0 && s.length() >= MIN_PASSWORD_LENGTH) {
                    setNextButtonEnabled(true);
                } else {
                    setNextButtonEnabled(false);
                }
            }
        });
        showPasswordBox.setOnClickListener(this::togglePasswordVisible);
        nextButton = findViewById(com.tg.app.R.id.btn_old_next);
        nextButton.setOnClickListener(this::onNextClicked);
        // Next starts disabled. The box is checked and the transformation set to plain text
        // together, because setChecked does not fire the click listener that normally keeps them
        // in sync.
        setNextButtonEnabled(false);
        showPasswordBox.setChecked(true);
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    private void togglePasswordVisible(View view) {
        if (showPasswordBox.isChecked()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // After the transformation changes, the caret moves to the trimmed length. For example,
        // "password12 " places it at 10.
        int length = passwordEdit.getText().toString().trim().length();
        if (length > 0) {
            passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
        }
    }

    private void onNextClicked(View view) {
        connectWiFi();
    }

    public final void goToApSetWifi() {
        if (launchedNext) {
            TGLog.i(TAG, "wifiConnected: launch next activity BEFORE, so ignore.");
            return;
        }

        TGLog.i(TAG, "wifiConnected: launch next activity.");
        launchedNext = true;
        Intent intent = new Intent(getBaseContext(), ApSetWifiActivity.class);
        // Passes the hotspot SSID, the password from connectWiFi, and the capability string on to
        // the next screen.
        intent.putExtra("ApSetWifiActivity_uuid", targetSsid);
        intent.putExtra("ApSetWifiActivity_hotspot_pwd", password);
        intent.putExtra("ApSetWifiActivity_hotspot_capabilities", wifiCapabilities);
        loadingDialog.dismiss();
        startActivity(intent);
        // The pending timeout is not cancelled here. finish() leads to onDestroy, which clears
        // both handlers.
        finish();
    }

    public final void setNextButtonEnabled(boolean isEnable) {
        ActivityHelper.setLoginStyleButtonEnable(nextButton, isEnable);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void connectWiFi() {
        // The password is stored in the field that goToApSetWifi later forwards. If the password
        // or either extra is empty, the method returns without showing the dialog.
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(targetSsid) || TextUtils.isEmpty(wifiCapabilities))
            return;
        loadingDialog.show();

        // Removes any earlier timeout first, so a repeated tap restarts the full 10-second window
        // instead of letting an older one fire early.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TGLog.i(TAG, "connect timeout, show error tips");
                loadingDialog.dismiss();
                errorTipsLayout.setVisibility(View.VISIBLE);
                TGToast.showToast(R.string.deivce_add_network_error);
            }
        }, CONNECT_TIMEOUT_MS);

        // The saved entry for the SSID is removed before it is added again with this password. The
        // cipher is derived from the capability string passed in through launch().
        TGWifiUtil.removeWifi(targetSsid, this);
        WiFiScanManager.scanner().addCameraWifiImpl(targetSsid, password, this, true, TGWifiUtil.getWifiCipher(wifiCapabilities));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_enter_ap_password);
        hideActionBar();
        initData();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeout and recheck runnables so neither touches this activity's views
        // after it is destroyed.
        timeoutHandler.removeCallbacksAndMessages(null);
        recheckHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG, "wifiConnected: call from page onResume()");
        // Covers the user returning after joining the hotspot outside the app, for example from
        // system Wi-Fi settings.
        wifiConnected();
    }

    @Override
    public void wifiConnected() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }

        // WifiInfo.getSSID returns UTF-8 names in double quotes, so they are stripped before
        // comparing. For example, "\"Cam_AP\"" becomes Cam_AP.
        String wifi = wifiInfo.getSSID().replace("\"", "");
        if (wifi == null) {
            return;
        }

        TGLog.i(TAG, "wifiConnected: connected = " + wifi);
        TGLog.i(TAG, "wifiConnected: device target = " + targetSsid);

        if (wifi.equals(targetSsid)) {
            TGLog.i(TAG, "wifiConnected: WIFI connection state: " + wifiInfo.getSupplicantState());

            // If the phone is on the target network but not COMPLETED, one recheck runs after 3
            // seconds and replaces any earlier pending recheck. If it is still incomplete then,
            // nothing else happens until wifiConnected is called again.
            if (wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                TGLog.i(TAG, "wifiConnected: WIFI connection state error: " + wifiInfo.getSupplicantState());
                recheckHandler.removeCallbacksAndMessages(null);
                recheckHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager == null) {
                            return;
                        }

                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo == null) {
                            return;
                        }

                        String wifi = wifiInfo.getSSID().replace("\"", "");
                        TGLog.i(TAG, "wifiConnected: recheck: wifi = " + wifi);

                        // The recheck repeats the same SSID and state test. Only a COMPLETED state
                        // on the target network proceeds.
                        if (wifi != null) {
                            if (wifi.equals(targetSsid)) {
                                TGLog.i(TAG, "wifiConnected: recheck: wifi.state = " + wifiInfo.getSupplicantState());
                                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                    TGLog.i(TAG, "wifiConnected: recheck: complete after delay, so go to next step.");
                                    goToApSetWifi();
                                    return;
                                }

                                TGLog.i(TAG, "wifiConnected: recheck: still not complete, ignore this time.");
                            }
                        }
                    }
                }, RECHECK_DELAY_MS);
                return;
            }

            TGLog.i(TAG, "wifiConnected: all complete, go to next step (ApSetWifiActivity).");
            goToApSetWifi();
        } else {
            // Being on any other network just logs. The timeout from connectWiFi, if started,
            // still runs.
            TGLog.i(TAG, "wifiConnected: not target wifi.");
        }
    }

    /**
     * Only logs the event; it changes no state.
     */
    @Override
    public void wifiListChanged() {
        TGLog.i(TAG, "wifiListChanged");
    }

    @Override
    public void wifiUnavailable() {
        TGLog.i(TAG, "wifiUnavailable");
    }
}
