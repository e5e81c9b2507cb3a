/*
 * Routes one media source to two video outputs and one shared audio output. Video frames are split
 * by channel into a main path and a sub path, each with its own lazily created decoder, texture
 * view and screen recorder; audio goes to a single lazily created decoder and to whichever
 * recorders are started. A decoder is built on the first frame that carries a non-zero codec id,
 * but it only gets a surface once its view has a parent and an available surface, so binding is
 * tried from both the creation path and the surface callback. Format changes reported by a decoder
 * update the recorder's size and the view's layout size, and are passed to the render listener.
 * The create, pause, resume and destroy calls forward to the source first and then to each decoder
 * that exists.
 */
package com.brirolin.feature.media.play.combine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.brirolin.core.data.structure.Device;
import com.brirolin.feature.media.play.decoration.MediaScreenRecord;
import com.brirolin.feature.media.play.decoration.MediaScreenshot;
import com.brirolin.feature.media.play.decoration.VideoRotation;
import com.brirolin.feature.media.play.render.MediaPlayRenderListener;
import com.brirolin.feature.media.play.render.MediaPlayTimestampListener;
import com.brirolin.feature.media.source.api.MediaSource;
import com.brirolin.feature.media.source.api.MediaSourceDataListener;
import com.brirolin.module.media.play.render.ForceSizeTextureView;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.AudioDecoder;
import com.tg.data.media.MjpegVideoDecoder;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

/**
 * Builds both texture views in the constructor; callers attach them to their own layout, and
 * nothing is decoded for a channel until its view has a parent.
 */
@Deprecated
public class MediaPlayCombination {
    protected static final String TAG = "MediaPlayCombination";
    /**
     * FIT_RATIO shrinks one side of the view so the video keeps its aspect ratio inside the
     * parent; any other value, such as FILL_PARENT, keeps the parent's full size.
     */
    public static final int SCALE_TYPE_FIT_RATIO = 1;
    public static final int SCALE_TYPE_FILL_PARENT = 2;
    private final Context context;
    private final Device device;
    private final MediaSource mediaSource;

    /**
     * Both recorders get every audio frame, but each one gets video only from its own channel.
     */
    private final MediaScreenRecord mainScreenRecord;
    private final MediaScreenRecord subScreenRecord;

    /**
     * Each lock is used with a null check both outside and inside it, so each decoder is built at
     * most once even if frames arrive on several threads.
     */
    private final Object mainDecoderLock = new Object();
    private final Object subDecoderLock = new Object();
    private final Object audioDecoderLock = new Object();


    private ForceSizeTextureView mainTextureView;
    private ForceSizeTextureView subTextureView;
    private VideoDecoder mainVideoDecoder;
    private VideoDecoder subVideoDecoder;
    private AudioDecoder audioDecoder;
    private MediaPlayRenderListener renderListener;
    private MediaPlayTimestampListener timestampListener;
    private MediaSourceDataListener dataListener;

    /**
     * Holds the codec id of the latest frame on each channel that had a non-zero id; zero means
     * none seen yet, and binding is refused while it is zero.
     */
    private int mainCodecId = 0;
    private int subCodecId = 0;
    /**
     * Read when the audio decoder is created and on resume to decide whether start is called.
     */
    private boolean muted;
    /**
     * These two options reach the audio decoder only at its creation, so they must be set before
     * the first audio frame arrives.
     */
    private boolean audioPlayInCommunicationMode = false;
    private boolean audioAgcDisable = false;
    /**
     * Rotation in degrees taken from the device abilities; 90 or 270 swaps width and height in
     * layout.
     */
    private int rotation;
    private int scaleType = SCALE_TYPE_FIT_RATIO;

    @Deprecated
    public MediaPlayCombination(Context context, Device device, MediaSource mediaSource) {
        this.context = context;
        this.device = device;
        this.mediaSource = mediaSource;

        //视频内部录制
        mainScreenRecord = new MediaScreenRecord(context);
        subScreenRecord = new MediaScreenRecord(context);

        // Registers the source listener and builds both views here, so the views exist before any
        // attach call.
        initCombination();

        TGLog.i(TAG, "[MediaPlayCombination] [newInstance] context = " + context);
        TGLog.i(TAG, "[MediaPlayCombination] [newInstance] device = " + device);
        TGLog.i(TAG, "[MediaPlayCombination] [newInstance] mediaSource = " + mediaSource);
    }


