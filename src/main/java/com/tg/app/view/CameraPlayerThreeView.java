/*
 * Extends the single-stream camera player to three video streams: player 0 is the inherited
 * textureView with mediaSync, player 1 is textureViewSecond with mediaSyncSecond, and player 2 is
 * textureViewThree with mediaSyncThree. init inflates the subclass layout, creates the two extra
 * decoders on the shared avSyncController and then registers one SurfaceTexture listener per view;
 * those listeners start and stop each decoder as its surface appears and disappears. currentPlayer
 * picks which stream is in front, and that choice routes screenshot, playback-position and PTZ
 * handling. A per-player reuse slot lets a SurfaceTexture outlive its view so decoding continues
 * when the view is re-attached. The picture-in-picture button state is saved per device and its
 * show and hide animations depend on overlap versus vertical mode and on the playback type.
 */
package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.R;
import com.tg.app.widget.ForeSightView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.media.DefaultVideoDecoder;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.VideoDecoder;

public abstract class CameraPlayerThreeView extends CameraPlayerView {

    protected static final String CH1 = "_CH1";
    protected static final String CH2 = "_CH2";
    protected static final String CH3 = "_CH3";

    protected static final String TAG = "CameraPlayerThreeView";
    /**
     * Reuse slots indexed by player id 0..2: requestSurfaceTextureReuse fills a slot,
     * tryAttachReusedSurfaceTexture empties it, and the destroy callbacks read it to decide
     * whether to keep decoding.
     */
    protected final SurfaceTexture[] pendingSurfaceTextures = new SurfaceTexture[3];
    /**
     * Paired with pendingSurfaceTextures; a slot counts as pending only when this flag is true and
     * the texture is non-null.
     */
    protected final boolean[] pendingSurfaceReuse = new boolean[3];

    //子窗口
    protected RelativeLayout mThreeLayout;
    protected RelativeLayout mSecondLayout;
    protected RelativeLayout mThreeLandLayout;
    protected RelativeLayout mSecondLandLayout;
    protected RelativeLayout mMainLayout;   //主窗口

    protected TGZoomPanTextureView textureViewSecond;
    protected TGZoomPanTextureView textureViewThree;
    protected VideoDecoder mediaSyncSecond;
    protected VideoDecoder mediaSyncThree;
    protected TGZoomPanTextureView zoomTextureView;

    protected ForeSightView foreSightViewSub;   //第二画面的十字架
    protected View mFloatView;
    protected Button mPipVideoBtn;  //画中画按钮
    protected View mSwitchVideoBtn; //主窗口/小窗口交换按钮

    /**
     * Codec ids passed to initMediaSync for players 1 and 2 when their surfaces first become
     * available; they must be set before that callback to take effect.
     */
    protected int nSecondCodecId = 0;
    protected int nThreeCodecId = 0;
    /**
     * Whether picture-in-picture may be shown during cloud and SD-card playback; playbackResetMin
     * clears both in overlap mode, and the button-visibility code reads them.
     */
    protected boolean isCloudPipVideo = false;
    protected boolean isSdCardPipVideo = false;

    protected OnMediaPlayListener onMiniPlayListener;   //小流的进度监听

    protected boolean isMiniVideoOpen = true;      //画中画是否开启
    protected boolean isOpenOverlap = true;     //是否为叠加模式（否则为竖排模式）

    protected int surfaceTextureUpdatedCount1 = 0;  //小窗textureview的surfacetexture刷新监听，忽略第一次初始化产生的刷新事件
    protected int surfaceTextureUpdatedCount2 = 0;  //小窗textureview的surfacetexture刷新监听，忽略第一次初始化产生的刷新事件
    protected boolean isSurfaceTextureUpdated1;     //用于小窗的画中画切换判断
    protected boolean isSurfaceTextureUpdated2;     //用于小窗的画中画切换判断
    protected boolean isForeSightSubEnable;

    /**
     * 画中画
     */
    public interface PipMode {
        int PIP_CLOSED = 0;
        int PIP_OPEN = 1;
    }

    /**
     * Constructors only forward to the parent; the view setup happens in init.
     */
    public CameraPlayerThreeView(Context context) {
        super(context);
    }

