/*
 * Finds a camera over a Wi-Fi access point and either registers it as a local device or reads the
 * networks it can see. After a resume (not the first), checkWifiConnection requires the phone to
 * be on an SSID ending in an underscore plus 12 word characters, not already stored, and on the
 * 2.4 GHz band. It then broadcasts a UDP search for two seconds and connects a Cs2Camera using the
 * SSID as uid, with a found or default p2p id, under a 60-second timeout. All steps meet in the
 * handler, share camera, connectedSsid and defaultP2pId, and onStop releases the camera and socket
 * and clears every pending message.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.base.UDPDevice;
import com.base.BaseFragment;
import com.zaldefen.view.PopupWindowHelper;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.CustomInputStream;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.TGUDPSocket;
import com.tg.network.socket.UDPWifiSocket;

import java.util.ArrayList;

public class ApSearchFragment extends BaseFragment implements OnICameraListener, View.OnClickListener {

    public static final String TAG = "ApSearchFragment";

    public static final int MSG_LOCAL_CONNECT_SUCCESS = 1;
    public static final int MSG_CONNECT_SUCCESS = 2;
    public static final int MSG_WIFI_LIST_FOUND = 3;

    public static final int MSG_STOP_SEARCH = 4;

    public OnAddDeviceListener listener;
    public String connectedSsid;
    public Camera camera;

    /**
     * Skips the check on the first resume; later resumes, such as returning from the Wi-Fi picker,
     * start a new search.
     */
    boolean isFirst = true;

    public PopupWindowHelper popupWindowHelper;

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Holds JSON strings of WifiAp entries parsed from the camera's reply, rebuilt on each reply.
     */
    public final ArrayList<String> searchResults = new ArrayList<>();

    public TGUDPSocket udpSocket;
    /**
     * Used as the p2p id whenever the UDP search times out without a reply; onDeviceFound
     * overwrites it.
     */
    public String defaultP2pId = "SAMPLE-000500-CYEEJ";

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        @SuppressLint("DefaultLocale")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On timeout it connects with whatever p2p id is current, either the default or
                // one found on an earlier search.
                case MSG_STOP_SEARCH:// UDP search timed out, connect with the current p2p id
                    if (udpSocket != null) {
                        udpSocket.stopUDPSocket();
                    }
                    startLocalConnect();
                    break;
                case MSG_WIFI_LIST_FOUND:
                    hideLoading();
                    if (searchResults.size() > 0) {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("ext_lan_search_result", searchResults);
                            listener.onSearchDevice(bundle);
                        }
                    } else if (listener != null) {
                        listener.onSearchFailed();
                    }
                    // The camera is released once the list is handled, whether or not it held a
                    // named network.
                    releaseCamera("wifi-list-succeed");
                    break;
                // Sent with a 60-second delay as the connect timeout, and sent at once when the
                // SSID check fails. In both cases the listener gets a failure and the tip shows
                // the camera uid, falling back to the connected SSID.
                case MSG_CONNECT_SUCCESS:
                    hideLoading();
                    if (listener != null) {
                        listener.onSearchFailed();
                    }
                    String uid = null;
                    if (camera != null && !TextUtils.isEmpty(camera.uid)) {
                        uid = camera.uid;
                    } else if (!TextUtils.isEmpty(connectedSsid)) {
                        uid = connectedSsid;
                    }
                    // Drops a connected notice that may already be queued, so it cannot act on the
                    // camera released next.
                    handler.removeMessages(MSG_LOCAL_CONNECT_SUCCESS);
                    releaseCamera("connect-timeout");
                    showPopupTip(uid);
                    LogUtils.uploadLogN("ApSearch", String.format("用户ID：%d，进行一次有线搜索，未搜索到设备", PreferenceUtil.getInt(getContext(),"pre_user_id")));
                    break;
                case MSG_LOCAL_CONNECT_SUCCESS:
                    // Cancels the 60-second timeout so a successful connection is not later
                    // reported as a failure.
                    handler.removeMessages(MSG_CONNECT_SUCCESS);

                    if (CameraHub.getInstance().isEnableLocalApConnect()) {
                        // The uid is read first because releaseCamera below sets camera to null.
                        String uidTemp = camera != null ? camera.uid : null;
                        addLocalDevice();
                        hideLoading();
                        // Pass the stored device on to the listener
                        if (listener != null && ObjectBoxUtil.getDeviceItem() != null && !TextUtils.isEmpty(uidTemp)) {
                            DeviceItem deviceItem = ObjectBoxUtil.getDeviceItem().query(DeviceItem_.uuid.equal(uidTemp)).build().findFirst();
                            if (deviceItem != null) {
                                listener.onSetDeviceName(deviceItem.id, uidTemp, 0, "", 1);
                            }
                        }
                        releaseCamera("local-connect-succeed");
                    } else {
                        // With local AP connect off, the camera is asked for its Wi-Fi list, and
                        // the reply arrives in receiveIOCtrlData.
                        requestWifiList();
                    }
                    break;
            }
        }
    };

    private void startUdpSearch() {
        showLoading();
        udpSocket.startUDPSocket();
        udpSocket.startSearchDevice();
        // Schedules the two-second search timeout; onDeviceFound removes it when a device answers
        // first.
        handler.sendEmptyMessageDelayed(MSG_STOP_SEARCH, 2000);
    }

    /**
     * Stores the reported p2p id and cancels the timeout, so startLocalConnect runs once for this
     * search.
     */
    private void onDeviceFound(UDPDevice udpDevice) {
        defaultP2pId = udpDevice.p2pid;
        TGLog.i(TAG, "OnReceiveUDPSocketLister = " + JSON.toJSONString(udpDevice));
        udpSocket.stopUDPSocket();
        handler.removeMessages(MSG_STOP_SEARCH);
        startLocalConnect();
    }

    private void requestWifiList() {
        if (camera != null) {
            camera.sendIOCtrl(0x0340, new byte[4]);
        }
    }

    /**
     * Safe to call repeatedly because a null camera returns early. Unregistering first stops
     * further callbacks from this camera, and the null makes receiveIOCtrlData ignore late data.
     */
    public final void releaseCamera(String reason) {
        if (camera == null) {
            return;
        }
        TGLog.i(TAG, "releaseApSearchCamera reason = " + reason + ", uid = " + camera.uid);
        camera.unregisterICameraListener(this);
        camera.disconnect();
        CameraHub.getInstance().removeCamera(camera);
        camera = null;
    }

    private void createUdpSocket() {
        udpSocket = new UDPWifiSocket(getActivity());
        // The client port is 7997 for the UDP search socket.
        udpSocket.setClientPort(7997);
        udpSocket.setOnReceiveUDPSocketListener(this::onDeviceFound);
        startUdpSearch();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.tg.app.R.layout.fragment_ap_search, container, false);

        rootView.findViewById(com.tg.app.R.id.btn_ap_search_set_wifi).setOnClickListener(this);
        rootView.findViewById(com.tg.app.R.id.how_to_connect_device).setOnClickListener(this);

        TextView connectPower = rootView.findViewById(com.tg.app.R.id.connect_power);
        if (connectPower != null) {
            connectPower.setText(requireContext().getString(R.string.text_select_wifi_xxxx_12));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            if (listener != null) {
                listener.onSearchDeviceBegin();
            }
            checkWifiConnection();
        }
    }

    private void checkWifiConnection() {
        // WifiInfo supplies the link frequency in MHz, which is used for the band check below.
        WifiManager wifiManager = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        WifiAp wifiAp = NetworkUtil.getConnectWifiSSID(getContext());
        // matches needs the whole SSID to fit, so "AB_0123456789ab" passes while "AB_123" and an
        // empty SSID fail and take the failure path.
        if (TextUtils.isEmpty(wifiAp.ssid) || !wifiAp.ssid.matches(".*_\\w{12}")) {
            handler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
            return;
        }

        if (CameraHub.getInstance().isEnableLocalApConnect() && ObjectBoxUtil.getDeviceItem() != null) {
            // An SSID already stored as a device uuid stops the search and shows a dialog whose
            // confirm button reports failure.
            boolean exists = ObjectBoxUtil.getDeviceItem().query(DeviceItem_.uuid.equal(wifiAp.ssid)).build().count() > 0;
            if (exists) {
                TGAlertDialog dialog = new TGAlertDialog(mActivity).builder()
                        .setTitle(R.string.ap_add_deivce_error)
                        .setMessage(R.string.ap_add_deivce_exist)
                        .setPositiveButton(R.string.brirolin_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onSearchFailed();
                                }
                            }
                        });
                dialog.show();
                return;
            }
        }

        int frequency = wifiInfo.getFrequency();

        // Only 2.4 GHz links go on. For example, 2437 MHz passes, while 5180 MHz reports failure.
        if (frequency > 2400 && frequency < 2500) {
            connectedSsid = wifiAp.ssid;
            createUdpSocket();
        } else {
            if (listener != null) {
                listener.onSearchFailed();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseCamera("fragment-stop");
        if (udpSocket != null) {
            udpSocket.stopUDPSocket();
        }
        // Passing null removes every pending message, including both timeouts, so nothing fires
        // after the fragment stops.
        handler.removeCallbacksAndMessages(null);
    }

    public final void startLocalConnect() {
        WiFiScanManager.scanner().setCameraUseWifiData(mActivity);
        // The connected SSID becomes the camera uid, and addLocalDevice later stores it as the
        // device uuid.
        camera = new Cs2Camera(connectedSsid, defaultP2pId, "camuser", "12345");
        camera.registerICameraListener(this);
        camera.enableLanSearch();
        // The timeout is queued before connect so even a connection that never reports a state
        // ends in the failure path.
        handler.sendEmptyMessageDelayed(MSG_CONNECT_SUCCESS, 60000);
        camera.connect();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons lead the user through setup; the Wi-Fi picker return triggers a new check
        // in onResume.
        if (id == com.tg.app.R.id.how_to_connect_device) {
            String deviceUid = null;
            if (camera != null && !TextUtils.isEmpty(camera.uid)) {
                deviceUid = camera.uid;
            } else if (!TextUtils.isEmpty(connectedSsid)) {
                deviceUid = connectedSsid;
            }
            showPopupTip(deviceUid);
        } else if (id == com.tg.app.R.id.btn_ap_search_set_wifi) {
            Intent intent = new Intent();
            intent.setAction(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK);
            startActivity(intent);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Only the connected state is acted on; other states leave the 60-second timeout to report
        // failure.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            handler.sendEmptyMessage(MSG_LOCAL_CONNECT_SUCCESS);
        }
    }

    @Override
    public void receiveIOCtrlData(int msgID, byte[] data) {
        if (camera == null) return;
        switch (msgID) {

            case 0x0341:
                this.searchResults.clear();
                // A reply shorter than the 4-byte count leaves the list empty and sends no
                // message.
                if (data == null || data.length < 4) {
                    break;
                }
                CustomInputStream.InputStream inputStream = new CustomInputStream.InputStream(data);
                // The count's byte order is reversed after reading before it is used.
                int count = Integer.reverseBytes(inputStream.getInt());
                // Each entry takes 36 bytes: a 32-byte SSID and four single bytes. For example, 76
                // bytes of data allow (76 - 4) / 36 = 2 entries, so a claimed count of 5 is cut to
                // 2.
                int maxCount = (data.length - 4) / 36;
                if (count > maxCount) {
                    count = maxCount;
                }
                // A zero or negative count sends nothing, so the listener is not notified for that
                // reply.
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        WifiAp wifi = new WifiAp();
                        wifi.ssid = inputStream.getString(32);
                        wifi.mode = inputStream.getByte();
                        wifi.enctype = inputStream.getByte();
                        wifi.signal = inputStream.getByte();
                        wifi.status = inputStream.getByte();
                        if (!TextUtils.isEmpty(wifi.ssid)) {
                            this.searchResults.add(JSON.toJSONString(wifi));
                        }
                    }
                    handler.sendEmptyMessage(MSG_WIFI_LIST_FOUND);
                }
                break;
        }
    }

    public final void addLocalDevice() {
        // Names the device with the stored local counter plus one. For example, a stored 2 gives
        // the camera string followed by 3.
        int index = PreferenceUtil.getInt(mActivity, "pre_device_local_num", 0) + 1;
        DeviceItem item = new DeviceItem();
        item.name = getString(R.string.camera) + index;
        item.p2p_id = defaultP2pId;
        item.uuid = this.camera.uid;
        item.password = "12345";
        item.device_type = "wifi";
        if (ObjectBoxUtil.getDeviceItem() != null)
            ObjectBoxUtil.getDeviceItem().put(item);
    }


    public final void showPopupTip(String uid) {
        // Only one tip is shown at a time, and none while the activity is finishing or destroyed.
        if (popupWindowHelper != null && popupWindowHelper.isShowing()) {
            return;
        }
        if (AppUtil.isActivityFinishingOrDestroyed(getActivity())) {
            return;
        }

        popupWindowHelper = new PopupWindowHelper() {

            @Override
            public void initView(@NonNull View view) {

                TextView textView = view.findViewById(com.tg.app.R.id.tv_ap_tips_setup_two_content);

                // Without a uid the generic tip text is shown; otherwise the text is formatted
                // with the uid.
                textView.setText(TextUtils.isEmpty(uid) ? requireContext().getString(R.string.text_select_wifi_xxxx_12) : requireContext().getString(R.string.text_select_wifi_xxxx, uid));
            }

            @Override
            public void setTouchable() {
                popupWindowHelper.setTouchableImpl(true, false, false);
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void setPopupWindowListener(@NonNull View contentView) {
                ImageButton close = contentView.findViewById(com.tg.app.R.id.add_close);
                close.setOnClickListener(this::onCloseClicked);

                // Returning false lets every touch pass on to the popup's normal handling.
                popupWindowHelper.getPopupWindow().setTouchInterceptor((v, event) -> {
                    return false;
                });

                // Window attributes are restored on every dismissal, whether by the close button
                // or otherwise.
                popupWindowHelper.setOnDismissListener(this::restoreWindowAttributes);
            }

            private void restoreWindowAttributes() {
                //Restore Window Attributes
                popupWindowHelper.setOldAttributes(getActivity());
            }

            private void onCloseClicked(View v) {
                popupWindowHelper.dismissPopupWindow();
            }
        };

        popupWindowHelper.showPopupWindow(getActivity(), com.tg.app.R.layout.ap_add_tip_pop, getView(), Gravity.CENTER);
    }
}
