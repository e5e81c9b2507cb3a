/*
 * Lists nearby device access points found by a scanner and lets the user pick one to continue
 * Wi-Fi setup. The scanner callback refills mScanResultList, which the adapter reads directly, and
 * switches between the list and a search icon. Scanning runs from onResume to onPause, and a voice
 * prompt is scheduled on each resume unless the device type is a lock bell. Scanner error code 1,
 * or tapping the not-found view, stops scanning and opens a settings dialog that offers a rescan
 * or the system Wi-Fi settings. Picking a row opens ApSetWifiActivity with the SSID and the
 * forwarded device type.
 */
package com.tg.app.activity.device.add;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.add.ap.DefaultApMatchRule;
import com.brirolin.module.add.ap.DeviceApScanner;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.tg.app.R;
import com.tg.app.adapter.ApDeviceAdapter;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.data.helper.DeviceTypeHelper;

import java.util.ArrayList;
import java.util.List;

public class ApDeviceListActivity extends ApBaseActivity implements View.OnClickListener {

    public static final String TAG = "ApDeviceListActivity";

    private RecyclerView mDeviceRecyclerView;
    private ApDeviceAdapter mDeviceAdapter;
    private DeviceApScanner mDeviceApScanner;
    private ImageView mSearchICon;
    /**
     * Shared with mDeviceAdapter, which is built over this same instance, so it is cleared and
     * refilled in place rather than reassigned; notifyDataSetChanged then redraws from it.
     */
    private final List<ScanResult> mScanResultList = new ArrayList<>();
    private SoundPlayerManager mSoundPlayerManager;
    /**
     * Set to false when the device type extra names a lock bell; it gates both creating and
     * releasing the sound player.
     */
    private boolean mOpenSound = true;

    /**
     * Main-looper handler used only for the delayed sound prompt, so removing its callbacks
     * cancels a prompt that has not started yet.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the dialog most recently shown, either the search prompt or the settings dialog;
     * dismissDialog clears it.
     */
    private Dialog mDialog = null;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same extra key is forwarded unchanged to ApSetWifiActivity in openApSetWifi.
        if (DeviceTypeHelper.isLockBell(getIntent().getStringExtra("ApSetWifiActivity_EXT_DEVICE_TYPE"))) {
            mOpenSound = false;
        }
        // The callbacks touch views that initView assigns after this call; this works because
        // onResume, which starts the scan, runs after onCreate has finished.
        mDeviceApScanner = DeviceApScanner.create(this, new DefaultApMatchRule(ApScanConfiguration.INSTANCE.apNamePrefix()), new DeviceApScanner.Callback() {
            @Override
            public void onDeviceApRefresh(List<ScanResult> deviceAps) {
                // A null list is ignored and the previous entries stay; an empty list instead
                // clears them and brings back the search icon.
                if (deviceAps == null) {
                    return;
                }
                TGLog.i(TAG, "[DeviceApScanner] onDeviceApRefresh: " + deviceAps);
                mScanResultList.clear();
                mScanResultList.addAll(deviceAps);
                // For example, two matching access points show the list and hide the icon, and
                // zero does the reverse.
                if (mScanResultList.size() > 0) {
                    mDeviceRecyclerView.setVisibility(View.VISIBLE);
                    mSearchICon.setVisibility(View.GONE);
                } else {
                    mDeviceRecyclerView.setVisibility(View.GONE);
                    mSearchICon.setVisibility(View.VISIBLE);
                }
                mDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onWiFiRefresh(List<ScanResult> wiFis) {
            }

            @Override
            public void onError(int errorCode) {
                TGLog.i(TAG, "[DeviceApScanner] onError: " + errorCode);
                // Only error code 1 hides loading and opens the settings dialog; any other code is
                // only logged.
                if (errorCode == 1) {
                    hideLoading();
                    showSettingsDialog();
                }
            }

            @Override
            public void onFinish() {
                TGLog.i(TAG, "[onFinish] ");
            }
        });
        setContentView(R.layout.fragment_ap_device_list);
        hideActionBar();
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView() {
        mDeviceRecyclerView = findViewById(R.id.device_add_ap_camera_list);
        findViewById(R.id.add_device_research).setOnClickListener(this);
        findViewById(R.id.tv_add_device_no_found).setOnClickListener(this);
        mSearchICon = findViewById(R.id.icon_device_ap_add_search);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mDeviceRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter reports the tapped position, which onDeviceItemClick resolves against
        // mScanResultList.
        mDeviceAdapter = new ApDeviceAdapter(mScanResultList, this::onDeviceItemClick);
        mDeviceRecyclerView.setAdapter(mDeviceAdapter);
        // 返回
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);

        // The search prompt appears 500 ms later on the UI thread; showSearchDeviceDialog returns
        // early if the activity finished in the meantime.
        TGThreadPool.executeOnUiThreadDelayed(() -> showSearchDeviceDialog(), 500);
    }

    private void onBackClicked(final View view) {
        finish();
    }