    public CameraPlayerThreeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public CameraPlayerThreeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps a texture view to its player id by identity, so 1 and 2 match only the inner
     * mTextureView of the wrappers; any other view is resolved by the parent.
     */
    @Override
    public int getPlayerIdByTextureView(ZoomPanTextureView textureView) {
        if (textureView == this.textureView) {
            return 0;
        }
        if (textureViewSecond != null && textureView == textureViewSecond.mTextureView) {
            return 1;
        }
        if (textureViewThree != null && textureView == textureViewThree.mTextureView) {
            return 2;
        }
        return super.getPlayerIdByTextureView(textureView);
    }

    /**
     * When picture-in-picture is on, all three streams are recorded; otherwise only the main
     * stream is.
     */
    @Override
    public int[] getRecordPlayers() {
        return isMiniVideoOpen ? new int[]{0, 1, 2} : new int[]{0};
    }

    /**
     * True only for live playback in overlap mode; anchorViewShow uses its negation to detect
     * vertical live layout.
     */
    public boolean isOverlapLive() {
        return isPlayLive && isOpenOverlap;
    }

    public boolean isVertical() {
        return !isOpenOverlap;
    }

    /**
     * True when stream 1 or 2, rather than the main stream, is the one in front.
     */
    @Override
    public boolean isMinPlayer() {
        return currentPlayer != 0;
    }

    public boolean isVerticalLive() {
        return isPlayLive && isVertical();
    }

    public boolean isVerticalPlayback() {
        return isVertical() && !isPlayLive;
    }

    /**
     * 设置锚点布局组建
     *
     * @param anchorView 传入的锚点布局
     */
    @Override
    public void setAnchorView(View anchorView) {
        FrameLayout layout = anchorView.findViewById(R.id.camera_player_control_layout);    //锚点布局
        View overlap = LayoutInflater.from(mContext).inflate(R.layout.layout_camera_player_pip_overlap_control, layout);
        mSwitchVideoBtn = overlap.findViewById(R.id.btn_player_view_pip_switch);
    }

    /**
     * 设置浮窗布局组件
     *
     * @param rootView 浮窗布局根结点
     */
    @Override
    public void setFloatView(View rootView) {
        mFloatView = rootView;
        mPipVideoBtn = rootView.findViewById(R.id.rb_video_mini);
        restorePipState();
    }

    /**
     * 初始化视图及播放器
     */
    @Override
    public void init(Context context) {
        super.init(context);
        View rootView = LayoutInflater.from(context).inflate(getLayoutID(), this);
        initView(rootView);
        mediaSyncSecond = new DefaultVideoDecoder();
        mediaSyncSecond.setAvSyncController(avSyncController);
        mediaSyncThree = new DefaultVideoDecoder();
        mediaSyncThree.setAvSyncController(avSyncController);
        ensureDeviceScreenRecord(1);
        ensureDeviceScreenRecord(2);
        setListener();
    }