    private void initCombination() {
        TGLog.i(TAG, "[init] ");
        mediaSource.setMediaSourceDataListener(new MediaSourceDataListener() {
            @Override
            public void onReceiveAudioFrames(AVFrames audioFrames) {
                // The external listener sees raw frames before they are decoded or recorded.
                if (null != dataListener) {
                    dataListener.onReceiveAudioFrames(audioFrames);
                }

                //音频播放
                initAudioDecoderOnce();
                // Created on the first audio frame, using the mute and mode settings as they are
                // at that moment.
                if (audioDecoder != null) {
                    audioDecoder.addAudio(audioFrames);
                }
                if (mainScreenRecord.isStarted()) {
                    mainScreenRecord.appendAudio(audioFrames);
                }
                if (subScreenRecord.isStarted()) {
                    subScreenRecord.appendAudio(audioFrames);
                }
            }

            @Override
            public void onReceiveVideoFrames(AVFrames videoFrames) {
                // Null video frames are dropped with no callback at all.
                if (null != videoFrames) {

                    if (null != dataListener) {
                        dataListener.onReceiveVideoFrames(videoFrames);
                    }
                    if (videoFrames.isMainChannel()) {
                        // Frames for an unattached view are dropped before the decoder and the
                        // recorder, so neither the decoder nor the recorder's stream info exists
                        // until the view is attached.
                        if (mainTextureView.getParent() == null) {
                            TGLog.d(TAG, "[receiveVideoData] main texture view not bind to ui");
                            return;
                        }
                        int mediaCodec = videoFrames.getMediaCodec();
                        // A zero codec id skips decoding, but the frame still reaches the recorder
                        // below.
                        if (mediaCodec != 0) {
                            createMainVideoDecoderOnce(mediaCodec);
                            // Stored so the surface callback can bind later with the latest id;
                            // the decoder itself keeps the id it was created with.
                            mainCodecId = mediaCodec;
                            if (mainVideoDecoder != null) {
                                mainVideoDecoder.addVideo(videoFrames);
                            }
                        }
                        //视频录制
                        mainScreenRecord.parserInfo(videoFrames);
                        if (mainScreenRecord.isStarted()) {
                            mainScreenRecord.appendVideo(videoFrames);
                        }
                    } else {
                        // Any frame not marked as main takes the sub path, which mirrors the main
                        // one.
                        if (subTextureView.getParent() == null) {
                            TGLog.d(TAG, "[receiveVideoData] sub texture view not bind to ui");
                            return;
                        }
                        int mediaCodec = videoFrames.getMediaCodec();
                        if (mediaCodec != 0) {
                            createSubVideoDecoderOnce(mediaCodec);
                            subCodecId = mediaCodec;
                            if (subVideoDecoder != null) {
                                subVideoDecoder.addVideo(videoFrames);
                            }
                        }
                        //视频录制
                        subScreenRecord.parserInfo(videoFrames);
                        if (subScreenRecord.isStarted()) {
                            subScreenRecord.appendVideo(videoFrames);
                        }
                    }
                }
            }
        });

        // Read before the views are built, because the main view applies it at creation.
        rotation = getDeviceRotation();
        initMainTextureView();
        initSubTextureView();
    }

