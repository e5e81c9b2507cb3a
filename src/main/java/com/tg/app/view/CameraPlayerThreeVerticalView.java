package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.sdk.DeviceMediaPlayer;
import com.tg.app.sdk.DeviceMediaThreePlayer;
import com.tg.app.sdk.DevicePlayerThreeVerticalView;
import com.tg.app.sdk.DevicePlayerView;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.widget.ForeSightView;
import com.tg.app.widget.PlayerModeScrollView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fills in and drives state inherited from CameraPlayerThreeView: the three layouts, the three
 * texture containers, textureView, the three decoders and bgView. The three channel constants
 * below index all of these.
 */
public class CameraPlayerThreeVerticalView extends CameraPlayerThreeView{
    public static final String TAG = "CameraPlayerThreeView";
    /**
     * Channel numbers 0, 1 and 2 serve as currentPlayer values, as the subType that routes
     * secondary frames, as zoomFeature.index, and as the digit in the thumbnail keys and
     * screenshot suffixes _CH1 and _CH2.
     */
    public static final int CHANNEL_MAIN = 0;
    public static final int CHANNEL_SECOND = 1;
    public static final int CHANNEL_THREE = 2;

    /**
     * Read once in initRes; setVideoSize uses it for the portrait main video size and
     * getLandscapeWidth uses it for the landscape width cap.
     */
    protected DisplayMetrics displayMetrics;
    /**
     * Portrait layout mode: 0 stacks three full-width rows inside a scrollable container, and 1
     * puts one full-width row over two half-width tiles. Within this class it is assigned only in
     * applyPlayerDisplayMode, which refreshes height, layouts, scrolling, fore-sight, listeners
     * and zoom ranges together.
     */
    public int mPlayerDisplayMode = 1;
    /**
     * Alternates which landscape tile switchPlayer() promotes next: true picks mSecondLandLayout
     * and false picks mThreeLandLayout. initConfigurationChanged resets it to true on every
     * rotation.
     */
    public boolean switchPlayerFlag = true;
    public ImageView firstLayoutMark, secondLayoutMark, thirdLayoutMark;
    /**
     * Scrolling is enabled only in portrait mode 0, where the three stacked rows can be taller
     * than the height cap in getPlayerTotalHeight.
     */
    public PlayerModeScrollView modeScrollView;
    public ImageView portraitModeSwitchView; // 竖屏模式切换按钮
    /**
     * One of four conditions that must all hold for the portrait mode button to be visible; see
     * updatePortraitSwitchVisibility.
     */
    public boolean portraitModeSwitchAvailable = true;
    public OnPortraitModeChangedListener portraitModeListener;
    public OnPortraitModeSwitchRequestListener switchRequestListener;
    public OnSwitchPlayerListener switchPlayerListener;
    /**
     * Channel that was selected during live view, remembered so applyLiveViewLayout can reselect
     * it after playback. -1 means nothing has been saved yet, and then currentPlayer is left as it
     * is.
     */
    public int savedLivePlayer = -1;
    /**
     * Set by setMediaType when the media type changes during live view. updateView clears it, and
     * so does setLiveViewShow when the requested state equals isPlayLive. While it is true,
     * globalLayoutListener keeps itself registered.
     */
    public boolean live2Playback = false;
    /**
     * While true, and while the user has not picked a mode during playback, mode 1 is forced after
     * playback and by updateLayoutByPlayerMode, overriding the stored preference.
     * togglePortraitMode clears it.
     */
    public boolean keepPyramidAfterPlayback = false;
    /**
     * Set by togglePortraitMode only when it runs outside live view. A mode chosen during playback
     * therefore survives the automatic resets in setMediaType and applyDisplayModeAfterPlayback.
     */
    public boolean playbackModeChangedByUser = false;
    /**
     * Per-channel zoom flags set by initZoom from the device's zoom feature. A channel's zoom
     * control shows only when its flag and isToolBarShow are both true, and in portrait only in
     * mode 0.
     */
    public boolean showZoomFirst = false;
    public boolean showZoomSecond = false;
    public boolean showZoomThird = false;

    public static final long POLL_DELAY_MS = 500L;
    /**
     * showMarks posts hideMarks with this delay, so marks disappear after 3.2 seconds unless a tap
     * hides them first.
     */
    public static final long MARKS_HIDE_DELAY_MS = 3200L;
    /**
     * Bound to the main looper so the delayed hideMarks runs on the UI thread. hideMarksTask holds
     * the posted runnable so it can be cancelled.
     */
    public final Handler marksHandler = new Handler(Looper.getMainLooper());
    public Runnable hideMarksTask;
    public boolean marksVisible = false;
    
    // Animation state
    public boolean swapAnimating = false;
    /**
     * swapAnimating blocks a second performSwapAnimation. inSwapAnimation also covers
     * switchPlayerChannel when it is called on its own, and it makes setBackground return early so
     * the swap placeholders are not replaced. isSwapAnimating reports true when either flag is
     * set.
     */
    public boolean inSwapAnimation = false;  // 防止动画期间被意外清理
    
    // 追踪当前的主画面位置
    public boolean isFirstMainRole = true;  // 主画面（全屏）
    /**
     * The role flags mark which container holds the main, full-width position. updateRolesForView
     * and updateRolesFromCurrentPlayer set one flag and clear the other two. All three can end
     * false when the view or channel matches none of the three, or, in updateRolesAfterSwap, when
     * no layout is full width.
     */
    public boolean isSecondMainRole = false;  // 第二画面（交换后可能到达主画面位置）
    public boolean isThirdMainRole = false;  // 第三画面

    /**
     * 4 dp in pixels, set in initRes. Used as the padding inset that lets the selected layout's
     * border drawable show around its video.
     */
    public int selectedPadding;

    /**
     * setLayoutMargin clears this container's top and bottom margins, and its overlay hosts the
     * swap animation images. Its layout params are cast to FrameLayout.LayoutParams, so its parent
     * must be a FrameLayout.
     */
    public RelativeLayout singleBaseLayout;

    /**
     * Total height the host should reserve for the player. Landscape starts from the app screen
     * height. Portrait mode 0 uses three rows of screen width over normalAspectRatio plus 2 dp of
     * gaps. Mode 1 uses one full row plus one half-width row at minorAspectRatio plus 1 dp.
     */
    private int getPlayerTotalHeight() {
        int naturalHeight;
        if (isLandscape()) {
            naturalHeight = ScreenUtils.getAppScreenHeight();
        } else {
            if (mPlayerDisplayMode == 0) {
                naturalHeight = (int) (ScreenUtils.getAppScreenWidth() / CameraPlayerView.normalAspectRatio) * 3
                        + SizeUtils.dp2px(2);
            } else {
                naturalHeight = (int) (ScreenUtils.getAppScreenWidth() / CameraPlayerView.normalAspectRatio)
                        + (int) (ScreenUtils.getAppScreenWidth() / 2 / CameraPlayerView.minorAspectRatio)
                        + SizeUtils.dp2px(1);
            }
        }

        int bottomLimit = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(130);
        // The cap of screen height minus 130 dp applies whenever the mode is 0, in landscape as
        // well as portrait. Example at 3 px per dp on a 2340 px tall screen with 607 px rows: mode
        // 0 gives 607*3+6 = 1827, which is under the 1950 cap and is kept. Rows summing to 2100
        // would be cut to 1950, and modeScrollView lets the user scroll to the rest.
        int finalHeight = (mPlayerDisplayMode == 0) ? Math.min(naturalHeight, bottomLimit) : naturalHeight;

        TGLog.d(TAG, "getPlayerTotalHeight: calculated=" + naturalHeight 
                + ", maxHeight=" + bottomLimit 
                + ", final=" + finalHeight 
                + ", screenHeight=" + ScreenUtils.getAppScreenHeight());

        return finalHeight;
    }

    /**
     * A single final instance, so applyLiveViewLayout can add and remove the same object. It
     * removes itself after its first callback unless live2Playback is set. During a
     * live-to-playback change it therefore keeps firing on every layout pass until a pass finds
     * the flag cleared.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            TGLog.d(TAG, "onGlobalLayout live2Playback");
            if (isVertical()) {
                isLandscape();
            }
            if(!live2Playback) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    public CameraPlayerThreeVerticalView(@NonNull Context context) {
        super(context);
    }

    public CameraPlayerThreeVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPlayerThreeVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Per-device preference key built from mDevice.uuid; for example a uuid of cam1 gives
     * cam1_sdcard_pip. mDevice must already be set. receiveVideoMiniData writes the value and
     * setDevice reads it back.
     */
    private String getSdCardPipKey() {
        return String.format("%s_sdcard_pip", mDevice.uuid);
    }

    private String getCloudPipKey() {
        return String.format("%s_cloud_pip", mDevice.uuid);
    }

    /**
     * True only during SD card playback before secondary video has been seen. Once
     * receiveVideoMiniData sets isSdCardPipVideo this returns false, so the flag is written and
     * persisted once while it stays set.
     */
    private boolean shouldShowSdCardPip() {
        return isSdcardPlayType() && !isSdCardPipVideo;
    }

    /**
     * Cloud counterpart of shouldShowSdCardPip, with its own flag and its own preference key.
     */
    private boolean shouldShowCloudPip() {
        return isCloudPlayType() && !isCloudPipVideo;
    }

    /**
     * True once secondary SD card video has been seen for this device. switchPlayerHide then keeps
     * the PiP button and the current selection.
     */
    private boolean isSdCardPipPlaying() {
        return isSdcardPlayType() && isSdCardPipVideo;
    }

    private boolean isCloudPipPlaying() {
        return isCloudPlayType() && isCloudPipVideo;
    }

    /**
     * initRes must run before super.init so that selectedPadding and displayMetrics are ready for
     * anything super.init calls back into.
     */
    @Override
    public void init(Context context) {
        initRes();
        super.init(context);
    }

    public void initRes() {
        Context context = getContext();
        selectedPadding = DimenUtil.dp2px(context, 4F);
        displayMetrics = getResources().getDisplayMetrics();
    }

    /**
     * Landscape width of the large video: screen width times getAspectRatio(), never more than
     * heightPixels. Example with widthPixels 1080 and heightPixels 2340: a ratio of 1.5 gives
     * 1620, which is kept, while a ratio of 2.5 gives 2700, which is cut to 2340.
     */
    private int getLandscapeWidth() {
        int calculatedWidth = (int) (displayMetrics.widthPixels * getAspectRatio());
        return Math.min(calculatedWidth, displayMetrics.heightPixels);
    }

    @Override
    public int getVideoSizeHeight(int videoSizeHeight) {
        return videoSizeHeight;
    }

    @Override
    public int getLayoutID() {
        return com.tg.app.R.layout.layout_camera_player_three_way;
    }

    public int getTextureLayoutID() {
        return com.tg.app.R.layout.layout_tgzoompantextureview;
    }

    /**
     * Binds the three fixed layouts, the marks and the scroll view, then sets the default
     * landscape arrangement: mMainLayout as bgView and the other two layouts as the tiles.
     * createPlayerView runs last because it adds the containers into these layouts.
     */
    @Override
    public void initView(final View view) {
        mMainLayout = (RelativeLayout) view.findViewById(com.tg.app.R.id.player_first_layout);
        mSecondLayout = (RelativeLayout) view.findViewById(com.tg.app.R.id.player_second_layout);
        mThreeLayout = (RelativeLayout) view.findViewById(com.tg.app.R.id.player_third_layout);

        singleBaseLayout = view.findViewById(com.tg.app.R.id.player_single_base_layout);
        foreSightViewSub = (ForeSightView) view.findViewById(com.tg.app.R.id.player_sight_sub_view);

        firstLayoutMark = (ImageView) view.findViewById(com.tg.app.R.id.iv_first_layout_mark);
        secondLayoutMark = (ImageView) view.findViewById(com.tg.app.R.id.iv_second_layout_mark);
        thirdLayoutMark = (ImageView) view.findViewById(com.tg.app.R.id.iv_third_layout_mark);

        modeScrollView = view.findViewById(com.tg.app.R.id.threeLayoutScrollView);
        // Runs with the field's initial mode value of 1, so scrolling starts disabled in portrait.
        updateThreeLayoutScrolling();

        bgView = mMainLayout;
        mSecondLandLayout = mSecondLayout;
        mThreeLandLayout = mThreeLayout;

        createPlayerView();
    }

    /**
     * Inflates one container per channel and inserts each at index 0 of its layout. Much of the
     * class reads a layout's getChildAt(0) as the video it shows, so containers must stay at index
     * 0. textureView, which the class uses for the main channel, is set to the main container's
     * inner view.
     */
    public void createPlayerView() {
        zoomTextureView = (TGZoomPanTextureView) inflate(getContext(), getTextureLayoutID(), null);
        textureViewSecond = (TGZoomPanTextureView) inflate(getContext(), getTextureLayoutID(), null);
        textureViewThree = (TGZoomPanTextureView) inflate(getContext(), getTextureLayoutID(), null);

        zoomTextureView.showSingleFullScreen(false);
        textureViewSecond.showSingleFullScreen(false);
        textureViewThree.showSingleFullScreen(false);

        mMainLayout.addView(zoomTextureView, 0);
        mSecondLayout.addView(textureViewSecond, 0);
        mThreeLayout.addView(textureViewThree, 0);

        textureView = zoomTextureView.mTextureView;
    }

    /**
     * True only when both the container and its inner texture are visible. receiveVideoMiniData
     * uses this so it posts showSecondView only while one of them is still hidden.
     */
    private boolean isSecondTextureVisible() {
        return textureViewSecond.getVisibility() == VISIBLE
                && textureViewSecond.mTextureView.getVisibility() == VISIBLE;
    }

    private boolean isThreeTextureVisible() {
        return textureViewThree.getVisibility() == VISIBLE
                && textureViewThree.mTextureView.getVisibility() == VISIBLE;
    }

    /**
     * Makes the layout, container and inner texture visible together and hides the loading
     * indicator. The frame callbacks post it to the UI thread through TGThreadPool.
     */
    public final void showSecondView() {
        mSecondLayout.setVisibility(VISIBLE);
        textureViewSecond.setVisibility(VISIBLE);
        textureViewSecond.mTextureView.setVisibility(VISIBLE);
        loadingHide();
    }

    private void showThreeLayout() {
        mThreeLayout.setVisibility(VISIBLE);
        textureViewThree.setVisibility(VISIBLE);
        textureViewThree.mTextureView.setVisibility(VISIBLE);
        loadingHide();
    }

    private void showTextureView() {
        textureView.setVisibility(VISIBLE);
        loadingHide();
    }

    /**
     * Called again after every mode change and, through refreshPlayerViews, on rotation. Without
     * the scroll view it does nothing.
     */
    public final void updateThreeLayoutScrolling() {
        if (modeScrollView == null) {
            return;
        }

        boolean allowScroll = !isLandscape()
                && mPlayerDisplayMode == 0;
        modeScrollView.setScrollingEnabled(allowScroll);
        TGLog.d(TAG, "updateThreeLayoutScrolling enabled=" + allowScroll
                + ", mode=" + mPlayerDisplayMode
                + ", landscape=" + isLandscape());
    }

