package com.tg.app.view;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;
import com.welveto.custom.R;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.SolarBatteryView;
import com.zaldefen.view.TGFocusingView;
import com.ixdevex.icam.feat.device_feed.control.VoicePetItem;
import com.brirolin.base.toolkit.DimenUtil;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.helper.SimServiceActivationNotice;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnMulBtnListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.util.CropVideoCapability;
import com.tg.appcommon.android.AbImageUtil;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.DeviceBellBean;
import java.util.ArrayList;
import java.util.List;

public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {

    public Context mContext;

    public ConstraintLayout constraintContainer;
    public CameraPlayerView playerView;
    public CameraPlayerToolbarView toolbarView;
    public CameraPlayerPlayBackControlView playBackControlView;
    public TGFocusingView focusingView;

    public PopupWindow popupWindow;

    public PtzView.OnPtzControlTouchListener ptzTouchListener;
    public OnZoomViewListener zoomViewListener;
    public TGFocusingView.OnFocusTouchListener focusTouchListener;
    public ACCameraPlayerViewClickListener clickListener;

    public LinearLayout controlLayout;
    public RadioGroup lensesGroup;
    public TextView titleLabel;
    public CameraPlayerStatusView relStatusLayout;
    public OnCameraZoomListener cameraZoomListener;
    public CameraPlayerPtzView ptzView;
    public SolarBatteryView solarBatteryView;
    public CameraBatteryStatusView batteryStatusView;

    public View bottomBarView;

    public DeviceSettingsInfo mDeviceSettingsInfo;
    public List<DeviceBellBean> bellList;
    public boolean updateViewSizeEnabled = true;
    public ImageView actionImageView;
    public View petSoundView;
    public SimServicePayBanner simServicePayBanner;
    public View floatView;
    public View anchorView;

    public DeviceItem deviceItem;
    public DeviceFeature deviceFeature;
    public DeviceUIHelper deviceUIHelper;
    public Consumer<Long> longValueConsumer;
    public int cameraType;

    public boolean isPlaying = true;
    public String statusText = "";
    public boolean firstShow = true;

    public final OnMulBtnListener mulBtnListener = new OnMulBtnListener() {
        @Override
        public void onClick(View v) {
            // The click listener is looked up on each click, so it may be set or replaced after
            // this field is built.
            if (getClickListener(ACCameraPlayerView.this) != null) {
                getClickListener(ACCameraPlayerView.this).onShowBar();
            }
        }
    };

    public final List<VoicePetItem> voicePetItems = new ArrayList<>();
    public final Runnable pendingRunnable = null;

    /**
     * Binds every child listener. All the view fields used here must already be set, or a
     * NullPointerException follows.
     */
    public final void initListeners() {
        resetPlayerState();
        anchorView.setOnClickListener(v -> hidePtzControlLayout(v));
        actionImageView.setOnClickListener((v) -> this.togglePetList(v));
        //zoomview 变焦
        zoomViewListener = new OnZoomViewListener() {
            @Override
            public boolean onDoubleClick(int currentPlayer) {
                if (getZoomListener(ACCameraPlayerView.this) != null) {
                    return getZoomListener(ACCameraPlayerView.this).onDoubleClick(currentPlayer);
                }
                // With no outer listener, the double click is reported as handled.
                return true;
            }

            @Override
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            public void onScale(float scaleSize) {
                // The three-view layout shows no zoom label, but the scale is still forwarded
                // below.
                if (!(playerView instanceof CameraPlayerThreeVerticalView)) {
                    if (playerView instanceof CameraPlayerPiPVerticalView) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getTitleLabel(ACCameraPlayerView.this).getLayoutParams();
                        // -1 is ConstraintLayout's unset value. The label is therefore moved from
                        // bottom-anchored to top-anchored only once, and later scale events skip
                        // this layout change.
                        if (layoutParams.bottomToBottom != -1) {
                            layoutParams.bottomToBottom = -1;
                            layoutParams.topToTop = 0;
                            layoutParams.topMargin = DimenUtil.dp2px(mContext, 12.0F);
                            layoutParams.setMarginStart(DimenUtil.dp2px(mContext, 15.0F));
                            getTitleLabel(ACCameraPlayerView.this).setLayoutParams(layoutParams);
                        }
                    }
                    // %.1f uses the default locale, so 2.345 shows as "2.3X", or as "2,3X" where
                    // the locale uses a comma.
                    getTitleLabel(ACCameraPlayerView.this).setText(String.format("%.1f", scaleSize) + "X");
                    getTitleLabel(ACCameraPlayerView.this).setVisibility(VISIBLE);
                }
                if (getZoomListener(ACCameraPlayerView.this) != null) {
                    getZoomListener(ACCameraPlayerView.this).onScale(scaleSize);
                }
            }

            @Override
            public void onSingleClick(boolean isShowing) {
                if (getZoomListener(ACCameraPlayerView.this) != null) {
                    getZoomListener(ACCameraPlayerView.this).onSingleClick(isShowing);
                }
            }
        };

        controlLayout.setOnClickListener(this);
        relStatusLayout.setOnClickListener(this);
        lensesGroup.setOnCheckedChangeListener((group, checkedId) -> onLensesChecked(group, checkedId));

        toolbarView.setToolbarViewClickListener(new CameraPlayerToolbarView.CameraPlayerToolbarViewClickListener() {
            @Override
            public boolean isShow() {
                // The toolbar is hidden only for the four-view layout while its display mode is 0.
                return !(playerView instanceof CameraPlayerFourVerticalView) || ((CameraPlayerFourVerticalView) playerView).mPlayerDisplayMode != 0;
            }

            @Override
            public void onChangePlayerClick(View playerView) {
                dispatchViewState(ACCameraPlayerView.this, playerView, getCurrentPlayer());
            }

            @Override
            public void onMicphoneLandClick() {
                applyLensState(ACCameraPlayerView.this, 8, true);
                if (getClickListener(ACCameraPlayerView.this) != null) {
                    getClickListener(ACCameraPlayerView.this).onMicphoneLandClick();
                    getClickListener(ACCameraPlayerView.this).onShowBar();
                }
            }

            @Override
            public void onMuteOnClick() {
                if (getClickListener(ACCameraPlayerView.this) != null) {
                    getClickListener(ACCameraPlayerView.this).onMuteOnClick();
                }
            }

            @Override
            public void onPlayBackControlClick() {
                if (getClickListener(ACCameraPlayerView.this) != null) {
                    getClickListener(ACCameraPlayerView.this).onPlayBackControlClick();
                }
                applyLensState(ACCameraPlayerView.this, 8, true);
            }

            @Override
            public void onPtzControlClick() {
                if (getClickListener(ACCameraPlayerView.this) != null) {
                    getClickListener(ACCameraPlayerView.this).onPtzControlClick();
                    getClickListener(ACCameraPlayerView.this).onShowBar();
                }
                if (DeviceItemHelper.isVerticalDevice(getDeviceItem(ACCameraPlayerView.this))) {
                    getRootContainer(ACCameraPlayerView.this).setVisibility(View.VISIBLE);
                    toolbarView.changePtzColor(true);
                }
                applyLensState(ACCameraPlayerView.this, 8, true);
            }

            @Override
            public void onResolutionChanged(View v) {
                resolutionChanged();
            }

            @Override
            public void onScreenCapClick() {
                screenCapClick();
            }

            @Override
            public void onScreenFullClick() {
                if (getClickListener(ACCameraPlayerView.this) != null) {
                    getClickListener(ACCameraPlayerView.this).onScreenFullClick();
                    // Speed controls reappear only if a click listener exists and no PTZ touch is
                    // in progress.
                    if (!checkPtzTouching(ACCameraPlayerView.this)) {
                        toolbarView.setSpeedVisibility(true);
                    }
                }
                // Vertical devices skip the local full-screen switch.
                if (!DeviceItemHelper.isVerticalDevice(getDeviceItem(ACCameraPlayerView.this))) {
                    screenFullPlay();
                }
            }

            @Override
            public void onScreenShotResult() {
                screenShotResult();
            }

            @Override
            public void onSpeedClick(View v) {
                // While the lenses container is visible, speed selection is blocked with a toast
                // and no speed list is sent.
                if (getLensesContainer(ACCameraPlayerView.this).getVisibility() == View.VISIBLE) {
                    MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
                    return;
                }
                List<String> speedRanges = getSpeed();
                if (getClickListener(ACCameraPlayerView.this) != null) {
                    getClickListener(ACCameraPlayerView.this).onShowSpeed(speedRanges);
                    getClickListener(ACCameraPlayerView.this).onShowBar();
                }
            }
        });
        bottomBarView.setOnClickListener(this::onBottomBarClick);

        playBackControlView.setClickListener(this::showPlaybackControl2);
    }

    public final boolean isRecordModeActive() {
        if (!isRecordingSupported()) {
            return false;
        }
        int recordFun = DeviceFeatureHelper.getRecordFun(deviceFeature);
        // recordFun 2 forces true and 1 forces false. Any other value falls back to the settings,
        // which need total above zero, recordType 2 and media present.
        if (recordFun == 2) {
            return true;
        }
        if (recordFun == 1) {
            return false;
        }
        DeviceSettingsInfo settingsInfo = mDeviceSettingsInfo;
        return settingsInfo != null && settingsInfo.total > 0 && settingsInfo.recordType == 2
                && !DeviceFeatureHelper.isNoMedia(deviceFeature);
    }

    public final boolean isControlLayoutShownOrRecording() {
        if (controlLayout != null && controlLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return playerView != null && playerView.isRecording;
    }

    public final boolean isBottomPtzHandled() {
        return clickListener != null && clickListener.canHandlePtzInBottom();
    }

    public final boolean isSimStateNormal() {
        return cameraType == 0;
    }

    public final void updateSimActivationNotice() {
        View container = findViewById(com.tg.app.R.id.sim_activation_notice);
        if (container == null) {
            return;
        }
        // The notice shows only for cameraType 0 and when the notice helper agrees for this
        // device.
        boolean show = isSimStateNormal() && SimServiceActivationNotice.shouldShow(deviceItem);
        int visibility = show ? VISIBLE : GONE;
        container.setVisibility(visibility);
        // The same listener goes on the container and on both inner views, so a tap anywhere on
        // the notice navigates.
        View.OnClickListener listener = ACCameraPlayerView.this::onNavClick;
        container.setOnClickListener(listener);
        container.findViewById(com.tg.app.R.id.sim_activation_notice_content).setOnClickListener(listener);
        container.findViewById(com.tg.app.R.id.sim_activation_notice_scroll).setOnClickListener(listener);
        // The notice is raised only when visible, so it draws above sibling views.
        if (show) {
            container.bringToFront();
        }
    }

    public final void applyPtzControlVisibility(int mode) {
        if (clickListener == null) {
            return;
        }
        clickListener.onAdjustHeight(false);
        // Mode 1 shows the PTZ control view and any other value hides it; the height is adjusted
        // first.
        clickListener.setPtzControlViewVisible(mode == 1);
    }

    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    // Replaces the current player view with the given one and applies the swap state to it.
    public final void swapPlayerView(CameraPlayerView newPlayerView, @Nullable ViewGroup.LayoutParams params, SwapState swapState, String reason) {
        // Swapping in the same instance would remove it and add it back; returning early leaves it
        // attached as it is.
        if (playerView == newPlayerView) {
            return;
        }
        // The old view is detached from its parent before the new one is added, so only one player
        // sits in the container.
        if (playerView != null) {
            ViewParent parent = playerView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(playerView);
            }
        }
        playerView = newPlayerView;
        playerView.setAnchorView(constraintContainer);
        playerView.setOnMulBtnListener(mulBtnListener);
        if (params == null) {
            // A 0x0 size with all four edges tied to the parent makes ConstraintLayout stretch the
            // player to fill the container.
            params = new ConstraintLayout.LayoutParams(0, 0);
            ((ConstraintLayout.LayoutParams) params).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) params).rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) params).leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) params).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        // Index 0 puts the player first in the container's drawing order. Overlays added as
        // siblings therefore stay above it.
        constraintContainer.addView(playerView, 0, params);
        if (floatView != null) {
            playerView.setFloatView(floatView);
        }
        // deviceItem must be non-null here, because its device_type sets up media sync. The
        // playback, live-view and mode flags are applied only after the view is attached.
        playerView.initMediaSync(DeviceTypeHelper.isLockBell(deviceItem.device_type));
        playerView.setPlaybackRunning(swapState.enabled);
        playerView.setLiveViewShow(swapState.liveViewShow);
        playerView.setPlayerMode(swapState.channel);
        updateMediaType();
        TGLog.i("ACCameraPlayerView", "[player-view-swap] applied reason=" + reason
                + ", new=" + playerView.getClass().getSimpleName()
                + ", playerMode=" + swapState.channel
                + ", playbackRunning=" + swapState.enabled
                + ", liveViewShow=" + swapState.liveViewShow);
    }

    /**
     * Snapshot applied to a newly swapped player: channel becomes the player mode, enabled the
     * playback-running flag, and liveViewShow the live-view flag.
     */
    public static final class SwapState {
        public final int channel;
        public final boolean enabled;
        public final boolean liveViewShow;

        public SwapState(int channel, boolean enabled, boolean liveViewShow) {
            this.channel = channel;
            this.enabled = enabled;
            this.liveViewShow = liveViewShow;
        }
    }

    public final void restartPreviewAfterSwap(SwapState swapState, String reason) {
        // Live preview restarts only for channel 0 with playback not running. Any other swap state
        // leaves the preview alone.
        if (swapState.channel == 0 && !swapState.enabled) {
            TGLog.i("ACCameraPlayerView", "[player-view-swap] restart live preview after swap, reason=" + reason);
            mediaSyncStart();
        }
    }

    @Nullable
    public final DeviceItem resolveDeviceItem() {
        // Falls back to the hosting Activity's "ext_device_info" extra and caches it. The result
        // is still null when the context is not an Activity or the extra is absent.
        if (deviceItem != null) {
            return deviceItem;
        }
        if (mContext instanceof Activity) {
            DeviceItem extraItem = (DeviceItem) ((Activity) mContext).getIntent()
                    .getParcelableExtra("ext_device_info");
            if (extraItem != null) {
                deviceItem = extraItem;
            }
        }
        return deviceItem;
    }

    public final boolean useHdFullSize() {
        return isMultiViewLayout() || isCloudResolutionDevice() || isSwapScreenActive();
    }

    public final void saveBitmapsToGallery() {
        // playerView must be non-null. A null or empty list saves nothing.
        List<Bitmap> bitmapList = playerView.getAllChannelBitmaps();
        if (bitmapList == null || bitmapList.isEmpty()) {
            TGLog.d("ACCameraPlayerView", "saveBmp2Gallery: no bitmaps to save");
            return;
        }

        TGLog.d("ACCameraPlayerView", "saveBmp2Gallery: saving " + bitmapList.size() + " channel bitmaps");

        int[] fullSize;
        // Any of the multi-view, cloud-resolution or swap-screen states selects the HD size;
        // otherwise the SD size is used.
        if (useHdFullSize()) {
            fullSize = getHDFullSize();
        } else {
            fullSize = getSDFullSize();
        }

        Bitmap thumbnail = null;

        for (int i = 0; i < bitmapList.size(); i++) {
            Bitmap bmpOld = bitmapList.get(i);
            if (bmpOld != null) {
                if (thumbnail == null) {
                    thumbnail = bmpOld;
                }

                Bitmap bmp;
                // Only the first bitmap is split into crops, and only when mimicTerocular equals
                // the current player. Each crop is scaled and saved as its own file.
                if (deviceFeature != null && deviceFeature.mimicTerocular == playerView.getCurrentPlayer() && i == 0) {
                    List<Bitmap> cropBitmaps = CropVideoCapability.getCropBitmaps(bmpOld);
                    for (Bitmap cropBitmap : cropBitmaps) {
                        bmp = cropBitmap;
                        if (fullSize != null && fullSize.length >= 2) {
                            bmp = AbImageUtil.getScaleBitmap(bmp, fullSize[0], fullSize[1], false);
                        } else {
                            int w = bmp.getWidth();
                            int h = bmp.getHeight();
                            // Integer cross-multiplication tests for exactly 16:9 without a float
                            // ratio. Only 16:9 frames with fewer pixels than 1280x720 are
                            // upscaled. Example: 640x360 gives 5760 == 5760 and 230400 < 921600,
                            // so it becomes 1280x720. Frames of 1920x1080 and 800x600 are saved as
                            // they are.
                            if (w * 9 == h * 16 && w * h < (1280 * 720)) {
                                bmp = AbImageUtil.getScaleBitmap(bmp, 1280, 720, false);
                            }
                        }
                        final int result = ImageUtils.saveFile(mContext, bmp);
                        TGLog.d("ACCameraPlayerView", "saveBmp2Gallery: saved cropped bitmap with result " + result);
                        // thumbnail holds the first non-null bitmap. Clearing it after the first
                        // crop means only that crop shows a thumbnail, not every crop.
                        if (thumbnail == bmpOld) {
                            showThumbnail(bmp, result);
                            thumbnail = null;
                        }
                    }
                } else {
                    bmp = bmpOld;
                    if (fullSize != null && fullSize.length >= 2) {
                        bmp = AbImageUtil.getScaleBitmap(bmp, fullSize[0], fullSize[1], false);
                    } else {
                        int w = bmp.getWidth();
                        int h = bmp.getHeight();
                        // The same 16:9 upscale rule as the cropped branch applies here. It is
                        // used only when there is no full size with at least two entries.
                        if (w * 9 == h * 16 && w * h < (1280 * 720)) {
                            bmp = AbImageUtil.getScaleBitmap(bmp, 1280, 720, false);
                        }
                    }
                    final int result = ImageUtils.saveFile(mContext, bmp);
                    TGLog.d("ACCameraPlayerView", "saveBmp2Gallery: saved channel " + (i + 1) + " with result " + result);

                    // In this branch the thumbnail is tied to index 0, so later channels are saved
                    // without one.
                    if (i == 0) {
                        showThumbnail(bmp, result);
                    }
                }
            }
        }
    }

    public final void decideToolbarAction(String reason) {
        // When the bottom area handles PTZ, feed devices get feed controls and other devices have
        // PTZ hidden. Otherwise the toolbar offers PTZ.
        boolean hide = isBottomPtzHandled();
        TGLog.i("PTZ_ENTRY", "toolbarDecision, source=" + reason
                + ", action=" + (hide ? "HIDE_BOTTOM_HANDLES" : "SHOW_TOOLBAR")
                + ", bottomHandlesPtz=" + hide
                + ", " + getDebugState());
        if (hide) {
            if (DeviceItemHelper.isFeedDevice(deviceItem)) {
                showFeedControls();
            } else {
                hidePtz();
            }
        } else {
            toolbarView.supportPTZ();
        }
    }

    public final void initFocusTouchListener() {
        // Each event is forwarded to the listener current at that moment, and dropped when none is
        // set.
        this.focusingView.setFocusTouchListener(new TGFocusingView.OnFocusTouchListener() {
            @Override
            public void onLongCmd(int cmdCode) {
                if (getFocusTouchListener(ACCameraPlayerView.this) != null) {
                    getFocusTouchListener(ACCameraPlayerView.this).onLongCmd(cmdCode);
                }
            }

            @Override
            public void onShortCmd(int cmdCode) {
                if (getFocusTouchListener(ACCameraPlayerView.this) != null) {
                    getFocusTouchListener(ACCameraPlayerView.this).onShortCmd(cmdCode);
                }
            }

            @Override
            public void onStopCmd() {
                if (getFocusTouchListener(ACCameraPlayerView.this) != null) {
                    getFocusTouchListener(ACCameraPlayerView.this).onStopCmd();
                }
            }

            @Override
            public void onTouch(boolean isValidTouch, boolean isLocked) {
                if (getFocusTouchListener(ACCameraPlayerView.this) != null) {
                    getFocusTouchListener(ACCameraPlayerView.this).onTouch(isValidTouch, isLocked);
                }
            }
        });
    }
}
