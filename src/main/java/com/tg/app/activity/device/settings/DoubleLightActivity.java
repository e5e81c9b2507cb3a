/*
 * Lets the user pick a device's light mode, set light intensity with a seek bar and open the
 * timed-schedule page, talking to the camera through IOCtrl messages. onCreate loads the settings
 * info and device item from the intent, then looks up the Camera and the stored DeviceFeature by
 * the settings info's uuid. Picking a list row sends a set request and remembers the earlier mode
 * so onSetupFailed can roll back. One reply type saves the mode and broadcasts the updated
 * settings. Other replies refresh light intensity, persist the DeviceFeature after a confirmed
 * write, and count enabled timer entries for the times row.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.zaldefen.view.SettingItemTextViewEx;
import com.ixdevex.icam.core.common.serialization.SerializationFactoryKt;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceAbilities;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Objects;

public class DoubleLightActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    /**
     * Row order is fixed by initData: auto (0), the "open_alltime" row (1), the "always_off" row
     * (2), and the timed row (3) only when timed actions are supported.
     */
    public final ArrayList<SettingData> options = new ArrayList<>();
    public SettingAdapter adapter;

    public DeviceSettingsInfo settingsInfo;
    /**
     * Mode most recently requested from the camera; saveDoubleLightSetting copies it into
     * settingsInfo.doubleLight.
     */
    public int doubleLightMode;
    /**
     * Mode held before the latest request, used by onSetupFailed to restore the list.
     */
    public int previousLightMode;
    public DeviceFeature deviceFeature;

    public RangeSeekBar seekBar;
    public TextView progressText;
    /**
     * Row currently flagged in the list; see applyLightMode and onOptionSelected for how it maps
     * to a mode.
     */
    public int selectedIndex;
    public DeviceItem deviceItem;
    public Camera camera;
    public LinearLayout lightDimLayout;

    public SettingItemTextViewEx timesItem;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);

        setContentView(com.tg.app.R.layout.activity_double_light);

        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // Both the camera and the stored feature record are looked up by the settings info's uuid,
        // so each stays null when no settings info was passed.
        camera = (settingsInfo == null) ? null : CameraHub.getInstance().getCamera(settingsInfo.uuid);
        deviceFeature = (settingsInfo == null) ? null : DeviceFeatureObjectBox.getDeviceFeature()
                .query(DeviceFeature_.uuid.equal(settingsInfo.uuid))
                .build()
                .findFirst();

        // initView must come before initData: initData hides timesItem and lightDimLayout and
        // calls setFlag, which needs the adapter, and all of these are created in initView.
        initView();

        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
        initData();
        backClickEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.camera != null) {
            this.camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            this.camera.unregisterICameraListener(DoubleLightActivity.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.camera != null) {
            // onPause unregisters, so the listener is added back here; when the camera is already
            // connected, light state and timer tasks are requested at once, otherwise
            // receiveUpdateConnectStates requests them on connect.
            camera.registerICameraListenerAndConnect(this);
            if (this.camera.isConnected()) {
                CameraHelper.getLightState(this.camera);
                CameraHelper.getCMDTimerTask(this.camera);
            }
        }
    }

    @Override
    public void onSetupFailed() {
        // Restores the list selection and doubleLightMode to the mode held before the last request.
        doubleLightMode = previousLightMode;
        applyLightMode(previousLightMode);
    }

    @Override
    public void initView() {
        adapter = new SettingAdapter(options, this);
        adapter.setCustomText(true);
        adapter.setItemTextSize(14);
        adapter.setMarkTextSize(10);
        timesItem = findViewById(com.tg.app.R.id.rl_settings_times);
        lightDimLayout = findViewById(com.tg.app.R.id.ll_1);
        seekBar = findViewById(com.tg.app.R.id.sb_single);
        seekBar.setOnRangeChangedListener(rangeChangedListener);
        progressText = findViewById(com.tg.app.R.id.txt_progress);
        ListView listView = findViewById(com.tg.app.R.id.double_light_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onOptionSelected);
        timesItem.setOnClickListener(this::openTimesSettings);
        // The intensity UI is only filled when a feature record exists, because
        // updateLightIntensityUi reads and writes deviceFeature directly.
        if (deviceFeature != null) {
            refreshLightIntensity();
        }
    }

    @Override
    public boolean onBackClick() {
        Intent intent = new Intent();
        // Returns settingsInfo under the same key it was read from, so the caller gets any
        // doubleLight value written by saveDoubleLightSetting.
        intent.putExtra("settings_ext_device_info", settingsInfo);
        setResult(Activity.RESULT_OK, intent);
        return super.onBackClick();
    }

    @Override
    public void receiveIOCtrlData(int avIOCTRLMsgtype, byte[] data) {
        TGLog.d("LightTimesActivity", "DoubleLightActivity.receiveIOCtrlData....");
        if (avIOCTRLMsgtype == 1163) {
            // timer task list: count the enabled entries
            int size = (data != null && data.length >= 8) ? Packet.byteArrayToInt_Little(data, 4) : 0;
            TGLog.d("LightTimesActivity", "DoubleLightActivity.receiveIOCtrlData.size = " + size);
            int count = 0;
            // Entries start at offset 8. Each entry begins with its own byte length as an int, and
            // a short at offset 12 inside the entry equals 1 when the entry counts as enabled.
            int startIndex = 8;
            for (int i = 0; i < size; i++) {
                // Stops once fewer than 14 bytes remain, which is the minimum needed to read the
                // length int and the short at +12. Example: a 36-byte payload with size 2 and a
                // first entry of length 20 reads entries at 8 and 28; 28 > 36 - 14 stops the
                // second one.
                if (startIndex < 0 || startIndex > data.length - 14) {
                    break;
                }
                int length = Packet.byteArrayToInt_Little(data, startIndex);
                int loop = Packet.byteArrayToShort_Little(data, startIndex + 12);

                if (loop == 1) {
                    count++;
                }
                // A zero or negative length would not move startIndex forward, so the loop stops
                // rather than reading the same entry again.
                if (length <= 0) {
                    break;
                }
                startIndex += length;
            }
            int selectedCount = count;

            // The times row label is updated through TGThreadPool.executeOnUiThread, so the view
            // is touched on the UI thread; a count of 0 shows the "not selected" text.
            TGThreadPool.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selectedCount > 0) {
                        String countText = ResourcesUtil.getString(R.string.time_action_selected_count, selectedCount);
                        timesItem.setMark(countText);
                        timesItem.setMarkColor(ResourcesUtil.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
                    } else {
                        timesItem.setMark(R.string.not_select_times);
                        timesItem.setMarkColor(ResourcesUtil.getResources().getColor(R.color.about_version_news_tips_bg));
                    }
                }
            });
        } else if (avIOCTRLMsgtype == 32789) {
            // This reply type commits the pending mode through saveDoubleLightSetting on the UI
            // thread.
            runOnUiThread(this::saveDoubleLightSetting);
        } else if (avIOCTRLMsgtype == 853) {
            if (deviceFeature != null) {
                // Parses the light payload into deviceFeature, then redraws the seek bar and
                // percentage text.
                CameraHelper.getLightData(data, deviceFeature);
                refreshLightIntensity();
            }
        } else if (avIOCTRLMsgtype == 1) {
            // Reads a request code from bytes 0 to 3 and a result from bytes 4 to 7; only request
            // code 850 with result 0 stores the in-memory deviceFeature, including changes made by
            // the seek bar, in ObjectBox.
            int requestCode = Packet.byteArrayToInt_Little(data, 0);
            int result = Packet.byteArrayToInt_Little(data, 4);
            if (requestCode == 850 && result == 0 && deviceFeature != null) {
                Box<DeviceFeature> objectBox = DeviceFeatureObjectBox.getDeviceFeature();
                if (objectBox != null) {
                    objectBox.put(deviceFeature);
                }
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            // 获取补光灯设置
            CameraHelper.getLightState(camera);
            CameraHelper.getCMDTimerTask(camera);
        }
    }

    private void initData() {
        // With no settings info, mode 0 is used, which selects the third row.
        modifyToolBar(R.string.settings_light_mode);
        int mode;
        if (settingsInfo != null) {
            mode = settingsInfo.doubleLight;
        } else {
            mode = 0;
        }

        SettingData auto = new SettingData(getString(R.string.open_alltime), 0);
        SettingData alltime = new SettingData(getString(R.string.always_off), 0);

        // The row labels and marks are chosen by resource name as they stand; black-light devices
        // replace all three marks with their own texts.
        SettingData off = new SettingData(getString(R.string.auto), 0);
        off.setMark(getString(R.string.settings_double_light_auto_mark));
        if (isBlackLightDevice()) {
            auto.setMark(getString(R.string.black_light_full_on));
            alltime.setMark(getString(R.string.black_light_full_off));
            off.setMark(getString(R.string.black_light_auto));
        }

        options.add(off);
        options.add(auto);
        options.add(alltime);

        // Without timed-action support only three rows exist and the times row is hidden.
        if (DeviceFeatureHelper.supportTimeAction(deviceFeature)) {
            SettingData times = new SettingData(getString(R.string.settings_open_regularly), 0);
            options.add(times);
        } else {
            timesItem.setVisibility(View.GONE);
        }

        if (!DeviceFeatureHelper.supportLightDim(deviceFeature)) {
            lightDimLayout.setVisibility(View.GONE);
        } else {
            lightDimLayout.setVisibility(View.VISIBLE);
        }

        // Both fields start equal, so an onSetupFailed before any tap keeps the initial mode.
        previousLightMode = mode;
        doubleLightMode = mode;
        applyLightMode(mode);
    }

    /**
     * Sets flag 1 on the row at id and 0 on every other row; an id outside the list leaves every
     * row at 0.
     */
    private void setFlag(int id) {
        int len = options.size();
        for (int i = 0; i < len; i++) {
            if (i == id) {
                options.get(i).setFlag(1);
                continue;
            }

            options.get(i).setFlag(0);
        }

        // The times row is visible only while row 3, the timed mode, is selected.
        timesItem.setVisibility(3 != id ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    public final OnRangeChangedListener rangeChangedListener = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            TGLog.d("isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + rightValue + ", seekbar-left = " + view.getLeftSeekBar().getProgress());
            if (isFromUser) {
                // Values under 1 are shown as 1 and fractions are truncated, so 0.4 shows "1%" and
                // 57.8 shows "57%"; only user drags update the text.
                int v = (int) (leftValue < 1 ? 1 : leftValue);
                String text = v + "%";
                progressText.setText(text);
            }
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TGLog.d("isLeft = " + isLeft);
            // Only releasing the left thumb sends anything.
            if (!isLeft) {
                return;
            }
            int val = (int) view.getLeftSeekBar().getProgress();
            TGLog.d("val = " + view.getLeftSeekBar().getProgress());

            if (deviceFeature != null && camera != null && camera.isConnected()) {
                // The feature record is changed in memory first; it is saved to ObjectBox only
                // after the camera confirms, see receiveIOCtrlData. The other light fields are
                // sent unchanged, turned into 0 or 1 bytes.
                deviceFeature.lightFMask = 5;
                deviceFeature.lightIntensity = (byte) val;
                CameraHelper.setLightState(camera, (short) deviceFeature.lightId, (short) deviceFeature.lightFMask, (byte) (deviceFeature.lightOn ? 1 : 0), (byte) (deviceFeature.lightMode ? 1 : 0), (byte) (deviceFeature.lightDelayShutdown ? 1 : 0), (byte) val);
            }
        }

        @Override
        public float onModifyProgress(float val) {

            return val;
        }
    };

    private void openTimesSettings(View v) {
        // Opens the times page through DeviceSettingHelper.doJump with code 316, passing the
        // settings info and device item.
        DeviceSettingHelper.doJump(this, 316, settingsInfo, deviceItem, ResourcesUtil.getString(R.string.settings_times));
    }

    private void onOptionSelected(AdapterView parent, View view, int position, long id) {
        // Without network access to the camera a toast is shown and neither the mode nor the row
        // flags change.
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }

        selectedIndex = position;
        // Row to mode: 0→2, 1→1, 2→0, 3→3, the reverse of applyLightMode; the row is flagged right
        // away, before the camera answers.
        switch (selectedIndex) {
            case 0:
                setDoubleLightMode(2);
                break;
            case 1:
                setDoubleLightMode(1);
                break;
            case 2:
                setDoubleLightMode(0);
                break;
            case 3:
                setDoubleLightMode(3);
                break;
        }

        setFlag(selectedIndex);
    }

    // maps the device's light mode to its position in the option list
    private void applyLightMode(int mode) {
        // Any mode outside 0 to 3 leaves selectedIndex at its previous value, which is 0 on first
        // use.
        if (mode == 1) {
            selectedIndex = 1;
        } else if (mode == 2) {
            selectedIndex = 0;
        } else if (mode == 0) {
            selectedIndex = 2;
        } else if (mode == 3) {
            selectedIndex = 3;
        }

        setFlag(selectedIndex);
    }

    public final boolean isBlackLightDevice() {
        try {
            // Reads the "lightSens" profile value from the device item's abilities JSON; any
            // exception, including a null deviceItem or bad JSON, makes it false.
            DeviceAbilities deviceAbilities = SerializationFactoryKt.fromJson(deviceItem.abilities, DeviceAbilities.class);
            String lightSens = deviceAbilities.getProfile().getLightSens();
            return Objects.equals(lightSens, "Black");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void saveDoubleLightSetting() {
        completeSend();
        if (settingsInfo == null) {
            // A missing settings info is created here, so the broadcast and the back result always
            // carry the new doubleLight value.
            settingsInfo = new DeviceSettingsInfo();
        }
        settingsInfo.doubleLight = doubleLightMode;
        sendUpdateSettingBroadcast(settingsInfo);
    }

    public final void updateLightIntensityUi() {
        // Intensities below 1 are raised to 1 in the feature record itself before display,
        // matching the seek bar's 1% minimum.
        if (deviceFeature.lightIntensity < 1) {
            deviceFeature.lightIntensity = 1;
        }
        String text = String.valueOf(deviceFeature.lightIntensity);
        seekBar.setProgress(deviceFeature.lightIntensity);
        progressText.setText(text + "%");
    }

    public final void setDoubleLightMode(int mode) {
        if (camera == null) {
            return;
        }
        // Stores the earlier mode before overwriting, so onSetupFailed can roll back; with no
        // camera both fields stay unchanged.
        previousLightMode = doubleLightMode;
        doubleLightMode = mode;
        // The mode is packed by SMsgAVIoctrlSetDoubleLightReq and sent as type 32788.
        byte[] extra = AVIOCTRLDEFs.SMsgAVIoctrlSetDoubleLightReq.parseContent(mode);
        camera.sendIOCtrl(32788, extra);
    }

    public final void refreshLightIntensity() {
        // Posted to the UI thread because it is called both from initView and from camera replies
        // in receiveIOCtrlData.
        TGThreadPool.executeOnUiThread(this::updateLightIntensityUi);
    }
}