    /**
     * Replaces the switch button's click handling. While recording it shows a toast and returns,
     * so the channel cannot change mid-recording. Otherwise it runs the landscape switchPlayer()
     * and then forwards the click to onMulBtnListener.
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        mSwitchVideoBtn.setOnClickListener(v -> {
            if (isRecording) {
                MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
                return;
            }
            switchPlayer();
            if (null != onMulBtnListener) {
                onMulBtnListener.onClick(mSwitchVideoBtn);
            }
        });
    }

    /**
     * Ignored until the main surface has drawn (isSurfaceTextureUpdated). After that it zooms the
     * chosen channel's container to value with a fixed 2000 ms animation. Channels other than 0, 1
     * and 2 do nothing.
     */
    @Override
    public void analogOverZoom(float value, float centreY, int stata, int channel) {
        if (isSurfaceTextureUpdated) {
            TGZoomPanTextureView zoomPanTextureView = null;
            switch (channel) {
                case CHANNEL_MAIN:
                    zoomPanTextureView = zoomTextureView;
                    break;
                case CHANNEL_SECOND:
                    zoomPanTextureView = textureViewSecond;
                    break;
                case CHANNEL_THREE:
                    zoomPanTextureView = textureViewThree;
                    break;
                default:
                    break;
            }
            if (null != zoomPanTextureView) {
                zoomPanTextureView.analogZoom(value, 2000, true);
            }
        }
    }

    /**
     * Before the main surface has drawn, only calls whose source equals zoom_init, in any letter
     * case, get through, so an initial zoom can be set early while other requests are dropped. The
     * gate uses the main channel's surface flag for all three channels.
     */
    @Override
    public void analogZoom(float zoomScale, boolean isAnimation, int duration, int channel, String source) {
        if (!isSurfaceTextureUpdated && !StringUtils.equalsIgnoreCase(source, "zoom_init")) {
            TGLog.d(TAG, "analogZoom analogZoomScale " + zoomScale);
            return;
        }
        TGLog.d(TAG, "analogZoom ==> " + zoomScale);
        TGZoomPanTextureView zoomPanTextureView = null;
        switch (channel) {
            case CHANNEL_MAIN:
                zoomPanTextureView = zoomTextureView;
                break;
            case CHANNEL_SECOND:
                zoomPanTextureView = textureViewSecond;
                break;
            case CHANNEL_THREE:
                zoomPanTextureView = textureViewThree;
                break;
            default:
                break;
        }
        if (null != zoomPanTextureView) {
            zoomPanTextureView.analogZoom(zoomScale, duration, isAnimation);
        }
    }

    /**
     * Uses the same channel-to-container mapping as analogZoom: 0 main, 1 second, 2 third, and any
     * other value is ignored.
     */
    @Override
    public void hideZoomTextView(int channel) {
        TGZoomPanTextureView zoomPanTextureView = null;
        switch (channel) {
            case CHANNEL_MAIN:
                zoomPanTextureView = zoomTextureView;
                break;
            case CHANNEL_SECOND:
                zoomPanTextureView = textureViewSecond;
                break;
            case CHANNEL_THREE:
                zoomPanTextureView = textureViewThree;
                break;
            default:
                break;
        }
        if (null != zoomPanTextureView) {
            zoomPanTextureView.hideZoomTextView();
        }
    }

    @Override
    public void setZoomTextView(String text, int channel) {
        TGZoomPanTextureView zoomPanTextureView = null;
        switch (channel) {
            case CHANNEL_MAIN:
                zoomPanTextureView = zoomTextureView;
                break;
            case CHANNEL_SECOND:
                zoomPanTextureView = textureViewSecond;
                break;
            case CHANNEL_THREE:
                zoomPanTextureView = textureViewThree;
                break;
            default:
                break;
        }
        if (null != zoomPanTextureView) {
            zoomPanTextureView.setZoomTextView(text);
        }
    }

    /**
     * Logs under the ZoomView tag, then passes the factor to the channel's container; an unknown
     * channel is ignored.
     */
    public void setZoomFactor(float factor, int channel) {
        TGLog.d("ZoomView", "CameraPlayerPiPVerticalView = " + factor + ", channel = " + channel);
        TGZoomPanTextureView zoomPanTextureView = null;
        switch (channel) {
            case CHANNEL_MAIN:
                zoomPanTextureView = zoomTextureView;
                break;
            case CHANNEL_SECOND:
                zoomPanTextureView = textureViewSecond;
                break;
            case CHANNEL_THREE:
                zoomPanTextureView = textureViewThree;
                break;
            default:
                break;
        }
        if (null != zoomPanTextureView) {
            zoomPanTextureView.setZoomFactor(factor);
        }
    }

    /**
     * Hides the pinch scale text on all three containers. Called after landscape and portrait
     * swaps so a stale factor does not stay on a moved view.
     */
    public void setZoomHidden() {
        zoomTextureView.showScaleZoomText(false);
        textureViewSecond.showScaleZoomText(false);
        textureViewThree.showScaleZoomText(false);
    }

    /**
     * Opens one recording session over the players from getRecordPlayers and starts each one. If
     * none of them started, updateRecordingFlag is called to refresh the recording state.
     */
    @Override
    public void recordStart() {
        TGLog.i(TAG, "[DeviceScreenRecord][recordStart]recordStart");
        int[] players = getRecordPlayers();
        startRecordSession(players);

        boolean started = false;
        for (int player : players) {
            if (startRecordingForPlayer(player)) {
                started = true;
            }
        }
        if (!started) {
            updateRecordingFlag();
        }
        TGLog.i(TAG, "[DeviceScreenRecord][recordStart]active players=" + Arrays.toString(players));
    }

    /**
     * Mode 1 records channels {0, 1, 2}. Any other mode records only currentPlayer, for example
     * {2} when the third channel is selected.
     */
    @Override
    public int[] getRecordPlayers() {
        if (mPlayerDisplayMode == 1) {
            return new int[]{0, 1, 2};
        }
        return new int[]{currentPlayer};
    }

    @Override
    public void receiveVideoData(@NonNull AVFrames avFrames) {
        int nCodecId = avFrames.getMediaCodec();
        if (nCodecId != 0) {
            fixMediaSyncOnce(nCodecId);
            this.nCodecId = nCodecId;
            mediaSync.addVideo(avFrames);

            handleVideoFrameForRecord(CHANNEL_MAIN, avFrames);
            if (textureView.getVisibility() != VISIBLE) {
                TGThreadPool.executeOnUiThread(this::showTextureView);
            }
        }
    }

    /**
     * Secondary frames carry their channel in subType: 2 goes to the third decoder and container,
     * and any other value goes to the second. The codec id is stored per channel before routing.
     * Frames with codec id 0 are dropped.
     */
    @Override
    public void receiveVideoMiniData(@NonNull AVFrames avFrames) {
        int nCodecId = avFrames.getMediaCodec();
        int subType = avFrames.getSubType();
        if (nCodecId != 0) {
            fixMediaSyncOnce(nCodecId);
            if (subType == CHANNEL_THREE) {
                nThreeCodecId = nCodecId;
            } else {
                nSecondCodecId = nCodecId;
            }

            // For playback frames, the first secondary frame of an SD card or cloud session marks
            // PiP video as present, persists that per device, and shows the matching sub layout.
            // SD card is checked first. Once a flag is set its should method returns false, so
            // this runs once per flag.
            if (avFrames.isPlayback()) {
                if (shouldShowSdCardPip()) {
                    isSdCardPipVideo = true;
                    if (mDevice != null) {
                        PreferenceUtil.setBoolean(mContext, getSdCardPipKey(), isSdCardPipVideo);
                    }
                    setPlaybackPip(subType);
                } else if (shouldShowCloudPip()) {
                    isCloudPipVideo = true;
                    if (mDevice != null) {
                        PreferenceUtil.setBoolean(mContext, getCloudPipKey(), isCloudPipVideo);
                    }
                    setPlaybackPip(subType);
                }
            }

            if (subType == CHANNEL_THREE) {
                mediaSyncThree.addVideo(avFrames);
                handleVideoFrameForRecord(CHANNEL_THREE, avFrames);
                if (!isThreeTextureVisible()) {
                    TGThreadPool.executeOnUiThread(this::showThreeLayout);
                }
            } else {
                mediaSyncSecond.addVideo(avFrames);
                handleVideoFrameForRecord(CHANNEL_SECOND, avFrames);
                if (!isSecondTextureVisible()) {
                    TGThreadPool.executeOnUiThread(this::showSecondView);
                }
            }
        }
    }

    @Override
    public void recordEnd() {
        super.recordEnd();
    }

    /**
     * Pauses the two secondary decoders in addition to what super.pause stops; resume mirrors
     * this.
     */
    @Override
    public void pause() {
        super.pause();
        mediaSyncSecond.pause();
        mediaSyncThree.pause();
    }

    @Override
    public void resume() {
        super.resume();
        mediaSyncSecond.resume();
        mediaSyncThree.resume();
    }

    /**
     * Showing the controls also shows the PTZ marks, which then hide themselves after
     * MARKS_HIDE_DELAY_MS.
     */
    @Override
    public void anchorViewShow() {
        super.anchorViewShow();
        showMarks();
    }

    protected volatile boolean mediaSyncSecondReDefined = false;
    protected boolean mediaSyncThreeReDefined = false;

    /**
     * On the first call only, creates the decoder for channel 2, or for channel 1 when any other
     * channel is given. It uses double-checked locking on the class object, so creation is
     * serialized across all instances. The decoder gets the shared avSyncController,
     * updateListener runs, and the decoder starts before the flag is set; a call waiting on the
     * lock then returns at the inner check.
     */
    public void fixMediaSyncMiniOnce(int channel, int nCodeId) {
        if (channel == CHANNEL_THREE) {
            if (mediaSyncThreeReDefined) {
                return;
            }
            synchronized (CameraPlayerThreeVerticalView.class) {
                if (mediaSyncThreeReDefined) {
                    return;
                }
                TGLog.i(TAG, "[createMediaSyncMiniOnce] nCodecId = %x", nCodeId);
                boolean isOnlyIOnly = isMimicTerocular(1);
                mediaSyncThree = VideoDecoderFactory.create(nCodeId, isOnlyIOnly);
                mediaSyncThree.setAvSyncController(avSyncController);
                updateListener();
                mediaSyncThree.start();
                mediaSyncThreeReDefined = true;
            }
            return;
        }

        if (mediaSyncSecondReDefined) {
            return;
        }
        synchronized (CameraPlayerThreeVerticalView.class) {
            if (mediaSyncSecondReDefined) {
                return;
            }
            TGLog.i(TAG, "[createMediaSyncMiniOnce] nCodecId = %x", nCodeId);
            boolean isOnlyIOnly = isMimicTerocular(1);
            mediaSyncSecond = VideoDecoderFactory.create(nCodeId, isOnlyIOnly);
            mediaSyncSecond.setAvSyncController(avSyncController);
            updateListener();
            mediaSyncSecond.start();
            mediaSyncSecondReDefined = true;
        }
    }

    /**
     * Resets the main container and then reads textureView again from it, so textureView refers to
     * the container's current inner view.
     */
    @Override
    public void playerViewHide() {
        zoomTextureView.resetTextureViewView();
        textureView = zoomTextureView.mTextureView;
    }

    public final void resetSecondTextureView() {
        textureViewSecond.resetTextureViewView();
    }

    public final void resetThreeTextureView() {
        textureViewThree.resetTextureViewView();
    }

    /**
     * Clears the decoders first, then resets all three containers.
     */
    @Override
    public void playerHide() {
        mediaSyncClear();
        playerViewHide();
        resetSecondTextureView();
        resetThreeTextureView();
    }

    /**
     * When neither SD card nor cloud PiP video is playing, the PiP button is hidden. If a
     * secondary channel is selected and the view is not in vertical state, the main channel is
     * also selected again.
     */
    @Override
    public void switchPlayerHide() {
        super.switchPlayerHide();
        if (!isSdCardPipPlaying() && !isCloudPipPlaying()) {
            setPipBtnVisibility(GONE);
            TGLog.d(TAG, "textureViewMini.setVisibility 00 >> " + currentPlayer);
            TGLog.d(TAG, "viewWidth " + getWidth() + " videoWidth: " + textureView.getWidth());
            if (!isMainPlayer() && !isVertical()) {
                switchPlayer(CHANNEL_MAIN);
            }
        }
    }

