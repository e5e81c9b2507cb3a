/*
 * Shows and edits the on-screen text watermark of a camera device. The config arrives as a
 * Parcelable extra, and the activity registers itself as a camera listener. The switch and the
 * edit popup each prepare an OsdItem, remember it with a backup and the intended text, and send it
 * with camera.sendIOCtrl. The device's reply comes back through receiveIOCtrlData and is posted to
 * the UI thread. There onSetOsdResult either commits the change into mGetOsdRespBean or restores
 * the backup. The possibly changed config is handed back to the caller as the result when the user
 * presses back.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.zaldefen.view.PopupWindowHelper;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.OsdItem;
import com.tg.data.http.entity.SetOsdReqBean;
import com.tg.data.media.OnICameraListener;

public class WaterMarkActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    /**
     * Intent key used both to read the incoming config in getIntentData and to return it in
     * onBackClick.
     */
    public static final String OSD_DATA = "osd_config_data";
    public static final String TAG = "WaterMarkActivityTAG";
    /**
     * Shared config that is changed in place: text, items and open are updated on success and
     * returned on back.
     */
    public GetOsdRespBean mGetOsdRespBean;
    public TextView waterMarkText;
    public SettingItemSwitchView waterMarkSwitch;
    /**
     * Item of the most recent send. The reply handler applies or undoes changes on it, so it must
     * be set before each sendIOCtrl call.
     */
    public OsdItem editingItem; // 实体编辑结果
    public PopupWindowHelper popupWindowHelper; // 编辑窗口
    public DeviceItem deviceItem;
    public SettingItemTextView waterMarkSetting;
    // 最大字符串长度
    public int maxTextLength;
    // 当前编辑文本
    public String textContent;
    /**
     * Taken first from the settings info uuid; initCamera replaces it whenever deviceItem is
     * present.
     */
    public Camera camera;
    // 字符编码方式
    public int charEncoding;
    public EditText inputEdit;
    /**
     * Switch state after the offline check; if the device is offline it is flipped back to the
     * previous value.
     */
    public boolean waterMarkEnabled;
    // 发送前列表项的原值，设置失败时恢复
    private OsdItem editingBackup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getIntentData has to run before initView, because initView reads mGetOsdRespBean and the
        // text limits.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_water_mark);
        hideActionBar();
        getIntentData();
        initView();
        backClickEvent();
    }

    private void getIntentData() {
        DeviceSettingsInfo info = getIntent().getParcelableExtra("settings_ext_device_info");
        this.camera = info == null ? null : CameraHub.getInstance().getCamera(info.uuid);
        this.deviceItem = getIntent().getParcelableExtra("ext_device_info");
        this.mGetOsdRespBean = getIntent().getParcelableExtra(OSD_DATA);
        // The limit is compared with the encoded byte count in afterTextChanged, so it is a byte
        // limit; 32 is used when the config is missing or gives zero or less.
        if (mGetOsdRespBean != null && mGetOsdRespBean.nMaxTextLength > 0) {
            this.maxTextLength = mGetOsdRespBean.nMaxTextLength;
        } else {
            this.maxTextLength = 32;
        }
        // The same fallback of 2 is used in updateWaterMarkText when building an item without a
        // config.
        this.charEncoding = mGetOsdRespBean == null ? 2 : mGetOsdRespBean.eCharEncoding;
        initCamera();
    }

    private void setListener() {
        waterMarkSetting.setOnClickListener(this::onContentClick);
        waterMarkSwitch.setSwitchOnClickListener(this::onSwitchClick);
    }

    private void onContentClick(View view) {
        showEditPopup();
    }

    private void initCamera() {
        if (deviceItem != null) {
            // deviceItem takes precedence over the settings info; if the hub has no camera for its
            // uuid, one is obtained from a basic device built from it.
            camera = CameraHub.getInstance().getCamera(deviceItem.uuid);
            if (camera == null) {
                camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
            }
        }
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // Unregistering on pause means replies that arrive while paused do not reach this
            // screen; onResume registers again.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    public void initView() {
        // The switch shows on when open is not -1. The text rows are visible only when a config
        // exists and the watermark is open.
        modifyToolBar(R.string.txt_sod_watermark);
        waterMarkSetting = findViewById(com.tg.app.R.id.rl_settings_notification_settings);
        waterMarkText = findViewById(com.tg.app.R.id.tv_water_mark);
        waterMarkSwitch = findViewById(com.tg.app.R.id.rl_settings_water_mark);
        if (mGetOsdRespBean != null) {
            waterMarkSwitch.setChecked(!isWaterMarkClosed());
            // With empty text the layout's own content stays, which the popup treats as the
            // placeholder.
            if (!StringUtils.isEmpty(mGetOsdRespBean.text)) {
                waterMarkText.setText(mGetOsdRespBean.text);
                waterMarkSetting.setContent(mGetOsdRespBean.text);
                waterMarkSetting.setContentTextColor(getResources().getColor(R.color.device_add_type_description_color));
            }
        }
        setListener();
        boolean showTextRows = mGetOsdRespBean != null && !isWaterMarkClosed();
        waterMarkText.setVisibility(showTextRows ? View.VISIBLE : View.GONE);
        waterMarkSetting.setVisibility(showTextRows ? View.VISIBLE : View.GONE);
        waterMarkSwitch.showLine(showTextRows);
    }

    @Override
    public boolean onBackClick() {
        Intent intent = new Intent();
        // Returns the config object with any committed changes, or null if none was passed in.
        intent.putExtra(OSD_DATA, mGetOsdRespBean);
        setResult(RESULT_OK, intent);
        return true;
    }

    @Override
    public void receiveIOCtrlData(int what, byte[] data) {
        switch (what) {
            case 1:
                // Reply 1 is the only one handled: its status is a little-endian int at byte
                // offset 4, and 0 counts as success in onSetOsdResult.
                int result = Packet.byteArrayToInt_Little(data, 4);
                TGLog.d("TCI_CMD_SET_IPCONFIG_REQ" + result);
                // The callback may run off the UI thread, so the result is posted before any views
                // are touched.
                postSetOsdResult(result);
                break;

            default:
                break;
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d("state = " + state);
    }

    /**
     * Finds the list entry with the edited itemId and copies over only len and flags. In both edit
     * paths editingItem is that same list element, so data and text are already in place. Example:
     * a match at index 3 with flags 0 sets open to 3, while flags 2 sets open to -1. With no match
     * the new item is appended and open is left unchanged.
     */
    public final void updateOsdItemList() {
        short itemID = editingItem.itemId;
        for (int i = 0; i < mGetOsdRespBean.items.size(); i++) {
            if (mGetOsdRespBean.items.get(i).itemId == itemID) {
                mGetOsdRespBean.items.get(i).len = editingItem.len;
                mGetOsdRespBean.items.get(i).flags = editingItem.flags;
                if (editingItem.flags == 2) {
                    mGetOsdRespBean.open = -1;
                } else {
                    mGetOsdRespBean.open = i;
                }
                return;
            }
        }
        mGetOsdRespBean.items.add(editingItem);
    }

    public final void sendOsdEnable(boolean enable) {
        // txtIndex selects the text item to enable or disable, whatever open currently holds.
        final OsdItem item = mGetOsdRespBean.items.get(mGetOsdRespBean.txtIndex);
        editingBackup = new OsdItem();
        // Snapshot taken before the flags change, so a failed reply can restore the list element.
        copyOsdFields(editingBackup, item);
        editingItem = item;
        // Changed in place before the reply: enabling writes 0 and disabling writes 2, which
        // updateOsdItemList later maps to open.
        editingItem.flags = enable ? (short) 0x0000 : (short) 0x0002;
        // Keeps the current text, so on success onSetOsdResult writes the same text back and
        // refreshes the rows with it.
        textContent = mGetOsdRespBean.text;
        camera.sendIOCtrl(884, SetOsdReqBean.parseContent(item));
    }

    private void onSwitchClick(View view) {
        // The click has already toggled the switch; this reads the new state.
        waterMarkEnabled = waterMarkSwitch.isChecked();
        boolean isDeviceOnline = false;
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.txt_network_anomaly);
            // When offline, both the view and the field are reverted, so the visibility calls
            // below restore the old layout.
            waterMarkSwitch.setChecked(!waterMarkEnabled);
            waterMarkEnabled = !waterMarkEnabled;
        } else {
            isDeviceOnline = true;
        }
        waterMarkText.setVisibility(waterMarkEnabled ? View.VISIBLE : View.GONE);
        waterMarkSetting.setVisibility(waterMarkEnabled ? View.VISIBLE : View.GONE);
        waterMarkSwitch.showLine(waterMarkEnabled);
        // A request is sent only when online and the config names a text item.
        if (isDeviceOnline && mGetOsdRespBean != null && mGetOsdRespBean.txtIndex > -1) {
            sendOsdEnable(waterMarkEnabled);
        }
    }

    public final void updateWaterMarkText(String string) {
        // Nothing is sent when offline; the user only sees a toast.
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }
        // Returns when both the new and the existing text are empty, so clearing an already empty
        // watermark sends nothing.
        if (StringUtils.isEmpty(string)
                && (mGetOsdRespBean == null || StringUtils.isEmpty(mGetOsdRespBean.text))
        ) {
            return;
        }

        if (!StringUtils.isEmpty(string)) {
            string = string.trim();
        }

        TGLog.d("text == " + string);

        // When the watermark is open, the active item at index open is edited in place; otherwise
        // a new item is built.
        if (mGetOsdRespBean != null && !isWaterMarkClosed()) {
            // Compares the trimmed input, so text that differs only by surrounding whitespace is
            // not resent.
            if (StringUtils.equals(string, mGetOsdRespBean.text)) {
                return; // 数据相同，不需要重复发送
            }
            final OsdItem item = mGetOsdRespBean.items.get(mGetOsdRespBean.open);
            editingBackup = new OsdItem();
            copyOsdFields(editingBackup, item);
            editingItem = item;
            editingItem.flags = 0x0000;// 有效
            editingItem.data = StringUtils.toByte(string, mGetOsdRespBean.eCharEncoding);
            editingItem.text = string;
            // len is the encoded byte count, for example "abc" in a single-byte encoding gives 3;
            // it is 0 when encoding yields null.
            editingItem.len = editingItem.data != null ? editingItem.data.length : 0;
        } else {
            // 水印关闭或无配置时，新建水印项
            editingItem = new OsdItem();
            // Without a backup, a failed reply has nothing to restore, and this item only joins
            // the list on success.
            editingBackup = null;
            editingItem.itemId = mGetOsdRespBean == null || mGetOsdRespBean.items == null
                    ? (short) 0
                    : mGetOsdRespBean.getUniqueItemId();
            editingItem.data = StringUtils.toByte(string, mGetOsdRespBean == null
                    ? 2
                    : mGetOsdRespBean.eCharEncoding);
            editingItem.len = editingItem.data != null ? editingItem.data.length : 0;
            editingItem.text = string;
        }
        if (editingItem.data != null) {
            TGLog.d("1 == + code " + StringUtils.GuessEncoding(editingItem.data));
        }
        // Read by onSetOsdResult; it holds the trimmed text, or null/empty when the user cleared
        // the field.
        textContent = string;
        camera.sendIOCtrl(884, SetOsdReqBean.parseContent(editingItem));
    }

    public final boolean isWaterMarkClosed() {
        // open holds the index of the active text item, and -1 marks the watermark as closed.
        return mGetOsdRespBean.open == -1;
    }

    /**
     * Copies references: target shares the source's data array rather than a copy of it; itemId is
     * not copied.
     */
    private static void copyOsdFields(OsdItem target, OsdItem source) {
        target.flags = source.flags;
        target.data = source.data;
        target.text = source.text;
        target.len = source.len;
    }

    /*
     * Show edit popup window
     */
    public final void showEditPopup() {
        // Builds a new helper on each call, so each opening of the popup gets a fresh input field
        // and listeners.
        popupWindowHelper = new PopupWindowHelper() {
            @Override
            public void initView(@NonNull View container) {
                inputEdit = container.findViewById(com.tg.app.R.id.edt_scan_qrcode_uuid);
                // Prefills the input with the current text unless the row still shows the
                // placeholder string.
                if (!ResourcesUtil.getString(R.string.txt_please_input_water_mark_content)
                        .equals(getWaterMarkText(WaterMarkActivity.this).getText().toString())) {
                    inputEdit.setText(getWaterMarkText(WaterMarkActivity.this).getText());
                }
                Log.i(TAG, "init edit-text: currentCharEncoding(): " + getCharEncoding(WaterMarkActivity.this));
                Log.i(TAG, "init edit-text:     CHAR_ENCODING_US_ASCII = 0");
                Log.i(TAG, "init edit-text:     CHAR_ENCODING_UTF8     = 1");
                Log.i(TAG, "init edit-text:     CHAR_ENCODING_GB2312   = 2");
                Log.i(TAG, "init edit-text:     CHAR_ENCODING_GBK      = 3");
                Log.i(TAG, "init edit-text: maxTextByteLength: " + getMaxTextLength(WaterMarkActivity.this));
                inputEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable string) {
                        if (string == null || string.toString() == null) {
                            return;
                        }
                        // The trimmed text is only used for measuring; deletion below works on the
                        // untrimmed Editable positions.
                        String text = string.toString().trim();
                        byte[] byteArray = StringUtils.toByte(text, getCharEncoding(WaterMarkActivity.this));
                        if (byteArray == null) {
                            return;
                        }
                        Log.i(TAG, "afterTextChanged: bytes length: " + byteArray.length);
                        Log.i(TAG, "afterTextChanged: max length: " + getMaxTextLength(WaterMarkActivity.this));
                        // 编码为0(US-ASCII)时，检查是否包含中文
                        boolean containsChineseUnderAscii = getCharEncoding(WaterMarkActivity.this) == 0 && StringUtils.isContainChinese(text);
                        Log.i(TAG, "afterTextChanged: containsChineseUnderAscii = " + containsChineseUnderAscii);
                        // Removes one code point before the cursor. Example: "ab" plus an emoji
                        // with the cursor at 4 gives codePointCount 3 and offset 2, so delete(2,4)
                        // removes both surrogate chars. Changing the Editable here fires this
                        // callback again, which repeats the check.
                        if (byteArray.length > getMaxTextLength(WaterMarkActivity.this) || containsChineseUnderAscii) {
                            // 超长或含中文时，删除光标前的一个字符
                            try {
                                int selectionStart = inputEdit.getSelectionStart();
                                int codePoint = string.toString().codePointCount(0, selectionStart);
                                int offset = string.toString().offsetByCodePoints(0, codePoint - 1);
                                Log.i(TAG, "afterTextChanged: selectionStart: " + selectionStart);
                                Log.i(TAG, "afterTextChanged: codePoint: " + codePoint);
                                Log.i(TAG, "afterTextChanged: offset: " + offset);
                                Log.i(TAG, "afterTextChanged: total.length: " + string.length());
                                // With the cursor at 0, codePoint is 0 and offsetByCodePoints may
                                // throw, which the catch below logs.
                                if (offset < 0 || offset >= string.length()) {
                                    Log.e(TAG, "afterTextChanged: failed to delete because offset error !");
                                } else {
                                    Log.e(TAG, "afterTextChanged: delete before: " + string);
                                    string.delete(offset, selectionStart);
                                    Log.e(TAG, "afterTextChanged: delete after: " + string);
                                }
                            } catch (Throwable throwable) {
                                Log.e(TAG, "afterTextChanged: error = " + throwable.toString());
                            }
                        }
                    }
                });
            }

            @Override
            public void setPopupWindowListener(@NonNull View container) {
                container.findViewById(com.tg.app.R.id.btn_pos).setOnClickListener(this::onConfirmClick);
                container.findViewById(com.tg.app.R.id.btn_neg).setOnClickListener(this::onCancelClick);
                getPopupWindowHelper(WaterMarkActivity.this).setOnDismissListener(this::restoreOldAttributes);
            }

            private void onConfirmClick(View view) {
                // An empty input skips validation; updateWaterMarkText then sends it only if the
                // existing text is non-empty.
                String text = getInputEdit(WaterMarkActivity.this).getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    if (StringUtils.containsEmoji(text)) {
                        TGToast.showToast(R.string.not_support_encoding_with_your_enter);
                        return;
                    }
                    // Rejects text that cannot be represented in the device's encoding, keeping
                    // the popup open.
                    boolean checked = StringUtils.checkStringWithEncoding(getInputEdit(WaterMarkActivity.this).getText().toString(), getCharEncoding(WaterMarkActivity.this));
                    if (!checked) {
                        TGToast.showToast(R.string.not_support_encoding_with_your_enter);
                        return;
                    }
                }
                saveWaterMarkText(WaterMarkActivity.this, getInputEdit(WaterMarkActivity.this).getText().toString());
                // Dismisses right after sending; the outcome appears later through onSetOsdResult.
                getPopupWindowHelper(WaterMarkActivity.this).dismissPopupWindow();
            }

            private void onCancelClick(View view) {
                getPopupWindowHelper(WaterMarkActivity.this).dismissPopupWindow();
            }

            // Runs on every dismiss, confirm or cancel, so the activity window goes back to the
            // attributes saved by the helper.
            private void restoreOldAttributes() {
                getPopupWindowHelper(WaterMarkActivity.this).setOldAttributes(WaterMarkActivity.this);
            }
        };

        popupWindowHelper.showPopupWindow(this, com.tg.app.R.layout.water_mark_pop, findViewById(com.tg.app.R.id.rl_bkg), Gravity.BOTTOM);
    }

    /*
     * Post set Osd result to UI thread
     * params: result (0: succeed)
     */
    public final void postSetOsdResult(final int result) {
        // Hops to the UI thread because onSetOsdResult updates views.
        TGThreadPool.executeOnUiThread(() -> onSetOsdResult(result));
    }

    public final void onSetOsdResult(int result) {
        // On success the config takes textContent and the edited item, then the rows show the text
        // or the placeholder with the alert colour.
        if (result == 0) {
            if (mGetOsdRespBean != null) {
                mGetOsdRespBean.text = textContent;
                updateOsdItemList();
            }
            if (StringUtils.isEmpty(textContent)) {
                waterMarkText.setText(R.string.txt_please_input_water_mark_content);
                waterMarkSetting.setContent(R.string.txt_please_input_water_mark_content);
                waterMarkSetting.setContentTextColor(getResources().getColor(R.color.alert_sound_custom_text_time_alert_color));
            } else {
                waterMarkText.setText(textContent);
                waterMarkSetting.setContent(textContent);
                waterMarkSetting.setContentTextColor(getResources().getColor(R.color.device_add_type_description_color));
            }
        } else if (editingBackup != null && editingItem != null) {
            copyOsdFields(editingItem, editingBackup);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Static accessors let the anonymous popup helper reach the activity's fields through
     * WaterMarkActivity.this.
     */
    public static PopupWindowHelper getPopupWindowHelper(WaterMarkActivity activity) {
        return activity.popupWindowHelper;
    }

    public static EditText getInputEdit(WaterMarkActivity activity) {
        return activity.inputEdit;
    }

    public static void setInputEdit(WaterMarkActivity activity, EditText inputEdit) {
        activity.inputEdit = inputEdit;
    }

    public static int getCharEncoding(WaterMarkActivity activity) {
        return activity.charEncoding;
    }

    public static int getMaxTextLength(WaterMarkActivity activity) {
        return activity.maxTextLength;
    }

    public static TextView getWaterMarkText(WaterMarkActivity activity) {
        return activity.waterMarkText;
    }

    /**
     * Entry point for the popup's confirm button; all checks and sending happen in
     * updateWaterMarkText.
     */
    public static void saveWaterMarkText(WaterMarkActivity activity, String waterMarkName) {
        activity.updateWaterMarkText(waterMarkName);
    }
}