    private void showSearchDeviceDialog() {
        if (AppUtil.isActivityFinishingOrDestroyed(this)) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_search_device, null);
        mDialog = new Dialog(this, com.module.appcommon.R.style.alert_dialog);
        mDialog.setContentView(view);
        // Touching outside does not close it, so the user has to press the dialog button, which
        // calls dismissDialog.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        view.findViewById(R.id.btn_dialog_search_device).setOnClickListener(this::onSearchDialogButtonClick);
    }

    /**
     * Scanning stays stopped until the user picks rescan, or until onResume starts it again after
     * returning from the settings screen.
     */
    private void showSettingsDialog() {
        // 停止扫描
        mDeviceApScanner.stopScan();
        // 显示对话框
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_search_device_settings, null);
        TextView tvMark = view.findViewById(R.id.tv_device_settings_title_mark);
        String strMark = getString(com.welveto.custom.R.string.text_select_wifi_xxxx_12);
        tvMark.setText(strMark);
        // Closes any dialog still showing, such as the search prompt, before mDialog is replaced.
        dismissDialog();
        mDialog = new Dialog(this, com.module.appcommon.R.style.alert_dialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        view.findViewById(R.id.btn_dialog_search_settings_cancel).setOnClickListener(this::onSettingsCancelClick);
        view.findViewById(R.id.btn_dialog_search_settings_submit).setOnClickListener(this::onSettingsSubmitClick);
    }

    // 重新扫描
    private void onSettingsCancelClick(View view) {
        dismissDialog();
        // Resumes the scan that showSettingsDialog stopped.
        mDeviceApScanner.restartScan();
    }

    // 转到系统设置
    private void onSettingsSubmitClick(View view) {
        dismissDialog();
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        // Marks in the shared add-device report that the user went to Wi-Fi settings; nothing is
        // recorded when no report bean exists.
        DeviceAddReportBean report = DeviceAddReport.getInstance().getReportBean();
        if (report != null) {
            report.isConfingWifi = 1;
        }
    }

    private void onSearchDialogButtonClick(View view) {
        dismissDialog();
    }

    private void dismissDialog() {
        // Does nothing when no dialog is showing; mDialog is reset to null only after a dismiss.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void wifiConnected() {
    }

    @Override
    public void wifiListChanged() {
    }

    @Override
    public void wifiUnavailable() {
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Only the not-found view is handled here, and it opens the same settings dialog that
        // scanner error 1 opens.
        if (v.getId() == R.id.tv_add_device_no_found) {
            showSettingsDialog();
        }
    }

    private void releaseSoundPlayer() {
        // Lock bells never get a player, so there is nothing to cancel or destroy for them.
        if (mOpenSound) {
            // 释放声音资源
            mHandler.removeCallbacksAndMessages(null);
            if (mSoundPlayerManager != null) {
                mSoundPlayerManager.destroy();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseSoundPlayer();
        // Keeps scanning limited to the foreground; onResume starts it again.
        mDeviceApScanner.stopScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        wifiConnected();
        mDeviceApScanner.startScan();
        restartSoundPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so it is not left attached to the window of a destroyed activity.
        dismissDialog();
    }

    private void restartSoundPlayer() {
        if (!mOpenSound) {
            return;
        }
        // Destroys the previous player before creating a new one, so repeated resumes do not leave
        // old players alive.
        if (mSoundPlayerManager != null) {
            mSoundPlayerManager.destroy();
        }
        mSoundPlayerManager = SoundPlayerManager.create(this);
        // The prompt plays one second after resume; if the activity pauses first,
        // releaseSoundPlayer removes this callback.
        mHandler.postDelayed(() -> {
            playWifiListSound();
        }, 1000);
    }

    private void playWifiListSound() {
        if (mSoundPlayerManager != null) {
            mSoundPlayerManager.download(DeviceAddSoundConstants.WifiList(this), true);
        }
    }

    private void openApSetWifi(String uuid) {
        Intent intent = new Intent(getBaseContext(), ApSetWifiActivity.class);
        intent.putExtra("ApSetWifiActivity_uuid", uuid);
        intent.putExtra("ApSetWifiActivity_EXT_DEVICE_TYPE", getIntent().getStringExtra("ApSetWifiActivity_EXT_DEVICE_TYPE"));
        startActivityForResult(intent, 0);
    }

    private void onDeviceItemClick(final int position) {
        // The tracking event is recorded before the bounds check, so it is logged even when the
        // tap is ignored.
        LogUtils.trackCustomBeginKVEvent(this, "bind_ap_new", "connect_get_wifi");
        // Ignores a position that is no longer in the list, for example position 3 after a refresh
        // left only 2 entries.
        if (mScanResultList.size() <= position) return;
        ScanResult entry = mScanResultList.get(position);
        if (!TGWifiUtil.isWiFiSecurity(entry)) {
            openApSetWifi(entry.SSID);
        } else {
            entry.SSID.replace("\"", "");
            openApSetWifi(entry.SSID);
        }
    }

}
