/*
 * Drives the access-point stage of device binding. onCreate hands the home Wi-Fi credentials to
 * DeviceApNetworkConfigure, whose onSuccess stores a bind token, while pollingHandler ticks once a
 * second, updates a countdown and on every fifth tick runs matching() with that token. A match
 * result or an "add_device" broadcast sets isAddSuccess and posts EVENT_SET_NAME, which leads to
 * gotoSetName. A configure failure, the timeout or certain query errors lead to connectError
 * instead. The flags isAddSuccess, isError and isLoginStatusOutOfDate are shared by the handler,
 * the query callbacks, the receiver and onResume.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.add.configure.DeviceApNetworkConfigure;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.DeviceMatchBean;

/*
 * Sends the Wi-Fi credentials to the device over its hotspot, then polls the server with the
 * returned bind token until the device is matched (or a broadcast reports it), and moves on
 * to the page where the device gets its name. Gives up after MAX_POLLING_COUNT seconds.
 */
public class ApConnectActivity extends BaseActivity {

    /**
     * One handler tick; with MAX_POLLING_COUNT at 200 the countdown runs about 200 seconds.
     */
    public static final int POLLING_DELAY_MS = 1000;
    public static final int MAX_POLLING_COUNT = 200;
    /**
     * Message codes handled by pollingHandler: the periodic tick, leaving for the naming page, and
     * leaving for the failure page.
     */
    public static final int EVENT_MATCH_POLLING = 0;
    public static final int EVENT_SET_NAME = 1;
    public static final int EVENT_CONNECT_ERR = 2;
    public static final String TAG = "ApConnectActivityTAG";
    /**
     * Server-side uuid and id, filled by a successful match query; the broadcast receiver fills
     * only deviceId.
     */
    public String deviceUuid;
    public long deviceId;
    /**
     * Hotspot name with the configured prefix removed; used as a fallback id on failure and as the
     * uuid passed to the naming page.
     */
    public String apUuid;
    /**
     * Stays null until the configure callback succeeds, and matching() does nothing while it is
     * empty.
     */
    public String bindToken;
    public boolean isAddSuccess = false;
    public CustomCircleProgressBar progressBar;
    public TextView progressText;
    /**
     * Ticks done so far; drives both the countdown text and the progress bar value.
     */
    public int pollingCount = 0;
    /**
     * Set on timeout, configure failure or expired login; onResume and the broadcast receiver
     * check it.
     */
    public boolean isError = false;
    public TGAlertDialog cancelDialog;
    public AddDeviceReceiver addDeviceReceiver;
    public DeviceItem deviceItem;
    public String deviceType = "";
    public DeviceApNetworkConfigure networkConfigure;
    /**
     * Set when a query error carries the need-login message; after that matching() and late match
     * results are ignored.
     */
    public boolean isLoginStatusOutOfDate = false;
    public SoundPlayerManager soundPlayer;
    /**
     * Cleared for lock-bell device types so no guide sound is played.
     */
    public boolean playSound = true;

