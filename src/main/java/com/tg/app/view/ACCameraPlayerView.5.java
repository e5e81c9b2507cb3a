package com.tg.app.view;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.TGFocusingView;
import com.ixdevex.icam.feat.device_feed.control.VoicePetItem;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AppHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnMulBtnListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.util.AppUtils;
import com.tg.app.util.LogUtils;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.VoiceClick;
import com.tg.data.http.entity.VoiceClickKt;
import com.tg.data.http.entity.VoiceClickSource;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {
    public DeviceFeature deviceFeature;
    protected LinearLayout permissionDescLayout;
    public DeviceItem deviceItem;
    public CameraPlayerView playerView;
    public CameraPlayerToolbarView toolbarView;
    public String bitrateText = "";
    public String signalLevelText = "";
    public boolean isSwapScreen = false;
    public boolean isResolutionHide = false;
    public boolean isPlaybackPause = false;
    public boolean stateFlag = false;
    public CameraPlayerPlayBackControlView playbackControlView;
    public PlayerTopInfoView topInfoView;
    public TGFocusingView focusingView;
    public ZoomView zoomView;
    public OnCameraZoomListener cameraZoomListener;
    public float scaleValue, scaleFactor;
    public float zoomFactor2;
    public float touchOffset;
    public RadioButton alternateRadioButton, defaultRadioButton;
    public int lensType;
    public PopupWindow popupWindow;
    public ACCameraPlayerViewClickListener clickListener;
    public RadioGroup lensesGroup;
    public DeviceUIHelper deviceUIHelper;
    public OnZoomViewListener singleClickListener;
    public OnZoomViewListener zoomViewListener;
    public PtzView.OnPtzControlTouchListener ptzTouchListener;
    public Context mContext;
    public CameraPlayerView.CameraPlayerStatusListener playerStatusListener;
    public int currentResolution;
    public final OnMulBtnListener mulBtnListener = new OnMulBtnListener() {
        @Override
        public void onClick(View view) {
            if (ACCameraPlayerView.getClickListener(ACCameraPlayerView.this) != null) {
                ACCameraPlayerView.getClickListener(ACCameraPlayerView.this).onShowBar();
            }
        }
    };
    public final List<VoicePetItem> mVoicePetItems = new ArrayList<>();
    public boolean isBottomPtzEnable = true;

    /**
     * Chooses PTZ touch handling and the PTZ toolbar for the current device and orientation. The
     * branches are tried in order and the first match wins: multi-channel with double PTZ, then
     * single-channel double PTZ in the 5gcam app, then plain PTZ, else everything is detached and
     * hidden.
     */
    public void showPTZ() {
        boolean bottomPtzEnabled = isBottomPtzEnabled();
        // All six conditions must hold. bottomPtzEnabled is read once so the log line and the
        // decision use the same value.
        boolean isDoubleChannelPTZModel = DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                && DeviceFeatureHelper.hasDoubleDevicePTZ(deviceFeature)
                && DeviceFeatureHelper.supportPTZ(deviceFeature)
                && hasPtzPermission()
                && isSimStateNormal()
                && bottomPtzEnabled;
        TGLog.i("PTZ_ENTRY", "showPTZ, multiChannelBottomPtz=" + isDoubleChannelPTZModel + ", bottomHandlesPtz=" + bottomPtzEnabled + ", " + getDebugState());
        if (isDoubleChannelPTZModel) {
            playerView.setPtzControlTouchListener(ptzTouchListener);
            // The touch listener stays attached in both cases; feed devices keep the toolbar with
            // feed controls, the others only hide the PTZ toolbar.
            if (DeviceItemHelper.isFeedDevice(deviceItem)) {
                showFeedControls();
            } else {
                hidePtz();
            }
        } else if (!DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                && DeviceFeatureHelper.hasDoubleDevicePTZ(deviceFeature)
                && AppUtils.is5gcamApp(getContext())
                && hasPtzPermission()) {
            // Only portrait shows the PTZ panel; in landscape this branch leaves the current state
            // unchanged.
            if (!AppUtil.isLandscape(getContext())) {
                playerView.setPtzControlTouchListener(ptzTouchListener);
                if (clickListener != null) {
                    clickListener.setPtzControlViewVisible(true);
                }
            }
        } else if (DeviceFeatureHelper.supportPTZ(deviceFeature)
                && hasPtzPermission()) {
            // In landscape the touch listener is attached even when the SIM state is not normal;
            // only the toolbar action depends on it.
            if (AppUtil.isLandscape(getContext())) {
                playerView.setPtzControlTouchListener(ptzTouchListener);
                if (isSimStateNormal()) {
                    decideToolbarAction("showPTZ-landscape");
                } else {
                    hidePtz();
                }
            } else {
                if (deviceUIHelper.getPlaybackDisplay() == 0) {
                    if (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem)) {
                        // A three-way device in display mode 1 gets no PTZ touch and no PTZ
                        // toolbar.
                        if (getPlayerDisplayMode() == 1) {
                            playerView.setPtzControlTouchListener(null);
                            hidePtz();
                        } else {
                            playerView.setPtzControlTouchListener(ptzTouchListener);
                            decideToolbarAction("showPTZ-threeWayPortrait");
                        }
                    } else {
                        playerView.setPtzControlTouchListener(ptzTouchListener);
                        decideToolbarAction("showPTZ-portrait");
                    }
                    // The PTZ panel is shown only for devices that are neither multi-channel nor
                    // four-way.
                    if (!AppUtil.isLandscape(getContext())
                            && !DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                            && !DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem)) {
                        if (clickListener != null)
                            clickListener.setPtzControlViewVisible(true);
                    } else {
                        if (clickListener != null)
                            clickListener.setPtzControlViewVisible(false);
                    }
                } else {
                    // Any playback display value other than 0 detaches PTZ touch in portrait.
                    playerView.setPtzControlTouchListener(null);
                    hidePtz();
                }
            }
        } else {
            // The listener is cleared so touches on the player no longer drive PTZ once it is
            // hidden.
            playerView.setPtzControlTouchListener(null);
            hidePtz();
            if (clickListener != null)
                clickListener.setPtzControlViewVisible(false);
        }
    }

    public void showPlaybackControl() {
        if (isSimStateNormal()) {
            return;
        }
        TGLog.i("ACCameraPlayerViewshowPlaybackControl", "showPlaybackControl " + JSON.toJSONString(isPlaybackPause));
        playbackControlView.setVisibility(VISIBLE);
        if (isPlaybackPause) {
            playbackControlView.showResume();
            toolbarView.setScreenCapDisable();
        } else {
            playbackControlView.showPause();
            toolbarView.setScreenCapEnable();
        }
    }

    public void showPlayerTopInfoView(boolean isShow) {
        topInfoView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showThumbnail(final Bitmap bitmap, int errorCode) {
        if (errorCode != 0) {
            //截图失败
            if (clickListener != null) {
                clickListener.onScreenShotResult(false);
            }
        }
        if (null != bitmap) {
            // The thumbnail is scaled to 86 by 50 dp, e.g. 172 by 100 px at a density of 2.0.
            final Bitmap threeFourththumbnail = getBitmap(bitmap, DimenUtil.dp2px(mContext, 86.0F), DimenUtil.dp2px(mContext, 50.0F));
            // Set on the UI thread because this method may be called from another thread.
            TGThreadPool.executeOnUiThread(() -> setThumbnail(threeFourththumbnail));
            LogUtils.matTrackCustomKVEvent(getContext(), "live_play", "LPJ");
        }
        if (clickListener != null) {
            clickListener.onScreenShotResult(true);
        }
    }

    public void showToolbarView() {
        if (toolbarView != null) {
            toolbarView.animateShow();
            singleClickListener.onSingleClick(true);
        }
    }

    /**
     * Returns true only for a multi-channel PiP player whose stored swap setting differs from
     * isSwapScreen; the device feature is then reapplied. In every other case nothing changes.
     */
    public boolean swapScreen(DeviceFeature devFeature) {
        if (DeviceHelper.supportMultiChannels(devFeature, deviceItem)) {
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                int userId = PreferenceUtil.getInt(mContext, "pre_user_id");
                String uuid = null;
                // The uuid from the feature is preferred and the device item is the fallback; with
                // neither, no swap is read.
                if (devFeature != null && !StringUtils.isEmpty(devFeature.uuid)) {
                    uuid = devFeature.uuid;
                } else if (deviceItem != null) {
                    uuid = deviceItem.uuid;
                }
                if(StringUtils.isEmpty(uuid)){
                    return false;
                }
                // The swap setting is stored per device uuid and per user id.
                boolean isSwapScreen = ActivityHelper.getSwapScreen(mContext, uuid, userId);
                if (this.isSwapScreen != isSwapScreen) {
                    // The field is updated before setDeviceFeature so the rebuild sees the new
                    // value.
                    this.isSwapScreen = isSwapScreen;
                    setDeviceFeature(devFeature, "swapScreen");
                    return true;
                }
            }
        }
        return false;
    }


    public void switchPlayMode(Activity activity, int displayMode) {
        if (playerView != null) {
            playerView.switchPlayMode(activity, displayMode);
        }
    }

    /**
     * Stores the selected player on deviceFeature first. Only the vertical multi-view players are
     * switched and reported to the listener, but showPTZ always runs because PTZ depends on the
     * active player.
     */
    public void switchPlayer(int currentPlayer, boolean sendCMD) {
        TGLog.d("ACCameraPlayerView", "switchPlayer dispatch current = " + currentPlayer + ", sendCMD = " + sendCMD + ", playerView = " + playerView + ", listener = " + clickListener);
        if (deviceFeature != null) {
            deviceFeature.currentPlayer = currentPlayer;
        }

        if ((playerView instanceof CameraPlayerPiPVerticalView) || (playerView instanceof CameraPlayerThreeVerticalView) || (playerView instanceof CameraPlayerFourVerticalView)) {
            playerView.switchPlayer(currentPlayer);
            if (null != clickListener) {
                clickListener.onSwitchPlayer(currentPlayer, sendCMD);
            }
            // The resolution is refreshed when there is no UI helper or the playback display is
            // not 0.
            if (deviceUIHelper == null || deviceUIHelper.getPlaybackDisplay() != 0) {
                updateResolution();
            }
        }
        showPTZ();
    }

    public void switchPlayerHide() {
        if (playerView != null) {
            playerView.switchPlayerHide();
        }
    }

    public void switchVideoResolution(int command, int channel) {
        playerView.switchVideoResolution(command, channel);
    }

    public void talkback(boolean isPress) {
        if (playerView != null) {
            playerView.talkback(isPress);
        }
    }

    public void updateBatteryImageStatus(int is_charged, int battery_level, int temperature) {
        boolean show = DeviceHelper.isSolar(deviceItem);
        TGLog.d("=== getDeviceStatusInfo updateBatteryImageStatus show = " + show + ", mode = " + battery_level + ", batteryLow = " + temperature + ", battery= " + is_charged);
        showBatteryImage();
        // The battery shows only when it is visible and focusing is supported at the same time.
        boolean isShowBattery = isBatteryVisible() && isFocusingSupported();
        topInfoView.showBattery(isShowBattery);
        if (isShowBattery) {
            //低功耗设备电量显示特殊处理
            boolean isLowPowerSpecialDevice = DeviceItemHelper.isLowPowerDevice(deviceItem)
                    && StringUtils.equalsIgnoreCase("aj_bat_pip_002", deviceItem.firmware_id);
            // The low-power battery level is used for low-power devices with firmware id
            // "aj_bat_pip_002" and for the special firmware ids.
            boolean needLowPowerLevel = isLowPowerSpecialDevice || AppHelper.isSpecialFirmwareId(deviceItem.firmware_id);
            topInfoView.setBattery(needLowPowerLevel, is_charged, battery_level);
        }
    }


    public void updateBatteryShowStatus() {
        // Posted to the UI thread so callers on any thread can request a refresh.
        TGThreadPool.executeOnUiThread(this::updateBatteryStatus);
    }

    public void updateBatteryTextStatus(int battery_level, int is_charged) {
        boolean isLowPowerSpecialDevice = DeviceItemHelper.isLowPowerDevice(deviceItem)
                && StringUtils.equalsIgnoreCase("aj_bat_pip_002", deviceItem.firmware_id);
        TGThreadPool.executeOnUiThread(() -> applyBatteryText(isLowPowerSpecialDevice, battery_level, is_charged));
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void updateBitrate(float bitrate) {
        //如果没有传入bitrate，从播放器中取一次
        if (bitrate <= 0 && playerView != null && playerView.getDeviceMediaPlayer() != null) {
            bitrate = playerView.getDeviceMediaPlayer().getVideoSize();
        }
        TGLog.d("ACCameraPlayerView", "[top-info] updateBitrate bitrate=" + bitrate + ", playerView=" + (playerView == null ? "null" : playerView.getClass().getSimpleName()));
        bitrateText = StringUtils.getBitrateString(bitrate);
        // -1 is passed where updateSignalLevel passes a signal level.
        refreshTopInfo(-1);
    }

    public void updateCameraViewSize() {
        TGThreadPool.executeOnUiThread(this::applyCameraViewSize);
    }

    public void updateForeSightState() {
        if (deviceFeature != null) {
            boolean isOpenForeSight = getIsOpenForeSight();
            boolean isSupport = deviceFeature.supportLocInPic;
            boolean isSupport2 = deviceFeature.supportLocInPic2;
            boolean isSupport3 = deviceFeature.supportLocInPic3;
            // The main view needs supportLocInPic. The PiP sub view needs supportLocInPic2. The
            // three-view disables the main view and enables its sub view if any of the three flags
            // is set.
            playerView.setForeSightEnable(isSupport && isOpenForeSight);
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) playerView).setForeSightSubEnable(isSupport2 && isOpenForeSight);
            } else if (playerView instanceof CameraPlayerThreeVerticalView) {
                playerView.setForeSightEnable(false);
                ((CameraPlayerThreeVerticalView) playerView).setForeSightSubEnable(isOpenForeSight && (isSupport || isSupport2 || isSupport3));
            }
        }
    }

    public void updateFrameRate(int frame) {
        // A negative frame rate is clamped to 0 and copied to a final local for the lambda.
        frame = Math.max(0, frame);
        TGLog.d("ACCameraPlayerView", "[top-info] updateFrameRate frame=" + frame + ", playerView=" + (playerView == null ? "null" : playerView.getClass().getSimpleName()));
        int finalFrame = frame;
        TGThreadPool.executeOnUiThread(() -> applyFrameRate(finalFrame));
    }

    public void updatePlaybackControl(boolean isPause) {
        TGThreadPool.executeOnUiThread(() -> applyPlaybackControl(isPause));
    }


    @SuppressLint("SetTextI18n")
    public void updateSignalLevel(int channel, int signalLevel) {
        // Label text followed by the level and a percent sign, e.g. a level of 75 ends with "75%".
        signalLevelText = getResources().getString(R.string.camera_player_signal_level) + signalLevel + "%";
        refreshTopInfo(signalLevel);
    }

    public void updateView() {
        if (playerView != null)
            playerView.updateView();
    }

    /**
     * Channels 0 to 3 each keep their value in their own field and in the matching zoomPos field
     * of deviceFeature. Any other channel stores nothing but the value is still passed to the
     * views below.
     */
    public void updateZoomLenses(float value, int channel) {
        TGLog.d("ZoomView", "zoomPos = " + value + ", channel = " + channel);
        switch (channel) {
            case 0:
                scaleValue = value;
                if (deviceFeature != null) {
                    deviceFeature.zoomPos = value;
                }
                break;
            case 1:
                zoomFactor2 = value;
                if (deviceFeature != null) {
                    deviceFeature.zoomPos2 = value;
                }
                break;
            case 2:
                touchOffset = value;
                if (deviceFeature != null) {
                    deviceFeature.zoomPos3 = value;
                }
                break;
            case 3:
                scaleFactor = value;
                if (deviceFeature != null) {
                    deviceFeature.zoomPos4 = value;
                }
                break;
        }
        // The player type checks run four-way, then PiP, then three-way; the first matching view
        // takes the value and returns. Only when none matches does the single ZoomView get it and
        // the lens type follow it.
        if (DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem)) {
            if (playerView instanceof CameraPlayerFourVerticalView) {
                ((CameraPlayerFourVerticalView) playerView).setZoomFactor(value, channel);
                return;
            }
        }
        if (DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)) {
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) playerView).setZoomFactor(value, channel);
                return;
            }
        }
        if (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem)) {
            if (playerView instanceof CameraPlayerThreeVerticalView) {
                ((CameraPlayerThreeVerticalView) playerView).setZoomFactor(value, channel);
                return;
            }
        }
        zoomView.setZoomFactor(value);
        setLensesType(value);
    }

    public final void updateResolutionVisibility() {
        // Nothing changes unless the SIM state is normal and the toolbar exists.
        if (toolbarView != null && isSimStateNormal()) {
            if (playerView instanceof CameraPlayerFourVerticalView) {
                // A four-view player shows resolution only in display mode 1; all players also
                // need the resolution allowed and not hidden.
                boolean is4G2P = ((CameraPlayerFourVerticalView) playerView).mPlayerDisplayMode == 1;
                toolbarView.setResolutionVisibility(is4G2P && !isResolutionHide && isResolutionAllowed(currentResolution));
            } else {
                toolbarView.setResolutionVisibility(!isResolutionHide && isResolutionAllowed(currentResolution));
            }
        }
    }

    public final void onNavClick(View v) {
        if (clickListener != null) {
            clickListener.onShowNav(true);
        }
    }

    /**
     * Styles the checked lens button. Far sets lensType 1 and near sets 0. For multi-channel
     * devices only the styling changes; the lens type is not pushed to deviceFeature or the
     * listener.
     */
    public final void onLensesChecked(RadioGroup group, int checkedId) {
        final RadioButton farButton = group.findViewById(com.tg.app.R.id.rb_lenses_far);
        final RadioButton nearButton = group.findViewById(com.tg.app.R.id.rb_lenses_near);
        final View view = lensesGroup.findViewById(checkedId);
        if (checkedId == com.tg.app.R.id.rb_lenses_far) {
            farButton.setBackgroundResource(com.tg.app.R.drawable.btn_radio_far_near_checked_bg);
            farButton.setTextColor(getResources().getColor(R.color.far_near_btn_selected));
            nearButton.setBackgroundResource(0);
            nearButton.setTextColor(getResources().getColor(R.color.far_near_btn_not_selected));
            lensType = 1;
        } else {
            nearButton.setBackgroundResource(com.tg.app.R.drawable.btn_radio_far_near_checked_bg);
            nearButton.setTextColor(getResources().getColor(R.color.far_near_btn_selected));
            farButton.setBackgroundResource(0);
            farButton.setTextColor(getResources().getColor(R.color.far_near_btn_not_selected));
            lensType = 0;
        }
        TGLog.i("ACCameraPlayerView", "setPrimaryView  " + ((checkedId == com.tg.app.R.id.rb_lenses_far) ? 1 : 0));
        if (!DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)) {
            if (deviceFeature != null) {
                deviceFeature.currentPlayer = lensType;
            }
            showPtzControl(lensType);
            clickListener.onLensesChanged(lensType, view.isPressed());
        }
    }

    /**
     * Posts a voice click only while voice is on and pos is inside mVoicePetItems. The event is
     * stored as a global object under the click tag and also posted on EventBus.
     */
    public final void sendVoiceClick(int pos, boolean isVoiceOn, long time) {
        //只处理声音开的时候
        if (!isVoiceOn) {
            return;
        }
        if (mVoicePetItems != null && mVoicePetItems.size() > pos) {
            // The timestamp is the current time when the event is built.
            VoiceClick voiceClick = new VoiceClick(System.currentTimeMillis(), pos, VoiceClickSource.VOICE_CLICK_LANDSCAPE, mVoicePetItems.get(pos).getDeviceBell());
            TGApplicationBase.getInstance().putGlobalObject(VoiceClickKt.getCLICK_TAG(), voiceClick);
            EventBus.getDefault().post(voiceClick);
        }
    }

    public final void setPermissionDescVisible(boolean show) {
        permissionDescLayout.setVisibility(show ? GONE : VISIBLE);
    }

    public final boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The current player is read before the change so onChangePlayerClick fires only when the
     * selection really differs. The popup is dismissed in both cases.
     */
    public final void onPlayerItemSelected(String[] playerNameArr, AdapterView<?> adapter, View view, int position, long id) {
        String playerName = playerNameArr[position];
        int beforeCurrent = getCurrentPlayer();
        onchangePlayerClick(playerName, position);
        if (beforeCurrent != position) {
            if (clickListener != null) {
                clickListener.onChangePlayerClick();
            }
        }
        popupWindow.dismiss();
    }

    public final void showFeedControls() {
        toolbarView.supportPTZ();
        // The mic button needs microphone support, a device item and is_open not equal to 2.
        boolean isShowMicBtn = deviceFeature != null && deviceFeature.supportMicrophone && deviceItem != null && deviceItem.is_open != 2;
        toolbarView.showMute(isShowMicBtn);
    }

    /**
     * 该设备是否支持两颗镜头
     *
     * @return true：支持两颗镜头的切换；false:不支持
     */
    public final boolean isTwoLensesSupported() {
        // Switching between two lenses also needs all three lens views to exist, so callers can
        // use them without null checks.
        return isSimStateNormal() &&
                deviceFeature != null
                && deviceFeature.support2Lenses
                && lensesGroup != null
                && alternateRadioButton != null
                && defaultRadioButton != null;
    }

    public final void handlePortraitMode(int port) {
        if (clickListener != null) {
            clickListener.onAdjustHeight(false);
            // Only port mode 1 shows the PTZ panel.
            clickListener.setPtzControlViewVisible(port == 1);
            clickListener.onPortraitModeChanged(port);
        }
    }

    /**
     * 恢复指定设备最后一次缓存的信号强度，并立即刷新顶部信息栏。
     *
     * @param uuid 设备uuid，用于定位对应的信号缓存key
     */
    public final void restoreSignalLevel(String uuid) {
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        // The cache key is the uuid followed by a fixed suffix, e.g. "abc" gives
        // "abcTemperatureHumiditySettingBean_signalLevel".
        String key = uuid + "TemperatureHumiditySettingBean_signalLevel";
        // Checked first so that an absent key is not read back as a default value and shown as a
        // real level.
        if (!PreferenceUtil.contains(getContext(), key)) {
            TGLog.i("ACCameraPlayerView", "[top-info] no cached signal level, uuid=" + uuid);
            return;
        }
        int cached = PreferenceUtil.getInt(getContext(), key);
        TGLog.i("ACCameraPlayerView", "[top-info] restore cached signal level, uuid=" + uuid + ", level=" + cached);
        refreshTopInfo(cached);
    }
}
