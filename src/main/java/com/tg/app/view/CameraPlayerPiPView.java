/*
 * Plays two camera channels side by side or picture-in-picture, with a main TextureView/decoder
 * pair (channel 0) and a mini pair (channel 1). isMainPlayer() decides which pair gets the PTZ
 * touch, screenshot and play listeners and which one sets the view's aspect ratio. The other pair
 * gets a secondary listener that only passes update ticks on. init() inflates the subclass layout,
 * wires both surfaces and then calls setListener(), so the surface callbacks start the decoders
 * once textures exist. Mini-window visibility is kept per device in preferences and toggled from
 * the floating PiP button. The button's show/hide animations depend on live, overlap or vertical
 * mode and on orientation.
 */
package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.R;
import com.tg.app.sdk.DevicePlayerView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.media.DefaultVideoDecoder;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.VideoDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @see CameraPlayerPiPVerticalView
 */
public abstract class CameraPlayerPiPView extends CameraPlayerView {
    /**
     * Suffix added to the snapshot file name of one channel, so the two channel images saved by
     * screenSaveLocal get different names.
     */
    protected static final String CH_MINI = "_MINI";
    public static final String LOG_TAG = "CameraPlayerPiPView";

    protected ZoomPanTextureView textureViewMini;
    protected VideoDecoder mediaSyncMini;
    /**
     * Codec id passed to the mini decoder when its surface becomes available, the counterpart of
     * nCodecId for the main texture.
     */
    protected int nMiniCodecId = 0;
    /**
     * Set as the play listener of whichever decoder is not the main player; see updateListener.
     */
    protected OnMediaPlayListener onMiniPlayListener;//双摄像头小屏监听

    protected View mFloatView;
    protected Button mPipVideoBtn;
    protected View mSwitchVideoBtn;
    protected OnCameraPlayerPiPViewListener onCameraPlayerListener;

    /**
     * In overlap mode the PiP button is shown during cloud or SD-card playback only when these are
     * true; playbackResetMin clears them.
     */
    protected boolean isCloudPipVideo = false;
    protected boolean isSdCardPipVideo = false;

    /**
     * Whether both channels are shown; loaded from and saved to preferences per device uuid, and
     * it decides which players are recorded.
     */
    protected boolean isMiniVideoOpen = true;
    /**
     * Overlap (PiP) layout when true, vertical stacked layout when false; isVertical() is simply
     * its negation.
     */
    protected boolean isOpenOverlap = true;


    /**
     * Becomes true from the third frame update of the mini surface (see textureUpdated); until
     * then no mini bitmap is taken.
     */
    protected boolean isSurfaceTextureUpdated1; //小屏SurfaceTexture更新
    protected int surfaceTextureUpdatedCount1 = 0;


    protected RelativeLayout mMainLayout, mMiniLayout;



    public CameraPlayerPiPView(Context context) {
        super(context);
    }

    public CameraPlayerPiPView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPlayerPiPView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void anchorViewHide() {
        super.anchorViewHide();
        setPipBtnVisibilityAnimation(View.GONE);
    }

    @Override
    public void anchorViewShow() {
        super.anchorViewShow();
        // In live mode with the vertical layout, the button stays hidden in portrait and is shown
        // only in landscape.
        if (isPlayLive && !isOverlapLive()) {
            if (!isLandscape()) {
                return;
            }
        }
        setPipBtnVisibilityAnimation(View.VISIBLE);
    }

    /**
     * 获取摄像头当前实时画面 Bitmap
     * @return List
     */
    @Override
    public List<Bitmap> getAllChannelBitmaps() {
        // Each channel's bitmap is added only if it is available, so the list may hold 0, 1 or 2
        // entries, with the main channel first.
        List<Bitmap> bitmapList = new ArrayList<>();
        Bitmap mainBmp = getTextureViewBmp(mediaSync, textureView, 0);
        if (mainBmp != null) {
            bitmapList.add(mainBmp);
        }
        Bitmap vicBmp = getTextureViewBmp(mediaSyncMini, textureViewMini, 1);
        if (vicBmp != null) {
            bitmapList.add(vicBmp);
        }
        return bitmapList;
    }

