package com.tg.app.view;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.welveto.custom.R;
import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.SolarBatteryView;
import com.ixdevex.icam.feat.device_feed.control.VoicePetItem;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnMulBtnListener;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.VoiceClick;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the player container for one device: player view, toolbar, zoom, lens, PTZ and pet sound
 * views. Its fields are assigned from outside and its events go out through clickListener.
 */
public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {
    public Context mContext;
    public DeviceItem deviceItem;
    public boolean bottomPtzEnabled = true;
    public CameraPlayerView playerView;
    public View ptzContainer;
    public View bottomBarView;
    public PtzView.OnPtzControlTouchListener ptzTouchListener;
    public int cameraType;
    public TextView livePlayerStatusText;
    public boolean isPlaybackPause = false;
    public CameraPlayerToolbarView toolbarView;
    public PlayerTopInfoView topInfoView;
    public SolarBatteryView solarBatteryView;
    public LinearLayout thumbnailLayout;
    public CameraPlayerPlayBackControlView playBackControlView;
    public TextView zoomTextView;
    public ZoomView zoomView;
    public RadioGroup lensesGroup;
    public float scaleFactor;
    public float zoomFactor2;
    public float touchOffset;
    public float scaleValue;
    public ImageView actionImageView;
    public View petSoundView;
    public RecyclerView recyclerView;
    public TextView petLabel;
    public DeviceFeature deviceFeature;
    public CameraPlayerStatusView relStatusLayout;
    public ACCameraPlayerViewClickListener clickListener;

    public OnCameraZoomListener cameraZoomListener;

    public SimServicePayBanner simServicePayBanner;
    public int playerIndex = 0;
    public final OnMulBtnListener mulBtnListener = new OnMulBtnListener() {

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onShowBar();
            }
        }
    };
    public DeviceSettingsInfo mDeviceSettingsInfo;

    public final List<VoicePetItem> voicePetItems = new ArrayList<>();

    public List<String> getSpeedNew() {
        String currentSpeedDescription = this.toolbarView.getSpeedDescription();

        String[] speedArray = getResources().getStringArray(R.array.playback_speeds);
        if (cameraType == 1) {
            // copyOf keeps the first three labels. For example, a five-entry resource array gives
            // three labels; an array shorter than three would be padded with null.
            speedArray = Arrays.copyOf(speedArray, 3);
        }

        String defaultSpeed = speedArray[0];

        // A string switch on a null description throws NullPointerException, so the toolbar must
        // always report a value.
        switch (currentSpeedDescription) {
            case "2":
                defaultSpeed = speedArray[1];
                break;
            case "4":
                defaultSpeed = speedArray[2];
                break;
            case "8":
                // After the cut for cameraType 1 the array has only three entries, so index 3 is
                // read only when the full list is kept.
                if (speedArray.length > 3) {
                    defaultSpeed = speedArray[3];
                }
            default:
                // 对于其他情况，使用 speedArray[0]
                break;
        }
        return Arrays.asList(speedArray);
    }

    public Bitmap getTextureViewBmp() {
        return playerView.getTextureViewBmp();
    }

    public CameraPlayerToolbarView getToolbarView() {
        return this.toolbarView;
    }

    public int getToolbarVisibility() {
        return this.toolbarView.getVisibility();
    }


    public void hideLivePlayerStatus() {
        if (livePlayerStatusText != null) {
            livePlayerStatusText.setVisibility(GONE);
        }
        // The plain status text is replaced by the status layout, so hiding one shows the other.
        if (relStatusLayout != null) {
            relStatusLayout.setVisibility(VISIBLE);
        }
    }

    public void hidePlayBackCtlView() {
        playBackControlView.setVisibility(GONE);
    }

    public void hidePlayTopInfoView(String mUid) {
        topInfoView.showView(mUid, false);
    }

    public void hidePtz() {
        if (toolbarView != null) {
            this.toolbarView.hidePTZ();
            this.toolbarView.changePtzColor(false);
        }
        if (ptzContainer != null) {
            ptzContainer.setVisibility(GONE);
        }
    }

    public void hideThumbnail() {
        thumbnailLayout.setVisibility(GONE);
    }

    /**
     * @param index 隐藏某一路的画面缩放倍数
     */
    public void hideZoomTextView(int index) {
        zoomTextView.setVisibility(GONE);

        // The shared zoom label is always hidden. The per-channel label is hidden only when the
        // player view type matches the device's channel layout.
        boolean supportMultiChannels =
                (DeviceHelper.supportMultiChannels(deviceFeature, deviceItem) && playerView instanceof CameraPlayerPiPVerticalView)
                        || (DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem) && playerView instanceof CameraPlayerFourVerticalView)
                        || (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem) && playerView instanceof CameraPlayerThreeVerticalView)
                ;

        TGLog.d("supportMultiChannels = " + supportMultiChannels + ", index = " + index);
        if (supportMultiChannels) {
            playerView.hideZoomTextView(index);
        }
    }

    @SuppressLint("SetTextI18n")
    public void initDeviceInfo() {
        updatePlayBackControl();
        // playerIndex is reloaded from the stored "pre_user_id" value each time device info is set
        // up.
        playerIndex = PreferenceUtil.getInt(getContext(), "pre_user_id");

        boolean isRecording = shouldRecord();
        TGLog.d("VideoType", "showVideoRecording 12 = " + isRecording);
        topInfoView.getRecording().setVisibility(isRecording ? VISIBLE : GONE);
        String mUid = "";
        // The uuid comes from the settings first, then from the device item, and falls back to an
        // empty string.
        if (mDeviceSettingsInfo != null) {
            mUid = mDeviceSettingsInfo.uuid;
        }

        if (StringUtils.isEmpty(mUid)) {
            mUid = deviceItem != null ? deviceItem.uuid : "";
        }

        topInfoView.showSpeed();
        topInfoView.showView(mUid, true);
        restoreSignalLevel(mUid);

        solarBatteryView.setVisibility(GONE);
        initFocusTouchListener();
    }

    public void initFocusView() {
        if (DeviceFeatureHelper.supportFocus(deviceFeature)) {
            setFocusingView(VISIBLE, false);
        } else {
            setFocusingView(GONE, false);
        }
    }

    /**
     * 初始化 zoomView 缩放视
     */
    public void initZoomLenses() {
        if (this.deviceFeature != null) {
            TGLog.d("ZoomView", "deviceFeature =" + this.deviceFeature + ", zoomPos = " + this.scaleValue + ", zoomPos2 = " + this.zoomFactor2 + ", zoomPos3 = " + this.touchOffset + ", zoomPos4 = " + this.scaleFactor + ", deviceFeature.supportZoom = " + this.deviceFeature.supportZoom + ",deviceFeature.support2Lenses=" + this.deviceFeature.support2Lenses);
        }
        // A negative scaleValue skips every zoom, lens and bottom PTZ setup. The final check at
        // the end still hides the zoom view for multi-channel devices.
        if (this.scaleValue >= 0 && this.deviceFeature != null) {
            if (this.deviceFeature.supportZoom) {
                zoomView.setOnCameraZoomListener(cameraZoomListener);
                zoomView.initZoom(deviceFeature.getZoomFeature(0));
                zoomView.setZoomFactor(scaleValue);
                lensesGroup.setVisibility(GONE);
            } else {
                // hide Zoom View
                hideZoomViews(zoomView, zoomTextView);
            }
            // The channel checks run four-way, then picture-in-picture, then three-way, so a
            // device reporting more than one layout gets only the first matching setup. Each
            // branch wires zoom only when the player view is the matching vertical type; otherwise
            // it just hides the lenses group.
            if (DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem)) {
                lensesGroup.setVisibility(GONE);
                // Stored factors map to channels by position: scaleValue to 0, zoomFactor2 to 1,
                // touchOffset to 2, scaleFactor to 3. The same mapping is used by the analog zoom
                // restore below and in the other multi-channel branches.
                if (playerView instanceof CameraPlayerFourVerticalView) {
                    zoomView.setVisibility(GONE);
                    ((CameraPlayerFourVerticalView) playerView).setOnCameraZoomListener(cameraZoomListener, 0);
                    ((CameraPlayerFourVerticalView) playerView).setOnCameraZoomListener(cameraZoomListener, 1);
                    ((CameraPlayerFourVerticalView) playerView).setOnCameraZoomListener(cameraZoomListener, 2);
                    ((CameraPlayerFourVerticalView) playerView).setOnCameraZoomListener(cameraZoomListener, 3);
                    ((CameraPlayerFourVerticalView) playerView).initZoom(deviceFeature.getZoomFeature(0), 0);
                    ((CameraPlayerFourVerticalView) playerView).initZoom(deviceFeature.getZoomFeature(1), 1);
                    ((CameraPlayerFourVerticalView) playerView).initZoom(deviceFeature.getZoomFeature(2), 2);
                    ((CameraPlayerFourVerticalView) playerView).initZoom(deviceFeature.getZoomFeature(3), 3);
                    ((CameraPlayerFourVerticalView) playerView).setZoomFactor(scaleValue, 0);
                    ((CameraPlayerFourVerticalView) playerView).setZoomFactor(zoomFactor2, 1);
                    ((CameraPlayerFourVerticalView) playerView).setZoomFactor(touchOffset, 2);
                    ((CameraPlayerFourVerticalView) playerView).setZoomFactor(scaleFactor, 3);
                    //恢复缩放
                    if (this.deviceFeature.getZoomFeature(0) != null) {
                        // Each zoom feature is checked for null before startAnalogZoom is read,
                        // because a channel may have none. Only channels with startAnalogZoom set
                        // get their stored factor reapplied.
                        TGLog.d("ZoomView", "startAnalogZoom = " + this.deviceFeature.getZoomFeature(0).startAnalogZoom);
                        if (this.deviceFeature.getZoomFeature(0).startAnalogZoom) {
                            analogZoom(scaleValue, 0, false, 0, "zoom_init");
                        }
                    }

                    if (this.deviceFeature.getZoomFeature(1) != null) {
                        TGLog.d("ZoomView", "startAnalogZoom1 = " + this.deviceFeature.getZoomFeature(1).startAnalogZoom);
                        if (this.deviceFeature.getZoomFeature(1).startAnalogZoom) {
                            analogZoom(zoomFactor2, 0, false, 1, "zoom_init");
                        }
                    }

                    if (this.deviceFeature.getZoomFeature(2) != null) {
                        TGLog.d("ZoomView", "startAnalogZoom2 = " + this.deviceFeature.getZoomFeature(2).startAnalogZoom);
                        if (this.deviceFeature.getZoomFeature(2).startAnalogZoom) {
                            analogZoom(touchOffset, 0, false, 2, "zoom_init");
                        }
                    }

                    if (this.deviceFeature.getZoomFeature(3) != null) {
                        TGLog.d("ZoomView", "startAnalogZoom3 = " + this.deviceFeature.getZoomFeature(3).startAnalogZoom);
                        if (this.deviceFeature.getZoomFeature(3).startAnalogZoom) {
                            analogZoom(scaleFactor, 0, false, 3, "zoom_init");
                        }
                    }
                }
            } else if (DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)) {
                lensesGroup.setVisibility(GONE);
                if (playerView instanceof CameraPlayerPiPVerticalView) {
                    zoomView.setVisibility(GONE);
                    ((CameraPlayerPiPVerticalView) playerView).setOnCameraZoomListener(cameraZoomListener, 0);
                    ((CameraPlayerPiPVerticalView) playerView).setOnCameraZoomListener(cameraZoomListener, 1);
                    ((CameraPlayerPiPVerticalView) playerView).initZoom(deviceFeature.getZoomFeature(0), 0);
                    ((CameraPlayerPiPVerticalView) playerView).initZoom(deviceFeature.getZoomFeature(1), 1);
                    ((CameraPlayerPiPVerticalView) playerView).setZoomFactor(scaleValue, 0);
                    ((CameraPlayerPiPVerticalView) playerView).setZoomFactor(zoomFactor2, 1);
                    // In picture-in-picture, the zoom view for channel 0 appears only when the SIM
                    // state is normal and the toolbar is showing.
                    if (this.deviceFeature.supportZoom) {
                        if (isSimStateNormal() && toolbarView.getVisibility() == VISIBLE) {
                            setZoomView(0);
                        }
                    }
                    //恢复缩放
                    if (this.deviceFeature.getZoomFeature(0) != null) {
                        TGLog.d("ZoomView", "startAnalogZoom = " + this.deviceFeature.getZoomFeature(0).startAnalogZoom);
                        if (this.deviceFeature.getZoomFeature(0).startAnalogZoom) {
                            analogZoom(scaleValue, 0, false, 0, "zoom_init");
                        }
                    }

                    if (this.deviceFeature.getZoomFeature(1) != null) {
                        TGLog.d("ZoomView", "startAnalogZoom1 = " + this.deviceFeature.getZoomFeature(1).startAnalogZoom);
                        if (this.deviceFeature.getZoomFeature(1).startAnalogZoom) {
                            analogZoom(zoomFactor2, 0, false, 1, "zoom_init");
                        }
                    }
                }
            } else if (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem)) {
                lensesGroup.setVisibility(GONE);
                if (playerView instanceof CameraPlayerThreeVerticalView) {
                    zoomView.setVisibility(GONE);
                    ((CameraPlayerThreeVerticalView) playerView).setOnCameraZoomListener(cameraZoomListener, 0);
                    ((CameraPlayerThreeVerticalView) playerView).setOnCameraZoomListener(cameraZoomListener, 1);
                    ((CameraPlayerThreeVerticalView) playerView).setOnCameraZoomListener(cameraZoomListener, 2);
                    ((CameraPlayerThreeVerticalView) playerView).initZoom(deviceFeature.getZoomFeature(0), 0);
                    ((CameraPlayerThreeVerticalView) playerView).initZoom(deviceFeature.getZoomFeature(1), 1);
                    ((CameraPlayerThreeVerticalView) playerView).initZoom(deviceFeature.getZoomFeature(2), 2);
                    ((CameraPlayerThreeVerticalView) playerView).setZoomFactor(scaleValue, 0);
                    ((CameraPlayerThreeVerticalView) playerView).setZoomFactor(zoomFactor2, 1);
                    ((CameraPlayerThreeVerticalView) playerView).setZoomFactor(touchOffset, 2);
                    //恢复缩放
                    if (this.deviceFeature.getZoomFeature(0) != null) {
                        TGLog.d("ZoomView", "startAnalogZoom = " + this.deviceFeature.getZoomFeature(0).startAnalogZoom);
                        if (this.deviceFeature.getZoomFeature(0).startAnalogZoom) {
                            analogZoom(scaleValue, 0, false, 0, "zoom_init");
                        }
                    }

                    if (this.deviceFeature.getZoomFeature(1) != null) {
                        TGLog.d("ZoomView", "startAnalogZoom1 = " + this.deviceFeature.getZoomFeature(1).startAnalogZoom);
                        if (this.deviceFeature.getZoomFeature(1).startAnalogZoom) {
                            analogZoom(zoomFactor2, 0, false, 1, "zoom_init");
                        }
                    }

                    if (this.deviceFeature.getZoomFeature(2) != null) {
                        TGLog.d("ZoomView", "startAnalogZoom1 = " + this.deviceFeature.getZoomFeature(2).startAnalogZoom);
                        if (this.deviceFeature.getZoomFeature(2).startAnalogZoom) {
                            analogZoom(touchOffset, 0, false, 2, "zoom_init");
                        }
                    }
                }
            } else {
                //恢复缩放
                if (this.deviceFeature.getZoomFeature(0) != null) {
                    TGLog.d("ZoomView", "startAnalogZoom = " + this.deviceFeature.getZoomFeature(0).startAnalogZoom);
                    if (this.deviceFeature.getZoomFeature(0).startAnalogZoom) {
                        analogZoom(scaleValue, 0, false, 0, "zoom_init");
                    }
                }
                // For two-lens devices the lens choice follows scaleValue. The lenses group is
                // shown only with the toolbar visible, a normal SIM state and noShortcut unset.
                if (this.deviceFeature.support2Lenses) {
                    setLensesType(scaleValue);
                    if (toolbarView.getVisibility() == VISIBLE && isSimStateNormal() && !this.deviceFeature.noShortcut) {
                        lensesGroup.setVisibility(VISIBLE);
                    }
                }
            }

            if (bottomPtzEnabled) {
                refreshBottomPtz();
            }

        }
        // This runs whether or not the zoom branch above ran, so multi-channel devices never keep
        // the single zoom view.
        if (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem) || DeviceHelper.supportMultiChannels(deviceFeature, deviceItem) || DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem)) {
            zoomView.setVisibility(GONE);
        }
    }

    public boolean isHighResolution() {
        List<String> resolution = getResolution();
        // This is true only when there are more than two entries and the first two match ignoring
        // case. Two or fewer entries always give false.
        if (resolution.size() > 2) {
            return StringUtils.equalsIgnoreCase(resolution.get(0), resolution.get(1));
        }

        return false;
    }

    public boolean isMultiChannels() {
        // This checks the non-vertical three-way and picture-in-picture views, not the vertical
        // types used by the zoom code.
        return playerView instanceof CameraPlayerThreeView || playerView instanceof CameraPlayerPiPView;
    }

    public boolean isPlaybackFinish() {
        return this.getPlayerStatus() == 11 || this.getPlayerStatus() == 18;
    }

    public boolean isPlaybackPause() {
        return this.isPlaybackPause;
    }

    public boolean isSinglePlayModeForSDCard() {
        return playerView instanceof CameraPlayerFourVerticalView;
    }

    public boolean isVideoPause() {
        if (null != this.playerView) {
            return this.playerView.isVideoPause();
        }
        return false;
    }

    public void mediaPlayerSyncStart() {
        if (this.playerView != null) {
            this.playerView.mediaPlayerSyncStart(-1);
        }
    }

    public void mediaPlayerSyncStop() {
        if (this.playerView != null) {
            this.playerView.mediaPlayerSyncStop();
        }
    }

    public void mediaSyncPause() {
        // The pause flag is set even when there is no player view to clear.
        this.isPlaybackPause = true;
        if (playerView != null) {
            playerView.mediaSyncClear();
        }
    }

    public void mediaSyncStart() {
        if (playerView != null) {
            playerView.mediaSyncStart();
        }
    }

    public void notifyDecodedPlayerHeightChanged() {
        if (clickListener != null) {
            clickListener.onAdjustHeight(true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The SIM activation notice is refreshed every time the view is attached.
        updateSimActivationNotice();
    }

    @Override
    public void onClick(View v) {
        // Without a click listener nothing happens, including stopping a recording. Recording is
        // ended before screen saving is ended.
        if (clickListener != null) {
            clickListener.onScreenClick();
            if (v.getId() == com.tg.app.R.id.ll_camera_player_record_time) {
                TGLog.d("ACCameraPlayerView", "click recordEnd");
                recordEnd();
                screenSaveEnd();
            }
        }
    }

    public void onClickSelectResolution(List<String> resolutions, int key) {
        int mode = getResolutionIndex(resolutions, key);
        // The resolution is applied locally before the listener hears of it, and the index
        // reported is the player currently shown.
        setResolution(mode);
        final int index = playerView.getCurrentPlayer();

        clickListener.onResolutionChanged(index, mode);
    }

    public void onConfigurationChanged(int mOrientation) {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbarView.setSpeedVisibility(false);

            // Only portrait is handled here. actionImageView is used on the assumption that it is
            // set whenever petLabel is.
            if (petLabel != null) {
                petLabel.setText(ResourcesUtil.getString(R.string.sound_pet));
                actionImageView.setImageResource(R.drawable.ic_pet_voice);
            }
        }
    }

    public void onEvent(VoiceClick voiceClick) {
        if (voicePetItems != null) {
            TGLog.d("ACCameraPlayerView", "voiceClick:onEvent deliverPosition =" + voiceClick.getPosition() + ",timeGap: " + (System.currentTimeMillis() - voiceClick.getTimeStamp()));
            int currentPosition = -1;
            for (int i = 0; i < voicePetItems.size(); i++) {
                // An item matches only when both the bell id and the description are equal. If
                // none match, currentPosition stays -1 and is still passed on.
                if (voicePetItems.get(i).getDeviceBell().getId().equals(voiceClick.getDeviceBellBean().getId()) && voicePetItems.get(i).getDeviceBell().getDescription().equals(voiceClick.getDeviceBellBean().getDescription())) {
                    currentPosition = i;
                    break;
                }
            }

            TGLog.d("ACCameraPlayerView", "voiceClick:onEvent currentPosition =" + currentPosition + ",timeGap: " + (System.currentTimeMillis() - voiceClick.getTimeStamp()));

            // The last argument is the delay in milliseconds since the click event was stamped.
            sendVoiceClick(currentPosition, false, System.currentTimeMillis() - voiceClick.getTimeStamp());
        }
    }

    public void onOrientationChanged(int mOrientation, boolean b, boolean isSinglePlayMode) {
        //初始化缩放按钮
        initZoomLenses();
        //初始化聚焦按钮
        initFocusView();
        // Zoom and focus are rebuilt first, so the size update and the toolbar orientation change
        // see the new zoom state.
        setUpdateViewSize(true);
        setZoomHidden();
        TGLog.i("ACCameraPlayerView", "onOrientationChanged " + mOrientation);
        this.toolbarView.onOrientationChanged(mOrientation, b);

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            bottomBarView.setVisibility(GONE);
            int sidePadding = DimenUtil.dp2px(mContext, 10);
            this.toolbarView.setPadding(sidePadding, 0, sidePadding, toolbarView.getPaddingBottom());
            if (b) {
                this.toolbarView.setPlayback(isSinglePlayMode);
            }
            // In portrait, PTZ controls stay visible only for picture-in-picture multi-channel
            // devices.
            if (DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)) {
                showPTZ();
            } else {
                hidePtz();
            }
            setSimServicePayBannerShow();
            updatePlayBackControl();
        } else {
            ViewParent parent = this.toolbarView.getParent();
            ViewGroup.LayoutParams layoutParams = this.toolbarView.getLayoutParams();

            // In landscape the toolbar is pinned to the parent's left, right and bottom, but only
            // when it sits in a ConstraintLayout.
            if (parent instanceof ConstraintLayout && layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
                constraintLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                constraintLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                this.toolbarView.setLayoutParams(constraintLayoutParams);
            }
            int sidePadding = DimenUtil.dp2px(mContext, 30);
            this.toolbarView.setPadding(sidePadding, 0, sidePadding, this.toolbarView.getPaddingBottom());
            // The bottom bar takes the toolbar's bottom padding, so both bars line up.
            bottomBarView.setPadding(sidePadding, 0, sidePadding, this.toolbarView.getPaddingBottom());
            // Speaker and PTZ toolbar actions are offered only while the SIM state is normal.
            if (isSimStateNormal()) {
                if(deviceFeature != null && deviceFeature.supportSpeaker){
                    this.toolbarView.supportSpeaker();
                }

                if (DeviceFeatureHelper.supportPTZ(deviceFeature)) {
                    decideToolbarAction("onOrientationChanged-landscape");
                }
            }
            simServicePayBanner.setVisibility(GONE);
        }

        if (isLandscape()) {
            // The pet sound panel shows only in landscape, when the device needs it and the
            // toolbar is visible. Its list is hidden whenever the panel is hidden.
            petSoundView.setVisibility(DeviceItemHelper.isNeedShowPetSound(deviceItem) && this.toolbarView.getVisibility() == VISIBLE ? VISIBLE : GONE);
            if (petSoundView.getVisibility() == GONE) {
                recyclerView.setVisibility(GONE);
            }
        } else {
            // Returning to portrait hides the pet panel and resets its label and icon.
            petSoundView.setVisibility(GONE);
            petLabel.setText(ResourcesUtil.getString(R.string.sound_pet));
            actionImageView.setImageResource(R.drawable.ic_pet_voice);
            recyclerView.setVisibility(GONE);
        }
    }

    public void onPlaybackStarted(int i) {
        // The playback start is forwarded only for the four-channel vertical view.
        if (playerView instanceof CameraPlayerFourVerticalView) {
            ((CameraPlayerFourVerticalView) playerView).onPlaybackStarted(i);
        }
    }

}
