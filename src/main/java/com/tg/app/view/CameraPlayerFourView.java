/*
 * Extends a single-stream camera player view so that it drives four video streams, indexed 0 to 3.
 * Index 0 uses the inherited textureView and mediaSync, and indices 1, 2 and 3 pair
 * textureViewSecond, textureViewThree and textureViewFour with mediaSyncSecond, mediaSyncThree and
 * mediaSyncFour. init inflates the subclass layout, creates the three extra decoders on the
 * inherited AV sync controller, then setListener hooks each surface so its decoder is bound once
 * the surface exists. currentPlayer picks the stream that gets screenshots, PTZ commands and pause
 * queries, and updateListener moves the screenshot and play listeners to match it. Whichever
 * stream view is first in mMainLayout is sized as the main view.
 */
package com.tg.app.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.widget.ForeSightView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGLog;
import com.tg.data.media.DefaultVideoDecoder;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.VideoDecoder;

public abstract class CameraPlayerFourView extends CameraPlayerView {

    protected static final String TAG = "CameraPlayerFourView";
    protected static final String CH1 = "_CH1";
    protected static final String CH2 = "_CH2";
    protected static final String CH3 = "_CH3";

    /**
     * Compared with the first child of mMainLayout to tell whether stream 0 is currently in the
     * main position.
     */
    protected TGZoomPanTextureView zoomTextureView;

    /**
     * Per-stream "frames are flowing" flags for streams 1 to 3; textureUpdated sets one on its
     * stream's third frame, and destroying that stream's surface clears it.
     */
    protected boolean isSurfaceTextureUpdated1;
    protected boolean isSurfaceTextureUpdated2;
    protected boolean isSurfaceTextureUpdated3;

    /**
     * Frame counters behind the flags above; each is reset to 0 when its surface is destroyed, so
     * a new surface again needs three frames.
     */
    protected int surfaceTextureUpdatedCount1 = 0;
    protected int surfaceTextureUpdatedCount2 = 0;
    protected int surfaceTextureUpdatedCount3 = 0;


    /**
     * Wrappers whose mTextureView is the surface that streams 1, 2 and 3 draw into; setListener
     * dereferences all three, so initView must assign them.
     */
    protected TGZoomPanTextureView textureViewSecond;
    protected TGZoomPanTextureView textureViewThree;
    protected TGZoomPanTextureView textureViewFour;

    protected RelativeLayout mSecondLayout;
    protected RelativeLayout mThreeLayout;
    protected RelativeLayout mFourLayout;
    protected RelativeLayout mSecondLandLayout;
    protected RelativeLayout mThreeLandLayout;
    protected RelativeLayout mFourLandLayout;
    /**
     * Its child at index 0 decides which stream is sized as the main view in the surface
     * callbacks.
     */
    protected RelativeLayout mMainLayout;

    /**
     * Decoders for streams 1 to 3, created in init after initView returns and sharing the
     * inherited AV sync controller.
     */
    protected VideoDecoder mediaSyncSecond;
    protected VideoDecoder mediaSyncThree;
    protected VideoDecoder mediaSyncFour;

    /**
     * Codec ids handed to each extra decoder's initMediaSync when its surface becomes available; 0
     * until something assigns them.
     */
    protected int nSecondCodecId = 0;
    protected int nThreeCodecId = 0;
    protected int nFourCodecId = 0;

    /**
     * Built in setListener; only its update callback does anything, forwarding to
     * onMediaPlayListener.
     */
    protected OnMediaPlayListener onMiniPlayListener;

    protected ForeSightView foreSightViewSub;

    protected boolean isForeSightSubEnable;

    protected RelativeLayout mRlPlayerLayout;

    protected View mFloatView;

    /**
     * With overlap open, these keep the picture-in-picture button visible outside live play;
     * playbackResetMin clears them when not vertical.
     */
    protected boolean isCloudPipVideo = false;
    protected boolean isSdCardPipVideo = false;
    /**
     * Decides whether getRecordPlayers reports all four streams or only stream 0.
     */
    protected boolean isMiniVideoOpen = true;
    /**
     * False means the vertical layout, as read by isVertical, isVerticalLive and setLiveViewShow.
     */
    protected boolean isOpenOverlap = true;


    /**
     * Layout resource that init inflates into this view before calling initView.
     */
    public abstract int getLayoutID();

    /**
     * Called by init right after inflation and before the extra decoders exist, so it must set up
     * the views setListener uses but cannot rely on mediaSyncSecond, mediaSyncThree or
     * mediaSyncFour.
     */
    public abstract void initView(View root);


