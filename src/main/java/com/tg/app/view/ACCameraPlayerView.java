/*
 * A camera player widget that inflates one layout holding a toolbar, a status overlay, a zoom bar,
 * a focus control, a lens switch, a PTZ panel, a pet-sound strip and playback controls, and hosts
 * one replaceable CameraPlayerView child that decodes and draws the picture. Frames, zoom
 * positions, resolution choices and listeners pass through this class to that child, and UI events
 * go out through ACCameraPlayerViewClickListener. The child type follows the device's channel
 * support: addPlayerView picks it from the DeviceItem, and setDeviceFeature picks it again through
 * preparePlayerSwap, swapPlayerView and restartPreviewAfterSwap, which stop, replace and restart
 * the child in that order. Most methods branch on cameraType, playbackRunning and the attached
 * DeviceFeature. Listeners are kept in fields and pushed to the child by bindPlayerListeners each
 * time one is set.
 */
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
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.ViewParent;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.data.http.entity.VoiceClick;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.helper.AppHelper;
import com.tg.app.helper.CameraBottomSheetDialogHelper;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.SimServiceActivationNotice;
import com.tg.app.sdk.DeviceMediaPlayer;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.data.http.entity.AVFrames;
import androidx.annotation.Nullable;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.data.http.entity.WatchTime;
import io.objectbox.Box;
import android.widget.AdapterView;
import com.brirolin.base.toolkit.AppUtil;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.util.AppUtils;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.http.entity.VoiceClickKt;
import com.tg.data.http.entity.VoiceClickSource;
import org.greenrobot.eventbus.EventBus;
import com.brirolin.feature.device.query.DevicePermissionManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ListView;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ixdevex.icam.feat.device_feed.control.VoicePetHorizonAdapter;
import com.tg.app.adapter.PlaybackSpeedAdapter;
import com.tg.app.helper.DeviceModelHelper;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.media.VideoFileRecorder;
import kotlin.Unit;
import com.tg.app.util.CropVideoCapability;
import com.tg.appcommon.android.ImageUtils;
import com.tg.data.helper.DeviceTypeHelper;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Built from code or XML. Every constructor ends in initView(Context), and nearly every view field
 * is looked up there, so no other method may run before it returns. Field initializers such as
 * mulBtnListener and voicePetItems run before the constructor body, so they already exist while
 * setup runs.
 */