    /**
     * Only used to delay and cancel the guide sound, kept apart so clearing it never touches
     * polling messages.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created without a looper argument while the activity is built, so its messages run on the
     * main thread and may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    public final Handler pollingHandler = new Handler() {
        @SuppressLint({"HandlerLeak", "DefaultLocale"})
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case EVENT_MATCH_POLLING:
                    // A tick that arrives after success is dropped without rescheduling, which
                    // ends the polling loop.
                    if(isAddSuccess) {
                        TGLog.i(TAG, "handleMessage [EVENT_MATCH_POLLING] already add.");
                    } else {
                        TGLog.i(TAG, "handleMessage [EVENT_MATCH_POLLING] not success, pollingCount = " + pollingCount);
                        // query the server every 5 seconds
                        if (pollingCount % 5 == 0) {
                            matching();
                        }
                        // Checked after the query, so the 200th tick still sends one last query
                        // before failing; in all, ticks 0, 5, ..., 200 give 41 calls to
                        // matching(). Returning here stops rescheduling.
                        if (pollingCount >= MAX_POLLING_COUNT) {
                            connectError();
                            isError = true;
                            return;
                        }
                        // Example: on the first tick the count goes from 0 to 1 and the text shows
                        // 199; tick 200 has already left through the check above.
                        pollingCount++;
                        String second = String.format("%d", MAX_POLLING_COUNT - pollingCount);
                        TGLog.i(TAG, "handleMessage [EVENT_MATCH_POLLING] count down = " + second);
                        progressText.setText(second);
                        progressBar.setProgress(pollingCount);
                        pollingHandler.sendEmptyMessageDelayed(EVENT_MATCH_POLLING,
                            POLLING_DELAY_MS);
                        TGLog.i(TAG, "handleMessage [EVENT_MATCH_POLLING] resent after " + POLLING_DELAY_MS);
                    }
                    break;
                case EVENT_SET_NAME:
                    TGLog.i(TAG, "handleMessage [EVENT_SET_NAME]");
                    gotoSetName();
                    break;
                case EVENT_CONNECT_ERR:
                    TGLog.i(TAG, "handleMessage [EVENT_CONNECT_ERR]");
                    // Reached from the configure failure callback, which clears queued ticks first
                    // so no further polling runs.
                    connectError();
                    isError = true;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_connect);
        hideActionBar();
        initView();
        // Registered here and unregistered in onDestroy; the receiver can end polling early when a
        // device id arrives by broadcast.
        addDeviceReceiver = new AddDeviceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device");
        // The three-argument overload with RECEIVER_NOT_EXPORTED is used from API 33 on; older
        // versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(addDeviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(addDeviceReceiver, intentFilter);
        }
        // Stamps the start time on the shared report bean; finishConnectReport stamps the end
        // time.
        DeviceAddReportBean deviceAddReportBean = DeviceAddReport.getInstance().getReportBean();
        if (deviceAddReportBean != null) {
            deviceAddReportBean.connectLoadStart = System.currentTimeMillis();
            DeviceAddReport.getInstance().setReportBean(deviceAddReportBean);
        }
        LogUtils.trackCustomBeginKVEvent(getBaseContext(),
                "bind_ap_new",
                "matching");
        deviceType = getIntent().getStringExtra("ApSetWifiActivity_EXT_DEVICE_TYPE");
        // Lock-bell types skip sound playback entirely; playSound and releaseSound both test this
        // flag.
        if (DeviceTypeHelper.isLockBell(deviceType)) {
            playSound = false;
        }
        String deviceWifi = getIntent().getStringExtra("ApSetWifiActivity_uuid");
        if(!StringUtils.isEmpty(deviceWifi)) {
            // replaceAll treats the prefix as a regular expression and removes every match, not
            // just a leading one.
            apUuid = deviceWifi.replaceAll(
                ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine(), "");
        }
        String deviceWifiPwd = getIntent().getStringExtra("ApSetWifiActivity_hotspot_pwd");
        String deviceWifiCapabilities = getIntent().getStringExtra("ApSetWifiActivity_hotspot_capabilities");
        String wifi = getIntent().getStringExtra("ApSetWifiActivity_wifi");
        String pwd = getIntent().getStringExtra("ApSetWifiActivity_pwd");
        boolean isBatteryDevice = getIntent().getBooleanExtra("ApSetWifiActivity_battery_device", false);

        String idForP2P = "";

        // Polling starts before the credentials are sent; early ticks only count down because
        // bindToken is still empty.
        pollingHandler.sendEmptyMessageDelayed(EVENT_MATCH_POLLING, POLLING_DELAY_MS);

        int userId = PreferenceUtil.getInt(this, "pre_user_id");
        TGLog.i(TAG, "[onCreate] deviceWifi = " + deviceWifi);
        // Passwords are logged only as empty or masked, never in plain text.
        TGLog.i(TAG, "[onCreate] deviceWifiPwd = " + (TextUtils.isEmpty(deviceWifiPwd) ? "" : "***"));
        TGLog.i(TAG, "[onCreate] deviceWifiCapabilities = " + deviceWifiCapabilities);
        TGLog.i(TAG, "[onCreate] deviceType = " + deviceType);
        TGLog.i(TAG, "[onCreate] wifi = " + wifi);
        TGLog.i(TAG, "[onCreate] pwd = " + (TextUtils.isEmpty(pwd) ? "" : "***"));
        TGLog.i(TAG, "[onCreate] isBatteryDevice = " + isBatteryDevice);
        TGLog.i(TAG, "[onCreate] userId = " + userId);

        networkConfigure = DeviceApNetworkConfigure.create(this, userId, deviceWifi, deviceWifiPwd, wifi, pwd, new DeviceApNetworkConfigure.Callback() {

            @Override
            public void onFailed(int error) {
                TGLog.i(TAG, "[DeviceApNetworkConfigure][onFailed] errorCode = " + error);
                // Drops queued ticks so the countdown stops before the error message is handled.
                pollingHandler.removeCallbacksAndMessages(null);
                pollingHandler.sendEmptyMessage(EVENT_CONNECT_ERR);
            }

            @Override
            public void onSuccess(String token) {
                TGLog.i(TAG, "[DeviceApNetworkConfigure][onSuccess] bindToken = " + token);
                // Only stores the token; the next tick divisible by five picks it up in
                // matching().
                bindToken = token;
            }
        });
        // Battery devices get a fixed P2P id; all others send an empty one.
        if(isBatteryDevice) {
            idForP2P = "TGCNLP-000000-GXXYN";
        }
        networkConfigure.setIdForP2P(idForP2P);
        networkConfigure.send();
    }


    @Override
    public void initView() {
        progressBar = findViewById(R.id.loading_progress);
        progressText = findViewById(R.id.tv_progress);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
    }

    @Override
    public void onBackPressed() {
        showBackDialog();
    }

    private void onBackClick(View view) {
        showBackDialog();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregistering the receiver and clearing queued messages here keeps any tick, broadcast
        // or navigation from running after destruction.
        super.onDestroy();
        TGLog.i(TAG, "[onDestroy]");
        unregisterReceiver(addDeviceReceiver);
        pollingHandler.removeCallbacksAndMessages(null);
        networkConfigure.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        TGLog.i(TAG, "[onPause]");
        // Pausing stops any pending or playing guide sound; onResume starts it again if the page
        // is still waiting.
        releaseSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG, "[onResume] isError = " + isError);
        TGLog.i(TAG, "[onResume] isAddSuccess = " + isAddSuccess);
        // Restores an outcome reached while the page was hidden: failure page first, then naming
        // page, otherwise replay the guide sound.
        if (isError) {
            connectError();
        } else if(isAddSuccess) {
            gotoSetName();
        } else {
            playSound();
        }
    }

    /**
     * Only acts when sound is enabled; removing mainHandler callbacks cancels a
     * playWifiConnectSound still waiting out its one-second delay.
     */
    private void releaseSound() {
        if (playSound) {
            mainHandler.removeCallbacksAndMessages(null);
            if (soundPlayer != null) {
                soundPlayer.destroy();
            }
        }
    }

