package com.tg.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.media.render.DeviceScreenRecord;
import com.brirolin.core.universal.instructions.StorageInstruction;
import com.tg.app.R;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.view.CameraPlayerPiPVerticalView;
import com.tg.app.view.MsgCenterToast;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnMediaPlayListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Channel 0 always means textureView, mMainImageView and the main layouts; channel 1 always means
 * textureViewMini, mMiniImageView and the mini layouts.
 */
public class DevicePlayerPiPVerticalView extends CameraPlayerPiPVerticalView {

    protected static final String TAG = "DevicePlayerPiPVerticalView";
    /**
     * Used in two places: as the 9 in the nine-tenths scaling of the portrait player height in
     * setLivePortraitLayout, and as the height in getVideoSize's 16x9 fallback.
     */
    public static final int PORTRAIT_RATIO_NUMERATOR = 9;

    protected RelativeLayout mMainPlayerLayout;
    protected RelativeLayout mMiniPlayerLayout;

    /**
     * Holds a channel index, 0 or 1, always produced by toChannelIndex; in landscape live mode it
     * picks which mark icons updateMarkIcons highlights.
     */
    public int mSelectedPlayer = 0;

    public ZoomView mMainZoomView;
    public ZoomView mMiniZoomView;

    // ====== 封面状态机（单位：每路）======
    public boolean mMainNeedsPreview = true;
    public boolean mMiniNeedsPreview = true;
    /**
     * Set by the player's first-frame callback and cleared again once the frame has been revealed
     * or the state is reset; showMainFrameIfReady waits for it.
     */
    public boolean mMainFirstFrameRendered = false;
    public boolean mMiniFirstFrameRendered = false;
    /**
     * Set in showMainRenderedFrame. Together with isSurfaceTextureUpdated it makes isMainLiveReady
     * true even after mMainRendered has been cleared.
     */
    public boolean mMainLiveReady = false;
    /**
     * The mini-channel counterpart of mMainLiveReady. It is set by showMiniRenderedFrame and read,
     * together with isSurfaceTextureUpdated1, by isMiniRenderedOrReady.
     */
    public boolean mMiniSnapshotReady = false;
    /**
     * True while the main texture is visible at full alpha and its cover is hidden. The
     * placeholder methods and the transitions set it back to false.
     */
    public boolean mMainRendered = false;
    public boolean mMiniRendered = false;
    /**
     * True while mMainImageView holds a bitmap grabbed from the live texture rather than a stored
     * thumbnail. Both using-cover flags are cleared together once both channels have rendered.
     */
    public boolean mMainUsingCover = false;
    public boolean mMiniUsingCover = false;
    /**
     * Uptime in ms at which the main surface first counted as updated. A value of 0 means it has
     * not happened yet; getCoverHideDelay measures the 200 ms hold from this time.
     */
    public long mMainSurfaceStableAt = 0L;
    public long mMiniSurfaceStableAt = 0L;

    /**
     * In live mode this keeps the main cover hidden in the cover-visibility checks.
     * markChannelStreamReady, showMainRenderedFrame and resetDualStreamDetection clear it.
     */
    public boolean mMainSnapshotPending;
    /**
     * Plays for the mini channel the role mMainSnapshotPending plays for main: in live mode it
     * hides the mini cover. It is cleared by showMiniRenderedFrame, markChannelStreamReady and
     * resetDualStreamDetection.
     */
    public boolean mMiniLiveReady;

    /**
     * True while the detection timeout is armed, so that markChannelStreamReady starts it only
     * once per detection round.
     */
    public boolean mDualDetectionStarted;
    /**
     * Volatile so that a write from one thread is seen by reads on another. Both channel-ready
     * flags are set only by markChannelStreamReady and cleared only by resetDualStreamDetection.
     */
    public volatile boolean mMainChannelReady;
    public volatile boolean mMiniChannelReady;

    /**
     * When mCoverFreezeEnabled is on, maybeFreezeCover latches mFrozen. While mFrozen is true,
     * size callbacks, portrait syncing and the rendered-frame reveals all return early.
     */
    public boolean mCoverFreezeEnabled;
    public boolean mFrozen;

    public View mMainMaskView;
    public View mMiniMaskView;
    public View mMainSelectionBorder;
    public View mMiniSelectionBorder;

    /**
     * Optional black overlays with a no-signal icon and text for each channel. Every helper that
     * touches them accepts null.
     */
    public ChannelOverlay mMainOverlay;
    public ChannelOverlay mMiniOverlay;

    /**
     * The last raw touch position. Each move event replaces it, so the deltas in handleDragTouch
     * are step-by-step rather than measured from the first touch-down.
     */
    public float dragDownX;
    public float dragDownY;
    public boolean dragged;

    public static final boolean DEBUG_ENABLED = false;

    /**
     * 双路探测超时：10s
     */
    public static final long DUAL_DETECTION_TIMEOUT_MS = 10000L;

    public static final long POLL_INTERVAL_MS = 32L;

    public static final boolean SHOW_DEBUG_MARKS = false;

    /**
     * Read in setLivePortraitLayout as the minimum panel height, in dp, converted with dp2px. For
     * example, 120 dp at density 3 gives 360 px.
     */
    public static final int MINI_WIDTH_DP = 120;

    /**
     * The minimum time a channel's cover stays up after its surface first counts as updated. For
     * example, if the surface became stable 80 ms ago, the reveal waits another 120 ms.
     */
    public static final long COVER_HOLD_MS = 200L;

    public static int sLastPlayerIndex;
    /**
     * Indexed by channel, this array holds the last width reported in portrait and mMiniVideoSize
     * holds the matching height. A repeated size therefore does not post another portrait sync.
     */
    public final int[] mMainVideoSize = {0, 0};
    public final int[] mMiniVideoSize = {0, 0};
    public static final int DEFAULT_ASPECT_WIDTH = 16;
    public static final long COVER_CACHE_DELAY_MS = 120L;

    /**
     * One shared instance, so that removeCallbacks can cancel exactly the runnable that
     * postDelayed queued.
     */
    public final Runnable mDetectionTimeoutTask = this::onDetectionTimeout;

    public DevicePlayerPiPVerticalView(Context context) {
        super(context);
    }

    public DevicePlayerPiPVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DevicePlayerPiPVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        initScreenResolution();
        initRes();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(getLayoutID(), this);
        initView(v);
        prepareLayoutState();
        TGLog.i(TAG, "mMainPlayerLayout = " + mMainPlayerLayout);
        TGLog.i(TAG, "mMiniPlayerLayout = " + mMiniPlayerLayout);

        // The two player layouts are appended to the base class's view-group list. The add calls
        // themselves skip nothing when given null.
        List<ViewGroup> vgs = getViewGroupArray();
        if (mMainPlayerLayout != null) {
            vgs.add(mMainPlayerLayout);
        }
        if (mMainPlayerLayout != null) {
            vgs.add(mMiniPlayerLayout);
        }
        // With no device set and an Activity context, the device is read from the launching
        // intent's "ext_device_info" extra.
        if ((mDevice == null) && (mContext instanceof Activity)) {
            mDevice = ((Activity) mContext).getIntent().getParcelableExtra("ext_device_info");
        }
        // A wrapped context is unwrapped; with no Activity behind it the current activity is used.
        Activity hostActivity = ActivityUtils.getActivityByContext(mContext);
        createDeviceMediaRender(hostActivity != null ? hostActivity : TGApplicationBase.getInstance().getCurrentActivity(), mDevice);

        setupRenderHooks();

