package com.tg.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.tg.app.view.CameraPlayerSingleView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AVFrames;

/**
 * The single picture of the device player (the device-facade version of CameraPlayerSingleView):
 * a DeviceMediaPlayer renders the one channel into the layout's texture view, so frames are not
 * fed in by receiveVideoData. For a spliced single stream (two pictures stacked in one frame) a
 * change of the video size is reported to the listener, so the host can re-measure its height.
 */
public class DevicePlayerSingleView extends CameraPlayerSingleView {
    private static final String TAG = "DevicePlayerSingleView";

    @Nullable
    private Runnable onSplicedVideoSizeChangedListener;

    public DevicePlayerSingleView(Context context) {
        super(context);
    }

    public DevicePlayerSingleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DevicePlayerSingleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSplicedVideoSizeChangedListener(@Nullable Runnable listener) {
        this.onSplicedVideoSizeChangedListener = listener;
    }

    @Override
    public void createDeviceMediaPlayer(@NonNull Activity activity, DeviceItem deviceItem) {
        setDeviceMediaPlayer(new DeviceMediaPlayer(activity, deviceItem));
    }

    /**
     * The layout's texture view and its container are handed to the device player, which renders
     * into them; the texture view the player ends up with becomes this view's one.
     */
    @Override
    public void setListener() {
        if (mDevice == null && mContext instanceof Activity) {
            mDevice = ((Activity) mContext).getIntent().getParcelableExtra("ext_device_info");
        }
        if (getZoomPanTextureArray().isEmpty() && textureView != null
                && textureView.getParent() instanceof ViewGroup) {
            getZoomPanTextureArray().add(textureView);
            getViewGroupArray().add((ViewGroup) textureView.getParent());
        }
        // A wrapped context is unwrapped; with no Activity behind it the current activity is used.
        Activity hostActivity = ActivityUtils.getActivityByContext(mContext);
        createDeviceMediaRender(hostActivity != null ? hostActivity : TGApplicationBase.getInstance().getCurrentActivity(), mDevice);
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.getTextureView() != null) {
            textureView = mediaPlayer.getTextureView();
        }
        updateListener();
        setListenerImpl();
    }

    @Override
    public void updateListener() {
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setMediaPlayListener(onMediaPlayListener);
        }
        if (textureView != null) {
            textureView.setOnPtzControlTouchListener(ptzControlTouchListener);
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
    public void receiveVideoData(@NonNull AVFrames avFrames) {
        TGLog.i(TAG, "receiveVideoData");
    }

    @Override
    public void receiveVideoMiniData(@NonNull AVFrames avFrames) {
        TGLog.i(TAG, "receiveVideoMiniData");
    }

    @Override
    public void setVideoSize(ZoomPanTextureView target, int width, int height) {
        super.setVideoSize(target, width, height);
        if (onSplicedVideoSizeChangedListener != null && DeviceItemHelper.isSplicedSingleStream(mDevice)) {
            onSplicedVideoSizeChangedListener.run();
        }
    }

    @Override
    public void setSpeed(int speed) {
        this.speed = speed;
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    @Override
    public Bitmap getTextureViewBmp() {
        return getTextureViewBmp(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DeviceMediaPlayer mediaPlayer = getDeviceMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.resize();
        }
    }
}
