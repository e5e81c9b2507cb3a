/*
 * Lets the user switch a camera between automatic (DHCP) and manual IP settings and sends the
 * chosen settings to the device. onCreate reads the device info and the current config from the
 * intent, registers this screen as the camera listener, then builds the views and fills the five
 * address fields. Any edit or mode switch goes through setSaveButtonVisible(true), which shows the
 * save button and sets hasChanges. saveNetworkConfig sends command 1120, and receiveIOCtrlData
 * handles the reply: a toast, then either copying the screen values into ipConfig or showing the
 * save button again. goBack returns ipConfig to the caller in the result intent.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldefen.view.IPEditText;
import com.zaldefen.view.SettingItemView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.SMsgAVIoctrlIPCONFIGRespBean;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener, IPEditText.IpEditTextWatcher {

    /**
     * Matched against bDhcpEnabled; every other value counts as manual, and switchConfigMode
     * stores manual as 0.
     */
    public static final int DHCP_ON = 1;
    /**
     * Same extra key reads the starting config in onCreate and returns the updated one in goBack.
     */
    public static final String NETWORK_CONFIG = "ip_network_config";

    public SettingItemView autoConfigItem;
    public SettingItemView manualConfigItem;
    public IPEditText ipEdit;
    public IPEditText dns1Edit;
    public IPEditText dns2Edit;
    public IPEditText gatewayEdit;
    public IPEditText netmaskEdit;


    /**
     * Changed only through setSaveButtonVisible, so it always matches whether the save button is
     * shown.
     */
    public boolean hasChanges = false;
    public DeviceSettingsInfo deviceSettingsInfo;
    public Camera camera;
    /**
     * Stays null when the intent has no config; saving then uses the static parseContentEx, and a
     * successful reply has nothing to update.
     */
    public SMsgAVIoctrlIPCONFIGRespBean ipConfig;
    /**
     * Keeps DHCP_ON when no config was passed, so the screen opens in automatic mode.
     */
    public int dhcpMode = DHCP_ON;
    /**
     * Set by onSaveDialogConfirm so that the reply handler closes the screen once the save result
     * arrives.
     */
    private boolean leaveAfterSave = false;


    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_network_settings);
        hideActionBar();
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // Without device info, camera stays null and no listener is registered, so no replies
        // reach this screen.
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);

        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
        ipConfig = getIntent().getParcelableExtra(NETWORK_CONFIG);
        // initView must run first because initData uses the view fields it assigns.
        initView();
        initData();
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        if (ipConfig != null) {
            dhcpMode = ipConfig.bDhcpEnabled;
            autoConfigItem.setCheck(dhcpMode == DHCP_ON);
            manualConfigItem.setCheck(dhcpMode != DHCP_ON);
        } else {
            autoConfigItem.setCheck(true);
            manualConfigItem.setCheck(false);
        }
        // Focus stays off while the fields are filled; enableIpFocus turns it back on 100 ms later
        // on the UI thread.
        ipEdit.setFocusValid(false);
        dns1Edit.setFocusValid(false);
        dns2Edit.setFocusValid(false);
        netmaskEdit.setFocusValid(false);
        gatewayEdit.setFocusValid(false);

        // Manual address fields are shown only in manual mode.
        if (dhcpMode == DHCP_ON) {
            findViewById(R.id.settings_network_info).setVisibility(View.GONE);
        } else {
            findViewById(R.id.settings_network_info).setVisibility(View.VISIBLE);
        }
        fillIpFields();
        TGThreadPool.executeOnUiThreadDelayed(this::enableIpFocus, 100L);
    }

    /**
     * 处理设备连接状态的变更
     *
     * @param connectState 设备连接状态
     */
    @Override
    public void receiveUpdateConnectStates(int connectState) {
        TGLog.d("TG_", "===mDeviceSettingsInfo.deviceStatus = " + connectState);
        if (connectState == Camera.CONNECTION_STATE_DISCONNECTED) {
            TGThreadPool.executeOnUiThread(() -> {
            });
        }
    }

    /**
     * 接收来自设备的IO数据
     *
     * @param type 数据类型
     * @param data 数据内容
     */
    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // 当接收到设置IP配置的回复时
        if (type == 785) {
            // Reads the result from byte index 3, so the reply must hold at least four bytes; 0
            // means success and triggers the settings broadcast.
            byte result = data[3];
            TGLog.d("TG_", "type" + type + ", result = " + result);
            completeSend();
            if (result == 0) {
                runOnUiThread(this::broadcastSettings);
            } else {
                TGThreadPool.executeOnUiThread(() -> {

                });
            }
        } else if (type == 1) {
            // Type 1 replies hold two little-endian ints: the command at offset 0 and its result
            // at offset 4. For example, bytes 60 04 00 00 00 00 00 00 give nType 0x460 = 1120 and
            // nResult 0.
            int nType = Packet.byteArrayToInt_Little(data, 0);
            int nResult = Packet.byteArrayToInt_Little(data, 4);
            if (nType == 1120) {
                TGLog.d("TCI_CMD_SET_IPCONFIG_REQ");
                TGToast.showToast(nResult == 0 ? com.welveto.custom.R.string.alert_sound_custom_save_completed : com.welveto.custom.R.string.alert_sound_custom_save_failed);
                if (nResult == 0) {
                    if (ipConfig != null) {
                        // On success the saved values are taken from the screen, so goBack returns
                        // what the device accepted.
                        ipConfig.bDhcpEnabled = dhcpMode;
                        ipConfig.setIp(ipEdit.getIpText());
                        ipConfig.setDns1(dns1Edit.getIpText());
                        ipConfig.setDns2(dns2Edit.getIpText());
                        ipConfig.setGateway(gatewayEdit.getIpText());
                        ipConfig.setNetmask(netmaskEdit.getIpText());
                    }
                } else {
                    // Failure shows the save button again so the user can retry.
                    setSaveButtonVisible(true);
                }
                // The screen closes whether the save succeeded or failed.
                if (leaveAfterSave) {
                    runOnUiThread(this::goBack);
                }
            }
        }
    }

    /**
     * 广播设备设置的更新请求
     */
    private void broadcastSettings() {
        sendUpdateSettingBroadcast(deviceSettingsInfo);
    }

    /**
     * 切换配置模式
     *
     * @param isDhcp 是否自动配置模式
     */
    private void switchConfigMode(boolean isDhcp) {
        autoConfigItem.setCheck(isDhcp);
        manualConfigItem.setCheck(!isDhcp);
        dhcpMode = isDhcp ? DHCP_ON : 0;
        findViewById(R.id.settings_network_info).setVisibility(isDhcp ? View.GONE : View.VISIBLE);
        // Switching modes always counts as a change, even when no field was edited.
        setSaveButtonVisible(true);
    }

    /**
     * 当有改变时的回调
     */
    @Override
    public void change() {
        // Called by each of the five IPEditText fields when its text changes.
        setSaveButtonVisible(true);
    }

    /**
     * 初始化视图组件
     */
    @Override
    public void initView() {
        initBackClick();
        modifyToolBar(com.welveto.custom.R.string.txt_network_setting);
        //如果不同了 就要点击完成的按钮了
        initToolbarSave();
        initConfigItems();
        initIpEditors();
    }

    public final void initToolbarSave() {
        TextView txtSave = findViewById(com.module.commonui.R.id.text_toolbar_right2);
        txtSave.setText(com.welveto.custom.R.string.saved);
        txtSave.setTextColor(Color.parseColor("#3BBEFF"));
        txtSave.setOnClickListener(this::onSaveClick);
    }

    public final void onSaveClick(View view) {
        saveNetworkConfig();
    }

    public final void initIpEditors() {
        ipEdit = findViewById(R.id.settings_ip);
        dns1Edit = findViewById(R.id.settings_nds);
        dns2Edit = findViewById(R.id.settings_spare_nds);
        netmaskEdit = findViewById(R.id.settings_subnet_mask);
        gatewayEdit = findViewById(R.id.settings_gateway);

        ipEdit.setIpEditTextWatcher(this);
        dns1Edit.setIpEditTextWatcher(this);
        dns2Edit.setIpEditTextWatcher(this);
        netmaskEdit.setIpEditTextWatcher(this);
        gatewayEdit.setIpEditTextWatcher(this);
    }

    /**
     * 初始化返回点击事件
     */
    public final void initBackClick() {
        setClickBack(this::onBackClick4);
    }

    /**
     * 处理返回点击事件
     *
     * @param view 点击的视图
     */
    public final void onBackClick4(View view) {
        List<String> ipValues = collectIpValues();
        // The prompt appears only when there are changes, the device is reachable, and either DHCP
        // is on or all five manual fields are filled. In every other case the screen closes and
        // unsaved edits are lost.
        boolean canSave = hasChanges && TGDevice.getInstance().isNetwork(camera) && (ipValues.size() != 0 || DHCP_ON == dhcpMode);
        if (canSave) {
            DialogUtil.openDialog(this, getString(com.welveto.custom.R.string.txt_config_save), null
                    , getString(com.welveto.custom.R.string.saved), getString(com.welveto.custom.R.string.txt_cannel_save), this::onSaveDialogConfirm, this::onDiscardClick
                    , ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.drive_btn_record_selected));
        } else {
            goBack();
        }
    }

    public final void onSaveDialogConfirm(View view) {
        // goBack runs even when saveNetworkConfig returned early after a toast. When the request
        // was sent, goBack waits for the reply.
        saveNetworkConfig();
        if (hasChanges) {
            goBack();
        } else {
            leaveAfterSave = true;
        }
    }


    public final void onAutoConfigClick(View view) {
        if (!autoConfigItem.isCheck()) {
            switchConfigMode(true);
        }
    }

    public final void onManualConfigClick(View view) {
        if (!manualConfigItem.isCheck()) {
            switchConfigMode(false);
        }
    }

    public final void setSaveButtonVisible(boolean dirty) {
        // Keeps the flag and the button visibility in step; this is the only place hasChanges is
        // written.
        hasChanges = dirty;
        TextView txtSave = findViewById(com.module.commonui.R.id.text_toolbar_right2);
        txtSave.setVisibility(dirty ? View.VISIBLE : View.GONE);
    }

    public final void saveNetworkConfig() {
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return;
        }
        List<String> ipValues = collectIpValues();
        // In manual mode all five fields must be non-empty, because collectIpValues returns an
        // empty list otherwise. DHCP needs no address, so it sends empty fields instead.
        if (DHCP_ON != dhcpMode && ipValues.size() == 0) {
            TGToast.showToast(com.welveto.custom.R.string.txt_ip_invalid_save_failed);
            return;
        }
        if (ipValues.size() == 0) {
            // Pads DHCP requests that have no stored config to five entries so that get(0) to
            // get(4) below cannot fail.
            ipValues = Arrays.asList("", "", "", "", "");
        }
        // Hides the button before the reply arrives; a failed reply shows it again.
        setSaveButtonVisible(false);

        // 生成符合协议规范的请求数据
        if (ipConfig != null) {
            // Arguments follow the collectIpValues order: ip, netmask, gateway, dns1, dns2.
            camera.sendIOCtrl(1120, ipConfig.parseContent(dhcpMode, ipValues.get(0), ipValues.get(1), ipValues.get(2), ipValues.get(3), ipValues.get(4)));
        } else {
            camera.sendIOCtrl(1120, SMsgAVIoctrlIPCONFIGRespBean.parseContentEx(dhcpMode, ipValues.get(0), ipValues.get(1), ipValues.get(2), ipValues.get(3), ipValues.get(4)));
        }
    }

    public final void fillIpFields() {
        if (ipConfig != null) {
            // Turns each stored address array into text for its field; nothing is filled when no
            // config was passed.
            ipEdit.setIpText(new String(ipConfig.ip));
            netmaskEdit.setIpText(new String(ipConfig.netmask));
            dns1Edit.setIpText(new String(ipConfig.dns1));
            dns2Edit.setIpText(new String(ipConfig.dns2));
            gatewayEdit.setIpText(new String(ipConfig.gateway));
        }
    }

    public final void enableIpFocus() {
        ipEdit.setFocusValid(true);
        dns1Edit.setFocusValid(true);
        dns2Edit.setFocusValid(true);
        netmaskEdit.setFocusValid(true);
        gatewayEdit.setFocusValid(true);
    }

    /**
     * Returns ip, netmask, gateway, dns1 and dns2 in that order, or an empty list if any of them
     * is empty. In DHCP mode with a stored config, it reads the config instead of the hidden
     * fields.
     */
    public final List<String> collectIpValues() {
        List<String> result = new ArrayList<>();
        String ip, netmask, gateway, dns1, dns2;
        if (DHCP_ON == dhcpMode && ipConfig != null) {
            ip = new String(ipConfig.ip);
            netmask = new String(ipConfig.netmask);
            gateway = new String(ipConfig.gateway);
            dns1 = new String(ipConfig.dns1);
            dns2 = new String(ipConfig.dns2);
        } else {
            ip = ipEdit.getIpText();
            netmask = netmaskEdit.getIpText();
            gateway = gatewayEdit.getIpText();
            dns1 = dns1Edit.getIpText();
            dns2 = dns2Edit.getIpText();
        }
        if (!StringUtils.isEmpty(ip)
                && !StringUtils.isEmpty(netmask)
                && !StringUtils.isEmpty(gateway)
                && !StringUtils.isEmpty(dns1)
                && !StringUtils.isEmpty(dns2)) {
            result.add(ip);
            result.add(netmask);
            result.add(gateway);
            result.add(dns1);
            result.add(dns2);
        }
        return result;
    }

    public final void onDiscardClick(View view) {
        // Discarding still returns RESULT_OK with the current ipConfig.
        goBack();
    }

    @Override
    public void onSetupFailed() {
    }

    public final void initConfigItems() {
        autoConfigItem = findViewById(R.id.tv_auto_config);
        manualConfigItem = findViewById(R.id.tv_manu_config);
        autoConfigItem.setOnClickListener(this::onAutoConfigClick);
        manualConfigItem.setOnClickListener(this::onManualConfigClick);
    }

    private void goBack() {
        // Removes the pending timeRunnable before finishing so it cannot fire after this page
        // closes.
        mHandler.removeCallbacks(timeRunnable);
        Intent intent = new Intent();
        // ipConfig may be null here when the screen was opened without a config.
        intent.putExtra(NETWORK_CONFIG, ipConfig);
        setResult(RESULT_OK, intent);
        finish();
    }
}
