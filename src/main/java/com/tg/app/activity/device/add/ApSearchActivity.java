/*
 * Guides the user onto a camera's own Wi-Fi hotspot and then opens that device's camera screen
 * over the link. onCreate reads the Wi-Fi type and device from the launching intent, and initView
 * fills in the instructions. The button opens the system Wi-Fi picker, and each later onResume
 * compares the current SSID with the names from getDeviceWifi, showing a tip popup when they don't
 * match. Once the phone is on the device Wi-Fi, handleConnectedWifi either opens the camera at
 * once or first runs a 5-second UDP search for the p2p id; INIT_SEARCH_STATUS lets only the first
 * of reply and timeout proceed. openCameraView binds the process to the Wi-Fi network, retargets
 * the launching intent to the camera screen and finishes this one.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welveto.custom.base.UDPDevice;
import com.base.BaseActivity;
import com.zaldefen.view.PopupWindowHelper;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.app.R;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.network.socket.TGUDPSocket;
import com.tg.network.socket.UDPWifiSocket;

import java.util.ArrayList;
import java.util.List;

public class ApSearchActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ApSearchActivity";

    /**
     * Boolean extra set on the intent forwarded to the camera screen, so that screen can tell it
     * was opened from here.
     */
    public static final String FROM_CAR_AP_SEARCH = "from_car_ap_search";
    /**
     * Int extra holding WIFI_TYPE_DASHCAM or WIFI_TYPE_AICAM; when absent, onCreate falls back to
     * dashcam.
     */
    public static final String EXTRA_WIFI_TYPE = "extra_wifi_type";
    public static final String PREFIX_ANY = "XXXX";
    public static final String PREFIX_DASHCAM = "Dashcam";
    public static final String PREFIX_AICAM = "AICAM";

    public static final int WIFI_TYPE_DASHCAM = 0;
    public static final int WIFI_TYPE_AICAM = 1;

    /**
     * Chooses the texts, icon and SSID prefix in initView; only WIFI_TYPE_AICAM changes anything,
     * and any other value is shown as dashcam.
     */
    public int wifiType = WIFI_TYPE_DASHCAM;

    /**
     * Launching intent, kept so openCameraView can retarget it; its extras, including the device
     * with any p2p id learned over UDP, reach the camera screen.
     */
    public Intent intent;
    /**
     * Socket of the current UDP search; each startUdpSearch stops the old one before replacing it.
     */
    public TGUDPSocket udpSocket;
    /**
     * Current tip popup; showApTipPopup checks it to avoid stacking a second one, and the
     * anonymous popup subclass reads it through getPopupHelper.
     */
    public PopupWindowHelper popupWindowHelper;

    /**
     * True only until the first onResume, which alone handles the drive-local-connect extra; every
     * later resume rechecks the Wi-Fi instead.
     */
    boolean isFirst = true;

    /**
     * Device from the ext_device_info extra; initView and the Wi-Fi checks read its uuid without a
     * null check, so the extra must be present.
     */
    protected DeviceItem mDevice;

    @Override
    public boolean shouldAdjustToolbarForStatusBar() {
        return false;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Lists the SSIDs the device hotspot may use. A bare uuid gets both prefixes, so "ABC123"
     * gives ["Dashcam_ABC123", "AICAM_ABC123"]. A value that already starts with Dashcam or AICAM,
     * such as "Dashcam_ABC123", is returned as the only entry. The prefix test is case-sensitive,
     * so "dashcam_ABC" counts as bare.
     */
    public static List<String> getDeviceWifi(@NonNull String uuid) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(uuid) || (!uuid.startsWith(PREFIX_DASHCAM) && !uuid.startsWith(PREFIX_AICAM))) {
            list.add(PREFIX_DASHCAM + "_" + uuid);
            list.add(PREFIX_AICAM + "_" + uuid);
        } else {
            list.add(uuid);
        }
        return list;
    }

    /**
     * Boolean intent extra; when true, the first onResume goes straight to handleConnectedWifi
     * without checking the SSID.
     */
    public static final String DRIVE_LOCAL_CONNECT = "ApSearchActivity_drive_local_connect";

    /**
     * Key used in the global cache; set to true once the current process has been
     * bound to a Wi‑Fi network via ConnectivityManager.
     */
    public static final String PROCESS_WIFI_BOUND_KEY = "process_wifi_bound_from_drive_local";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call stays
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ap_search);

        // The intent is read before initView because wifiType and mDevice decide what initView
        // shows.
        intent = getIntent();
        if (intent != null) {
            wifiType = intent.getIntExtra(EXTRA_WIFI_TYPE, WIFI_TYPE_DASHCAM);
            mDevice = intent.getParcelableExtra("ext_device_info");
        }

        hideActionBar();
        initView();
    }

    @Override
    public void initView() {
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        applyStatusBarInsets(toolbar);

        toolbar.findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        TextView title = toolbar.findViewById(R.id.device_name);

        modifyToolBar();

        findViewById(R.id.btn_ap_search_set_wifi).setOnClickListener(this);

        ImageView ivWifiType = findViewById(R.id.iv_wifi_type);
        TextView mTitleTv = findViewById(R.id.tv_wifi_type_title);
        TextView mContentTv = findViewById(R.id.tv_wifi_type_cot);
        AppCompatTextView mNameTv = findViewById(R.id.tv_wifi_name);

        String deviceNamePrefix = PREFIX_DASHCAM;
        int wifiRes = R.mipmap.ic_brirolin_wifi_dashcam;
        // The AICAM branch swaps the icon and texts and hides the hotspot-name line; everything
        // else keeps the dashcam defaults set above.
        if (wifiType == WIFI_TYPE_AICAM) {
            deviceNamePrefix = PREFIX_AICAM;
            wifiRes = R.mipmap.ic_brirolin_wifi_aicam;

            mTitleTv.setText(getString(com.welveto.custom.R.string.text_connect_camera_wifi));
            mContentTv.setText(getString(com.welveto.custom.R.string.text_connect_camera_wifi_return_app));
            // hide wifi name
            mNameTv.setVisibility(View.GONE);

            title.setText(com.welveto.custom.R.string.text_connect_camera_locally);
        } else {
            title.setText(com.welveto.custom.R.string.car_local_connect_title);

            mTitleTv.setText(getString(com.welveto.custom.R.string.record_wifi_connect));
            mContentTv.setText(getString(com.welveto.custom.R.string.wifi_connect_explain));
        }

        if (ivWifiType != null) {
            ivWifiType.setImageResource(wifiRes);
        }

        // Expected hotspot name; for example, uuid "AB12" gives "Dashcam_AB12". In AICAM mode it
        // is still built but the line stays hidden.
        String deviceName = deviceNamePrefix + "_" + mDevice.uuid;
        String wifiNamePrefix = getString(com.welveto.custom.R.string.wifi_name);
        String deviceWifiName = wifiNamePrefix + ": " + deviceName;
        SpannableString styledString = new SpannableString(deviceWifiName);
        // The span starts one past the prefix, at the space after the colon, and runs to the end,
        // so only the value is colored. With a 10-character prefix, index 10 is ':' and the span
        // covers index 11 onward.
        int startIndex = wifiNamePrefix.length() + 1;
        int endIndex = deviceWifiName.length();
        styledString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.welveto.custom.R.color.car_local_connect_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNameTv.setText(styledString);

        AppCompatTextView mInitialPasswordTv = findViewById(R.id.tv_initial_password);
        // The initial-password line appears only for devices whose hotspot password can be
        // changed; for all others it is hidden.
        if (DeviceItemHelper.isSupportApHotspotChangePwd(mDevice)) {
            mInitialPasswordTv.setVisibility(View.VISIBLE);
            String initialPasswordPrefix = getString(com.welveto.custom.R.string.text_initial_password);
            String initialPasswordText = initialPasswordPrefix + ": " + "1234567890";
            SpannableString spannableString = new SpannableString(initialPasswordText);
            int passwordStart = initialPasswordPrefix.length() + 1;
            int passwordEnd = initialPasswordText.length();
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.welveto.custom.R.color.car_local_connect_color)), passwordStart, passwordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mInitialPasswordTv.setText(spannableString);
        } else {
            mInitialPasswordTv.setVisibility(View.GONE);
        }

        AppCompatTextView mCurrentWifiTv = findViewById(R.id.tv_current_wifi);
        // The current SSID is shown only when it is non-empty, colored by the same
        // start-after-prefix rule as above.
        WifiAp wifiAp = NetworkUtil.getConnectWifiSSID(this);
        String currentWifiSSID = wifiAp.ssid;
        if (currentWifiSSID != null && !currentWifiSSID.isEmpty()) {
            mCurrentWifiTv.setVisibility(View.VISIBLE);
            String currentWifiPrefix = getString(com.welveto.custom.R.string.text_current_wifi);
            String currentWifiText = currentWifiPrefix + ": " + currentWifiSSID;
            SpannableString spannableString = new SpannableString(currentWifiText);
            int wifiStart = currentWifiPrefix.length() + 1;
            int wifiEnd = currentWifiText.length();
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.welveto.custom.R.color.car_local_connect_color)), wifiStart, wifiEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCurrentWifiTv.setText(spannableString);
        } else {
            mCurrentWifiTv.setVisibility(View.GONE);
        }

        // The proximity hint uses the same coloring: everything after the label and colon.
        AppCompatTextView meWifiDesc = findViewById(R.id.tv_wifi_connect_desc);
        String cn = getString(com.welveto.custom.R.string.local_cn);
        String wifiDesc = cn + ": " + getString(com.welveto.custom.R.string.text_keep_phone_within_2m_of_the_device);
        SpannableString spannableString = new SpannableString(wifiDesc);
        int descStart = cn.length() + 1;
        int descEnd = wifiDesc.length();
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.welveto.custom.R.color.car_local_connect_color)), descStart, descEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        meWifiDesc.setText(spannableString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drive-local-connect extra is only handled on the first resume
        if (isFirst) {
            isFirst = false;

            if (intent == null) {
                intent = getIntent();
            }

            // Read from the kept intent and false when absent, so a normal start waits for the
            // user to return from the Wi-Fi picker.
            boolean isDriveLocalConnect = intent.getBooleanExtra(DRIVE_LOCAL_CONNECT, false);
            TGLog.i(TAG, "isDriveLocalConnect:" + isDriveLocalConnect);
            if (isDriveLocalConnect) {
                // open the camera view directly or search the device over UDP first
                handleConnectedWifi();
            }
        } else {
            // Later resumes usually follow a return from the system Wi-Fi picker, so the SSID is
            // checked again each time.
            checkWifiConnection();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ap_search_set_wifi) {
            Intent intent = new Intent();
            // Opens the system Wi-Fi picker; coming back from it lands in the else branch of
            // onResume.
            intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            startActivity(intent);
        }
    }

    private void startUdpSearch() {
        // Reset before the new socket starts, so whichever of onDeviceFound or onSearchTimeout
        // runs first can claim this search.
        INIT_SEARCH_STATUS = true;

        // The previous search socket is stopped before being replaced, so two sockets never run
        // together.
        if (udpSocket != null) {
            udpSocket.stopUDPSocket();
        }

        udpSocket = new UDPWifiSocket(this);
        udpSocket.setClientPort(7997);
        udpSocket.setOnReceiveUDPSocketListener(this::onUdpDeviceReceived);

        search();
    }

    /**
     * Socket callback; it posts to the UI thread so the check-and-clear of INIT_SEARCH_STATUS runs
     * on the same thread as the timeout.
     */
    public final void onUdpDeviceReceived(UDPDevice udpDevice) {
        TGLog.i(TAG, "setOnReceiveUDPSocketLister:" + udpDevice.p2pid + ", INIT_SEARCH_STATUS = " + INIT_SEARCH_STATUS);
        TGThreadPool.executeOnUiThread(() -> onDeviceFound(udpDevice));
    }

    private void onDeviceFound(UDPDevice udpDevice) {
        // Only the first reply acts; later replies and the timeout find the flag false. An empty
        // p2pid still opens the camera, using the device's existing p2p_id.
        if (INIT_SEARCH_STATUS) {
            INIT_SEARCH_STATUS = false;
            TGLog.i(TAG, "setOnReceiveUDPSocketLister device.p2pid:" + udpDevice.p2pid + "， mDevice.p2p_id = " + mDevice.p2p_id);
            if (!StringUtils.isEmpty(udpDevice.p2pid)) {
                mDevice.p2p_id = udpDevice.p2pid;
                if (intent != null) {
                    // openCameraView launches with this same intent, so putting the updated device
                    // here makes the camera screen receive the new p2p id.
                    intent.putExtra("ext_device_info", mDevice);
                }
            }
            finishSearchAndOpenCamera();
        }
    }

    /**
     * Claim flag for the current search: startUdpSearch sets it true, and whichever of
     * onDeviceFound or onSearchTimeout runs first clears it.
     */
    public boolean INIT_SEARCH_STATUS = true;

    /**
     * Runs 5000 ms after the search starts. If no reply claimed the search, it still opens the
     * camera with the p2p_id the device already had.
     */
    public final void onSearchTimeout() {
        TGLog.i(TAG, "executeOnUiThreadDelayed device.p2pid:" + mDevice.p2p_id + ", INIT_SEARCH_STATUS = " + INIT_SEARCH_STATUS + "， mDevice.p2p_id = " + mDevice.p2p_id);
        if (INIT_SEARCH_STATUS) {
            INIT_SEARCH_STATUS = false;
            finishSearchAndOpenCamera();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Starts the UDP device search; gives up after 5s.
     */
    private void search() {
        // The loading indicator shown here is hidden in finishSearchAndOpenCamera.
        showLoading();
        udpSocket.startUDPSocket();
        udpSocket.startSearchDevice();
        // The timeout is posted to the UI thread, the same thread as onDeviceFound, so the two
        // never interleave on the flag.
        TGThreadPool.executeOnUiThreadDelayed(this::onSearchTimeout, 5000);
    }

    /**
     * Runs once per search, after the UDP socket has been started. Opening the camera view also
     * finishes this activity; once the user has left, the search only stops.
     */
    public final void finishSearchAndOpenCamera() {
        udpSocket.stopUDPSocket();
        hideLoading();
        if (!AppUtil.isActivityFinishingOrDestroyed(this)) {
            openCameraView();
        }
    }

    public final void checkWifiConnection() {
        // The SSID and candidate names are read now; the comparison is posted to the UI thread
        // because it may show a popup.
        WifiAp connectWifi = NetworkUtil.getConnectWifiSSID(this);
        List<String> deviceWifi = getDeviceWifi(mDevice.uuid);

        TGThreadPool.executeOnUiThread(() -> checkDeviceWifiConnected(deviceWifi, connectWifi));
    }

    public final void checkDeviceWifiConnected(List<String> deviceWifi, WifiAp connectWifi) {
        boolean isDeviceWifi = false;

        // Each candidate is compared case-insensitively; for example, a connection to
        // "dashcam_ab12" matches "Dashcam_AB12".
        for (int i = 0; i < deviceWifi.size(); i++) {
            String item = deviceWifi.get(i);
            if (StringUtils.equalsIgnoreCase(connectWifi.ssid, item)) {
                isDeviceWifi = true;
                break;
            }
        }

        if (isDeviceWifi) {
            WiFiScanManager.scanner().setCameraUseWifiData(this);

            TGLog.i(TAG, "getWIFIHz: Connected to device WiFi, calling setCameraUseWifiData");

            handleConnectedWifi();
        } else {
            // On any other network the loading indicator is dropped and the setup steps are shown;
            // showApTipPopup won't stack a second popup.
            hideLoading();
            showApTipPopup();
        }
    }

    public final void handleConnectedWifi() {
        // check Wifi Frequency
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getFrequency reports MHz. Only values strictly between 2400 and 2500 take the 2.4 GHz
        // path; for example, 2437 searches or opens, while 5180 goes straight to openCameraView.
        int frequency = wifiInfo.getFrequency();
        TGLog.i(TAG, "frequency:" + frequency);
        if (frequency > 2400 && frequency < 2500) {
            // 2.4 GHz Wi-Fi
            if (mDevice != null && mDevice.uuid != null) {
                // Set camera use Wi-Fi data before searching P2P
                WiFiScanManager.scanner().setCameraUseWifiData(this);
                TGLog.i(TAG, "searchP2P: Setting camera use WiFi data before searching");
                TGLog.i(TAG, "CameraHub.getInstance().getCamera(mDevice.uuid):" + CameraHub.getInstance().getCamera(mDevice.uuid));
                // A camera already registered in CameraHub for this uuid needs no lookup.
                // Otherwise a UDP search runs first to learn its p2p id.
                if (CameraHub.getInstance().getCamera(mDevice.uuid) != null) {
                    openCameraView();
                } else {
                    startUdpSearch();
                }
            } else {
                // Without a device or uuid, the UDP search still runs before the camera opens.
                startUdpSearch();
            }
        } else {
            openCameraView();
        }
    }

    public final void showApTipPopup() {
        // Returning while a popup is showing keeps repeated resumes from stacking popups.
        if (popupWindowHelper != null && popupWindowHelper.isShowing()) {
            return;
        }

        // No popup is shown for an activity that is finishing or destroyed.
        if (AppUtil.isActivityFinishingOrDestroyed(this)) {
            return;
        }

        // The callbacks reach the helper through the activity's field, which holds this same
        // instance once the assignment completes.
        popupWindowHelper = new PopupWindowHelper() {
            @Override
            public void initView(@NonNull View view) {
                TextView textView = view.findViewById(R.id.tv_ap_tips_setup_two_content);
                // The device uuid is formatted into the step-two text.
                textView.setText(getString(com.welveto.custom.R.string.text_select_wifi_xxxx, mDevice.uuid));

                TextView tvTitle3 = view.findViewById(R.id.tv_ap_tips_setup_three_title);
                if (tvTitle3 != null) {
                    tvTitle3.setText(com.welveto.custom.R.string.wifi_connect_returnapp);
                }
            }

            @Override
            public void setTouchable() {
                getPopupHelper(ApSearchActivity.this).setTouchableImpl(true, false, false);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void setPopupWindowListener(@NonNull View view) {
                view.findViewById(R.id.add_close).setOnClickListener(this::onCloseClick);
                // An interceptor that returns false lets every touch reach the popup's normal
                // handling.
                getPopupHelper(ApSearchActivity.this).getPopupWindow().setTouchInterceptor((v, event) -> false);
                getPopupHelper(ApSearchActivity.this).setOnDismissListener(this::onDismiss);
            }

            public final void onCloseClick(View view) {
                getPopupHelper(ApSearchActivity.this).dismissPopupWindow();
            }

            public final void onDismiss() {
                getPopupHelper(ApSearchActivity.this).setOldAttributes(ApSearchActivity.this);
            }
        };
        popupWindowHelper.showPopupWindow(this, R.layout.ap_add_tip_pop, null, Gravity.CENTER);
    }

    /**
     * Static accessor used by the anonymous popup subclass to reach the activity's current helper.
     */
    public static PopupWindowHelper getPopupHelper(ApSearchActivity activity) {
        return activity.popupWindowHelper;
    }

    public final void openCameraView() {
        // Bind the process to the current Wi‑Fi network before opening the camera view.
        bindProcessToCurrentWifiIfPossible();

        // Retargets the launching intent so all its extras travel along; DeviceHelper picks the
        // camera screen class for this device.
        intent.setClass(this, DeviceHelper.getCameraViewClass(mDevice));
        intent.putExtra(FROM_CAR_AP_SEARCH, true);
        startActivity(intent);
        // Finishing here means back from the camera screen does not return to this one.
        finish();
    }

    /**
     * Bind the current process's default network to the Wi‑Fi network
     * the phone is currently connected to.
     */
    public final void bindProcessToCurrentWifiIfPossible() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm == null) {
                TGLog.w(TAG, "bindProcessToCurrentWifiIfPossible: cm=null");
                return;
            }

            // SSID of the currently connected Wi‑Fi as reported by the OS.
            String currentSsid = null;
            try {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null && wm.getConnectionInfo() != null) {
                    // getSSID usually returns the name in double quotes; the regex strips one
                    // leading and one trailing quote, so "\"Dashcam_AB\"" becomes "Dashcam_AB".
                    // Any failure leaves currentSsid null, which skips SSID matching below.
                    currentSsid = wm.getConnectionInfo().getSSID();
                    if (currentSsid != null) {
                        // Normalize: remove surrounding quotes
                        currentSsid = currentSsid.replaceAll("^\"|\"$", "");
                    }
                }
            } catch (Throwable ignored) {
            }

            // Picks a Wi-Fi network whose SSID equals currentSsid, else the first Wi-Fi network
            // found. Networks with no capabilities or no Wi-Fi transport are skipped.
            Network[] all = cm.getAllNetworks();
            Network wifiNetwork = null;
            for (Network n : all) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(n);
                if (caps == null) {
                    continue;
                }
                if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    continue;
                }

                // If we have a Wi‑Fi SSID to match, try to find the Wi‑Fi network with the same SSID.
                if (!TextUtils.isEmpty(currentSsid)) {
                    try {
                        // API 29+: NetworkCapabilities#getTransportInfo() returns WifiInfo with SSID
                        TransportInfo transportInfo = null;
                        // Below Q transportInfo stays null, so the instanceof test fails and the
                        // else-if branch handles those versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            transportInfo = caps.getTransportInfo();
                        }
                        if (transportInfo instanceof android.net.wifi.WifiInfo) {
                            android.net.wifi.WifiInfo wi = (android.net.wifi.WifiInfo) transportInfo;
                            String ssid = wi.getSSID();
                            if (ssid != null) {
                                ssid = ssid.replaceAll("^\"|\"$", "");
                            }
                            if (!TextUtils.isEmpty(ssid) && ssid.equalsIgnoreCase(currentSsid)) {
                                wifiNetwork = n;
                                break;
                            }
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            // For API < 29, we can only infer via WifiManager connection info SSID.
                            android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) getSystemService(Context.WIFI_SERVICE);
                            if (wm != null && wm.getConnectionInfo() != null) {
                                String ssid = wm.getConnectionInfo().getSSID();
                                if (ssid != null) {
                                    ssid = ssid.replaceAll("^\"|\"$", "");
                                }
                                if (!TextUtils.isEmpty(ssid) && ssid.equalsIgnoreCase(currentSsid)) {
                                    wifiNetwork = n;
                                    break;
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // Fallback: first WIFI network
                if (wifiNetwork == null) {
                    wifiNetwork = n;
                }
            }

            if (wifiNetwork == null) {
                TGLog.w(TAG, "bindProcessToCurrentWifiIfPossible: no WIFI network found, currentSsid=" + currentSsid);
                return;
            }

            // bindProcessToNetwork routes the process's new connections over this network, even if
            // it has no internet; false leaves the default routing.
            boolean ok = cm.bindProcessToNetwork(wifiNetwork);
            TGLog.i(TAG, "bindProcessToCurrentWifiIfPossible: currentSsid=" + currentSsid + ", wifiNetwork=" + wifiNetwork + ", result=" + ok);
            if (ok) {
                // Mark in the global cache that the process is bound to a Wi‑Fi network
                TGApplicationBase.getInstance().putOrReplaceGlobalObjectT(PROCESS_WIFI_BOUND_KEY, true);
            }
        } catch (Throwable e) {
            // Any failure is only logged, and openCameraView goes on to launch the camera without
            // the binding.
            TGLog.w(TAG, "bindProcessToCurrentWifiIfPossible failed: " + e);
        }
    }
}
