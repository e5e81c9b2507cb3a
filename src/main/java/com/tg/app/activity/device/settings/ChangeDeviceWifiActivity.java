/*
 * Lets the user move a camera to a different Wi-Fi network. It asks the camera for the networks it
 * can see and shows them, with the network it is on pulled out into a separate card. When the user
 * sends a new SSID and password, a chain of delayed handler messages takes over: it drops the
 * session, builds a new Camera and reconnects. It then asks which network the device joined and
 * compares the answer with the old SSID to report success or failure. wifiList, currentSsid,
 * currentWifiAp and camera are shared by the UI callbacks, the handler steps and the camera
 * replies.
 */
package com.tg.app.activity.device.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.tg.app.adapter.DeviceWifiAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.view.MsgCenterToast;
import com.tg.appcommon.android.CustomInputStream;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Camera callbacks (receiveIOCtrlData, receiveUpdateConnectStates) do no view or list work
 * directly; they post it through runOnUiThread.
 */
public class ChangeDeviceWifiActivity extends BaseActivity implements OnICameraListener, DeviceWifiAdapter.OnAddWifiDeviceClickListener, View.OnClickListener {
    private static final String TAG = "ChangeDeviceWifiActivity";
    /**
     * Codes for the handler steps below; after a send the usual order is WAIT_DISCONNECT (7 s),
     * then WAIT_CREATE_CAMERA (5 s later), then CHECK_CONNECTION (20 s later, repeating every 10 s
     * while disconnected), with CHANGE_WIFI_TIMEOUT as the overall limit.
     */
    private final static int MSG_CHECK_CONNECTION = 0;
    private final static int MSG_WAIT_DISCONNECT = 1;
    private final static int MSG_WAIT_CREATE_CAMERA = 2;
    private static final int MSG_CHANGE_WIFI_TIMEOUT = 3;
    private static final int MSG_SHOW_RETRY = 4;

    /**
     * Reassigned in the WAIT_CREATE_CAMERA step, so code that holds an older reference would point
     * at the camera that was removed from CameraHub.
     */
    private Camera camera;


    private ListView wifiListView;
    private DeviceWifiAdapter wifiAdapter;
    /**
     * The adapter is built over this same list instance, so every change must be followed by
     * notifyDataSetChanged; the current network is removed from it and kept in currentWifiAp while
     * the card shows it.
     */
    private final ArrayList<WifiAp> wifiList = new ArrayList<>();
    private EditText ssidEdit;
    private EditText wifiPasswordEdit;
    private Button sendButton;
    /**
     * Set from the list entry whose status is 1, or from the SSID reported after a successful
     * switch; onItemClick and onWifiSwitchResult compare against it.
     */
    private String currentSsid;
    private LinearLayout searchWifiLayout;
    private View contentView; // 根布局
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener; // 键盘监听器
    /**
     * Starts at 0, so the first layout pass with any nonzero height difference is processed.
     */
    private int lastHeightDiff = 0; // 上次的键盘高度差
    private int statusBarHeight = 0; // 状态栏高度
    private WifiAp selectedWifi;
    /**
     * Holds the entry that updateCurrentWifiCard took out of wifiList, so a later successful
     * switch can put it back into the selectable list.
     */
    private WifiAp currentWifiAp;


