/*
 * Shows a QR code that carries the WiFi name, password, stored user id and a newly created bind
 * token. While the code is on screen it raises screen brightness and polls a device match query
 * until the device reports in. A one-second tick on messageHandler (what 0) sends a query on every
 * fifth tick. A match stores the device id and uuid and posts what 1, which opens
 * ApSetNameActivity with them. onActivityCreated builds the code and saves brightness once
 * onCreateView has set mActivity and the image view. The tick chain restarts in onResume and stops
 * in onPause and onDetach, and brightness is restored on the hear-tips click and in onDestroyView.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.base.BaseFragment;
import com.bumptech.glide.Glide;
import com.brirolin.base.toolkit.ScreenBrightUtils;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.http.entity.DeviceMatchBean;

import java.util.concurrent.TimeUnit;

public class QRCodeImageFragment extends BaseFragment implements View.OnClickListener {

    private String wifiSsid;
    /**
     * showQrCode replaces an empty password with the text null before it is encoded, and the
     * connect step then receives that text.
     */
    private String wifiPassword;
    /**
     * Made in showQrCode on each onActivityCreated. It goes into the QR code, serves as the match
     * key when matchUuid is empty, and is passed on to the next step.
     */
    private String bindToken;
    /**
     * Starts as the uuid argument. A match overwrites it with the uuid the server returns, which
     * navigateToApSetName then sends on.
     */
    private String matchUuid;
    /**
     * Set only by a successful match and stays 0 until then.
     */
    private long matchId;
    private String deviceType;
    private String deviceUuid;
    /**
     * Read by startSoundPlayback in onResume and by stopSoundPlayback in onPause, so a call to
     * setPlaySound takes effect from the next of those calls.
     */
    private boolean playSound = true;

    /**
     * Bundle keys: 1 is the ssid, 2 the password, 3 the uuid and 4 the device type.
     */
    private final static String ARG_PARAM1 = "param1";
    private final static String ARG_PARAM2 = "param2";
    private final static String ARG_PARAM3 = "param3";
    private final static String ARG_PARAM4 = "param4";

    /**
     * Used both as the tick message code and as a plain zero argument to goToConnectActivity.
     */
    private final static int ZERO_INT = 0;
    public static final String TAG = "QRCodeImageFragment";

    private ImageView qrCodeImageView;
    private CheckBox nothingHearCheckBox;
    /**
     * Filled by saveAndMaxBrightness and written back to the system when the user leaves this
     * screen.
     */
    private int originalScreenMode;
    private int originalBrightness;
    private SoundPlayerManager soundPlayerManager;
    /**
     * Main-looper handler used only for the delayed scan sound, so stopSoundPlayback can clear it
     * without touching the match ticks on messageHandler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    OnAddDeviceListener addDeviceListener;

    public QRCodeImageFragment() {
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    private void initView(View view) {
        qrCodeImageView = view.findViewById(R.id.qrcode_image_view);
        Button hearTipsButton = view.findViewById(R.id.hear_tips_button);
        hearTipsButton.setOnClickListener(this);
        ImageView scanImageView = view.findViewById(R.id.scan_image_view);

        // mActivity must already be set here, and onCreateView sets it just before calling
        // initView.
        Glide.with(mActivity)
                .asGif()
                .load(R.mipmap.scan)
                .into(scanImageView);
        nothingHearCheckBox = view.findViewById(R.id.nothing_hear_text_view);
        // The checkbox also routes to onClick, which acts only on hear_tips_button, so tapping the
        // box just toggles it.
        view.findViewById(R.id.nothing_hear_text_view).setOnClickListener(this);
    }

    /**
     * deviceUuid may be null or empty, and the fragment then matches by the bind token instead.
     */
    public static QRCodeImageFragment newInstance(String wifiSsid, String wifiPassword, String deviceUuid,String deviceType) {
        QRCodeImageFragment fragment = new QRCodeImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, wifiSsid);
        args.putString(ARG_PARAM2, wifiPassword);
        args.putString(ARG_PARAM3, deviceUuid);
        args.putString(ARG_PARAM4,deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            wifiSsid = getArguments().getString(ARG_PARAM1);
            wifiPassword = getArguments().getString(ARG_PARAM2);
            //让deviceId和MatchUuid共用一个参数字段。
            deviceUuid = matchUuid = getArguments().getString(ARG_PARAM3);
            deviceType = getArguments().getString(ARG_PARAM4);
        }
        TGLog.d("ssi = " + wifiSsid + ", pwd = " + wifiPassword + ", uuid = " + matchUuid);
        setupToolbar();
        // The first tick fires one second out. onResume removes it and posts another, so only one
        // tick chain ever runs.
        messageHandler.sendEmptyMessageDelayed(ZERO_INT, TimeUnit.SECONDS.toMillis(1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_image, container, false);
        // Set before initView because the Glide call there loads through mActivity.
        mActivity = getActivity();
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the image view and mActivity exist. Each run makes a new
        // bind token and a new code.
        showQrCode();
        saveAndMaxBrightness();
    }

    @Override
    public void onDestroyView() {
        // Puts back the mode and brightness that saveAndMaxBrightness saved.
        ScreenBrightUtils.setScreenMode(mActivity, originalScreenMode);
        ScreenBrightUtils.setScreenBrightness(mActivity, originalBrightness);
        super.onDestroyView();
    }

    private void showQrCode() {
        SharedPreferences preferences = mActivity.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
        // If no id is stored, the config carries the text -1.
        String userId = String.valueOf(preferences.getInt("pre_user_id", -1));
        if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "null";
        }
        bindToken = DeviceWiFiConfiguration.createBindToken();

        String wiFiConfig = DeviceWiFiConfiguration.createWiFiConfig(wifiSsid, wifiPassword, userId, bindToken);
        // Width and height are both getScreenWidth() minus 10. For example, a width of 1080 gives
        // a 1070 by 1070 bitmap.
        Bitmap qrCode = DeviceWiFiConfiguration.createQrCode(wiFiConfig, getScreenWidth() - 10, getScreenWidth() - 10);
        qrCodeImageView.setImageBitmap(qrCode);
    }

    private boolean matched = false;
    private int tickCount = 0;

    // Ticks every second; queries the device match every fifth tick until matched.
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {

        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZERO_INT:
                    if (!isMatched()) {
                        // tickCount starts at 0, so queries go out on ticks 0, 5, 10 and so on,
                        // about one every five seconds. Once matched is true no further tick is
                        // posted, and the chain ends.
                        if (tickCount % 5 == 0) {
                            requestDeviceMatch();
                        }
                        tickCount++;
                        messageHandler.sendEmptyMessageDelayed(ZERO_INT, TimeUnit.SECONDS.toMillis(1));
                    }
                    break;
                case 1:
                    // Only onSuccess posts what 1.
                    navigateToApSetName();
                    break;
            }
        }
    };

    private boolean isMatched() {
        return matched;
    }

    private void navigateToApSetName() {
        // Clears any pending ticks and any second navigate message before leaving for the naming
        // screen.
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);

        Intent intent = new Intent(getContext(), ApSetNameActivity.class);
        // The matched device's id and uuid: the naming screen looks the device up and renames it by them.
        intent.putExtra("device_id", matchId);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("device_uuid", matchUuid);
        startActivity(intent);

    }

    private void requestDeviceMatch() {
        TGLog.d("QRCodeImageFragment matching");
        if (!matched) {
            // With no uuid handed in, the device reports the bind token that the QR code carries.
            DeviceMatchQuery.create().request(TextUtils.isEmpty(matchUuid) ? bindToken : matchUuid, new DeviceMatchQuery.Callback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Only this error code shows a dialog, while the fragment is still added. Every
                    // other error is dropped, and the next fifth tick queries again.
                    if (errorCode == 51935 && isAdded()) {
                        // Ends the tick chain so no more queries run behind the dialog. Its button
                        // opens DeviceListActivity with clear-top in a new task and finishes the
                        // host.
                        messageHandler.removeMessages(ZERO_INT);
                        TGAlertDialog tgAlertDialog = new TGAlertDialog(QRCodeImageFragment.this.getActivity());
                        tgAlertDialog.builder().setTitle(getString(com.welveto.custom.R.string.dialog_notice)).
                                setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(QRCodeImageFragment.this.getActivity()))
                                .setPositiveButton(com.welveto.custom.R.string.sure, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setClass(QRCodeImageFragment.this.getActivity(), DeviceListActivity.class);
                                        QRCodeImageFragment.this.startActivity(intent);
                                        QRCodeImageFragment.this.getActivity().finish();
                                    }
                                }).show();
                    }
                }

                @Override
                public void onSuccess(DeviceMatchBean deviceMatchBean) {
                    // Guards against a second success when queries overlap, and against one that
                    // returns after onDetach. Removing what 1 before sending keeps at most one
                    // navigate message queued.
                    if (!isMatched() && isAdded()) {
                        matchUuid = deviceMatchBean.getUuid();
                        matchId = deviceMatchBean.getId();
                        messageHandler.removeMessages(1);
                        messageHandler.sendEmptyMessage(1);
                        matched = true;
                    }
                }
            });
        }
    }

    private void saveAndMaxBrightness() {
        // Read before anything changes, so onDestroyView and the hear-tips click can put the
        // user's settings back.
        originalScreenMode = ScreenBrightUtils.getScreenMode(mActivity);
        originalBrightness = ScreenBrightUtils.getScreenBrightness(mActivity);

        // In automatic mode the system would override a manual level, so the mode is switched to
        // manual first.
        if (originalScreenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            ScreenBrightUtils.setScreenMode(mActivity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // 255 is the top of the system brightness range, which runs from 0 to 255.
        ScreenBrightUtils.setScreenBrightness(mActivity, 255);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hear_tips_button) {
            // The user must tick the nothing-heard box first. Otherwise a tip toast shows and
            // nothing else happens.
            if (!nothingHearCheckBox.isChecked()) {
                TGToast.showToast(com.welveto.custom.R.string.txt_checkbox_tip);
                return;
            }

            // Restores the saved mode and brightness on this path, before leaving for the next
            // step, and again in onDestroyView.
            ScreenBrightUtils.setScreenMode(mActivity, originalScreenMode);
            ScreenBrightUtils.setScreenBrightness(mActivity, originalBrightness);
            // The global config picks the next step: either the listener gets the bind token, or
            // the connect screen gets the ssid, password, uuid and bind token.
            if (TGGlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
                if (addDeviceListener != null) {
                    addDeviceListener.onDeviceConnecting(bindToken, 16);
                }
            } else {
                ActivityHelper.goToConnectActivity(getActivity(), wifiSsid, wifiPassword, matchUuid, bindToken, ZERO_INT, "scan", playSound, null);
            }
        }
    }

    public void setListener(OnAddDeviceListener listener) {
        this.addDeviceListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
        startSoundPlayback();
        // The poll runs only while this code is on screen, not under the next step.
        messageHandler.removeMessages(ZERO_INT);
        if (!matched) {
            messageHandler.sendEmptyMessageDelayed(ZERO_INT, TimeUnit.SECONDS.toMillis(1));
        }
    }

    private void setupToolbar() {
        FragmentActivity activity = getActivity();
        // Only a ScanQrcodeEntryActivity host gets its toolbar set, and any other host is left
        // alone. This runs in onCreate and again in onResume, so the back button is bound again
        // each time.
        if (activity instanceof ScanQrcodeEntryActivity) {
            ScanQrcodeEntryActivity scanQrcodeEntryActivity = (ScanQrcodeEntryActivity) activity;
            scanQrcodeEntryActivity.setToolbar(com.welveto.custom.R.drawable.ic_back_btn,
                    ResourcesUtil.getString(com.welveto.custom.R.string.txt_scan_add_type));

            if (scanQrcodeEntryActivity.getRightButton() != null) {
                scanQrcodeEntryActivity.getRightButton().setVisibility(View.INVISIBLE);
            }

            if (scanQrcodeEntryActivity.getBackButton() != null) {
                // Back goes to the device list instead of popping this fragment.
                scanQrcodeEntryActivity.getBackButton().setOnClickListener(this::onBackButtonClick);
            }
        }
    }

    private void onBackButtonClick(View view) {
        ActivityHelper.gotoDeviceListPage(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSoundPlayback();
        messageHandler.removeMessages(ZERO_INT);
    }

    @Override
    public void onDetach() {
        TGLog.d("onDetach");
        super.onDetach();
        // The second call clears every message, including a queued navigate, so a match that
        // arrives just before detach opens nothing.
        messageHandler.removeMessages(ZERO_INT);
        messageHandler.removeCallbacksAndMessages(null);
    }

    private void startSoundPlayback() {
        if (playSound) {
            if (soundPlayerManager != null) {
                // Drops the manager left from an earlier resume before a new one is created.
                soundPlayerManager.destroy();
            }
            if (getActivity() != null) {
                soundPlayerManager = SoundPlayerManager.create(getActivity());
                // The scan sound starts one second after each resume.
                mainHandler.postDelayed(this::playWifiScanSound, TimeUnit.SECONDS.toMillis(1));
            }
        }
    }

    private void stopSoundPlayback() {
        if (playSound) {
            // Cancels a sound that is still waiting out its one-second delay.
            mainHandler.removeCallbacksAndMessages(null);
            if (soundPlayerManager != null) {
                soundPlayerManager.destroy();
            }
        }
    }

    private void playWifiScanSound() {
        if (getActivity() != null && soundPlayerManager != null) {
            soundPlayerManager.download(DeviceAddSoundConstants.WifiScan(getActivity()), true);
        }
    }
}
