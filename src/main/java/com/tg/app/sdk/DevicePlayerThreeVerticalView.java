/*
 * A three-pane vertical device player view. It inflates its layout, collects the three player
 * containers and creates the device renderer. It then binds that player's three texture views into
 * the inflated TGZoomPanTextureView slots and wires the listeners. Surface callbacks carry a
 * channel index of 0, 1 or 2, which selects the main texture, the texture from getTextureViewMini
 * or the one from getTextureViewThree. The chosen texture is then resized to the measured size of
 * the layout hosting it. Recording can run on several channels at once. Each channel's RecordState
 * holds its recorder, and an observer reports start and completion back to the record session by
 * player id.
 */
package com.tg.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.alibaba.fastjson.JSON;
import com.brirolin.core.media.render.DeviceScreenRecord;
import com.tg.app.R;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.view.CameraPlayerThreeVerticalView;
import com.tg.app.view.CameraPlayerView;
import com.tg.app.view.TGZoomPanTextureView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnMediaPlayListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 设备播放器三画面垂直布局视图
 * <p>
 * 继承 CameraPlayerThreeVerticalView：
 * <p>
 * 1. 三路播放器支持：使用 DeviceMediaThreePlayer 驱动三个 TextureView
 * 2. 录制功能：支持三路独立录制
 * 3. 缩放和平移：支持三个 TextureView 的缩放和平移
 * 4. 双击全屏：支持指定画面双击全屏切换
 */
public class DevicePlayerThreeVerticalView extends CameraPlayerThreeVerticalView {

    protected static final String TAG = "DevicePlayerThreeVerticalView";

    // ==================== 构造函数 ====================

    public DevicePlayerThreeVerticalView(Context context) {
        super(context);
    }

    public DevicePlayerThreeVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DevicePlayerThreeVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 检查视频是否处于暂停状态
     *
     * @return 始终返回 false
     */
    @Override
    public boolean isVideoPause() {
        // Reports false even after pause() has run, so callers cannot use it to detect a paused
        // player.
        return false;
    }


    // ==================== 抽象方法实现 ====================

    @Override
    public int getTextureLayoutID() {
        return R.layout.layout_tgzoompantextureview_sdk;
    }

    @Override
    public void createDeviceMediaPlayer(@NonNull Activity activity, DeviceItem deviceItem) {
        // The three-channel player is stored through setDeviceMediaPlayer, and every later
        // getDeviceMediaPlayer() call in this view reads that instance.
        DeviceMediaThreePlayer mediaPlayer = new DeviceMediaThreePlayer(activity, deviceItem);
        setDeviceMediaPlayer(mediaPlayer);
    }

    // ==================== 播放器控制 ====================

    @Override
    @CallSuper
    public void pause() {
        // Pausing goes straight to pausePlayer, and resume mirrors it with resumePlayer.
        pausePlayer();
    }

    @Override
    @CallSuper
    public void resume() {
        resumePlayer();
    }

