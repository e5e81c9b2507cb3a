/*
 * Lists nearby Bluetooth devices whose names start with AICAM and passes the chosen one to
 * BluetoothDeviceSetWifiActivity. On resume it checks location services and the fine-location
 * permission, registers a Bluetooth state listener and, when Bluetooth is on, calls
 * tryStartSearch. That method gets the Bluetooth permissions before search runs a library search
 * made of LE and classic phases. If the search ends with nothing found, a plain LE scan runs for
 * 10 s; both paths add to the shared searchResults list shown by the adapter. A 30 s timeout shows
 * a not-found panel whose button retries, and a single result left alone for 5 s, or a tapped row,
 * opens the Wi-Fi setup screen.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.inuker.bluetooth.library.ClientManager;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.app.R;
import com.tg.app.adapter.BluetoothDeviceAdapter;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;

import java.util.ArrayList;

/**
 * Clicks are wired through separate listeners in initView; the onClick this class declares does
 * nothing.
 */
public class SelectBluetoothDeviceActivity extends BaseActivity
        implements View.OnClickListener {

    public static final String TAG = "SelectBluetoothDeviceActivity";
    /**
     * Delay in milliseconds after each search call before onSearchTimeout may show the not-found
     * panel.
     */
    public static final int SEARCH_TIMEOUT_MS = 30000;

    /**
     * Shared by both scan paths and handed to the adapter, so each add or clear is followed by
     * notifyDataSetChanged; its order is the row order onDeviceItemClick indexes into.
     */
    public final ArrayList<SearchResult> searchResults = new ArrayList<>();

    public BluetoothDeviceAdapter deviceAdapter;
    public TextView statusText;
    public ImageView searchIcon;
    public Button tipsButton;

    /**
     * Set by openSetWifi, so any stopIfSingleResult still queued from an earlier find returns
     * without opening setup a second time.
     */
    public boolean autoConnected = false;
    /**
     * Nothing here resets it once true, so later tryStartSearch calls go straight to search.
     */
    public boolean permissionGranted = false;
    /**
     * Set when a permission request is refused and passed negated to requestBluetoothPermissions;
     * the retry button clears it.
     */
    public boolean permissionRefused = false;

    /**
     * A turn-on event shows the search icon and starts a search, while a turn-off event brings
     * back the open-Bluetooth panel.
     */
    public final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean open) {
            searchIcon.setVisibility(open ? View.VISIBLE : View.GONE);
            findViewById(R.id.ll_open_bluetooth).setVisibility(open ? View.GONE : View.VISIBLE);
            TGLog.d(TAG, "MainActivity.openOrClosed = " + open);
            if (open) {
                tryStartSearch();
            }
        }
    };

    public final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            TGLog.d(TAG, "MainActivity.onSearchStarted");
            // A new search drops results from any earlier search or LE scan, so the list shows
            // only what this run finds.
            searchResults.clear();
            deviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            TGLog.d(TAG, "onDeviceFounded = " + device + ", ap_prefix = " + "AICAM");
            if (device != null) {
                TGLog.d(TAG, "onDeviceFounded name = " + device.getName() +
                        ", address = " + device.getAddress() + "， mDevices.size = " + searchResults.size());
                // Only AICAM names are kept, and the contains check relies on SearchResult
                // equality to skip repeat reports of the same device.
                if (device.getName().startsWith("AICAM")) {
                    if (!searchResults.contains(device)) {
                        searchResults.add(device);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }

            // Runs on every report once the list is non-empty, even for filtered devices; each
            // call queues another 5 s check, and only a check that sees exactly one result acts.
            if (searchResults.size() > 0) {
                TGThreadPool.executeOnUiThread(this::hideSearchIcon);
                TGThreadPool.executeOnUiThreadDelayed(this::stopIfSingleResult, 5000L);
            }
        }

        @Override
        public void onSearchStopped() {
            TGLog.d(TAG, "MainActivity.onSearchStopped");
            // Falls back to a plain LE scan only when the library search found nothing.
            if (searchResults.size() == 0) {
                startLeScanWithTimeout();
            }
        }

        @Override
        public void onSearchCanceled() {
            TGLog.d(TAG, "MainActivity.onSearchCanceled");
            if (searchResults.size() == 0) {
                startLeScanWithTimeout();
            }
        }

        public final void hideSearchIcon() {
            searchIcon.setVisibility(View.GONE);
        }

        public final void stopIfSingleResult() {
            // Returns when there are zero or several results, when openSetWifi already ran, or
            // when the activity is gone. Example: one AICAM device found at t=0 opens setup at t=5
            // s unless a second one shows up first.
            if (searchResults.size() != 1 || autoConnected || AppUtil.isActivityFinishingOrDestroyed(SelectBluetoothDeviceActivity.this)) {
                return;
            }
            SelectBluetoothDeviceActivity.this.openSetWifi(searchResults.get(0));
        }
    };

    /**
     * Used by the fallback LE scan; it wraps each match in a SearchResult itself and skips
     * duplicates through isListed.
     */
    public final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                TGLog.d(TAG, "onLeScan name = " + device.getName() +
                        ", address = " + device.getAddress() + "， mDevices.size = " + searchResults.size());
                // Empty names are rejected before the prefix test.
                if (!StringUtils.isEmpty(device.getName()) && device.getName().startsWith("AICAM")) {
                    // skip when it repeats any device already listed
                    if (!isListed(device)) {
                        SearchResult sdk_device = new SearchResult(device, rssi, scanRecord);
                        searchResults.add(sdk_device);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }

            if (!searchResults.isEmpty()) {
                TGThreadPool.executeOnUiThread(this::hideSearchIcon);
                TGThreadPool.executeOnUiThreadDelayed(this::stopIfSingleResult, 5000L);
            }
        }

        public final void hideSearchIcon() {
            searchIcon.setVisibility(View.GONE);
        }

        public final void stopIfSingleResult() {
            if (searchResults.size() != 1 || autoConnected || AppUtil.isActivityFinishingOrDestroyed(SelectBluetoothDeviceActivity.this)) {
                return;
            }
            SelectBluetoothDeviceActivity.this.openSetWifi(searchResults.get(0));
        }
    };

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Incremented by each search call; a pending timeout compares its captured value with this to
     * tell whether a newer search has replaced it.
     */
    private int searchGeneration = 0;

    /**
     * A device counts as listed when both its name and its address match an entry, ignoring case.
     */
    private boolean isListed(BluetoothDevice device) {
        for (SearchResult result : searchResults) {
            if (StringUtils.equalsIgnoreCase(result.getName(), device.getName()) &&
                    StringUtils.equalsIgnoreCase(device.getAddress(), result.getAddress())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initView() {
        ListView listView = findViewById(R.id.device_add_ap_camera_list);
        searchIcon = findViewById(R.id.icon_device_ap_add_search);
        statusText = findViewById(R.id.cb_message_filter_device_all);
        tipsButton = findViewById(R.id.hear_tips_button);

        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);
        // Sets the panel and icon as the state listener would, so the screen is right before any
        // state change arrives.
        boolean bluetoothOpened = ClientManager.getClient().isBluetoothOpened();
        searchIcon.setVisibility(bluetoothOpened ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_open_bluetooth).setVisibility(bluetoothOpened ? View.GONE : View.VISIBLE);

        tipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text picks the action: while it reads startup_bluetooth a tap turns
                // Bluetooth on and the state listener starts the search; after showDeviceNotFound
                // changes the text, a tap hides the panel and retries.
                if (StringUtils.equalsIgnoreCase(tipsButton.getText().toString(), ResourcesUtil.getString(com.welveto.custom.R.string.startup_bluetooth))) {
                    ClientManager.getClient().openBluetooth();
                } else {
                    findViewById(R.id.ll_open_bluetooth).setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    // The user's own tap may ask for refused permissions again.
                    permissionRefused = false;
                    tryStartSearch();
                }

            }
        });

        // The adapter is given the shared searchResults list, and the scan callbacks call
        // notifyDataSetChanged on it after each change.
        deviceAdapter = new BluetoothDeviceAdapter(searchResults, this);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onDeviceItemClick(parent, view, position, id));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TGLog.d(TAG, "requestCode == " + requestCode + ", resultCode " + resultCode);
        // Result code 0, the value of RESULT_CANCELED, closes this screen, and RESULT_OK retries
        // the search.
        if (requestCode == 9428) {
            if (resultCode == 0) {
                finish();
            } else if (resultCode == RESULT_OK) {
                tryStartSearch();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and initView needs the layout in
        // place because every lookup in it is by view id.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_bluetooth);
        hideActionBar();
        TGLog.d(TAG, "onCreate initView");
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the library search and removes the listener registered in onResume; the fallback
        // LE scan is ended by its 10 s timer, onSearchTimeout or openSetWifi.
        ClientManager.getClient().stopSearch();
        ClientManager.getClient().unregisterBluetoothStateListener(bluetoothStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the library search stops here; onResume starts a new one if its checks pass.
        ClientManager.getClient().stopSearch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TGLog.d(TAG, "onRequestPermissionsResult");
        // 999 is the code passed in requestBluetoothPermissions. The flag is set and search runs
        // only when every permission is granted; a refusal shows the retry panel, and tryStartSearch
        // then only checks them again on resume (the user may allow them in the settings), without
        // asking each time; the retry button asks again.
        if (requestCode == 999) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                TGLog.d(TAG, "授权成功");
                this.permissionGranted = true;
                this.search();
            } else {
                this.permissionRefused = true;
                showDeviceNotFound();
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        TGLog.d(TAG, "没有授权：" + res);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.d(TAG, "onResume");
        // Location services must be on first; otherwise the GPS dialog is shown and neither the
        // search nor the state listener is set up.
        if (WiFiScanManager.scanner().isLocationEnabled(this)) {
            boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean bluetoothOpened = ClientManager.getClient().isBluetoothOpened();
            // Always true and only logged.
            boolean version = true;
            TGLog.d(TAG, "isLocationGranted  = " + granted + ", version = " + version);
            if (!granted) {
                // Without fine location the guide screen opens and no search starts; coming back
                // runs onResume and these checks again.
                LocationGrantGuideActivity.launch(this);
            } else {
                TGLog.d(TAG, "isBluetoothOpened  = " + bluetoothOpened);
                if (bluetoothOpened) {
                    tryStartSearch();
                }
            }
            // Registered on each resume where location is on, even when the permission is missing.
            ClientManager.getClient().registerBluetoothStateListener(bluetoothStateListener);
        } else {
            DialogUtil.openGpsService(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * tryStartSearch treats a true return as all three permissions granted; 999 must match the
     * code checked in onRequestPermissionsResult.
     */
    public final boolean requestBluetoothPermissions() {
        String[] permissions = {
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT
        };
        PermissionUtil permissionUtil = new PermissionUtil(this);
        return permissionUtil.checkPermissions(this, 999, null, !permissionRefused, permissions);
    }

    /**
     * Shared entry for resume, the state listener, the retry button and activity results; it runs
     * search only with permissions, and shows the not-found panel after a refusal.
     */
    public final void tryStartSearch() {
        if (permissionGranted) {
            search();
            return;
        }
        boolean granted = requestBluetoothPermissions();
        if (granted) {
            permissionGranted = true;
            TGLog.d(TAG, "startSearch -- yes");
            search();
        } else {
            TGLog.d(TAG, "startSearch no");
            if (permissionRefused) {
                showDeviceNotFound();
            }
        }
    }

    private void search() {
        TGLog.d(TAG, "startSearch -- search");
        // Three phases run in order, LE for 3 s, classic for 5 s, then LE for 2 s, about 10 s in
        // all, well inside the 30 s timeout.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000)
                .build();
        ClientManager.getClient().search(request, searchResponse);
        // Each call posts its own 30 s check; only the latest one acts, and only if nothing has
        // been found by then.
        final int generation = ++searchGeneration;
        TGThreadPool.executeOnUiThreadDelayed(() -> {
            if (generation == searchGeneration) {
                onSearchTimeout();
            }
        }, SEARCH_TIMEOUT_MS);
    }

    public final void onDeviceItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check ignores a position that no longer fits the list.
        if (!searchResults.isEmpty() && position >= 0 && position < searchResults.size()) {
            SearchResult device = searchResults.get(position);
            TGLog.d(TAG, "getName:" + device.getName() + ", getAddress:" + device.getAddress());
            openSetWifi(device);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    public final void startLeScanWithTimeout() {
        // The stop is queued before the scan starts, so the scan ends after 10 s whatever it
        // finds; start and stop pass the same callback object, which stopLeScan needs to match the
        // scan.
        TGThreadPool.executeDelay(this::stopLeScan2, 10000L);
        startLeScan2();
    }

    public final void startLeScan2() {
        TGLog.d(TAG, "startLeScan");
        // "bluetooth" is the value of Context.BLUETOOTH_SERVICE.
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService("bluetooth")).getAdapter();
        adapter.startLeScan(leScanCallback);
    }

    public final void stopLeScan2() {
        TGLog.d(TAG, "stopLeScan");
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService("bluetooth")).getAdapter();
        adapter.stopLeScan(leScanCallback);
    }

    public final void openSetWifi(SearchResult device) {
        autoConnected = true;
        // Both scan paths stop before leaving, so no further results reach a finishing screen.
        stopScanning();
        // 将蓝牙设备信息传递给下一个页面
        String UUID = String.format("and_%s", StringUtils.getRandomStr(5));
        TGLog.d(TAG, "goToBluetoothDeviceSetWifiActivity isAutoConnected = " + autoConnected + "， mUUID = " + UUID);
        String deviceName = device.getName();
        // Cuts the name at its first '&' only when that is past position 0: AICAM12&ab gives
        // AICAM12, while a name with no '&', one starting with '&', or an empty name is passed
        // whole.
        int index = StringUtils.isEmpty(deviceName) ? -1 : deviceName.indexOf('\u0026');
        BluetoothDeviceSetWifiActivity.start(UUID, index > 0 ? deviceName.substring(0, index) : deviceName, device.getAddress());
        finish();
    }

    public final void stopScanning() {
        stopLeScan2();
        ClientManager.getClient().stopSearch();
    }

    public final void onSearchTimeout() {
        // Any result from either scan path means the not-found panel is not shown.
        if (searchResults.size() != 0) {
            return;
        }
        stopScanning();
        showDeviceNotFound();
    }

    /**
     * Also changes the button text away from startup_bluetooth, which makes the next tap retry the
     * search instead of turning Bluetooth on.
     */
    public final void showDeviceNotFound() {
        findViewById(R.id.ll_open_bluetooth).setVisibility(View.VISIBLE);
        statusText.setText(com.welveto.custom.R.string.device_not_found);
        tipsButton.setText(com.welveto.custom.R.string.add_device_research);
        searchIcon.setVisibility(View.GONE);
    }

}
