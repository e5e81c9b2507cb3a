/*
 * Drives the search step of adding a device. It polls Wi-Fi scans, lists access points whose SSID
 * starts with the configured AP prefix (or the car prefix in the 4G car flow), and reports the
 * chosen device ID to an OnAddDeviceListener. onResume registers a Wi-Fi receiver and posts
 * MSG_SCAN to the handler, which asks for a scan every three seconds. A connect event updates the
 * SSID label and rebuilds the list, which is redrawn after a delayed MSG_UPDATE_LIST. If polling
 * ends with an empty list, a settings dialog appears; returning from system Wi-Fi settings makes
 * the next resume report the joined AP.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.tg.app.R;
import com.tg.app.adapter.ApDeviceAdapter;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.android.WifiBroadcastReceiver;
import com.tg.appcommon.android.WifiBroadcastReceiverHelper;
import com.tg.icam.appcommon.android.StringUtils;
import com.tg.icam.appcommon.android.TGLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddSearchDeviceFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = "AddSearchDeviceFragment";
    /**
     * Registered in onResume and unregistered in onPause, so Wi-Fi callbacks arrive only while the
     * fragment is resumed.
     */
    public WifiBroadcastReceiverHelper wifiReceiverHelper = new WifiBroadcastReceiverHelper();
    public boolean waitingForWifiSettings; // flag which shows, that app is opening wifi settings
    public OnAddDeviceListener listener;
    public TextView selectApText;
    public String defaultSelectText;
    public ImageView wifiImg;
    /**
     * The adapter is constructed with this same list object in onActivityCreated, so
     * updateWifiList clears and refills it in place instead of assigning a new list.
     */
    public List<ScanResult> scanResults = new ArrayList<>();
    public ApDeviceAdapter adapter;
    /**
     * Replaced in onCreate from the arguments; the value "from_ui_4g_car" also lets SSIDs with the
     * car prefix count as device APs.
     */
    public String fromSource = "";
    /**
     * SSID last reported through auto-connect, so repeated resumes on the same AP report it only
     * once.
     */
    public String lastConnectedSsid;
    /**
     * Counts MSG_SCAN rounds; it is reset to 0 only by the settings dialog buttons and the
     * goSelect button.
     */
    public int scanCount;

    /** Used by the framework to recreate the page; the source comes back from the arguments. */
    public AddSearchDeviceFragment() {
    }

    /**
     * Puts the source into the arguments under "from_ui_add_device", so a framework recreation
     * through the empty constructor keeps it; onCreate reads it back.
     */
    public AddSearchDeviceFragment(String fromSource) {
        Bundle args = new Bundle();
        args.putString("from_ui_add_device", fromSource);
        setArguments(args);
    }

    /**
     * Runs on the receiver's connect event: it refreshes the label without reporting a device,
     * then rebuilds the AP list.
     */
    private void wifiConnected() {
        updateConnectedWifi(false);
        updateWifiList();
    }

    private void updateWifiList() {
        Context mContext = getContext();
        if (mContext == null) return;
        List<ScanResult> results = TGWifiUtil.noSameName(TGWifiUtil.getWifiScanResult(mContext));
        scanResults.clear();
        for (ScanResult scanResult : results) {
            // Networks with an empty SSID cannot be a device AP and are skipped.
            if (StringUtils.isEmpty(scanResult.SSID)) continue;
            if (scanResults.contains(scanResult)) continue;
            // Same prefix rule as isApName; the car prefix applies only when fromSource equals
            // "from_ui_4g_car", ignoring case.
            if ((scanResult.SSID.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix())) || (StringUtils.equalsIgnoreCase(fromSource, "from_ui_4g_car") && scanResult.SSID.startsWith(ApScanConfiguration.INSTANCE.apCarNamePrefix()))) {
                TGLog.d("AddSearchDeviceFragment", "getWifiList: " + scanResult.SSID);
                scanResults.add(scanResult);
            }
        }
        // Natural String order, which is case-sensitive: "<prefix>_A1" sorts before "<prefix>_B2".
        Collections.sort(scanResults, Comparator.comparing(o -> o.SSID));
        // The redraw is deferred one second through the handler rather than done here.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, 1000);
    }

    /**
     * Shown once from onActivityCreated; its only button just closes it.
     */
    private void showSearchTipDialog() {
        Context context = getContext();
        if (context == null) return;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_search_device, null);
        TextView textView = view.findViewById(R.id.text_search_deivce_tip);
        if (textView != null) {
            textView.setText(com.welveto.custom.R.string.dialog_search_deivce_tips2);
        }
        Dialog dialog = new Dialog(context, com.module.appcommon.R.style.alert_dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        View btn_ok = view.findViewById(R.id.btn_dialog_search_device);
        btn_ok.setOnClickListener(view1 -> dialog.dismiss());
    }

    private void resetState() {
    }

    private void showSettingsDialog() {
        Context context = getContext();
        if (context == null) return;
        // Drops pending MSG_SCAN and MSG_UPDATE_LIST messages, so polling stops while this dialog
        // is open.
        handler.removeCallbacksAndMessages(null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_search_device_settings, null);
        TextView title_mark = view.findViewById(R.id.tv_device_settings_title_mark);
        ApScanConfiguration apScanConfiguration = ApScanConfiguration.INSTANCE;
        String mark = apScanConfiguration.apNamePrefix() + "_XXXX";
        if (StringUtils.equalsIgnoreCase(fromSource, "from_ui_4g_car")) {
            mark = apScanConfiguration.apCarNamePrefix() + "_XXXX";
        }
        mark = requireContext().getString(com.welveto.custom.R.string.text_select_wifi_xxxx_12);
        title_mark.setText(mark);
        Dialog dialog = new Dialog(context, com.module.appcommon.R.style.alert_dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        View btn_cancel = view.findViewById(R.id.btn_dialog_search_settings_cancel);
        // Cancel closes the dialog and restarts polling from zero, giving another full round of
        // scans.
        btn_cancel.setOnClickListener(view12 -> {
            dialog.dismiss();
            scanCount = 0;
            handler.sendEmptyMessage(MSG_SCAN);
        });

        View btn_settings = view.findViewById(R.id.btn_dialog_search_settings_submit);
        // Sets the flag before leaving, so the onResume that follows the return calls
        // updateConnectedWifi(true); that onResume also posts MSG_SCAN with scanCount already 0.
        btn_settings.setOnClickListener(view1 -> {
            scanCount = 0;
            dialog.dismiss();
            waitingForWifiSettings = true;
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter passes the tapped position to onDeviceClick.
        adapter = new ApDeviceAdapter(scanResults, position -> onDeviceClick(position));
        showSearchTipDialog();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Same path as the settings dialog's submit button.
        if (id == R.id.goSelect) {
            scanCount = 0;
            waitingForWifiSettings = true;
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromSource = getArguments().getString("from_ui_add_device");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_search_device, container, false);
        selectApText = view.findViewById(R.id.selectAp);
        wifiImg = view.findViewById(R.id.wifiImg);
        boolean isChinese = LanguageUtils.isChinese(getActivity());
        wifiImg.setImageResource(isChinese ? R.mipmap.dashcam_cn : R.mipmap.dashcam_en);
        if (selectApText != null) {
            // Saves the layout's initial label so updateConnectedWifi can restore it when the
            // phone is not joined to a device AP.
            defaultSelectText = selectApText.getText().toString();
        }
        view.findViewById(R.id.add_device_research).setOnClickListener(this);
        view.findViewById(R.id.goSelect).setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        wifiReceiverHelper.unregisterReceiver(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        wifiReceiverHelper.registerReceiver(getActivity());
        wifiReceiverHelper.setReceiverListener(
                new WifiBroadcastReceiver.WifiBroadcastReceiverListener() {
                    @Override
                    public void onWifiConnected() {
                        wifiConnected();
                    }

                    @Override
                    public void onWifiListChanged() {
                        // List-change events go only to resetState; the list itself is rebuilt on
                        // connect events.
                        resetState();
                    }

                    @Override
                    public void onUnavailable() {

                    }
                }
        );
        // Posted on every resume without resetting scanCount: if the count has already passed 15,
        // this message goes straight to the empty-list check and can show the settings dialog
        // again.
        handler.sendEmptyMessage(MSG_SCAN);
        // The flag is used once: only the first resume after opening settings tries to report the
        // joined AP.
        if (waitingForWifiSettings) {
            updateConnectedWifi(true);
            waitingForWifiSettings = false;
        }
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the application context, so it works without the fragment being attached; the scan is
     * requested only while Wi-Fi is enabled.
     */
    public final void startWifiScan() {
        WifiManager wm = (WifiManager) TGApplicationBase.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            wm.startScan();
        }
    }

    public final boolean isApName(String ssid) {
        if (StringUtils.isEmpty(ssid)) return false;
        boolean normalAp = ssid.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix());
        boolean carAp = StringUtils.equalsIgnoreCase(fromSource, "from_ui_4g_car") && ssid.startsWith(ApScanConfiguration.INSTANCE.apCarNamePrefix());
        return normalAp || carAp;
    }

    /**
     * Checks the normal prefix first. String.replace removes every "<prefix>_" in the SSID, so
     * "<prefix>_A1B2" becomes "A1B2"; an SSID without either prefix plus underscore is returned
     * unchanged.
     */
    public final String stripApPrefix(String ssid) {
        if (ssid.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix() + "_")) {
            ssid = ssid.replace(ApScanConfiguration.INSTANCE.apNamePrefix() + "_", "");
        } else if (ssid.startsWith(ApScanConfiguration.INSTANCE.apCarNamePrefix() + "_")) {
            ssid = ssid.replace(ApScanConfiguration.INSTANCE.apCarNamePrefix() + "_", "");
        }
        return ssid;
    }

    /**
     * When the phone is on no network, or on a network that is not a device AP, the label falls
     * back to the saved default text. Otherwise the label shows the SSID, and with autoConnect the
     * stripped ID is sent to the listener.
     */
    public final void updateConnectedWifi(boolean autoConnect) {
        Context context = getContext();
        if (context == null) return;
        WifiAp connectWifiSSID = NetworkUtil.getConnectWifiSSID(context);
        if (connectWifiSSID == null || StringUtils.isEmpty(connectWifiSSID.ssid)) {
            if (selectApText != null && !StringUtils.isEmpty(defaultSelectText)) {
                selectApText.setText(defaultSelectText);
            }
            return;
        }
        // Removes double-quote characters, so "\"<prefix>_A1\"" becomes "<prefix>_A1" before the
        // prefix test.
        String ssid = connectWifiSSID.ssid.replace("\"", "");
        if (!isApName(ssid)) {
            if (selectApText != null && !StringUtils.isEmpty(defaultSelectText)) {
                selectApText.setText(defaultSelectText);
            }
            return;
        }
        if (selectApText != null) selectApText.setText(ssid);
        String deviceId = stripApPrefix(ssid);
        // Reports only when all three hold, and records the SSID before calling the listener so a
        // second resume on the same AP is ignored.
        if (autoConnect && listener != null && !TextUtils.equals(lastConnectedSsid, ssid)) {
            lastConnectedSsid = ssid;
            listener.onDeviceConnecting(deviceId, 18);
        }
    }

    /**
     * Positions at or beyond the list size are ignored. This test checks the prefix without the
     * underscore, and then the replace removes "prefix_".
     */
    public final void onDeviceClick(int position) {
        if (scanResults.size() > position) {
            ScanResult scanResult = scanResults.get(position);
            String id = scanResult.SSID;
            if (scanResult.SSID.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix())) {
                id = scanResult.SSID.replace(ApScanConfiguration.INSTANCE.apNamePrefix() + "_", "");
            } else if (scanResult.SSID.startsWith(ApScanConfiguration.INSTANCE.apCarNamePrefix())) {
                id = scanResult.SSID.replace(ApScanConfiguration.INSTANCE.apCarNamePrefix() + "_", "");
            }
            listener.onDeviceConnecting(id, 18);
        }
    }

    private static final int MSG_SCAN = 0;
    public static final int MSG_UPDATE_LIST = 3;

    /**
     * Created without a Looper argument, so messages are handled on the thread that builds the
     * fragment; handleMessage reads and writes the fragment's fields there.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN:
                    // Trace: from scanCount 0, rounds 0 to 14 each scan and post the next message
                    // 3 s later. Round 15 posts nothing more and, if the list is empty, opens the
                    // settings dialog about 45 s after the start.
                    if (scanCount < 15) {
                        startWifiScan();
                        handler.sendEmptyMessageDelayed(MSG_SCAN, 3 * 1000);
                    } else if (scanResults.size() == 0) {
                        showSettingsDialog();
                    }
                    scanCount++;
                    break;
                case MSG_UPDATE_LIST:
                    // Redraws from scanResults, which updateWifiList has just refilled.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
