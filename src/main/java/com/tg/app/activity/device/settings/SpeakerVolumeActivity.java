/*
 * Shows and changes a camera's speaker volume, microphone on/off state and microphone level on one
 * settings screen. onCreate loads the device and its settings from the intent, sets up the views,
 * and asks the camera for its current values. The two seek-bar listeners and the switch handler
 * send changes to the camera. receiveIOCtrlData takes the camera's replies, writes them into the
 * shared settingsInfo, broadcasts the updated settings and posts view refreshes to the UI thread.
 * Volumes are stored as 0–100 progress rounded down to a multiple of ten, and shown as that value
 * divided by ten.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldefen.view.SettingItemSwitchView;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.SpeakerVolumeHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

/**
 * Registered as the camera's listener while the screen is in front, so camera replies arrive in
 * receiveIOCtrlData.
 */
public class SpeakerVolumeActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public static final String TAG = "SpeakerVolumeActivity";

    public RangeSeekBar speakerVolumeSeekBar;

    public RangeSeekBar micVolumeSeekBar;

    public TextView speakerVolumeText;

    public TextView volumeNumberText;

    public Camera camera;
    public DeviceItem deviceItem;
    /**
     * Shared state for the screen: camera replies write it, the listeners read it, and each change
     * is passed on through sendUpdateSettingBroadcast.
     */
    public DeviceSettingsInfo settingsInfo;
    public DeviceFeature deviceFeature;
    public SettingItemSwitchView microphoneSwitch;


    /**
     * 将progress%10=0
     * @param progress 进度条上的进度
     */
    public static int adjustProgress(int progress) {
        if (progress % 10 != 0) {
            progress = progress / 10 * 10;
        }
        return progress;
    }

    /**
     * Must run before any code that reads settingsInfo. When the settings extra is absent, a fresh
     * DeviceSettingsInfo gets its uuid and id from the device extra. If both extras are absent,
     * the camera and feature lookups use the uuid left on that fresh object.
     */
    private void initData() {
        deviceItem = getIntent().getParcelableExtra("ext_device_info");

        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (settingsInfo == null) {
            settingsInfo = new DeviceSettingsInfo();
            if (deviceItem != null) {
                settingsInfo.uuid = deviceItem.uuid;
                settingsInfo.deviceID = deviceItem.id;
            }
        }

        camera = CameraHub.getInstance().getCamera(settingsInfo.uuid);

        deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(settingsInfo.uuid);
        // Falls back to building the feature set from the device item when nothing is stored for
        // this uuid.
        if (deviceFeature == null) {
            deviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(deviceItem);
        }
    }

    @Override
    public void initView() {
        speakerVolumeSeekBar = findViewById(R.id.speaker_volume_seekbar);
        micVolumeSeekBar = findViewById(R.id.mic_volume_seekbar);
        microphoneSwitch = findViewById(R.id.rl_settings_device_microphone);
        speakerVolumeText = findViewById(R.id.tv_speaker_volume);
        volumeNumberText = findViewById(R.id.tv_volume_number);

        speakerVolumeSeekBar.setOnRangeChangedListener(speakerVolumeChangedListener);
        microphoneSwitch.setSwitchOnClickListener(this::onMicSwitchClicked);

        micVolumeSeekBar.setOnRangeChangedListener(micVolumeChangedListener);

        backClickEvent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_volume);

        // initData runs before initView and the blocks below, because they read settingsInfo,
        // deviceFeature and camera.
        hideActionBar();
        initData();
        initView();
        if (camera != null) {
            camera.registerICameraListener(this);
        }

        if (settingsInfo != null) {
            int progress = settingsInfo.speakerVolume;
            // Example: a stored speakerVolume of 57 puts the bar at 50 and shows "5".
            progress = adjustProgress(progress);
            speakerVolumeSeekBar.setProgress(progress);

            int volume = progress / 10;
            speakerVolumeText.setText(String.valueOf(volume));
        }

        // Lock bells hide the microphone rows here. The microphone-setting check further down runs
        // later, so it can make these rows visible again.
        if (DeviceHelper.isLockBell(deviceItem)) {
            microphoneSwitch.setVisibility(View.GONE);
            findViewById(R.id.ll_mic_volume_seekbar).setVisibility(View.GONE);
        }

        findViewById(R.id.ll_speaker_volume_seekbar).setVisibility(deviceFeature != null && deviceFeature.supportSpeakerTune ? View.VISIBLE : View.GONE);
        if (deviceFeature != null && deviceFeature.supportSpeakerTune && camera != null) {
            // The speaker row is shown, and command 1080 is sent with a one-byte payload, only
            // when the feature set allows speaker tuning.
            camera.sendIOCtrl(1080, new byte[1]);
        }

        if (DeviceFeatureHelper.isSupportMicrophoneSetting(deviceFeature)) {
            findViewById(R.id.ll_mic_volume_seekbar).setVisibility(View.VISIBLE);
            microphoneSwitch.setVisibility(View.VISIBLE);
            // The first view state comes from the stored settings. A 32819 reply later overwrites
            // it with the camera's value.
            microphoneSwitch.setChecked(settingsInfo.microphoneOn == 1);
            if (settingsInfo.microphoneOn == 1) {
                updateMicVisibility(deviceFeature.supportMicrophoneTune);
            } else {
                updateMicVisibility(false);
            }

            // get microphone state
            if (camera != null) {
                camera.sendIOCtrl(32818, new byte[1]);
            }

            if (deviceFeature.supportMicrophoneTune) {
                requestMicrophoneTune();
            }
        } else {
            findViewById(R.id.ll_mic_volume_seekbar).setVisibility(View.GONE);
            updateMicVisibility(false);
        }

        // Connects only when the camera is not already connected. This happens after the requests
        // above were handed to sendIOCtrl.
        if (camera != null && !camera.isConnected()) {
            camera.connect();
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onPause() {
        // Unregistering stops camera replies from updating the views while the screen is paused;
        // onResume registers again.
        super.onPause();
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

    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        if (type == 1) {
            int cmd = Packet.byteArrayToInt_Little(data, 0);
            int result = Packet.byteArrayToInt_Little(data, 4);
            if (result == 0) {
                completeSend();
            }

            // Runs for every type-1 reply, whatever the result.
            DeviceSettingHelper.updateSettings(deviceFeature, settingsInfo);

            if (cmd == 32820 || cmd == 32821) {
                if (result == 0) {
                    // On success the stored state is copied from the switch, since the switch was
                    // already toggled when the user clicked it.
                    settingsInfo.microphoneOn = microphoneSwitch.isChecked() ? 1 : 0;
                    TGLog.d("CameraViewActivity", "info.b11 = " + settingsInfo.microphoneOn);
                    sendUpdateSettingBroadcast(settingsInfo);
                }
            } else if (cmd == 1078) {
                TGLog.d(TAG, "TCI_CMD_SET_VOLUME_REQ result = " + result);
                if (result == 0) {
                    // On success the value is taken from where the bar now sits, rounded down. For
                    // example, a bar at 68 is stored as 60.
                    int progress = (int) speakerVolumeSeekBar.getLeftSeekBar().getProgress();
                    settingsInfo.speakerVolume = progress;
                    settingsInfo.speakerVolume = adjustProgress(settingsInfo.speakerVolume);
                    sendUpdateSettingBroadcast(settingsInfo);
                }
            } else if (cmd == 1082) {
                TGLog.d(TAG, "TCI_CMD_SET_MIC_LEVEL_REQ result = " + result);
                if (result == 0) {
                    int volume = (int) micVolumeSeekBar.getLeftSeekBar().getProgress();
                    settingsInfo.micVolume = volume;
                    settingsInfo.micVolume = adjustProgress(settingsInfo.micVolume);
                    sendUpdateSettingBroadcast(settingsInfo);
                }
            }
        } else {
            if (type == 32819) {
                // The microphone state is a single byte at offset 4. A value of 1 means on, and
                // anything else is handled as off.
                settingsInfo.microphoneOn = Packet.byteArrayToByte_Little(data, 4);
                TGThreadPool.executeOnUiThread(() -> {
                    microphoneSwitch.setChecked(settingsInfo.microphoneOn == 1);

                    if (settingsInfo.microphoneOn == 1) {
                        updateMicVisibility(deviceFeature != null && deviceFeature.supportMicrophoneTune);
                    } else {
                        updateMicVisibility(false);
                    }
                });

                TGLog.d(TAG, "info.b1122 = " + settingsInfo.microphoneOn);

                sendUpdateSettingBroadcast(settingsInfo);
            } else if (type == 1085) {
                // The microphone level is read from offset 0. The speaker branch below reads its
                // level from offset 4.
                int progress = Packet.byteArrayToInt_Little(data, 0);
                settingsInfo.micVolume = progress;
                settingsInfo.micVolume = adjustProgress(settingsInfo.micVolume);
                sendUpdateSettingBroadcast(settingsInfo);
                TGThreadPool.executeOnUiThread(this::refreshMicVolume);
            } else if (type == 1081) {
                settingsInfo.speakerVolume = Packet.byteArrayToInt_Little(data, 4);
                settingsInfo.speakerVolume = adjustProgress(settingsInfo.speakerVolume);
                sendUpdateSettingBroadcast(settingsInfo);

                TGThreadPool.executeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is detached while the bar moves, so this update from the
                        // camera does not reach speakerVolumeChangedListener.
                        speakerVolumeSeekBar.setOnRangeChangedListener(null);
                        speakerVolumeSeekBar.setProgress(settingsInfo.speakerVolume);
                        speakerVolumeSeekBar.setOnRangeChangedListener(speakerVolumeChangedListener);

                        int volume = settingsInfo.speakerVolume / 10;
                        speakerVolumeText.setText(String.valueOf(volume));
                    }
                });
            } else if (type == 32821) {
                // Here the result is at offset 0, with no command field. On success the state is
                // taken from the switch, as in the type-1 branch.
                int result = Packet.byteArrayToInt_Little(data, 0);
                if (result == 0) {
                    settingsInfo.microphoneOn = microphoneSwitch.isChecked() ? 1 : 0;
                    TGLog.d("CameraViewActivity", "info.b11 = " + settingsInfo.microphoneOn);
                    sendUpdateSettingBroadcast(settingsInfo);
                }
            } else if (type == 1083) {
                int result = Packet.byteArrayToInt_Little(data, 0);
                TGLog.d(TAG, "TCI_CMD_SET_MIC_LEVEL_REQ result = " + result);
                if (result == 0) {
                    int volume = (int) micVolumeSeekBar.getLeftSeekBar().getProgress();
                    settingsInfo.micVolume = volume;
                    settingsInfo.micVolume = adjustProgress(settingsInfo.micVolume);
                    sendUpdateSettingBroadcast(settingsInfo);
                }
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int connectState) {

    }

    public final OnRangeChangedListener speakerVolumeChangedListener = new OnRangeChangedListener() {
        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TGLog.d("isLeft = " + isLeft);
            if (isLeft) {
                int progress = (int) view.getLeftSeekBar().getProgress();
                progress = adjustProgress(progress);
                // A value is sent only if the rounded value differs from the stored one. For
                // example, with 50 stored, releasing the bar at 57 rounds to 50 and nothing is
                // sent.
                if (settingsInfo != null && progress != settingsInfo.speakerVolume) {
                    sendSpeakerVolume(progress);
                }
            }
        }

        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            TGLog.d(TAG, "isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + rightValue + ", seekbar-left = " + view.getLeftSeekBar().getProgress());
            if (isFromUser) {
                // Values below 1 are raised to 1 before rounding, so they still show "0". Example:
                // leftValue 37.8 becomes 37, then 30, and shows "3".
                int progress = (int) (leftValue < 1 ? 1 : leftValue);
                progress = adjustProgress(progress);
                int volume = progress / 10;
                speakerVolumeText.setText(String.valueOf(volume));
            }
        }

        @Override
        public float onModifyProgress(float progress) {
            return 0;
        }

    };

    /**
     * The payload comes from AVIOCTRLDEFs. The type-1 reply for command 1078 stores the bar
     * position only when the result is 0.
     */
    public final void sendSpeakerVolume(int progress) {
        if (camera != null) {
            camera.sendIOCtrl(1078, AVIOCTRLDEFs.Tcis_GetVolumeResp.parseContent(progress));
        }
    }

    //Request Microphone Tune
    public final void requestMicrophoneTune() {
        if (camera != null) {
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_MIC_LEVEL_REQ, new byte[1]);
        }
    }

    /**
     * Replies arrive either as type 1 with command 1082 or as type 1083. Each copies the bar
     * position into micVolume only on success.
     */
    public final void sendMicLevel(int progress) {
        if (camera != null) {
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_MIC_LEVEL_REQ, SpeakerVolumeHelper.parseMicLevelContent(progress));
        }
    }

    public final OnRangeChangedListener micVolumeChangedListener = new OnRangeChangedListener() {
        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TGLog.d("isLeft = " + isLeft);
            if (isLeft) {
                // Unlike the speaker listener, this one sends on every release, even when the
                // level has not changed.
                int progress = (int) view.getLeftSeekBar().getProgress();
                progress = adjustProgress(progress);
                TGLog.d(TAG, "val = " + progress);
                sendMicLevel(progress);
            }
        }

        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            TGLog.d(TAG, "isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + rightValue + ", seekbar-left = " + view.getLeftSeekBar().getProgress());
            if (isFromUser) {
                int progress = (int) (leftValue < 1 ? 1 : leftValue);
                progress = adjustProgress(progress);
                int volume = progress / 10;
                volumeNumberText.setText(String.valueOf(volume));
            }
        }

        @Override
        public float onModifyProgress(float progress) {
            return 0;
        }

    };

    /**
     * Called with 1 to turn the microphone on and 0 to turn it off. settingsInfo.microphoneOn
     * changes only after a successful reply.
     */
    public final void setMicrophoneCommand(int cmd) {
        if (camera != null) {
            camera.setMicrophoneCMD(cmd);
        }
    }

    /**
     * Runs on the UI thread after a 1085 reply. It moves the bar with its listener detached, then
     * stops early when microphone settings are unsupported. Otherwise it shows the level rows only
     * while the microphone is on and tuning is supported.
     */
    private void refreshMicVolume() {
        TGLog.d(TAG, "progress = " + settingsInfo.micVolume);

        micVolumeSeekBar.setOnRangeChangedListener(null);
        micVolumeSeekBar.setProgress(settingsInfo.micVolume);
        micVolumeSeekBar.setOnRangeChangedListener(micVolumeChangedListener);

        if (!DeviceFeatureHelper.isSupportMicrophoneSetting(deviceFeature)) {
            return;
        }

        if (settingsInfo.microphoneOn == 1) {
            updateMicVisibility(deviceFeature.supportMicrophoneTune);
        } else {
            updateMicVisibility(false);
        }
    }

    private void onMicSwitchClicked(View view) {
        // The views follow the switch at once, without waiting for the camera to confirm.
        if (microphoneSwitch.isChecked()) {
            setMicrophoneCommand(1);
        } else {
            setMicrophoneCommand(0);
        }
        boolean showMic = microphoneSwitch.isChecked()
                && deviceFeature != null
                && deviceFeature.supportMicrophoneTune;
        updateMicVisibility(showMic);
    }

    /**
     * Shows or hides the three microphone-level rows together and always moves the bar to the
     * rounded micVolume. When shown, the label gets progress / 10; for example, micVolume 73
     * becomes 70 and shows "7". When hidden, the label gets the rounded progress itself, such as
     * "70".
     */
    public final void updateMicVisibility(boolean showMicVolumeSeek) {
        findViewById(R.id.ll_tv_progress).setVisibility(showMicVolumeSeek ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_input_volume).setVisibility(showMicVolumeSeek ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_mic_volume_seekbar).setVisibility(showMicVolumeSeek ? View.VISIBLE : View.GONE);

        int progress = adjustProgress(settingsInfo.micVolume);

        micVolumeSeekBar.setProgress(progress);
        if (showMicVolumeSeek) {
            progress = progress / 10;
            volumeNumberText.setText(String.valueOf(progress));
        }
        volumeNumberText.setText(String.valueOf(progress));
    }
}
