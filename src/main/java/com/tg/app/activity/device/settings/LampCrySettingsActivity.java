/*
 * Settings screen for a lamp's cry detection: an on/off switch plus a choice among three sound
 * tracks, exchanged with the device as IO control messages. initCamera finds or creates the camera
 * and registers this screen as its listener. If the camera is already connected, it asks for the
 * tone capability and the current hint tone; otherwise it connects first. receiveIOCtrlData stores
 * the capability in alarmToneCap, loads switchState and curPos from the current settings, and
 * commits or rolls back after a set result. curPos holds the selection being shown or sent, and
 * savedPos holds the last one the device confirmed, so a failure restores savedPos.
 */
package com.tg.app.activity.device.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.welveto.custom.R;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.appcommon.android.MediaPlayerHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.media.OnICameraListener;

import java.nio.charset.StandardCharsets;

/**
 * 小夜灯哭声检测设置
 */
public class LampCrySettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    /**
     * Track pos (1 to 3) uses index pos - 1; the same URLs are used for local preview playback and
     * in the selection command.
     */
    public final static String[] musicUrls = {
            "https://static.example/sound-desk-lamp/Crymusic001.wav",
            "https://static.example/sound-desk-lamp/Crymusic002.wav",
            "https://static.example/sound-desk-lamp/Crymusic003.wav"
    };

    /**
     * Filled by the capability reply; its file formats and audio codecs go into each music
     * selection command.
     */
    public AlarmToneCapBean alarmToneCap;
    public LinearLayout contentLayout;
    public TextView titleView;
    public SettingItemTextViewEx musicItem1;
    public SettingItemTextViewEx musicItem2;
    public SettingItemTextViewEx musicItem3;
    public SettingItemSwitchView callSwitchView;
    /**
     * Last switch state the device confirmed: 1 means on, any other value means off.
     */
    public short switchState = 0;
    public int extraStatus = 0;
    /**
     * Positions are 1-based to match the track numbers; both start at 1 until the device reports
     * its own value.
     */
    public int curPos = 1;
    public int savedPos = 1;
    public DeviceItem deviceItem;
    public Camera camera;
    public final MediaPlayerHelper mediaPlayerHelper = new MediaPlayerHelper();

    private void getIntentData() {
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        alarmToneCap = new AlarmToneCapBean(deviceItem.uuid, true);
    }

    private void initCamera() {
        // Looks up the camera by the uuid extra first, and otherwise builds one from deviceItem,
        // so getIntentData must run before this.
        camera = CameraHub.getInstance().getCamera(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera == null) {
            camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        camera.registerICameraListener(this);
        // When not connected, receiveUpdateConnectStates sends the same two queries once the state
        // becomes CONNECTED.
        if (camera.isConnected()) {
            CameraHelper.getAlarmToneCap(camera);
            CameraHelper.getHintTone(camera, 2);
        } else {
            camera.connect();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initView() {
        musicItem1 = findViewById(com.tg.app.R.id.rl_music_1);
        musicItem2 = findViewById(com.tg.app.R.id.rl_music_2);
        musicItem3 = findViewById(com.tg.app.R.id.rl_music_3);
        titleView = findViewById(com.tg.app.R.id.tv_title);
        contentLayout = findViewById(com.tg.app.R.id.ll_layout);
        // Each label is the "music" string with the track number 1, 2 or 3 appended.
        musicItem1.setName(getString(R.string.music) + 1);
        musicItem2.setName(getString(R.string.music) + 2);
        musicItem3.setName(getString(R.string.music) + 3);
        musicItem1.getRightArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMusic(1);
                // curPos is already pos, or has been reset to savedPos if selectMusic found the
                // device offline. isUiChanged true leaves the switch listener attached.
                refreshSettingUi(switchState, curPos, true);
            }
        });
        // Preview only: plays the track locally through mediaPlayerHelper and sends nothing to the
        // device.
        musicItem1.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayerHelper.playSound(musicUrls[0]);
            }
        });

        musicItem2.getRightArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMusic(2);
                refreshSettingUi(switchState, curPos, true);
            }
        });

        musicItem2.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayerHelper.playSound(musicUrls[1]);
            }
        });

        musicItem3.getRightArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMusic(3);
                refreshSettingUi(switchState, curPos, true);
            }
        });

        musicItem3.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayerHelper.playSound(musicUrls[2]);
            }
        });

        callSwitchView = findViewById(com.tg.app.R.id.rl_switch_call);
        callSwitchView.setOnCheckedChangeListener(switchListener);
        hideContentViews();
    }

    public CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            TGLog.d("compoundButton = " + isChecked);
            // When the device is offline, the user's change is undone on the view and no command
            // is sent.
            if (!TGDevice.getInstance().isNetwork(camera)) {
                showToast(R.string.txt_network_anomaly);
                callSwitchView.setChecked(!callSwitchView.isChecked());
                return;
            }
            hideContentViews();
            // Sends 1 or 0 from the switch's current state; switchState changes only after the
            // device confirms in syncSwitchState.
            sendSwitchCommand((byte) (callSwitchView.isChecked() ? 1 : 0));
        }
    };

    public final void hideContentViews() {
        contentLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(com.tg.app.R.layout.activity_cry_setting);
        getIntentData();
        initCamera();
        initView();
        backClickEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replies that arrive while paused are not handled; onResume registers the listener again.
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
    }

    @Override
    public void onSetupFailed() {
        // Falls back to the last confirmed selection and redraws without triggering a switch
        // command.
        curPos = savedPos;
        refreshSettingUi(switchState, curPos, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any preview sound when the screen is no longer visible.
        mediaPlayerHelper.releaseMediaPlayer();
    }

    public final void selectMusic(int pos) {
        String url = musicUrls[pos - 1];
        // Example: with curPos 1, selecting 3 sets savedPos to 1 and curPos to 3. A failed set
        // result then revertSelection back to 1.
        savedPos = curPos;
        curPos = pos;
        byte[] urlBytes = url.getBytes(StandardCharsets.UTF_8);
        if (!TGDevice.getInstance().isNetwork(camera)) {
            curPos = savedPos;
            showToast(R.string.txt_network_anomaly);
            return;
        }

        if (camera != null) {
            // Starts the pending-send state that completeSend ends when the set result arrives.
            startSendui();
            // The channel number is derived from the integer 1 through little-endian byte
            // conversion.
            short channelNumber = Packet.byteArrayToShort_Little(Packet.intToByteArray_Little(1), 0);
            byte[] data = AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseLampMusicContent(pos, channelNumber, alarmToneCap.fileFormats, alarmToneCap.audioCodecs,
                    urlBytes);
            // set alarm tone request
            camera.sendIOCtrl(1152, data);
        }
    }

    public final void sendSwitchCommand(byte on) {
        startSendui();
        // The second argument is the same 2 that the getHintTone queries pass.
        byte[] data = AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseLampSwitch(on, (short) 2);
        camera.sendIOCtrl(1152, data);
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        if (type == 1053) {
            // alarm tone capability
            alarmToneCap.receiveIOCtrlData(data);
        } else if (type == 1155) {
            // current alarm tone settings
            switchState = Packet.byteArrayToShort_Little(data, 0);
            extraStatus = Packet.byteArrayToShort_Little(data, 2);
            // The settings reply is read little-endian: a short switch state at byte 0, a short at
            // byte 2, and an int selection at byte 4. savedPos is reset too, so later failures
            // fall back to this device value.
            curPos = Packet.byteArrayToInt_Little(data, 4);
            savedPos = curPos;
            // isUiChanged false detaches the switch listener, so setting the reported state does
            // not send a command back.
            refreshSettingUi(switchState, curPos, false);
            TGLog.d("type = " + type + ", curPos  = " + curPos);
        } else if (type == 1) {
            // result of a set command
            completeSend();
            // Reads two ints. The first is compared with the value passed to sendIOCtrl for set
            // requests, and results for any other value are ignored. The second is 0 on success.
            int online = Packet.byteArrayToInt_Little(data, 0);
            int result = Packet.byteArrayToInt_Little(data, 4);
            if (online == 1152) {
                TGLog.d("TG_", "mDeviceSettingsInfo.deviceStatus=========result =" + result);
                TGToast.showToast((result == 0) ? R.string.setting_success : R.string.setting_fail);
                if (result == 0) {
                    // Both follow-ups read or change views, so they are posted to the UI thread.
                    runOnUiThread(this::syncSwitchState);
                } else {
                    runOnUiThread(this::revertSelection);
                }
            }
        }
    }

    /**
     * The switch is also redrawn from switchState, so a failed switch command flips the switch
     * back as well.
     */
    private void revertSelection() {
        curPos = savedPos;
        refreshSettingUi(switchState, curPos, false);
    }

    /**
     * Commits what the screen shows as the confirmed state after a successful set.
     */
    public final void syncSwitchState() {
        switchState = (short) (callSwitchView.isChecked() ? 1 : 0);
        savedPos = curPos;
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            CameraHelper.getAlarmToneCap(camera);
            CameraHelper.getHintTone(camera, 2);
        }
    }

    /**
     * Clears all three radio marks, then marks only pos; a pos outside 1 to 3 leaves none marked.
     */
    public final void refreshSettingUi(short extra, int pos, boolean isUiChanged) {
        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                musicItem1.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_no);
                musicItem2.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_no);
                musicItem3.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_no);
                // When isUiChanged is true, the listener stays attached, and a change in checked
                // state here calls sendSwitchCommand.
                if (!isUiChanged) {
                    callSwitchView.setOnCheckedChangeListener(null);
                }
                callSwitchView.setChecked(extra == 1);
                callSwitchView.setOnCheckedChangeListener(switchListener);
                hideContentViews();
                if (pos == 1) {
                    musicItem1.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                } else if (pos == 2) {
                    musicItem2.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                } else if (pos == 3) {
                    musicItem3.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                }
            }
        });
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
