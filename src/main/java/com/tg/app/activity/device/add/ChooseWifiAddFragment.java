/*
 * Collects a Wi-Fi name and password and hands them to an OnAddDeviceListener to generate a QR
 * code. On every resume the SSID field is cleared. On Android O and later, the fragment then
 * checks location permission: if it is missing it shows a settings dialog and stops; if granted it
 * fills the SSID from the connected network and plays a prompt sound one second later. Below O it
 * only fills the SSID. Text watchers on both fields and the connected network's enctype decide
 * whether Next is enabled. A new sound player is made on each O+ resume and destroyed, with any
 * pending download, on pause.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.base.BaseFragment;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.WifiAp;
import com.tg.app.R;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.SoundPlayerManager;

public class ChooseWifiAddFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ChooseWifiAddFragment";

    public EditText ssidEdit;
    public EditText passwordEdit;
    public Button nextButton;
    public CheckBox showPasswordBox;
    public ImageButton cleanPwdButton;
    public OnAddDeviceListener listener;
    public WifiAp currentWifi;
    public SoundPlayerManager soundPlayer;
    /**
     * Main-thread handler that delays the sound download. releaseSoundPlayer clears it so a queued
     * download never runs after the fragment pauses.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_wifi_add, container, false);
        mActivity = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        ssidEdit = view.findViewById(R.id.wifi_name);
        view.findViewById(R.id.wifi_ls).setOnClickListener(this);
        passwordEdit = view.findViewById(R.id.wifi_password);
        nextButton = view.findViewById(R.id.next_step);
        nextButton.setOnClickListener(this);
        cleanPwdButton = view.findViewById(R.id.cleanpwd);
        cleanPwdButton.setOnClickListener(this);
        showPasswordBox = view.findViewById(R.id.seapwd);
        // Checked shows the password as plain text and unchecked masks it. The caret then moves to
        // the trimmed length, so "abc  " places it at 3.
        showPasswordBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            int length = passwordEdit.getText().toString().trim().length();
            if (length > 0) {
                passwordEdit.setSelection(length);
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty password shows the clear and show-password controls and enables Next
                // even if the SSID is empty. An empty password hides them and disables Next only
                // when enctype is 1; otherwise Next keeps its previous state.
                if (editable.length() > 0) {
                    cleanPwdButton.setVisibility(View.VISIBLE);
                    showPasswordBox.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(true);
                    return;
                }
                cleanPwdButton.setVisibility(View.GONE);
                showPasswordBox.setVisibility(View.GONE);
                if (currentWifi != null && currentWifi.enctype == 1) {
                    nextButton.setEnabled(false);
                }
            }
        });
        ssidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled exactly when the SSID is non-empty. Whichever watcher fires last
                // decides the state, so the empty-SSID guard in onClick is still needed.
                nextButton.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Frees the player and drops a queued download so no sound is fetched while the fragment
        // is not visible.
        releaseSoundPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the field makes fillCurrentWifi's empty check pass, so each resume re-reads the
        // connected network. This includes returning from the system Wi-Fi picker. If permission
        // is missing, the field stays empty and the SSID watcher keeps Next disabled.
        ssidEdit.setText("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PermissionUtil permissionUtil = new PermissionUtil(getActivity());
            boolean fineLocation = permissionUtil.check(Manifest.permission.ACCESS_FINE_LOCATION);
            // Coarse location is only queried once fine location is granted. A missing fine
            // permission already leads to the dialog.
            boolean coarseLocation = fineLocation && permissionUtil.check(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (!fineLocation || !coarseLocation) {
                permissionUtil.showDialog(
                        getResources().getString(com.welveto.custom.R.string.permission_settings_title),
                        getResources().getString(com.welveto.custom.R.string.permission_settings_location)
                );
                return;
            }

            fillCurrentWifi();

            // The prompt sound only plays on this O+ branch.
            playSound(DeviceAddSoundConstants.WifiChoose(getActivity()));

        } else {
            fillCurrentWifi();
        }
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if the fragment is detached or no player was created.
     */
    public final void downloadSound(String soundUrl) {
        if (getActivity() == null || soundPlayer == null) {
            return;
        }

        soundPlayer.download(soundUrl, true);
    }

    /**
     * Leaves a non-empty SSID field untouched. When the connected network has enctype 1, Next
     * stays disabled until a password is typed.
     */
    public final void fillCurrentWifi() {
        if (!TextUtils.isEmpty(ssidEdit.getText())) {
            return;
        }

        currentWifi = NetworkUtil.getConnectWifiSSID(requireContext());
        ssidEdit.setText(currentWifi.ssid);
        nextButton.setEnabled(currentWifi.enctype != 1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.wifi_ls) {
            openWifiPicker();
        } else if (id == R.id.next_step) {
            String ssid = ssidEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // An empty SSID is ignored, but an empty password is passed on as is. The third
            // argument is always null here.
            if (ssid.isEmpty()) {
                return;
            }
            if (listener != null) {
                listener.onGenerateQRCode(ssid, password, null);
            }
        } else if (id == R.id.cleanpwd) {
            passwordEdit.setText("");
        }
    }

    public final void openWifiPicker() {
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(intent);
    }

    /**
     * Any earlier player is destroyed before a new one is made, so repeated resumes never leave
     * several alive. The one-second delay defers the download through the shared handler.
     */
    private void playSound(String soundUrl) {
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }

        if (getActivity() == null) {
            return;
        }

        soundPlayer = SoundPlayerManager.create(getActivity());
        handler.postDelayed(() -> downloadSound(soundUrl), 1000);
    }

    private void releaseSoundPlayer() {
        handler.removeCallbacksAndMessages(null);

        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }
}