    /**
     * 注册监听
     */
    @Override
    public void setListener() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // A pending reused texture replaces the new one, and the decoder is neither
                // re-initialised nor restarted, so playback continues on the old surface; only the
                // view size is refreshed.
                if (tryAttachReusedSurfaceTexture(0, textureView, surface)) {
                    TGLog.d(TAG, "Reused SurfaceTexture for main player");
                    if (width != 0 && height != 0) {
                        // When the zoom wrapper is in the main slot, the inherited setVideoSize is
                        // used and the update tracking is reset; otherwise only the view's own
                        // video size is set.
                        if (mMainLayout.getChildAt(0) == zoomTextureView) {
                            setVideoSize(textureView, width, height);
                            textureUpdatedReset();  // 重置正在刷新的SurfaceTexture
                        } else {
                            textureView.setVideoSize(width, height);
                        }
                    }
                    return;
                }
                // Normal path: binds the main decoder to this surface with the current codec id.
                // Audio starts only when the surface has a non-zero size.
                mediaSync.initMediaSync(textureView, nCodecId); // 初始化视频解码
                mediaSync.setPlayType(getMediaType());
                if (width != 0 && height != 0) {
                    if (mMainLayout.getChildAt(0) == zoomTextureView) {
                        setVideoSize(textureView, width, height);
                        textureUpdatedReset();  // 重置正在刷新的SurfaceTexture
                    } else {
                        textureView.setVideoSize(width, height);
                    }
                    audioDecoderStart();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                // Only resizes the main view while it is in the main slot; in the small slot it
                // keeps its previous size.
                TGLog.d(TAG, "onSurfaceTextureSizeChanged textureView width:" + width + " height:" + height);
                if (width != 0 && height != 0) {
                    if (mMainLayout.getChildAt(0) == zoomTextureView) {
                        setVideoSize(textureView, width, height);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning false in both branches means TextureView does not release the
                // SurfaceTexture itself. For a texture pending reuse, the decoders are left
                // running so the surface can be re-attached later.
                if (isReusableSurfaceTexture(CameraPlayerThreeView.this, 0, surface)) {
                    TGLog.d(TAG, "Keeping main surface texture for reuse, skip stop");
                    return false;
                }
                // The audio decoder is shared, so the loss of any one of the three surfaces also
                // stops audio for the others.
                isSurfaceTextureUpdated = false;    // 重置正在刷新的SurfaceTexture
                mediaSync.stop();
                audioDecoder.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                textureUpdated(0);
            }
        });