    /**
     * Every delayed step of the switch flow runs here; removing a message code cancels that step,
     * and removeCallbacksAndMessages in onDestroy cancels them all.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_CONNECTION:
                    TGLog.d("isConnect=" + camera.isConnected());
                    // While the link is down this reconnects, re-registers the listener on the
                    // current camera object and checks again in 10 s; the loop ends when the 837
                    // reply removes MSG_CHECK_CONNECTION.
                    if (!camera.isConnected()) {
                        camera.connect();
                        camera.registerICameraListener(ChangeDeviceWifiActivity.this);
                        handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 10000);
                    } else {
                        // 查询设备当前连接的WIFI
                        camera.sendIOCtrl(836, new byte[4]);
                    }

                    break;
                case MSG_WAIT_DISCONNECT:
                    TGLog.d("WAIT_FOR_DISCONNECTION");
                    // Runs 7 s after the credentials were sent; the listener is removed here so
                    // the old session sends no more callbacks before the camera is replaced.
                    camera.disconnect();
                    camera.unregisterICameraListener(ChangeDeviceWifiActivity.this);
                    handler.sendEmptyMessageDelayed(MSG_WAIT_CREATE_CAMERA, 5000);
                    break;
                case MSG_WAIT_CREATE_CAMERA:
                    TGLog.d("WAIT_FOR_CREATE_NEW_CAMERA device.p2p_id " + deviceItem.p2p_id);
                    // 常规设备
                    if (!TextUtils.isEmpty(deviceItem.p2p_id) //普通设备
                            || (DeviceHelper.isExistLockBellRelay(deviceItem) || DeviceTypeHelper.isWebrtc(deviceItem.attrs))) { // 门锁设备
                        CameraHub.getInstance().removeCamera(camera);
                        // The new instance is built from a basic copy of deviceItem; no listener
                        // is registered on it until the CHECK_CONNECTION step connects it.
                        camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
                        // 重连
                        handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 20000);
                    }
                    break;
                case MSG_CHANGE_WIFI_TIMEOUT:
                    TGLog.d("CHANGE_WIFI_TIME_OUT");
                    hideLoading();
                    // Reached only if no 837 reply removed this message within 500 s; the camera
                    // is reconnected so the screen can still talk to the device.
                    MsgCenterToast.show(ChangeDeviceWifiActivity.this, getString(R.string.change_wifi_failed));
                    if (!camera.isConnected()) {
                        camera.connect();
                        camera.registerICameraListener(ChangeDeviceWifiActivity.this);
                    }
                    break;

                case MSG_SHOW_RETRY:
                    // Posted 60 s after a list request and removed when a list reply arrives, so
                    // it fires only when the camera never answered.
                    hideLoading();
                    retryButton.setVisibility(View.VISIBLE);
                    setRetryLayoutVisible(true);
                    break;

                default:
                    break;
            }
            return false;
        }
    });
    private DeviceItem deviceItem;
    private View searchRetryLayout; // 搜索失败重试面板
    private View retryButton; // 重试按钮
    private View searchLayout; // 搜索中面板
    private ImageView clearButton;
    private View selectOtherWifiHint; // "选择其他WIFI"提示布局
    private View currentWifiCard; // 当前WIFI卡片布局
    private TextView currentSsidText; // 当前WIFI名称文本

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tg.app.R.layout.activity_change_device_wifi);
        contentView = findViewById(android.R.id.content);
        initView();
        hideActionBar();
        // May be null, in which case camera stays null and no list request is sent.
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // Looks up the shared camera object by uuid, so this screen uses the same connection as
        // the rest of the app.
        camera = deviceItem != null ? CameraHub.getInstance().getCamera(deviceItem.uuid) : null;
        if (camera != null) {
            camera.registerICameraListener(this);
            // A disconnected camera shows the retry panel with its button hidden and returns
            // before any list request.
            if (!camera.isConnected()) {
                retryButton.setVisibility(View.GONE);
                setRetryLayoutVisible(true);
                return;
            } else {
                // already connected
                camera.registerICameraListener(this);
            }
            // Reached only with a connected camera.
            requestWifiList();
        }
        modifyToolBar();
        // 计算状态栏高度
        statusBarHeight = readStatusBarHeight();
        TGLog.d(TAG, "状态栏高度=" + statusBarHeight);
        // 注册键盘监听器
        registerKeyboardListener();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(com.tg.app.R.id.device_name)).setText(R.string.txt_wifi_settings);
        findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(this);
        wifiListView = findViewById(com.tg.app.R.id.search_connect_list);
        wifiAdapter = new DeviceWifiAdapter(wifiList, this, this);
        wifiListView.setAdapter(wifiAdapter);
        ssidEdit = findViewById(com.tg.app.R.id.edt_search_connect_wifi_name);
        wifiPasswordEdit = findViewById(com.tg.app.R.id.edt_search_connect_wifi_password);
        CheckBox checkBox = findViewById(com.tg.app.R.id.checkbox_search_connect);
        clearButton = findViewById(com.tg.app.R.id.iv_search_connect_clear);
        sendButton = findViewById(com.tg.app.R.id.btn_search_connect_send_wifi_info);
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(true);
        searchWifiLayout = findViewById(com.tg.app.R.id.ll_search_connect_wifi);
        searchRetryLayout = findViewById(com.tg.app.R.id.change_camera_wifi_search_retry_layout);
        retryButton = findViewById(com.tg.app.R.id.btn_change_camera_wifi_search_retry);
        searchLayout = findViewById(com.tg.app.R.id.change_camera_wifi_search_layout);
        selectOtherWifiHint = findViewById(com.tg.app.R.id.tv_select_other_wifi_hint);
        currentWifiCard = findViewById(com.tg.app.R.id.rl_current_wifi_card);
        currentSsidText = findViewById(com.tg.app.R.id.tv_current_wifi_ssid);
        // Routes the check box to onPasswordVisibilityChanged, which swaps the transformation
        // method to show or hide the password.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordVisibilityChanged(buttonView, isChecked));
        wifiPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty password disables Send unless the selected network has enctype 1; for
                // example, clearing the field after picking an enctype 1 network leaves Send
                // enabled.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                    if (selectedWifi != null && selectedWifi.enctype != 1) {
                        sendButton.setEnabled(false);
                    }
                } else {
                    sendButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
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
            public void afterTextChanged(Editable editable) {
                // The SSID watcher also toggles Send, so the last field edited decides the button
                // state.
                if (TextUtils.isEmpty(editable.toString())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiPasswordEdit.setText("");
            }
        });
        retryButton.setOnClickListener(v -> onRetryClick(v));
    }

    private void onRetryClick(View v) {
        setRetryLayoutVisible(false);
        requestWifiList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.tg.app.R.id.back_toolbar) {
            finish();
        } else if (id == com.tg.app.R.id.btn_search_connect_send_wifi_info) {

            // Credentials are sent only while the camera reports CONNECTION_STATE_CONNECTED;
            // otherwise the tap does nothing.
            if (camera != null && camera.connectionState == Camera.CONNECTION_STATE_CONNECTED) {
                showLoading();
                // 500 * 1000 ms gives a 500-second overall limit for the switch.
                handler.sendEmptyMessageDelayed(MSG_CHANGE_WIFI_TIMEOUT, 500 * 1000);
                // IO指令发送wifi账号和密码
                camera.sendIOCtrl(32774,
                        AVIOCTRLDEFs.EcpQrcodeContent.parseContent(ssidEdit.getText().toString().trim(),
                                wifiPasswordEdit.getText().toString().trim(), 1, "change")
                );
                // The disconnect step is scheduled 7 s after the send.
                handler.sendEmptyMessageDelayed(MSG_WAIT_DISCONNECT, 7000);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes wifiList directly, which is the list the adapter shows.
        WifiAp wifiAp = wifiList.get(position);
        String ssid = wifiAp.ssid;
        selectedWifi = wifiAp;
        // Tapping a network other than currentSsid opens the form filled with its SSID; tapping
        // the current one collapses the form and hides the keyboard.
        if (!TextUtils.equals(currentSsid, ssid)) {
            if (searchWifiLayout.getVisibility() == View.GONE) {
                searchWifiLayout.setVisibility(View.VISIBLE);
            }
            ssidEdit.setText(ssid);
            ssidEdit.setSelection(ssid.length());
            // Networks whose enctype is not 1 need a password, so Send stays off until one is
            // typed; the keyboard is shown 100 ms after focus is requested.
            if (wifiAp != null && wifiAp.enctype != 1) {
                sendButton.setEnabled(false);
                wifiPasswordEdit.requestFocus();
                wifiPasswordEdit.postDelayed(() -> {
                    showSoftKeyboard();
                }, 100);
            }
        } else {
            if (searchWifiLayout.getVisibility() == View.VISIBLE) {
                searchWifiLayout.setVisibility(View.GONE);
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(wifiPasswordEdit.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Camera callbacks are only wanted while the screen is in the foreground; onResume
        // registers the listener again.
        super.onPause();
        if (camera != null)
            camera.unregisterICameraListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null)
            camera.registerICameraListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 移除消息队列中的所有消息
        if (handler != null) {
            // Clears pending switch steps so none of them run against the destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }

        // 移除键盘监听器
        if (contentView != null && keyboardListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Reply to the list request sent in requestWifiList.
        if (type == 833) {
            // WIFI列表应答
            final ArrayList<WifiAp> aps = new ArrayList<>();
            // A reply arrived, so the 60-second retry panel is cancelled.
            handler.removeMessages(MSG_SHOW_RETRY);
            CustomInputStream.InputStream stream = new CustomInputStream.InputStream(data);
            // reverseBytes swaps the byte order of the int that getInt returns; for example,
            // 0x03000000 becomes 3 entries.
            int num = Integer.reverseBytes(stream.getInt());
            if (num > 0) {
                for (int i = 0; i < num; i++) {
                    WifiAp wifiAp = new WifiAp();
                    // Each record is a 32-byte SSID field followed by four single-byte fields,
                    // read in order.
                    wifiAp.ssid = stream.getString(32);
                    wifiAp.mode = stream.getByte();
                    wifiAp.enctype = stream.getByte();
                    wifiAp.signal = stream.getByte();
                    wifiAp.status = stream.getByte();
                    TGLog.i(TAG, "status=" + wifiAp.status);
                    // Entries with an empty SSID or starting with the configured AP name prefix
                    // are dropped; an entry with status 1 becomes currentSsid.
                    if (!TextUtils.isEmpty(wifiAp.ssid) && !wifiAp.ssid.startsWith(ApScanConfiguration.INSTANCE.apNamePrefix())) {
                        aps.add(wifiAp);
                        if (wifiAp.status == 1) {
                            currentSsid = wifiAp.ssid;
                            TGLog.i(TAG, "currentWifi=" + currentSsid);
                        }
                    }
                }
            }

            // The list is replaced on the UI thread because the adapter reads wifiList while
            // drawing.
            runOnUiThread(() -> {
                wifiList.clear();
                wifiList.addAll(aps);
                updateWifiListView();
            });
        } else if (type == 837) {
            TGLog.i(TAG, "IOTYPE_USER_IPCAM_GETWIFI_RESP");
            byte[] bytes = new byte[32];
            // The first 32 bytes hold the SSID; it ends at the first NUL byte, or at 32 bytes if
            // there is none.
            System.arraycopy(data, 0, bytes, 0, 32);
            int byteLength = 0;
            for (int i = 0; i < 32; i++) {
                if (bytes[i] == '\0') {
                    break;
                }
                // For example, bytes "Home" followed by a NUL give byteLength 4.
                byteLength++;
            }
            byte[] byteArray = new byte[byteLength];
            System.arraycopy(bytes, 0, byteArray, 0, byteLength);
            // Decoded with the platform default charset.
            String ssid = new String(byteArray);
            TGLog.i(TAG, ssid);
            // Any 837 reply ends both the reconnect loop and the overall timeout.
            handler.removeMessages(MSG_CHECK_CONNECTION);
            handler.removeMessages(MSG_CHANGE_WIFI_TIMEOUT);
            runOnUiThread(() -> {
                onWifiSwitchResult(ssid);
            });
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        runOnUiThread(() -> onConnectStateChanged(state));

    }

    /**
     * currentSsid still holds the network from before the switch, so a different reported SSID
     * means the device moved and an equal one means it did not.
     */
    private void onWifiSwitchResult(String ssid) {
        hideLoading();
        if (!TextUtils.equals(ssid, currentSsid)) {
            if (currentWifiAp != null) {
                // The old current network goes back into the selectable list;
                // updateCurrentWifiCard then takes the new current one out.
                wifiList.add(currentWifiAp);
            }
            // Marks only entries whose SSID matches the reported one as status 1 and sets every
            // other entry to 0.
            for (int i = 0; i < wifiList.size(); i++) {
                if (TextUtils.equals(ssid, wifiList.get(i).ssid)) {
                    wifiList.get(i).status = 1;
                } else {
                    wifiList.get(i).status = 0;
                }
            }
            MsgCenterToast.show(ChangeDeviceWifiActivity.this, getString(R.string.setting_success));
            currentSsid = ssid;
            updateCurrentWifiCard();
            wifiAdapter.notifyDataSetChanged();
        } else {
            MsgCenterToast.show(ChangeDeviceWifiActivity.this, getString(R.string.change_wifi_failed));
        }
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(wifiPasswordEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void onConnectStateChanged(int state) {
        // Only the wrong-password state is handled; other states are ignored here.
        if (state == Camera.CONNECTION_STATE_WRONG_PASSWORD) {
            requestDevicePassword();
        }
    }

    /**
     * 获取设备密码并重新发送给设备
     */
    private void requestDevicePassword() {
        // Asks the backend for the device password by device id on an I/O thread and gets the
        // result on the main thread.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceItem.id));
        TGHttp.getInstance().getDevicePassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceItem>() {
                    @Override
                    public void onSuccess(DeviceItem item) {
                        if (camera != null && item != null) {
                            // The fetched password is given to the camera and then sent again.
                            camera.disableLanSearch(item.password);
                            camera.reSendPwd();
                        }
                    }
                });
    }

    private void requestWifiList() {
        if (camera != null) {
            // The 60-second MSG_SHOW_RETRY shows the retry panel if no 833 reply cancels it first.
            camera.sendIOCtrl(832, new byte[4]);
            handler.sendEmptyMessageDelayed(MSG_SHOW_RETRY, 60 * 1000);
        }
    }


    /**
     * 注册键盘监听器
     */
    private void registerKeyboardListener() {
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 仅当搜索布局可见时才处理键盘监听
                if (searchWifiLayout == null || searchWifiLayout.getVisibility() != View.VISIBLE) {
                    return;
                }

                // 获取当前可见区域的高度
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);

                int screenHeight = contentView.getHeight();
                // Example: content height 2000 and visible frame height 1200 give a difference of
                // 800.
                int currentHeightDiff = screenHeight - r.height();

                // 键盘高度变化时才处理
                if (currentHeightDiff != lastHeightDiff) {
                    lastHeightDiff = currentHeightDiff;

                    // 判断键盘是否显示（阈值）
                    boolean keyboardVisible = currentHeightDiff > screenHeight / 4;

                    // 动态调整 ll_search_connect_wifi 的 bottomMargin
                    if (searchWifiLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchWifiLayout.getLayoutParams();

                        if (keyboardVisible) {
                            // 键盘高度 = heightDiff - statusBarHeight
                            // bottomMargin = 键盘高度（这样布局底部会停在键盘顶部）
                            int keyboardHeight = currentHeightDiff - statusBarHeight;
                            params.bottomMargin = keyboardHeight;

                            TGLog.d(TAG, "键盘弹出，heightDiff=" + currentHeightDiff + ", statusBarHeight=" + statusBarHeight + ", bottomMargin=" + keyboardHeight);
                        } else {
                            // 键盘隐藏，恢复原状
                            params.bottomMargin = 0;

                            TGLog.d(TAG, "键盘隐藏，恢复 bottomMargin=0");
                        }

                        // Setting the params again makes the new margin take effect in the layout.
                        searchWifiLayout.setLayoutParams(params);
                    }
                }
            }
        };
        // 注册监听器
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        TGLog.d(TAG, "键盘监听器已设置");
    }

    /**
     * 更新WIFI列表视图，提取当前WIFI显示在"当前WIFI"卡片，其余显示为可更换列表
     */
    private void updateWifiListView() {
        hideLoading();
        // With an empty list the search panel stays visible and the list view is not shown.
        if (!wifiList.isEmpty()) {
            wifiListView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
        updateCurrentWifiCard();
        wifiAdapter.notifyDataSetChanged();
    }


    /**
     * 设置重试面板和搜索面板的可见性
     *
     * @param showRetry true显示重试面板并隐藏搜索面板，false则相反
     */
    private void setRetryLayoutVisible(boolean showRetry) {
        if (showRetry) {
            // 显示重试面板，隐藏搜索面板
            selectOtherWifiHint.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            searchRetryLayout.setVisibility(View.VISIBLE);
        } else {
            // 显示搜索面板，隐藏重试面板
            searchRetryLayout.setVisibility(View.GONE);
            selectOtherWifiHint.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新当前WIFI卡片显示，根据是否存在当前WIFI决定卡片的显示状态
     */
    private void updateCurrentWifiCard() {
        // When a current SSID is known, the card shows it and the matching entry is moved out of
        // wifiList.
        if (!TextUtils.isEmpty(currentSsid)) {
            currentWifiCard.setVisibility(View.VISIBLE);
            currentSsidText.setText(currentSsid);
            // 从列表中移除当前WIFI
            currentWifiAp = null;
            // Scans from the end and removes only the first match found; currentWifiAp is reset
            // first, so it stays null when no entry matches.
            for (int i = wifiList.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(wifiList.get(i).ssid, currentSsid)) {
                    currentWifiAp = wifiList.remove(i);
                    break;
                }
            }
        } else {
            currentWifiCard.setVisibility(View.GONE);
        }
    }

    private int readStatusBarHeight() {
        // Reads the system status_bar_height dimension; 0 is returned when the resource is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 切换密码可见性
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of {@code buttonView}.
     */
    private void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // 显示密码
            wifiPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // 隐藏密码
            wifiPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // 保持光标在文本末尾
        int length = wifiPasswordEdit.getText().toString().trim().length();
        if (length > 0) {
            wifiPasswordEdit.setSelection(length);
        }
    }
}
