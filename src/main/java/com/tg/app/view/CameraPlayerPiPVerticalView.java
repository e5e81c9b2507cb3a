/*
 * Shows a camera's two video channels, main (index 0) and mini (index 1), in one of several
 * arrangements: stacked halves in vertical portrait mode, side by side in landscape when the
 * device has no PTZ, no mimic-terocular line and the mini video is open, or one channel full size
 * with the other as a small draggable overlay. Frames arrive through receiveVideoData and
 * receiveVideoMiniData, go to a lazily created decoder for each channel and to the recorder, and
 * the matching texture is revealed on the UI thread. The selected channel lives in currentPlayer;
 * switchPlayer and the tap listeners change it, re-run the layout for the current orientation,
 * notify listeners and move the zoom controls. Channel marks auto-hide on a main-looper timer, and
 * per-device picture-in-picture playback flags persist in preferences.
 */
package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.widget.ForeSightView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.MjpegVideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

import java.util.Arrays;

/**
 * The layout resource supplies two containers, each holding a cover image, a zoom control with its
 * text, a fore-sight view and a line layout; the inherited textureView and textureViewMini draw
 * decoded video inside them. Most layout methods branch on isMainPlayer() and treat the other
 * channel as the inactive or overlaid one.
 */
public class CameraPlayerPiPVerticalView extends CameraPlayerPiPView {
    public static final String LOG_TAG3 = "CameraPlayerPiPVerticalView";
    /**
     * Channel indices used for currentPlayer, savedLivePlayer, zoom routing, marks and recording;
     * onPlayerReset also compares its channel argument with the mini index.
     */
    public static final int MAIN_PLAYER_INDEX = 0;
    public static final int MINI_PLAYER_INDEX = 1;
    /**
     * Delay before the runnable posted by showMarks hides both marks again; each showMarks call
     * cancels the old runnable and starts the full 3200 ms wait over.
     */
    public static final long MARKS_HIDE_DELAY_MS = 3200L;
    public ImageView mMainImageView;
    public ImageView mMiniImageView;
    public ConstraintLayout playerContainer;
    public ZoomView mainZoomView;
    public ZoomView miniZoomView;
    public TextView mainZoomText;
    public TextView miniZoomText;
    public RelativeLayout mainLineLayout;
    public RelativeLayout miniLineLayout;
    public ImageView firstMarkView;
    public ImageView secondMarkView;
    protected DisplayMetrics displayMetrics;
    /**
     * -1 means no live choice has been saved yet. applyCurrentPlayer stores each selection made
     * during live play, setMediaType saves it on leaving live, and refreshGlobalLayoutListener
     * copies it back into currentPlayer in vertical live mode.
     */
    public int savedLivePlayer = -1;//当前选择的播放器
    /**
     * Set by setMediaType when a live view is given a different media type; while it is true,
     * layoutListener stays attached and re-lays out on every global layout pass. updateView and a
     * matching setLiveViewShow call clear it.
     */
    public boolean isLive2Playback = false;
    /**
     * Set by initZoom when a zoom feature arrives for the channel and cleared when it gets null;
     * switchZoom, setZoomView and setLiveLandLayout read these flags to decide whether that
     * channel's zoom control may be shown.
     */
    public boolean isMainZoomShown = false;
    public boolean isMiniZoomShown = false;
    protected volatile boolean mediaSyncMiniReDefined = false;
    /**
     * Raised by onPlayerReset for the mini channel while its decoder is cleared and its texture
     * rebuilt; receiveVideoMiniData discards every frame while it is set.
     */
    public boolean isMiniResetting = false;
    /**
     * Handler on the main looper that runs the delayed hideMarks callback.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending hide callback, kept so showMarks and hideMarks can cancel it; hideMarks resets it to
     * null.
     */
    public Runnable hideMarksRunnable;
    /**
     * Read by toggleMarkVisibility on every tap to choose between showing and hiding.
     */
    public boolean isMarksShown = false;
    /**
     * While set, the mini texture is held at 1x in updateForeSight and in the live stacked and
     * side-by-side layouts.
     */
    protected boolean isForeSightSubEnable;
    protected ForeSightView foreSightViewSub;
    /**
     * Receives currentPlayer and a view-changed flag from notifySwitchPlayer, which switchPlayer,
     * selectCurrentPlayerWithoutLayoutSwap and updateSelectViewBg call.
     */
    public OnSwitchPlayerListener switchPlayerListener;

    public CameraPlayerPiPVerticalView(@NonNull Context context) {
        super(context);
    }

    public CameraPlayerPiPVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPlayerPiPVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutID() {
        return com.tg.app.R.layout.layout_camera_player_pip_vertical;
    }

    /**
     * initRes runs first so displayMetrics is already set if anything the base init calls reaches
     * the layout code here, all of which reads it.
     */
    @Override
    public void init(Context context) {
        initRes();
        super.init(context);
    }

    @Override
    public void initView(View view) {
        // Main-side views are bound to the main container ids and mini-side views to the mini ids;
        // the inherited foreSightView is bound here too.
        mMainLayout = view.findViewById(com.tg.app.R.id.player_view_pip_vertical_main);
        mMiniLayout = view.findViewById(com.tg.app.R.id.player_view_pip_vertical_mini);
        mMainImageView = view.findViewById(com.tg.app.R.id.camera_player_pip_view_vertical_bg_main);
        mMiniImageView = view.findViewById(com.tg.app.R.id.camera_player_pip_view_vertical_bg_mini);
        playerContainer = view.findViewById(com.tg.app.R.id.camera_player_view_layout);
        mainZoomView = view.findViewById(com.tg.app.R.id.camera_player1_zoomview);
        miniZoomView = view.findViewById(com.tg.app.R.id.camera_player2_zoomview);
        mainZoomText = view.findViewById(com.tg.app.R.id.tv_zoom1);
        miniZoomText = view.findViewById(com.tg.app.R.id.tv_zoom2);
        foreSightView = view.findViewById(com.tg.app.R.id.camera_player1_fore_sight_view);
        foreSightViewSub = view.findViewById(com.tg.app.R.id.camera_player2_fore_sight_view);
        mainLineLayout = view.findViewById(com.tg.app.R.id.camera_player_line);
        miniLineLayout = view.findViewById(com.tg.app.R.id.camera_player2_line);
        firstMarkView = view.findViewById(com.tg.app.R.id.iv_first_layout_mark);
        secondMarkView = view.findViewById(com.tg.app.R.id.iv_second_layout_mark);
    }