    public CameraPlayerFourView(Context context) {
        super(context);
    }


    public CameraPlayerFourView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPlayerFourView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public float getAspectRatio() {
        // Reports the ratio of whichever stream currentPlayer selects.
        return getAspectRatioForPlayer(currentPlayer);
    }

    /**
     * Takes the decoder's aligned size when the decoder exists, otherwise getVideoWidth and
     * getVideoHeight for that index; an index outside 0 to 3 returns the parent's ratio unchanged.
     */
    public float getAspectRatioForPlayer(int player) {
        float aspectRatio = super.getAspectRatio();
        int nVideoWidth, nVideoHeight;
        switch (player) {
            case 1:
                nVideoWidth = mediaSyncSecond != null ? mediaSyncSecond.getAlignWidth() : getVideoWidth(1);
                nVideoHeight = mediaSyncSecond != null ? mediaSyncSecond.getAlignHeight() : getVideoHeight(1);
                break;
            case 2:
                nVideoWidth = mediaSyncThree != null ? mediaSyncThree.getAlignWidth() : getVideoWidth(2);
                nVideoHeight = mediaSyncThree != null ? mediaSyncThree.getAlignHeight() : getVideoHeight(2);
                break;
            case 3:
                nVideoWidth = mediaSyncFour != null ? mediaSyncFour.getAlignWidth() : getVideoWidth(3);
                nVideoHeight = mediaSyncFour != null ? mediaSyncFour.getAlignHeight() : getVideoHeight(3);
                break;
            case 0:
                nVideoWidth = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
                nVideoHeight = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
                break;
            default:
                return aspectRatio;
        }
        // Either dimension zero or negative falls back to the parent's ratio; for 1920 by 1080 the
        // result is 1920 / 1080 ≈ 1.78.
        if (nVideoWidth > 0 && nVideoHeight > 0) {
            return nVideoWidth * 1.0f / nVideoHeight;
        }
        return aspectRatio;
    }

    @Override
    public int[] getRecordPlayers() {
        // Stream indices to record: all four while mini video is open, otherwise only the main
        // stream 0.
        return isMiniVideoOpen ? new int[]{0, 1, 2, 3} : new int[]{0};
    }

    @Override
    public void setListener() {
        // Stream 0: bind its decoder when the surface appears, size it, and keep the frame
        // counters and size in step.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The decoder is bound before the zero-size check, so even a zero-sized surface
                // gets a decoder and play type.
                mediaSync.initMediaSync(textureView, nCodecId);
                mediaSync.setPlayType(getMediaType());
                if (width == 0 || height == 0) {
                    return;
                }
                // Only in the main position does the host size the view and reset frame tracking;
                // elsewhere the texture only records the size.
                if (mMainLayout.getChildAt(0) == zoomTextureView) {
                    setVideoSize(textureView, width, height);
                    textureUpdatedReset();
                } else {
                    textureView.setVideoSize(width, height);
                }
                // Audio is restarted each time any stream's surface becomes available.
                audioDecoderStart();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Every destroyed surface clears its own stream's flag and stops the shared audio
                // decoder, whichever stream it belongs to.
                isSurfaceTextureUpdated = false;
                mediaSync.stop();
                audioDecoder.stop();
                // Returning false tells TextureView not to release the SurfaceTexture itself after
                // this callback.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TGLog.d(TAG, "onSurfaceTextureSizeChanged textureView width:" + width + " height:" + height);
                if (width == 0 || height == 0) {
                    return;
                }
                // Stream 0 is resized only while it is main; streams 1 to 3 always take the new
                // size directly.
                if (mMainLayout.getChildAt(0) == zoomTextureView) {
                    setVideoSize(textureView, width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                textureUpdated(0);
            }
        });

