/*
 * Lists nearby Wi-Fi access points whose SSID starts with the configured camera AP prefix and lets
 * the user pick one to bind. Refreshing is a self-rescheduling loop: onResume calls
 * refreshDeviceList, which starts a scan, reloads the filtered results into the shared scanResults
 * list, updates the RecyclerView and posts timeRunnable again one second later. The loop continues
 * until onDestroy removes the pending runnable. Tapping a row passes its position to
 * bindSelectedDevice, which strips the prefix from the SSID and opens the bind flow.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.app.adapter.ApDeviceAdapterEx;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApSearchDeviceListActivity extends BaseActivity {

    public static final String TAG = "ApBindHistroyDeviceListActivity";
    public ApDeviceAdapterEx adapter;
    /**
     * Adapter and refresh share this one list instance; refreshDeviceList clears and refills it in
     * place so the adapter always reads current data.
     */
    public List<ScanResult> scanResults = new ArrayList<>();

    public RecyclerView recyclerView;
    Handler handler = new Handler();
    /**
     * Each run calls refreshDeviceList, which re-posts this runnable, so one post keeps the
     * refresh loop alive.
     */
    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            refreshDeviceList();
        }
    };

    /**
     * Uses the configured prefix, which ends with an underscore, so only camera access points are
     * kept.
     */
    public static List<ScanResult> getIPCWifiList(Context context, boolean sort) {
        String apPrefix = ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine();
        return getWifiList(context, apPrefix, sort);
    }

    /**
     * Filters deduplicated scan results by SSID prefix. For example, with prefix "AB_", the SSIDs
     * "AB_1", "Home" and "" keep only "AB_1".
     */
    public static List<ScanResult> getWifiList(Context context, String prefix, boolean sort) {
        List<ScanResult> wifiList = new ArrayList<>();
        List<ScanResult> wifiScanResults = TGWifiUtil.noSameName(TGWifiUtil.getWifiScanResult(context));
        for (ScanResult result : wifiScanResults) {
            TGLog.d("result.SSID = " + result.SSID);
            if (!StringUtils.isEmpty(prefix)) {
                if (!TextUtils.isEmpty(result.SSID) && result.SSID.startsWith(prefix)) {
                    if (!wifiList.contains(result)) {
                        wifiList.add(result);
                    }
                }
            } else {
                // With no prefix, every result with a non-empty SSID is kept.
                if (!TextUtils.isEmpty(result.SSID)) {
                    if (!wifiList.contains(result)) {
                        wifiList.add(result);
                    }
                }
            }
        }
        if (sort) {
            // Orders by String.compareTo, which compares character by character and is
            // case-sensitive, so "AB_10" sorts before "AB_2".
            Collections.sort(wifiList, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult o1, ScanResult o2) {
                    return o1.SSID.compareTo(o2.SSID);
                }
            });
        }

        return wifiList;
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Results come from the platform's last scan, so a scan started here may only show up on a
     * later pass.
     */
    private void refreshDeviceList() {

        WiFiScanManager.scanner().startScan(this);
        List<ScanResult> scanResultList = getIPCWifiList(getApplicationContext(), false);
        scanResults.clear();
        scanResults.addAll(scanResultList);
        // An empty list hides the view, so the adapter is only notified when there is something to
        // show.
        recyclerView.setVisibility(scanResults.size() == 0 ? View.GONE : View.VISIBLE);
        TGLog.d("size = " + scanResults.size());
        if (scanResults.size() > 0) {
            adapter.notifyDataSetChanged();
        }

        scheduleRefresh();
    }

    public static void runRefreshTask(ApSearchDeviceListActivity activity) {
        activity.refreshDeviceList();
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.txt_nearby_device);
        findViewById(com.tg.app.R.id.tv_scan_no_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                DeviceSettingsInfo device = new DeviceSettingsInfo();
                device.deviceID = 0;
                intent.putExtra("settings_ext_device_info", device);
                UriUtil.openServePlayImpl(ApSearchDeviceListActivity.this, intent, "#/pages/help/device-not-found", "", 0);
            }
        });

        ImageView view = findViewById(com.tg.app.R.id.iv_auto_track);
        Glide.with(this)
                .asGif()
                .load(com.tg.app.R.mipmap.lark)
                .into(view);

        recyclerView = (RecyclerView) findViewById(com.tg.app.R.id.device_add_ap_camera_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reports a tapped row's position, and bindSelectedDevice resolves it against
        // scanResults.
        adapter = new ApDeviceAdapterEx(scanResults, this::bindSelectedDevice);
        recyclerView.setAdapter(adapter);

        setClickBack(this::onBackClicked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled result for request code 9428 also closes this screen.
        if (requestCode == 9428) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.fragment_ap_device_search_list);
        hideActionBar();
        initView();
        // The list needs location permission to read scan results, so without it the user is sent
        // to the permission guide.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationGrantGuideActivity.launch(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the refresh loop. Otherwise it would keep posting
        // against a destroyed activity.
        handler.removeCallbacks(timeRunnable);
        timeRunnable = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        WiFiScanManager.scanner().checkWifiEnableAndStartScan(
                ActivityHelper.getActivityContext(this),
                this::openWifiSettings, this::openGpsSettings);
        // Refreshes right away, which also restarts the one-second loop.
        refreshDeviceList();
    }

    public final void openGpsSettings() {
        DialogUtil.openGpsService(this);
    }

    public final void openWifiSettings() {
        DialogUtil.openWifi(this);
    }

    public final void bindSelectedDevice(int position) {
        // Guards against a position that is stale after the list was refilled.
        if (scanResults.size() > position) {
            ScanResult result = this.scanResults.get(position);
            String ssid = result.SSID;
            if (!StringUtils.isEmpty(ssid)) {
                String prefix = ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine();
                if (ssid.startsWith(prefix)) {
                    // Strips the prefix before binding. With a prefix "AB_", the SSID "AB_123"
                    // becomes "123". Only the leading occurrence is removed.
                    ssid = ssid.substring(prefix.length());
                }
            }
            ActivityHelper.goToBindActivity(this, ssid, "device_from_histroy");
        }
    }

    public final void scheduleRefresh() {
        // Keep a single pending refresh
        handler.removeCallbacks(timeRunnable);
        handler.postDelayed(timeRunnable, 1000);
    }
}
