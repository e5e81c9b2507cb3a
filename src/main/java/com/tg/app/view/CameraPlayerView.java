/*
 * Provides the shared base for a camera video player view: it owns a video decoder and an audio
 * decoder tied to one AV sync controller, sizes the player from the decoded resolution, screen
 * width and orientation, and loads a cached thumbnail or device image as the background.
 * Subclasses supply the texture view, background view and layout, and rewire listeners through
 * updateListener whenever a listener setter runs. Recording follows a fixed path: recordStart
 * opens a session and starts each slot's recorder, decoder frames flow in through the onRecordFile
 * hooks, and recordEnd finishes every slot. The recorder's completion callbacks then mark slots
 * finished, and the last one closes the session and notifies the screencap listener. Session
 * fields are read and written under recordLock, and a main-thread task reports elapsed time every
 * 500 ms while a session is active.
 */
package com.tg.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.welveto.custom.R;
import com.zaldefen.view.PtzView;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.media.render.DeviceScreenRecord;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.ResolutionHelper;
import com.tg.app.listener.OnMulBtnListener;
import com.tg.app.listener.OnPlayerForeSightListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.sdk.DevicePlayerFourVerticalView;
import com.tg.app.sdk.DevicePlayerView;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.widget.ForeSightView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.AudioDecoder;
import com.tg.data.media.AvSyncController;
import com.tg.data.media.DefaultVideoDecoder;
import com.tg.data.media.MjpegVideoDecoder;
import com.tg.data.media.OnMediaFormatChangedListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnMediaPlayerResetListener;
import com.tg.data.media.OnScreencapListener;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 视频播放的View
 */
public abstract class CameraPlayerView extends DevicePlayerView {
    public static final String TAG = "CameraPlayerView";
    public static final String VIDEO_FROM = "VIDEO_FROM";
    public static final String PREVIEW_FROM = "PREVIEW_FROM";
    public static final int PLAYER_ID_MAIN = 0;  // 主视频
    /**
     * Player ids 0 to 3 also index the four-slot recording arrays below; the slot accessors ignore
     * any id outside that range instead of throwing.
     */
    public static final int PLAYER_ID_MINI = 1;
    public static final int PLAYER_ID_THREE = 2;
    public static final int PLAYER_ID_FOUR = 3;
    public boolean mediaSyncCreated = false;
    //View & Data
    protected Context mContext;
    protected ResolutionHelper resolutionHelper;
    protected ZoomPanTextureView textureView;
    protected ForeSightView foreSightView;
    protected View bgView;
    protected RelativeLayout baseLayout;
    protected DeviceItem mDevice;
    protected DeviceFeature mDeviceFeature;
    protected int nCodecId = 0;
    /**
     * Counts texture updates since the last reset; isSurfaceTextureUpdated turns true only on the
     * third update, which is the first time the count is already above 1.
     */
    protected int surfaceTextureUpdatedCount = 0;
    protected boolean isSurfaceTextureUpdated;
    protected boolean isMjpegVideo = false;
    int currentPlayType;
    protected boolean isUpdateViewSizeEnable;
    protected boolean isForeSightEnable;
    protected boolean isRecording;
    /**
     * Cached so that a decoder created later in initMediaSync is given the same playback rate.
     */
    protected int speed = 1;
    /**
     * Starts as the screen width; updateCameraViewSize can shrink it for vertical devices so the
     * video fits the available height.
     */
    protected int mWidth = 0;

    /**
     * These are static and mutable, so assigning either one changes it for every player view
     * instance; the values are about 1.778 and 1.455.
     */
    public static float normalAspectRatio = 16f / 9f;
    public static float minorAspectRatio = 8f / 5.5f;
    /**
     * Height budget for the player; for vertical devices initScreenResolution sets it to a 16:9
     * height plus 50dp, and setCameraViewSize only ever grows it for other devices.
     */
    protected int mHeight = 0;
    protected int mCurPlayerHeight = 0;
    protected VideoDecoder mediaSync;
    protected AudioDecoder audioDecoder;
    /**
     * One controller is shared by the audio and video decoders so both follow the same clock.
     */
    protected AvSyncController avSyncController = new AvSyncController();
    protected View.OnClickListener onClickListener;
    // 播放类型：1云端播放,2直播,3 sd卡播放
    protected int mediaType;

    /**
     * With the default of -1, isMimicTerocular(0) returns false until setMimicTerocular is called.
     */
    protected int mimicTerocular = -1;
    protected boolean isPlaybackRunning = false;

    /**
     * Copied from the device feature in setDeviceFeature; getPlayerIdByTextureView returns it for
     * any texture view other than the main one.
     */
    protected int currentPlayer;
    protected boolean isPlayLive;

    protected OnMulBtnListener onMulBtnListener;
    protected OnPlayerForeSightListener foreSightListener;
    protected PtzView.OnPtzControlTouchListener ptzControlTouchListener;
    protected OnZoomViewListener onZoomViewListener;
    protected OnMediaPlayListener onMediaPlayListener;
    protected OnScreencapListener onScreencapListener;
    protected OnMediaFormatChangedListener formatChangedListener;
    protected Consumer<Long> onPlaybackUtcTimestampUpdatedListener;
    protected Consumer<Long> internalPlaybackUtcTimestampUpdatedListener;
    protected Consumer<Long> onPlaybackTimestampUpdatedListener;
    protected OnMediaPlayerResetListener resetListener;
    protected CameraPlayerStatusListener cameraPlayerStatusListener;
    /**
     * Raised only while onPlayerReset is clearing the decoder and hiding the view.
     */
    protected boolean isPlayerRest = false;

    protected String from = PREVIEW_FROM;

    public boolean playerBackgroundEnabled = true;

    /**
     * Per-slot recording state, created lazily by ensureDeviceScreenRecord.
     */
    public static class RecordState {

        public DeviceScreenRecord record;
        int lastCodecId = 0; // 用于多画面分别记录
        /**
         * Set when a start is requested before any frame has reported a codec; the next video
         * frame that carries a codec performs the start.
         */
        public boolean pendingStart;
    }

