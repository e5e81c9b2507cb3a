package com.tg.app.view;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.SolarBatteryView;
import com.zaldefen.view.TGFocusingView;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnMulBtnListener;
import com.tg.app.listener.OnPlayerForeSightListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.media.OnMediaFormatChangedListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnScreencapListener;

import io.objectbox.Box;

/**
 * A player container that builds the matching player view for the device's channel layout. It also
 * wires the toolbar, PTZ, battery, playback controls and resolution to the current device.
 */
public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "ACCameraPlayerView";
    public ACCameraPlayerViewClickListener clickListener;
    public DeviceItem deviceItem;
    public DeviceFeature deviceFeature;
    public CameraPlayerView playerView;
    public CameraPlayerToolbarView toolbarView;
    public ImageView actionImageView;
    public TextView petLabel;
    public View petSoundView;
    public View ptzContainer;
    public View anchorView;
    public PtzControlView ptzControlView;
    protected LinearLayout permissionDescLayout;
    public LinearLayout controlLayout;

    public TextView bottomInfoView;
    public ZoomView zoomView;
    public TGFocusingView focusingView;
    public TextView zoomTextView;
    public CameraPlayerStatusView relStatusLayout;
    public TextView livePlayerStatusText;
    public TextView titleLabel;
    public ImageView iconView;
    public LinearLayout thumbnailLayout;
    public TextView headerTextView;
    public RadioGroup lensesGroup;
    public RadioButton defaultRadioButton;
    public RadioButton alternateRadioButton;
    public CameraBatteryStatusView batteryStatusView;
    public SolarBatteryView solarBatteryView;
    public CameraPlayerPtzView ptzView;
    public View bottomBarView;
    public TextView statusText;
    public CameraPlayerPlayBackControlView playbackControlView;
    public boolean isSwapScreen = false;
    public PlayerTopInfoView topInfoView;
    public OnMediaPlayListener mediaPlayListener;
    public Consumer<Long> playbackUtcConsumer;
    public int cameraType;
    public CameraPlayerView.CameraPlayerStatusListener playerStatusListener;
    public TGFocusingView.OnFocusTouchListener focusTouchListener;
    public boolean bottomPtzEnabled = true;
    public PtzView.OnPtzControlTouchListener ptzTouchListener;
    public float scaleValue;
    public boolean isPlaybackPause = false;
    public OnCameraZoomListener cameraZoomListener;
    public OnScreencapListener screencapListener;
    public CameraPlayerPlayBackControlView.OnControlClickListener controlClickListener;
    public Consumer<Long> longConsumer;
    public ConstraintLayout constraintContainer;
    public boolean isPlaying = true;
    public OnMediaFormatChangedListener formatChangedListener;
    public boolean playbackRunning = false;
    public int playerIndex = 0;
    public OnZoomViewListener zoomViewListener;

    public DeviceSettingsInfo mDeviceSettingsInfo;

    public SimServicePayBanner simServicePayBanner;

    public DeviceUIHelper deviceUIHelper;

    public final OnMulBtnListener mulBtnListener = new OnMulBtnListener() {
        @Override
        public void onClick(View cameraPlayerView) {
            // The tap is forwarded only when a click listener is set; otherwise it is ignored.
            if (ACCameraPlayerView.getClickListener(ACCameraPlayerView.this) != null) {
                ACCameraPlayerView.getClickListener(ACCameraPlayerView.this).onShowBar();
            }
        }
    };

    public OnPlayerForeSightListener foreSightListener;
    public View floatView;

    /**
     * deviceUIHelper must be set before this runs. When deviceFeature is null, or the device has
     * neither two lenses nor multiple channels, this only logs.
     */
    public final void showPtzControl(int format) {
        int index;
        // Format 1 targets channel 0; any other value, including 0 and 2, targets channel 1.
        if (format == 1) {
            index = 0;
        } else {
            index = 1;
        }
        boolean chanelSupportPtz = DeviceFeatureHelper.supportPTZ(deviceFeature, index);
        boolean supportPtz = chanelSupportPtz && hasPtzPermission();
        // PTZ is shown only on the live display (playback display 0), and only when the channel
        // supports PTZ and the user has PTZ permission.
        boolean isShowPtz = (deviceUIHelper.getPlaybackDisplay() == 0) && supportPtz;
        boolean bottomHandlesPtz = isBottomPtzHandled();
        TGLog.i("PTZ_ENTRY", "showPtzControl, type=" + format + ", targetChannel=" + index
                + ", targetChannelSupportsPtz=" + chanelSupportPtz + ", show=" + isShowPtz
                + ", bottomHandlesPtz=" + bottomHandlesPtz + ", " + getDebugState());
        if (deviceFeature != null && deviceFeature.support2Lenses && !deviceFeature.supportMultiChannels) { //两颗独立镜头
            if (AppUtil.isLandscape(getContext())) {//是否是横屏
                if (isShowPtz) {
                    playerView.setPtzControlTouchListener(ptzTouchListener);
                    decideToolbarAction("showPtzControl-twoLenses");
                } else {
                    hidePtz();
                }
            } else {
                // In portrait the touch listener may stay attached, but the PTZ panel is always
                // hidden.
                playerView.setPtzControlTouchListener(isShowPtz ? ptzTouchListener : null);
                hidePtz();
            }

            // This runs after both orientation branches, so a hidden state always ends with no
            // touch listener and a hidden panel.
            if (!isShowPtz) {
                playerView.setPtzControlTouchListener(null);
                hidePtz();
            }
            if (clickListener != null) {
                clickListener.setPtzControlViewVisible(isShowPtz);
            }
        } else if (deviceFeature != null && deviceFeature.supportMultiChannels) { //多通道
            playerView.setPtzControlTouchListener(isShowPtz ? ptzTouchListener : null);
            // When the bottom area handles PTZ, the toolbar is left alone: only feed devices get
            // feed controls, and every other device hides PTZ.
            if (bottomHandlesPtz) {
                if (DeviceItemHelper.isFeedDevice(deviceItem) && isShowPtz) {
                    showFeedControls();
                } else {
                    hidePtz();
                }
                return;
            }
            if (isShowPtz) {
                decideToolbarAction("showPtzControl-multiChannels");
            } else {
                hidePtz();
            }
        }
    }

    public final void initView(View rootView) {
        toolbarView = (CameraPlayerToolbarView) rootView.findViewById(com.tg.app.R.id.rel_camera_player_toolbar);
        petSoundView = rootView.findViewById(com.tg.app.R.id.petVoiceLayout);
        ptzContainer = rootView.findViewById(com.tg.app.R.id.ptzControlLayout);
        anchorView = rootView.findViewById(com.tg.app.R.id.ptzControlLayoutClose);
        ptzControlView = (PtzControlView) rootView.findViewById(com.tg.app.R.id.ptzVerticalDevice);
        TGLog.i("PTZ_VIEW_TAG", "initView: isVerticalDevice =" + DeviceItemHelper.isVerticalDevice(deviceItem));
        actionImageView = (ImageView) rootView.findViewById(com.tg.app.R.id.voicePetIcon);
        petLabel = (TextView) rootView.findViewById(com.tg.app.R.id.voicePetText);
        permissionDescLayout = (LinearLayout) rootView.findViewById(com.tg.app.R.id.ll_camera_permission);
        controlLayout = (LinearLayout) rootView.findViewById(com.tg.app.R.id.ll_camera_player_record_time);
        bottomInfoView = (TextView) rootView.findViewById(com.tg.app.R.id.tv_camera_player_record_time);
        zoomView = (ZoomView) rootView.findViewById(com.tg.app.R.id.camera_player_zoomview);
        focusingView = (TGFocusingView) rootView.findViewById(com.tg.app.R.id.camera_player_focus);
        zoomTextView = (TextView) rootView.findViewById(com.tg.app.R.id.tv_zoom);
        relStatusLayout = (CameraPlayerStatusView) rootView.findViewById(com.tg.app.R.id.camera_player_status);
        livePlayerStatusText = (TextView) rootView.findViewById(com.tg.app.R.id.livePlayerStatus);
        titleLabel = (TextView) rootView.findViewById(com.tg.app.R.id.tv_camera_player_view_zoom);
        iconView = (ImageView) rootView.findViewById(com.tg.app.R.id.iv_camera_player_thumbnail);
        thumbnailLayout = (LinearLayout) rootView.findViewById(com.tg.app.R.id.ll_camera_player_thumbnail);
        headerTextView = (TextView) rootView.findViewById(com.tg.app.R.id.tv_camera_player_playback_time);
        lensesGroup = (RadioGroup) rootView.findViewById(com.tg.app.R.id.rg_camera_lenses);
        // "far" is bound to alternateRadioButton and "near" to defaultRadioButton.
        alternateRadioButton = (RadioButton) rootView.findViewById(com.tg.app.R.id.rb_lenses_far);
        defaultRadioButton = (RadioButton) rootView.findViewById(com.tg.app.R.id.rb_lenses_near);
        batteryStatusView = (CameraBatteryStatusView) rootView.findViewById(com.tg.app.R.id.camera_player_battery_status_layout);
        solarBatteryView = (SolarBatteryView) rootView.findViewById(com.tg.app.R.id.camera_player_solar_battery);
        ptzView = (CameraPlayerPtzView) rootView.findViewById(com.tg.app.R.id.camera_player_ptz);
        bottomBarView = rootView.findViewById(com.tg.app.R.id.ll_camera_player_playback_timeline);
        statusText = (TextView) rootView.findViewById(com.tg.app.R.id.tv_camera_player_watch_time);
        playbackControlView = (CameraPlayerPlayBackControlView) rootView.findViewById(com.tg.app.R.id.camera_player_playback_control);
        topInfoView = (PlayerTopInfoView) rootView.findViewById(com.tg.app.R.id.camera_player_top_info);
        simServicePayBanner = (SimServicePayBanner) rootView.findViewById(com.tg.app.R.id.sim_banner);

        // This runs last, after every view field has been looked up.
        initDeviceInfo();
    }

    /**
     * This is true only while playback is running on camera type 1.
     */
    public final boolean isSwapScreenActive() {
        return playbackRunning && cameraType == 1;
    }

    public final void showPlaybackControl2(boolean isPlaybackPause) {
        // While the control layout is visible, a toast is shown and the playback state is left
        // unchanged.
        if (controlLayout.getVisibility() == View.VISIBLE) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
        } else {
            TGLog.i(TAG, "showPlaybackControl setClickListener " + JSON.toJSONString(this.isPlaybackPause));
            setPlaybackState(isPlaybackPause);
        }
    }

    public final void updateBatteryStatus() {
        showBatteryImage();
        // The battery shows in the top info only when it is both supported and set visible.
        boolean showQoe = isBatterySupported() && isBatteryInfoVisible();
        topInfoView.showBattery(showQoe);
        // Charge, charging and low-battery flags are applied only to low-power devices.
        if (deviceItem != null && DeviceItemHelper.isLowPowerDevice(deviceItem)) {
            updateBatteryImageStatus(deviceItem.qoe, deviceItem.charging, deviceItem.low_battery);
        }
    }

    public final void bindPlayerListeners() {

        // Calling this before a player view exists does nothing, so it must run again after
        // addPlayerView.
        if (playerView == null) {
            return;
        }

        playerView.setOnMediaPlayListener(mediaPlayListener);
        playerView.setOnPlaybackUtcUpdatedListener(playbackUtcConsumer);
        playerView.setOnPlaybackTimestampUpdatedListener(longConsumer);
        playerView.setOnScreencapListener(screencapListener);
        playerView.setFormatChangedListener(formatChangedListener);
        playerView.setOnZoomViewListener(zoomViewListener);
        playerView.setCameraPlayerStatusListener(playerStatusListener);
        playerView.setResetListener();
        playerView.setForeSightListener(foreSightListener);
        // In landscape the touch listener is attached whenever PTZ is supported and permitted. In
        // portrait it is attached only on the live display.
        if (DeviceFeatureHelper.supportPTZ(deviceFeature) && hasPtzPermission()) {
            if (AppUtil.isLandscape(getContext())) {
                playerView.setPtzControlTouchListener(ptzTouchListener);
            } else {
                if (deviceUIHelper.getPlaybackDisplay() == 0) {
                    playerView.setPtzControlTouchListener(ptzTouchListener);
                } else {
                    playerView.setPtzControlTouchListener(null);
                }
            }
        } else {
            playerView.setPtzControlTouchListener(null);
        }
    }

    public final void hidePlayerControls() {
        // isPlaying is reset to true whenever the controls are hidden, and the watch time is
        // cleared with null.
        isPlaying = true;
        toolbarView.animateHide();
        playbackControlView.setVisibility(View.GONE);
        playerView.anchorViewHide();
        setWatchTime(null);
    }

    /**
     * -1 marks a missing feature, player or UI helper, so this string can be built at any point in
     * setup.
     */
    public final String getDebugState() {
        return "supportMultiChannels=" + DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                + ", featureCurrentPlayer=" + (deviceFeature == null ? -1 : deviceFeature.currentPlayer)
                + ", playerCurrent=" + (playerView == null ? -1 : playerView.getCurrentPlayer())
                + ", supportPTZ0=" + (deviceFeature != null && deviceFeature.supportPTZ)
                + ", supportPTZ1=" + (deviceFeature != null && deviceFeature.supportPTZ2)
                + ", currentSupportsPtz=" + DeviceFeatureHelper.supportPTZ(deviceFeature)
                + ", permission=" + hasPtzPermission()
                + ", live=" + isSimStateNormal()
                + ", landscape=" + isLandscape()
                + ", playbackDisplay=" + (deviceUIHelper == null ? -1 : deviceUIHelper.getPlaybackDisplay());
    }

    /**
     * 根据用户的权限决定是否显示 PTZ 控制入口。
     */
    public final boolean hasPtzPermission() {
        boolean canControlPtz = DevicePermissionManager.canPtzControl(deviceItem);
        // This logs on every denied check, so callers that poll it repeat the log line.
        if (!canControlPtz) {
            TGLog.i("DevicePermission", "[ptz] hide entry uuid=" + (deviceItem == null ? "" : deviceItem.uuid));
        }
        return canControlPtz;
    }

    public final void hidePtzControlLayout(View v) {
        ptzContainer.setVisibility(GONE);
        toolbarView.changePtzColor(false);
    }

    /**
     * This is false until device settings are loaded, and true only for a cloud device whose
     * cloudResolution is 0.
     */
    public final boolean isCloudResolutionDevice() {
        return isCloudDevice()
                && mDeviceSettingsInfo != null
                && mDeviceSettingsInfo.cloudResolution == 0;
    }

    /**
     * The uuid is taken from the first non-empty source: the item argument, then the deviceItem
     * field, then the global "cur_device_uuid" when it is a String. A feature with no uuid never
     * matches.
     */
    public final boolean isFeatureUuidMatched(@Nullable DeviceFeature feature,
                                              @Nullable DeviceItem item) {
        if (feature == null || StringUtils.isEmpty(feature.uuid)) {
            return false;
        }
        String uuid = null;
        if (item != null && !StringUtils.isEmpty(item.uuid)) {
            uuid = item.uuid;
        } else if (deviceItem != null && !StringUtils.isEmpty(deviceItem.uuid)) {
            uuid = deviceItem.uuid;
        } else {
            Object uuidObj = TGApplicationBase.getInstance().getGlobalObject("cur_device_uuid");
            uuid = uuidObj instanceof String ? (String) uuidObj : null;
        }
        // The comparison ignores case, and an empty resolved uuid is never a match.
        return !StringUtils.isEmpty(uuid) && StringUtils.equalsIgnoreCase(uuid, feature.uuid);
    }

    /**
     * deviceFeature must be non-null. A divider of 0 or less disables the check. For example, with
     * a divider of 2, a scale of 2.0 returns true and 1.9 returns false.
     */
    public final boolean isDigitalZoomAboveDivider() {
        return deviceFeature.is2LensesCapZoom()
                && !deviceFeature.supportMultiChannels
                && deviceFeature.getZoomFeature(0).zoomDivider > 0
                && scaleValue >= deviceFeature.getZoomFeature(0).zoomDivider;
    }

    public final void updateMediaType() {
        // 相机类型 2 -> 1，1 -> 3，其他 -> 2
        int mediaType = 1;
        if (cameraType == 2) {
            mediaType = 1;
        } else if (cameraType == 1) {
            mediaType = 3;
        } else {
            mediaType = 2;
        }
        if (playerView != null) {
            playerView.setMediaType(mediaType);
        }
        // Media type 3 occurs only for camera type 1, and it hides the PiP button.
        if (mediaType == 3) {
            playerView.setPipBtnVisibility(GONE);
        }
    }

    public final void addPlayerView() {
        // A width and height of 0, with all four edges tied to the parent, is match-constraint
        // sizing, so the player fills constraintContainer.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        DeviceFeature feature = (DeviceFeature) TGApplicationBase.getInstance().getGlobalObject("cur_device_feature");
        DeviceItem item = getDeviceItem();
        String resolvedUuid = resolveUuid(null, feature, item);
        boolean featureUuidMatched = isFeatureUuidMatched(feature, item);
        // The feature held globally may belong to a device opened earlier, so its fore-sight flags
        // are used only when its uuid matches the current device. Otherwise every fore-sight view
        // stays disabled.
        DeviceFeature activeFeature = featureUuidMatched ? feature : null;
        int mimicTerocular = DeviceFeatureHelper.getMimicTerocular(item);
        boolean isOpenForeSight = getIsOpenForeSight();
        // Three-way is tested before four-way and multi-channel, so a device reporting more than
        // one of these is built as the first match.
        if (DeviceHelper.supportThreeWayChannels(item)) {
            TGLog.d(TAG, "addPlayerView supportThreeWayChannels");
            CameraPlayerThreeVerticalView pThreeVerticalView = createPlayerThreeVerticalView();
            setThreePlayerViewListener(pThreeVerticalView);
            pThreeVerticalView.setOpenOverlap(false);
            pThreeVerticalView.setOnSwitchPlayerListener(this::switchPlayer);
            // Only the three-way view keeps the portrait display mode switch; every other branch
            // hides it when toolbarView exists.
            if (toolbarView != null)
                pThreeVerticalView.bindPortraitModeSwitch(toolbarView.getPortraitPlayerDisplayModeSwitch());
            pThreeVerticalView.setForeSightEnable(false);
            pThreeVerticalView.setForeSightSubEnable(isOpenForeSight && activeFeature != null
                    && (activeFeature.supportLocInPic || activeFeature.supportLocInPic2 || activeFeature.supportLocInPic3));
            playerView = pThreeVerticalView;
            TGLog.d("ZoomView", "addPlayerView pVerticalView");
        } else {
            if (toolbarView != null)
                toolbarView.getPortraitPlayerDisplayModeSwitch().setVisibility(GONE);
            if (DeviceHelper.supportFourWayChannels(item)) {
                TGLog.d(TAG, "addPlayerView supportFourWayChannels");
                CameraPlayerFourVerticalView pFourVerticalView = createPlayerFourVerticalView();
                setFourPlayerViewListener(pFourVerticalView);
                pFourVerticalView.setOpenOverlap(false);
                pFourVerticalView.setOnSwitchPlayerListener(this::switchPlayer);
                pFourVerticalView.setForeSightEnable(false);
                pFourVerticalView.setForeSightSubEnable(isOpenForeSight && activeFeature != null
                        && (activeFeature.supportLocInPic || activeFeature.supportLocInPic2 || activeFeature.supportLocInPic3 || activeFeature.supportLocInPic4));
                playerView = pFourVerticalView;
                TGLog.d("ZoomView", "addPlayerView supportFourWayChannels");
            } else if (DeviceHelper.supportMultiChannels(item)) {
                TGLog.i(TAG, "[player-view-bootstrap] create pip view from device bootstrap data,"
                        + " uuid=" + resolvedUuid
                        + ", device=" + (deviceItem == null ? "null" : deviceItem.uuid)
                        + ", feature=" + (feature == null ? "null" : feature.uuid)
                        + ", featureAligned=" + featureUuidMatched
                        + ", bootstrapMimicTerocular=" + mimicTerocular);
                // isSwapScreen is recomputed only in this branch; the other branches leave the
                // previous value in place.
                isSwapScreen = isSwapScreenDevice(resolvedUuid);
                CameraPlayerPiPVerticalView verticalView = createVerticalView();
                verticalView.setOpenOverlap(false);
                verticalView.setOnCameraPlayerListener(new CameraPlayerPiPView.OnCameraPlayerPiPViewListener() {
                    @Override
                    public boolean isRealTimeUI() {
                        return getDeviceUIHelper(ACCameraPlayerView.this).getPlaybackDisplay() == 0;
                    }

                    @Override
                    public void onChanged(int lenses) {
                        // Lens 1 is reported as a lens change of true; any other lens index as
                        // false.
                        ACCameraPlayerView.this.setLensesChanged(lenses == 1);
                    }
                });
                TGLog.d(TAG, "枪球联动打开2:" + isOpenForeSight);
                if (activeFeature != null && activeFeature.supportLocInPic && isOpenForeSight) {
                    verticalView.setForeSightEnable(true);
                } else {
                    verticalView.setForeSightEnable(false);
                }
                verticalView.setForeSightSubEnable(activeFeature != null && activeFeature.supportLocInPic2 && isOpenForeSight);
                verticalView.setMimicTerocular(mimicTerocular);
                verticalView.setOnSwitchPlayerListener(this::switchPlayer);
                playerView = verticalView;
                TGLog.d("ZoomView", "addPlayerView pVerticalView");
            } else {
                CameraPlayerSingleView singleView = createPlayerSingleViewVerticalView();
                playerView = singleView;
                TGLog.d(TAG, "addPlayerView CameraPlayerSingleView");
                playerView.setOnMulBtnListener(mulBtnListener);
                // The single view returns early: unlike the multi-view branches, it gets no anchor
                // view and no float view.
                constraintContainer.addView(playerView, 0, params);
                return;
            }
        }
        playerView.setAnchorView(constraintContainer);
        playerView.setOnMulBtnListener(mulBtnListener);
        // Index 0 puts the player beneath the container's existing children, so overlays already
        // in the layout keep drawing on top of the video.
        constraintContainer.addView(playerView, 0, params);
        if (floatView != null) {
            playerView.setFloatView(floatView);
        }
    }

    public final void updateResolution() {
        // On the live display only the visibility of the resolution is refreshed, and stored
        // settings are not read.
        if (deviceUIHelper != null && deviceUIHelper.getPlaybackDisplay() == 0) {
            updateResolutionVisibility();
            return;
        }

        Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfo();
        if (box != null) {
            String uuid = deviceItem == null ? "" : deviceItem.uuid;
            // With no deviceItem or an empty uuid, the lookup uses the global "cur_device_uuid".
            DeviceSettingsInfo info = loadDeviceSettings(box, StringUtils.isEmpty(uuid) ? (String) TGApplicationBase.getInstance().getGlobalObject("cur_device_uuid") : uuid);
            // If the box or the stored settings are missing, the resolution is left unchanged.
            if (info != null) {
                int resolution = info.getQuality();
                // 根据当前播放的通道选择对应的分辨率
                if (playerView.getCurrentPlayer() == 1) {
                    resolution = info.quality2;
                } else if (playerView.getCurrentPlayer() == 2) {
                    resolution = info.quality3;
                } else if (playerView.getCurrentPlayer() == 3) {
                    resolution = info.quality4;
                }
                setResolution(resolution);
            }
        }
    }

}