    @Override
    public float getAspectRatio() {
        // The parent's ratio is the fallback when no positive width and height are found below.
        float aspectRatio = super.getAspectRatio();

        int width;
        int height;
        // When either channel is the mimic one, the size comes from the other channel's decoder.
        // If the mini decoder does not exist, the reported video size of the matching index is
        // used instead.
        if (isMimicTerocular(0) || isMimicTerocular(1)) {
            if (isMimicTerocular(0)) {
                if (mediaSyncMini != null) {
                    width = mediaSyncMini.getAlignWidth();
                } else {
                    width = getVideoWidth(0);
                }
                if (mediaSyncMini != null) {
                    height = mediaSyncMini.getAlignHeight();
                } else {
                    height = getVideoHeight(0);
                }

            } else {
                if (mediaSync != null) {
                    width = mediaSync.getAlignWidth();
                } else {
                    width = getVideoWidth(1);
                }
                if (mediaSync != null) {
                    height = mediaSync.getAlignHeight();
                } else {
                    height = getVideoHeight(1);
                }
            }
        } else {
            // Otherwise the size follows the decoder currently shown as main: mediaSync, falling
            // back to video size index 1, or the mini decoder, falling back to index 0.
            if (isMainPlayer()) {
                if (mediaSync != null) {
                    width = mediaSync.getAlignWidth();
                } else {
                    width = getVideoWidth(1);
                }
                if (mediaSync != null) {
                    height = mediaSync.getAlignHeight();
                } else {
                    height = getVideoHeight(1);
                }
            } else {
                if (mediaSyncMini != null) {
                    width = mediaSyncMini.getAlignWidth();
                } else {
                    width = getVideoWidth(0);
                }
                if (mediaSyncMini != null) {
                    height = mediaSyncMini.getAlignHeight();
                } else {
                    height = getVideoHeight(0);
                }
            }
        }

        // Zero or negative sizes keep the fallback. For example, 1920x1080 gives 1.777…; 0x1080
        // keeps super's value.
        if (width > 0 && height > 0) {
            aspectRatio = ((float) width / height);
        }

        return aspectRatio;
    }

    public VideoDecoder getMediaSyncMini() {
        return mediaSyncMini;
    }

    public boolean getPipShowStatus() {
        return isMiniVideoOpen;
    }

    @Override
    public int[] getRecordPlayers() {
        // With the mini window open both channels are recorded; otherwise only the currently
        // selected player is.
        if (isMiniVideoOpen) {
            return new int[]{0,1};
        } else {
            return new int[]{currentPlayer};
        }
    }


    @Override
    public Bitmap getTextureViewBmp() {
        // Captures the channel that is currently on the main display.
        if (isMainPlayer()) {
            return super.getTextureViewBmp();
        } else {
            return getTextureViewBmp(mediaSyncMini, textureViewMini, 1);
        }
    }

    public TextureView getTextureViewMini() {
        return textureViewMini;
    }

    @Override
    public VideoDecoder getVideoDecoderForPlayer(int player) {
        // Only index 1 is mapped to the mini decoder here; every other index is resolved by the
        // parent.
        if (player == 1) {
            return mediaSyncMini;
        }
        return super.getVideoDecoderForPlayer(player);
    }

    public abstract int getLayoutID();

    public abstract int getPiPType();

    @Override
    public void init(Context context) {
        // The parent is set up first, so avSyncController exists when the mini decoder is created.
        // The layout is inflated into this view, so the abstract getLayoutID() must contain both
        // texture ids.
        super.init(context);
        View view = LayoutInflater.from(context).inflate(getLayoutID(), this);
        initView(view);
        textureView = view.findViewById(R.id.camera_player_pip_view);
        textureViewMini = view.findViewById(R.id.camera_player_pip_view_mini);
        // The mini decoder shares the parent's A/V sync controller, which keeps both channels on
        // one clock.
        mediaSyncMini = new DefaultVideoDecoder();
        mediaSyncMini.setAvSyncController(avSyncController);

        ensureDeviceScreenRecord(1);

        // Must run after the texture views are found, because the listeners dereference both of
        // them.
        setListener();
    }