    private void playSound() {
        TGLog.i(TAG, "[playSound] playSound = " + playSound);
        if (!playSound) {
            return;
        }
        // Any earlier player is destroyed before a new one is created, so a resume after a pause
        // never leaves two players.
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        soundPlayer = SoundPlayerManager.create(this);
        mainHandler.postDelayed(() -> {
            playWifiConnectSound();
        }, 1000);
    }

    private void playWifiConnectSound() {
        // Reached only through the delayed post in playSound, which releaseSound cancels.
        if (soundPlayer != null) {
            soundPlayer.download(DeviceAddSoundConstants.WifiConnect(this), true);
        }
    }

    /**
     * Falls back to the hotspot-derived apUuid when no match has supplied deviceUuid; the report
     * is closed before leaving.
     */
    public final void connectError() {
        TGLog.i(TAG, "[connectError]");
        finishConnectReport();
        ActivityHelper.gotoAddFailedActivity(this, null, TextUtils.isEmpty(deviceUuid) ? apUuid : deviceUuid,
            true);
        finish();
    }

    /**
     * The dialog is built once and reused; on later presses it is cancelled and shown again. Its
     * wait button has an empty listener, so polling keeps running behind it.
     */
    public final void showBackDialog() {
        TGLog.i(TAG, "[btnBackClick]");
        if (cancelDialog == null) {
            cancelDialog = new TGAlertDialog(this).builder()
                    .setTitle(com.welveto.custom.R.string.cancel_deivce_add_network)
                    .setMessage(com.welveto.custom.R.string.cancle_deivce_add_network_message)
                    .setNegativeButton(getResources().getString(com.welveto.custom.R.string.brirolin_confirm), this::onCancelClick)
                    .setPositiveButton(com.welveto.custom.R.string.cancle_deivce_add_network_wait, (v) -> {});
        } else {
            cancelDialog.cancel();
        }
        cancelDialog.show();
    }