    /**
     * The surface callbacks retry binding when the surface appears, stop the main decoder and the
     * shared audio decoder when it goes, and copy the decoded size into the recorder on each new
     * frame.
     */
    private void initMainTextureView() {
        TGLog.i(TAG, "[initTextureViewMain] ");
        mainTextureView = new ForceSizeTextureView(context);

        if (rotation != 0) {
            mainTextureView.setRotation(rotation);
        }
        mainTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                TGLog.i(TAG, "[onSurfaceTextureAvailable] width = " + width + " , height = " + height + " , mediaSyncMain = " + mainVideoDecoder);
                bindTextureViewToDecoder(mainVideoDecoder, mainTextureView, mainCodecId);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                TGLog.i(TAG, "[onSurfaceTextureDestroyed] mediaSyncMain = " + mainVideoDecoder);
                if (mainVideoDecoder != null) {
                    mainVideoDecoder.stop();
                }
                if (audioDecoder != null) {
                    audioDecoder.stop();
                }
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                TGLog.i(TAG, "[onSurfaceTextureUpdated] Main ");
                // Waits for a positive width, so the recorder never gets a zero size before the
                // first format change.
                if (mainVideoDecoder != null && mainVideoDecoder.getVideoWidth() > 0) {
                    mainScreenRecord.setWidth(mainVideoDecoder.getVideoWidth());
                    mainScreenRecord.setHeight(mainVideoDecoder.getVideoHeight());
                }
            }
        });
    }

    /**
     * Starts the decoder and then tries to bind it; if the view is not yet attached or its surface
     * is not ready, the bind is skipped and onSurfaceTextureAvailable completes it later.
     */
    private void createMainVideoDecoderOnce(int nCodecId) {
        if (mainVideoDecoder == null) {
            synchronized (mainDecoderLock) {
                if (mainVideoDecoder == null) {
                    TGLog.i(TAG, "[createVideoSyncMainOnce] nCodecId = %x", nCodecId);
                    mainVideoDecoder = VideoDecoderFactory.create(nCodecId);
                    TGLog.i(TAG, "[createVideoSyncMainOnce] mediaSyncMain = " + mainVideoDecoder);
                    // Only the main decoder gets a play listener, so play state and timestamps
                    // come only from the main channel.
                    mainVideoDecoder.setPlayListener(new OnMediaPlayListener() {
                        @Override
                        public void onMediaPlayChanged(boolean isStart) {
                            TGLog.i(TAG, "[onMediaPlayChanged] isStart = " + isStart);
                            if (null != renderListener) {
                                renderListener.onVideoPlayStateChanged(isStart);
                            }
                        }

                        @Override
                        public void onMediaPlayFirstTimestamp(long timestamp) {
                            TGLog.i(TAG, "[onMediaPlayFirstTimestamp] " + timestamp);
                        }

                        @Override
                        public void onMediaPlayUpdated(long appendPts) {
                            if (null != timestampListener) {
                                timestampListener.onTimestampUpdated(appendPts);
                            }
                            if (audioDecoder != null) {
                                // Each presented video timestamp becomes the audio decoder's sync
                                // point, which keeps audio aligned to the main video.
                                audioDecoder.setVideoSyncPts(appendPts);
                            }
                        }

                        @Override
                        public void onMediaCloudPlayUpdated(long appendPts) {

                        }
                    });
                    mainVideoDecoder.start();
                    bindTextureViewToDecoder(mainVideoDecoder, mainTextureView, nCodecId);
                    // Set after start, so size updates flow into onMainFormatChanged from the
                    // first reported format onward.
                    mainVideoDecoder.setFormatChangedListener(MediaPlayCombination.this::onMainFormatChanged);
                }
            }
        }
    }

    /**
     * Runs on every format change, so the render listener gets onVideoFirstFrameRendered each time
     * the format changes, followed by the raw decoder size and whether rotation swaps it.
     */
    private void onMainFormatChanged() {
        TGLog.i(TAG, "[FormatChangedListener][Main] ...w: " + mainVideoDecoder.getVideoWidth() + " h:" + mainVideoDecoder.getVideoHeight());

        mainScreenRecord.setWidth(mainVideoDecoder.getVideoWidth());
        mainScreenRecord.setHeight(mainVideoDecoder.getVideoHeight());

        resizeVideoTextureView(mainTextureView, mainVideoDecoder, rotation, scaleType);

        if (null != renderListener) {
            renderListener.onVideoFirstFrameRendered();
            renderListener.onVideoSizeChanged(mainVideoDecoder.getVideoWidth(), mainVideoDecoder.getVideoHeight(), isSwappedDimensions());
        }
    }

    /**
     * For example, a 1920x1080 stream at 90 degrees is shown 1080 wide and 1920 high.
     */
    private boolean isSwappedDimensions() {
        return rotation == 90 || rotation == 270;
    }

    /**
     * No device means no rotation.
     */
    private int getDeviceRotation() {
        if (device == null) {
            return 0;
        }
        return VideoRotation.getRotation(device.getAbilities());
    }

    private void initSubTextureView() {
        TGLog.i(TAG, "[initTextureViewSub] ");
        subTextureView = new ForceSizeTextureView(context);

        // Reads rotation from the device again instead of from the rotation field.
        int subRotation = getDeviceRotation();
        if (subRotation != 0) {
            subTextureView.setRotation(subRotation);
        }

        subTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                TGLog.i(TAG, "[onSurfaceTextureAvailable] Sub width = " + width + " , height = " + height);
                bindTextureViewToDecoder(subVideoDecoder, subTextureView, subCodecId);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                TGLog.i(TAG, "[onSurfaceTextureDestroyed] mediaSyncSub = " + subVideoDecoder);
                if (subVideoDecoder != null) {
                    subVideoDecoder.stop();
                }
                if (audioDecoder != null) {
                    audioDecoder.stop();
                }
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                TGLog.i(TAG, "[onSurfaceTextureUpdated] Sub");
                if (subVideoDecoder != null && subVideoDecoder.getVideoWidth() > 0) {
                    subScreenRecord.setWidth(subVideoDecoder.getVideoWidth());
                    subScreenRecord.setHeight(subVideoDecoder.getVideoHeight());
                }
            }
        });

    }

    /**
     * Built the same way as the main decoder but without a play listener, so it sends no play
     * state or timestamp events.
     */
    private void createSubVideoDecoderOnce(int nCodecId) {
        if (subVideoDecoder == null) {
            synchronized (subDecoderLock) {
                if (subVideoDecoder == null) {
                    TGLog.i(TAG, "[createVideoSyncSubOnce] nCodecId = %x", nCodecId);
                    subVideoDecoder = VideoDecoderFactory.create(nCodecId);
                    TGLog.i(TAG, "[createVideoSyncSubOnce] mediaSyncSub = " + subVideoDecoder);
                    subVideoDecoder.start();
                    bindTextureViewToDecoder(subVideoDecoder, subTextureView, nCodecId);
                    subVideoDecoder.setFormatChangedListener(MediaPlayCombination.this::onSubFormatChanged);
                }
            }
        }
    }

    /**
     * If muted at creation, the decoder is built but not started; only resume with muted false
     * starts it afterward.
     */
    private void initAudioDecoderOnce() {
        if (audioDecoder == null) {
            synchronized (audioDecoderLock) {
                if (audioDecoder == null) {
                    audioDecoder = new AudioDecoder();
                    TGLog.i(TAG, "[initAudioDecoderOnce] audioDecoder = " + audioDecoder);
                    audioDecoder.setAudioPlayInCommunicationMode(audioPlayInCommunicationMode);
                    audioDecoder.setAudioAgcDisable(audioAgcDisable);
                    if (!muted) {
                        audioDecoder.start();
                    }
                }
            }
        }
    }

    /**
     * Same steps as the main format change, and it reports to the same render listener.
     */
    private void onSubFormatChanged() {
        TGLog.i(TAG, "[FormatChangedListener][Sub]" +
                " ...w: " + subVideoDecoder.getVideoWidth() +
                " h:" + subVideoDecoder.getVideoHeight());

        subScreenRecord.setWidth(subVideoDecoder.getVideoWidth());
        subScreenRecord.setHeight(subVideoDecoder.getVideoHeight());

        resizeVideoTextureView(subTextureView, subVideoDecoder, rotation, scaleType);

        if (null != renderListener) {
            renderListener.onVideoFirstFrameRendered();
            renderListener.onVideoSizeChanged(subVideoDecoder.getVideoWidth(), subVideoDecoder.getVideoHeight(), isSwappedDimensions());
        }
    }

    /**
     * Binding needs a decoder, an attached view, an available surface and a known codec id;
     * whichever of creation or surface availability happens last meets all four. The play type is
     * read from the source at bind time.
     */
    private void bindTextureViewToDecoder(VideoDecoder videoDecoder, TextureView textureView, int nCodecId) {
        if (videoDecoder != null
                && textureView.getParent() != null
                && textureView.isAvailable()
                && nCodecId != 0) {
            videoDecoder.initMediaSync(textureView, nCodecId);
            videoDecoder.setPlayType(mediaSource.playType());
            TGLog.i(TAG, "[bindTextureViewToVideoDecoder] bind");
        } else {
            TGLog.i(TAG, "[bindTextureViewToVideoDecoder] not bind");
        }
    }

    @Deprecated
    public void attachMainVideoToView(ViewGroup parentView, ViewGroup.LayoutParams params) {
        TGLog.i(TAG, "[attachMainVideoToView] parentView = " + parentView);
        parentView.addView(mainTextureView, params);
    }

    public void attachMainVideoToViewBase(ViewGroup parentView, ViewGroup.LayoutParams params) {
        TGLog.i(TAG, "[attachMainVideoToView] parentView = " + parentView);
        // Index 0 puts the video beneath the parent's other children, such as overlays.
        parentView.addView(mainTextureView, 0, params);
    }

    @Deprecated
    public void attachSubVideoToView(ViewGroup parentView, ViewGroup.LayoutParams params) {
        TGLog.i(TAG, "[attachSubVideoToView] parentView = " + parentView);
        parentView.addView(subTextureView, params);
    }

    @Deprecated
    public boolean exportMainScreenshot(String path) {
        // Uses the main view and decoder, so it depends on the main channel having been attached
        // and decoded.
        return MediaScreenshot.export(context, mainTextureView, mainVideoDecoder, path);
    }

    public Bitmap getMainScreenShot() {
        return MediaScreenshot.getBitmap(mainTextureView, mainVideoDecoder);
    }

    @Deprecated
    public boolean exportSubScreenshot(String path) {
        return MediaScreenshot.export(context, subTextureView, subVideoDecoder, path);
    }

    @Deprecated
    public MediaScreenRecord mainScreenRecord() {
        return mainScreenRecord;
    }

    @Deprecated
    public MediaScreenRecord subScreenRecord() {
        return subScreenRecord;
    }

    @Deprecated
    public MediaSource mediaSource() {
        return mediaSource;
    }

    /**
     * Only starts the source; decoders come into being later as frames arrive.
     */
    public void create() {
        TGLog.i(TAG, "[create] ");
        mediaSource.create();
    }

    /**
     * The source is destroyed first, then each existing decoder is stopped; only audio is also
     * cleared, and the decoder fields keep their objects.
     */
    public void destroy() {
        TGLog.i(TAG, "[destroy] ");
        mediaSource.destroy();
        if (mainVideoDecoder != null) {
            mainVideoDecoder.stop();
        }
        if (subVideoDecoder != null) {
            subVideoDecoder.stop();
        }
        if (audioDecoder != null) {
            audioDecoder.stop();
            audioDecoder.clear();
        }
    }

    /**
     * Video decoders are cleared rather than stopped, while audio is stopped; resume calls start
     * on all of them again.
     */
    public void pause() {
        TGLog.i(TAG, "[pause] ");
        mediaSource.pause();
        if (mainVideoDecoder != null) {
            mainVideoDecoder.clear();
        }
        if (subVideoDecoder != null) {
            subVideoDecoder.clear();
        }
        if (audioDecoder != null) {
            audioDecoder.stop();
        }
    }

    /**
     * Audio restarts only when not muted, which matches the rule used when it is first created.
     */
    public void resume() {
        TGLog.i(TAG, "[resume] ");
        mediaSource.resume();
        if (mainVideoDecoder != null) {
            mainVideoDecoder.start();
        }
        if (subVideoDecoder != null) {
            subVideoDecoder.start();
        }
        if (audioDecoder != null) {
            if (!muted) {
                audioDecoder.start();
            }
        }
    }

    /**
     * Stored for later decoder creation and resume, and applied through setMuteOn to a decoder
     * that already exists; this does not start or stop it.
     */
    public void setPlayerSound(boolean muted) {
        this.muted = muted;
        if (audioDecoder != null) {
            audioDecoder.setMuteOn(muted);
        }
    }

    @Deprecated
    public void setMediaPlayRenderListener(MediaPlayRenderListener listener) {
        renderListener = listener;
    }

    @Deprecated
    public void setMediaPlayTimestampListener(MediaPlayTimestampListener listener) {
        timestampListener = listener;
    }

    @Deprecated
    public void setMediaSourceDataListener(MediaSourceDataListener listener) {
        dataListener = listener;
    }

    /**
     * Has no effect once the audio decoder exists.
     */
    @Deprecated
    public void setAudioPlayInCommunicationMode(boolean audioPlayInCommunicationMode) {
        this.audioPlayInCommunicationMode = audioPlayInCommunicationMode;
    }

    @Deprecated
    public void setAudioAgcDisable(boolean audioAgcDisable) {
        this.audioAgcDisable = audioAgcDisable;
    }

    /**
     * Takes effect at the next resize, from a format change or the public resize call.
     */
    @Deprecated
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Resizes both channels; a channel without a decoder or an attached view is skipped.
     */
    @Deprecated
    public void resizeVideoTextureView() {
        resizeVideoTextureView(mainTextureView, mainVideoDecoder, rotation, scaleType);
        resizeVideoTextureView(subTextureView, subVideoDecoder, rotation, scaleType);
    }

    /**
     * Sizes the view to fit the parent while keeping the video's display aspect ratio. Example: a
     * 1920x1080 video at rotation 0 in a 1080x1920 parent gives an aspect ratio of 1.777, so the
     * height becomes 1080/1.777 = 607 and is rounded to 608, giving 1080x608. At rotation 90 the
     * ratio is 1080/1920 = 0.5625, the fit gives 1080x1920, and the layout is swapped to 1920x1080
     * because the rotated view turns it back into 1080x1920.
     */
    private static void resizeVideoTextureView(final ForceSizeTextureView textureView, final VideoDecoder videoDecoder, final int rotation, final int scaleType) {
        TGLog.i(TAG, "[resizeVideoTextureView] textureView = " + textureView);
        TGLog.i(TAG, "[resizeVideoTextureView] videoDecoder = " + videoDecoder);
        TGLog.i(TAG, "[resizeVideoTextureView] rotation = " + rotation);
        if (textureView == null || videoDecoder == null || textureView.getParent() == null) {
            return;
        }
        boolean reverse = rotation == 90 || rotation == 270;
        // With rotation 90 or 270, the displayed width is the decoded height.
        final int originalVideoWidth = reverse ? videoDecoder.getVideoHeight() : videoDecoder.getVideoWidth();
        final int originalVideoHeight = reverse ? videoDecoder.getVideoWidth() : videoDecoder.getVideoHeight();
        final float aspectRatio = (float) originalVideoWidth / originalVideoHeight;
        // A view's parent is normally a ViewGroup; the cast only needs its measured size.
        final View parentView = (View) textureView.getParent();


        TGLog.i(TAG, "[resizeVideoTextureView] reverse = " + reverse);
        TGLog.i(TAG, "[resizeVideoTextureView] originalVideoWidth = " + originalVideoWidth);
        TGLog.i(TAG, "[resizeVideoTextureView] originalVideoHeight = " + originalVideoHeight);
        TGLog.i(TAG, "[resizeVideoTextureView] aspectRatio = " + aspectRatio);

        // Posted to the view's message queue so the parent's measured size is read on the UI
        // thread, after the current layout work.
        textureView.post(() -> {
            int parentViewWidth = parentView.getMeasuredWidth();
            int parentViewHeight = parentView.getMeasuredHeight();

            TGLog.i(TAG, "[resizeVideoTextureView] parentViewWidth = " + parentViewWidth);
            TGLog.i(TAG, "[resizeVideoTextureView] parentViewHeight = " + parentViewHeight);

            int adjustedWidth = parentViewWidth;
            int adjustedHeight = parentViewHeight;

            // 根据视频的宽高比调整尺寸
            if (scaleType == SCALE_TYPE_FIT_RATIO) {
                // If the full-width height fits in the parent, the height is reduced; otherwise
                // the width is reduced to match the parent height. For example, 1080 wide at ratio
                // 1.777 gives 607, and 1920 > 607, so the height becomes 607.
                if (parentViewHeight > (int) (parentViewWidth / aspectRatio)) {
                    adjustedHeight = (int) (parentViewWidth / aspectRatio);
                } else {
                    adjustedWidth = (int) (parentViewHeight * aspectRatio);
                }
            }

            // 确保宽度和高度是偶数
            adjustedWidth = roundToEven(adjustedWidth);
            adjustedHeight = roundToEven(adjustedHeight);

            TGLog.i(TAG, "[resizeVideoTextureView] fitWidth = " + adjustedWidth);
            TGLog.i(TAG, "[resizeVideoTextureView] fitHeight = " + adjustedHeight);

            // 设置TextureView的新尺寸
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            // The sizes were computed in display orientation and are swapped back to the view's
            // unrotated orientation, since the view's own rotation turns them again.
            layoutParams.width = reverse ? adjustedHeight : adjustedWidth;
            layoutParams.height = reverse ? adjustedWidth : adjustedHeight;

            TGLog.i(TAG, "[resizeVideoTextureView] layoutParams.width = " + layoutParams.width);
            TGLog.i(TAG, "[resizeVideoTextureView] layoutParams.height = " + layoutParams.height);

            // ForceSizeTextureView receives the size directly as well as through layout params.
            textureView.setCustomWidth(layoutParams.width);//用于 ForceSizeTextureView
            textureView.setCustomHeight(layoutParams.height);//用于ForceSizeTextureView
            if (videoDecoder instanceof MjpegVideoDecoder) {//用于解码
                ((MjpegVideoDecoder) videoDecoder).setDispWidth(layoutParams.width);
                ((MjpegVideoDecoder) videoDecoder).setDispHeight(layoutParams.height);
            }

            // Applying the params starts a new layout pass with the new size.
            textureView.setLayoutParams(layoutParams);
        });
    }


    // 辅助函数，用于将数字调整为最接近的偶数
    private static int roundToEven(int number) {
        // Odd values round up and even values stay: 607 becomes 608, 608 stays 608, 0 stays 0.
        return (number + 1) / 2 * 2;
    }
}
