package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welveto.custom.R;
import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.TGFocusingView;
import com.ixdevex.icam.feat.device_feed.control.VoicePetHorizonAdapter;
import com.ixdevex.icam.feat.device_feed.control.VoicePetItem;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.adapter.PlaybackSpeedAdapter;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AppHelper;
import com.tg.app.helper.CameraBottomSheetDialogHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceModelHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.listener.OnPlayerForeSightListener;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.DeviceModelBean;
import com.tg.data.http.entity.WatchTime;
import com.tg.data.media.OnScreencapListener;
import com.tg.data.media.VideoFileRecorder;

import io.objectbox.Box;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Player container holding the video view, toolbar, zoom, playback control and info overlays for
 * one device. cameraType 0 together with no playback running counts as live mode.
 */
public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "ACCameraPlayerView";
    public static final String PTZ_ENTRY_TAG = "PTZ_ENTRY";
    public TextView statusText;
    public TextView livePlayerStatusText;
    public ImageView iconView;
    public CameraPlayerView playerView;
    public CameraPlayerToolbarView toolbarView;
    public ZoomView zoomView;
    public LinearLayout thumbnailLayout;
    protected LinearLayout permissionDescLayout;
    public ConstraintLayout constraintContainer;
    public View floatView;
    public CameraPlayerPlayBackControlView playBackControlView;
    public PlayerTopInfoView topInfoView;
    public int currentResolution;
    public Context mContext;
    public DeviceItem deviceItem;
    public DeviceFeature deviceFeature;
    public DeviceModelBean deviceModel;
    public OnScreencapListener screencapListener;
    public int cameraType; //0:直播
    public DeviceSettingsInfo mDeviceSettingsInfo;
    public RecyclerView recyclerView;
    public final List<VoicePetItem> voicePetItems = new ArrayList<>();
    public PopupWindow popupWindow;
    public RadioButton defaultRadioButton;
    public RadioButton alternateRadioButton;
    public PtzControlView ptzControlView;
    public OnPlayerForeSightListener foreSightListener;
    public TGFocusingView focusingView;
    public ACCameraPlayerViewClickListener clickListener;
    public View bottomBarView;
    public DeviceUIHelper deviceUIHelper;
    public boolean bottomPtzEnabled = true;
    public String bitrateText = "";
    public boolean isPlaying = true;
    public boolean playbackRunning = false;
    public int playerIndex = 0;
    public final Runnable pendingTask = null;

    /**
     * Immutable snapshot of the player state taken just before one player view replaces another.
     */
    public static final class PlayerSwapState {
        public final int channel;
        public final boolean enabled;
        public final boolean liveViewShow;

        public PlayerSwapState(int channel, boolean enabled, boolean liveViewShow) {
            this.channel = channel;
            this.enabled = enabled;
            this.liveViewShow = liveViewShow;
        }
    }

    /**
     * Returns false when no click listener is set.
     */
    public final boolean requestPortraitModeSwitch(Runnable callback) {
        return clickListener != null && clickListener.onPortraitModeSwitchRequested(callback);
    }

    /**
     * An empty id never counts as swapped. The setting is stored per user id.
     */
    public final boolean isSwapScreen(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        int uid = PreferenceUtil.getInt(mContext, "pre_user_id");
        return ActivityHelper.getSwapScreen(
                mContext,
                id,
                uid
        );
    }

    /**
     * Returns Unit so it can serve as the Kotlin adapter's click callback.
     */
    public final Unit onVoicePetClick(Integer index) {
        sendVoiceClick(index, true, 10000L);
        return Unit.INSTANCE;
    }

    /**
     * Precedence is the explicit uuid, then the item's uuid, then the feature's uuid. Returns null
     * when none is present.
     */
    @Nullable
    public final String resolveUuid(@Nullable String uuid, @Nullable DeviceFeature feature, @Nullable DeviceItem item) {
        if (!StringUtils.isEmpty(uuid)) {
            return uuid;
        }
        if (item != null && !StringUtils.isEmpty(item.uuid)) {
            return item.uuid;
        }
        return feature == null ? null : feature.uuid;
    }

    public final boolean isPlaybackOfCameraTypeTwo() {
        return playbackRunning && cameraType == 2;
    }

    public final void onPlayBackControlClicked(View view) {
        if (clickListener != null) {
            clickListener.onPlayBackControlClick();
        }
    }

    public final void showSpeedPopWindow(View view, int playbackSpeed) {

        // The first entry is the current speed. It only marks the selection and is dropped from
        // the list that is shown.
        List<String> speedList = new ArrayList<>();
        String currentSpeed = CameraBottomSheetDialogHelper.getPicture(playbackSpeed);
        speedList.add(currentSpeed);

        String normalSpeed = CameraBottomSheetDialogHelper.getPicture(0);
        String doubleSpeed = CameraBottomSheetDialogHelper.getPicture(1);
        String treblePeed = CameraBottomSheetDialogHelper.getPicture(2);
        String quadrupleSpeed = CameraBottomSheetDialogHelper.getPicture(3);

        speedList.add(normalSpeed);
        speedList.add(doubleSpeed);
        speedList.add(treblePeed);
        speedList.add(quadrupleSpeed);


        View contentView = LayoutInflater.from(getContext()).inflate(com.tg.app.R.layout.layout_popwindow_playback_speed, null);
        ListView lv = contentView.findViewById(com.tg.app.R.id.list_playback_speed);
        //存入变量
        String[] tempSpeedList = new String[speedList.size() - 1];
        //设置适配器 去除地一项
        for (int i = 0; i < speedList.size(); i++) {
            if (i == 0) {
                continue;
            }
            tempSpeedList[i - 1] = speedList.get(i);
        }

        PlaybackSpeedAdapter adapter = new PlaybackSpeedAdapter(tempSpeedList);
        adapter.setCurrent(currentSpeed);
        lv.setAdapter(adapter);

        // An open popup is dismissed before the field is replaced, so no orphaned window stays on
        // screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        contentView.measure(0, 0);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setOutsideTouchable(true);
        //如果第一次获取不到设备的位置信息，就从缓存中读取
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A zero coordinate on either axis is taken as an unplaced anchor. In that case the last
        // stored position is used, and only nonzero positions are saved.
        if (location[0] != 0 && location[1] != 0) {
            PreferenceUtil.setInt(getContext(), "LOCATION_X", location[0]);
            PreferenceUtil.setInt(getContext(), "LOCATION_Y", location[1]);
        } else {
            location[0] = PreferenceUtil.getInt(getContext(), "LOCATION_X");
            location[1] = PreferenceUtil.getInt(getContext(), "LOCATION_Y");
        }

        int popWidth = (int) (getResources().getDimension(R.dimen.playback_speed_item_width));
        // Height is item height times the four listed speeds, so the popup's bottom edge sits on
        // the anchor's top.
        int popHeight = (int) (getResources().getDimension(R.dimen.playback_speed_item_height) * tempSpeedList.length);
        // Centers the popup over the anchor. For example, a 120px popup over a 40px button shifts
        // left by 40px.
        int offset = (popWidth - view.getWidth()) / 2;

        TGLog.i(TAG, "showSpeedPopwindow location: " + location[0] + " " + location[1] + " "
                + view.getWidth() + " " + view.getHeight() + " " + popWidth + " " + popHeight + " " + offset);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - offset, location[1] - popHeight);

        lv.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> onPlayerItemSelected(tempSpeedList, parent, view1, position, id));

        popupWindow.setOnDismissListener(() -> {
        });
    }

    public boolean isPlaybackPause = false;

    public final void initVoicePetRecycler() {
        //初始化RecyclerView
        recyclerView = findViewById(com.tg.app.R.id.voicePetRecyclerView);
        VoicePetHorizonAdapter adapter = new VoicePetHorizonAdapter(voicePetItems, this::onVoicePetClick);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public final void bootstrapPipView() {
        if (DeviceHelper.supportMultiChannels(deviceItem)) {
            // Does nothing if the PiP view is already installed, so repeated calls are harmless.
            if (playerView instanceof CameraPlayerPiPVerticalView) return;
            if (constraintContainer == null || playerView == null) return;
            TGLog.i(TAG, "[player-view-bootstrap] upgrade single view to pip view before feature ready, device=" +
                    (deviceItem == null ? "null" : deviceItem.uuid));
            if (toolbarView != null) {
                toolbarView.getPortraitPlayerDisplayModeSwitch().setVisibility(GONE);
            }
            // Layout params are taken from the old view so the PiP view fills the same slot.
            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            // Stops the current player before the PiP view is built; restartPreviewAfterSwap below
            // resumes from this snapshot.
            final PlayerSwapState swapState = preparePlayerSwap("bootstrap-pip");
            CameraPlayerPiPVerticalView cameraPlayerPiPView = createVerticalView();
            cameraPlayerPiPView.setOpenOverlap(false);
            cameraPlayerPiPView.setOnCameraPlayerListener(new CameraPlayerPiPView.OnCameraPlayerPiPViewListener() {
                @Override
                public boolean isRealTimeUI() {
                    return getDeviceUIHelper(ACCameraPlayerView.this).getPlaybackDisplay() == 0;
                }

                @Override
                public void onChanged(int type) {
                    setLensesChanged(type == 1);
                }
            });
            cameraPlayerPiPView.setOnSwitchPlayerListener(this::switchPlayer);
            swapPlayerView(cameraPlayerPiPView, layoutParams, swapState, "bootstrap-pip");
            restartPreviewAfterSwap(swapState, "bootstrap-pip");
        }
    }

    public final void hideInfoViews(LinearLayout typeLayout, TextView textView) {
        typeLayout.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    public final void checkMultiChannelPtz() {
        if (!DeviceFeatureHelper.supportMultiChannelsPtz(deviceFeature) || !DeviceFeatureHelper.supportPTZ(deviceFeature)) {
            return;
        }
        decideToolbarAction("supportMultiChannelsPTZ");
    }

    /**
     * In the mode where getPlaybackDisplay() is 0, only visibility is refreshed. Otherwise the
     * stored quality for the current player index is applied.
     */
    public final void loadResolutionFromSettings() {
        if (deviceUIHelper != null && deviceUIHelper.getPlaybackDisplay() == 0) {
            updateResolutionVisibility();
        } else {
            if (deviceItem == null) {
                return;
            }
            Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfo();
            if (box != null) {
                mDeviceSettingsInfo = findDeviceSettings(box, deviceItem.uuid);
                if (mDeviceSettingsInfo != null) {
                    int quality = mDeviceSettingsInfo.getQuality();
                    // Player 0 and any index above 3 use getQuality(). Players 1 to 3 use quality2
                    // to quality4.
                    if (playerView.getCurrentPlayer() == 1) {
                        quality = mDeviceSettingsInfo.quality2;
                    } else if (playerView.getCurrentPlayer() == 2) {
                        quality = mDeviceSettingsInfo.quality3;
                    } else if (playerView.getCurrentPlayer() == 3) {
                        quality = mDeviceSettingsInfo.quality4;
                    }
                    setResolution(quality);
                }
            }
        }
    }

    public final void setPermissionDescVisible(boolean visible) {
        permissionDescLayout.setVisibility(visible ? GONE : VISIBLE);
    }



    public final void setFrameRateText(int frate) {
        String text = ResourcesUtil.getString(R.string.setting_frame_rate) + " " + frate;
        topInfoView.setFrameRate(text);
    }

    public final boolean isBatteryDevice() {
        return (deviceFeature != null && deviceFeature.isBatteryCam) || DeviceHelper.isBatteryDevice(deviceItem);
    }

    /**
     * Returns null for a null box, an empty uuid, or no matching rows. Null rows are skipped.
     */
    public final DeviceSettingsInfo findDeviceSettings(Box<DeviceSettingsInfo> box, String uuid) {
        if (box == null || TextUtils.isEmpty(uuid)) {
            return null;
        }
        List<DeviceSettingsInfo> records = box
                .query(DeviceSettingsInfo_.uuid.equal(uuid))
                .build()
                .find();
        if (records == null || records.isEmpty()) {
            return null;
        }
        DeviceSettingsInfo latest = null;
        for (DeviceSettingsInfo item : records) {
            if (item == null) {
                continue;
            }
            // Keeps the record with the newest updated_at and breaks ties with the larger id, so
            // duplicate rows for one uuid resolve to a single record.
            if (latest == null
                    || item.updated_at > latest.updated_at
                    || (item.updated_at == latest.updated_at && item.id > latest.id)) {
                latest = item;
            }
        }
        return latest;
    }

    public final boolean isShowRecordEnabled() {
        // The key is per device and per player, built as prefix + uuid + playerIndex. A stored
        // value overrides the device default.
        if (!PreferenceUtil.contains(getContext(), "pre_settings_video_uuid_" + getUuid() + playerIndex)) {
            return DeviceHelper.isShowRecord(deviceItem, mDeviceSettingsInfo);
        }
        return PreferenceUtil.getBoolean(getContext(), "pre_settings_video_uuid_" + getUuid() + playerIndex);
    }

    /**
     * The feature uuid takes precedence over the item uuid. With neither, the screen is not
     * swapped.
     */
    public final boolean isSwapScreenForCurrentUser() {
        int uid = PreferenceUtil.getInt(mContext, "pre_user_id");
        if (deviceFeature != null) {
            return ActivityHelper.getSwapScreen(mContext, deviceFeature.uuid, uid);
        } else if (deviceItem != null) {
            return ActivityHelper.getSwapScreen(mContext, deviceItem.uuid, uid);
        }
        return false;
    }

    public final void postSignalUpdate(int signal) {
        // The UI update is posted to the UI thread so it can be called from any thread.
        TGThreadPool.executeOnUiThread(() -> updateSignalUi(signal));
    }

    public final void updateSignalUi(int signal) {
        if (!StringUtils.isEmpty(bitrateText)) {
            topInfoView.getSpeedView().setText(bitrateText);
        }
        // A signal of -1 leaves the signal text and icon unchanged. Bitrate text is shown only
        // when non-empty.
        if (signal != -1) {
            topInfoView.getSignalView().setText(signal + "%");
            DeviceHelper.setSignalImage(deviceItem, topInfoView.getSignalView(), signal);
        }
    }

    public final boolean isBatteryEnabled() {
        if (!PreferenceUtil.contains(getContext(), "pre_settings_battery_uuid_" + getUuid() + playerIndex)) {
            // With no stored value, the default is on unless the device is AOV. A null deviceItem
            // also counts as on.
            return deviceItem == null || !DeviceItemHelper.isAovDevice(deviceItem);
        }
        return PreferenceUtil.getBoolean(getContext(), "pre_settings_battery_uuid_" + getUuid() + playerIndex);

    }

    public final void updateWatchTime(WatchTime watchTime) {
        if (watchTime == null) {
            statusText.setVisibility(View.GONE);
        } else {
            int remain = watchTime.getTotal() - watchTime.getUsed();
            statusText.setVisibility(remain > 0 ? View.VISIBLE : View.GONE);
            // Rounds up, so 59 remaining gives 1 and picks the singular string. When nothing
            // remains the text is still set but hidden.
            int minutes = (int) Math.ceil(remain / 60f);
            String text1 = getResources().getString(R.string.car_watch_times);
            if (minutes == 1) {
                text1 = getResources().getString(R.string.car_watch_time);
            }

            Spanned text = HtmlCompat.fromHtml(String.format(text1, minutes), 0);
            statusText.setText(text);
        }
    }

    public final boolean isLiveMode() {
        return !playbackRunning && cameraType == 0;
    }

    /**
     * deviceUIHelper must be non-null here, since the log line reads it.
     */
    public final void updateZoomViewVisibility(int visible, boolean oldVisibleState) {
        TGLog.d("ZoomView", "setZoomView visible = " + visible
                + ", newVisible = " + oldVisibleState
                + ", mDeviceUIHelper.getPlaybackDisplay()" + deviceUIHelper.getPlaybackDisplay()
                + ", getResources().getConfiguration().orientation = " + getResources().getConfiguration().orientation);
        boolean newVisibleState = true;
        int dir = getLayoutDirection();
        if(!DeviceHelper.supportMultiChannels(deviceFeature, deviceItem) && deviceFeature != null) {
            changeTextureViewScaleEnable();
        }
        if (visible != View.VISIBLE) {
            // Slides the zoom view 80dp sideways, mirrored in right-to-left layouts.
            int translation = DimenUtil.dp2px(mContext, 20 + 60);
            if (dir == LAYOUT_DIRECTION_RTL) {
                translation = -translation;
            }
            if (oldVisibleState) {
                zoomView.setVisibility(View.GONE);
            }
            zoomView.animate().translationX(translation).setDuration(240).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The info layout is recomputed only after the slide finishes.
                    updateInfoLayout(ACCameraPlayerView.this, getZoomView(ACCameraPlayerView.this), getSecondaryLabel(ACCameraPlayerView.this));
                }
            }).start();
        } else {
            // When getPlaybackDisplay() is not 0, the zoom view is always hidden. In the other
            // branch it is 0, so visibility depends only on whether the device is single-channel.
            if (deviceUIHelper.getPlaybackDisplay() != 0) {
                zoomView.setVisibility(View.GONE);
            } else {
                if (oldVisibleState && (deviceUIHelper.getPlaybackDisplay() == 0
                        || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    zoomView.setVisibility(!DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem)
                            && !DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                            && !DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem) ? View.VISIBLE : View.GONE);
                }
                zoomView.animate().translationX(0).setDuration(240).setListener(null).start();
                if (deviceUIHelper.getPlaybackDisplay() == 0
                        || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    zoomView.setVisibility(!DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem)
                            && !DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                            && !DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem) ? View.VISIBLE : View.GONE);
                }
            }
        }
        if (DeviceFeatureHelper.supportMultiChannels(deviceFeature)) {
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) playerView).setZoomView(visible,
                        deviceUIHelper.getPlaybackDisplay() != 0 ? false : newVisibleState);
            }
        }
    }

    public final void adjustPlayerHeight() {
        if (playerView != null) {
            setUpdateViewSize(true);
            // The listener is notified only when the resize reports a positive result.
            if (playerView.updateCameraViewSize() > 0) {
                if (clickListener != null) {
                    clickListener.onAdjustHeight(false);
                }
            }
        }
    }

    public final void showThumbnail(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
        thumbnailLayout.setVisibility(View.VISIBLE);
    }

    public final int getQualityIndex(List<String> supportQualities, int i) {
        // Reads index i + 1 before any branch, so i + 1 must be below the list size even when the
        // device feature decides the index.
        String quality2 = supportQualities.get(i + 1);
        if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
            return deviceFeature.getQualityTypeIndex(i);
        } else {
            // Shifts each label down one step before matching: HD is treated as normal and full HD
            // as HD.
            if (AppHelper.mustModify(supportQualities)) {
                if (StringUtils.equals(getResources().getString(R.string.high_definition), quality2)) {
                    quality2 = getResources().getString(R.string.normal_definition);
                } else if (StringUtils.equals(getResources().getString(R.string.full_high_definition), quality2)) {
                    quality2 = getResources().getString(R.string.high_definition);
                }
            }
            // The label that maps to 5 differs by app: high definition in one app, normal
            // definition in the others. Every other label maps to 1.
            if (AppHelper.isQmsyApp()) {
                if (TextUtils.equals(getResources().getString(R.string.high_definition), quality2)) {
                    return 5;
                }
            } else {
                if (TextUtils.equals(getResources().getString(R.string.normal_definition), quality2)) {
                    return 5;
                }
            }
        }
        return 1;
    }

    public final void startRecord() {
        //录像采用默认的规则，取列表中的首个值
        if (isRecordingShown()) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
        } else {
            List<String> resolutions = getResolution();
            if (resolutions != null && !resolutions.isEmpty()) {
                String resolution = resolutions.get(0);
                TGLog.i(TAG, "recordStart - Current resolution: " + resolution +
                        ", mResolution value: " + currentResolution);
                // The first listed resolution is selected before recording starts.
                onSelectResolutionClick(resolution, -1);
            } else {
                TGLog.i(TAG, "recordStart - Unable to get current resolution");
            }
            boolean isTransImage = DeviceModelHelper.isMustConvert(deviceModel);
            TGLog.i(TAG, "isTransImage = " + isTransImage + "，" +
                    "isPlaybackRunning = " + playbackRunning + ", isHighResolution = " + isHighResolution());
            // Playback and high-resolution live recordings are rescaled to 1920x1080 when the
            // model needs conversion. The scale settings go on the shared recorder before
            // recordStart so they apply to this recording.
            if (isTransImage && (playbackRunning || isHighResolution())) {
                VideoFileRecorder.getInstance().setScaleVideo(true);
                VideoFileRecorder.getInstance().setScaleWitdh(1920);
                VideoFileRecorder.getInstance().setScaleHeight(1080);
            } else {
                Bitmap bitmap = getTextureViewBmp();
                // Only frames with an exact 16:9 ratio and fewer pixels than 1280x720 (921600) are
                // upscaled. For example, 640x360 gives 230400 and is scaled, while 1280x720 itself
                // equals the limit and is left alone.
                if (bitmap != null && (bitmap.getWidth() * 9 == bitmap.getHeight() * 16) &&
                        (bitmap.getWidth() * bitmap.getHeight() < 921600)) {
                    VideoFileRecorder.getInstance().setScaleVideo(true);
                    VideoFileRecorder.getInstance().setScaleWitdh(1280);
                    VideoFileRecorder.getInstance().setScaleHeight(720);
                }
            }
            CameraPlayerView cameraPlayerView = this.playerView;
            if (cameraPlayerView != null) {
                cameraPlayerView.recordStart();
            }
        }

    }

    public final boolean isLiveHighResolution() {
        return isLiveMode() && isHighResolution();
    }

    public final void updatePlaybackControl(boolean isDeviceAvaliable) {
        // Any refresh clears the pause flag. While playing, the control is hidden. Otherwise it is
        // shown only if the toolbar is visible and the device is available.
        isPlaybackPause = false;
        if (isPlaying) {
            playBackControlView.setVisibility(GONE);

        } else if (toolbarView.getVisibility() == VISIBLE && isDeviceAvaliable) {
            showPlaybackControl();
        } else {
            hidePlayBackCtlView();
        }
    }

    public final boolean isValidChannel(int channel) {
        return channel != 0 && channel != 0;
    }

    public final void setBattery(boolean isCharging, int status, int power) {
        topInfoView.setBattery(isCharging, status, power);
    }

    /**
     * Captures channel, playback flag and bottom PTZ flag before the current player is stopped, so
     * the new view can resume the same state. With no player view, the channel is 0.
     */
    public final PlayerSwapState preparePlayerSwap(String caller) {
        int currentChannel = 0;
        if (playerView != null) {
            currentChannel = playerView.getPlayerMode();
            TGLog.i(TAG, "[player-view-swap] prepare reason=" + caller
                    + ", old=" + playerView.getClass().getSimpleName()
                    + ", playerMode=" + currentChannel
                    + ", playbackRunning=" + playbackRunning
                    + ", liveViewShow=" + bottomPtzEnabled);
            // Listeners are told before mediaPlayerSyncStop runs, while the old player is still
            // active.
            onBeforePlayerViewSwapStop(caller, currentChannel, playbackRunning, bottomPtzEnabled);
            playerView.mediaPlayerSyncStop();
        }
        // enabled carries playbackRunning and liveViewShow carries bottomPtzEnabled.
        return new PlayerSwapState(currentChannel, playbackRunning, bottomPtzEnabled);
    }
}
