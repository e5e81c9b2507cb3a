package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.SolarBatteryView;
import com.zaldefen.view.TGFocusingView;
import com.ixdevex.icam.feat.device_feed.control.VoicePetItem;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.activity.device.settings.config.DeviceConfigManager;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnMulBtnListener;
import com.tg.app.listener.OnPlayerForeSightListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.AbImageUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.http.entity.DeviceModelBean;
import com.tg.data.media.OnMediaFormatChangedListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnScreencapListener;
import com.tg.data.media.VideoDecoder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {

    public static final int MAGE_1080P_H = 1080;

    public static final int MAGE_1080P_W = 1920;

    public static final String TAG = "ACCameraPlayerView";

    public static final String PTZ_ENTRY = "PTZ_ENTRY";

    public CameraPlayerView playerView;

    public CameraPlayerStatusView relStatusLayout;

    public CameraPlayerToolbarView toolbarView;

    public CameraBatteryStatusView batteryStatusView;

    public SolarBatteryView solarBatteryView;

    public PlayerTopInfoView topInfoView;

    public SimServicePayBanner simServicePayBanner;

    public RadioGroup lensesGroup;

    public RadioButton defaultRadioButton, alternateRadioButton;

    protected LinearLayout permissionDescLayout;

    public boolean isMuteOn;

    public int lensType;

    public LinearLayout layProtocol;

    public TextView livePlayerStatusText;

    public TextView titleLabel;

    public ImageView iconView;

    public TextView zoomTextView;

    public TextView headerTextView;

    public PtzControlView ptzControlView;

    public TextView bottomInfoView;

    public String signalLevelText = "";

    public String bitrateText = "";

    public boolean isSwapScreen = false;

    public ConstraintLayout constraintContainer;

    public int cameraType;

    public Context mContext;

    public DeviceModelBean deviceModel;

    public List<DeviceBellBean> bellList;

    public TGFocusingView.OnFocusTouchListener focusTouchListener;

    public OnCameraZoomListener cameraZoomListener;

    public View bottomBarView;

    public View anchorView;

    public View overlayView;

    public View placeholderView;

    public boolean mResetPlayer = false;

    public TextView statusText, speedText;

    public boolean isResolutionHide = false;

    public ZoomView zoomView;

    public TGFocusingView focusingView;

    public CameraPlayerPlayBackControlView playbackControlView;

    public ImageView actionImageView;

    public PopupWindow popupWindow;

    public DeviceUIHelper deviceUIHelper;

    public boolean toggleState;

    public Consumer<Long> timestampConsumer;

    public Consumer<Long> progressConsumer;

    public float scaleFactor;

    public float scaleValue;

    public boolean updateViewSizeEnabled = true;


    public DeviceFeature deviceFeature;

    public int currentResolution;

    public RecyclerView recyclerView;
    public CameraPlayerPtzView ptzView;
    public PtzView.OnPtzControlTouchListener ptzTouchListener;

    public float touchOffset;

    public float zoomFactor2;

    public OnZoomViewListener singleClickListener;
    public OnMediaPlayListener mediaPlayListener;
    public OnScreencapListener screencapListener;
    public CameraPlayerView.CameraPlayerStatusListener playerStatusListener;
    public OnMediaFormatChangedListener formatChangedListener;
    public OnZoomViewListener zoomViewListener;
    public OnPlayerForeSightListener foreSightListener;
    public boolean bottomPtzEnabled = true;

    /**
     * Stretches to exactly w x h without keeping the aspect ratio. For example, 1920x1080 to
     * 960x540 scales both axes by 0.5. RGB_565 drops any alpha channel. w and h must be positive
     * or createBitmap throws.
     */
    public static Bitmap getBitmap(Bitmap bitmap, int w, int h) {
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();

        Matrix matrix = new Matrix();

        float scaleW = (float) w * 1.0f/ (float) bmpW;

        float scaleH = (float) h * 1.0f/ (float) bmpH;

        matrix.postScale(scaleW, scaleH, 0, 0);

        Bitmap _b = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(_b);

        canvas.drawBitmap(bitmap, matrix, new Paint());

        return _b;
    }

    public int playerIndex = 0;

    public CameraPlayerPlayBackControlView.OnControlClickListener controlClickListener;

    public boolean isPlaybackPause = false;

    public boolean isPlaying = true;

    public boolean playbackRunning = false;

    public TextView petLabel;

    public View petSoundView;

    public LinearLayout controlLayout;

    public ACCameraPlayerViewClickListener clickListener;


    public final OnMulBtnListener mulBtnListener = new OnMulBtnListener() {
        @Override
        public void onClick(View view) {
            // Ignored until a click listener is set.
            if (clickListener != null) {
                clickListener.onShowBar();
            }
        }
    };

    public final List<VoicePetItem> voicePetItems = new ArrayList<>();

    boolean canClickVoiceLayout = true;

    public DeviceItem deviceItem;

    public DeviceSettingsInfo mDeviceSettingsInfo;

    public ACCameraPlayerView(Context context ) {
        // No attribute set is passed, so XML attributes are not applied through this constructor.
        super(context, null);
    }

    public final Runnable hideRunnable = null;

    public final String[] screenCapPermissions = new String[]{};

    /**
     * 模拟数字变焦
     *
     * @param scale 数字变焦倍率
     */
    public void analogZoom(float scale,int time, boolean isDigital, int index,String tag) {
        if (playerView == null || deviceFeature == null) return;
        DeviceFeature.ZoomFeature zoomFeature = deviceFeature.getZoomFeature(index);
        if (zoomFeature != null) {
            boolean  isNear = defaultRadioButton.isChecked();
            // startF maps a ZoomView scale onto the analog range. For example, startFactor 3 and
            // analogMultiple 2 give startF 1.0.
            float startF = (zoomFeature.startFactor-1) / zoomFeature.analogMultiple;
            // Bails out when analogMultiple is 0, so no zoom is applied for such a feature.
            if(zoomFeature.analogMultiple ==0){
                TGLog.d("ZoomView","startF = " + startF + ", zoomFeature.analogMultiple = " + zoomFeature.analogMultiple);
                return;
            }
            TGLog.d("ZoomView","startF = " + startF + ", zoomFeature.isAnalogZoom(scale) = " + zoomFeature.isAnalogZoom(scale) + ", zoomFeature.isSingleZoom() =" + zoomFeature.isSingleZoom());
            // Scales at or past zoomDivider are treated as belonging to the far lens.
            boolean isOverDivider = scale >= zoomFeature.zoomDivider;
            float analogScale = 0;
            boolean isAnalogAnimation = false;
            // Scales that isAnalogZoom rejects return without touching the player.
            if (zoomFeature.isAnalogZoom(scale)) {
                if (zoomFeature.isSingleZoom()) {
                    // With startF 1.0, scale 1.5 gives 1.5 * 1.0 + 1 = 2.5.
                    analogScale = scale * startF + 1;
                    BigDecimal analogScaler = new BigDecimal(analogScale);
                    // BigDecimal(float) keeps the float's exact binary value, so HALF_UP to one
                    // decimal can round a value stored just under .x5 downward.
                    analogScale = analogScaler.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    isAnalogAnimation = true;
                } else {
                    TGLog.d("ZoomView","isClick = " + isDigital + ",scale =" + scale + ".isOverDivider =" + isOverDivider+ ", zoomFeature.isAnalogZoom(scale) = " + zoomFeature.isAnalogZoom(scale) + ", zoomFeature.isSingleZoom() =" + zoomFeature.isSingleZoom());
                    // A double-click resets to 1x. Clearing isNear also skips the over-zoom
                    // transition below.
                    if (isDigital) {  //双击时判断动画
                        analogScale = 1;
                        isNear = false;
                    } else {
                        analogScale = scale * startF + 1;
                        if (isOverDivider) {
                            // Past the divider the scale is taken from maxFactor and divided by
                            // startFactor. For example, scale 2, maxFactor 6 and startFactor 3
                            // give 12.0 / 3 = 4.0, which is rounded again below.
                            analogScale = scale * zoomFeature.maxFactor;
                            BigDecimal analogDefault = new BigDecimal(analogScale);
                            analogDefault = analogDefault.setScale(1, BigDecimal.ROUND_HALF_UP);
                            analogScale = analogDefault.floatValue();
                            analogScale = analogScale / zoomFeature.startFactor;
                            TGLog.d("ACCameraPlayerView","analogZoom 1 : " + analogScale);
                        } else {
                            // Below the divider the near flag is inverted, so the over-zoom runs
                            // only when the far lens was selected.
                            isNear = !isNear;
                        }
                        BigDecimal analogScaler = new BigDecimal(analogScale);
                        analogScale = analogScaler.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        isAnalogAnimation = true;
                    }
                    TGLog.d("ZoomView","isNear = " + isDigital + ",isNear =" + isNear + ".isOverDivider =" + isOverDivider+ ", zoomFeature.isAnalogZoom(scale) = " + zoomFeature.isAnalogZoom(analogScale) + ", zoomFeature.isSingleZoom() =" + zoomFeature.isSingleZoom());
                    if (isNear) {
                        // The transition runs between 1 and the analog scale at the divider. For
                        // example, divider 2 with startF 1.0 gives 3.0. Past the divider the
                        // direction reverses to 3.0 -> 1.
                        float overScaleEnd = zoomFeature.zoomDivider * startF + 1;
                        BigDecimal overEnd = new BigDecimal(overScaleEnd);
                        overScaleEnd = overEnd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        float overScaleStart = 1;
                        if (isOverDivider) {
                            overScaleStart = overScaleEnd;
                            overScaleEnd = 1;
                        }
                        TGLog.d("ACCameraPlayerView","analogZoom " + analogScale + " overScaleStart: " + overScaleStart + " overScaleEnd: " + overScaleEnd);
                        playerView.analogOverZoom(overScaleStart, overScaleEnd, time, index);
                    }
                }
            } else return;
            TGLog.d("ZoomView","analogZoom " + analogScale + " animation: " + JSON.toJSONString(isAnalogAnimation) + " index: " + index + ", duration = " + time);
            // Runs for the single-zoom case and every multi-zoom branch, after any over-zoom has
            // been started.
            playerView.analogZoom(analogScale, isAnalogAnimation, time, index,tag);
        } else {
            return;
        }
    }

    public void audioReset() {
        if (null != playerView) {
            playerView.audioReset();
        }
    }

    public void audioSyncPts(long pts) {
        if (null != playerView) {
            playerView.setVideoSyncPts(pts);
        }
    }

    public void changeBgView(int playHeight) {
        TGLog.i(TAG, "changeBgView: playHeightImpl =" + playHeight + ",DeviceItemHelper.isVerticalDevice(mDevice) =" + DeviceItemHelper.isVerticalDevice(deviceItem) + ",ratio = " + DeviceItemHelper.getDeviceAspectRatio(deviceItem) + ",DeviceItemHelper.hasRatio(mDevice) =" + DeviceItemHelper.hasRatio(deviceItem));
        if (playerView != null && playerView.bgView != null) {
            ViewGroup.LayoutParams params = playerView.bgView.getLayoutParams();
            int playWidth;
            if (DeviceItemHelper.isVerticalDevice(deviceItem) && DeviceItemHelper.hasRatio(deviceItem)) {
                playWidth = (int) (playHeight * DeviceItemHelper.getDeviceAspectRatio(deviceItem));
            } else {
                // Ratio 0.5625 (9:16) is used unless the device is vertical and reports its own
                // ratio. For example, playHeight 1920 gives width 1080.
                playWidth = (int) (playHeight * 0.5625);
            }
            TGLog.i(TAG, "changeBgView: playHeightImpl =" + playHeight + ",width =" + playWidth + ",params.height = " + params.height);
            // Layout params are reassigned only on an actual change, which avoids a relayout on
            // every call.
            if (params.width != playWidth || params.height != playHeight) {
                params.width = playWidth;
                params.height = playHeight;
                playerView.bgView.setLayoutParams(params);
            }
            TGLog.i(TAG, "changeBgView: width = " + playWidth);
        }
    }

    /**
     * 改变播放方式
     */
    public void changePlayType(int type){
        playerView.changePlayType(type);
    }

    /** 改变是否支持拖动放大
     */
    public void changeTextureViewScaleEnable(){
        if (deviceFeature == null) {
            return;
        }

        // The three-view layout sets its own drag and zoom rules. Other layouts allow scaling
        // unless orientation is locked and the device supports zoom.
        if (playerView instanceof CameraPlayerThreeVerticalView) {
            ((CameraPlayerThreeVerticalView) playerView).setTextureViewDragAndZoom();
        } else {
            playerView.textureView.setScaleEnable(!isOrientationLocked() || !deviceFeature.supportZoom);
        }
    }

    private boolean getIsOpenForeSight() {
        // Without a device item the fore-sight setting defaults to on.
        if (deviceItem == null) {
            return true;
        }
        return DeviceConfigManager.getConfigForeSightById(String.valueOf(deviceItem.uuid));
    }



    public CameraPlayerThreeVerticalView createPlayerThreeVerticalView() {
        return new CameraPlayerThreeVerticalView(mContext);
    }

    public CameraPlayerFourVerticalView createPlayerFourVerticalView() {
        return new CameraPlayerFourVerticalView(mContext);
    }

    public CameraPlayerPiPVerticalView createVerticalView() {
        TGLog.d(TAG, "new CameraPlayerPiPVerticalView isSwapScreen2:" + isSwapScreen);
        // isSwapScreen is read only at creation, so later changes affect only views created
        // afterwards.
        return isSwapScreen ? new CameraPlayerPiPSwapVerticalView(mContext) : new CameraPlayerPiPVerticalView(mContext);
    }

    public CameraPlayerSingleView createPlayerSingleViewVerticalView() {
        return new CameraPlayerSingleView(mContext);
    }

    public Bitmap fullBitmap(Bitmap screenBmp) {
        int[] hdSize = getHDFullSize();

        // Without a known HD size the bitmap is returned unscaled.
        if (hdSize != null && hdSize.length >= 2) {
            int fullWidth = hdSize[0];
            int fullHeight = hdSize[1];
            screenBmp = AbImageUtil.getScaleBitmap(screenBmp, fullWidth, fullHeight, false);
            return screenBmp;
        }

        return screenBmp;
    }

    /**
     * The size reported by the feature wins. Otherwise the device item's tag is used. null means
     * neither gave at least a width and a height.
     */
    public int[] getSDFullSize() {
        if (deviceFeature != null) {
            int[] sdSize = deviceFeature.getSDFullSize();
            if (sdSize != null && sdSize.length >= 2) {
                return sdSize;
            }
        }

        if (deviceItem != null) {
            int[] sdSize = DeviceFeature.getFullSize(deviceItem.sdFullTag);
            if (sdSize != null && sdSize.length >= 2) {
                return sdSize;
            }
        }

        return null;
    }

    public int[] getHDFullSize() {
        if (deviceFeature != null) {
            int[] hdSize = deviceFeature.getHDFullSize();
            if (hdSize != null && hdSize.length >= 2) {
                return hdSize;
            }
        }

        if (deviceItem != null) {
            int[] hdSize = DeviceFeature.getFullSize(deviceItem.hdFullTag);
            if (hdSize != null && hdSize.length >= 2) {
                return hdSize;
            }
        }

        return null;
    }

    public int getPlayerMode() {
        return playerView.getPlayerMode();
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getPlayerDisplayMode() {
        // Returns -1 for layouts that have no display mode.
        if (playerView instanceof CameraPlayerFourVerticalView) {
            return ((CameraPlayerFourVerticalView) playerView).mPlayerDisplayMode;
        }
        if (playerView instanceof CameraPlayerThreeVerticalView) {
            return ((CameraPlayerThreeVerticalView) playerView).mPlayerDisplayMode;
        }
        return -1;
    }

    private List<String> getResolution() {
        String[] sourceResolutions = getResources().getStringArray(R.array.camera_live_resolution);
        List<String> resolutions = Arrays.asList(sourceResolutions);
        // Arrays.asList is backed by sourceResolutions, so reversing the list also reverses the
        // array. The [0] and [1] reads below therefore see the reversed order.
        Collections.reverse(resolutions);
        String curHd = sourceResolutions[0];
        // Resolution value 5 selects the second entry of the reversed array.
        if (currentResolution == 5) {
            curHd = sourceResolutions[1];
        }
        // When the feature lists its supported resolutions, both the list and the current label
        // come from QualityUIHelper instead.
        if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
            resolutions = QualityUIHelper.getQualitys(deviceFeature);
            curHd = QualityUIHelper.getQualityType(deviceFeature, currentResolution);
        }
        // The first element is the current label, followed by all choices. Callers read index 0 as
        // the current one.
        List<String> tempList = new ArrayList<>();
        tempList.add(curHd);
        tempList.addAll(resolutions);
        return tempList;
    }


    public VideoDecoder getMediaSync() {
        if (null != playerView) {
            return playerView.getMediaSync();
        }
        return null;
    }

    private String getUuid() {
        // Falls back to the settings info's uuid, and returns "" when both sources are missing.
        String uuid = (deviceItem == null) ? "" : deviceItem.uuid;
        if (StringUtils.isEmpty(uuid)) {
            if (mDeviceSettingsInfo == null) {
                return "";
            }
            uuid = mDeviceSettingsInfo.uuid;
        }
        return uuid;
    }

    public CameraPlayerView getPlayerView() {
        return playerView;
    }

    public int getCurrentResolution() {
        return currentResolution;
    }

    public String getCurrentResolutionName() {
        String currentResolution = "";
        List<String> resolution = getResolution();
        // Returns "" when the list is empty.
        if (resolution != null && !resolution.isEmpty()) currentResolution = resolution.get(0);
        return currentResolution;
    }

    public int getCurrentPlayer() {
        if (playerView  == null) {
            return 0;
        }
        // 0 is also returned when no player view exists yet.
        return playerView.currentPlayer;
    }

    public int getAlignWidth() {
        VideoDecoder mediaSync = getMediaSync();
        int width = 0;
        if (mediaSync != null) {
            width = mediaSync.getAlignWidth();
        }
        return width;
    }

    public int getAlignHight() {
        VideoDecoder mediaSync = getMediaSync();
        int height = 0;
        if (mediaSync != null) {
            height = mediaSync.getAlignHight();
        }
        return height;
    }

    public int getCurPlayerHeight() {
        if (playerView != null) {
            return playerView.getCurPlayerHeight();
        }
        return 0;
    }


    public int getLoadingVisibility() {
        return relStatusLayout.getLoadingVisibility();
    }

    public int getPlayerStatus() {
        return relStatusLayout.getPlayerStatus();
    }

    public int getIndex() {
        return QualityUIHelper.getIndex(deviceFeature, currentResolution);
    }

    /**
     * 获取倍速数组
     */
    public List<String> getSpeed() {
        String speedD = toolbarView.getSpeedDescription();
        String[] speeds = getResources().getStringArray(R.array.playback_speeds);

        // Camera type 1 keeps only the first three speeds.
        if (cameraType == 1) {
            //不支持 8 倍速
            speeds = Arrays.copyOf(speeds, 3);
        }

        switch (speedD) {
            case "2":
                speedD = speeds[1];
                break;
            case "4":
                speedD = speeds[2];
                break;
            // When 8x was cut off, speedD stays the raw "8" string rather than a resource label.
            case "8":
                if (speeds.length > 3) {
                    speedD = speeds[3];
                }
                break;
            // Any unrecognised description maps to the first speed.
            default:
                speedD = speeds[0];
                break;
        }

        // As in getResolution, the current value is first, followed by all options.
        List<String> tempList = new ArrayList<>();
        tempList.add(speedD);
        tempList.addAll(Arrays.asList(speeds));
        return tempList;
    }

    private void setLensesType(float type) {
        lensType = (int) type;
        if (deviceFeature != null && deviceFeature.support2Lenses) {
            // Digital zoom above the divider forces lens 1, whatever type was passed in.
            if (isDigitalZoomAboveDivider()) {
                lensType = 1;
            }
            // currentPlayer is written only for single-channel devices.
            if (!deviceFeature.supportMultiChannels) {
                deviceFeature.currentPlayer = lensType;
            }
            TGLog.d("type = " + lensType + ", supportZoom = " + deviceFeature.supportZoom);
            // With zoom support the far/near decision comes from zoomView rather than from the raw
            // lens index.
            if (deviceFeature.supportZoom) {
                if (zoomView.isFar(lensType)) {
                    alternateRadioButton.setChecked(true);
                    showPtzControl(1);
                } else {
                    defaultRadioButton.setChecked(true);
                    showPtzControl(0);
                }
            } else {
                if (lensType == 0) {
                    defaultRadioButton.setChecked(true);
                    showPtzControl(0);
                } else {
                    alternateRadioButton.setChecked(true);
                    showPtzControl(1);
                }
            }
        }
    }

    private void setLensesView(int visibility) {
        if (visibility == View.VISIBLE) {
            // setListener(null) replaces the hide listener on the shared animator, so an
            // interrupted hide cannot set GONE after the group is shown again.
            ViewPropertyAnimator animator = lensesGroup.animate().translationX(0).setDuration(240).setListener(null);
            animator.start();
            lensesGroup.setVisibility(VISIBLE);
        } else {
            int translationX = DimenUtil.dp2px(mContext,40);
            // Slides left by the group's width plus 40dp, and hides it only once the slide ends.
            ViewPropertyAnimator animator = lensesGroup.animate().translationX(-lensesGroup.getWidth() - translationX).setDuration(240).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    lensesGroup.setVisibility(GONE);
                }
            });
            animator.start();
        }
    }

    private void setFourPlayerViewListener(CameraPlayerFourVerticalView playerView) {
        playerView.setOnPortraitModeChangedListener(mode -> applyPtzControlVisibility(mode));
    }

    private void setThreePlayerViewListener(CameraPlayerThreeVerticalView playerView) {
        playerView.setOnPortraitModeSwitchRequestListener(onNext -> handlePortraitSwitchRequest(onNext));
        playerView.setOnPortraitModeChangedListener(mode -> handlePortraitMode(mode));
    }

}
