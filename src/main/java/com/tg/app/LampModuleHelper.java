/*
 * Builds and wires the lamp control panel shown beside a camera stream: a shared vertical
 * container that holds either a PTZ view or a speaking view, plus a light-settings view and an
 * alert-sound view. createLampView must run first, because it sets the context, creates the
 * container and the three parts, and later methods assume those fields are set. setUuid must also
 * run before any sound playback or device reply, because it creates the AlarmToneCapBean they
 * read. User actions go from view listeners into IO-control commands sent to the camera looked up
 * by uuid in CameraHub. Device replies come back through receiveIOCtrlData, which sets the switch
 * or reverts it on failure.
 */
package com.tg.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.welveto.custom.R;
import com.welveto.custom.constant.LensesConstants;
import com.zaldefen.view.BreathingLightView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.RecordAudioView;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.device.settings.AlertSoundListActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.AlertSoundHelper;
import com.tg.app.helper.CameraBottomSheetDialogHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.widget.BottomSheetListDialog;
import com.tg.app.widget.PrePositionListDialog;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.listener.LampViewClickListener;
import com.tg.appcommon.router.TGModuleRouter;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.lamp.helper.LampAlertSoundHelper;
import com.tg.lamp.helper.LampLightHelper;
import com.tg.lamp.helper.LampModuleImpl;
import com.tg.lamp.view.LampSittingView;
import com.tg.lamp.view.LampWifiView;
import com.tg.lamp.view.SpeakingView;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class LampModuleHelper {
    protected BottomSheetListDialog bottomSheetListDialog;
    public final static String TAG = "LampModuleHelper";
    /**
     * When false, toggling the sound switch opens the pre-position dialog and undoes the toggle
     * instead of sending a command, and createLampSittingView starts the switch unchecked.
     */
    public boolean lampServer;
    public Context context;
    public String uuid;
    public PtzViewEx ptzViewEx;
    public PtzViewEx ptzViewExSecond;
    /**
     * Whichever of the two PTZ views createPtzView picked for the current lens, or null when that
     * lens has no PTZ control.
     */
    public PtzViewEx currentPtzViewEx;
    public SpeakingView defaultSpeakingView;
    public SpeakingView secondSpeakingView;
    /**
     * The mic, record icon and breathing-light getters all read this field, so they need
     * createPtzView to have run first.
     */
    public SpeakingView speakingView;
    public LampWifiView lampWifiView;
    public LampSittingView lampSittingView;
    /**
     * Recreated by setUuid and filled by type 1053 replies. Its file formats and audio codecs are
     * passed with every lamp audio playback.
     */
    public AlarmToneCapBean alarmToneCapBean;

    public IRangeSeekBarListener rangeSeekBarListener;
    /**
     * Id of the extra add-voice entry that showLampSoundBottomSheet appends at the end of the
     * sound list.
     */
    public static final String ADD_ITEM_ID = "10000";

    public LinearLayout container;

    public static void register() {
        TGModuleRouter.getInstance().register(LampModuleImpl.sImpl);
    }

    /**
     * create view
     *
     * @param context                    context
     * @param deviceFeature              deviceFeature
     * @param landscape                  isLandscape
     * @param onPtzControlTouchListener  onPtzControlTouchListener
     * @param lampViewClickListener      lampViewClickListener
     * @param seekBarListener            seekBarListener
     * @param hideTransparentDetections  not used
     */
    public void createLampView(Context context, DeviceFeature deviceFeature, boolean landscape, PtzView.OnPtzControlTouchListener onPtzControlTouchListener, LampViewClickListener lampViewClickListener, IRangeSeekBarListener seekBarListener, boolean hideTransparentDetections) {
        TGLog.d(TAG, "createLampView called with onPtzControlTouchListener: " + (onPtzControlTouchListener != null));
        this.context = context;
        // Order matters: the container must exist before createPtzView adds into it, and
        // updateLightUI needs the light view created just before it.
        ensureContainer(context);
        rangeSeekBarListener = seekBarListener;
        createPtzView(context, deviceFeature, onPtzControlTouchListener);
        createLampWifiView(context, lampViewClickListener);
        createLampSittingView(context, landscape, lampViewClickListener);
        updateLightUI(deviceFeature);
    }

    public RecordAudioView getSpeaking() {
        return speakingView.btnSpeaking;
    }

    public PtzView getPtzView() {
        if (currentPtzViewEx == null) {
            return null;
        }
        return currentPtzViewEx.getPtzControlView();
    }

    public ImageView getRecordViewIcon() {
        return speakingView.recordViewIcon;
    }

    public ArrayList<View> getListView(boolean isShowPtzControlView) {
        ArrayList<View> views = new ArrayList<View>();
        // Views are returned in this order: the container, then the light view only when the PTZ
        // control is hidden, then the sitting view.
        if (container != null) {
            views.add(container);
        }
        if (!isShowPtzControlView) {
            views.add(lampWifiView);
        }
        views.add(lampSittingView);
        return views;
    }

    public void updateDeviceFeatureFromUI(DeviceFeature originalDeviceFeature, DeviceFeature uiDeviceFeature) {
        if (uiDeviceFeature == null || originalDeviceFeature == null) {
            return;
        }

        // The mask is always copied. The switch below then copies at most one UI setting into both
        // features.
        originalDeviceFeature.lightFMask = uiDeviceFeature.lightFMask;

        // Mask 5 copies the light on state and intensity, mask 8 only the delay-shutdown check,
        // and mask 2 only the auto-close mode. Any other mask copies nothing more.
        switch (uiDeviceFeature.lightFMask) {
            case 5:
                originalDeviceFeature.lightOn = lampWifiView.isLightStateViewCheck();
                // The cast keeps the low 8 bits of the seek bar progress, so a progress of 80
                // stays 80.
                originalDeviceFeature.lightIntensity = (byte) lampWifiView.getProgress();
                uiDeviceFeature.lightOn = originalDeviceFeature.lightOn;
                uiDeviceFeature.lightIntensity = originalDeviceFeature.lightIntensity;
                break;
            case 8:
                uiDeviceFeature.lightDelayShutdown = originalDeviceFeature.lightDelayShutdown = lampWifiView.iisDelayCloseViewCheck();
                break;
            case 2:
                uiDeviceFeature.lightMode = originalDeviceFeature.lightMode = lampWifiView.isAiAutoCloseViewCheck();
                break;
        }
    }

    public void updateLightUI(DeviceFeature deviceFeature) {
        if (deviceFeature != null) {
            if (lampWifiView != null) {
                // The last flag is true only when the device reports neither day/night nor PIR
                // support.
                lampWifiView.updateUI(deviceFeature.lightOn, deviceFeature.lightMode, deviceFeature.lightDelayShutdown, deviceFeature.lightIntensity, !deviceFeature.dayNight && !deviceFeature.supportPIR);
            }
        }
    }

    public BreathingLightView getBreathingLightView() {
        return speakingView.lightView;
    }

    public void initLampVoiceData() {
        List<DeviceBellBean> deviceBellBeans = LampAlertSoundHelper.getInstance().getAllList();
        lampSittingView.setList(deviceBellBeans);
    }

    public void setProgress(int progress) {
        if (lampWifiView != null)
            lampWifiView.setProgress(progress);
    }

    public interface IRangeSeekBarListener {
        void onStopTrackingTouch(int val);
    }

    public boolean isDelayCloseView(int id) {
        return lampWifiView.isDelayCloseView(id);
    }

    public boolean isAiAutoCloseView(int id) {
        return lampWifiView.isAiAutoCloseView(id);
    }

    public boolean isLightStateView(int id) {
        return lampWifiView.isLightStateView(id);
    }

    public boolean isLampWifiViewCheck(int id) {
        return lampWifiView.isCheck(id);
    }

    public void setLandscape(boolean isLandscape) {
        // The container is used without a null check, so createLampView or ensureContainer must
        // have run first.
        PtzView ptzView = getPtzView();
        if (ptzView != null) {
            ptzView.setLandscape(isLandscape);
        }
        if (isLandscape) {
            container.setBackgroundColor(ResourcesUtil.getResources().getColor(R.color.translucent_background));
        } else {
            container.setBackgroundColor(ResourcesUtil.getResources().getColor(R.color.camera_content_new_bg));
        }
    }

    /**
     * Routes every pre-position dialog click to onPrePositionDialogAction.
     */
    public final PrePositionListDialog.PrePositionListDialogListener prePositionListener = (view, item, index) -> this.onPrePositionDialogAction(view, item, index);

    public final void showPrePositionDialog() {
        PrePositionListDialog prePositionListDialog = new PrePositionListDialog(context)
                .builder(0, 999);
        prePositionListDialog.setListener(prePositionListener);
        prePositionListDialog.show();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        // A new capability bean is made for each uuid, so the formats and codecs read by playback
        // stay empty until a type 1053 reply for that device arrives.
        this.alarmToneCapBean = new AlarmToneCapBean(uuid, true);

    }

    public final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TGLog.d("onCheckedChanged === " + isChecked);
            // Without the lamp service, the toggle is undone and the pre-position dialog is shown
            // instead of a command being sent.
            if (!lampServer) {
                showPrePositionDialog();
                revertSwitch();
                return;
            }
            Camera camera = CameraHub.getInstance().getCamera(LampModuleHelper.this.uuid);
            // The switch is sent only to a connected camera. Otherwise a network toast is shown
            // and the toggle is undone, so the switch keeps matching the device.
            if (camera != null && camera.isConnected()) {
                setLampSwitch(lampSittingView.settingItemSwitchView.isChecked());
            } else {
                TGToast.showToast(R.string.txt_network_anomaly);
                revertSwitch();
            }
        }
    };


    /**
     * Picks the PTZ or speaking view for the device and current lens, caches it for reuse, and
     * makes it the single child of the container. Returns true only when a PTZ control view is
     * shown.
     */
    public boolean createPtzView(Context context, DeviceFeature deviceFeature, PtzView.OnPtzControlTouchListener onPtzControlTouchListener) {
        currentPtzViewEx = null;
        speakingView = null;
        // A vertical-only device gets a PtzViewEx built with 1, a horizontal-only device gets 0,
        // and full PTZ gets 2. A cached view is reused without checking which argument built it.
        if (DeviceFeatureHelper.vertOnly(deviceFeature)) {
            if (ptzViewEx == null)
                ptzViewEx = new PtzViewEx(context, 1);
        } else if (DeviceFeatureHelper.horZOnly(deviceFeature)) {
            if (ptzViewEx == null)
                ptzViewEx = new PtzViewEx(context, 0);
        } else if (DeviceFeatureHelper.supportPTZ(deviceFeature, 0)) {
            if (ptzViewEx == null)
                ptzViewEx = new PtzViewEx(context, 2);
        } else {
            // Clearing this sends a device without PTZ into the speaking-view branch below.
            ptzViewEx = null;
            if (defaultSpeakingView == null) {
                defaultSpeakingView = new SpeakingView(context, 1);
            }
        }
        currentPtzViewEx = ptzViewEx;
        speakingView = defaultSpeakingView;
        // On a two-lens single-channel device showing the near lens, the second lens's PTZ
        // capability decides the view instead, and it uses its own cache.
        if (deviceFeature != null && deviceFeature.support2Lenses && !deviceFeature.supportMultiChannels) {
            if (LensesConstants.isNear(deviceFeature.currentPlayer)) {
                if (DeviceFeatureHelper.vertOnly(deviceFeature, 1)) {
                    if (ptzViewExSecond == null)
                        ptzViewExSecond = new PtzViewEx(context, 1);
                } else if (DeviceFeatureHelper.horZOnly(deviceFeature, 1)) {
                    if (ptzViewExSecond == null)
                        ptzViewExSecond = new PtzViewEx(context, 0);
                } else if (DeviceFeatureHelper.supportPTZ(deviceFeature, 1)) {
                    if (ptzViewExSecond == null)
                        ptzViewExSecond = new PtzViewEx(context, 2);
                } else {
                    ptzViewExSecond = null;
                    if (secondSpeakingView == null) {
                        secondSpeakingView = new SpeakingView(context, 1);
                    }
                }
                currentPtzViewEx = ptzViewExSecond;
                speakingView = secondSpeakingView;
            }
        }
        if (currentPtzViewEx != null && currentPtzViewEx.getPtzControlView() != null) {
            TGLog.d(TAG, "Setting OnPtzControlTouchListener: " + (onPtzControlTouchListener != null));
            currentPtzViewEx.getPtzControlView().setOnPtzControlTouchListener(onPtzControlTouchListener);
            
            // Three cases: not attached, so add it; attached elsewhere, so detach it first;
            // already in the container, so leave it as is.
            ViewParent parent = currentPtzViewEx.getParent();
            if (parent == null) {
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                container.addView(currentPtzViewEx, lp);
            } else if (parent != container) {
                if (parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    // A view can have only one parent, and addView throws for a child that already
                    // has one, so the other parent is emptied first.
                    viewGroup.removeAllViews();
                }
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                container.addView(currentPtzViewEx, lp);
            }
            
            // In PTZ mode the speaking controls come from inside the PtzViewEx, not from the
            // cached speaking views.
            speakingView = currentPtzViewEx.getSpeakingView();
            TGLog.d(TAG, "PtzViewEx created successfully, ptzControlView: " + (currentPtzViewEx.getPtzControlView() != null));
        } else {
            TGLog.d(TAG, "PtzViewEx or ptzControlView is null");
            ViewParent parent = speakingView.getParent();
            if (parent == null) {
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                container.addView(speakingView, lp);
            } else if (parent != container) {
                if (parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeAllViews();
                }
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                container.addView(speakingView, lp);
            }
        }
        if (speakingView.voiceViewIcon != null) {
            // Tapping the voice icon opens the lamp sound bottom sheet.
            speakingView.voiceViewIcon.setOnClickListener(v -> this.onVoiceViewClick(v));
        }
        return currentPtzViewEx != null && currentPtzViewEx.getPtzControlView() != null;
    }

    public RelativeLayout getMicPhone() {
        return speakingView.relMicPhone;
    }

    public ShadowLayout getRecordViewShadowLayout() {
        return speakingView.recordViewShadowLayout;
    }

    public void setLampServer(boolean isLampServer){
        this.lampServer = isLampServer;
    }

    public final void onVoiceViewClick(View v) {
        showLampSoundBottomSheet();
    }

    public void showVoiceView(boolean isShow){
        lampSittingView.showVoiceView(isShow);
    }

    public static SoundHelper getSoundHelper(String from) {
        // This tag is the same one openAlertSoundList passes, so the sound list opened from the
        // lamp uses the lamp sound source.
        if (StringUtils.equals("ext_sound_list_from_lamp", from)) {
            return LampAlertSoundHelper.getInstance();
        }
        return AlertSoundHelper.getInstance();
    }



    public final void ensureContainer(Context context) {
        // The container is created once. Later calls keep it and its children, which createPtzView
        // then swaps.
        if (container == null) {
            container = new LinearLayout(context);
            container.setGravity(Gravity.CENTER);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundColor(ResourcesUtil.getResources().getColor(R.color.camera_content_new_bg));
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            containerParams.gravity = Gravity.CENTER;
            container.setLayoutParams(containerParams);
            container.setClickable(true);
            container.setFocusable(true);
        }
    }

    /**
     * lamp wifi
     */
    public final void createLampWifiView(Context context, LampViewClickListener lampViewClickListener) {
        // A new light view is made on every call, replacing the old one, and its seek bar reports
        // through rangeChangedListener.
        this.lampWifiView = new LampWifiView(context);
        this.lampWifiView.setOnClickListener(lampViewClickListener);
        this.lampWifiView.setOnRangeChangedListener(rangeChangedListener);
    }

    public final void revertSwitch() {
        // The listener is detached so that flipping the switch back does not fire onCheckedChanged
        // again and send another command.
        this.lampSittingView.settingItemSwitchView.setOnCheckedChangeListener(null);
        this.lampSittingView.settingItemSwitchView.setChecked(!this.lampSittingView.settingItemSwitchView.isChecked());
        this.lampSittingView.settingItemSwitchView.setOnCheckedChangeListener(checkedChangeListener);
    }


    public final OnRangeChangedListener rangeChangedListener = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            TGLog.d("isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + rightValue + ", seekbar-left = " + view.getLeftSeekBar().getProgress());
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TGLog.d("isLeft = " + isLeft);
            // Only releasing the left thumb is forwarded. The float progress is truncated, so 42.7
            // is sent as 42.
            if (isLeft) {
                int val = (int) view.getLeftSeekBar().getProgress();
                TGLog.d("val = " + view.getLeftSeekBar().getProgress());
                if (rangeSeekBarListener != null) {
                    // The light label is refreshed before the value goes to the listener, and
                    // nothing is forwarded when no listener is set.
                    if (lampWifiView != null)
                        lampWifiView.setLightText();
                    rangeSeekBarListener.onStopTrackingTouch(val);
                }
            }

        }

        @Override
        public float onModifyProgress(float progress) {
            return progress;
        }
    };

    //init
    public final void createLampSittingView(Context context, boolean isLandscape, LampViewClickListener lampViewClickListener) {
        lampSittingView = new LampSittingView(context);
        lampSittingView.setOnClickListener(lampViewClickListener);
        // This is set before the change listener is attached below, so forcing the switch off
        // sends no command.
        if (!lampServer) {
            lampSittingView.settingItemSwitchView.setChecked(false);
        }
        lampSittingView.listView.setOnItemClickListener((parent, view, position, id) -> onLampSittingItemClick(parent, view, position, id));
        lampSittingView.settingItemSwitchView.setOnCheckedChangeListener(checkedChangeListener);
        lampSittingView.tvAdd.setOnClickListener(view -> onAddSoundClick(context, view));
        // The add button is hidden in landscape.
        lampSittingView.tvAdd.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
    }

    public final void openAlertSoundList(Context context, String uuid) {
        AlertSoundListActivity.openSelf(context, uuid, alarmToneCapBean, "ext_sound_list_from_lamp");
    }

    public final void onAddSoundClick(Context context, View v) {
        openAlertSoundList(context, LampModuleHelper.this.uuid);
    }

    public final void onLampSittingItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceBellBean deviceBellBean = lampSittingView.getDeviceBellBean(position);
        TGLog.d("lampSittingView setOnItemClickListener === name" + (deviceBellBean != null ? deviceBellBean.getName() : "null"));
        if (deviceBellBean != null) {
            playLampAudio(deviceBellBean);
        }
    }

    public void playLampAudio(DeviceBellBean deviceBellBean) {
        // Uses the stored uuid and context, while the overload below takes both from the caller.
        // Both read alarmToneCapBean, so setUuid must have run.
        Camera camera = CameraHub.getInstance().getCamera(LampModuleHelper.this.uuid);
        TGLog.d("lampSittingView setOnItemClickListener === camera" + (camera != null ? camera.getClass().getSimpleName() : "null") + ",alarmToneCapBean.fileFormats =" + alarmToneCapBean.fileFormats + ",alarmToneCapBean.audioCodecs =" + alarmToneCapBean.audioCodecs);
        CameraHelper.playLampAudio(context, camera, deviceBellBean, alarmToneCapBean.fileFormats, alarmToneCapBean.audioCodecs);
    }

    public void playLampAudio(Context mContext, Camera camera, DeviceBellBean deviceBellBean) {
        TGLog.d("lampSittingView setOnItemClickListener === camera" + (camera != null ? camera.getClass().getSimpleName() : "null") + ",alarmToneCapBean.fileFormats =" + alarmToneCapBean.fileFormats + ",alarmToneCapBean.audioCodecs =" + alarmToneCapBean.audioCodecs);
        CameraHelper.playLampAudio(mContext, camera, deviceBellBean, alarmToneCapBean.fileFormats, alarmToneCapBean.audioCodecs);
    }

    public final void onPrePositionDialogAction(View view, int item, int index) {
        // Only the tv3 button acts, asking the sitting view's listener to open the service. Other
        // buttons do nothing.
        if (view.getId() == com.tg.app.R.id.tv3) {
            if (lampSittingView != null && lampSittingView.listener != null) {
                lampSittingView.listener.openService();
            }
        }
    }

    /***
     * network
     */
    public final void setLampSwitch(boolean started) {
        // A checked switch is sent as byte 1 and an unchecked one as byte 0.
        sendLampSwitch(started ? ((byte) 1) : ((byte) 0));

    }

    public final void sendLampSwitch(byte b) {
        // The payload is built with the fixed short 3 and sent as command 1152. When no camera
        // matches the uuid, nothing is sent and the switch is not reverted.
        byte[] data = AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseLampSwitch(b, (short) 3);
        Camera camera = CameraHub.getInstance().getCamera(uuid);
        if (camera != null) {
            camera.sendIOCtrl(1152, data);
        }
    }


    public void showLampSittingViewSwitchView(boolean isShow) {
        if (lampSittingView != null) {
            lampSittingView.settingItemSwitchView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void receiveIOCtrlData(int type, @NonNull byte[] data) {
        if (type == 1053) {
            alarmToneCapBean.receiveIOCtrlData(data);
        } else if (type == 1155) {
            // The switch state is a little-endian short at offset 0, and any nonzero value means
            // checked.
            short s = Packet.byteArrayToShort_Little(data, 0);
            TGThreadPool.executeOnUiThread(new Runnable() {
                final short value = s;

                @Override
                public void run() {
                    // The listener is detached here too, so showing the device state does not send
                    // it back as a new command.
                    LampModuleHelper.this.lampSittingView.settingItemSwitchView.setOnCheckedChangeListener(null);
                    LampModuleHelper.this.lampSittingView.settingItemSwitchView.setChecked(value != 0);
                    LampModuleHelper.this.lampSittingView.settingItemSwitchView.setOnCheckedChangeListener(checkedChangeListener);

                }
            });
        } else if (type == 1) {
            // A type 1 reply holds two little-endian ints: the command at offset 0 and the result
            // at offset 4. For example, command 1152 with result 1 reverts the switch, because the
            // lamp switch command failed.
            int command = Packet.byteArrayToInt_Little(data, 0);
            int result = Packet.byteArrayToInt_Little(data, 4);
            TGLog.d("TCI_CMD_SET_COMMAND_RESP");
            TGLog.d(TAG, "command :%d result:%d", command, result);
            if (command == 854) {
                TGToast.showToast(result == 0 ? R.string.send_success : R.string.txt_network_anomaly);
            } else if (command == 1152) {
                if (result != 0) {
                    TGThreadPool.executeOnUiThread(() -> revertSwitch());
                }
            }
        }
    }


    public final void showLampSoundBottomSheet() {
        List<DeviceBellBean> deviceBellBeans = LampAlertSoundHelper.getInstance().getAllList();
        // The add entry is appended last, which onLampSoundSelected relies on when it treats the
        // final position as add.
        deviceBellBeans.add(new DeviceBellBean(ADD_ITEM_ID, null, ResourcesUtil.getString(R.string.txt_add_voice)));
        BottomSheetListDialog dialog = getBottomSheetDialog(context);
        CameraBottomSheetDialogHelper.showLampSettingsBottomSheet(dialog, deviceBellBeans, (position, item, index) -> onLampSoundSelected(deviceBellBeans, position, item, index));
    }

    public final BottomSheetListDialog getBottomSheetDialog(@NonNull Context context) {
        // The dialog is built once with the first context given. Later calls reuse it and ignore
        // their context.
        if (bottomSheetListDialog == null) {
            bottomSheetListDialog = new BottomSheetListDialog(context, "from_lamp_wifi_video");
            bottomSheetListDialog.setCanceledOnTouchOutside(true);
            bottomSheetListDialog.setCancelable(true);
        }
        return bottomSheetListDialog;
    }

    public final void onLampSoundSelected(List<DeviceBellBean> list, int position, String item, int index) {
        // The last position is the add entry from showLampSoundBottomSheet and opens the sound
        // list. Every other position plays that sound on the device.
        if (position == list.size() - 1) {
            openAlertSoundList(context, LampModuleHelper.this.uuid);
        } else {
            DeviceBellBean deviceBellBean = list.get(position);
            playLampAudio(deviceBellBean);
        }
    }

    public static void initLampSoundData(Context context, String uuid) {
        // Loads the lamp sound data for this device, passing a fixed "9999" argument to
        // LampLightHelper.
        LampLightHelper.initLampSoundData(context, uuid, "9999");
    }

}
