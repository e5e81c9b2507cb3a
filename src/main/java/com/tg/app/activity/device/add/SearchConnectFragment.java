/*
 * A screen in the device-adding flow that shows search results handed in through the arguments and
 * lets the user act on them. For add types other than 2, onCreate also starts a UDP search that
 * appends new serial numbers for up to 30 seconds. Picking a row fills the SSID field; the send
 * button pushes the SSID, password, user id and a fresh bind token to a connected camera by IO
 * control. A row's add button binds that serial through DeviceBinding. Each outcome is reported to
 * the OnAddDeviceListener set by setListener. The order is fixed: onCreate reads addType before
 * onCreateView picks the list view by it, and onActivityCreated wires the widgets that
 * onCreateView looked up.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.base.UDPDevice;
import com.base.BaseFragment;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.module.add.bind.DeviceBinding;
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.adapter.WifiListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.network.socket.TGUDPSocket;
import com.tg.network.socket.UDPLanSocket;
import com.tg.network.socket.UDPWifiSocket;

import java.util.ArrayList;

public class SearchConnectFragment extends BaseFragment implements View.OnClickListener, WifiListAdapter.OnAddWifiDeviceClickListener {
    public static final String TAG = "SearchConnectFragment";
    private TextView tipsText, searchNumText;
    private ListView deviceListView;
    private LinearLayout wifiLayout;
    private EditText ssidInput, passwordInput;
    private CheckBox showPasswordCheckBox;
    private Button sendButton;
    private ImageView clearImage;

    /**
     * Comes from the arguments. For add type 2 each entry is a JSON-encoded WifiAp; for other
     * types each entry is a plain string, used as an SSID on row click and as a serial on add.
     */
    private ArrayList<String> searchResults;
    private WifiAp selectedAp;
    private WifiListAdapter wifiAdapter;
    private OnAddDeviceListener listener;
    private Camera camera;
    private TGUDPSocket udpSocket;
    private int addType;
    /**
     * Regenerated on every send, so it always belongs to the most recent sendIoCtrl call; onClick
     * reads it right afterwards.
     */
    private String bindToken;
    private static final int MSG_STOP_SEARCH = 1;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that created the
     * fragment. UDP results are posted here so the list and its views are changed on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_SEARCH:
                    if (udpSocket != null) {
                        udpSocket.stopUDPSocket();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage still run after this callback.
            return false;
        }
    });

    public static SearchConnectFragment newInstance(Bundle args) {
        SearchConnectFragment fragment = new SearchConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Types 2 and 4 keep the Wi-Fi entry form and show the AP tip; any other type hides the
        // form.
        if (addType == 2 || addType == 4) {
            tipsText.setText(R.string.search_connect_tips_ap);
        } else {
            tipsText.setText(R.string.search_connect_tips_lan);
            wifiLayout.setVisibility(View.GONE);
        }

        wifiAdapter = new WifiListAdapter(searchResults, getContext(), this, addType);
        deviceListView.setAdapter(wifiAdapter);
        deviceListView.setOnItemClickListener((adapterView, view, i, l) -> onWifiItemClick(adapterView, view, i, l));

        // 代码设置password EditText的密文与明文切换
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示密码
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //隐藏密码
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // length of the trimmed text, skipped when that length is 0.
                int len = passwordInput.getText().toString().trim().length();
                if (len > 0) {
                    passwordInput.setSelection(len);
                }
            }
        });


        deviceListView.setVisibility(View.VISIBLE);

        // 密码输入框输入实时提示
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty password: only type 2 changes the button. With a selected AP whose enctype
                // is not 1 it is disabled; with enctype 1 or no selection it is enabled. For other
                // types the button keeps its state. Any non-empty password enables it.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearImage.setVisibility(View.GONE);
                    if (addType == 2) {
                        if (null != selectedAp) {
                            if (selectedAp.enctype != 1) {
                                sendButton.setEnabled(false);
                            } else {
                                sendButton.setEnabled(true);
                            }
                        } else {
                            sendButton.setEnabled(true);
                        }
                    }

                } else {
                    sendButton.setEnabled(true);
                    clearImage.setVisibility(View.VISIBLE);
                }

            }
        });

        //SSID
        ssidInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Clearing the SSID only disables sending; typing one back does not re-enable it,
                // which is left to the password watcher or a row click.
                if (TextUtils.isEmpty(editable.toString())) {
                    sendButton.setEnabled(false);
                }
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        sendButton.setOnClickListener(this);
        // This runs after the tips choice above. For example, type 4 first gets the AP tip text,
        // then lands in the else branch, so the tip is hidden and the device count is shown
        // instead.
        if (addType == 2) {
            searchNumText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.GONE);
            searchNumText.setText(String.format(getString(R.string.search_wifi_device_num), searchResults.size()));
        }

    }

    /**
     * For type 2 the row is parsed into selectedAp, and the button is enabled only when its
     * enctype is 1. Other types take the row text as the SSID and always enable sending.
     */
    private void onWifiItemClick(AdapterView<?> parent, View view, int position, long id) {
        String ssid;
        if (addType == 2) {
            // Parsing the stored JSON string again on each click means selectedAp is always the
            // latest row tapped. The password watcher also reads it.
            selectedAp = JSON.parseObject(searchResults.get(position), WifiAp.class);
            ssid = selectedAp.ssid;
            TGLog.i(TAG, "OnItemClickListener: " + searchResults.get(position));
            if (null != selectedAp ) {
                if (selectedAp.enctype != 1) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            } else {
                sendButton.setEnabled(true);
            }
        } else {
            ssid = searchResults.get(position);
            sendButton.setEnabled(true);
        }
        ssidInput.setText(ssid);
    }

    @Override
    public void onAddDeviceClick(int pos) {
        // LAN&WIFI
        String uid = searchResults.get(pos);
        // The row position indexes searchResults directly, so the adapter must show that list in
        // the same order.
        bindDevice(uid);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Runs before onCreateView, so addType is already set when the layout picks its list
            // view.
            searchResults = getArguments().getStringArrayList("ext_lan_search_result");
            addType = getArguments().getInt("ext_add_device_type", 0);
            // Type 2 works only from the passed-in results. Type 3 searches over the LAN socket,
            // and every other type uses the Wi-Fi UDP socket.
            if (addType != 2) {
                if (addType == 3) {
                    udpSocket = new UDPLanSocket(getContext());
                } else {
                    udpSocket = new UDPWifiSocket(getContext());
                }
                udpSocket.setOnReceiveUDPSocketListener(new TGUDPSocket.OnReceiveUDPSocketListener() {
                    @Override
                    public void onReceive(UDPDevice node) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 过滤连接过设备
                                if (!searchResults.contains(node.sn) && node.state == 0) {
                                    searchResults.add(node.sn);
                                }

                                wifiAdapter.notifyDataSetChanged();
                                // The receive callback can arrive after the fragment is detached,
                                // and getString needs an attached fragment.
                                if (isAdded()) {
                                    searchNumText.setText(String.format(getString(R.string.search_wifi_device_num), searchResults.size()));
                                }
                            }
                        });
                    }
                });
                udpSocket.startUDPSocket();
                udpSocket.startSearchDevice();
                // Caps the search at 30 seconds; MSG_STOP_SEARCH then stops the socket through the
                // handler.
                handler.sendEmptyMessageDelayed(MSG_STOP_SEARCH, 30 * 1000);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(com.tg.app.R.layout.fragment_search_connect, container, false);

        tipsText = view.findViewById(com.tg.app.R.id.tv_search_connect_tips);
        // The list view depends on addType. Types 2 and 4 use the connect list, and all other
        // types use the Wi-Fi device list.
        if (addType == 2 || addType == 4) {
            deviceListView = view.findViewById(com.tg.app.R.id.search_connect_list);
        } else {
            deviceListView = view.findViewById(com.tg.app.R.id.search_wifi_device_list);
        }

        wifiLayout = view.findViewById(com.tg.app.R.id.ll_search_connect_wifi);
        ssidInput = view.findViewById(com.tg.app.R.id.edt_search_connect_wifi_name);
        passwordInput = view.findViewById(com.tg.app.R.id.edt_search_connect_wifi_password);
        showPasswordCheckBox = view.findViewById(com.tg.app.R.id.checkbox_search_connect);
        sendButton = view.findViewById(com.tg.app.R.id.btn_search_connect_send_wifi_info);
        clearImage = (ImageView) view.findViewById(com.tg.app.R.id.iv_search_connect_clear);
        searchNumText = view.findViewById(com.tg.app.R.id.search_wifi_num_text_view);
        return view;
    }

    /**
     * Stops the UDP socket when the fragment leaves its activity, even if the 30-second stop has
     * not fired yet.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (udpSocket != null) {
            udpSocket.stopUDPSocket();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.tg.app.R.id.btn_search_connect_send_wifi_info) {
                // Must run before the listener call, because the listener receives the bindToken
                // that sendIoCtrl has just created.
                sendIoCtrl();
                if (listener != null) {
                    listener.onDeviceConnecting(bindToken, 17);
                }
        }
    }

    public void sendIoCtrl() {
        String ssid = ssidInput.getText().toString();
        String passwd = passwordInput.getText().toString();

        // A missing or non-positive stored user id is logged remotely with the username, unless
        // local AP connect is enabled. The send still goes ahead with that id.
        int id = PreferenceUtil.getInt(getActivity(), "pre_user_id");
        bindToken = DeviceWiFiConfiguration.createBindToken();
        if (0 >= id && !CameraHub.getInstance().isEnableLocalApConnect()) {
            String name = PreferenceUtil.getString(getActivity(), "pre_username");
            LogUtils.uploadLogE("app 添加", String.format("uuid:%s 用户名:%s  用户id 为0", camera != null ? camera.uid : null, name));
        }
       // Nothing is sent unless camera is set and connected; the bind token is still regenerated
       // either way.
       if (camera != null && camera.connectionState == Camera.CONNECTION_STATE_CONNECTED) {
           camera.sendIOCtrl(32774, AVIOCTRLDEFs.EcpQrcodeContent.parseContent(ssid, passwd, id, bindToken));
           // Three seconds after sending, setProcessDefaultNetwork(null) stops binding the process
           // to a specific network, so traffic falls back to the system default.
           TGThreadPool.getMainHandler().postDelayed(() -> ConnectivityManager.setProcessDefaultNetwork(null), 3 * 1000);
       }
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the loading indicator, then asks DeviceBinding to bind the serial with the "lan" mode
     * string. The callback reports the result to the listener, or to the user.
     */
    private void bindDevice(String sn) {
        showLoading();
        DeviceBinding.create().request(sn, "lan", new DeviceBinding.Callback() {
            @Override
            public void onError(int errorCode, String msg) {
                // Error code 51935 leaves the loading indicator up and, if the fragment is still
                // added, shows a dialog. Its confirm button restarts DeviceListActivity with
                // NEW_TASK and CLEAR_TOP and finishes the current activity.
                if (errorCode == 51935) {
                    if (!isAdded()) {
                        return;
                    }
                    new TGAlertDialog(getActivity()).builder()
                            .setTitle(getString(R.string.dialog_notice))
                            .setMessage(((TGGlobalConfigHelper.getInstance()).getWoSeeError(getActivity())))
                            .setPositiveButton(R.string.sure, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(getActivity(), DeviceListActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }).show();
                } else {
                    // Any other error is shown as a toast on the application context, so it works
                    // even without the activity. The failure is tracked and reported to the
                    // listener with code 0.
                    hideLoading();
                    Toast.makeText(TGApplicationBase.getApplication(), msg, Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        LogUtils.matTrackCustomKVEvent(getContext(),"device_add","CCF");
                        listener.onAddDeviceFailed(0);
                    }
                }
            }

            @Override
            public void onSuccess(BindDeviceBean response) {
                hideLoading();
                if (listener != null) {
                    LogUtils.matTrackCustomKVEvent(getContext(),"device_add","CCS");
                    // Passes the bound device's id, an empty name, and the auth status, ICCID and
                    // notice-free combo flag from the response, so the next step can set the name.
                    listener.onSetDeviceName(response.getId(), "", response.getAuth_status(),response.getIccid(),response.getIs_notice_free_combo());
                }
            }
        });
    }
}
