/*
 * Lets the user pick one of three camera night-vision modes from a list and sends the choice to
 * the device. List rows and device mode values do not match: row 0 is mode 0, row 1 is mode 2, row
 * 2 is mode 1. applyMode maps a mode to a row, and onItemClick maps a row back to a mode.
 * sendNightVisionRequest saves the earlier mode in previousMode so onSetupFailed can restore it,
 * and a reply of type 32793 writes the new mode into deviceSettingsInfo and broadcasts it. The
 * camera listener is removed in onPause and added again in onResume.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.BitmapUtil;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class NightVisionActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public SelectableRoundedImageView dayImage;
    public SelectableRoundedImageView nightImage;
    public SettingAdapter adapter;
    /**
     * Same list object the adapter shows, so flag changes in setFlag appear after
     * notifyDataSetChanged.
     */
    public final ArrayList<SettingData> settingDataList = new ArrayList<>();
    /**
     * Row index 0 to 2, unlike nightVisionMode, which holds the device value.
     */
    public int selectedMode;
    /**
     * Mode to restore if the device rejects a request.
     */
    public int previousMode;
    public int nightVisionMode;
    public DeviceSettingsInfo deviceSettingsInfo;
    public Camera camera;
    /**
     * Makes onResume register again only after onPause has unregistered.
     */
    private boolean listenerUnregistered;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_night_vision);
        // initView runs before initData because applyMode needs the adapter and the images it
        // creates.
        initView();

        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }

        initData();
        backClickEvent();
    }

    private void initData() {
        // deviceSettingsInfo is used without a null check, so the intent must carry the device
        // info.
        int curNightVision = deviceSettingsInfo.nightVision;
        SettingData settingData1 = new SettingData(getString(R.string.settings_auto_switch_night_mode), getString(R.string.txt_night_mode_auto_open), 0);
        SettingData settingData2 = new SettingData(getString(R.string.settings_always_night_mode), getString(R.string.txt_night_mode_dark), 0);
        SettingData settingData3 = new SettingData(getString(R.string.settings_close_night_mode), getString(R.string.txt_night_mode_light), 0);
        settingDataList.add(settingData1);
        settingDataList.add(settingData2);
        settingDataList.add(settingData3);
        // Both fields start at the device's current mode, so a failure before any request restores
        // that mode.
        previousMode = nightVisionMode = curNightVision;
        applyMode(curNightVision);
    }

    //selectedMode和nightVisionMode是不一样的
    private void setFlag(int index) {
        // Row 0 shows the day image in colour and the night image in grey; row 1 shows both in
        // grey; row 2 shows the day image and the night mask.
        switch (index) {
            case 0:
                findViewById(com.tg.app.R.id.night_vision_night_mask).setVisibility(View.GONE);
                dayImage.setImageResource(com.tg.app.R.mipmap.night_vision_day);
                BitmapUtil.setGrayViewBg(this, nightImage, com.tg.app.R.mipmap.night_vision_night);
                break;
            case 1:
                findViewById(com.tg.app.R.id.night_vision_night_mask).setVisibility(View.GONE);
                BitmapUtil.setGrayViewBg(this, dayImage, com.tg.app.R.mipmap.night_vision_day);
                BitmapUtil.setGrayViewBg(this, nightImage, com.tg.app.R.mipmap.night_vision_night);
                break;
            case 2:
                dayImage.setImageResource(com.tg.app.R.mipmap.night_vision_day);
                findViewById(com.tg.app.R.id.night_vision_night_mask).setVisibility(View.VISIBLE);
                break;
        }
        // Flags the chosen row with 1 and the other rows with 0, so exactly one row is marked.
        for (int i = 0; i < settingDataList.size(); i++) {
            if (i == index) {
                settingDataList.get(i).setFlag(1);
            } else {
                settingDataList.get(i).setFlag(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSetupFailed() {
        // Restores the row highlight, images and nightVisionMode to the earlier mode.
        nightVisionMode = previousMode;
        // Also restores the highlighted row and the images, not just the stored mode.
        applyMode(previousMode);
    }

    private void applyMode(int nightDetect) {
        // Example: nightDetect 1 gives selectedMode 2. A value outside 0 to 2 leaves selectedMode
        // as it was, and that row is redrawn.
        if (nightDetect == 0) {
            selectedMode = 0;
        } else if (nightDetect == 1) {
            selectedMode = 2;
        } else if (nightDetect == 2) {
            selectedMode = 1;
        }
        setFlag(selectedMode);
    }

    public final void sendNightVisionRequest(int mode) {
        // With no camera, the request is skipped and both stored modes stay unchanged.
        if (camera != null) {
            previousMode = nightVisionMode;
            nightVisionMode = mode;
            camera.sendIOCtrl(32792, AVIOCTRLDEFs.SMsgAVIoctrlSetDoubleLightReq.parseContent(mode));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (camera != null) {
            // Listener is registered again in onResume, so replies are handled once the screen
            // returns.
            camera.unregisterICameraListener(this);
            listenerUnregistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (camera != null && listenerUnregistered) {
            listenerUnregistered = false;
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int connectState) {
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        if (type == 32793) {
            // Handled on the UI thread, which is where saveNightVisionSettings runs.
            runOnUiThread(()->{
                saveNightVisionSettings();
            });
        }
    }

    private void saveNightVisionSettings() {
        completeSend();
        // Stores the requested mode; the reply bytes are not read.
        deviceSettingsInfo.nightVision = nightVisionMode;
        sendUpdateSettingBroadcast(deviceSettingsInfo);
    }

    @Override
    public void initView() {
        modifyToolBar(getString(R.string.settings_night_mode));
        dayImage = findViewById(com.tg.app.R.id.night_vision_day);
        nightImage = findViewById(com.tg.app.R.id.night_vision_night);
        adapter = new SettingAdapter(settingDataList, this);
        adapter.setFirstNormal(true);
        adapter.setCustomText(true);
        adapter.setItemTextSize(14.0F);
        adapter.setMarkTextSize(10.0F);
        ListView lv_night_vision = findViewById(com.tg.app.R.id.night_vision_list);
        lv_night_vision.setAdapter(adapter);
        // A click sends the request and updates the highlight at once, before the device answers.
        lv_night_vision.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips the toast once the screen is closing or destroyed.
        if (!TGDevice.getInstance().isNetwork(camera)) {
            if (!isFinishing() && !isDestroyed()) {
                TGToast.showToast(R.string.txt_network_anomaly);
            }
            return;
        }
        if (position < settingDataList.size()) {
            selectedMode = position;
            // Turns the row position into a device mode, the reverse of applyMode.
            switch (position) {
                case 0:
                    sendNightVisionRequest(0);
                    break;
                case 1:
                    sendNightVisionRequest(2);
                    break;
                case 2:
                    sendNightVisionRequest(1);
                    break;
            }
            setFlag(selectedMode);
        }
    }
}