    public boolean isOverlapLive() {
        // Three modes come from two flags: overlap live (live and overlap), vertical live and
        // vertical playback.
        return isPlayLive && isOpenOverlap;
    }

    public boolean isVertical() {
        return !isOpenOverlap;
    }

    public boolean isVerticalLive() {
        return isPlayLive && isVertical();
    }

    public boolean isVerticalPlayback() {
        return isVertical() && !isPlayLive;
    }

    /**
     * mediaSync 停止
     */
    @Override
    public void mediaSyncClear() {
        // Both decoders are always cleared or started together, main first and mini second.
        super.mediaSyncClear();
        mediaSyncMini.clear();
    }

    /**
     * mediaSync 开始
     */
    @Override
    public void mediaSyncStart() {
        super.mediaSyncStart();
        mediaSyncMini.start();
    }

    /**
     * 回放初始化
     */

    @Override
    public void playbackResetMin() {
        // Only the overlap layout resets the PiP playback flags; the vertical layout keeps them as
        // they are.
        if (!isVertical()) {
            isCloudPipVideo = false;
            isSdCardPipVideo = false;
        }
    }

    @Override
    public void recordEnd() {
        super.recordEnd();
    }

    @Override
    public void recordStart() {
        TGLog.i(LOG_TAG, "[DeviceScreenRecord][recordStart]recordStart");

        // One recording session is opened for all chosen players, and each player is then started
        // on its own.
        int[] players = getRecordPlayers();
        startRecordSession(players);

        boolean any = false;
        for (int p : players) {
            if (startRecordingForPlayer(p)) {
                any = true;
            }
        }
        // If no player could start recording, the recording flag is recomputed so the UI does not
        // stay in a recording state.
        if (!any) {
            updateRecordingFlag();
        }
        TGLog.i(LOG_TAG, "[DeviceScreenRecord][recordStart]active players=" + Arrays.toString(players));
    }

    /**
     * 双摄像头，视频截图
     * screen capture
     */
    @Override
    public void screenSaveLocal(String sn) {
        // When mimicTerocular is 0 the main texture is saved under sn + "_MINI" and the mini
        // texture under sn. Any other value swaps the names.
        if (mimicTerocular == 0) {
            super.screenSaveLocal(sn + CH_MINI);
            DevicePlayerView.screenSaveLocal(getTextureViewBmp(mediaSyncMini, textureViewMini, 1), sn);
        } else {
            super.screenSaveLocal(sn);
            DevicePlayerView.screenSaveLocal(getTextureViewBmp(mediaSyncMini, textureViewMini, 1), sn + CH_MINI);
        }
    }

    /**
     * subclass implementation it
     *
     * @param root Layout View
     */
    @Override
    public void setAnchorView(View root) {
        FrameLayout mAnchorViewSwitchVideo = root.findViewById(R.id.camera_player_control_layout);
        // 添加 switch video button view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The PiP overlay controls are inflated into the control frame. The switch button found
        // here is later animated by setPipBtnVisibilityAnimation.
        View rootView = inflater.inflate(R.layout.layout_camera_player_pip_overlap_control, mAnchorViewSwitchVideo);

        mSwitchVideoBtn = rootView.findViewById(R.id.btn_player_view_pip_switch);
    }

    /**
     * 设置设备属性
     *
     * @param deviceFeature 设备属性
     */
    @Override
    public void setDeviceFeature(DeviceFeature deviceFeature) {
        super.setDeviceFeature(deviceFeature);
        // The button icon depends on device features (mimic state, PTZ), so it is refreshed
        // whenever they change.
        setPipVideoBtnDrawable();
    }

    @Override
    public void setFloatView(View floatView) {
        mFloatView = floatView;
        // A null float view clears mFloatView but leaves the old mPipVideoBtn in place.
        if (floatView == null) {
            return;
        }
        mPipVideoBtn = floatView.findViewById(R.id.rb_video_mini);

        // initMiniVideoOpen registers the click listener and dereferences mPipVideoBtn, so it must
        // follow the findViewById above.
        initMiniVideoOpen();
        setPipVideoBtnDrawable();
    }

