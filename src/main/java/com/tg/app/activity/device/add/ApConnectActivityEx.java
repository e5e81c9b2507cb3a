/*
 * Runs the wait screen after a camera has been given Wi-Fi details: it polls a bind-token match
 * query once every five seconds over a 150-second countdown and sends the user to naming or to
 * failure. For the "device_bluetooth" source it first connects over BLE, discovers a provisioning
 * characteristic and writes an IO-control packet built from the SSID, password, user id and a
 * fresh bind token through BleProvisionWriter. Success arrives either from the match query
 * (handleAddSuccess) or from an "add_device" broadcast, and both raise EVENT_SET_NAME. The shared
 * flags addSuccess, timedOut and resumed decide what happens: navigation only runs while resumed,
 * and onResume replays a deferred success or timeout.
 */
package com.tg.app.activity.device.add;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.base.BaseActivity;
import com.inuker.bluetooth.library.ClientManager;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.bean.WifiItem;
import com.tg.app.bean.WifiItem_;
import com.tg.app.camera.IOCtrlHeaderMsg;
import com.tg.app.camera.IOCtrlMsg;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.BleProvisionWriter;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.http.entity.DeviceMatchBean;

import io.objectbox.Box;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ApConnectActivityEx extends BaseActivity {

    public static final String TAG = "ApConnectActivityEx";
    public static final int EVENT_CHECK_MATCH = 0;
    public static final int EVENT_SET_NAME = 1;
    /**
     * Not read anywhere in this class; the 30-tick threshold for the tip view is written out
     * literally in the handler.
     */
    public static final int EVENT_ADD_MAX = 30;
    public static final String EXT_BIND_START_TIME = "ext_bind_statr_times";
    public static final String EXT_BIND_TOKEN = "bind_token";
    public static final String EXT_FROM_CONNECT = "ext_from_connect";
    public static final String EXT_PLAY_SOUND = "EXT_PLAY_SOUND";
    /**
     * IO type put in the packet header by sendIOCtrlPacket.
     */
    public static final int IOTYPE_BLUETOOTH_REQ = 0x8006;
    public static final short IOTYPE_BLUETOOTH_RESP = (short) 0x8007;

    public final boolean enabled = false;
    public boolean playSoundEnabled = true;
    public CustomCircleProgressBar loadingProgress;
    public TextView progressText;
    /**
     * Set only by a successful match or broadcast and passed on to the naming screen.
     */
    public long deviceId;
    public String deviceUuid;
    public String targetDeviceUuid;
    /**
     * Stays "wifi" unless the match result carries a non-empty device type.
     */
    public String deviceType = "wifi";
    public String bindToken;
    /**
     * Holds the token generated by the latest BLE write, which is also copied into bindToken so
     * that queryMatch polls with it.
     */
    public String lastBindToken;

    public long bindStartTime;
    public String fromSource = "wifi";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler soundHandler = new Handler(Looper.getMainLooper());
    public AddDeviceReceiver addDeviceReceiver;

    public boolean addSuccess = false;
    /**
     * Counts one-second ticks of the countdown, from 0 to 150.
     */
    public int retryCount = 0;
    /**
     * Set when the countdown runs out, so a later broadcast is ignored and onResume can show the
     * failure page.
     */
    public boolean timedOut = false;
    /**
     * True between onResume and onPause; goToSetName and showAddFailed only navigate while it is
     * set.
     */
    public boolean resumed = false;
    public SoundPlayerManager soundPlayer;
    public BleProvisionWriter provisionWriter;
    public String bleMac;

    /**
     * The three lists are only searched with contains, so their order does not tie a service to a
     * characteristic.
     */
    public final List<UUID> serviceUuids = new ArrayList<>();
    public final List<UUID> writeUuids = new ArrayList<>();
    public final List<UUID> readUuids = new ArrayList<>();
    public UUID serviceUuid = null;
    public UUID writeUuid = null;
    public UUID readUuid = null;

    // Supported BLE provisioning services and their write/read characteristics
    {
        serviceUuids.add(UUID.fromString("000000FF-0000-1000-8000-00805F9B34FB"));
        writeUuids.add(UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB"));
        readUuids.add(UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB"));
        serviceUuids.add(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"));
        writeUuids.add(UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb"));
        readUuids.add(UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * Drives the countdown: each EVENT_CHECK_MATCH tick reschedules itself one second later until
     * success or timeout. A tick that finds addSuccess already set does nothing and stops the
     * chain. The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    @SuppressLint("HandlerLeak")
    public final Handler eventHandler = new Handler() {
        @Override
        @SuppressLint("DefaultLocale")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case EVENT_CHECK_MATCH:
                    TGLog.d("SelectBluetoothDeviceActivity", "isAddSuccess = " + addSuccess);
                    if (!addSuccess) {
                        // Queries at retryCount 0, 5, 10 … 150, which is 31 requests over the
                        // whole countdown.
                        if (retryCount % 5 == 0) {
                            queryMatch();
                        }
                        // The check comes after the query, so tick 150 still sends one last
                        // request before the failure page is shown.
                        if (retryCount >= 150) {
                            showAddFailed();
                            timedOut = true;
                        } else {
                            retryCount++;
                            // The tip appears from the 30th tick on, about thirty seconds in.
                            findViewById(R.id.rl_connect_tip).setVisibility(retryCount >= 30 ? View.VISIBLE : View.GONE);
                            // Shows the seconds left; on the first tick retryCount becomes 1 and
                            // the text reads "149".
                            progressText.setText(String.format("%d", 150 - retryCount));
                            loadingProgress.setProgress(retryCount);
                            eventHandler.sendEmptyMessageDelayed(EVENT_CHECK_MATCH, 1000);
                        }
                    }
                    break;

                case EVENT_SET_NAME:
                    goToSetName();
                    break;

                default:
                    break;
            }
        }
    };

    private void onBackClick(View v) {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the screen on so the countdown and BLE writes are not cut off by the display
        // sleeping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Has to run before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_connect_new);
        hideActionBar();
        initView();
        addDeviceReceiver = new AddDeviceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device");//只有持有相同的action的接受者才能接收此广播
        // From TIRAMISU on, the receiver is registered as not exported. Lower
        // levels use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(addDeviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(addDeviceReceiver, intentFilter);
        }


        // A missing bind-start-time extra falls back to the moment the screen opened.
        playSoundEnabled = getIntent().getBooleanExtra(EXT_PLAY_SOUND, true);
        fromSource = getIntent().getStringExtra(EXT_FROM_CONNECT);
        bindToken = getIntent().getStringExtra(EXT_BIND_TOKEN);
        bindStartTime = getIntent().getLongExtra(EXT_BIND_START_TIME, System.currentTimeMillis());

        // The target UUID falls back to the Wi-Fi UUID and is cut at the first '&', so "ABC123&x"
        // becomes "ABC123". It is used only in BLE log lines.
        deviceUuid = getIntent().getStringExtra("wifi_uuid");
        targetDeviceUuid = getIntent().getStringExtra("target_device_uuid");
        if (TextUtils.isEmpty(targetDeviceUuid)) {
            targetDeviceUuid = deviceUuid;
        }

        if (!TextUtils.isEmpty(targetDeviceUuid)) {
            targetDeviceUuid = targetDeviceUuid.trim();
            int labelIndex = targetDeviceUuid.indexOf('&');
            if (labelIndex >= 0) {
                targetDeviceUuid = targetDeviceUuid.substring(0, labelIndex);
            }
        }


        // The first countdown tick starts one second after creation whatever the source.
        eventHandler.sendEmptyMessageDelayed(EVENT_CHECK_MATCH, 1000);
        TGLog.i("SelectBluetoothDeviceActivity", "mUUID:" + deviceUuid + ", targetDeviceUuid:" + targetDeviceUuid);

        // The Wi-Fi path records the start time in the add report, resets the device network
        // binding and starts a scan. The Bluetooth path begins the GATT connection instead.
        if (StringUtils.equalsIgnoreCase("wifi", fromSource)) {
            DeviceAddReportBean bean = DeviceAddReport.getInstance().getReportBean();
            if (bean != null) {
                bean.connectLoadStart = System.currentTimeMillis();
                DeviceAddReport.getInstance().setReportBean(bean);
            }

            LogUtils.trackCustomBeginKVEvent(getBaseContext(), "bind_ap_new", "matching");
            TGLog.d("ApConnectActivityExwifi ====  " + WifiToolkit.getCurWifi());

            WiFiScanManager.scanner().resetDeviceNetWork(this);
            WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager.isWifiEnabled()) {
                mWifiManager.startScan();
                TGLog.d(TAG, "mWifiManager startScan ");
            }
        } else if (StringUtils.equalsIgnoreCase("device_bluetooth", fromSource)) {
            connectBleDevice();

        }

    }

    @Override
    public void onDestroy() {
        // Cancels the writer and clears mainHandler first, so no queued chunk write or retry timer
        // runs after the activity is gone.
        cancelProvisionWriter();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        unregisterReceiver(addDeviceReceiver);
        // Removes any pending tick or EVENT_SET_NAME, so the handler never touches views or starts
        // activities after destroy.
        eventHandler.removeCallbacksAndMessages(null);
        if (!TextUtils.isEmpty(bleMac)) {
            TGLog.i(TAG, "[bleProvision] disconnect on destroy, mac = " + bleMac);
            ClientManager.getClient().disconnect(bleMac);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void checkNetworkError() {
        // The network name is read only for the log line; the call then drops the device's Wi-Fi
        // network.
        String deviceName = getIntent().getStringExtra("wifi_network");
        TGLog.d(TAG + "checkNetworkError name " + deviceName);
        BizWiFiUtil.removeDeviceWifi();
    }

    /**
     * Static accessors for this instance's state; the writer's scheduler reaches mainHandler
     * through getMainHandler.
     */
    public static int getRetryCount(ApConnectActivityEx instance) {
        return instance.retryCount;
    }

    public static Handler getMainHandler(ApConnectActivityEx instance) {
        return instance.mainHandler;
    }

    /**
     * Builds a 244-byte payload: SSID in bytes 0–63, password in 64–127, user id as a
     * little-endian int in 128–131 and the bind token in 132–179, with the rest left zero. Each
     * string is zero-padded to its field and encoded with the platform default charset. An SSID or
     * password over 64 bytes, or a token over 48, makes arraycopy throw; the catch logs it and
     * returns the partly filled buffer.
     */
    public static byte[] parseContent(String ssid, String pwd, int iUserID, String bindToken) {

        byte[] content = new byte[244];
        try {



            //ssid
            byte[] byteSsid = ssid.getBytes();
            byte[] byteArr = new byte[64];
            System.arraycopy(byteSsid, 0, byteArr, 0, byteSsid.length);
            Arrays.fill(byteArr, byteSsid.length, 64, (byte) 0);
            System.arraycopy(byteArr, 0, content, 0, 64);


            //pwd
            byte[] bytePwd = pwd.getBytes();
            byteArr = new byte[64];
            System.arraycopy(bytePwd, 0, byteArr, 0, bytePwd.length);
            Arrays.fill(byteArr, bytePwd.length, 64, (byte) 0);
            System.arraycopy(byteArr, 0, content, 64, 64);

            //iUserID
            byteArr = Packet.intToByteArray_Little(iUserID);
            System.arraycopy(byteArr, 0, content, 64 * 2, 4);


            byte[] byteBindToken = bindToken.getBytes();
            byteArr = new byte[48];
            System.arraycopy(byteBindToken, 0, byteArr, 0, byteBindToken.length);
            Arrays.fill(byteArr, byteBindToken.length, 48, (byte) 0);
            System.arraycopy(byteArr, 0, content, 64 * 2 + 4, 48);


        } catch (Throwable e) {
            TGLog.e("AVIOCTRL", "error while EcpQrcodeContent parseContent = " + e);
        }
        return content;
    }

    /**
     * Prepends the header from IOCtrlHeaderMsg to the payload. The buffer reserves 8 bytes for
     * that header in addition to the message's ioCtrlBufSize.
     */
    public static byte[] sendIOCtrlPacket(String ssid, String pwd, int iUserID, String bindToken) {

        IOCtrlMsg msg = new IOCtrlMsg(IOTYPE_BLUETOOTH_REQ,
                parseContent(ssid, pwd, iUserID, bindToken));
        ByteBuffer buf = ByteBuffer.allocate(8 + msg.ioCtrlBufSize);

        buf.put(IOCtrlHeaderMsg.parseContent(msg.ioType, msg.ioCtrlBufSize));
        buf.put(msg.ioCtrlBuf);
        return buf.array();
    }

    /**
     * Does nothing without a bind token. On the Bluetooth path the token only exists after
     * sendWifiConfig, so ticks before the first write are no-ops.
     */
    private void queryMatch() {
        TGLog.d("SelectBluetoothDeviceActivity", "ApConnectActivityEx matching" + bindToken + ", isAddSuccess = " + addSuccess);
        if (!addSuccess) {
            if (StringUtils.isEmpty(bindToken)) {
                return;
            }
            DeviceMatchQuery.create().request(bindToken, new DeviceMatchQuery.Callback() {
                @Override
                public void onSuccess(DeviceMatchBean matchBean) {

                    // A match goes through handleAddSuccess, which ignores repeats, so overlapping
                    // queries cannot navigate twice.
                    handleAddSuccess(matchBean.getId(), matchBean.getUuid(), matchBean.getDevice_type(), matchBean.getIs_online(), "device/matching");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    TGLog.i("SelectBluetoothDeviceActivity", "[onError] errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                    // Only this error code stops the countdown and shows a dialog whose button
                    // reopens the device list on a cleared stack. Any other error is logged and
                    // polling goes on.
                    if (errorCode == 51935) {
                        eventHandler.removeMessages(EVENT_CHECK_MATCH);
                        new TGAlertDialog(ApConnectActivityEx.this).builder()
                                .setTitle(getString(com.welveto.custom.R.string.dialog_notice))
                                .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(ApConnectActivityEx.this))
                                .setPositiveButton(com.welveto.custom.R.string.sure, v -> {

                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent
                                            .setClass(
                                                    getBaseContext(),
                                                    DeviceListActivity.class);
                                    startActivity(intent);
                                    finish();
                                }).show();
                    }
                }
            });
        }
    }

    /**
     * Does nothing while paused; onResume calls it again because addSuccess stays set.
     */
    private void goToSetName() {
        if (resumed) {
            reportConnectEnd();
            String deviceName = getIntent().getStringExtra("wifi_network");
            String devicePwd = getIntent().getStringExtra("wifi_network_pwd");
            WifiItem item = new WifiItem(deviceName, devicePwd);
            TGLog.d("name = " + deviceName);
            // Saves the Wi-Fi credentials keyed by SSID in the item's uuid field: it inserts a new
            // row or overwrites the password of an existing one, so repeated adds do not duplicate
            // entries.
            if (!StringUtils.isEmpty(deviceName) && !StringUtils.isEmpty(devicePwd)) {
                Box<WifiItem> wifiItemBox = ObjectBoxUtil.getWifiItem();
                if (wifiItemBox != null) {
                    WifiItem wifiItem = wifiItemBox
                            .query(WifiItem_.uuid
                                    .equal(deviceName))
                            .build()
                            .findFirst();
                    if (wifiItem == null) {
                        TGLog.d("item.name = " + item.uuid);
                        wifiItemBox.put(item);
                    } else {
                        wifiItem.password = devicePwd;
                        TGLog.d("wifiItem.name = " + wifiItem.uuid);
                        wifiItemBox.put(wifiItem);
                    }
                }
            }
            BizWiFiUtil.removeDeviceWifi();
            Intent intent = new Intent(getBaseContext(), ApSetNameActivity.class);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("device_uuid", deviceUuid);
            intent.putExtra("device_type", deviceType);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Always stops the BLE writer, but only leaves the screen while resumed. A timeout hit in the
     * background is shown later by onResume through timedOut.
     */
    private void showAddFailed() {
        cancelProvisionWriter();
        if (resumed) {
            reportConnectEnd();
            ActivityHelper.gotoAddFailedActivity(this, null, deviceUuid,
                    false, StringUtils.equalsIgnoreCase(fromSource, "device_bluetooth"));
            finish();
        }
    }

    /**
     * Each resume builds a new player, destroying any earlier one, and plays the connect prompt
     * one second later. It is skipped when the intent turned sound off.
     */
    private void prepareSound() {
        if (!playSoundEnabled) return;

        if (soundPlayer != null) {
            soundPlayer.destroy();
        }

        soundPlayer = SoundPlayerManager.create(this);
        soundHandler.postDelayed(this::playConnectSound, 1000);
    }

    /**
     * Removes a prompt still waiting in its delay so it cannot play after the screen has gone to
     * the background.
     */
    private void releaseSound() {
        if (!playSoundEnabled) return;

        soundHandler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

    private void playConnectSound() {
        if (soundPlayer != null) {
            soundPlayer.download(DeviceAddSoundConstants.WifiConnect(ApConnectActivityEx.this), true);
        }
    }

    /**
     * Stamps the end time and the final device UUID into the add report; both exit paths call it
     * before leaving.
     */
    private void reportConnectEnd() {

        DeviceAddReportBean bean = DeviceAddReport.getInstance().getReportBean();
        if (bean != null) {
            bean.connectLoadEnd = System.currentTimeMillis();
            bean.uuid = deviceUuid;
            DeviceAddReport.getInstance().setReportBean(bean);
        }
    }

    @Override
    public void initView() {

        // The progress bar is driven by retryCount, so its range matches the 150-tick countdown.
        loadingProgress = findViewById(R.id.loading_progress);
        progressText = findViewById(R.id.tv_progress);

        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
    }

    // region bleProvision

    public final void connectBleDevice() {
        // Tries the connection up to 3 times with a 20 s timeout and service discovery up to 3
        // times with 10 s. The result goes to onServicesDiscovered.
        bleMac = getIntent().getStringExtra("device_bluetooth");
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build();
        TGLog.i(TAG, "[bleProvision] connectWifi = " + bleMac + ", options = " + options);
        ClientManager.getClient().connect(bleMac, options, (code, data) -> onServicesDiscovered(code, data));
    }

    /**
     * Returns without writing if the activity is closing, the device is already added, no channel
     * was found or the SSID is empty; a null password is sent as empty. Every call creates a new
     * bind token and restarts bindStartTime, so polling follows the latest write.
     */
    public final void sendWifiConfig() {
        if (isFinishing() || isDestroyed() || addSuccess) return;

        if (serviceUuid == null || writeUuid == null || readUuid == null) {
            TGLog.i(TAG, "[bleProvision] skip write: required service or characteristic missing");
            return;
        }

        TGLog.d("SelectBluetoothDeviceActivity", "connectWifi");
        String ssid = getIntent().getStringExtra("wifi_network");
        String wifiPwd = getIntent().getStringExtra("wifi_network_pwd");
        if (wifiPwd == null) {
            wifiPwd = "";
        }

        if (StringUtils.isEmpty(ssid)) return;

        int userId = PreferenceUtil.getInt(this, "pre_user_id");

        lastBindToken = DeviceWiFiConfiguration.createBindToken();
        bindToken = lastBindToken;
        TGLog.i("SelectBluetoothDeviceActivity", "Cs2Camera IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_REQ");
        bindStartTime = System.currentTimeMillis();
        submitProvisionWrite(sendIOCtrlPacket(ssid, wifiPwd, userId, lastBindToken));
    }

    /**
     * Clears the chosen UUIDs first, so a later discovery never reuses a channel from an earlier
     * one. A failed code or a null service list returns without writing and leaves the countdown
     * to run out.
     */
    public final void onServicesDiscovered(int code, BleGattProfile profile) {
        TGLog.i(TAG, "[bleProvision] profile= " + String.format("profile:\n%s", profile) + ", code = " + code);
        if (code != REQUEST_SUCCESS) {
            return;
        }

        serviceUuid = null;
        writeUuid = null;
        readUuid = null;

        List<BleGattService> services = profile.getServices();
        if (services == null) {
            return;
        }

        // The MTU request is only logged; the write starts without waiting for its reply.
        ClientManager.getClient().requestMtu(bleMac, 256, (mtuCode, mtu) -> TGLog.i(TAG, "[bleProvision] mtu response, code = " + mtuCode + ", mtu = " + mtu));

        // Takes the first listed service that has a characteristic allowing write and one allowing
        // read. Both lists name the same characteristic per service, so one characteristic with
        // both property bits fills both. If nothing matches, the UUIDs stay null and
        // sendWifiConfig skips the write.
        for (BleGattService service : services) {
            UUID serviceUUID = service.getUUID();
            if (!serviceUuids.contains(serviceUUID)) {
                continue;
            }

            boolean foundChannel = false;
            List<BleGattCharacter> characters = service.getCharacters();
            for (BleGattCharacter character : characters) {
                UUID characterUUID = character.getUuid();
                int property = character.getProperty();

                if (writeUuids.contains(characterUUID) && (property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    writeUuid = characterUUID;
                }
                if (readUuids.contains(characterUUID) && (property & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    readUuid = characterUUID;
                }

                foundChannel = writeUuid != null && readUuid != null;
                if (foundChannel) {
                    break;
                }
            }

            if (foundChannel) {
                serviceUuid = serviceUUID;
                TGLog.i(TAG, "[bleProvision] MAC地址：" + bleMac + "，服务UUID：" + serviceUuid + "，写通道UUID：" + writeUuid + "，读通道UUID：" + readUuid);
                break;
            }
        }

        sendWifiConfig();
    }

    /**
     * Cancels any earlier writer so only one sends at a time. It copies the MAC and UUIDs into
     * locals so later field changes do not redirect this packet's chunks.
     */
    public final void submitProvisionWrite(byte[] packet) {
        cancelProvisionWriter();
        TGLog.i(TAG, "[bleProvision] submit write, bytes = " + packet.length + ", mac = " + bleMac + ", uuid = " + targetDeviceUuid);

        final String mac = bleMac;
        final String targetUuid = targetDeviceUuid;
        final UUID serviceUUID = serviceUuid;
        final UUID characterUUID = writeUuid;
        // Timers run on mainHandler, which onDestroy clears.
        provisionWriter = new BleProvisionWriter(new BleProvisionWriter.Scheduler() {
            @Override
            public void postDelayed(Runnable task, long delayMs) {
                getMainHandler(ApConnectActivityEx.this).postDelayed(task, delayMs);
            }

            @Override
            public void remove(Runnable task) {
                getMainHandler(ApConnectActivityEx.this).removeCallbacks(task);
            }
        }, (data, response) -> sendChunk(mac, serviceUUID, characterUUID, data, response), new BleProvisionWriter.Listener() {
            @Override
            public void log(String message) {
                TGLog.i(TAG, "[bleProvision] " + message + ", mac = " + mac + ", uuid = " + targetUuid);
            }

            // Once the whole packet is written, it queries right away instead of waiting for the
            // next fifth tick.
            @Override
            public void onComplete() {
                if (isFinishing() || isDestroyed()) return;
                if (!addSuccess) {
                    queryMatch();
                }
            }

            @Override
            public void onFailure() {
                if (isFinishing() || isDestroyed()) return;
                if (!addSuccess) {
                    showAddFailed();
                }
            }
        }, 0);
        provisionWriter.start(packet);
    }

    public final void cancelProvisionWriter() {
        if (provisionWriter == null) {
            return;
        }

        provisionWriter.cancel();
        provisionWriter = null;
    }

    /**
     * Stops the writer instead of writing once the activity is closing or the device is already
     * added. Otherwise it passes the chunk to the BLE client and sends the reply back to the
     * writer.
     */
    public final void sendChunk(String mac, UUID serviceUUID, UUID characterUUID, byte[] data, BleProvisionWriter.Response listener) {
        if (isFinishing() || isDestroyed() || addSuccess) {
            cancelProvisionWriter();
            return;
        }
        ClientManager.getClient().writeChunk(mac, serviceUUID, characterUUID, data, listener::onResponse);
    }

    // endregion

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG, "onResume");
        // Replays an outcome that arrived while paused; a timeout wins over a success.
        resumed = true;
        if (timedOut) {
            showAddFailed();
        } else if (addSuccess) {
            goToSetName();
        }
        prepareSound();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so any success or timeout that arrives in the background waits for the next
        // onResume.
        resumed = false;
        TGLog.i(TAG, "onPause");
        releaseSound();
    }

    /**
     * Second success path: an "add_device" broadcast with a positive id. It is ignored after a
     * timeout or an earlier success. It leaves deviceUuid unchanged and does not cancel the writer
     * itself; sendChunk stops it on the next chunk.
     */
    public class AddDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("add_device")) {
                long receivedId = intent.getLongExtra("ext_device_id", 0);
                if (receivedId > 0 && !timedOut && !addSuccess) {
                    deviceId = receivedId;
                    // Removing before sending leaves at most one pending EVENT_SET_NAME.
                    eventHandler.removeMessages(EVENT_SET_NAME);
                    eventHandler.sendEmptyMessage(EVENT_SET_NAME);
                    addSuccess = true;
                }
            }
        }
    }

    /**
     * Accepts only the first result with a positive id and non-empty UUID. It replaces deviceUuid
     * with the matched UUID, stops the BLE writer and queues navigation. A device reported offline
     * (state 0) still goes to naming, with a toast asking the user to wait for it to come online.
     */
    public final void handleAddSuccess(long id, String uuid, String type, int onlineState, String source) {
        if (addSuccess || id <= 0 || TextUtils.isEmpty(uuid)) return;

        addSuccess = true;
        cancelProvisionWriter();
        deviceId = id;
        deviceUuid = uuid;
        if (!TextUtils.isEmpty(type)) {
            deviceType = type;
        }
        TGLog.i("SelectBluetoothDeviceActivity", "add success source = " + source
                + ", uuid = " + deviceUuid + ", deviceID = " + deviceId);

        eventHandler.removeMessages(EVENT_SET_NAME);
        eventHandler.sendEmptyMessage(EVENT_SET_NAME);
        if (onlineState == 0) {
            Toast.makeText(getBaseContext(), com.welveto.custom.R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Back from the toolbar or the system button opens this confirmation instead of leaving.
     * Confirming drops the device Wi-Fi and returns to the device list; cancelling only logs.
     */
    private void showExitDialog() {

        DialogUtil.openDialog(
                ApConnectActivityEx.this,
                com.welveto.custom.R.string.notice_4g_car,
                com.welveto.custom.R.string.confirm_to_add_4g_car,
                com.welveto.custom.R.string.brirolin_confirm,
                com.welveto.custom.R.string.cancle_add_4g_car,
                this::onExitConfirm,
                v -> TGLog.d(TAG, "v id =" + v.getId())
        );

    }

    private void onExitConfirm(View v) {
        BizWiFiUtil.removeDeviceWifi();
        ActivityHelper.gotoDeviceListPage(this);
        finish();

    }


    /**
     * Does nothing while a view with the add-title id is in the window; otherwise it runs the
     * default back handling and shows a toast.
     */
    public final void handleBackPress() {
        if (getWindow().getDecorView().findViewById(R.id.tv_device_ap_add_title) != null) {
            return;
        }

        super.onBackPressed();
        TGToast.showToast("dialog toast!!!!");
    }
}
