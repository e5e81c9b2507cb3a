package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.TGFocusingView;
import com.ixdevex.icam.feat.device_feed.control.VoicePetItem;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.helper.AppHelper;
import com.tg.app.helper.CameraBottomSheetDialogHelper;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.helper.SimServiceActivationNotice;
import com.tg.app.listener.OnMulBtnListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.sdk.DeviceMediaPlayer;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.AbImageUtil;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.DeviceModelBean;
import com.tg.data.media.OnMediaFormatChangedListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera player container that forwards live and playback calls to the current playerView and
 * keeps the toolbar, status, PTZ, zoom and focus controls in step with the camera mode and the
 * device.
 */
public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {
    public ACCameraPlayerViewClickListener clickListener;

    public DeviceItem deviceItem;
    public CameraPlayerToolbarView toolbarView;
    public CameraPlayerView playerView;
    public Context mContext;
    public TextView livePlayerStatusText;
    public boolean isMuteOn;
    public CameraPlayerStatusView relStatusLayout;
    public CameraPlayerPtzView ptzView;
    public final List<VoicePetItem> voicePetItems = new ArrayList<>();
    public boolean isSwapScreen = false;
    public RadioButton defaultRadioButton;
    public RadioButton alternateRadioButton;
    public DeviceModelBean deviceModel;
    public PtzControlView ptzControlView;
    public TextView bottomInfoView;
    public CameraPlayerPlayBackControlView playBackControlView;
    public LinearLayout controlLayout;
    public int cameraType;
    public DeviceFeature deviceFeature;
    public ZoomView zoomView;
    public SimServicePayBanner simServicePayBanner;
    public OnZoomViewListener zoomViewListener;
    public TGFocusingView focusingView;
    public boolean mResetPlayer = false;
    public boolean bottomPtzEnabled = true;
    public OnMediaFormatChangedListener formatChangedListener;
    public View floatView;
    public CameraPlayerView.CameraPlayerStatusListener playerStatusListener;
    public RadioGroup lensesGroup;
    public RecyclerView recyclerView;
    public boolean isPlaybackPause = false;
    public boolean playbackRunning = false;
    public TGFocusingView.OnFocusTouchListener focusTouchListener;
    protected LinearLayout permissionDescLayout;
    public DeviceUIHelper deviceUIHelper;
    public PtzView.OnPtzControlTouchListener ptzTouchListener;
    public final OnMulBtnListener mulBtnListener = new OnMulBtnListener() {
        // Every multi-button click just asks the host to show the control bar.
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onShowBar();
            }
        }
    };

    public void setDeviceModelBean(DeviceModelBean deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * 设置画面缩放率值
     *
     * @param scaleRate int
     */
    public void setDispInfo(int trX, int scaleRate) {
        playerView.setDispInfo(trX, scaleRate);
    }

    /**
     * 设置时间戳
     *
     * @param time
     */
    public void setDateLine(String time) {
        toolbarView.setDateLine(time);
    }

    public void setOnCameraPlayerStatusListener(CameraPlayerStatusView.OnCameraPlayerStatusListener statusListener) {
        if (relStatusLayout != null) {
            relStatusLayout.setOnCameraPlayerStatusListener(statusListener);
        }
    }

    public void onPlayerReset() {
        playerView.onPlayerReset(getCurrentPlayer());
    }

    public void setDeviceFeature(DeviceFeature deviceFeature) {
        // Delegates with a null second argument.
        setDeviceFeature(deviceFeature, null);
    }

    public void onSelectResolutionClick(String item, int selectedIndex) {
        List<String> resolution = getResolution();
        if (AppHelper.mustModify(resolution)) {
            AppHelper.getModifyList(resolution);
        }
        int index = 0;
        // Entry 0 is never compared. The loop only counts how many later entries share this label,
        // so a label that appears twice gives a count of 2.
        for (int i = 1; i < resolution.size(); i++) {
            String definition = resolution.get(i);
            if (item.equals(definition)) {
                index++;
            }
        }
        // When the label appears more than once it cannot pick an entry by itself, so the caller's
        // selectedIndex is used as is. A selectedIndex of -1 falls back to the first match.
        if (index > 1 && selectedIndex != -1) {
            onClickSelectResolution(resolution, selectedIndex);
            return;
        }
        for (int i = 1; i < resolution.size(); i++) {
            String definition = resolution.get(i);
            if (item.equals(definition)) {
                // Entry i maps to resolution index i - 1 because entry 0 is skipped. For example,
                // in [x, "HD", "SD"] the label "SD" gives index 1. No match means no selection.
                onClickSelectResolution(resolution, i - 1);
                break;
            }
        }
    }

    public void onSelectSpeedClick(String item) {
        List<String> speed = getSpeed();
        for (int i = 1; i < speed.size(); i++) {
            if (item.equals(speed.get(i))) {
                // Speed doubles with each entry after 0. Entry 1 gives 1, entry 2 gives 2 and
                // entry 3 gives 4. An unknown label changes nothing.
                int currentSpeed = 1 << (i - 1);
                toolbarView.setSpeedIcon(String.valueOf(currentSpeed));
                if (clickListener != null) {
                    clickListener.onSpeedClick(currentSpeed);
                }
                break;
            }
        }
    }

    public void onchangePlayerClick(String info, int which) {
        // Switching the shown channel applies only to the four-view player.
        if (playerView instanceof CameraPlayerFourVerticalView) {
            toolbarView.setChangePlayerVisibility(true);
            toolbarView.setChangePlayerText(info);
            ((CameraPlayerFourVerticalView) playerView).changeFullScreenPlayer(which);
        }
    }

    public void onSimActivationDeviceConnected() {
        SimServiceActivationNotice.connected(deviceItem);
        updateSimActivationNotice();
    }

    public void refreshSimActivationNotice(DeviceItem deviceItem) {
        // A null item leaves the notice unchanged.
        if (deviceItem == null) {
            return;
        }
        updateSimActivationNotice();
    }

    public void ptzDirection(int direction, boolean isStart) {
        ptzView.direction(direction, isStart);
    }

    public void ptzDirectionHide() {
        ptzView.hide();
    }

    public void setCameraViewSize(int cameraViewSize) {
        if (playerView != null) {
            playerView.setCameraViewSize(cameraViewSize);
        }
    }

    public void setCameraType(int cameraType, DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        this.cameraType = cameraType;
        // Only low-power devices show battery state, read from the stored device item.
        if (deviceItem != null && DeviceItemHelper.isLowPowerDevice(deviceItem)) {
            updateBatteryImageStatus(this.deviceItem.qoe, this.deviceItem.charging, this.deviceItem.low_battery);
        }
        TGLog.i("ACCameraPlayerView", "setCameraType =" + cameraType + ",DeviceItemHelper.isVerticalDevice(mDevice) =" + DeviceItemHelper.isVerticalDevice(this.deviceItem));
        // In live mode the speed and playback controls are hidden, and resolution, zoom and focus
        // follow the device feature. Zoom appears only if the toolbar is visible. Playback mode
        // hides zoom, focus and lenses and shows speed when supported.
        if (isLiveMode()) {
            isPlaybackPause = false;
            toolbarView.setScreenCapEnable();
            playBackControlView.setVisibility(View.GONE);
            toolbarView.setSpeedVisibility(false);
            // Vertical devices hide the full-screen toggle in live mode and show it again in
            // playback.
            if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
                toolbarView.changeFullScreenVisible(false);
            }
            TGLog.i("ACCameraPlayerView", "isResolutionHide");
            updateResolutionVisibility();
            DeviceFeature feature = deviceFeature;
            if (feature != null) {
                if (feature.supportZoom && toolbarView.getVisibility() == View.VISIBLE) {
                    setZoomView(View.VISIBLE);
                }
                if (DeviceFeatureHelper.supportFocus(deviceFeature)) {
                    setFocusingView(View.VISIBLE, false);
                }
            }
        } else {
            toolbarView.setSpeedVisibility(isSpeedVisible());
            toolbarView.setResolutionVisibility(false);
            if (DeviceItemHelper.isVerticalDevice(this.deviceItem)) {
                toolbarView.changeFullScreenVisible(true);
            }
            setZoomView(View.GONE);
            setFocusingView(View.GONE, false);
            setLensesView(View.GONE);
        }
        changeTextureViewScaleEnable();
        updateCameraTypeViews();
        setSimServicePayBannerShow();
        updateSimActivationNotice();
    }

    public void setCameraPlayerStatusListener(CameraPlayerView.CameraPlayerStatusListener playerStatusListener) {
        TGLog.d("ACCameraPlayerView", "playerView = " + playerView + "， cameraPlayerStatusListener = " + playerStatusListener);
        this.playerStatusListener = playerStatusListener;
        bindPlayerListeners();
    }

    public void setFormatChangedListener(OnMediaFormatChangedListener formatChangedListener) {
        this.formatChangedListener = formatChangedListener;
        bindPlayerListeners();
    }

    public void setChangePlayerVisibility(boolean isVisible) {
        toolbarView.setChangePlayerVisibility(isVisible);
    }

    public void resetPlayerLocation() {
        if (playerView != null) {
            playerView.resetPlayerLocation();
        }
    }

    public void playerHide() {
        // The receive methods drop every frame while this flag is set. It is cleared again before
        // this method returns.
        mResetPlayer = true;
        if (playerView != null) {
            playerView.mediaSyncClear();
            playerView.playerHide();
        }
        mResetPlayer = false;
    }

    public void receiveAudioData(AVFrames avFrames) {
        // Audio is also dropped while muted. isMuteOn must therefore be set before the player is
        // told to mute.
        if (isMuteOn || mResetPlayer) {
            return;
        }
        if (playerView != null) {
            playerView.receiveAudioData(avFrames);
        }
    }

    public void receiveVideoMiniData(AVFrames avFrames) {
        if (playerView != null && !mResetPlayer) {
            playerView.receiveVideoMiniData(avFrames);
        }
    }

    public void receiveVideoData(AVFrames avFrames) {
        if (playerView != null && !mResetPlayer) {
            playerView.receiveVideoData(avFrames);
        }
    }

    public void setCommunicationMode(boolean isEnable) {
        if (playerView != null) {
            playerView.setCommunicationMode(isEnable);
            TGLog.d("ACCameraPlayerView", "[createDefaultAudio]setCommunicationMode playerView ");
        } else {
            TGLog.d("ACCameraPlayerView", "[createDefaultAudio]setCommunicationMode playerView is null");
        }
    }

    public void setErrorText(String errorText) {
        relStatusLayout.setErrorText(errorText);
    }

    public void setFloatView(View view) {
        this.floatView = view;
    }

    public void setFocusingView(int visible, boolean newVisible) {
        TGLog.d("ZoomView", "setFocusingView visible = " + visible + ", newVisible = " + newVisible + ", mDeviceUIHelper.getPlaybackDisplay()" + deviceUIHelper.getPlaybackDisplay() + ", getResources().getConfiguration().orientation = " + getResources().getConfiguration().orientation);
        int layoutDirection = getLayoutDirection();
        if (visible == View.VISIBLE) {
            // Focus controls are never shown while the playback display is non-zero.
            if (deviceUIHelper.getPlaybackDisplay() != 0) {
                focusingView.setVisibility(View.GONE);
            } else {
                // orientation 2 is landscape
                if (newVisible && (deviceUIHelper.getPlaybackDisplay() == 0 || getResources().getConfiguration().orientation == 2)) {
                    focusingView.setVisibility(DeviceFeatureHelper.supportFocus(deviceFeature) ? View.VISIBLE : View.GONE);
                }
                focusingView.animate().translationX(0.0f).setDuration(240L).setListener(null).start();
                // In this branch getPlaybackDisplay() is 0, so visibility depends only on whether
                // the device supports focus.
                if (deviceUIHelper.getPlaybackDisplay() == 0 || getResources().getConfiguration().orientation == 2) {
                    focusingView.setVisibility(DeviceFeatureHelper.supportFocus(deviceFeature) ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            // The panel slides 80dp out of view. The sign is flipped for RTL, so it always moves
            // toward the layout's start edge.
            int offset = DimenUtil.dp2px(mContext, 80.0f);
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                offset = -offset;
            }
            if (newVisible) {
                focusingView.setVisibility(View.GONE);
            }
            // GONE is applied only after the slide ends, so the slide-out stays visible. Calling
            // with newVisible set hides the panel at once instead.
            focusingView.animate().translationX(-offset).setDuration(240L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    focusingView.setVisibility(View.GONE);
                }
            }).start();
        }
        // Three-, four- and multi-channel devices never show the zoom view, whichever way focus
        // was toggled.
        if (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem)
                || DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                || DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem)) {
            zoomView.setVisibility(View.GONE);
        }
    }

    public void setLensesChanged() {
        // This toggles the lens. If far is checked, the default lens is selected, otherwise the
        // alternate one. Nothing happens while the lenses view is hidden.
        if (isLensesViewVisible()) {
            if (lensesGroup.getCheckedRadioButtonId() == com.tg.app.R.id.rb_lenses_far) {
                defaultRadioButton.setChecked(true);
                return;
            }
            alternateRadioButton.setChecked(true);
        }
    }

    public void setLivePlayerStatus(Drawable drawable, String status) {
        if (livePlayerStatusText != null) {
            livePlayerStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            livePlayerStatusText.setText(status);
            livePlayerStatusText.setVisibility(View.VISIBLE);
        }
        if (relStatusLayout != null) {
            relStatusLayout.setVisibility(View.GONE);
        }
    }

    public void setLiveViewShow(boolean bottomPtzEnabled, boolean needPermission2) {
        this.bottomPtzEnabled = bottomPtzEnabled;
        if (playerView != null) {
            // PiP overlap opens only when bottom PTZ is off and the device cannot play
            // multi-channel playback vertically.
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) playerView).setOpenOverlap(!bottomPtzEnabled && !CameraViewHelper.supportMultiChannelsPlaybackVertical(deviceFeature, deviceItem, getContext()));
            }
            if (playerView instanceof CameraPlayerFourVerticalView) {
                ((CameraPlayerFourVerticalView) playerView).setLiveViewShow(this.bottomPtzEnabled, needPermission2, cameraType);
            } else {
                playerView.setLiveViewShow(this.bottomPtzEnabled);
            }
        }
        // The SIM pay banner is shown or refreshed only when bottom PTZ is enabled.
        if (bottomPtzEnabled) {
            updateSimBanner();
        } else {
            simServicePayBanner.setVisibility(View.GONE);
        }
        if (needPermission2) {
            // With needPermission2 set during playback, the four-view player leaves full screen.
            if (playbackRunning && playerView instanceof CameraPlayerFourVerticalView) {
                ((CameraPlayerFourVerticalView) playerView).setFullScreenPlayer(false);
            }
        }
    }

    public void setLoadingVisibility(int visibility) {
        setLoadingVisibility(visibility, null);
    }

    public void setMinimalistStyle(boolean minimalist) {
        if (toolbarView != null) {
            toolbarView.setMinimalistStyle(minimalist);
        }
    }

    public Bitmap sdFullBitmap(Bitmap bitmap) {
        int[] out = getSDFullSize();
        // A missing size or one with fewer than two values returns the input bitmap unscaled.
        // Otherwise out[0] is used as width and out[1] as height.
        if (out == null || out.length < 2) {
            return bitmap;
        }
        return AbImageUtil.getScaleBitmap(bitmap, out[0], out[1], false);
    }

    public void setFrom(String from) {
        if (playerView != null) {
            playerView.setFrom(from);
        }
    }

    public void setMuteOn(boolean isMute) {
        isMuteOn = isMute;
        playerView.setMuteOn(isMute);
        // Muting also clears queued audio, so buffered sound does not play after mute.
        if (isMute) {
            if (playerView != null) {
                playerView.audioSyncClear();
                playerView.setMuteOn();
            }
        } else {
            playerView.setMuteOff();
        }
        toolbarView.seMute(isMute);
        relStatusLayout.seMute(isMute);
    }

    public void setLampMuteOn(boolean isMute) {
        if (playerView != null) {
            playerView.setMuteOn(isMute);
        }
    }

    public void playbackResetMin() {
        if (playerView != null) {
            playerView.playbackResetMin();
        }
    }

    public void setMuteEnable(boolean enable) {
        toolbarView.setMuteEnable(enable);
        relStatusLayout.setMuteEnable(enable);
    }

    public void setBackground() {
        if (playerView != null) {
            playerView.setBackground();
        }
    }

    public void setFullScreenPlayer(boolean fullScreen, boolean needPermission2) {
        // Only the four-view player has a full-screen single channel. The change-player label is
        // taken from its current player.
        if (playerView instanceof CameraPlayerFourVerticalView) {
            toolbarView.setChangePlayerVisibility(fullScreen);
            toolbarView.setResolutionVisibility(false);
            toolbarView.setChangePlayerText(CameraBottomSheetDialogHelper.getPicture(playerView.getCurrentPlayer()));
            ((CameraPlayerFourVerticalView) playerView).setFullScreenPlayer(fullScreen);
            // Without needPermission2, entering full screen forces the toolbar and the
            // change-player button to be visible and enabled.
            if (!needPermission2) {
                if (fullScreen) {
                    toolbarView.setVisibility(VISIBLE);
                    toolbarView.setChangePlayerVisibility(true);
                    toolbarView.getChangePlayerView().setEnabled(true);
                    toolbarView.show();
                }
            }
        }
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        refreshSimActivationNotice(deviceItem);
        if (relStatusLayout != null) {
            relStatusLayout.setDeviceItem(deviceItem);
        }
        if (toolbarView != null) {
            toolbarView.setDeviceItem(deviceItem);
        }
        // Swap-screen support and device info are derived from the new item, so they must be set
        // before the listeners are rebound.
        isSwapScreen = isSwapScreenSupported();
        initDeviceInfo();
        // Player listeners are bound only once a DeviceUIHelper has been set.
        if (deviceUIHelper != null) {
            bindPlayerListeners();
        }
        // Vertical devices use the landscape PTZ pad and background.
        if (DeviceItemHelper.isVerticalDevice(this.deviceItem)) {
            ptzControlView.setLandscape(true);
            ptzControlView.setImageView(R.mipmap.ptz_control_bg_land);
            ptzControlView.setClickable(true);
        }
    }

    public void setFocusTouchListener(TGFocusingView.OnFocusTouchListener listener) {
        this.focusTouchListener = listener;
    }

    public void setDeviceUIHelper(DeviceUIHelper deviceUIHelper) {
        this.deviceUIHelper = deviceUIHelper;
        relStatusLayout.setDeviceUIHelper(deviceUIHelper);
        toolbarView.setDeviceUIHelper(this.deviceUIHelper);
    }

    public void seek(Activity act, DeviceMediaPlayer.IHomeRecord record, int channel, int playerMode) {
        TGLog.i("DeviceSdCardPlayback", "seek record: " + JSON.toJSONString(record) + ", channel: " + channel + ", playerMode: " + playerMode);
        if (playerView != null) {
            // Seeking always resumes playback.
            isPlaybackPause = false;
            // The seek is marked pending before any mode switch and before the seek call, so the
            // pending state is already set when either one runs.
            DeviceMediaPlayer deviceMediaPlayer = playerView.getDeviceMediaPlayer();
            if (deviceMediaPlayer != null) {
                deviceMediaPlayer.markSeekPending();
            }
            // Switch the play mode only when it differs from the current one.
            if (playerView.getPlayerMode() != playerMode) {
                playerView.switchPlayMode(act, playerMode);
            } else {
                TGLog.i("DeviceSdCardPlayback", "seek in current player mode; skip TextureView/listener rebind, playerMode: " + playerMode);
            }
            playerView.seek(record, playerMode, channel);
        }
    }

    public void requestPlaybackUtcAnchorRefresh() {
        if (playerView != null) {
            playerView.requestPlaybackUtcAnchorRefresh();
        }
    }

    public void resolutionChanged() {
        if (playerView instanceof CameraPlayerFourVerticalView) {
            // In display mode 0 the four-view player has no resolution choice, so the click is
            // ignored.
            if (((CameraPlayerFourVerticalView) playerView).mPlayerDisplayMode == 0) {
                return;
            }
        }

        // While the control layout is showing, the resolution sheet is blocked and a toast is
        // shown instead.
        if (controlLayout.getVisibility() == VISIBLE) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
            return;
        }

        List<String> resolution = getResolution();
        if (AppHelper.mustModify(resolution)) {
            AppHelper.getModifyList(resolution);
        }
        if (clickListener != null) {
            clickListener.onShowResolution(resolution);
            clickListener.onShowBar();
        }
    }

    public void screenSaveLocal() {
        if (deviceItem != null)
            playerView.screenSaveLocal(deviceItem.uuid);
    }

    public void screenShotResult() {
        String noPermission = getContext().getString(R.string.no_permission_to_work_with_screenvideo);
        String enablePermission = getContext().getString(R.string.enable_permission_storage);
        PermissionUtil permissionUtil = new PermissionUtil(mContext);
        // If permission is granted, the bitmaps are saved on a pool thread. Otherwise the
        // permission description is shown.
        permissionUtil.checkLegacyStoragePermissionAndGetState(this::setPermissionDescVisible, this::saveBmp2Gallery, noPermission, enablePermission);
    }

    public void saveBmp2Gallery() {
        TGLog.d("ACCameraPlayerView", "saveBmp2Gallery ");
        TGThreadPool.execute(this::saveBitmapsToGallery);
    }

    public void recordingUpdate(long duration) {
        // Milliseconds are cut to whole seconds and the leading "HH:" is removed, so only minutes
        // and seconds are shown. For example, 75000 ms becomes 75 s, "00:01:15", then "01:15".
        String time = DateUtil.formatTimeHHmmss((int) (duration / 1000));
        time = time.substring(3);
        bottomInfoView.setText(time);
        // A zero duration marks the start of a recording. The control layout is shown only if it
        // is currently hidden.
        if (duration == 0 && controlLayout.getVisibility() == GONE) {
            TGLog.d("ACCameraPlayerView", "click recordingUpdate");
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    public void recordEnd() {
        if (playerView != null) {
            playerView.recordEnd();
        }
    }

    public void screenCapClick() {
        // A screenshot cannot be taken while recording is shown. The listener is notified before
        // the storage permission is checked.
        if (isRecordingShown()) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
            return;
        }
        if (clickListener != null) {
            clickListener.onScreenCapClick();
        }
        String noPermission = getContext().getString(R.string.no_permission_to_work_with_screenvideo);
        String enablePermission = getContext().getString(R.string.enable_permission_storage);
        PermissionUtil permissionUtil = new PermissionUtil(mContext);
        permissionUtil.checkLegacyStoragePermissionAndGetState(this::onStoragePermissionResult, this::onStoragePermissionDenied, noPermission, enablePermission);
    }

    public void screenSaveEnd() {
        TGLog.d("ACCameraPlayerView", "click screenSaveEnd");
        controlLayout.setVisibility(View.GONE);
        toolbarView.screenSaveEnd();
        permissionDescLayout.setVisibility(View.GONE);
    }

    public void screenFullPlay() {
        if (playerView instanceof CameraPlayerPiPVerticalView) {
            ((CameraPlayerPiPVerticalView) playerView).switchZoom(playerView.getCurrentPlayer());
        }
    }
}
