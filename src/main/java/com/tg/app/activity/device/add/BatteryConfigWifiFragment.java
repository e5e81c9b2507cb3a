/*
 * Collects the Wi-Fi name and password the camera should join, and prefills the name from the
 * phone's current connection when location permission allows it. On every resume the name field is
 * cleared and refilled. The change link opens the system network picker. Next passes the trimmed
 * name and password to the QR code screen, which replaces this one in the same container.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.WifiAp;
import com.tg.app.R;
import com.tg.appcommon.android.PermissionUtil;

public class BatteryConfigWifiFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "BatteryConfigWifiFragment";
    public EditText passwordEdit;
    public EditText ssidEdit;
    public WifiAp wifiAp;
    public Button nextButton;

    private void openWifiSettings() {
        Intent intent = new Intent();
        // The system action for choosing a Wi-Fi network; after the user returns, onResume picks
        // up the new connection.
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(intent);
    }

    private void fillConnectedSsid() {
        // The field is only filled when empty, which keeps typed text. onResume clears the field
        // just before calling this method, so on resume the field is always refilled.
        if (TextUtils.isEmpty(ssidEdit.getText())) {
            wifiAp = NetworkUtil.getConnectWifiSSID(getContext());
            ssidEdit.setText(wifiAp.ssid);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_battery_config_wifi_changed) {
            openWifiSettings();
        } else if (id == R.id.btn_battery_add_next) {
            String ssid = ssidEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            // A name that is blank after trimming makes Next do nothing; an empty password is
            // allowed.
            if (ssid.length() > 0) {
                BatteryQRCodeFragment batteryQRCodeFragment = new BatteryQRCodeFragment(ssid, password);

                // commitAllowingStateLoss lets the swap happen even after the activity has saved
                // its state.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fl_lan_add_container, batteryQRCodeFragment, "BatteryQRCodeFragment")
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_config_wifi, container, false);
        ssidEdit = view.findViewById(R.id.edt_battery_config_wifi_ssid);
        passwordEdit = view.findViewById(R.id.edt_battery_config_wifi_password);
        nextButton = view.findViewById(R.id.btn_battery_add_next);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.tv_battery_config_wifi_changed).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first means that coming back from the network picker shows the network joined
        // there, not the old name.
        ssidEdit.setText("");
        // On Android O and later the SSID is read only when both fine and coarse location are
        // granted. Otherwise a dialog points the user to the settings and the field stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PermissionUtil deviceUtil = new PermissionUtil(getActivity());
            String accessFineLocation = Manifest.permission.ACCESS_FINE_LOCATION;
            String accessCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION;
            if (deviceUtil.check(accessFineLocation) && deviceUtil.check(accessCoarseLocation)) {
                fillConnectedSsid();
            } else {
                deviceUtil.showDialog(getResources().getString(com.welveto.custom.R.string.permission_settings_title),
                        getResources().getString(com.welveto.custom.R.string.permission_settings_location));
            }
        } else {
            fillConnectedSsid();
        }
    }
}