        setDeviceInfoListener(new DeviceInfoListener() {
            @Override
            public void updateSdkState(StorageInstruction.SdCardState state) {
            }

            @Override
            public void videoSizeChanged(int channel, int w, int h) {
                // While frozen, size reports are dropped, so the frozen layout and texture sizes
                // stay as they are.
                if (mFrozen) {
                    logDebugState("videoSizeChanged skipped: frozen channel=" + channel + " size=" + w + "x" + h);
                    return;
                }
                // Only channels 0 and 1 with a positive size are handled; zero, negative or other
                // channels return at once.
                if (w <= 0 || h <= 0 || channel < 0 || channel > 1) {
                    return;
                }
                // post runs the size change on the UI thread through the view's message queue.
                post(() -> applyChannelVideoSize(channel, w, h));
                // A new portrait size is stored per channel, width in mMainVideoSize and height in
                // mMiniVideoSize, and the dual layout is rebuilt. For example, a second report of
                // 1920x1080 on channel 0 matches the stored pair and skips the rebuild.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && channel >= 0 && channel <= 1 && (mMainVideoSize[channel] != w || mMiniVideoSize[channel] != h)) {
                    mMainVideoSize[channel] = w;
                    mMiniVideoSize[channel] = h;
                    post(() -> syncPortraitDualPlayerState());
                }
            }

            private void applyChannelVideoSize(int channel, int w, int h) {
                applyVideoSize(channel == 0 ? textureView : textureViewMini, channel, w, h);
            }

            @Override
            public void updateTextureView(int newMode) {

            }
        });

        // Recorders and their status observers are set up for both channels, so either one can
        // record later without a further setup call.
        ensureDeviceScreenRecord(0);
        ensureDeviceScreenRecord(1);
        setListener();
        post(this::syncPortraitDualPlayerState);
    }

    @Override
    public List<Bitmap> getAllChannelBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();

        for (int channel = 0; channel <= 1; channel++) {
            Bitmap bitmap = getTextureViewBmp(channel);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }

        return bitmaps;
    }

    public final void prepareLayoutState() {
    }

    /**
     * Gives the cover image its own params object, so that a later change to the player layout's
     * params does not move or resize the cover as well.
     */
    public final RelativeLayout.LayoutParams copyLayoutParams(RelativeLayout.LayoutParams params) {
        return new RelativeLayout.LayoutParams(params);
    }

    @Override
    public int getLayoutID() {
        return R.layout.layout_camera_player_pip_vertical_sdk;
    }

    public final void setupRenderHooks() {
    }

    @Override
    public void applyMainPlayerTextureView(RelativeLayout.LayoutParams lp) {
        mMainImageView.setLayoutParams(copyLayoutParams(lp));
        boolean hideCover = isMainLiveReady() || (isLivePlayType() && mMainSnapshotPending);
        mMainImageView.setVisibility(hideCover ? View.GONE : View.VISIBLE);
        mMainImageView.setAlpha(hideCover ? 0f : 1f);

        mMainPlayerLayout.setLayoutParams(lp);
        DevicePlayerView.updateTextureParam(lp.width, lp.height, textureView);
        if (lp.width > 0 && lp.height > 0) {
            applyVideoSize(textureView, 0, lp.width, lp.height);
        } else {
            if (lp.height == -1 && lp.width > 0) {
                applyVideoSize(textureView, 0, lp.width, UIUtil.getScreenHeight(mContext));
            } else if (lp.width == -1 && lp.height > 0) {
                applyVideoSize(textureView, 0, UIUtil.getScreenWidth(mContext), lp.height);
            }
        }

        logDebugState("applyMainPlayerTextureView");

    }

    @Override
    public void applyMiniPlayerTextureView(RelativeLayout.LayoutParams lp) {
        mMiniImageView.setLayoutParams(copyLayoutParams(lp));
        boolean hideCover = isMiniRenderedOrReady() || (isLivePlayType() && mMiniLiveReady);
        mMiniImageView.setVisibility(hideCover ? View.GONE : View.VISIBLE);
        mMiniImageView.setAlpha(hideCover ? 0f : 1f);
        mMiniPlayerLayout.setLayoutParams(lp);
        DevicePlayerView.updateTextureParam(lp.width, lp.height, textureViewMini);
        if (lp.width > 0 && lp.height > 0) {
            applyVideoSize(textureViewMini, 1, lp.width, lp.height);
        } else {
            if (lp.height == -1 && lp.width > 0) {
                applyVideoSize(textureViewMini, 1, lp.width, UIUtil.getScreenHeight(mContext));
            } else if (lp.width == -1 && lp.height > 0) {
                applyVideoSize(textureViewMini, 1, UIUtil.getScreenWidth(mContext), lp.height);
            }
        }

        logDebugState("applyMiniPlayerTextureView");

    }

    @Override
    public float getAspectRatio() {
        int width = getVideoWidth(currentPlayer);
        int height = getVideoHeight(currentPlayer);
        if (width > 0 && height > 0) {
            return width * 1f / height;
        }
        return 16f / 9f;
    }

    @Override
    public void createDeviceMediaPlayer(@NonNull Activity activity, DeviceItem deviceItem) {
        setDeviceMediaPlayer(new DeviceMediaPiPPlayer(activity, deviceItem));
    }

    @Override
    public void ensureDeviceScreenRecord(int playerId) {
        TGLog.i(TAG, "[DeviceScreenRecord] playerId=" + playerId);

        if (playerId < 0 || playerId >= mRecordStates.length) {
            return;
        }

        if (mRecordStates[playerId] == null) {
            mRecordStates[playerId] = new RecordState();
        }

        RecordState s = mRecordStates[playerId];
        TGLog.i(TAG, "[DeviceScreenRecord] s=" + s);

        if (s == null) {
            return;
        }

        s.record = screenRecord(playerId);
        TGLog.i(TAG, "[DeviceScreenRecord] record=" + s.record);
        if (s.record != null) {
            registerRecordStatusObserver(new DeviceScreenRecord.RecordStatusObserver() {
                @Override
                public void onStart() {
                    TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onStart] playerId=" + playerId);
                    onRecordSessionPlayerStarted(playerId);
                }

                @Override
                public void onDurationUpdate(long durationUs) {
                    TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onDurationUpdate]" + durationUs);
                }

                @Override
                public void onComplete(boolean isSuccessful, @NonNull String fileName) {
                    TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onComplete] playerId=" + playerId + ", success=" + isSuccessful + ", path=" + fileName);
                    onRecordSessionPlayerCompleted(playerId, isSuccessful);
                }
            }, playerId);
        }
    }

    @Override
    public int getTalkbackCameraIndex() {
        return currentPlayer;
    }

    @Override
    public boolean hasLiveFrameRenderedForUi() {
        return !isLivePlayType() || isMainLiveReady();
    }

    @Override
    public void handleVideoFrameForRecord(int playerId, @NonNull AVFrames frames) {
    }

    @Override
    public boolean startRecordingForPlayer(int playerId) {
        boolean started = false;

        ensureDeviceScreenRecord(playerId);

        RecordState recordState = getRecordState(playerId);
        if (recordState == null || recordState.record == null) {
            setRecordingPlayer(playerId, false);
            return false;
        }

        try {
            started = recordState.record.start();
            setRecordingPlayer(playerId, started);
            recordState.pendingStart = false;
            updateRecordingFlag();
        } catch (Throwable e) {
            TGLog.w(TAG, "[DeviceScreenRecord]start failed (player=" + playerId + "): " + e.getMessage());
            setRecordingPlayer(playerId, false);
            recordState.pendingStart = false;
            updateRecordingFlag();
            return false;
        }

        return started;
    }

    @Override
    public void setBackground(boolean isClose) {
        if (!reuseLiveSnapshot(0, mMainImageView)) {
            LocalThumbnail thumb = loadCoverThumbnail(0, false);
            boolean usedSdkKey = thumb != null;
            String key = getSdkCoverKey(0);
            TGLog.i(TAG, "[pip-cover-sdk] main key=" + key + ", hit=" + usedSdkKey + ", bitmap=" + isThumbnailValid(thumb) + ", imagePath=" + mDevice.image_path + ", isClosed=" + isClose);
            if (isThumbnailValid(thumb)) {
                setBackground(mMainImageView, thumb.bitmap, null, isClose);
            } else {
                setBackground(mMainImageView, null, mDevice.image_path, isClose);
            }
        }
        if (!reuseLiveSnapshot(1, mMiniImageView)) {
            LocalThumbnail thumb = loadCoverThumbnail(1, true);
            boolean usedSdkKey = thumb != null;
            String key = getSdkCoverKey(1);
            TGLog.i(TAG, "[pip-cover-sdk] mini key=" + key + ", hit=" + usedSdkKey + ", bitmap=" + isThumbnailValid(thumb) + ", imagePath=" + mDevice.image_path + ", isClosed=" + isClose);
            if (isThumbnailValid(thumb)) {
                setBackground(mMiniImageView, thumb.bitmap, null, isClose);
            } else {
                setBackground(mMiniImageView, null, mDevice.image_path, isClose);
            }
        }
    }

    @Override
    public void playerViewHide() {
        showMainPlaceholder();
    }

    @Override
    public void playerMiniViewHide() {
        showMiniPlaceholder();
    }

    @Override
    public void setFloatView(View view) {
        super.setFloatView(view);
        if (mPipVideoBtn == null) {
            return;
        }
        mPipVideoBtn.setOnClickListener(this::onPipVideoButtonClick);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mMainPlayerLayout = view.findViewById(R.id.camera_player_pip_view);
        mMiniPlayerLayout = view.findViewById(R.id.camera_player_pip_view_mini);
        mMainZoomView = view.findViewById(R.id.camera_player1_zoomview);
        mMiniZoomView = view.findViewById(R.id.camera_player2_zoomview);
        initMaskViews();
        attachSelectionBorders();
    }

    @Override
    public void setListener() {
        bindTextureViews();
        setTextureListener();
        setListenerImpl();
        onMiniPlayListener = new OnMediaPlayListener() {
            @Override
            public void onMediaPlayUpdated(long timestamp) {
                if (onMediaPlayListener != null) {
                    onMediaPlayListener.onMediaPlayUpdated(0);
                }
            }

            @Override
            public void onMediaCloudPlayUpdated(long timestamp) {

            }

            @Override
            public void onMediaPlayChanged(boolean isPlay) {

            }

            @Override
            public void onMediaPlayFirstTimestamp(long timestamp) {

            }
        };
    }

    /**
     * Both texture views are taken from the player. The frame callbacks are then bound and both
     * covers refreshed, so the placeholders match the new views.
     */
    private void bindTextureViews() {
        textureView = getDeviceMediaPlayer().getTextureView(0);
        textureViewMini = getDeviceMediaPlayer().getTextureView(1);

        bindFrameCallbacks();
        refreshCoverState();
    }

    @Override
    public void setListenerImpl() {
        textureView.setPreserveZoomOnVideoSize(true);
        textureViewMini.setPreserveZoomOnVideoSize(true);
        textureView.setDrag(false);
        textureViewMini.setDrag(false);
        textureView.setScaleEnable(true);
        textureViewMini.setScaleEnable(true);
        textureView.setZoomRange(1f, isLivePlayType() && isForeSightEnable ? 1.f : 4f);
        textureViewMini.setZoomRange(1.f, isLivePlayType() && isForeSightSubEnable ? 1.f : 4f);
        if (!isLivePlayType()) {
            refreshPlaybackGestureRange();
        }
        textureView.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public void onScale(float scale) {
                if (onZoomViewListener != null) {
                    onZoomViewListener.onScale(scale);
                }
            }

            // A tap on main takes one of three paths. In PiP landscape it selects channel 0 with
            // the mask layout; in portrait it selects without swapping layouts and redraws the
            // borders; otherwise it forwards the tap when main is selected, or switches to main if
            // shouldSwitchOnTap allows it. notifyListener is forced true whenever the selection
            // changed.
            @Override
            public void onSingleClick(boolean notifyListener) {
                TGLog.d("ZoomView", "DevicePlayerPiPVerticalView textureView singleClick");
                toggleMarkVisibility();
                if (isPipLandscapeMode()) {
                    if (!isMainPlayer()) {
                        selectPlayer(0);
                        notifyListener = true;
                    }
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(notifyListener);
                    }
                    return;
                }
                if (isPortrait()) {
                    if (!isMainPlayer()) {
                        selectCurrentPlayerWithoutLayoutSwap(0, true);
                        updatePipSelectionBorders();
                        notifyListener = true;
                    }
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(notifyListener);
                    }
                    return;
                }
                if (isMainPlayer()) {
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(notifyListener);
                    }
                } else {
                    if (shouldSwitchOnTap()) {
                        switchPlayer(0);
                    }
                }
            }

            @Override
            public boolean onDoubleClick(int i) {
                return true;
            }
        });

        textureViewMini.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public void onScale(float scale) {
                if (onZoomViewListener != null) {
                    onZoomViewListener.onScale(scale);
                }
            }

            // Mirrors the main tap handler for channel 1. The difference is that in portrait a tap
            // is ignored entirely when playbackPipNone is true.
            @Override
            public void onSingleClick(boolean notifyListener) {
                TGLog.d("ZoomView", "DevicePlayerPiPVerticalView textureViewMini singleClick");
                toggleMarkVisibility();
                if (isPipLandscapeMode()) {
                    if (isMainPlayer()) {
                        selectPlayer(1);
                        notifyListener = true;
                    }
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(notifyListener);
                    }
                    return;
                }
                if (isPortrait()) {
                    if (!playbackPipNone()) {
                        if (isMainPlayer()) {
                            selectCurrentPlayerWithoutLayoutSwap(1, true);
                            updatePipSelectionBorders();
                            notifyListener = true;
                        }
                        if (onZoomViewListener != null) {
                            onZoomViewListener.onSingleClick(notifyListener);
                        }
                    }
                    return;
                }
                if (!isMainPlayer()) {
                    if (onZoomViewListener != null) {
                        onZoomViewListener.onSingleClick(notifyListener);
                    }
                } else {
                    if (shouldSwitchOnTap()) {
                        switchPlayer(1);
                    }
                }
            }

            @Override
            public boolean onDoubleClick(int i) {
                return true;
            }
        });

    }

    /**
     * When global object 7 is a Boolean, switching is refused only in landscape with that flag
     * true; any other value, or a non-Boolean, allows the switch.
     */
    public final boolean shouldSwitchOnTap() {
        Object globalObject = TGApplicationBase.getInstance().getGlobalObject(7);
        if (globalObject instanceof Boolean) {
            return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE || !((Boolean) globalObject);
        }
        return true;
    }

    @Override
    public void setVideoSize(ZoomPanTextureView view, int screenWidth, int screenHeight) {
        applyVideoSize(view, view == textureView ? 0 : 1, screenWidth, screenHeight);
    }

    /**
     * Uses the measured size, or else the layout params. Params holding -1 or -2 (match or wrap)
     * fail the positive check, so nothing is applied until the layout has a real pixel size.
     */
    public final void updateMainTextureSize() {
        int w = mMainPlayerLayout != null ? mMainPlayerLayout.getWidth() : 0;
        int h = mMainPlayerLayout != null ? mMainPlayerLayout.getHeight() : 0;
        if (w <= 0 || h <= 0) {
            ViewGroup.LayoutParams lp = mMainPlayerLayout != null ? mMainPlayerLayout.getLayoutParams() : null;
            if (lp != null) {
                w = lp.width;
                h = lp.height;
            }
        }
        if (w > 0 && h > 0) {
            DevicePlayerView.updateTextureParam(w, h, textureView);
            applyVideoSize(textureView, 0, w, h);
        }
    }

    public final void updateMiniTextureSize() {
        int w = mMiniPlayerLayout != null ? mMiniPlayerLayout.getWidth() : 0;
        int h = mMiniPlayerLayout != null ? mMiniPlayerLayout.getHeight() : 0;
        if (w <= 0 || h <= 0) {
            ViewGroup.LayoutParams lp = mMiniPlayerLayout != null ? mMiniPlayerLayout.getLayoutParams() : null;
            if (lp != null) {
                w = lp.width;
                h = lp.height;
            }
        }
        if (w > 0 && h > 0) {
            DevicePlayerView.updateTextureParam(w, h, textureViewMini);
            applyVideoSize(textureViewMini, 1, w, h);
        }
    }

    /**
     * In portrait the reported surface size is only a fallback for the player's video size. In
     * landscape the texture takes the layout's size, and both cover images are hidden.
     */
    public void updateViewSize(int channel, int videoWidth, int videoHeight) {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyVideoSizeByChannel(channel, videoWidth, videoHeight);
            return;
        }
        if (channel == 0) {
            updateMainTextureSize();
        } else if (channel == 1) {
            updateMiniTextureSize();
        }
        mMainImageView.setVisibility(GONE);
        mMiniImageView.setVisibility(GONE);
    }


    @Override
    public void surfaceTextureAvailable(int channel, @NonNull SurfaceTexture surfaceTexture, int w, int h) {
        TGLog.d(TAG, "onSurfaceTextureAvailable width = " + w + ", height = " + h + " channel = " + channel);
        if (w == 0 || h == 0) {
            return;
        }
        DeviceMediaPlayer deviceMediaPlayer = getDeviceMediaPlayer();
        if (deviceMediaPlayer == null) {
            return;
        }

        if (channel == 0) {
            setVideoSize(deviceMediaPlayer.getTextureView(), w, h);
            textureUpdatedReset();
        } else if (channel == 1 && deviceMediaPlayer instanceof DeviceMediaPiPPlayer) {
            setVideoSize(((DeviceMediaPiPPlayer) deviceMediaPlayer).getTextureViewMini(), w, h);
            surfaceTextureUpdatedCount1 = 0;
            isSurfaceTextureUpdated1 = false;
        } else {
            return;
        }
        logDebugState("surfaceTextureAvailable " + (channel == 1 ? "mini" : "main"));
    }

    @Override
    public void surfaceTextureSizeChanged(int channel, @NonNull SurfaceTexture surfaceTexture, int w, int h) {
        TGLog.i(TAG, "onSurfaceTextureSizeChanged deviceMediaPlayer?.textureView width:" + w + " height:" +
                h + "channel = " + channel);
        if (mFrozen) {
            logDebugState("surfaceTextureSizeChanged skipped: frozen channel=" + channel + " size=" + w + "x" + h);
            return;
        }
        if ((w == 0) || (h == 0)) {
            return;
        }
        updateViewSize(channel, w, h);
        logDebugState("surfaceTextureSizeChanged channel=" + channel + " size=" + w + "x" + h);
    }

    @Override
    public void surfaceTextureUpdated(int channel, @NonNull SurfaceTexture surfaceTexture) {
        if (channel == 0) {
            if (surfaceTextureUpdatedCount > 2) {
                isSurfaceTextureUpdated = true;
            }
            surfaceTextureUpdatedCount++;
            if (mMainSurfaceStableAt == 0L && isSurfaceTextureUpdated) {
                mMainSurfaceStableAt = SystemClock.uptimeMillis();
            }
            post(this::onMainSurfaceUpdatedUi);
            return;
        }
        if (channel == 1) {
            if (surfaceTextureUpdatedCount1 > 2) {
                isSurfaceTextureUpdated1 = true;
            }
            surfaceTextureUpdatedCount1++;
            if (mMiniSurfaceStableAt == 0L && isSurfaceTextureUpdated1) {
                mMiniSurfaceStableAt = SystemClock.uptimeMillis();
            }
            post(this::onMiniSurfaceUpdatedUi);
        }
    }

    @Override
    public boolean surfaceTextureDestroyed(int channel, @NonNull SurfaceTexture surfaceTexture) {
        if (channel == 0) {
            isSurfaceTextureUpdated = false;
        } else if (channel == 1) {
            isSurfaceTextureUpdated1 = false;
        }
        return false;
    }

    @Override //开始录制
    public void recordStart() {
        TGLog.i("CameraPlayerView", "recordStart go targetPlayer=" + currentPlayer);
        TGLog.i(TAG, "[DeviceScreenRecord][recordStart]recordStart");
        int[] targets = getRecordPlayers();
        startRecordSession(targets);
        boolean startedAny = false;
        for (int playerId : targets) {
            if (startRecordingForPlayer(playerId)) {
                startedAny = true;
            }
        }
        if (!startedAny) {
            updateRecordingFlag();
        }
        TGLog.i(TAG, "[DeviceScreenRecord][recordStart]active players=" + Arrays.toString(targets));
    }

    /**
     * The reset runs on the UI thread later, not inside the caller.
     */
    public void restartLiveStreamDetection(String reason) {
        post(() -> onLiveStreamRestart(reason));
    }

    @Override
    public void setLiveViewShow(boolean isShow) {
        super.setLiveViewShow(isShow);
        if (isShow && (isSnapshotCover(0) || isSnapshotCover(1) || mMainSnapshotPending || mMiniLiveReady)) {
            TGLog.i(TAG, "[live-black-debug] restore live snapshot cover after base setLiveViewShow");
            refreshCoverState();
        }
        post(() -> syncPortraitDualPlayerState());
    }

    @Override
    public void screenSaveLocal(String uid) {
        screenSaveLocalImpl(uid);
    }

    @Override
    public void setMediaType(int mediaType) {
        int prevMediaType = getMediaType();
        if (prevMediaType == 2 && mediaType != 2) {
            preparePlaybackTransition();
        } else if (prevMediaType != 2 && mediaType == 2) {
            prepareLiveTransition();
        }
        if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice)) {
            if (mediaType == 1) {
                isCloudPipVideo = true;
                TGLog.i(TAG, "setMediaType force cloud dual playback visible");
            } else if (mediaType == 3) {
                isSdCardPipVideo = true;
                TGLog.i(TAG, "setMediaType force sdcard dual playback visible");
            }
        }
        super.setMediaType(mediaType);
        if (!isLivePlayType()) {
            hideMarks();
        }
        post(() -> syncPortraitDualPlayerState());
    }

    @Override
    public void setPlaybackLayout(boolean playbackLayout, boolean isRecordMode, boolean isPortrait) {
        super.setPlaybackLayout(playbackLayout, isRecordMode, isPortrait);
        if (playbackLayout && isPortrait) {
            updateMaskViews();
            postResizeMedia();
        } else {
            hideMaskViews();
        }
        if (playbackLayout && !isPortrait) {
            applyLandscapeLayout();
            postResizeMedia();
            showMarks();
        }
        if (!playbackLayout) {
            post(() -> syncPortraitDualPlayerState());
        }
    }

    @Override
    public void setSendPTZCmd(boolean sendPTZCmd) {
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        if (currentPlayer == 0) {
            ZoomPanTextureView mainTextureView = player != null ? player.getTextureView() : null;
            if (mainTextureView != null) {
                mainTextureView.setSendPTZCmd(sendPTZCmd);
            }
        } else if (currentPlayer == 2) {
            if (player instanceof DeviceMediaThreePlayer) {
                ZoomPanTextureView extraTextureView = ((DeviceMediaThreePlayer) player).getTextureViewThree();
                if (extraTextureView != null) {
                    extraTextureView.setSendPTZCmd(sendPTZCmd);
                }
            }
        } else if (player instanceof DeviceMediaPiPPlayer) {
            ZoomPanTextureView miniTextureView = ((DeviceMediaPiPPlayer) player).getTextureViewMini();
            if (miniTextureView != null) {
                miniTextureView.setSendPTZCmd(sendPTZCmd);
            }
        }
    }

    @Override
    public void setSpeed(int speed) {
        this.speed = speed;

        DeviceMediaPlayer player = getDeviceMediaPlayer();
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    @Override
    public void showMarks() {
        if (!isLivePlayType()) {
            hideMarks();
            return;
        }
        super.showMarks();
        updateMarkIcons();
    }

    @Override
    public void switchPlayer(int playerIndex) {
        mSelectedPlayer = toChannelIndex(playerIndex);
        if (isPipLandscapeMode()) {
            selectPlayer(playerIndex);
            return;
        }
        super.switchPlayer(playerIndex);
        updatePipSelectionBorders();
    }

    @Override
    public void updateViewByOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isLivePlayType()) {
            mSelectedPlayer = toChannelIndex(currentPlayer);
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            resetPipTranslation();
        }
        super.updateViewByOrientation(orientation);
        updateMarkIcons();
        post(() -> syncPortraitDualPlayerState());
    }

    @Override
    public void setDeviceFeature(DeviceFeature deviceFeature) {
        super.setDeviceFeature(deviceFeature);
        mSelectedPlayer = toChannelIndex(currentPlayer);
        post(this::syncPortraitDualPlayerState);
    }

    @Override
    public void receiveVideoData(@NonNull AVFrames avFrames) {
        TGLog.i(TAG, "receiveVideoData");
    }

    @Override
    public void receiveVideoMiniData(@NonNull AVFrames avFrames) {
        TGLog.i(TAG, "receiveVideoMiniData");
    }

    @Override
    public void updateListener() {
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        if (player != null) {
            bindFrameCallbacks();
            player.setMediaPlayListener(onMediaPlayListener);
        }
        ZoomPanTextureView mainTextureView = player != null ? player.getTextureView() : null;
        if (mainTextureView != null) {
            mainTextureView.setOnPtzControlTouchListener(isMainPlayer() ? ptzControlTouchListener : null);
        }
        if (player instanceof DeviceMediaPiPPlayer) {
            ZoomPanTextureView miniTextureView = ((DeviceMediaPiPPlayer) player).getTextureViewMini();
            if (miniTextureView != null) {
                miniTextureView.setOnPtzControlTouchListener(isMainPlayer() ? null : ptzControlTouchListener);
            }
        }
        if (player instanceof DeviceMediaThreePlayer) {
            ZoomPanTextureView extraTextureView = ((DeviceMediaThreePlayer) player).getTextureViewThree();
            if (extraTextureView != null) {
                extraTextureView.setOnPtzControlTouchListener(null);
            }
        }
        syncLandscapeLayout();
    }

    @Override
    public void mediaSyncClear() {
        mediaPlayerSyncClear();
    }

    @Override
    public void mediaSyncStart() {
        TGLog.i(TAG, "mediaSyncStart currentPlayer " + currentPlayer);
        if ((onZoomViewListener != null) && onZoomViewListener.onDoubleClick(0)) {
            TGLog.i(TAG, "onDoubleClick");
            mediaPlayerSyncStart(-1);
            return;
        }
        mediaPlayerSyncStart(currentPlayer);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getDeviceMediaPlayer() != null) {
            getDeviceMediaPlayer().resize();
        }
    }

    @Override
    public void pause() {
        pausePlayer();
    }

    @Override
    public void resume() {
        resumePlayer();
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(mDetectionTimeoutTask);
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        if (player instanceof DeviceMediaPiPPlayer) {
            ((DeviceMediaPiPPlayer) player).cancelSimulatedMiniChannelRecovery();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The player's reset callback is posted to the UI thread, where it runs
     * resetDualStreamDetection with reason "media-sync-start".
     */
    public final void onLiveStreamDetectionReset() {
        post(this::logMediaSyncStart);
    }

    public final void logMediaSyncStart() {
        resetDualStreamDetection("media-sync-start");
    }

    public final void onDetectionTimeout() {
    }

    /**
     * The flag is written on the calling thread, and the reveal check runs later on the UI thread.
     */
    public final void onMainFirstFrameRendered() {
        mMainFirstFrameRendered = true;
        post(this::onMainFirstFrameUi);
    }

    public final void onMiniFirstFrameRendered() {
        mMiniFirstFrameRendered = true;
        post(this::onMiniFirstFrameUi);
    }

    public final void onMainFirstFrameUi() {
        showMainFrameIfReady("first-rendered-ui");
    }

    public final void onMiniFirstFrameUi() {
        showMiniFrameIfReady("first-rendered-ui");
    }

    public final boolean isSnapshotCover(int channel) {
        return channel == 0 ? mMainUsingCover : mMiniUsingCover;
    }

    /**
     * Because resetDualStreamDetection has just cleared both pending flags, the capture below
     * grabs a live snapshot for both channels before the rendered flags are reset. The last frame
     * therefore stays as the cover during the switch.
     */
    public final void preparePlaybackTransition() {
        resetDualStreamDetection("playback-transition");
        TGLog.i(TAG, "[live-black-debug] pip-preparePlaybackTransitionFromLive"
                + ", mainSurfaceUpdated=" + isSurfaceTextureUpdated
                + ", miniSurfaceUpdated=" + isSurfaceTextureUpdated1
                + ", mainRendered=" + mMainRendered
                + ", miniRendered=" + mMiniRendered
                + ", mainCover=" + (mMainImageView == null ? "null" : mMainImageView.getVisibility())
                + ", miniCover=" + (mMiniImageView == null ? "null" : mMiniImageView.getVisibility()));
        logLiveSnapshotCapture(false);
        mMainRendered = false;
        mMiniRendered = false;
        mMainLiveReady = false;
        mMiniSnapshotReady = false;
        mMainNeedsPreview = true;
        mMiniNeedsPreview = true;
        mMainFirstFrameRendered = false;
        mMiniFirstFrameRendered = false;
        TGLog.i(TAG, "[pip-live-snapshot] reset live rendered state for playback transition");
        post(this::refreshCoverState);
    }

    /**
     * Like preparePlaybackTransition, but the surface counters of both channels are also reset.
     * The cover then stays until the new stream has updated each surface four times.
     */
    public final void prepareLiveTransition() {
        resetDualStreamDetection("live-transition");
        TGLog.i(TAG, "[live-black-debug] pip-prepareLiveTransitionFromPlayback"
                + ", mainSurfaceUpdated=" + isSurfaceTextureUpdated
                + ", miniSurfaceUpdated=" + isSurfaceTextureUpdated1
                + ", mainRendered=" + mMainRendered
                + ", miniRendered=" + mMiniRendered
                + ", mainCover=" + (mMainImageView == null ? "null" : mMainImageView.getVisibility())
                + ", miniCover=" + (mMiniImageView == null ? "null" : mMiniImageView.getVisibility()));
        logLiveSnapshotCapture(true);
        mMainRendered = false;
        mMiniRendered = false;
        mMainLiveReady = false;
        mMiniSnapshotReady = false;
        mMainNeedsPreview = true;
        mMiniNeedsPreview = true;
        mMainFirstFrameRendered = false;
        mMiniFirstFrameRendered = false;
        textureUpdatedReset();
        surfaceTextureUpdatedCount1 = 0;
        isSurfaceTextureUpdated1 = false;
        TGLog.i(TAG, "[pip-live-snapshot] reset playback rendered state for live transition"
                + ", mainSurfaceUpdated=" + isSurfaceTextureUpdated
                + ", miniSurfaceUpdated=" + isSurfaceTextureUpdated1);
        post(this::refreshCoverState);
    }

    /**
     * Cancels the pending timeout and any simulated mini recovery, clears every channel-ready and
     * pending flag, and hides both black overlays.
     */
    public final void resetDualStreamDetection(String reason) {
        removeCallbacks(mDetectionTimeoutTask);
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        if (player instanceof DeviceMediaPiPPlayer) {
            ((DeviceMediaPiPPlayer) player).cancelSimulatedMiniChannelRecovery();
        }
        mDualDetectionStarted = false;
        mMainChannelReady = false;
        mMiniChannelReady = false;
        mMainSnapshotPending = false;
        mMiniLiveReady = false;
        hideOverlayFrame(mMainOverlay);
        hideOverlayFrame(mMiniOverlay);
        TGLog.i(TAG, "[dual-stream-detection] reset, waiting for first video frame, reason=" + reason);
    }

    public final void onMainSurfaceUpdatedUi() {
        showMainFrameIfReady("surface-updated-ui");
    }

    public final void onMiniSurfaceUpdatedUi() {
        showMiniFrameIfReady("surface-updated-ui");
    }

    /**
     * The snapshots are taken while the log string is built, main first and then mini.
     * suppressSnapshot always logs as false.
     */
    public final void logLiveSnapshotCapture(boolean showSnapshots) {
        TGLog.i(TAG, "[pip-live-snapshot]"
                + " capture"
                + " main=" + (showSnapshots && mMainSnapshotPending ? suppressSnapshot(0, mMainImageView) : showLiveSnapshot(0, mMainImageView))
                + ", mini=" + (showSnapshots && mMiniLiveReady ? suppressSnapshot(1, mMiniImageView) : showLiveSnapshot(1, mMiniImageView)));
    }

    /**
     * Copies the channel's current texture bitmap into the cover. A pending animation is cancelled
     * so it cannot overwrite the alpha. The using-cover flag records whether a snapshot was shown.
     */
    public final boolean showLiveSnapshot(int channel, @Nullable ImageView cover) {
        if (cover == null) {
            setCoverFlag(channel, false);
            return false;
        }
        Bitmap bitmap = getTextureViewBmp(channel);
        if (bitmap == null || bitmap.isRecycled()) {
            TGLog.i(TAG, "[pip-live-snapshot] skip player=" + channel + ", bitmap=null");
            setCoverFlag(channel, false);
            return false;
        }
        cover.animate().cancel();
        cover.setImageBitmap(bitmap);
        cover.setVisibility(View.VISIBLE);
        cover.setAlpha(1f);
        setCoverFlag(channel, true);
        TGLog.i(TAG, "[pip-live-snapshot] player=" + channel + ", bitmap=" + bitmap.getWidth() + "x" + bitmap.getHeight());
        return true;
    }

    /**
     * Clears the using-cover flag and hides the cover. It logs only when something had been
     * visible before.
     */
    public final boolean suppressSnapshot(int channel, @Nullable ImageView cover) {
        boolean wasVisible = isSnapshotCover(channel) || (cover != null && (cover.getVisibility() != View.GONE || cover.getAlpha() != 0f));
        setCoverFlag(channel, false);
        hideViewSafely(cover);
        if (wasVisible) {
            TGLog.i(TAG, "[pip-live-snapshot] suppress unavailable player=" + channel);
        }
        return false;
    }

    public final void setCoverFlag(int channel, boolean visible) {
        if (channel == 0) {
            mMainUsingCover = visible;
        } else {
            mMiniUsingCover = visible;
        }
    }

    /**
     * Returns true only when a live snapshot is already in use, after making it fully visible, so
     * setBackground leaves that bitmap in place.
     */
    public final boolean reuseLiveSnapshot(int channel, @Nullable ImageView cover) {
        if (!isSnapshotCover(channel) || cover == null) {
            return false;
        }
        TGLog.i(TAG, "[pip-live-snapshot] reuse player=" + channel);
        cover.setVisibility(View.VISIBLE);
        cover.setAlpha(1f);
        return true;
    }

    /**
     * Both placeholder methods call this, so each call reloads the backgrounds and resets the
     * visibility of both channels' covers. It then gives maybeFreezeCover its chance to latch.
     */
    public final void showPreviewBackgrounds() {
        setBackground();
        if (mMainImageView != null) {
            boolean ready = isMainLiveReady() || (isLivePlayType() && mMainSnapshotPending);
            mMainImageView.setVisibility(ready ? GONE : VISIBLE);
            mMainImageView.setAlpha(ready ? 0f : 1f);
        }
        if (mMiniImageView != null) {
            boolean ready = isMiniRenderedOrReady() || (isLivePlayType() && mMiniLiveReady);
            mMiniImageView.setVisibility(ready ? GONE : VISIBLE);
            mMiniImageView.setAlpha(ready ? 0f : 1f);
        }
        logDebugState("showPreviewBackgrounds before maybeFreeze");
        maybeFreezeCover("showPreviewBackgrounds");
    }

    /**
     * The selected channel gets the full landscape-width container, centered; the other becomes
     * the mini window. The mini's right margin is (heightPixels - landscape width) / 2; for
     * example, 2400 and 1920 give 240. Only the mini window is bound for dragging.
     */
    public final void applyLandscapeLayout() {
        int miniWidth = (int) (getResources().getDimension(com.welveto.custom.R.dimen.camera_player_view_mini_width_land));
        int miniHeight = (int) getResources().getDimension(com.welveto.custom.R.dimen.camera_player_view_mini_height_land);
        int margin = (displayMetrics.heightPixels - getLandscapeWidth()) / 2;
        RelativeLayout.LayoutParams params = getLandscapeFullContainerLayoutParams();
        RelativeLayout.LayoutParams miniLayoutParams = createMiniLayoutParams(miniWidth, miniHeight, margin, 0);

        if (isMainPlayer()) {
            // MainPlayerLayout
            mMainPlayerLayout.setLayoutParams(params);
            resetTranslation(mMainPlayerLayout);
            setTextureViewMatchParent(textureView);
            // MiniPlayerLayout
            mMiniPlayerLayout.setLayoutParams(miniLayoutParams);
            resetTranslation(mMiniPlayerLayout);
            setTextureViewMatchParent(textureViewMini);
            mMiniLayout.bringToFront();
            bindDragTouch(mMiniPlayerLayout, textureViewMini, mMainPlayerLayout, textureView);
        } else {
            mMiniPlayerLayout.setLayoutParams(params);
            resetTranslation(mMiniPlayerLayout);
            setTextureViewMatchParent(textureViewMini);
            // MainPlayerLayout
            mMainPlayerLayout.setLayoutParams(miniLayoutParams);
            resetTranslation(mMainPlayerLayout);
            setTextureViewMatchParent(textureView);
            mMainLayout.bringToFront();
            bindDragTouch(mMainPlayerLayout, textureView, mMiniPlayerLayout, textureViewMini);
        }
    }

    /**
     * Sized to getLandscapeWidth and centered, with the parent's full height.
     */
    private RelativeLayout.LayoutParams getLandscapeFullContainerLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getLandscapeWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return params;
    }

    /**
     * Anchors the window to the bottom-right corner, with the given margins measured from those
     * edges.
     */
    public final RelativeLayout.LayoutParams createMiniLayoutParams(int width, int height, int rightMargin, int bottomMargin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.rightMargin = rightMargin;
        params.bottomMargin = bottomMargin;
        return params;
    }

    /**
     * The full-size view loses its touch listener and translation. The same drag listener goes on
     * both the floating layout and its texture, so touches on the video also move the window.
     */
    public final void bindDragTouch(View dragView, ZoomPanTextureView dragTextureView, View passiveView, ZoomPanTextureView passiveTextureView) {
        if (passiveView != null) {
            passiveView.setOnTouchListener(null);
            passiveView.setTranslationX(0f);
            passiveView.setTranslationY(0f);
        }
        if (passiveTextureView != null) {
            passiveTextureView.setOnTouchListener(null);
        }
        if (dragView == null) {
            return;
        }
        OnTouchListener listener = (v, event) -> onLayoutTouch(dragView, v, event);
        dragView.setOnTouchListener(listener);
        if (dragTextureView != null) {
            dragTextureView.setOnTouchListener(listener);
        }
    }

    public final boolean onLayoutTouch(View layoutView, View touchTargetView, MotionEvent event) {
        return handleDragTouch(layoutView, event);
    }

    // Drags the floating layout; returns true once a drag has moved it
    public final boolean handleDragTouch(View layoutView, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                dragDownX = event.getRawX();
                dragDownY = event.getRawY();
                dragged = false;
                layoutView.bringToFront();
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentX = event.getRawX();
                float currentY = event.getRawY();
                float dx = currentX - dragDownX;
                float dy = currentY - dragDownY;
                dragDownX = currentX;
                dragDownY = currentY;
                if (dx != 0 || dy != 0) {
                    ViewParent parent = layoutView.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    translateViewClamped(layoutView, dx, dy);
                    dragged = true;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ViewParent parent = layoutView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                boolean handled = dragged;
                dragged = false;
                return handled;
            }
            default:
                return false;
        }
    }

    // Moves the view by the given offset, keeping it inside its parent
    public final void translateViewClamped(View view, float dx, float dy) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            float left = view.getLeft() + view.getTranslationX();
            float top = view.getTop() + view.getTranslationY();
            float right = view.getWidth() + left;
            float bottom = view.getHeight() + top;
            if (left + dx < 0f) {
                dx = -left;
            } else if (right + dx > parentView.getWidth()) {
                dx = parentView.getWidth() - right;
            }
            if (top + dy < 0f) {
                dy = -top;
            } else if (bottom + dy > parentView.getHeight()) {
                dy = parentView.getHeight() - bottom;
            }
        }
        view.setTranslationX(view.getTranslationX() + dx);
        view.setTranslationY(view.getTranslationY() + dy);
    }

    /**
     * Runs only in landscape, outside PiP landscape mode, with a dual playback layout and all four
     * views present.
     */
    public final void syncLandscapeLayout() {
        if ((getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                || isPipLandscapeMode()
                || (playbackPipNone())
                || (mMainPlayerLayout == null)
                || (mMiniPlayerLayout == null)
                || (textureView == null)
                || (textureViewMini == null)) {
            return;
        }
        applyLandscapeLayout();
    }

    /**
     * True only in landscape, with the mini video open, mimicTerocular at -1 and noPTZ true.
     */
    public final boolean isPipLandscapeMode() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                && isMiniVideoOpen
                && mimicTerocular == -1
                && noPTZ();
    }

    @Override
    public boolean isVideoPause() {
        return false;
    }

    public final void onPipVideoButtonClick(View view) {
        handlePipVideoButtonClick();
    }

    /**
     * When global object 7 is Boolean true, the listener is only told of the click and nothing
     * toggles. Otherwise the mini video flag flips and the layouts change, and the new state is
     * stored under "pre_player_video_mini_open" plus the device uuid.
     */
    public final void handlePipVideoButtonClick() {
        Object object = TGApplicationBase.getInstance().getGlobalObject(7);
        if (object instanceof Boolean && (Boolean) object) {
            if (onMulBtnListener != null) {
                onMulBtnListener.onClick(mPipVideoBtn);
            }
            return;
        }
        boolean wasMiniVideoOpen = isMiniVideoOpen;
        isMiniVideoOpen = !isMiniVideoOpen;
        mPipVideoBtn.setSelected(isMiniVideoOpen);
        TGLog.d(TAG,
                "handleDevicePipVideoButtonClick mimicTerocular = " + mimicTerocular + ", isMiniVideoOpen = "
                        + isMiniVideoOpen);
        // In landscape with PiP support, opening calls setPlaybackLayout with true as its third
        // argument, which takes the mask path, and closing passes false, which takes the landscape
        // path. Elsewhere, closing hides only the channel that is not selected.
        if ((mimicTerocular == -1) && noPTZ() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPipVideoBtn.setText(isMiniVideoOpen ? com.welveto.custom.R.string.camera_video_mini : com.welveto.custom.R.string.camera_video_mini_abreast);
            if (isMiniVideoOpen) {
                textureView.setVisibility(VISIBLE);
                textureViewMini.setVisibility(VISIBLE);
                setPlaybackLayout(true, false, true);
            } else {
                setPlaybackLayout(true, false, false);
            }
        } else {
            if (isMiniVideoOpen) {
                textureView.setVisibility(VISIBLE);
                textureViewMini.setVisibility(VISIBLE);
                if (mMainLayout != null) {
                    mMainLayout.setVisibility(VISIBLE);
                }
                if (mMiniLayout != null) {
                    mMiniLayout.setVisibility(VISIBLE);
                }
            } else {
                if (isMainPlayer()) {
                    if (mMiniLayout != null) {
                        mMiniLayout.setVisibility(GONE);
                    }
                    textureViewMini.setVisibility(GONE);
                } else {
                    if (mMainLayout != null) {
                        mMainLayout.setVisibility(GONE);
                    }
                    textureView.setVisibility(GONE);
                }
            }
        }
        bringToFrontZoom(0);
        bringToFrontZoom(1);
        if (mDevice != null) {
            PreferenceUtil.setBoolean(mContext, "pre_player_video_mini_open" + mDevice.uuid, isMiniVideoOpen);
            TGLog.i(TAG, "setBoolean initMiniVideoOpen isMiniVideoOpen = " + isMiniVideoOpen);
        }
        onMiniVideoToggled(wasMiniVideoOpen);
        if (onMulBtnListener != null) {
            onMulBtnListener.onClick(mPipVideoBtn);
        }
    }

    /**
     * Only a closed-to-open change during cloud playback rearms rendering; it is posted so it runs
     * after the views update.
     */
    public final void onMiniVideoToggled(boolean wasMiniVideoOpen) {
        if (!wasMiniVideoOpen && isMiniVideoOpen && isCloudPlayType()) {
            post(this::rearmCloudPip);
        }
    }

    /**
     * Both conditions are checked again because the call was posted and the state may have changed
     * meanwhile.
     */
    public final void rearmCloudPip() {
        if (!isMiniVideoOpen || !isCloudPlayType()) {
            return;
        }
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        if (player == null) {
            return;
        }
        TGLog.i(TAG, "rearm cloud playback pip render after mini shown");
        player.resize();
        player.seekFromSwitchCloudPlayerChannel(-1);
    }

    /**
     * The drag state is cleared as well, so an unfinished drag does not report a click later.
     */
    public final void resetPipTranslation() {
        resetTranslation(mMainPlayerLayout);
        resetTranslation(mMiniPlayerLayout);
        dragged = false;
    }

    public final void resetTranslation(View view) {
        if (view != null) {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }
    }

    /**
     * The masks reuse the 2 dp white stroke view and start GONE; updateMaskViews decides which one
     * shows.
     */
    public final void initMaskViews() {
        mMainMaskView = createSelectionBorder();
        mMiniMaskView = createSelectionBorder();
        addOverlayView(mMainLayout, mMainMaskView);
        addOverlayView(mMiniLayout, mMiniMaskView);
    }

    /**
     * Each layout's background is cleared first. Outside PiP landscape mode both masks hide;
     * inside it only the selected channel's layout shows its mask.
     */
    public final void updateMaskViews() {
        if ((mMainMaskView == null) || (mMiniMaskView == null)) {
            return;
        }
        clearMainMiniBackgrounds();
        if (!isPipLandscapeMode()) {
            hideMaskViews();
            return;
        }
        if (isMainPlayer()) {
            mMainMaskView.setVisibility(VISIBLE);
            mMiniMaskView.setVisibility(GONE);
        } else {
            mMainMaskView.setVisibility(GONE);
            mMiniMaskView.setVisibility(VISIBLE);
        }
    }

    public final void hideMaskViews() {
        clearMainMiniBackgrounds();
        if (mMainMaskView != null) {
            mMainMaskView.setVisibility(GONE);
        }
        if (mMiniMaskView != null) {
            mMiniMaskView.setVisibility(GONE);
        }
    }

    public final void clearMainMiniBackgrounds() {
        if (mMainLayout != null) {
            mMainLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        if (mMiniLayout != null) {
            mMiniLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Transparent fill with a white 2 dp stroke. The view starts GONE and does not take clicks or
     * focus.
     */
    public final View createSelectionBorder() {
        View border = createBlankView();
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.TRANSPARENT);
        background.setStroke(DimenUtil.dp2px(mContext, 2f), Color.WHITE);
        border.setBackground(background);
        return border;
    }

    public final View createBlankView() {
        View view = new View(getContext());
        view.setClickable(false);
        view.setFocusable(false);
        view.setVisibility(GONE);
        return view;
    }

    public final void addOverlayView(RelativeLayout parent, View view) {
        if ((parent == null) || (view == null)) {
            return;
        }
        parent.addView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Centers the texture and fills its layout, so that it follows the layout sizes set just
     * before.
     */
    private void setTextureViewMatchParent(ZoomPanTextureView target) {
        if (target == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        target.setLayoutParams(params);
    }

    /**
     * Does nothing while frozen. In portrait live mode the stacked layout is rebuilt first, then
     * the covers and the selection borders follow.
     */
    public final void syncPortraitDualPlayerState() {
        if (mFrozen) {
            logDebugState("syncPortraitDualPlayerStateIfNeeded skipped: frozen");
            return;
        }
        if (isPortrait() && isLivePlayType()) {
            setLivePortraitLayout();
        }
        applyCoverState();
        updatePipSelectionBorders();
        onLayoutSettled();
        logDebugState("syncPortraitDualPlayerStateIfNeeded done");
    }

    @Override
    public void setDevice(@NonNull DeviceItem deviceItem) {
        // The cover refresh is posted so it runs with the new device, whose thumbnail keys depend
        // on the uuid.
        super.setDevice(deviceItem);
        post(this::refreshCoverState);
    }

    /**
     * Covers apply only when canApplyPipLayout passes. Each cover hides when its channel is ready,
     * or in live mode while its pending flag is set.
     */
    public final void applyCoverState() {
        if (!canApplyPipLayout()) {
            return;
        }
        applyCoverVisibility(mMainLayout, textureView, mMainImageView, isMainLiveReady() || (isLivePlayType() && mMainSnapshotPending));
        applyCoverVisibility(mMiniLayout, textureViewMini, mMiniImageView, isMiniRenderedOrReady() || (isLivePlayType() && mMiniLiveReady));
    }

    /**
     * Needs portrait and all four views. Live mode always passes; playback passes only when it is
     * not single-channel.
     */
    public final boolean canApplyPipLayout() {
        if (!isPortrait()) {
            return false;
        }
        if ((mMainLayout == null) || (mMiniLayout == null) || (textureView == null) || (textureViewMini == null)) {
            return false;
        }
        return isLivePlayType() || !playbackPipNone();
    }

    /**
     * The layout and texture are always made visible; only the snapshot depends on rendered, fully
     * hidden (GONE, alpha 0) or fully shown.
     */
    public final void applyCoverVisibility(View layout, View textureView, View snapshot, boolean rendered) {
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
        if (textureView != null) {
            textureView.setVisibility(View.VISIBLE);
        }
        if (snapshot != null) {
            snapshot.setVisibility(rendered ? GONE : VISIBLE);
            snapshot.setAlpha(rendered ? 0f : 1f);
        }
    }

    public final void showCoverViews(View layout, View textureView, View snapshot) {
        applyCoverVisibility(layout, textureView, snapshot, false);
    }

    /**
     * Re-evaluates both channels; each placeholder method either reveals video that is already
     * ready or puts the cover back.
     */
    public final void refreshCoverState() {
        showMainPlaceholder();
        showMiniPlaceholder();
    }

    /**
     * True once rendered, or when the live frame was reached and the main surface has updated at
     * least four times.
     */
    public final boolean isMainLiveReady() {
        return mMainRendered || (mMainLiveReady && isSurfaceTextureUpdated);
    }

    /**
     * The mini counterpart of isMainLiveReady, using isSurfaceTextureUpdated1.
     */
    public final boolean isMiniRenderedOrReady() {
        return mMiniRendered || (mMiniSnapshotReady && isSurfaceTextureUpdated1);
    }

    public final boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True only in portrait with dual playback and both layouts VISIBLE.
     */
    public final boolean isPipLayoutVisible() {
        if (isPortrait() && !playbackPipNone()) {
            if (mMainLayout != null && mMiniLayout != null
                    && mMainLayout.getVisibility() == VISIBLE && mMiniLayout.getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * These start as blank, GONE views; applySelectionBorder gives them a drawable when they are
     * shown.
     */
    public final void attachSelectionBorders() {
        mMainSelectionBorder = createBlankView();
        mMiniSelectionBorder = createBlankView();
        addOverlayView(mMainLayout, mMainSelectionBorder);
        addOverlayView(mMiniLayout, mMiniSelectionBorder);
    }

    public final void hideSelectionBorders() {
        hideSelectionBorder(mMainLayout, mMainSelectionBorder);
        hideSelectionBorder(mMiniLayout, mMiniSelectionBorder);
    }

    /**
     * When the PiP layout is not visible, both borders hide. Otherwise the selected channel gets
     * the selected drawable and the other the unselected one.
     */
    public final void updatePipSelectionBorders() {
        if (!isPipLayoutVisible()) {
            hideSelectionBorders();
            return;
        }
        boolean selectedMain = isMainPlayer();
        applySelectionBorder(mMainLayout, mMainSelectionBorder, selectedMain);
        applySelectionBorder(mMiniLayout, mMiniSelectionBorder, !selectedMain);
    }

    /**
     * Four gates in order: not already rendered, a first frame seen, the surface updated, and the
     * hold elapsed. Example: stable at t=1000 and called at t=1080 gives a 120 ms delay; the guard
     * then runs at 1200, finds 0 and reveals. Each retry appends "-guard" to the reason.
     */
    public final void showMainFrameIfReady(String reason) {
        if (mMainRendered) {
            return;
        }
        if (!mMainFirstFrameRendered) {
            TGLog.i(TAG, "[live-black-debug] showMainRenderedFrameIfReady wait first frame"
                    + ", reason=" + reason
                    + ", surfaceUpdated=" + isSurfaceTextureUpdated);
            return;
        }
        if (!isSurfaceTextureUpdated) {
            TGLog.i(TAG, "[live-black-debug] showMainRenderedFrameIfReady wait surface update, reason=" + reason);
            return;
        }
        long delay = getCoverHideDelay(true);
        if (delay > 0L) {
            TGLog.i(TAG, "[live-black-debug] showMainRenderedFrameIfReady wait hide-cover delay"
                    + ", reason=" + reason
                    + ", delayMs=" + delay);
            postDelayed(() -> showMainFrameGuard(reason), delay);
            return;
        }
        TGLog.i(TAG, "[live-black-debug] showMainRenderedFrameIfReady ready, reason=" + reason);
        showMainRenderedFrame();
    }

    public final void showMainFrameGuard(String reason) {
        showMainFrameIfReady(reason + "-guard");
    }

    /**
     * The mini counterpart of showMainFrameIfReady, reading the mini flags and the mini surface's
     * stable time.
     */
    public final void showMiniFrameIfReady(String reason) {
        if (mMiniRendered) {
            return;
        }
        if (!mMiniFirstFrameRendered) {
            TGLog.i(TAG, "[live-black-debug] showMiniRenderedFrameIfReady wait first frame"
                    + ", reason=" + reason
                    + ", surfaceUpdated=" + isSurfaceTextureUpdated1);
            return;
        }
        if (!isSurfaceTextureUpdated1) {
            TGLog.i(TAG, "[live-black-debug] showMiniRenderedFrameIfReady wait surface update, reason=" + reason);
            return;
        }
        long delay = getCoverHideDelay(false);
        if (delay > 0L) {
            TGLog.i(TAG, "[live-black-debug] showMiniRenderedFrameIfReady wait hide-cover delay"
                    + ", reason=" + reason
                    + ", delayMs=" + delay);
            postDelayed(() -> showMiniFrameGuard(reason), delay);
            return;
        }
        TGLog.i(TAG, "[live-black-debug] showMiniRenderedFrameIfReady ready, reason=" + reason);
        showMiniRenderedFrame();
    }

    public final void showMiniFrameGuard(String reason) {
        showMiniFrameIfReady(reason + "-guard");
    }

    /**
     * Three outcomes. If ready with a snapshot cover, the snapshot stays over a transparent
     * texture and rendered is reset, so the next first frame reveals it again. If ready without a
     * snapshot, the video shows. If not ready, the cover shows and the layout and texture stay
     * VISIBLE at alpha 0.
     */
    public final void showMainPlaceholder() {
        if (isMainLiveReady()) {
            if (isSnapshotCover(0) && mMainImageView != null) {
                mMainImageView.setVisibility(View.VISIBLE);
                mMainImageView.setAlpha(1f);
                if (textureView != null) {
                    textureView.setVisibility(View.VISIBLE);
                    textureView.setAlpha(0f);
                }
                mMainRendered = false;
                mMainNeedsPreview = true;
                mMainFirstFrameRendered = false;
                logDebugState("showMainPreviewPlaceholder keep live snapshot cover");
                return;
            }
            mMainNeedsPreview = false;
            mMainFirstFrameRendered = false;
            mMainRendered = true;
            if (mMainPlayerLayout != null) {
                mMainPlayerLayout.setVisibility(View.VISIBLE);
                mMainPlayerLayout.setAlpha(1f);
            }
            if (mMainImageView != null) {
                mMainImageView.setVisibility(View.GONE);
                mMainImageView.setAlpha(0f);
            }
            if (textureView != null) {
                textureView.setVisibility(View.VISIBLE);
                textureView.setAlpha(1f);
            }
            logDebugState("showMainPreviewPlaceholder skipped: already rendered");
            return;
        }
        // If a first frame has already arrived, its flag is kept, so the posted reveal check can
        // still act on it.
        if (!mMainFirstFrameRendered) {
            mMainNeedsPreview = true;
            mMainFirstFrameRendered = false;
        }
        mMainRendered = false;
        // Resetting the stable time restarts the 200 ms hold for the next reveal.
        mMainSurfaceStableAt = 0L;
        showPreviewBackgrounds();
        if (mMainPlayerLayout != null) {
            mMainPlayerLayout.setVisibility(View.VISIBLE);
            mMainPlayerLayout.setAlpha(0f);
        }
        if (mMainImageView != null) {
            mMainImageView.setVisibility(View.VISIBLE);
            mMainImageView.setAlpha(1f);
        }
        if (textureView != null) {
            textureView.setVisibility(View.VISIBLE);
            textureView.setAlpha(0f);
        }
        if (isLivePlayType() && mMainSnapshotPending) {
            prepareOverlayCover(mMainOverlay, 0);
        }
        logDebugState("showMainPreviewPlaceholder");
    }

    /**
     * Marks main as rendered and live-ready and clears its snapshot flag, then hides the overlay
     * and cover. It caches the frame 50 ms later. Once both channels are rendered, both
     * using-cover flags are cleared.
     */
    public final void showMainRenderedFrame() {
        if (mFrozen) {
            logDebugState("showMainRenderedFrame skipped: frozen");
            return;
        }
        mMainUsingCover = false;
        mMainLiveReady = true;
        mMainNeedsPreview = false;
        mMainFirstFrameRendered = false;
        mMainRendered = true;
        if (isLivePlayType()) {
            mMainSnapshotPending = false;
        }
        hideOverlayFrame(mMainOverlay);
        if (mMainPlayerLayout != null) {
            mMainPlayerLayout.setVisibility(View.VISIBLE);
            mMainPlayerLayout.setAlpha(1f);
        }
        if (textureView != null) {
            textureView.setVisibility(View.VISIBLE);
            textureView.setAlpha(1f);
        }
        hideViewSafely(mMainImageView);
        // Since mMainRendered was just set, this logs only while mini has not rendered yet.
        if (!mMainRendered || !mMiniRendered) {
            TGLog.i(TAG, "[live-black-debug] main rendered, keep mini snapshot=" + isSnapshotCover(1));
        }
        scheduleCacheSnapshot(0);
        if (foreSightView != null) {
            foreSightView.setVisibility(GONE);
        }
        updatePipSelectionBorders();
        logDebugState("showMainRenderedFrame");
        loadingHide();
        if (mMainRendered && mMiniRendered) {
            clearLiveSnapshotFlags();
        }
    }

    /**
     * Mirrors showMainPlaceholder for channel 1, with mini's flags, views and overlay.
     */
    public final void showMiniPlaceholder() {
        if (isMiniRenderedOrReady()) {
            if (isSnapshotCover(1) && mMiniImageView != null) {
                mMiniImageView.setVisibility(View.VISIBLE);
                mMiniImageView.setAlpha(1f);
                if (textureViewMini != null) {
                    textureViewMini.setVisibility(View.VISIBLE);
                    textureViewMini.setAlpha(0f);
                }
                mMiniRendered = false;
                mMiniNeedsPreview = true;
                mMiniFirstFrameRendered = false;
                logDebugState("showMiniPreviewPlaceholder keep live snapshot cover");
                return;
            }
            mMiniNeedsPreview = false;
            mMiniFirstFrameRendered = false;
            mMiniRendered = true;
            if (mMiniPlayerLayout != null) {
                mMiniPlayerLayout.setVisibility(View.VISIBLE);
                mMiniPlayerLayout.setAlpha(1f);
            }
            if (mMiniImageView != null) {
                mMiniImageView.setVisibility(View.GONE);
                mMiniImageView.setAlpha(0f);
            }
            if (textureViewMini != null) {
                textureViewMini.setVisibility(View.VISIBLE);
                textureViewMini.setAlpha(1f);
            }
            logDebugState("showMiniPreviewPlaceholder skipped: already rendered");
            return;
        }
        if (!mMiniFirstFrameRendered) {
            mMiniNeedsPreview = true;
            mMiniFirstFrameRendered = false;
        }
        mMiniRendered = false;
        mMiniSurfaceStableAt = 0L;
        showPreviewBackgrounds();
        if (mMiniPlayerLayout != null) {
            mMiniPlayerLayout.setVisibility(View.VISIBLE);
            mMiniPlayerLayout.setAlpha(0f);
        }
        if (mMiniImageView != null) {
            mMiniImageView.setVisibility(View.VISIBLE);
            mMiniImageView.setAlpha(1f);
        }
        if (textureViewMini != null) {
            textureViewMini.setVisibility(View.VISIBLE);
            textureViewMini.setAlpha(0f);
        }
        if (isLivePlayType() && mMiniLiveReady) {
            prepareOverlayCover(mMiniOverlay, 1);
        }
        logDebugState("showMiniPreviewPlaceholder");
    }

    /**
     * Mirrors showMainRenderedFrame for channel 1; in live mode it clears mMiniLiveReady instead
     * of mMainSnapshotPending.
     */
    public final void showMiniRenderedFrame() {
        if (mFrozen) {
            logDebugState("showMiniRenderedFrame skipped: frozen");
            return;
        }
        mMiniUsingCover = false;
        mMiniSnapshotReady = true;
        mMiniNeedsPreview = false;
        mMiniFirstFrameRendered = false;
        mMiniRendered = true;
        if (isLivePlayType()) {
            mMiniLiveReady = false;
        }
        hideOverlayFrame(mMiniOverlay);
        if (mMiniPlayerLayout != null) {
            mMiniPlayerLayout.setVisibility(View.VISIBLE);
            mMiniPlayerLayout.setAlpha(1f);
        }
        if (textureViewMini != null) {
            textureViewMini.setVisibility(View.VISIBLE);
            textureViewMini.setAlpha(1f);
        }
        hideViewSafely(mMiniImageView);
        if (!mMiniRendered || !mMainRendered) {
            TGLog.i(TAG, "[live-black-debug] mini rendered, keep main snapshot=" + isSnapshotCover(0));
        }
        scheduleCacheSnapshot(1);
        if (foreSightViewSub != null) {
            foreSightViewSub.setVisibility(GONE);
        }
        updatePipSelectionBorders();
        logDebugState("showMiniRenderedFrame");
        loadingHide();
        if (mMainRendered && mMiniRendered) {
            clearLiveSnapshotFlags();
        }
    }

    public final void clearLiveSnapshotFlags() {
        TGLog.i(TAG, "[live-black-debug] pip-clearLiveSnapshotCoverFlags, mainUsingCover=" + mMainUsingCover + ", miniUsingCover=" + mMiniUsingCover);
        mMainUsingCover = false;
        mMiniUsingCover = false;
    }

    /**
     * The player's decoded size wins, and the screen values are used only when the player reports
     * 0. If either value is still not positive, nothing is applied.
     */
    public final void applyVideoSizeByChannel(int channel, int screenWidth, int screenHeight) {
        int videoWidth = getVideoWidthOr(channel, screenWidth);
        int videoHeight = getVideoHeightOr(channel, screenHeight);
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        if (channel == 0) {
            if (textureView != null) {
                applyVideoSize(textureView, channel, videoWidth, videoHeight);
            }
        } else if (channel == 1 && textureViewMini != null) {
            applyVideoSize(textureViewMini, channel, videoWidth, videoHeight);
        }
    }

    /**
     * Returns the player's decoded width for the channel, or defaultValue when there is no player
     * or the width is not positive.
     */
    public final int getVideoWidthOr(int channel, int defaultValue) {
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        int videoWidth = player != null ? player.getVideoWidth(channel) : 0;
        return videoWidth > 0 ? videoWidth : defaultValue;
    }

    public final int getVideoHeightOr(int channel, int defaultValue) {
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        int videoHeight = player != null ? player.getVideoHeight(channel) : 0;
        return videoHeight > 0 ? videoHeight : defaultValue;
    }

    /**
     * Falls back from the measured width to a positive params width, and then to the screen width.
     */
    public final int getViewWidth(View view) {
        int width = view.getWidth();
        if (width > 0) {
            return width;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.width > 0) {
            return params.width;
        }
        return UIUtil.getScreenWidth(mContext);
    }

    /**
     * Unlike getViewWidth, the last fallback is 0, which makes applyVideoSizeByChannel rely on the
     * player's height or skip.
     */
    public final int getViewHeight(View view) {
        int height = view.getHeight();
        if (height > 0) {
            return height;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            return params.height;
        }
        return 0;
    }

    /**
     * Before layout, the screen height minus twice the nav height is used, never below 0. For
     * example, 2400 px with a 150 px nav height gives 2100.
     */
    public final int getAvailableHeight() {
        int height = getHeight();
        if (height > 0) {
            return height;
        }
        if (displayMetrics == null) {
            return 0;
        }
        int navHeight = getResources().getDimensionPixelSize(com.welveto.custom.R.dimen.player_view_nav_height);
        return Math.max(displayMetrics.heightPixels - navHeight * 2, 0);
    }

    @Override
    public void setLivePortraitLayout() {
        setLayoutMargin();
        int portraitPlayerHeight = (int) getResources().getDimension(com.welveto.custom.R.dimen.player_height);
        int availableHeight = getAvailableHeight();
        int dividerHeight = DimenUtil.dp2px(mContext, 1f);
        // With 1 dp or less available, no split is possible, so the layout is left as it is.
        if (availableHeight <= dividerHeight) {
            TGLog.i(TAG, "[portrait-layout] skip invalid available height, totalHeight=" + availableHeight);
            return;
        }

        // Example: available 1800 with a 3 px divider gives split 1797 and half 898, and the panel
        // is min(360, 898) = 360. With a 700 px player height, 1800 is at least 840, so main is
        // 898 and mini is max(899, 360) = 899.
        int minPanelHeight = DimenUtil.dp2px(mContext, MINI_WIDTH_DP);
        int splitHeight = availableHeight - dividerHeight;
        int halfHeight = splitHeight / 2;
        int panelHeight = Math.min(minPanelHeight, halfHeight);
        if (panelHeight < minPanelHeight) {
            TGLog.i(TAG, "[portrait-layout] use compact dual layout"
                    + ", totalHeight=" + availableHeight
                    + ", panelHeight=" + panelHeight);
        }

        int mainHeight = Math.max(halfHeight, panelHeight);
        int miniHeight;
        // Compact case, for example available 800 with player height 700. Split is 797 and half
        // 398; main becomes min(max(360, 630), max(437, 360)) = 437, and mini is max(360, 360) =
        // 360, so 437 + 360 + 3 = 800.
        if (availableHeight < (float) portraitPlayerHeight * 1.2f) {
            mainHeight = Math.min(Math.max(panelHeight, portraitPlayerHeight * PORTRAIT_RATIO_NUMERATOR / 10), Math.max(splitHeight - panelHeight, panelHeight));
            miniHeight = Math.max(availableHeight - mainHeight - dividerHeight, panelHeight);
        } else {
            miniHeight = Math.max(availableHeight - mainHeight - dividerHeight, panelHeight);
        }

        ConstraintLayout.LayoutParams mainLp = getMainLayoutParams();
        mainLp.width = displayMetrics.widthPixels;
        mainLp.height = mainHeight;
        mainLp.verticalWeight = 0f;
        mMainLayout.setLayoutParams(mainLp);

        ConstraintLayout.LayoutParams miniLp = getMiniLayoutParams();
        miniLp.width = displayMetrics.widthPixels;
        miniLp.height = miniHeight;
        miniLp.verticalWeight = 0f;
        mMiniLayout.setLayoutParams(miniLp);

        // getVideoSize falls back to 16x9. For example, a 1920x1080 stream in a 1080x898 panel
        // fits to 1080x608.
        int[] mainVideoSize = getVideoSize(0);
        int mainVideoWidth = mainVideoSize[0];
        int mainVideoHeight = mainVideoSize[1];
        int[] mainTextureSize = fitVideoSize(mainLp.width, mainLp.height, mainVideoWidth, mainVideoHeight);
        applyMainPlayerTextureView(getMainTextureLayoutParams(mainTextureSize[0], mainTextureSize[1]));

        int[] miniVideoSize = getVideoSize(1);
        int miniVideoWidth = miniVideoSize[0];
        int miniVideoHeight = miniVideoSize[1];
        int[] miniTextureSize = fitVideoSize(miniLp.width, miniLp.height, miniVideoWidth, miniVideoHeight);
        applyMiniPlayerTextureView(getMiniTextureLayoutParams(miniTextureSize[0], miniTextureSize[1]));

        if (mMainZoomView != null) {
            mMainZoomView.setLayoutParams(getMainZoomViewParams(mainLp.height));
        }
        if (mMiniZoomView != null) {
            mMiniZoomView.setLayoutParams(getMiniZoomViewParams(miniLp.height));
        }

        mMainLayout.setPadding(0, 0, 0, 0);
        mMiniLayout.setPadding(0, 0, 0, 0);
        mMainLayout.setBackgroundColor(Color.TRANSPARENT);
        mMiniLayout.setBackgroundColor(Color.TRANSPARENT);
        mMainLayout.setVisibility(VISIBLE);
        mMiniLayout.setVisibility(VISIBLE);

        // The textures' translations and drag are reset, and zoom is capped at 1 in live mode for
        // a channel whose foresight flag is set. The foresight views are brought in front of the
        // video.
        if (textureView != null) {
            textureView.setTranslationX(0f);
            textureView.setTranslationY(0f);
            textureView.setDrag(false);
            textureView.setZoomRange(1f, isLivePlayType() && isForeSightEnable ? 1.f : 4f);
            if (isForeSightEnable && isPlayLive && foreSightView != null) {
                foreSightView.bringToFront();
            }
        }
        if (textureViewMini != null) {
            textureViewMini.setTranslationX(0f);
            textureViewMini.setTranslationY(0f);
            textureViewMini.setDrag(false);
            textureViewMini.setZoomRange(1f, isLivePlayType() && isForeSightSubEnable ? 1.f : 4f);
            if (isForeSightSubEnable && isPlayLive && foreSightViewSub != null) {
                foreSightViewSub.bringToFront();
            }
        }

        // The measured panel sizes are only fallbacks; the player's own video size is applied when
        // it is known.
        applyVideoSizeByChannel(0, getViewWidth(mMainLayout), getViewHeight(mMainLayout));
        applyVideoSizeByChannel(1, getViewWidth(mMiniLayout), getViewHeight(mMiniLayout));
        logDebugState("setLivePortraitLayout");
    }

    /**
     * Only in landscape live mode; the icons follow mSelectedPlayer.
     */
    public final void updateMarkIcons() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE || !isLivePlayType()) {
            return;
        }
        updateAllMarkIconsBySelectedPlayer(mSelectedPlayer);
    }

    /**
     * Selecting the channel already selected does nothing, and during recording the switch is
     * refused with a toast. Outside live mode the new channel is pushed to the player; in live
     * mode listeners, PTZ touch, zoom and marks are updated and sync restarts with -1.
     */
    public final void selectPlayer(int playerIndex) {
        int channel = toChannelIndex(playerIndex);
        if (currentPlayer == channel) {
            return;
        }
        if (isRecording) {
            MsgCenterToast.show(getContext(), com.welveto.custom.R.string.camera_player_screencap);
            return;
        }
        isUpdateViewSizeEnable = true;
        currentPlayer = channel;
        mSelectedPlayer = channel;
        if (mDeviceFeature != null) {
            mDeviceFeature.currentPlayer = channel;
        }
        syncChannelToDevice(channel);
        updateMaskViews();
        if (isLivePlayType()) {
            if (onCameraPlayerListener != null) {
                onCameraPlayerListener.onChanged(currentPlayer);
            }
            updateMaskViews();
            updateListener();
            switchZoom(currentPlayer);
            updateMarkIcons();
            mediaPlayerSyncStart(-1);
        }
    }

    /**
     * Only outside live mode is the player told which channel is current.
     */
    public final void syncChannelToDevice(int channel) {
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        if (player != null && !isLivePlayType()) {
            player.setCurrentChannel(channel);
        }
    }

    /**
     * Clears the layout's padding and background and hides the border, so no selection stays
     * visible.
     */
    public final void hideSelectionBorder(RelativeLayout layout, View border) {
        if (layout == null) {
            return;
        }
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(Color.TRANSPARENT);
        if (border != null) {
            border.setVisibility(GONE);
        }
    }

    /**
     * The border is brought to the front so it is drawn above the video and the cover.
     */
    public final void applySelectionBorder(RelativeLayout layout, View border, boolean selected) {
        if (layout == null) {
            return;
        }
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(Color.TRANSPARENT);
        if (border == null) {
            return;
        }
        border.setBackgroundResource(selected ? R.drawable.player_view_pip_vertical_selected : R.drawable.player_view_pip_vertical_unselected_sdk);
        border.setVisibility(View.VISIBLE);
        border.bringToFront();
    }

    public final void onLayoutSettled() {
    }

    public final void logDebugState(String reason) {
    }

    /**
     * Builds a one-line summary of visibility, alpha, size, params size and position for debug
     * logging.
     */
    public final String describeView(@Nullable View view) {
        if (view == null) {
            return "null";
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return view.getClass().getSimpleName() + "{visibility=" + visibilityName(view.getVisibility())
                + ", alpha=" + view.getAlpha()
                + ", size=" + view.getWidth() + "x" + view.getHeight()
                + ", layout=" + describeLayoutParams(params)
                + ", x=" + view.getX() + ", y=" + view.getY() + "}";
    }

    public final String describeImageView(@Nullable ImageView view) {
        if (view == null) {
            return "null";
        }
        return describeView(view) + ", drawable=" + (view.getDrawable() != null);
    }

    public final String describeLayoutParams(@Nullable ViewGroup.LayoutParams params) {
        if (params == null) {
            return "null";
        }
        return params.width + "x" + params.height;
    }

    /**
     * Values other than the three standard ones are returned as their number.
     */
    public final String visibilityName(int visibility) {
        if (visibility == View.VISIBLE) {
            return "VISIBLE";
        }
        if (visibility == View.INVISIBLE) {
            return "INVISIBLE";
        }
        if (visibility == View.GONE) {
            return "GONE";
        }
        return String.valueOf(visibility);
    }

    /**
     * Only 1 maps to channel 1; 0, 2 or any other index becomes 0.
     */
    public final int toChannelIndex(int playerIndex) {
        return playerIndex == 1 ? 1 : 0;
    }

    /**
     * Latches only when enabled, not yet frozen, in portrait and in live mode. In this class
     * nothing sets mFrozen back to false.
     */
    public final void maybeFreezeCover(String reason) {
        if (!mCoverFreezeEnabled || mFrozen) {
            return;
        }
        if (!isPortrait() || !isLivePlayType()) {
            return;
        }
        mFrozen = true;
        TGLog.i(TAG, "[cover-freeze] frozen at " + reason);
        post(() -> logPostFreeze(reason));
    }

    public final void logPostFreeze(String reason) {
        logDebugState("post-freeze " + reason);
    }

    /**
     * The main first-frame callback is bound for any player; the live-frame, mini first-frame and
     * detection-reset callbacks are bound only on the two-channel player.
     */
    public final void bindFrameCallbacks() {
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        if (player == null) {
            return;
        }
        player.setOnFirstFrameRenderedForUi(this::onMainFirstFrameRendered);
        if (player instanceof DeviceMediaPiPPlayer) {
            DeviceMediaPiPPlayer pipPlayer = (DeviceMediaPiPPlayer) player;
            pipPlayer.setOnLiveStreamDetectionResetForUi(this::onLiveStreamDetectionReset);
            pipPlayer.setOnMainLiveFrameForUi(this::onMainLiveFrame);
            pipPlayer.setOnMiniLiveFrameForUi(this::onMiniLiveFrame);
            pipPlayer.setOnMiniFirstFrameRenderedForUi(this::onMiniFirstFrameRendered);
        }
    }

    public final void onMainLiveFrame() {
        onChannelFrame(0);
    }

    public final void onMiniLiveFrame() {
        onChannelFrame(1);
    }

    public final void onLiveStreamRestart(String reason) {
        resetDualStreamDetection(reason);
    }

    public final void onChannelFrame(int channel) {
    }

    // Marks a live channel as having video; starts the timeout while the other one is still missing
    public final void markChannelStreamReady(int channel) {
        if (!isLivePlayType()) {
            return;
        }
        if (channel == 0) {
            if (mMainChannelReady) {
                return;
            }
            mMainChannelReady = true;
            mMainSnapshotPending = false;
            hideOverlayFrame(mMainOverlay);
        } else if (channel == 1) {
            if (mMiniChannelReady) {
                return;
            }
            mMiniChannelReady = true;
            mMiniLiveReady = false;
            hideOverlayFrame(mMiniOverlay);
        }
        if (mMainChannelReady && mMiniChannelReady) {
            removeCallbacks(mDetectionTimeoutTask);
            mDualDetectionStarted = false;
            TGLog.i(TAG, "[dual-stream-detection] both channels ready");
            return;
        }
        if (!mDualDetectionStarted) {
            mDualDetectionStarted = true;
            if (!mMainChannelReady) {
                detectWithOriginalCover(mMainOverlay, 0);
            }
            if (!mMiniChannelReady) {
                detectWithOriginalCover(mMiniOverlay, 1);
            }
            removeCallbacks(mDetectionTimeoutTask);
            postDelayed(mDetectionTimeoutTask, DUAL_DETECTION_TIMEOUT_MS);
            TGLog.i(TAG, "[dual-stream-detection] started from channel=" + channel + ", timeoutMs=10000");
        }
    }

    public final void postResizeMedia() {
        post(this::resizeMediaPlayer);
    }

    /**
     * The player's video size is preferred over the screen arguments. The size is applied only
     * when the view already has a laid-out width and height; otherwise the call silently does
     * nothing.
     */
    public final void applyVideoSize(ZoomPanTextureView view, int channel, int screenWidth, int screenHeight) {
        if (view == null) {
            return;
        }
        int videoWidth = getVideoWidthOr(channel, screenWidth);
        int videoHeight = getVideoHeightOr(channel, screenHeight);
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.setVideoSize(videoWidth, videoHeight);
        }
    }

    /**
     * Returns 16x9 when there is no player or the size is not known, so layout math always gets a
     * positive ratio.
     */
    public final int[] getVideoSize(int channel) {
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        int videoWidth = player != null ? player.getVideoWidth(channel) : 0;
        int videoHeight = player != null ? player.getVideoHeight(channel) : 0;
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{DEFAULT_ASPECT_WIDTH, PORTRAIT_RATIO_NUMERATOR};
        }
        return new int[]{videoWidth, videoHeight};
    }

    /**
     * Fits to the width first and then shrinks to the height if needed. Example: 1080x1920 video
     * in a 1080x437 box gives height 1920, so it is cut to 437 and the width becomes round(437 /
     * 1.778) = 246. Any non-positive input returns 0x0.
     */
    public final int[] fitVideoSize(int container, int containerHeight, int srcWidth, int srcHeight) {
        if (container <= 0 || containerHeight <= 0 || srcWidth <= 0 || srcHeight <= 0) {
            return new int[]{0, 0};
        }

        float aspectRatio = (float) srcHeight / srcWidth;
        int scaledWidth = container;
        int scaledHeight = Math.round(scaledWidth * aspectRatio);

        if (scaledHeight > containerHeight) {
            scaledHeight = containerHeight;
            scaledWidth = Math.round(scaledHeight / aspectRatio);
        }

        return new int[]{Math.max(scaledWidth, 0), Math.max(scaledHeight, 0)};
    }

    public final void resizeMediaPlayer() {
        DeviceMediaPlayer player = getDeviceMediaPlayer();
        if (player != null) {
            player.resize();
        }
    }

    /**
     * The grab runs 50 ms later on the UI thread; without a device there are no keys to store
     * under.
     */
    public final void scheduleCacheSnapshot(int channel) {
        if (mDevice == null) {
            return;
        }
        postDelayed(() -> cacheCoverSnapshot(channel), 50L);
    }

    /**
     * The same bitmap is stored under both the SDK key and the legacy key, so either lookup in
     * loadCoverThumbnail finds it.
     */
    public final void cacheCoverSnapshot(int channel) {
        Bitmap bitmap = getTextureViewBmp(channel);
        if (bitmap == null) {
            TGLog.i(TAG, "[pip-cover-sdk] cache skip player=" + channel + ", bitmap=null");
            return;
        }
        String key = getSdkCoverKey(channel);
        String legacyKey = getLegacyCoverKey(channel);
        if (key != null) {
            DevicePlayerView.screenSaveLocal(bitmap, key);
        }
        if (legacyKey != null) {
            DevicePlayerView.screenSaveLocal(bitmap, legacyKey);
        }
        TGLog.i(TAG, "[pip-cover-sdk] cache player=" + channel
                + ", sdkKey=" + key
                + ", legacyKey=" + legacyKey
                + ", size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Override
    public Bitmap getTextureViewBmp() {
        return getTextureViewBmp(currentPlayer);
    }

    @Override
    public int[] getRecordPlayers() {
        if (!isLivePlayType()) {
            return playbackPipNone() ? new int[]{currentPlayer} : new int[]{0, 1};
        }
        return super.getRecordPlayers();
    }

    /**
     * For a uuid "u", channel 0 maps to "u_CH" and channel 1 to "u_CH1"; with no device the key is
     * null.
     */
    public final String getSdkCoverKey(int channel) {
        if (mDevice == null) {
            return null;
        }
        return channel == 0 ? mDevice.uuid + "_CH" : mDevice.uuid + "_CH" + channel;
    }

    @Nullable
    public final String getLegacyCoverKey(int channel) {
        if (mDevice == null) {
            return null;
        }
        return channel == 0 ? mDevice.uuid : mDevice.uuid + "_MINI";
    }

    /**
     * The SDK key is tried first. If that entry is not fresh, the legacy key is tried for channel
     * 0, or for other channels when mini is set. If neither is fresh, the SDK-key item is returned
     * as loaded, possibly null or older than start_time, and callers check only isThumbnailValid.
     */
    public final LocalThumbnail loadCoverThumbnail(int channel, boolean mini) {
        if (mDevice == null) {
            return null;
        }
        LocalThumbnail item = loadThumbnail(getSdkCoverKey(channel));
        if (!isThumbnailFresh(item)) {
            if (channel == 0) {
                LocalThumbnail itemLegacy = loadThumbnail(mDevice.uuid);
                if (isThumbnailFresh(itemLegacy)) {
                    TGLog.i(TAG, "[pip-cover-sdk] fallback main legacy key=" + mDevice.uuid);
                    return itemLegacy;
                }
            } else if (mini) {
                LocalThumbnail itemLegacy = loadThumbnail(mDevice.uuid + "_MINI");
                if (isThumbnailFresh(itemLegacy)) {
                    TGLog.i(TAG, "[pip-cover-sdk] fallback mini legacy key=" + mDevice.uuid + "_MINI");
                    return itemLegacy;
                }
            }
        }
        return item;
    }

    /**
     * A null key returns null without touching the cache.
     */
    public final LocalThumbnail loadThumbnail(String key) {
        if (key == null) {
            return null;
        }
        return LocalThumbnailUtils.getInstance().getLocalThumbnail(key);
    }

    /**
     * Fresh means newer than the device's start_time and holding a usable bitmap; mDevice must be
     * non-null here.
     */
    public final boolean isThumbnailFresh(LocalThumbnail item) {
        return (item != null) && (item.updatedAt > mDevice.start_time) && isThumbnailValid(item);
    }

    /**
     * A thumbnail is usable only when it exists and its bitmap is present and not recycled.
     */
    public final boolean isThumbnailValid(LocalThumbnail item) {
        return (item != null) && (item.bitmap != null) && !item.bitmap.isRecycled();
    }

    public final void prepareOverlayCover(@Nullable ChannelOverlay overlay, int channel) {
    }

    /**
     * Hides only the black frame; the icon and text keep their own visibility.
     */
    public final void hideOverlayFrame(@Nullable ChannelOverlay overlay) {
        if (overlay == null) {
            return;
        }
        overlay.overlayFrame.setVisibility(GONE);
    }

    /**
     * Cancels any running animation first so it cannot restore the alpha, then hides the view
     * fully.
     */
    public final void hideViewSafely(@Nullable View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(GONE);
    }

    /**
     * The overlay and its no-signal icon and text are hidden, so the channel's existing cover
     * stays visible while detection runs.
     */
    public final void detectWithOriginalCover(@Nullable ChannelOverlay overlay, int channel) {
        if (overlay == null) {
            return;
        }
        hideOverlayFrame(overlay);
        overlay.noSignalIcon.setVisibility(View.GONE);
        overlay.noSignalText.setVisibility(View.GONE);
        TGLog.i(TAG, "[dual-stream-detection] detecting with original cover channel=" + channel);
    }

    /**
     * Returns 0 when no stable time is stamped or the 200 ms hold has passed; otherwise it returns
     * the rest of the hold. For example, 50 ms elapsed gives 150.
     */
    public final long getCoverHideDelay(boolean isMain) {
        long stableAt = isMain ? mMainSurfaceStableAt : mMiniSurfaceStableAt;
        if (stableAt <= 0L) {
            return 0L;
        }
        long elapsed = SystemClock.uptimeMillis() - stableAt;
        return elapsed >= COVER_HOLD_MS ? 0L : COVER_HOLD_MS - elapsed;
    }

    /**
     * A view can have only one parent, so the frame is removed from any other parent before it is
     * added back full-size into its container.
     */
    public final void ensureOverlayAttached(@NonNull ChannelOverlay overlay) {
        if (overlay.overlayFrame.getParent() == overlay.container) {
            return;
        }
        if (overlay.overlayFrame.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.overlayFrame.getParent()).removeView(overlay.overlayFrame);
        }
        overlay.container.addView(overlay.overlayFrame, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        TGLog.i(TAG, "[dual-stream-detection] reattach overlay");
    }

    /**
     * Builds a black, non-clickable frame, hidden at first, with a centered 44 dp icon and a grey
     * 12 sp message, all hidden. It is added last, so it is drawn above the container's existing
     * children. A null container returns null.
     */
    public final ChannelOverlay createChannelOverlay(@Nullable RelativeLayout container) {
        if (container == null) {
            return null;
        }
        FrameLayout overlayFrame = new FrameLayout(getContext());
        overlayFrame.setBackgroundColor(Color.BLACK);
        overlayFrame.setClickable(false);
        overlayFrame.setFocusable(false);
        overlayFrame.setVisibility(GONE);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);

        ImageView noSignalIcon = new ImageView(getContext());
        noSignalIcon.setImageResource(R.drawable.ic_channel_no_video_stream);
        noSignalIcon.setVisibility(GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                DimenUtil.dp2px(getContext(), 44f),
                DimenUtil.dp2px(getContext(), 44f));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(noSignalIcon, iconParams);

        TextView noSignalText = new TextView(getContext());
        noSignalText.setText(R.string.channel_video_stream_unavailable);
        noSignalText.setTextColor(Color.rgb(132, 132, 132));
        noSignalText.setTextSize(12f);
        noSignalText.setGravity(Gravity.CENTER);
        noSignalText.setVisibility(GONE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.topMargin = DimenUtil.dp2px(getContext(), 6f);
        content.addView(noSignalText, textParams);

        overlayFrame.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        container.addView(overlayFrame, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return new ChannelOverlay(container, overlayFrame, noSignalIcon, noSignalText);
    }

    /**
     * A holder for one channel's overlay views, so helpers can show or hide the frame, icon and
     * text together.
     */
    public static final class ChannelOverlay {
        public final RelativeLayout container;
        public final FrameLayout overlayFrame;
        public final ImageView noSignalIcon;
        public final TextView noSignalText;

        public ChannelOverlay(RelativeLayout container,
                              FrameLayout overlayFrame,
                              ImageView noSignalIcon,
                              TextView noSignalText) {
            this.container = container;
            this.overlayFrame = overlayFrame;
            this.noSignalIcon = noSignalIcon;
            this.noSignalText = noSignalText;
        }
    }
}