        textureViewSecond.mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // Same reuse check as the main player, for player 1.
                if (tryAttachReusedSurfaceTexture(1, textureViewSecond.mTextureView, surface)) {
                    TGLog.d(TAG, "Reused SurfaceTexture for mini player");
                    if (width != 0 && height != 0) {
                        if (mMainLayout.getChildAt(0) == textureViewSecond) {
                            setVideoSize(textureViewSecond.mTextureView, width, height);
                            textureUpdatedReset();
                        } else {
                            textureViewSecond.mTextureView.setVideoSize(width, height);
                        }
                    }
                    return;
                }
                // Unlike the main listener, this path sets the size and starts audio without
                // checking for a zero width or height.
                mediaSyncSecond.initMediaSync(textureViewSecond.mTextureView, nSecondCodecId); // 初始化视频解码
                mediaSyncSecond.setPlayType(getMediaType());
                if (mMainLayout.getChildAt(0) == textureViewSecond) {
                    setVideoSize(textureViewSecond.mTextureView, width, height);
                    textureUpdatedReset();
                } else {
                    textureViewSecond.mTextureView.setVideoSize(width, height);
                }
                audioDecoderStart();
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                TGLog.d(TAG, "onSurfaceTextureSizeChanged textureViewMini width:" + width + " height:" + height);
                if (width != 0 && height != 0) {
                    textureViewSecond.mTextureView.setVideoSize(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Stopping also resets player 1's update count, so the first updates after the
                // next attach are ignored again by textureUpdated.
                if (isReusableSurfaceTexture(CameraPlayerThreeView.this, 1, surface)) {
                    TGLog.d(TAG, "Keeping mini surface texture for reuse, skip stop");
                    return false;
                }
                isSurfaceTextureUpdated1 = false;
                surfaceTextureUpdatedCount1 = 0;
                mediaSyncSecond.stop();
                audioDecoder.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                textureUpdated(1);
            }
        });

        textureViewThree.mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // Same reuse check, for player 2.
                if (tryAttachReusedSurfaceTexture(2, textureViewThree.mTextureView, surface)) {
                    TGLog.d(TAG, "Reused SurfaceTexture for third player");
                    if (width != 0 && height != 0) {
                        if (mMainLayout.getChildAt(0) == textureViewThree) {
                            setVideoSize(textureViewThree.mTextureView, width, height);
                            textureUpdatedReset();
                        } else {
                            textureViewThree.mTextureView.setVideoSize(width, height);
                        }
                    }
                    return;
                }
                // Binds the third decoder with nThreeCodecId; as for player 1, audio starts with
                // no zero-size check.
                mediaSyncThree.initMediaSync(textureViewThree.mTextureView, nThreeCodecId);
                mediaSyncThree.setPlayType(getMediaType());
                if (mMainLayout.getChildAt(0) == textureViewThree) {
                    setVideoSize(textureViewThree.mTextureView, width, height);
                    textureUpdatedReset();
                } else {
                    textureViewThree.mTextureView.setVideoSize(width, height);
                }
                audioDecoderStart();
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                TGLog.d(TAG, "onSurfaceTextureSizeChanged textureViewMini width:" + width + " height:" + height);
                if (width != 0 && height != 0) {
                    textureViewThree.mTextureView.setVideoSize(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Same handling as player 1, applied to player 2's counter and flag.
                if (isReusableSurfaceTexture(CameraPlayerThreeView.this, 2, surface)) {
                    TGLog.d(TAG, "Keeping third surface texture for reuse, skip stop");
                    return false;
                }
                isSurfaceTextureUpdated2 = false;
                surfaceTextureUpdatedCount2 = 0;
                mediaSyncThree.stop();
                audioDecoder.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                textureUpdated(2);
            }
        });

        // The small stream's listener forwards every position update to the main listener as 0 and
        // ignores the other callbacks; updateListener attaches it to mediaSyncSecond only while
        // the main stream is in front.
        this.onMiniPlayListener = new OnMediaPlayListener() {
            @Override
            public void onMediaPlayUpdated(long current) {
                if (onMediaPlayListener != null) {
                    onMediaPlayListener.onMediaPlayUpdated(0);
                }
            }

            @Override
            public void onMediaCloudPlayUpdated(long current) {

            }

            @Override
            public void onMediaPlayFirstTimestamp(long current) {

            }

            @Override
            public void onMediaPlayChanged(boolean isPlaying) {

            }
        };
    }

    /**
     * 开始同步音视频
     */
    @Override
    public void mediaSyncStart() {
        super.mediaSyncStart();
        mediaSyncSecond.start();
        mediaSyncThree.start();
    }

    /**
     * 音视频解码器清空
     */
    @Override
    public void mediaSyncClear() {
        super.mediaSyncClear();
        mediaSyncSecond.clear();
        mediaSyncThree.clear();
    }

    /**
     * 根据信号种类更新主界面组件/监听/音视频解码器的主窗口/小窗口类型
     */
    @Override
    public void updateListener() {
        mediaSync.setResetListener(resetListener);
        mediaSyncSecond.setResetListener(resetListener);
        mediaSyncThree.setResetListener(resetListener);
        mediaSync.setFormatChangedListener(formatChangedListener);
        textureView.setOnPtzControlTouchListener(ptzControlTouchListener);
        textureViewSecond.mTextureView.setOnPtzControlTouchListener(null);
        textureViewThree.mTextureView.setOnPtzControlTouchListener(null);
        if (isMainPlayer()) {   //主窗口在上
            mediaSyncSecond.setOnScreencapListener(null);
            mediaSyncThree.setOnScreencapListener(null);
            mediaSync.setOnScreencapListener(onScreencapListener);
            mediaSync.setPlayListener(onMediaPlayListener);  //设置视频播放器播放位置监听器
            mediaSyncSecond.setPlayListener(onMiniPlayListener);   //小窗口 视频播放位置监听器
            mediaSyncSecond.setResetListener(resetListener);
        } else {
            if (currentPlayer == 1) { //小窗口在上
                mediaSync.setOnScreencapListener(null);
                mediaSyncThree.setOnScreencapListener(null);
                mediaSyncSecond.setOnScreencapListener(onScreencapListener);
                mediaSyncSecond.setPlayListener(onMediaPlayListener);  //设置视频播放器播放位置监听器
                // With a small stream in front, the main decoder also reports to the shared play
                // listener, so position updates arrive from both.
                mediaSync.setPlayListener(onMediaPlayListener);   //主窗口 视频播放位置监听器
            } else {
                mediaSync.setOnScreencapListener(null);
                mediaSyncSecond.setOnScreencapListener(null);
                mediaSyncThree.setOnScreencapListener(onScreencapListener);
                mediaSyncThree.setPlayListener(onMediaPlayListener);  //设置视频播放器播放位置监听器
                mediaSync.setPlayListener(onMediaPlayListener);   //主窗口 视频播放位置监听器
            }
        }
    }

    /**
     * 重置音视频解码器媒体类型
     */
    @Override
    public void updateMediaType() {
        super.updateMediaType();
        if (mediaSyncSecond != null) {
            mediaSyncSecond.setPlayType(getMediaType());
        }
        if (mediaSyncThree != null) {
            mediaSyncThree.setPlayType(getMediaType());
        }
    }

    /**
     * 回放状态更新后对主窗口和小窗口布局进行更新
     */
    @Override
    public void setLiveViewShow(boolean isPlayLive) {
        super.setLiveViewShow(isPlayLive);
        if (isVertical()) {
            //竖排模式隐藏按钮
            setPipBtnVisibility(GONE);
            return;
        }
        if (isLivePlayType() || isCloudPipVideo || isSdCardPipVideo) {
            // 直播状态可以展示画中画/回放取决于画中画是否可以开启
            setPipBtnVisibility(VISIBLE);
        }
    }

    /**
     * 回放重置小流播放状态
     */
    @Override
    public void playbackResetMin() {
        if (!isVertical()) {
            //非竖排模式下，云回放和SD卡回放的画中画默认关闭
            isSdCardPipVideo = false;
            isCloudPipVideo = false;
        }
    }

    /**
     * 设置是否可以滑动
     */
    @Override
    public void setSendPTZCmd(boolean enable) {
        if (isMainPlayer()) {
            super.setSendPTZCmd(enable);
            return;
        }
        textureViewSecond.mTextureView.setSendPTZCmd(enable);
    }

    /**
     * 设置播放速度
     */
    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
        mediaSyncSecond.setSpeed(speed);
        mediaSyncThree.setSpeed(speed);
    }

    /**
     * 显示锚点视图
     * 点击展示操作的布局，或者默认初始化布局
     */
    @Override
    public void anchorViewShow() {
        super.anchorViewShow();
        if (isPlayLive && !isOverlapLive() && !isLandscape()) {
            //直播模式下，竖排模式，默认的大视图中不显示画中画切换按钮！
            return;
        }
        setPipBtnVisibilityAnimation(VISIBLE);
    }

    /**
     * 隐藏锚点视图
     */
    @Override
    public void anchorViewHide() {
        super.anchorViewHide();
        setPipBtnVisibilityAnimation(GONE);
    }

    /**
     * @return 返回主窗口/小窗口视频宽高比例 w/h
     */
    @Override
    public float getAspectRatio() {
        float aspectRatio = super.getAspectRatio();
        int w = 0;
        int h = 0;
        if (isMainPlayer()) {
            // 主窗口在上
            w = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
            h = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
            if (w <= 0 || h <= 0) {
                return aspectRatio;
            }
        } else if (currentPlayer == 1) {
            // 小窗口在上
            w = mediaSyncSecond != null ? mediaSyncSecond.getAlignWidth() : getVideoWidth(1);
            h = mediaSyncSecond != null ? mediaSyncSecond.getAlignHeight() : getVideoHeight(1);
            if (w <= 0 || h <= 0) {
                return aspectRatio;
            }
        } else {
            w = mediaSyncThree != null ? mediaSyncThree.getAlignWidth() : getVideoWidth(2);
            h = mediaSyncThree != null ? mediaSyncThree.getAlignHeight() : getVideoHeight(2);
            if (w <= 0 || h <= 0) {
                return aspectRatio;
            }
        }
        return w * 1.f / h;
    }

    /**
     * Records a texture to be handed back to the given player's view on its next
     * onSurfaceTextureAvailable; null textures or ids outside 0..2 are ignored, and a second
     * request for a slot overwrites the first.
     */
    public void requestSurfaceTextureReuse(int playerId, SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null || playerId < 0 || playerId >= pendingSurfaceTextures.length) {
            return;
        }
        pendingSurfaceTextures[playerId] = surfaceTexture;
        pendingSurfaceReuse[playerId] = true;
        TGLog.d(TAG, "requestSurfaceTextureReuse playerId=" + playerId);
    }

    /**
     * Matches by reference identity, so a different SurfaceTexture for the same player is not
     * treated as pending.
     */
    public final boolean isPendingSurfaceTexture(int playerId, SurfaceTexture surfaceTexture) {
        if (playerId < 0 || playerId >= pendingSurfaceTextures.length) {
            return false;
        }
        return pendingSurfaceReuse[playerId]
                && pendingSurfaceTextures[playerId] == surfaceTexture;
    }

    /**
     * Consumes the slot before attaching, so a later available callback falls back to normal
     * decoder init. The texture the view just created is released when it differs from the reused
     * one, since the view now renders into the reused texture.
     */
    public boolean tryAttachReusedSurfaceTexture(int playerId,
                                                 ZoomPanTextureView target,
                                                 SurfaceTexture incomingSurfaceTexture) {
        if (playerId < 0 || playerId >= pendingSurfaceTextures.length) {
            return false;
        }
        SurfaceTexture pendingSurfaceTexture = pendingSurfaceTextures[playerId];
        if (!pendingSurfaceReuse[playerId] || pendingSurfaceTexture == null) {
            return false;
        }
        pendingSurfaceReuse[playerId] = false;
        pendingSurfaceTextures[playerId] = null;
        target.setSurfaceTexture(pendingSurfaceTexture);
        if (incomingSurfaceTexture != null && incomingSurfaceTexture != pendingSurfaceTexture) {
            incomingSurfaceTexture.release();
        }
        TGLog.d(TAG, "tryAttachReusedSurfaceTexture success for playerId=" + playerId);
        return true;
    }

    /**
     * Static wrapper used by the listeners; the view argument must be non-null.
     */
    public static boolean isReusableSurfaceTexture(CameraPlayerThreeView view, int playerId, SurfaceTexture surfaceTexture) {
        return view.isPendingSurfaceTexture(playerId, surfaceTexture);
    }

    /**
     * 画中画状态切换，主视图和小视图播放同步状态切换
     */
    private void onPipButtonClick(View v) {
        // If global object 7 holds Boolean true, the click is passed to onMulBtnListener without
        // toggling or saving any state; any non-Boolean value counts as false.
        Object object = TGApplicationBase.getInstance().getGlobalObject(7);
        boolean isCentrol360 = false;
        if (object instanceof Boolean)
            isCentrol360 = (boolean) object;
        if (isCentrol360) {
            if (onMulBtnListener != null) {
                onMulBtnListener.onClick(mPipVideoBtn);
            }
            return;
        }
        // Toggling updates the selected state and, in landscape only, shows or hides both small
        // landscape windows together.
        isMiniVideoOpen = !isMiniVideoOpen;
        mPipVideoBtn.setSelected(isMiniVideoOpen);
        if (isLandscape()) {
            //横屏状态
            mThreeLandLayout.setVisibility(isMiniVideoOpen ? VISIBLE : GONE);
            mSecondLandLayout.setVisibility(isMiniVideoOpen ? VISIBLE : GONE);
        }
        if (mDevice != null) {
            // The key is the fixed prefix followed by the device uuid, so each device keeps its
            // own setting.
            PreferenceUtil.setBoolean(mContext, "pre_player_video_mini_open" + mDevice.uuid, isMiniVideoOpen);//每个设备保存是否开启微视频，本地保存
        }
        if (onMulBtnListener != null) {
            onMulBtnListener.onClick(mPipVideoBtn);
        }
    }

    /**
     * 画中画按钮属性初始化，切换点击事件绑定
     */
    private void restorePipState() {
        // The click handler is bound even when no device is set; in that case isMiniVideoOpen
        // keeps its current value and the selected state is not refreshed here.
        bindPipButtonClick();
        if (mDevice != null) {
            // Defaults to true, so a device with no saved value starts with picture-in-picture on.
            isMiniVideoOpen = PreferenceUtil.getBoolean(mContext, "pre_player_video_mini_open" + mDevice.uuid, true);//每个设备保存是否开启微视频，本地保存
            mPipVideoBtn.setSelected(isMiniVideoOpen);
        }
    }

    /**
     * 绑定画中画按钮切换点击事件-onPipButtonClick
     */
    private void bindPipButtonClick() {
        mPipVideoBtn.setOnClickListener(this::onPipButtonClick);
    }

    public abstract int getLayoutID();

    /**
     * Implementations must assign mMainLayout, the small layouts and both texture view wrappers,
     * because init and the listeners use them afterwards.
     */
    public abstract void initView(View rootView);

    public abstract int getPiPType();

    public void setOpenOverlap(boolean openOverlap) {
        isOpenOverlap = openOverlap;
    }

    /**
     * Every visibility request goes through the animated path.
     */
    @Override
    public void setPipBtnVisibility(int visible) {
        setPipBtnVisibilityAnimation(visible);
    }

    public boolean getPipShowStatus() {
        return isMiniVideoOpen;
    }

    /**
     * A show request is ignored only in vertical portrait mode; hiding is always handled.
     * mSwitchVideoBtn is used without a null check, so setAnchorView must have run first.
     */
    public void setPipBtnVisibilityAnimation(int visible) {
        //非竖排模式、横屏状态或隐藏时，才处理画中画按钮
        if (!isVertical() || isLandscape() || visible != VISIBLE) {
            if (mPipVideoBtn == null) {
                return;
            }
            TGLog.d("ACCameraPlayerView", "visible = " + visible);
            mPipVideoBtn.setSelected(isMiniVideoOpen);
            if (visible == VISIBLE) {
                //云回放/SD卡回放时，仅在画中画可开启时显示
                if ((!isCloudPlayType() || isCloudPipVideo) && (!isSdcardPlayType() || isSdCardPipVideo)) {
                    mPipVideoBtn.animate()
                            .translationY(0)
                            .setDuration(240)
                            .setListener(null)
                            .start();
                    mSwitchVideoBtn.animate().translationX(0).setDuration(240).setListener(null).start();
                    mSwitchVideoBtn.setVisibility(GONE);
                    mPipVideoBtn.setVisibility(VISIBLE);
                }
            } else {
                // The button slides up by 30dp plus its own height and becomes GONE when the
                // animation ends; with 30dp as 90px and a 120px button, it moves to translationY
                // -210.
                int yOffset = DimenUtil.dp2px(mContext, 30);
                //top
                int height = mPipVideoBtn.getHeight();
                int currentTop = yOffset + height; //向上移出的距离
                mPipVideoBtn.animate()
                        .translationY(-currentTop)
                        .setDuration(240)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mPipVideoBtn.setVisibility(GONE);
                            }
                        })
                        .start();
                //left

                int xOffset = DimenUtil.dp2px(mContext, 15);
                int width = mSwitchVideoBtn.getWidth();
                int currentLeft = xOffset + width; //向左移出的距离
                mSwitchVideoBtn.animate().translationX(-currentLeft).setDuration(240).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mSwitchVideoBtn.setVisibility(GONE);
                    }
                }).start();
            }
        }
    }

    /**
     * Flags a player's surface as updated only once its counter exceeds 1 before incrementing:
     * calls with counts 0 and 1 only count, and the third call (count 2) sets the flag. Ids
     * outside 0..2 are ignored.
     */
    public void textureUpdated(int playerId) {
        if (playerId == 0) {
            if (surfaceTextureUpdatedCount > 1) {
                isSurfaceTextureUpdated = true;
            }
            surfaceTextureUpdatedCount++;
        } else if (playerId == 1) {
            if (surfaceTextureUpdatedCount1 > 1) {
                isSurfaceTextureUpdated1 = true;
            }
            surfaceTextureUpdatedCount1++;
        } else if (playerId == 2) {
            if (surfaceTextureUpdatedCount2 > 1) {
                isSurfaceTextureUpdated2 = true;
            }
            surfaceTextureUpdatedCount2++;
        }
    }

    /**
     * Ids 1 and 2 map to the extra decoders; any other id is resolved by the parent.
     */
    @Override
    public VideoDecoder getVideoDecoderForPlayer(int playerId) {
        if (playerId == 1) {
            return mediaSyncSecond;
        }
        if (playerId == 2) {
            return mediaSyncThree;
        }
        return super.getVideoDecoderForPlayer(playerId);
    }
}