    /**
     * Confirming the cancel returns to the add-device home page and records the cancel event;
     * onDestroy then stops polling and the configure step.
     */
    public final void onCancelClick(View view) {
        ActivityHelper.gotoAddDeviceHomePage(this);
        LogUtils.matTrackCustomKVEvent(getBaseContext(),
                "bind_ap_new",
                "matching_cancel");
        finish();
    }

    /**
     * Called on both the failure and success paths; deviceUuid is still null when no query
     * matched, for example after a broadcast-only success.
     */
    public final void finishConnectReport() {
        DeviceAddReportBean deviceAddReportBean = DeviceAddReport.getInstance().getReportBean();
        if (deviceAddReportBean != null) {
            deviceAddReportBean.connectLoadEnd = System.currentTimeMillis();
            deviceAddReportBean.uuid = deviceUuid;
            DeviceAddReport.getInstance().setReportBean(deviceAddReportBean);
        }
    }

    /**
     * Closes the back dialog if it is open. device_uuid carries apUuid, and device_item is added
     * only when a match query built deviceItem.
     */
    private void gotoSetName() {
        TGLog.i(TAG, "[setDeviceName]");
        if (cancelDialog != null) {
            cancelDialog.cancel();
        }
        finishConnectReport();
        Intent intent = new Intent(getBaseContext(), ApSetNameActivity.class);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("device_uuid", apUuid);
        intent.putExtra("device_id", deviceId);
        if (deviceItem != null) {
            intent.putExtra("device_item", deviceItem);
        }
        startActivity(intent);
        finish();
    }

