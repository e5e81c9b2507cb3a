/*
 * Runs the "more settings" screen for one device: a power switch, rows for network mode and Wi-Fi,
 * a timezone row and the device's current time. onCreate reads the intent extras and the stored
 * DeviceFeature and DeviceSettingsInfo records, builds the views, registers a settings broadcast
 * receiver and starts an HTTP fetch of timezone data. onResume attaches this screen as the camera
 * listener and connects. Once connected, IO control replies arrive in receiveIOCtrlData, which
 * fills in the network-mode row or the Wi-Fi name, or confirms the power command. deviceItem and
 * settingsInfo are shared state that is kept in step and broadcast to other screens whenever the
 * power state changes.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.P2PReport;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.CustomInputStream;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.SMsgAVIoctrlIPCONFIGRespBean;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.http.TGHttp;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * Receives camera callbacks through OnICameraListener. connectCamera and onResume register it, and
 * onPause unregisters it, so IO replies that arrive while paused are not handled here.
 */
public class MoreSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final String TAG = MoreSettingsActivity.class.getSimpleName();
    private static final int BUFFER_SIZE = 256;

    private SettingItemSwitchView deviceCloseSwitch;
    private SettingItemTextView networkServiceItem;
    private SettingItemTextView changeWifiItem;
    private SettingItemTextView timezoneItem;
    private SettingItemTextView deviceTimeItem;

    /**
     * First looked up in CameraHub by settingsInfo.uuid, then replaced in connectCamera by a
     * lookup on deviceItem.uuid, which creates a basic camera when the hub has none.
     */
    private Camera camera;

    /**
     * Capability flags that decide whether the network row and the power switch are shown and
     * whether IP config is requested; onResume reloads it by camera uid.
     */
    private DeviceFeature deviceFeature;

    /**
     * Its deviceStatus mirrors deviceItem.is_open and is the value the power switch is drawn from.
     */
    private DeviceSettingsInfo settingsInfo;
    private BroadcastReceiver receiver;

    /**
     * The last IP config, taken either from the device reply or from the NetworkSettingsActivity
     * result; it is handed back to that activity when it is opened.
     */
    private SMsgAVIoctrlIPCONFIGRespBean ipConfig;
    private DeviceItem deviceItem;

    private final Handler handler = new Handler();
    /**
     * requestWifiList arms this for 5000 ms and parseWifiList removes it. If no list reply comes
     * in time, it only logs and hides the loading indicator, so the Wi-Fi name stays unchanged.
     */
    private final Runnable wifiTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            TGLog.w(TAG, "获取WiFi列表超时");
            hideLoading();
        }
    };

    /**
     * Stays empty until a list reply marks a connected network; an empty value shows a blank Wi-Fi
     * row.
     */
    private String wifiName = "";


    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Must run before initView, because the row visibility there reads deviceFeature. The uuid for
     * the feature query prefers settingsInfo's and falls back to deviceItem's when settingsInfo is
     * absent or its uuid is empty.
     */
    private void getIntentData() {
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (settingsInfo != null) {
            camera = CameraHub.getInstance().getCamera(settingsInfo.uuid);
        } else {
            camera = null;
        }

        deviceItem = getIntent().getParcelableExtra("ext_device_info");

        Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
        if (deviceFeatureBox != null) {
            String uuid = null;
            if (settingsInfo != null) {
                uuid = settingsInfo.uuid;
            }
            if (StringUtils.isEmpty(uuid)) {
                uuid = deviceItem.uuid;
            }

            // findFirst yields null when no record matches, and the rows that depend on features
            // then stay hidden.
            deviceFeature = deviceFeatureBox.query(DeviceFeature_.uuid.equal(uuid)).build().findFirst();
        }
    }

    /**
     * Runs after loadSettingsInfo, so settingsInfo holds the stored or rebuilt power state before
     * the switch is drawn. The timezone fetch then completes asynchronously.
     */
    private void initData() {
        setSwitchState(settingsInfo.deviceStatus);
        fetchDeviceInfo();
    }

    private void setListener() {
        deviceCloseSwitch.setSwitchOnClickListener(this::onDeviceSwitchClick);
        changeWifiItem.setOnClickListener(this::onChangeWifiClick);
        networkServiceItem.setOnClickListener(this::onNetworkServiceClick);
        timezoneItem.setOnClickListener(this::onTimezoneClick);
    }

    /**
     * The listener is registered and the Wi-Fi list is requested before the share, 4G-expiry and
     * network checks. The connect call and the IP config request, however, are skipped for shared
     * devices, expired 4G devices and an offline phone.
     */
    private void connectCamera() {
        if (deviceItem != null) {
            camera = CameraHub.getInstance().getCamera(deviceItem.uuid);
            if (camera == null) {
                camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
            }
        }

        if (camera != null) {
            camera.registerICameraListener(this);
            requestWifiList();
        }

        // 如果是共享设备、4G未生效，不连接设备
        if (camera == null || !NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication()) || (deviceItem != null && deviceItem.isShare()) || DeviceHelper.is4GExpired(deviceItem)) {
            return;
        }

        // A camera that is not yet connected only gets connect here. The IP config request then
        // goes out from receiveUpdateConnectStates once the state is CONNECTION_STATE_CONNECTED.
        if (!camera.isConnected()) {
            camera.connect();
        } else {
            requestIpConfig();
        }
    }


    /**
     * 网络异常，恢复状态
     */
    private void revertSwitchOnNetworkError() {
        // The switch, deviceItem and settingsInfo go back to the state before the rejected change,
        // and the settings broadcast tells the other screens again.
        deviceCloseSwitch.setChecked(!deviceCloseSwitch.isChecked());
        deviceItem.is_open = deviceCloseSwitch.isChecked() ? 1 : 0;
        settingsInfo.deviceStatus = deviceItem.is_open;
        sendUpdateSettingBroadcast(settingsInfo, deviceItem);
        TGToast.showToast(R.string.txt_network_anomaly);
    }

    private void syncSwitchWithDevice() {
        setSwitchState(deviceItem.is_open);
    }

    /**
     * The switch has already toggled itself when this runs, so isChecked is the requested state.
     * With no network the toggle is undone and nothing is sent; checked maps to 1 and unchecked to
     * 0.
     */
    private void onDeviceSwitchClick(View view) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.txt_network_anomaly);
            deviceCloseSwitch.setChecked(!deviceCloseSwitch.isChecked());
            return;
        }

        if (deviceCloseSwitch.isChecked()) {
            updateDeviceStatus(1);
        } else {
            updateDeviceStatus(0);
        }
    }

    /**
     * The jump type is 13 when the device is online and 36 otherwise, and doJump chooses its
     * target from it. The click report carries 1 for online and 0 for offline.
     */
    private void onChangeWifiClick(View view) {
        int type = 36;
        if (DeviceHelper.isOnline(deviceItem)) {
            type = 13;
        }

        int connected = 0;
        if (DeviceHelper.isOnline(deviceItem)) {
            connected = 1;
        }

        P2PReport.reportCameraStatusOfClickBtn(deviceItem.uuid , "device_settings",
                "wifi_settings",connected);

        DeviceSettingHelper.doJump(this, type, settingsInfo, deviceItem);
    }

    /**
     * Row visibility here uses the deviceFeature loaded in getIntentData. onResume recomputes the
     * network row after it reloads the features.
     */
    @Override
    public void initView() {
        backClickEvent();
        modifyToolBar(R.string.txt_more_setting);
        deviceCloseSwitch = findViewById(com.tg.app.R.id.rl_settings_deivce_close);
        networkServiceItem = findViewById(com.tg.app.R.id.rl_settings_network_service);
        changeWifiItem = findViewById(com.tg.app.R.id.rl_settings_change_device_wifi);
        timezoneItem = findViewById(com.tg.app.R.id.rl_settings_device_timezone);
        deviceTimeItem = findViewById(com.tg.app.R.id.rl_settings_device_time);

        networkServiceItem.setVisibility(deviceFeature != null && deviceFeature.supportIpConfig ? View.VISIBLE : View.GONE);
        changeWifiItem.setVisibility(checkWifiVisibility("initView") ? View.VISIBLE : View.GONE);
        deviceCloseSwitch.setVisibility(deviceFeature != null && deviceFeature.supportCloseDevice ? View.VISIBLE : View.GONE);
        LinearLayout baseLayout = findViewById(com.tg.app.R.id.settings_base);
        DeviceSettingHelper.hideLineViewOfLastItem(baseLayout, 1);
        logWifiVisibility("initView.afterApply");
        setListener();
    }

    /**
     * RESULT_OK (-1) with an ip_network_config extra stores the config and shows manual when
     * bDhcpEnabled is 0, automatic otherwise. A result code of 1 reloads the device info and the
     * timezone row instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                SMsgAVIoctrlIPCONFIGRespBean ipConfig = data.getParcelableExtra("ip_network_config");
                if (ipConfig != null) {
                    this.ipConfig = ipConfig;
                    if (ipConfig.bDhcpEnabled == 0) {
                        networkServiceItem.setContent(R.string.txt_manual_network_setting);
                    } else {
                        networkServiceItem.setContent(R.string.txt_auto_network_setting);
                    }
                }
            }
        } else if (resultCode == 1) {
            fetchDeviceInfo();
        }
    }

    /**
     * The order matters. getIntentData comes before loadSettingsInfo, which may replace
     * settingsInfo, and before initView, which reads deviceFeature. The receiver and initData come
     * last, once the views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_more_settings);
        hideActionBar();

        getIntentData();
        loadSettingsInfo();
        initView();
        registerSettingsReceiver();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeout and dismiss runnables and the settings receiver so none runs after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    /**
     * The switch is redrawn from settingsInfo because the power state may have changed while
     * another screen was on top. Features are re-queried by camera.uid after connectCamera, so the
     * camera picked from deviceItem decides which record is used.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (settingsInfo != null) {
            setSwitchState(settingsInfo.deviceStatus);
        }

        Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
        connectCamera();
        if (camera != null) {
            if (deviceFeatureBox != null) {
                deviceFeature = deviceFeatureBox.query(DeviceFeature_.uuid.equal(camera.uid)).build().findFirst();
            }
            if (deviceItem==null || !deviceItem.isShare()){
                camera.registerICameraListenerAndConnect(this);
            }
        }

        networkServiceItem.setVisibility(deviceFeature != null && deviceFeature.supportIpConfig ? View.VISIBLE : View.GONE);
        checkWifiVisibility("onResume.afterInitCamera");
        logWifiVisibility("onResume.afterInitCamera");
    }

    @Override
    public void onSetupFailed() {

    }

    /**
     * Does nothing while the phone has no network. On a disconnect or a failed connect,
     * settingsInfo falls back to deviceItem.is_open and the switch is redrawn on the UI thread.
     * timeRunnable is removed before it is posted, so only one dismiss is queued.
     */
    @Override
    public void receiveUpdateConnectStates(int states) {
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) return;

        // 获取网络参数
        if (states == Camera.CONNECTION_STATE_CONNECTED) {
            requestIpConfig();
        } else if (states == Camera.CONNECTION_STATE_DISCONNECTED || states == Camera.CONNECTION_STATE_CONNECT_FAILED) {

            if (settingsInfo != null) {
                settingsInfo.deviceStatus = deviceItem.is_open;
            }
            runOnUiThread(this::syncSwitchWithDevice);

            handler.removeCallbacks(timeRunnable);
            handler.post(timeRunnable);
        }
    }


    /**
     * Only used to fill a freshly created DeviceSettingsInfo. online becomes true only when
     * is_online equals 1; for example, a value of 2 gives false.
     */
    private void updateInfo() {
        if (deviceItem != null && settingsInfo != null) {
            settingsInfo.deviceID = deviceItem.id;
            settingsInfo.uuid = deviceItem.uuid;
            settingsInfo.online = deviceItem.is_online == 1;
            settingsInfo.firmware_id = deviceItem.firmware_id;
            settingsInfo.timezone = deviceItem.timezone;
        }
    }

    /**
     * Writes both cached objects to ObjectBox. updated_at is stamped with the current time in
     * milliseconds just before the settings record is put.
     */
    private void updateSettings() {
        if (deviceFeature != null) {
            Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
            box.put(deviceFeature);
        }

        if (settingsInfo != null) {
            Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
            settingsInfo.updated_at = System.currentTimeMillis();
            if (deviceSettingsInfoBox != null) {
                deviceSettingsInfoBox.put(settingsInfo);
            }
        }
    }

    /**
     * The null check covers calls that come before initView has bound the view.
     */
    private void updateWifiNameItem() {
        if (changeWifiItem != null) {
            if (!TextUtils.isEmpty(wifiName)) {
                changeWifiItem.setContent(wifiName);
            } else {
                changeWifiItem.setContent("");
            }
        }
    }

    /**
     * Called on the UI thread from parseWifiList; an empty name clears the row.
     */
    private void onWifiNameReceived(String wifiName) {
        hideLoading();
        this.wifiName = wifiName;
        updateWifiNameItem();
    }

    /**
     * Does nothing when no timezone URL is configured.
     */
    private void onTimezoneClick(View view) {
        String url = TGGlobalConfigHelper.getInstance().getTimeZoneUrl();
        if (TextUtils.isEmpty(url)) return;
        UriUtil.openServePlay(this, url, settingsInfo,0);
    }

    /**
     * Dispatches on sessionId: 1123 carries the IP config, 833 the Wi-Fi list and 1 the power
     * reply; any other value is ignored. The 1123 reply is parsed on the calling thread, and the
     * row text is then set on the UI thread.
     */
    @Override
    public void receiveIOCtrlData(int sessionId, byte[] data) {
        if (sessionId == 1123){
            TGLog.d("receiveIOCtrlData   ==============");
            ipConfig = SMsgAVIoctrlIPCONFIGRespBean.build(data);
            refreshNetworkItemAsync();
            return;
        }

        if (sessionId == 833) {
            parseWifiList(data);
            return;
        }

        // Reply to the open/close command. The first little-endian int must be 1044 and the second
        // int is the outcome. Only 0 counts as success; any other value flips the switch and the
        // device state back.
        if (sessionId == 1) {
            int result = Packet.byteArrayToInt_Little(data, 0);
            int onOff = Packet.byteArrayToInt_Little(data, 4);
            if (result == 1044) {
                TGLog.d(TAG, "mDeviceSettingsInfo.deviceStatus=========" + "result =" + onOff);
                // On success, the confirmed state is read from the switch rather than from the
                // command value. It then goes out as a device_status broadcast, holding the
                // device_id and either DEVICE_SHUTDOWN or DEVICE_OPEN, followed by the settings
                // broadcast.
                if (onOff == 0) {
                    Intent intent = new Intent();
                    intent.setAction("device_status");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("device_id", deviceItem.id);
                    deviceItem.is_open = deviceCloseSwitch.isChecked() ? 1 : 0;
                    TGLog.d(TAG, "mDeviceSettingsInfo.deviceStatus=========" + deviceItem.is_open);
                    if (settingsInfo != null) {
                        settingsInfo.deviceStatus = deviceItem.is_open;
                    }
                    String type = deviceItem.is_open == 0 ? "DEVICE_SHUTDOWN" : "DEVICE_OPEN";
                    jsonObject.put("type", type);
                    intent.putExtra("key_data", jsonObject.toJSONString());
                    sendBroadcast(intent);
                    sendUpdateSettingBroadcast(settingsInfo, deviceItem);
                } else {
                    TGThreadPool.executeOnUiThread(this::revertSwitchOnNetworkError);
                }
            }
        }
    }

    /**
     * Posted on a disconnect; it only hides the loading indicator.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    private void dismissLoading() {
        hideLoading();
    }

    /**
     * When it takes a settingsInfo from the broadcast, it keeps the local id, so the ObjectBox put
     * in updateSettings overwrites the same record instead of inserting a new one. A device item
     * in the broadcast also resets deviceStatus from its is_open.
     */
    private class DeviceSettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Intent_action_device_settings".equals(intent.getAction())) {
                DeviceSettingsInfo extInfo = null;
                // An unparcelling failure is swallowed and leaves extInfo null, so the stored
                // settings stay as they were.
                try {
                    extInfo = intent.getParcelableExtra("settings_ext_device_info");
                } catch (Exception e) {
                }
                if (extInfo != null) {
                    extInfo.id = settingsInfo.id;
                    settingsInfo = extInfo;
                    updateSettings();
                }
                DeviceItem info = intent.getParcelableExtra("ext_device_info");
                if (info != null) {
                    deviceItem = info;
                    settingsInfo.deviceStatus = deviceItem.is_open;
                }
            }
        }
    }

    /**
     * Calls getDevicePassword on the io scheduler and handles the result on the main thread.
     * Timezone, country and city are copied only when the returned timezone is non-empty, but the
     * timezone row is refreshed either way from what deviceItem already holds.
     */
    private void fetchDeviceInfo() {
        if (deviceItem == null) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceItem.id));
        TGHttp.getInstance().getDevicePassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceItem>() {
                    @Override
                    public void onSuccess(DeviceItem data) {

                        if (data != null && !StringUtils.isEmpty(data.timezone)) {
                            deviceItem.timezone = data.timezone;
                            deviceItem.country = data.getCountry();
                            deviceItem.city = data.getCity();
                        }

                        refreshTimezoneUi();
                    }
                });
    }

    private void refreshNetworkItemAsync() {
        TGThreadPool.executeOnUiThread(this::updateNetworkItemText);
    }

    /**
     * The phone-timezone label is shown only when the device timezone string contains the phone's
     * timezone and country or city is empty; otherwise the row reads city(country), for example
     * Paris(France). The device time uses yyyy/MM/dd HH:mm:ss in the device zone, and an empty
     * result leaves the row unchanged.
     */
    private void refreshTimezoneUi() {
        if (deviceItem != null && !TextUtils.isEmpty(deviceItem.timezone)) {
            String phoneTimezone = DateUtil.getTimeZone();

            boolean developerTimezone = TextUtils.isEmpty(deviceItem.getCountry()) || TextUtils.isEmpty(deviceItem.getCity());
            if (deviceItem.timezone.contains(phoneTimezone) && developerTimezone) {
                timezoneItem.setContent(R.string.txt_phone_timezone_setting);
            } else {
                timezoneItem.setContent(String.format("%s(%s)", deviceItem.getCity(), deviceItem.getCountry()));
            }

            String time = DateUtil.getTimeByZone(DeviceHelper.getTimeZone(deviceItem), "yyyy/MM/dd HH:mm:ss");
            if (!TextUtils.isEmpty(time)) {
                deviceTimeItem.setContent(time);
            }
        }
    }

    /**
     * On SDK levels above TIRAMISU, RECEIVER_NOT_EXPORTED is passed so that other apps cannot
     * deliver this action; older levels use the two-argument form.
     */
    private void registerSettingsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Intent_action_device_settings");
        receiver =  new DeviceSettingsReceiver();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    /**
     * Only acts on a connected camera. It sends 832 with four zero bytes, shows loading and arms
     * the 5 s timeout, which parseWifiList cancels when the 833 reply arrives.
     */
    private void requestWifiList() {
        if (camera != null && camera.isConnected()) {
            TGLog.i(TAG, "发送获取WiFi列表命令");
            showLoading();
            byte[] param = new byte[4];
            camera.sendIOCtrl(832, param);
            handler.postDelayed(wifiTimeoutRunnable, 5000);
        }
    }

    /**
     * A stored record matched by deviceItem.uuid wins over the settingsInfo from the intent, and
     * when neither exists a new one is filled through updateInfo. Whenever deviceItem exists,
     * deviceStatus is reset from deviceItem.is_open.
     */
    private void loadSettingsInfo() {
        Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
        if (deviceItem != null) {
            if (deviceSettingsInfoBox != null) {
                DeviceSettingsInfo info = deviceSettingsInfoBox.query(DeviceSettingsInfo_.uuid.equal(deviceItem.uuid)).build().findFirst();
                if (info != null) {
                    settingsInfo = info;
                }
            }

            if (settingsInfo == null) {
                settingsInfo = new DeviceSettingsInfo();
                updateInfo();
            }

            settingsInfo.deviceStatus = deviceItem.is_open;
        }
    }

    /**
     * Only 1 checks the switch; any other value, such as 0 or 2, unchecks it.
     */
    private void setSwitchState(int status) {
        if (deviceCloseSwitch != null) {
            deviceCloseSwitch.setChecked(status == 1);
        }
    }

    private void logWifiVisibility(String stage) {
        View group = findViewById(com.tg.app.R.id.settings_base);
        TGLog.i(TAG, "[WifiVisibility] stage=" + stage
                + ", activity=" + Integer.toHexString(System.identityHashCode(this))
                + ", uuid=" + (deviceItem != null ? deviceItem.uuid : "null")
                + ", itemVisibility=" + (changeWifiItem != null ? changeWifiItem.getVisibility() : -1)
                + ", groupVisibility=" + (group != null ? group.getVisibility() : -1)
                + ", supportIpConfig=" + (deviceFeature != null && deviceFeature.supportIpConfig)
                + ", supportCloseDevice=" + (deviceFeature != null && deviceFeature.supportCloseDevice));
    }

    /**
     * Uses the same network check as the power switch but has no toggle to undo.
     */
    private void onNetworkServiceClick(View view) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }
        openNetworkSettings();
    }

    /**
     * Sends 1122 with a one-byte zero payload, only for devices whose feature record allows IP
     * config. Replies under session 1123 are parsed in receiveIOCtrlData.
     */
    private void requestIpConfig() {
        if (deviceFeature != null && deviceFeature.supportIpConfig) {
            camera.sendIOCtrl(1122, new byte[1]);
        }
    }

    /**
     * bDhcpEnabled 0 shows manual and any other value shows automatic, the same rule as in
     * onActivityResult.
     */
    private void updateNetworkItemText() {
        if (ipConfig.bDhcpEnabled == 0) {
            networkServiceItem.setContent(R.string.txt_manual_network_setting);
        } else {
            networkServiceItem.setContent(R.string.txt_auto_network_setting);
        }
    }

    /**
     * The timeout is removed first so it cannot fire after a reply. The first int is byte-reversed
     * to give the entry count, and each entry then takes 36 bytes: a 32-byte SSID, three skipped
     * bytes and a status byte. The first entry with status 1 and a non-empty SSID becomes the
     * name; a count of zero or less yields an empty name. A parse exception, such as a truncated
     * buffer, only hides loading and keeps the old name.
     */
    private void parseWifiList(byte[] data) {
        handler.removeCallbacks(wifiTimeoutRunnable);
        try {
            CustomInputStream.InputStream bis = new CustomInputStream.InputStream(data);
            int listSize = Integer.reverseBytes(bis.getInt());
            String currentSSID = "";

            if (listSize > 0) {
                for (int i = 0; i < listSize; i++) {
                    // 每项：32字节SSID，后跟4个字节，最后一个为连接状态
                    String ssid = bis.getString(32);
                    bis.getByte();
                    bis.getByte();
                    bis.getByte();
                    byte connectStr = bis.getByte();

                    if (connectStr == 1 && !TextUtils.isEmpty(ssid)) {
                        currentSSID = ssid;
                        TGLog.i(TAG, "找到当前连接的WiFi: " + ssid);
                        break;
                    }
                }
            }

            String finalCurrentSSID = currentSSID;
            runOnUiThread(() -> onWifiNameReceived(finalCurrentSSID));

        } catch (Exception e) {
            TGLog.e(TAG, "解析WiFi列表失败: " + e.getMessage());
            runOnUiThread(this::dismissLoading);
        }
    }

    /**
     * Local state changes before the device confirms. A failed reply with sessionId 1 reverts the
     * switch and this state.
     */
    private void updateDeviceStatus(int status) {
        if (camera != null) {
            camera.setCloseCMD(status);
        }

        if (deviceItem != null) {
            deviceItem.is_open = status;
        }
        if (settingsInfo != null && deviceItem != null) {
            settingsInfo.deviceStatus = deviceItem.is_open;
        }

        sendUpdateSettingBroadcast(settingsInfo, deviceItem);
    }

    /**
     * Fields set on settingsInfo after putExtra still reach the next screen, because the extras
     * hold the object until startActivityForResult parcels it. Request code 0 comes back to
     * onActivityResult.
     */
    private void openNetworkSettings() {
        Intent intent = new Intent();
        settingsInfo.hasDeviceUpdate = deviceItem.is_upgrade == 1;
        settingsInfo.device_type = deviceItem.device_type;
        intent.putExtra("settings_ext_device_info", settingsInfo);
        intent.putExtra("camera_ext_uuid", deviceItem.uuid);

        if (deviceItem.ai_server_data != null) {
            settingsInfo.ai_service = true;
        }
        if (TextUtils.isEmpty(settingsInfo.version)) {
            settingsInfo.version = deviceItem.current_version;
        }

        intent.setClass(this, NetworkSettingsActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("ip_network_config", ipConfig);
        intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
        startActivityForResult(intent, 0);
    }

    /**
     * The first matching reason wins, in this order: 4G non-car, car, battery, shared, local AP.
     * The row is shown only when none of them matches; for example, a shared battery device
     * reports battery_device. isCameraShared is logged but does not affect the result.
     */
    private boolean checkWifiVisibility(String stage) {
        boolean is4G = DeviceHelper.is4GDevice(deviceItem);
        boolean isCar = DeviceHelper.isCar(deviceItem);
        boolean isBattery = deviceItem != null && DeviceTypeHelper.isBattery(deviceItem.attrs);
        boolean isDeviceShared = deviceItem != null && deviceItem.isShare();
        boolean isCameraShared = camera != null && camera.isShared;
        boolean localAp = CameraHub.getInstance().isEnableLocalApConnect();

        String reason;
        if (is4G && !isCar) {
            reason = "4g_device";
        } else if (isCar) {
            reason = "car_device";
        } else if (isBattery) {
            reason = "battery_device";
        } else if (isDeviceShared) {
            reason = "device_shared";
        } else if (localAp) {
            reason = "local_ap";
        } else {
            reason = "visible";
        }

        boolean visible = "visible".equals(reason);
        TGLog.i(TAG, "[WifiVisibility] stage=" + stage
                + ", activity=" + Integer.toHexString(System.identityHashCode(this))
                + ", uuid=" + (deviceItem != null ? deviceItem.uuid : "null")
                + ", settingsUuid=" + (settingsInfo != null ? settingsInfo.uuid : "null")
                + ", deviceType=" + (deviceItem != null ? deviceItem.device_type : "null")
                + ", attrs=" + (deviceItem != null ? deviceItem.attrs : "null")
                + ", bindType=" + (deviceItem != null ? deviceItem.bind_type : "null")
                + ", deviceShared=" + isDeviceShared
                + ", camera=" + (camera != null ? camera.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(camera)) : "null")
                + ", cameraUid=" + (camera != null ? camera.uid : "null")
                + ", cameraConnected=" + (camera != null && camera.isConnected())
                + ", is4G=" + is4G
                + ", isCar=" + isCar
                + ", isBattery=" + isBattery
                + ", cameraShared=" + isCameraShared
                + ", localAp=" + localAp
                + ", show=" + visible
                + ", reason=" + reason);
        return visible;
    }
}