    public void initRes() {
        displayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    public int getPiPType() {
        return 1;
    }

    @Override
    public int getVideoSizeHeight(int height) {
        return height;
    }

    /**
     * The cover images get the same click listener as the base view, so a tap on a cover acts like
     * a tap on the player.
     */
    @Override
    public void setBackgroundClick() {
        super.setBackgroundClick();
        mMainImageView.setOnClickListener(onClickListener);
        mMiniImageView.setOnClickListener(onClickListener);
    }

    @Override
    public void anchorViewShow() {
        // Each time the anchor views appear the marks are shown and their 3200 ms hide timer
        // restarts.
        super.anchorViewShow();
        showMarks();
    }

    @Override
    public void setAnchorView(View anchor) {
        super.setAnchorView(anchor);
        // Replaces the switch button's click handling with onSwitchVideoClick, which refuses while
        // recording and swaps channels.
        mSwitchVideoBtn.setOnClickListener(v -> onSwitchVideoClick(v));
    }

    /**
     * Both textures start undraggable and held at 1x; the layout methods later widen the range for
     * whichever view is shown full size. The two tap listeners mirror each other: a tap first
     * toggles the marks, then either selects the tapped channel in place (side-by-side or stacked
     * layouts), forwards the tap to onZoomViewListener when the tapped channel is already
     * selected, or swaps the layout when the tapped view is the small overlay. Selection changes
     * are refused with a toast while recording.
     */
    public void setListenerImpl() {
        textureView.setDrag(false);
        textureViewMini.setDrag(false);
        textureView.setZoomRange(1.0f, 1f);
        textureViewMini.setZoomRange(1.0f, 1f);
        textureView.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public void onScale(float scale) {
                if (onZoomViewListener != null) {
                    onZoomViewListener.onScale(scale);
                }
            }

            @Override
            public void onSingleClick(boolean isViewChange) {
                TGLog.d("ZoomView", "textureView showZoom1 = " + isMainZoomShown + ", showZoom2 = " + isMiniZoomShown);

                // Marks toggle on every tap, before any recording check can return early.
                toggleMarkVisibility();

                // Side-by-side landscape: both channels are full size, so tapping main only moves
                // the selection frame through updateSelectViewBg and reports isViewChange true;
                // the layout is not swapped.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isMiniVideoOpen && mimicTerocular == -1 && noPTZ()) {
                        if (!isMainPlayer()) {
                            if (isRecording) {
                                MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
                                return;
                            }

                            applyCurrentPlayer(MAIN_PLAYER_INDEX);
                            isViewChange = true;
                            updateSelectViewBg(true);
                        }
                        // Without a zoom listener the tap ends here; it is never passed on to the
                        // portrait branches below.
                        if (onZoomViewListener == null) {
                            return;
                        }
                        onZoomViewListener.onSingleClick(isViewChange);
                        return;
                    }
                }
                // The stacked portrait layout behaves the same way. Outside both split layouts the
                // main view is either the full view, so the tap is forwarded, or the overlay, so
                // the views swap.
                if (isVerticalModePortrait()) {
                    if (!isMainPlayer()) {
                        if (isRecording) {
                            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
                            return;
                        }
                        applyCurrentPlayer(MAIN_PLAYER_INDEX);
                        isViewChange = true;
                        updateSelectViewBg(true);
                    }
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(isViewChange);
                    }
                } else if (isMainPlayer()) {
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(isViewChange);
                    }
                } else if (canTapSwitch(CameraPlayerPiPVerticalView.this)) {
                    switchPlayer(MAIN_PLAYER_INDEX);
                }
            }

            // Double taps return true and nothing else happens here.
            @Override
            public boolean onDoubleClick(int index) {
                return true;
            }
        });
        // Mirror of the main listener for the mini texture, with one difference in the stacked
        // layout: when the current playback has no picture-in-picture stream, taps on the mini
        // area only toggle the marks.
        textureViewMini.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public void onScale(float scale) {
                if (onZoomViewListener != null) {
                    onZoomViewListener.onScale(scale);
                }
            }

            @Override
            public void onSingleClick(boolean isViewChange) {
                TGLog.d("ZoomView", "textureViewMini showZoom1 = " + isMainZoomShown + ", showZoom2 = " + isMiniZoomShown);

                toggleMarkVisibility();

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isMiniVideoOpen && mimicTerocular == -1 && noPTZ()) {
                        if (isMainPlayer()) {
                            if (isRecording) {
                                MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
                                return;
                            }
                            // Selection moves to mini; updateSelectViewBg re-applies the
                            // side-by-side layout with the frame on the new side.
                            applyCurrentPlayer(MINI_PLAYER_INDEX);
                            isViewChange = true;
                            updateSelectViewBg(true);
                        }
                        if (onZoomViewListener == null) {
                            return;
                        }
                        onZoomViewListener.onSingleClick(isViewChange);
                        return;
                    }
                }

                if (isVerticalModePortrait()) {
                    // playbackPipNone is true for SD-card or cloud playback whose recording has no
                    // mini stream; the mini area then never takes the selection.
                    if (!playbackPipNone()) {
                        if (isMainPlayer()) {
                            if (isRecording) {
                                MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
                                return;
                            }
                            applyCurrentPlayer(MINI_PLAYER_INDEX);
                            isViewChange = true;
                            updateSelectViewBg(true);
                        }
                        if (onZoomViewListener != null) {
                            onZoomViewListener.onSingleClick(isViewChange);
                        }
                    }
                } else if (!isMainPlayer()) {
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(isViewChange);
                    }
                } else if (canTapSwitch(CameraPlayerPiPVerticalView.this)) {
                    switchPlayer(MINI_PLAYER_INDEX);
                }
            }

            @Override
            public boolean onDoubleClick(int index) {
                return true;
            }
        });
    }

    /**
     * Static wrapper the listeners use to ask whether tap-to-swap is allowed; it defers entirely
     * to isNotLandscapeLocked.
     */
    public static boolean canTapSwitch(CameraPlayerPiPVerticalView view) {
        return view.isNotLandscapeLocked();
    }

    /**
     * Marks the selected channel with a 4 dp padded selected-frame background and raises it above
     * the other container, whose padding and background are cleared. Single-channel playback
     * returns early because setMediaType has hidden the mini container in that case.
     */
    public void selectedLayout() {
        TGLog.i(LOG_TAG3, "selectedLayout currentPlayer " + currentPlayer);
        if (isSdcardPlaybackWithoutPip() || isCloudPlaybackWithoutPip()) {
            return;
        }
        int padding = DimenUtil.dp2px(mContext, 4);
        if (isMainPlayer()) {
            mMainLayout.setPadding(padding, padding, padding, padding);
            mMainLayout.setBackgroundResource(com.tg.app.R.drawable.player_view_pip_vertical_selected);
            mMiniLayout.setBackgroundColor(Color.TRANSPARENT);
            mMainLayout.bringToFront();
            mMiniLayout.setPadding(0, 0, 0, 0);
        } else {
            mMainLayout.setBackgroundColor(Color.TRANSPARENT);
            mMiniLayout.setBackgroundResource(com.tg.app.R.drawable.player_view_pip_vertical_selected);
            mMiniLayout.setPadding(padding, padding, padding, padding);
            mMiniLayout.bringToFront();
            mMainLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Does nothing until switchPlayer sets isUpdateViewSizeEnable. The channel is found by
     * comparing the view reference with each texture; MJPEG decoders also receive the display
     * size, which is set on no other decoder type here.
     */
    @Override
    public void updatePlayerViewSize(ZoomPanTextureView zoomPanTextureView, int videoWidth, int videoHeight) {
        TGLog.d(LOG_TAG3, "isUpdateViewSizeEnable " + JSON.toJSONString(isUpdateViewSizeEnable));
        if (!isUpdateViewSizeEnable) {
            return;
        }

        if (textureView == zoomPanTextureView) {
            TGLog.d(LOG_TAG3, "updatePlayerViewSize textureView: " + videoWidth + " height: " + videoHeight);
            textureView.setVideoSize(videoWidth, videoHeight);
            if (mediaSync instanceof MjpegVideoDecoder) {
                mediaSync.setDispWidth(videoWidth);
                mediaSync.setDispHeight(videoHeight);
            }
        } else if (textureViewMini == zoomPanTextureView) {
            TGLog.d(LOG_TAG3, "updatePlayerViewSize textureViewMini: " + videoWidth + " height: " + videoHeight);
            textureViewMini.setVideoSize(videoWidth, videoHeight);
            if (mediaSyncMini instanceof MjpegVideoDecoder) {
                mediaSyncMini.setDispWidth(videoWidth);
                mediaSyncMini.setDispHeight(videoHeight);
            }
        }
    }

    public boolean isSwapScreenLayout() {
        return false;
    }

    /**
     * True during SD-card or cloud playback whose persisted flag says the recording has no mini
     * stream.
     */
    public boolean playbackPipNone() {
        return isSdcardPlaybackWithoutPip() || isCloudPlaybackWithoutPip();
    }

    /**
     * Double-checked creation of the mini decoder from the first frame's codec id: the unlocked
     * check keeps the per-frame path cheap, and the locked re-check keeps two callers from both
     * creating one. The decoder is wired to the shared av sync controller and the listeners before
     * start(), and the flag is written last, so a caller that sees true finds a started decoder.
     * The lock is the CameraPlayerView class object, shared by every instance.
     */
    public void fixMediaSyncMiniOnce(int nCodecId) {
        if (!mediaSyncMiniReDefined) {
            synchronized (CameraPlayerView.class) {
                if (!mediaSyncMiniReDefined) {
                    TGLog.i(LOG_TAG3, "[createMediaSyncMiniOnce] nCodecId = %x", nCodecId);
                    mediaSyncMini = VideoDecoderFactory.create(nCodecId, isMimicTerocular(MINI_PLAYER_INDEX));
                    mediaSyncMini.setAvSyncController(avSyncController);
                    TGLog.i(LOG_TAG3, "[createMediaSyncMiniOnce] mediaSyncMini = " + mediaSyncMini);
                    updateListener();
                    mediaSyncMini.start();
                    mediaSyncMiniReDefined = true;
                }
            }
        }
    }

    /**
     * Half of this view's height in pixels as a float; the stacked layout truncates it to an int.
     */
    public float getHalfHeight() {
        return getHeight() * 1f / 2;
    }

    /***
     * 画中画回放全屏
     */
    @Override
    public void setPlaybackLayout(boolean onlySupportHorizontal, boolean refresh, boolean setPlayerLayout) {
        // Landscape or overlay layout. With onlySupportHorizontal the overlay uses the landscape
        // mini size and a right margin that sets it inside the centred video area: heightPixels
        // 2400 and a landscape width of 1920 give (2400 − 1920) / 2 = 240 px. If setPlayerLayout
        // is also true the side-by-side layout is used instead; otherwise the selected channel
        // fills the view, refresh carries the old overlay offset across, and the other channel
        // becomes a bottom-right overlay.
        int videoWidth = (int) getResources().getDimension(R.dimen.camera_player_view_mini_width);
        int videoHeight = (int) getResources().getDimension(R.dimen.camera_player_view_mini_height);
        int margin = 0;
        if (onlySupportHorizontal) {
            videoWidth = (int) getResources().getDimension(R.dimen.camera_player_view_mini_width_land);
            videoHeight = (int) getResources().getDimension(R.dimen.camera_player_view_mini_height_land);
            margin = (displayMetrics.heightPixels - getLandscapeWidth()) / 2;
        }
        setLayoutMargin();
        if (setPlayerLayout && onlySupportHorizontal) {
            setLiveLandLayout();
        } else {
            resetLayoutBase();
            setTextureViewTranslationX(refresh);
            applyOverlayLayout(videoWidth, videoHeight, margin, 0);
            setTextureViewDragAndZoom();
            updateInactivePlayerVisibility();
            // In landscape overlay mode only the selected channel keeps its zoom control; the
            // overlay's control and text are hidden.
            if (onlySupportHorizontal) {
                if (isMainPlayer()) {
                    hideZoomViews(miniZoomView, miniZoomText);
                } else {
                    hideZoomViews(mainZoomView, mainZoomText);
                }
            }
        }

        // Fore-sight views and line layouts are hidden in every branch, side by side included.
        foreSightViewSub.setVisibility(View.GONE);
        foreSightView.setVisibility(View.GONE);
        mainLineLayout.setVisibility(View.GONE);
        miniLineLayout.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSwitchVideoBtn.setVisibility(GONE);
        }

        // The picture-in-picture button text shows whether the side-by-side mini view is open, and
        // is only updated for landscape devices without PTZ or a mimic-terocular line.
        if (mimicTerocular == -1 && noPTZ() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mPipVideoBtn != null) {
                mPipVideoBtn.setText(isMiniVideoOpen ? R.string.camera_video_mini : R.string.camera_video_mini_abreast);
            }
        }
    }

    /**
     * Zero width and height together with all four parent constraints mean match-constraints, so
     * the container fills the ConstraintLayout. A new object is built on each call.
     */
    private ConstraintLayout.LayoutParams getFullConstraintLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.width = 0;
        layoutParams.height = 0;
        return layoutParams;
    }

    /**
     * Puts the given centred params on the selected channel's texture and cover, and places that
     * channel's zoom control 150 dp tall, 15 dp from the end edge and centred vertically.
     */
    private void setLayout(RelativeLayout.LayoutParams layoutParams) {
        RelativeLayout.LayoutParams zoomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.dp2px(mContext, 150));
        zoomLayoutParams.rightMargin = DimenUtil.dp2px(mContext, 15);
        zoomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        zoomLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        if (isMainPlayer()) {
            applyMainPlayerTextureView(layoutParams);
            mainZoomView.setLayoutParams(zoomLayoutParams);
            TGLog.d(LOG_TAG3, "textureView w:" + layoutParams.width + " H: " + layoutParams.height);
        } else {
            applyMiniPlayerTextureView(layoutParams);
            TGLog.d(LOG_TAG3, "textureViewMini w:" + layoutParams.width + " H: " + layoutParams.height);
            miniZoomView.setLayoutParams(zoomLayoutParams);
        }
    }

    /**
     * Only touches the zoom control of the channel that is not selected, and only when that
     * channel's zoom was initialised; recordStart disables it and recordEnd enables it again.
     */
    private void setSeekBarEnabled(boolean enabled) {
        if (isMainPlayer()) {
            if (isMiniZoomShown) {
                miniZoomView.setSeekBarEnabled(enabled);
                return;
            }
            return;
        }
        if (isMainZoomShown) {
            mainZoomView.setSeekBarEnabled(enabled);
        }
    }

    /**
     * Overlay mode: the full-size selected view zooms from 1x to 4x without dragging, while the
     * small overlay stays at 1x and can be dragged.
     */
    private void setTextureViewDragAndZoom() {
        if (isMainPlayer()) {
            textureView.setZoomRange(1f, 4f);
            textureView.setDrag(false);
            textureViewMini.setZoomRange(1f, 1f);
            textureViewMini.setDrag(true);
        } else {
            textureViewMini.setZoomRange(1f, 4f);
            textureViewMini.setDrag(false);
            textureView.setZoomRange(1f, 1f);
            textureView.setDrag(true);
        }
    }

    // Hands the translation of the previously overlaid view over to the other view
    private void setTextureViewTranslationX(boolean refresh) {
        float mainX = 0f;
        float mainY = 0f;
        float miniX = 0f;
        float miniY = 0f;
        // Without refresh every offset resets to 0. With refresh, after switching to main, main's
        // old offset (main was the overlay) moves onto the mini view, which is now the overlay,
        // and main itself returns to 0.
        if (refresh) {
            if (isMainPlayer()) {
                miniX = textureView.getTranslationX();
                miniY = textureView.getTranslationY();
            } else {
                mainX = textureViewMini.getTranslationX();
                mainY = textureViewMini.getTranslationY();
            }
        }
        textureView.setTranslationX(mainX);
        textureView.setTranslationY(mainY);
        textureViewMini.setTranslationX(miniX);
        textureViewMini.setTranslationY(miniY);
    }

    /**
     * Stacked portrait layout, main above mini. When the view is shorter than 1.2 × player_height
     * the layout is tight: with player_height 600 and view height 700 (below 720) main gets 600 ×
     * 9 / 10 = 540 and mini gets 350 × 2 − 540 = 160, each texture filling its container.
     * Otherwise both containers take half the height with equal vertical weights, and each texture
     * is videoWidth / aspect ratio tall.
     */
    public void setLivePortraitLayout() {
        TGLog.d(LOG_TAG3, "setLivePortraitLayout001");
        setLayoutMargin();
        int halfHeight = (int) getHalfHeight();
        int defaultVideoHeight = getPlayerHeight();
        int videoWidth = getVideoWidth();
        // Computed from the width before the tight case replaces videoWidth with the screen width.
        int videoHeight = (int) (videoWidth / getAspectRatio());
        boolean isLess = getHeight() < defaultVideoHeight * 1.2f;

        TGLog.d(LOG_TAG3, "setLivePortraitLayout001 height: " + halfHeight + " " + getAspectRatio());
        TGLog.d(LOG_TAG3, "setLivePortraitLayout001 " + videoWidth + " " + defaultVideoHeight);
        TGLog.d(LOG_TAG3, "setLivePortraitLayout001 height: " + videoHeight + ", isLess = " + isLess);
        ConstraintLayout.LayoutParams mainLayoutParams = getMainLayoutParams();
        if (isLess) {
            mainLayoutParams.height = defaultVideoHeight * 9 / 10;
            videoWidth = displayMetrics.widthPixels;
        } else {
            mainLayoutParams.height = halfHeight;
            mainLayoutParams.verticalWeight = 1;
        }
        mainLayoutParams.width = displayMetrics.widthPixels;
        mMainLayout.setLayoutParams(mainLayoutParams);

        ConstraintLayout.LayoutParams miniLayoutParams = getMiniLayoutParams();
        if (isLess) {
            miniLayoutParams.height = halfHeight * 2 - mainLayoutParams.height;
        } else {
            miniLayoutParams.height = halfHeight;
            miniLayoutParams.verticalWeight = 1;
        }
        miniLayoutParams.width = displayMetrics.widthPixels;
        mMiniLayout.setLayoutParams(miniLayoutParams);
        int padding = DimenUtil.dp2px(mContext, 4);
        RelativeLayout.LayoutParams mainTextureViewLayout = getMainTextureLayoutParams(videoWidth, videoHeight);
        if (isLess) {
            mainTextureViewLayout.height = mainLayoutParams.height;
        } else {
            mainTextureViewLayout.height = videoHeight;
        }
        // In portrait the main texture loses 4 dp of height, the same amount used as selection
        // padding.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainTextureViewLayout.height -= padding;
        }
        applyMainPlayerLayout(mainTextureViewLayout);
        TGLog.d(LOG_TAG3, "setLivePortraitLayout002 m width：" + videoWidth + " height :" + mainTextureViewLayout.height);
        // The zoom control is centred on the texture's height through its bottom margin; see
        // getMainZoomViewParams.
        RelativeLayout.LayoutParams mainZoom = getMainZoomViewParams(mainTextureViewLayout.height);
        mainZoomView.setLayoutParams(mainZoom);


        RelativeLayout.LayoutParams miniTextureViewLayout = getMiniTextureLayoutParams(videoWidth, videoHeight);
        if (isLess) {
            miniTextureViewLayout.height = miniLayoutParams.height;
        } else {
            miniTextureViewLayout.height = videoHeight;
        }
        applyMiniPlayerLayout(miniTextureViewLayout);
        RelativeLayout.LayoutParams miniZoom = getMiniZoomViewParams(miniTextureViewLayout.height);
        miniZoomView.setLayoutParams(miniZoom);

        TGLog.d(LOG_TAG3, "setLivePortraitLayout003 s width：" + videoWidth + " height :" + miniTextureViewLayout.height);
        // The stacked layout has no overlay, so offsets left from dragging an overlay are cleared.
        textureView.setTranslationX(0);
        textureView.setTranslationY(0);
        textureViewMini.setTranslationX(0);
        textureViewMini.setTranslationY(0);
        // With fore-sight enabled on a live stream the channel stays at 1x, and during live play
        // the fore-sight view is raised above the texture; in any other case the texture zooms
        // from 1x to 4x.
        if (isLivePlayType() && isForeSightEnable) {
            textureView.setZoomRange(1f, 1f);
            if (isPlayLive) {
                foreSightView.bringToFront();
            }
        } else {
            textureView.setZoomRange(1f, 4f);
        }
        textureView.setDrag(false);
        if (isLivePlayType() && isForeSightSubEnable) {
            textureViewMini.setZoomRange(1f, 1f);
            if (isPlayLive) {
                foreSightViewSub.bringToFront();
            }
        } else {
            textureViewMini.setZoomRange(1f, 4f);
        }
        textureViewMini.setDrag(false);
        // 设置背景边框
        if (isMainPlayer()) {
            mMainLayout.setPadding(padding, padding, padding, padding);
        } else {
            mMiniLayout.setPadding(padding, padding, padding, padding);
        }

        // Both containers are shown, undoing any hiding done by updateInactivePlayerVisibility or
        // setMediaType.
        mMainLayout.setVisibility(VISIBLE);
        mMiniLayout.setVisibility(VISIBLE);
    }

    /**
     * Vertical mode while not landscape; this is the stacked-layout test used by the tap listeners
     * and shouldDropFrames.
     */
    public boolean isVerticalModePortrait() {
        if (isVertical()) {
            if (isLandscape()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Full screen width for overlap live or vertical playback; otherwise the width that half the
     * view height allows at the aspect ratio, capped by the view width. Example: height 1000 and
     * ratio 16/9 give 500 × 1.78 ≈ 888, under a 1080 view width, so 888.
     */
    private int getVideoWidth() {
        return (isOverlapLive() || isVerticalPlayback()) ? displayMetrics.widthPixels : Math.min((int) (getHalfHeight() * getAspectRatio()), getWidth());
    }

    private int getPlayerHeight() {
        return (int) getResources().getDimension(R.dimen.player_height);
    }

    /**
     * Portrait overlay layout: the selected channel fills the player, offsets reset, and the other
     * channel becomes a mini-sized overlay at the right edge, lifted by half the gap between
     * camera_view_player_height and player_height. Example: 800 and 600 give 100 px; in overlap
     * live 25 dp (75 px at density 3) is subtracted, leaving 25 px.
     */
    public void setLivePortraitOverlapLayout() {
        TGLog.d(LOG_TAG3, "setLivePortraitOverlapLayout");
        int miniWidth = (int) getResources().getDimension(R.dimen.camera_player_view_mini_width);
        int miniHeight = (int) getResources().getDimension(R.dimen.camera_player_view_mini_height);
        setLayoutMargin();
        resetLayoutBase();
        setTextureViewTranslationX(false);
        int playerHeight = (int) (((getResources().getDimension(R.dimen.camera_view_player_height)) - getPlayerHeight()) / 2.0f);
        int margin = isOverlapLive() ? playerHeight - DimenUtil.dp2px(mContext, 25) : playerHeight;
        applyOverlayLayout(miniWidth, miniHeight, 0, margin);
        setTextureViewDragAndZoom();
    }

    /***
     * 主副摄同时显示
     */
    public void setLiveLandLayout() {
        // Side-by-side layout: each container takes half of displayMetrics.heightPixels minus 1 dp
        // in width and the full real display height, mini on the left and main on the right.
        // Example: 2400 px at density 3 gives 1200 − 3 = 1197 px each, and with ratio 16/9 each
        // centred texture is 673 px tall. The selected side gets the 4 dp frame and is raised.
        TGLog.d(LOG_TAG3, "setLiveLandLayout");
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the areas taken by system bars, so the containers use the full
        // physical height.
        wm.getDefaultDisplay().getRealMetrics(dm);
        setLayoutMargin();
        int width = displayMetrics.heightPixels;
        TGLog.d(LOG_TAG3, "layoutParams displayMetrics.heightPixels height: " + displayMetrics.heightPixels + " displayMetrics.widthPixels = " + displayMetrics.widthPixels + " dm.heightPixels = " + dm.heightPixels + " dm.widthPixels = " + dm.widthPixels + "，width = " + width);
        ConstraintLayout.LayoutParams mainLayoutParams = getLandMainLayoutParams();
        mainLayoutParams.width = width / 2 - DimenUtil.dp2px(mContext, 1);
        mainLayoutParams.height = dm.heightPixels;
        TGLog.d(LOG_TAG3, "layoutParams setLiveLandLayout height: " + mainLayoutParams.height + " " + getAspectRatio() + " layoutParams.width = " + mainLayoutParams.width);
        mMainLayout.setLayoutParams(mainLayoutParams);

        ConstraintLayout.LayoutParams miniLayoutParams = getLandMiniLayoutParams();
        miniLayoutParams.width = width / 2 - DimenUtil.dp2px(mContext, 1);
        miniLayoutParams.height = dm.heightPixels;
        TGLog.d(LOG_TAG3, "miniLayoutParams setLiveLandLayout height: " + miniLayoutParams.height + " " + getAspectRatio() + " miniLayoutParams.width = " + miniLayoutParams.width);
        mMiniLayout.setLayoutParams(miniLayoutParams);
        int padding = DimenUtil.dp2px(mContext, 4);
        RelativeLayout.LayoutParams mainLayoutParam = getLandTextureLayoutParams(mainLayoutParams.width, (int) (mainLayoutParams.width / getAspectRatio()));
        applyMainPlayerLayout(mainLayoutParam);
        if (isMainPlayer()) {
            mMainLayout.setPadding(padding, padding, padding, padding);
            mMainLayout.setBackgroundResource(com.tg.app.R.drawable.player_view_pip_vertical_selected);
            mMiniLayout.setBackgroundColor(Color.TRANSPARENT);
            mMainLayout.bringToFront();
            mMiniLayout.setPadding(0, 0, 0, 0);
        } else {
            mMainLayout.setBackgroundColor(Color.TRANSPARENT);
            mMiniLayout.setBackgroundResource(com.tg.app.R.drawable.player_view_pip_vertical_selected);
            mMiniLayout.setPadding(padding, padding, padding, padding);
            mMiniLayout.bringToFront();
            mMainLayout.setPadding(0, 0, 0, 0);
        }
        RelativeLayout.LayoutParams miniLayoutParam = getLandTextureLayoutParams(miniLayoutParams.width, (int) (miniLayoutParams.width / getAspectRatio()));
        applyMiniPlayerLayout(miniLayoutParam);
        textureView.setTranslationX(0);
        textureView.setTranslationY(0);
        textureViewMini.setTranslationX(0);
        textureViewMini.setTranslationY(0);
        // Zoom ranges follow the same fore-sight rule as the stacked layout, and neither texture
        // can be dragged when both are full size.
        if (isLivePlayType() && isForeSightEnable) {
            textureView.setZoomRange(1f, 1f);
            if (isPlayLive) {
                foreSightView.bringToFront();
            }
        } else {
            textureView.setZoomRange(1f, 4f);
        }
        textureView.setDrag(false);
        if (isLivePlayType() && isForeSightSubEnable) {
            textureViewMini.setZoomRange(1f, 1f);
            if (isPlayLive) {
                foreSightViewSub.bringToFront();
            }
        } else {
            textureViewMini.setZoomRange(1f, 4f);
        }
        textureViewMini.setDrag(false);
        // Zoom controls reappear only for channels whose zoom was initialised; controls already
        // hidden for other channels stay hidden.
        if (isMainZoomShown) {
            mainZoomView.setVisibility(VISIBLE);
        }
        if (isMiniZoomShown) {
            miniZoomView.setVisibility(VISIBLE);
        }
        mMainLayout.setVisibility(VISIBLE);
        mMiniLayout.setVisibility(VISIBLE);
    }

    /**
     * Main is constrained to the right of mini and mini to the left of main, each with a 1 dp
     * margin, so 2 dp separate the two videos.
     */
    public ConstraintLayout.LayoutParams getLandMainLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftToRight = com.tg.app.R.id.player_view_pip_vertical_mini;
        layoutParams.leftMargin = DimenUtil.dp2px(mContext, 1);
        return layoutParams;
    }

    public ConstraintLayout.LayoutParams getLandMiniLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToLeft = com.tg.app.R.id.player_view_pip_vertical_main;
        layoutParams.rightMargin = DimenUtil.dp2px(mContext, 1);
        return layoutParams;
    }

    public final void hideMainTexture() {
        // Posted to the UI thread through TGThreadPool when main frames are being dropped.
        textureView.setVisibility(GONE);
    }

    public final void showMainTexture() {
        // Re-applies the side-by-side layout when it is in use, then shows main, refreshes its
        // corner clipping and hides the loading indicator; receiveVideoData posts this when a kept
        // frame finds the texture hidden.
        refreshLandscapeLayout();
        textureView.setVisibility(VISIBLE);
        textureView.forceUpdateCornerRadius();
        loadingHide();
    }

    public final boolean isMiniTextureVisible() {
        return textureViewMini.getVisibility() == VISIBLE;
    }

    public final void hideMiniTexture() {
        textureViewMini.setVisibility(GONE);
    }

    public final void showMiniTexture(@NonNull AVFrames avFrames) {
        // Mini counterpart of showMainTexture; avFrames is only read for the log line.
        TGLog.d(LOG_TAG3, "textureViewMini.setVisibility 1: " + JSON.toJSONString(avFrames.isPlayback()));
        refreshLandscapeLayout();
        textureViewMini.setVisibility(VISIBLE);
        textureViewMini.forceUpdateCornerRadius();
        loadingHide();
    }

    public RelativeLayout.LayoutParams getLandTextureLayoutParams(int width, int height) {
        // Centred in its container; used by the side-by-side layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return layoutParams;
    }

    public RelativeLayout.LayoutParams getMainTextureLayoutParams(int width, int height) {
        // Main hugs the bottom of its container and mini the top, so in the stacked layout the two
        // videos meet at the 2 dp divider.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return layoutParams;
    }

    public RelativeLayout.LayoutParams getMiniTextureLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return layoutParams;
    }

    /**
     * Keeps the 150 dp zoom control vertically centred on a bottom-aligned texture of the given
     * height. Example: height 600 px with 150 dp = 450 px gives a bottom margin of 75 px; a
     * texture shorter than 150 dp gives a negative margin.
     */
    public RelativeLayout.LayoutParams getMainZoomViewParams(int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.dp2px(mContext, 150));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.rightMargin = DimenUtil.dp2px(mContext, 15);
        layoutParams.bottomMargin = (height - DimenUtil.dp2px(mContext, 150)) / 2;
        return layoutParams;
    }

    /**
     * Same centring for the top-aligned mini texture, through topMargin.
     */
    public RelativeLayout.LayoutParams getMiniZoomViewParams(int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.dp2px(mContext, 150));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.rightMargin = DimenUtil.dp2px(mContext, 15);
        layoutParams.topMargin = (height - DimenUtil.dp2px(mContext, 150)) / 2;
        return layoutParams;
    }


    /**
     * The cover and texture share one params object, so the cover occupies exactly the texture's
     * rectangle; the cover is also made visible.
     */
    public void applyMainPlayerTextureView(RelativeLayout.LayoutParams layoutParams) {
        mMainImageView.setLayoutParams(layoutParams);
        textureView.setLayoutParams(layoutParams);
        mMainImageView.setVisibility(VISIBLE);
    }

    public void applyMiniPlayerTextureView(RelativeLayout.LayoutParams layoutParams) {
        mMiniImageView.setLayoutParams(layoutParams);
        mMiniImageView.setVisibility(VISIBLE);
        textureViewMini.setLayoutParams(layoutParams);
    }

    /**
     * Extends the same params to the fore-sight view when it is enabled and to the line layout
     * when this channel has the mimic-terocular line, keeping those overlays aligned with the
     * video.
     */
    public void applyMainPlayerLayout(RelativeLayout.LayoutParams layoutParams) {
        applyMainPlayerTextureView(layoutParams);
        if (isForeSightEnable && foreSightView != null) {
            foreSightView.setLayoutParams(layoutParams);
        }

        if (isMimicTerocular(MAIN_PLAYER_INDEX)) {
            mainLineLayout.setLayoutParams(layoutParams);
        }
    }

    public void applyMiniPlayerLayout(RelativeLayout.LayoutParams layoutParams) {
        applyMiniPlayerTextureView(layoutParams);
        if (isForeSightSubEnable && foreSightViewSub != null) {
            foreSightViewSub.setLayoutParams(layoutParams);
        }

        if (isMimicTerocular(MINI_PLAYER_INDEX)) {
            miniLineLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stacked placement: main is constrained above mini with a 1 dp bottom margin, and
     * getMiniLayoutParams mirrors it with a 1 dp top margin.
     */
    public ConstraintLayout.LayoutParams getMainLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToTop = com.tg.app.R.id.player_view_pip_vertical_mini;
        layoutParams.bottomMargin = DimenUtil.dp2px(mContext, 1);
        return layoutParams;
    }

    public ConstraintLayout.LayoutParams getMiniLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToBottom = com.tg.app.R.id.player_view_pip_vertical_main;
        layoutParams.topMargin = DimenUtil.dp2px(mContext, 1);
        return layoutParams;
    }

    /**
     * Starts a session for the players that should be recorded and asks each to start. The `|=` on
     * booleans evaluates its right side every time, so each player is tried even after one
     * succeeds. If none started, updateRecordingFlag runs. The unselected channel's zoom seek bar
     * is disabled until recordEnd.
     */
    @Override
    public void recordStart() {
        TGLog.i(LOG_TAG3, "[DeviceScreenRecord][recordStart]recordStart");

        int[] activePlayers = getRecordPlayers();
        startRecordSession(activePlayers);
        boolean started = false;
        for (int playerIndex : activePlayers) {
            started |= startRecordingForPlayer(playerIndex);
        }
        if (!started) {
            updateRecordingFlag();
        }

        TGLog.i(LOG_TAG3, "[DeviceScreenRecord][recordStart]active players=" + Arrays.toString(activePlayers));

        setSeekBarEnabled(false);
    }

    @Override
    public void recordEnd() {
        // Base stop first, then the unselected channel's seek bar is enabled again.
        super.recordEnd();
        setSeekBarEnabled(true);
    }

    @Override
    public void receiveVideoData(@NonNull AVFrames avFrames) {
        TGLog.d(LOG_TAG3, "receiveVideoData " + isPlayerRest + " " + shouldDropFrames(true));
        TGLog.d(LOG_TAG3, "receiveVideoData " + avFrames.getTimes() + "  " + avFrames.getSortNo() + " " + avFrames.getTimestamp() + " getFlags: " + avFrames.getFlags());

        if (isPlayerRest) {
            return;
        }

        int nCodecId = avFrames.getMediaCodec();

        if (nCodecId == 0) {
            return;
        }

        fixMediaSyncOnce(nCodecId);
        this.nCodecId = nCodecId;
        if (shouldDropFrames(true)) {
            TGThreadPool.executeOnUiThread(this::hideMainTexture);
            return;
        }
        mediaSync.addVideo(avFrames);
        handleVideoFrameForRecord(MAIN_PLAYER_INDEX, avFrames);
        if (textureView.getVisibility() != VISIBLE) {
            TGThreadPool.executeOnUiThread(this::showMainTexture);
        }
    }

    @Override
    public void receiveVideoMiniData(@NonNull AVFrames avFrames) {
        TGLog.d(LOG_TAG3, "receiveVideoData Mini " + isMiniResetting + " " + shouldDropFrames(false));
        TGLog.d(LOG_TAG3, "receiveVideoData Mini " + avFrames.getTimes() + "  " + avFrames.getSortNo() + " " + avFrames.getTimestamp() + " getFlags: " + avFrames.getFlags());

        if (isMiniResetting) {
            return;
        }
        int nCodecId = avFrames.getMediaCodec();

        if (nCodecId == 0) {
            return;
        }
        fixMediaSyncMiniOnce(nCodecId);
        this.nMiniCodecId = nCodecId;

        if (avFrames.isPlayback()) {
            if (isSdcardPlaybackWithoutPip()) {
                isSdCardPipVideo = true;
                if (mDevice != null) {
                    PreferenceUtil.setBoolean(mContext, getSdcardPipPrefKey(), isSdCardPipVideo);
                }
                updateMiniVisibility();
            } else if (isCloudPlaybackWithoutPip()) {
                isCloudPipVideo = true;
                if (mDevice != null) {
                    PreferenceUtil.setBoolean(mContext, getCloudPipPrefKey(), isCloudPipVideo);
                }
                updateMiniVisibility();
            }
        }

        if (shouldDropFrames(false)) {
            TGThreadPool.executeOnUiThread(this::hideMiniTexture);
            return;
        }
        mediaSyncMini.addVideo(avFrames);
        handleVideoFrameForRecord(MINI_PLAYER_INDEX, avFrames);
        if (!isMiniTextureVisible()) {
            TGLog.d(LOG_TAG3, "textureViewMini.getVisibility() " + textureViewMini.getVisibility());
            TGThreadPool.executeOnUiThread(() -> showMiniTexture(avFrames));
        }
    }

    /**
     * Decides whether a channel's frames are discarded. Both channels are kept in the stacked
     * layout and in landscape without PTZ or mimic line; the selected channel is always kept; the
     * other is dropped when the picture-in-picture view is not showing. Example: landscape PTZ
     * device, main selected, pip hidden, mini channel: isMainPlayer() true differs from false, so
     * the result is !false = true.
     */
    public final boolean shouldDropFrames(boolean isMainChannel) {
        if (isVerticalModePortrait()) {
            return false;
        }
        if (isLandscapeNoPtz()) {
            return false;
        }
        if (isMainPlayer() == isMainChannel) {
            return false;
        }
        return !getPipShowStatus();
    }


    @Override
    public void switchPlayerHide() {
        super.switchPlayerHide();
        if (isSdcardPipShown() || isCloudPipShown()) {
            return;
        }
        setPipBtnVisibility(GONE);
        TGLog.d(LOG_TAG3, "textureViewMini.setVisibility 00 >> " + currentPlayer);
        textureViewMini.setVisibility(GONE);
        textureView.setVisibility(GONE);
        TGLog.d(LOG_TAG3, "viewWidth " + getWidth() + " videoWidth: " + textureView.getWidth());
        if (!isMainPlayer() && !isVertical()) {
            switchPlayer(MAIN_PLAYER_INDEX);
        }
    }

    private boolean isSdcardPipShown() {
        return isSdcardPlayType() && isSdCardPipVideo;
    }

    private boolean isCloudPipShown() {
        return isCloudPlayType() && isCloudPipVideo;
    }

    /**
     * The mini decoder follows the base pause; resume below does the same for restarting.
     */
    @Override
    public void pause() {
        super.pause();
        mediaSyncMini.pause();
    }

    @Override
    public void resume() {
        super.resume();
        mediaSyncMini.resume();
    }

    @Override
    public void playerHide() {
        mediaSyncClear();
        playerViewHide();
        playerMiniViewHide();
    }

    @Override
    public void playerViewHide() {
        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        mMainLayout.removeView(textureView);
        textureView.setVisibility(View.GONE);
        mMainLayout.addView(textureView, layoutParams);
    }

    public void playerMiniViewHide() {
        // Mini counterpart; here visibility is set before the view is removed.
        ViewGroup.LayoutParams layoutParams = textureViewMini.getLayoutParams();
        textureViewMini.setVisibility(View.GONE);
        mMiniLayout.removeView(textureViewMini);
        mMiniLayout.addView(textureViewMini, layoutParams);
    }

    /**
     * The orientation-dependent layout is rebuilt on every configuration change, after the base
     * handling.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        updateViewByOrientation(config.orientation);
    }

    /**
     * Clears the player container's top and bottom margins; its params must be
     * FrameLayout.LayoutParams, otherwise the cast throws ClassCastException.
     */
    public void setLayoutMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        playerContainer.setLayoutParams(layoutParams);
    }


    @Override
    public void onPlayerReset(int channel) {
        super.onPlayerReset(channel);
        TGLog.i(LOG_TAG3, "onPlayerReset " + channel);
        if (channel == MINI_PLAYER_INDEX) {
            isMiniResetting = true;
            mediaSyncMini.clear();
            playerMiniViewHide();
            isMiniResetting = false;
        }
    }

    public void setOnSwitchPlayerListener(OnSwitchPlayerListener switchPlayerListener) {
        this.switchPlayerListener = switchPlayerListener;
    }

    /**
     * Passes the current selection and the flag to the listener, when one is set.
     */
    private void notifySwitchPlayer(boolean isViewChanged) {
        if (switchPlayerListener != null) {
            switchPlayerListener.onSwitchPlayer(currentPlayer, isViewChanged);
        }
    }

    @Override
    public void switchPlayer(int index) {
        if (currentPlayer == index) {
            return;
        }

        if (isRecording) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
            return;
        }

        isUpdateViewSizeEnable = true;
        TGLog.d(LOG_TAG3, "switchPlayer currentPlayer2 : " + currentPlayer + " viewId: " + index);
        applyCurrentPlayer(index);

        if (onCameraPlayerListener != null) {
            onCameraPlayerListener.onChanged(currentPlayer);
        }

        if (!isLandscape()) {
            if (isOverlapLive()) {
                setLivePortraitOverlapLayout();
            } else {
                setLivePortraitLayout();
            }

        } else {
            // In landscape the side-by-side layout is used when eligible; otherwise the overlay
            // layout runs with refresh true so the dragged overlay offset moves to the new
            // overlay.
            final boolean isHorLayout = shouldUseLandscapeMini();
            setPlaybackLayout(true, !isHorLayout, isHorLayout);
        }
        notifySwitchPlayer(true);

        updateListener();

        // Zoom controls follow the new selection last, after the layout has set the texture sizes.
        switchZoom(index);
    }

    /**
     * Live selections are also saved so a later return to live can restore them.
     */
    private void applyCurrentPlayer(int playerIndex) {
        currentPlayer = playerIndex;
        if (isPlayLive) {
            savedLivePlayer = playerIndex;
        }
    }

    /**
     * Changes the selection like switchPlayer but leaves the layout and isUpdateViewSizeEnable
     * untouched; fromUser is passed on as isViewChanged.
     */
    public void selectCurrentPlayerWithoutLayoutSwap(int playerIndex, boolean fromUser) {
        if (currentPlayer == playerIndex) {
            return;
        }
        if (isRecording) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
            return;
        }

        applyCurrentPlayer(playerIndex);

        if (onCameraPlayerListener != null) {
            onCameraPlayerListener.onChanged(currentPlayer);
        }

        notifySwitchPlayer(fromUser);
        updateListener();
        switchZoom(playerIndex);
    }


    /**
     * Swaps to whichever channel is not selected, with switchPlayer's recording check.
     */
    public void switchPlayer() {
        TGLog.d(LOG_TAG3, "switchPlayer currentPlayer " + currentPlayer);
        if (isMainPlayer()) {
            switchPlayer(MINI_PLAYER_INDEX);
        } else {
            switchPlayer(MAIN_PLAYER_INDEX);
        }
    }

    @Override
    public void setMediaType(int mediaType) {
        // savedLivePlayer and isLive2Playback are computed before super.setMediaType because the
        // comparison needs the old this.mediaType. In vertical mode, playback without a pip stream
        // then hides the mini container and clears main's frame; otherwise a hidden mini container
        // is shown again and the selection frame re-applied.
        TGLog.i(LOG_TAG3, "setMediaType " + mediaType);
        if (isLivePlayType()) {
            savedLivePlayer = currentPlayer;
            if (mediaType != this.mediaType) {
                isLive2Playback = true;
                TGLog.d(LOG_TAG3, "live2Playback");
            } else {
                isLive2Playback = false;
            }
        }
        super.setMediaType(mediaType);
        if (isVertical()) {
            // 单路回放直接全屏显示、或者画中画回放没有视频，刷新布局
            if (!isLivePlayType() && (isSdcardPlaybackWithoutPip() || isCloudPlaybackWithoutPip())) {
                mMiniLayout.setVisibility(GONE);
                mMainLayout.setPadding(0, 0, 0, 0);
                mMainLayout.setBackgroundColor(Color.TRANSPARENT);
            } else if (mMiniLayout.getVisibility() == GONE) {
                mMiniLayout.setVisibility(VISIBLE);
                selectedLayout();
            }
        }
        // Runs in every branch, vertical or not.
        updateScaleEnable();
    }

    @Override
    public void setOpenOverlap(boolean openOverlap) {
        super.setOpenOverlap(openOverlap);
    }

    @Override
    public void analogOverZoom(float channel, float scaleFactor, int time, int duration) {
        // Ignored until the surface texture has updated. The duration argument picks the view, 0
        // for main and any other value for mini; channel is passed on as the first analogZoom
        // value, with a fixed 2000 and true.
        TGLog.d("ZoomView", "analogOverZoom startScale " + channel);
        if (!isSurfaceTextureUpdated) {
            return;
        }
        if (duration == 0) {
            textureView.analogZoom(channel, 2000, true);
        } else {
            textureViewMini.analogZoom(channel, 2000, true);
        }
    }

    @Override
    public void analogZoom(float channel, boolean scaleFactor, int duration, int time, String analogZoomScale) {
        // Allowed before the first surface update only for a case-insensitive "zoom_init" request.
        // time picks the view: 0 for main, any other value for mini.
        TGLog.d("ZoomView", "analogZoom analogZoom " + channel);
        if (!isSurfaceTextureUpdated && !StringUtils.equalsIgnoreCase(analogZoomScale, "zoom_init")) {
            TGLog.d("ZoomView", "analogZoom analogZoomScale " + channel);
            return;
        }
        TGLog.d("ZoomView", "analogZoom ==> " + channel);
        if (time == 0) {
            textureView.analogZoom(channel, duration, scaleFactor);
        } else {
            textureViewMini.analogZoom(channel, duration, scaleFactor);
        }

    }

    public void initZoom(DeviceFeature.ZoomFeature zoomFeature, int index) {
        // With a feature, the feature's own index picks the zoom control and marks it available;
        // with null, index picks which control to mark unavailable and hide. Scaling is then
        // refreshed.
        TGLog.d("ZoomView", "CameraPlayerPiPVerticalView mShowZoom1 = " + isMainZoomShown + ", mShowZoom2 = " + isMiniZoomShown + ", index = " + index + ", zoomFeature = " + zoomFeature);
        if (zoomFeature != null) {
            if (zoomFeature.index == 0) {
                isMainZoomShown = true;
                mainZoomView.initZoom(zoomFeature);
            } else {
                isMiniZoomShown = true;
                miniZoomView.initZoom(zoomFeature);
            }
        } else if (index == MAIN_PLAYER_INDEX) {
            isMainZoomShown = false;
            TGLog.d("ZoomView", "mShowZoom1 = ");
            mainZoomView.setVisibility(GONE);
        } else {
            isMiniZoomShown = false;
            TGLog.d("ZoomView", "mShowZoom2 = ");
            miniZoomView.setVisibility(GONE);
        }
        updateScaleEnable();
    }

    public void switchZoom(int index) {
        // For multi-channel devices, the selected channel's control is shown if initialised, the
        // other channel's texture is made visible and raised together with its fore-sight and line
        // overlays, and the other channel's control is hidden.
        ZoomView zoomView;
        LinearLayout zoomViewTwo;
        TextView zoomViewTextTwo;

        if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice)) {
            if (index == 0) {
                zoomView = mainZoomView;
                zoomViewTwo = miniZoomView;
                zoomViewTextTwo = miniZoomText;

                if (isMainZoomShown) {
                    zoomView.setVisibility(VISIBLE);
                    textureViewMini.setVisibility(VISIBLE);
                    textureViewMini.bringToFront();
                    if (isForeSightSubEnable) {
                        foreSightViewSub.bringToFront();
                    }

                    if (isMimicTerocular(1)) {
                        miniLineLayout.bringToFront();
                    }
                }
                if (isMiniZoomShown) {
                    hideZoomViews(zoomViewTwo, zoomViewTextTwo);
                }
            } else {
                zoomView = miniZoomView;
                zoomViewTwo = mainZoomView;
                zoomViewTextTwo = mainZoomText;

                if (isMiniZoomShown) {
                    zoomView.setVisibility(VISIBLE);
                    textureView.setVisibility(VISIBLE);
                    textureView.bringToFront();
                    if (isForeSightEnable) {
                        foreSightView.bringToFront();
                    }

                    if (isMimicTerocular(0)) {
                        mainLineLayout.bringToFront();
                    }
                }
                if (isMainZoomShown) {
                    hideZoomViews(zoomViewTwo, zoomViewTextTwo);
                }
            }
            updateScaleEnable();
            // The selected control is raised last so it ends on top.
            bringToFrontZoom(1 - index);
            bringToFrontZoom(index);
        }


        // With no onCameraPlayerListener the UI counts as real-time. When it is not real-time and
        // vertical multi-channel playback is unsupported, both controls are hidden even if the
        // branch above showed one.
        final boolean isRealTime = onCameraPlayerListener != null ? onCameraPlayerListener.isRealTimeUI() : true;
        if ((!CameraViewHelper.supportMultiChannelsPlaybackVertical(mDeviceFeature, mDevice, mContext) && !isRealTime)) {
            hideZoomViews(mainZoomView, mainZoomText);
            hideZoomViews(miniZoomView, miniZoomText);
        }
    }

    /**
     * SD-card playback whose persisted flag says the recording has no mini stream.
     */
    private boolean isSdcardPlaybackWithoutPip() {
        return isSdcardPlayType() && !isSdCardPipVideo;
    }

    private boolean isCloudPlaybackWithoutPip() {
        return isCloudPlayType() && !isCloudPipVideo;
    }

    /**
     * videoWidth 0 slides the zoom controls back to translation 0 over 240 ms and re-applies which
     * ones may show; any other value slides the visible controls 80 dp toward the end edge and
     * hides them when the slide ends. Example: 80 dp at density 3 is 240 px, negated to −240 for
     * right-to-left layouts.
     */
    public void setZoomView(int videoWidth, boolean isShow) {
        if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice)) {
            int direction = getLayoutDirection();
            if (videoWidth == 0) {
                if (isMainZoomShown) {
                    mainZoomView.setVisibility(VISIBLE);
                    // A null listener replaces any hide callback that an earlier slide-out
                    // attached to this animator.
                    mainZoomView.animate().translationX(0f).setDuration(240).setListener(null).start();
                }

                if (isMiniZoomShown) {
                    miniZoomView.setVisibility(VISIBLE);
                    miniZoomView.animate().translationX(0f).setDuration(240).setListener(null).start();
                }

                updateScaleEnable();
                bringToFrontZoom(0);
                bringToFrontZoom(1);
                // In side-by-side landscape both initialised controls may stay; in other landscape
                // layouts only the selected channel keeps its control. In portrait both stay when
                // vertical multi-channel playback is supported or isShow is set, and are hidden
                // otherwise.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isMiniVideoOpen && mimicTerocular == -1 && noPTZ()) {
                        if (!isMainZoomShown) {
                            hideZoomViews(mainZoomView, mainZoomText);
                        }
                        if (!isMiniZoomShown) {
                            hideZoomViews(miniZoomView, miniZoomText);
                        }
                        return;
                    }

                    if (isMainPlayer()) {
                        hideZoomViews(miniZoomView, miniZoomText);
                    } else {
                        hideZoomViews(mainZoomView, mainZoomText);
                    }
                } else {
                    if (CameraViewHelper.supportMultiChannelsPlaybackVertical(mDeviceFeature, mDevice, mContext) || isShow) {
                        return;
                    }
                    hideZoomViews(mainZoomView, mainZoomText);
                    hideZoomViews(miniZoomView, miniZoomText);
                }
                return;
            }

            if (mainZoomView.getVisibility() == VISIBLE) {
                int width = DimenUtil.dp2px(mContext, 80);
                int moveX = direction == View.LAYOUT_DIRECTION_RTL ? -width : width;
                mainZoomView.animate().translationX(moveX)
                        .setDuration(240).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hideZoomAfterAnimation(CameraPlayerPiPVerticalView.this, mainZoomView, mainZoomText);
                    }
                }).start();
            }

            if (miniZoomView.getVisibility() == VISIBLE) {
                int width = DimenUtil.dp2px(mContext, 80);
                int moveX = direction == View.LAYOUT_DIRECTION_RTL ? -width : width;
                miniZoomView.animate().translationX(moveX)
                        .setDuration(240).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hideZoomAfterAnimation(CameraPlayerPiPVerticalView.this, miniZoomView, miniZoomText);
                    }
                }).start();
            }
        }
    }

    /**
     * Called from the slide-out end callbacks to hide a control and its text.
     */
    public static void hideZoomAfterAnimation(CameraPlayerPiPVerticalView view, LinearLayout zoomView, TextView zoomViewText) {
        view.hideZoomViews(zoomView, zoomViewText);
    }

    public void setOnCameraZoomListener(OnCameraZoomListener onCameraZoomListener, int index) {
        // Any index other than main goes to the mini control.
        if (index == MAIN_PLAYER_INDEX) {
            mainZoomView.setOnCameraZoomListener(onCameraZoomListener);
        } else {
            miniZoomView.setOnCameraZoomListener(onCameraZoomListener);
        }

    }


    public void parseZoomParam(DeviceFeature.ZoomFeature zoomFeature) {
        // Routed by the feature's own index; a null feature is ignored.
        if (zoomFeature != null) {
            if (zoomFeature.index == 0) {
                mainZoomView.parseZoomParam(zoomFeature);
            } else {
                miniZoomView.parseZoomParam(zoomFeature);
            }
        }
    }

    public void setForeSightSubEnable(boolean enable) {
        // Setting the flag re-runs updateForeSight so the mini overlay and the zoom hold take
        // effect at once.
        this.isForeSightSubEnable = enable;
        updateForeSight();
    }

    @Override
    public void updateForeSight() {
        super.updateForeSight();
        if (isForeSightSubEnable && foreSightViewSub != null) {
            foreSightViewSub.setVisibility(GONE);
            textureViewMini.setZoomRange(1f, 1f);
            foreSightViewSub.setListener((currentX, currentY) -> notifyForeSightChanged(currentX, currentY));
        }
    }

    private void notifyForeSightChanged(float currentX, float currentY) {
        if (foreSightListener != null) {
            foreSightListener.onForeSightChanged(1, currentX, currentY);
        }
    }

    /**
     * The PTZ channel is the selected player index.
     */
    public int getSelectedPtzChannel() {
        return getCurrentPlayer();
    }

    @Override
    public void setDevice(@NonNull DeviceItem device) {
        super.setDevice(device);
        if (device != null) {
            isCloudPipVideo = PreferenceUtil.getBoolean(mContext, getCloudPipPrefKey());
            isSdCardPipVideo = PreferenceUtil.getBoolean(mContext, getSdcardPipPrefKey());

            if (DeviceItemHelper.isFeedDevice(device) && textureViewMini != null) {
                textureViewMini.setCornerRadiusEnabled(DeviceItemHelper.isSupportRoundCam(device));
                textureViewMini.setCornerRadiusDp(20f);
                TGLog.d(LOG_TAG3, "setDevice: set textureViewMini corner radius, enabled=" + DeviceItemHelper.isSupportRoundCam(device));
            }

            if (DeviceItemHelper.isFeedDevice(device)) {
                boolean isRoundCam = DeviceItemHelper.isSupportRoundCam(device);
                float radiusPx = isRoundCam ? 20f * getContext().getResources().getDisplayMetrics().density : 0f;
                if (mMainImageView != null) {
                    applyRoundCorners(mMainImageView, isRoundCam, radiusPx);
                    TGLog.d(LOG_TAG3, "setDevice: set mMainImageView corner radius, enabled=" + isRoundCam);
                }
                if (mMiniImageView != null) {
                    applyRoundCorners(mMiniImageView, isRoundCam, radiusPx);
                    TGLog.d(LOG_TAG3, "setDevice: set mMiniImageView corner radius, enabled=" + isRoundCam);
                }
            }
        }
    }

    /**
     * Clips the image to a rounded outline when both conditions hold; before layout, while width
     * or height is 0, getOutline leaves the outline unset. Otherwise clipping is turned off and
     * the background-based outline is restored.
     */
    public final void applyRoundCorners(ImageView imageView, boolean isRoundCam, float radiusPx) {
        if (isRoundCam && radiusPx > 0f) {
            imageView.setClipToOutline(true);
            imageView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (view.getWidth() > 0 && view.getHeight() > 0) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
                    }
                }
            });
        } else {
            imageView.setClipToOutline(false);
            imageView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }
    }

    @Override
    public void setBackground(boolean isActionPause) {
        LocalThumbnail mainThumbnail = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid);
        TGLog.i(LOG_TAG3, "[pip-cover] main thumbnail="
                + (mainThumbnail != null)
                + ", bitmap=" + (mainThumbnail != null
                && mainThumbnail.bitmap != null
                && !mainThumbnail.bitmap.isRecycled())
                + ", imagePath=" + mDevice.image_path
                + ", isClosed=" + isActionPause);
        if (mainThumbnail != null
                && mainThumbnail.updatedAt > mDevice.start_time
                && mainThumbnail.bitmap != null
                && !mainThumbnail.bitmap.isRecycled()) {
            setBackground(mMainImageView, mainThumbnail.bitmap, null, isActionPause);
        } else {
            setBackground(mMainImageView, null, mDevice.image_path, isActionPause);
        }

        LocalThumbnail miniThumbnail = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid + "_MINI");
        TGLog.i(LOG_TAG3, "[pip-cover] mini thumbnail="
                + (miniThumbnail != null)
                + ", bitmap=" + (miniThumbnail != null
                && miniThumbnail.bitmap != null
                && !miniThumbnail.bitmap.isRecycled())
                + ", imagePath=" + mDevice.image_path
                + ", isClosed=" + isActionPause);
        if (miniThumbnail != null
                && miniThumbnail.updatedAt > mDevice.start_time
                && miniThumbnail.bitmap != null
                && !miniThumbnail.bitmap.isRecycled()) {
            setBackground(mMiniImageView, miniThumbnail.bitmap, null, isActionPause);
        } else {
            setBackground(mMiniImageView, null, mDevice.image_path, isActionPause);
        }
    }

    public final void hideZoomViews(LinearLayout zoomView, TextView zoomViewTextOne) {
        // Hides a zoom control together with its text label.
        TGLog.d("ZoomView", "zoomView" + zoomView + ", zoomTextView = " + zoomViewTextOne);
        zoomView.setVisibility(GONE);
        zoomViewTextOne.setVisibility(GONE);
    }


    @Override
    public void setZoomTextView(String zoomText, int index) {
        // Showing text also makes the label visible; any index other than main targets the mini
        // label.
        if (index == MAIN_PLAYER_INDEX) {
            mainZoomText.setVisibility(VISIBLE);
            mainZoomText.setText(zoomText);
        } else {
            miniZoomText.setVisibility(VISIBLE);
            miniZoomText.setText(zoomText);
        }
    }

    @Override
    public void hideZoomTextView(int index) {
        if (index == MAIN_PLAYER_INDEX) {
            mainZoomText.setVisibility(GONE);
        } else {
            miniZoomText.setVisibility(GONE);
        }

    }

    public interface OnSwitchPlayerListener {
        void onSwitchPlayer(int currentPlayer, boolean isViewChanged);
    }


    /**
     * Shows at most one line layout, main taking precedence when both channels qualify.
     */
    public final void showMimicTerocularLine() {
        TGLog.d("ZoomView", "setMimicTerocularLineShow mimicTerocular = " + mimicTerocular);
        if (isMimicTerocular(MAIN_PLAYER_INDEX)) {
            mainLineLayout.setVisibility(VISIBLE);
        } else if (isMimicTerocular(MINI_PLAYER_INDEX)) {
            miniLineLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setMimicTerocular(int mimicTerocular) {
        // After the base update the line layout follows the new value, and the pip button icon
        // switches between the abreast icon, for landscape without PTZ or mimic line, and the
        // mimic icon.
        TGLog.d("ZoomView", "setMimicTerocular mimicTerocular = " + mimicTerocular);
        super.setMimicTerocular(mimicTerocular);
        if (isMimicTerocular(MAIN_PLAYER_INDEX)) {
            mainLineLayout.setVisibility(VISIBLE);
        } else if (isMimicTerocular(MINI_PLAYER_INDEX)) {
            miniLineLayout.setVisibility(VISIBLE);
        }

        if (mPipVideoBtn != null) {
            boolean landscapeNoPtz = this.mimicTerocular == -1 && noPTZ() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            TGLog.i("CameraPlayerPiPView", "setFloatView abreast = " + landscapeNoPtz + " mDeviceFeature = " + mDeviceFeature);
            Drawable drawable = landscapeNoPtz ? ContextCompat.getDrawable(mContext, com.tg.app.R.drawable.camera_player_video_pip_switch) : ContextCompat.getDrawable(mContext, com.tg.app.R.drawable.camera_player_video_pip_switch_mimic);
            mPipVideoBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public void updateViewByOrientation(int orientation) {
        // The switch button's params must be ConstraintLayout params. Portrait sets a 15 dp
        // margin, refreshes the layout listener and, in vertical mode, hides the pip button, shows
        // fore-sight views only for live and shows the line layout. Landscape shows the pip
        // button, sets 30 dp, lays out through setPlaybackLayout with refresh false so overlay
        // offsets reset, and hides both fore-sight views.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mSwitchVideoBtn.getLayoutParams();
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            layoutParams.leftMargin = DimenUtil.dp2px(mContext, 15);
            TGLog.d(LOG_TAG3, "isVertical = " + isVertical());
            refreshGlobalLayoutListener();
            if (isVertical()) {
                setPipBtnVisibilityAnimation(GONE);

                if (isForeSightSubEnable) {
                    foreSightViewSub.setVisibility(isLivePlayType() ? VISIBLE : GONE);
                }

                if (isForeSightEnable) {
                    TGLog.d(LOG_TAG3, "foreSightView7 = " + ((isLivePlayType() || !isForeSightEnable) ? false : true));
                    foreSightView.setVisibility(isLivePlayType() ? VISIBLE : GONE);
                }
                showMimicTerocularLine();
            }
        } else {
            setPipBtnVisibilityAnimation(VISIBLE);
            layoutParams.leftMargin = DimenUtil.dp2px(mContext, 30);
            TGLog.i(LOG_TAG3, "imDeviceFeature supportPTZ"
                    + (mDeviceFeature == null ? "null" : mDeviceFeature.supportPTZ + ", supportPTZ2 = " + mDeviceFeature.supportPTZ2) + ",noPTZ() =" + noPTZ());
            setPlaybackLayout(true, false, mimicTerocular == -1 && noPTZ() && isMiniVideoOpen);
            foreSightViewSub.setVisibility(GONE);

            TGLog.d(LOG_TAG3, "foreSightView4 = " + ((!isLivePlayType() && isForeSightEnable) ? true : false));
            foreSightView.setVisibility(GONE);
        }

        mSwitchVideoBtn.setLayoutParams(layoutParams);
        setPipVideoBtnDrawable();
    }

    private void refreshGlobalLayoutListener() {
        // Vertical mode attaches layoutListener so the stacked layout is recomputed once the view
        // has been measured, restores the saved live channel during live play, re-applies the
        // selection frame and, in portrait, lays out at once. Otherwise, with overlap open, the
        // listener is removed and the overlay layout is applied without landscape sizing.
        if (isVertical()) {
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            if (isVertical()) {
                if (isPlayLive && savedLivePlayer != -1) {
                    currentPlayer = savedLivePlayer;
                }
                updateSelectViewBg(false);
                if (isVertical() && !isLandscape()) {
                    setLivePortraitLayout();
                }
            }
        } else {
            TGLog.i(LOG_TAG3, "setLiveViewShow " + "onGlobalLayout2 " + JSON.toJSONString(isOpenOverlap));
            if (isOpenOverlap) {
                if (layoutListener != null) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
                setPlaybackLayout(false, false, false);
            }
        }
    }

    public void updateSelectViewBg(boolean isViewChanged) {
        // Notifies the switch listener and refreshes listeners, then redraws the selection: a full
        // side-by-side relayout in landscape mini mode, otherwise only the frame and z-order.
        notifySwitchPlayer(isViewChanged);
        updateListener();
        if (shouldUseLandscapeMini()) {
            setLiveLandLayout();
        } else {
            selectedLayout();
        }
    }

    @Override
    public void setLiveViewShow(boolean isLive) {
        // isLive2Playback is cleared when isLive matches the current live state, compared before
        // super updates it. Base handling and the layout refresh run only outside landscape;
        // leaving live re-applies the playback gesture ranges.
        TGLog.i(LOG_TAG3, "setLiveViewShow " + (isLive ? "true" : "false"));
        if (isLive == isPlayLive) {
            isLive2Playback = false;
        }
        if (!isLandscape()) {
            super.setLiveViewShow(isLive);
            refreshGlobalLayoutListener();

        }
        if (!isLive) {
            refreshPlaybackGestureRange();
        }

    }

    /**
     * Re-runs the stacked portrait layout on a global layout pass, when getHeight returns the
     * measured value. It removes itself after one pass unless isLive2Playback is set, in which
     * case it keeps firing on each pass until that flag clears.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            TGLog.d(LOG_TAG3, "onGlobalLayout live2Playback");
            if (isVertical() && !isLandscape()) {
                setLivePortraitLayout();
            }

            if (!live2Playback(CameraPlayerPiPVerticalView.this)) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    @Override
    public void updateView() {
        // Clears isLive2Playback, so layoutListener detaches on its next pass, then rebuilds for
        // the current orientation.
        TGLog.d(LOG_TAG3, "updateView live2Playback  " + (isPlayLive ? " true" : " false"));
        isLive2Playback = false;
        int orientation = getResources().getConfiguration().orientation;
        updateViewByOrientation(orientation);
    }


    /**
     * Needs both mark views and device features. hideMarks runs first to cancel any pending timer;
     * the icons are then set from each channel's PTZ support and a fresh hide is posted for 3200
     * ms.
     */
    public void showMarks() {
        if (firstMarkView == null || secondMarkView == null) {
            return;
        }

        hideMarks();
        if (mDeviceFeature == null) {
            return;
        }

        isMarksShown = true;
        updateMarkIcon(MAIN_PLAYER_INDEX);
        updateMarkIcon(MINI_PLAYER_INDEX);
        firstMarkView.setVisibility(View.VISIBLE);
        secondMarkView.setVisibility(View.VISIBLE);
        if (hideMarksRunnable != null) {
            uiHandler.removeCallbacks(hideMarksRunnable);
        }
        hideMarksRunnable = this::hideMarks;
        uiHandler.postDelayed(hideMarksRunnable, MARKS_HIDE_DELAY_MS);
    }

    public void hideMarks() {

        if (firstMarkView == null || secondMarkView == null) {
            return;
        }

        isMarksShown = false;
        firstMarkView.setVisibility(View.GONE);
        secondMarkView.setVisibility(View.GONE);
        if (hideMarksRunnable != null) {
            uiHandler.removeCallbacks(hideMarksRunnable);
            hideMarksRunnable = null;
        }
    }

    public void toggleMarkVisibility() {
        if (isMarksShown) {
            hideMarks();
        } else {
            showMarks();
        }

    }

    /**
     * Main's mark follows supportPTZ and mini's follows supportPTZ2; other channel values are
     * ignored.
     */
    private void updateMarkIcon(int channel) {
        if (mDeviceFeature == null) {
            return;
        }

        boolean isMobile;
        ImageView markView;
        switch (channel) {
            case MAIN_PLAYER_INDEX:
                isMobile = mDeviceFeature.supportPTZ;
                markView = firstMarkView;
                break;
            case MINI_PLAYER_INDEX:
                isMobile = mDeviceFeature.supportPTZ2;
                markView = secondMarkView;
                break;
            default:
                return;
        }

        if (markView != null) {
            markView.setImageResource(getMarkIconRes(isMobile));
        }
    }

    /**
     * Mobile icon for a PTZ channel, fixed icon otherwise.
     */
    public final int getMarkIconRes(boolean isMobile) {

        if (isMobile) {
            return com.tg.app.R.drawable.ic_mobile_device_mark;
        }
        return com.tg.app.R.drawable.ic_fixed_device_mark;

    }

    /**
     * Maps a player index to a PTZ flag. Multi-channel devices are checked first and map main to
     * supportPTZ and mini to supportPTZ2; two-lens devices without that flag use the reverse
     * mapping; any other device uses the straight mapping again. Without features the result is
     * false.
     */
    public final boolean isPtzSupportedForChannel(int channel) {
        if (mDeviceFeature == null) {
            return false;
        }

        if (mDeviceFeature.supportMultiChannels) {
            if (channel == MAIN_PLAYER_INDEX) {
                return mDeviceFeature.supportPTZ;
            }
            return mDeviceFeature.supportPTZ2;
        }

        if (mDeviceFeature.support2Lenses) {
            if (channel == MAIN_PLAYER_INDEX) {
                return mDeviceFeature.supportPTZ2;
            }
            return mDeviceFeature.supportPTZ;
        }

        if (channel == MAIN_PLAYER_INDEX) {
            return mDeviceFeature.supportPTZ;
        }
        return mDeviceFeature.supportPTZ2;
    }

    public void updateAllMarkIconsBySelectedPlayer(int selectedPlayerIndex) {
        // Both marks get the same icon, chosen from the selected channel's PTZ support.
        if (mDeviceFeature == null) {
            return;
        }

        int iconRes = getMarkIconRes(isPtzSupportedForChannel(selectedPlayerIndex));
        if (firstMarkView != null) {
            firstMarkView.setImageResource(iconRes);
        }
        if (secondMarkView != null) {
            secondMarkView.setImageResource(iconRes);
        }
    }

    public void updateFirstLayoutMarkMargin(boolean isAboveView) {
        // Top margin is 95 dp when isAboveView and 20 dp otherwise; nothing changes unless the
        // mark's params are RelativeLayout params.
        if (firstMarkView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = firstMarkView.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;

        if (isAboveView) {
            params.topMargin = DimenUtil.dp2px(mContext, 95);
        } else {
            params.topMargin = DimenUtil.dp2px(mContext, 20);
        }
        firstMarkView.setLayoutParams(params);
    }

    @Override
    public void setListener() {
        // The tap listeners here are installed after the base listeners.
        super.setListener();
        setListenerImpl();
    }

    public void setZoomFactor(float zoom, int index) {
        TGLog.d("ZoomView", "CameraPlayerPiPVerticalView = " + zoom + ", channel = " + index);
        // Any index other than main goes to the mini control.
        if (index == MAIN_PLAYER_INDEX) {
            mainZoomView.setZoomFactor(zoom);
        } else {
            miniZoomView.setZoomFactor(zoom);

        }
    }

    public void updateInactivePlayerVisibility() {
        // Both containers stay visible in landscape without PTZ or mimic line, or while the pip
        // view shows; otherwise the unselected container, its cover and its texture are all
        // hidden.
        if (isLandscapeNoPtz()) {
            mMainLayout.setVisibility(VISIBLE);
            mMiniLayout.setVisibility(VISIBLE);
            return;
        }
        if (getPipShowStatus()) {
            mMainLayout.setVisibility(VISIBLE);
            mMiniLayout.setVisibility(VISIBLE);
            return;
        }
        if (isMainPlayer()) {
            mMiniLayout.setVisibility(GONE);
            mMainLayout.setVisibility(VISIBLE);
            mMiniImageView.setVisibility(GONE);
            textureViewMini.setVisibility(GONE);
            return;
        }
        mMainLayout.setVisibility(GONE);
        mMiniLayout.setVisibility(VISIBLE);
        mMainImageView.setVisibility(GONE);
        textureView.setVisibility(GONE);
    }

    @Override
    public void updateMediaType() {
        // Outside live, the mini fore-sight is hidden and the gesture ranges are set for playback.
        super.updateMediaType();
        if (!isLivePlayType() && isForeSightSubEnable) {
            foreSightViewSub.setVisibility(View.GONE);
        }
        if (!isLivePlayType()) {
            refreshPlaybackGestureRange();
        }
    }

    /**
     * Static accessor that layoutListener uses to decide whether to stay attached.
     */
    public static boolean live2Playback(CameraPlayerPiPVerticalView view) {
        return view.isLive2Playback;
    }

    public void refreshPlaybackGestureRange() {
        // In the stacked or side-by-side layouts both views zoom from 1x to 4x and neither drags;
        // in overlay mode the selected view zooms and the overlay drags.
        updateScaleEnable();
        if (isVerticalModePortrait() || shouldUseLandscapeMini()) {
            textureView.setZoomRange(1f, 4f);
            textureViewMini.setZoomRange(1f, 4f);
            textureView.setDrag(false);
            textureViewMini.setDrag(false);
        } else {
            setTextureViewDragAndZoom();
        }
    }

    public final void updateScaleEnable() {
        // Both textures are enabled for scaling whatever the zoom flags are; the flags only appear
        // in the log.
        TGLog.d("ZoomView", "changeTextureViewScaleEnable mShowZoom1 : " + isMainZoomShown + " mShowZoom2: " + isMiniZoomShown + " isLivePlayType: " + isLivePlayType());
        textureView.setScaleEnable(true);
        textureViewMini.setScaleEnable(true);
    }

    public final void resetLayoutBase() {
        // Base for the overlay layouts: clears frames and padding, makes both containers fill the
        // parent, and gives the selected texture a centred size, using getLandscapeWidth with full
        // height in landscape and the screen width with player_height in portrait. One params
        // object is set on both containers.
        mMiniLayout.setBackgroundColor(Color.TRANSPARENT);
        mMainLayout.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams layoutParams = createCenteredParams();
        if (isLandscape()) {
            layoutParams.width = getLandscapeWidth();
            TGLog.d(LOG_TAG3, "displayMetrics 2 width :" + displayMetrics.widthPixels + " dis: " + getLandscapeWidth());
        } else {
            layoutParams.width = displayMetrics.widthPixels;
            layoutParams.height = getPlayerHeight();
        }
        TGLog.d(LOG_TAG3, "displayMetrics width :" + displayMetrics.widthPixels + " dis: " + displayMetrics.heightPixels + " video height: " + layoutParams.height);
        ConstraintLayout.LayoutParams allScreenLayoutParams = getFullConstraintLayoutParams();
        mMainLayout.setLayoutParams(allScreenLayoutParams);
        mMiniLayout.setLayoutParams(allScreenLayoutParams);
        mMiniLayout.setPadding(0, 0, 0, 0);
        mMainLayout.setPadding(0, 0, 0, 0);
        setLayout(layoutParams);
    }

    private RelativeLayout.LayoutParams createCenteredParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return layoutParams;
    }

    public int getLandscapeWidth() {
        // 根据宽高比计算播放区域宽度
        int width = (int) (displayMetrics.widthPixels * getAspectRatio());
        return width < displayMetrics.heightPixels ? width : displayMetrics.heightPixels;
    }

    public final void updateMiniVisibility() {
        // Shows the pip button when the float view is visible, and in vertical playback re-shows
        // the mini container with the selection frame.
        if (mFloatView != null && mFloatView.getVisibility() == VISIBLE) {
            setPipBtnVisibilityAnimation(VISIBLE);
        }
        // 竖屏直接刷新回放布局
        if (isVertical() && !isLivePlayType()) {
            mMiniLayout.setVisibility(VISIBLE);
            selectedLayout();
        }
    }

    public final boolean isLandscapeNoPtz() {
        // Landscape with no mimic line and no PTZ: both channels stay visible and neither drops
        // frames.
        return isLandscape() && mimicTerocular == -1 && noPTZ();
    }

    public final boolean shouldUseLandscapeMini() {
        // The side-by-side layout also needs the mini video open.
        return isLandscapeNoPtz() && isMiniVideoOpen;
    }

    public final void refreshLandscapeLayout() {
        // Acts only when the side-by-side layout is in use.
        if (!shouldUseLandscapeMini()) {
            return;
        }
        setLiveLandLayout();
    }

    // False only while in landscape with the global flag 7 set to true
    public final boolean isNotLandscapeLocked() {
        Object globalObject = TGApplicationBase.getInstance().getGlobalObject(7);
        return !(globalObject instanceof Boolean) || !isLandscape() || !(Boolean) globalObject;
    }

    /**
     * Turns the unselected channel into an overlay: its container fills the parent and is raised
     * above the other, its cover is hidden, and its texture gets the given size anchored
     * bottom-right with the given margins.
     */
    public final void applyOverlayLayout(int videoWidth, int videoHeight, int rightMargin, int bottomMargin) {
        ConstraintLayout.LayoutParams allScreenLayoutParams = getFullConstraintLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        relativeLayoutParams.width = videoWidth;
        relativeLayoutParams.height = videoHeight;
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.rightMargin = rightMargin;
        relativeLayoutParams.bottomMargin = bottomMargin;

        if (isMainPlayer()) {
            mMiniImageView.setVisibility(View.GONE);
            mMiniLayout.setLayoutParams(allScreenLayoutParams);
            textureViewMini.setLayoutParams(relativeLayoutParams);
            mMiniLayout.bringToFront();
            TGLog.d(LOG_TAG3, "textureViewMini1  w:" + relativeLayoutParams.width + " H: " + relativeLayoutParams.height);
        } else {
            mMainImageView.setVisibility(View.GONE);
            mMainLayout.setLayoutParams(allScreenLayoutParams);
            textureView.setLayoutParams(relativeLayoutParams);
            mMainLayout.bringToFront();
            TGLog.d(LOG_TAG3, "textureView1 w:" + relativeLayoutParams.width + " H: " + relativeLayoutParams.height);
        }
    }

    /**
     * Raises the chosen channel's zoom control and then its text, so the text ends above the
     * control.
     */
    public void bringToFrontZoom(int index) {
        ZoomView zoomView;
        TextView zoomViewText;
        if (index == MAIN_PLAYER_INDEX) {

            zoomView = mainZoomView;
            zoomViewText = mainZoomText;
            zoomView.bringToFront();
            zoomViewText.bringToFront();

        } else {
            zoomView = miniZoomView;
            zoomViewText = miniZoomText;
            zoomView.bringToFront();
            zoomViewText.bringToFront();
        }
    }

    /**
     * Keys are the device uuid plus a suffix, one per playback source; mDevice must be set.
     */
    private String getSdcardPipPrefKey() {
        return String.format("%s_sdcard_pip", mDevice.uuid);
    }

    private String getCloudPipPrefKey() {
        return String.format("%s_cloud_pip", mDevice.uuid);
    }

    public final void onSwitchVideoClick(View v) {
        // Refused with a toast while recording; otherwise swaps channels, then notifies the
        // multi-button listener and reports a view change to onZoomViewListener.
        if (isRecording) {
            MsgCenterToast.show(getContext(), R.string.camera_player_screencap);
            return;
        }
        switchPlayer();
        if (onMulBtnListener != null) {
            onMulBtnListener.onClick(mSwitchVideoBtn);
        }
        if (onZoomViewListener == null) {
            return;
        }
        onZoomViewListener.onSingleClick(true);
    }
}