    public abstract void initView(View root);

    @Override
    public void setListener() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Zero-sized surfaces are ignored; the decoder is set up only with real
                // dimensions.
                if (width != 0 && height != 0) {
                    mediaSync.initMediaSync(textureView, nCodecId);
                    mediaSync.setPlayType(getMediaType());

                    // The surface currently shown as main gets the full setVideoSize handling and
                    // a reset of the update counters. The other surface only records its size on
                    // the texture.
                    if (isMainPlayer()) {
                        setVideoSize(textureView, width, height);
                        textureUpdatedReset();
                    } else { // 双摄像头 小屏不需要设置
                        textureView.setVideoSize(width, height);
                    }
                    audioDecoderStart();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Once the surface is gone, screenshots of the main channel are refused until new
                // frames arrive. Both destroy callbacks stop the shared audio decoder.
                isSurfaceTextureUpdated = false;
                mediaSync.stop();
                audioDecoder.stop();
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TGLog.d(LOG_TAG, "onSurfaceTextureSizeChanged textureView width:" + width + " height:" + height);
                if (width != 0 && height != 0) {
                    if (isMainPlayer()) {
                        setVideoSize(textureView, width, height);
                    } else {
                        // When the main texture is the secondary one, its size is kept only
                        // outside live playback.
                        if (!isPlayLive) {
                            textureView.setVideoSize(width, height);
                        }
                    }
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                CameraPlayerPiPView.this.textureUpdated(0);
            }
        });

        textureViewMini.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Unlike the main texture, the mini surface sets up its decoder without checking
                // for zero width or height.
                mediaSyncMini.initMediaSync(textureViewMini, nMiniCodecId);
                mediaSyncMini.setPlayType(getMediaType());
                // The roles are the mirror of the main texture: the mini surface gets full sizing
                // only when it is the main player.
                if (isMainPlayer()) {

                    textureViewMini.setVideoSize(width, height);
                } else {
                    setVideoSize(textureViewMini, width, height);
                    textureUpdatedReset();
                }
                audioDecoderStart();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                isSurfaceTextureUpdated1 = false;
                mediaSyncMini.stop();
                audioDecoder.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TGLog.d(LOG_TAG, "onSurfaceTextureSizeChanged textureViewMini width:" + width + " height:" + height);
                // While the mini texture is secondary, live playback uses the full setVideoSize
                // and other playback just records the size.
                if (isMainPlayer()) {
                    if (!isPlayLive) {
                        textureViewMini.setVideoSize(width, height);
                    } else {
                        setVideoSize(textureViewMini, width, height);
                    }
                } else {
                    setVideoSize(textureViewMini, width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                CameraPlayerPiPView.this.textureUpdated(1);
            }
        });

        onMiniPlayListener = new OnMediaPlayListener() {
            @Override
            public void onMediaPlayFirstTimestamp(long pts) {

            }

            @Override
            public void onMediaPlayUpdated(long pts) {
                // The secondary channel forwards only a tick with timestamp 0 to the main play
                // listener, so its own timestamps never reach that listener.
                if (onMediaPlayListener != null)
                    onMediaPlayListener.onMediaPlayUpdated(0);
            }

            @Override
            public void onMediaCloudPlayUpdated(long pts) {

            }

            @Override
            public void onMediaPlayChanged(boolean bKeyFrame) {
            }
        };
    }


    @Override
    public void setLiveViewShow(boolean isShowAnchorView) {
        super.setLiveViewShow(isShowAnchorView);
        // The vertical layout always hides the PiP button.
        if (isVertical()) {
            // 切换垂直窗口时不显示 PiP 按钮
            setPipBtnVisibility(View.GONE);
        } else {
            // In overlap mode the button appears during live play, or during cloud or SD-card
            // playback that has PiP video.
            if (!isLivePlayType() && !isCloudPipVideo && !isSdCardPipVideo) {
                return;
            }
            setPipBtnVisibility(View.VISIBLE);
        }
    }

    public void setOnCameraPlayerListener(OnCameraPlayerPiPViewListener onCameraPlayerListener) {
        this.onCameraPlayerListener = onCameraPlayerListener;
    }

    public void setOpenOverlap(boolean openOverlap) {
        isOpenOverlap = openOverlap;
    }

    @Override
    public void setPipBtnVisibility(int visibility) {
        setPipBtnVisibilityAnimation(visibility);
    }

    public void setPipBtnVisibilityAnimation(int visibility) {
        // Showing is refused in vertical portrait, while hiding is always allowed. The button's
        // selected state is synced to isMiniVideoOpen on every call.
        if ((isVertical() && !isLandscape() && visibility == View.VISIBLE)) {
            return;
        }
        if (mPipVideoBtn != null) {
            TGLog.d("ACCameraPlayerView", "visible = " + visibility);
            mPipVideoBtn.setSelected(isMiniVideoOpen);
            if (visibility != View.VISIBLE) {
                // The PiP button slides up by its height plus 30dp, for example -(90 + 60) =
                // -150px at density 2. It becomes GONE only when the 240ms animation ends.
                int miniVideoBtnTargetGone = DimenUtil.dp2px(mContext, 30);
                miniVideoBtnTargetGone = -(mPipVideoBtn.getHeight() + miniVideoBtnTargetGone);

                mPipVideoBtn.animate()
                        .translationY(miniVideoBtnTargetGone)
                        .setDuration(240)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                mPipVideoBtn.setVisibility(View.GONE);
                            }
                        })
                        .start();

                // The switch button slides left by its width plus 15dp and is also set to GONE
                // only at the end of its animation.
                int miniSwitchVideoBtnTargetGone = DimenUtil.dp2px(mContext, 15);
                miniSwitchVideoBtnTargetGone = -(mSwitchVideoBtn.getWidth() + miniSwitchVideoBtnTargetGone);
                mSwitchVideoBtn.animate()
                        .translationX(miniSwitchVideoBtnTargetGone)
                        .setDuration(240)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                mSwitchVideoBtn.setVisibility(View.GONE);
                            }
                        })
                        .start();
            } else {
                // During cloud or SD-card playback without PiP video, showing is skipped and the
                // buttons keep their hidden offsets.
                if (isCloudPlayType() && !isCloudPipVideo || (isSdcardPlayType() && !isSdCardPipVideo)) {
                    return;
                }
                // Passing null replaces the hide listener, so an unfinished hide cannot set the
                // view to GONE after it has been shown again.
                mPipVideoBtn.animate()
                        .translationY(0)
                        .setDuration(240)
                        .setListener(null)
                        .start();
                mSwitchVideoBtn.animate()
                        .translationX(0)
                        .setDuration(240)
                        .setListener(null)
                        .start();
                // In landscape only the PiP button is shown; the switch button stays hidden.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mSwitchVideoBtn.setVisibility(View.GONE);
                } else {
                    mSwitchVideoBtn.setVisibility(View.VISIBLE);
                }
                mPipVideoBtn.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 设置双摄像头，Video Btn 背景
     */
    public void setPipVideoBtnDrawable() {
        if (mPipVideoBtn != null) {
            // "Abreast" means no mimic channel (-1), no PTZ and landscape orientation. It picks
            // the side-by-side icon and is the only case where the button text changes.
            boolean abreast = mimicTerocular == -1 && noPTZ() && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            TGLog.i(LOG_TAG, "CameraPlayerPiPView setFloatView abreast = " + abreast + " mDeviceFeature = " + mDeviceFeature);
            Drawable drawable = ContextCompat.getDrawable(mContext, abreast ? R.drawable.camera_player_video_pip_switch : R.drawable.camera_player_video_pip_switch_mimic);
            mPipVideoBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            if (abreast) {
                mPipVideoBtn.setText(isMiniVideoOpen ? com.welveto.custom.R.string.camera_video_mini : com.welveto.custom.R.string.camera_video_mini_abreast);
            }
        }
    }

    @Override
    public void setSendPTZCmd(boolean sendPTZCmd) {
        // PTZ commands go to the texture currently shown as main.
        if (isMainPlayer()) {
            super.setSendPTZCmd(sendPTZCmd);
        } else {
            textureViewMini.setSendPTZCmd(sendPTZCmd);
        }
    }

    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
        mediaSyncMini.setSpeed(speed);
    }

    /**
     * Does nothing here. onMiniBtnClicked calls it in the abreast case with (open, no animation,
     * hideXy = true when opening).
     */
    public void setPlaybackLayout(boolean isOpen, boolean isNeedAnimation, boolean isHideXy) {

    }

    /**
     * 开始更新 textureView
     */
    public void textureUpdated(int playerIndex) {
        if (playerIndex == 0) {
            // 主屏
            if (surfaceTextureUpdatedCount > 1) {
                isSurfaceTextureUpdated = true;
            }
            surfaceTextureUpdatedCount++;
        } else if (playerIndex == 1) {
            // 小屏
            if (surfaceTextureUpdatedCount1 > 1) {
                isSurfaceTextureUpdated1 = true;
            }
            surfaceTextureUpdatedCount1++;
        }
    }

    @Override
    public void updateListener() {
        // Both decoders get the reset listener; the rest of the wiring swaps with the main role.
        mediaSyncMini.setResetListener(resetListener);
        mediaSync.setResetListener(resetListener);

        // The main decoder gets the screenshot and play listeners and its texture gets PTZ touch.
        // The other decoder gets onMiniPlayListener and no screenshot listener, and its texture
        // gets no PTZ touch.
        if (isMainPlayer()) {
            mediaSyncMini.setOnScreencapListener(null);
            mediaSync.setOnScreencapListener(onScreencapListener);
            mediaSync.setPlayListener(onMediaPlayListener);

            textureView.setOnPtzControlTouchListener(ptzControlTouchListener);//上下左右触摸
            textureViewMini.setOnPtzControlTouchListener(null);//对准中心触摸

            mediaSyncMini.setPlayListener(onMiniPlayListener);
            mediaSyncMini.setResetListener(resetListener);
        } else {
            mediaSync.setOnScreencapListener(null);
            mediaSyncMini.setOnScreencapListener(onScreencapListener);
            mediaSyncMini.setPlayListener(onMediaPlayListener);

            textureViewMini.setOnPtzControlTouchListener(ptzControlTouchListener);//上下左右触摸
            textureView.setOnPtzControlTouchListener(null);//对准中心触摸

            mediaSync.setPlayListener(onMiniPlayListener);
        }
    }

    @Override
    public void updateMediaType() {
        super.updateMediaType();
        // The mini decoder is checked for null here, although other methods use it without a
        // check.
        if (mediaSyncMini != null) {
            mediaSyncMini.setPlayType(getMediaType());
        }
    }

    public final void initMiniVideoOpen() {
        // The click listener is attached even when no device is set yet, in which case
        // isMiniVideoOpen keeps its current value.
        setMiniBtnListener();
        if (mDevice != null) {
            boolean abreast = mimicTerocular == -1 && noPTZ() && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // The default is open unless the layout is abreast, so side-by-side devices start with
            // the second view closed until the user changes it.
            isMiniVideoOpen = PreferenceUtil.getBoolean(mContext, "pre_player_video_mini_open" + mDevice.uuid, !abreast);
            TGLog.i(LOG_TAG, "initMiniVideoOpen isMiniVideoOpen = " + isMiniVideoOpen);
            mPipVideoBtn.setSelected(isMiniVideoOpen);
        }
    }

    public final void onMiniBtnClicked(View view) {
        // If global object 7 is a Boolean true, the click is only passed to onMulBtnListener and
        // no local state changes. Any other value, including null, runs the local toggle.
        Object todoClass = TGApplicationBase.getInstance().getGlobalObject(7);
        boolean isTGVideoAlgoSwitch = false;
        if (todoClass instanceof Boolean) {
            isTGVideoAlgoSwitch = (boolean) todoClass;
        }
        if (isTGVideoAlgoSwitch) {
            if (onMulBtnListener != null) {
                onMulBtnListener.onClick(mPipVideoBtn);
            }
        } else {
            isMiniVideoOpen = !isMiniVideoOpen;
            mPipVideoBtn.setSelected(isMiniVideoOpen);
            TGLog.d(LOG_TAG, "setMiniVideoBtnListener mimicTerocular = " + mimicTerocular);
            // In the abreast case the visibility is handled by setPlaybackLayout. Otherwise the
            // secondary texture and its layout are hidden, or both are shown again.
            if (mimicTerocular == -1 && noPTZ() && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPipVideoBtn.setText(isMiniVideoOpen ? com.welveto.custom.R.string.camera_video_mini : com.welveto.custom.R.string.camera_video_mini_abreast);
                if (isMiniVideoOpen) {
                    textureView.setVisibility(View.VISIBLE);
                    textureViewMini.setVisibility(View.VISIBLE);
                    setPlaybackLayout(true, false, true);
                } else {
                    setPlaybackLayout(true, false, false);
                }
            } else {
                if (isMiniVideoOpen) {
                    textureView.setVisibility(View.VISIBLE);
                    textureViewMini.setVisibility(View.VISIBLE);
                    if (mMainLayout != null)
                        mMainLayout.setVisibility(View.VISIBLE);
                    if (mMiniLayout != null)
                        mMiniLayout.setVisibility(View.VISIBLE);
                } else {
                    // Only the channel that is not main is hidden. bringToFront on the hidden view
                    // changes its drawing order among its siblings.
                    if (isMainPlayer()) {
                        if (mMiniLayout != null)
                            mMiniLayout.setVisibility(View.GONE);
                        textureViewMini.setVisibility(View.GONE);
                        textureViewMini.bringToFront();
                    } else {
                        if (mMainLayout != null)
                            mMainLayout.setVisibility(View.GONE);
                        textureView.setVisibility(View.GONE);
                        textureView.bringToFront();
                    }
                }
            }
            // The vertical subclass brings its zoom views forward for channel 0 and then channel
            // 1, so channel 1 ends on top.
            if (this instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) this).bringToFrontZoom(0);
            }
            if (this instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) this).bringToFrontZoom(1);
            }

            // The new state is saved under the same per-uuid key that initMiniVideoOpen reads, so
            // it is restored next time.
            if (mDevice != null) {
                PreferenceUtil.setBoolean(mContext, "pre_player_video_mini_open" + mDevice.uuid, isMiniVideoOpen);
                TGLog.i(LOG_TAG, "setBoolean initMiniVideoOpen isMiniVideoOpen = " + isMiniVideoOpen);
            }
            // The listener is notified after the state is saved, in both branches.
            if (onMulBtnListener != null) {
                onMulBtnListener.onClick(mPipVideoBtn);
            }

        }

    }

    public final void setMiniBtnListener() {
        // Every click is routed to onMiniBtnClicked; this needs mPipVideoBtn to be non-null.
        mPipVideoBtn.setOnClickListener(this::onMiniBtnClicked);
    }

    public Bitmap getTextureViewBmp(VideoDecoder decoder, TextureView textureView, int playerIndex) {
        boolean ret = false;
        // Indexes other than 0 and 1 leave ret false and give null.
        if (playerIndex == 0 /* 主屏 */) {
            ret = isSurfaceTextureUpdated;
        } else if (playerIndex == 1/* 小屏 */) {
            ret = isSurfaceTextureUpdated1;
        }
        // A bitmap is taken only after the channel has drawn frames and its decoder reports a
        // positive aligned height. The bitmap has the decoder's aligned size, not the view's size.
        if (decoder.getAlignHeight() > 0 && ret) {
            return textureView.getBitmap(decoder.getAlignWidth(), decoder.getAlignHeight());
        }
        return null;
    }

    public interface OnCameraPlayerPiPViewListener {
        /**
         * isRealTimeUI reports whether the live UI is shown; onChanged gets an int state.
         */
        boolean isRealTimeUI();
        void onChanged(int isOpen);
    }

    public interface PiPConstants {
        /**
         * Integer states for the PiP window: 0 for off and 1 for on.
         */
        int OFF = 0;
        int ON = 1;
    }
}