    /**
     * Besides returning the height, this drives the cleanup of swap placeholders. mCurPlayerHeight
     * is computed on first use while it is 0. While a swap waits for its surfaces, the first call
     * hides the placeholder of the container in mMainLayout, and every call posts a 500 ms check
     * that hides the target layout's placeholder and then resets the loading flags and screenshot
     * references.
     */
    @Override
    public int getCurPlayerHeight() {
        TGLog.trace(TAG);
        TGLog.d(TAG, "getCurPlayerHeight " + mCurPlayerHeight);
        
        // Initialize mCurPlayerHeight if it's 0
        if (mCurPlayerHeight == 0) {
            mCurPlayerHeight = getPlayerTotalHeight();
        }
        
        // Check loading status when getCurPlayerHeight is called
        if (mWaitingForSurfaceReady) {
            TGLog.d(TAG, "getCurPlayerHeight called while waiting for surface ready");
            if (!mMainVideoLoaded) {
                mMainVideoLoaded = true;
                TGLog.d(TAG, "Main video loaded");
                // Hide image view for main player
                hideImageViewForPlayer(mMainLayout.getChildAt(0));
            }
            // Runnables posted by later calls find the wait already ended, or mSecondVideoLoaded
            // already true, and skip everything, so repeated height queries only repeat the check.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWaitingForSurfaceReady && !mSecondVideoLoaded) {
                        mSecondVideoLoaded = true;
                        TGLog.d(TAG, "Secondary video loaded");
                        if (mPendingSwapLayout != null) {
                            // Hide image view for the player that just loaded
                            View newVideo = mPendingSwapLayout.getChildAt(0);
                            hideImageViewForPlayer(newVideo);
                        }
                        // Both videos loaded, cleanup
                        if (mMainVideoLoaded && mSecondVideoLoaded) {
                            TGLog.d(TAG, "Both videos loaded, cleanup complete");
                            mWaitingForSurfaceReady = false;
                            mMainVideoLoaded = false;
                            mSecondVideoLoaded = false;
                            mPendingSwapLayout = null;
                            // Clear screenshot references
                            clearScreenshotReferences();
                        }
                    }
                }
            }, 500);
        }
        return super.getCurPlayerHeight();
    }

    /**
     * Channel of the container now in mMainLayout. It is not 0 after a portrait swap, and an empty
     * layout reports 0.
     */
    public int getCurrentMainChannel() {
        return getChannelForView(mMainLayout.getChildAt(0));
    }

    /**
     * The list is ordered second, third, main, and channels without a frame are skipped, so a list
     * index does not identify a channel. With only the main channel ready, the list has one entry.
     */
    @Override
    public List<Bitmap> getAllChannelBitmaps() {

        List<Bitmap> bitmaps = new ArrayList<>();
        Bitmap secondBitmap = getTextureViewBmp(mediaSyncSecond, textureViewSecond.mTextureView, CHANNEL_SECOND);
        if (secondBitmap != null) {
            bitmaps.add(secondBitmap);
        }

        Bitmap threeBitmap = getTextureViewBmp(mediaSyncThree, textureViewThree.mTextureView, CHANNEL_THREE);
        if (threeBitmap != null) {
            bitmaps.add(threeBitmap);
        }

        Bitmap mainBitmap = getTextureViewBmp(mediaSync, textureView, CHANNEL_MAIN);
        if (mainBitmap != null) {
            bitmaps.add(mainBitmap);
        }

        return bitmaps;
    }

    /**
     * After the superclass save, writes per-channel captures with the suffix _CH1 for the second
     * channel, _CH2 for the third and _CH3 for the main. A capture is null when its channel has no
     * frame yet, and that null is passed on as is.
     */
    @Override
    public void screenSaveLocal(String fileName) {
        super.screenSaveLocal(fileName);
        Bitmap secondBitmap = getTextureViewBmp(mediaSyncSecond, textureViewSecond.mTextureView, CHANNEL_SECOND);
        DevicePlayerView.screenSaveLocal(secondBitmap, fileName + "_CH1");
        Bitmap threeBitmap = getTextureViewBmp(mediaSyncThree, textureViewThree.mTextureView, CHANNEL_THREE);
        DevicePlayerView.screenSaveLocal(threeBitmap, fileName + "_CH2");
        Bitmap mainBitmap = getTextureViewBmp(mediaSync, textureView, CHANNEL_MAIN);
        DevicePlayerView.screenSaveLocal(mainBitmap, fileName + "_CH3");
    }

    /**
     * Sets each channel's placeholder image. It returns early during a swap and while waiting for
     * surfaces, because the placeholders then hold the swap screenshots, and it also returns early
     * until mDevice and all three containers exist.
     */
    @Override
    public void setBackground(boolean closed) {
        TGLog.d(TAG, "setBackground called, isClosed: " + closed + 
                ", isInSwapAnimation: " + inSwapAnimation + 
                ", mWaitingForSurfaceReady: " + mWaitingForSurfaceReady);
        
        // Skip during swap animation
        if (inSwapAnimation) {
            TGLog.d(TAG, "Skipping setBackground during swap animation");
            return;
        }
        
        // Also skip if waiting for surface ready
        if (mWaitingForSurfaceReady) {
            TGLog.d(TAG, "Skipping setBackground while waiting for surface ready");
            return;
        }
        
        // 添加 null 检查，确保视图已初始化
        if (mDevice == null) {
            TGLog.e(TAG, "setBackground skipped - mDevice is null");
            return;
        }

        if (zoomTextureView == null || textureViewSecond == null || textureViewThree == null) {
            TGLog.e(TAG, "setBackground skipped - texture views are null");
            return;
        }

        // 使用 try-catch 包装所有操作，防止异常导致崩溃
        try {
            // 主视图 (CH0)
            LocalThumbnail localThumbnail1 = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid);
            // A cached local thumbnail is used only if it is newer than mDevice.start_time and
            // still holds an unrecycled bitmap; otherwise the device's image_path is passed
            // instead. The keys are the uuid for the main channel and the uuid plus _CH1 or _CH2
            // for the others, the same suffixes screenSaveLocal uses for those channels.
            if (null != localThumbnail1 && localThumbnail1.updatedAt > mDevice.start_time &&
                    null != localThumbnail1.bitmap && !localThumbnail1.bitmap.isRecycled()) {
                setBackground(zoomTextureView.mImageView, localThumbnail1.bitmap, null, closed);
            } else {
                setBackground(zoomTextureView.mImageView, null, mDevice.image_path, closed);
            }
            
            // 第二个视图 (CH1)
            LocalThumbnail localThumbnail2 = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid + "_CH1");
            if (null != localThumbnail2 && localThumbnail2.updatedAt > mDevice.start_time &&
                    null != localThumbnail2.bitmap && !localThumbnail2.bitmap.isRecycled()) {
                setBackground(textureViewSecond.mImageView, localThumbnail2.bitmap, null, closed);
            } else {
                setBackground(textureViewSecond.mImageView, null, mDevice.image_path, closed);
            }
            
            // 第三个视图 (CH2)
            LocalThumbnail localThumbnail3 = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid + "_CH2");
            if (null != localThumbnail3 && localThumbnail3.updatedAt > mDevice.start_time &&
                    null != localThumbnail3.bitmap && !localThumbnail3.bitmap.isRecycled()) {
                setBackground(textureViewThree.mImageView, localThumbnail3.bitmap, null, closed);
            } else {
                setBackground(textureViewThree.mImageView, null, mDevice.image_path, closed);
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Error in setBackground: " + e.getMessage());
        }
    }

    /**
     * Gives each placeholder image the same click listener as the superclass views, skipping any
     * that do not exist yet.
     */
    @Override
    public void setBackgroundClick() {
        super.setBackgroundClick();
        // 添加 null 检查，确保视图已初始化
        if (zoomTextureView != null && zoomTextureView.mImageView != null) {
            zoomTextureView.mImageView.setOnClickListener(onClickListener);
        }
        if (textureViewSecond != null && textureViewSecond.mImageView != null) {
            textureViewSecond.mImageView.setOnClickListener(onClickListener);
        }
        if (textureViewThree != null && textureViewThree.mImageView != null) {
            textureViewThree.mImageView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Restores both per-device PiP flags after super.setDevice, which must set mDevice first
     * because the keys are built from its uuid.
     */
    @Override
    public void setDevice(@NonNull DeviceItem deviceItem) {
        super.setDevice(deviceItem);
        isCloudPipVideo = PreferenceUtil.getBoolean(mContext, getCloudPipKey());
        isSdCardPipVideo = PreferenceUtil.getBoolean(mContext, getSdCardPipKey());
    }

    /**
     * In portrait the superclass handles the change and the live layout is applied again. In
     * landscape only isPlayLive is stored. In both cases the mode button visibility and the
     * display mode are refreshed, including in landscape.
     */
    @Override
    public void setLiveViewShow(boolean show) {
        TGLog.i(TAG, "setLiveViewShow " + (show ? "true" : "false")
                + ", keepPyramidDisplayModeAfterPlayback=" + keepPyramidAfterPlayback
                + ", playbackDisplayModeChangedByUser=" + playbackModeChangedByUser
                + ", currentMode=" + mPlayerDisplayMode
                + ", mediaType=" + mediaType);
        // Reaching the state the view is already in ends a pending live-to-playback transition, so
        // globalLayoutListener can unregister itself.
        if (show == isPlayLive) {
            live2Playback = false;
        }

        if (!isLandscape()) {
            super.setLiveViewShow(show);
            applyLiveViewLayout();
        } else {
            this.isPlayLive = show;
        }
        updatePortraitSwitchVisibility(show, !isLandscape(), isToolBarShow);
        updateLayoutByPlayerMode(show);
    }

    @Override
    public void setOpenOverlap(boolean overlap) {
        super.setOpenOverlap(overlap);
    }

    /**
     * Before the type changes, remembers the live selection and flags a live-to-playback move when
     * the new type differs from the current one.
     */
    @Override
    public void setMediaType(int mediaType) {
        TGLog.i(TAG, "setMediaType " + mediaType);
        int oldMediaType = this.mediaType;

        if (isLivePlayType()) {
            savedLivePlayer = currentPlayer;
            if (mediaType != this.mediaType) {
                live2Playback = true;
                TGLog.d(TAG, "live2Playback");
            } else {
                live2Playback = false;
            }
        }
        super.setMediaType(mediaType);
        // A new type other than 2 forces mode 1 unless the user chose a mode during playback.
        // Otherwise, leaving a type other than 2 calls updateLayoutByPlayerMode(true). Example: 1
        // to 3 with no user choice sets keepPyramidAfterPlayback and mode 1; 1 to 2 picks the
        // stored mode unless keepPyramidAfterPlayback is still set.
        if (mediaType != 2 && !playbackModeChangedByUser) {
            keepPyramidAfterPlayback = true;
            applyPlayerDisplayMode(1);
        } else if (oldMediaType != 2) {
            updateLayoutByPlayerMode(true);
        }
        // In vertical state, any sub layout that is GONE is made visible again.
        if (isVertical()) {
            if (mSecondLayout.getVisibility() == GONE) {
                mSecondLayout.setVisibility(VISIBLE);
            }
            if (mThreeLayout.getVisibility() == GONE) {
                mThreeLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Chooses mode 1 when the pyramid flag is kept and the user made no choice during playback,
     * and the stored preference otherwise. The mode is applied only in portrait; in landscape
     * nothing changes here.
     */
    public void applyDisplayModeAfterPlayback(String reason) {
        int targetMode;
        if (keepPyramidAfterPlayback && !playbackModeChangedByUser) {
            targetMode = 1;
        } else {
            targetMode = CameraPlayerThreeConfig.getPlayerDisplayMode();
        }
        TGLog.i(TAG, "applyDisplayModeAfterPlayback reason=" + reason
                + ", keepPyramidDisplayModeAfterPlayback=" + keepPyramidAfterPlayback
                + ", playbackDisplayModeChangedByUser=" + playbackModeChangedByUser
                + ", targetMode=" + targetMode
                + ", currentMode=" + mPlayerDisplayMode
                + ", isLandscape=" + isLandscape());
        if (!isLandscape()) {
            applyPlayerDisplayMode(targetMode);
        }
    }

    /**
     * Sets the flags that make mode 1 persist after playback and discards any playback-time user
     * choice, then applies mode 1 at once in portrait.
     */
    public void forcePyramidDisplayModeAfterPlayback(String reason) {
        keepPyramidAfterPlayback = true;
        playbackModeChangedByUser = false;
        TGLog.i(TAG, "forcePyramidDisplayModeAfterPlayback reason=" + reason
                + ", isLandscape=" + isLandscape()
                + ", isPlayLive=" + isPlayLive
                + ", playbackDisplayModeChangedByUser=" + playbackModeChangedByUser
                + ", mediaType=" + mediaType
                + ", currentMode=" + mPlayerDisplayMode);
        if (!isLandscape()) {
            applyPlayerDisplayMode(1);
        }
    }

    /**
     * Uses the stored preference only for live view with known device features and no pyramid
     * flag; every other case gives mode 1. Unlike applyDisplayModeAfterPlayback it also applies in
     * landscape, where the mode still affects height and zoom.
     */
    private void updateLayoutByPlayerMode(boolean isLive) {
        int targetMode;
        if (isLive && mDeviceFeature != null && !keepPyramidAfterPlayback) {
            targetMode = CameraPlayerThreeConfig.getPlayerDisplayMode();
        } else {
            targetMode = 1;
        }
        TGLog.i(TAG, "updateLayoutByPlayerMode isLive=" + isLive
                + ", keepPyramidDisplayModeAfterPlayback=" + keepPyramidAfterPlayback
                + ", playbackDisplayModeChangedByUser=" + playbackModeChangedByUser
                + ", targetMode=" + targetMode
                + ", currentMode=" + mPlayerDisplayMode);
        applyPlayerDisplayMode(targetMode);
    }

    /**
     * Ends any live-to-playback transition and lays the view out again for the current resource
     * orientation.
     */
    @Override
    public void updateView() {
        TGLog.d(TAG, "updateView live2Playback  " + (isPlayLive ? " true" : " false"));
        live2Playback = false;
        updateViewByOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * The secondary fore-sight overlay shows only when it is enabled and the mode is 1. While it
     * shows, the second and third inner views are held at a 1..1 zoom range, and overlay changes
     * go out through notifyForeSightChanged.
     */
    @Override
    public void updateForeSight() {
        super.updateForeSight();
        if (isForeSightSubEnable && mPlayerDisplayMode == 1) {
            foreSightViewSub.setShowGuidelines(false);
            foreSightViewSub.setVisibility(VISIBLE);
            foreSightViewSub.bringToFront();
            textureViewSecond.mTextureView.setZoomRange(1, 1);
            textureViewThree.mTextureView.setZoomRange(1, 1);
            foreSightViewSub.setListener((borderRatio, leftWidth) -> notifyForeSightChanged(borderRatio, leftWidth));
        } else {
            foreSightViewSub.setVisibility(GONE);
        }
    }

    /**
     * Running playback always hides the secondary overlay; stopping playback recomputes its
     * visibility through updateForeSight.
     */
    @Override
    public void setPlaybackRunning(boolean isPlaybackRunning) {
        super.setPlaybackRunning(isPlaybackRunning);
        if (isPlaybackRunning) {
            foreSightViewSub.setVisibility(GONE);
        } else {
            updateForeSight();
        }
    }

    /**
     * Refreshes height, layouts and listeners first, then applies orientation specifics. Portrait
     * reselects and restores the fore-sight overlay unless playback is running. Landscape clears
     * all borders through selectedLayout, shows the PiP button and hides the overlay. Drag and
     * zoom are set last, once bgView and the layout params are final.
     */
    private void updateViewByOrientation(int orientation) {
        ConstraintLayout.LayoutParams switchVideoParams = (ConstraintLayout.LayoutParams) mSwitchVideoBtn.getLayoutParams();
        refreshPlayerViews();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchVideoParams.leftMargin = DimenUtil.dp2px(mContext, 15);

            applyLiveViewLayout();

            if (isVertical()) {
                setPipBtnVisibilityAnimation(View.GONE);
            }
            if (!isPlaybackRunning) {
                updateForeSight();
            }

        } else {
            selectedLayout();
            setPipBtnVisibilityAnimation(View.VISIBLE);
            switchVideoParams.leftMargin = DimenUtil.dp2px(mContext, 30);

            setPlaybackLayout(false);
            foreSightViewSub.setVisibility(GONE);
        }

        setTextureViewDragAndZoom();
        mSwitchVideoBtn.setLayoutParams(switchVideoParams);
    }

    /**
     * Tap selection and switchPlayer(int) go through here, so in live view the choice is also
     * saved in savedLivePlayer and restored after playback.
     */
    private void setCurrentPlayerInternal(int playerIndex) {
        currentPlayer = playerIndex;
        if (isPlayLive) {
            savedLivePlayer = playerIndex;
        }
    }

    /**
     * With isLayoutInit false, both textureView and textureViewSecond are moved back to zero. With
     * true, one translation is carried over crosswise: if the main player is current,
     * textureView's offset is copied to textureViewSecond and textureView goes to zero; otherwise
     * textureViewSecond's offset is copied to textureView and textureViewSecond goes to zero.
     */
    private void setTextureViewTranslationX(boolean isLayoutInit) {
        float translationX = 0.0f;
        float translationY = 0.0f;
        float translationXM = 0.0f;
        float translationYM = 0.0f;
        if (isLayoutInit) {
            if (isMainPlayer()) {
                translationX = textureView.getTranslationX();
                translationY = textureView.getTranslationY();
            } else {
                translationXM = textureViewSecond.getTranslationX();
                translationYM = textureViewSecond.getTranslationY();
            }
        }
        textureView.setTranslationX(translationXM);
        textureView.setTranslationY(translationYM);
        textureViewSecond.setTranslationX(translationX);
        textureViewSecond.setTranslationY(translationY);
    }

    /**
     * Picks each channel's mark drawable from its PTZ support flag in mDeviceFeature. Nothing
     * changes when features are missing or the channel is unknown.
     */
    private void updateMarkIcon(int channel) {
        if (mDeviceFeature != null) {
            boolean supported;
            ImageView targetView;

            switch (channel) {
                case CHANNEL_MAIN:
                    supported = mDeviceFeature.supportPTZ;
                    targetView = firstLayoutMark;
                    break;
                case CHANNEL_SECOND:
                    supported = mDeviceFeature.supportPTZ2;
                    targetView = secondLayoutMark;
                    break;
                case CHANNEL_THREE:
                    supported = mDeviceFeature.supportPTZ3;
                    targetView = thirdLayoutMark;
                    break;
                default:
                    return;
            }

            int drawableRes = supported
                    ? com.tg.app.R.drawable.ic_mobile_device_mark
                    : com.tg.app.R.drawable.ic_fixed_device_mark;

            if (targetView != null) {
                targetView.setImageResource(drawableRes);
            }
        }
    }

    /**
     * Always resets through hideMarks first, so repeated calls restart the 3.2 s timer instead of
     * stacking timers. Without device features the marks stay hidden and marksVisible stays false.
     */
    public void showMarks() {
        if (firstLayoutMark != null && secondLayoutMark != null && thirdLayoutMark != null) {
            // First hide any existing marks to reset state
            hideMarks();

            if (mDeviceFeature != null) {
                marksVisible = true;
                updateMarkIcon(CHANNEL_MAIN);
                updateMarkIcon(CHANNEL_SECOND);
                updateMarkIcon(CHANNEL_THREE);

                firstLayoutMark.setVisibility(VISIBLE);
                secondLayoutMark.setVisibility(VISIBLE);
                thirdLayoutMark.setVisibility(VISIBLE);
                if (hideMarksTask != null) {
                    marksHandler.removeCallbacks(hideMarksTask);
                }
                hideMarksTask = this::hideMarks;
                marksHandler.postDelayed(hideMarksTask, MARKS_HIDE_DELAY_MS);
            }
        }
    }

    /**
     * Cancels the pending auto-hide as well, so the next showMarks starts a fresh timer.
     */
    public void hideMarks() {
        if (firstLayoutMark != null && secondLayoutMark != null && thirdLayoutMark != null) {
            marksVisible = false;
            firstLayoutMark.setVisibility(GONE);
            secondLayoutMark.setVisibility(GONE);
            thirdLayoutMark.setVisibility(GONE);
            if (hideMarksTask != null) {
                marksHandler.removeCallbacks(hideMarksTask);
                hideMarksTask = null;
            }
        }
    }

    /**
     * Called on every single tap of a container.
     */
    public void toggleMarkVisibility() {
        if (marksVisible) {
            hideMarks();
        } else {
            showMarks();
        }
    }

    @Override
    public void textureUpdated(int viewId) {
        super.textureUpdated(viewId);

    }

    /**
     * Reports the current channel and whether a finger caused the change.
     */
    private void notifySwitchPlayer(boolean isFingerTouch) {
        if (switchPlayerListener != null) {
            switchPlayerListener.onSwitchPlayer(currentPlayer, isFingerTouch);
        }
    }

    /**
     * Portrait selection refresh: notify the listener, reinstall the touch listeners, redraw the
     * border, then reset drag and zoom.
     */
    public void updateSelectViewBg(boolean isFingerTouch) {
        notifySwitchPlayer(isFingerTouch);
        updateListener();
        selectedLayout();
        setTextureViewDragAndZoom();
    }

    /**
     * Clears all three borders first; in landscape it stops there, so no border is drawn.
     */
    public void selectedLayout() {
        TGLog.d(TAG, "selectedLayout: currentPlayer=" + currentPlayer);
        setLayoutSelected(mMainLayout, false);
        setLayoutSelected(mSecondLayout, false);
        setLayoutSelected(mThreeLayout, false);
        if (isLandscape()) {
            return;
        }
        RelativeLayout layout = getCurrentPlayerLayout();
        // When the current container is in none of the layouts, mode 0 highlights mMainLayout,
        // while mode 1 highlights nothing because setLayoutSelected ignores null.
        setLayoutSelected(layout == null && mPlayerDisplayMode != 1 ? mMainLayout : layout, true);
    }

    // 设置或清除布局的选中边框
    public final void setLayoutSelected(RelativeLayout layout, boolean selected) {
        // Clearing sets zero padding and a transparent background. Selecting insets the content by
        // selectedPadding so the border drawable shows around the video.
        if (layout == null) {
            return;
        }
        if (!selected) {
            layout.setPadding(0, 0, 0, 0);
            layout.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        layout.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
        layout.setBackgroundResource(com.tg.app.R.drawable.player_view_pip_vertical_selected);
    }

    /**
     * 检查是否正在动画中，如果是则返回true
     * 
     * @param logMessage 是否输出日志
     * @return true表示正在动画中，false表示可以继续执行
     */
    public boolean checkAndBlockDuringAnimation(boolean logMessage) {
        // Single taps pass false so only their own message is logged; double taps pass true.
        if (isSwapAnimating()) {
            if (logMessage) {
                TGLog.d(TAG, "Operation blocked - swap animation in progress");
            }
            return true;
        }
        return false;
    }

    /**
     * Finds the layout that holds currentPlayer's container by walking up its parents, because
     * swaps move containers between layouts. Returns null when it is in none of the three.
     */
    public final RelativeLayout getCurrentPlayerLayout() {
        View view = getTextureViewByChannel(currentPlayer);
        if (view == null) return null;

        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == mMainLayout || parent == mSecondLayout || parent == mThreeLayout) {
                return (RelativeLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Maps a container to its channel by object identity. Null or any other view falls back to 0,
     * so callers cannot tell an unknown view from the main channel.
     */
    public final int getChannelForView(View view) {
        if (view == zoomTextureView) {
            return CHANNEL_MAIN;
        } else if (view == textureViewSecond) {
            return CHANNEL_SECOND;
        } else if (view == textureViewThree) {
            return CHANNEL_THREE;
        }
        return CHANNEL_MAIN;
    }

    /**
     * Positions 0, 1 and 2 mean mMainLayout, mSecondLayout and mThreeLayout, and the result is the
     * channel of the container now there. Example: after the second channel is swapped into the
     * main layout, position 0 gives 1 and position 1 gives 0.
     */
    public int getChannelForLayoutPosition(int position) {
        View view = null;
        switch (position) {
            case 0:
                view = mMainLayout.getChildAt(0);
                break;
            case 1:
                view = mSecondLayout.getChildAt(0);
                break;
            case 2:
                view = mThreeLayout.getChildAt(0);
                break;
            default:
                break;
        }

        if (view != null) {
            return getChannelForView(view);
        }
        return CHANNEL_MAIN;
    }

    /**
     * Wraps each container's existing zoom listener so every callback reports the channel of the
     * container it is attached to, whatever index the zoom view passes. Containers without a
     * listener are left alone.
     */
    public final void rebindZoomControllers() {
        TGLog.d(TAG, "rebindZoomControllers: rebinding zoom controllers after swap");
        View mainView = mMainLayout.getChildAt(0);
        View secondView = mSecondLayout.getChildAt(0);
        View thirdView = mThreeLayout.getChildAt(0);

        int mainChannel = getChannelForView(mainView);
        int secondChannel = getChannelForView(secondView);
        int threeChannel = getChannelForView(thirdView);

        TGLog.d(TAG, "rebindZoomControllers: mainLayout has channel " + mainChannel
                + ", secondLayout has channel " + secondChannel
                + ", threeLayout has channel " + threeChannel);

        if (mainView instanceof TGZoomPanTextureView) {
            TGZoomPanTextureView ptv = (TGZoomPanTextureView) mainView;
            OnCameraZoomListener listener = ptv.mZoomView.getOnCameraZoomListener();
            if (listener != null) {
                // mainChannel is captured when the wrapper is built. It is the identity of this
                // container, so it does not change when the container later moves to another
                // layout.
                ptv.setOnCameraZoomListener(new OnCameraZoomListener() {
                    @Override
                    public void onZoomCameraChanged(boolean changed, float factor, int index) {
                        listener.onZoomCameraChanged(changed, factor, mainChannel);
                    }

                    @Override
                    public void onZoom(int type, float value, boolean fromSeekBar, int index) {
                        listener.onZoom(type, value, fromSeekBar, mainChannel);
                    }

                    @Override
                    public void onZoomChanging(float progress, int index) {
                        listener.onZoomChanging(progress, mainChannel);
                    }

                    @Override
                    public void onZoomChangeState(float borderFactor, float progress, int index) {
                        listener.onZoomChangeState(borderFactor, progress, mainChannel);
                    }
                });
            }
        }

        if (secondView instanceof TGZoomPanTextureView) {
            TGZoomPanTextureView ptv = (TGZoomPanTextureView) secondView;
            OnCameraZoomListener listener = ptv.mZoomView.getOnCameraZoomListener();
            if (listener != null) {
                ptv.setOnCameraZoomListener(new OnCameraZoomListener() {
                    @Override
                    public void onZoomCameraChanged(boolean changed, float factor, int index) {
                        listener.onZoomCameraChanged(changed, factor, secondChannel);
                    }

                    @Override
                    public void onZoom(int type, float value, boolean fromSeekBar, int index) {
                        listener.onZoom(type, value, fromSeekBar, secondChannel);
                    }

                    @Override
                    public void onZoomChanging(float progress, int index) {
                        listener.onZoomChanging(progress, secondChannel);
                    }

                    @Override
                    public void onZoomChangeState(float borderFactor, float progress, int index) {
                        listener.onZoomChangeState(borderFactor, progress, secondChannel);
                    }
                });
            }
        }

        if (thirdView instanceof TGZoomPanTextureView) {
            TGZoomPanTextureView ptv = (TGZoomPanTextureView) thirdView;
            OnCameraZoomListener listener = ptv.mZoomView.getOnCameraZoomListener();
            if (listener != null) {
                ptv.setOnCameraZoomListener(new OnCameraZoomListener() {
                    @Override
                    public void onZoomCameraChanged(boolean changed, float factor, int index) {
                        listener.onZoomCameraChanged(changed, factor, threeChannel);
                    }

                    @Override
                    public void onZoom(int type, float value, boolean fromSeekBar, int index) {
                        listener.onZoom(type, value, fromSeekBar, threeChannel);
                    }

                    @Override
                    public void onZoomChanging(float progress, int index) {
                        listener.onZoomChanging(progress, threeChannel);
                    }

                    @Override
                    public void onZoomChangeState(float borderFactor, float progress, int index) {
                        listener.onZoomChangeState(borderFactor, progress, threeChannel);
                    }
                });
            }
        }
    }

    /**
     * 根据布局位置更新虚拟角色
     */
    public final void updateRolesAfterSwap() {
        // 获取布局参数
        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mMainLayout.getLayoutParams();
        // Roles are decided from layout params, not from currentPlayer. The first layout that is
        // full width in portrait mode 1 is the main position, and its child's channel gets the
        // role. In landscape or mode 0 no layout counts as full width, so all three roles end
        // false.
        RelativeLayout.LayoutParams secondParams = (RelativeLayout.LayoutParams) mSecondLayout.getLayoutParams();
        RelativeLayout.LayoutParams threeParams = (RelativeLayout.LayoutParams) mThreeLayout.getLayoutParams();
        
        TGLog.d(TAG, "mMainLayout params: width=" + (mainParams != null ? mainParams.width : "null") 
                + ", height=" + (mainParams != null ? mainParams.height : "null"));
        TGLog.d(TAG, "mSecondLayout params: width=" + (secondParams != null ? secondParams.width : "null") 
                + ", height=" + (secondParams != null ? secondParams.height : "null"));
        TGLog.d(TAG, "mThreeLayout params: width=" + (threeParams != null ? threeParams.width : "null") 
                + ", height=" + (threeParams != null ? threeParams.height : "null"));
        
        // 判断每个窗口是否在主画面位置（width = -1）
        boolean isMainLayoutInMainPosition = isFullWidthLayout(mainParams);
        boolean isSecondLayoutInMainPosition = isFullWidthLayout(secondParams);
        boolean isThreeLayoutInMainPosition = isFullWidthLayout(threeParams);
        
        // 根据窗口所在的位置更新虚拟角色（重置为false然后根据窗口位置设置）
        isFirstMainRole = false;
        isSecondMainRole = false;
        isThirdMainRole = false;
        
        if (isMainLayoutInMainPosition) {
            View mainView = mMainLayout.getChildAt(0);
            if (mainView == zoomTextureView) {
                isFirstMainRole = true;
            } else if (mainView == textureViewSecond) {
                isSecondMainRole = true;
            } else if (mainView == textureViewThree) {
                isThirdMainRole = true;
            }
        } else if (isSecondLayoutInMainPosition) {
            View secondView = mSecondLayout.getChildAt(0);
            if (secondView == zoomTextureView) {
                isFirstMainRole = true;
            } else if (secondView == textureViewSecond) {
                isSecondMainRole = true;
            } else if (secondView == textureViewThree) {
                isThirdMainRole = true;
            }
        } else if (isThreeLayoutInMainPosition) {
            View threeView = mThreeLayout.getChildAt(0);
            if (threeView == zoomTextureView) {
                isFirstMainRole = true;
            } else if (threeView == textureViewSecond) {
                isSecondMainRole = true;
            } else if (threeView == textureViewThree) {
                isThirdMainRole = true;
            }
        }
        
        TGLog.d(TAG, "updateVirtualRolesAfterSwap - mainIsInMainPos=" + isMainLayoutInMainPosition 
                + ", secondIsInMainPos=" + isSecondLayoutInMainPosition
                + ", threeIsInMainPos=" + isThreeLayoutInMainPosition);
    }
    
    /**
     * 检查给定的布局参数是否表示全宽布局（竖屏、显示模式为1时）
     * @param params 布局参数
     * @return 如果是全宽布局返回 true，否则返回 false
     */
    public final boolean isFullWidthLayout(RelativeLayout.LayoutParams params) {
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, which updateBgViewLayout gives only to
        // mMainLayout in portrait.
        if (params == null) {
            return false;
        }
        return !isLandscape()
                && mPlayerDisplayMode == 1
                && params.width == -1;
    }
    
    /**
     * After a portrait swap the selected channel is the one now in mMainLayout, so that layout
     * gets the border and the others are cleared. In landscape all three are cleared.
     */
    public final void updateSwapSelectedBorder() {
        TGLog.d(TAG, "updateSwapSelectedBorder: highlighting main layout");
        if (isLandscape()) {
            mMainLayout.setPadding(0, 0, 0, 0);
            mMainLayout.setBackgroundColor(Color.TRANSPARENT);
            mSecondLayout.setPadding(0, 0, 0, 0);
            mSecondLayout.setBackgroundColor(Color.TRANSPARENT);
            mThreeLayout.setPadding(0, 0, 0, 0);
            mThreeLayout.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        mMainLayout.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
        mMainLayout.setBackgroundResource(com.tg.app.R.drawable.player_view_pip_vertical_selected);
        mSecondLayout.setBackgroundColor(Color.TRANSPARENT);
        mSecondLayout.setPadding(0, 0, 0, 0);
        mThreeLayout.setBackgroundColor(Color.TRANSPARENT);
        mThreeLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * With a feature, the target comes from zoomFeature.index, not from channel, and that
     * channel's flag is turned on. With null, channel decides which flag is turned off. An index
     * outside 0 to 2 changes no flag.
     */
    public void initZoom(DeviceFeature.ZoomFeature zoomFeature, int channel) {
        TGLog.d("ZoomView", "CameraPlayerThreeVerticalView mShowZoom1 = " + showZoomFirst + ", mShowZoom2 = " + showZoomSecond + ", mShowZoom3 = " + showZoomThird + ", index = " + channel + ", zoomFeature = " + zoomFeature);
        if (zoomFeature != null) {
            TGZoomPanTextureView zoomPanTextureView = null;
            switch (zoomFeature.index) {
                case CHANNEL_MAIN:
                    showZoomFirst = true;
                    zoomPanTextureView = zoomTextureView;
                    break;
                case CHANNEL_SECOND:
                    showZoomSecond = true;
                    zoomPanTextureView = textureViewSecond;
                    break;
                case CHANNEL_THREE:
                    showZoomThird = true;
                    zoomPanTextureView = textureViewThree;
                    break;
                default:
                    break;
            }
            if (zoomPanTextureView != null) {
                zoomPanTextureView.initZoom(zoomFeature);
            }
        } else {
            if (channel == CHANNEL_MAIN) {
                showZoomFirst = false;
            } else if (channel == CHANNEL_SECOND) {
                showZoomSecond = false;
            } else if (channel == CHANNEL_THREE) {
                showZoomThird = false;
            }
        }
    }

    public void setOnCameraZoomListener(OnCameraZoomListener l, int channel) {
        TGZoomPanTextureView zoomPanTextureView = null;
        switch (channel) {
            case CHANNEL_MAIN:
                zoomPanTextureView = zoomTextureView;
                break;
            case CHANNEL_SECOND:
                zoomPanTextureView = textureViewSecond;
                break;
            case CHANNEL_THREE:
                zoomPanTextureView = textureViewThree;
                break;
            default:
                break;
        }
        if (null != zoomPanTextureView) {
            zoomPanTextureView.setOnCameraZoomListener(l);
        }
    }

    /**
     * Ignored in landscape. In portrait the width is always the screen width; the main inner
     * view's height becomes width over getAspectRatio(), and other views keep the given height.
     * Example: 1080 px wide with a ratio of 1.5 gives 720 for the main view.
     */
    @Override
    public void setVideoSize(ZoomPanTextureView videoView, int width, int height) {
        if (!isLandscape()) {
            height = videoView == zoomTextureView.mTextureView ? (int)(displayMetrics.widthPixels / getAspectRatio()) : height;
            width = displayMetrics.widthPixels;
            super.setVideoSize(videoView, width, height);
        }
    }

    /**
     * In portrait, once isUpdateViewSizeEnable is set, each inner view is sized to the measured
     * size of a layout instead of the requested size. The main view uses mMainLayout, and the
     * third uses whatever layout mThreeLandLayout refers to. Before the first layout pass the
     * measured sizes are 0.
     */
    @Override
    public void updatePlayerViewSize(ZoomPanTextureView view, int width, int height) {
        if (!isLandscape()) {
            TGLog.d(TAG, "isUpdateViewSizeEnable " + JSON.toJSONString(isUpdateViewSizeEnable));
            if (isUpdateViewSizeEnable) {
                if (textureView == view) {
                    TGLog.d(TAG, "updatePlayerViewSize textureView: " + width + " height: " + height);
                    int measuredWidth = mMainLayout.getMeasuredWidth();
                    int measuredHeight = mMainLayout.getMeasuredHeight();
                    textureView.setVideoSize(measuredWidth, measuredHeight);
                    return;
                }
                if (textureViewSecond.mTextureView == view) {
                    int measuredWidth = mSecondLayout.getMeasuredWidth();
                    int measuredHeight = mSecondLayout.getMeasuredHeight();
                    TGLog.d(TAG, "updatePlayerViewSize textureViewSecond: " + measuredWidth + " height: " + measuredHeight);
                    textureViewSecond.mTextureView.setVideoSize(measuredWidth, measuredHeight);
                    return;
                }
                if (textureViewThree.mTextureView == view) {
                    int measuredWidth = mThreeLandLayout.getMeasuredWidth();
                    int measuredHeight = mThreeLandLayout.getMeasuredHeight();
                    TGLog.d(TAG, "updatePlayerViewSize textureViewThree: " + measuredWidth + " height: " + measuredHeight);
                    textureViewThree.mTextureView.setVideoSize(measuredWidth, measuredHeight);
                }
            }
        }
    }

    /**
     * In vertical state it registers the layout listener, restores the saved live selection and
     * redraws the selection. Otherwise, with overlap on, it unregisters the listener and applies
     * the playback layout with translations zeroed.
     */
    private void applyLiveViewLayout() {
        if (isVertical()) {
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
        if (isVertical()) {
            // A saved channel of -1 keeps the current selection.
            if (isPlayLive && savedLivePlayer != -1) {
                currentPlayer = savedLivePlayer;
            }
            updateSelectViewBg(false);
        } else {
            TGLog.d(TAG, "setLiveViewShow onGlobalLayout2 " + JSON.toJSONString(isOpenOverlap));
            if (isOpenOverlap) {
                if (globalLayoutListener != null) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
                setPlaybackLayout(false);
            }
        }
    }

    /**
     * Clears margins, moves translations as setTextureViewTranslationX describes, then resets drag
     * and zoom.
     */
    private void setPlaybackLayout(boolean isLayoutInit) {
        setLayoutMargin();
        setTextureViewTranslationX(isLayoutInit);
        setTextureViewDragAndZoom();
    }

    /**
     * Only the vertical margins are cleared; the other layout params of singleBaseLayout are kept.
     */
    public void setLayoutMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) singleBaseLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        singleBaseLayout.setLayoutParams(layoutParams);
    }

    /**
     * Animates the PiP button in if the float view is visible. In vertical playback it also
     * reveals the sub layout of the channel that delivered PiP video: 2 for the third, any other
     * value for the second.
     */
    private void setPlaybackPip(int channel) {
        if (mFloatView != null && mFloatView.getVisibility() == View.VISIBLE) {
            setPipBtnVisibilityAnimation(View.VISIBLE);
        }
        if (isVertical() && !isLivePlayType()) {
            if (channel == CHANNEL_THREE) {
                mThreeLayout.setVisibility(VISIBLE);
            } else {
                mSecondLayout.setVisibility(VISIBLE);
            }
        }
    }

    public void setOnSwitchPlayerListener(OnSwitchPlayerListener onSwitchPlayerListener) {
        switchPlayerListener = onSwitchPlayerListener;
    }

    public void setOnPortraitModeChangedListener(OnPortraitModeChangedListener listener) {
        portraitModeListener = listener;
    }

    public void setOnPortraitModeSwitchRequestListener(OnPortraitModeSwitchRequestListener listener) {
        switchRequestListener = listener;
    }

    /**
     * Sets the button's icon and visibility from the current state right away, so a button bound
     * late still shows the right mode. Passing null only clears the reference.
     */
    public void bindPortraitModeSwitch(@Nullable ImageView imageView) {
        portraitModeSwitchView = imageView;
        if (imageView != null) {
            imageView.setOnClickListener(this::onPortraitModeSwitchClick);
            setPlayerDisplayModeSwitchImg(mPlayerDisplayMode);
            updatePortraitSwitchVisibility(isPlayLive, !isLandscape(), isToolBarShow);
        }
    }

    public final void onPortraitModeSwitchClick(View v) {
        requestPortraitModeSwitch();
    }

    /**
     * Visibility is checked again at once against the current live, orientation and toolbar state.
     */
    public void setPortraitModeSwitchAvailable(boolean available) {
        portraitModeSwitchAvailable = available;
        updatePortraitSwitchVisibility(isPlayLive, !isLandscape(), isToolBarShow);
    }

    /**
     * A listener that returns true takes over and decides when, or whether, to run the supplied
     * action; otherwise the mode toggles immediately.
     */
    public final void requestPortraitModeSwitch() {
        Runnable action = this::togglePortraitMode;
        if (switchRequestListener != null && switchRequestListener.onSwitchRequested(action)) {
            return;
        }
        action.run();
    }

    /**
     * Resets layouts first, which also sets currentPlayer back to 0. Then it flips between modes 0
     * and 1, stores the new mode as the preference, drops the pyramid override and records a
     * playback-time choice when not live, before applying and notifying. Example: mode 1 during
     * playback gives mode 0 with playbackModeChangedByUser true.
     */
    public final void togglePortraitMode() {
        resetLayoutsToOriginal();
        int targetMode = (mPlayerDisplayMode == 0) ? 1 : 0;
        CameraPlayerThreeConfig.setPlayerDisplayMode(targetMode);
        keepPyramidAfterPlayback = false;
        playbackModeChangedByUser = !isPlayLive;
        applyPlayerDisplayMode(targetMode);
        if (portraitModeListener != null) {
            portraitModeListener.onModeChanged(targetMode);
        }
    }

    /**
     * Also turns off guidelines on the main fore-sight view when it exists, then recomputes the
     * secondary overlay.
     */
    public void setForeSightSubEnable(boolean foreSightSubEnable) {
        isForeSightSubEnable = foreSightSubEnable;
        if (foreSightView != null) {
            foreSightView.setShowGuidelines(false);
        }
        updateForeSight();
    }

    /**
     * Gates the zoom controls and the portrait mode button; change it through setToolBarShowing so
     * both are refreshed.
     */
    public boolean isToolBarShow = false;// 默认不显示工具栏

    /**
     * Toolbar state controls both the mode button and the zoom controls, so both are updated here.
     */
    public void setToolBarShowing(boolean show) {
        this.isToolBarShow = show;
        updatePortraitSwitchVisibility(isPlayLive, !isLandscape(), show);
        updateZoomViewVisibility();
    }

    /**
     * Landscape shows at most the zoom control of the container in bgView, gated by that
     * container's channel flag. Portrait shows the eligible controls only in mode 0.
     */
    public final void updateZoomViewVisibility() {
        if (isLandscape()) {
            if (bgView instanceof RelativeLayout) {
                View view = ((RelativeLayout) bgView).getChildAt(0);
                if (view instanceof TGZoomPanTextureView) {
                    if (textureViewThree == view) {
                        ((TGZoomPanTextureView) view).showZoomView(isToolBarShow && showZoomThird);
                    } else if (textureViewSecond == view) {
                        ((TGZoomPanTextureView) view).showZoomView(isToolBarShow && showZoomSecond);
                    } else {
                        ((TGZoomPanTextureView) view).showZoomView(isToolBarShow && showZoomFirst);
                    }
                }
            }
            return;
        }
        showZoomViews(mPlayerDisplayMode == 0);
    }

    /**
     * Example: show true, toolbar visible and only showZoomSecond set makes only the second
     * container's zoom control appear.
     */
    public final void showZoomViews(boolean show) {
        boolean visible = show && isToolBarShow;
        if (zoomTextureView != null) {
            zoomTextureView.showZoomView(visible && showZoomFirst);
        }
        if (textureViewSecond != null) {
            textureViewSecond.showZoomView(visible && showZoomSecond);
        }
        if (textureViewThree != null) {
            textureViewThree.showZoomView(visible && showZoomThird);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        setListenerImpl();
    }

    /**
     * Every inner view starts with drag off and zoom fixed at 1..1; setTextureViewDragAndZoom
     * later opens zoom where the layout allows it. Each container then gets a tap handler, and the
     * three handlers differ only in the channel they select.
     */
    public void setListenerImpl() {
        if (null != textureView) {
            textureView.setDrag(false);
            textureView.setZoomRange(1, 1);
        }
        if (null != textureViewSecond && null != textureViewSecond.mTextureView) {
            textureViewSecond.mTextureView.setDrag(false);
            textureViewSecond.mTextureView.setZoomRange(1, 1);
        }
        if (null != textureViewThree && null != textureViewThree.mTextureView) {
            textureViewThree.mTextureView.setDrag(false);
            textureViewThree.mTextureView.setZoomRange(1, 1);
        }
        if (null != zoomTextureView) {
            zoomTextureView.setOnZoomViewListener(new OnZoomViewListener() {
                @Override
                public void onSingleClick(boolean isFingerTouch) {
                    // Block operation during animation
                    if (checkAndBlockDuringAnimation(false)) {
                        TGLog.d(TAG, "zoomTextureView single click blocked - animation in progress");
                        return;
                    }
                    // During recording a tap cannot move the selection away from the current
                    // channel; tapping the channel that is already selected still goes through.
                    if (isRecording && currentPlayer != CHANNEL_MAIN) {
                        Context context = getContext();
                        if (context != null) {
                            MsgCenterToast.show(context, R.string.camera_player_screencap);
                        }
                        return;
                    }
                    // Landscape promotes the tapped container to bgView through changeUi only when
                    // it is not already selected. Portrait always reselects it and redraws the
                    // border.
                    if (isLandscape()) {
                        if (currentPlayer != CHANNEL_MAIN) {
                            setCurrentPlayerInternal(CHANNEL_MAIN);
                            if (zoomTextureView != null) {
                                changeUi(zoomTextureView);
                            }
                        }
                    } else {
                        setCurrentPlayerInternal(CHANNEL_MAIN);
                        updateSelectViewBg(true);
                    }
                    // Every accepted tap toggles the PTZ marks and is forwarded with isFingerTouch
                    // true, whatever value was received.
                    toggleMarkVisibility();
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(true);
                    }
                }

                // Shows the live pinch factor with one decimal and an X, for example 1.26 becomes
                // 1.3X, formatted in the device's default locale.
                @Override
                public void onScale(float value) {
                    if (zoomTextureView != null) {
                        zoomTextureView.setScaleZoomText(String.format(Locale.getDefault(), "%.1f", value) + "X");
                        zoomTextureView.showScaleZoomText(true);
                    }
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onScale(value);
                    }
                }

                // A double tap swaps only in portrait mode 1, and only when this container sits in
                // one of the two sub layouts; a double tap on the container in mMainLayout does
                // nothing. The event is consumed in every case.
                @Override
                public boolean onDoubleClick(int type) {
                    // Block animation start during animation
                    if (checkAndBlockDuringAnimation(true)) {
                        TGLog.d(TAG, "zoomTextureView double click blocked - animation in progress");
                        return true; // Consume event
                    }
                    
                    if (mPlayerDisplayMode == 1 && !isLandscape() && zoomTextureView != null) {
                        ViewParent parent = zoomTextureView.getParent();
                        if (parent != null && (parent == mSecondLayout || parent == mThreeLayout)) {
                            // Skip while the previous swap is still waiting for its surface
                            if (!mWaitingForSurfaceReady) {
                                performSwapAnimation((RelativeLayout) parent);
                            }
                        }
                    }
                    return true;
                }
            });
        }
        if (null != textureViewSecond) {
            // Same behavior as the main container's handlers, for channel 1.
            textureViewSecond.setOnZoomViewListener(new OnZoomViewListener() {
                @Override
                public void onSingleClick(boolean isFingerTouch) {
                    // Block operation during animation
                    if (checkAndBlockDuringAnimation(false)) {
                        TGLog.d(TAG, "textureViewSecond single click blocked - animation in progress");
                        return;
                    }
                    if (isRecording && currentPlayer != CHANNEL_SECOND) {
                        Context context = getContext();
                        if (context != null) {
                            MsgCenterToast.show(context, R.string.camera_player_screencap);
                        }
                        return;
                    }
                    if (isLandscape()) {
                        if (currentPlayer != CHANNEL_SECOND) {
                            setCurrentPlayerInternal(CHANNEL_SECOND);
                            if (textureViewSecond != null) {
                                changeUi(textureViewSecond);
                            }
                        }
                    } else {
                        setCurrentPlayerInternal(CHANNEL_SECOND);
                        updateSelectViewBg(true);
                    }
                    toggleMarkVisibility();
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(true);
                    }
                }

                @Override
                public void onScale(float value) {
                    if (textureViewSecond != null) {
                        textureViewSecond.setScaleZoomText(String.format(Locale.getDefault(), "%.1f", value) + "X");
                        textureViewSecond.showScaleZoomText(true);
                    }
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onScale(value);
                    }
                }

                @Override
                public boolean onDoubleClick(int type) {
                    // Block animation start during animation
                    if (checkAndBlockDuringAnimation(true)) {
                        TGLog.d(TAG, "textureViewSecond double click blocked - animation in progress");
                        return true; // Consume event
                    }
                    
                    if (mPlayerDisplayMode == 1 && !isLandscape() && textureViewSecond != null) {
                        ViewParent parent = textureViewSecond.getParent();
                        if (parent != null && (parent == mSecondLayout || parent == mThreeLayout)) {
                            // Skip while the previous swap is still waiting for its surface
                            if (!mWaitingForSurfaceReady) {
                                performSwapAnimation((RelativeLayout) parent);
                            }
                        }
                    }
                    return true;
                }
            });
        }
        if (null != textureViewThree) {
            // Same behavior as the main container's handlers, for channel 2.
            textureViewThree.setOnZoomViewListener(new OnZoomViewListener() {
                @Override
                public void onSingleClick(boolean isFingerTouch) {
                    // Block operation during animation
                    if (checkAndBlockDuringAnimation(false)) {
                        TGLog.d(TAG, "textureViewThree single click blocked - animation in progress");
                        return;
                    }
                    if (isRecording && currentPlayer != CHANNEL_THREE) {
                        Context context = getContext();
                        if (context != null) {
                            MsgCenterToast.show(context, R.string.camera_player_screencap);
                        }
                        return;
                    }
                    if (isLandscape()) {
                        if (currentPlayer != CHANNEL_THREE) {
                            setCurrentPlayerInternal(CHANNEL_THREE);
                            if (textureViewThree != null) {
                                changeUi(textureViewThree);
                            }
                        }
                    } else {
                        setCurrentPlayerInternal(CHANNEL_THREE);
                        updateSelectViewBg(true);
                    }
                    toggleMarkVisibility();
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(true);
                    }
                }

                @Override
                public void onScale(float value) {
                    if (textureViewThree != null) {
                        textureViewThree.setScaleZoomText(String.format(Locale.getDefault(), "%.1f", value) + "X");
                        textureViewThree.showScaleZoomText(true);
                    }
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onScale(value);
                    }
                }

                @Override
                public boolean onDoubleClick(int type) {
                    // Block animation start during animation
                    if (checkAndBlockDuringAnimation(true)) {
                        TGLog.d(TAG, "textureViewThree double click blocked - animation in progress");
                        return true; // Consume event
                    }
                    
                    if (mPlayerDisplayMode == 1 && !isLandscape() && textureViewThree != null) {
                        ViewParent parent = textureViewThree.getParent();
                        if (parent != null && (parent == mSecondLayout || parent == mThreeLayout)) {
                            // Skip while the previous swap is still waiting for its surface
                            if (!mWaitingForSurfaceReady) {
                                performSwapAnimation((RelativeLayout) parent);
                            }
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Any value other than 1 or 2, including -1, returns the main container.
     */
    public final View getTextureViewByChannel(int channel) {
        switch (channel) {
            case CHANNEL_SECOND:
                return textureViewSecond;
            case CHANNEL_THREE:
                return textureViewThree;
            default:
                return zoomTextureView;
        }

    }

    public final TGZoomPanTextureView getZoomPanTextureViewByChannel(int channel) {
        switch (channel) {
            case CHANNEL_SECOND:
                return textureViewSecond;
            case CHANNEL_THREE:
                return textureViewThree;
            default:
                return zoomTextureView;
        }
    }

    /**
     * Must run before either view is removed from its layout, while both surfaces still exist.
     */
    public void prepareSurfaceReuseForSwap(View currentView, View requestedView) {
        requestSurfaceReuse(currentView);
        requestSurfaceReuse(requestedView);
    }

    /**
     * Skips anything that is not a container, has no inner view, or has no SurfaceTexture yet.
     * Otherwise it hands the texture to requestSurfaceTextureReuse under the player id of that
     * inner view.
     */
    public final void requestSurfaceReuse(View candidate) {
        if (!(candidate instanceof TGZoomPanTextureView)) {
            return;
        }
        ZoomPanTextureView textureChild = ((TGZoomPanTextureView) candidate).mTextureView;
        if (textureChild == null) {
            return;
        }
        SurfaceTexture surfaceTexture = textureChild.getSurfaceTexture();
        if (surfaceTexture != null) {
            requestSurfaceTextureReuse(getPlayerIdByTextureView(textureChild), surfaceTexture);
        }
    }

    /**
     * initConfigurationChanged rebuilds bgView and the tile references from currentPlayer before
     * the new layout is computed, because updateBgViewLayout sizes whatever layout bgView refers
     * to.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initConfigurationChanged();
        updateViewByOrientation(newConfig.orientation);
    }

    /**
     * Mode 1 shows ic_list_mode and any other mode shows ic_triangle_mode.
     */
    private void setPlayerDisplayModeSwitchImg(int mode) {
        if (portraitModeSwitchView != null) {
            portraitModeSwitchView.setImageResource(mode == 1 ? R.drawable.ic_list_mode : R.drawable.ic_triangle_mode);
        }
    }

    /**
     * Stores the mode, then refreshes in this order: icon, total height (which notifies the host),
     * main and sub layout params, scrolling, fore-sight overlay, touch listeners, zoom ranges. It
     * does not persist the mode; togglePortraitMode does that.
     */
    private void applyPlayerDisplayMode(int mode) {
        mPlayerDisplayMode = mode;
        setPlayerDisplayModeSwitchImg(mode);
        updatePlayerHeight();
        updateBgViewLayout();
        updateThreeLayoutScrolling();
        updateForeSight();
        updateListener();
        setTextureViewDragAndZoom();
    }

    /**
     * Callers pass !isLandscape() as hasSingleLayout, so the button shows only in portrait live
     * view with the toolbar visible and the switch available.
     */
    public final void updatePortraitSwitchVisibility(boolean isLiveView,
                                                boolean hasSingleLayout,
                                                boolean isToolBarVisible) {
        if (portraitModeSwitchView != null) {
            int visibility = (portraitModeSwitchAvailable && isLiveView && hasSingleLayout && isToolBarVisible)
                    ? View.VISIBLE
                    : View.GONE;
            portraitModeSwitchView.setVisibility(visibility);
        }
    }

    /**
     * In landscape only the container in bgView can pinch, with a range of 1 to 4; the tiles are
     * fixed at 1x and none can be dragged.
     */
    public void setTextureViewDragAndZoom() {
        // 先禁用所有 TextureView 的拖动，再根据当前布局设置缩放
        textureView.setDrag(false);
        textureViewSecond.mTextureView.setDrag(false);
        textureViewThree.mTextureView.setDrag(false);
        if (isLandscape()) {
            textureView.setScaleEnable(false);
            textureViewSecond.mTextureView.setScaleEnable(false);
            textureViewThree.mTextureView.setScaleEnable(false);
            textureView.setZoomRange(1, 1);
            textureViewSecond.mTextureView.setZoomRange(1, 1);
            textureViewThree.mTextureView.setZoomRange(1, 1);
            if (bgView instanceof RelativeLayout) {
                View view = ((RelativeLayout) bgView).getChildAt(0);
                if (view instanceof TGZoomPanTextureView) {
                    ((TGZoomPanTextureView) view).mTextureView.setScaleEnable(true);
                    ((TGZoomPanTextureView) view).mTextureView.setZoomRange(1, 4);
                }
            }
            return;
        }

        // Portrait: mode 0 lets each view pinch up to 4x, and mode 1 fixes all three at 1x.
        textureView.setScaleEnable(mPlayerDisplayMode == 0);
        textureViewSecond.mTextureView.setScaleEnable(mPlayerDisplayMode == 0);
        textureViewThree.mTextureView.setScaleEnable(mPlayerDisplayMode == 0);
        textureView.setZoomRange(1, mPlayerDisplayMode == 0 ? 4 : 1);
        textureViewSecond.mTextureView.setZoomRange(1, mPlayerDisplayMode == 0 ? 4 : 1);
        textureViewThree.mTextureView.setZoomRange(1, mPlayerDisplayMode == 0 ? 4 : 1);
    }

    /**
     * Like applyPlayerDisplayMode but without changing the mode, icon, fore-sight or zoom ranges;
     * used on rotation before the orientation specifics.
     */
    private void refreshPlayerViews() {
        updatePortraitSwitchVisibility(isPlayLive, !isLandscape(), isToolBarShow);
        updatePlayerHeight();
        updateBgViewLayout();
        updateThreeLayoutScrolling();
        updateListener();
    }

    /**
     * Used by changeUi, where only sizes and positions change.
     */
    private void updatePlayerLayout() {
        updatePlayerHeight();
        updateBgViewLayout();
    }

    /**
     * Notifies the host only when the height actually changes, and in portrait it re-shows both
     * sub layouts at that moment. With no listener the new height is stored without any
     * notification.
     */
    private void updatePlayerHeight() {
        int playerTotalHeight = getPlayerTotalHeight();
        if (mCurPlayerHeight != playerTotalHeight) {
            mCurPlayerHeight = playerTotalHeight;
            TGLog.d(TAG, "updatePlayerTotalHeight " + playerTotalHeight + "， cameraPlayerStatusListener = " + cameraPlayerStatusListener);
            if (cameraPlayerStatusListener != null) {
                cameraPlayerStatusListener.changePlayerHeight();
                if (!isLandscape()) {
                    mSecondLayout.setVisibility(VISIBLE);
                    mThreeLayout.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Returns fresh MATCH_PARENT params on every call, so rules such as BELOW or
     * ALIGN_PARENT_RIGHT never carry over from one mode to the next.
     */
    private RelativeLayout.LayoutParams newFullSizeLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // 更新主画面（横屏时为 bgView）的布局参数
    private void updateBgViewLayout() {
        // Landscape sizes and centers whatever layout bgView refers to. Portrait always gives
        // mMainLayout a full-width row of screen width over normalAspectRatio, whatever bgView is.
        RelativeLayout.LayoutParams params = newFullSizeLayoutParams();
        if (isLandscape()) {
            params.width = getLandscapeWidth();
            params.height = ScreenUtils.getAppScreenHeight();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (bgView instanceof RelativeLayout) {
                ((RelativeLayout) bgView).setLayoutParams(params);
            }
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (ScreenUtils.getScreenWidth() / CameraPlayerView.normalAspectRatio);
            mMainLayout.setLayoutParams(params);
        }
        updateSubLayoutParams();
    }

    // 按横竖屏和显示模式摆放两个分画面
    public final void updateSubLayoutParams() {
        // Builds params for the sub layouts by orientation and mode. When this is a
        // DevicePlayerThreeVerticalView, it then copies the resulting sizes to the media player's
        // own texture views.
        RelativeLayout.LayoutParams secondParams = newFullSizeLayoutParams();
        RelativeLayout.LayoutParams threeParams = newFullSizeLayoutParams();
        // Landscape puts the two tile layouts at the bottom: the third tile at the right edge and
        // the second to its left, with 0.5 dp margins. bringToFront keeps them above bgView, and
        // only bgView's zoom control may show.
        if (isLandscape()) {
            int miniWidth = (int) getResources().getDimension(R.dimen.camera_player_view_mini_width);
            int miniHeight = (int) getResources().getDimension(R.dimen.camera_player_view_mini_height);
            RelativeLayout.LayoutParams rightParams = newFullSizeLayoutParams();
            rightParams.width = miniWidth;
            rightParams.height = miniHeight;
            rightParams.leftMargin = DimenUtil.dp2px(getContext(), 0.5F);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            RelativeLayout.LayoutParams leftParams = newFullSizeLayoutParams();
            leftParams.width = miniWidth;
            leftParams.height = miniHeight;
            leftParams.rightMargin = DimenUtil.dp2px(getContext(), 0.5F);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftParams.addRule(RelativeLayout.LEFT_OF, mThreeLandLayout.getId());
            mSecondLandLayout.bringToFront();
            mSecondLandLayout.setLayoutParams(leftParams);
            mThreeLandLayout.bringToFront();
            mThreeLandLayout.setLayoutParams(rightParams);
            showZoomViews(false);
            if (bgView instanceof RelativeLayout) {
                View view = ((RelativeLayout) bgView).getChildAt(0);
                if (view instanceof TGZoomPanTextureView) {
                    if (textureViewThree == view) {
                        ((TGZoomPanTextureView) view).showZoomView(isToolBarShow && showZoomThird);
                    } else if (textureViewSecond == view) {
                        ((TGZoomPanTextureView) view).showZoomView(isToolBarShow && showZoomSecond);
                    } else {
                        ((TGZoomPanTextureView) view).showZoomView(isToolBarShow && showZoomFirst);
                    }
                }
            }
        } else if (mPlayerDisplayMode == 0) {
            // Mode 0 stacks three full-width rows, second below main and third below second, each
            // with a 1 dp top gap; zoom controls are allowed.
            int screenWidth = ScreenUtils.getScreenWidth();
            int height = (int) (screenWidth / CameraPlayerView.normalAspectRatio);
            secondParams.width = screenWidth;
            secondParams.height = height;
            secondParams.topMargin = DimenUtil.dp2px(getContext(), 1.0F);
            secondParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            secondParams.addRule(RelativeLayout.BELOW, mMainLayout.getId());
            threeParams.width = screenWidth;
            threeParams.height = height;
            threeParams.topMargin = DimenUtil.dp2px(getContext(), 1.0F);
            threeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            threeParams.addRule(RelativeLayout.BELOW, mSecondLayout.getId());
            showZoomViews(true);
            mSecondLayout.bringToFront();
            mSecondLayout.setLayoutParams(secondParams);
            mThreeLayout.bringToFront();
            mThreeLayout.setLayoutParams(threeParams);
        } else {
            // Mode 1 puts two half-width tiles under the main row, one left and one right.
            // Example: a 1080 px screen gives halfWidth 540, each tile 540 minus 0.5 dp wide and
            // 540 over minorAspectRatio tall.
            int halfWidth = ScreenUtils.getScreenWidth() / 2;
            int height = (int) (halfWidth / CameraPlayerView.minorAspectRatio);
            secondParams.width = halfWidth - DimenUtil.dp2px(getContext(), 0.5F);
            secondParams.height = height;
            secondParams.topMargin = DimenUtil.dp2px(getContext(), 1.0F);
            secondParams.addRule(RelativeLayout.BELOW, mMainLayout.getId());
            secondParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            threeParams.width = halfWidth - DimenUtil.dp2px(getContext(), 0.5F);
            threeParams.height = height;
            threeParams.topMargin = DimenUtil.dp2px(getContext(), 1.0F);
            threeParams.addRule(RelativeLayout.BELOW, mMainLayout.getId());
            threeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            showZoomViews(false);
            mSecondLayout.bringToFront();
            mSecondLayout.setLayoutParams(secondParams);
            mThreeLayout.bringToFront();
            mThreeLayout.setLayoutParams(threeParams);
        }
        // Reads the params of mSecondLayout and mThreeLayout as they were just set, so in
        // landscape they reflect whatever role each of those layouts currently has.
        if (this instanceof DevicePlayerThreeVerticalView) {
            DeviceMediaPlayer deviceMediaPlayer = getDeviceMediaPlayer();
            if (deviceMediaPlayer instanceof DeviceMediaThreePlayer) {
                DeviceMediaThreePlayer player = (DeviceMediaThreePlayer) deviceMediaPlayer;
                ZoomPanTextureView textureViewMini = player.getTextureViewMini();
                ZoomPanTextureView textureViewThreeMini = player.getTextureViewThree();
                DevicePlayerView.updateTextureParam(mSecondLayout.getLayoutParams().width,
                        mSecondLayout.getLayoutParams().height, textureViewMini);
                DevicePlayerView.updateTextureParam(mThreeLayout.getLayoutParams().width,
                        mThreeLayout.getLayoutParams().height, textureViewThreeMini);
            }
        }
    }

    /**
     * In portrait mode 0 outside live view, PTZ touch handling is removed from all three inner
     * views after the superclass installs its listeners.
     */
    @Override
    public void updateListener() {
        super.updateListener();
        if (!isLandscape() && mPlayerDisplayMode == 0 && !isLivePlayType()) {
            textureView.setOnPtzControlTouchListener(null);
            textureViewSecond.mTextureView.setOnPtzControlTouchListener(null);
            textureViewThree.mTextureView.setOnPtzControlTouchListener(null);
        }
    }

    /**
     * Always reported with index 0.
     */
    private void notifyForeSightChanged(float borderRatio, float leftWidth) {
        if (foreSightListener != null) {
            foreSightListener.onForeSightChanged(0, borderRatio, leftWidth);
        }
    }

    // 横屏时把点击的画面换到主位置
    private void changeUi(TGZoomPanTextureView zoomView) {
        // Landscape-only reassignment: containers stay in their layouts while the three layout
        // references rotate, then sizes, zoom, listeners and zoom text are refreshed. Example from
        // the defaults (bgView=mMainLayout, tiles mSecondLayout and mThreeLayout): tapping the
        // second makes bgView=mSecondLayout and mSecondLandLayout=mMainLayout, and tapping the
        // main tile afterwards swaps them back.
        TGLog.d(TAG, "changeUI: tgZoomPanTextureView=" + zoomView);
        TGLog.d(TAG, "changeUI: bgView=" + bgView + ", mSecondLandLayout=" + mSecondLandLayout + ", mThreeLandLayout=" + mThreeLandLayout);
        RelativeLayout clickedLayout;
        if (zoomView.getParent() == mMainLayout) {
            clickedLayout = mMainLayout;
        } else if (zoomView.getParent() == mSecondLayout) {
            clickedLayout = mSecondLayout;
        } else if (zoomView.getParent() == mThreeLayout) {
            clickedLayout = mThreeLayout;
        } else {
            clickedLayout = null;
        }
        TGLog.d(TAG, "changeUI: clickedLayout=" + clickedLayout);
        // Tapping the container that is already large does nothing.
        if (clickedLayout == bgView) {
            TGLog.d(TAG, "changeUI: clicked view is already in main position, skip");
            return;
        }
        RelativeLayout oldBgLayout = (RelativeLayout) bgView;
        RelativeLayout secondLandLayout = mSecondLandLayout;
        RelativeLayout threeLandLayout = mThreeLandLayout;
        if (clickedLayout == secondLandLayout) {
            bgView = secondLandLayout;
            mSecondLandLayout = oldBgLayout;
        } else if (clickedLayout == threeLandLayout) {
            bgView = threeLandLayout;
            mThreeLandLayout = oldBgLayout;
        } else if (clickedLayout == mSecondLayout) {
            bgView = mSecondLayout;
            if (oldBgLayout == mMainLayout) {
                if (secondLandLayout == mSecondLayout) {
                    mSecondLandLayout = oldBgLayout;
                } else if (threeLandLayout == mSecondLayout) {
                    mThreeLandLayout = oldBgLayout;
                }
            }
        } else if (clickedLayout == mThreeLayout) {
            bgView = mThreeLayout;
            if (oldBgLayout == mMainLayout) {
                if (secondLandLayout == mThreeLayout) {
                    mSecondLandLayout = oldBgLayout;
                } else if (threeLandLayout == mThreeLayout) {
                    mThreeLandLayout = oldBgLayout;
                }
            }
        }
        TGLog.d(TAG, "changeUI after: bgView=" + bgView + ", mSecondLandLayout=" + mSecondLandLayout + ", mThreeLandLayout=" + mThreeLandLayout);
        updatePlayerLayout();
        setTextureViewDragAndZoom();
        updateListener();
        setZoomHidden();
    }

    /**
     * Alternates between the two land slots on each press. currentPlayer takes the channel of the
     * slot's view, and changeUi then makes that view's layout bgView.
     */
    public void switchPlayer() {
        TGLog.d(TAG, "switchPlayer mSwitchPlayer " + switchPlayerFlag);

        ViewGroup view = null;
        if (switchPlayerFlag) {
            view = mSecondLandLayout;
        } else {
            view = mThreeLandLayout;
        }
        View expandLandLayoutView = view.getChildAt(0);
        // When the tile's first child is not a container, nothing happens and the flag does not
        // flip.
        if (expandLandLayoutView instanceof TGZoomPanTextureView) {
            currentPlayer = getChannelForView(expandLandLayoutView);
            changeUi((TGZoomPanTextureView) expandLandLayoutView);
            switchPlayerFlag = !switchPlayerFlag;
        }
    }

    /**
     * Selecting the channel that is already current does nothing. Otherwise it enables size
     * updates, saves the selection, applies either the overlap or the playback layout, and reports
     * the change as a finger touch.
     */
    @Override
    public void switchPlayer(int viewId) {
        if (currentPlayer == viewId) {
            return;
        }
        isUpdateViewSizeEnable = true;
        TGLog.d(TAG, "switchPlayer currentPlayer2 : " + currentPlayer + " viewId: " + viewId);
        setCurrentPlayerInternal(viewId);
        // Portrait live overlap zeroes both translations; every other case carries the previous
        // translation across (isLayoutInit true).
        if (isOverlapLive() && !isLandscape()) {
            setLivePortraitOverlapLayout();
        } else {
            setPlaybackLayout(true);
        }

        notifySwitchPlayer(true);
        updateListener();
    }

    /**
     * Same steps as setPlaybackLayout(false): margins cleared, translations zeroed, drag and zoom
     * reset.
     */
    private void setLivePortraitOverlapLayout() {
        setLayoutMargin();
        setTextureViewTranslationX(false);
        setTextureViewDragAndZoom();
    }

    /**
     * Channel 1 reads the second decoder and view; any other non-main channel reads the third.
     */
    @Override
    public Bitmap getTextureViewBmp() {
        if (isMainPlayer()) {
            return super.getTextureViewBmp();
        }
        if (currentPlayer == CHANNEL_SECOND) {
            return getTextureViewBmp(mediaSyncSecond, textureViewSecond.mTextureView, 1);
        } else {
            return getTextureViewBmp(mediaSyncThree, textureViewThree.mTextureView, 2);
        }
    }

    public Bitmap getTextureViewBmp(VideoDecoder mediaSync, TextureView textureView, int channel) {
        boolean isSurfaceTextureUpdated = false;
        switch (channel) {
            case CHANNEL_MAIN:
                isSurfaceTextureUpdated = this.isSurfaceTextureUpdated;
                break;
            case CHANNEL_SECOND:
                isSurfaceTextureUpdated = isSurfaceTextureUpdated1;
                break;
            case CHANNEL_THREE:
                isSurfaceTextureUpdated = isSurfaceTextureUpdated2;
                break;
        }
        // Returns null until the decoder reports an aligned height and this channel's surface has
        // drawn. The bitmap is requested at the decoder's aligned size, not the view size.
        // Channels outside 0 to 2 leave the flag false and get null.
        if (mediaSync.getAlignHeight() > 0 && isSurfaceTextureUpdated) {
            Bitmap bitmap = textureView.getBitmap(mediaSync.getAlignWidth(), mediaSync.getAlignHeight());
            return bitmap;
        }
        return null;
    }

    public final void initConfigurationChanged() {
        switchPlayerFlag = true;
        TGLog.d(TAG, "initConfigurationChanged: currentPlayer=" + currentPlayer);
        
        // 第一步:根据currentPlayer查找当前选中的控件并设置为bgView
        // 布局中的View在swap后可能改变位置,需要使用View对象比较而不是通道比较
        View currentChannelView = getZoomPanTextureViewByChannel(currentPlayer);
        RelativeLayout selectedLayout = null;
        
        // 查找这个View当前在哪个布局中
        if (currentChannelView != null) {
            // Looks up by identity which layout holds the selected container, because portrait
            // swaps move containers between layouts.
            if (currentChannelView.getParent() == mMainLayout) {
                selectedLayout = mMainLayout;
            } else if (currentChannelView.getParent() == mSecondLayout) {
                selectedLayout = mSecondLayout;
            } else if (currentChannelView.getParent() == mThreeLayout) {
                selectedLayout = mThreeLayout;
            }
        }
        
        // A container in none of the layouts falls back to mMainLayout. The other two layouts
        // become the tiles, main first: for example bgView=mThreeLayout gives tiles mMainLayout
        // and mSecondLayout.
        if (selectedLayout != null) {
            bgView = selectedLayout;
        } else {
            // 如果没找到对应的布局，使用默认的主布局
            bgView = mMainLayout;
        }
        
        // 第二步:根据bgView来设置mSecondLandLayout和mThreeLandLayout
        if (bgView == mMainLayout) {
            // bgView是主画面,另外两个是分画面
            mSecondLandLayout = mSecondLayout;
            mThreeLandLayout = mThreeLayout;
        } else if (bgView == mSecondLayout) {
            // bgView是第二画面,主画面和分画面3作为分画面
            mSecondLandLayout = mMainLayout;
            mThreeLandLayout = mThreeLayout;
        } else if (bgView == mThreeLayout) {
            // bgView是分画面3,主画面和分画面2作为分画面
            mSecondLandLayout = mMainLayout;
            mThreeLandLayout = mSecondLayout;
        }
        
        TGLog.d(TAG, "initConfigurationChanged: bgView=" + bgView + ", mSecondLandLayout=" + mSecondLandLayout + ", mThreeLandLayout=" + mThreeLandLayout);

        // Roles follow currentPlayer here, so the selected channel is treated as the main one
        // while in landscape.
        updateRolesFromCurrentPlayer();
    }

    /**
     * Cancels any animation on mMainLayout and restores its transform, drops the marks timer, and
     * clears swapAnimating and mWaitingForSurfaceReady, so a reattached view does not start with
     * swaps blocked or placeholders pending.
     */
    @Override
    public void onDetachedFromWindow() {
        // Clean up animator to prevent memory leaks
        if (mMainLayout != null) {
            mMainLayout.animate().cancel();
            mMainLayout.setTranslationX(0);
            mMainLayout.setTranslationY(0);
            mMainLayout.setScaleX(1);
            mMainLayout.setScaleY(1);
        }
        
        // Clean up handlers to prevent memory leaks
        removeCallbacks(null);
        if (hideMarksTask != null) {
            marksHandler.removeCallbacks(hideMarksTask);
            hideMarksTask = null;
        }
        
        // Reset animation flags to prevent stale state on reuse
        swapAnimating = false;
        mWaitingForSurfaceReady = false;
        
        super.onDetachedFromWindow();
    }
    
    /**
     * 对外提供动画状态查询接口
     * 
     * @return true=动画进行中, false=动画已完成
     */
    public boolean isSwapAnimating() {
        // A swap done without animation also sets inSwapAnimation, so taps are blocked for it as
        // well.
        return swapAnimating || inSwapAnimation;
    }
    
    /**
     * 执行通道切换动画
     * 使用OverlayView平移缩放动画在500毫秒内完成主屏和分屏的交换
     * 
     * @param targetLayout 要切换到的分屏布局
     */
    public void performSwapAnimation(RelativeLayout targetLayout) {
        // Blocks re-entry, captures both current frames, and floats the captures as overlay images
        // over the real views. The images are animated into each other's place; on end the real
        // swap runs, the images are removed, and the captures go into the placeholders until the
        // new surfaces draw. If either capture fails, the swap happens at once without animation.
        if (swapAnimating) {
            TGLog.d(TAG, "performSwapAnimation blocked - already animating");
            return; // Already animating, block duplicate request
        }
        
        // Set animation flag early to block new requests
        swapAnimating = true;
        inSwapAnimation = true;
        TGLog.d(TAG, "performSwapAnimation started - simple swap without removeView");
        
        // Get main view and secondary view
        View mainView = mMainLayout != null ? mMainLayout.getChildAt(0) : null;
        View secondaryView = targetLayout != null ? targetLayout.getChildAt(0) : null;
        
        // Capture screenshots
        Bitmap mainBitmap = getViewBitmap(mainView != null ? mainView : mMainLayout);
        // Each layout's first child is captured, or the layout itself when it is empty.
        // getViewBitmap returns null for zero-sized views, which sends the swap down the path
        // without animation.
        Bitmap secondaryBitmap = getViewBitmap(secondaryView != null ? secondaryView : targetLayout);
        
        // Check if screenshot succeeded
        if (mainBitmap == null || secondaryBitmap == null) {
            TGLog.e(TAG, "Screenshot failed, swapping without animation");
            switchPlayerChannel(targetLayout);
            swapAnimating = false;
            inSwapAnimation = false;
            return;
        }
        
        // Fall back to the layouts themselves when they have no child
        if (mainView == null) {
            mainView = mMainLayout;
        }
        if (secondaryView == null) {
            secondaryView = targetLayout;
        }
        
        if (mainView == null || secondaryView == null) {
            TGLog.e(TAG, "Animation views are null, swapping without animation");
            switchPlayerChannel(targetLayout);
            swapAnimating = false;
            inSwapAnimation = false;
            return;
        }
        
        // Calculate position relative to singleBaseLayout
        int[] overlayParentLocation = new int[2];
        int[] mainLocation = new int[2];
        int[] secondaryLocation = new int[2];
        
        // Positions are read in window coordinates and made relative to the overlay host, because
        // overlay children use the host's coordinates.
        ViewGroup overlayParentView = singleBaseLayout != null ? singleBaseLayout : this;
        overlayParentView.getLocationInWindow(overlayParentLocation);
        mainView.getLocationInWindow(mainLocation);
        secondaryView.getLocationInWindow(secondaryLocation);
        
        // Calculate actual view bounds (relative to singleBaseLayout)
        int mainWidth = mainView.getWidth();
        int mainHeight = mainView.getHeight();
        int secondaryWidth = secondaryView.getWidth();
        int secondaryHeight = secondaryView.getHeight();
        
        float mainX = mainLocation[0] - overlayParentLocation[0];
        float mainY = mainLocation[1] - overlayParentLocation[1];
        float secondaryX = secondaryLocation[0] - overlayParentLocation[0];
        float secondaryY = secondaryLocation[1] - overlayParentLocation[1];
        
        float mainCenterX = mainX + mainWidth / 2.0f;
        float mainCenterY = mainY + mainHeight / 2.0f;
        float secondaryCenterX = secondaryX + secondaryWidth / 2.0f;
        float secondaryCenterY = secondaryY + secondaryHeight / 2.0f;
        
        // Create overlay views directly
        final ImageView mainOverlay = new ImageView(getContext());
        mainOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
        mainOverlay.setImageBitmap(mainBitmap);
        
        final ImageView secondaryOverlay = new ImageView(getContext());
        secondaryOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
        secondaryOverlay.setImageBitmap(secondaryBitmap);
        
        // Add overlay views to singleBaseLayout's overlay
        final View overlayParent = overlayParentView;
        // A ViewGroupOverlay draws above all of the host's children without taking part in layout,
        // so the images can cross layout bounds while the real views stay where they are.
        ViewGroupOverlay overlay = overlayParentView.getOverlay();
        overlay.add(mainOverlay);
        overlay.add(secondaryOverlay);
        TGLog.d(TAG, "overlay1 = " + overlay);
        TGLog.d(TAG, "mainOverlay1 = " + mainOverlay);
        TGLog.d(TAG, "secondaryOverlay1 = " + secondaryOverlay);
        // Position overlay views at their original locations
        mainOverlay.layout((int)mainX, (int)mainY, (int)mainX + mainWidth, (int)mainY + mainHeight);
        // Overlay children are not measured or laid out by the host, so each image is placed by an
        // explicit layout call at its source view's bounds.
        secondaryOverlay.layout((int)secondaryX, (int)secondaryY, (int)secondaryX + secondaryWidth, (int)secondaryY + secondaryHeight);

        mainOverlay.setTranslationX(0);
        mainOverlay.setTranslationY(0);

        secondaryOverlay.setTranslationX(0);
        secondaryOverlay.setTranslationY(0);

        // Bring to front
        mainOverlay.bringToFront();
        secondaryOverlay.bringToFront();
        mainOverlay.setElevation(DimenUtil.dp2px(getContext(), 40));
        secondaryOverlay.setElevation(DimenUtil.dp2px(getContext(), 40));

        // Each image scales to the other view's size, and a non-positive size keeps a factor of 1.
        // Example: main 1080x608 and tile 539x404 give the main image 0.499 by 0.664 and the tile
        // image 2.004 by 1.505.
        float scaleX1 = (!(secondaryWidth > 0) ? 1.0f : (float) secondaryWidth / mainWidth);
        float scaleY1 = (!(secondaryHeight > 0) ? 1.0f : (float) secondaryHeight / mainHeight);
        float scaleX2 = (!(mainWidth > 0) ? 1.0f : (float) mainWidth / secondaryWidth);
        float scaleY2 = (!(mainHeight > 0) ? 1.0f : (float) mainHeight / secondaryHeight);

        // Calculate translation
        float translationX1 = secondaryCenterX - mainCenterX;
        // Translations move center to center. Example: main centered at (540, 304) and tile at
        // (270, 812) give the main image (-270, 508) and the tile image (270, -508).
        float translationY1 = secondaryCenterY - mainCenterY;
        float translationX2 = mainCenterX - secondaryCenterX;
        float translationY2 = mainCenterY - secondaryCenterY;

        // With each pivot at the image's own center, scaling keeps centers fixed and matches the
        // center-to-center translation.
        mainOverlay.setPivotX(mainWidth / 2f);
        mainOverlay.setPivotY(mainHeight / 2f);
        secondaryOverlay.setPivotX(secondaryWidth / 2f);
        secondaryOverlay.setPivotY(secondaryHeight / 2f);

        // Create animation - main overlay moves to the secondary position, secondary overlay to the main position
        ObjectAnimator mainTransX = ObjectAnimator.ofFloat(mainOverlay, "translationX", 0, translationX1);
        ObjectAnimator mainTransY = ObjectAnimator.ofFloat(mainOverlay, "translationY", 0, translationY1);
        ObjectAnimator mainScaleX = ObjectAnimator.ofFloat(mainOverlay, "scaleX", 1, scaleX1);
        ObjectAnimator mainScaleY = ObjectAnimator.ofFloat(mainOverlay, "scaleY", 1, scaleY1);

        ObjectAnimator secondTransX = ObjectAnimator.ofFloat(secondaryOverlay, "translationX", 0, translationX2);
        ObjectAnimator secondTransY = ObjectAnimator.ofFloat(secondaryOverlay, "translationY", 0, translationY2);
        ObjectAnimator secondScaleX = ObjectAnimator.ofFloat(secondaryOverlay, "scaleX", 1, scaleX2);
        ObjectAnimator secondScaleY = ObjectAnimator.ofFloat(secondaryOverlay, "scaleY", 1, scaleY2);
        
        AnimatorSet animatorSet = new AnimatorSet();
        // Add all animators
        animatorSet.playTogether(mainTransX, mainTransY, mainScaleX, mainScaleY, secondTransX, secondTransY, secondScaleX, secondScaleY);
        // All eight animators run together over 500 ms with a decelerating interpolator.
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        
        final Bitmap finalMainBitmap = mainBitmap;
        final Bitmap finalSecondaryBitmap = secondaryBitmap;
        
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The real swap runs before the images are removed, so the moved views are already
                // in place underneath when the images disappear. The finally block always releases
                // both flags, even if a step throws.
                try {
                    // Perform switch first
                    switchPlayerChannel(targetLayout);

                    // Transforms are reset before the images leave the overlay. The captures are
                    // then handed over crosswise, secondary first, because mMainLayout now holds
                    // the former tile container and should show that container's last frame.
                    if (overlayParent instanceof ViewGroup) {
                        mainOverlay.setTranslationX(0);
                        mainOverlay.setTranslationY(0);
                        mainOverlay.setScaleX(1);
                        mainOverlay.setScaleY(1);

                        secondaryOverlay.setTranslationX(0);
                        secondaryOverlay.setTranslationY(0);
                        secondaryOverlay.setScaleX(1);
                        secondaryOverlay.setScaleY(1);

                        ViewGroupOverlay overlay = ((ViewGroup) overlayParent).getOverlay();
                        TGLog.d(TAG, "overlay = " + overlay);
                        TGLog.d(TAG, "mainOverlay = " + mainOverlay);
                        TGLog.d(TAG, "secondaryOverlay = " + secondaryOverlay);
                        overlay.remove(mainOverlay);
                        overlay.remove(secondaryOverlay);
                    }
                    
                    // Set screenshots to new views
                    setScreenshotsToViews(finalSecondaryBitmap, finalMainBitmap, targetLayout);
                    TGLog.d(TAG, "Swap animation completed, screenshots set to ImageViews");
                    
                } catch (Exception e) {
                    TGLog.i(TAG, "Error registering to EventBus" + e.getMessage());
                } finally {
                    swapAnimating = false;
                    inSwapAnimation = false;
                }
            }
        });
        
        animatorSet.start();
    }
    
    /**
     * Capture a screenshot of a view
     * @param view The view to capture
     * @return Bitmap of the view, or null if failed
     */
    public final Bitmap getViewBitmap(View view) {
        // Tries the inner TextureView's current frame first, because drawing a TextureView onto a
        // software Canvas does not capture its video. Other views are drawn into a new ARGB_8888
        // bitmap. A zero size or any exception gives null.
        try {
            if (view == null) {
                TGLog.e(TAG, "captureView failed - view is null");
                return null;
            }
            
            Bitmap bitmap = null;
            
            // Try to get bitmap from TGZoomPanTextureView's internal texture view
            if (view instanceof TGZoomPanTextureView) {
                TGZoomPanTextureView ptv = (TGZoomPanTextureView) view;
                ZoomPanTextureView textureView = ptv.mTextureView;
                if (textureView != null && textureView.getWidth() > 0 && textureView.getHeight() > 0) {
                    bitmap = textureView.getBitmap(textureView.getWidth(), textureView.getHeight());
                    return bitmap;
                }
            }
            
            // Fallback: try to get bitmap from TextureView directly
            if (view instanceof TextureView) {
                TextureView textureView = (TextureView) view;
                if (textureView.getWidth() > 0 && textureView.getHeight() > 0) {
                    bitmap = textureView.getBitmap(textureView.getWidth(), textureView.getHeight());
                    return bitmap;
                }
            }
            
            // Try generic view capture
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                return bitmap;
            } else {
                TGLog.e(TAG, "captureView failed - view size is 0");
                return null;
            }
        } catch (Exception e) {
            TGLog.e(TAG, "captureView exception: " + e.getMessage());
            return null;
        }
    }
    
    // Loading状态标志
    public boolean mWaitingForSurfaceReady = false;  // 是否正在等待surface切换完成
    /**
     * Placeholder lifecycle: setScreenshotsToViews sets mWaitingForSurfaceReady and clears both
     * loaded flags. getCurPlayerHeight then marks the main and the second as loaded and resets all
     * of them once both are done.
     */
    public boolean mMainVideoLoaded = false;  // 主视频是否已加载
    public boolean mSecondVideoLoaded = false;  // 次视频是否已加载
    
    // 保存待切换的布局引用，用于在getCurPlayerHeight中隐藏新视图的ImageView
    public RelativeLayout mPendingSwapLayout = null;
    
    // 保存截图位图，用于显示在临时ImageView上
    public Bitmap mMainScreenshot = null;  // 主窗口ImageView上的截图
    /**
     * Kept while the placeholders are up and set to null by clearScreenshotReferences; the bitmaps
     * are not recycled here.
     */
    public Bitmap mSecondScreenshot = null;  // 次窗口ImageView上的截图
    
    // Set screenshots to ImageViews in swapped positions
    public final void setScreenshotsToViews(Bitmap mainBitmap, Bitmap secondBitmap, RelativeLayout targetLayout) {
        // Each placeholder is shown only when both its image view and its capture exist. The wait
        // state is entered even if neither was shown, so the next getCurPlayerHeight calls still
        // run the cleanup.
        try {
            // Get existing views in the layouts
            View mainView = mMainLayout.getChildAt(0);
            View secondView = targetLayout.getChildAt(0);
            
            // Set screenshot to main view
            if (mainView instanceof TGZoomPanTextureView) {
                TGZoomPanTextureView ptv = (TGZoomPanTextureView) mainView;
                if (ptv.mImageView != null && mainBitmap != null) {
                    ptv.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ptv.mImageView.setImageBitmap(mainBitmap);
                    ptv.mImageView.setVisibility(View.VISIBLE);
                    TGLog.d(TAG, "Screenshot set to main ImageView");
                }
            }
            
            // Set screenshot to secondary view
            if (secondView instanceof TGZoomPanTextureView) {
                TGZoomPanTextureView ptv = (TGZoomPanTextureView) secondView;
                if (ptv.mImageView != null && secondBitmap != null) {
                    ptv.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ptv.mImageView.setImageBitmap(secondBitmap);
                    ptv.mImageView.setVisibility(View.VISIBLE);
                    TGLog.d(TAG, "Screenshot set to secondary ImageView");
                }
            }
            
            // 启动loading等待状态
            mWaitingForSurfaceReady = true;
            mMainVideoLoaded = false;
            mSecondVideoLoaded = false;
            mPendingSwapLayout = targetLayout;
            mMainScreenshot = mainBitmap;
            mSecondScreenshot = secondBitmap;
        } catch (Exception e) {
            TGLog.e(TAG, "Error setting screenshots to ImageViews: " + e.getMessage());
        }
    }
    
    /**
     * 隐藏指定TextureView对应的ImageView
     * 注意：此方法不修改 mWaitingForSurfaceReady 状态，状态由 setScreenshotsToViews 和 getCurPlayerHeight 管理
     */
    public void hideImageViewForPlayer(View playerView) {
        // Hides only the placeholder image and leaves every loading flag unchanged.
        if (playerView instanceof TGZoomPanTextureView) {
            TGZoomPanTextureView ptv = (TGZoomPanTextureView) playerView;
            if (ptv.mImageView != null) {
                ptv.mImageView.setVisibility(View.GONE);
                TGLog.d(TAG, "ImageView hidden for player");
            }
        }
    }
    
    /**
     * 清理截图引用
     */
    public final void clearScreenshotReferences() {
        // Only drops the two references; the image views keep showing their bitmaps until they are
        // hidden.
        mMainScreenshot = null;
        mSecondScreenshot = null;
        TGLog.d(TAG, "Screenshot references cleaned up");
    }

    /**
     * 交换主画面与目标分画面中的视图
     */
    public final void switchPlayerChannel(RelativeLayout targetLayout) {
        // Moves the container in mMainLayout and the target layout's container into each other's
        // layouts. currentPlayer is then taken from what now sits in mMainLayout, and zoom,
        // listeners, borders and zoom listener wrappers are refreshed. Targets other than the two
        // sub layouts, missing children, or identical views return before anything moves.
        TGLog.d(TAG, "switchPlayerChannel started - swapping views");

        // When called from the animation, inSwapAnimation is already set and the animation's
        // finally block clears it; a standalone call sets it and clears it at the end.
        boolean alreadyInSwap = inSwapAnimation;
        if (!alreadyInSwap) {
            inSwapAnimation = true;
        }
        
        // 获取主画面和目标画面的视图
        View mainView = mMainLayout.getChildAt(0);
        View targetView = null;
        
        if (targetLayout == mSecondLayout) {
            targetView = mSecondLayout.getChildAt(0);
        } else if (targetLayout == mThreeLayout) {
            targetView = mThreeLayout.getChildAt(0);
        }
        
        // 验证视图存在且不同
        if (mainView == null || targetView == null || mainView == targetView) {
            TGLog.d(TAG, "switchPlayerChannel skipped - views are same or null");
            return;
        }
        
        TGLog.d(TAG, "Swapping views between main and secondary positions");

        // Surfaces are handed over for reuse before removeView detaches the views.
        prepareSurfaceReuseForSwap(mainView, targetView);

        mMainLayout.removeView(mainView);
        targetLayout.removeView(targetView);

        // New params are used because each container lands in a layout of a different size;
        // MATCH_PARENT lets the layout's own params decide the size.
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mMainLayout.addView(targetView, 0, mainParams);
        targetLayout.addView(mainView, 0, secondParams);
        
        // 更新角色信息
        updateRolesForView(targetView);
        
        // currentPlayer follows the container now in mMainLayout; for example, swapping the third
        // channel up gives 2.
        int oldCurrentPlayer = currentPlayer;
        
        // 更新 currentPlayer 以反映实际的主视图
        if (targetView == zoomTextureView) {
            currentPlayer = 0;
        } else if (targetView == textureViewSecond) {
            currentPlayer = 1;
        } else if (targetView == textureViewThree) {
            currentPlayer = 2;
        }
        
        TGLog.d(TAG, "currentPlayer changed from " + oldCurrentPlayer + " to " + currentPlayer);

        // 设置拖动和缩放
        setTextureViewDragAndZoom();
        
        // 更新监听器
        updateListener();
        
        // 隐藏缩放文本
        setZoomHidden();
        // 更新选择边框
        updateSwapSelectedBorder();
        // 重新绑定缩放监听器
        rebindZoomControllers();
        // 通知
        notifySwitchPlayer(true);
        
        TGLog.d(TAG, "Views swapped successfully - Main roles: First=" + isFirstMainRole + 
                ", Second=" + isSecondMainRole + ", Third=" + isThirdMainRole);
        if (!alreadyInSwap) {
            inSwapAnimation = false;
        }

        // Runs after the swap and the flag reset; getDeviceMediaPlayer() must return a player
        // here.
        getDeviceMediaPlayer().seekFromSwitchCloudPlayerChannel(-1);
    }
    
    // 根据View找到通道并设置flag
    public final void updateRolesForView(View view) {
        isFirstMainRole = false;
        isSecondMainRole = false;
        isThirdMainRole = false;
        if (view == zoomTextureView) {
            isFirstMainRole = true;
        } else if (view == textureViewSecond) {
            isSecondMainRole = true;
        } else if (view == textureViewThree) {
            isThirdMainRole = true;
        }
    }

    /**
     * 恢复所有布局到初始状态
     */
    public final void resetLayoutsToOriginal() {
        // Only layout params, role flags and currentPlayer are reset. The containers stay in
        // whichever layouts earlier swaps left them, so after a swap the view in mMainLayout may
        // not be channel 0.
        TGLog.d(TAG, "Restoring layouts to original positions by LayoutParams");
        
        // 重新计算布局
        updateBgViewLayout();

        isFirstMainRole = true;
        isSecondMainRole = false;
        isThirdMainRole = false;
        
        // 重置当前通道
        currentPlayer = 0;
    }

    @Override
    public int getPiPType() {
        return 1;
    }

    /**
     * Hides all three placeholders at once, skipping any that do not exist, and catches any
     * exception.
     */
    public final void hideAllImageViews() {
        try {
            if (zoomTextureView != null && zoomTextureView.mImageView != null) {
                zoomTextureView.mImageView.setVisibility(View.GONE);
                TGLog.d(TAG, "hideAllImageViews: zoomTextureView.mImageView hidden");
            }
            if (textureViewSecond != null && textureViewSecond.mImageView != null) {
                textureViewSecond.mImageView.setVisibility(View.GONE);
                TGLog.d(TAG, "hideAllImageViews: textureViewSecond.mImageView hidden");
            }
            if (textureViewThree != null && textureViewThree.mImageView != null) {
                textureViewThree.mImageView.setVisibility(View.GONE);
                TGLog.d(TAG, "hideAllImageViews: textureViewThree.mImageView hidden");
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Error hiding image views: " + e.getMessage());
        }
    }

    /**
     * Derives roles from the selection rather than from layout positions; a currentPlayer outside
     * 0 to 2 leaves all three false.
     */
    public final void updateRolesFromCurrentPlayer() {
        isFirstMainRole = currentPlayer == CHANNEL_MAIN;
        isSecondMainRole = currentPlayer == CHANNEL_SECOND;
        isThirdMainRole = currentPlayer == CHANNEL_THREE;
    }

    /**
     * Receives the new channel after a tap, a switch or a swap, together with whether a finger
     * caused it.
     */
    public interface OnSwitchPlayerListener {
        void onSwitchPlayer(int player, boolean isFingerTouch);
    }

    /**
     * Receives the new mode, 0 or 1, after togglePortraitMode has applied it.
     */
    public interface OnPortraitModeChangedListener {
        void onModeChanged(int mode);
    }

    /**
     * Return true to take over the switch request; the listener then decides when, or whether, to
     * run the action.
     */
    public interface OnPortraitModeSwitchRequestListener {
        boolean onSwitchRequested(Runnable action);
    }

}