    public final void matching() {
        TGLog.i(TAG, "[matching] : " + bindToken + ", loginStatusOutOfDate = " + isLoginStatusOutOfDate);
        // Expired login, an earlier success, or no bind token yet each skip the request.
        if (isLoginStatusOutOfDate) {
            TGLog.i(TAG, "matching: but login status out-of-date, ignore !");
            return;
        }

        TGLog.i(TAG, "[matching]: " + "isAddSuccess " + isAddSuccess);
        TGLog.i(TAG, "[matching]: " + "bindToken " + bindToken);
        if(isAddSuccess || StringUtils.isEmpty(bindToken)) {
            return;
        }
        TGLog.i(TAG, "[matching]: " + "sent.");
        DeviceMatchQuery.create().request(bindToken, new DeviceMatchQuery.Callback() {
            @Override
            public void onSuccess(DeviceMatchBean partner) {
                if (isLoginStatusOutOfDate) {
                    TGLog.i(TAG, "[matching][onSuccess] but login status out-of-date, ignore !");
                    return;
                }
                TGLog.i(TAG, "[matching][onSuccess] matching : " + bindToken + ", isAddSuccess = " + isAddSuccess);
                if (!isAddSuccess) {
                    // Copies the match result into deviceItem for the naming page; actived must be
                    // a decimal integer string, because Integer.parseInt throws otherwise.
                    deviceId = partner.getId();
                    deviceUuid = partner.getUuid();
                    TGLog.i(TAG, "[matching][onSuccess] deviceID = " + deviceId);
                    TGLog.i(TAG, "[matching][onSuccess] uuid = " + deviceUuid);
                    TGLog.i(TAG, "[matching][onSuccess] online = " + partner.getIs_online());
                    deviceItem = new DeviceItem();
                    deviceItem.id = partner.getId();
                    deviceItem.uuid = partner.getUuid();
                    deviceItem.is_online = partner.getIs_online();
                    deviceItem.des_key = partner.getDes_key();
                    deviceItem.current_version = partner.getCurrent_version();
                    deviceItem.firmware_id = partner.getFirmware_id();
                    deviceItem.device_type = partner.getDevice_type();
                    deviceItem.p2p_id = partner.getP2p_id().toString();
                    deviceItem.p2p_type = partner.getP2p_type().toString();
                    deviceItem.password = partner.getPassword();
                    deviceItem.actived = Integer.parseInt(partner.getActived());
                    // Clears pending ticks, then posts the naming step; isAddSuccess also makes
                    // any later callback or broadcast skip this block.
                    pollingHandler.removeCallbacksAndMessages(null);
                    pollingHandler.sendEmptyMessage(EVENT_SET_NAME);
                    isAddSuccess = true;
                    // An is_online of 0 still counts as success; the user just sees a long toast
                    // about waiting for the device to come online.
                    if (partner.getIs_online() == 0) {
                        Toast.makeText(getBaseContext(), com.welveto.custom.R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                TGLog.i(TAG, "[onError] errorCode = " + code);
                TGLog.i(TAG, "[onError] errorMsg = " + msg);
                // This code stops polling and shows a notice dialog whose confirm button clears
                // back to the device list.
                if (code == 51935) {
                    pollingHandler.removeCallbacksAndMessages(null);
                    new TGAlertDialog(ApConnectActivity.this).builder()
                        .setTitle(getString(com.welveto.custom.R.string.dialog_notice))
                        .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(ApConnectActivity.this)).setPositiveButton(com.welveto.custom.R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(getBaseContext(), DeviceListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).show();
                    return;
                }

                // This code goes straight to the failure page.
                if(code == 51933) {
                    connectError();
                    return;
                }

                // Login expiry is detected by comparing msg with the localized need-login text;
                // other errors are only logged and polling carries on.
                String msgForLoginError = TGApplicationBase.getApplicationContext().getResources()
                    .getString(com.welveto.custom.R.string.login_error_tips_need_login);
                if (null != msg && msg.equals(msgForLoginError)) {
                    isLoginStatusOutOfDate = true;
                    // isError makes onResume send the user to the failure page; polling stops here
                    // without navigating.
                    isError = true;
                    pollingHandler.removeCallbacksAndMessages(null);
                    TGLog.i(TAG, "[onError] login error");
                }
            }
        });
    }

    /**
     * Gives a second route to success: the "add_device" broadcast carrying a positive
     * ext_device_id.
     */
    public class AddDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TGLog.i(TAG, "[AddDeviceBroadCastReceiver] action = " + action);
            if (action.equals("add_device")) {
                long receivedId = intent.getLongExtra("ext_device_id", 0);
                TGLog.i(TAG, "[AddDeviceBroadCastReceiver] deviceID = " + receivedId);
                // Ignored after failure or success; a missing extra defaults to 0, which is
                // ignored too.
                if (receivedId > 0 && !isError && !isAddSuccess) {
                    deviceId = receivedId;
                    // Removing first keeps only one EVENT_SET_NAME queued; polling ticks stay
                    // queued but stop at the isAddSuccess check.
                    pollingHandler.removeMessages(EVENT_SET_NAME);
                    pollingHandler.sendEmptyMessage(EVENT_SET_NAME);
                    isAddSuccess = true;
                }
            }
        }
    }

}
