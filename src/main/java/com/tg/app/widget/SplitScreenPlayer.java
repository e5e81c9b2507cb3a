/*
 * Shows one camera's live video in a single tile, with status overlays for offline, closed,
 * loading, connection-error and sleep states. Callers give it a DeviceItem and a Camera, then call
 * play. play either starts the stream at once or connects and waits for the connected callback.
 * Incoming video frames go to a DefaultVideoDecoder that renders onto the TextureView. After three
 * texture updates the tile counts as ready and reports its position to the listener. For "sim"
 * devices a delayed runnable stops the stream and shows a tap-to-resume label, and stop resets the
 * flags and unregisters from the camera.
 */
package com.tg.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCMDHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.MultiPlayerHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.DefaultVideoDecoder;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.OnMediaPlayListener;

import io.objectbox.Box;

/**
 * Acts as its own click, connection and audio/video listener, so the same instance is registered
 * with and unregistered from the camera.
 */
public class SplitScreenPlayer extends LinearLayout implements View.OnClickListener, OnICameraListener, OnICameraAVListener {

    public static final String TAG = "SplitScreenPlayerTAG";
    public Context context;
    public Camera camera;
    /**
     * Guards registerListeners and unregisterListeners so the camera never gets this instance
     * twice and is never asked to remove it when it was not added.
     */
    public boolean listenersRegistered;

    public LinearLayout statusLayout;
    public ImageView statusIcon;
    public ImageView loadingImage;
    public TextView statusText;
    public TextView sleepLockText;
    public ImageView backgroundImage;
    public TextureView textureView;

    public DeviceItem deviceItem;
    public DeviceSettingsInfo settingsInfo;
    public DefaultVideoDecoder videoDecoder;
    protected CameraCMDHelper cmdHelper;
    /**
     * Stays 0 until a frame with a non-zero codec arrives; while it is 0, showLoading keeps the
     * texture hidden.
     */
    public int mediaCodec = 0;
    /**
     * Index handed back through playerChanged so the listener can tell which tile changed.
     */
    public int position;
    /**
     * Becomes true only after three surface updates while streaming; it decides whether the
     * texture or the background image is visible.
     */
    public boolean videoReady;
    /**
     * True while waiting for video; updateUI shows the loading animation in this state.
     */
    public boolean playing;
    /**
     * True once a stream has been requested; play does nothing more while it is set.
     */
    public boolean showing;
    public boolean errorShown;
    public boolean offline;
    public int frameCount;
    public int defaultChannel = 1;
    /**
     * Only the value 1 switches to the sub stream; other values read from MultiPlayerHelper leave
     * showMini unchanged.
     */
    public int lastSelectedChannel = -100;
    /**
     * Built once on the first startShow for a "sim" device and reused; stop removes it from the
     * handler.
     */
    public Runnable sleepRunnable;
    /**
     * When true, sub-video frames are decoded and startShowMini is used instead of startShow.
     */
    public boolean showMini = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view; here it only
     * schedules and cancels sleepRunnable.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public OnSplitScreenPlayerListener listener;

    public SplitScreenPlayer(Context context) {
        super(context);
        initView(context);
    }

    public SplitScreenPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SplitScreenPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        TGLog.d(TAG, "initView");
        this.context = context;
        // Inflates with no parent and then adds the result as this layout's single child.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_split_screen_player, null);
        addView(view);

        sleepLockText = view.findViewById(R.id.tv_split_screen_player_sleep_lock);
        statusIcon = view.findViewById(R.id.iv_split_screen_player);
        statusText = view.findViewById(R.id.tv_split_screen_player);
        backgroundImage = view.findViewById(R.id.iv_split_screen_player_bg);
        loadingImage = view.findViewById(R.id.iv_split_screen_player_loading);
        statusLayout = view.findViewById(R.id.ll_split_screen_player_layout);
        textureView = view.findViewById(R.id.textureView_split_screen_player);


        sleepLockText.setOnClickListener(this);

