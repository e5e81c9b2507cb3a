/*
 * Shows a device's picture settings as a list of rows (rotation, watermark, data entry,
 * multi-channel exchange, humanoid close-up), and each row opens its own screen through
 * DeviceSettingHelper.doJump. onCreate first resolves the settings info, device item, stored
 * DeviceFeature and Camera, and only then builds the views, because row visibility depends on
 * those values. The activity listens to the camera: when it is connected it requests the watermark
 * (OSD) config, and the binary reply arrives in receiveIOCtrlData. That reply is parsed into
 * osdResp, saved, and shown on the UI thread. A settings broadcast receiver, registered in
 * onCreate and removed in onDestroy, keeps settingsInfo and the rotation text current.
 */
package com.tg.app.activity.device.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.GetOsdRespBean_;
import com.tg.data.http.entity.OsdItem;
import com.tg.data.http.entity.OsdItem_;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.util.List;

/**
 * Picture setting activity.<br>
 * Entries:
 * <pre>
 *     A. image rotation.
 *     B. water mark (osd) setup.
 *     C. data entry.
 *     D. multi-channel view exchange.
 *     E. humanoid close-up.
 * </pre>
 */

public class PictureSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public static final String TAG = "PictureSettingsActivity";

    public SettingItemTextView rotateItem;
    public SettingItemTextView watermarkItem;
    public SettingItemTextView dataEntryItem;
    public SettingItemTextView exchangeItem;
    public SettingItemTextView humanoidItem;
    public DeviceSettingsInfo settingsInfo;
    public DeviceItem deviceItem;
    public DeviceFeature deviceFeature;

    /**
     * Latest watermark config, replaced by parseOsdData from a camera reply or by the bean
     * returned from the watermark screen; null until one of these arrives, which keeps the
     * watermark row hidden.
     */
    public GetOsdRespBean osdResp;

    public DeviceSettingHelper.DeviceSettingsBroadcastReceiver settingsReceiver;
    public Camera camera;
    public DeviceFeature spareFeature;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_settings);
        hideActionBar();
        // Must run before initView, since refreshItemVisibility and the humanoid check read
        // deviceItem and deviceFeature.
        getIntentData();
        initView();
        // Must run after initView, because updateRotateContent writes into rotateItem.
        initData();
        registerReceiver();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceSettingHelper.unregisterReceiver(this, settingsReceiver);
    }

    private void getIntentData() {
        // A fresher copy cached under the same uuid replaces the intent's copy, so the screen
        // shows the latest known state.
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (settingsInfo != null) {
            DeviceSettingsInfo temp = DeviceSettingHelper.getLatestDeviceSettingsInfo(settingsInfo.uuid);
            if (temp != null) {
                settingsInfo = temp;
            }
        }

        if (settingsInfo != null) {
            camera = CameraHub.getInstance().getCamera(settingsInfo.uuid);
        }

        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // The feature record is looked up by the settings uuid, and the first match is used.
        Box<DeviceFeature> featureBox = DeviceFeatureObjectBox.getDeviceFeature();
        if (featureBox != null) {
            deviceFeature = featureBox.query(DeviceFeature_.uuid.equal(settingsInfo.uuid)).build().findFirst();
        }

        initCamera();
    }

    private void initData() {
        if (settingsInfo != null) {
            updateRotateContent();
        }
    }

    private void registerReceiver() {
        settingsReceiver = DeviceSettingHelper.registerReceiver(this, (context, intent) -> {
            onDeviceSettingsChanged(context, intent);
        });
    }

    private void setListener() {
        rotateItem.setOnClickListener(this::onRotateClick);
        watermarkItem.setOnClickListener(this::onWatermarkClick);
        dataEntryItem.setOnClickListener(this::onNetworkServiceClick);
        exchangeItem.setOnClickListener(this::onExchangeClick);
        humanoidItem.setOnClickListener(this::onHumanoidClick);
    }

    private void onRotateClick(View v) {
        DeviceSettingHelper.doJump(this, 5, settingsInfo, deviceItem, rotateItem.getName());
    }

    private void initCamera() {
        Camera waterMaskCamera = null;
        if (deviceItem != null) {
            // Looks the camera up by uuid first and falls back to creating one from the basic
            // device data; this replaces any camera found from settingsInfo above when a device
            // item is present.
            camera = CameraHub.getInstance().getCamera(deviceItem.uuid);
            if (camera == null) {
                camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
            }
        }
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        waterMaskCamera = camera;
        // Shared devices and an offline phone skip the watermark fetch. A camera that is not yet
        // connected is asked to connect, and the fetch then happens in receiveUpdateConnectStates
        // on CONNECTION_STATE_CONNECTED.
        if (waterMaskCamera != null && NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())
            && (deviceItem == null || !deviceItem.isShare())) {
            if (!waterMaskCamera.isConnected()) {
                waterMaskCamera.connect();
            } else {
                CameraHelper.getWaterMask(waterMaskCamera);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so camera callbacks stop while the screen is
        // not in front.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        // Refreshed on every resume, so that changes made on a child screen show up on return.
        updateRotateContent();
        refreshDataEntryState();
        showWaterMarkSetting();
        DeviceSettingHelper.hideLineViewOfLastItem((LinearLayout) findViewById(R.id.settings_base), 1);
    }

    private void onWatermarkClick(View v) {
        Intent intent = new Intent();
        // Hands the current config, possibly null, to the watermark screen; the edited bean comes
        // back under the same key in onActivityResult.
        intent.putExtra("osd_config_data", osdResp);

        DeviceSettingHelper.doJump(intent, this, 32, settingsInfo, deviceItem,
            watermarkItem.getName());
    }

    private void onNetworkServiceClick(View v) {
        DeviceSettingHelper.doJump(new Intent(), this, 301, settingsInfo, deviceItem,
            dataEntryItem.getName());
    }

    private void onExchangeClick(View v) {
        Intent intent = new Intent();
        DeviceSettingHelper.doJump(intent, this, 318, settingsInfo, deviceItem,
                exchangeItem.getName());
    }

    private void onHumanoidClick(View v) {
        Intent intent = new Intent();
        DeviceSettingHelper.doJump(intent, this, 319, settingsInfo, deviceItem,
                humanoidItem.getName());
    }

    @Override
    public void initView() {
        backClickEvent();
        humanoidItem = findViewById(R.id.rl_humanoid_enlargement);
        watermarkItem = findViewById(R.id.rl_settings_network_service);
        dataEntryItem = findViewById(R.id.rl_settings_change_data_entry);
        rotateItem = findViewById(R.id.rl_settings_rotate);
        exchangeItem = findViewById(R.id.rl_settings_exchange);

        refreshItemVisibility();
        setListener();

        // humanoid
        boolean isSupportTracking = DeviceFeatureHelper.supportTrackingCloseup(deviceFeature);
        // Humanoid visibility is set after refreshItemVisibility and depends only on the stored
        // feature record.
        humanoidItem.setVisibility(isSupportTracking ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TGLog.i(TAG, "onActivityResult");

        // A returned bean replaces osdResp only when present, but the watermark row is redrawn on
        // any successful result.
        if (resultCode == RESULT_OK && data != null) {
            GetOsdRespBean backBean = data.getParcelableExtra("osd_config_data");
            if (backBean != null) {
                osdResp = backBean;
            }
            showWaterMarkSetting();
            DeviceSettingHelper.hideLineViewOfLastItem((LinearLayout) findViewById(R.id.settings_base), 1);
        }
    }

    public final void updateRotateContent() {
        int cnt = 0;
        // videoMode 0 shows the forward text and 3 the opposite text; any other mode passes 0 to
        // setContent.
        if (settingsInfo.videoMode == 0) {
            cnt = com.welveto.custom.R.string.forward_direction;
        } else if (settingsInfo.videoMode == 3) {
            cnt = com.welveto.custom.R.string.opposite_direction;
        }
        rotateItem.setContent(cnt);
    }

    private void onDeviceSettingsChanged(Context context, Intent intent) {
        String action = intent.getAction();
        if (("Intent_action_device_settings".equals(action))) {
            DeviceSettingsInfo info = intent.getParcelableExtra("settings_ext_device_info");
            if (info != null) {
                // Keeps the current record id on the incoming copy, so the database update writes
                // to the same stored row.
                info.id = settingsInfo.id;
                settingsInfo = info;
                // update database
                DeviceSettingHelper.updateSettings(null, settingsInfo);

                updateRotateContent();
            }
        }
    }

    /**
     * May be called off the main thread, so view updates are posted through
     * TGThreadPool.executeOnUiThread.
     */
    @Override
    public void receiveIOCtrlData(int sessionId, byte[] data) {
        switch (sessionId) {
            case 887:
                parseOsdData(data);
                TGThreadPool.executeOnUiThread(() -> showWaterMarkSetting());
                break;
            case 1:
                // Reply layout is two little-endian ints, the request type at offset 0 and the
                // result at offset 4; a toast appears only for request type 1120, with result 0
                // counted as saved.
                int requestType = Packet.byteArrayToInt_Little(data, 0);
                int result = Packet.byteArrayToInt_Little(data, 4);
                if (requestType == 1120) {
                    TGLog.d("TCI_CMD_SET_IPCONFIG_REQ");
                    TGToast.showToast(result == 0 ? com.welveto.custom.R.string.alert_sound_custom_save_completed :
                        com.welveto.custom.R.string.alert_sound_custom_save_failed);
                }
                break;
            default:
                break;
        }
    }

    public final void showWaterMarkSetting() {
        boolean showWaterMark = showWatermark();

        if (showWaterMark) {
            // open holds the index of the enabled text item, or -1 when parsing found none, so -1
            // selects the closed text.
            int stringResId = (osdResp.open != -1) ? com.welveto.custom.R.string.txt_open_water_mark
                    : com.welveto.custom.R.string.txt_close_water_mark;
            watermarkItem.setContent(stringResId);
        }

        findViewById(R.id.rl_settings_network_service).setVisibility(showWaterMark ? View.VISIBLE : View.GONE);
        DeviceSettingHelper.hideLineViewOfLastItem((LinearLayout) findViewById(R.id.settings_base), 1);
    }

    @Override
    public void receiveUpdateConnectStates(final int connectState) {
        // Connection changes are ignored while the phone has no network.
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            return;
        }
        switch (connectState) {
            case Camera.CONNECTION_STATE_CONNECTED:
                if (camera != null) {
                    CameraHelper.getWaterMask(camera);
                }
                break;
            case Camera.CONNECTION_STATE_DISCONNECTED:
            case Camera.CONNECTION_STATE_CONNECT_FAILED:
                if (settingsInfo != null) {
                    // On disconnect or failure the status falls back to deviceItem.is_open.
                    settingsInfo.deviceStatus = deviceItem.is_open;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decides from the device's character encoding and the app language: encoding 1 always shows,
     * 2 or 3 show for "zh-cn" or any "en…" language, and 0 shows only for "en…". For example,
     * encoding 0 with "zh-cn" hides the row. Other encodings, an empty language, and a null
     * osdResp all hide it.
     */
    public final boolean showWatermark() {
        if (osdResp == null) {
            return false;
        }
        boolean showWaterMark = false;
        String languageText;
        switch (osdResp.eCharEncoding) {
            case 1:
                showWaterMark = true;
                break;
            case 2:
            case 3:
                languageText = LanguageUtils.getLanguage(getBaseContext());
                TGLog.d("language ===== " + languageText);
                if (!StringUtils.isEmpty(languageText)) {
                    showWaterMark = languageText.equalsIgnoreCase("zh-cn") || languageText.startsWith("en");
                }
                break;
            case 0:
                languageText = LanguageUtils.getLanguage(getBaseContext());
                TGLog.d("languagexxx ===== " + languageText);
                if (!StringUtils.isEmpty(languageText)) {
                    showWaterMark = languageText.startsWith("en");
                }
                break;
        }
        return showWaterMark;
    }

    public final void saveOsdResp() {
        ObjectBoxUtil.updateSodRespBeanBox(osdResp);
    }

    public final void refreshDataEntryState() {
        PreferenceUtil.getBoolean(this, "pre_settings_picture_uuid_" + settingsInfo.uuid);
        dataEntryItem.setContent("");
    }

    public final void loadOsdConfig() {
        Box<GetOsdRespBean> box = ObjectBoxUtil.getGetOsdRespBean();
        if (box != null) {
            // Reads the stored config by uuid; the stored items replace the loaded list only when
            // the header reports items and the store actually holds some for this uuid.
            osdResp = box.query(GetOsdRespBean_.uuid.equal(settingsInfo.uuid)).build().findFirst();
        }
        if (osdResp != null) {
            Box<OsdItem> tempBox = ObjectBoxUtil.getOsdItem();
            if (tempBox != null) {
                if (osdResp.nItems > 0) {
                    List<OsdItem> datas = tempBox.query(OsdItem_.uuid.equal(settingsInfo.uuid)).build()
                        .find();
                    if (datas.size() > 0) {
                        osdResp.nItems = datas.size();
                        osdResp.items.clear();
                        osdResp.items.addAll(datas);
                    }
                }
                for (OsdItem item : osdResp.items) {
                    // Rebuilds each item's raw bytes from its text using the device encoding, so
                    // that data matches the text before any send.
                    item.data = StringUtils.toByte(item.text, osdResp.eCharEncoding);
                }
            }
        }
    }

    /**
     * Decodes the little-endian OSD reply. The header is 16 bytes: types 4, encoding 2, max length
     * 2, max items 4, item count 4. Each item then has 20 bytes (id 2, flags 2, type 4, position
     * 8, length 4), followed by its data padded to 4 bytes. For example, with one item of length 5
     * the item starts at offset 16 and the next would start at 16+20+8=44.
     */
    public final void parseOsdData(byte[] data) {
        int i = 0;
        osdResp = new GetOsdRespBean();
        assignOsdUuid();
        osdResp.fSupportedTypes = Packet.byteArrayToInt_Little(data, i);// 4, supported OSD types
        i += 4;
        osdResp.eCharEncoding = (int) Packet.byteArrayToShort_Little(data, i);// 2, character encoding
        i += 2;
        osdResp.nMaxTextLength = (int) Packet.byteArrayToShort_Little(data, i);// 2, max characters, 0 falls back to 32
        if (osdResp.nMaxTextLength == 0) osdResp.nMaxTextLength = 32;
        i += 2;
        osdResp.nMaxOsdItems = Packet.byteArrayToInt_Little(data, i);// 4, max OSD items
        i += 4;

        osdResp.nItems = Packet.byteArrayToInt_Little(data, i);// 4,nItems
        i += 4;
        // -1 marks "no enabled text item" and "no text item" until the loop finds one; a later
        // match overwrites an earlier one, so the last qualifying index wins.
        osdResp.open = -1;
        osdResp.txtIndex = -1;
        for (int j = 0; j < osdResp.nItems; j++) {
            OsdItem osdItem = new OsdItem();
            osdItem.setUuid(osdResp.getUuid());
            osdItem.itemId = Packet.byteArrayToShort_Little(data, i);// item identifier
            TGLog.d("osdItem.id = " + osdItem.itemId);
            i += 2;
            osdItem.flags = Packet.byteArrayToShort_Little(data, i);// flags
            i += 2;
            osdItem.type = Packet.byteArrayToInt_Little(data, i);// osd item type, 1 = text
            i += 4;

            // position block is always 8 bytes
            if (osdItem.flags == 1) {
                osdItem.x = Packet.byteArrayToShort_Little(data, i);//top-left x
                i += 2;
                osdItem.y = Packet.byteArrayToShort_Little(data, i);//top-left y
                i += 2;
                osdItem.alignment = data[i++];// alignment
                System.arraycopy(data, i, osdItem.reserved, 0, 3);// reserved
                i += 3;
            } else {
                osdItem.pos = Packet.byteArrayToInt_Little(data, i);// position
                i += 8;
            }
            osdItem.len = Packet.byteArrayToInt_Little(data, i);// data length
            if (osdItem.type == 1 &&
                osdItem.flags != 2 &&
                osdItem.flags != 4) {
                osdResp.open = j;
            }
            i += 4;
            // Data is copied only when it fits in the buffer; otherwise data and text stay unset,
            // but the offset still advances by the padded length.
            if (osdItem.len > 0 && i + osdItem.len <= data.length) {
                osdItem.data = new byte[osdItem.len];// data
                System.arraycopy(data, i, osdItem.data, 0, osdItem.len);
                osdItem.text = StringUtils.toString(osdItem.data, osdResp.eCharEncoding);
            }
            if (osdItem.type == 1) {
                osdResp.txtIndex = j;
                // Only the first text item with data sets osdResp.text, because later ones see a
                // non-empty text.
                if (osdItem.len > 0 && StringUtils.isEmpty(osdResp.text)) {
                    osdResp.text = StringUtils.toString(osdItem.data, osdResp.eCharEncoding);
                    TGLog.d(" === code = " + StringUtils.GuessEncoding(osdItem.data) + ", mGetOsdRespBean.eCharEncoding = " + osdResp.eCharEncoding);
                }
            }
            TGLog.d("mGetOsdRespBean.eCharEncoding = " + osdResp.eCharEncoding + ",data === " + osdResp.text + ", osdItem.type = "
                + osdItem.type);
            // data is padded to a multiple of 4 bytes
            int padLen = osdItem.len % 4 == 0 ? osdItem.len : (osdItem.len / 4) * 4 + 4;
            i += padLen;
            osdResp.items.add(osdItem);
        }
        // Persists the freshly parsed config along with its items.
        saveOsdResp();
    }

    /**
     * Without a feature record there is no rotation. An empty rotateVideo value counts as
     * supported, and any value other than "no" (case-insensitive) also does.
     */
    public final boolean hasRotate() {
        if (deviceFeature == null)
            return false;

        if (StringUtils.isEmpty(deviceFeature.rotateVideo))
            return true;
        return !StringUtils.equalsIgnoreCase("no", deviceFeature.rotateVideo);
    }


    public final boolean isSharedDevice() {
        return deviceItem != null && deviceItem.isShare();
    }

    /**
     * The uuid is taken from settingsInfo first, then deviceFeature, then deviceItem; if all three
     * are null, the uuid is left unset.
     */
    public final void assignOsdUuid() {
        if (settingsInfo != null) {
            osdResp.setUuid(settingsInfo.uuid);
        } else {
            if (deviceFeature != null) {
                osdResp.setUuid(deviceFeature.uuid);
            } else if (deviceItem != null) {
                osdResp.setUuid(deviceItem.uuid);
            }
        }
    }

    public final void refreshItemVisibility() {
        boolean isShared = isSharedDevice();

        // rotate
        if (isShared || DeviceHelper.isCar(deviceItem) || !hasRotate() || DeviceHelper.isPassiveDoorBellDevice(deviceItem)) {
            rotateItem.setVisibility(View.GONE);
        } else {
            rotateItem.setVisibility(View.VISIBLE);
        }

        exchangeItem.setVisibility(DeviceHelper.supportMultiChannels(deviceFeature, deviceItem) ?
                View.VISIBLE : View.GONE);

    }

    @Override
    public void onSetupFailed() {

    }
}