    protected final RecordState[] mRecordStates = new RecordState[4];
    /**
     * A slot is true only after its recorder's start() returned true; deferred or failed starts
     * stay false.
     */
    protected final boolean[] mRecordingPlayers = new boolean[mRecordStates.length];
    /**
     * Session fields below are guarded by recordLock; listener calls are made after leaving the
     * lock.
     */
    public boolean recordSessionActive;
    public long recordSessionId;
    /**
     * Base time from elapsedRealtime, so progress is unaffected by wall-clock changes.
     */
    public long recordStartTime;
    public final Object recordLock = new Object();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * targetPlayers marks the slots the current session waits on, and finishedPlayers marks those
     * already done; recordTargetCount and finishedPlayerCount count distinct true entries in each.
     */
    public final boolean[] targetPlayers = new boolean[mRecordStates.length];
    public final boolean[] finishedPlayers = new boolean[mRecordStates.length];
    public int recordTargetCount;
    public int finishedPlayerCount;
    /**
     * The session can close only after recordEnd has set this, even if every target slot has
     * already reported completion.
     */
    public boolean recordEndRequested;
    /**
     * Starts true for each session and is ANDed with each slot's entireRecord flag, so a single
     * partial slot makes the whole session report incomplete.
     */
    public boolean recordAllCompleted;

    /**
     * Every constructor runs init right after the superclass constructor, so both decoders and the
     * main record slot exist once construction returns.
     */
    public CameraPlayerView(Context context) {
        super(context);
        init(context);
    }

    public CameraPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public CameraPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 全局初始化
     */
    public void init(Context context) {
        mContext = context;
        mediaSync = new DefaultVideoDecoder();
        audioDecoder = new AudioDecoder();
        audioDecoder.setAvSyncController(avSyncController);
        mediaSync.setAvSyncController(avSyncController);
        bindPlaybackUtcCallbacks(mediaSync);
        initScreenResolution();
        // Only slot 0 gets a recorder up front; other slots are created when a recording first
        // targets them.
        ensureDeviceScreenRecord(PLAYER_ID_MAIN);

        // Frames the decoders hand to onRecordFile feed recording: video frames always go to slot
        // 0, and audio goes to every started slot.
        mediaSync.onRecordFile = this::onRecordVideoFrame;
        audioDecoder.onRecordFile = this::appendAudioToRecords;
    }

