/*
 * Runs the waiting screen shown after a device QR code is scanned. It either sends the scanned
 * uuid to a specialised add flow or looks up the device type. It then runs 150-second countdowns
 * that keep asking the server to bind the device and, in AP mode, scan for the device's own
 * hotspot and connect a Cs2Camera through it. Timer ticks, server callbacks, Wi-Fi broadcasts and
 * camera state events share the uuid, timer, tick-count, connectedWifi and mCamera fields. Most
 * endings cancel every timer and then report to the OnAddDeviceListener or open another activity.
 * onDetach undoes the registrations made in onActivityCreated and onResume.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.util.Consumer;

import com.base.BaseFragment;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceActivity;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.data.structure.Ret;
import com.brirolin.feature.binding.query.DeviceBindingDirectly;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.module.add.bind.DeviceBinding;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.add.activate4g.Activate4gDeviceActivity;
import com.tg.app.activity.device.binding.DeviceTypeQuery;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.QueryDeviceInfo;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.helper.WiFiUtilWrapper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.android.WifiBroadcastReceiver;
import com.tg.appcommon.android.WifiBroadcastReceiverHelper;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.bean.DeviceListResp;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.http.entity.TimeZoneBean;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceProgressFragment extends BaseFragment implements OnICameraListener {


    public static final String TAG = "DeviceProgressFragment";
    /**
     * 150 seconds, ticked once per second, so a countdown delivers about 150 ticks; the bind error
     * handlers compare tickCount against 120 and 150 on this scale.
     */
    public static final int TIMEOUT_MS = 150 * 1000;
    public static final int TICK_INTERVAL_MS = 1000;

    /**
     * Suffixes appended to a scanned uuid select the add flow in routeDeviceByUuid; getPureUuid
     * drops everything from the first '&' before the uuid is sent to the server.
     */
    public static final String FLAG_4G_PARAM_UUID = "&4g";
    public static final String FLAG_BLUE_PARAM_UUID = "&bt";
    public static final String FLAG_AP_PARAM_UUID = "&ap";
    public static final String FLAG_4G_WIFI_PARAM_UUID = "&4g&wifi";

    //传入参数中的原始uuid
    public String initialUuid;
    //新设备的uuid
    public String uuid;
    //新设备ICCID
    public String iccid;

    //绑定成功，服务器返回的deviceId
    public long deviceId;

    public String deviceType;

    /**
     * Counts bind error code 10003 in checkBindDevice; while it stays below 3 the check is
     * retried, and after that the flow moves on to an AP page.
     */
    public int retryCount = 0;

    /**
     * Filled from the bind response and passed on, unchanged, in listener.onSet4GDeviceName.
     */
    public int authStatus = 0;

    public DeviceTypeBean deviceTypeBean;

    /**
     * SSID of the device hotspot found by the Wi-Fi timer. While it is empty every tenth tick
     * scans again; once set, scanning stops and only reconnection checks run.
     */
    public String connectedWifi = null;

    public TextView progressText;

    public CustomCircleProgressBar progressBar;

    /**
     * The 4G timer and wifiTimer can run together and both drive the same progress bar; throwAway
     * only animates progress and never binds.
     */
    public CountDownTimer timer4G;

    public CountDownTimer wifiTimer;

    public CountDownTimer throwAway;

    /**
     * Advanced only by the 4G timer, but read by the bind error handlers to tell an early failure
     * from one near the timeout.
     */
    public int tickCount = 0;

    public long start4GTime = 0L;

    public OnAddDeviceListener listener;

    public AddDeviceReceiver receiver;

    /**
     * Set when a -200 error carries the need-login message; after that checkBindDevice, bindDevice
     * and bindDeviceDirectly return at once instead of calling the server.
     */
    public boolean loginOutOfDate = false;

    public int wifiTickCount = 0;

    public long startWifiTime = 0L;

    public static final String ARG_PARAM_UUID = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM_TYPE = "param_type";
    public static final String ARG_PARAM3 = "param3";

    public Camera mCamera;

    public static final int ERROR_CODE_SPECIAL = 51027; //特殊码

    /**
     * Raw IO-control data from the camera is ignored; this screen reacts only to connection-state
     * callbacks.
     */
    @Override
    public void receiveIOCtrlData(int type, byte[] data) {

    }

    /**
     * Same countdown as start4GTimer, but each poll goes through bindDeviceDirectly, which looks
     * up the device id afterwards instead of reading it from the bind response.
     */
    private void startLegacy4GTimer() {
        tickCount = 0;
        start4GTime = System.currentTimeMillis();
        timer4G = new CountDownTimer(TIMEOUT_MS, TICK_INTERVAL_MS) {
            @Override
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                int process = 0;
                // Elapsed whole seconds, e.g. millisUntilFinished 140000 gives (150000 - 140000) /
                // 1000 = 10, while the label shows 140 seconds left.
                process = (int) (TIMEOUT_MS - millisUntilFinished) / 1000;
                // Only moves the bar forward, so when two timers started at different moments both
                // update it, the bar never jumps back.
                if (process > progressBar.getProgress()) {
                    progressBar.setProgress(process);
                    progressText.setText(String.format("%d", (millisUntilFinished / 1000)));
                }
                TGLog.d("start4GTimer result.doMatch = " + tickCount);
                TGLog.d(TAG, "process = " + process + "millisUntilFinished = " + millisUntilFinished);
                // Binds on ticks 0, 10, 20 and so on, that is at once and then about every ten
                // seconds.
                if (tickCount % 10 == 0) {
                    bindDeviceDirectly();
                }
                tickCount++;
            }

            @Override
            public void onFinish() {
                onTimeout();

            }
        };
        timer4G.start();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        TGLog.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The toolbar is only adjusted when the host is the QR entry activity; its back button is
        // redirected to onBackClicked so leaving also cleans up the device hotspot and camera.
        if (getActivity() instanceof ScanQrcodeEntryActivity) {

            final ScanQrcodeEntryActivity activity = (ScanQrcodeEntryActivity) getActivity();
            if (null != activity) {
                activity.showRightOfToolbar(false);
                activity.setBackButtonTop(0);
                activity.getBackButton().setImageResource(com.welveto.custom.R.drawable.ic_back_btn);
                activity.getBackButton().setOnClickListener(this::onBackClicked);
            }
        }

        // Registered before routing starts, so an "add_device" broadcast that arrives during
        // binding is already caught by AddDeviceReceiver; onDetach unregisters it through the same
        // mActivity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device");
        receiver = new AddDeviceReceiver();

        // From API 33, context-registered receivers can declare whether they are exported.
        // NOT_EXPORTED means only this app can deliver "add_device".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, filter);
        }

        progressBar.setProgress(0);
        // progressBar already exists here because onCreateView ran initView before this callback.
        routeDeviceByUuid();
    }

    /**
     * A DeviceTypeBean passed in the arguments skips both the suffix routing and the server
     * lookup. Otherwise the uuid length and suffix pick a specialised page, and any other uuid
     * goes to DeviceTypeQuery.
     */
    private void routeDeviceByUuid() {
        if (deviceTypeBean != null) {
            applyDeviceType(deviceTypeBean);
        } else {
            TGLog.i(TAG, "getDeviceType mUUID = " + uuid);
            // A 20-character uuid ending in "&4g&wifi" is a 12-character id plus the 8-character
            // suffix; a 20-character uuid without that suffix matches no branch and nothing
            // starts.
            if (!StringUtils.isEmpty(uuid) && uuid.length() == 20) {
                if (uuid.toLowerCase().endsWith(FLAG_4G_WIFI_PARAM_UUID)) {
                    // Shortens uuid in place, e.g. "ABC123DEF456&4g&wifi" becomes "ABC123DEF456";
                    // initialUuid still holds the full scanned text.
                    uuid = uuid.substring(0, uuid.length() - 8);
                    TGLog.i(TAG, "getDeviceType mUUID = " + uuid);
                    ActivityHelper.goChoose4GDeviceActivity(getActivity(), uuid);
                }
            } else if (!StringUtils.isEmpty(uuid) && (uuid.length() == 15 || uuid.length() == 33)) {
                if (uuid.toLowerCase().endsWith(FLAG_4G_PARAM_UUID) && (uuid.length() == 15 || uuid.length() == 33)) {
                    // The whole scanned string, suffix included, is handed to the 4G activation
                    // page, and this host activity is closed.
                    Activate4gDeviceActivity.start(requireContext(), uuid);
                    requireActivity().finish();
                } else if (uuid.toLowerCase().endsWith(FLAG_AP_PARAM_UUID) && uuid.length() == 15) {
                    goToHotspotWifi();
                    requireActivity().finish();
                } else if (uuid.toLowerCase().endsWith(FLAG_BLUE_PARAM_UUID) && uuid.length() == 15) {
                    //蓝牙设备添加
                    String uuidWithoutBT = uuid.substring(0, uuid.length() - 3);
                    TGLog.i(TAG, "跳转到蓝牙添加页面，UUID=" + uuidWithoutBT);
                    BluetoothSanDeviceActivity.start(requireContext(), uuidWithoutBT);
                    requireActivity().finish();
                }
            } else {
                // Any other uuid length, including an empty uuid, asks the server for the device
                // type.
                DeviceTypeQuery.create().request(uuid, new DeviceTypeQuery.Callback() {
                    @Override
                    public void onSuccess(@NonNull DeviceTypeBean deviceTypeBean) {
                        // A device the server flags for reset goes to the reset page with the bean
                        // attached, and no timer is started.
                        if (deviceTypeBean.isShouldReset()) {
                            Intent resetIntent = new Intent(getContext(), ResetErrorDeviceActivity.class);
                            resetIntent.putExtra("device_type_bean", deviceTypeBean);
                            ActivityHelper.jump2ResetDeviceActivity(getActivity(), uuid, resetIntent);
                        } else {
                            applyDeviceType(deviceTypeBean);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // When the type lookup fails, both the 4G bind polling and the hotspot
                        // scan run, so either path can still finish the add.
                        start4GTimer();
                        startWifiTimer();
                    }

                    @Override
                    public void onUuidNotFound() {
                        // Timers are cancelled before leaving, although this branch never starts
                        // any itself.
                        cancelAllTimers();
                        ActivityHelper.goToDisScanDeviceActivity(getActivity());
                    }
                });
            }
        }
    }

    /**
     * Picks the waiting strategy from the device type. 4G devices only poll the server. Car
     * devices start nothing. In scan-AP mode other devices, except lock bells and doorbells, poll
     * and scan for the hotspot together. Every other device gets a progress-only timer plus one
     * checkBindDevice whose errors decide the next page.
     */
    public final void applyDeviceType(DeviceTypeBean deviceTypeBean) {
        deviceType = deviceTypeBean.getDevice_type();
        // Called before any timer starts, so the phone's current network is stored ahead of a
        // possible switch to the device hotspot.
        BizWiFiUtil.saveNetworkWifi();
        TGLog.d("getDevice_type = " + deviceType);
        if (DeviceTypeHelper.is4GDevice(deviceType)) {
            start4GTimer();
        } else if (DeviceTypeHelper.isCar(deviceType)) {
            //车联网设备
        } else {
            if (TGGlobalConfigHelper.getInstance().isAddDeviceByScanAp() &&
                    !DeviceTypeHelper.isLockBell(deviceType) &&
                    !DeviceTypeHelper.isDoorBell(deviceType)) {
                start4GTimer();
                startWifiTimer();
            } else {
                startProgressTimer();
                checkBindDevice(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // initialUuid keeps the uuid exactly as scanned because routeDeviceByUuid may shorten
            // uuid; the bind result reports initialUuid.
            uuid = getArguments().getString(ARG_PARAM_UUID);
            initialUuid = uuid;
            deviceTypeBean = getArguments().getParcelable(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set here, before onActivityCreated and onResume use it to register
        // receivers.
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_device_connect, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        TGLog.d("onDetach");
        super.onDetach();
        // Stops all countdowns so no tick touches views or calls the server after the fragment has
        // left.
        cancelAllTimers();

        if (mCamera != null) {
            mCamera.unregisterICameraListener(this);
        }

        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }

        // The listener is cleared before unregistering, so a late Wi-Fi event cannot call
        // connectCamera on a detached fragment.
        wifiReceiverHelper.setReceiverListener(null);
        wifiReceiverHelper.unregisterReceiver(mActivity);
    }

    /**
     * Reads a stored preference that chooses between ApSetWifiActivity and the other AP pages when
     * the flow falls back to AP setup.
     */
    public static boolean addWifiDeviceByApAfterScanQRCode() {
        if (PreferenceUtil.getBoolean(
                TGApplicationBase.getApplication(),
                "ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE")) {
            return true;
        }
        return false;
    }

    private void initView(View view) {
        progressBar = view.findViewById(R.id.loading_progress);
        progressText = view.findViewById(R.id.tv_progress);
    }

    public static DeviceProgressFragment newInstance(String uuid, int addType, DeviceTypeBean deviceTypeBean) {
        DeviceProgressFragment fragment = new DeviceProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_UUID, uuid);
        args.putInt(ARG_PARAM2, addType);
        args.putParcelable(ARG_PARAM3, deviceTypeBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This overload stores no DeviceTypeBean, so onCreate leaves deviceTypeBean null and
     * routeDeviceByUuid always uses the suffix rules or the server lookup.
     */
    public static DeviceProgressFragment newInstance(String uuid, int addType, int paramType) {
        DeviceProgressFragment fragment = new DeviceProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_UUID, uuid);
        args.putInt(ARG_PARAM2, addType);
        args.putInt(ARG_PARAM_TYPE, paramType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hotspot search run in AP mode. The phone scans for an SSID containing the uuid; once found,
     * it joins that network and connects the camera, or opens the AP Wi-Fi setup page directly.
     * Both routes cancel the 4G polling, since setup continues over the hotspot.
     */
    public final void startWifiTimer() {
        wifiTickCount = 0;
        startWifiTime = System.currentTimeMillis();
        wifiTimer = new CountDownTimer(TIMEOUT_MS, TICK_INTERVAL_MS) {
            @Override
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                int process = 0;
                process = (int) (TIMEOUT_MS - millisUntilFinished) / 1000;
                if (process > progressBar.getProgress()) {
                    progressBar.setProgress(process);
                    progressText.setText(String.format("%d", (millisUntilFinished / 1000)));
                }
                TGLog.d("ApDeviceListActivity", "startWifiTimer result.doMatch2 = " + wifiTickCount);
                // Work is done on ticks 0, 10, 20 and so on; the reconnection check below needs a
                // tick that is also a multiple of 30, so it runs on ticks 30, 60, 90 and 120 (tick
                // 0 runs before any hotspot can have been found).
                if (wifiTickCount % 10 == 0) {
                    if (StringUtils.isEmpty(connectedWifi)) {
                        String wifi = scanWifiList();
                        TGLog.d("ApDeviceListActivity", "result.wifi = " + wifi);
                        if (!StringUtils.isEmpty(wifi)) {

                            // Stops the server polling first so it cannot end the flow while setup
                            // over the hotspot is in progress.
                            cancel4GTimer();

                            connectedWifi = wifi;
                            if (TGGlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
                                checkCameraWifi(connectedWifi);
                            } else {
                                openApSetWifiEx();
                            }

                        } else {
                            // Nothing matched yet: a new scan is requested, and its results are
                            // read on the next tenth tick.
                            WiFiScanManager.scanner().startScan(getActivity());
                        }
                    } else if (wifiTickCount % 30 == 0 && mCamera != null && mCamera.isNotConnected2()) {
                        TGLog.d("ApDeviceListActivity", "mCamera.isNotConnected");
                        if (GoogleUtils.isGoogleChannel()) {
                            Object object = TGApplicationBase.getInstance().getGlobalObject(connectedWifi);
                            TGLog.d("mCurWifimCurWifimCurWifimCurWifi object" + object);
                            if (object == null) {
                                TGLog.d("mCurWifimCurWifimCurWifimCurWifi");
                                checkCameraWifi(connectedWifi);
                            }
                        }
                    }
                }
                wifiTickCount++;
            }

            @Override
            public void onFinish() {
                onTimeout();
            }
        };
        wifiTimer.start();
    }

    /**
     * Shared onFinish of the 4G and Wi-Fi timers: fills the bar, shows 0 seconds, drops any camera
     * from CameraHub and reports failure code 0, which also cancels the other timer.
     */
    private void onTimeout() {
        TGLog.d(TAG, "onFinish === ");
        progressBar.setProgress(TIMEOUT_MS);
        progressText.setText("0");
        if (mCamera != null) {
            mCamera.disconnect();
            mCamera.unregisterICameraListener(this);
            CameraHub.getInstance().removeCamera(mCamera);
        }

        notifyAddFailed(0);
    }

    /**
     * Filled by scanWifiList with the nearby networks that are not device hotspots, and passed to
     * ApSetWifiActivityEx as "wifi_list".
     */
    public final ArrayList<ScanResult> scanResults = new ArrayList<>();

    /**
     * Returns the first deduplicated scan result whose SSID contains the uuid, or "" when none
     * does. As a side effect it rebuilds scanResults from the networks whose SSID lacks the
     * hotspot prefix, adding each ScanResult once.
     */
    public final String scanWifiList() {

        List<ScanResult> list = TGWifiUtil.getWifiScanResult(getContext());
        list = TGWifiUtil.noSameName(list);

        String wifi = "";
        scanResults.clear();
        for (ScanResult result : list) {
            TGLog.d("ApDeviceListActivity", "result.SSID = " + result.SSID + ", mUUID = " + uuid);

            if (StringUtils.isEmpty(wifi)) {
                if (!TextUtils.isEmpty(result.SSID) && result.SSID.contains(uuid)) {
                    wifi = result.SSID;
                }
            }

            if (!result.SSID.startsWith(ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine())) {
                if (!scanResults.contains(result)) {
                    scanResults.add(result);
                }
            }
        }

        return wifi;
    }

    public final WifiBroadcastReceiverHelper wifiReceiverHelper = new WifiBroadcastReceiverHelper();

    /**
     * Makes sure mCamera exists for the hotspot and connects it. The SSID gets the hotspot prefix
     * if it lacks one and is used as the camera uuid. An existing camera is taken from CameraHub,
     * otherwise a Cs2Camera is built with fixed arguments and added to the hub. An mCamera that
     * already exists is only reconnected.
     */
    public final void connectCamera(String strWifi) {
        WiFiScanManager.scanner().setCameraUseWifiData(getContext());
        if (mCamera == null) {
            String uuid = strWifi;
            if (!StringUtils.isEmpty(strWifi)) {
                if (!strWifi.startsWith(ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine())) {
                    uuid = ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine() + strWifi;
                }
            }
            TGLog.d("ApDeviceListActivity", "getWifiListFormCS uuid = " + uuid + ", wifi = " + strWifi);
            Camera camera = CameraHub.getInstance().getCamera(uuid);
            if (camera != null) {
                mCamera = camera;
                TGLog.d("ApDeviceListActivity", "gmCamera = " + mCamera);
            } else {
                TGLog.d("ApDeviceListActivity", "p2pId = BRIROLIN-000500-CYEEJ");
                mCamera = new Cs2Camera(uuid, "BRIROLIN-000500-CYEEJ", "icam365", "12345");
                CameraHub.getInstance().addCamera(mCamera);
            }
        }

        // The listener must be registered before connect so receiveUpdateConnectStates sees the
        // result of this attempt.
        mCamera.registerICameraListener(this);
        //启动camera搜索Lan连接局域网内的摄像头设备
        mCamera.enableLanSearch();
        TGLog.d("ApDeviceListActivity", "getWifiListFormCS connect");
        mCamera.connect();
    }

    /**
     * When the phone is already on the device hotspot, the camera is connected at once. Otherwise
     * the scanner is asked to add that network, and the later Wi-Fi connected broadcast leads
     * through wifiConnected to connectCamera.
     */
    public final void checkCameraWifi(String wifi) {
        String curWifi = WifiToolkit.getCurWifi();
        TGLog.d("ApDeviceListActivity", "getWifiListFormCS2 curWifi = " + curWifi + ", wifi " + wifi);
        if (!TextUtils.isEmpty(curWifi) && TextUtils.equals(curWifi, wifi)) {
            connectCamera(wifi);
            return;
        }
        TGLog.d("ApDeviceListActivity", "addCameraWifi curWifi = " + curWifi + ", wifi " + wifi);
        WiFiScanManager.scanner().addCameraWifi(wifi, getContext());
    }

    /**
     * Polls the server bind every ten seconds until it succeeds, fails with a final error or times
     * out after 150 seconds; the bind response itself carries the device id.
     */
    public final void start4GTimer() {
        tickCount = 0;
        start4GTime = System.currentTimeMillis();
        timer4G = new CountDownTimer(TIMEOUT_MS, TICK_INTERVAL_MS) {
            @Override
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                int process = 0;
                process = (int) (TIMEOUT_MS - millisUntilFinished) / 1000;
                if (process > progressBar.getProgress()) {
                    progressBar.setProgress(process);
                    progressText.setText(String.format("%d", (millisUntilFinished / 1000)));
                }
                TGLog.d("start4GTimer result.doMatch = " + tickCount);
                TGLog.d(TAG, "process = " + process + "millisUntilFinished = " + millisUntilFinished);
                if (tickCount % 10 == 0) {
                    bindDevice();
                }
                tickCount++;
            }

            @Override
            public void onFinish() {
                onTimeout();
            }
        };
        timer4G.start();
    }

    /**
     * Nulling the field makes repeated cancels harmless; cancelWifiTimer and cancelProgressTimer
     * follow the same pattern.
     */
    public final void cancel4GTimer() {
        if (timer4G != null) {
            timer4G.cancel();
            timer4G = null;
        }
    }

    /**
     * Only advances the progress bar and label. Its onFinish is empty, so when it runs out nothing
     * is reported, and the outcome comes from checkBindDevice alone.
     */
    public final void startProgressTimer() {
        throwAway = new CountDownTimer(TIMEOUT_MS, TICK_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                int process = 0;
                process = (int) (TIMEOUT_MS - millisUntilFinished) / 1000;
                if (process > progressBar.getProgress()) {
                    progressBar.setProgress(process);
                    progressText.setText(String.format("%d", (millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
            }
        };
        throwAway.start();
    }

    public final void cancelProgressTimer() {
        if (throwAway != null) {
            throwAway.cancel();
            throwAway = null;
        }
    }

    /**
     * Timers are cancelled first so a pending tick cannot start another bind after failure has
     * been reported; without a listener the failure is only the stopped timers.
     */
    public final void notifyAddFailed(int errorCode) {
        cancelAllTimers();
        if (listener != null) {
            listener.onAddDeviceFailed(errorCode);
        }

    }

    public final void cancelWifiTimer() {
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
    }

    private void cancelAllTimers() {
        TGLog.d("ApDeviceListActivity", "cancelTimer");
        cancel4GTimer();
        cancelWifiTimer();
        cancelProgressTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        TGLog.d("onPauseonPauseonPauseonPause===");
    }

    @Override
    public void onResume() {
        TGLog.d("onResume");
        // In scan-AP mode, each return to the screen checks Wi-Fi and location again, since the
        // hotspot scan depends on them.
        if (TGGlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
            WiFiUtilWrapper.checkWifiAndLocation(ActivityHelper.getActivityContext(mActivity));
        }

        super.onResume();

        // Coming back with a connected camera and a known hotspot means setup over the hotspot can
        // proceed, so the AP Wi-Fi page opens at once.
        if (mCamera != null && mCamera.isConnected() && !StringUtils.isEmpty(connectedWifi)) {
            TGLog.d("isConnected===");
            openApSetWifiEx();
        } else {
            // The receiver is registered only once; later resumes reuse it until onDetach
            // unregisters it.
            if (wifiReceiverHelper.getWifiBroadcastReceiver() == null) {
                TGLog.d("isNotConnected===");
                wifiReceiverHelper.registerReceiver(mActivity);
                wifiReceiverHelper.setReceiverListener(new WifiBroadcastReceiver.WifiBroadcastReceiverListener() {
                    @Override
                    public void onWifiConnected() {
                        TGLog.d("onWifiConnected");
                        wifiConnected();
                    }

                    @Override
                    public void onWifiListChanged() {

                    }

                    @Override
                    public void onUnavailable() {

                    }
                });
            }
        }
    }

    /**
     * Handles the Wi-Fi connected broadcast. The platform returns the SSID in double quotes, e.g.
     * "\"X_AB\"" becomes "X_AB". Only an SSID containing the hotspot prefix starts the camera
     * connection.
     */
    public void wifiConnected() {

        WifiManager wifiManager = (WifiManager) TGApplicationBase.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String wifi = wifiManager.getConnectionInfo().getSSID();

        if (wifi.length() > 2 && wifi.startsWith("\"") && wifi.endsWith("\"")) {
            wifi = wifi.substring(1, wifi.length() - 1);
        }

        TGLog.d("ApDeviceListActivity", "wifiConnected wifi ====  " + wifi);
        if (!StringUtils.isEmpty(wifi) && wifi.contains(ApScanConfiguration.INSTANCE.apNamePrefix())) {
            connectCamera(wifi);
        }
    }

    @Override
    public void receiveUpdateConnectStates(final int state) {
        TGLog.d("DeviceProgressFragment receiveUpdateConnectStates ====" + "state ： " + state);

        // A connected camera opens the AP setup on the UI thread. A failed or dropped connection
        // is retried after 5000 ms, and repeats for as long as such states keep arriving.
        if (mCamera != null && (state == Camera.CONNECTION_STATE_CONNECTED)) {
            TGThreadPool.executeOnUiThread(() -> {
                onCameraConnected();
            });
        } else if (state == Camera.CONNECTION_STATE_CONNECT_FAILED || state == Camera.CONNECTION_STATE_DISCONNECTED) {
            TGLog.d("receiveUpdateConnectStates   === " + state);
            TGThreadPool.executeOnUiThreadDelayed(() -> {
                reconnectCamera();
            }, 5000);
        }
    }

    public final void reconnectCamera() {
        mCamera.connect();
    }

    /**
     * The Wi-Fi timer is stopped first so its next tick cannot start another hotspot check while
     * the setup page opens.
     */
    public final void onCameraConnected() {
        cancelWifiTimer();
        TGLog.d("receiveUpdateConnectStates ====");
        openApSetWifiEx();
    }

    /**
     * Falls back to AP setup for doorbells. Active doorbells go to ApSetWifiActivity when the
     * stored preference is set, otherwise to ApSetWifiActivityEx. Other types get ApGuideActivity.
     * The host activity is finished in the last two cases; openApSetWifi finishes it itself.
     */
    public final void openApGuide() {
        cancelAllTimers();
        if (DeviceTypeHelper.isActiveDoorBellDevice(deviceType)) {
            if (addWifiDeviceByApAfterScanQRCode()) {
                openApSetWifi();
                return;
            }
            Intent intent = new Intent(getContext(), ApSetWifiActivityEx.class);
            intent.putExtra("device_type", deviceType);
            intent.putExtra("wifi_uuid", uuid);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        Intent intent = new Intent(getContext(), ApGuideActivity.class);
        intent.putExtra("wifi_uuid", uuid);
        intent.putExtra("device_type", deviceType);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Hands the device over to ApSetWifiActivity with the uuid carrying the hotspot prefix, e.g.
     * "ABC" becomes prefix + "ABC". The camera is removed from CameraHub except in scan-AP mode,
     * where the next page may reuse it. The page opens only while the host activity is alive.
     */
    public final void openApSetWifi() {
        Activity activity = getActivity();
        cancelAllTimers();
        System.currentTimeMillis();
        if (mCamera == null) {
            mCamera = CameraHub.getInstance().getCamera(uuid);
        }
        if (!TGGlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
            CameraHub.getInstance().removeCamera(uuid);
        }
        // Detaching the Wi-Fi listener stops a later connected broadcast from calling
        // connectCamera again after the hand-off.
        wifiReceiverHelper.setReceiverListener(null);
        if (!AppUtil.isActivityFinishingOrDestroyed(activity)) {
            Intent intent = new Intent(activity, ApSetWifiActivity.class);
            String prefix = ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine();
            intent.putExtra("ApSetWifiActivity_uuid", uuid.startsWith(prefix) ? uuid : prefix + uuid);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Like openApSetWifi, but opens ApSetWifiActivityEx with the uuid unchanged and the nearby
     * networks collected by scanWifiList.
     */
    public final void openApSetWifiEx() {
        Activity activity = getActivity();
        cancelAllTimers();
        System.currentTimeMillis();
        if (mCamera == null) {
            mCamera = CameraHub.getInstance().getCamera(uuid);
        }
        if (!TGGlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
            CameraHub.getInstance().removeCamera(uuid);
        }
        wifiReceiverHelper.setReceiverListener(null);
        if (!AppUtil.isActivityFinishingOrDestroyed(activity)) {
            Intent intent = new Intent(activity, ApSetWifiActivityEx.class);
            TGLog.d("list size  ===== " + scanResults.size());
            intent.putExtra("uuid", uuid);
            intent.putExtra("wifi_list", scanResults);
            intent.putExtra("wifi_uuid", uuid);
            startActivityForResult(intent, 0);
            activity.finish();
        }
    }

    /**
     * Unlike the other hand-offs, this one leaves the host activity open.
     */
    public final void openLockBellActivity() {
        cancelAllTimers();
        Intent intent = new Intent(getContext(), AddLockBellActivity.class);
        intent.putExtra("wifi_uuid", uuid);
        intent.putExtra("device_type", deviceType);
        startActivity(intent);
    }

    /**
     * 绑定设备
     */


    public final void checkBindDevice(final boolean checkResult) {
        if (loginOutOfDate) {
            TGLog.i(TAG, "bindDevice: loginStatusOutOfDate , skip");
            return;
        }
        TGLog.i(TAG, "bindDevice: checkBindDevice = " + checkResult + " , mUUID = " + uuid + ",pureUUID = " + getPureUuid(uuid));
        DeviceBinding.create().request(getPureUuid(uuid), "scan", new DeviceBinding.Callback() {
            @Override
            public void onSuccess(BindDeviceBean content) {
                TGLog.i(TAG, "bindDevice: onSuccess content =" + content);
                deviceId = content.getId();
                iccid = content.getIccid();
                authStatus = content.getAuth_status();
                cancelAllTimers();
                handleBindResult(false, content.getIs_notice_free_combo());
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                TGLog.i(TAG, "bindDevice: onError errorCode =" + errorCode + " , errorMsg = " + errorInfo);
                // A -200 whose message equals the need-login text blocks every later bind call
                // through loginOutOfDate; any other -200 only hides the loading indicator and
                // leaves the timers running.
                if (errorCode == -200) {
                    String tip = TGApplicationBase.getApplicationContext().getResources().getString(com.welveto.custom.R.string.login_error_tips_need_login);
                    if (errorInfo != null && errorInfo.equals(tip)) {
                        loginOutOfDate = true;
                        cancelAllTimers();
                    } else {
                        hideLoading();
                    }
                } else if (errorCode == 51935) {
                    // Code 51935 shows a dialog whose button clears the task back to the device
                    // list; the timers are not cancelled here.
                    new TGAlertDialog(getActivity()).builder().setTitle(getString(com.welveto.custom.R.string.dialog_notice))
                            .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity()))
                            .setPositiveButton(com.welveto.custom.R.string.sure, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(getActivity(), DeviceListActivity.class);//将想要跳转到的地方
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }).show();
                } else if (checkResult) {
                    TGLog.i(TAG, "onResponseError " + errorCode);
                    if (errorCode == 51934) {
                        showReAddFailed(errorInfo);
                    } else if (errorCode == 10003) {
                        // Each 10003 schedules a new check 11 seconds later while retryCount is
                        // below 3. The first two such errors retry, and the third falls back to an
                        // AP page.
                        retryCount++;
                        if (retryCount < 3) {
                            TGThreadPool.executeOnUiThreadDelayed(() -> retryCheckBindDevice(),11*1000);
                        } else {
                            //必须进入ap页面
                            if (addWifiDeviceByApAfterScanQRCode()) {
                                if (DeviceTypeHelper.isDoorBell(deviceType)) {
                                    openApGuide();
                                } else {
                                    openApSetWifi();
                                }
                            } else {
                                if (DeviceTypeHelper.isDoorBell(deviceType)) {
                                    openApGuide();
                                } else if (DeviceTypeHelper.isLockBell(deviceType)) {
                                    openLockBellActivity();
                                } else {
                                    openApSetWifiEx();
                                }
                            }
                        }

                    } else {
                        // Any other error code with checkResult true takes the same AP fallback
                        // without retrying.
                        if (addWifiDeviceByApAfterScanQRCode()) {
                            if (DeviceTypeHelper.isDoorBell(deviceType)) {
                                openApGuide();
                            } else {
                                openApSetWifi();
                            }
                        } else {
                            if (DeviceTypeHelper.isDoorBell(deviceType)) {
                                openApGuide();
                            } else if (DeviceTypeHelper.isLockBell(deviceType)) {
                                openLockBellActivity();
                            } else {
                                openApSetWifiEx();
                            }
                        }
                    }
                    return;
                } else {
                    TGLog.d("ApDeviceListActivity", "errorCode" + errorCode + ", errorInfo = " + errorInfo);
                    if (errorCode == 52000 || errorCode == 50932) {
                        showAddFailed(errorInfo);
                        return;
                    } else if (errorCode == 51933 || errorCode == 51934) {
                        // 51933 and 51934 fail only once tickCount reaches 150, the end of the 4G
                        // countdown; earlier, 51934 opens the re-add page and 51933 is left for
                        // the next poll.
                        if (tickCount >= 150) {
                            if (errorCode != 51933) {
                                TGToast.showToast(errorInfo);
                            }
                            notifyAddFailed(2);
                        } else if (errorCode == 51934) {
                            showReAddFailed(errorInfo);
                        }
                    } else {

                        // 51933 never shows a toast, here or in the branch above.
                        if (errorCode != 51933) {
                            TGToast.showToast(errorInfo);
                        }
                        notifyAddFailed(2);
                    }
                }
            }

            private void retryCheckBindDevice() {
                checkBindDevice(true);
            }
        });
    }

    /**
     * Posts the bind form directly. It sends the suffix-free uuid, the full scanned string as
     * scan_result, and the phone's time zone. The request runs on the io scheduler and the result
     * arrives on the main thread. Success fills deviceId, iccid and authStatus from the response
     * and reports the result.
     */
    public final void bindDevice() {
        if (loginOutOfDate) {
            TGLog.i(TAG, "bindDevice: loginStatusOutOfDate , skip");
            return;
        }
        TGLog.i(TAG, "bindDevice: mUUID = " + uuid + " , pureUUID = " + getPureUuid(uuid));
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", getPureUuid(uuid));
        params.put("scan_result", uuid);
        params.put("add_type", "scan");
        params.put("tz", TimeZoneBean.getTimeZone());
        TGHttp.getInstance().bindDevice(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<BindDeviceBean>() {
                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        super.onResponseError(errorCode, errorInfo);
                        TGLog.i(DeviceProgressFragment.TAG, "bindDevice: onError errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                        // -200 here only hides loading; unlike checkBindDevice, this path does not
                        // check for the need-login message.
                        if (errorCode == -200) {
                            DeviceProgressFragment.this.hideLoading();
                        } else if (errorCode == 52000) {
                            cancelAllTimers();
                            if (listener != null) {
                                listener.onAddDeviceFailed(1);
                            }
                        } else if (errorCode == 51935) {
                            cancelAllTimers();
                            new TGAlertDialog(getActivity()).builder().setTitle(getString(com.welveto.custom.R.string.dialog_notice))
                                    .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity()))
                                    .setPositiveButton(com.welveto.custom.R.string.sure, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.setClass(getActivity(), DeviceListActivity.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                    }).show();
                        } else if ((errorCode != 51933 && errorCode != 51934) || tickCount >= 120) {
                            if (errorCode != 51933) {
                                TGToast.showToast(errorInfo);
                            }
                            if (listener != null) {
                                listener.onAddDeviceFailed(2);
                                cancelAllTimers();
                            }
                        } else if (errorCode == 51934) {
                            showReAddFailed(errorInfo);
                        }
                    }

                    @Override
                    public void onSuccess(BindDeviceBean content) {
                        TGLog.i(DeviceProgressFragment.TAG, "bindDevice: onSuccess content = " + content);
                        deviceId = content.getId();
                        iccid = content.getIccid();
                        authStatus = content.getAuth_status();
                        cancelAllTimers();
                        handleBindResult(false, content.getIs_notice_free_combo());
                    }
                });
    }

    /**
     * Binds through DeviceBindingDirectly. A successful call returns no device id, so
     * requestDeviceVersionInfo looks it up before the result is reported. Any error code other
     * than -200 and 51935 sets deviceType to "sim" before showing the failure page.
     */
    private void bindDeviceDirectly() {
        if (loginOutOfDate) {
            TGLog.i(TAG, "bindDevice: loginStatusOutOfDate , skip");
            return;
        }

        DeviceBindingDirectly.requireEx(uuid, DeviceBindingDirectly.BindingMode.MODE_SCAN, false, false, "", "", new Consumer<Ret>() {
            @Override
            public void accept(Ret requireRet) {
                if (requireRet.getSuccess()) {
                    requestDeviceVersionInfo(uuid);
                } else if (requireRet.getCode() == -200) {
                    String tip = TGApplicationBase.getApplicationContext().getResources().getString(com.welveto.custom.R.string.login_error_tips_need_login);
                    if (requireRet.getMessage() != null && requireRet.getMessage().equals(tip)) {
                        loginOutOfDate = true;
                        cancelAllTimers();
                    } else {
                        hideLoading();
                    }
                } else if (requireRet.getCode() == 51935) {
                    cancelAllTimers();
                    new TGAlertDialog(getActivity()).builder().setTitle(getString(com.welveto.custom.R.string.dialog_notice))
                            .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity()))
                            .setPositiveButton(com.welveto.custom.R.string.sure, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(TGApplicationBase.getApplicationContext(), DeviceListActivity.class);//将想要跳转到的地方
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }).show();
                } else {
                    deviceType = "sim";
                    showAddFailed(requireRet.getMessage());
                }
            }
        });
    }

    /**
     * Finds the server id of the newly bound device. A null response still reports success with
     * the current deviceId. A null list does nothing, and the 4G timer keeps polling. An entry
     * whose uuid matches sets deviceId and reports success. No match also does nothing until the
     * next poll.
     */
    public void requestDeviceVersionInfo(String uuid) {
        List<String> uuids = new ArrayList<>();
        uuids.add(uuid);
        QueryDeviceInfo.queryDeviceInfo(uuids, content -> {
            if (content == null) {
                cancelAllTimers();
                handleBindResult(false, 1);
                return;
            }

            List<DeviceListResp.Device> list = content.getList();
            TGLog.i(TAG, "CloudServiceActivity: " + list);
            if (list != null) {
                TGLog.i(TAG, "CloudServiceActivity: size =" + list.size());
            } else {
                return;
            }

            for (DeviceListResp.Device device : list) {
                if (device == null) {
                    continue;
                }
                if (StringUtils.equals(device.getUuid(), uuid)) {
                    TGLog.i(TAG, "CloudServiceActivity: device =" + device);

                    deviceId = device.getId();

                    cancelAllTimers();
                    handleBindResult(false, 1);
                    return;
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void handleBindResult(boolean shouldShowToast, int is_notice_free_combo) {
        if (shouldShowToast) {
            Toast.makeText(getContext(), com.welveto.custom.R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
        }
        if (!StringUtils.isEmpty(connectedWifi) && connectedWifi.contains(uuid) &&
                connectedWifi.startsWith(ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine())) {
            BizWiFiUtil.removeDeviceNetwork(getActivity(), connectedWifi);
            if (mCamera != null) {
                mCamera.unregisterICameraListener(this);
                CameraHub.getInstance().removeCamera(mCamera);
            }
        }
        if (listener != null) {
            listener.onSet4GDeviceName(deviceId, initialUuid, authStatus, iccid, is_notice_free_combo);
        }
    }

    /**
     * Lets another component in the app finish the add by broadcasting "add_device" with
     * "ext_device_id"; a missing or non-positive id is ignored. A valid id reports success with
     * the success toast.
     */
    public class AddDeviceReceiver extends BroadcastReceiver {

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!StringUtils.isEmpty(action) && action.equals("add_device")) {
                deviceId = intent.getLongExtra("ext_device_id", 0);
                if (deviceId > 0) {
                    handleBindResult(true, 1);
                }
            }

        }
    }

    /**
     * Cuts the uuid at the first '&', e.g. "ABC123&4g&wifi" becomes "ABC123". A uuid without '&',
     * and an empty or null one, is returned unchanged.
     */
    public final String getPureUuid(String uuid) {
        String pureUUID = uuid;
        String separator = "&";
        if (!StringUtils.isEmpty(uuid)) {

            int index = uuid.indexOf(separator);
            if (index != -1) {
                pureUUID = uuid.substring(0, index);
            }
        }

        return pureUUID;
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels the timers and opens the add-failed page with the current deviceType, which
     * bindDeviceDirectly may have set to "sim".
     */
    private void showAddFailed(String errorInfo) {
        cancelAllTimers();
        TGToast.showToast(errorInfo);
        TGLog.i("DeviceProgressFragment", "mDeviceType = " + deviceType);
        ActivityHelper.gotoAddFailedActivity(getActivity(), deviceType, uuid, false);

    }

    /**
     * Replaces the host activity with the re-add page for this uuid after showing the server
     * message.
     */
    public final void showReAddFailed(String errorInfo) {
        cancelAllTimers();
        TGToast.showToast(errorInfo);

        Intent intent = new Intent(mActivity, ReAddFaildActivity.class);
        intent.putExtra("wifi_uuid", uuid);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Leaving mid-add removes the device hotspot network and the camera before returning to the
     * device list, so neither stays behind.
     */
    public final void onBackClicked(View view) {
        TGLog.d(TAG, "onActivityCreated addFragmentTabActivity.getBackButton().setOnClickListene");
        BizWiFiUtil.removeDeviceWifi();
        if (mCamera != null) {
            mCamera.unregisterICameraListener(null);
            CameraHub.getInstance().removeCamera(mCamera);
        }
        ActivityHelper.gotoDeviceListPage(getActivity());
    }

    private void goToHotspotWifi() {
        DeviceAddReportBean bean = DeviceAddReport.getInstance().getReportBean();

        // The report title is set to "wifi_ap" only when local AP connect is disabled; the bean is
        // then written back so the hotspot page reports under it.
        if (!CameraHub.getInstance().isEnableLocalApConnect() && bean != null) {
            // 根据开关是否开启区分wifi跳转是否扫码上报
            bean.title = "wifi_ap";
        }

        ActivityHelper.goToWifiDeviceByHotspot(requireContext());

        if (bean != null) {
            DeviceAddReport.getInstance().setReportBean(bean);
        }
    }

}