public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {

    /**
     * Height of a 1080p frame in pixels. startRecord writes the same 1920 by 1080 pair as literals
     * instead of reading these constants.
     */
    public static final int MAGE_1080P_H = 1080;

    public static final int MAGE_1080P_W = 1920;

    public static final String TAG = "ACCameraPlayerView";

    /**
     * Log tag for PTZ entry decisions. showPTZ, showPtzControl and decideToolbarAction write the
     * same literal text, so one filter catches all of them.
     */
    public static final String PTZ_ENTRY = "PTZ_ENTRY";

    /**
     * The active picture child. addPlayerView creates it, and swapPlayerView and bootstrapPipView
     * replace it, so a reference kept by a caller can go stale after setDeviceFeature or
     * swapScreen.
     */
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

    /**
     * While true, receiveAudioData drops every audio frame before it reaches the child. setMuteOn
     * keeps this field and the child's mute state in step.
     */
    public boolean isMuteOn;

    /**
     * The selected lens: 0 for the near button and 1 for the far button. onLensesChecked and
     * setLensesType write it, and setLensesType may override it with 1 when the digital zoom is
     * past the divider.
     */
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

    /**
     * Last bitrate text for the top info bar. updateSignalUi writes it again on every signal
     * update and skips it while it is empty.
     */
    public String bitrateText = "";

    /**
     * Per-user swap preference read through ActivityHelper.getSwapScreen. createVerticalView
     * builds the swapped PiP variant when it is true, and setDeviceFeature compares it with the
     * current child's layout to decide whether to rebuild.
     */
    public boolean isSwapScreen = false;

    public ConstraintLayout constraintContainer;

    /**
     * Play source of the view. 0 is live: isLiveMode adds a check that playback is not running,
     * and isSimStateNormal tests the value alone. 2 is cloud for isCloudDevice, and
     * updateMediaType maps each value to a child media type.
     */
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

    /**
     * Raised by playerHide while the child is cleared. receiveAudioData, receiveVideoData and
     * receiveVideoMiniData drop frames while it is set.
     */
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

    /**
     * Zoom position of channel 3. updateZoomLenses stores channel 0 in scaleValue, 1 in
     * zoomFactor2, 2 in touchOffset and 3 here. initZoomLenses reads them back in the same order.
     */
    public float scaleFactor;

    /**
     * Zoom position of channel 0. It also gates initZoomLenses: while it is negative, none of the
     * zoom setup runs.
     */
    public float scaleValue;

    /**
     * Cached so that setDeviceFeature and setUpdateViewSize can apply it to a child created later.
     */
    public boolean updateViewSizeEnabled = true;


    public DeviceFeature deviceFeature;

    /**
     * Device quality code of the current picture. When the device lists no resolutions, 5 is the
     * lower of the two built-in qualities, as getResolution, setResolution and getQualityIndex all
     * treat it.
     */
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
    /**
     * Set by setLiveViewShow. preparePlayerSwap carries it into a new child as its live-view flag,
     * and initZoomLenses refreshes the PTZ entry only while it is true.
     */
    public boolean bottomPtzEnabled = true;

    /**
     * Stretches the bitmap to exactly w by h with separate x and y scales, so the aspect ratio is
     * not kept. For a 1920 by 1080 source and a 258 by 150 target, scaleW is 258/1920 and scaleH
     * is 150/1080. The result is a new RGB_565 bitmap, which has no alpha channel.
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

    /**
     * Read from the pre_user_id preference in initDeviceInfo. It is appended to the per-device
     * preference keys for the record and battery display, so each user keeps separate choices.
     */
    public int playerIndex = 0;

    public CameraPlayerPlayBackControlView.OnControlClickListener controlClickListener;

    /**
     * True while playback is paused. showPlaybackControl picks the resume or the pause button and
     * the screen-capture state from it.
     */
    public boolean isPlaybackPause = false;

    /**
     * Set true when hidePlayerControls hides the controls and false when setToolbarVisibilityImpl
     * shows them.
     */
    public boolean isPlaying = true;

    /**
     * True while recorded video plays. It takes the view out of live mode, hides PTZ in several
     * places, and is handed to every new child.
     */
    public boolean playbackRunning = false;

    public TextView petLabel;

    public View petSoundView;

    public LinearLayout controlLayout;

    public ACCameraPlayerViewClickListener clickListener;


    /**
     * Given to each child so that a tap on its multi button asks the host to show the bars.
     * Nothing happens while clickListener is null.
     */
    public final OnMulBtnListener mulBtnListener = new OnMulBtnListener() {
        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onShowBar();
            }
        }
    };

    /**
     * The list behind the pet-sound RecyclerView adapter. setPetVoiceList clears and refills it in
     * place, so the adapter created in initVoicePetRecycler keeps the same reference.
     */
    public final List<VoicePetItem> voicePetItems = new ArrayList<>();

    boolean canClickVoiceLayout = true;

    public DeviceItem deviceItem;

    public DeviceSettingsInfo mDeviceSettingsInfo;

    /**
     * Null attributes make this constructor behave like the two-argument one. All setup happens in
     * initView.
     */
    public ACCameraPlayerView(Context context ) {
        super(context, null);
        initView(context);
    }

    public final Runnable hideRunnable = null;

    public final String[] screenCapPermissions = new String[]{};

    /**
     * 模拟数字变焦
     *
     * @param scale 数字变焦倍率
     */
    public void analogZoom(float scale,int time, boolean isDigital, int index,String tag) {
        // Turns a zoom-bar position into the analog scale for channel index and sends it to the
        // child. Nothing happens without a child, a feature or a zoom feature for that channel.
        // Nothing happens either when analogMultiple is zero or when the zoom feature does not
        // treat the position as analog.
        if (playerView == null || deviceFeature == null) return;
        DeviceFeature.ZoomFeature zoomFeature = deviceFeature.getZoomFeature(index);
        if (zoomFeature != null) {
            boolean  isNear = defaultRadioButton.isChecked();
            // startF is the analog step per zoom unit: startFactor 3 and analogMultiple 4 give (3
            // - 1) / 4 = 0.5. It is computed before the zero check, and float division by zero
            // yields Infinity or NaN instead of throwing, so the early return below still runs.
            float startF = (zoomFeature.startFactor-1) / zoomFeature.analogMultiple;
            if(zoomFeature.analogMultiple ==0){
                TGLog.d("ZoomView","startF = " + startF + ", zoomFeature.analogMultiple = " + zoomFeature.analogMultiple);
                return;
            }
            TGLog.d("ZoomView","startF = " + startF + ", zoomFeature.isAnalogZoom(scale) = " + zoomFeature.isAnalogZoom(scale) + ", zoomFeature.isSingleZoom() =" + zoomFeature.isSingleZoom());
            // Positions at or past zoomDivider belong to the far lens range. Both the scale
            // formula and the cross-lens animation depend on this flag.
            boolean isOverDivider = scale >= zoomFeature.zoomDivider;
            float analogScale = 0;
            boolean isAnalogAnimation = false;
            if (zoomFeature.isAnalogZoom(scale)) {
                if (zoomFeature.isSingleZoom()) {
                    // Single-zoom devices use a straight line rounded half up to one decimal.
                    // Scale 2 with startF 0.5 gives 2 * 0.5 + 1 = 2.0.
                    analogScale = scale * startF + 1;
                    BigDecimal analogScaler = new BigDecimal(analogScale);
                    analogScale = analogScaler.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    isAnalogAnimation = true;
                } else {
                    TGLog.d("ZoomView","isClick = " + isDigital + ",scale =" + scale + ".isOverDivider =" + isOverDivider+ ", zoomFeature.isAnalogZoom(scale) = " + zoomFeature.isAnalogZoom(scale) + ", zoomFeature.isSingleZoom() =" + zoomFeature.isSingleZoom());
                    // A double tap resets the picture to 1x and clears isNear, so no cross-lens
                    // animation starts.
                    if (isDigital) {  //双击时判断动画
                        analogScale = 1;
                        isNear = false;
                    } else {
                        analogScale = scale * startF + 1;
                        if (isOverDivider) {
                            // Past the divider the scale comes from the far lens. Scale 3 with
                            // maxFactor 6 gives 18.0, and dividing by startFactor 3 gives 6.0
                            // after rounding.
                            analogScale = scale * zoomFeature.maxFactor;
                            BigDecimal analogDefault = new BigDecimal(analogScale);
                            analogDefault = analogDefault.setScale(1, BigDecimal.ROUND_HALF_UP);
                            analogScale = analogDefault.floatValue();
                            analogScale = analogScale / zoomFeature.startFactor;
                            TGLog.d("ACCameraPlayerView","analogZoom 1 : " + analogScale);
                        } else {
                            // Below the divider the near flag is inverted. The cross-lens
                            // animation then runs only if the far button was checked, and at or
                            // past the divider only if the near button was checked. In both cases
                            // it runs only when the position crosses from one lens range into the
                            // other.
                            isNear = !isNear;
                        }
                        BigDecimal analogScaler = new BigDecimal(analogScale);
                        analogScale = analogScaler.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        isAnalogAnimation = true;
                    }
                    TGLog.d("ZoomView","isNear = " + isDigital + ",isNear =" + isNear + ".isOverDivider =" + isOverDivider+ ", zoomFeature.isAnalogZoom(scale) = " + zoomFeature.isAnalogZoom(analogScale) + ", zoomFeature.isSingleZoom() =" + zoomFeature.isSingleZoom());
                    if (isNear) {
                        // The cross-lens animation runs between 1 and the scale at the divider.
                        // zoomDivider 2 with startF 0.5 gives 2.0, played from 1 to 2.0 below the
                        // divider and from 2.0 to 1 at or past it.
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
            // The same duration is used here and in analogOverZoom. initZoomLenses passes 0 when
            // it restores saved positions.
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

    /**
     * Sizes the child's background from the given player height. Vertical devices with a stored
     * ratio use that ratio, and every other device uses 9:16 (0.5625), so a height of 1600 gives a
     * width of 900.
     */
    public void changeBgView(int playHeight) {
        TGLog.i(TAG, "changeBgView: playHeightImpl =" + playHeight + ",DeviceItemHelper.isVerticalDevice(mDevice) =" + DeviceItemHelper.isVerticalDevice(deviceItem) + ",ratio = " + DeviceItemHelper.getDeviceAspectRatio(deviceItem) + ",DeviceItemHelper.hasRatio(mDevice) =" + DeviceItemHelper.hasRatio(deviceItem));
        if (playerView != null && playerView.bgView != null) {
            ViewGroup.LayoutParams params = playerView.bgView.getLayoutParams();
            int playWidth;
            if (DeviceItemHelper.isVerticalDevice(deviceItem) && DeviceItemHelper.hasRatio(deviceItem)) {
                playWidth = (int) (playHeight * DeviceItemHelper.getDeviceAspectRatio(deviceItem));
            } else {
                playWidth = (int) (playHeight * 0.5625);
            }
            TGLog.i(TAG, "changeBgView: playHeightImpl =" + playHeight + ",width =" + playWidth + ",params.height = " + params.height);
            // Layout params are written back only when a value changed, so repeated calls with the
            // same height do not request a new layout.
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
        // Without a feature, the current scale setting of the texture is left as it is.
        if (deviceFeature == null) {
            return;
        }

        if (playerView instanceof CameraPlayerThreeVerticalView) {
            ((CameraPlayerThreeVerticalView) playerView).setTextureViewDragAndZoom();
        } else {
            // Pinch scaling is turned off only when auto-rotate is off and the device supports
            // zoom, leaving the zoom bar as the only zoom control. In every other combination it
            // stays on. The three-way child applies its own drag and zoom rule instead.
            playerView.textureView.setScaleEnable(!isOrientationLocked() || !deviceFeature.supportZoom);
        }
    }

    /**
     * With no device known this returns true. Otherwise it reads the per-device fore-sight setting
     * keyed by the uuid.
     */
    private boolean getIsOpenForeSight() {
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
        // The swap variant is chosen from isSwapScreen, so callers set that field before calling.
        return isSwapScreen ? new CameraPlayerPiPSwapVerticalView(mContext) : new CameraPlayerPiPVerticalView(mContext);
    }

    public CameraPlayerSingleView createPlayerSingleViewVerticalView() {
        return new CameraPlayerSingleView(mContext);
    }

    /**
     * Rescales a capture to the device's HD full size when one is known. Otherwise it returns the
     * input unchanged.
     */
    public Bitmap fullBitmap(Bitmap screenBmp) {
        int[] hdSize = getHDFullSize();

        if (hdSize != null && hdSize.length >= 2) {
            int fullWidth = hdSize[0];
            int fullHeight = hdSize[1];
            screenBmp = AbImageUtil.getScaleBitmap(screenBmp, fullWidth, fullHeight, false);
            return screenBmp;
        }

        return screenBmp;
    }

    /**
     * The feature's size wins over the size tag on the device item. Arrays shorter than two
     * entries are ignored, and null means no SD size is known.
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

    /**
     * Same lookup order as getSDFullSize, using the HD size and the hdFullTag.
     */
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

    /**
     * Only the three-way and four-way children have a display mode. -1 means the current child has
     * none.
     */
    public int getPlayerDisplayMode() {
        if (playerView instanceof CameraPlayerFourVerticalView) {
            return ((CameraPlayerFourVerticalView) playerView).mPlayerDisplayMode;
        }
        if (playerView instanceof CameraPlayerThreeVerticalView) {
            return ((CameraPlayerThreeVerticalView) playerView).mPlayerDisplayMode;
        }
        return -1;
    }

    /**
     * Builds the list the resolution menus use: index 0 is the current quality name, and the rest
     * are the choices. Arrays.asList writes through to sourceResolutions, so the reverse also
     * reverses the array. Afterwards index 0 holds the resource's last entry and index 1 its
     * second-to-last. With a two-entry resource, code 5 puts the first resource entry at the head,
     * and any other code puts the last.
     */
    private List<String> getResolution() {
        String[] sourceResolutions = getResources().getStringArray(R.array.camera_live_resolution);
        List<String> resolutions = Arrays.asList(sourceResolutions);
        Collections.reverse(resolutions);
        String curHd = sourceResolutions[0];
        if (currentResolution == 5) {
            curHd = sourceResolutions[1];
        }
        // A feature resolution list replaces both the choices and the head with QualityUIHelper's
        // mapping for the feature.
        if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
            resolutions = QualityUIHelper.getQualitys(deviceFeature);
            curHd = QualityUIHelper.getQualityType(deviceFeature, currentResolution);
        }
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

    /**
     * Prefers the device item's uuid and falls back to the settings record. The empty string means
     * neither is known, and it then becomes part of the preference keys built from this value.
     */
    private String getUuid() {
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

    /**
     * The head of getResolution is the current quality name. An empty list gives the empty string.
     */
    public String getCurrentResolutionName() {
        String currentResolution = "";
        List<String> resolution = getResolution();
        if (resolution != null && !resolution.isEmpty()) currentResolution = resolution.get(0);
        return currentResolution;
    }

    /**
     * Returns 0 when there is no child, the same value as the first channel.
     */
    public int getCurrentPlayer() {
        if (playerView  == null) {
            return 0;
        }
        return playerView.currentPlayer;
    }

    /**
     * Returns 0 until the child has a decoder.
     */
    public int getAlignWidth() {
        VideoDecoder mediaSync = getMediaSync();
        int width = 0;
        if (mediaSync != null) {
            width = mediaSync.getAlignWidth();
        }
        return width;
    }

    public int getAlignHeight() {
        VideoDecoder mediaSync = getMediaSync();
        int height = 0;
        if (mediaSync != null) {
            height = mediaSync.getAlignHeight();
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

    /**
     * Position of the current quality in the feature's resolution list, as worked out by
     * QualityUIHelper.
     */
    public int getIndex() {
        return QualityUIHelper.getIndex(deviceFeature, currentResolution);
    }

    /**
     * 获取倍速数组
     */
    public List<String> getSpeed() {
        // Builds the speed menu list. Index 0 is the label for the toolbar's current speed, and
        // the rest are the choices. A current description of "4" gives the list [speeds[2],
        // speeds[0], speeds[1], speeds[2], ...].
        String speedD = toolbarView.getSpeedDescription();
        String[] speeds = getResources().getStringArray(R.array.playback_speeds);

        // Mode 1 keeps only the first three labels, so that menu offers no 8x entry.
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
            case "8":
                if (speeds.length > 3) {
                    speedD = speeds[3];
                }
                break;
            default:
                speedD = speeds[0];
                break;
        }

        List<String> tempList = new ArrayList<>();
        tempList.add(speedD);
        tempList.addAll(Arrays.asList(speeds));
        return tempList;
    }

    /**
     * Maps a zoom position to a lens and syncs the radio buttons and PTZ with it. It acts only for
     * two-lens devices. The float is truncated, so 1.7 becomes lens 1 before the divider check.
     */
    private void setLensesType(float type) {
        lensType = (int) type;
        if (deviceFeature != null && deviceFeature.support2Lenses) {
            // A digital zoom at or past the divider always means the far lens, whatever the
            // truncated value was.
            if (isDigitalZoomAboveDivider()) {
                lensType = 1;
            }
            // Only single-stream two-lens devices store the lens as the feature's currentPlayer.
            // Multi-channel devices track the channel through switchPlayer.
            if (!deviceFeature.supportMultiChannels) {
                deviceFeature.currentPlayer = lensType;
            }
            TGLog.d("type = " + lensType + ", supportZoom = " + deviceFeature.supportZoom);
            if (deviceFeature.supportZoom) {
                // With zoom support the zoom bar decides which lens a position belongs to. Without
                // it, the number itself is the lens.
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

    /**
     * Slides the lens switch to x = 0 to show it, or off to the left by its own width plus 40dp to
     * hide it. GONE is set only when the slide ends, so the switch stays on screen while it moves.
     */
    private void setLensesView(int visibility) {
        if (visibility == View.VISIBLE) {
            ViewPropertyAnimator animator = lensesGroup.animate().translationX(0).setDuration(240).setListener(null);
            animator.start();
            lensesGroup.setVisibility(VISIBLE);
        } else {
            int translationX = DimenUtil.dp2px(mContext,40);
            // Clearing the listener on the show path means an earlier slide-out's end callback
            // cannot hide the group after it has been shown again.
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

    /**
     * Display mode changes of the four-way child drive the host's PTZ panel through
     * applyPtzControlVisibility.
     */
    private void setFourPlayerViewListener(CameraPlayerFourVerticalView playerView) {
        playerView.setOnPortraitModeChangedListener(mode -> applyPtzControlVisibility(mode));
    }

    /**
     * The three-way child asks the host before it switches portrait mode, and then reports the new
     * mode to handlePortraitMode.
     */
    private void setThreePlayerViewListener(CameraPlayerThreeVerticalView playerView) {
        playerView.setOnPortraitModeSwitchRequestListener(onNext -> requestPortraitModeSwitch(onNext));
        playerView.setOnPortraitModeChangedListener(mode -> handlePortraitMode(mode));
    }

    public View ptzContainer;

    public LinearLayout thumbnailLayout;

    public CameraPlayerPlayBackControlView playBackControlView;

    /**
     * Returns only the speed labels, without the head entry that getSpeed adds. Mode 1 again keeps
     * just the first three.
     */
    public List<String> getSpeedNew() {
        String currentSpeedDescription = this.toolbarView.getSpeedDescription();

        String[] speedArray = getResources().getStringArray(R.array.playback_speeds);
        if (cameraType == 1) {
            speedArray = Arrays.copyOf(speedArray, 3);
        }

        String defaultSpeed = speedArray[0];

        switch (currentSpeedDescription) {
            case "2":
                defaultSpeed = speedArray[1];
                break;
            case "4":
                defaultSpeed = speedArray[2];
                break;
            case "8":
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

    /**
     * Undoes setLivePlayerStatus: the status text goes away and the overlay it replaced comes
     * back.
     */
    public void hideLivePlayerStatus() {
        if (livePlayerStatusText != null) {
            livePlayerStatusText.setVisibility(GONE);
        }
        if (relStatusLayout != null) {
            relStatusLayout.setVisibility(VISIBLE);
        }
    }

    public void hidePlayBackCtlView() {
        playbackControlView.setVisibility(GONE);
    }

    public void hidePlayTopInfoView(String mUid) {
        topInfoView.showView(mUid, false);
    }

    /**
     * Hides both PTZ entries: the toolbar button together with its highlight, and the panel
     * container. Each part is skipped if it was never found.
     */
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
        // The shared zoom label always hides. A multi-picture child also hides its own label for
        // the channel, but only when the device's channel support matches the child's type.
        zoomTextView.setVisibility(GONE);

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
        showPlaybackControl();
        // The user id read here is also part of the record and battery preference keys used just
        // below and in isBatteryEnabled.
        playerIndex = PreferenceUtil.getInt(getContext(), "pre_user_id");

        boolean isRecording = isShowRecordEnabled();
        TGLog.d("VideoType", "showVideoRecording 12 = " + isRecording);
        topInfoView.getRecording().setVisibility(isRecording ? VISIBLE : GONE);
        // Here the settings record's uuid wins over the device item's, the opposite of getUuid.
        String mUid = "";
        if (mDeviceSettingsInfo != null) {
            mUid = mDeviceSettingsInfo.uuid;
        }

        if (StringUtils.isEmpty(mUid)) {
            mUid = deviceItem != null ? deviceItem.uuid : "";
        }

        topInfoView.showSpeed();
        topInfoView.showView(mUid, true);
        // Shows the cached signal level at once, so the bar is not blank until the first live
        // update.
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
        // All zoom setup needs a feature and a non-negative channel 0 position. A device with zoom
        // on the shared bar gets its listener, feature and saved position. The multi-picture
        // branches below hide that bar and set up each channel of the child instead.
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
            // Four-way positions map scaleValue to channel 0, zoomFactor2 to 1, touchOffset to 2
            // and scaleFactor to 3, the same order updateZoomLenses writes them.
            if (DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem)) {
                lensesGroup.setVisibility(GONE);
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
                        // For each channel whose feature starts in analog zoom, the saved position
                        // is applied again with duration 0, which restores the analog scale after
                        // the child was rebuilt.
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
                    // In PiP the shared zoom bar comes back (0 is View.VISIBLE) only in live mode
                    // with the toolbar showing.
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
                // Two-lens devices sync the lens switch with the saved position. The switch is
                // shown only while the toolbar is up in live mode and the feature does not set
                // noShortcut.
                if (this.deviceFeature.support2Lenses) {
                    setLensesType(scaleValue);
                    if (toolbarView.getVisibility() == VISIBLE && isSimStateNormal() && !this.deviceFeature.noShortcut) {
                        lensesGroup.setVisibility(VISIBLE);
                    }
                }
            }

            // The PTZ entry is refreshed only while bottom PTZ handling is enabled through
            // setLiveViewShow.
            if (bottomPtzEnabled) {
                refreshBottomPtz();
            }

        }
        // Multi-picture devices never show the shared zoom bar. This also runs when the feature or
        // the position check skipped the block above.
        if (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem) || DeviceHelper.supportMultiChannels(deviceFeature, deviceItem) || DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem)) {
            zoomView.setVisibility(GONE);
        }
    }

    /**
     * True when the current quality name equals the first choice, given at least two choices
     * besides the head. ["HD","HD","SD"] gives true and ["SD","HD","SD"] gives false, with the
     * comparison ignoring case.
     */
    public boolean isHighResolution() {
        List<String> resolution = getResolution();
        if (resolution.size() > 2) {
            return StringUtils.equalsIgnoreCase(resolution.get(0), resolution.get(1));
        }

        return false;
    }

    public boolean isMultiChannels() {
        return playerView instanceof CameraPlayerThreeView || playerView instanceof CameraPlayerPiPView;
    }

    /**
     * Overlay status codes 11 and 18 count as finished playback.
     */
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

    /**
     * Marks playback as paused before clearing the child's sync, so the next showPlaybackControl
     * offers resume.
     */
    public void mediaSyncPause() {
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
        updateSimActivationNotice();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onScreenClick();
            if (v.getId() == com.tg.app.R.id.ll_camera_player_record_time) {
                TGLog.d("ACCameraPlayerView", "click recordEnd");
                recordEnd();
                screenSaveEnd();
            }
        }
    }

    /**
     * key is a position among the choices, with the head excluded. getQualityIndex turns it into a
     * quality code, which is applied and then reported together with the current channel. A click
     * listener must be set.
     */
    public void onClickSelectResolution(List<String> resolutions, int key) {
        int mode = getQualityIndex(resolutions, key);
        setResolution(mode);
        final int index = playerView.getCurrentPlayer();

        clickListener.onResolutionChanged(index, mode);
    }

    public void onConfigurationChanged(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbarView.setSpeedVisibility(false);

            if (petLabel != null) {
                petLabel.setText(ResourcesUtil.getString(R.string.sound_pet));
                actionImageView.setImageResource(R.drawable.ic_pet_voice);
            }
        }
    }

    /**
     * Finds the pet sound whose bell id and description both match the event's bell. The position
     * stays -1 when none matches.
     */
    public void onEvent(VoiceClick voiceClick) {
        if (voicePetItems != null) {
            TGLog.d("ACCameraPlayerView", "voiceClick:onEvent deliverPosition =" + voiceClick.getPosition() + ",timeGap: " + (System.currentTimeMillis() - voiceClick.getTimeStamp()));
            int currentPosition = -1;
            for (int i = 0; i < voicePetItems.size(); i++) {
                if (voicePetItems.get(i).getDeviceBell().getId().equals(voiceClick.getDeviceBellBean().getId()) && voicePetItems.get(i).getDeviceBell().getDescription().equals(voiceClick.getDeviceBellBean().getDescription())) {
                    currentPosition = i;
                    break;
                }
            }

            TGLog.d("ACCameraPlayerView", "voiceClick:onEvent currentPosition =" + currentPosition + ",timeGap: " + (System.currentTimeMillis() - voiceClick.getTimeStamp()));

            sendVoiceClick(currentPosition, false, System.currentTimeMillis() - voiceClick.getTimeStamp());
        }
    }

    /**
     * Rebuilds zoom, focus and size state first, then lays the toolbar out for the new
     * orientation. Portrait hides the bottom timeline and uses 10dp side padding. Landscape pins
     * the toolbar to the parent's sides and bottom with 30dp padding and hides the SIM banner.
     */
    public void onOrientationChanged(int orientation, boolean isFullScreen, boolean isSinglePlayMode) {
        //初始化缩放按钮
        initZoomLenses();
        //初始化聚焦按钮
        initFocusView();
        setUpdateViewSize(true);
        setZoomHidden();
        TGLog.i("ACCameraPlayerView", "onOrientationChanged " + orientation);
        this.toolbarView.onOrientationChanged(orientation, isFullScreen);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            bottomBarView.setVisibility(GONE);
            int sidePadding = DimenUtil.dp2px(mContext, 10);
            this.toolbarView.setPadding(sidePadding, 0, sidePadding, toolbarView.getPaddingBottom());
            if (isFullScreen) {
                this.toolbarView.setPlayback(isSinglePlayMode);
            }
            // In portrait only PiP devices keep a PTZ entry, and every other device hides it.
            if (DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)) {
                showPTZ();
            } else {
                hidePtz();
            }
            setSimServicePayBannerShow();
            showPlaybackControl();
        } else {
            ViewParent parent = this.toolbarView.getParent();
            ViewGroup.LayoutParams layoutParams = this.toolbarView.getLayoutParams();

            // The constraints are set only when the toolbar really sits in a ConstraintLayout with
            // matching params, because the cast would fail otherwise.
            if (parent instanceof ConstraintLayout && layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
                constraintLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                constraintLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                this.toolbarView.setLayoutParams(constraintLayoutParams);
            }
            int sidePadding = DimenUtil.dp2px(mContext, 30);
            this.toolbarView.setPadding(sidePadding, 0, sidePadding, this.toolbarView.getPaddingBottom());
            bottomBarView.setPadding(sidePadding, 0, sidePadding, this.toolbarView.getPaddingBottom());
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

        // The pet sound button is offered only in landscape with the toolbar up. Leaving landscape
        // resets its label and icon and closes the strip.
        if (isLandscape()) {
            petSoundView.setVisibility(DeviceItemHelper.isNeedShowPetSound(deviceItem) && this.toolbarView.getVisibility() == VISIBLE ? VISIBLE : GONE);
            if (petSoundView.getVisibility() == GONE) {
                recyclerView.setVisibility(GONE);
            }
        } else {
            petSoundView.setVisibility(GONE);
            petLabel.setText(ResourcesUtil.getString(R.string.sound_pet));
            actionImageView.setImageResource(R.drawable.ic_pet_voice);
            recyclerView.setVisibility(GONE);
        }
    }

    public void onPlaybackStarted(int playType) {
        if (playerView instanceof CameraPlayerFourVerticalView) {
            ((CameraPlayerFourVerticalView) playerView).onPlaybackStarted(playType);
        }
    }


    public View floatView;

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
        setDeviceFeature(deviceFeature, null);
    }

    /**
     * Maps a chosen label back to its position among the choices, skipping the head. A label
     * listed more than once uses the caller's selectedIndex unless it is -1. Otherwise the first
     * match at i gives position i - 1. With ["HD","HD","SD"] and item "SD", the result is position
     * 1. A label that is not found changes nothing.
     */
    public void onSelectResolutionClick(String item, int selectedIndex) {
        List<String> resolution = getResolution();
        if (AppHelper.mustModify(resolution)) {
            AppHelper.getModifyList(resolution);
        }
        int index = 0;
        for (int i = 1; i < resolution.size(); i++) {
            String definition = resolution.get(i);
            if (item.equals(definition)) {
                index++;
            }
        }
        if (index > 1 && selectedIndex != -1) {
            onClickSelectResolution(resolution, selectedIndex);
            return;
        }
        for (int i = 1; i < resolution.size(); i++) {
            String definition = resolution.get(i);
            if (item.equals(definition)) {
                onClickSelectResolution(resolution, i - 1);
                break;
            }
        }
    }

    /**
     * The i-th choice gives speed 1 << (i - 1), so i from 1 to 4 gives 1, 2, 4 and 8. Only the
     * first matching label is used.
     */
    public void onSelectSpeedClick(String item) {
        List<String> speed = getSpeed();
        for (int i = 1; i < speed.size(); i++) {
            if (item.equals(speed.get(i))) {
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

    /**
     * Stores the mode and the device, then switches the controls for that mode. Live mode enables
     * capture and the resolution button and shows zoom and focus where supported. Any other mode
     * shows the speed control and slides zoom, focus and the lens switch away. Vertical devices
     * hide the fullscreen button in live mode and show it otherwise.
     */
    public void setCameraType(int cameraType, DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        this.cameraType = cameraType;
        if (deviceItem != null && DeviceItemHelper.isLowPowerDevice(deviceItem)) {
            updateBatteryImageStatus(this.deviceItem.qoe, this.deviceItem.charging, this.deviceItem.low_battery);
        }
        TGLog.i("ACCameraPlayerView", "setCameraType =" + cameraType + ",DeviceItemHelper.isVerticalDevice(mDevice) =" + DeviceItemHelper.isVerticalDevice(this.deviceItem));
        if (isLiveMode()) {
            isPlaybackPause = false;
            toolbarView.setScreenCapEnable();
            playbackControlView.setVisibility(View.GONE);
            toolbarView.setSpeedVisibility(false);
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
        // These read the new cameraType and device, so they must run after both are stored.
        changeTextureViewScaleEnable();
        updateCameraTypeViews();
        setSimServicePayBannerShow();
        updateSimActivationNotice();
    }

    public void setCameraPlayerStatusListener(CameraPlayerView.CameraPlayerStatusListener playerStatusListener) {
        TGLog.d("ACCameraPlayerView", "playerView = " + playerView + "， cameraPlayerStatusListener = " + playerStatusListener);
        // Stored first, so that bindPlayerListeners pushes it to the child together with every
        // other stored listener.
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

    /**
     * mResetPlayer is raised around the clear and the hide, so frames passed to the receive
     * methods in between are dropped.
     */
    public void playerHide() {
        mResetPlayer = true;
        if (playerView != null) {
            playerView.mediaSyncClear();
            playerView.playerHide();
        }
        mResetPlayer = false;
    }

    /**
     * Audio is dropped while muted or while the child is being reset, and also when there is no
     * child.
     */
    public void receiveAudioData(AVFrames avFrames) {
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

    /**
     * Shows the focus control or slides it away. Outside the real-time display (playback display
     * not 0) it just hides. Showing slides it back to x = 0 and sets its visibility from focus
     * support. Hiding slides it 80dp left, or right under RTL, and sets GONE when the slide ends.
     * newVisible hides it at once before the slide starts.
     */
    public void setFocusingView(int visible, boolean newVisible) {
        TGLog.d("ZoomView", "setFocusingView visible = " + visible + ", newVisible = " + newVisible + ", mDeviceUIHelper.getPlaybackDisplay()" + deviceUIHelper.getPlaybackDisplay() + ", getResources().getConfiguration().orientation = " + getResources().getConfiguration().orientation);
        int layoutDirection = getLayoutDirection();
        if (visible == View.VISIBLE) {
            if (deviceUIHelper.getPlaybackDisplay() != 0) {
                focusingView.setVisibility(View.GONE);
            } else {
                // orientation 2 is landscape
                if (newVisible && (deviceUIHelper.getPlaybackDisplay() == 0 || getResources().getConfiguration().orientation == 2)) {
                    focusingView.setVisibility(DeviceFeatureHelper.supportFocus(deviceFeature) ? View.VISIBLE : View.GONE);
                }
                focusingView.animate().translationX(0.0f).setDuration(240L).setListener(null).start();
                if (deviceUIHelper.getPlaybackDisplay() == 0 || getResources().getConfiguration().orientation == 2) {
                    focusingView.setVisibility(DeviceFeatureHelper.supportFocus(deviceFeature) ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            int offset = DimenUtil.dp2px(mContext, 80.0f);
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                offset = -offset;
            }
            if (newVisible) {
                focusingView.setVisibility(View.GONE);
            }
            focusingView.animate().translationX(-offset).setDuration(240L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    focusingView.setVisibility(View.GONE);
                }
            }).start();
        }
        // Multi-picture devices keep the shared zoom bar hidden whichever way the focus control
        // moved.
        if (DeviceHelper.supportThreeWayChannels(deviceFeature, deviceItem)
                || DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                || DeviceHelper.supportFourWayChannels(deviceFeature, deviceItem)) {
            zoomView.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the lens switch to the other lens, but only while the switch is on screen. Checking a
     * button fires onLensesChecked.
     */
    public void setLensesChanged() {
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

    /**
     * The flag both turns on bottom PTZ handling and is handed to the child as its live-view flag.
     * A PiP child gets overlap when the flag is off and the device lacks vertical multi-channel
     * playback.
     */
    public void setLiveViewShow(boolean bottomPtzEnabled, boolean needPermission2) {
        this.bottomPtzEnabled = bottomPtzEnabled;
        if (playerView != null) {
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) playerView).setOpenOverlap(!bottomPtzEnabled && !CameraViewHelper.supportMultiChannelsPlaybackVertical(deviceFeature, deviceItem, getContext()));
            }
            if (playerView instanceof CameraPlayerFourVerticalView) {
                ((CameraPlayerFourVerticalView) playerView).setLiveViewShow(this.bottomPtzEnabled, needPermission2, cameraType);
            } else {
                playerView.setLiveViewShow(this.bottomPtzEnabled);
            }
        }
        if (bottomPtzEnabled) {
            setSimServicePayBannerShow();
        } else {
            simServicePayBanner.setVisibility(View.GONE);
        }
        // With needPermission2 set during playback, the four-way child leaves fullscreen.
        if (needPermission2) {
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

    /**
     * Muting clears buffered audio in the child before switching its output off. The toolbar and
     * the status overlay then mirror the state.
     */
    public void setMuteOn(boolean isMute) {
        isMuteOn = isMute;
        playerView.setMuteOn(isMute);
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

    /**
     * Only the four-way child has a fullscreen player. Unless needPermission2 is set, going
     * fullscreen also forces the toolbar and its enabled channel button on screen.
     */
    public void setFullScreenPlayer(boolean fullScreen, boolean needPermission2) {
        if (playerView instanceof CameraPlayerFourVerticalView) {
            toolbarView.setChangePlayerVisibility(fullScreen);
            toolbarView.setResolutionVisibility(false);
            toolbarView.setChangePlayerText(CameraBottomSheetDialogHelper.getPicture(playerView.getCurrentPlayer()));
            ((CameraPlayerFourVerticalView) playerView).setFullScreenPlayer(fullScreen);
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

    /**
     * Refreshes every view that reads the device, recomputes the swap preference and redraws the
     * device info. Listeners are bound again only once a DeviceUIHelper exists, because
     * bindPlayerListeners reads it. Vertical devices get the landscape PTZ pad.
     */
    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        refreshSimActivationNotice(deviceItem);
        if (relStatusLayout != null) {
            relStatusLayout.setDeviceItem(deviceItem);
        }
        if (toolbarView != null) {
            toolbarView.setDeviceItem(deviceItem);
        }
        isSwapScreen = isSwapScreenForCurrentUser();
        initDeviceInfo();
        if (deviceUIHelper != null) {
            bindPlayerListeners();
        }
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

    /**
     * The pending-seek mark is set before the mode switch and before the seek itself. The mode is
     * switched only when it differs, which leaves the current TextureView and listeners in place.
     */
    public void seek(Activity act, DeviceMediaPlayer.IHomeRecord record, int channel, int playerMode) {
        TGLog.i("DeviceSdCardPlayback", "seek record: " + JSON.toJSONString(record) + ", channel: " + channel + ", playerMode: " + playerMode);
        if (playerView != null) {
            isPlaybackPause = false;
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

    /**
     * Opens the resolution menu. The four-way child in display mode 0 ignores the request. While
     * the recording strip is showing, a toast is shown instead.
     */
    public void resolutionChanged() {
        if (playerView instanceof CameraPlayerFourVerticalView) {
            if (((CameraPlayerFourVerticalView) playerView).mPlayerDisplayMode == 0) {
                return;
            }
        }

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

    /**
     * The storage permission check is given setPermissionDescVisible for the permission
     * description and saveBmp2Gallery as the action to run.
     */
    public void screenShotResult() {
        String noPermission = getContext().getString(R.string.no_permission_to_work_with_screenvideo);
        String enablePermission = getContext().getString(R.string.enable_permission_storage);
        PermissionUtil permissionUtil = new PermissionUtil(mContext);
        permissionUtil.checkLegacyStoragePermissionAndGetState(this::setPermissionDescVisible, this::saveBmp2Gallery, noPermission, enablePermission);
    }

    /**
     * Saving runs on the thread pool. Thumbnails come back to the UI thread through showThumbnail.
     */
    public void saveBmp2Gallery() {
        TGLog.d("ACCameraPlayerView", "saveBmp2Gallery ");
        TGThreadPool.execute(this::saveBitmapsToGallery);
    }

    public void recordingUpdate(long duration) {
        String time = DateUtil.formatTimeHHmmss((int) (duration / 1000));
        // substring(3) drops the first three characters; for an HH:mm:ss string that is the hour
        // and its colon, so 75000 ms gives 01:15.
        time = time.substring(3);
        bottomInfoView.setText(time);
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

    /**
     * Refused with a toast while the recording strip is showing or the child is recording.
     * Otherwise the listener is told first, and the storage permission check then runs
     * screenSaveLocal.
     */
    public void screenCapClick() {
        if (isControlLayoutShownOrRecording()) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
            return;
        }
        if (clickListener != null) {
            clickListener.onScreenCapClick();
        }
        String noPermission = getContext().getString(R.string.no_permission_to_work_with_screenvideo);
        String enablePermission = getContext().getString(R.string.enable_permission_storage);
        PermissionUtil permissionUtil = new PermissionUtil(mContext);
        permissionUtil.checkLegacyStoragePermissionAndGetState(this::setPermissionDescVisible, this::screenSaveLocal, noPermission, enablePermission);
    }

    /**
     * Closes every piece of the capture UI: the recording strip, the toolbar's capture state and
     * the permission description.
     */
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

    public Consumer<Long> playbackUtcConsumer;

    public Consumer<Long> longConsumer;

    public void setOnCameraZoomListener(OnCameraZoomListener cameraZoomListener) {
        this.cameraZoomListener = cameraZoomListener;
    }

    public void setOnControlClickListener(CameraPlayerPlayBackControlView.OnControlClickListener controlClickListener) {
        this.controlClickListener = controlClickListener;
    }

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

    /**
     * Unlike the other listener setters, this one reaches the child directly, so a child must
     * exist.
     */
    public void setOnPlayerForeSightListener(OnPlayerForeSightListener foreSightListener) {
        this.foreSightListener = foreSightListener;
        playerView.setForeSightListener(foreSightListener);
    }

    public void setOnPtzControlTouchListener(PtzView.OnPtzControlTouchListener ptzTouchListener) {
        this.ptzTouchListener = ptzTouchListener;
        // Vertical devices also get the listener on the separate PTZ pad.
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
     * Rebuilds voicePetItems from the bell list, and null leaves it empty. A bell with a negative
     * numeric id is the custom sound and gets the custom label and icon, while non-numeric ids are
     * passed over. Shared devices lose the custom entry. Unshared devices without one get a new
     * entry with id -1.
     */
    public void setPetVoiceList(List<DeviceBellBean> voiceList) {
        this.bellList = voiceList;
        voicePetItems.clear();
        if (null == voiceList) {
            return;
        }
        // A copy of the list, so adding or removing entries leaves the caller's list alone. The
        // beans themselves are shared, so the label and icon changes reach the caller's objects.
        List<DeviceBellBean> holder = new ArrayList<>(voiceList);
        // 处理自定义宠物声音
        DeviceBellBean custom = null;
        for ( int i = 0 ; i < holder.size() ; i++) {
            String id = holder.get(i).getId();
            if (null == id) continue;
            try {
                int iId = Integer.parseInt(id);
                if (iId < 0) {
                    custom = holder.get(i);
                    custom.setDescription(ResourcesUtil.getString(R.string.voice_custom));
                    break;
                }
            }catch (NumberFormatException e){

            }
        }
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
     * Playback hides the top info bar and the PTZ entry. Ending playback shows neither again here.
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
     * Records the state and redraws the playback bar first. The host then hears of the tap, the
     * child pauses or resumes, and the control listener is told last.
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
     * An empty time text stays hidden even when asked to be visible.
     */
    public void setPlaybackTimeVisible(int visibility) {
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
     * Any status other than 0 and 1 hides the controls and the SIM banner. Statuses 8 and 6 reach
     * the overlay only during playback. The bottom timeline shows only in landscape, for statuses
     * 10, 11, 18 and 21.
     */
    public void setPlayerStatus(int status) {
        if (status != 0 && status != 1) {
            hidePlayerControls();
            simServicePayBanner.setVisibility(GONE);
        }
        if (playbackRunning || status != 8 && status != 6) {
            relStatusLayout.setPlayerStatus(status);
        }
        if (toolbarView != null) {
            toolbarView.showMute(deviceFeature != null && deviceFeature.supportMicrophone && (deviceItem != null && deviceItem.is_open != 2));
        }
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
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setZoomHidden();
        }
    }

    public void setPrimaryView(int selected) {
        if (selected == 1) {
            alternateRadioButton.setChecked(true);
        } else {
            defaultRadioButton.setChecked(true);
        }
    }

    /**
     * Stores the code and refreshes the resolution button even when the code is not supported.
     * Only a supported code changes the icon and notifies the listener with the current name.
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
            if (resId > 0) {
                // When AppHelper.mustModify and isQmsyApp both hold, each icon moves up one step:
                // sd shows hd, hd shows fhd, and fhd shows uhd when three resolutions are listed
                // with fhd first.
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

    /**
     * The banner shows only for 4G devices with a SIM that are not isTrailcam devices, in the
     * real-time display (0 equals View.VISIBLE) and in portrait.
     */
    public void setSimServicePayBannerShow() {
        if (DeviceItemHelper.is4GDeviceWithSimCard(deviceItem) &&
                !DeviceItemHelper.isTrailcam(deviceItem) &&
                        deviceUIHelper.getPlaybackDisplay() == View.VISIBLE && !isLandscape()) {
            simServicePayBanner.updateView(deviceItem);

            int appMargin = DimenUtil.dp2px(mContext, 40);
            float playerHeight = getResources().getDimension(R.dimen.player_height);
            // The top margin is the view height minus half the player height minus 40dp, capped at
            // 40dp. A 1200px view, a 600px player and a 120px margin give 780, so 120 is used. A
            // result of 0 or less leaves the margin as it was.
            int top = (int) (getHeight() - (playerHeight/2)   - appMargin);
            if (top > 0) {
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
        if (DeviceHelper.isSolar(deviceItem)){
            Box<DeviceSettingsInfo> settingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
            if (settingsInfoBox != null) {
                DeviceSettingsInfo settingsInfo = findDeviceSettings(settingsInfoBox, deviceItem.uuid);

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

    /**
     * Acts only for the four-way child. Command 1 keeps the current quality when it is supported,
     * otherwise takes the first choice when there are at least two choices, and otherwise code 5.
     * Any other command takes the last choice.
     */
    public void setStreamCtrlCMD(int cmd, int status) {
        if (playerView instanceof CameraPlayerFourVerticalView) {
            List<String> resolutionList = getResolution();
            if (AppHelper.mustModify(resolutionList))
                AppHelper.getModifyList(resolutionList);
            int resolution;
            if (cmd == 1) {
                if (isResolutionSupported(currentResolution)) {
                    resolution = currentResolution;
                } else {
                    if (resolutionList.size() > 2) {
                        resolution = getQualityIndex(resolutionList, 0);
                    } else {
                        resolution = 5;
                    }
                }
            } else {
                // size - 2 is the last position because the list starts with the head: for
                // ["HD","HD","SD"] it is 1, which reads "SD".
                resolution = getQualityIndex(resolutionList, resolutionList.size() - 2);
            }
            if (clickListener != null) {
                clickListener.setStreamCtrlCMD(resolution, status);
                setResolution(resolution);
                if (cmd == 1) {
                    // The resolution button returns only when the zoom listener's double-click
                    // handling returns true.
                    if (singleClickListener != null && singleClickListener.onDoubleClick(status)) {
                        toolbarView.setResolutionVisibility(true);
                    }
                } else {
                    // For the other commands the same quality is sent once for each status 0 to 3,
                    // and the resolution button hides.
                    clickListener.setStreamCtrlCMD(resolution, 0);
                    clickListener.setStreamCtrlCMD(resolution, 1);
                    clickListener.setStreamCtrlCMD(resolution, 2);
                    clickListener.setStreamCtrlCMD(resolution, 3);
                    toolbarView.setResolutionVisibility(false);
                }
            }
        }
    }

    /**
     * The full show or hide runs only on a real change. The pet sound button is updated every
     * time, and only landscape devices that need it follow the toolbar.
     */
    public void setToolbarVisibility(int visibility) {
        if (toolbarView.getVisibility() != visibility) {
            setToolbarVisibilityImpl(visibility);
        }
        petSoundView.setVisibility(DeviceItemHelper.isNeedShowPetSound(deviceItem) && isLandscape() ? visibility : GONE);
    }

    /**
     * In live mode the zoom, focus and lens controls follow the toolbar where the feature supports
     * them. In other modes they are hidden.
     */
    public void setToolbarVisibilityImpl(int visibility) {
        if (isSimStateNormal()) {
            if (deviceFeature != null) {
                if (deviceFeature.supportZoom) {
                    setZoomView(visibility);
                }
                if (deviceFeature.mfocus) {
                    setFocusingView(visibility, false);
                }
                if (DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)) {
                    setLensesView(GONE);
                } else if (deviceFeature.support2Lenses && !deviceFeature.noShortcut) {
                    setLensesView(visibility);
                }
            }

            // Vertical devices with PTZ, PTZ rights and is_open not equal to 2 refresh the PTZ
            // entry along with the toolbar.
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


        // Showing the toolbar hides the bottom timeline and reloads the channel's quality for PiP
        // and three-way children. The four-way child shows the toolbar without animation.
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
            // Outside live mode the playback buttons return with the toolbar.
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
        // For the four-way child the PTZ entry follows the toolbar. It hides during playback, and
        // without PTZ rights it hides and the channel popup also closes.
        if (playerView instanceof CameraPlayerFourVerticalView) {
            ((CameraPlayerFourVerticalView) playerView).setToolBarShowing(visibility == VISIBLE);
            boolean supportedPTZ = DeviceFeatureHelper.supportPTZ(deviceFeature) && hasPtzPermission();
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

    /**
     * Posted to the UI thread, so it can be called from any thread. null hides the watch time.
     */
    public void setWatchTime(final WatchTime time) {
        TGThreadPool.executeOnUiThread(() -> updateWatchTime(time));
    }

    public void setZoomHidden() {
        titleLabel.setVisibility(GONE);
        if (playerView instanceof CameraPlayerThreeVerticalView) {
            ((CameraPlayerThreeVerticalView) playerView).setZoomHidden();
        }
    }

    /**
     * Multi-picture children show the label on their own channel and the shared label hides. All
     * other devices use the shared label.
     */
    public void setZoomTextView(String zoomTextView, int channel) {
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
        updateZoomViewVisibility(visibility, false);
    }

    /**
     * The standalone battery view is always hidden; the level is shown in the top info bar
     * instead.
     */
    public void showBatteryImage() {
        batteryStatusView.setVisibility(GONE);
    }

    public void showCloseDeviceBtn(boolean isShow) {
        relStatusLayout.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Multi-channel PTZ devices in live landscape never get the full playback toolbar. Without
     * full mode, PTZ goes to the toolbar in landscape and hides in portrait.
     */
    public void showControlBtn(boolean showFull) {
        if (isSimStateNormal() && DeviceFeatureHelper.supportMultiChannelsPtz(deviceFeature)
                && isLandscape()) showFull = false;
        if (showFull) {
            toolbarView.setPlayback(true);
        } else {
            if (deviceFeature != null) {
                if (DeviceFeatureHelper.supportPTZ(deviceFeature)) {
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

    public void showLockBellImageIcon() {
        if (toolbarView != null) {
            toolbarView.showLockBellImageIcon();
            toolbarView.showMute((deviceFeature != null && deviceFeature.supportMicrophone));
        }
    }

    public boolean stateFlag = false;

    public final List<VoicePetItem> mVoicePetItems = new ArrayList<>();

    public boolean isBottomPtzEnable = true;

    /**
     * Decides where the PTZ entry lives for the current device. PiP devices with double PTZ,
     * rights, live mode and a bottom handler give the child the touch listener and show feed
     * controls or hide PTZ. Non-multi-channel double-PTZ devices under is5gcamApp open the host
     * pad in portrait. Plain PTZ devices use the toolbar in landscape and the host pad in the
     * portrait real-time display. Every other case clears the listener and hides PTZ.
     */
    public void showPTZ() {
        boolean bottomPtzEnabled = isBottomPtzHandled();
        boolean isDoubleChannelPTZModel = DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                && DeviceFeatureHelper.hasDoubleDevicePTZ(deviceFeature)
                && DeviceFeatureHelper.supportPTZ(deviceFeature)
                && hasPtzPermission()
                && isSimStateNormal()
                && bottomPtzEnabled;
        TGLog.i("PTZ_ENTRY", "showPTZ, multiChannelBottomPtz=" + isDoubleChannelPTZModel + ", bottomHandlesPtz=" + bottomPtzEnabled + ", " + getDebugState());
        if (isDoubleChannelPTZModel) {
            playerView.setPtzControlTouchListener(ptzTouchListener);
            if (DeviceItemHelper.isFeedDevice(deviceItem)) {
                showFeedControls();
            } else {
                hidePtz();
            }
        } else if (!DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)
                && DeviceFeatureHelper.hasDoubleDevicePTZ(deviceFeature)
                && AppUtils.is5gcamApp(getContext())
                && hasPtzPermission()) {
            if (!AppUtil.isLandscape(getContext())) {
                playerView.setPtzControlTouchListener(ptzTouchListener);
                if (clickListener != null) {
                    clickListener.setPtzControlViewVisible(true);
                }
            }
        } else if (DeviceFeatureHelper.supportPTZ(deviceFeature)
                && hasPtzPermission()) {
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
                        // Three-way display mode 1 has no PTZ, so the touch listener is cleared
                        // too.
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
                    playerView.setPtzControlTouchListener(null);
                    hidePtz();
                }
            }
        } else {
            playerView.setPtzControlTouchListener(null);
            hidePtz();
            if (clickListener != null)
                clickListener.setPtzControlViewVisible(false);
        }
    }

    /**
     * Returns at once in live mode. Otherwise the playback bar shows resume while paused and pause
     * while playing, and screen capture is disabled during the pause.
     */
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

    /**
     * A failure is reported first, but a bitmap that came back is still shown. Success is reported
     * after the thumbnail is queued.
     */
    public void showThumbnail(final Bitmap bitmap, int errorCode) {
        if (errorCode != 0) {
            //截图失败
            if (clickListener != null) {
                clickListener.onScreenShotResult(false);
            }
        }
        if (null != bitmap) {
            // The preview is 86 by 50dp, built by getBitmap (which stretches it) on the calling
            // thread before being posted to the UI thread.
            final Bitmap threeFourththumbnail = getBitmap(bitmap, DimenUtil.dp2px(mContext, 86.0F), DimenUtil.dp2px(mContext, 50.0F));
            TGThreadPool.executeOnUiThread(() -> showThumbnail(threeFourththumbnail));
            LogUtils.matTrackCustomKVEvent(getContext(), "live_play", "LPJ");
        }
        if (errorCode == 0 && clickListener != null) {
            clickListener.onScreenShotResult(true);
        }
    }

    /**
     * singleClickListener must be set, because it is called whenever the toolbar exists.
     */
    public void showToolbarView() {
        if (toolbarView != null) {
            toolbarView.animateShow();
            singleClickListener.onSingleClick(true);
        }
    }

    /**
     * For PiP children, reads the swap preference again. When it changed, the child is rebuilt
     * through setDeviceFeature with a non-empty from, which forces a new PiP view, and true is
     * returned. The feature's uuid wins over the device item's, and an empty uuid returns false.
     */
    public boolean swapScreen(DeviceFeature devFeature) {
        if (DeviceHelper.supportMultiChannels(devFeature, deviceItem)) {
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                int userId = PreferenceUtil.getInt(mContext, "pre_user_id");
                String uuid = null;
                if (devFeature != null && !StringUtils.isEmpty(devFeature.uuid)) {
                    uuid = devFeature.uuid;
                } else if (deviceItem != null) {
                    uuid = deviceItem.uuid;
                }
                if(StringUtils.isEmpty(uuid)){
                    return false;
                }
                boolean isSwapScreen = ActivityHelper.getSwapScreen(mContext, uuid, userId);
                if (this.isSwapScreen != isSwapScreen) {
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
     * The feature's currentPlayer is updated before anything else, so the showPTZ call at the end
     * sees the new channel. Only multi-picture children switch and notify the host.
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
            // The stored quality of the new channel is loaded only outside the real-time display,
            // or when no UI helper is set.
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

    /**
     * The battery shows only for battery devices whose per-user battery display is on.
     */
    public void updateBatteryImageStatus(int is_charged, int battery_level, int temperature) {
        boolean show = DeviceHelper.isSolar(deviceItem);
        TGLog.d("=== getDeviceStatusInfo updateBatteryImageStatus show = " + show + ", mode = " + battery_level + ", batteryLow = " + temperature + ", battery= " + is_charged);
        showBatteryImage();
        // The battery shows only on a battery device whose battery display is enabled.
        boolean isShowBattery = isBatteryDevice() && isBatteryEnabled();
        topInfoView.showBattery(isShowBattery);
        if (isShowBattery) {
            //低功耗设备电量显示特殊处理
            boolean isLowPowerSpecialDevice = DeviceItemHelper.isLowPowerDevice(deviceItem)
                    && StringUtils.equalsIgnoreCase("aj_bat_pip_002", deviceItem.firmware_id);
            // A low-power device with the firmware id named above, or a firmware id AppHelper
            // marks as special, gets the low-power level display.
            boolean needLowPowerLevel = isLowPowerSpecialDevice || AppHelper.isSpecialFirmwareId(deviceItem.firmware_id);
            topInfoView.setBattery(needLowPowerLevel, is_charged, battery_level);
        }
    }

    public void updateBatteryShowStatus() {
        TGThreadPool.executeOnUiThread(this::updateBatteryStatus);
    }

    public void updateBatteryTextStatus(int battery_level, int is_charged) {
        boolean isLowPowerSpecialDevice = DeviceItemHelper.isLowPowerDevice(deviceItem)
                && StringUtils.equalsIgnoreCase("aj_bat_pip_002", deviceItem.firmware_id);
        TGThreadPool.executeOnUiThread(() -> setBattery(isLowPowerSpecialDevice, battery_level, is_charged));
    }

    /**
     * A bitrate of 0 or less means none was supplied, and one is then read from the child's media
     * player. updateSignalUi(-1) rewrites only the bitrate text and leaves the signal as it is.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void updateBitrate(float bitrate) {
        //如果没有传入bitrate，从播放器中取一次
        if (bitrate <= 0 && playerView != null && playerView.getDeviceMediaPlayer() != null) {
            bitrate = playerView.getDeviceMediaPlayer().getVideoSize();
        }
        TGLog.d("ACCameraPlayerView", "[top-info] updateBitrate bitrate=" + bitrate + ", playerView=" + (playerView == null ? "null" : playerView.getClass().getSimpleName()));
        bitrateText = StringUtils.getBitrateString(bitrate);
        updateSignalUi(-1);
    }

    public void updateCameraViewSize() {
        TGThreadPool.executeOnUiThread(this::adjustPlayerHeight);
    }

    /**
     * PiP children get fore-sight on the main picture and the sub picture separately. The
     * three-way child turns it off on the main picture and on for the sub pictures when any of the
     * three flags is set.
     */
    public void updateForeSightState() {
        if (deviceFeature != null) {
            boolean isOpenForeSight = getIsOpenForeSight();
            boolean isSupport = deviceFeature.supportLocInPic;
            boolean isSupport2 = deviceFeature.supportLocInPic2;
            boolean isSupport3 = deviceFeature.supportLocInPic3;
            playerView.setForeSightEnable(isSupport && isOpenForeSight);
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) playerView).setForeSightSubEnable(isSupport2 && isOpenForeSight);
            } else if (playerView instanceof CameraPlayerThreeVerticalView) {
                playerView.setForeSightEnable(false);
                ((CameraPlayerThreeVerticalView) playerView).setForeSightSubEnable(isOpenForeSight && (isSupport || isSupport2 || isSupport3));
            }
        }
    }

    /**
     * Negative rates are shown as 0, and the text is set on the UI thread.
     */
    public void updateFrameRate(int frame) {
        frame = Math.max(0, frame);
        TGLog.d("ACCameraPlayerView", "[top-info] updateFrameRate frame=" + frame + ", playerView=" + (playerView == null ? "null" : playerView.getClass().getSimpleName()));
        int finalFrame = frame;
        TGThreadPool.executeOnUiThread(() -> setFrameRateText(finalFrame));
    }

    public void updatePlaybackControl(boolean isPause) {
        TGThreadPool.executeOnUiThread(() -> showPlaybackControl2(isPause));
    }

    /**
     * updateSignalUi shows the level with a percent sign and picks the signal icon for it.
     */
    @SuppressLint("SetTextI18n")
    public void updateSignalLevel(int channel, int signalLevel) {
        signalLevelText = getResources().getString(R.string.camera_player_signal_level) + signalLevel + "%";
        updateSignalUi(signalLevel);
    }

    public void updateView() {
        if (playerView != null)
            playerView.updateView();
    }

    /**
     * Stores a channel's zoom position both here and in the feature, then routes it to the
     * matching multi-picture child. Channels outside 0 to 3 are not stored but are still routed.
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
        // Only single-stream devices reach the shared zoom bar and the lens sync.
        zoomView.setZoomFactor(value);
        setLensesType(value);
    }

    /**
     * Outside live mode this leaves the button as it is. The four-way child offers resolution only
     * in display mode 1, and other children whenever it is not hidden and more than one supported
     * resolution exists.
     */
    public final void updateResolutionVisibility() {
        if (toolbarView != null && isSimStateNormal()) {
            if (playerView instanceof CameraPlayerFourVerticalView) {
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
     * Styles the checked button and records lensType as 1 for far and 0 for near.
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
            // Only non-multi-channel devices make the lens the current channel and report it.
            // isPressed is true only while a finger is on the button, which lets the listener tell
            // a tap from a programmatic setChecked. A click listener must be set.
            clickListener.onLensesChanged(lensType, view.isPressed());
        }
    }

    /**
     * Posts a voice click only while voice is on and pos is inside voicePetItems. The event is
     * stored as a global object under the click tag and also posted on EventBus.
     */
    public final void sendVoiceClick(int pos, boolean isVoiceOn, long time) {
        //只处理声音开的时候
        if (!isVoiceOn) {
            return;
        }
        // Positions at or beyond the list size are ignored. The click is stored globally and
        // posted on EventBus with the current time.
        if (voicePetItems != null && voicePetItems.size() > pos) {
            VoiceClick voiceClick = new VoiceClick(System.currentTimeMillis(), pos, VoiceClickSource.VOICE_CLICK_LANDSCAPE, voicePetItems.get(pos).getDeviceBell());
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
     * The listener is told only when the chosen channel differs from the one before. The popup
     * closes in every case.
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
        boolean isShowMicBtn = deviceFeature != null && deviceFeature.supportMicrophone && deviceItem != null && deviceItem.is_open != 2;
        toolbarView.showMute(isShowMicBtn);
    }

    /**
     * 该设备是否支持两颗镜头
     *
     * @return true：支持两颗镜头的切换；false:不支持
     */
    public final boolean isTwoLensesSupported() {
        return isSimStateNormal() &&
                deviceFeature != null
                && deviceFeature.support2Lenses
                && lensesGroup != null
                && alternateRadioButton != null
                && defaultRadioButton != null;
    }

    /**
     * Every portrait mode change readjusts the height. Mode 1 alone opens the PTZ panel.
     */
    public final void handlePortraitMode(int port) {
        if (clickListener != null) {
            clickListener.onAdjustHeight(false);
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
        // The key is the uuid followed by a fixed suffix. With no stored value the bar is left
        // untouched rather than showing a default.
        String key = uuid + "TemperatureHumiditySettingBean_signalLevel";
        if (!PreferenceUtil.contains(getContext(), key)) {
            TGLog.i("ACCameraPlayerView", "[top-info] no cached signal level, uuid=" + uuid);
            return;
        }
        int cached = PreferenceUtil.getInt(getContext(), key);
        TGLog.i("ACCameraPlayerView", "[top-info] restore cached signal level, uuid=" + uuid + ", level=" + cached);
        updateSignalUi(cached);
    }


    /**
     * Maps the lens type to the PTZ channel: type 1 uses channel 0, and any other type uses
     * channel 1.
     */
    public final void showPtzControl(int format) {
        int index;
        if (format == 1) {
            index = 0;
        } else {
            index = 1;
        }
        boolean channelSupportsPtz = DeviceFeatureHelper.supportPTZ(deviceFeature, index);
        boolean supportPtz = channelSupportsPtz && hasPtzPermission();
        boolean isShowPtz = (deviceUIHelper.getPlaybackDisplay() == 0) && supportPtz;
        boolean bottomHandlesPtz = isBottomPtzHandled();
        TGLog.i("PTZ_ENTRY", "showPtzControl, type=" + format + ", targetChannel=" + index
                + ", targetChannelSupportsPtz=" + channelSupportsPtz + ", show=" + isShowPtz
                + ", bottomHandlesPtz=" + bottomHandlesPtz + ", " + getDebugState());
        // For two independent lenses, landscape shows PTZ on the toolbar, while portrait keeps it
        // hidden and leaves the pad to the host. Without PTZ on that channel, the touch listener
        // is cleared in both orientations.
        if (deviceFeature != null && deviceFeature.support2Lenses && !deviceFeature.supportMultiChannels) { //两颗独立镜头
            if (AppUtil.isLandscape(getContext())) {//是否是横屏
                if (isShowPtz) {
                    playerView.setPtzControlTouchListener(ptzTouchListener);
                    decideToolbarAction("showPtzControl-twoLenses");
                } else {
                    hidePtz();
                }
            } else {
                playerView.setPtzControlTouchListener(isShowPtz ? ptzTouchListener : null);
                hidePtz();
            }

            if (!isShowPtz) {
                playerView.setPtzControlTouchListener(null);
                hidePtz();
            }
            if (clickListener != null) {
                clickListener.setPtzControlViewVisible(isShowPtz);
            }
        } else if (deviceFeature != null && deviceFeature.supportMultiChannels) { //多通道
            playerView.setPtzControlTouchListener(isShowPtz ? ptzTouchListener : null);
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

    /**
     * Looks up every child view by id, then draws the device info. That step needs topInfoView,
     * the playback control and the focus view found above.
     */
    public final void initView(View rootView) {
        toolbarView = rootView.findViewById(com.tg.app.R.id.rel_camera_player_toolbar);
        petSoundView = rootView.findViewById(com.tg.app.R.id.petVoiceLayout);
        ptzContainer = rootView.findViewById(com.tg.app.R.id.ptzControlLayout);
        anchorView = rootView.findViewById(com.tg.app.R.id.ptzControlLayoutClose);
        ptzControlView = rootView.findViewById(com.tg.app.R.id.ptzVerticalDevice);
        TGLog.i("PTZ_VIEW_TAG", "initView: isVerticalDevice =" + DeviceItemHelper.isVerticalDevice(deviceItem));
        actionImageView = rootView.findViewById(com.tg.app.R.id.voicePetIcon);
        petLabel = rootView.findViewById(com.tg.app.R.id.voicePetText);
        permissionDescLayout = rootView.findViewById(com.tg.app.R.id.ll_camera_permission);
        controlLayout = rootView.findViewById(com.tg.app.R.id.ll_camera_player_record_time);
        bottomInfoView = rootView.findViewById(com.tg.app.R.id.tv_camera_player_record_time);
        zoomView = rootView.findViewById(com.tg.app.R.id.camera_player_zoomview);
        focusingView = rootView.findViewById(com.tg.app.R.id.camera_player_focus);
        zoomTextView = rootView.findViewById(com.tg.app.R.id.tv_zoom);
        relStatusLayout = rootView.findViewById(com.tg.app.R.id.camera_player_status);
        livePlayerStatusText = rootView.findViewById(com.tg.app.R.id.livePlayerStatus);
        titleLabel = rootView.findViewById(com.tg.app.R.id.tv_camera_player_view_zoom);
        iconView = rootView.findViewById(com.tg.app.R.id.iv_camera_player_thumbnail);
        thumbnailLayout = rootView.findViewById(com.tg.app.R.id.ll_camera_player_thumbnail);
        headerTextView = rootView.findViewById(com.tg.app.R.id.tv_camera_player_playback_time);
        lensesGroup = rootView.findViewById(com.tg.app.R.id.rg_camera_lenses);
        alternateRadioButton = (RadioButton) rootView.findViewById(com.tg.app.R.id.rb_lenses_far);
        defaultRadioButton = (RadioButton) rootView.findViewById(com.tg.app.R.id.rb_lenses_near);
        batteryStatusView = rootView.findViewById(com.tg.app.R.id.camera_player_battery_status_layout);
        solarBatteryView = rootView.findViewById(com.tg.app.R.id.camera_player_solar_battery);
        ptzView = rootView.findViewById(com.tg.app.R.id.camera_player_ptz);
        bottomBarView = rootView.findViewById(com.tg.app.R.id.ll_camera_player_playback_timeline);
        statusText = (TextView) rootView.findViewById(com.tg.app.R.id.tv_camera_player_watch_time);
        playbackControlView = rootView.findViewById(com.tg.app.R.id.camera_player_playback_control);
        topInfoView = rootView.findViewById(com.tg.app.R.id.camera_player_top_info);
        simServicePayBanner = rootView.findViewById(com.tg.app.R.id.sim_banner);

        initDeviceInfo();
    }

    /**
     * True only while playback runs with cameraType 1. useHdFullSize then saves pictures at HD
     * size.
     */
    public final boolean isSwapScreenActive() {
        return playbackRunning && cameraType == 1;
    }

    /**
     * Refused with a toast while the recording strip is showing. Otherwise the pause state is
     * applied.
     */
    public final void showPlaybackControl2(boolean isPlaybackPause) {
        if (controlLayout.getVisibility() == View.VISIBLE) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
        } else {
            TGLog.i(TAG, "showPlaybackControl setClickListener " + JSON.toJSONString(this.isPlaybackPause));
            setPlaybackState(isPlaybackPause);
        }
    }

    /**
     * Shows or hides the battery in the top bar. Low-power devices also get their stored level and
     * charging state redrawn.
     */
    public final void updateBatteryStatus() {
        showBatteryImage();
        boolean showQoe = isBatteryDevice() && isBatteryEnabled();
        topInfoView.showBattery(showQoe);
        if (deviceItem != null && DeviceItemHelper.isLowPowerDevice(deviceItem)) {
            updateBatteryImageStatus(deviceItem.qoe, deviceItem.charging, deviceItem.low_battery);
        }
    }

    /**
     * Pushes every stored listener to the current child, nulls included, so a listener cleared
     * here is cleared there as well. Does nothing without a child.
     */
    public final void bindPlayerListeners() {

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
        // The PTZ touch listener is set in landscape and in the portrait real-time display, which
        // needs deviceUIHelper, and it is cleared without PTZ rights.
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

    /**
     * Hides the toolbar, the playback bar, the child's anchor views and the watch time in a single
     * step.
     */
    public final void hidePlayerControls() {
        isPlaying = true;
        toolbarView.animateHide();
        playbackControlView.setVisibility(View.GONE);
        playerView.anchorViewHide();
        setWatchTime(null);
    }

    /**
     * One-line summary of the PTZ inputs, used only in log messages. It tolerates a missing
     * feature, child or UI helper.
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
     * True for cloud play when the settings record's cloudResolution is 0.
     */
    public final boolean isCloudResolutionDevice() {
        return isCloudDevice()
                && mDeviceSettingsInfo != null
                && mDeviceSettingsInfo.cloudResolution == 0;
    }

    /**
     * A feature matches only when both it and the resolved device uuid are non-empty and equal,
     * ignoring case. The uuid comes from item first, then from this view's deviceItem, then from
     * the global cur_device_uuid object.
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
        return !StringUtils.isEmpty(uuid) && StringUtils.equalsIgnoreCase(uuid, feature.uuid);
    }

    /**
     * Needs a feature. When is2LensesCapZoom holds, channel 0 must also have a zoom feature. A
     * divider of 0 or less never counts as crossed.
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
        // Media type 3 hides the PiP button on the child, which must exist for this line.
        if (mediaType == 3) {
            playerView.setPipBtnVisibility(GONE);
        }
    }

    /**
     * Creates the first child from the DeviceItem alone, before any feature is attached. A feature
     * found in the global cur_device_feature is used for fore-sight only when its uuid matches the
     * device.
     */
    public final void addPlayerView() {
        // A size of 0 by 0 with all four parent constraints makes the child fill the container.
        // Adding it at index 0 keeps it below the overlay views.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // The global object is cast without a check, so anything stored under this key must be a
        // DeviceFeature.
        DeviceFeature feature = (DeviceFeature) TGApplicationBase.getInstance().getGlobalObject("cur_device_feature");
        DeviceItem item = resolveDeviceItem();
        String resolvedUuid = resolveUuid(null, feature, item);
        boolean featureUuidMatched = isFeatureUuidMatched(feature, item);
        DeviceFeature activeFeature = featureUuidMatched ? feature : null;
        int mimicTerocular = DeviceFeatureHelper.getMimicTerocular(item);
        boolean isOpenForeSight = getIsOpenForeSight();
        if (DeviceHelper.supportThreeWayChannels(item)) {
            TGLog.d(TAG, "addPlayerView supportThreeWayChannels");
            CameraPlayerThreeVerticalView pThreeVerticalView = createPlayerThreeVerticalView();
            setThreePlayerViewListener(pThreeVerticalView);
            pThreeVerticalView.setOpenOverlap(false);
            pThreeVerticalView.setOnSwitchPlayerListener(this::switchPlayer);
            // During construction toolbarView is still null, so the portrait switch is bound later
            // in setDeviceFeature.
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
                isSwapScreen = isSwapScreen(resolvedUuid);
                CameraPlayerPiPVerticalView verticalView = createVerticalView();
                verticalView.setOpenOverlap(false);
                verticalView.setOnCameraPlayerListener(new CameraPlayerPiPView.OnCameraPlayerPiPViewListener() {
                    @Override
                    public boolean isRealTimeUI() {
                        return getDeviceUIHelper(ACCameraPlayerView.this).getPlaybackDisplay() == 0;
                    }

                    @Override
                    public void onChanged(int lenses) {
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
                // The single-picture child gets neither the anchor view nor the float view here.
                // setDeviceFeature sets both later.
                constraintContainer.addView(playerView, 0, params);
                return;
            }
        }
        playerView.setAnchorView(constraintContainer);
        playerView.setOnMulBtnListener(mulBtnListener);
        constraintContainer.addView(playerView, 0, params);
        if (floatView != null) {
            playerView.setFloatView(floatView);
        }
    }

    /**
     * In the real-time display only the button's visibility is refreshed. Otherwise the stored
     * quality of the playing channel is applied: channels 1, 2 and 3 use quality2, quality3 and
     * quality4, and any other channel uses getQuality().
     */
    public final void updateResolution() {
        if (deviceUIHelper != null && deviceUIHelper.getPlaybackDisplay() == 0) {
            updateResolutionVisibility();
            return;
        }

        Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfo();
        if (box != null) {
            String uuid = deviceItem == null ? "" : deviceItem.uuid;
            // With no device uuid, the global cur_device_uuid is used for the lookup.
            DeviceSettingsInfo info = findDeviceSettings(box, StringUtils.isEmpty(uuid) ? (String) TGApplicationBase.getInstance().getGlobalObject("cur_device_uuid") : uuid);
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

    public static final String PTZ_ENTRY_TAG = "PTZ_ENTRY";

    public final Runnable pendingTask = null;

    /**
     * Snapshot taken by preparePlayerSwap: channel is the old child's player mode, enabled is
     * playbackRunning, and liveViewShow is bottomPtzEnabled. swapPlayerView replays it onto the
     * new child.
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
     * Without a listener the request is refused. The interface's default also refuses it.
     */
    public final boolean requestPortraitModeSwitch(Runnable callback) {
        return clickListener != null && clickListener.onPortraitModeSwitchRequested(callback);
    }

    /**
     * An empty id returns false. Otherwise the preference is read for this id and the current
     * user.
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
     * Kotlin callback of the adapter. It passes true so that the click is posted, and returns Unit
     * as the function type needs.
     */
    public final Unit onVoicePetClick(Integer index) {
        sendVoiceClick(index, true, 10000L);
        return Unit.INSTANCE;
    }

    /**
     * An explicit uuid wins, then the item's, then the feature's. The result is null only when the
     * feature is absent and nothing before it was set, and it may be the feature's own empty uuid.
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

    /**
     * Shows a popup listing getPicture(0) to getPicture(3) with the current entry marked. A pick
     * goes to onPlayerItemSelected, which switches the channel.
     */
    public final void showSpeedPopWindow(View view, int playbackSpeed) {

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

        // Only one popup is open at a time, and a previous one closes first.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // measure(0, 0) is an unspecified measure that gives the content a size before it is
        // shown.
        contentView.measure(0, 0);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setOutsideTouchable(true);
        //如果第一次获取不到设备的位置信息，就从缓存中读取
        int[] location = new int[2];
        // A zero coordinate is taken as not yet laid out, and the last good position is read from
        // preferences instead.
        view.getLocationOnScreen(location);
        if (location[0] != 0 && location[1] != 0) {
            PreferenceUtil.setInt(getContext(), "LOCATION_X", location[0]);
            PreferenceUtil.setInt(getContext(), "LOCATION_Y", location[1]);
        } else {
            location[0] = PreferenceUtil.getInt(getContext(), "LOCATION_X");
            location[1] = PreferenceUtil.getInt(getContext(), "LOCATION_Y");
        }

        // The popup sits above the anchor, centred on it. With popWidth 300, an anchor width of
        // 100 and four rows of 100, the offset is 100 and y is the anchor's top minus 400.
        int popWidth = (int) (getResources().getDimension(R.dimen.playback_speed_item_width));
        int popHeight = (int) (getResources().getDimension(R.dimen.playback_speed_item_height) * tempSpeedList.length);
        int offset = (popWidth - view.getWidth()) / 2;

        TGLog.i(TAG, "showSpeedPopwindow location: " + location[0] + " " + location[1] + " "
                + view.getWidth() + " " + view.getHeight() + " " + popWidth + " " + popHeight + " " + offset);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - offset, location[1] - popHeight);

        // The array passed here is the list without the head, so a row position is also the
        // channel number.
        lv.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> onPlayerItemSelected(tempSpeedList, parent, view1, position, id));

        popupWindow.setOnDismissListener(() -> {
        });
    }

    /**
     * Needs voicePetItems to be the list that setPetVoiceList fills, since the adapter keeps that
     * exact reference.
     */
    public final void initVoicePetRecycler() {
        //初始化RecyclerView
        recyclerView = findViewById(com.tg.app.R.id.voicePetRecyclerView);
        VoicePetHorizonAdapter adapter = new VoicePetHorizonAdapter(voicePetItems, this::onVoicePetClick);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Upgrades a single-picture child to PiP as soon as the device item reports several channels,
     * before a feature arrives. Nothing happens when the child is already PiP or the container or
     * child is missing.
     */
    public final void bootstrapPipView() {
        if (DeviceHelper.supportMultiChannels(deviceItem)) {
            if (playerView instanceof CameraPlayerPiPVerticalView) return;
            if (constraintContainer == null || playerView == null) return;
            TGLog.i(TAG, "[player-view-bootstrap] upgrade single view to pip view before feature ready, device=" +
                    (deviceItem == null ? "null" : deviceItem.uuid));
            if (toolbarView != null) {
                toolbarView.getPortraitPlayerDisplayModeSwitch().setVisibility(GONE);
            }
            // The old child's layout params are reused, so the new one takes the same place.
            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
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
            // The live preview restarts only when the snapshot shows live channel 0.
            restartPreviewAfterSwap(swapState, "bootstrap-pip");
        }
    }

    public final void hideInfoViews(LinearLayout typeLayout, TextView textView) {
        typeLayout.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    /**
     * Both multi-channel PTZ and PTZ on the current channel are needed before the toolbar entry is
     * refreshed.
     */
    public final void checkMultiChannelPtz() {
        if (!DeviceFeatureHelper.supportMultiChannelsPtz(deviceFeature) || !DeviceFeatureHelper.supportPTZ(deviceFeature)) {
            return;
        }
        decideToolbarAction("supportMultiChannelsPTZ");
    }

    /**
     * Same per-channel quality load as updateResolution, but it needs a device item and keeps the
     * found record in mDeviceSettingsInfo.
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

    public final void setFrameRateText(int frate) {
        String text = ResourcesUtil.getString(R.string.setting_frame_rate) + " " + frate;
        topInfoView.setFrameRate(text);
    }

    public final boolean isBatteryDevice() {
        return (deviceFeature != null && deviceFeature.isBatteryCam) || DeviceHelper.isBatteryDevice(deviceItem);
    }

    /**
     * Picks the newest record for the uuid. A higher updated_at wins, ties go to the higher id,
     * and null entries are skipped, so records (5, id 2) and (5, id 7) give id 7. Returns null for
     * a missing box, an empty uuid or no rows.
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
            // The first non-null record always becomes the candidate, and later ones replace it
            // only when they are newer.
            if (latest == null
                    || item.updated_at > latest.updated_at
                    || (item.updated_at == latest.updated_at && item.id > latest.id)) {
                latest = item;
            }
        }
        return latest;
    }

    /**
     * A stored per-uuid, per-user preference overrides the device's default.
     */
    public final boolean isShowRecordEnabled() {
        if (!PreferenceUtil.contains(getContext(), "pre_settings_video_uuid_" + getUuid() + playerIndex)) {
            return DeviceHelper.isShowRecord(deviceItem, mDeviceSettingsInfo);
        }
        return PreferenceUtil.getBoolean(getContext(), "pre_settings_video_uuid_" + getUuid() + playerIndex);
    }

    /**
     * The feature's uuid is used even when it is empty, and the device item is used only when
     * there is no feature.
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
        TGThreadPool.executeOnUiThread(() -> updateSignalUi(signal));
    }

    /**
     * -1 means the signal was not given, so only the bitrate text is refreshed.
     */
    public final void updateSignalUi(int signal) {
        if (!StringUtils.isEmpty(bitrateText)) {
            topInfoView.getSpeedView().setText(bitrateText);
        }
        if (signal != -1) {
            topInfoView.getSignalView().setText(signal + "%");
            DeviceHelper.setSignalImage(deviceItem, topInfoView.getSignalView(), signal);
        }
    }

    /**
     * When no preference is stored, the battery shows unless DeviceItemHelper.isAovDevice holds.
     * With no device item it shows.
     */
    public final boolean isBatteryEnabled() {
        if (!PreferenceUtil.contains(getContext(), "pre_settings_battery_uuid_" + getUuid() + playerIndex)) {
            return deviceItem == null || !DeviceItemHelper.isAovDevice(deviceItem);
        }
        return PreferenceUtil.getBoolean(getContext(), "pre_settings_battery_uuid_" + getUuid() + playerIndex);

    }

    /**
     * The remaining seconds are rounded up to whole minutes: 61 seconds shows 2, and 60 seconds
     * shows 1 with the singular text.
     */
    public final void updateWatchTime(WatchTime watchTime) {
        if (watchTime == null) {
            statusText.setVisibility(View.GONE);
        } else {
            int remain = watchTime.getTotal() - watchTime.getUsed();
            statusText.setVisibility(remain > 0 ? View.VISIBLE : View.GONE);
            // The label is visible only while time remains, but its text is written in every case.
            int minutes = (int) Math.ceil(remain / 60f);
            String template = getResources().getString(R.string.car_watch_times);
            if (minutes == 1) {
                template = getResources().getString(R.string.car_watch_time);
            }

            Spanned text = HtmlCompat.fromHtml(String.format(template, minutes), HtmlCompat.FROM_HTML_MODE_LEGACY);
            statusText.setText(text);
        }
    }

    public final boolean isLiveMode() {
        return !playbackRunning && cameraType == 0;
    }

    /**
     * Slides the zoom bar in or out, the same way setFocusingView moves the focus control.
     * oldVisibleState hides it at once before a slide-out.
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
        // Hiding slides it 80dp to the side, mirrored under RTL. When the slide ends,
        // updateInfoLayout also hides its label.
        if (visible != View.VISIBLE) {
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
                    updateInfoLayout(ACCameraPlayerView.this, getZoomView(ACCameraPlayerView.this), getSecondaryLabel(ACCameraPlayerView.this));
                }
            }).start();
        } else {
            // Outside the real-time display the bar hides instead of showing. Multi-picture
            // devices never show it.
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
        // The PiP child mirrors the zoom visibility. Its own visible flag is forced false outside
        // the real-time display.
        if (DeviceFeatureHelper.supportMultiChannels(deviceFeature)) {
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) playerView).setZoomView(visible,
                        deviceUIHelper.getPlaybackDisplay() != 0 ? false : newVisibleState);
            }
        }
    }

    /**
     * The host readjusts its height only when the child reports a positive new size.
     */
    public final void adjustPlayerHeight() {
        if (playerView != null) {
            setUpdateViewSize(true);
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

    /**
     * i is a position among the choices, so i + 1 skips the head when the label is read.
     */
    public final int getQualityIndex(List<String> supportQualities, int i) {
        String quality2 = supportQualities.get(i + 1);
        // With a feature resolution list, the feature maps the position itself and the label is
        // not used.
        if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
            return deviceFeature.getQualityTypeIndex(i);
        } else {
            // Under mustModify the label is first moved down one step, high to normal and
            // full-high to high, before it is compared.
            if (AppHelper.mustModify(supportQualities)) {
                if (StringUtils.equals(getResources().getString(R.string.high_definition), quality2)) {
                    quality2 = getResources().getString(R.string.normal_definition);
                } else if (StringUtils.equals(getResources().getString(R.string.full_high_definition), quality2)) {
                    quality2 = getResources().getString(R.string.high_definition);
                }
            }
            // Without a feature list, code 5 is the lower quality. It matches high definition when
            // isQmsyApp holds and normal definition otherwise. Every other label gives 1.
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
        if (isControlLayoutShownOrRecording()) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
        } else {
            List<String> resolutions = getResolution();
            if (resolutions != null && !resolutions.isEmpty()) {
                String resolution = resolutions.get(0);
                TGLog.i(TAG, "recordStart - Current resolution: " + resolution +
                        ", mResolution value: " + currentResolution);
                // Passing -1 makes onSelectResolutionClick apply the first match of the current
                // name.
                onSelectResolutionClick(resolution, -1);
            } else {
                TGLog.i(TAG, "recordStart - Unable to get current resolution");
            }
            // Devices that must convert record at 1920 by 1080 during playback or at the top
            // quality.
            boolean isTransImage = DeviceModelHelper.isMustConvert(deviceModel);
            TGLog.i(TAG, "isTransImage = " + isTransImage + "，" +
                    "isPlaybackRunning = " + playbackRunning + ", isHighResolution = " + isHighResolution());
            if (isTransImage && (playbackRunning || isHighResolution())) {
                VideoFileRecorder.getInstance().setScaleVideo(true);
                VideoFileRecorder.getInstance().setScaleWidth(1920);
                VideoFileRecorder.getInstance().setScaleHeight(1080);
            } else {
                Bitmap bitmap = getTextureViewBmp();
                // Otherwise a 16:9 picture smaller than 1280 by 720 (an area below 921600) is
                // recorded at 1280 by 720. 960 by 540 qualifies, and 1920 by 1080 does not.
                if (bitmap != null && (bitmap.getWidth() * 9 == bitmap.getHeight() * 16) &&
                        (bitmap.getWidth() * bitmap.getHeight() < 921600)) {
                    VideoFileRecorder.getInstance().setScaleVideo(true);
                    VideoFileRecorder.getInstance().setScaleWidth(1280);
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

    public final boolean isValidChannel(int channel) {
        return channel != 0 && channel != 0;
    }

    public final void setBattery(boolean isCharging, int status, int power) {
        topInfoView.setBattery(isCharging, status, power);
    }

    /**
     * onBeforePlayerViewSwapStop runs before the old child's sync stops, so an override still sees
     * a running child. Without a child the snapshot uses channel 0.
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
            onBeforePlayerViewSwapStop(caller, currentChannel, playbackRunning, bottomPtzEnabled);
            playerView.mediaPlayerSyncStop();
        }
        return new PlayerSwapState(currentChannel, playbackRunning, bottomPtzEnabled);
    }

    public Consumer<Long> longValueConsumer;

    public boolean firstShow = true;

    public final Runnable pendingRunnable = null;

    /**
     * Wires the listeners of the child views once they have been found. zoomViewListener wraps
     * singleClickListener so the zoom label can be drawn here before each call is forwarded.
     */
    public final void initListeners() {
        resetPlayerState();
        anchorView.setOnClickListener(v -> hidePtzControlLayout(v));
        actionImageView.setOnClickListener((v) -> this.togglePetVoicePanel(v));
        //zoomview 变焦
        zoomViewListener = new OnZoomViewListener() {
            @Override
            public boolean onDoubleClick(int currentPlayer) {
                if (getZoomListener(ACCameraPlayerView.this) != null) {
                    return getZoomListener(ACCameraPlayerView.this).onDoubleClick(currentPlayer);
                }
                return true;
            }

            @Override
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            public void onScale(float scaleSize) {
                // Outside the three-way child the scale appears as text such as 2.5X. For PiP the
                // label moves once to the top start corner, detected by bottomToBottom not yet
                // being -1 (UNSET). topToTop 0 is the parent.
                if (!(playerView instanceof CameraPlayerThreeVerticalView)) {
                    if (playerView instanceof CameraPlayerPiPVerticalView) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getTitleLabel(ACCameraPlayerView.this).getLayoutParams();
                        if (layoutParams.bottomToBottom != -1) {
                            layoutParams.bottomToBottom = -1;
                            layoutParams.topToTop = 0;
                            layoutParams.topMargin = DimenUtil.dp2px(mContext, 12.0F);
                            layoutParams.setMarginStart(DimenUtil.dp2px(mContext, 15.0F));
                            getTitleLabel(ACCameraPlayerView.this).setLayoutParams(layoutParams);
                        }
                    }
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
                return !(playerView instanceof CameraPlayerFourVerticalView) || ((CameraPlayerFourVerticalView) playerView).mPlayerDisplayMode != 0;
            }

            @Override
            public void onChangePlayerClick(View playerView) {
                dispatchViewState(ACCameraPlayerView.this, playerView, getCurrentPlayer());
            }

            @Override
            public void onMicphoneLandClick() {
                // 8 is View.GONE: opening the landscape microphone slides zoom and focus away,
                // hiding them at once.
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
                // Vertical devices open the PTZ panel here and highlight the toolbar button.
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
                    // The speed control comes back only while the PTZ panel is closed.
                    if (!checkPtzTouching(ACCameraPlayerView.this)) {
                        toolbarView.setSpeedVisibility(true);
                    }
                }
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
                // While the lens switch is visible, the speed menu is refused with a toast.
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
        bottomBarView.setOnClickListener(this::onNavClick);

        // The playback bar's button toggles pause through showPlaybackControl2.
        playbackControlView.setClickListener(this::showPlaybackControl2);
    }

    /**
     * recordFun 2 forces true and 1 forces false. Any other value falls back to the settings: a
     * record total above 0, recordType 2, and a device not marked no-media.
     */
    public final boolean isRecordModeActive() {
        if (!isRecordingSupported()) {
            return false;
        }
        int recordFun = DeviceFeatureHelper.getRecordFun(deviceFeature);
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

    /**
     * The capture UI counts as busy while the recording strip shows or the child is recording.
     */
    public final boolean isControlLayoutShownOrRecording() {
        if (controlLayout != null && controlLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return playerView != null && playerView.isRecording;
    }

    /**
     * Asks the host each time, so the answer can change between calls.
     */
    public final boolean isBottomPtzHandled() {
        return clickListener != null && clickListener.canHandlePtzInBottom();
    }

    /**
     * Tests cameraType 0 alone, without the playback check that isLiveMode adds.
     */
    public final boolean isSimStateNormal() {
        return cameraType == 0;
    }

    /**
     * Every part of the notice forwards taps to onNavClick. When shown, it is raised above its
     * sibling views.
     */
    public final void updateSimActivationNotice() {
        View container = findViewById(com.tg.app.R.id.sim_activation_notice);
        if (container == null) {
            return;
        }
        boolean show = isSimStateNormal() && SimServiceActivationNotice.shouldShow(deviceItem);
        int visibility = show ? VISIBLE : GONE;
        container.setVisibility(visibility);
        View.OnClickListener listener = ACCameraPlayerView.this::onNavClick;
        container.setOnClickListener(listener);
        container.findViewById(com.tg.app.R.id.sim_activation_notice_content).setOnClickListener(listener);
        container.findViewById(com.tg.app.R.id.sim_activation_notice_scroll).setOnClickListener(listener);
        if (show) {
            container.bringToFront();
        }
    }

    /**
     * Every four-way mode change readjusts the height. Mode 1 alone opens the PTZ panel.
     */
    public final void applyPtzControlVisibility(int mode) {
        if (clickListener == null) {
            return;
        }
        clickListener.onAdjustHeight(false);
        clickListener.setPtzControlViewVisible(mode == 1);
    }

    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    // Replaces the current player view with the given one and applies the swap state to it.
    public final void swapPlayerView(CameraPlayerView newPlayerView, @Nullable ViewGroup.LayoutParams params, PlayerSwapState swapState, String reason) {
        // Handing in the current child does nothing, so it is not removed and added again.
        if (playerView == newPlayerView) {
            return;
        }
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
        // Without params the new child fills the container through all four parent constraints.
        if (params == null) {
            params = new ConstraintLayout.LayoutParams(0, 0);
            ((ConstraintLayout.LayoutParams) params).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) params).rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) params).leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) params).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        // Index 0 keeps the new child below the overlay views.
        constraintContainer.addView(playerView, 0, params);
        if (floatView != null) {
            playerView.setFloatView(floatView);
        }
        // Needs deviceItem, whose device type decides the lock-bell mode of the media sync.
        playerView.initMediaSync(DeviceTypeHelper.isLockBell(deviceItem.device_type));
        // The snapshot is replayed so that the new child continues in the old mode, play state and
        // live-view setting.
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
     * Holds the same three values as PlayerSwapState. The swap methods here take PlayerSwapState.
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

    /**
     * Only live channel 0 restarts the preview. Playback and other modes are left for their own
     * callers to resume.
     */
    public final void restartPreviewAfterSwap(PlayerSwapState swapState, String reason) {
        if (swapState.channel == 0 && !swapState.enabled) {
            TGLog.i("ACCameraPlayerView", "[player-view-swap] restart live preview after swap, reason=" + reason);
            mediaSyncStart();
        }
    }

    /**
     * Falls back to the ext_device_info extra of the hosting Activity and keeps it in deviceItem.
     * Returns null when neither is available.
     */
    @Nullable
    public final DeviceItem resolveDeviceItem() {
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

    /**
     * HD size is used for multi-picture layouts, cloud-resolution devices and mode 1 playback.
     */
    public final boolean useHdFullSize() {
        return isMultiViewLayout() || isCloudResolutionDevice() || isSwapScreenActive();
    }

    /**
     * Runs on the thread pool and saves one file per channel bitmap. Null bitmaps are skipped.
     * Only the first saved picture becomes the thumbnail.
     */
    public final void saveBitmapsToGallery() {
        List<Bitmap> bitmapList = playerView.getAllChannelBitmaps();
        if (bitmapList == null || bitmapList.isEmpty()) {
            TGLog.d("ACCameraPlayerView", "saveBmp2Gallery: no bitmaps to save");
            return;
        }

        TGLog.d("ACCameraPlayerView", "saveBmp2Gallery: saving " + bitmapList.size() + " channel bitmaps");

        int[] fullSize;
        // A missing full size falls through to the 16:9 upscale rule below.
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
                // When channel 0 is the current player's mimicTerocular channel, its picture is
                // split by CropVideoCapability and each part is saved as its own file.
                if (deviceFeature != null && deviceFeature.mimicTerocular == playerView.getCurrentPlayer() && i == 0) {
                    List<Bitmap> cropBitmaps = CropVideoCapability.getCropBitmaps(bmpOld);
                    for (Bitmap cropBitmap : cropBitmaps) {
                        bmp = cropBitmap;
                        if (fullSize != null && fullSize.length >= 2) {
                            bmp = AbImageUtil.getScaleBitmap(bmp, fullSize[0], fullSize[1], false);
                        } else {
                            int w = bmp.getWidth();
                            int h = bmp.getHeight();
                            // Without a full size, a 16:9 picture below 1280 by 720 is scaled up.
                            // 640 by 360 becomes 1280 by 720.
                            if (w * 9 == h * 16 && w * h < (1280 * 720)) {
                                bmp = AbImageUtil.getScaleBitmap(bmp, 1280, 720, false);
                            }
                        }
                        final int result = ImageUtils.saveFile(mContext, bmp);
                        TGLog.d("ACCameraPlayerView", "saveBmp2Gallery: saved cropped bitmap with result " + result);
                        // Only the first cropped part becomes the thumbnail. Clearing thumbnail
                        // stops the later parts from replacing it.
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
                        if (w * 9 == h * 16 && w * h < (1280 * 720)) {
                            bmp = AbImageUtil.getScaleBitmap(bmp, 1280, 720, false);
                        }
                    }
                    final int result = ImageUtils.saveFile(mContext, bmp);
                    TGLog.d("ACCameraPlayerView", "saveBmp2Gallery: saved channel " + (i + 1) + " with result " + result);

                    // Channel 0 gives the thumbnail, together with its save result.
                    if (i == 0) {
                        showThumbnail(bmp, result);
                    }
                }
            }
        }
    }

    /**
     * When the host handles PTZ at the bottom, the toolbar entry hides, and only feed devices keep
     * their controls. Otherwise the toolbar shows PTZ.
     */
    public final void decideToolbarAction(String reason) {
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

    /**
     * Each call forwards to focusTouchListener as it is at that moment, so setFocusTouchListener
     * can run later without wiring again.
     */
    public final void initFocusTouchListener() {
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

	/**
	 * Host callbacks for this view. The two default methods refuse portrait switches and keep PTZ
	 * on the toolbar unless the host overrides them.
	 */
	public static interface ACCameraPlayerViewClickListener
	{
		void onShowResolution(List<String> mResList);
		/**
		 * Called with the current channel and the new quality code.
		 */
		void onResolutionChanged(int mCurrentResolutionOld, int mCurrentResolutionLow);

		void onShowSpeed(List<String> speedList);
		void onSpeedClick(int speed);

		void onPortraitModeChanged(int mode);
		/**
		 * Returning false blocks the three-way child's portrait switch. Returning true means the
		 * host runs onConfirmed when the switch may go ahead.
		 */
		default boolean onPortraitModeSwitchRequested(Runnable onConfirmed) {
			return false;
		}

		void onMicphoneLandClick();

		void onDeviceOpenClick();

		void onOpenServe();

		void onHelpClick(boolean shown);

		void onPtzControlClick();

		void onWifiSettings();

		void onAdjustHeight(boolean reset);

		void onShowBar();

		void onShowNav(boolean show);

		void onScreenClick();
		void onScreenFullClick();
		void onSwitchPlayer(int player, boolean self);
		void onChangePlayerClick();
		void onScreenCapClick();
		void onScreenShotResult(boolean ok);

		void onReconnectClick();

		/**
		 * True moves PTZ handling out of the toolbar, as checked through isBottomPtzHandled.
		 */
		default boolean canHandlePtzInBottom() { return false; }

		void setPtzControlViewVisible(boolean show);
		void onPlayBackControlClick();
		void showToolbarView();

		/**
		 * Called with a quality code and a status value. setStreamCtrlCMD may send status values 0
		 * to 3 in turn.
		 */
		void setStreamCtrlCMD(int currentResolutionOld, int currentResolutionLow);
		void onCurrentResolutionChanged(int mCurrentResolutionOld, String who);

		void onLensesChanged(int lens, boolean byUser);

		void onMuteOnClick();
	}

	
	public boolean liveViewShown = true;

	
	public RadioButton firstLensButton;

	public RadioButton secondLensButton;

	public int userId = 0;

	/**
	 * Opens the pet sound strip, or closes it at once.
	 */
	public final void togglePetVoicePanel(View view) {
		if (recyclerView.getVisibility() == View.GONE) {
			petLabel.setText(ResourcesUtil.getString(R.string.sound_pet_fold));
			// A click stored by the portrait side is looked up again, logged and removed, so it is
			// handled once.
			VoiceClick click = (VoiceClick) TGApplicationBase.getInstance().getGlobalObject(VoiceClickKt.getCLICK_TAG());
			if (click != null && click.getSource() == VoiceClickSource.VOICE_CLICK_PORTRAIT) {
				TGLog.d("ACCameraPlayerView", "voiceClick: deliverPosition =" + click.getPosition() + ",timeGap: " + (System.currentTimeMillis() - click.getTimeStamp()));
				int currentPosition = -1;
				for (int i= 0; i< voicePetItems.size();i++){
					if (voicePetItems.get(i).getDeviceBell().getId().equals(click.getDeviceBellBean().getId()) &&
							voicePetItems.get(i).getDeviceBell().getDescription().equals(click.getDeviceBellBean().getDescription())) {
						currentPosition = i;
						break;
					}
				}
				TGLog.d("ACCameraPlayerView", "voiceClick: currentPosition =" + currentPosition + ",timeGap: " + (System.currentTimeMillis() - click.getTimeStamp()));
				sendVoiceClick(currentPosition, false, System.currentTimeMillis() - click.getTimeStamp());
				TGApplicationBase.getInstance().removeGlobalObject(VoiceClickKt.getCLICK_TAG());
			}
			actionImageView.setImageResource(R.drawable.ic_pet_left);
			// The strip slides in from 80% of its width to the left while fading in, both over
			// 100ms.
			Animation showLayout = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.8f, Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
			showLayout.setDuration(100);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(100);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(showLayout);
			animationSet.addAnimation(animation);
			recyclerView.startAnimation(animationSet);
			// The strip becomes visible as the animation starts, so the slide is seen.
			showLayout.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					recyclerView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		} else {
			petLabel.setText(ResourcesUtil.getString(R.string.sound_pet));
			actionImageView.setImageResource(R.drawable.ic_pet_voice);
			recyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs from every constructor, and the order matters. The layout is inflated first. The child
	 * is created next, then the views are found, then listeners are wired, and last the start
	 * offsets are set.
	 */
	public final void initView(Context context)
	{
		mContext = context;
		View view = LayoutInflater.from(context).inflate(com.tg.app.R.layout.layout_camera_player_view, this);
		
		constraintContainer = view.findViewById(com.tg.app.R.id.player_view);
		
		// The child is created before the views are looked up, so addPlayerView finds toolbarView
		// still null.
		addPlayerView();

		initView(view);
		
		// Needs the views found above, because it sets their click listeners.
		initListeners();

		updateSimActivationNotice();

		int height = DimenUtil.dp2px(context, 60);
		int width = DimenUtil.dp2px(context, 40);
		
		// The toolbar starts 60dp below its place, and zoom and focus start 40dp to the side,
		// mirrored under RTL. Later show animations slide them back to 0.
		toolbarView.animate().translationY(height).start();
		
		zoomView.animate().translationX(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -width : width).start();
		focusingView.animate().translationX(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? width : -width).start();

		// userId is read once, at construction.
		userId = PreferenceUtil.getInt(getContext(), "pre_user_id");
	}

	/**
	 * Attaches a feature and rebuilds the child to match it. A null feature is looked up from the
	 * device item. A feature for another uuid clears the feature and its controls and only updates
	 * the device. Otherwise the child becomes the four-way, three-way or PiP view the feature
	 * needs, the snapshot is replayed, and the live preview restarts when it was showing.
	 */
	public void setDeviceFeature(DeviceFeature feature, String from) {
		if (feature == null) {
			feature = DeviceFeatureHelper.getDeviceFeatureByDevice(deviceItem);
		}
		DeviceItem item = resolveDeviceItem();
		ViewGroup.LayoutParams params = null;
		PlayerSwapState swapState = null;
		// The feature does not belong to the current device yet: only show the device for now
		if (feature != null && !isFeatureUuidMatched(feature, item)) {
			TGLog.i("ACCameraPlayerView", "[player-view-bootstrap] skip feature refresh before alignment, device="
					+ (item == null ? "null" : item.uuid) + ", feature=" + feature.uuid + ", from=" + from);
			deviceFeature = null;
			resetFeatureViews();
			playerView.setDevice(item);
			return;
		}
		deviceFeature = feature;
		// An empty from means an outside call, so the swap preference is read again. A non-empty
		// from keeps the isSwapScreen value the caller just set.
		if (StringUtils.isEmpty(from)) {
			isSwapScreen = isSwapScreenForCurrentUser();
		}
		if (feature == null) {
			resetFeatureViews();
			playerView.setDevice(deviceItem);
			return;
		}
		setSolarDeviceRecordType();
		if (toolbarView != null) {
			toolbarView.showMute(feature.supportMicrophone && deviceItem != null && deviceItem.is_open != 2);
		}
		if (feature.supportZoom) {
			zoomView.parseZoomParam(feature.getZoomFeature(0));
		}
		boolean isOpenForeSight = getIsOpenForeSight();
		boolean supportLocInPic = feature.supportLocInPic;
		boolean supportLocInPic2 = feature.supportLocInPic2;
		boolean supportLocInPic3 = feature.supportLocInPic3;
		boolean supportLocInPic4 = feature.supportLocInPic4;
		TGLog.d("ACCameraPlayerView", "\u67aa\u7403\u8054\u52a8\u6253\u5f00:" + isOpenForeSight);
		// Four-way is tested before three-way and PiP, so a device with several flags gets the
		// four-way view.
		if (DeviceHelper.supportFourWayChannels(feature, deviceItem)) {
			CameraPlayerFourVerticalView fourView;
			if (!(playerView instanceof CameraPlayerFourVerticalView)) {
				swapState = preparePlayerSwap("feature-four");
				fourView = createPlayerFourVerticalView();
				setFourPlayerViewListener(fourView);
				swapPlayerView(fourView, null, swapState, "feature-four");
			} else {
				fourView = (CameraPlayerFourVerticalView) playerView;
			}
			fourView.setOpenOverlap(false);
			fourView.setOnSwitchPlayerListener(this::switchPlayer);
			fourView.setForeSightEnable(false);
			fourView.setForeSightSubEnable(isOpenForeSight
					&& (supportLocInPic || supportLocInPic2 || supportLocInPic3 || supportLocInPic4));
			playerView = fourView;
			TGLog.d("ZoomView", "addPlayerView pVerticalView");
		} else if (DeviceHelper.supportThreeWayChannels(feature, deviceItem)) {
			CameraPlayerThreeVerticalView threeView;
			if (!(playerView instanceof CameraPlayerThreeVerticalView)) {
				swapState = preparePlayerSwap("feature-three");
				threeView = createPlayerThreeVerticalView();
				setThreePlayerViewListener(threeView);
				swapPlayerView(threeView, null, swapState, "feature-three");
			} else {
				threeView = (CameraPlayerThreeVerticalView) playerView;
			}
			threeView.setOpenOverlap(false);
			threeView.setOnSwitchPlayerListener(this::switchPlayer);
			if (toolbarView != null) {
				threeView.bindPortraitModeSwitch(toolbarView.getPortraitPlayerDisplayModeSwitch());
			}
			threeView.setForeSightEnable(false);
			threeView.setForeSightSubEnable(isOpenForeSight && (supportLocInPic || supportLocInPic2 || supportLocInPic3));
			playerView = threeView;
			TGLog.d("ZoomView", "addPlayerView pVerticalView");
		} else if (DeviceHelper.supportMultiChannels(feature, deviceItem)
				&& (!(playerView instanceof CameraPlayerPiPVerticalView) || !StringUtils.isEmpty(from))) {
			if (toolbarView != null) {
				toolbarView.getPortraitPlayerDisplayModeSwitch().setVisibility(View.GONE);
			}
			// This branch runs when the child is not PiP, or when from is non-empty even if the
			// child already is PiP, which lets swapScreen rebuild it.
			TGLog.d("ACCameraPlayerView", "new CameraPlayerPiPVerticalView isSwapScreen2:" + isSwapScreen);
			boolean isSwapLayout = playerView instanceof CameraPlayerPiPVerticalView
					&& ((CameraPlayerPiPVerticalView) playerView).isSwapScreenLayout();
			CameraPlayerPiPVerticalView pipView;
			boolean isCreated;
			// isCreated true means the current child already has the right PiP layout and is kept
			// as it is.
			if (isSwapScreen) {
				TGLog.d("ACCameraPlayerView", "new CameraPlayerPiPSwapVerticalView from:" + from);
				if (!isSwapLayout) {
					pipView = createVerticalView();
					TGLog.d("ACCameraPlayerView", "-- CameraPlayerPiPSwapVerticalView --");
					isCreated = false;
				} else {
					pipView = null;
					isCreated = true;
				}
			} else {
				TGLog.d("ACCameraPlayerView", "new CameraPlayerPiPVerticalView from:" + from);
				if (!(playerView instanceof CameraPlayerPiPVerticalView) || isSwapLayout) {
					pipView = createVerticalView();
					TGLog.d("ACCameraPlayerView", "-- CameraPlayerPiPVerticalView --");
					isCreated = false;
				} else {
					pipView = null;
					isCreated = true;
				}
			}
			TGLog.d("ACCameraPlayerView", "isCreated:" + isCreated);
			if (!isCreated) {
				if (playerView != null) {
					params = playerView.getLayoutParams();
				}
				swapState = preparePlayerSwap("feature-pip");
				boolean openOverlap;
				// In playback, overlap opens for devices without vertical multi-channel playback.
				// Fore-sight is set only when overlap is off.
				if (deviceUIHelper.getPlaybackDisplay() != 0) {
					openOverlap = !CameraViewHelper.supportMultiChannelsPlaybackVertical(feature, deviceItem, mContext);
				} else {
					openOverlap = false;
				}
				pipView.setOpenOverlap(openOverlap);
				pipView.setOnCameraPlayerListener(new CameraPlayerPiPView.OnCameraPlayerPiPViewListener() {
					@Override
					public boolean isRealTimeUI() {
						return getDeviceUIHelper(ACCameraPlayerView.this).getPlaybackDisplay() == 0;
					}

					@Override
					public void onChanged(int lens) {
						ACCameraPlayerView.this.setLensesChanged(lens == 1);
					}
				});
				swapPlayerView(pipView, params, swapState, "feature-pip");
				if (!openOverlap) {
					playerView.setForeSightEnable(supportLocInPic && isOpenForeSight);
					pipView.setForeSightSubEnable(supportLocInPic2 && isOpenForeSight);
				}
				pipView.setOnSwitchPlayerListener(this::switchPlayer);
				pipView.setMimicTerocular(feature.mimicTerocular);
				TGLog.d("ZoomView", "addPlayerView pVerticalView pVerticalView = " + pipView);
			}
		} else {
			// Single-picture devices keep their child, and only fore-sight is updated.
			playerView.setForeSightEnable(supportLocInPic && isOpenForeSight);
		}
		// Everything from here on runs for every child type, new or kept.
		playerView.setOnMulBtnListener(mulBtnListener);
		if (DeviceHelper.supportMultiChannels(feature, deviceItem) && playerView instanceof CameraPlayerPiPVerticalView) {
			((CameraPlayerPiPVerticalView) playerView).parseZoomParam(feature.getZoomFeature(0));
			((CameraPlayerPiPVerticalView) playerView).parseZoomParam(feature.getZoomFeature(1));
		}
		TGLog.d("ACCameraPlayerView", "CameraPlayerPiPVerticalView mFloatView = " + floatView);
		playerView.setAnchorView(constraintContainer);
		playerView.setFloatView(floatView);
		playerView.setPlaybackRunning(playbackRunning);
		updatePlayerLayout();
		updatePlayerControls();
		playerView.setDeviceFeature(feature);
		relStatusLayout.setDeviceFeature(feature);
		playerView.setDevice(deviceItem);
		playerView.setLiveViewShow(liveViewShown);
		playerView.setUpdateViewSizeEnable(updateViewSizeEnabled);
		toolbarView.setDeviceFeature(feature);
		// A restart happens only when a new child replaced the old one in this call.
		if (swapState != null) {
			restartPreviewAfterSwap(swapState, "setDeviceFeature");
		}
		// Draws the device info again, because the record and battery keys read here depend on the
		// device.
		initDeviceInfo();
	}

	/**
	 * Any loading change hides the bottom timeline. Showing the loading view also hides the
	 * playback bar, the PTZ direction hint and the watch time.
	 */
	public void setLoadingVisibility(int visibility, String text) {
		bottomBarView.setVisibility(View.GONE);
		relStatusLayout.setLoadingVisibility(visibility, text);
		// Multi-channel devices keep their toolbar while loading. Every other device hides it.
		if (visibility == View.VISIBLE) {
			playbackControlView.setVisibility(View.GONE);
			if (!DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)) {
				setToolbarVisibility(View.GONE);
			}
			ptzDirectionHide();
			setWatchTime(null);
		}
	}

	/**
	 * Does nothing when the device has no two-lens switch or is not live.
	 */
	public void setLensesChanged(boolean isSecondLens) {
		if (isTwoLensesSupported()) {
			if (isSecondLens) {
				alternateRadioButton.setChecked(true);
			} else {
				defaultRadioButton.setChecked(true);
			}
		}
	}

	public void setLiveViewShow(boolean show) {
		setLiveViewShow(show, false);
	}

	public ACCameraPlayerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ACCameraPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Empty hook run before a swap stops the old child's sync. Override it to save state first.
	 */
	public void onBeforePlayerViewSwapStop(String caller, int playerMode, boolean playbackRunning, boolean bottomPtzEnabled) {}

    // ---- helpers the view's callers use ---------------------------------------------------------

    /** The phone's auto-rotate is off, so the picture keeps its orientation. */
    public final boolean isOrientationLocked() {
        return android.provider.Settings.System.getInt(getContext().getContentResolver(),
                android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    public final void hideZoomViews(ZoomView zoom, TextView zoomText) {
        zoom.setVisibility(GONE);
        zoomText.setVisibility(GONE);
    }

    /** Re-applies the PTZ entry (bottom bar or toolbar) for the current device and orientation. */
    public final void refreshBottomPtz() {
        showPTZ();
    }

    /** Playback speed is offered in landscape for devices that support a playback rate. */
    public final boolean isSpeedVisible() {
        return deviceFeature != null && deviceFeature.supportPbrate && isLandscape();
    }

    /** The toolbar drops PTZ and talk while a recording plays back. */
    public final void updateCameraTypeViews() {
        toolbarView.setPlayback(!isLiveMode());
    }

    public final boolean isLensesViewVisible() {
        return lensesGroup != null && lensesGroup.getVisibility() == VISIBLE;
    }

    /** The quality maps to one of the device's resolutions (any quality when none are listed). */
    public final boolean isResolutionSupported(int quality) {
        // Without a feature list any non-negative code counts as supported. With a list, the code
        // must map to a non-empty resolution.
        if (deviceFeature == null || deviceFeature.getSupportResolutions() == null) {
            return quality >= 0;
        }
        return !deviceFeature.getSupportResolutions().isEmpty()
                && !TextUtils.isEmpty(QualityUIHelper.getResolutionAt(deviceFeature, quality));
    }

    /** A resolution choice is shown only when the device has more than one to choose from. */
    public final boolean isResolutionAllowed(int quality) {
        // Without a feature list the button is always allowed.
        if (deviceFeature == null || deviceFeature.getSupportResolutions() == null) {
            return true;
        }
        return deviceFeature.getSupportResolutions().size() > 1 && isResolutionSupported(quality);
    }

    public final boolean isFocusingSupported() {
        return DeviceFeatureHelper.supportFocus(deviceFeature);
    }

    /** Cloud recordings are playing (play type 2). */
    public final boolean isCloudDevice() {
        return cameraType == 2;
    }

    public final void resetPlayerState() {
        isPlaybackPause = false;
        toggleState = false;
    }

    public final boolean isRecordingSupported() {
        return deviceFeature != null && deviceFeature.recordConf;
    }

    /** Without a feature of the current device, the zoom, focus and lens controls are hidden. */
    public final void resetFeatureViews() {
        zoomView.setVisibility(GONE);
        zoomTextView.setVisibility(GONE);
        focusingView.setVisibility(GONE);
        lensesGroup.setVisibility(GONE);
    }

    public final void updatePlayerLayout() {
        updateView();
        changeTextureViewScaleEnable();
    }

    public final void updatePlayerControls() {
        updateResolutionVisibility();
        updateForeSightState();
    }

    /** More than one picture is shown at once. */
    public final boolean isMultiViewLayout() {
        // Also true for PiP, three-way and four-way children, which are the cases that save
        // pictures at HD size.
        return isMultiChannels() || playerView instanceof CameraPlayerPiPVerticalView
                || playerView instanceof CameraPlayerThreeVerticalView
                || playerView instanceof CameraPlayerFourVerticalView;
    }

    static OnZoomViewListener getZoomListener(ACCameraPlayerView view) {
        return view.singleClickListener;
    }

    static TextView getTitleLabel(ACCameraPlayerView view) {
        return view.titleLabel;
    }

    static TextView getSecondaryLabel(ACCameraPlayerView view) {
        return view.zoomTextView;
    }

    static TGFocusingView.OnFocusTouchListener getFocusTouchListener(ACCameraPlayerView view) {
        return view.focusTouchListener;
    }

    static DeviceUIHelper getDeviceUIHelper(ACCameraPlayerView view) {
        return view.deviceUIHelper;
    }

    static ZoomView getZoomView(ACCameraPlayerView view) {
        return view.zoomView;
    }

    static DeviceItem getDeviceItem(ACCameraPlayerView view) {
        return view.deviceItem;
    }

    static View getRootContainer(ACCameraPlayerView view) {
        return view.ptzContainer;
    }

    static RadioGroup getLensesContainer(ACCameraPlayerView view) {
        return view.lensesGroup;
    }

    /** The PTZ panel is open, so the speed control stays away. */
    static boolean checkPtzTouching(ACCameraPlayerView view) {
        return view.ptzContainer != null && view.ptzContainer.getVisibility() == VISIBLE;
    }

    /** Shows or hides the lens controls: the zoom bar and the focusing view. */
    static void applyLensState(ACCameraPlayerView view, int visibility, boolean animate) {
        // Zoom and focus take the same visibility and the same immediate-hide flag.
        view.updateZoomViewVisibility(visibility, animate);
        view.setFocusingView(visibility, animate);
    }

    /** The channel list to pick the large picture from, anchored at the tapped view. */
    static void dispatchViewState(ACCameraPlayerView view, View anchor, int currentPlayer) {
        view.showSpeedPopWindow(anchor, currentPlayer);
    }

    /** Once the zoom bar has slid away, its label goes with it. */
    static void updateInfoLayout(ACCameraPlayerView view, ZoomView zoom, TextView label) {
        // The label hides only when the slide left the zoom bar hidden.
        if (zoom != null && label != null && zoom.getVisibility() != VISIBLE) {
            label.setVisibility(GONE);
        }
    }

    static ACCameraPlayerViewClickListener getClickListener(ACCameraPlayerView view) {
        return view.clickListener;
    }
}
