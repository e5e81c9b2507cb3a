package com.tg.app.view;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;
import com.welveto.custom.R;
import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.SolarBatteryView;
import com.zaldefen.view.TGFocusingView;
import com.ixdevex.icam.feat.device_feed.control.VoicePetItem;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.helper.AppHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnMulBtnListener;
import com.tg.app.listener.OnPlayerForeSightListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.http.entity.WatchTime;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnScreencapListener;

import io.objectbox.Box;
import java.util.ArrayList;
import java.util.List;

public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {
    public Context mContext;
    public CameraPlayerView playerView;
    public CameraPlayerStatusView relStatusLayout;
    public CameraPlayerToolbarView toolbarView;
    public OnScreencapListener screencapListener;
    public TextView headerTextView;
    public TextView zoomTextView;
    public RadioButton defaultRadioButton;
    public CameraPlayerPlayBackControlView.OnControlClickListener controlClickListener;
    public ACCameraPlayerViewClickListener clickListener;
    public Consumer<Long> playbackUtcConsumer;
    public OnCameraZoomListener cameraZoomListener;
    public CameraBatteryStatusView batteryStatusView;
    public OnMediaPlayListener mediaPlayListener;
    public CameraPlayerView.CameraPlayerStatusListener playerStatusListener;
    public SimServicePayBanner simServicePayBanner;
    public Consumer<Long> longConsumer;
    public PlayerTopInfoView topInfoView;
    public DeviceFeature deviceFeature;
    public OnPlayerForeSightListener foreSightListener;
    public RadioButton alternateRadioButton;
    public SolarBatteryView solarBatteryView;
    public TGFocusingView focusingView;
    public View floatView;
    public View petSoundView;
    public DeviceItem deviceItem;
    public View bottomBarView;
    public DeviceUIHelper deviceUIHelper;
    public PtzControlView ptzControlView;
    public OnZoomViewListener singleClickListener;
    public PtzView.OnPtzControlTouchListener ptzTouchListener;
    public TextView titleLabel;
    public List<DeviceBellBean> bellList;
    public int currentResolution;
    public boolean isResolutionHide = false;
    public boolean updateViewSizeEnabled = true;
    public String bitrateText = "";
    public boolean isPlaybackPause = false;
    public boolean isPlaying = true;
    public boolean playbackRunning = false;
    /**
     * Any click on a multi-button asks the click listener to show the bar, and the click is
     * dropped while no listener is set.
     */
    public final OnMulBtnListener mulBtnListener = new OnMulBtnListener() {
        @Override
        public void onClick(View view) {
            if (ACCameraPlayerView.getClickListener(ACCameraPlayerView.this) != null)
                ACCameraPlayerView.getClickListener(ACCameraPlayerView.this).onShowBar();
        }
    };
    public final List<VoicePetItem> voicePetItems = new ArrayList<>();

    public void setOnCameraZoomListener(OnCameraZoomListener cameraZoomListener) {
        this.cameraZoomListener = cameraZoomListener;
    }

    public void setOnControlClickListener(CameraPlayerPlayBackControlView.OnControlClickListener controlClickListener) {
        this.controlClickListener = controlClickListener;
    }
    /**
     * Each of these setters calls bindPlayerListeners again, so a listener set after the player
     * view exists still reaches it.
     */
    public void setOnMediaPlayListener(OnMediaPlayListener listener) {
        this.mediaPlayListener = listener;
        bindPlayerListeners();
    }
    public void setOnPlaybackTimestampUpdatedListener(
            @Nullable Consumer<Long> timestampUpdatedListener
    ) {
        this.longConsumer = timestampUpdatedListener;
        bindPlayerListeners();
    }
    public void setOnPlaybackUtcUpdatedListener(
            @Nullable Consumer<Long> timestampUpdatedListener
    ) {
        this.playbackUtcConsumer = timestampUpdatedListener;
        bindPlayerListeners();
    }
    public void setOnPlayerForeSightListener(OnPlayerForeSightListener foreSightListener) {
        this.foreSightListener = foreSightListener;
        playerView.setForeSightListener(foreSightListener);
    }
    /**
     * The listener is stored for every device, but it is attached to ptzControlView only for
     * vertical devices whose control view exists.
     */
    public void setOnPtzControlTouchListener(PtzView.OnPtzControlTouchListener ptzTouchListener) {
        this.ptzTouchListener = ptzTouchListener;
        if (DeviceItemHelper.isVerticalDevice(deviceItem) && ptzControlView != null) {
            ptzControlView.setOnPtzControlTouchListener(ptzTouchListener);
        }
        bindPlayerListeners();
    }
    public void setOnScreencapListener(OnScreencapListener screencapListener) {
        this.screencapListener = screencapListener;
        bindPlayerListeners();
    }
    public void setOnZoomViewListener(OnZoomViewListener singleClickListener) {
        this.singleClickListener = singleClickListener;
    }
    /**
     * Rebuilds voicePetItems from the given list. A null list leaves the items empty and stores
     * null in bellList.
     */
    public void setPetVoiceList(List<DeviceBellBean> voiceList) {
        this.bellList = voiceList;
        voicePetItems.clear();
        if (null == voiceList) {
            return;
        }
        // The list is copied so the remove and add below leave the caller's list alone. The beans
        // are shared, so the description and icon set below change the caller's objects.
        List<DeviceBellBean> holder = new ArrayList<>(voiceList);
        // 处理自定义宠物声音
        DeviceBellBean custom = null;
        for ( int i = 0 ; i < holder.size() ; i++) {
            String id = holder.get(i).getId();
            if (null == id) continue;
            try {
                // Only the first entry with a negative numeric id counts as the custom voice. Null
                // and non-numeric ids are skipped, the latter through the empty catch.
                int iId = Integer.parseInt(id);
                if (iId < 0) {
                    custom = holder.get(i);
                    custom.setDescription(ResourcesUtil.getString(R.string.voice_custom));
                    break;
                }
            }catch (NumberFormatException e){

            }
        }
        // Shared devices never offer a custom voice. An owned device with none gets a placeholder
        // with id "-1" appended at the end.
        if (null != custom) {
            custom.iconResourceId = R.drawable.ic_ziding;
            // 设置为分享设备，去掉自定义声音
            if (DeviceHelper.isShare(this.deviceItem)) {
                holder.remove(custom);
            }
        } else if (!DeviceHelper.isShare(this.deviceItem)) {
            DeviceBellBean senior = new DeviceBellBean("-1", "", mContext.getString(R.string.voice_custom));
            senior.iconResourceId = R.drawable.ic_ziding;
            holder.add(senior);
        }

        for ( int i = 0; i < holder.size(); i++) {
            voicePetItems.add(new VoicePetItem(holder.get(i).iconResourceId, holder.get(i).getDescription(),holder.get(i).getName(),holder.get(i)));
        }
    }
    /**
     * Passing false does not show the top info view or the PTZ controls again.
     */
    public void setPlaybackRunning(boolean isPlaybackRunning) {
        playbackRunning = isPlaybackRunning;
        playerView.setPlaybackRunning(isPlaybackRunning);
        if (isPlaybackRunning) topInfoView.setVisibility(GONE);
        if (playbackRunning) {
            hidePtz();
        }
    }
    /**
     * Order: show the controls, notify the screen click and nav (nav shown only when not paused),
     * switch the player, then report the raw pause flag.
     */
    public void setPlaybackState(boolean isPause) {
        this.isPlaybackPause = isPause;
        showPlaybackControl();
        if (clickListener != null) {
            clickListener.onScreenClick();
            clickListener.onShowNav(!isPlaybackPause);
        }
        if (isPlaybackPause) {
            playerView.pause();

        } else {
            playerView.resume();
        }


        if (controlClickListener != null)
            controlClickListener.onControl(isPause);
    }
    public void setPlaybackTimeText(String text) {
        headerTextView.setText(text);
    }
    /**
     * A request to show an empty time label hides it instead.
     */
    public void setPlaybackTimeVisiable(int visibility) {
        if (visibility == View.VISIBLE && headerTextView.getText().length() == 0) {
            headerTextView.setVisibility(GONE);
        } else {
            headerTextView.setVisibility(visibility);
        }

    }
    public void setPlayerBackgroundEnabled(boolean enabled) {
        if (playerView != null) {
            playerView.setPlayerBackgroundEnabled(enabled);
        }
    }
    /**
     * Status layout updates for statuses 8 and 6 are passed on only while playback runs.
     */
    public void setPlayerStatus(int status) {
        if (status != 0 || status != 1) {
            hidePlayerControls();
            simServicePayBanner.setVisibility(GONE);
        }
        if (playbackRunning || status != 8 && status != 6) {
            relStatusLayout.setPlayerStatus(status);
        }
        if (toolbarView != null) {
            // Mute is offered only when the microphone is supported and is_open is not 2.
            toolbarView.showMute(deviceFeature != null && deviceFeature.supportMicrophone && (deviceItem != null && deviceItem.is_open != 2));
        }
        // The bottom bar shows only in landscape with status 10, 11, 18 or 21, and is hidden in
        // every other case.
        if (isLandscape() && (status == 11 || status == 10
                || status == 21 || status == 11 || status == 18)) {
            bottomBarView.setVisibility(VISIBLE);
        } else {
            bottomBarView.setVisibility(GONE);
        }
    }
    public void setPlayerViewClickListener(ACCameraPlayerViewClickListener listener) {
        this.clickListener = listener;
        relStatusLayout.setPlayerViewClickListener(listener);
    }
    public void setPlayerViewSizePortrait() {
        TGLog.d("ACCameraPlayerView", "setPlayerViewSizePortrait");
        setUpdateViewSize(true);
        int orientation = getResources().getConfiguration().orientation;
        // Size updates are re-enabled in any orientation, but zoom is hidden only when the current
        // orientation is portrait.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setZoomHidden();
        }
    }
    public void setPrimaryView(int selected) {
        // 1 selects the alternate view, and every other value selects the default.
        if (selected == 1) {
            alternateRadioButton.setChecked(true);
        } else {
            defaultRadioButton.setChecked(true);
        }
    }
    /**
     * currentResolution and its visibility are updated even for an unsupported quality. Only the
     * icon and the listener are skipped then.
     */
    public void setResolution(int videoQuality) {
        TGLog.i("设置清晰度", String.valueOf(videoQuality));


        currentResolution = videoQuality;
        updateResolutionVisibility();
        if (!isResolutionSupported(videoQuality)) {
            return;
        }
        List<String> support = deviceFeature != null ? deviceFeature.getSupportResolutions() : new ArrayList<>();
        if (deviceFeature != null) {
            int resId = QualityUIHelper.getQualityResId(deviceFeature, videoQuality);
            // If resId is 0 or less, the current icon stays.
            if (resId > 0) {
                // The else-if chain moves an icon at most one step, so sd becomes hd, never fhd.
                // fhd becomes uhd only when there are three resolutions and the first is "fhd".
                if (AppHelper.mustModify(support) && AppHelper.isQmsyApp()) {
                    if (resId == com.tg.app.R.mipmap.icon_camera_player_sd) {
                        resId = com.tg.app.R.mipmap.icon_camera_player_hd;
                    } else if (resId == com.tg.app.R.mipmap.icon_camera_player_hd){
                        resId = com.tg.app.R.mipmap.icon_camera_player_fhd;
                    }else if (resId == com.tg.app.R.mipmap.icon_camera_player_fhd && support.size() == 3){
                        List<String> rs = support;
                        if (StringUtils.equalsIgnoreCase(rs.get(0), "fhd")) {
                            resId = com.tg.app.R.mipmap.icon_camera_player_uhd;
                        }
                    }
                }
                toolbarView.setResolutionImageResource(resId);
            }
        } else if (currentResolution == 5) {
            if (AppHelper.mustModify(support) || AppHelper.isQmsyApp()) {
                // 白色标签版本的“标清”要显示“高清”
                toolbarView.setResolutionImageResource(com.tg.app.R.mipmap.icon_camera_player_hd);
            } else {
                toolbarView.setResolutionImageResource(com.tg.app.R.mipmap.icon_camera_player_sd);
            }
        } else {
            if (AppHelper.mustModify(support) || AppHelper.isQmsyApp()) {
                toolbarView.setResolutionImageResource(com.tg.app.R.mipmap.icon_camera_player_fhd);
            } else {
                toolbarView.setResolutionImageResource(com.tg.app.R.mipmap.icon_camera_player_hd);
            }
        }
        if (clickListener != null) {
            List<String> resolutionList = getResolution();
            // The listener gets the current quality and the first resolution entry. An empty list
            // skips the call.
            if (!resolutionList.isEmpty()) {
                if (AppHelper.mustModify(resolutionList)) {
                    AppHelper.getModifyList(resolutionList);
                }
                clickListener.onCurrentResolutionChanged(currentResolution, resolutionList.get(0));
            }
        }
    }
    public void setResolutionHide(boolean hide) {
        isResolutionHide = hide;
    }
    public void setSendFocusCmd(boolean focusCmd) {
        if (focusingView != null) {
            focusingView.setSendFocusCmd(focusCmd);
        }
    }
    public void setSendPTZCmd(boolean sendCmd) {
        if (playerView != null) {
            playerView.setSendPTZCmd(sendCmd);
        }
    }

    public void setSimServicePayBannerShow() {
        // The banner applies only to 4G SIM devices that are not trailcams, in portrait, while the
        // playback display is visible. Otherwise it is hidden.
        if (DeviceItemHelper.is4GDeviceWithSimCard(deviceItem) &&
                !DeviceItemHelper.isTrailcam(deviceItem) &&
                        deviceUIHelper.getPlaybackDisplay() == View.VISIBLE && !isLandscape()) {
            simServicePayBanner.updateView(deviceItem);

            int appMargin = DimenUtil.dp2px(mContext, 40);
            float playerHeight = getResources().getDimension(R.dimen.player_height);
            // For example, height 1000px, player_height 600px and 40dp = 120px give top 1000 - 300
            // - 120 = 580, so topMargin = min(580, 120) = 120.
            int top = (int) (getHeight() - (playerHeight/2)   - appMargin);
            // When top is 0 or less, the margin keeps its old value.
            if (top > 0) {
                // The banner's parent must be a ConstraintLayout, or this cast throws
                // ClassCastException.
                ConstraintLayout.LayoutParams layoutParams
                        = (ConstraintLayout.LayoutParams) simServicePayBanner.getLayoutParams();
                layoutParams.topMargin = Math.min(top, appMargin);
                simServicePayBanner.setLayoutParams(layoutParams);
            }
        } else {
            simServicePayBanner.setVisibility(View.GONE);
        }
    }
    public void setSolarDeviceRecordType() {
        // Only solar devices are handled. If the box or a record for the uuid is missing, the
        // record type stays unchanged.
        if (DeviceHelper.isSolar(deviceItem)){
            Box<DeviceSettingsInfo> settingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
            if (settingsInfoBox != null) {
                DeviceSettingsInfo settingsInfo = findDeviceSettingsInfo(settingsInfoBox, deviceItem.uuid);

                if (settingsInfo != null) {
                    solarBatteryView.setRecordType(settingsInfo.recordType);
                }
            }
        }
    }
    public void setSpeed(int speed) {
        if (playerView != null) {
            playerView.setSpeed(speed);
        }
        toolbarView.setSpeedIcon(String.valueOf(speed));
    }
    public void setSpeedVisibility(boolean displayed) {
        toolbarView.setSpeedVisibility(displayed);
    }
    public void setStreamCtrlCMD(int cmd, int status) {
        // Only the four-way vertical player reacts, and every other player ignores the call.
        if (playerView instanceof CameraPlayerFourVerticalView) {
            List<String> resolutionList = getResolution();
            if (AppHelper.mustModify(resolutionList))
                AppHelper.getModifyList(resolutionList);
            int resolution;
            // cmd 1 keeps a supported current quality. Otherwise it takes list index 0 when there
            // are more than two entries, else quality 5.
            if (cmd == 1) {
                if (isResolutionSupported(currentResolution)) {
                    resolution = currentResolution;
                } else {
                    if (resolutionList.size() > 2) {
                        resolution = pickResolutionIndex(resolutionList, 0);
                    } else {
                        resolution = 5;
                    }
                }
            } else {
                // Any other cmd takes index size - 2, for example 1 for a three-entry list.
                resolution = pickResolutionIndex(resolutionList, resolutionList.size() - 2);
            }
            // Without a click listener nothing is sent, and setResolution is skipped as well.
            if (clickListener != null) {
                clickListener.setStreamCtrlCMD(resolution, status);
                setResolution(resolution);
                if (cmd == 1) {
                    clickListener.setStreamCtrlCMD(resolution, status);
                    if (singleClickListener != null && singleClickListener.onDoubleClick(status)) {
                        toolbarView.setResolutionVisibility(true);
                    }
                } else {
                    // The quality goes to each of the channels 0 to 3, then the toolbar resolution
                    // button is hidden.
                    clickListener.setStreamCtrlCMD(resolution, 0);
                    clickListener.setStreamCtrlCMD(resolution, 1);
                    clickListener.setStreamCtrlCMD(resolution, 2);
                    clickListener.setStreamCtrlCMD(resolution, 3);
                    toolbarView.setResolutionVisibility(false);
                }
            }
        }
    }
    public void setToolbarVisibility(int visibility) {
        // The implementation runs only when the toolbar visibility actually changes, so repeated
        // calls do not replay the show animation.
        if (toolbarView.getVisibility() != visibility) {
            setToolbarVisibilityImpl(visibility);
        }
        // The pet sound view is updated on every call and shows only in landscape for devices that
        // need it.
        petSoundView.setVisibility(DeviceItemHelper.isNeedShowPetSound(deviceItem) && isLandscape() ? visibility : GONE);
    }
    public void setToolbarVisibilityImpl(int visibility) {
        // When the SIM state is not normal, zoom, focusing and lenses are hidden whatever
        // visibility was asked for.
        if (isSimStateNormal()) {
            if (deviceFeature != null) {
                if (deviceFeature.supportZoom) {
                    setZoomView(visibility);
                }
                if (deviceFeature.mfocus) {
                    setFocusingView(visibility, false);
                }
                // Multi-channel devices never show the lenses shortcut.
                if (DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)) {
                    setLensesView(GONE);
                } else if (deviceFeature.support2Lenses && !deviceFeature.noShortcut) {
                    setLensesView(visibility);
                }
            }

            if (DeviceItemHelper.isVerticalDevice(deviceItem)
                    && DeviceFeatureHelper.supportPTZ(deviceFeature)
                    && hasPtzPermission()
                    && deviceItem != null && deviceItem.is_open != 2) {
                decideToolbarAction("setToolbarVisibilityImpl-vertical");
            }
        } else {
            setZoomView(View.GONE);
            setFocusingView(GONE, false);
            setLensesView(GONE);
        }


        // Showing the toolbar hides the bottom bar and clears isPlaying. The four-way view shows
        // the toolbar without animation.
        if(visibility == View.VISIBLE){
            bottomBarView.setVisibility(GONE);
            isPlaying = false;
            if (DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                    && playerView instanceof CameraPlayerPiPVerticalView) {
                updateResolution();
            }
            if (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem)
                    && playerView instanceof CameraPlayerThreeVerticalView) {
                updateResolution();
            }
            if (playerView instanceof CameraPlayerFourVerticalView) {
                toolbarView.ShowNoForAnimate();
            }else {
                toolbarView.animateShow();
            }
            if (!isSimStateNormal()) {
                showPlaybackControl();
            }
            playerView.anchorViewShow();
        }else {
            hidePlayBackCtlView();
            hidePlayerControls();
        }

        if (playerView instanceof CameraPlayerThreeVerticalView) {

            ((CameraPlayerThreeVerticalView) playerView).setToolBarShowing(visibility == VISIBLE);

        }
        if (playerView instanceof CameraPlayerFourVerticalView) {
            ((CameraPlayerFourVerticalView) playerView).setToolBarShowing(visibility == VISIBLE);
            boolean supportedPTZ = DeviceFeatureHelper.supportPTZ(deviceFeature) && hasPtzPermission();
            // For the four-way view, PTZ stays hidden while playback runs, even when it is
            // supported and permitted.
            if(playbackRunning){
                hidePtz();
            }
            else if (supportedPTZ) {
                decideToolbarAction("setToolbarVisibilityImpl-fourWay");
            }else {
                hidePtz();
                dismissPopup();
            }
        }
    }

    public void setUpdateViewSize(boolean enabled) {
        updateViewSizeEnabled = enabled;
        if (playerView != null) {
            playerView.setUpdateViewSizeEnable(enabled);
        }
    }
    public void setVerticalToolBarVisibility(boolean visible) {
        if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
            toolbarView.setFullScreenView(visible);
        }
    }
    public void setWatchTime(final WatchTime time) {
        // The call is posted to the UI thread, so it may come from any thread.
        TGThreadPool.executeOnUiThread(() -> showWatchTime(time));
    }
    public void setZoomHidden() {
        titleLabel.setVisibility(GONE);
        if (playerView instanceof CameraPlayerThreeVerticalView) {
            ((CameraPlayerThreeVerticalView) playerView).setZoomHidden();
        }
    }
    public void setZoomTextView(String zoomTextView, int channel) {
        // Multi-channel layouts draw the zoom text inside the player for the given channel. All
        // other layouts use the single overlay label.
        boolean supportEtsyLive = (DeviceHelper.supportMultiChannels(deviceFeature, deviceItem) && playerView instanceof CameraPlayerPiPVerticalView)
                || (DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem) && playerView instanceof CameraPlayerFourVerticalView)
                || (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem) && playerView instanceof CameraPlayerThreeVerticalView);
        TGLog.d("supportMultiChannels = " + supportEtsyLive + ", index = " + channel);
        if (supportEtsyLive) {
            this.zoomTextView.setVisibility(GONE);
            playerView.setZoomTextView(zoomTextView, channel);
        } else {
            this.zoomTextView.setVisibility(VISIBLE);
            this.zoomTextView.setText(zoomTextView);
        }
    }
    public void setZoomView(int visibility) {
        applyZoomVisibility(visibility, false);
    }
    public void showBatteryImage() {
        batteryStatusView.setVisibility(GONE);
    }
    public void showCloseDeviceBtn(boolean isShow) {
        relStatusLayout.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void showControlBtn(boolean showFull) {
        // In landscape, multi-channel PTZ devices with a normal SIM always take the compact path,
        // whatever showFull was.
        if (isSimStateNormal() && DeviceFeatureHelper.supportMultiChannelsPtz(deviceFeature)
                && isLandscape()) showFull = false;
        if (showFull) {
            toolbarView.setPlayback(true);
        } else {
            if (deviceFeature != null) {
                if (DeviceFeatureHelper.supportPTZ(deviceFeature)) {
                    // PTZ controls appear only in landscape and are hidden in portrait.
                    if (isLandscape()) {
                        decideToolbarAction("showControlBtn-landscape");
                    } else {
                        hidePtz();
                    }
                }
                if (deviceFeature.supportSpeaker && isSimStateNormal() && isLandscape()) {
                    toolbarView.supportSpeaker();
                }
            }
        }
    }
    public void showLockDellImageIcon() {
        if (toolbarView != null) {
            toolbarView.showLockDellImageIcon();
            toolbarView.showMute((deviceFeature != null && deviceFeature.supportMicrophone));
        }
    }
}
