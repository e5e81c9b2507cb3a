/*
 * Shows four camera video panes, either as a two-by-two grid in portrait or with one pane filling
 * the player, and feeds each pane its own decoder. Frames enter through receiveVideoData for the
 * main pane and receiveVideoMiniData for sub types 1 to 3. Each is queued on that pane's decoder,
 * and a hidden pane is revealed on the UI thread. The state shared across methods is
 * mPlayerDisplayMode, fullScreenPlayer and currentPlayer: toggleFullScreen flips the mode, then
 * setPlayerLayout applies sizes, visibility, the selection highlight and zoom limits. Orientation
 * changes run onConfigurationChanged, then updateOrientation, then updateViewByOrientation.
 * Device-type marks appear with the anchor view and are hidden after a delay through a main-thread
 * Handler.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.R;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.sdk.DeviceMediaFourPlayer;
import com.tg.app.sdk.DeviceMediaPlayer;
import com.tg.app.sdk.DevicePlayerFourVerticalView;
import com.tg.app.sdk.DevicePlayerView;
import com.tg.app.sdk.TGZoomPanPlayerTextureView;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

import java.util.Arrays;

public class CameraPlayerFourVerticalView extends CameraPlayerFourView {
    /**
     * Delay before the hideMarks runnable posted by showMarks runs, so the device marks disappear
     * 3.2 seconds after they appear unless a tap toggles them off sooner.
     */
    public static final long MARK_HIDE_DELAY_MS = 3200L;

    /**
     * Tag for every TGLog call in this class except the zoom traces in setZoomFactor and initZoom,
     * which log under "ZoomView".
     */
    public static final String LOG_TAG = "CameraPlayerFourView";

    /**
     * Per-pane zoom-support flags. initZoom sets a flag when the device reports a zoom feature for
     * that pane index and clears it when the feature is null. showZoomViews ANDs its show argument
     * with these flags for every pane except the one it is told to show.
     */
    public boolean showZoomFirst = false;
    public boolean showZoomSecond = false;
    public boolean showZoomThird = false;
    public boolean showZoomFourth = false;

    /**
     * Receives notifySwitchPlayer calls carrying currentPlayer whenever the selected pane or its
     * highlight is refreshed.
     */
    public OnSwitchPlayerListener switchPlayerListener;
    public static final String LOCATION_X = "LOCATION_X";
    public static final String LOCATION_Y = "LOCATION_Y";

    // 播放器显示模式常量
    private static final int PLAYER_DISPLAY_MODE_VERTICAL = 0; // 竖屏分屏模式
    private static final int PLAYER_DISPLAY_MODE_SINGLE = 1;   // 单人全屏模式
    /**
     * Pane indices used everywhere in this class. Sub panes 1 to 3 match the frame subType values
     * routed in receiveVideoMiniData. setLayoutSizes places 0 top-left, 1 top-right, 2 bottom-left
     * and 3 bottom-right.
     */
    public static final int MAIN_PLAYER_INDEX = 0;
    public static final int SECOND_PLAYER_INDEX = 1;
    public static final int THIRD_PLAYER_INDEX = 2;
    public static final int FOURTH_PLAYER_INDEX = 3;

    /**
     * Current display mode, split grid or single pane. Written by toggleFullScreen,
     * updateLayoutByPlayerMode, setFullScreenPlayer, changeFullScreenPlayer and
     * setPlayerDisplayMode; read by nearly every layout and zoom method.
     */
    public int mPlayerDisplayMode = PLAYER_DISPLAY_MODE_VERTICAL;
    /**
     * Index of the pane expanded in single mode, or -1 when no pane is expanded. It is reset to -1
     * whenever the vertical branch of setPlayerLayout runs, or portrait orientation arrives in
     * vertical mode. isOtherPlayerFullScreen uses it to drop frames for panes hidden behind it.
     */
    public int fullScreenPlayer = -1;
    /**
     * Pane that was selected while playing live, recorded by setMediaType and setCurrentPlayer.
     * setupVerticalLayout restores currentPlayer from it when the split view is rebuilt during
     * live play, so the highlight returns to the same pane.
     */
    public int lastLivePlayer = -1;
    public ImageView firstLayoutMark;
    public ImageView secondLayoutMark;
    public ImageView thirdLayoutMark;
    public ImageView fourthLayoutMark;
    /**
     * Padding in pixels around the selected pane (4 dp, converted in initRes), so that pane's
     * highlight drawable shows as a frame around its video.
     */
    public int selectedPadding;
    public OnPortraitModeChangedListener portraitModeChangedListener;
    /**
     * True after setMediaType sees live play switch to a different media type. While it is true,
     * verticalLayoutListener stays registered across layout passes. updateView clears it, and so
     * does setLiveViewShow when the live state does not change.
     */
    public boolean isLive2Playback = false;
    public RelativeLayout singleBaseLayout;

    /**
     * Main-looper handler, so the delayed hideMarks runnable runs on the UI thread where the mark
     * views can be changed.
     */
    public final Handler mainHandler3 = new Handler(Looper.getMainLooper());
    /**
     * Whether the four marks are on screen. toggleMarkVisibility uses it to choose between showing
     * and hiding the marks.
     */
    public boolean marksShowing = false;
    public int markedPlayerIndex = -1;
    /**
     * The pending delayed hide, kept so a new showMarks or an explicit hideMarks can cancel it
     * before it fires.
     */
    public Runnable hideMarksRunnable;
    /**
     * Captured in initRes; setVideoSize and the single-pane log in setPlayerLayout read its pixel
     * size.
     */
    protected DisplayMetrics displayMetrics;

    protected volatile boolean mediaSyncSecondReDefined = false;
    protected boolean mediaSyncThreeReDefined = false;
    protected boolean mediaSyncFourReDefined = false;
    protected volatile boolean mediaSyncMiniReDefined = false;

    /**
     * Start at 1, which is Configuration.ORIENTATION_PORTRAIT. onConfigurationChanged updates
     * currentOrientation, and setLiveViewShow copies it into lastOrientation after deciding
     * whether the mode must change.
     */
    int lastOrientation = 1;
    int currentOrientation = 1;
    /**
     * Stays false until the first setLiveViewShow completes, so that first call can never count as
     * a tab switch.
     */
    public boolean hasInitialized = false;
    int lastPlayType = -1;

    @Override
    public int getVideoSizeHeight(int height) {
        return height;
    }

    @Override
    public void setZoomTextView(String text, int index) {
    }

    public CameraPlayerFourVerticalView(@NonNull Context context) {
        super(context);
    }

    public CameraPlayerFourVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPlayerFourVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns off dragging on all four textures, then sets a zoom range only on the selected pane.
     * The range is 1 to 4 in single mode and 1 to 1 (no zoom) in split mode; the other panes keep
     * whatever range they had. Example: single mode with currentPlayer 2 gives the third texture
     * 1.0 to 4.0, and the rest are untouched. Only the inner textures are null-checked, so the
     * pane wrappers must already exist from createPlayerView.
     */
    private void setTextureViewDragAndZoom() {
        if (textureView != null) {
            textureView.setDrag(false);
        }
        if (textureViewSecond.mTextureView != null) {
            textureViewSecond.mTextureView.setDrag(false);
        }
        if (textureViewThree.mTextureView != null) {
            textureViewThree.mTextureView.setDrag(false);
        }
        if (textureViewFour.mTextureView != null) {
            textureViewFour.mTextureView.setDrag(false);
        }
        if (currentPlayer == 0 && textureView != null) {
            textureView.setZoomRange(1.0f, mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE ? 4.0f : 1.0f);
        } else if (currentPlayer == 1 && textureViewSecond.mTextureView != null) {
            textureViewSecond.mTextureView.setZoomRange(1.0f, mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE ? 4.0f : 1.0f);
        } else if (currentPlayer == 2 && textureViewThree.mTextureView != null) {
            textureViewThree.mTextureView.setZoomRange(1.0f, mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE ? 4.0f : 1.0f);
        } else if (currentPlayer == 3 && textureViewFour.mTextureView != null) {
            textureViewFour.mTextureView.setZoomRange(1.0f, mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE ? 4.0f : 1.0f);
        }
    }

    public void setOnSwitchPlayerListener(OnSwitchPlayerListener listener) {
        this.switchPlayerListener = listener;
    }

    /**
     * Inflates the four pane views from one layout and puts each at child index 0 of its
     * container. Other methods (showZoomViews, setZoomFactor, initZoom, changeUI) find a pane with
     * getChildAt(0), so that index must hold. Each pane's full-screen button is then wired to
     * toggleFullScreen for its index.
     */
    public void createPlayerView() {
        zoomTextureView = (TGZoomPanTextureView) View.inflate(getContext(), getTextureLayoutID(), null);
        textureViewSecond = (TGZoomPanTextureView) View.inflate(getContext(), getTextureLayoutID(), null);
        textureViewThree = (TGZoomPanTextureView) View.inflate(getContext(), getTextureLayoutID(), null);
        textureViewFour = (TGZoomPanTextureView) View.inflate(getContext(), getTextureLayoutID(), null);
        //绑定到布局里
        mMainLayout.addView(zoomTextureView, 0);
        mSecondLayout.addView(textureViewSecond, 0);
        mThreeLayout.addView(textureViewThree, 0);
        mFourLayout.addView(textureViewFour, 0);
        // textureView is an alias for the main pane's inner texture. playerViewHide re-reads it
        // after a reset so the alias follows the pane.
        textureView = zoomTextureView.mTextureView;
        zoomTextureView.mSingleFullScreen.setOnClickListener(v -> {
            onFirstFullScreenClick(v);
        });
        textureViewSecond.mSingleFullScreen.setOnClickListener(v -> {
            onSecondFullScreenClick(v);
        });
        textureViewThree.mSingleFullScreen.setOnClickListener(v -> {
            onThirdFullScreenClick(v);
        });
        textureViewFour.mSingleFullScreen.setOnClickListener(v -> {
            onFourthFullScreenClick(v);
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.layout_camera_player_four_way;
    }

    public int getTextureLayoutID() {
        return R.layout.layout_tgzoompantextureview;
    }

    @Override
    public void init(Context context) {
        initRes();
        super.init(context);
    }

    public void initRes() {
        selectedPadding = DimenUtil.dp2px(getContext(), 4);
        displayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    public void initView(View view) {
        mMainLayout = view.findViewById(R.id.player_first_layout);
        mSecondLayout = view.findViewById(R.id.player_second_layout);
        mThreeLayout = view.findViewById(R.id.player_third_layout);
        mFourLayout = view.findViewById(R.id.player_fourth_layout);
        mRlPlayerLayout = view.findViewById(R.id.rl_player_parent);
        singleBaseLayout = view.findViewById(R.id.player_single_base_layout);
        foreSightViewSub = view.findViewById(R.id.player_sight_sub_view);
        firstLayoutMark = view.findViewById(R.id.iv_first_layout_mark);
        secondLayoutMark = view.findViewById(R.id.iv_second_layout_mark);
        thirdLayoutMark = view.findViewById(R.id.iv_third_layout_mark);
        fourthLayoutMark = view.findViewById(R.id.iv_fourth_layout_mark);

        // The alias pairs must match here, or changeUI and updatePlayerViewSize would treat a
        // different container as a given pane.
        bgView = mMainLayout;
        mSecondLandLayout = mSecondLayout;
        mThreeLandLayout = mThreeLayout;
        mFourLandLayout = mFourLayout;
        createPlayerView();
    }

    @Override
    public void anchorViewShow() {
        // Shows the device marks each time the anchor view appears. showMarks then schedules their
        // automatic hide.
        super.anchorViewShow();
        showMarks();
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
    }

    /**
     * Shows or hides the full-screen icon on all four panes together with the tool bar.
     */
    public void setToolBarShowing(boolean isToolBarShowing) {
        showAllScreenIcon(isToolBarShowing);
    }

    @Override
    public void playerViewHide() {
        zoomTextureView.resetTextureViewView();
        textureView = zoomTextureView.mTextureView;
    }

    @Override
    public void playerHide() {
        mediaSyncClear();
        playerViewHide();
        textureViewSecond.resetTextureViewView();
        textureViewThree.resetTextureViewView();
        textureViewFour.resetTextureViewView();
    }

    @Override
    public void changePlayType(int playType) {
        if (playType == 2 || playType == 0) {
            updateLayoutOnPlayTypeChange(true);

            showZoomViews(false, MAIN_PLAYER_INDEX);
            showZoomViews(false, SECOND_PLAYER_INDEX);
            showZoomViews(false, THIRD_PLAYER_INDEX);
            showZoomViews(false, FOURTH_PLAYER_INDEX);
        }
    }

    @Override
    public void setMediaType(int mediaType) {
        // 保存最后一次直播播放器索引
        TGLog.i(LOG_TAG, "setMediaType " + mediaType);
        if (isLivePlayType()) {
            lastLivePlayer = currentPlayer;

            if (mediaType != this.mediaType) {
                isLive2Playback = true;
                TGLog.d(LOG_TAG, "live2Playback");
            } else {
                isLive2Playback = false;
            }
        }
        super.setMediaType(mediaType);
        
        // 更新播放器可见性
        updatePlayerVisibility();
    }
    
    /**
     * 更新播放器的可见性
     */
    public final void updatePlayerVisibility() {
        if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_VERTICAL) {
            // 竖屏分屏模式：所有播放器都可见
            mMainLayout.setVisibility(View.VISIBLE);
            mSecondLayout.setVisibility(View.VISIBLE);
            mThreeLayout.setVisibility(View.VISIBLE);
            mFourLayout.setVisibility(View.VISIBLE);
        } else {
            // 单人全屏模式：只有当前播放器可见
            mMainLayout.setVisibility(currentPlayer == MAIN_PLAYER_INDEX ? View.VISIBLE : View.GONE);
            mSecondLayout.setVisibility(currentPlayer == SECOND_PLAYER_INDEX ? View.VISIBLE : View.GONE);
            mThreeLayout.setVisibility(currentPlayer == THIRD_PLAYER_INDEX ? View.VISIBLE : View.GONE);
            mFourLayout.setVisibility(currentPlayer == FOURTH_PLAYER_INDEX ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void receiveVideoData(@NonNull AVFrames videoDate) {
        int nCodecId = videoDate.getMediaCodec();
        if (nCodecId != 0) {
            fixMediaSyncOnce(nCodecId);
            this.nCodecId = nCodecId;
            if (isOtherPlayerFullScreen(MAIN_PLAYER_INDEX)) {
                return;
            }
            mediaSync.addVideo(videoDate);
            handleVideoFrameForRecord(MAIN_PLAYER_INDEX, videoDate);
            if (textureView.getVisibility() != View.VISIBLE) {
                TGThreadPool.executeOnUiThread(() -> {
                    showMainPlayer();
                });
            }
        }
    }

    /**
     * Always false in landscape. In portrait it is true only in single mode for a pane other than
     * the expanded one. Example: portrait, single mode, fullScreenPlayer 2: playerType 0 gives
     * true (the frame is dropped) and playerType 2 gives false.
     */
    public final boolean isOtherPlayerFullScreen(int playerType) {
        if (isLandscape()) {
            return false;
        }
        return mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE && fullScreenPlayer != playerType;
    }

    /**
     * Called on the UI thread; makes the main texture visible and hides the loading indicator.
     */
    public final void showMainPlayer() {
        textureView.setVisibility(View.VISIBLE);
        loadingHide();
    }

    @Override
    public void receiveVideoMiniData(@NonNull AVFrames videoOtherDate) {
        int nCodecId = videoOtherDate.getMediaCodec();
        int playerType = videoOtherDate.getSubType();
        TGLog.i(LOG_TAG, "receiveVideoMiniData codec: " + nCodecId + " subType: " + playerType);
        if (nCodecId == 0) {
            return;
        }
        fixMediaSyncOnce(nCodecId);
        // 保存不同分屏的codecId
        if (playerType == 2) {
            nThreeCodecId = nCodecId;
        } else if (playerType == 3) {
            nFourCodecId = nCodecId;
        } else if (playerType == 1) {
            nSecondCodecId = nCodecId;
        }
        if (videoOtherDate.isPlayback()) {
            // While the flag is unset during SD-card or cloud playback, the first sub frame sets
            // it. The value is stored under a key built from the device uuid, so setDevice
            // restores it next time, and setPlaybackPip reveals the matching container.
            if (isSdCardPipPending()) {
                isSdCardPipVideo = true;
                if (mDevice != null) {
                    PreferenceUtil.setBoolean(mContext, getSdCardPipKey(), isSdCardPipVideo);
                }
                setPlaybackPip(playerType);
            } else if (isCloudPipPending()) {
                isCloudPipVideo = true;
                if (mDevice != null) {
                    PreferenceUtil.setBoolean(mContext, getCloudPipKey(), isCloudPipVideo);
                }
                setPlaybackPip(playerType);
            }
        }
        if (isOtherPlayerFullScreen(playerType)) {
            return;
        }
        // Each case queues the frame on that pane's decoder, passes it to recording, and, if the
        // pane is not fully visible, posts a show to the UI thread.
        switch (playerType) {
            case 2:
                mediaSyncThree.addVideo(videoOtherDate);
                handleVideoFrameForRecord(THIRD_PLAYER_INDEX, videoOtherDate);
                if (!isThirdPlayerVisible()) {
                    TGThreadPool.executeOnUiThread(() -> {
                        showThirdPlayer();
                    });
                }
                break;
            case 3:
                mediaSyncFour.addVideo(videoOtherDate);
                handleVideoFrameForRecord(FOURTH_PLAYER_INDEX, videoOtherDate);
                if (!isFourthPlayerVisible()) {
                    TGThreadPool.executeOnUiThread(() -> {
                        showFourthPlayer();
                    });
                }
                break;
            case 1:
                mediaSyncSecond.addVideo(videoOtherDate);
                handleVideoFrameForRecord(SECOND_PLAYER_INDEX, videoOtherDate);
                if (!isSecondPlayerVisible()) {
                    TGThreadPool.executeOnUiThread(() -> {
                        showSecondPlayer();
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the display mode for a playback that has just started. playType 1 selects single
     * mode and any other value selects the split grid. In landscape nothing changes, so a rotated
     * full-screen view is not rearranged.
     */
    public void onPlaybackStarted(int playType) {
        // 横屏模式下不切换播放模式
        if (isLandscape()) {
            TGLog.i(LOG_TAG, "onPlaybackStarted: in landscape mode, skip mode change");
            return;
        }
        // 根据回放类型确定目标模式：SDCARD回放用SINGLE模式，云回放用VERTICAL模式
        int targetMode;
        if (playType == 1) {
            TGLog.i(LOG_TAG, "onPlaybackStarted: SDCARD playback started, switch to SINGLE mode");
            targetMode = PLAYER_DISPLAY_MODE_SINGLE;
        } else {
            TGLog.i(LOG_TAG, "onPlaybackStarted: CLOUD playback started, switch to VERTICAL mode");
            targetMode = PLAYER_DISPLAY_MODE_VERTICAL;
        }
        // 更新布局并根据模式需要显示/隐藏缩放视图
        updateLayoutByPlayerMode(true, targetMode);
    }
    
    /**
     * 根据播放器模式更新布局和缩放视图
     * @param shouldChangeMode 是否需要修改显示模式（mPlayerDisplayMode）
     * @param targetMode 目标显示模式：PLAYER_DISPLAY_MODE_VERTICAL 或 PLAYER_DISPLAY_MODE_SINGLE
     *                   仅在 shouldChangeMode=true 时生效
     */
    public final void updateLayoutByPlayerMode(boolean shouldChangeMode, int targetMode) {
        TGLog.i(LOG_TAG, "updateLayoutByPlayerMode needChangeMode=" + shouldChangeMode 
                + ", targetMode=" + targetMode 
                + ", current mPlayerDisplayMode=" + mPlayerDisplayMode);
        
        // 如果需要改变模式，更新 mPlayerDisplayMode
        if (shouldChangeMode) {
            mPlayerDisplayMode = targetMode;
            TGLog.i(LOG_TAG, "updateLayoutByPlayerMode changed to mode: " + targetMode);
        }
        
        updatePlayerTotalHeight();
        updatePlayerLayoutParams();
        updateForeSight();
        updateListener();
        setTextureViewDragAndZoom();
        
        // 只有在模式改变时才隐藏缩放视图
        if (shouldChangeMode) {
            showZoomViews(false, MAIN_PLAYER_INDEX);
            showZoomViews(false, SECOND_PLAYER_INDEX);
            showZoomViews(false, THIRD_PLAYER_INDEX);
            showZoomViews(false, FOURTH_PLAYER_INDEX);
        }
    }

    /**
     * Active means the current play type is cloud playback and a picture-in-picture frame has
     * already been seen. Pending is the same play type with the flag still unset, which
     * receiveVideoMiniData uses to detect the first such frame.
     */
    public final boolean isCloudPipActive() {
        return isCloudPlayType() && isCloudPipVideo;
    }

    public final boolean isCloudPipPending() {
        return isCloudPlayType() && !isCloudPipVideo;
    }

    /**
     * The SD-card counterparts of the cloud checks above, based on isSdCardPipVideo, which
     * setDevice loads from preferences.
     */
    public final boolean isSdCardPipActive() {
        return isSdcardPlayType() && isSdCardPipVideo;
    }

    public final boolean isSdCardPipPending() {
        return isSdcardPlayType() && !isSdCardPipVideo;
    }

    /**
     * Both the pane wrapper and its inner texture must be VISIBLE. The third and fourth checks
     * also treat a null inner texture as not visible.
     */
    public final boolean isSecondPlayerVisible() {
        return textureViewSecond.getVisibility() == View.VISIBLE && textureViewSecond.mTextureView.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs on the UI thread. It unhides the container, the wrapper and the texture, because any of
     * the three may be hidden by layout or reset code, and then hides the loading indicator.
     */
    public final void showSecondPlayer() {
        mSecondLayout.setVisibility(View.VISIBLE);
        textureViewSecond.setVisibility(View.VISIBLE);
        textureViewSecond.mTextureView.setVisibility(View.VISIBLE);
        loadingHide();
    }

    public final boolean isThirdPlayerVisible() {
        return textureViewThree.getVisibility() == View.VISIBLE && textureViewThree.mTextureView != null && textureViewThree.mTextureView.getVisibility() == View.VISIBLE;
    }

    public final void showThirdPlayer() {
        mThreeLayout.setVisibility(View.VISIBLE);
        textureViewThree.setVisibility(View.VISIBLE);
        textureViewThree.mTextureView.setVisibility(View.VISIBLE);
        loadingHide();
    }

    public final boolean isFourthPlayerVisible() {
        return textureViewFour.getVisibility() == View.VISIBLE && textureViewFour.mTextureView != null && textureViewFour.mTextureView.getVisibility() == View.VISIBLE;
    }

    public final void showFourthPlayer() {
        mFourLayout.setVisibility(View.VISIBLE);
        textureViewFour.setVisibility(View.VISIBLE);
        textureViewFour.mTextureView.setVisibility(View.VISIBLE);
        loadingHide();
    }

    @Override
    public void recordStart() {
        TGLog.i(LOG_TAG, "[DeviceScreenRecord][recordStart]recordStart");
        int[] players = getRecordPlayers();
        startRecordSession(players);
        boolean isStarted = false;
        
        for (int player : players) {
            if (startRecordingForPlayer(player)) {
                isStarted = true;
            }
        }
        if (!isStarted) {
            updateRecordingFlag();
        }
        TGLog.i(LOG_TAG, "[DeviceScreenRecord][recordStart]active players=" + Arrays.toString(players));
    }


    @Override
    public void recordEnd() {
        super.recordEnd();
    }

    /**
     * Only acts in split mode; in single mode the expanded pane has no frame. The selected pane
     * gets the padding and highlight drawable, and the other three get zero padding and a
     * transparent background. Any currentPlayer other than 0, 1 or 3 (for example -1) highlights
     * the third pane.
     */
    public void selectedLayout() {
        // 竖屏模式下直接设置PADDING和背景资源，无需计算像素
        TGLog.i(LOG_TAG, "selectedLayout: " + currentPlayer);
        if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_VERTICAL) {
            if (currentPlayer == MAIN_PLAYER_INDEX) {
                // 主播放器被选中
                mMainLayout.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
                mMainLayout.setBackgroundResource(R.drawable.player_view_pip_vertical_selected);
                // 其他播放器移除padding和背景
                mSecondLayout.setBackgroundColor(Color.TRANSPARENT);
                mSecondLayout.setPadding(0, 0, 0, 0);
                mThreeLayout.setBackgroundColor(Color.TRANSPARENT);
                mThreeLayout.setPadding(0, 0, 0, 0);
                mFourLayout.setBackgroundColor(Color.TRANSPARENT);
                mFourLayout.setPadding(0, 0, 0, 0);
            } else if (currentPlayer == SECOND_PLAYER_INDEX) {
                // 第二个播放器被选中
                mSecondLayout.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
                mSecondLayout.setBackgroundResource(R.drawable.player_view_pip_vertical_selected);
                // 其他播放器移除padding和背景
                mMainLayout.setBackgroundColor(Color.TRANSPARENT);
                mMainLayout.setPadding(0, 0, 0, 0);
                mThreeLayout.setBackgroundColor(Color.TRANSPARENT);
                mThreeLayout.setPadding(0, 0, 0, 0);
                mFourLayout.setBackgroundColor(Color.TRANSPARENT);
                mFourLayout.setPadding(0, 0, 0, 0);
            } else if (currentPlayer == FOURTH_PLAYER_INDEX) {
                // 第四个播放器被选中
                mFourLayout.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
                mFourLayout.setBackgroundResource(R.drawable.player_view_pip_vertical_selected);
                // 其他播放器移除padding和背景
                mMainLayout.setBackgroundColor(Color.TRANSPARENT);
                mMainLayout.setPadding(0, 0, 0, 0);
                mThreeLayout.setBackgroundColor(Color.TRANSPARENT);
                mThreeLayout.setPadding(0, 0, 0, 0);
                mSecondLayout.setBackgroundColor(Color.TRANSPARENT);
                mSecondLayout.setPadding(0, 0, 0, 0);
            } else {
                // 第三个播放器被选中
                mThreeLayout.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
                mThreeLayout.setBackgroundResource(R.drawable.player_view_pip_vertical_selected);
                // 其他播放器移除padding和背景
                mMainLayout.setBackgroundColor(Color.TRANSPARENT);
                mMainLayout.setPadding(0, 0, 0, 0);
                mSecondLayout.setBackgroundColor(Color.TRANSPARENT);
                mSecondLayout.setPadding(0, 0, 0, 0);
                mFourLayout.setBackgroundColor(Color.TRANSPARENT);
                mFourLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Applies mPlayerDisplayMode to the given pane index. The split branch shows all four panes
     * and hides zoom. In portrait it sizes a half-width grid and returns early, without notifying
     * cameraPlayerStatusListener. The single branch records fullScreenPlayer, clears the old
     * highlight and hides the other panes. Then, for a known pane, it computes that pane's size
     * and rules. It always ends by reapplying the zoom limits.
     */
    public void setPlayerLayout(int player) {
        RelativeLayout view = getPlayerLayout(player);
        TGLog.i(LOG_TAG, "setPlayerLayout player: " + player + " mPlayerDisplayMode: " + mPlayerDisplayMode + ":view=" + view);
        if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_VERTICAL) {
            // 切换到竖屏分屏模式
            fullScreenPlayer = -1;
            mMainLayout.setVisibility(View.VISIBLE);
            mSecondLayout.setVisibility(View.VISIBLE);
            mThreeLayout.setVisibility(View.VISIBLE);
            mFourLayout.setVisibility(View.VISIBLE);
            // 隐藏所有缩放视图
            showZoomViews(false, -1);
            if (!isLandscape()) {
                // Half the screen width minus one pixel per column leaves room for the 1 dp
                // margins. Example: a 1080 px width gives 539 px per pane, and with a 16:9 ratio
                // the height is 539 / 1.777, about 303 px.
                int width = ScreenUtils.getScreenWidth() / 2 - 1;
                int height = (int) (width / CameraPlayerView.normalAspectRatio);
                ViewGroup.LayoutParams layoutParams = mRlPlayerLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mRlPlayerLayout.setLayoutParams(layoutParams);
                }
                setLayoutSizes(width, height);
                updateSelectViewBg(true);
                setTextureViewDragAndZoom();
                // 竖屏模式下所有视图设置全屏按钮图标
                zoomTextureView.setFullScreenButtonImage(false);
                textureViewSecond.setFullScreenButtonImage(false);
                textureViewThree.setFullScreenButtonImage(false);
                textureViewFour.setFullScreenButtonImage(false);
                // 竖屏模式下所有视图恢复原始布局参数
                zoomTextureView.setFullScreenLayoutParams(false);
                textureViewSecond.setFullScreenLayoutParams(false);
                textureViewThree.setFullScreenLayoutParams(false);
                textureViewFour.setFullScreenLayoutParams(false);
                return;
            }
        } else {
            // 单人全屏模式
            // 保存全屏播放器
            fullScreenPlayer = player;
            // 处理之前全屏的视图（如果不是当前播放器）
            if (currentPlayer != player) {
                // The previously selected pane loses its frame before it is hidden, so it does not
                // show a stale highlight when split mode returns.
                View previousView = getPlayerLayout(currentPlayer);
                previousView.setPadding(0, 0, 0, 0);
                previousView.setBackgroundColor(Color.TRANSPARENT);
            }
            //隐藏其它播放器
            mMainLayout.setVisibility(player == MAIN_PLAYER_INDEX ? View.VISIBLE : View.GONE);
            mSecondLayout.setVisibility(player == SECOND_PLAYER_INDEX ? View.VISIBLE : View.GONE);
            mThreeLayout.setVisibility(player == THIRD_PLAYER_INDEX ? View.VISIBLE : View.GONE);
            mFourLayout.setVisibility(player == FOURTH_PLAYER_INDEX ? View.VISIBLE : View.GONE);
            // 显示全屏播放器的缩放视图
            showZoomViews(true, player);
        }
        if (cameraPlayerStatusListener != null) {
            cameraPlayerStatusListener.onPlayerModeChange(mPlayerDisplayMode, player);
        }
        // getPlayerLayout returns null for indices outside 0 to 3, in which case sizing is skipped
        // and only the zoom limits are reapplied.
        if (view != null) {
            View zoomView = view.getChildAt(0);
            if (zoomView instanceof TGZoomPanTextureView) {
                // 单人模式下全屏按钮调整图标和布局参数
                ((TGZoomPanTextureView) zoomView).setFullScreenButtonImage(mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE);
            }
            // Sizing cases. Landscape single: the full screen height, with width = height * ratio
            // capped at the screen width. Landscape split: half the height minus 1, with width
            // capped at half the width minus 1. Portrait single: the full width, with height =
            // width / ratio. Example: landscape 2340x1080 single at 16:9 gives 1080 high and 1919
            // wide, which is under 2340, so it is not capped.
            RelativeLayout.LayoutParams lp = createLayoutParams();
            int width =  ScreenUtils.getScreenWidth() ;
            int height = (int) (width / CameraPlayerView.normalAspectRatio);
            if (isLandscape()) {
                if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE) {
                    height = ScreenUtils.getScreenHeight();
                    width = (int) (height * CameraPlayerView.normalAspectRatio);
                    if (width > ScreenUtils.getScreenWidth()) {
                        width = ScreenUtils.getScreenWidth();
                    }
                } else {
                    height = ScreenUtils.getScreenHeight() / 2 - 1;
                    width = (int) (height * CameraPlayerView.normalAspectRatio);
                    if (width > ScreenUtils.getScreenWidth() / 2 - 1) {
                        width = ScreenUtils.getScreenWidth() / 2 - 1;
                    }
                }
            } else if (mPlayerDisplayMode != PLAYER_DISPLAY_MODE_SINGLE) {
                width = ScreenUtils.getScreenWidth() / 2 - 1;
                height = (int) (width / CameraPlayerView.normalAspectRatio);
            }
            lp.width = width;
            lp.height = height;

            // currentPlayer changes only when a different pane is expanded. Then the highlight and
            // listeners are refreshed and the outer zoom listener gets onSingleClick(false).
            // Parent-edge rules on all four sides stretch the pane over the player, and
            // bringToFront draws it above its hidden siblings.
            if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE) {
                if (currentPlayer != player) {
                    currentPlayer = player;
                    updateSelectViewBg(true);
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(false);
                    }
                }
                // 单人模式下铺满父布局
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                view.setLayoutParams(lp);
                // The device-player subclass also resizes the pane's inner texture to the computed
                // size, so the video scales to the expanded pane and not to its old grid cell.
                if (this instanceof DevicePlayerFourVerticalView) {
                    TGLog.i(LOG_TAG, "DevicePlayerFourVerticalView:" + zoomView);
                    if (zoomView instanceof TGZoomPanPlayerTextureView && ((TGZoomPanPlayerTextureView) zoomView).mTextureView != null) {
                        TGLog.i(LOG_TAG, "DevicePlayerFourVerticalView" +  "width" + width + "height" + height + ",w =" + displayMetrics.widthPixels + "h=" + displayMetrics.heightPixels + ",mTextureView=" + ((TGZoomPanPlayerTextureView) zoomView).mTextureView);
                        DevicePlayerView.updateTextureParam(width, height, ((TGZoomPanPlayerTextureView) zoomView).mTextureView);
                    }
                }
                // 单人模式下移除背景
                view.setPadding(0, 0, 0, 0);
                view.setBackgroundColor(Color.TRANSPARENT);
                view.bringToFront();
                view.requestLayout();
                view.invalidate();
                boolean isLand = isLandscape();
                if (zoomView instanceof TGZoomPanTextureView) {
                    ((TGZoomPanTextureView) zoomView).setFullScreenLayoutParams(isLand);
                }

            } else {
                switch (player) {
                    default:
                    case MAIN_PLAYER_INDEX:
                        lp.rightMargin = DimenUtil.dp2px(getContext(), 1);
                        lp.bottomMargin = DimenUtil.dp2px(getContext(), 1);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        break;
                    case SECOND_PLAYER_INDEX:
                        lp.leftMargin = DimenUtil.dp2px(getContext(), 1);
                        lp.bottomMargin = DimenUtil.dp2px(getContext(), 1);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                        lp.addRule(RelativeLayout.START_OF, mMainLayout.getId());
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        break;
                    case THIRD_PLAYER_INDEX:
                        lp.rightMargin = DimenUtil.dp2px(getContext(), 1);
                        lp.topMargin = DimenUtil.dp2px(getContext(), 1);
                        lp.addRule(RelativeLayout.BELOW, mMainLayout.getId());
                        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;
                    case FOURTH_PLAYER_INDEX:
                        lp.leftMargin = DimenUtil.dp2px(getContext(), 1);
                        lp.topMargin = DimenUtil.dp2px(getContext(), 1);
                        lp.addRule(RelativeLayout.BELOW, mSecondLayout.getId());
                        lp.addRule(RelativeLayout.START_OF, mThreeLayout.getId());
                        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;
                }
                view.setLayoutParams(lp);
                // 分屏模式下恢复padding和背景（类似selectedLayout()）
                view.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
                view.setBackgroundResource(R.drawable.player_view_pip_vertical_selected);
                this.requestLayout();
                this.invalidate();
            }
        }
        setTextureViewDragAndZoom();
    }

    /**
     * 更新选中视图背景
     */
    public void updateSelectViewBg(boolean play) {
        notifySwitchPlayer(play);
        updateListener();
        selectedLayout();
        setTextureViewDragAndZoom();
    }

    /**
     * 设置各播放器缩放视图的显示
     */
    public final void showZoomViews(boolean isLandscape, int player) {
        View firstView = mMainLayout.getChildAt(0);
        if (firstView instanceof TGZoomPanTextureView) {
            TGZoomPanTextureView mainView = (TGZoomPanTextureView) firstView;
            mainView.showZoomView(isLandscape && showZoomFirst);
            if (player == 0) {
                mainView.showZoomView(isLandscape);
            }
        }
        View secondView = mSecondLayout.getChildAt(0);
        if (secondView instanceof TGZoomPanTextureView) {
            TGZoomPanTextureView mainView = (TGZoomPanTextureView) secondView;
            mainView.showZoomView(isLandscape && showZoomSecond);
            if (player == 1) {
                mainView.showZoomView(isLandscape);
            }
        }
        View ThirdView = mThreeLayout.getChildAt(0);
        if (ThirdView instanceof TGZoomPanTextureView) {
            TGZoomPanTextureView mainView = (TGZoomPanTextureView) ThirdView;
            mainView.showZoomView(isLandscape && showZoomThird);
            if (player == 2) {
                mainView.showZoomView(isLandscape);
            }
        }
        View FourthView = mFourLayout.getChildAt(0);
        if (FourthView instanceof TGZoomPanTextureView) {
            TGZoomPanTextureView mainView = (TGZoomPanTextureView) FourthView;
            mainView.showZoomView(isLandscape && showZoomFourth);
            if (player == 3) {
                mainView.showZoomView(isLandscape);
            }
        }
    }


    @Override
    public void analogZoom(float x, boolean isNormal, int timer, int playIndex, String from) {
        if (!isSurfaceTextureUpdated && !StringUtils.equalsIgnoreCase(from, "zoom_init")) {
            TGLog.d(LOG_TAG, "analogZoom analogZoomScale " + x);
            return;
        }
        TGLog.d(LOG_TAG, "analogZoom ==> " + x);
        if (playIndex == MAIN_PLAYER_INDEX) {
            if (textureView != null) {
                textureView.analogZoom(x, timer, isNormal);
            }
        } else if (playIndex == SECOND_PLAYER_INDEX) {
            if (textureViewSecond.mTextureView != null) {
                textureViewSecond.mTextureView.analogZoom(x, timer, isNormal);
            }
        } else if (playIndex == THIRD_PLAYER_INDEX) {
            if (textureViewThree.mTextureView != null) {
                textureViewThree.mTextureView.analogZoom(x, timer, isNormal);
            }
        } else if (playIndex == FOURTH_PLAYER_INDEX) {
            if (textureViewFour.mTextureView != null) {
                textureViewFour.mTextureView.analogZoom(x, timer, isNormal);

            }
        }
    }

    /**
     * Forwards the factor to the zoom pane at child 0 of the matching container. Indices outside 0
     * to 3 are ignored.
     */
    public void setZoomFactor(float zoomFactor, int index) {
        TGLog.d("ZoomView", "CameraPlayerPiPVerticalView = " + zoomFactor + ", channel = " + index);
        if (index == 0) {
            View firstView = mMainLayout.getChildAt(0);
            if (firstView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) firstView).setZoomFactor(zoomFactor);
            }
        } else if (index == 1) {
            View secondView = mSecondLayout.getChildAt(0);
            if (secondView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) secondView).setZoomFactor(zoomFactor);
            }
        } else if (index == 2) {
            View thirdView = mThreeLayout.getChildAt(0);
            if (thirdView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) thirdView).setZoomFactor(zoomFactor);
            }
        } else if (index == 3) {
            View fourthView = mFourLayout.getChildAt(0);
            if (fourthView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) fourthView).setZoomFactor(zoomFactor);
            }
        }
    }

    @Override
    public void analogOverZoom(float x, float y, int timer, int playIndex) {
        if (!isSurfaceTextureUpdated) {
            return;
        }
        if (playIndex == MAIN_PLAYER_INDEX) {
            View firstView = mMainLayout.getChildAt(0);
            if (firstView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) firstView).analogZoom(x, 2 * 1000, true);
            }
        } else if (playIndex == SECOND_PLAYER_INDEX) {
            View secondView = mSecondLayout.getChildAt(0);
            if (secondView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) secondView).analogZoom(x, 2 * 1000, true);
            }
        } else if (playIndex == THIRD_PLAYER_INDEX) {
            View thirdView = mThreeLayout.getChildAt(0);
            if (thirdView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) thirdView).analogZoom(x, 2 * 1000, true);
            }
        } else if (playIndex == FOURTH_PLAYER_INDEX) {
            View FourthView = mFourLayout.getChildAt(0);
            if (FourthView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) FourthView).analogZoom(x, 2 * 1000, true);
            }
        }
    }

    @Override
    public void hideZoomTextView(int playIndex) {
        if (playIndex == MAIN_PLAYER_INDEX) {
            View firstView = mMainLayout.getChildAt(0);
            if (firstView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) firstView).hideZoomTextView();
            }
        } else if (playIndex == SECOND_PLAYER_INDEX) {
            View secondView = mSecondLayout.getChildAt(0);
            if (secondView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) secondView).hideZoomTextView();
            }
        } else if (playIndex == THIRD_PLAYER_INDEX) {
            View thirdView = mThreeLayout.getChildAt(0);
            if (thirdView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) thirdView).hideZoomTextView();
            }
        } else if (playIndex == FOURTH_PLAYER_INDEX) {
            View FourthView = mFourLayout.getChildAt(0);
            if (FourthView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) FourthView).hideZoomTextView();
            }
        }
    }

    /**
     * Attaches the zoom listener to one pane only. Each pane needs its own call with its index.
     */
    public void setOnCameraZoomListener(OnCameraZoomListener listener, int index) {
        if (index == MAIN_PLAYER_INDEX) {
            View firstView = mMainLayout.getChildAt(0);
            if (firstView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) firstView).setOnCameraZoomListener(listener);
            }
        } else if (index == SECOND_PLAYER_INDEX) {
            View secondView = mSecondLayout.getChildAt(0);
            if (secondView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) secondView).setOnCameraZoomListener(listener);
            }
        } else if (index == THIRD_PLAYER_INDEX) {
            View thirdView = mThreeLayout.getChildAt(0);
            if (thirdView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) thirdView).setOnCameraZoomListener(listener);
            }
        } else if (index == FOURTH_PLAYER_INDEX) {
            View FourthView = mFourLayout.getChildAt(0);
            if (FourthView instanceof TGZoomPanTextureView) {
                ((TGZoomPanTextureView) FourthView).setOnCameraZoomListener(listener);
            }
        }
    }

    /**
     * With a feature, its index selects the pane: that pane's support flag is set and the pane is
     * initialised from the feature. An index outside 0 to 3 changes nothing. With a null feature,
     * the flag for currMiniSubtype is cleared instead, so a later showZoomViews keeps that pane's
     * control hidden.
     */
    public void initZoom(DeviceFeature.ZoomFeature zoomFeature, int currMiniSubtype) {
        TGLog.trace("ZoomView");
        TGLog.d("ZoomView", "CameraPlayerFourVerticalView" + " mShowZoom1 = " + showZoomFirst + ", mShowZoom2 = " + showZoomSecond + ", mShowZoom3 = " + showZoomThird + ", mShowZoom4 = " + showZoomFourth + ", index = " + currMiniSubtype + ", zoomFeature = " + zoomFeature);
        if (zoomFeature != null) {
            TGZoomPanTextureView zoomView = null;
            switch (zoomFeature.index) {
                default:
                    break;
                case MAIN_PLAYER_INDEX:
                    showZoomFirst = true;
                    View firstView = mMainLayout.getChildAt(0);
                    if (firstView instanceof TGZoomPanTextureView) {
                        zoomView = (TGZoomPanTextureView) firstView;
                    }
                    break;
                case SECOND_PLAYER_INDEX:
                    showZoomSecond = true;
                    View secondView = mSecondLayout.getChildAt(0);
                    if (secondView instanceof TGZoomPanTextureView) {
                        zoomView = (TGZoomPanTextureView) secondView;
                    }
                    break;
                case THIRD_PLAYER_INDEX:
                    showZoomThird = true;
                    View thirdView = mThreeLayout.getChildAt(0);
                    if (thirdView instanceof TGZoomPanTextureView) {
                        zoomView = (TGZoomPanTextureView) thirdView;
                    }
                    break;
                case FOURTH_PLAYER_INDEX:
                    showZoomFourth = true;
                    View FourthView = mFourLayout.getChildAt(0);
                    if (FourthView instanceof TGZoomPanTextureView) {
                        zoomView = (TGZoomPanTextureView) FourthView;
                    }
                    break;
            }
            if (null != zoomView) {
                zoomView.initZoom(zoomFeature);
            }
        } else {
            if (currMiniSubtype == MAIN_PLAYER_INDEX) {
                showZoomFirst = false;
            } else if (currMiniSubtype == SECOND_PLAYER_INDEX) {
                showZoomSecond = false;
            } else if (currMiniSubtype == THIRD_PLAYER_INDEX) {
                showZoomThird = false;
            } else if (currMiniSubtype == FOURTH_PLAYER_INDEX) {
                showZoomFourth = false;
            }
        }
    }

    @Override
    public Bitmap getTextureViewBmp() {
        if (isMainPlayer()) {
            return super.getTextureViewBmp();
        } else if (currentPlayer == SECOND_PLAYER_INDEX) {
            return getTextureViewBmp(mediaSyncSecond, textureViewSecond.mTextureView, currentPlayer);
        } else if (currentPlayer == FOURTH_PLAYER_INDEX) {
            return getTextureViewBmp(mediaSyncFour, textureViewFour.mTextureView, currentPlayer);
        } else {
            return getTextureViewBmp(mediaSyncThree, textureViewThree.mTextureView, currentPlayer);
        }
    }

    @Override
    public void setLiveViewShow(boolean playLive) {
        setLiveViewShow(playLive, false, -1);
    }

    /**
     * A real tab switch needs three things: a tab-switch call, a live state that differs from
     * isPlayLive, and a completed first call. These are evaluated before either branch can change
     * isPlayLive. In portrait the base method runs and the split layout is rebuilt. In landscape
     * only isPlayLive is stored, leaving the rotated layout alone. Example: after init, portrait,
     * switching from a playback tab to live gives needChangeMode true, forcing split mode.
     */
    public void setLiveViewShow(boolean playLive, boolean isSwitchTab, int playbackType) {
        TGLog.i(LOG_TAG, "setLiveViewShow playLive=" + playLive + ", fromTabSwitch=" + isSwitchTab + ", playbackType=" + playbackType + ", isPlayLive=" + isPlayLive + ", hasInitialized=" + hasInitialized + ", lastOrientation=" + lastOrientation + ", currentOrientation=" + currentOrientation);

        boolean isRealTabSwitch = false;
        if (isSwitchTab && playLive != isPlayLive && hasInitialized) {
            isRealTabSwitch = true;
        }
        if (playLive == isPlayLive) {
            isLive2Playback = false;
        }
        if (!isLandscape()) {
            super.setLiveViewShow(playLive);
            setupVerticalLayout();
        } else {
            isPlayLive = playLive;
        }
        // 如果是标签页切换，并且目标是直播模式，则切换到竖屏分屏模式(VERTICAL)
        boolean currentPortrait = currentOrientation != Configuration.ORIENTATION_LANDSCAPE;
        boolean isSwitchToLive = isRealTabSwitch && playLive;
        boolean needChangeMode = isSwitchToLive && currentPortrait;
        TGLog.i(LOG_TAG, "setLiveViewShow isRealTabSwitch=" + isRealTabSwitch + ", isSwitchToLive=" + isSwitchToLive + ", needChangeMode=" + needChangeMode + ", isCurrentPortrait=" + currentPortrait + ", targetMode=0, mPlayerDisplayMode=" + mPlayerDisplayMode);
        // When needChangeMode is false this still runs, reapplying the current mode without hiding
        // zoom controls.
        updateLayoutByPlayerMode(needChangeMode, PLAYER_DISPLAY_MODE_VERTICAL);
        lastOrientation = currentOrientation;
        if (!hasInitialized) {
            hasInitialized = true;
            TGLog.i(LOG_TAG, "setLiveViewShow hasInitialized set to true");
        }
    }

    @Override
    public void setOpenOverlap(boolean openOverlap) {
        super.setOpenOverlap(openOverlap);
    }

    @Override
    public void setPlaybackRunning(boolean isRunning) {
        super.setPlaybackRunning(isRunning);
        if (isRunning) {
            foreSightViewSub.setVisibility(View.GONE);
        } else {
            updateForeSight();
        }
    }

    @Override
    public void switchPlayerHide() {
        super.switchPlayerHide();
        if (isSdCardPipActive() || isCloudPipActive()) {
            return;
        }
        setPipBtnVisibility(View.GONE);
        TGLog.d(LOG_TAG, "textureViewMini.setVisibility 00 >> " + currentPlayer);
        TGLog.d(LOG_TAG, "viewWidth " + getWidth() + " videoWidth: " + textureView.getWidth());
        if (!isMainPlayer() && !isVertical()) {
            switchPlayer(MAIN_PLAYER_INDEX);
        }
    }

    @Override
    public void setVideoSize(ZoomPanTextureView view, int width, int height) {
        if (!isLandscape()) {
            int videoHeight = view == zoomTextureView.mTextureView ? (int) (displayMetrics.widthPixels / getAspectRatio()) / 2 : height;
            super.setVideoSize(view, displayMetrics.widthPixels / 2, videoHeight);
        }
    }

    @Override
    public void updatePlayerViewSize(ZoomPanTextureView currentTextureView, int videoWidth, int videoHeight) {
        if (isLandscape()) return;
        TGLog.d(LOG_TAG, "isUpdateViewSizeEnable " + JSON.toJSONString(isUpdateViewSizeEnable));
        if (isUpdateViewSizeEnable) {
            // 根据不同的播放器更新对应视图的大小
            if (textureView == currentTextureView) {
                TGLog.d(LOG_TAG, "updatePlayerViewSize textureView: " + videoWidth + " height: " + videoHeight);
                // 主播放器根据布局大小进行动态计算视频显示大小
                //分屏区域大小
                int width = mMainLayout.getMeasuredWidth();
                int height = mMainLayout.getMeasuredHeight();
                if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE && width > 0) {
                    height = (int) (width / getAspectRatioForPlayer(0));
                }
                textureView.setVideoSize(width, height);
            } else if (textureViewSecond.mTextureView == currentTextureView) {
                //TextureView当前区域大小
                int width = mSecondLayout.getMeasuredWidth();
                int height = mSecondLayout.getMeasuredHeight();
                if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE && width > 0) {
                    height = (int) (width / getAspectRatioForPlayer(1));
                }
                TGLog.d(LOG_TAG, "updatePlayerViewSize textureViewSecond: " + width + " height: " + height);
                textureViewSecond.mTextureView.setVideoSize(width, height);
            } else if (textureViewThree.mTextureView == currentTextureView) {
                //TextureView当前区域大小
                int width = mThreeLandLayout.getMeasuredWidth();
                int height = mThreeLandLayout.getMeasuredHeight();
                if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE && width > 0) {
                    height = (int) (width / getAspectRatioForPlayer(2));
                }
                TGLog.d(LOG_TAG, "updatePlayerViewSize textureViewThree: " + width + " height: " + height);
                textureViewThree.mTextureView.setVideoSize(width, height);
            } else if (textureViewFour.mTextureView == currentTextureView) {
                //TextureView当前区域大小
                int width = mFourLandLayout.getMeasuredWidth();
                int height = mFourLandLayout.getMeasuredHeight();
                if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE && width > 0) {
                    height = (int) (width / getAspectRatioForPlayer(3));
                }
                TGLog.d(LOG_TAG, "updatePlayerViewSize textureViewFour: " + width + " height: " + height);
                textureViewFour.mTextureView.setVideoSize(width, height);
            }
        }
    }

    @Override
    public void switchPlayer(int index) {
        TGLog.i(LOG_TAG, "switchPlayer viewId " + index);
        if (currentPlayer == index) {
            return;
        }
        // 强制允许更新尺寸
        isUpdateViewSizeEnable = true;
        setCurrentPlayer(index);
        if (isOverlapLive() && !isLandscape()) {
            setLivePortraitOverlapLayout();
        } else {
            setPlaybackLayout(true);
        }
        notifySwitchPlayer(true);
        updateListener();
    }

    @Override
    public void setBackground(boolean isBg) {
        //主播放器封面
        LocalThumbnail localThumbnail = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid);
        if (localThumbnail != null && localThumbnail.updatedAt > mDevice.start_time && localThumbnail.bitmap != null && !localThumbnail.bitmap.isRecycled()) {
            setBackground(zoomTextureView.mImageView, localThumbnail.bitmap, null, isBg);
        } else {
            setBackground(zoomTextureView.mImageView, null, mDevice.image_path, isBg);
        }
        //副播放器封面
        LocalThumbnail localThumbnailSecond = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid + "_CH1");
        if (localThumbnailSecond != null && localThumbnailSecond.updatedAt > mDevice.start_time && localThumbnailSecond.bitmap != null && !localThumbnailSecond.bitmap.isRecycled()) {
            setBackground(textureViewSecond.mImageView, localThumbnailSecond.bitmap, null, isBg);
        } else {
            setBackground(textureViewSecond.mImageView, null, mDevice.image_path, isBg);
        }
        //副播放器封面
        LocalThumbnail localThumbnailThree = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid + "_CH2");
        if (localThumbnailThree != null && localThumbnailThree.updatedAt > mDevice.start_time && localThumbnailThree.bitmap != null && !localThumbnailThree.bitmap.isRecycled()) {
            setBackground(textureViewThree.mImageView, localThumbnailThree.bitmap, null, isBg);
        } else {
            setBackground(textureViewThree.mImageView, null, mDevice.image_path, isBg);
        }
        //副播放器封面
        LocalThumbnail localThumbnailFour = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid + "_CH3");
        if (localThumbnailFour != null && localThumbnailFour.updatedAt > mDevice.start_time && localThumbnailFour.bitmap != null && !localThumbnailFour.bitmap.isRecycled()) {
            setBackground(textureViewFour.mImageView, localThumbnailFour.bitmap, null, isBg);
        } else {
            setBackground(textureViewFour.mImageView, null, mDevice.image_path, isBg);
        }
    }

    @Override
    public void setBackgroundClick() {
        super.setBackgroundClick();
        zoomTextureView.mImageView.setOnClickListener(onClickListener);
        textureViewSecond.mImageView.setOnClickListener(onClickListener);
        textureViewThree.mImageView.setOnClickListener(onClickListener);
        textureViewFour.mImageView.setOnClickListener(onClickListener);
    }

    @Override
    public void pause() {
        super.pause();
        mediaSyncSecond.pause();
        mediaSyncThree.pause();
        mediaSyncFour.pause();
    }

    @Override
    public void resume() {
        super.resume();
        mediaSyncSecond.resume();
        mediaSyncThree.resume();
        mediaSyncFour.resume();
    }

    @Override
    public void setDevice(@NonNull DeviceItem device) {
        super.setDevice(device);
        isCloudPipVideo = PreferenceUtil.getBoolean(mContext, getCloudPipKey());
        isSdCardPipVideo = PreferenceUtil.getBoolean(mContext, getSdCardPipKey());
    }

    @Override
    public void updateForeSight() {
        super.updateForeSight();
        if (isForeSightSubEnable && mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE) {
            foreSightViewSub.setShowGuidelines(false);
            foreSightViewSub.setVisibility(View.VISIBLE);
            foreSightViewSub.bringToFront();
            textureViewSecond.mTextureView.setZoomRange(1.0f, 1.0f);
            textureViewThree.mTextureView.setZoomRange(1.0f, 1.0f);
            foreSightViewSub.setListener((x, y) -> notifyForeSightChanged(x, y));
        } else {
            foreSightViewSub.setVisibility(GONE);
        }
    }

    /**
     * Zeroes the base layout's vertical margins. Its layout params must be FrameLayout params for
     * the cast to succeed.
     */
    public void setLayoutMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) singleBaseLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        singleBaseLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void setListener() {
        super.setListener();
        setListenerImpl();
    }

    /**
     * Starts every pane with dragging off and zoom locked at 1 to 1; setTextureViewDragAndZoom
     * later opens the selected pane in single mode. Then it installs one zoom-view listener per
     * pane. These listeners are the only place where taps, double taps and pinch scale reach this
     * view.
     */
    public void setListenerImpl() {
        textureView.setDrag(false);
        textureView.setZoomRange(1.0f, 1.0f);
        textureViewSecond.mTextureView.setDrag(false);
        textureViewSecond.mTextureView.setZoomRange(1.0f, 1.0f);
        textureViewThree.mTextureView.setDrag(false);
        textureViewThree.mTextureView.setZoomRange(1.0f, 1.0f);
        textureViewFour.mTextureView.setDrag(false);
        textureViewFour.mTextureView.setZoomRange(1.0f, 1.0f);
        zoomTextureView.setOnZoomViewListener(new OnZoomViewListener() {
            // Double tap toggles this pane's full screen when the outer listener accepts the
            // index, or when no outer listener exists. It returns false either way.
            @Override
            public boolean onDoubleClick(int index) {
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null && listener.onDoubleClick(index)) {
                    toggleFullScreen(MAIN_PLAYER_INDEX);
                } else if (CameraPlayerFourVerticalView.this.onZoomViewListener == null) {
                    toggleFullScreen(MAIN_PLAYER_INDEX);
                }
                return false;
            }

            @Override
            public void onScale(float scale) {
                // Shows the scale with one decimal, for example 1.5 becomes "1.5X", then forwards
                // it to the outer listener.
                zoomTextureView.setScaleZoomText(String.format("%.1f", scale) + "X");
                zoomTextureView.showScaleZoomText(true);
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null) {
                    listener.onScale(scale);
                }
            }

            @Override
            public void onSingleClick(boolean isClick) {
                TGLog.i(LOG_TAG, "zoomTextureView-onSingleClick");
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null && listener.onDoubleClick(MAIN_PLAYER_INDEX)) {
                    if (isRecording && currentPlayer != MAIN_PLAYER_INDEX) {
                        MsgCenterToast.show(getContext(), com.welveto.custom.R.string.camera_player_screencap);
                        return;
                    }
                    if (isLandscape()) {
                        if (currentPlayer != MAIN_PLAYER_INDEX) {
                            setCurrentPlayer(MAIN_PLAYER_INDEX);
                            changeUI(zoomTextureView);
                        }
                    } else {
                        setCurrentPlayer(MAIN_PLAYER_INDEX);
                        updateSelectViewBg(true);
                    }
                }
                toggleMarkVisibility();
                OnZoomViewListener singleClickListener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (singleClickListener == null) {
                    return;
                }
                singleClickListener.onSingleClick(true);
            }
        });
        // Same handlers as the main pane, bound to index 1 and the second pane's own zoom text.
        textureViewSecond.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public boolean onDoubleClick(int index) {
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null && listener.onDoubleClick(index)) {
                    toggleFullScreen(SECOND_PLAYER_INDEX);
                } else if (CameraPlayerFourVerticalView.this.onZoomViewListener == null) {
                    toggleFullScreen(SECOND_PLAYER_INDEX);
                }
                return false;
            }

            @Override
            public void onScale(float scale) {
                textureViewSecond.setScaleZoomText(String.format("%.1f", scale) + "X");
                textureViewSecond.showScaleZoomText(true);
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null) {
                    listener.onScale(scale);
                }
            }

            @Override
            public void onSingleClick(boolean isClick) {
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null && listener.onDoubleClick(SECOND_PLAYER_INDEX)) {
                    if (isRecording && currentPlayer != SECOND_PLAYER_INDEX) {
                        MsgCenterToast.show(getContext(), com.welveto.custom.R.string.camera_player_screencap);
                        return;
                    }
                    if (isLandscape()) {
                        if (currentPlayer != SECOND_PLAYER_INDEX) {
                            setCurrentPlayer(SECOND_PLAYER_INDEX);
                            changeUI(textureViewSecond);
                        }
                    } else {
                        setCurrentPlayer(SECOND_PLAYER_INDEX);
                        updateSelectViewBg(true);
                    }
                }
                toggleMarkVisibility();
                OnZoomViewListener singleClickListener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (singleClickListener == null) {
                    return;
                }
                singleClickListener.onSingleClick(true);
            }
        });
        // Same handlers, bound to index 2 and the third pane.
        textureViewThree.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public boolean onDoubleClick(int index) {
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null && listener.onDoubleClick(index)) {
                    toggleFullScreen(THIRD_PLAYER_INDEX);
                } else if (CameraPlayerFourVerticalView.this.onZoomViewListener == null) {
                    toggleFullScreen(THIRD_PLAYER_INDEX);
                }
                return false;
            }

            @Override
            public void onScale(float scale) {
                textureViewThree.setScaleZoomText(String.format("%.1f", scale) + "X");
                textureViewThree.showScaleZoomText(true);
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null) {
                    listener.onScale(scale);
                }
            }

            @Override
            public void onSingleClick(boolean isClick) {
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null && listener.onDoubleClick(THIRD_PLAYER_INDEX)) {
                    if (isRecording && currentPlayer != THIRD_PLAYER_INDEX) {
                        MsgCenterToast.show(getContext(), com.welveto.custom.R.string.camera_player_screencap);
                        return;
                    }
                    if (isLandscape()) {
                        if (currentPlayer != THIRD_PLAYER_INDEX) {
                            setCurrentPlayer(THIRD_PLAYER_INDEX);
                            changeUI(textureViewThree);
                        }
                    } else {
                        setCurrentPlayer(THIRD_PLAYER_INDEX);
                        updateSelectViewBg(true);
                    }
                }
                toggleMarkVisibility();
                OnZoomViewListener singleClickListener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (singleClickListener == null) {
                    return;
                }
                singleClickListener.onSingleClick(true);
            }
        });
        // Same handlers, bound to index 3 and the fourth pane.
        textureViewFour.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public boolean onDoubleClick(int index) {
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null && listener.onDoubleClick(index)) {
                    toggleFullScreen(FOURTH_PLAYER_INDEX);
                } else if (CameraPlayerFourVerticalView.this.onZoomViewListener == null) {
                    toggleFullScreen(FOURTH_PLAYER_INDEX);
                }
                return false;
            }

            @Override
            public void onScale(float scale) {
                textureViewFour.setScaleZoomText(String.format("%.1f", scale) + "X");
                textureViewFour.showScaleZoomText(true);
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null) {
                    listener.onScale(scale);
                }
            }

            @Override
            public void onSingleClick(boolean isClick) {
                OnZoomViewListener listener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (listener != null && listener.onDoubleClick(FOURTH_PLAYER_INDEX)) {
                    if (isRecording && currentPlayer != FOURTH_PLAYER_INDEX) {
                        MsgCenterToast.show(getContext(), com.welveto.custom.R.string.camera_player_screencap);
                        return;
                    }
                    if (isLandscape()) {
                        if (currentPlayer != FOURTH_PLAYER_INDEX) {
                            setCurrentPlayer(FOURTH_PLAYER_INDEX);
                            changeUI(textureViewFour);
                        }
                    } else {
                        setCurrentPlayer(FOURTH_PLAYER_INDEX);
                        updateSelectViewBg(true);
                    }
                }
                toggleMarkVisibility();
                OnZoomViewListener singleClickListener = CameraPlayerFourVerticalView.this.onZoomViewListener;
                if (singleClickListener == null) {
                    return;
                }
                singleClickListener.onSingleClick(true);
            }
        });
    }

    /**
     * Acts only when the computed height differs from the stored one, so repeated layout passes do
     * not re-notify. Without a status listener the new height is stored, but portrait visibility
     * is not refreshed.
     */
    public final void updatePlayerTotalHeight() {
        int totalHeight = getPlayerTotalHeight();
        if (mCurPlayerHeight != totalHeight) {
            mCurPlayerHeight = totalHeight;
            TGLog.i(LOG_TAG, "updatePlayerTotalHeight " + totalHeight + "， cameraPlayerStatusListener = " + cameraPlayerStatusListener);
            if (cameraPlayerStatusListener != null) {
                cameraPlayerStatusListener.changePlayerHeight();
                if (!isLandscape()) {
                    updatePlayerVisibility();
                }
            }
        }
    }

    @Override
    public int getCurPlayerHeight() {
        TGLog.d(LOG_TAG, "getCurPlayerHeight " + mCurPlayerHeight);
        if (mCurPlayerHeight == 0) {
            mCurPlayerHeight = getPlayerTotalHeight();
        }
        return super.getCurPlayerHeight();
    }

    /**
     * 获取当前播放器的总高度
     */
    private int getPlayerTotalHeight() {
        boolean isLandscape = isLandscape();
        //播放器总高度
        int height;
        if (isLandscape) {
            int screenHeight = ScreenUtils.getAppScreenHeight();
            height = screenHeight;
        } else {
            int screenWidth = ScreenUtils.getAppScreenWidth();
            int playHeight = (int)(screenWidth / CameraPlayerView.normalAspectRatio);
            //上下底部控制栏高度
            int controllerHeight = SizeUtils.dp2px(102);
            height = playHeight + controllerHeight;
        }
        int screenSaveHeight = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(130);
        return Math.min(height, screenSaveHeight);
    }

    /**
     * Always a new instance, because callers add rules and margins to it.
     */
    public final RelativeLayout.LayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    private void setLivePortraitOverlapLayout() {
        // 设置Margin
        setLayoutMargin();
        // 设置拖动和缩放
        setTextureViewDragAndZoom();
    }

    private void setPlaybackLayout(boolean isHide) {
        // 设置Margin
        setLayoutMargin();
        // 设置拖动和缩放
        setTextureViewDragAndZoom();
    }

    /**
     * Only in vertical layout and outside live play: subType 2 reveals the third container, and
     * any other subType reveals the second.
     */
    private void setPlaybackPip(int playerType) {
        if (isVertical() && !isLivePlayType()) {
            if (playerType == 2) {
                mThreeLayout.setVisibility(View.VISIBLE);
            } else {
                mSecondLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Preference keys of the form "<uuid>_cloud_pip" and "<uuid>_sdcard_pip", which keep the flags
     * per device; mDevice must be set.
     */
    public final String getCloudPipKey() {
        return String.format("%s_cloud_pip", mDevice.uuid);
    }

    public final String getSdCardPipKey() {
        return String.format("%s_sdcard_pip", mDevice.uuid);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        currentOrientation = orientation;
        updateOrientation(orientation);
        updateViewByOrientation(orientation);
        if (!isLandscape() && mPlayerDisplayMode == PLAYER_DISPLAY_MODE_VERTICAL) {
            showZoomViews(false, MAIN_PLAYER_INDEX);
            showZoomViews(false, SECOND_PLAYER_INDEX);
            showZoomViews(false, THIRD_PLAYER_INDEX);
            showZoomViews(false, FOURTH_PLAYER_INDEX);
        }
    }

    /**
     * Puts bgView and the Land aliases back on their own containers, undoing any swaps made by
     * changeUI. In portrait split mode it also drops the expanded pane.
     */
    public final void updateOrientation(int orientation) {
        bgView = mMainLayout;
        mSecondLandLayout = mSecondLayout;
        mThreeLandLayout = mThreeLayout;
        mFourLandLayout = mFourLayout;

        if (orientation == Configuration.ORIENTATION_PORTRAIT && mPlayerDisplayMode == PLAYER_DISPLAY_MODE_VERTICAL) {
            fullScreenPlayer = -1;
        }
    }

    /**
     * Layout params and listeners are rebuilt first. Portrait then rebuilds the split layout and,
     * when no playback is running, the foresight overlay. Landscape redraws the highlight, resets
     * margins and hides the overlay. The zoom limits are applied last, after any change to
     * currentPlayer.
     */
    private void updateViewByOrientation(int orientation) {
        updateLayoutAndListener();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupVerticalLayout();
            if (!isPlaybackRunning) {
                updateForeSight();
            }
        } else {
            selectedLayout();
            setPlaybackLayout(false);
            foreSightViewSub.setVisibility(View.GONE);
        }
        setTextureViewDragAndZoom();
    }

    /**
     * Runs after each layout pass. It removes itself unless isLive2Playback is true, so it stays
     * for a single pass except during a live-to-playback switch.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener verticalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            TGLog.d(LOG_TAG, "onGlobalLayout live2Playback");
            if (isVertical()) {
                isLandscape();
            }
            if (!isLive2Playback(CameraPlayerFourVerticalView.this)) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    private static boolean isLive2Playback(CameraPlayerFourVerticalView v) {
        return v.isLive2Playback;
    }

    public final void updateLayoutAndListener() {
        updatePlayerTotalHeight();
        updatePlayerLayoutParams();
        updateListener();
    }

    @Override
    public void updateListener() {
        super.updateListener();
        // 竖屏分屏模式下清空云台触摸监听
        if (!isLandscape() && mPlayerDisplayMode == PLAYER_DISPLAY_MODE_VERTICAL) {
            textureView.setOnPtzControlTouchListener(null);
            textureViewSecond.mTextureView.setOnPtzControlTouchListener(null);
            textureViewThree.mTextureView.setOnPtzControlTouchListener(null);
            textureViewFour.mTextureView.setOnPtzControlTouchListener(null);
        }
    }

    /**
     * Applies the same visibility to each pane's full-screen button.
     */
    public void showAllScreenIcon(boolean isShow) {
        zoomTextureView.showSingleFullScreen(isShow);
        textureViewSecond.showSingleFullScreen(isShow);
        textureViewThree.showSingleFullScreen(isShow);
        textureViewFour.showSingleFullScreen(isShow);
    }

    public final void onFirstFullScreenClick(View view) {
        toggleFullScreen(MAIN_PLAYER_INDEX);
    }

    public final void onSecondFullScreenClick(View view) {
        toggleFullScreen(SECOND_PLAYER_INDEX);
    }

    public final void onThirdFullScreenClick(View view) {
        toggleFullScreen(THIRD_PLAYER_INDEX);
    }

    public final void onFourthFullScreenClick(View view) {
        toggleFullScreen(FOURTH_PLAYER_INDEX);
    }

    /**
     * Indices outside 0 to 3 are ignored. An active recording is ended first, because the pane it
     * records may be hidden. The mode is flipped, every button icon is reset, and the layout is
     * applied. Only the selected pane's button is then moved, to the bottom in single mode.
     */
    public final void toggleFullScreen(int player) {
        TGLog.i(LOG_TAG, "clickFullScreen player: " + player);
        if (player > FOURTH_PLAYER_INDEX || player < MAIN_PLAYER_INDEX) {
            return;
        }
        if (isRecording) {
            recordEnd();
        }
        if (mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE) {
            mPlayerDisplayMode = PLAYER_DISPLAY_MODE_VERTICAL;
        } else {
            mPlayerDisplayMode = PLAYER_DISPLAY_MODE_SINGLE;
        }
        // 恢复所有全屏按钮图标
        zoomTextureView.setFullScreenButtonImage(false);
        textureViewSecond.setFullScreenButtonImage(false);
        textureViewThree.setFullScreenButtonImage(false);
        textureViewFour.setFullScreenButtonImage(false);
        setPlayerLayout(player);
        // 根据当前状态设置各播放器全屏按钮的位置
        if (currentPlayer == MAIN_PLAYER_INDEX) {
            zoomTextureView.goBottomFullScreenBtn(mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE);
        }
        if (currentPlayer == SECOND_PLAYER_INDEX) {
            textureViewSecond.goBottomFullScreenBtn(mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE);
        }
        if (currentPlayer == THIRD_PLAYER_INDEX) {
            textureViewThree.goBottomFullScreenBtn(mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE);
        }
        if (currentPlayer == FOURTH_PLAYER_INDEX) {
            textureViewFour.goBottomFullScreenBtn(mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE);
        }
    }

    /**
     * Swaps bgView with whichever Land alias holds the tapped pane. Example: bgView is the main
     * container and the fourth pane is tapped, so bgView becomes the fourth container and
     * mFourLandLayout the main one. No match leaves the aliases as they are. Then listeners are
     * notified, the layout is refreshed, the zoom limits are reapplied, the highlight is redrawn
     * and the listeners are updated.
     */
    public final void changeUI(TGZoomPanTextureView currentView) {
        TGLog.i(LOG_TAG, "changeUI");
        RelativeLayout nowView = (RelativeLayout) bgView;
        if (mSecondLandLayout.getChildAt(0) == currentView) {
            bgView = mSecondLandLayout;
            mSecondLandLayout = nowView;
        } else if (mThreeLandLayout.getChildAt(0) == currentView) {
            bgView = mThreeLandLayout;
            mThreeLandLayout = nowView;
        } else if (mFourLandLayout.getChildAt(0) == currentView) {
            bgView = mFourLandLayout;
            mFourLandLayout = nowView;
        }
        notifySwitchPlayer(true);
        refreshPlayerLayout(); //刷新布局
        setTextureViewDragAndZoom();
        selectedLayout();
        updateListener();
    }

    public final void refreshPlayerLayout() {
        updatePlayerTotalHeight();
        updatePlayerLayoutParams();
    }

    /**
     * Landscape: each cell is half the height minus 1, with width = height * ratio capped at half
     * the width minus 1. The parent is 2 * width + 2 wide to hold two columns. Example: 2340x1080
     * gives 539 high and 958 wide, so the parent is 1918. Portrait single delegates to
     * setPlayerLayout and returns early. Portrait split builds a half-width grid.
     */
    public final void updatePlayerLayoutParams() {
        TGLog.i(LOG_TAG, "updatePlayerLayoutParams mPlayerDisplayMode = " + mPlayerDisplayMode + ", isLandscape = " + isLandscape() + ", fullScreenPlayer = " + fullScreenPlayer + ", currentPlayer = " + currentPlayer + ", isOverlapLive = " + isOverlapLive());
        boolean isLand = isLandscape();
        if (isLand) {
            //横屏铺满
            int height = ScreenUtils.getScreenHeight() / 2 - 1;
            //并非原图大小
            int width = (int) (height * CameraPlayerView.normalAspectRatio);
            if (width > ScreenUtils.getScreenWidth() / 2 - 1) {
                width = ScreenUtils.getScreenWidth() / 2 - 1;
            }
            ViewGroup.LayoutParams layoutParams = mRlPlayerLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width * 2 + 2; // +2，因为两个
                layoutParams.height = ScreenUtils.getScreenHeight();
                mRlPlayerLayout.setLayoutParams(layoutParams);
            }
            TGLog.i(LOG_TAG, "isLandscape: true width = " + width + ", height = " + height + ", getScreenWidth = " + ScreenUtils.getScreenWidth() + ", getScreenHeight = " + ScreenUtils.getScreenHeight() + ", layoutParams = " + layoutParams);
            setLayoutSizes(width, height);
            // In landscape single mode the expanded pane is re-expanded after the grid sizes are
            // applied, so it stays full screen across the layout refresh.
            if (mPlayerDisplayMode != PLAYER_DISPLAY_MODE_VERTICAL && fullScreenPlayer != -1) {
                changeFullScreenPlayer(fullScreenPlayer);
            }
        } else {
            if (mPlayerDisplayMode != PLAYER_DISPLAY_MODE_VERTICAL) {
                int height = (int) (ScreenUtils.getScreenWidth() / CameraPlayerView.normalAspectRatio);
                ViewGroup.LayoutParams layoutParams = mRlPlayerLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = height;
                    mRlPlayerLayout.setLayoutParams(layoutParams);
                }
                // 根据全屏播放器索引设置播放器
                setPlayerLayout(fullScreenPlayer == -1 ? currentPlayer : fullScreenPlayer);
                return;
            }
            int width = ScreenUtils.getScreenWidth() / 2 - 1;
            int height = (int) (width / CameraPlayerView.normalAspectRatio);
            ViewGroup.LayoutParams layoutParams = mRlPlayerLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mRlPlayerLayout.setLayoutParams(layoutParams);
            }
            TGLog.i(LOG_TAG, "isLandscape: false width = " + width + ", height = " + height);
            TGLog.i(LOG_TAG, "isLandscape: false getScreenWidth = " + ScreenUtils.getScreenWidth()
                    + ", getScreenHeight = " + ScreenUtils.getScreenHeight());
            setLayoutSizes(width, height);
        }

        // 根据布局更新所有全屏按钮图标和布局参数
        zoomTextureView.setFullScreenButtonImage(mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE);
        textureViewSecond.setFullScreenButtonImage(mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE);
        textureViewThree.setFullScreenButtonImage(mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE);
        textureViewFour.setFullScreenButtonImage(mPlayerDisplayMode == PLAYER_DISPLAY_MODE_SINGLE);
        zoomTextureView.setFullScreenLayoutParams(isLand);
        textureViewSecond.setFullScreenLayoutParams(isLand);
        textureViewThree.setFullScreenLayoutParams(isLand);
        textureViewFour.setFullScreenLayoutParams(isLand);
    }

    /**
     * Sets the mode from the flag and applies it to the currently selected pane.
     */
    public void setFullScreenPlayer(boolean isFull) {
        mPlayerDisplayMode = isFull ? PLAYER_DISPLAY_MODE_SINGLE : PLAYER_DISPLAY_MODE_VERTICAL;
        setPlayerLayout(currentPlayer);
    }

    /**
     * 变更全屏播放器
     * @param player 播放器索引
     */
    public void changeFullScreenPlayer(int player) {
        mPlayerDisplayMode = PLAYER_DISPLAY_MODE_SINGLE;
        setPlayerLayout(player);
    }

    /**
     * 设置各个播放器的布局大小和边距
     */
    public final void setLayoutSizes(int width, int height) {
        RelativeLayout.LayoutParams lp1 = createLayoutParams();
        RelativeLayout.LayoutParams lp2 = createLayoutParams();
        RelativeLayout.LayoutParams lp3 = createLayoutParams();
        RelativeLayout.LayoutParams lp4 = createLayoutParams();

        // MainLayout: 左上
        lp1.width = width;
        lp1.height = height;
        lp1.rightMargin = DimenUtil.dp2px(getContext(), 1);
        lp1.bottomMargin = DimenUtil.dp2px(getContext(), 1);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_START);
        // SecondLayout: 右上
        lp2.width = width;
        lp2.height = height;
        lp2.leftMargin = DimenUtil.dp2px(getContext(), 1);
        lp2.bottomMargin = DimenUtil.dp2px(getContext(), 1);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_END);

        // ThreeLayout: 左下
        lp3.width = width;
        lp3.height = height;
        lp3.rightMargin = DimenUtil.dp2px(getContext(), 1);
        lp3.topMargin = DimenUtil.dp2px(getContext(), 1);
        lp3.addRule(RelativeLayout.BELOW, mMainLayout.getId());
        lp3.addRule(RelativeLayout.ALIGN_PARENT_START);
        // FourLayout: 右下
        lp4.width = width;
        lp4.height = height;
        lp4.leftMargin = DimenUtil.dp2px(getContext(), 1);
        lp4.topMargin = DimenUtil.dp2px(getContext(), 1);
        lp4.addRule(RelativeLayout.BELOW, mSecondLayout.getId());
        lp4.addRule(RelativeLayout.ALIGN_PARENT_END);

        // 应用布局参数
        mMainLayout.setLayoutParams(lp1);
        mSecondLayout.setLayoutParams(lp2);
        mThreeLayout.setLayoutParams(lp3);
        mFourLayout.setLayoutParams(lp4);
        // 强制所有布局可见，确保布局大小正确
        mMainLayout.setVisibility(View.VISIBLE);
        mSecondLayout.setVisibility(View.VISIBLE);
        mThreeLayout.setVisibility(View.VISIBLE);
        mFourLayout.setVisibility(View.VISIBLE);
        if (this instanceof DevicePlayerFourVerticalView) {
            DevicePlayerView.updateTextureParam(width, height, textureView);
            DeviceMediaPlayer deviceMediaPlayer = getDeviceMediaPlayer();
            if (deviceMediaPlayer instanceof DeviceMediaFourPlayer) {
                DeviceMediaFourPlayer player = (DeviceMediaFourPlayer) deviceMediaPlayer;
                ZoomPanTextureView textureViewFour = player.getTextureViewFour();
                ZoomPanTextureView textureViewMini = player.getTextureViewMini();
                ZoomPanTextureView textureViewThree = player.getTextureViewThree();
                DevicePlayerView.updateTextureParam(width, height, textureViewMini);
                DevicePlayerView.updateTextureParam(width, height, textureViewFour);
                DevicePlayerView.updateTextureParam(width, height, textureViewThree);
            }
        }
    }

    /**
     * Maps a pane index to its container, giving null for anything outside 0 to 3.
     */
    public final RelativeLayout getPlayerLayout(int player) {
        switch (player) {
            case FOURTH_PLAYER_INDEX:
                return mFourLayout;
            case THIRD_PLAYER_INDEX:
                return mThreeLayout;
            case SECOND_PLAYER_INDEX:
                return mSecondLayout;
            case MAIN_PLAYER_INDEX:
                return mMainLayout;
            default:
                return null;
        }
    }

    @Override
    public void updateView() {
        TGLog.d(LOG_TAG, "updateView live2Playback  " + (isPlayLive ? " true" : " false"));
        isLive2Playback = false;
        updateViewByOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * A pane whose PTZ flag is set in the device features gets the mobile-device mark, and any
     * other pane gets the fixed-device mark. Without device features, or for an unknown index,
     * nothing changes.
     */
    public final void updateMarkImage(int playerId) {
        if (mDeviceFeature == null) {
            return;
        }
        boolean zoomSupported;
        ImageView markView;
        switch (playerId) {
            case MAIN_PLAYER_INDEX:
                zoomSupported = mDeviceFeature.supportPTZ;
                markView = firstLayoutMark;
                break;
            case SECOND_PLAYER_INDEX:
                zoomSupported = mDeviceFeature.supportPTZ2;
                markView = secondLayoutMark;
                break;
            case THIRD_PLAYER_INDEX:
                zoomSupported = mDeviceFeature.supportPTZ3;
                markView = thirdLayoutMark;
                break;
            case FOURTH_PLAYER_INDEX:
                zoomSupported = mDeviceFeature.supportPTZ4;
                markView = fourthLayoutMark;
                break;
            default:
                return;
        }
        int markResId = zoomSupported ? R.drawable.ic_mobile_device_mark : R.drawable.ic_fixed_device_mark;
        if (markView != null) {
            markView.setImageResource(markResId);
        }
    }

    /**
     * Needs all four mark views. It hides first to reset state and cancel any pending hide.
     * Without device features the marks stay hidden. Otherwise each mark image is chosen, all four
     * are shown, and a new hide is posted for 3200 ms.
     */
    public void showMarks() {
        if (firstLayoutMark == null || secondLayoutMark == null || thirdLayoutMark == null || fourthLayoutMark == null) {
            return;
        }
        hideMarks();
        if (mDeviceFeature == null) {
            return;
        }
        marksShowing = true;
        updateMarkImage(MAIN_PLAYER_INDEX);
        updateMarkImage(SECOND_PLAYER_INDEX);
        updateMarkImage(THIRD_PLAYER_INDEX);
        updateMarkImage(FOURTH_PLAYER_INDEX);
        firstLayoutMark.setVisibility(View.VISIBLE);
        secondLayoutMark.setVisibility(View.VISIBLE);
        thirdLayoutMark.setVisibility(View.VISIBLE);
        fourthLayoutMark.setVisibility(View.VISIBLE);
        if (hideMarksRunnable != null) {
            mainHandler3.removeCallbacks(hideMarksRunnable);
        }
        hideMarksRunnable = this::hideMarks;
        mainHandler3.postDelayed(hideMarksRunnable, MARK_HIDE_DELAY_MS);
    }

    /**
     * Needs all four mark views. It clears the showing state, hides the marks and cancels any
     * pending delayed hide, so a stale runnable cannot fire later.
     */
    public void hideMarks() {
        if (firstLayoutMark == null || secondLayoutMark == null || thirdLayoutMark == null || fourthLayoutMark == null) {
            return;
        }
        marksShowing = false;
        markedPlayerIndex = -1;
        firstLayoutMark.setVisibility(View.GONE);
        secondLayoutMark.setVisibility(View.GONE);
        thirdLayoutMark.setVisibility(View.GONE);
        fourthLayoutMark.setVisibility(View.GONE);
        if (hideMarksRunnable != null) {
            mainHandler3.removeCallbacks(hideMarksRunnable);
            hideMarksRunnable = null;
        }
    }

    /**
     * 显示或隐藏所有播放器的marks
     */
    public void toggleMarkVisibility( ) {
        if (marksShowing ) {
            hideMarks();
        } else {
            showMarks();
        }
    }

    /**
     * notifySwitchPlayer passes currentPlayer (0 to 3) as the first argument and its play flag as
     * the second.
     */
    public interface OnSwitchPlayerListener {
        void onSwitchPlayer(int miniSubType, boolean isFirstSwitch);
    }

    public void setOnPortraitModeChangedListener(OnPortraitModeChangedListener listener) {
        this.portraitModeChangedListener = listener;
    }

    public interface OnPortraitModeChangedListener {
        /**
         * 竖屏分屏模式改变回调
         * 
         * @param mode 当前模式：
         *             PLAYER_DISPLAY_MODE_VERTICAL (0): 竖屏分屏模式
         *             PLAYER_DISPLAY_MODE_SINGLE (1): 单人全屏模式
         */
        void onModeChanged(int mode);
    }

    /**
     * Foresight moves are always reported for index 0.
     */
    public final void notifyForeSightChanged(float x, float y) {
        if (foreSightListener != null) {
            foreSightListener.onForeSightChanged(0, x, y);
        }
    }

    /**
     * Reads the field once into a local, so the null check and the call use the same listener.
     */
    public final void notifySwitchPlayer(boolean play) {
        OnSwitchPlayerListener listener = switchPlayerListener;
        if (listener != null) {
            listener.onSwitchPlayer(currentPlayer, play);
        }
    }

    /**
     * Passes -1 as the playback type, which setLiveViewShow only logs.
     */
    public void setLiveViewShow(boolean playLive, boolean isSwitchTab) {
        setLiveViewShow(playLive, isSwitchTab, -1);
    }

    /**
     * The same steps as updateLayoutByPlayerMode with a mode change, except that the zoom controls
     * are left as they are.
     */
    public final void setPlayerDisplayMode(int mode) {
        mPlayerDisplayMode = mode;
        updatePlayerTotalHeight();
        updatePlayerLayoutParams();
        updateForeSight();
        updateListener();
        setTextureViewDragAndZoom();
    }

    /**
     * Also updates lastLivePlayer during live play, so the pane chosen there is restored when the
     * split view is rebuilt.
     */
    public final void setCurrentPlayer(int player) {
        this.currentPlayer = player;
        if (isPlayLive) {
            lastLivePlayer = player;
        }
    }

    /**
     * In vertical layout it registers the one-pass layout listener and restores the live pane
     * during live play. It then redraws the highlight with play false, so listeners learn of the
     * pane without a play request. In overlap mode it removes the listener and resets margins and
     * zoom instead.
     */
    public final void setupVerticalLayout() {
        if (isVertical()) {
            // 使用全局布局监听器，在视图布局完成后应用竖屏分屏模式
            getViewTreeObserver().addOnGlobalLayoutListener(verticalLayoutListener);
            if (isVertical()) {
                if (isPlayLive && lastLivePlayer != -1) {
                    currentPlayer = lastLivePlayer;
                }
                updateSelectViewBg(false);
            }
        } else {
            TGLog.d(LOG_TAG, "setLiveViewShow onGlobalLayout2 " + JSON.toJSONString(isOpenOverlap));
            if (isOpenOverlap) {
                if (verticalLayoutListener != null) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(verticalLayoutListener);
                }
                setPlaybackLayout(false);
            }
        }
    }

    // 播放类型变化时更新布局
    public final void updateLayoutOnPlayTypeChange(boolean isHide) {
        updateLayoutByPlayerMode(isHide,PLAYER_DISPLAY_MODE_VERTICAL);
    }

    /**
     * Picks the surface-updated flag of the given pane; an index outside 0 to 3 leaves it false.
     * It returns a bitmap at the decoder's aligned size only when that height is positive and the
     * pane has drawn a frame, and null otherwise.
     */
    public Bitmap getTextureViewBmp(VideoDecoder videoDecoder, TextureView textureView, int current) {
        boolean isSurfaceTextureUpdated = false;
        switch ((current)) {
            case MAIN_PLAYER_INDEX:
                isSurfaceTextureUpdated = this.isSurfaceTextureUpdated;
                break;
            case SECOND_PLAYER_INDEX:
                isSurfaceTextureUpdated = this.isSurfaceTextureUpdated1;
                break;
            case THIRD_PLAYER_INDEX:
                isSurfaceTextureUpdated = this.isSurfaceTextureUpdated2;
                break;
            case FOURTH_PLAYER_INDEX:
                isSurfaceTextureUpdated = this.isSurfaceTextureUpdated3;
                break;
        }
        if (videoDecoder.getAlignHeight() > 0 && isSurfaceTextureUpdated) {
            Bitmap bmp = textureView.getBitmap(videoDecoder.getAlignWidth(), videoDecoder.getAlignHeight());
            return bmp;
        }
        return null;
    }

    /**
     * Creates at most one decoder per sub pane. Type 3 targets the fourth pane, type 2 the third,
     * and any other type the second. Inside the lock the decoder is created, attached to the
     * shared sync controller, registered through updateListener and started, and only then
     * flagged. The lock is on the class object, so it is shared by all instances.
     */
    public void fixMediaSyncMiniOnce(int type, int nCodecId) {
        if (type == 3 && mediaSyncFourReDefined) {
            return;
        } else if (type == 2 && mediaSyncThreeReDefined) {
            return;
        } else if (type == 1 && mediaSyncSecondReDefined) {
            return;
        } else if (type == 3) {
            synchronized (CameraPlayerFourVerticalView.class) {
                if (!mediaSyncFourReDefined) {
                    TGLog.i(LOG_TAG, "[createMediaSyncMiniOnce] nCodecId = %x", nCodecId);
                    mediaSyncFour = VideoDecoderFactory.create(nCodecId, false);
                    mediaSyncFour.setAvSyncController(avSyncController);
                    updateListener();
                    mediaSyncFour.start();
                    mediaSyncFourReDefined = true;
                }
            }
        } else if (type == 2) {
            synchronized (CameraPlayerFourVerticalView.class) {
                if (!mediaSyncThreeReDefined) {
                    TGLog.i(LOG_TAG, "[createMediaSyncMiniOnce] nCodecId = %x", nCodecId);
                    mediaSyncThree = VideoDecoderFactory.create(nCodecId, false);
                    mediaSyncThree.setAvSyncController(avSyncController);
                    updateListener();
                    mediaSyncThree.start();
                    mediaSyncThreeReDefined = true;
                }
            }
        } else if (!mediaSyncSecondReDefined) {
            synchronized (CameraPlayerFourVerticalView.class) {
                if (!mediaSyncSecondReDefined) {
                    TGLog.i(LOG_TAG, "[createMediaSyncMiniOnce] nCodecId = %x", nCodecId);
                    mediaSyncSecond = VideoDecoderFactory.create(nCodecId, false);
                    mediaSyncSecond.setAvSyncController(avSyncController);
                    updateListener();
                    mediaSyncSecond.start();
                    mediaSyncSecondReDefined = true;
                }
            }
        }
    }

    /**
     * Creates all three sub-pane decoders for the same codec in one step, guarded by its own flag
     * and a lock on the parent class object. It replaces whatever decoders those fields held
     * before.
     */
    public void fixMediaSyncMiniOnce(int nCodecId) {
        if (!mediaSyncMiniReDefined) {
            synchronized (CameraPlayerView.class) {
                if (!mediaSyncMiniReDefined) {
                    TGLog.i(LOG_TAG, "[createMediaSyncMiniOnce] nCodecId = %x", nCodecId);
                    mediaSyncSecond = VideoDecoderFactory.create(nCodecId, false);
                    mediaSyncSecond.setAvSyncController(avSyncController);
                    mediaSyncThree = VideoDecoderFactory.create(nCodecId, false);
                    mediaSyncThree.setAvSyncController(avSyncController);
                    mediaSyncFour = VideoDecoderFactory.create(nCodecId, false);
                    mediaSyncFour.setAvSyncController(avSyncController);
                    updateListener();
                    mediaSyncSecond.start();
                    mediaSyncThree.start();
                    mediaSyncFour.start();
                    mediaSyncMiniReDefined = true;
                }
            }
        }
    }

}
