/*
 * A four-channel camera player view that binds the view's four zoom-pan wrappers to texture views
 * owned by a DeviceMediaFourPlayer and keeps their sizes, PTZ touch handling and frame-ready flags
 * per channel. init inflates the layout, finds the host activity and device, creates the media
 * renderer, prepares a screen-record state for each channel 0 to 3, and only then wires listeners,
 * because binding reads texture views from the media player. Surface callbacks keyed by channel 0
 * to 3 resize the matching texture and track whether it has drawn frames. Recording, snapshots and
 * the aspect ratio follow currentPlayer when mPlayerDisplayMode is 1 (or playType is 1 for
 * snapshots) and cover all four channels otherwise.
 */
package com.tg.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.brirolin.core.media.render.DeviceScreenRecord;
import com.tg.app.R;
import com.tg.app.view.CameraPlayerFourVerticalView;
import com.tg.app.view.CameraPlayerView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnMediaPlayListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DevicePlayerFourVerticalView extends CameraPlayerFourVerticalView {
    protected static final String TAG = "CameraPlayerFourView";
    /**
     * Stored by changePlayType and read only by getAllChannelBitmaps, where 1 limits snapshots to
     * the current channel.
     */
    public int playType = 0;

    public DevicePlayerFourVerticalView(Context context) {
        super(context);
    }

    public DevicePlayerFourVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DevicePlayerFourVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        initScreenResolution();
        initRes();

        View layout = LayoutInflater.from(context).inflate(getLayoutID(), this);
        initView(layout);

        // 数组与 TextureView 绑定
        List<ViewGroup> viewGroupList = getViewGroupArray();
        // Containers are appended in channel order 0, 1, 2, 3, skipping any wrapper that was not
        // inflated, so a list index matches a channel only when all four exist.
        if (zoomTextureView != null) viewGroupList.add(zoomTextureView.playerContainer);
        if (textureViewSecond != null) viewGroupList.add(textureViewSecond.playerContainer);
        if (textureViewThree != null) viewGroupList.add(textureViewThree.playerContainer);
        if (textureViewFour != null) viewGroupList.add(textureViewFour.playerContainer);

        // The context may be a wrapper around the activity, so the wrapper chain is unwrapped
        // rather than cast directly.
        Activity hostActivity = findActivity(mContext);
        if (hostActivity == null) {
            // Like DeviceMediaFourPlayer, an application context falls back to the current activity.
            hostActivity = TGApplicationBase.getInstance().getCurrentActivity();
        }
        // A device set before init is kept; the intent extra is read only when none was given and
        // an activity was found.
        if (mDevice == null && hostActivity != null) {
            mDevice = hostActivity.getIntent().getParcelableExtra("ext_device_info");
        }

        // 创建 DeviceMediaPlayer
        createDeviceMediaRender(hostActivity, mDevice);

        // 初始化录屏管理
        ensureDeviceScreenRecord(0);
        // Every channel 0 to 3 gets a RecordState and a status observer up front, so a later
        // recordStart finds them ready.
        ensureDeviceScreenRecord(1);
        ensureDeviceScreenRecord(2);
        ensureDeviceScreenRecord(3);

        // 设置监听
        setListener();
    }

    /**
     * Walks getBaseContext() through nested ContextWrappers until it meets an Activity; a context
     * chain without one ends the loop and gives null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Whatever device type is passed, the player created here is always a DeviceMediaFourPlayer.
     */
    @Override
    public void createDeviceMediaPlayer(@NonNull Activity activity, DeviceItem deviceItem) {
        setDeviceMediaPlayer(new DeviceMediaFourPlayer(activity, deviceItem));
    }

    @Override
    public void changePlayType(int playType) {
        // Only stores the value; nothing is redrawn or restarted here.
        this.playType = playType;
    }

    @Override
    public float getAspectRatio() {
        int videoWidth = getVideoWidth(currentPlayer);
        int videoHeight = getVideoHeight(currentPlayer);
        // Fallback of 1.7777778 (the 16:9 ratio) used until currentPlayer reports a positive width
        // and height.
        float aspectRatio = 1.7777778f;
        if (videoWidth > 0 && videoHeight > 0) {
            aspectRatio = videoWidth * 1.f / videoHeight;
        }
        return aspectRatio;
    }

    @Override
    public float getAspectRatioForPlayer(int channel) {
        int videoWidth = getVideoWidth(channel);
        int videoHeight = getVideoHeight(channel);
        float aspectRatio = CameraPlayerView.normalAspectRatio;
        if (videoWidth > 0 && videoHeight > 0) {
            aspectRatio = videoWidth * 1.f / videoHeight;
        }
        return aspectRatio;
    }

    @Override
    public void mediaSyncStart() {
        TGLog.i(TAG, "mediaSyncStart currentPlayer " + currentPlayer);
        // When the zoom listener's onDoubleClick(0) returns true, -1 is passed in place of the
        // current channel.
        if (null != onZoomViewListener && onZoomViewListener.onDoubleClick(0)) {
            TGLog.i(TAG, "onDoubleClick");
            super.mediaPlayerSyncStart(-1);
        } else {
            super.mediaPlayerSyncStart(currentPlayer);
        }
    }

    @Override
    public void mediaSyncClear() {
        super.mediaPlayerSyncClear();
    }

    @Override
    public int[] getRecordPlayers() {
        // 录屏：1画面时只录屏当前通道，否则录屏所有通道
        if (mPlayerDisplayMode == 1) {
            return new int[] {currentPlayer};
        } else {
            return new int[] {0, 1, 2, 3};
        }
    }

    @Override
    public void screenSaveLocal(String path) {
        super.screenSaveLocalImpl(path);
    }

    @Override
    public boolean isVideoPause() {
        // Always reports not paused.
        return false;
    }

    @Override
    public void receiveVideoData(@NonNull AVFrames avFrames) {
        // Frames arriving here are only logged; the frames are not decoded or drawn in this
        // method.
        TGLog.i(TAG, "receiveVideoData");
    }

    @Override
    public void receiveVideoMiniData(@NonNull AVFrames avFrames) {
        TGLog.i(TAG, "receiveVideoMiniData");
    }

    @Override
    public void recordStart() {
        TGLog.i("CameraPlayerView", "recordStart go targetPlayer=" + currentPlayer);
        TGLog.i(TAG, "[DeviceScreenRecord][recordStart]recordStart");
        final int[] recordPlayers = getRecordPlayers();
        // The session is opened with the full channel list before any single channel is started,
        // so start and complete callbacks can be matched to it.
        startRecordSession(recordPlayers);
        boolean anyStarted = false;
        for (int player : recordPlayers) {
            // startRecordingForPlayer is called before the ||, so every channel is attempted even
            // after one has already started.
            anyStarted = startRecordingForPlayer(player) || anyStarted;
        }

        // A channel with no RecordState or recorder returns false without refreshing the flag, so
        // the flag is refreshed here when no channel started at all.
        if (!anyStarted) {
            updateRecordingFlag();
        }
        TGLog.i(TAG, "[DeviceScreenRecord][recordStart]active players=" + Arrays.toString(recordPlayers));
    }

    @Override
    public void setVideoSize(ZoomPanTextureView textureView, int width, int height) {
        updatePlayerViewSize(textureView, width, height);
    }

    @Override
    public Bitmap getTextureViewBmp() {
        return getTextureViewBmp(currentPlayer);
    }

    @Override
    public List<Bitmap> getAllChannelBitmaps() {
        // Nulls are skipped, so the list holds 0 to 4 bitmaps and its positions need not match
        // channel numbers.
        List<Bitmap> bitmaps = new ArrayList<>();
        if (playType == 1) {
            Bitmap bitmap = getTextureViewBmp(currentPlayer);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        } else {
            for (int channel = 0; channel <= 3; channel++) {
                Bitmap bitmap = getTextureViewBmp(channel);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
        }
        return bitmaps;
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
    public void setSendPTZCmd(boolean isSendPTZCmd) {
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        ZoomPanTextureView textureView = null;
        // Channel 0 uses the player's main texture, 3 and 2 need the four- or three-channel player
        // type, and any other value (1 included) uses the PiP mini texture; an unmatched type
        // leaves the PTZ setting unchanged.
        if (currentPlayer == 0) {
            textureView = mediaPlayer != null ? mediaPlayer.getTextureView() : null;
        } else if (currentPlayer == 3) {
            if (mediaPlayer instanceof DeviceMediaFourPlayer) {
                textureView = ((DeviceMediaFourPlayer) mediaPlayer).getTextureViewFour();
            }
        } else if (currentPlayer == 2) {
            if (mediaPlayer instanceof DeviceMediaThreePlayer) {
                textureView = ((DeviceMediaThreePlayer) mediaPlayer).getTextureViewThree();
            }
        } else {
            if (mediaPlayer instanceof DeviceMediaPiPPlayer) {
                textureView = ((DeviceMediaPiPPlayer) mediaPlayer).getTextureViewMini();
            }
        }
        if (textureView != null) {
            textureView.setSendPTZCmd(isSendPTZCmd);
        }
    }

    @Override
    public void setSpeed(int speed) {
        // Kept in the field even without a player, while a player that exists gets the new speed
        // at once.
        this.speed = speed;
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (null != mediaPlayer) {
            mediaPlayer.setSpeed(speed);
        }
    }

    @Override
    public void updatePlayerViewSize(ZoomPanTextureView textureView, int width, int height) {
        boolean updateViewSizeEnable = this.isUpdateViewSizeEnable;
        TGLog.d(TAG, "isUpdateViewSizeEnable " + JSON.toJSONString(updateViewSizeEnable));
        // When resizing is disabled the texture keeps its size and the passed dimensions are
        // discarded.
        if (updateViewSizeEnable) {
            DeviceMediaPlayer deviceMediaPlayer = getDeviceMediaPlayer();
            // The passed width and height are replaced by the measured size of the layout holding
            // the matching channel; the checks run in the order 0, 3, 2, 1.
            if (deviceMediaPlayer.getTextureView(0) == textureView) {
                TGLog.d(TAG, "updatePlayerViewSize textureView: " + width + " height: " + height);
                width = mMainLayout.getMeasuredWidth();
                height = mMainLayout.getMeasuredHeight();
                if (mPlayerDisplayMode == 1 && width > 0) {
                    // In one-picture mode the height follows the video ratio, for example width
                    // 1080 with ratio 1.7777778 gives 1080 / 1.7777778 = 607.5, cut to 607.
                    height = (int) (width / getAspectRatioForPlayer(0));
                }
            } else if (deviceMediaPlayer.getTextureView(3) == textureView) {
                width = mFourLandLayout.getMeasuredWidth();
                height = mFourLandLayout.getMeasuredHeight();
                if (mPlayerDisplayMode == 1 && width > 0) {
                    height = (int) (width / getAspectRatioForPlayer(3));
                }
                TGLog.d(TAG, "updatePlayerViewSize textureViewFour: " + width + " height: " + height);
            } else if (deviceMediaPlayer.getTextureView(2) == textureView) {
                width = mThreeLandLayout.getMeasuredWidth();
                height = mThreeLandLayout.getMeasuredHeight();
                if (mPlayerDisplayMode == 1 && width > 0) {
                    height = (int) (width / getAspectRatioForPlayer(2));
                }
                TGLog.d(TAG, "updatePlayerViewSize textureViewThree: " + width + " height: " + height);
            } else if (deviceMediaPlayer.getTextureView(1) == textureView) {
                width = mSecondLayout.getMeasuredWidth();
                height = mSecondLayout.getMeasuredHeight();
                if (mPlayerDisplayMode == 1 && width > 0) {
                    height = (int) (width / getAspectRatioForPlayer(1));
                }
                TGLog.d(TAG, "updatePlayerViewSize textureViewSecond: " + width + " height: " + height);
            }
            // A texture that matches none of the four channels is still resized, using the width
            // and height passed in.
            if (textureView != null) {
                textureView.setVideoSize(width, height);
            }
        }
    }

    @Override
    public int getTextureLayoutID() {
        return R.layout.layout_tgzoompantextureview_sdk;
    }

    /**
     * Relies on all four wrappers and the media player being non-null, so it must run after the
     * layout is inflated and the renderer is created.
     */
    public final void bindTextureViews() {
        //绑定SDK自定义的TextureView
        zoomTextureView.mTextureView = getDeviceMediaPlayer().getTextureView(0);
        textureViewSecond.mTextureView = getDeviceMediaPlayer().getTextureView(1);
        textureViewThree.mTextureView = getDeviceMediaPlayer().getTextureView(2);
        textureViewFour.mTextureView = getDeviceMediaPlayer().getTextureView(3);

        // Channel 0's texture also becomes the default textureView used by surfaceTextureAvailable
        // for channel 0.
        textureView = zoomTextureView.mTextureView;
    }

    @Override
    public void setListener() {
        // Textures are bound first so that the texture listeners set next attach to the player's
        // views.
        bindTextureViews();

        setTextureListener();
        setListenerImpl();

        // Updates from the mini stream are forwarded as timestamp 0L whatever value arrives; the
        // other callbacks are ignored.
        onMiniPlayListener = new OnMediaPlayListener() {
            @Override
            public void onMediaPlayUpdated(long timeStamp) {
                if (onMediaPlayListener != null) {
                    onMediaPlayListener.onMediaPlayUpdated(0L);
                }
            }

            @Override
            public void onMediaPlayFirstTimestamp(long timestamp) {

            }

            @Override
            public void onMediaPlayChanged(boolean isPlay) {

            }

            @Override
            public void onMediaCloudPlayUpdated(long timestamp) {

            }
        };
    }

    @Override
    public void updateListener() {
        DeviceMediaPlayer deviceMediaPlayer = getDeviceMediaPlayer();
        if (deviceMediaPlayer != null)  {
            deviceMediaPlayer.setMediaPlayListener(onMediaPlayListener);
        }
        ZoomPanTextureView textureView = null;
        if (deviceMediaPlayer != null)  {
            textureView = deviceMediaPlayer.getTextureView();
        }

        if (textureView != null)
        {
            // PTZ touch gestures go to the main texture only; the branches below clear the
            // listener on the mini, third and fourth textures.
            textureView.setOnPtzControlTouchListener(ptzControlTouchListener);
        }

        if (deviceMediaPlayer instanceof DeviceMediaPiPPlayer) {
            DeviceMediaPiPPlayer deviceMediaPiPPlayer = (DeviceMediaPiPPlayer) deviceMediaPlayer;
            ZoomPanTextureView texture = deviceMediaPiPPlayer.getTextureViewMini();
            if(texture != null) {
                texture.setOnPtzControlTouchListener(null);
            }
        }

        if (deviceMediaPlayer instanceof DeviceMediaThreePlayer) {
            DeviceMediaThreePlayer deviceMediaThreePlayer = (DeviceMediaThreePlayer) deviceMediaPlayer;
            ZoomPanTextureView texture = deviceMediaThreePlayer.getTextureViewThree();
            if(texture != null) {
                texture.setOnPtzControlTouchListener(null);
            }
        }

        if (deviceMediaPlayer instanceof DeviceMediaFourPlayer) {
            DeviceMediaFourPlayer deviceMediaFourPlayer = (DeviceMediaFourPlayer) deviceMediaPlayer;
            ZoomPanTextureView texture = deviceMediaFourPlayer.getTextureViewFour();
            if(texture != null) {
                texture.setOnPtzControlTouchListener(null);
            }
        }
    }

    @Override
    public void updateMediaType() {
        // Applies only to non-live playback with the fore-sight feature on: the fore-sight overlay
        // is hidden and, for channel 0, zoom is limited to 1.0 to 4.
        if (!isLivePlayType() && isForeSightEnable) {
            if (null != foreSightView) {
                foreSightView.setVisibility(GONE);
            }
            DeviceMediaPlayer deviceMediaPlayer = getDeviceMediaPlayer();
            ZoomPanTextureView textureView = null;
            if (currentPlayer == 0) {
                textureView = deviceMediaPlayer != null ? deviceMediaPlayer.getTextureView() : null;
                if (null != textureView) textureView.setZoomRange(1.0f, 4);
            }
        }
    }

    @Override
    public void ensureDeviceScreenRecord(int playerId) {
        TGLog.i(TAG, "[DeviceScreenRecord] playerId=" + playerId);
        // Out-of-range ids, including negatives, are ignored so the array is never indexed outside
        // its bounds.
        if (playerId < 0 || playerId >= mRecordStates.length) return;
        if (mRecordStates[playerId] == null) {
            mRecordStates[playerId] = new RecordState();
        }
        RecordState s = mRecordStates[playerId];
        TGLog.i(TAG, "[DeviceScreenRecord] s=" + s);
        if (s == null) return;
        // The recorder is fetched again on every call, and each call that gets a recorder
        // registers another observer for this channel.
        s.record = screenRecord(playerId);
        TGLog.i(TAG, "[DeviceScreenRecord] record=" + s.record);
        if (s.record == null) return;
        registerRecordStatusObserver(new DeviceScreenRecord.RecordStatusObserver() {
            @Override
            public void onStart() {
                TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onStart] playerId=" + playerId);
                // The observer captures playerId, so start and complete events are reported
                // against the channel it was registered for.
                onRecordSessionPlayerStarted(playerId);
            }

            @Override
            public void onDurationUpdate(long duration) {

                TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onDurationUpdate]" + duration);
            }

            @Override
            public void onComplete(boolean success, @NonNull String path) {
                TGLog.i(TAG, "[DeviceScreenRecord]RecordStatusObserver[onComplete] playerId=" + playerId + ", success=" + success + ", path=" + path);
                onRecordSessionPlayerCompleted(playerId, success);
            }
        }, playerId);
    }

    @Override
    public void surfaceTextureAvailable(int channel, @NonNull SurfaceTexture surface, int width, int height) {
        TGLog.d(TAG, "onSurfaceTextureAvailable width = " + width + ", height = " + height + " channel = " + channel);
        // A zero width or height is ignored, so no texture is sized to an empty surface.
        if (width != 0 && height != 0) {
            DeviceMediaPlayer deviceMediaPlayer = getDeviceMediaPlayer();
            switch (channel) {
                case 0:
                    if (deviceMediaPlayer != null) {
                        // Channel 0 uses the textureView field set by bindTextureViews rather than
                        // asking the player again.
                        setVideoSize(textureView, width, height);
                        textureUpdatedReset();
                    }
                    break;

                case 1:
                    if (deviceMediaPlayer instanceof DeviceMediaPiPPlayer) {
                        DeviceMediaPiPPlayer deviceMediaPiPPlayer = (DeviceMediaPiPPlayer) deviceMediaPlayer;
                        ZoomPanTextureView ipc1TextureView = deviceMediaPiPPlayer.getTextureViewMini();
                        setVideoSize(ipc1TextureView, width, height);
                        // A new surface clears the frame-ready flag and counter, so the channel
                        // must again receive updates before it counts as drawing.
                        isSurfaceTextureUpdated1 = false;
                        surfaceTextureUpdatedCount1 = 0;
                    }
                    break;

                case 2:
                    if (deviceMediaPlayer instanceof DeviceMediaThreePlayer) {
                        DeviceMediaThreePlayer deviceMediaThreePlayer = (DeviceMediaThreePlayer) deviceMediaPlayer;
                        ZoomPanTextureView ipc2TextureView = deviceMediaThreePlayer.getTextureViewThree();
                        setVideoSize(ipc2TextureView, width, height);
                        isSurfaceTextureUpdated2 = false;
                        surfaceTextureUpdatedCount2 = 0;
                    }
                    break;

                case 3:
                    if (deviceMediaPlayer instanceof DeviceMediaFourPlayer) {
                        DeviceMediaFourPlayer deviceMediaFourPlayer = (DeviceMediaFourPlayer) deviceMediaPlayer;
                        ZoomPanTextureView ipc3TextureView = deviceMediaFourPlayer.getTextureViewFour();
                        setVideoSize(ipc3TextureView, width, height);
                        isSurfaceTextureUpdated3 = false;
                        surfaceTextureUpdatedCount3 = 0;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean surfaceTextureDestroyed(int channel, @NonNull SurfaceTexture surface) {
        // Only the ready flag is cleared here; the update counters are reset when the surface
        // becomes available again.
        switch (channel) {
            case 0:
                isSurfaceTextureUpdated = false;
                break;
            case 1:
                isSurfaceTextureUpdated1 = false;
                break;

            case 2:
                isSurfaceTextureUpdated2 = false;
                break;

            case 3:
                isSurfaceTextureUpdated3 = false;
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void surfaceTextureSizeChanged(int channel, @NonNull SurfaceTexture surface, int width, int height) {
        TGLog.i(TAG, "onSurfaceTextureSizeChanged deviceMediaPlayer?.textureView width:" + width + " height:" + height + "channel = " + channel);
        if (width != 0 && height != 0) {
            DeviceMediaPlayer deviceMediaPlayer = getDeviceMediaPlayer();
            switch (channel) {
                case 0:
                    // Channel 0 is resized only while zoomTextureView is the first child of
                    // mMainLayout.
                    if (mMainLayout.getChildAt(0) == zoomTextureView) {
                        setVideoSize(deviceMediaPlayer != null ? deviceMediaPlayer.getTextureView() : null, width, height);
                    }
                    break;

                case 1:
                    if (deviceMediaPlayer instanceof DeviceMediaPiPPlayer) {
                        DeviceMediaPiPPlayer deviceMediaPiPPlayer = (DeviceMediaPiPPlayer) deviceMediaPlayer;
                        ZoomPanTextureView ipc1TextureView = deviceMediaPiPPlayer.getTextureViewMini();
                        setVideoSize(ipc1TextureView, width, height);
                    }
                    break;

                case 2:
                    if (deviceMediaPlayer instanceof DeviceMediaThreePlayer) {
                        DeviceMediaThreePlayer deviceMediaThreePlayer = (DeviceMediaThreePlayer) deviceMediaPlayer;
                        ZoomPanTextureView ipc2TextureView = deviceMediaThreePlayer.getTextureViewThree();
                        setVideoSize(ipc2TextureView, width, height);
                    }
                    break;

                case 3:
                    if (deviceMediaPlayer instanceof DeviceMediaFourPlayer) {
                        DeviceMediaFourPlayer deviceMediaFourPlayer = (DeviceMediaFourPlayer) deviceMediaPlayer;
                        ZoomPanTextureView ipc3TextureView = deviceMediaFourPlayer.getTextureViewFour();
                        setVideoSize(ipc3TextureView, width, height);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void surfaceTextureUpdated(int channel, @NonNull SurfaceTexture surface) {
        // The flag is set when the counter is already above 1, so it turns true on the third
        // update: counts 0 and 1 pass, count 2 sets it.
        if (channel == 0) {
            if (surfaceTextureUpdatedCount > 1) isSurfaceTextureUpdated = true;
            surfaceTextureUpdatedCount++;
        } else if (channel == 1) {
            if (surfaceTextureUpdatedCount1 > 1) isSurfaceTextureUpdated1 = true;
            surfaceTextureUpdatedCount1++;
        } else if (channel == 2) {
            if (surfaceTextureUpdatedCount2 > 1) isSurfaceTextureUpdated2 = true;
            surfaceTextureUpdatedCount2++;
        } else if (channel == 3) {
            if (surfaceTextureUpdatedCount3 > 1) isSurfaceTextureUpdated3 = true;
            surfaceTextureUpdatedCount3++;
        }
    }

    @Override
    public boolean startRecordingForPlayer(int playerId) {
        // Ensures the state and recorder exist for this channel before starting, which also
        // registers another observer.
        ensureDeviceScreenRecord(playerId);
        RecordState s = getRecordState(playerId);
        if (s == null || s.record == null) {
            setRecordingPlayer(playerId, false);
            return false;
        }

        try {
            boolean started = s.record.start();
            setRecordingPlayer(playerId, started);
            // pendingStart is cleared on success and on failure alike, so a channel is never left
            // waiting for a start.
            s.pendingStart = false;
            updateRecordingFlag();
            return started;
        } catch (Throwable t) {
            TGLog.w(TAG, "[DeviceScreenRecord]start failed (player=" + playerId + "): " + t.getMessage());
            setRecordingPlayer(playerId, false);
            s.pendingStart = false;
            updateRecordingFlag();
            return false;
        }
    }

    /**
     * Frames passed in are ignored; the method body is empty.
     */
    @Override
    public void handleVideoFrameForRecord(int channel, @NonNull AVFrames avFrames) {
    }
}
