/*
 * Shows the SD card state of one camera and lets the user format the card. The device info arrives
 * from the intent, the camera comes from CameraHub, and the activity listens to that camera for
 * connection changes and IO-control replies. Replies are handed to the UI thread, where the stored
 * total and free values are updated and refreshUi redraws from them. Formatting sends a request,
 * shows a dimming loading popup and starts a 180 s delayed runnable. The outcome is shown either
 * at once or deferred through mustRequestStatus until the app status listener reports status 2.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.welveto.custom.app.AppStatusChangeListener;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.view.SDCardTipView;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.OnUiThreadDelayedStatusHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.app.AppStatusObserver;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

public class SDCardStateActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public static final String LOG_TAG = "SDCardStateActivity-log";

    /**
     * Taken from the intent extra; total and free are overwritten from each accepted 817 reply.
     */
    public DeviceSettingsInfo deviceSettingsInfo;
    public Camera camera;

    /**
     * True from startFormat until a success or failure outcome is reported; the refresh and
     * timeout paths read it to decide whether to report the format result.
     */
    public boolean mIsFormating = false;

    public SDCardTipView sdcardTipView;
    public TextView statusTv;

    public TextView explainTv;
    public ImageView sdcardImage;

    TextView usetv;
    View formatbt;
    PopupWindow pop;

    /**
     * Set true by status 1 with activityNumber 0, and false by status 2 for this activity; while
     * true, format outcomes are deferred instead of shown.
     */
    public boolean isAppForeground = false;


    /**
     * Set when an outcome was deferred; the next status 2 event clears it and re-requests device
     * info so the result can be shown then.
     */
    public boolean mustRequestStatus = false;
    /**
     * Set by a zero result byte in a 897 reply, so that the following 817 reply is treated as the
     * end of a format.
     */
    public boolean formatRequested = false;
    public DeviceFeature deviceFeature = null;

    public final AppStatusChangeListener appStatusListener = new AppStatusChangeListener() {
        @Override
        public void onStatusChange(Activity activity, int activityNumber, int status) {
            TGLog.d(LOG_TAG, "status = " + status + ", activityNumber" + activityNumber);
            if (activityNumber == 0 && status == 1) {
                isAppForeground = true;
                return;
            }

            if (status == 2 && activity instanceof SDCardStateActivity) {
                isAppForeground = false;
                TGLog.d(LOG_TAG, "mMustRequstStatus = " + mustRequestStatus + ", activityNumber" + activityNumber);
                if (mustRequestStatus && TGDevice.getInstance().isNetwork(camera)) {
                    mustRequestStatus = false;
                    deviceInfoHelper.init();
                    camera.sendIOCtrl(816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                }
            }
        }
    };

    /**
     * Blocks the format button, the back toolbar and the tip view while the loading popup is up;
     * onPopupDismissed turns them back on.
     */
    private void setControlsEnabled(boolean enable) {
        formatbt.setClickable(enable);
        findViewById(com.tg.app.R.id.back_toolbar).setClickable(enable);
        sdcardTipView.setClickable(enable);
    }

    /**
     * Tracks one device-info request; an 817 reply is applied only while this helper is not in its
     * failed state.
     */
    public final OnUiThreadDelayedStatusHelper deviceInfoHelper = new OnUiThreadDelayedStatusHelper();

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int px = getResources().getDisplayMetrics().heightPixels;
        DimenUtil.px2dp(this, px);
        setContentView(com.tg.app.R.layout.activity_sdcard_state_s);
        hideActionBar();
        // A missing extra leaves both deviceFeature and camera null, so the rest of the screen
        // keeps its layout defaults.
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (deviceSettingsInfo != null) {
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceSettingsInfo.uuid);
        }
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        initView();
        backClickEvent();
        // Registered here and removed in onDestroy, so the listener does not outlive the activity.
        AppStatusObserver.getInstance().registerListener(appStatusListener);
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            TGToast.showToast(R.string.txt_network_anomaly);
        }
    }

    @Override
    public void onDestroy() {
        AppStatusObserver.getInstance().unregisterListener(appStatusListener);
        super.onDestroy();
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.sdcard_state);
        sdcardImage = findViewById(com.tg.app.R.id.image_sdcard);
        statusTv = findViewById(com.tg.app.R.id.text_sdcard_status);
        explainTv = findViewById(com.tg.app.R.id.text_explain);
        sdcardTipView = findViewById(com.tg.app.R.id.sdcard_view_infomation);
        sdcardTipView.setOnClickListener(this::onSdcardInfoClick);
        usetv = findViewById(com.tg.app.R.id.usetv);
        formatbt = findViewById(com.tg.app.R.id.formatbt);
        formatbt.setOnClickListener(this::onFormatClick);
        if (camera != null) {
            // Registering also starts the connection; the connected state then triggers the first
            // info request.
            camera.registerICameraListenerAndConnect(this);
        }
        // On create with a disconnected camera, this shows placeholders and connects instead of
        // drawing stale card data.
        refreshUi(true);
    }

    private void onSdcardInfoClick(View view) {
        // Only a positive total (normal card) or -2 (read-only) opens an explanatory dialog; other
        // states ignore the click.
        if (deviceSettingsInfo != null && deviceSettingsInfo.total > 0) {
            DialogUtil.openDialog(SDCardStateActivity.this, R.string.text_runing_video,
                    R.string.sdcard_dialog_content, 0, R.string.sure, null, null);
        } else if (deviceSettingsInfo != null && deviceSettingsInfo.total == -2) { //  只读模式
            DialogUtil.openDialog(SDCardStateActivity.this, R.string.sdcard_only_read_mode,
                    R.string.sdcard_only_read_dialog_content, 0, R.string.sure, null, null);
        }
    }

    private void onFormatClick(View view) {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }
        DialogUtil.openDialog(SDCardStateActivity.this, R.string.sdcard_format_confirm, R.string.sdcard_empty_contents,
                R.string.brirolin_confirm, R.string.brirolin_cancel, this::onFormatConfirm, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume happens right after onCreate, so the reconnect below only runs on a
        // later return during a format while the phone has network.
        startCount++;
        if (camera != null) {
            TGLog.d(LOG_TAG, "startCount = " + startCount + ",camera.isNotConnected()" + camera.isNotConnected());
            if (startCount > 1 && mIsFormating && camera.isNotConnected()
                    && NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                camera.connect();
            }
        }
    }

    @Override
    public void onSetupFailed() {
        // Cancels the format timer and closes the popup; it is called on success as well as on
        // failure, so it acts as the common end of a format.
        mHandler.removeCallbacks(timeRunnable);
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    public int startCount = 0;

    @Override
    public void onTimeFinish() {
        if (camera != null) {
            TGLog.d(LOG_TAG, "onTimeFinish camera.isConnected：" + camera.isConnected());
            // A camera that is still connected when time runs out counts as a failed format; a
            // disconnected one is reconnected so a fresh info request can report the result.
            if (camera.isConnected()) {
                mIsFormating = false;
                showFailure(R.string.format_failed);
            } else {
                camera.connect();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Callbacks may arrive off the main thread; all view and state changes happen in
        // handleIOCtrlData on the UI thread.
        runOnUiThread(() -> handleIOCtrlData(type, data));
    }

    private void handleIOCtrlData(int type, byte[] data) {
        TGLog.d(LOG_TAG, "type = " + type);
        TGLog.d(LOG_TAG, "camera isconnect = " + camera.isConnected());
        // A zero at byte 4 re-requests device info so the new card size can be read; a non-zero
        // value ends the format as failed or defers that result.
        if (type == 897) {
            byte result = data[4];
            TGLog.d(LOG_TAG, "result = " + result);
            if (result == 0) {
                formatRequested = true;
                deviceInfoHelper.init();
                camera.sendIOCtrl(816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                completeSend();
            } else {
                if (!isAppForeground) {
                    mIsFormating = false;
                    showFailure(R.string.format_failed);
                } else {
                    mustRequestStatus = true;
                }
            }
        } else if (type == 817) {
            TGLog.d(LOG_TAG, "mDeviceInfoHelper.isFailed() = " + deviceInfoHelper.isFailed());
            // Once the helper is in its failed state, a late reply is dropped so it cannot
            // overwrite the failure shown to the user.
            if (!deviceInfoHelper.isFailed()) {
                deviceInfoHelper.setSuccess();
                int total;
                int free;
                // Total and free are little-endian ints at offsets 40 and 44 of the reply payload.
                total = Packet.byteArrayToInt_Little(data, 40);
                free = Packet.byteArrayToInt_Little(data, 44);

                // Any accepted reply closes the popup and cancels the timer before the state is
                // redrawn.
                onSetupFailed();
                if (formatRequested) {
                    if (!isAppForeground) {
                        mIsFormating = false;
                        showToast(R.string.format_success);
                    } else {
                        mustRequestStatus = true;
                    }
                }
                // The values are stored before refreshUi, which reads them from
                // deviceSettingsInfo, and are then broadcast to other settings screens.
                deviceSettingsInfo.free = free;
                deviceSettingsInfo.total = total;
                formatRequested = false;
                TGLog.d(LOG_TAG, "mMustRequstStatus = " + mustRequestStatus);
                refreshUi(false);
                sendUpdateSettingBroadcast(deviceSettingsInfo);
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d(LOG_TAG, "state = " + state);

        // Each new connection re-requests info and schedules onFormatTimeout after 5 s through the
        // helper.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            deviceInfoHelper.init();
            camera.sendIOCtrl(816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
            deviceInfoHelper.executeOnUiThreadDelayed(this::onFormatTimeout, 5000L);
        } else {
            // Disconnection is checked again after 500 ms so that a state that recovers quickly
            // does not report a failure.
            if (camera.isNotConnected()) {
                TGThreadPool.executeOnUiThreadDelayed(() -> {
                    if (camera.isNotConnected()) {
                        onConnectTimeout();
                    }
                }, 500L);
            }
        }
    }

    private void onFormatConfirm(View v) {
        startFormat();
    }

    public final void showFailure(int failure) {
        showToast(failure);
        onSetupFailed();
    }

    public final void showLoadingPopup(int text) {
        if (isFinishing()) {
            return;
        }
        setControlsEnabled(false);
        View view = LayoutInflater.from(this).inflate(com.module.commonui.R.layout.pop_loading, null);
        // A non-focusable 225 x 170 dp popup is centred on the decor view while the window is
        // dimmed to alpha 0.7.
        pop = new PopupWindow(view, DimenUtil.dp2px(SDCardStateActivity.this, 225.0F), DimenUtil.dp2px(SDCardStateActivity.this, 170.0F), false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        ImageView ivPopLoading = view.findViewById(com.module.commonui.R.id.iv_pop_loading);
        TextView tvPopTip = view.findViewById(com.module.commonui.R.id.tv_pop_tip);
        tvPopTip.setText(getString(text));
        tvPopTip.setVisibility(View.VISIBLE);
        AnimationDrawable drawable = (AnimationDrawable) (ivPopLoading.getDrawable());
        drawable.start();
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        View rootView = getWindow().getDecorView();
        pop.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        pop.setOnDismissListener(this::onPopupDismissed);
    }

    /**
     * Reverses showLoadingPopup: restores full window alpha and re-enables the controls, however
     * the popup was closed.
     */
    public final void onPopupDismissed() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        setControlsEnabled(true);
    }

    public final void onConnectTimeout() {
        // In the foreground the screen switches to the get-failed state; in the background only
        // the popup and timer are cleared.
        if (!TGApplicationBase.isBackGround()) {
            showGetInfoFailed();
        } else {
            onSetupFailed();
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateUsageText(int total, int free) {
        // Used percent is (total - free) * 100 / total truncated, e.g. total 30000 and free 12000
        // give "60%"; with the detail feature on, total / 1024 is added, giving "29GB(60%)".
        String usageText = (int) ((float) (total - free) * 100.0F / (float) total) + "%";
        if (isDetailShowing()) {
            usageText = total / 1024 + "GB(" + usageText + ")";
        }
        usetv.setText(usageText);
    }

    public final void startFormat() {
        if (camera != null) {
            mIsFormating = true;
            showLoadingPopup(R.string.formating);
            mIsSetSuccess = Boolean.FALSE;
            // The 180000 ms (3 min) timer bounds the whole format; onSetupFailed removes it once
            // an outcome is reached.
            mHandler.postDelayed(timeRunnable, 180000L);
            camera.sendIOCtrl(TciCmd.TCI_CMD_FORMATEXTSTORAGE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
        }
    }

    /**
     * Runs 5 s after an info request: during a format it ends the format and shows the failure
     * unless isAppForeground is set; otherwise it shows the get-failed state.
     */
    public final void onFormatTimeout() {
        if (mIsFormating) {
            mIsFormating = false;
            if (!isAppForeground) {
                showFailure(R.string.format_failed);
            }
        } else {
            showGetInfoFailed();
        }
    }

    /**
     * The extra GB figure depends on a per-device feature flag loaded in onCreate.
     */
    public final boolean isDetailShowing() {
        return deviceFeature != null && deviceFeature.isSDStorageDetailShowing;
    }

    public final void refreshUi(boolean isCreate) {
        if (camera != null && !camera.isConnected() && isCreate) {
            this.sdcardImage.setImageResource(com.tg.app.R.mipmap.sdcard3);
            this.statusTv.setText("-");
            this.usetv.setText("-");
            findViewById(com.tg.app.R.id.text_tip).setVisibility(View.GONE);
            this.explainTv.setVisibility(View.GONE);
            this.sdcardTipView.setVisibility(View.GONE);
            this.statusTv.setTextColor(this.getResources().getColor(R.color.message_filter_item_text_normal_color));
            // Connecting here leads to receiveUpdateConnectStates, whose info request calls
            // refreshUi(false) with real data.
            this.camera.connect();
        } else {
            // With no device info, nothing is redrawn and the views keep their current content.
            if (this.deviceSettingsInfo != null) {
                this.formatbt.setVisibility(View.VISIBLE);
                this.explainTv.setVisibility(View.VISIBLE);
                int total = this.deviceSettingsInfo.total;
                switch (total) {
                    // -4 and -1 share the error display; a format that ends here is reported as
                    // failed.
                    case -4:    // sd卡故障
                    case -1: {
                        this.sdcardTipView.setVisibility(View.GONE);
                        this.sdcardImage.setImageResource(com.tg.app.R.mipmap.sdcard1);
                        this.statusTv.setText(R.string.settings_sdcard_error);
                        this.statusTv.setTextColor(this.getResources().getColor(R.color.alert_sound_custom_text_time_alert_color));
                        findViewById(com.tg.app.R.id.text_tip).setVisibility(View.GONE);
                        this.explainTv.setText(R.string.text_error_info2);
                        this.usetv.setText("-");
                        if (mIsFormating && !isAppForeground) {
                            mIsFormating = false;
                            showFailure(R.string.format_failed);
                        }
                        break;
                    }
                    case 0: {
                        this.sdcardImage.setImageResource(com.tg.app.R.mipmap.sdcard2);
                        this.statusTv.setText(R.string.text_nosdcard);
                        this.statusTv.setTextColor(this.getResources().getColor(R.color.alert_sound_custom_text_time_alert_color));
                        this.usetv.setText("-");
                        findViewById(com.tg.app.R.id.text_tip).setVisibility(View.GONE);
                        this.explainTv.setText(R.string.text_error_info);
                        this.sdcardTipView.setVisibility(View.GONE);
                        break;
                    }
                    case -2: { // 只读模式
                        this.sdcardImage.setImageResource(com.tg.app.R.mipmap.sdcard1);
                        this.statusTv.setText(R.string.normal);
                        this.statusTv.setTextColor(this.getResources().getColor(R.color.message_filter_item_text_normal_color));
                        findViewById(com.tg.app.R.id.text_tip).setVisibility(View.VISIBLE);
                        this.explainTv.setText(R.string.text_explain);
                        this.usetv.setText("-");
                        this.sdcardTipView.setVisibility(View.VISIBLE);
                        this.sdcardTipView.setBackground(com.tg.app.R.drawable.sdcard_tip_bg2);
                        this.sdcardTipView.setGif(this, com.tg.app.R.mipmap.read);
                        this.sdcardTipView.setText(R.string.sdcard_only_read);
                        if (mIsFormating && !isAppForeground) {
                            mIsFormating = false;
                            showFailure(R.string.format_failed);
                        }
                        break;
                    }
                    // A card that is still formatting changes nothing on screen; the popup stays
                    // until another state or timeout arrives.
                    case -3: { // 格式化中
                        TGLog.d(LOG_TAG, "格式化中");
                        break;
                    }
                    // Any other value, normally a positive total, is a working card; reaching it
                    // during a format reports success.
                    default:    // 正常存储
                    {
                        this.sdcardImage.setImageResource(com.tg.app.R.mipmap.sdcard1);
                        this.statusTv.setText(R.string.normal);
                        this.statusTv.setTextColor(this.getResources().getColor(R.color.message_filter_item_text_normal_color));
                        findViewById(com.tg.app.R.id.text_tip).setVisibility(View.GONE);
                        this.explainTv.setText(R.string.text_explain);
                        this.sdcardTipView.setVisibility(View.VISIBLE);
                        this.sdcardTipView.setBackground(com.tg.app.R.drawable.sdcard_tip_bg1);
                        this.sdcardTipView.setGif(this, com.tg.app.R.mipmap.run);
                        this.sdcardTipView.setText(R.string.text_run_video);
                        updateUsageText(this.deviceSettingsInfo.total, this.deviceSettingsInfo.free);
                        TGLog.d(LOG_TAG, "mIsFormating" + mIsFormating);
                        if (mIsFormating && !isAppForeground) {
                            mIsFormating = false;
                            showToast(R.string.format_success);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Also called from onFormatTimeout and onConnectTimeout; it first closes the popup and cancels
     * the timer.
     */
    public final void showGetInfoFailed() {
        onSetupFailed();
        this.statusTv.setText(R.string.get_failed);
        this.statusTv.setTextColor(this.getResources().getColor(R.color.message_filter_item_text_normal_color));
        this.explainTv.setVisibility(View.VISIBLE);
        this.explainTv.setText(R.string.device_online_try_tip);
        // The format button is hidden here until refreshUi shows card data again.
        this.formatbt.setVisibility(View.GONE);
        this.sdcardImage.setImageResource(com.tg.app.R.mipmap.sdcard3);
        this.usetv.setText("-");
        this.sdcardTipView.setVisibility(View.GONE);
        // A format still running when info cannot be fetched is reported as failed unless
        // isAppForeground is set.
        if (mIsFormating && !isAppForeground) {
            mIsFormating = false;
            showFailure(R.string.format_failed);
        }
    }
}
