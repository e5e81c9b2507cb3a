/*
 * Shows and edits a camera's motion-detection settings: motion sensitivity, detection zone,
 * detection content, PIR sensitivity, an AI on/off pair, sitting-pose sensitivity and a
 * screen-wake switch. onCreate reads the device item, camera, settings object and channel from the
 * intent, then builds the views and sets their checks from the stored settings. While resumed, the
 * activity is registered as a camera listener and sends query commands; receiveIOCtrlData turns
 * the replies into field and view updates. Clicks change a field first, call startSendui and send
 * a command; generic type-1 replies call completeSend and then commit the change or roll it back.
 * Accepted values are written into deviceSettingsInfo and pushed out with
 * sendUpdateSettingBroadcast.
 */
package com.tg.app.activity.device.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.base.DefenceBean;
import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemView;
import com.brirolin.base.toolkit.TGThreadPool;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.List;

public class MotionDetectionActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final String TAG = "MotionDetectionActivity";
    /**
     * Stays -1 when the intent has no "ext_channel" extra; it is only logged and passed on to the
     * detection-zone screen.
     */
    public int channel = -1;
    /**
     * Sitting modes are 0 high, 1 middle, 2 low, as mapped in updateSittingChecks; lastSittingMode
     * holds the confirmed value that a rejected command 1144 rolls back to.
     */
    public int sittingMode = 0;
    public int lastSittingMode = 0;
    public DeviceSettingsInfo deviceSettingsInfo;
    public Camera camera;
    /**
     * Holds the raw type-807 reply array itself. sendMotionDetect patches it in place (flag at
     * bytes 4-5, sensitivity at bytes 8-11) and sends it back, or replaces it with a freshly built
     * zone grid.
     */
    public byte[] motionDetectBuffer;
    /**
     * Looked up by camera uid in onCreate. It stays null when there is no camera or no stored
     * match, and then neither the zone row nor the sensitivity row is shown.
     */
    public DeviceFeature deviceFeature;

    // view
    public SettingItemTextView detectionZoneView;
    public SettingItemView motionDetectLowView;
    public SettingItemView motionDetectMiddleView;
    public SettingItemView motionDetectHighView;

    public SettingItemView detectionContentPicView, detectHumanView;
    public SettingItemView detectionContentAllView;
    public SettingItemSwitchViewEx pirScreenAttrView;

    public View detectionContentLayout;
    // 坐姿检测
    public SettingItemView sittingHighView, sittingMiddleView, sittingLowView;
    // 人体检测
    public SettingItemView pirDetectionHighView;
    public SettingItemView pirDetectionMiddleView;
    public SettingItemView pirDetectionLowView;
    public SettingItemView pirDetectionOffView;

    public SettingItemView pirSensitivityOnView;
    public SettingItemView pirSensitivityOffView;

    // data
    public DeviceItem deviceItem;
    public DeviceSettingHelper.DeviceSettingsBroadcastReceiver receiver;
    /**
     * Only 1, 3 and 5 map to the low, middle and high items; any other value leaves all three
     * unchecked.
     */
    public int sensitivity;
    /**
     * Read from offset 12 of a type-807 reply, and set to 1 when sendMotionDetect rebuilds the
     * full grid.
     */
    public short motionFlag;
    /**
     * The low two bits of the short at offset 6 of a type-807 reply. A value of 0 makes
     * sendMotionDetect rebuild the zone list when zones are not supported.
     */
    public int motionType;
    /**
     * true means the picture-only content item is checked; false means the all-content item is
     * checked.
     */
    public boolean defenceAudioClosed;
    /**
     * PIR level from 0 (off) to 3 (high). A click sets it as a pending value, and onPirResult
     * commits it once command 1094 succeeds.
     */
    public int pirMode;
    /**
     * Pending AI state, 1 on and 0 off, committed by onAiStatusResult after command 812 succeeds.
     */
    public int aiOnState;

    /**
     * The static accessors read private state from the anonymous click listener built in initData.
     */
    public static Camera getCamera(MotionDetectionActivity motionDetectionActivity) {
        return motionDetectionActivity.camera;
    }

    /**
     * The three sitting handlers map high, middle and low to modes 0, 1 and 2.
     */
    private void onSittingHighClick(View view) {
        setSittingPose(0);
    }

    private void onSittingLowClick(View view) {
        setSittingPose(2);
    }

    /**
     * Information dialog with a single confirm button that has no action attached.
     */
    private void showSensitivityDialog(String title, String content) {

        new TGAlertDialog(this).builder().setTitle(title).setMessage(content).setPositiveButton(R.string.sure, null).show();
    }

    public static int getChannel(MotionDetectionActivity motionDetectionActivity) {
        return motionDetectionActivity.channel;
    }

    public static DeviceItem getDeviceItem(MotionDetectionActivity motionDetectionActivity) {
        return motionDetectionActivity.deviceItem;
    }

    public static DeviceSettingsInfo getDeviceSettingsInfo(MotionDetectionActivity motionDetectionActivity) {
        return motionDetectionActivity.deviceSettingsInfo;
    }

    private void onSittingMiddleClick(View view) {
        setSittingPose(1);
    }

    /**
     * Acts only on the "Intent_action_device_settings" action. The incoming object takes over the
     * current id so the replacement keeps the identity of the settings it replaces; it is then
     * handed to updateSettings.
     */
    private void onDeviceSettingsReceived(Context context, Intent intent) {
        String action = intent.getAction();

        if ("Intent_action_device_settings".equals(action)) {
            DeviceSettingsInfo newDeviceInfo = intent.getParcelableExtra("settings_ext_device_info");
            if (newDeviceInfo != null) {
                newDeviceInfo.id = deviceSettingsInfo.id;
                deviceSettingsInfo = newDeviceInfo;
                DeviceSettingHelper.updateSettings(null, deviceSettingsInfo);
            }
        }
    }

    /**
     * Setup and connection-state callbacks do nothing here; only receiveIOCtrlData reacts to the
     * camera.
     */
    @Override
    public void onSetupFailed() {

    }

    @Override
    public void receiveUpdateConnectStates(int state) {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Sends command 806 with a one-byte zero payload. Data arriving with type 807 is stored and
     * shown by receiveIOCtrlData.
     */
    private void requestMotionDetect() {
        if (camera == null) {
            return;
        }
        camera.sendIOCtrl(806, new byte[]{0});
    }

    /**
     * Binds every view and sets initial check states. It must run after onCreate has read
     * deviceItem, because the AOV and screen-wake checks depend on it.
     */
    @Override
    public void initView() {
        TextView deviceName = findViewById(com.tg.app.R.id.device_name);
        deviceName.setText(getString(com.welveto.custom.R.string.settings_motion_detection));

        detectionZoneView = findViewById(com.tg.app.R.id.detection_zone);
        motionDetectLowView = findViewById(com.tg.app.R.id.motion_detection_low);
        motionDetectHighView = findViewById(com.tg.app.R.id.motion_detection_high);
        motionDetectMiddleView = findViewById(com.tg.app.R.id.motion_detection_middle);

        detectionContentPicView = findViewById(com.tg.app.R.id.detection_content_pic);
        detectHumanView = findViewById(com.tg.app.R.id.detectHuman);
        detectionContentAllView = findViewById(com.tg.app.R.id.detection_content_all);
        detectionContentLayout = findViewById(com.tg.app.R.id.detection_content_layout);

        pirScreenAttrView = findViewById(com.tg.app.R.id.pir_screen_attr);
        pirDetectionHighView = findViewById(com.tg.app.R.id.pir_detection_high);
        pirDetectionMiddleView = findViewById(com.tg.app.R.id.pir_detection_middle);
        pirDetectionLowView = findViewById(com.tg.app.R.id.pir_detection_low);
        pirDetectionOffView = findViewById(com.tg.app.R.id.pir_detection_off);
        pirSensitivityOnView = findViewById(com.tg.app.R.id.pir_sensitivity_on);
        pirSensitivityOffView = findViewById(com.tg.app.R.id.pir_sensitivity_off);
        // Hidden by default; onResume shows it only when the feature record supports sitting
        // position.
        View viewById = findViewById(com.tg.app.R.id.sitting_sensitivity);
        viewById.setVisibility(View.GONE);
        sittingHighView = findViewById(com.tg.app.R.id.motion_sitting_high);
        sittingMiddleView = findViewById(com.tg.app.R.id.motion_sitting_middle);
        sittingLowView = findViewById(com.tg.app.R.id.motion_sitting_low);


        // Posts to the UI thread, so the checks are drawn after this pass; with the default mode 0
        // the high item ends up checked.
        setSittingMode(sittingMode);
        sittingHighView.setOnClickListener(view -> onSittingHighClick(view));

        sittingMiddleView.setOnClickListener(view -> onSittingMiddleClick(view));

        sittingLowView.setOnClickListener(view -> onSittingLowClick(view));
        // AOV devices offer only the human-detection item, preset to checked; other devices offer
        // the picture and all-content pair instead.
        if (DeviceItemHelper.isAovDevice(deviceItem)) {
            detectHumanView.setCheck(true);
            detectHumanView.setVisibility(View.VISIBLE);
            detectionContentPicView.setVisibility(View.GONE);
            detectionContentAllView.setVisibility(View.GONE);
        } else {
            detectionContentPicView.setCheck(true);
            detectHumanView.setVisibility(View.GONE);
            detectionContentPicView.setVisibility(View.VISIBLE);
            detectionContentAllView.setVisibility(View.VISIBLE);
        }
        // Unchecked here in every case; setDefenceAudio in initData then sets the picture/all pair
        // from defenceAudioClosed.
        detectionContentAllView.setCheck(false);
        // 设备是否支持屏幕唤醒
        if (DeviceItemHelper.isSupportPirWake(deviceItem)) {
            findViewById(com.tg.app.R.id.ll_screen_attr).setVisibility(View.VISIBLE);
        } else {
            findViewById(com.tg.app.R.id.ll_screen_attr).setVisibility(View.GONE);
        }
        // bindPirClickListeners also hides the AI and PIR rows that the device does not support.
        bindPirClickListeners();
        setListener();

    }

    /**
     * The steps run in this order because the content view must exist before findViewById, and the
     * intent extras must be read before initView and initData use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_motion_detection);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        String cameraKey = getIntent().getStringExtra("camera_ext_uuid");

        // May be null; every sender checks camera before use, and onResume/onPause skip listener
        // registration then.
        camera = DeviceSettingHelper.getSettingsCamera(deviceItem, cameraKey);

        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");

        channel = getIntent().getIntExtra("ext_channel", -1);

        TGLog.i(TAG, "onCreate: received channel = " + channel);
        if (camera != null) {
            // Local store query on the camera uid; findFirst yields null when nothing matches.
            deviceFeature = DeviceFeatureObjectBox.getDeviceFeature().query(DeviceFeature_.uuid.equal(camera.uid)).build().findFirst();
        }

        // Without settings, sensitivity stays 0 (no item checked) and defenceAudioClosed stays
        // false.
        if (deviceSettingsInfo != null) {
            sensitivity = deviceSettingsInfo.sensitivity;
            defenceAudioClosed = deviceSettingsInfo.isDefenceAudioClosed;
        }

        initView();
        initData();
        backClickEvent();
        registerReceiver();
    }

    /**
     * Shows the zone and sensitivity sections only when the feature record allows them. It then
     * applies the stored detection-content state, sensitivity checks and PIR/AI checks, whether or
     * not a feature record exists.
     */
    private void initData() {
        if (deviceFeature != null) {
            if (deviceFeature.supportDetectZone) {
                detectionZoneView.setVisibility(View.VISIBLE);
                detectionZoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DeviceSettingHelper.isDeviceConnected(getDeviceItem(MotionDetectionActivity.this), getCamera(MotionDetectionActivity.this))) {
                            // Target code 33 opens the zone screen with the current settings,
                            // device and channel. It runs only if the helper reports the device
                            // connected; otherwise an offline toast is shown.
                            DeviceSettingHelper.doJump(MotionDetectionActivity.this, 33, getDeviceSettingsInfo(MotionDetectionActivity.this), getDeviceItem(MotionDetectionActivity.this), null, getChannel(MotionDetectionActivity.this));
                            TGLog.i(TAG, "Opening DetectionAreaActivity with channel = " + getChannel(MotionDetectionActivity.this));
                        } else {
                            TGToast.showToast(R.string.tips_device_offline);
                        }
                    }
                });
            }
            if (deviceFeature.supportMotionDetect) {
                View viewById = findViewById(com.tg.app.R.id.detection_sensitivity);
                viewById.setVisibility(View.VISIBLE);
            }
        }
        setDefenceAudio(defenceAudioClosed);
        updateSensitivityChecks();
        initPirState();
    }

    /**
     * The returned receiver is kept so onDestroy can unregister it.
     */
    private void registerReceiver() {
        receiver = DeviceSettingHelper.registerReceiver(this, (context, intent) -> onDeviceSettingsReceived(context, intent));
    }

    /**
     * One shared listener serves the three sensitivity items and tells them apart by view
     * identity; likewise one listener serves both content items.
     */
    private void setListener() {
        View.OnClickListener listener = view -> onSensitivityClick(view);

        motionDetectLowView.setOnClickListener(listener);
        motionDetectHighView.setOnClickListener(listener);
        motionDetectMiddleView.setOnClickListener(listener);

        View.OnClickListener defenceAudioClick = view -> onDefenceAudioClick(view);

        detectionContentPicView.setOnClickListener(defenceAudioClick);
        detectionContentAllView.setOnClickListener(defenceAudioClick);
        pirScreenAttrView.setSwitchOnClickListener(view -> onPirSwitchClick(view));
    }

    /**
     * Maps the clicked item to a level (low 1, middle 3, high 5) and redraws the checks before the
     * device answers. Example: middle gives 3, the middle item is checked, and a set is sent. A
     * type-805 result of 0 then saves it through saveSensitivity.
     */
    public final void onSensitivityClick(View view) {
        if (view == motionDetectLowView) {
            sensitivity = 1;
        } else if (view == motionDetectMiddleView) {
            sensitivity = 3;
        } else if (view == motionDetectHighView) {
            sensitivity = 5;
        }
        updateSensitivityChecks();
        startSendui();
        sendMotionDetect();
    }

    /**
     * Requires a connected camera. If a type-807 reply was stored, flag 1 and the new sensitivity
     * are written into it. Example: 5 becomes bytes 05 00 00 00 at offset 8. Without zone support
     * and with motionType 0, the buffer is replaced by a request covering the whole 25-cell grid.
     * Command 804 goes out only if a buffer exists by then.
     */
    public final void sendMotionDetect() {
        if (camera == null || !camera.isConnected()) {
            return;
        }
        byte[] sens = Packet.intToByteArray_Little(sensitivity);
        if (motionDetectBuffer != null) {
            byte[] flag = Packet.shortToByteArray_Little((short) 1);
            System.arraycopy(flag, 0, motionDetectBuffer, 4, 2);
            System.arraycopy(sens, 0, motionDetectBuffer, 8, 4);
        }
        if (deviceFeature == null || !deviceFeature.supportDetectZone) {
            if (motionType == 0) {
                List<byte[]> allMdAreaList = buildZoneList();
                motionFlag = 1;
                motionDetectBuffer = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(sensitivity, motionFlag, allMdAreaList);
            }
        }
        if (motionDetectBuffer != null) {
            camera.sendIOCtrl(804, motionDetectBuffer);
        }
    }


    /**
     * Clears all three checks first so that at most one stays checked; unknown values leave all
     * three unchecked.
     */
    public final void updateSensitivityChecks() {
        motionDetectLowView.setCheck(false);
        motionDetectHighView.setCheck(false);
        motionDetectMiddleView.setCheck(false);

        if (sensitivity == 1) {
            motionDetectLowView.setCheck(true);
        } else if (sensitivity == 3) {
            motionDetectMiddleView.setCheck(true);
        } else if (sensitivity == 5) {
            motionDetectHighView.setCheck(true);
        } else {
            return;
        }
    }

    /**
     * Sends 1146. The type-1147 branch of receiveIOCtrlData sets both sittingMode and
     * lastSittingMode from the first int it receives.
     */
    public final void requestPirStatus() {
        if (camera != null) {
            camera.sendIOCtrl(1146, new byte[]{0});
        }
    }

    /**
     * Queries the screen-wake state; the type-36875 branch sets the switch from the data it
     * receives.
     */
    public final void sendPirWakeRequest() {
        if (camera != null) {
            camera.sendIOCtrl(TciCmd.TCI_CMD_GET_APP_LCD_PIR, new byte[]{0x00});
        }
    }

    public final void onPirSwitchClick(View view) {
        startSendui();
        setAudioSwitch(pirScreenAttrView.isChecked());
    }


    /**
     * Builds an 8-byte payload whose first four bytes are 1 or 0 in little-endian and whose rest
     * is zero. Example: open gives 01 00 00 00 00 00 00 00. The payload is sent with the LCD PIR
     * set command.
     */
    public final void setAudioSwitch(boolean open) {
        if (camera == null || !camera.isConnected()) {
            return;
        }
        byte[] status = new byte[8];
        int count = 0;
        System.arraycopy(Packet.intToByteArray_Little(open ? 1 : 0), 0, status, count, 4);
        camera.sendIOCtrl(TciCmd.TCI_CMD_SET_APP_LCD_PIR, status);
    }

    /**
     * Wires the PIR level, AI on/off and info-dialog clicks. If settings exist, it hides
     * unsupported rows using a feature record looked up by the settings uuid; this local record
     * shadows the field.
     */
    public final void bindPirClickListeners() {
        pirDetectionHighView.setOnClickListener(view -> onPirDetectionHighClick(view));
        pirDetectionMiddleView.setOnClickListener(view -> onPirDetectionMiddleClick(view));
        pirDetectionLowView.setOnClickListener(view -> onPirDetectionLowClick(view));
        pirDetectionOffView.setOnClickListener(view -> onPirDetectionOffClick(view));
        pirSensitivityOnView.setOnClickListener(view -> onAiOnClick(view));
        pirSensitivityOffView.setOnClickListener(view -> onAiOffClick(view));
        findViewById(com.tg.app.R.id.tv_pir_sensitivity).setOnClickListener(view -> onPirSensitivityClick(view));
        findViewById(com.tg.app.R.id.tv_pir_sensitivity_filter).setOnClickListener(view -> onPirSensitivityFilterClick(view));
        if (deviceSettingsInfo != null) {
            DeviceFeature deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceSettingsInfo.uuid);
            boolean supportsAiSwitch = DeviceFeatureHelper.supportAiSwitch(deviceFeature);
            // The AI row stays visible only with AI-switch support, bit 0 of aiMask set, and a
            // non-AOV device. Example: aiMask 5 gives 5 & 1 = 1 and keeps the row; aiMask 4 hides
            // it.
            if (!(supportsAiSwitch && ((deviceSettingsInfo.aiMask & 1) == 1) && !DeviceItemHelper.isAovDevice(deviceItem))) {
                findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
            }
            // The PIR row needs PIR support and a non-AOV device.
            if (!(DeviceFeatureHelper.supportPIR(deviceFeature) && !DeviceItemHelper.isAovDevice(deviceItem))) {
                findViewById(com.tg.app.R.id.rl_video_times).setVisibility(View.GONE);
            }
        }
    }

    public final void onPirSensitivityClick(View view) {
        showSensitivityDialog(getString(R.string.detection_sensitivity), getString(R.string.text_dlaglog_pir_sensitivity));
    }

    public final void onPirSensitivityFilterClick(View view) {
        showSensitivityDialog(getString(R.string.text_pir_sensitivity_filter), getString(R.string.text_dlaglog_pir_sensitivity_filter));
    }

    /**
     * The PIR handlers map high, middle, low and off to levels 3, 2, 1 and 0.
     */
    public final void onPirDetectionHighClick(View view) {
        setPirSensitivity(3);
    }

    public final void onPirDetectionMiddleClick(View view) {
        setPirSensitivity(2);
    }

    public final void onPirDetectionLowClick(View view) {
        setPirSensitivity(1);

    }

    public final void onPirDetectionOffClick(View view) {
        setPirSensitivity(0);
    }

    /**
     * Stores the level as pending and shows the sending state. The checks change only in
     * onPirResult after a successful command-1094 reply, so a rejected set leaves the old check in
     * place.
     */
    public final void setPirSensitivity(int value) {
        if (camera == null) {
            return;
        }
        pirMode = value;
        startSendui();
        camera.sendIOCtrl(TciCmd.TCI_CMD_SET_PIR, AVIOCTRLDEFs.Tcis_PirSens.parseContent(value));
    }

    public final void onAiOnClick(View view) {
        setAiStatus(1);
    }

    public final void onAiOffClick(View view) {
        setAiStatus(0);
    }

    /**
     * The first argument to the payload builder is always 1; only the state varies. The views
     * change only after a successful command-812 reply.
     */
    public final void setAiStatus(int state) {
        if (camera == null) {
            return;
        }
        aiOnState = state;
        startSendui();
        camera.sendIOCtrl(TciCmd.TCI_CMD_SET_AI, AVIOCTRLDEFs.Tcis_AiStatus.parseContent(1, state));
    }

    /**
     * Remembers the previous mode for rollback and checks the new item right away. The type-1
     * reply for command 1144 either confirms the mode or restores lastSittingMode.
     */
    public final void setSittingPose(int value) {
        lastSittingMode = sittingMode;
        sittingMode = value;
        setSittingMode(value);
        CameraHelper.setSitPoseSens(camera, value);
    }

    /**
     * Builds a 5x5 grid of 2000-by-2000 cells covering 0-10000 on each axis. Cell i lies at column
     * i % 5 and row i / 5; for example i = 7 gives x 4000 and y 2000.
     */
    public final List<byte[]> buildZoneList() {
        int rt = 2000;
        int rb = 2000;
        List<byte[]> allMdAreaList = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            int xIndex = i % 5;
            int yIndex = i / 5;
            byte[] zoneBuffer = AVIOCTRLDEFs.MdZone.parseContent(xIndex * rt, yIndex * rb, rt, rb);
            allMdAreaList.add(zoneBuffer);
        }
        return allMdAreaList;
    }

    /**
     * Unregisters the listener while the screen is not visible; onResume registers it again and
     * re-sends the queries.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    /**
     * The listener is registered before any query is sent, so no reply is missed. Each query
     * depends on a capability: screen wake, defence audio in capDefence, and sitting position.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {

            camera.registerICameraListener(this);
            requestMotionDetect();
            if (DeviceItemHelper.isSupportPirWake(deviceItem)) {
                sendPirWakeRequest();
            }

            if (deviceFeature != null && !TextUtils.isEmpty(deviceFeature.capDefence)) {

                // Formats 8 as "0x08" and also derives "0x8" by dropping "x0", so either spelling
                // in capDefence enables the defence-audio query.
                String eventAudioSwitch = String.format("0x%02x", 8);
                String eventAudioSwitchFixZero = eventAudioSwitch.replace("x0", "x");
                if (deviceFeature.capDefence.contains(eventAudioSwitch) ||
                        deviceFeature.capDefence.contains(eventAudioSwitchFixZero)) {
                    CameraHelper.getDefenceAudio(this.camera);
                }
            }

            if (DeviceFeatureHelper.isSupportSittingPosition(deviceFeature)) {
                findViewById(com.tg.app.R.id.sitting_sensitivity).setVisibility(View.VISIBLE);
                requestPirStatus();
            }
        }
    }

    /**
     * Dispatches on reply type. Some branches update views directly, while others go through
     * runOnUiThread; type 1 carries the result of an earlier set command.
     */
    @Override
    public void receiveIOCtrlData(int type, byte[] buff) {
        // A first int of 1 turns the switch on; any other value turns it off.
        if (type == 36875) {
            int i = Packet.byteArrayToInt_Little(buff, 0);
            if (i == 1) {
                pirScreenAttrView.setChecked(true);
            } else {
                pirScreenAttrView.setChecked(false);
            }
        } else if (type == 1147) {
            int mode = Packet.byteArrayToInt_Little(buff, 0);
            TGLog.d("mode = " + mode);
            sittingMode = mode;
            lastSittingMode = mode;
            setSittingMode(mode);
        } else if (type == 807) {
            // Replies shorter than 12 bytes are ignored. Example: a short of 6 at offset 6 gives
            // motionType 6 & 3 = 2. The array is kept as-is for sendMotionDetect to patch.
            if (buff.length >= 12) {
                motionDetectBuffer = buff;
                motionType = Packet.byteArrayToShort_Little(buff, 6) & 3;
                sensitivity = Packet.byteArrayToInt_Little(buff, 8);
                motionFlag = Packet.byteArrayToShort_Little(buff, 12);

                runOnUiThread(() -> onMotionDetectResult());
            }
        } else if (type == 805) {
            // Only result 0 saves the sensitivity and ends the sending state; any other result
            // leaves the fields untouched here.
            int result = Packet.byteArrayToInt_Little(buff, 0);

            if (result == 0) {
                runOnUiThread(() -> saveSensitivity());
            }
        } else if (type == 811) {
            DefenceBean defenceBean = CameraHelper.getDefenceResp(buff);
            TGLog.i(TAG, "MotionDetectionActivity defenceBean " + JSON.toJSONString(defenceBean));
            // Only event mask 8 is handled. The content section is hidden when the defence area is
            // closed or no microphone is supported; otherwise it is shown and the event audio
            // switch is queried.
            if (defenceBean.getEventMask() == 8) {
                // 防区关闭或设备不支持麦克风时隐藏检测内容
                if (defenceBean.isClosed() || (deviceFeature != null && !deviceFeature.supportMicrophone)) {
                    runOnUiThread(() -> hideDetectionContent());
                } else {
                    runOnUiThread(() -> showDetectionContent());
                    CameraHelper.getDefenceEventAudioSwitch(camera);
                }
            }
        } else if (type == 799) {
            int k = Packet.byteArrayToInt_Little(buff, 0);
            // Only sub-type 3 is handled; a second int of 1 means audio on, which maps to
            // defenceAudioClosed false.
            if (k == 3) {
                boolean status = (Packet.byteArrayToInt_Little(buff, 4) == 1);
                runOnUiThread(() -> onAudioSwitchResult(status));
            }
        } else if (type == 1) {
            // Every type-1 reply ends the sending state, whichever command it answers.
            int command = CameraHelper.getSetCommand(buff);
            int result = CameraHelper.getSetCommandResult(buff);
            completeSend();
            // A failed command 808 inverts defenceAudioClosed and redraws the picture/all pair
            // from it.
            if (result != 0 && command == 808) {
                defenceAudioClosed = !defenceAudioClosed;
                runOnUiThread(() -> refreshDefenceAudio());
            }
            if (command == 36872) {
                if (result == 0) {
                    TGToast.showToast(R.string.setting_success);
                } else {
                    TGToast.showToast(R.string.setting_fail);
                }
            } else if (command == 1144) {
                // On success the confirmed mode catches up with sittingMode; on failure both the
                // checks and sittingMode return to lastSittingMode.
                if (result == 0) {
                    TGToast.showToast(R.string.setting_success);
                    lastSittingMode = sittingMode;
                } else {
                    TGToast.showToast(R.string.setting_fail);
                    setSittingMode(lastSittingMode);
                    sittingMode = lastSittingMode;
                }
            } else if (command == 1094) {
                runOnUiThread(() -> onPirResult(result));
            } else if (command == 812) {
                runOnUiThread(() -> onAiStatusResult(result));

            }
        }
    }

    /**
     * Commits aiOnState to the settings and checks only after success; on failure the views keep
     * their previous state.
     */
    public final void onAiStatusResult(int result) {
        if (result == 0) {
            deviceSettingsInfo.aiOn = aiOnState;
            pirSensitivityOnView.setCheck(aiOnState == 1);
            pirSensitivityOffView.setCheck(aiOnState != 1);
            sendUpdateSettingBroadcast(deviceSettingsInfo);
        }
    }

    /**
     * On success it commits pirMode, clears all four checks, checks the one that matches, and
     * broadcasts the settings.
     */
    public final void onPirResult(int result) {
        if (result == 0) {
            deviceSettingsInfo.pir = pirMode;
            pirDetectionHighView.setCheck(false);
            pirDetectionLowView.setCheck(false);
            pirDetectionOffView.setCheck(false);
            pirDetectionMiddleView.setCheck(false);
            if (pirMode == 3) {
                pirDetectionHighView.setCheck(true);
            } else if (pirMode == 2) {
                pirDetectionMiddleView.setCheck(true);
            } else if (pirMode == 1) {
                pirDetectionLowView.setCheck(true);
            } else if (pirMode == 0) {
                pirDetectionOffView.setCheck(true);
            }
            sendUpdateSettingBroadcast(deviceSettingsInfo);
        }
    }

    /**
     * Routes the check update through the UI thread so it can be called from the reply handler as
     * well as from clicks.
     */
    public final void setSittingMode(int mode) {
        TGThreadPool.executeOnUiThread(() -> updateSittingChecks(mode));
    }

    /**
     * Modes 0 to 2 check exactly one item; any other mode checks none.
     */
    public final void updateSittingChecks(int mode) {
        sittingHighView.setCheck(mode == 0);
        sittingMiddleView.setCheck(mode == 1);
        sittingLowView.setCheck(mode == 2);
    }

    /**
     * pir values outside 0 to 3 check no level. Any nonzero aiOn checks the on item, while off is
     * checked only for 0.
     */
    public final void initPirState() {
        if (deviceSettingsInfo != null) {
            if (deviceSettingsInfo.pir == 0) {
                pirDetectionOffView.setCheck(true);
            } else if (deviceSettingsInfo.pir == 1) {
                pirDetectionLowView.setCheck(true);
            } else if (deviceSettingsInfo.pir == 2) {
                pirDetectionMiddleView.setCheck(true);
            } else if (deviceSettingsInfo.pir == 3) {
                pirDetectionHighView.setCheck(true);
            }
            pirMode = deviceSettingsInfo.pir;
            aiOnState = deviceSettingsInfo.aiOn;
            pirSensitivityOffView.setCheck(aiOnState == 0);
            pirSensitivityOnView.setCheck(deviceSettingsInfo.aiOn != 0);
        }
    }

    /**
     * Copies the sensitivity the device reported into the settings, broadcasts them, and redraws
     * the checks.
     */
    public final void onMotionDetectResult() {
        deviceSettingsInfo.sensitivity = sensitivity;
        sendUpdateSettingBroadcast(deviceSettingsInfo);
        updateSensitivityChecks();
    }

    /**
     * Runs after the set is accepted: it records the value, broadcasts, and ends the sending
     * state.
     */
    public final void saveSensitivity() {
        deviceSettingsInfo.sensitivity = sensitivity;
        sendUpdateSettingBroadcast(deviceSettingsInfo);
        completeSend();
    }

    /**
     * Releases the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceSettingHelper.unregisterReceiver(this, receiver);
    }

    /**
     * Picture-only sets closed true and sends switch false; any other view is treated as
     * all-content, giving closed false and switch true. The local state changes before the device
     * answers.
     */
    public final void onDefenceAudioClick(View view) {
        startSendui();
        if (view == detectionContentPicView) {
            setDefenceAudio(true);
            CameraHelper.setDefenceEventAudioSwitch(camera, false);
        } else {
            setDefenceAudio(false);
            CameraHelper.setDefenceEventAudioSwitch(camera, true);
        }
    }

    public final void refreshDefenceAudio() {
        setDefenceAudio(defenceAudioClosed);
    }

    /**
     * Writes both the field and the settings object and checks exactly one of the two content
     * items. It is called from initData, clicks, type-799 data and the type-808 rollback, and
     * every call broadcasts.
     */
    public final void setDefenceAudio(boolean closed) {
        defenceAudioClosed = closed;
        deviceSettingsInfo.isDefenceAudioClosed = closed;

        if (defenceAudioClosed) {
            detectionContentPicView.setCheck(true);
            detectionContentAllView.setCheck(false);
        } else {
            detectionContentPicView.setCheck(false);
            detectionContentAllView.setCheck(true);
        }
        sendUpdateSettingBroadcast(deviceSettingsInfo);
    }

    /**
     * Toggled by the type-811 branch according to the defence state and microphone support.
     */
    public final void hideDetectionContent() {
        detectionContentLayout.setVisibility(View.GONE);
    }

    public final void showDetectionContent() {
        detectionContentLayout.setVisibility(View.VISIBLE);

    }

    /**
     * A status of true (audio on) means not closed, so the all-content item gets checked.
     */
    public final void onAudioSwitchResult(boolean status) {
        boolean audioClosed = !status;
        setDefenceAudio(audioClosed);
    }
}