    @Override
    public void ensureDeviceScreenRecord(int playerId) {
        TGLog.i(TAG, "[DeviceScreenRecord] playerId=" + playerId);
        // Ids outside the state array are ignored without logging a reason, for example -1, or 3
        // when the array holds three slots.
        if (playerId < 0 || playerId >= mRecordStates.length) {
            return;
        }
        // The state is created lazily and then kept, so later calls for the same id reuse it and
        // only its recorder is replaced.
        if (mRecordStates[playerId] == null) {
            mRecordStates[playerId] = new CameraPlayerView.RecordState();
        }
        CameraPlayerView.RecordState s = mRecordStates[playerId];
        TGLog.i(TAG, "[DeviceScreenRecord] s=" + s);
        if (s == null) {
            return;
        }
        // Every call reassigns the recorder from screenRecord(playerId) and, when it is non-null,
        // registers another observer for that id. init calls this for channels 0 to 2, and
        // startRecordingForPlayer calls it again before each start.
        s.record = screenRecord(playerId);
        TGLog.i(TAG, "[DeviceScreenRecord] record=" + s.record);
        if (s.record != null) {
            // The anonymous observer captures playerId, so each callback is reported against the
            // channel it was registered for.
            registerRecordStatusObserver(new DeviceScreenRecord.RecordStatusObserver() {
                @Override
                public void onComplete(boolean success, @NonNull String path) {
                    TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onComplete] playerId=" + playerId
                            + ", success=" + success + ", path=" + path);
                    // Completion is forwarded with its success flag so the session can mark this
                    // player finished.
                    onRecordSessionPlayerCompleted(playerId, success);
                }

                @Override
                public void onDurationUpdate(long duration) {
                    TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onDurationUpdate]" + duration);
                }

                @Override
                public void onStart() {
                    TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onStart] playerId=" + playerId);
                    // The session is told this specific player has begun writing.
                    onRecordSessionPlayerStarted(playerId);
                }
            }, playerId);
        }
    }

    @Override
    public boolean startRecordingForPlayer(int targetPlayer) {
        // Refreshes the recorder and observer for this channel just before starting it.
        ensureDeviceScreenRecord(targetPlayer);
        RecordState s = getRecordState(targetPlayer);
        if (s != null && s.record != null) {
            try {
                // The start result decides the per-player recording flag, and pendingStart is
                // cleared on both the success and the exception path.
                boolean started = s.record.start();
                setRecordingPlayer(targetPlayer, started);
                s.pendingStart = false;
                updateRecordingFlag();
                return started;
            } catch (Throwable t) {
                TGLog.w(TAG, "[DeviceScreenRecord]start failed (player=" + targetPlayer + "): " + t.getMessage());
                setRecordingPlayer(targetPlayer, false);
                s.pendingStart = false;
                updateRecordingFlag();
                return false;
            }
        }
        // With no recorder the player is only marked not recording; pendingStart and the shared
        // flag are left for the caller, and recordStart refreshes the flag when nothing started.
        setRecordingPlayer(targetPlayer, false);
        return false;
    }

    @Override
    public void updateMediaType() {
        // Only non-live playback with ForeSight enabled continues; live play, or ForeSight
        // disabled, returns without touching any view.
        if (isLivePlayType() || !isForeSightEnable) {
            return;
        }
        if (foreSightView != null) {
            foreSightView.setVisibility(View.GONE);
        }
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        // Only the main channel's texture gets its zoom limited to between 1x and 4x; other
        // channels keep their current range.
        if (currentPlayer == 0) {
            ZoomPanTextureView textureView = mediaPlayer != null ? mediaPlayer.getTextureView() : null;
            if (textureView != null) {
                textureView.setZoomRange(1.0f, 4.0f);
            }
        }
    }

    // ==================== 视图管理 ====================

    @Override
    public void init(Context context) {
        // Order matters here: the layout must be inflated before the containers are collected, and
        // the player must exist before setListener binds its textures.
        this.mContext = context;
        initScreenResolution();
        initRes();
        View view = LayoutInflater.from(context).inflate(getLayoutID(), this);
        initView(view);
        // Containers are appended in channel order 0, 1, 2. A null slot is skipped, which shifts
        // the positions of the later containers.
        List<ViewGroup> viewGroupArray = getViewGroupArray();
        if (zoomTextureView != null) {
            viewGroupArray.add(zoomTextureView.playerContainer);
        }
        if (textureViewSecond != null) {
            viewGroupArray.add(textureViewSecond.playerContainer);
        }
        if (textureViewThree != null) {
            viewGroupArray.add(textureViewThree.playerContainer);
        }

        // The device is read from the launching intent only when none was set and the context
        // itself is an Activity.
        if (mDevice == null && context instanceof Activity) {
            Activity activity = (Activity) this.mContext;
            mDevice = activity.getIntent().getParcelableExtra("ext_device_info");
        }
        // A wrapped context is unwrapped; with no Activity behind it the current activity is used.
        Activity hostActivity = ActivityUtils.getActivityByContext(context);
        createDeviceMediaRender(hostActivity != null ? hostActivity : TGApplicationBase.getInstance().getCurrentActivity(), mDevice);

        // One record state and recorder per channel is prepared up front, so a later recordStart
        // finds them in place.
        ensureDeviceScreenRecord(0);
        ensureDeviceScreenRecord(1);
        ensureDeviceScreenRecord(2);

        // Runs last because bindTextureViews dereferences the player through requireNonNull and
        // throws if it is absent.
        setListener();
    }

    @Override
    public void recordStart() {
        {
            TGLog.i("CameraPlayerView", "recordStart go targetPlayer=" + currentPlayer);
            // 支持同时对多个画面录制
            TGLog.i(TAG, "[DeviceScreenRecord][recordStart]recordStart");

            // The session is opened with the full target list before any recorder is started.
            int[] targets = getRecordPlayers();
            startRecordSession(targets);
            boolean anyRecording = false;

            for (int target : targets) {
                boolean started = startRecordingForPlayer(target);
                // The results are ORed together: with targets {0, 2}, a failed channel 0 and a
                // started channel 2 leave anyRecording true.
                anyRecording |= started;
            }
            // Start attempts that reach a recorder already refresh the flag, so this covers
            // targets that had no recorder at all.
            if (!anyRecording) {
                updateRecordingFlag();
            }

            TGLog.i(TAG, "[DeviceScreenRecord][recordStart]active players=" + Arrays.toString(targets));
        }
    }

    @Override
    public void mediaSyncStart() {
        TGLog.i(TAG, "mediaSyncStart currentPlayer " + currentPlayer);
        // When the listener's onDoubleClick(0) returns true, sync starts with the argument -1;
        // otherwise it starts with the current player.
        if (onZoomViewListener != null && onZoomViewListener.onDoubleClick(0)) {
            TGLog.i(TAG, "onDoubleClick");
            mediaPlayerSyncStart(-1);
        } else {
            mediaPlayerSyncStart(currentPlayer);
        }
    }

    @Override
    public void mediaSyncClear() {
        mediaPlayerSyncClear();
    }

    @Override
    public void updateListener() {
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (mediaPlayer != null) {
            // The shared play listener is attached to the player as a whole.
            mediaPlayer.setMediaPlayListener(onMediaPlayListener);
        }
        ZoomPanTextureView textureView = mediaPlayer != null ? mediaPlayer.getTextureView() : null;
        if (textureView != null) {
            // The PTZ touch listener goes only on the main texture, and the mini and third
            // textures below get null. Touch-driven PTZ therefore comes only from channel 0.
            textureView.setOnPtzControlTouchListener(ptzControlTouchListener);
        }
        // The two type checks are independent, so a player that is an instance of both classes has
        // both its extra textures cleared.
        if (mediaPlayer instanceof DeviceMediaPiPPlayer) {
            DeviceMediaPiPPlayer pipPlayer = (DeviceMediaPiPPlayer) mediaPlayer;
            ZoomPanTextureView textureViewMini = pipPlayer.getTextureViewMini();
            if (textureViewMini != null) {
                textureViewMini.setOnPtzControlTouchListener(null);
            }
        }
        if (mediaPlayer instanceof DeviceMediaThreePlayer) {
            DeviceMediaThreePlayer threePlayer = (DeviceMediaThreePlayer) mediaPlayer;
            ZoomPanTextureView textureViewThree = threePlayer.getTextureViewThree();
            if (textureViewThree != null) {
                textureViewThree.setOnPtzControlTouchListener(null);
            }
        }
    }

    @Override
    public void setListener() {
        bindTextureViews();
        setTextureListener();
        setListenerImpl();
        // The mini listener forwards only play updates, and only the first of its four callbacks
        // has a body.
        onMiniPlayListener = new OnMediaPlayListener() {
            @Override
            public void onMediaPlayUpdated(long pts) {
                if (onMediaPlayListener != null) {
                    // The mini pts is not passed on; the main listener always receives 0.
                    onMediaPlayListener.onMediaPlayUpdated(0);
                }
            }

            @Override
            public void onMediaPlayFirstTimestamp(long timestamp) {

            }

            @Override
            public void onMediaPlayChanged(boolean isPlaying) {

            }

            @Override
            public void onMediaCloudPlayUpdated(long sec) {

            }
        };
    }

    /**
     * 画面交换前准备 Surface 复用，此处不做处理
     *
     * @param oldViews 交换前的视图
     * @param newViews 交换后的视图
     */
    @Override
    public void prepareSurfaceReuseForSwap(View oldViews, View newViews) {
    }

    /**
     * Per-channel frames for recording are accepted and dropped here.
     */
    @Override
    public void handleVideoFrameForRecord(int channel, @NonNull AVFrames avFrames) {
    }


    // ==================== TextureView 事件处理 ====================

    @Override
    @CallSuper
    public boolean surfaceTextureDestroyed(int channel, @NonNull SurfaceTexture surface) {
        // Each destroyed channel clears only its own updated flag; an index outside 0 to 2 changes
        // nothing.
        switch (channel) {
            case 0: {
                isSurfaceTextureUpdated = false;
            }
            break;
            case 1: {
                isSurfaceTextureUpdated1 = false;
            }
            break;
            case 2: {
                isSurfaceTextureUpdated2 = false;
            }
            break;
        }
        return false;
    }

    @Override
    @CallSuper
    public void surfaceTextureUpdated(int channel, @NonNull SurfaceTexture surface) {
        switch (channel) {
            case 0: {
                // The updated flag is set only from the third update onward. The first call sees a
                // count of 0 and the second sees 1; the third sees 2, which is greater than 1.
                if (surfaceTextureUpdatedCount > 1) {
                    isSurfaceTextureUpdated = true;
                }
                surfaceTextureUpdatedCount++;
            }
            break;
            case 1: {
                if (surfaceTextureUpdatedCount1 > 1) {
                    isSurfaceTextureUpdated1 = true;
                }
                surfaceTextureUpdatedCount1++;
            }
            break;
            case 2: {
                if (surfaceTextureUpdatedCount2 > 1) {
                    isSurfaceTextureUpdated2 = true;
                }
                surfaceTextureUpdatedCount2++;
            }
            break;
        }
    }

    @Override
    @CallSuper
    public void surfaceTextureAvailable(int channel, @NonNull SurfaceTexture surface, int width, int height) {

        TGLog.d(TAG, "onSurfaceTextureAvailable width = " + width + ", height = " + height + " channel = " + channel);
        // A zero width or height skips all sizing and leaves the update counters as they were.
        if (width == 0 || height == 0) {
            return;
        }
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (mediaPlayer == null) {
            return;
        }
        switch (channel) {
            case 0: {
                ZoomPanTextureView textureView = mediaPlayer.getTextureView();
                setVideoSize(textureView, width, height);
                // Channel 0 resets its counters through textureUpdatedReset, while channels 1 and
                // 2 reset theirs inline below.
                textureUpdatedReset();
                break;
            }
            case 1: {
                // Channel 1 is sized only when the player is a DeviceMediaPiPPlayer; for any other
                // type the callback does nothing.
                if (mediaPlayer instanceof DeviceMediaPiPPlayer) {
                    ZoomPanTextureView textureView = ((DeviceMediaPiPPlayer) mediaPlayer).getTextureViewMini();
                    setVideoSize(textureView, width, height);
                    surfaceTextureUpdatedCount1 = 0;
                    isSurfaceTextureUpdated1 = false;
                }
                break;
            }
            case 2: {
                // Channel 2 likewise needs a DeviceMediaThreePlayer to reach its third texture.
                if (mediaPlayer instanceof DeviceMediaThreePlayer) {
                    ZoomPanTextureView textureView = ((DeviceMediaThreePlayer) mediaPlayer).getTextureViewThree();
                    setVideoSize(textureView, width, height);
                    surfaceTextureUpdatedCount2 = 0;
                    isSurfaceTextureUpdated2 = false;
                }
                break;
            }
        }

    }

    @Override
    public void surfaceTextureSizeChanged(int channel, @NonNull SurfaceTexture surface, int width, int height) {
        TGLog.i(TAG, "onSurfaceTextureSizeChanged deviceMediaPlayer?.textureView width:" + width + " height:" + height
                + "channel = " + channel);
        // Zero dimensions are ignored, as in surfaceTextureAvailable.
        if (width == 0 || height == 0) {
            return;
        }
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (mediaPlayer == null) {
            return;
        }
        switch (channel) {
            case 0: {
                setVideoSize(mediaPlayer.getTextureView(), width, height);
                break;
            }
            case 1: {
                if (mediaPlayer instanceof DeviceMediaPiPPlayer) {
                    setVideoSize(((DeviceMediaPiPPlayer) mediaPlayer).getTextureViewMini(), width, height);
                }
                break;
            }
            case 2: {
                if (mediaPlayer instanceof DeviceMediaThreePlayer) {
                    setVideoSize(((DeviceMediaThreePlayer) mediaPlayer).getTextureViewThree(), width, height);
                }
                break;
            }
        }
    }

    /**
     * 设置视频尺寸
     */
    @Override
    public void setVideoSize(ZoomPanTextureView textureView, int width, int height) {
        // Every sizing path in this view funnels through updatePlayerViewSize.
        updatePlayerViewSize(textureView, width, height);
    }

    /**
     * 播放器解码首尾帧获取得到宽高时，更新对应播放器容器的宽高设置
     */
    @Override
    public void updatePlayerViewSize(ZoomPanTextureView textureView, int width, int height) {

        // The whole update is gated by this field; when it is false, neither the texture params
        // nor the video size change.
        boolean isUpdateViewSizeEnable = this.isUpdateViewSizeEnable;
        TGLog.d(TAG, "isUpdateViewSizeEnable " +JSON.toJSONString(isUpdateViewSizeEnable));
        if (isUpdateViewSizeEnable) {
            getDeviceMediaPlayer();
            int finalWidth = width;
            int finalHeight = height;
            // The host layout is found by comparing each layout's first child's inner mTextureView
            // with the given texture.
            View view = mMainLayout.getChildAt(0);
            View viewSecond = mSecondLayout.getChildAt(0);
            View viewThree = mThreeLayout.getChildAt(0);
            if (view instanceof TGZoomPanTextureView && ((TGZoomPanTextureView) view).mTextureView == textureView) {
                TGLog.d(TAG, "mMainLayout");
                // On a match, the layout's measured size replaces the surface size. A texture
                // inside a 1080x600 main layout is sized 1080x600 whatever width and height were
                // passed.
                finalWidth = mMainLayout.getMeasuredWidth();
                finalHeight = mMainLayout.getMeasuredHeight();
            } else if (viewSecond instanceof TGZoomPanTextureView && ((TGZoomPanTextureView) viewSecond).mTextureView == textureView) {
                TGLog.d(TAG, "mSecondLayout");
                finalWidth = mSecondLayout.getMeasuredWidth();
                finalHeight = mSecondLayout.getMeasuredHeight();
            } else if (viewThree instanceof TGZoomPanTextureView && ((TGZoomPanTextureView) viewThree).mTextureView == textureView) {
                TGLog.d(TAG, "mThreeLayout");
                finalWidth = mThreeLayout.getMeasuredWidth();
                finalHeight = mThreeLayout.getMeasuredHeight();
            } else {
                // With no match, the incoming width and height are used unchanged.
                TGLog.d(TAG, "OtherLayout textureView:" + textureView);
            }
            TGLog.i(TAG, "updatePlayerViewSize finalWidth: " + finalWidth +
                    " finalHeight: " + finalHeight);
            // The texture params are updated before the texture's own video size is set.
            DevicePlayerView.updateTextureParam(finalWidth, finalHeight, textureView);
            if (textureView != null) {
                textureView.setVideoSize(finalWidth, finalHeight);
            }
        }
    }


    // ==================== 画面叠加 ====================

    @Override
    public void hideImageViewForPlayer(View imageView) {
        TGLog.d(TAG, "ImageView hidden for player");
    }

    // ==================== 数据接收 ====================

    @Override
    public void receiveVideoData(@NonNull AVFrames avFrames) {
        TGLog.i(TAG, "receiveVideoData");
    }

    @Override
    public void receiveVideoMiniData(@NonNull AVFrames avFrames) {
        TGLog.i(TAG, "receiveVideoMiniData");
    }

    @Override
    public void setSendPTZCmd(boolean isSend) {
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        ZoomPanTextureView textureView;
        if (mediaPlayer == null) {
            return;
        }
        // The PTZ send flag targets the current player's texture. Player 0 uses the main texture
        // and 2 uses the third texture; any other value, 1 included, uses the mini texture of a
        // PiP player.
        if (currentPlayer == 0) {
            textureView = mediaPlayer.getTextureView();
            if (textureView != null) {
                textureView.setSendPTZCmd(isSend);
            }
        } else if (currentPlayer == 2) {
            if (mediaPlayer instanceof DeviceMediaThreePlayer) {
                DeviceMediaThreePlayer threePlayer = (DeviceMediaThreePlayer) mediaPlayer;
                textureView = threePlayer.getTextureViewThree();
                if (textureView != null) {
                    textureView.setSendPTZCmd(isSend);
                }
            }
        } else {
            if (mediaPlayer instanceof DeviceMediaPiPPlayer) {
                DeviceMediaPiPPlayer pipPlayer = (DeviceMediaPiPPlayer) mediaPlayer;
                textureView = pipPlayer.getTextureViewMini();
                if (textureView != null) {
                    textureView.setSendPTZCmd(isSend);
                }
            }
        }
    }

    @Override
    public List<Bitmap> getAllChannelBitmaps() {
        List<Bitmap> bitmapList = new ArrayList<>();
        // Up to three bitmaps are returned, and null captures are skipped, so list positions need
        // not match channels. A null channel 1 gives [channel 0, channel 2].
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = getTextureViewBmp(i);
            if (bitmap != null) {
                bitmapList.add(bitmap);
            }
        }
        return bitmapList;
    }

    @Override
    public Bitmap getTextureViewBmp() {
        // The single-bitmap form captures whichever channel is current.
        return getTextureViewBmp(currentPlayer);
    }

    /**
     * 屏幕快照
     *
     * @param path 保存路径
     */
    @Override
    public void screenSaveLocal(String path) {
        screenSaveLocalImpl(path);
    }

    @Override
    public void setSpeed(int speed) {
        // The speed is stored even when no player exists yet; it is pushed to the player only if
        // one is present.
        this.speed = speed;
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    // ==================== TextureView 绑定 ====================

    /**
     * 绑定 TextureView 到播放器
     */
    private void bindTextureViews() {
        // requireNonNull throws NullPointerException when no player has been set, which is why
        // setListener runs after the renderer is created.
        zoomTextureView.mTextureView = Objects.requireNonNull(getDeviceMediaPlayer()).getTextureView(0);
        textureViewSecond.mTextureView = Objects.requireNonNull(getDeviceMediaPlayer()).getTextureView(1);
        textureViewThree.mTextureView = Objects.requireNonNull(getDeviceMediaPlayer()).getTextureView(2);
        // The inherited textureView field is aliased to channel 0's texture.
        textureView = zoomTextureView.mTextureView;
    }

    // ==================== 画面方向自适应 ===================

    @CallSuper
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (mediaPlayer != null) {
            // The player is resized after the superclass has handled the new configuration.
            mediaPlayer.resize();
        }
    }

    @Override
    public float getAspectRatio() {
        int videoWidth = getVideoWidth(currentPlayer);
        int videoHeight = getVideoHeight(currentPlayer);
        // Width over height of the current player's video, for example 1920x1080 giving about
        // 1.778. If either dimension is 0 or negative, the 16:9 fallback gives the same 1.778.
        if (videoWidth > 0 && videoHeight > 0) {
            return (float) videoWidth * 1.0f / videoHeight;
        } else {
            return 16.0f / 9;
        }
    }
}
