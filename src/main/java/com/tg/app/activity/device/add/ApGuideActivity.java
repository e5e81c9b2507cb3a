/*
 * Shows the reset or power-on guide that comes before searching for device access points, picking
 * one of three guide views from the device type and the ap_guide_type extra. When the guide
 * reports it is finished, the activity opens ApDeviceListActivity, or for doorbells possibly
 * ApSetWifiActivityEx, and then finishes itself. On create it uploads a bind-start log and sends
 * the user to a location permission screen if fine location has not been granted. Each resume
 * checks location services and Wi-Fi, requests a scan, and schedules a voice prompt for the normal
 * guide through one shared handler and player, which onPause releases.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.brirolin.module.add.guide.OnApResetFinishListener;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.device.type.doorbell.DoorbellGuideView;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.data.helper.DeviceTypeHelper;

import java.util.HashMap;

public class ApGuideActivity extends BaseActivity {

    public static final String TAG = "ApGuideActivityTAG";
    /**
     * Values compared with the AP_GUIDE_TYPE extra; a missing extra reads as 0, which matches
     * neither compared value and gives the normal guide without the reset display.
     */
    public static final int DEVICE_RESET = 0x1;
    public static final int DEVICE_DOOR_LOCK = 0x2;
    public static final int DEVICE_LAMP_LOCK = 0x3;
    public static final String AP_GUIDE_TYPE = "ap_guide_type";
    private int mApSetType;
    private String mDeviceType;
    /**
     * Only one of the three guide views is created per launch and the others stay null, so
     * onResume checks mNormalApGuideView before using it.
     */
    private NormalApGuideView mNormalApGuideView;
    private DoorbellGuideView mDoorbellBoxView;
    private AddLockBellGuideView mLockBellBoxView;
    private SoundPlayerManager mSoundPlayerManager;

    /**
     * Main-looper handler used only to delay sound downloads; removing its callbacks cancels a
     * pending prompt.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_guide);
        hideActionBar();
        mApSetType = getIntent().getIntExtra(AP_GUIDE_TYPE, 0);
        mDeviceType = getIntent().getStringExtra("device_type");
        initView();
        HashMap<String, String> map = new HashMap<>();
        map.put("mode", "bind_app");
        map.put("event", "bind_start");
        LogUtils.uploadLog(map);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission screen opens on top of this one and onCreate carries on; the voice
            // prompts in onResume stay off until the permission is granted.
            LocationGrantGuideActivity.launch(this);
        }
    }

    @Override
    public void initView() {
        RelativeLayout mRoot = findViewById(R.id.root);
        // The doorbell check comes first, so a doorbell device type gets the doorbell guide even
        // when ap_guide_type is DEVICE_DOOR_LOCK.
        if (DeviceTypeHelper.isDoorBell(mDeviceType)) {
            mDoorbellBoxView = new DoorbellGuideView(this);
            mDoorbellBoxView.setOnApResetFinishListener(new OnApResetFinishListener() {
                @Override
                public void onFinishSetting() {
                    // When DeviceProgressFragment.addWifiDeviceByApAfterScanQRCode() is true the
                    // flow goes to the access point list; otherwise it skips straight to
                    // ApSetWifiActivityEx, passing the device type and wifi_uuid.
                    if (DeviceProgressFragment.addWifiDeviceByApAfterScanQRCode()) {
                        goToDeviceList();
                    } else {
                        Intent intent = new Intent(ApGuideActivity.this, ApSetWifiActivityEx.class);
                        intent.putExtra("device_type", mDeviceType);
                        intent.putExtra("wifi_uuid",
                                getIntent() != null ? getIntent().getStringExtra("wifi_uuid") : "");
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onHowToResetClick() {
                }
            });
            mRoot.addView(mDoorbellBoxView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (mApSetType == DEVICE_DOOR_LOCK) {
            mLockBellBoxView = new AddLockBellGuideView(this);
            mLockBellBoxView.setOnApResetFinishListener(new OnApResetFinishListener() {
                @Override
                public void onFinishSetting() {
                    goToDeviceList();
                }

                @Override
                public void onHowToResetClick() {
                }
            });
            mRoot.addView(mLockBellBoxView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mNormalApGuideView = new NormalApGuideView(this);
            mNormalApGuideView.setOnApResetFinishListener(new OnApResetFinishListener() {
                @Override
                public void onFinishSetting() {
                    goToDeviceList();
                }

                @Override
                public void onHowToResetClick() {
                    // Replays the reset prompt when the user asks how to reset, replacing any
                    // prompt that is pending or playing.
                    playSoundDelayed(DeviceAddSoundConstants.WifiReset(ApGuideActivity.this));
                }
            });
            mRoot.addView(mNormalApGuideView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void goToDeviceList() {
        Intent intent = new Intent(getBaseContext(), ApDeviceListActivity.class);
        // Forwards the device type under the key ApDeviceListActivity reads to decide whether to
        // play sound; this is a different key from the device_type extra used to choose the guide
        // view.
        intent.putExtra("ApSetWifiActivity_EXT_DEVICE_TYPE"
                , getIntent().getStringExtra("ApSetWifiActivity_EXT_DEVICE_TYPE"));
        startActivity(intent);
        finish();
    }

    /**
     * Destroys the old player and cancels any pending download before creating a new player, so
     * only the latest url plays; two calls within one second download only the second url.
     */
    private void playSoundDelayed(final String url) {
        if (mSoundPlayerManager != null) {
            mSoundPlayerManager.destroy();
        }
        mHandler.removeCallbacksAndMessages(null);
        mSoundPlayerManager = SoundPlayerManager.create(this);
        mHandler.postDelayed(() -> downloadSound(url), 1000);
    }

    private void downloadSound(final String url) {
        if (mSoundPlayerManager != null) {
            mSoundPlayerManager.download(url, true);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes this guide only for request code 9428 with result code 0; any other result
        // leaves it open.
        if (requestCode == 9428 && resultCode == 0) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseSoundPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If location services are off, a GPS prompt is shown; if Wi-Fi is off, a prompt to turn
        // it on; otherwise a system Wi-Fi scan is requested.
        if (WiFiScanManager.scanner().isLocationEnabled(this)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                DialogUtil.openWifi(ActivityHelper.getActivityContext(this));
            } else {
                wifiManager.startScan();
            }
        } else {
            DialogUtil.openGpsService(this);
        }
        boolean isLocationPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // In reset mode the normal view switches to its reset display, and otherwise the power-on
        // prompt is used; doorbell and lock guides get no prompt because mNormalApGuideView is
        // null for them.
        if (mApSetType == DEVICE_RESET) {
            if (mNormalApGuideView != null) {
                mNormalApGuideView.showResetDeviceType();
            }
            if (isLocationPermission && mNormalApGuideView != null) {
                playSoundDelayed(DeviceAddSoundConstants.WifiReset(this));
            }
        } else {
            if (isLocationPermission && mNormalApGuideView != null) {
                playSoundDelayed(DeviceAddSoundConstants.WifiPower(this));
            }
        }
    }

    private void releaseSoundPlayer() {
        // The pending callback is removed first, so a queued download does not run against the
        // player that is destroyed next.
        mHandler.removeCallbacksAndMessages(null);
        if (mSoundPlayerManager != null) {
            mSoundPlayerManager.destroy();
        }
    }
}