    public VideoDecoder getMediaSync() {
        return mediaSync;
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Idempotent: an out-of-range id or a slot that already has a recorder is left alone. The
     * observer captures playerId, so each recorder's callbacks are tied to its own slot.
     */
    public void ensureDeviceScreenRecord(int playerId) {
        if (playerId < 0 || playerId >= mRecordStates.length) {
            return;
        }
        if (mRecordStates[playerId] == null) {
            mRecordStates[playerId] = new RecordState();
        }
        RecordState st = mRecordStates[playerId];
        if (st.record != null) {
            return;
        }
        st.record = new DeviceScreenRecord(mContext);
        TGLog.i(TAG, "[DeviceScreenRecord]init playerId=" + playerId);
        st.record.setRecordStatusObserver(new DeviceScreenRecord.RecordStatusObserver() {
            @Override
            public void onStart() {
                TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onStart]");
                // Forwards to a hook that does nothing in this class.
                onRecordSessionPlayerStarted(playerId);
            }

            @Override
            public void onDurationUpdate(long progress) {
                TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onDurationUpdate]" + progress);
            }

            @Override
            public void onComplete(boolean entireRecord, @NonNull String path) {
                TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onComplete]");
                // Completion marks the slot finished in the active session and may close the
                // session.
                onRecordSessionPlayerCompleted(playerId, entireRecord);
            }
        });
    }


    /**
     * 返回当前应参与录制的 player 集合
     */
    public int[] getRecordPlayers() {
        // The base class records only the main player; a subclass that shows more panes can return
        // more ids, each in the range 0 to 3.
        return new int[]{PLAYER_ID_MAIN};
    }

    public RecordState getRecordState(int playerId) {
        if (playerId < 0 || playerId >= mRecordStates.length) {
            return null;
        }
        return mRecordStates[playerId];
    }

    public DeviceScreenRecord getDeviceScreenRecord(int playerId) {
        RecordState st = getRecordState(playerId);
        return st != null ? st.record : null;
    }

    public boolean isRecordingPlayer(int playerId) {
        if (playerId < 0 || playerId >= mRecordingPlayers.length) {
            return false;
        }
        return mRecordingPlayers[playerId];
    }

    public void setRecordingPlayer(int playerId, boolean recording) {
        if (playerId < 0 || playerId >= mRecordingPlayers.length) {
            return;
        }
        mRecordingPlayers[playerId] = recording;
    }

    /**
     * True if any slot is flagged recording; used to recompute isRecording after starts and stops.
     */
    public boolean hasActiveRecording() {
        for (boolean r : mRecordingPlayers) {
            if (r) return true;
        }
        return false;
    }

    public DeviceScreenRecord getActiveDeviceScreenRecord() {
        return null;
    }


    public void changePlayType(int type) {
        this.currentPlayType = type;
    }


    /**
     * 开启监听声音
     */
    public void setMuteOff() {
        audioDecoder.setMuteOn(false);
        audioDecoder.start();
    }

    /**
     * 播放速度
     */
    public void setSpeed(int speed) {
        // A speed of 2 mutes the audio decoder whatever the user chose; returning to 1 restores
        // the mute state from getMuteOn.
        this.speed = speed;
        mediaSync.setSpeed(speed);
        if (speed != 1) { //倍速不为1时，播放禁音
            audioDecoder.setMuteOn(true);
        } else {
            audioDecoder.setMuteOn(getMuteOn());
        }
        audioDecoder.setPlaySpeed(speed);
    }

    /**
     * With a 1080px-wide screen, a vertical device gets a height of 1080*9/16 = 607 plus 50dp;
     * other devices keep their previous height.
     */
    public void initScreenResolution() {
        mWidth = AppUtil.getScreenWidth(mContext);
        if (DeviceItemHelper.isVerticalDevice(mDevice)) {
            mHeight = mWidth * 9 / 16 + DimenUtil.dp2px(mContext, 50);
        }
    }

    /**
     * 根据视频分辨率计算播放器尺寸，无法计算时返回0
     */
    public int updateCameraViewSize() {
        // Prefers the decoder's aligned size and falls back to the base view's reported size only
        // when there is no decoder.
        int w = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
        int h = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);


        DeviceScreenRecord deviceScreenRecord = getDeviceScreenRecord(PLAYER_ID_MAIN);
        TGLog.i(TAG, "[DeviceScreenRecord] record(main) =" + deviceScreenRecord + ",width =" + w + ",h = " + h);
        // The recorder receives the size before the zero check, so it gets whatever the decoder
        // currently reports.
        if (deviceScreenRecord != null) {
            deviceScreenRecord.setWidth(w);
            deviceScreenRecord.setHeight(h);
        }
        if ((h <= 0 || w <= 0)) {
            return 0;
        }

        if (resolutionHelper != null) {
            resolutionHelper.addAndSwitchResolution(w, h);
        }
        if (isLandscape()) {
            return mWidth * w / h;
        }
        int height = mWidth * h / w;
        TGLog.i(TAG, "setLivePortraitLayout19 width = " + mWidth + ", height = " + mHeight + ", w = " + w + ", height = " + h +", h = " + height);
        if (DeviceItemHelper.isVerticalDevice(mDevice)) {
            height = mHeight - DimenUtil.dp2px(mContext, 50);
            mWidth = height * w / h;
            if (mWidth > AppUtil.getScreenWidth(mContext)) {
                mWidth = AppUtil.getScreenWidth(mContext);
                height = mWidth * h / w;
            }
            TGLog.i(TAG, "setLivePortraitLayout20 width = " + mWidth + ", height = " + mHeight + ", w = " + w + ", height = " + h +", h = " + height);
            return height;
        }
        if (height <= mHeight - DimenUtil.dp2px(mContext, 50)) {
            return height;
        }
        return 0;
    }

    /**
     * Returns false when the feature is not yet known, so a null feature counts as having PTZ.
     */
    public boolean noPTZ() {
        return mDeviceFeature != null && !mDeviceFeature.supportPTZ && !mDeviceFeature.supportPTZ2;
    }


    public boolean isLivePlayType() {
        return this.mediaType == 2;
    }

    public boolean isCloudPlayType() {
        return this.mediaType == 1;
    }

    public boolean isSdcardPlayType() {
        return this.mediaType == 3;
    }

    @Override
    public void pause() {
        // Audio is paused before video and resumed before video in resume.
        audioPause();
        if (mediaSync != null) {
            mediaSync.pause();
        }
    }

    @Override
    public void resume() {
        audioResume();
        if (mediaSync != null) {
            mediaSync.resume();
        }
    }

    public void setCurPlayerHeight(int mCurPlayerHeight) {
        this.mCurPlayerHeight = mCurPlayerHeight;
    }

    public int getCurPlayerHeight() {
        return this.mCurPlayerHeight;
    }


    public void setPlayerBackgroundEnabled(boolean enabled) {
        this.playerBackgroundEnabled = enabled;
        if (bgView != null) {
            bgView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置背景图片
     *
     */
    public void setBackground() {
        // The click handler is assigned first, so it is set even when the method returns early for
        // a finishing activity.
        setBackgroundClick();

        if (getContext() == null) {
            return;
        }
        // 避免被回收的Activity去做相关操作
        if (getContext() instanceof Activity) {
            Activity currAct = (Activity) getContext();
            if (currAct.isFinishing() || currAct.isDestroyed()) {
                return;
            }
        }
        if (mDevice != null) {
            // The error image is used when the device is offline or is_open is anything other than
            // 1.
            setBackground(!DeviceHelper.isOnline(mDevice) || mDevice.is_open != 1);
        }

    }

    public void setBackgroundClick() {
        onClickListener = this::onBackgroundClick;
    }

    public void setCameraPlayerStatusListener(CameraPlayerStatusListener cameraPlayerStatusListener) {
        this.cameraPlayerStatusListener = cameraPlayerStatusListener;
    }

    public boolean isPlayerBackgroundEnabled() {
        return playerBackgroundEnabled;
    }

    public void loadingHide() {
        if (cameraPlayerStatusListener != null) {
            cameraPlayerStatusListener.uploadLoading(false);
        }
    }

    public void resetPlayerLocation() {

    }

    /**
     * Ordinary devices keep the largest height seen: with mHeight 600, a call with 500 leaves it
     * at 600. Vertical and spliced single-stream devices take the new value, so their height can
     * shrink.
     */
    public void setCameraViewSize(int height) {
        if (!DeviceItemHelper.isVerticalDevice(mDevice) && !DeviceItemHelper.isSplicedSingleStream(mDevice)) {
            mHeight = Math.max(mHeight, height);
        } else {
            mHeight = height;
        }
        TGLog.d(TAG, "setLivePortraitLayout8 setCameraViewSize width = " + mWidth + ", height = " + mHeight + ", w = " + AppUtil.getScreenWidth(mContext) + ", h = " + AppUtil.getScreenHeight(mContext));
    }

    public void setUpdateViewSizeEnable(boolean enable) {
        this.isUpdateViewSizeEnable = enable;
    }

    /**
     * 设置画布的宽度和高度
     */
    public void setVideoSize(ZoomPanTextureView textureView, int videoWidth, int videoHeight) {
        int mainVideoHeight = videoHeight;
        int mainVideoWidth = videoWidth;
        TGLog.d(TAG, "setLivePortraitLayout " + mainVideoWidth + " height: " + mainVideoHeight + "，orientation = " + getResources().getConfiguration().orientation);
        // The recorder for the slot that owns this texture view gets the raw size passed in, not
        // the fitted layout size.
        DeviceScreenRecord deviceScreenId = getDeviceScreenRecord(getPlayerIdByTextureView(textureView));
        if (deviceScreenId != null) {
            deviceScreenId.setWidth(videoWidth);
            deviceScreenId.setHeight(videoHeight);
        }

        int w = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
        int h = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
        TGLog.d(TAG, "setVideoSize width = " + mWidth + ", height = " + mHeight + ", videoWidth = " + w + ", videoHeight = " + h);
        TGLog.d(TAG, "setVideoSize getAspectRatio = " + getAspectRatio() + ",isPortrait =" + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainVideoHeight = getVideoSizeHeight(videoHeight);
            int playerWidth = mainVideoWidth;
            if (h > w) {
                mainVideoWidth = w * mainVideoHeight / h;
                playerWidth = mainVideoWidth;
            }
            TGLog.d(TAG, "setLivePortraitLayout2 " + playerWidth + " mainVideoHeight: " + mainVideoHeight);
        } else {
            int playerWidth = (int) (mainVideoHeight * getAspectRatio());
            if (mainVideoWidth < playerWidth) {
                mainVideoHeight = (int) (mainVideoWidth * 1f / getAspectRatio());
            } else {
                mainVideoWidth = playerWidth;
            }
        }
        TGLog.d(TAG, "setLivePortraitLayout2 " + mainVideoWidth + " mainVideoHeight: " + mainVideoHeight);
        updatePlayerViewSize(textureView, mainVideoWidth, mainVideoHeight);
    }


    /**
     * Vertical devices on a 1080px screen get 1080*16/9 = 1920 plus 50dp; other devices get the
     * player_height dimension resource.
     */
    public int getVideoSizeHeight(int height) {
        return ((DeviceItemHelper.isVerticalDevice(mDevice)) ? (AppUtil.getScreenWidth(mContext) * 16 / 9 + DimenUtil.dp2px(mContext, 50)) : (int) getResources().getDimension(R.dimen.player_height));
    }

    /**
     * 是否横屏
     */
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * 获取当前正在播放的view的id
     *
     * @param textureView textureView
     * @return int
     */
    public int getPlayerIdByTextureView(ZoomPanTextureView textureView) {
        if (textureView == this.textureView) {
            return PLAYER_ID_MAIN;
        }
        return currentPlayer;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Requires mDevice to be non-null, because the thumbnail lookup reads its uuid. A fresh local
     * thumbnail wins over the device's image path.
     */
    public void setBackground(boolean errorImg) {
        LocalThumbnail thumbnail = getLiveThumbnail();
        if (thumbnail != null) {
            setBackground(bgView, thumbnail.bitmap, null, errorImg);
        } else {
            // When the background is disabled, a vertical device with no custom cover is left
            // blank instead of showing a default image.
            if (!isPlayerBackgroundEnabled()
                    && DeviceItemHelper.isVerticalDevice(mDevice)
                    && isDefaultCoverPath(mDevice.image_path)) {
                if (bgView != null) {
                    bgView.setBackground(null);
                }
                TGLog.i(TAG, "[cover-load] skip default vertical background, imagePath=" + mDevice.image_path);
                return;
            }
            setBackground(bgView, null, mDevice.image_path, errorImg);
        }
    }

    public boolean isMimicTerocular(int isMimicTerocular) {
        return mimicTerocular == isMimicTerocular;
    }

    public void setLiveViewShow(boolean isPlayLive) {
        this.isPlayLive = isPlayLive;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public boolean isMinPlayer() {
        return currentPlayer == PLAYER_ID_MINI;
    }

    public boolean isMainPlayer() {
        return currentPlayer == PLAYER_ID_MAIN;
    }

    public void playbackResetMin() {

    }

    public void setMimicTerocular(int mimicTerocular) {
        this.mimicTerocular = mimicTerocular;
    }

    public void playerHide() {
        mediaSyncClear();
        playerViewHide();
    }

    /**
     * Detaching and re-adding with the saved layout params leaves the texture view GONE and moves
     * it to the end of baseLayout's children. textureView and baseLayout must already be set.
     */
    public void playerViewHide() {
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        baseLayout.removeView(textureView);
        textureView.setVisibility(View.GONE);
        baseLayout.addView(textureView, lp);
    }

    public void mediaSyncClear() {
        mediaSync.clear();
        audioDecoder.clear();
    }

    public int getVideoBufferSize() {
        return mediaSync.getVideoBufferSize();
    }

    public void switchPlayer(int playerId) {

    }

    /**
     * Audio starts only when the view is not muted; video always starts.
     */
    public void mediaSyncStart() {
        mediaSync.start();
        audioDecoderStart();
    }

    public void mediaSyncStop() {
        mediaSync.stop();
        audioDecoder.stop();
    }

    public void audioSyncClear() {
        audioDecoder.clear();
    }

    public void audioDecoderStart() {
        if (!getMuteOn()) {
            TGLog.i(TAG, "[audioDecoderStart] start");
            audioDecoder.start();
        }
    }

    public void anchorViewShow() {

    }

    public void anchorViewHide() {

    }

    public void prinfInfo() {
        int w = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
        int h = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
        TGLog.d(TAG, "prinfInfo width = " + w + ", height = " + h);
    }

    public void audioReset() {
        if (audioDecoder != null) {
            audioDecoder.initAudioTrack();
        }
    }

    public void audioResume() {
        if (audioDecoder != null) {
            audioDecoder.resume();
        }
    }

    public void audioPause() {
        if (audioDecoder != null) {
            audioDecoder.pause();
        }
    }

    /**
     * 设置音画同步的基准PTS
     *
     * @param videoSyncPts pts
     */
    public void setVideoSyncPts(long videoSyncPts) {
        audioDecoder.setVideoSyncPts(videoSyncPts);
    }

    public void receiveAudioData(@NonNull AVFrames avFrames) {
        audioDecoder.addAudio(avFrames);
    }


    public void onRecordSessionPlayerStarted(int playerId) {

    }

    /**
     * Reports that arrive when no session is active are ignored. The slot is marked under the
     * lock, and the session check happens afterwards so the listener is called outside the lock.
     */
    public void onRecordSessionPlayerCompleted(int playerId, boolean entireRecord) {
        synchronized (recordLock) {
            if (!recordSessionActive) {
                return;
            }
            markPlayerFinished(playerId, entireRecord);
        }
        tryFinishRecordSession();
    }

    public void setForeSightListener(OnPlayerForeSightListener listener) {
        foreSightListener = listener;
    }

    public void setForeSightEnable(boolean isEnable) {
        isForeSightEnable = isEnable;
        updateForeSight();
    }

    /**
     * Foresight is hidden during playback or when disabled. When enabled, zoom is locked to 1x, so
     * pinch zoom cannot fight the foresight drag.
     */
    public void updateForeSight() {
        if (foreSightView != null) {
            foreSightView.setVisibility(isPlaybackRunning || !isForeSightEnable ? View.GONE : View.VISIBLE);
        }
        if (isForeSightEnable && foreSightView != null) {
            textureView.setZoomRange(1.f, 1.f);
            foreSightView.setListener(this::notifyForeSightChanged);
        }
    }

    private void notifyForeSightChanged(float xP, float yP) {
        if (foreSightListener != null) {
            // The channel index reported is always 0.
            foreSightListener.onForeSightChanged(0, xP, yP);
        }
    }

    public void setPlaybackRunning(boolean playbackRunning) {
        this.isPlaybackRunning = playbackRunning;
    }

    /**
     * 配置音频回路处于通讯模式还是普通模式
     *
     * @param bEnable true通讯模式，否则普通模式
     */
    public void setCommunicationMode(boolean bEnable) {
        if (null != audioDecoder) {
            audioDecoder.setAudioPlayInCommunicationMode(bEnable);
            TGLog.i(TAG, "[createDefaultAudio] setCommunicationMode  enable = " + bEnable);
        } else {
            TGLog.i(TAG, "[createDefaultAudio] audioDecoder is null");
        }

    }

    public boolean isVideoPause() {
        return mediaSync.isVideoPause();
    }

    /**
     * Muting takes effect at once; unmuting waits 300 ms. The delayed task reads getMuteOn when it
     * runs, so the last call made within the delay is the one applied.
     */
    @Override
    public void setMuteOn(boolean on) {
        super.setMuteOn(on);
        long dt = on ? 0 : 300;
        TGThreadPool.executeOnUiThreadDelayed(this::refreshAudioMuteState, dt);
    }

    /**
     * Unlike the boolean overload, this mutes immediately and also stops the audio decoder.
     */
    public void setMuteOn() {
        super.setMuteOn(true);
        if (null != audioDecoder) {
            audioDecoder.setMuteOn(true);
            audioDecoder.stop();
        }
    }

    /**
     * Only the background view is resized here; a zero width or height is ignored, layout runs
     * only when the size actually changes, and any exception from the view is discarded.
     */
    public void updatePlayerViewSize(ZoomPanTextureView view, int width, int height) {
        TGLog.d(TAG, "updatePlayerViewSize ZoomPanTextureView width:" + width + " height:" + height);
        if (width != 0 && height != 0)
            try {

                ViewGroup.LayoutParams lp = bgView.getLayoutParams();
                if (lp.width != width || lp.height != height) {
                    lp.width = width;
                    lp.height = height;
                    bgView.setLayoutParams(lp);
                }
            } catch (Exception ignored) {
            }
    }

    /**
     * player 相机重置
     *
     * @param fromPlayer 如果是主画面才重置
     */
    public void onPlayerReset(int fromPlayer) {
        // 多画面相机重置,只处理主画面相机重置
        if (fromPlayer == PLAYER_ID_MAIN) {
            isPlayerRest = true;
            if (mediaSync != null) {
                mediaSync.clear();
            }
            playerViewHide();
            isPlayerRest = false;
        }

    }

    public void switchPlayerHide() {

    }

    /**
     * 画面放大
     */
    public abstract void analogZoom(float scaleFactor, boolean isBuy, int playerId, int width, String isPortraitCapture);

    /**
     * 画面放大到极限
     */
    public abstract void analogOverZoom(float scaleFactor, float velocityY, int playerId, int width);

    /**
     * hideZoomTextView
     *
     * @param playerId player id
     */
    public abstract void hideZoomTextView(int playerId);

    /**
     * setZoomTextView
     *
     * @param scaleFactor scale factor
     * @param playerId    player id
     */
    public abstract void setZoomTextView(String scaleFactor, int playerId);

    /**
     * 根据视频数据渲染
     *
     * @param avFrame avFrame
     */
    public abstract void receiveVideoData(@NonNull AVFrames avFrame);

    /**
     * 根据视频数据渲染
     *
     * @param avFrame avFrame
     */
    public abstract void receiveVideoMiniData(@NonNull AVFrames avFrame);


    public abstract void updateListener();


    public abstract void updateView();

    /**
     * 设置显示方式
     */
    public abstract void setAnchorView(View anchorView);


    /**
     * 设置显示方式
     */
    public abstract void setFloatView(View anchorView);

    public void setPipBtnVisibility(int visibility) {

    }

    public interface CameraPlayerStatusListener {
        void uploadLoading(boolean isShow);

        void changePlayerHeight();

        void onPlayerModeChange(int mode, int from);
    }

    /**
     * @param mediaFormatChangedListener format changed listener
     */
    public void setFormatChangedListener(OnMediaFormatChangedListener mediaFormatChangedListener) {
        formatChangedListener = mediaFormatChangedListener;
        updateListener();
    }


    public void setOnMediaPlayListener(OnMediaPlayListener onMediaPlayListener) {
        this.onMediaPlayListener = onMediaPlayListener;
        updateListener();
    }

    public void setOnScreencapListener(OnScreencapListener onScreencapListener) {
        this.onScreencapListener = onScreencapListener;
        updateListener();

    }

    public void setOnZoomViewListener(OnZoomViewListener onZoomViewListener) {
        this.onZoomViewListener = onZoomViewListener;
        updateListener();
    }


    /**
     * 回放播放进度
     */
    public void setOnPlaybackTimestampUpdatedListener(@Nullable Consumer<Long> listener) {
        this.onPlaybackTimestampUpdatedListener = listener;
    }

    public void setOnPlaybackUtcUpdatedListener(@Nullable Consumer<Long> listener){
        this.onPlaybackUtcTimestampUpdatedListener = listener;
    }

    public void setInternalOnPlaybackUtcUpdatedListener(@Nullable Consumer<Long> listener){
        this.internalPlaybackUtcTimestampUpdatedListener = listener;
    }

    public void requestPlaybackUtcAnchorRefresh() {
    }

    /**
     * Must run after every decoder replacement. The dispatchers read the listener fields at call
     * time, so listeners set later still receive timestamps.
     */
    public void bindPlaybackUtcCallbacks(@Nullable VideoDecoder decoder) {
        if (decoder == null) {
            return;
        }
        decoder.onUtcTimestampUpdate = this::dispatchPlaybackUtcTimestamp;
        decoder.onTimestampUpdate = this::dispatchPlaybackTimestamp;
    }

    public boolean hasLiveFrameRenderedForUi() {
        return true;
    }

    /**
     * 设置重置监听
     */
    public void setResetListener() {
        // Decoder resets are posted to the UI thread before onPlayerReset touches the views.
        this.resetListener = this::postPlayerReset;
        updateListener();
    }

    public void setOnMulBtnListener(OnMulBtnListener onMulBtnListener) {
        this.onMulBtnListener = onMulBtnListener;
    }

    public void setPtzControlTouchListener(PtzView.OnPtzControlTouchListener ptzControlTouchListener) {
        this.ptzControlTouchListener = ptzControlTouchListener;
        updateListener();
    }


    /**
     * 设置云台状态
     *
     * @param isSend whether send ptz command
     */
    public void setSendPTZCmd(boolean isSend) {
        this.textureView.setSendPTZCmd(isSend);
    }


    /**
     * 初始化VideoDecoder
     *
     * @param isMjpeg 是否为mjpeg视频
     */
    public void initMediaSync(boolean isMjpeg) {
        if (!this.isMjpegVideo && isMjpeg) {
            this.isMjpegVideo = isMjpeg;
            playerHide();
            if (!(this instanceof DevicePlayerFourVerticalView)) {
                mediaSync = new MjpegVideoDecoder();
                mediaSync.setAvSyncController(avSyncController);
                TGLog.d(TAG, "videoSyncThread mediaSync");
                mediaSync.setSpeed(speed);
            }
            updateListener();
            bindPlaybackUtcCallbacks(mediaSync);
        }

    }

    /**
     * 按 codec 创建解码器，只执行一次
     *
     * @param codecId codec id
     */
    public void fixMediaSyncOnce(int codecId) {
        if (!mediaSyncCreated) {
            synchronized (CameraPlayerView.class) {
                if (!mediaSyncCreated) {
                    TGLog.i(TAG, "[createMediaSyncOnce] nCodecId = %x", codecId);
                    mediaSync = VideoDecoderFactory.create(codecId, isMimicTerocular(0));
                    mediaSync.setAvSyncController(avSyncController);
                    int w = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
                    int h = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
                    TGLog.i(TAG, "setLivePortraitLayout11 [createMediaSyncOnce] w = %x，h = %x", w, h);
                    TGLog.i(TAG, "[createMediaSyncOnce] mediaSync = " + mediaSync);
                    updateListener();
                    bindPlaybackUtcCallbacks(mediaSync);
                    mediaSync.start();
                    mediaSyncCreated = true;
                }
            }
        }
    }

    /**
     * 设置 Mjpeg 解码的显示分辨率
     *
     * @param dispWidth  宽
     * @param dispHeight 高
     */
    public void setDispInfo(int dispWidth, int dispHeight) {
        if (mediaSync instanceof MjpegVideoDecoder) {
            ((MjpegVideoDecoder) mediaSync).setDispWidth(dispWidth);
            ((MjpegVideoDecoder) mediaSync).setDispHeight(dispHeight);
        }
    }

    /**
     * 设置播放类型（1云端，2直播，3 sd卡）
     *
     * @param mediaType 播放类型
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
        updateMediaType();
    }

    /**
     * Outside live mode with foresight enabled, foresight is hidden and zoom goes back to 1x to
     * 4x. Feed devices get 20dp rounded corners only when they support a round camera, and their
     * background is always hidden.
     */
    public void updateMediaType() {
        if (!isLivePlayType() && isForeSightEnable) {
            if (foreSightView != null) {
                foreSightView.setVisibility(View.GONE);
            }
            textureView.setZoomRange(1.0f, 4.0f);
        }
        if (mediaSync != null) {
            mediaSync.setPlayType(getMediaType());
        }
        if (DeviceItemHelper.isFeedDevice(mDevice)) {
            if(textureView != null) {
                textureView.setCornerRadiusEnabled(DeviceItemHelper.isSupportRoundCam(mDevice));
                textureView.setCornerRadiusDp(20f);
            }
            if(bgView != null){
                bgView.setVisibility(View.GONE);
            }
        } else {
            if(textureView != null) {
                textureView.setCornerRadiusEnabled(false);
            }
            if(bgView != null){
                bgView.setVisibility(isPlayerBackgroundEnabled() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The argument must be non-null, because its currentPlayer is read right away.
     */
    public void setDeviceFeature(DeviceFeature from) {
        this.mDeviceFeature = from;
        currentPlayer = mDeviceFeature.currentPlayer;
    }

    /**
     * Setting the device reloads the background first; textureView must exist for feed devices,
     * which then get the rounded-corner look.
     */
    public void setDevice(DeviceItem from) {
        this.mDevice = from;
        setBackground();
        if (mDevice != null && DeviceItemHelper.isFeedDevice(mDevice)) {
            textureView.setCornerRadiusEnabled(DeviceItemHelper.isSupportRoundCam(mDevice));
            textureView.setCornerRadiusDp(20f);
            if(bgView != null){
                bgView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: recordStart before any frame leaves slot 0 pending with codec 0. The first frame
     * with codec X caches X, passes it to the recorder, starts recording and is appended in the
     * same call, so no frame is lost. Frames with codec 0 keep the last known codec.
     */
    public void handleVideoFrameForRecord(int fromPlayer, @NonNull AVFrames avFrame) {
        RecordState st = getRecordState(fromPlayer);
        if (st == null || st.record == null) {
            return;
        }
        int codec = avFrame.getMediaCodec();
        if (codec != 0) {
            st.lastCodecId = codec;
            try {
                st.record.setCodecId(codec);
            } catch (Throwable t) {
                TGLog.w(TAG, "[DeviceScreenRecord]setCodecId failed: " + t.getMessage());
            }
        }

        // 如果上一次 start 因 codec 未知被延迟，这里收到带 codec 的首帧后再补 start
        if (st.pendingStart && !st.record.isStarted() && st.lastCodecId != 0) {
            TGLog.i(TAG, "[DeviceScreenRecord]pending start -> start() on video frame, fromPlayer=" + fromPlayer + ", codec=" + st.lastCodecId);
            try {
                boolean ok = st.record.start();
                setRecordingPlayer(fromPlayer, ok);
                isRecording = ok;
            } catch (Throwable t) {
                TGLog.w(TAG, "[DeviceScreenRecord]start failed (pending): " + t.getMessage());
                setRecordingPlayer(fromPlayer, false);
                isRecording = false;
            }
            // The pending flag clears even when start fails, so a failed deferred start is not
            // retried on later frames.
            st.pendingStart = false;
            updateRecordingFlag();
        }

        if (st.record.isStarted()) {
            try {
                st.record.appendVideo(avFrame);
            } catch (Throwable t) {
                TGLog.w(TAG, "[DeviceScreenRecord]appendVideo failed: " + t.getMessage());
            }
        }
    }

    public VideoDecoder getVideoDecoderForPlayer(int playerId) {
        if (playerId == PLAYER_ID_MAIN) {
            return mediaSync;
        }
        return null;
    }

    /**
     * 根据解码器的视频尺寸设置录像分辨率。
     */
    public void syncVideoSizeToRecord(int playerId, DeviceScreenRecord record) {
        VideoDecoder videoDecoder = getVideoDecoderForPlayer(playerId);
        if (videoDecoder == null || record == null) {
            return;
        }
        int w = videoDecoder.getAlignWidth();
        int h = videoDecoder.getAlignHeight();
        if (w > 0 && h > 0) {
            record.setWidth(w);
            record.setHeight(h);
            TGLog.i(TAG, "[DeviceScreenRecord]syncVideoSize playerId=" + playerId + ", w=" + w + ", h=" + h);
        }
    }

    /**
     * Ids are range-checked and deduplicated, so {0, 0, 5} targets only slot 0 with a count of 1.
     * The progress task is removed before it is posted, which keeps a single 500 ms tick chain
     * even if a session restarts.
     */
    public void startRecordSession(int[] targetPlayerIds) {
        OnScreencapListener listener;
        synchronized (recordLock) {
            recordSessionId++;
            recordSessionActive = true;
            recordEndRequested = false;
            recordStartTime = SystemClock.elapsedRealtime();
            Arrays.fill(targetPlayers, false);
            Arrays.fill(finishedPlayers, false);
            recordTargetCount = 0;
            finishedPlayerCount = 0;
            recordAllCompleted = true;

            if (targetPlayerIds != null) {
                for (int id : targetPlayerIds) {
                    if (id < 0 || id >= targetPlayers.length) {
                        continue;
                    }
                    if (!targetPlayers[id]) {
                        targetPlayers[id] = true;
                        recordTargetCount++;
                    }
                }
            }

            listener = onScreencapListener;
        }
        if (listener != null) {
            listener.recordStart(true);
            listener.recordingUpdate(0);
        }
        mainHandler.removeCallbacks(recordingUpdateTask);
        mainHandler.post(recordingUpdateTask);
    }

    /**
     * 返回值：录制是否已成功开始
     */
    public boolean startRecordingForPlayer(int playerId) {
        ensureDeviceScreenRecord(playerId);
        RecordState st = getRecordState(playerId);
        if (st == null || st.record == null) {
            setRecordingPlayer(playerId, false);
            return false;
        }
        syncVideoSizeToRecord(playerId, st.record);

        // 若已有缓存的 codecId，提前设置
        if (st.lastCodecId != 0) {
            try {
                st.record.setCodecId(st.lastCodecId);
            } catch (Throwable t) {
                TGLog.w(TAG, "[DeviceScreenRecord]setCodecId failed (player=" + playerId + "): " + t.getMessage());
            }
        }

        // codec 未知时延迟到收到视频帧后再 start
        if (st.lastCodecId == 0) {
            st.pendingStart = true;
            setRecordingPlayer(playerId, false);
            TGLog.i(TAG, "[DeviceScreenRecord][recordStart]codec unknown, defer start, playerId=" + playerId);
            return false;
        }

        boolean ok;
        try {
            ok = st.record.start();
        } catch (Throwable t) {
            TGLog.w(TAG, "[DeviceScreenRecord]start failed (player=" + playerId + "): " + t.getMessage());
            ok = false;
        }
        setRecordingPlayer(playerId, ok);
        st.pendingStart = false;
        updateRecordingFlag();
        return ok;
    }

    /**
     * 只针对某个 player 结束录制。
     */
    public void finishRecordingForPlayer(int playerId, long currentTime) {
        RecordState st = getRecordState(playerId);
        if (st == null) {
            setRecordingPlayer(playerId, false);
            return;
        }

        DeviceScreenRecord rec = st.record;
        if (rec == null || !rec.isStarted()) {
            st.pendingStart = false;
            setRecordingPlayer(playerId, false);
            return;
        }

        String path = Environment.getExternalStorageDirectory().toString()
                + File.separator
                + Environment.DIRECTORY_DCIM;

        String fileName = "recorder-" + (playerId + 1) + "-" + currentTime + ".mp4";
        File file = new File(path, fileName);

        rec.finish(file.getAbsolutePath(), (ok) -> {
        });

        st.pendingStart = false;
        setRecordingPlayer(playerId, false);
    }

    public void updateRecordingFlag() {
        isRecording = hasActiveRecording();
    }

    /**
     * Every frame from the main decoder is attributed to slot 0.
     */
    public final void onRecordVideoFrame(AVFrames avFrame) {
        if (avFrame == null) {
            return;
        }
        handleVideoFrameForRecord(PLAYER_ID_MAIN, avFrame);
    }

    /**
     * Reschedules itself every 500 ms and stops once the session is inactive; 1.5 s after the
     * start it reports a progress of 1500.
     */
    public final Runnable recordingUpdateTask = new Runnable() {
        @Override
        public void run() {
            long progress;
            OnScreencapListener listener;
            synchronized (recordLock) {
                if (!recordSessionActive) {
                    return;
                }
                listener = onScreencapListener;
                long now = SystemClock.elapsedRealtime();
                progress = now - recordStartTime;
            }
            if (listener != null) {
                listener.recordingUpdate(progress);
            }
            mainHandler.postDelayed(this, 500);
        }
    };

    public void recordStart() {
        TGLog.i(TAG, "recordStart go targetPlayer="+currentPlayer);
        TGLog.i(TAG, "[DeviceScreenRecord][recordStart]recordStart");
        int[] players = getRecordPlayers();
        startRecordSession(players);

        boolean started = false;
        for (int playerId : players) {
            if (startRecordingForPlayer(playerId)) {
                started = true;
            }
        }
        // When no slot started at once, for example because the codec is unknown, isRecording is
        // recomputed, which leaves it false.
        if (!started) {
            updateRecordingFlag();
        }

        TGLog.i(TAG, "[DeviceScreenRecord][recordStart]active players=" + Arrays.toString(players));
    }

    /**
     * The end request is set first so completions arriving during the finishes can close the
     * session. Targets that never started, including still-pending ones, are marked finished with
     * entireRecord false; otherwise the count would never be reached. Example: target {0} still
     * pending gives a count of 1 of 1 and recordEnd(false).
     */
    public void recordEnd() {
        TGLog.i(TAG, "[DeviceScreenRecord][recordEnd]recordEnd");

        synchronized (recordLock) {
            recordEndRequested = true;
        }

        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < mRecordStates.length; i++) {
            finishRecordingForPlayer(i, currentTime);
        }

        synchronized (recordLock) {
            if (recordSessionActive) {
                for (int i = 0; i < targetPlayers.length; i++) {
                    if (!targetPlayers[i]) {
                        continue;
                    }
                    RecordState st = getRecordState(i);
                    if (st == null || st.record == null || !st.record.isStarted()) {
                        markPlayerFinished(i, false);
                    }
                }
            }
        }
        tryFinishRecordSession();
        Arrays.fill(mRecordingPlayers, false);
        updateRecordingFlag();
    }

    /**
     * Both callers hold recordLock. Non-target and already-finished slots are ignored, so a
     * duplicate completion cannot push the count past the target.
     */
    public final void markPlayerFinished(int playerId, boolean entireRecord) {
        if (playerId < 0 || playerId >= targetPlayers.length || !targetPlayers[playerId]) {
            return;
        }
        if (!finishedPlayers[playerId]) {
            finishedPlayers[playerId] = true;
            finishedPlayerCount++;
            recordAllCompleted = recordAllCompleted && entireRecord;
        }
    }

    /**
     * The first caller that passes both checks clears recordSessionActive under the lock, so
     * listener.recordEnd runs at most once per session.
     */
    public final void tryFinishRecordSession() {
        OnScreencapListener listener;
        boolean completed;
        synchronized (recordLock) {
            if (!recordSessionActive || !recordEndRequested) {
                return;
            }
            if (finishedPlayerCount < recordTargetCount) {
                return;
            }
            recordSessionActive = false;
            listener = onScreencapListener;
            completed = recordAllCompleted;
        }
        mainHandler.removeCallbacks(recordingUpdateTask);
        if (listener != null) {
            listener.recordEnd(completed);
        }
    }

    /**
     * The same audio frame is appended to every started slot.
     */
    public final void appendAudioToRecords(AVFrames avFrame) {
        TGLog.i(TAG, "[DeviceScreenRecord]appendAudio onRecordFile");
        for (int i = 0; i < mRecordStates.length; i++) {
            DeviceScreenRecord rec = getDeviceScreenRecord(i);
            if (rec != null && rec.isStarted()) {
                rec.appendAudio(avFrame);
            }
        }
    }

    /**
     * Returns null until the decoder knows its height and at least three texture updates have
     * arrived; the bitmap is captured at the decoded aligned resolution, not at the view size.
     */
    public Bitmap getTextureViewBmp(VideoDecoder mediaSync, TextureView textureView) {
        Bitmap bmp = null;
        if (mediaSync.getAlignHeight() > 0 && isSurfaceTextureUpdated) {
            bmp = textureView.getBitmap(mediaSync.getAlignWidth(), mediaSync.getAlignHeight());
        }
        return bmp;
    }

    @Override
    public Bitmap getTextureViewBmp() {
        // The four-pane vertical view uses the superclass capture instead of the single main
        // texture.
        if (this instanceof DevicePlayerFourVerticalView) {
            return super.getTextureViewBmp();
        }
        return getTextureViewBmp(mediaSync, textureView);
    }

    @Override
    public void screenSaveLocal(String path) {
        DevicePlayerView.screenSaveLocal(getTextureViewBmp(), path);
    }

    /**
     * The base class yields at most one bitmap, from the main texture.
     */
    public List<Bitmap> getAllChannelBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();
        Bitmap bmp = getTextureViewBmp();
        if (bmp != null) {
            bitmaps.add(bmp);
        }
        return bitmaps;
    }

    public void textureUpdated() {
        if (surfaceTextureUpdatedCount > 1) {
            isSurfaceTextureUpdated = true;
        }
        surfaceTextureUpdatedCount++;
    }

    public void textureUpdatedReset() {
        surfaceTextureUpdatedCount = 0;
        isSurfaceTextureUpdated = false;
    }

    /**
     * The key with the _CH suffix is tried before the plain uuid; each candidate must pass
     * isThumbnailValid.
     */
    private LocalThumbnail getLiveThumbnail() {
        LocalThumbnail uuidThumbnail = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid + "_CH");
        if (isThumbnailValid(uuidThumbnail)) {
            return uuidThumbnail;
        }

        LocalThumbnail deviceThumbnail = LocalThumbnailUtils.getInstance().getLocalThumbnail(mDevice.uuid);
        if (isThumbnailValid(deviceThumbnail)) {
            return deviceThumbnail;
        }
        return null;
    }

    /**
     * Null or empty paths count as default; matching is case-insensitive through Locale.US
     * lowercasing.
     */
    private boolean isDefaultCoverPath(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return true;
        }
        String path = imagePath.toLowerCase(Locale.US);
        return path.contains("/thumbnail/cover")
                || path.contains("video_play_back_default_bg")
                || path.contains("default");
    }

    /**
     * A thumbnail counts only if it was updated after the device's start_time and its bitmap has
     * not been recycled.
     */
    public boolean isThumbnailValid(LocalThumbnail thumbnail) {
        return thumbnail != null
                && thumbnail.updatedAt > mDevice.start_time
                && thumbnail.bitmap != null
                && !thumbnail.bitmap.isRecycled();
    }

    /**
     * Null timestamps and a missing listener are skipped.
     */
    public final void dispatchPlaybackTimestamp(Long timestamp) {
        if (timestamp == null || onPlaybackTimestampUpdatedListener == null) {
            return;
        }
        onPlaybackTimestampUpdatedListener.accept(timestamp);
    }

    /**
     * The internal listener always receives a timestamp before the public one.
     */
    public final void dispatchPlaybackUtcTimestamp(Long timestamp) {
        if (timestamp == null) {
            return;
        }
        if (internalPlaybackUtcTimestampUpdatedListener != null){
            internalPlaybackUtcTimestampUpdatedListener.accept(timestamp);
        }
        if (onPlaybackUtcTimestampUpdatedListener != null) {
            onPlaybackUtcTimestampUpdatedListener.accept(timestamp);
        }
    }

    public final void postPlayerReset(int fromPlayer) {
        TGThreadPool.executeOnUiThread(() -> handlePlayerReset(fromPlayer));
    }

    public final void handlePlayerReset(int fromPlayer) {
        onPlayerReset(fromPlayer);
    }

    /**
     * Single taps on the background always report false to the zoom listener.
     */
    public final void onBackgroundClick(View view) {
        if (onZoomViewListener != null) {
            onZoomViewListener.onSingleClick(false);
        }
    }

    /**
     * Brings the audio decoder's mute state back in line with the view's current getMuteOn value.
     */
    public final void refreshAudioMuteState() {
        if (audioDecoder != null) {
            audioDecoder.setMuteOn(getMuteOn());
        }
    }
}