        // The texture stays hidden until video is ready or a codec is known, so the background
        // image shows first.
        textureView.setVisibility(GONE);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                TGLog.d(TAG, "onSurfaceTextureAvailable");
                // The decoder can only bind once the surface exists, and it uses whatever codec
                // the last frame reported.
                videoDecoder.initMediaSync(textureView, mediaCodec);
                videoDecoder.setPlayType(1);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TGLog.d(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                videoDecoder.stop();

                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                // Frames are counted only during the wait between starting a stream and the first
                // stable picture.
                if (!playing || !showing || videoReady) {
                    return;
                }
                ++frameCount;
                // For example, updates 1 and 2 only count; on update 3 the tile becomes ready and
                // playing is cleared so the loading state ends.
                if (frameCount >= 3) {
                    videoReady = true;
                    playing = false;
                    errorShown = false;
                    TGLog.d(TAG, "stable video ready " + (camera == null ? "" : camera.deviceName) + " position " + position);
                    // With a listener present the listener decides how to react; without one the
                    // tile refreshes its own views.
                    if (listener != null) {
                        listener.playerChanged(position);
                    } else {
                        updateUI();
                    }
                }
            }
        });

        videoReady = false;
        showing = false;

        videoDecoder = new DefaultVideoDecoder();
        videoDecoder.setPlayListener(new OnMediaPlayListener() {
            @Override
            public void onMediaPlayFirstTimestamp(long timestamp) {

            }

            @Override
            public void onMediaPlayUpdated(long timestamp) {

            }

            @Override
            public void onMediaCloudPlayUpdated(long timestamp) {

            }

            @Override
            public void onMediaPlayChanged(boolean stopped) {
                // Only a start is reported. The context must be an Activity, because the cast
                // fails otherwise.
                if (!stopped) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.playerChanged(position);
                            }
                        }
                    });
                }
            }

        });
    }

    /**
     * Checks run in order: offline, then camera switched off, then starting. The first two only
     * refresh the status overlay.
     */
    public void play() {
        sleepLockText.setVisibility(GONE);
        if (offline) {
            playing = false;
            updateUI();
            return;
        }

        if (deviceItem != null && deviceItem.is_open != 1) {
            playing = false;
            updateUI();
            return;
        }

        TGLog.d(TAG, "play ");
        // A second play while already showing changes nothing; a missing camera is shown as a
        // connection error.
        if (camera != null && !showing) {
            playing = true;
            errorShown = false;
            frameCount = 0;
            // Resetting the codec keeps the texture hidden in showLoading until the new stream's
            // first frame arrives.
            mediaCodec = 0;
            updateUI();
            registerListeners();
            TGLog.d(TAG, "play isPlay ");
            // A connected camera starts at once; otherwise receiveUpdateConnectStates calls
            // startShow once the connection comes up.
            if (camera.isConnected()) {
                showing = true;
                startShow();
            } else {
                showLoading();
                camera.connect();
            }
        } else if (camera == null) {
            playing = false;
            errorShown = true;
            updateUI();
        }
    }

    public void stop() {
        showing = false;
        videoReady = false;
        playing = false;
        frameCount = 0;
        mediaCodec = 0;
        // stopShow is only sent over a live connection.
        if (camera != null && camera.isConnected()) {
            camera.stopShow();
        }
        // Cancels a pending sleep so a stopped tile does not later show the sleep label.
        if (sleepRunnable != null) {
            handler.removeCallbacks(sleepRunnable);
        }
        unregisterListeners();
        TGLog.d(TAG, "stop");
    }

    @Override
    public void onClick(View v) {
        // Tapping the sleep label restarts the stream that sleepRunnable stopped.
        if (v.getId() == R.id.tv_split_screen_player_sleep_lock) {
            sleepLockText.setVisibility(GONE);
            startShow();
            updateUI();
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, byte[] data) {

    }

    @Override
    public void receiveAudioData(AVFrames AVChannel) {

    }

    @Override
    public void receiveSubVideoData(AVFrames AVChannel) {
        // Sub-stream frames are used only when the sub channel was chosen; otherwise they are
        // ignored.
        if (showMini) {
            receiveVideoData(AVChannel);
        }
    }

    @Override
    public void receiveVideoData(AVFrames aVChannel) {

        // Frames reporting codec 0 are dropped and never reach the decoder.
        if (aVChannel.getMediaCodec() != 0) {
            mediaCodec = aVChannel.getMediaCodec();
            // The first frame with a codec re-runs showLoading on the UI thread, which now makes
            // the texture visible beneath the spinner.
            if (playing && textureView.getVisibility() != VISIBLE) {
                ((Activity) context).runOnUiThread(() -> refreshLoading());
            }
            videoDecoder.addVideo(aVChannel);
        }

    }

    @Override
    public void receiveUpdateConnectStates(int state) {

        // startShow does not check showing, so each connected callback requests the stream again.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            startShow();
        } else if (state == Camera.CONNECTION_STATE_DISCONNECTED) {
            // A disconnect clears the streaming flags and marks an error, then reports the
            // position on the UI thread.
            showing = false;
            videoReady = false;
            playing = false;
            errorShown = true;
            frameCount = 0;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.playerChanged(position);
                    }
                }
            });
        }
    }

    public void setCamera(Camera camera) {
        // Switching cameras drops the old registration and the per-camera command helper, channel
        // choice and sub-stream flag; passing the same camera keeps them.
        if (this.camera != camera) {
            unregisterListeners();
            this.cmdHelper = null;
            lastSelectedChannel = -100;
            showMini = false;
        }
        this.camera = camera;
        registerListeners();
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        // A new device starts from the idle state, with the default background until the device
        // image loads.
        videoReady = false;
        playing = false;
        errorShown = false;
        frameCount = 0;
        mediaCodec = 0;
        sleepLockText.setVisibility(GONE);
        backgroundImage.setVisibility(VISIBLE);
        backgroundImage.setImageResource(R.mipmap.video_play_back_default_bg);
        if (deviceItem != null) {
            // A device counts as offline if is_online is not 1, or if it is online but
            // DeviceHelper reports its 4G service expired.
            offline = !(deviceItem.is_online == 1);
            if (!offline) {
                offline = DeviceHelper.is4GServerExpired(deviceItem);
            }

            //PhotoBack
            Glide.with(context)
                    .load(deviceItem.image_path)
                    .thumbnail(0.5f)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.video_play_back_default_bg)//图片加载出来前，显示的图片
                            .error(R.mipmap.video_play_back_default_bg)//图片加载失败后，显示的图片
                            .fallback(R.mipmap.video_play_back_default_bg)//url为空的时候,显示的图片
                            .skipMemoryCache(false).dontAnimate())
                    .into(backgroundImage);
        }

        Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
        // If the box or uuid is missing, settingsInfo keeps whatever value it held before.
        if (deviceSettingsInfoBox != null && deviceItem != null && deviceItem.uuid != null) {
            settingsInfo = deviceSettingsInfoBox.query(DeviceSettingsInfo_.uuid.equal(deviceItem.uuid)).build().findFirst();
        }
    }

    public void setListener(OnSplitScreenPlayerListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Overlays are chosen by priority: offline, then camera closed, then ready, then loading, then
     * error, then nothing.
     */
    public void updateUI() {
        backgroundImage.setVisibility(videoReady ? GONE : VISIBLE);
        textureView.setVisibility(videoReady ? VISIBLE : GONE);
        if (offline) {
            hideLoading();
            statusLayout.setVisibility(VISIBLE);
            statusIcon.setVisibility(VISIBLE);
            statusText.setText(com.welveto.custom.R.string.live_offline);
            statusIcon.setImageResource(R.mipmap.offline);
            return;
        }
        if (deviceItem != null && deviceItem.is_open != 1) {
            hideLoading();
            statusLayout.setVisibility(VISIBLE);
            statusIcon.setVisibility(VISIBLE);
            statusText.setText(com.welveto.custom.R.string.camera_closed);
            statusIcon.setImageResource(R.mipmap.device_open);
            return;
        }
        if (videoReady) {
            hideLoading();
            statusLayout.setVisibility(GONE);
            return;
        }
        if (playing) {
            showLoading();
            return;
        }
        if (errorShown) {
            hideLoading();
            statusLayout.setVisibility(VISIBLE);
            statusIcon.setVisibility(GONE);
            statusText.setText(com.welveto.custom.R.string.live_connection_error);
            return;
        }
        hideLoading();
        statusLayout.setVisibility(GONE);
    }

    public final void registerListeners() {
        if (camera != null && !listenersRegistered) {
            camera.registerICameraListener(this);
            camera.registerCameraAVListener(this);
            listenersRegistered = true;
        }
    }

    public final void unregisterListeners() {
        if (camera != null && listenersRegistered) {
            camera.unregisterICameraListener(this);
            camera.unregisterCameraAVListener(this);
            listenersRegistered = false;
        }
    }

    /**
     * Marks the tile as streaming and picks the main or sub stream. It then applies quality and,
     * for "sim" devices, arms the sleep timer.
     */
    public final void startShow() {
        if (camera == null) {
            playing = false;
            errorShown = true;
            updateUI();
            return;
        }
        showing = true;
        playing = true;
        errorShown = false;
        frameCount = 0;
        // -100 means the saved channel has not been read yet, so it is read only once per player.
        // showMini is only set here and cleared in setCamera when the camera changes; stop leaves it as it is.
        if (lastSelectedChannel == -100) {
            lastSelectedChannel = MultiPlayerHelper.readChannel(context, camera.uid);
        }
        if (lastSelectedChannel != -1) {
            if (lastSelectedChannel == 1) {
                showMini = true;
            }
        }
        TGLog.i(TAG, "[startShow] uuid = " + camera.uid);
        TGLog.i(TAG, "[startShow] name = " + camera.deviceName);
        TGLog.i(TAG, "[startShow] lastSelectedChannel = " + lastSelectedChannel);
        TGLog.i(TAG, "[startShow] shouldShowMini = " + showMini);
        if (showMini) {
            camera.startShowMini();
        } else {
            camera.startShow();
        }
        applyStreamQuality();
        // Each call posts sleepRunnable again with the delay worked out below.
        if (TextUtils.equals(deviceItem.device_type, "sim")) {
            if (sleepRunnable == null) {
                sleepRunnable = new Runnable() {
                    @Override
                    public void run() {
                        camera.stopShow();
                        sleepLockText.setVisibility(VISIBLE);
                        if (listener != null) {
                            listener.playerChanged(position);
                        }
                    }
                };
            }
            // 5 * 60 * 1000 = 300000 ms. A saved sleepTime replaces it unless that value is 0,
            // which falls back to the 300000 default.
            long delay = 5 * 60 * 1000L;
            if (settingsInfo != null) {
                delay = settingsInfo.sleepTime;
            }
            if (delay == 0) {
                delay = 5 * 60 * 1000L;
            }
            handler.postDelayed(sleepRunnable, delay);
        }
    }

    /**
     * Only shows loading while still waiting for the first stable picture.
     */
    public final void refreshLoading() {
        if (playing && !videoReady) {
            showLoading();
        }
    }

    /**
     * Once a codec is known the texture is shown, so decoded frames can appear even while the
     * spinner runs.
     */
    public final void showLoading() {
        backgroundImage.setVisibility(VISIBLE);
        textureView.setVisibility(mediaCodec == 0 ? GONE : VISIBLE);
        statusLayout.setVisibility(GONE);
        loadingImage.setVisibility(VISIBLE);
        Drawable drawable = loadingImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void hideLoading() {
        loadingImage.setVisibility(GONE);
        Drawable drawable = loadingImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    /**
     * Picks a stream type, default 5. A car device that is not battery-powered and has no local AP
     * connection always gets 5. Otherwise a saved quality is used, where 0 gives 1 for car or
     * battery devices and 5 for others. Multi-channel devices use channel 1 for the sub stream and
     * channel 0 for the main one.
     */
    public final void applyStreamQuality() {
        if (cmdHelper == null) {
            cmdHelper = new CameraCMDHelper(camera);
        }
        int type = 5;
        if (DeviceHelper.isCar(deviceItem) && !DeviceHelper.isBatteryDevice(deviceItem) && !CameraHub.getInstance().isEnableLocalApConnect()) {
            type = 5;
        } else if (settingsInfo != null) {
            type = settingsInfo.getQuality();
            if (type == 0) {
                if (DeviceHelper.isCar(deviceItem) || DeviceHelper.isBatteryDevice(deviceItem)) {
                    type = 1;
                } else {
                    type = 5;
                }
            }
        }

        if (DeviceHelper.supportMultiChannels(deviceItem)) {

            int channelId = showMini ? 1 : 0;

            int quality;
            if (settingsInfo != null) {
                quality = channelId != 0 ? settingsInfo.quality2 : settingsInfo.getQuality();
            } else {
                quality = 5;
            }
            // For example, quality2 of 0 on the sub stream sends type 5 for channel 1 directly,
            // without writing the value back into settingsInfo.
            if (quality == 0) {
                cmdHelper.setStreamCtrlCMD(channelId, 5);
            } else {
                setStreamQuality(quality, channelId);
            }

        } else {
            setStreamQuality(type, 0);
        }

    }

    /**
     * Channels 1, 2 and 3 map to quality2, quality3 and quality4, and any other channel maps to
     * the main quality. The value is stored only on the in-memory settingsInfo, and is skipped for
     * a car non-battery device without a local AP connection. The command is sent in every case.
     */
    private void setStreamQuality(int stream, int channel) {
        if (!DeviceHelper.isCar(deviceItem) || DeviceHelper.isBatteryDevice(deviceItem) || CameraHub.getInstance().isEnableLocalApConnect()) {
            if (settingsInfo != null) {
                if (channel == 3) {
                    settingsInfo.quality4 = stream;
                } else if (channel == 1) {
                    settingsInfo.quality2 = stream;
                } else if (channel == 2) {
                    settingsInfo.quality3 = stream;
                } else {
                    settingsInfo.setQuality(stream);
                }
            }
        }
        cmdHelper.setStreamCtrlCMD(channel, stream);
        TGLog.i(TAG, "setStreamCtrlCMD type = " + stream);
        TGLog.i(TAG, "setStreamCtrlCMD channel = " + channel);
    }


    /**
     * Implemented by the owner of the tiles to be told which tile's state changed.
     */
    public interface OnSplitScreenPlayerListener {
        void playerChanged(int position);
    }
}
