/*
 * Collects a Wi-Fi name and password and hands them to a listener that generates the pairing QR
 * code. On each resume the name field is cleared and refilled from the currently connected
 * network; on API 26+ this happens only when both location permissions are granted. Text watchers
 * and getWifiSSID switch the Next button on and off from the field contents and the network's
 * enctype. Next sends the name, password and null to the listener only when the name is non-empty,
 * and the list button opens the system Wi-Fi picker.
 */
package com.tg.app.activity.device.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import com.welveto.custom.base.WifiAp;
import com.base.BaseFragment;
import com.tg.app.R;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.appcommon.android.NetworkUtil;
import com.tg.appcommon.android.PermissionUtil;

public class QRCodeAddFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "QRCodeAddFragment";
    /**
     * Holds the last network read by getWifiSSID and is null before that. Its enctype value 1 is
     * the only case in which an empty password disables Next.
     */
    private WifiAp wifiAp;

    private EditText wifiNameEditText;//wifi名字
    private EditText wifiPasswordEditText;//wifi密码
    private ImageButton clearWifiPwdBtn;//清除密码
    private CheckBox showPwdCheck;//查看密码

    private Button nextStep;//下一步

    private OnAddDeviceListener listener;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_add,
                container, false);
        mActivity = getActivity();
        initView(view);
        return view;
    }

    private void initView(View root) {
        wifiNameEditText = root.findViewById(R.id.wifi_name);

        root.findViewById(R.id.wifi_ls).setOnClickListener(this);

        wifiPasswordEditText = root.findViewById(R.id.wifi_password);

        nextStep = root.findViewById(R.id.next_step);
        nextStep.setOnClickListener(this);

        clearWifiPwdBtn = root.findViewById(R.id.cleanpwd);
        clearWifiPwdBtn.setOnClickListener(this);

        showPwdCheck = root.findViewById(R.id.seapwd);
        showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    //密码可见。
                    wifiPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //密码不可见。
                    wifiPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //光标停留在最后
                int pos = wifiPasswordEditText.getText().toString().trim().length();
                if (pos > 0) {
                    wifiPasswordEditText.setSelection(pos);
                }
            }
        });
        wifiPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty password enables Next even when the name is empty. onClick still
                // requires a name before calling the listener.
                if (s.length() > 0) {
                    clearWifiPwdBtn.setVisibility(View.VISIBLE);
                    showPwdCheck.setVisibility(View.VISIBLE);
                    nextStep.setEnabled(true);
                } else {
                    clearWifiPwdBtn.setVisibility(View.GONE);
                    showPwdCheck.setVisibility(View.GONE);
                    // For any enctype other than 1, clearing the password leaves Next in whatever
                    // state it already had.
                    if (wifiAp!=null&&1 == wifiAp.enctype) {
                        nextStep.setEnabled(false);
                    }
                }
            }
        });

        wifiNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher looks only at the name, and Next follows whichever watcher fired
                // last. Typing a name therefore enables Next even for enctype 1 with an empty
                // password.
                if (s.length() > 0) {
                    nextStep.setEnabled(true);
                } else {
                    nextStep.setEnabled(false);
                }
            }
        });
    }

    public void setListener(OnAddDeviceListener l) {
        this.listener = l;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the name is what lets getWifiSSID fetch again, since it only fetches when the
        // name is empty. This setText also fires the name watcher, which disables Next. The
        // password field keeps its text.
        wifiNameEditText.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//针对Android8.0+ API>25
            PermissionUtil mPermission = new PermissionUtil(getActivity());
            if (!mPermission.check("android.permission.ACCESS_FINE_LOCATION") ||
                    !mPermission.check("android.permission.ACCESS_COARSE_LOCATION")) {
                // When a location permission is missing, a settings dialog is shown and the SSID
                // is not read, so the name stays empty and Next stays disabled.
                mPermission.showDialog(getResources().getString(R.string.permission_settings_title), getResources().getString(R.string.permission_settings_location));
            } else {
                getWifiSSID();
            }
        } else {
            getWifiSSID();
        }
    }

    private void getWifiSSID() {
        //wifi名字为空才获取
        if (TextUtils.isEmpty(wifiNameEditText.getText())) {
            // setText below fires the name watcher first. The explicit setEnabled calls that
            // follow then override the state it set.
            wifiAp = NetworkUtil.getConnectWifiSSID(getContext());
            wifiNameEditText.setText(wifiAp.ssid);
            // Example: with enctype 1 and an empty password, Next ends disabled. With any other
            // enctype, or when a password is already typed, Next ends enabled.
            if (1 == wifiAp.enctype && TextUtils.isEmpty(wifiPasswordEditText.getText())) {
                nextStep.setEnabled(false);
            } else {
                nextStep.setEnabled(true);
            }
        }
    }

    private void getWifi() {
        Intent intent = new Intent();
        // After the system picker closes, onResume runs again and refills the name from the newly
        // connected network.
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_step) {
                String wifi_ssid = wifiNameEditText.getText().toString();
                String wifi_pwd = wifiPasswordEditText.getText().toString();
                // An empty password is allowed here, and the third argument is always null.
                if (wifi_ssid.length() > 0) {
                    if (listener != null) {
                        listener.onGenerateQRCode(wifi_ssid, wifi_pwd, null);
                    }
                }
        } else if (id == R.id.cleanpwd) {
                wifiPasswordEditText.setText("");
        } else if (id == R.id.wifi_ls) {
                getWifi();
        }
    }
}