        // Stream 1; unlike stream 0, the main check compares the wrapper and the available
        // callback has no zero-size guard.
        textureViewSecond.mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mediaSyncSecond.initMediaSync(textureViewSecond.mTextureView, nSecondCodecId);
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
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Clearing the counter as well as the flag means a recreated surface must show
                // three frames before the stream counts as updated.
                isSurfaceTextureUpdated1 = false;
                surfaceTextureUpdatedCount1 = 0;
                mediaSyncSecond.stop();
                audioDecoder.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TGLog.d(TAG, "onSurfaceTextureSizeChanged textureViewMini width:" + width + " height:" + height);
                if (width == 0 || height == 0) {
                    return;
                }
                textureViewSecond.mTextureView.setVideoSize(width, height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                textureUpdated(1);
            }
        });

        // Stream 2, wired the same way as stream 1 but with its own decoder, codec id and
        // counters.
        textureViewThree.mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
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
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                isSurfaceTextureUpdated2 = false;
                surfaceTextureUpdatedCount2 = 0;
                mediaSyncThree.stop();
                audioDecoder.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TGLog.d(TAG, "onSurfaceTextureSizeChanged textureViewMini width:" + width + " height:" + height);
                if (width == 0 || height == 0) {
                    return;
                }
                textureViewThree.mTextureView.setVideoSize(width, height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                textureUpdated(2);
            }
        });

        // Stream 3, wired the same way as streams 1 and 2.
        textureViewFour.mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mediaSyncFour.initMediaSync(textureViewFour.mTextureView, nFourCodecId);
                mediaSyncFour.setPlayType(getMediaType());
                if (mMainLayout.getChildAt(0) == textureViewFour) {
                    setVideoSize(textureViewFour.mTextureView, width, height);
                    textureUpdatedReset();
                } else {
                    textureViewFour.mTextureView.setVideoSize(width, height);
                }
                audioDecoderStart();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                isSurfaceTextureUpdated3 = false;
                surfaceTextureUpdatedCount3 = 0;
                mediaSyncFour.stop();
                audioDecoder.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TGLog.d(TAG, "onSurfaceTextureSizeChanged textureViewMini width:" + width + " height:" + height);
                if (width == 0 || height == 0) {
                    return;
                }
                textureViewFour.mTextureView.setVideoSize(width, height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                textureUpdated(3);
            }
        });

        // Play listener for the secondary stream while stream 0 is main; updateListener attaches
        // it to mediaSyncSecond.
        onMiniPlayListener = new OnMediaPlayListener() {
            @Override
            public void onMediaPlayFirstTimestamp(long time) {
            }

            @Override
            public void onMediaPlayChanged(boolean isPlay) {
            }

            @Override
            public void onMediaPlayUpdated(long time) {
                // Forwards only the fact of an update, passing 0 instead of the stream's
                // timestamp.
                if (onMediaPlayListener != null)
                    onMediaPlayListener.onMediaPlayUpdated(0);
            }

            @Override
            public void onMediaCloudPlayUpdated(long time) {

            }
        };
    }

    /**
     * Counts frames for one stream and raises its flag once two frames have already been seen:
     * counts 0 and 1 leave it false, and the third call, at count 2, sets it. Indices outside 0 to
     * 3 are ignored.
     */
    public void textureUpdated(int player) {
        if (player == 0) {
            if (surfaceTextureUpdatedCount > 1) isSurfaceTextureUpdated = true;
            surfaceTextureUpdatedCount++;
        } else if (player == 1) {
            if (surfaceTextureUpdatedCount1 > 1) isSurfaceTextureUpdated1 = true;
            surfaceTextureUpdatedCount1++;
        } else if (player == 2) {
            if (surfaceTextureUpdatedCount2 > 1) isSurfaceTextureUpdated2 = true;
            surfaceTextureUpdatedCount2++;
        } else if (player == 3) {
            if (surfaceTextureUpdatedCount3 > 1) isSurfaceTextureUpdated3 = true;
            surfaceTextureUpdatedCount3++;
        }
    }


    @Override
    public void updateListener() {
        // Every decoder reports resets to the same listener, while format changes are taken only
        // from stream 0.
        mediaSync.setResetListener(resetListener);
        mediaSyncSecond.setResetListener(resetListener);
        mediaSyncThree.setResetListener(resetListener);
        mediaSyncFour.setResetListener(resetListener);
        mediaSync.setFormatChangedListener(formatChangedListener);
        // PTZ touch gestures are accepted only on stream 0's surface; the other three are cleared
        // whatever the current stream is.
        textureView.setOnPtzControlTouchListener(ptzControlTouchListener);
        textureViewSecond.mTextureView.setOnPtzControlTouchListener(null);
        textureViewThree.mTextureView.setOnPtzControlTouchListener(null);
        textureViewFour.mTextureView.setOnPtzControlTouchListener(null);
        // Main mode gives screenshots and play events to stream 0 and the mini play listener to
        // stream 1. Otherwise the selected stream takes screenshots and play events, and stream 0
        // keeps the play listener too.
        if (isMainPlayer()) {
            mediaSyncSecond.setOnScreencapListener(null);
            mediaSyncThree.setOnScreencapListener(null);
            mediaSyncFour.setOnScreencapListener(null);
            mediaSync.setOnScreencapListener(onScreencapListener);
            mediaSync.setPlayListener(onMediaPlayListener);
            mediaSyncSecond.setPlayListener(onMiniPlayListener);
        } else {
            if (currentPlayer == 1) {
                mediaSync.setOnScreencapListener(null);
                mediaSyncThree.setOnScreencapListener(null);
                mediaSyncFour.setOnScreencapListener(null);
                mediaSyncSecond.setOnScreencapListener(onScreencapListener);
                mediaSyncSecond.setPlayListener(onMediaPlayListener);
                mediaSync.setPlayListener(onMediaPlayListener);
            } else if (currentPlayer == 3) {
                mediaSync.setOnScreencapListener(null);
                mediaSyncSecond.setOnScreencapListener(null);
                mediaSyncThree.setOnScreencapListener(null);
                mediaSyncFour.setOnScreencapListener(onScreencapListener);
                mediaSyncFour.setPlayListener(onMediaPlayListener);

                mediaSync.setPlayListener(onMediaPlayListener);
            } else {
                mediaSync.setOnScreencapListener(null);
                mediaSyncSecond.setOnScreencapListener(null);
                mediaSyncFour.setOnScreencapListener(null);
                mediaSyncThree.setOnScreencapListener(onScreencapListener);
                mediaSyncThree.setPlayListener(onMediaPlayListener);
                mediaSync.setPlayListener(onMediaPlayListener);
            }
        }
    }

    @Override
    public VideoDecoder getVideoDecoderForPlayer(int player) {
        // Index 0 and any unknown index are resolved by the parent.
        switch (player) {
            case 1:
                return mediaSyncSecond;
            case 2:
                return mediaSyncThree;
            case 3:
                return mediaSyncFour;
            case 0:
            default:
                return super.getVideoDecoderForPlayer(player);
        }
    }

    @Override
    public int getPlayerIdByTextureView(ZoomPanTextureView textureView) {
        // Matches by identity against the inner texture of each wrapper; the null checks let it
        // run before initView has assigned the wrappers.
        if (textureView == this.textureView) {
            return 0;
        } else if (this.textureViewSecond != null && textureView == this.textureViewSecond.mTextureView) {
            return 1;
        } else if (this.textureViewThree != null && textureView == this.textureViewThree.mTextureView) {
            return 2;
        } else if (this.textureViewFour != null && textureView == this.textureViewFour.mTextureView) {
            return 3;
        }
        return super.getPlayerIdByTextureView(textureView);
    }

    @Override
    public void init(Context context) {
        // The parent initializes first, then the layout is inflated and initView runs, so the
        // views exist before setListener touches them.
        super.init(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View root = mInflater.inflate(getLayoutID(), this);
        initView(root);
        mediaSyncSecond = new DefaultVideoDecoder();
        mediaSyncThree = new DefaultVideoDecoder();
        mediaSyncFour = new DefaultVideoDecoder();
        mediaSyncSecond.setAvSyncController(avSyncController);
        mediaSyncThree.setAvSyncController(avSyncController);
        mediaSyncFour.setAvSyncController(avSyncController);
        // Called once for each extra stream index, 1 to 3.
        ensureDeviceScreenRecord(1);
        ensureDeviceScreenRecord(2);
        ensureDeviceScreenRecord(3);
        // Runs last because the callbacks it installs use the decoders created just above.
        setListener();
    }

    /**
     * Deliberately ignores anchor views; the show and hide overrides below only defer to the
     * parent.
     */
    @Override
    public void setAnchorView(View view) {
    }

    @Override
    public void anchorViewShow() {
        super.anchorViewShow();
    }

    @Override
    public void anchorViewHide() {
        super.anchorViewHide();
    }

    @Override
    public void setSpeed(int speed) {
        // Playback speed is applied to all four decoders so the streams stay in step.
        super.setSpeed(speed);
        mediaSyncSecond.setSpeed(speed);
        mediaSyncThree.setSpeed(speed);
        mediaSyncFour.setSpeed(speed);
    }

    @Override
    public void mediaSyncStart() {
        TGLog.i(TAG, "mediaSyncStart currentPlayer " + currentPlayer);
        // If the zoom listener handles a double click on index 0, all four streams start together
        // and the per-stream switch is skipped.
        if (onZoomViewListener != null && onZoomViewListener.onDoubleClick(0)) {
            TGLog.i(TAG, "onDoubleClick");
            super.mediaSyncStart();
            mediaSyncSecond.start();
            mediaSyncThree.start();
            mediaSyncFour.start();
            return;
        }
        // Otherwise only the selected stream starts; streams 1 to 3 also restart audio here.
        switch (currentPlayer) {
            case 0:
                super.mediaSyncStart();
                break;
            case 1:
                mediaSyncSecond.start(); //解码数据并播放
                audioDecoderStart();
                break;
            case 2:
                mediaSyncThree.start();
                audioDecoderStart();
                break;
            case 3:
                mediaSyncFour.start();
                audioDecoderStart();
            default:
                break;
        }
    }

    @Override
    public void mediaSyncClear() {
        // Clears buffered data in every decoder, not just the selected one.
        super.mediaSyncClear();
        mediaSyncSecond.clear();
        mediaSyncThree.clear();
        mediaSyncFour.clear();
    }


    @Override
    public boolean isMinPlayer() {
        // Any stream other than 0 counts as a mini player.
        return currentPlayer != 0;
    }

    @Override
    public boolean isVideoPause() {
        // Asks the selected stream's decoder; values outside 0 to 3 go to the parent.
        switch (currentPlayer) {
            case 0:
                return mediaSync.isVideoPause();
            case 1:
                return mediaSyncSecond.isVideoPause();
            case 2:
                return mediaSyncThree.isVideoPause();
            case 3:
                return mediaSyncFour.isVideoPause();
            default:
                return super.isVideoPause();
        }
    }

    @Override
    public void setSendPTZCmd(boolean isSend) {
        // Outside main mode the command goes to the selected stream's surface, with any value
        // other than 3 or 2 routed to stream 1.
        if (isMainPlayer()) {
            super.setSendPTZCmd(isSend);
        } else {
            if (currentPlayer == 3) {
                textureViewFour.mTextureView.setSendPTZCmd(isSend);
            } else if (currentPlayer == 2) {
                textureViewThree.mTextureView.setSendPTZCmd(isSend);
            } else {
                textureViewSecond.mTextureView.setSendPTZCmd(isSend);
            }
        }
    }

    @Override
    public void changePlayType(int playType) {
        super.changePlayType(playType);
    }

    @Override
    public void setLiveViewShow(boolean show) {
        // The vertical layout always hides the picture-in-picture button; in overlap mode it is
        // shown for live play or when a cloud or SD card picture-in-picture is active, and
        // otherwise its visibility is left as it was.
        super.setLiveViewShow(show);
        if (isVertical()) {
            setPipBtnVisibility(GONE);
            return;
        }
        if (!isLivePlayType() && !isCloudPipVideo && !isSdCardPipVideo) {
            return;
        }
        setPipBtnVisibility(VISIBLE);
    }




    @Override
    public void playbackResetMin() {
        // Only the overlap layout drops its picture-in-picture state; in the vertical layout the
        // flags are kept.
        if (!isVertical()) {
            isSdCardPipVideo = false;
            isCloudPipVideo = false;
        }
    }

    /**
     * Turns off guidelines on the main fore-sight overlay before updateForeSight applies the new
     * sub-overlay setting.
     */
    public void setForeSightSubEnable(boolean isForeSightSubEnable) {
        this.isForeSightSubEnable = isForeSightSubEnable;
        if (foreSightView != null)
            foreSightView.setShowGuidelines(false);
        updateForeSight();
    }

    @Override
    public void setFloatView(View mFloatView) {
        this.mFloatView = mFloatView;
    }

    public boolean isVertical() {
        // Vertical is simply overlap being closed; there is no separate flag.
        return !isOpenOverlap;
    }

    public boolean isOverlapLive() {
        return isPlayLive && isOpenOverlap;
    }

    public boolean isVerticalLive() {
        return isPlayLive && isVertical();
    }

    public void setOpenOverlap(boolean openOverlap) {
        isOpenOverlap = openOverlap;
    }

    @Override
    public void updateMediaType() {
        super.updateMediaType();
        if (mediaSyncSecond != null)
            mediaSyncSecond.setPlayType(getMediaType());
        if (mediaSyncThree != null)
            mediaSyncThree.setPlayType(getMediaType());
        if (mediaSyncFour != null)
            mediaSyncFour.setPlayType(getMediaType());
    }
}
