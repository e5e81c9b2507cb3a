/*
 * A single-stream camera player view: it inflates its layout, ties the TextureView's surface
 * lifecycle to a media sync and audio decoder, and queues incoming video frames through
 * receiveVideoData. Sizing runs through getVideoSizeHeight, updatePlayerViewSize and
 * getAspectRatio. These combine the decoder's aligned frame size (from mediaSync, or
 * getVideoWidth/getVideoHeight when it is null), a ResolutionHelper built from the current device
 * uuid, and the screen orientation. Once a positive detection aspect ratio is set, onMeasure
 * derives the height from the width, and the sizing entry points are redirected to
 * adjustViewsToAspectRatio. Zoom requests made before isSurfaceTextureUpdated is true are parked
 * in analogZoomScale and replayed on a texture update, while an over-zoom is held until the media
 * scale callback fires.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.bumptech.glide.Glide;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.helper.ResolutionHelper;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnMediaFormatChangedListener;
import com.tg.data.media.OnMediaScaleChangedListener;
import com.tg.icam.appcommon.android.AppUtil;

public class CameraPlayerSingleView extends CameraPlayerView {
    /**
     * Cover image loaded by showCover; it is null-checked wherever it is shown or hidden, in case
     * the layout has no view with that id.
     */
    protected ImageView mCoverView;

    /**
     * Points to onMediaScaleChanged after setListenerImpl runs and is handed to mediaSync in
     * updateListener, so it is null if updateListener runs first.
     */
    public OnMediaScaleChangedListener mediaScaleListener;
    /**
     * Scale recorded by analogOverZoom and replayed by the delayed runnable in
     * onMediaScaleChanged.
     */
    public float overZoomScale;
    /**
     * True from analogOverZoom until the delayed runnable in onMediaScaleChanged clears it. While
     * it is true, a pending analogZoomScale is not applied on texture updates, and codec-0 frames
     * that meet the flag and timestamp test are still queued.
     */
    protected boolean isOverAnalog;
    /**
     * Size chosen by updatePlayerViewSize; the posted UI runnable reads these fields when it runs,
     * not when it is posted.
     */
    public int targetWidth;
    public int targetHeight;
    /**
     * Pending zoom scale, where 0 means none pending; it is set by analogZoom or analogOverZoom
     * and cleared after it is applied.
     */
    protected float analogZoomScale;
    public final static String TAG = "CameraPlayerSingleView";
    /**
     * Key into the TGApplicationBase global object store; here only the uuid key is read, to pick
     * the device's resolution.
     */
    public static final String CUR_DEVICE_UUID = "cur_device_uuid";
    public static final String CUR_DEVICE_IS_PORTRAIT = "isPortrait";
    public static final String CUR_DEVICE_FEATURE = "cur_device_feature";

    public CameraPlayerSingleView(Context context) {
        super(context);
    }

    public CameraPlayerSingleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPlayerSingleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from init right after initView, so textureView is already bound. With an empty uuid
     * nothing changes; otherwise a new ResolutionHelper replaces any earlier one. A portrait
     * resolution (height above width) keeps its height and derives a width, while a landscape one
     * derives a height from mWidth.
     */
    public void adjustPlayerUIHeight() {
        TGApplicationBase instance = TGApplicationBase.getInstance();
        String uuid = (String) instance.getGlobalObject(CUR_DEVICE_UUID);
        TGLog.d(TAG, "分辨率3：uuid = " + uuid);
        // The parent height is only logged; before the first layout pass it can still be 0.
        int height = ((View)textureView.getParent()).getHeight();
        TGLog.d(TAG, "分辨率3：getHeight = " + height);

        if (!StringUtils.isEmpty(uuid)) {

            resolutionHelper = new ResolutionHelper(mContext, uuid);
            int w = resolutionHelper.getResolutionWidth();
            int h = resolutionHelper.getResolutionHeight();
            if (h > w) {
                // Both the derived width and the height must be positive before resizing, so an
                // unknown resolution leaves the view as it is.
                int calWidth = resolutionHelper.calWidth(h);
                TGLog.d(TAG, "分辨率：h = " + h + ", w = " + calWidth);
                if (calWidth > 0 && h > 0) {
                    updatePlayerViewSize(textureView, calWidth, h);
                }
            } else {
                // h is overwritten with the player_height dimension so that a resize happens only
                // when the computed height is positive and differs from that default.
                int h2 = resolutionHelper.calHeight(mWidth);
                float playerH = getResources().getDimension(R.dimen.player_height);
                h = (int) playerH;
                TGLog.d(TAG, "分辨率：h = " + h2 + ", height = " + h);
                if (h2 > 0 && h2 != h) {
                    updatePlayerViewSize(textureView, mWidth, h2);
                }
            }
        }
    }

    @Override
    public void setVideoSize(ZoomPanTextureView target, int width, int height) {
        // While a detection aspect ratio is active, the given size is ignored. The views are
        // instead stretched to this view's own size after the current layout pass, when getWidth
        // and getHeight are valid.
        if (detectionAspectRatio > 0) {
            post(this::adjustViewsToAspectRatio);
            return;
        }
        super.setVideoSize(target, width, height);
    }

    /**
     * Runs via mediaScaleListener when mediaSync reports a scale change. After a 1000 ms delay on
     * the UI thread, and only if an over-zoom is pending, it makes two analogZoom calls on the
     * texture: one with overZoomScale over 1000 ms, then one with overZoomScale and
     * analogZoomScale over 1500 ms.
     */
    protected final void onMediaScaleChanged() {
        TGLog.d(TAG, "analogZoom OnMedia");
        TGThreadPool.executeOnUiThreadDelayed(() -> {
                    if (this.isOverAnalog) {
                        TGLog.d(TAG, "analogZoom OnMedia2 " + this.overZoomScale + " analogZoomScale: " + this.analogZoomScale);
                        this.textureView.analogZoom(this.overZoomScale, 1000, false);
                        this.textureView.analogZoom(this.overZoomScale, this.analogZoomScale, 1500, true);
                        // Clearing both fields makes the replay happen once per analogOverZoom and
                        // stops onSurfaceTextureUpdated from applying a stale scale.
                        this.analogZoomScale = 0;
                        this.isOverAnalog = false;
                    }
                }
                , 1000);
    }

    public void hideCover() {
        if (mCoverView!=null){
            mCoverView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the cover visible and loads videoPath into it with Glide; this does nothing if the
     * cover view is absent.
     */
    public void showCover(String videoPath) {
        if (mCoverView!=null){
            mCoverView.setVisibility(View.VISIBLE);
            Glide.with(mCoverView).load(videoPath).into(mCoverView);
        }

    }

    /**
     * Notifies the external format listener first, then resizes only for portrait frames. For
     * example, an aligned size of 1080x1920 calls setVideoSize(textureView, 1080, 1920), while
     * 1920x1080, a square, or 0x0 returns right after the listener.
     */
    protected final void onMediaFormatChanged() {
        OnMediaFormatChangedListener onMediaFormatChangedlistener = this.formatChangedListener;
        if (onMediaFormatChangedlistener != null) {
            onMediaFormatChangedlistener.onMediaFormatChanged();
        }
        int w = this.mediaSync != null ? this.mediaSync.getAlignWidth() : getVideoWidth(0);
        int h = this.mediaSync != null ? this.mediaSync.getAlignHeight() : getVideoHeight(0);

        if (h <= w) {
            return;
        }
        TGLog.i(TAG, "onMediaFormatChanged getAlignWidth: " + w + " getAlignHight: " + h);
        setVideoSize(this.textureView, w, h);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the targets that adjustViewsToAspectRatio copies into the child
        // views, so it runs again after this layout.
        if (detectionAspectRatio > 0) {
            post(this::adjustViewsToAspectRatio);
        }
    }

    /**
     * Layout inflated by init; initView expects the ids used below to exist in it.
     */
    public int getLayoutID() {
        return com.tg.app.R.layout.layout_camera_player_single;
    }

    /**
     * Must run before adjustPlayerUIHeight and setListener, because both dereference textureView
     * without a null check.
     */
    public void initView(View view) {
        textureView = view.findViewById(com.tg.app.R.id.camera_player_view);
        bgView = view.findViewById(com.tg.app.R.id.camera_player_view_bg);
        baseLayout = view.findViewById(com.tg.app.R.id.player_single_base_layout);
        foreSightView = view.findViewById(com.tg.app.R.id.camera_player_fore_sight_view);
        mCoverView = view.findViewById(com.tg.app.R.id.cover);
    }

    @Override
    public void updateView() {
        //don't need to implement.
    }

    @Override
    public void hideZoomTextView(int duration) {
        //don't need to implement.
    }

    @Override
    public void init(Context context) {
        super.init(context);
        View view = LayoutInflater.from(context).inflate(getLayoutID(), this);
        initView(view);
        adjustPlayerUIHeight();
        setListener();
    }

    @Override
    public void setListener() {
        // The surface listener drives playback. When the surface becomes available, mediaSync is
        // bound to the texture with the current codec id, the view is sized, audio starts and the
        // loading indicator hides. When the surface is destroyed, both decoders stop.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // mediaSync is dereferenced here without the null check that the size callbacks
                // use, so it must exist before the surface becomes available.
                mediaSync.initMediaSync(textureView, nCodecId);
                mediaSync.setPlayType(getMediaType());
                setVideoSize(textureView, width, height);
                audioDecoderStart();
                textureUpdatedReset();
                loadingHide();
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mediaSync.stop();
                audioDecoder.stop();
                // Returning false tells Android the SurfaceTexture is not released automatically
                // on return.
                return false;
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The aligned size is only logged; the resize uses the new surface size and is
                // skipped while isUpdateViewSizeEnable is false.
                int w = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
                int h = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
                TGLog.d(TAG, "onSurfaceTextureSizeChanged isUpdateViewSizeEnable:" + isUpdateViewSizeEnable + ", width = " + width + ", height = " + height + ",videoWidth = " + w + ", videoHeight = " + h);
                if (!isUpdateViewSizeEnable) {
                    return;
                }
                setVideoSize(textureView, width, height);
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                textureUpdated();
                // Replays a zoom parked before frames arrived, applied with duration 0 and then
                // cleared. It is skipped during an over-zoom because onMediaScaleChanged handles
                // that case.
                if (analogZoomScale > 0 && !isOverAnalog) {
                    TGLog.d(TAG, "analogZoom onSurfaceTextureUpdated");
                    textureView.analogZoom(analogZoomScale, 0, false);
                    analogZoomScale = 0;
                }
            }
        });
        setListenerImpl();
    }

    /**
     * The zoom range is limited to 1 to 4 only when fore-sight is off. Single-click and scale
     * events are forwarded to the outer onZoomViewListener when one is set, and double clicks are
     * consumed here. updateListener later replaces this texture listener with onZoomViewListener
     * itself.
     */
    public void setListenerImpl() {
        if (!isForeSightEnable) {
            textureView.setZoomRange(1, 4);
        }
        textureView.setOnZoomViewListener(new OnZoomViewListener() {


            @Override
            public boolean onDoubleClick(int isOpen) {
                return true;
            }

            @Override
            public void onSingleClick(boolean isOpen) {
                if (onZoomViewListener != null) {
                    onZoomViewListener.onSingleClick(isOpen);
                }
            }

            @Override
            public void onScale(float scale) {
                if (onZoomViewListener != null) {
                    onZoomViewListener.onScale(scale);
                }
            }
        });
        mediaScaleListener = this::onMediaScaleChanged;
    }

    @Override
    public void analogOverZoom(float oldZoom, float overZoom, int status, int duration) {
            isOverAnalog = true;
            overZoomScale = overZoom;
            if (this.isSurfaceTextureUpdated) {
                analogZoomScale = oldZoom;
                textureView.analogZoom(oldZoom, 2000, true);
            }


    }

    @Override
    public float getAspectRatio() {
        int alignWidth;
        int alignHeight;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (DeviceItemHelper.isVerticalDevice(mDevice)) {
                alignWidth = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
                alignHeight = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
                if (alignHeight>alignWidth&&alignHeight > 0) {
                    return (float) alignWidth / alignHeight;
                }
            }
            return super.getAspectRatio();

        } else {
            if (resolutionHelper != null) {
                float ratio = resolutionHelper.getAspectRatio();
                if (ratio > 0) {
                    return ratio;
                }
            }
            alignWidth = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
            alignHeight = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
            if (alignWidth == 0 || alignHeight == 0) {
                return super.getAspectRatio();
            }
            return (float) alignWidth / alignHeight;
        }
    }

    /**
     * Width over height of the decoded frame, or 0 while either dimension is still unknown.
     */
    public float getDecodedAspectRatio() {
        int alignWidth = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
        int alignHeight = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
        if (alignWidth > 0 && alignHeight > 0) {
            return (float) alignWidth / alignHeight;
        }
        return 0;
    }
    /**
     * Width-to-height ratio forced on the player; 0 means off. setDetectionAspectRatio ignores
     * values of 0 or less, so it cannot switch this back off.
     */
    public float detectionAspectRatio = 0f;

    public void setDetectionAspectRatio(float aspectRatio) {
        if (aspectRatio <= 0) {
            return;
        }
        this.detectionAspectRatio = aspectRatio;
        // requestLayout makes onMeasure apply the new height, and the posted adjustment then
        // resizes the children to the result.
        requestLayout();
        post(this::adjustViewsToAspectRatio);
    }

    // With a detection aspect ratio set, the height is derived from the measured width.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 1080 with a ratio of 1.5 forces an EXACTLY height of 720. A
        // width spec of size 0 keeps the original height spec.
        super.onMeasure(widthMeasureSpec, detectionAspectRatio > 0 && MeasureSpec.getSize(widthMeasureSpec) > 0 ? MeasureSpec.makeMeasureSpec(Math.round(MeasureSpec.getSize(widthMeasureSpec) / detectionAspectRatio), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    /**
     * Gives the texture, background, cover and fore-sight views this view's exact size. It waits
     * until a ratio is set and the view has a non-zero size.
     */
    private void adjustViewsToAspectRatio() {
        if (detectionAspectRatio <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        for (View view : new View[]{textureView, bgView, mCoverView, foreSightView}) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Views already at the target size are skipped, so no further layout is requested when
            // nothing changed.
            if ((params.width == getWidth() && params.height == getHeight())) {
                continue;
            }
            params.width = getWidth();
            params.height = getHeight();
            view.setLayoutParams(params);
        }
        // Posted to the texture so its video size is updated from this view's size after the new
        // layout params are queued.
        textureView.post(this::updateTextureSize);
    }

    private void updateTextureSize() {
        this.textureView.setVideoSize(getWidth(), getHeight());
    }

    @Override
    public int updateCameraViewSize() {
        // The base class returns the new height, or a non-positive value for no change. In
        // landscape that height is passed as the width, with mWidth as the height.
        int h = super.updateCameraViewSize();
        if (h > 0) {
            if (isLandscape()) {
                updatePlayerViewSize(textureView, h, mWidth);
            } else {
                updatePlayerViewSize(textureView, mWidth, h);
            }
        }

        return h;
    }

    @Override
    public void updatePlayerViewSize(ZoomPanTextureView targetView, int w, int h) {
        // The detection aspect ratio overrides any requested size, as in setVideoSize.
        if (detectionAspectRatio > 0) {
            post(this::adjustViewsToAspectRatio);
            return;
        }
        TGLog.trace("MY-updatePlayerViewSize");
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();

        boolean isSizeChanged = false;
        // Compares against mWidth and against the base class's video height; super is called
        // explicitly so this class's override of getVideoSizeHeight is bypassed. If neither
        // differs, the method returns with nothing applied.
        if (mWidth != w) {
            mParams.width = w;
            isSizeChanged = true;
        }

        if (h != super.getVideoSizeHeight(0)) {
            mParams.height = h;
            isSizeChanged = true;
        }
        if (!isSizeChanged) {
            return;
        }
        setCurPlayerHeight(h);
        targetWidth = w;
        targetHeight = h;
        // In landscape, when the view was opened with from equal to "VIDEO_FROM", the texture
        // fills the whole screen instead of the requested size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && StringUtils.equalsIgnoreCase(from, "VIDEO_FROM")) {
            targetWidth = AppUtil.getScreenWidth(mContext);
            targetHeight = AppUtil.getScreenHeight(mContext);
        }
        TGLog.d("CameraPlayerView", "updatePlayerViewSize layoutParams width: " + mParams.width + " height: " + mParams.height);
        // The runnable reads targetWidth and targetHeight when it runs, so when several calls
        // queue up, each runnable applies the latest values. super inside the lambda still calls
        // the base class's updatePlayerViewSize.
        TGThreadPool.executeOnUiThread(() -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
            params.height = targetHeight;
            params.width = targetWidth;
            textureView.setLayoutParams(params);
            textureView.setVideoSize(targetWidth, targetHeight);
            super.updatePlayerViewSize(textureView, targetWidth, targetHeight);
            TGLog.d("CameraPlayerView", "updatePlayerViewSize layoutParams: w :" + targetWidth + " height: " + targetHeight);
        });
        TGLog.d("CameraPlayerView", "updatePlayerViewSize Params width: " + w + " height: " + h);
    }

    @Override
    public void updateListener() {
        // Attaches the outer listeners to mediaSync and the texture; mediaScaleListener is
        // non-null only if setListenerImpl ran before this.
        this.mediaSync.setOnScreencapListener(this.onScreencapListener);
        this.mediaSync.setPlayListener(this.onMediaPlayListener);
        this.mediaSync.setFormatChangedListener(this::onMediaFormatChanged);
        this.textureView.setOnZoomViewListener(this.onZoomViewListener);
        this.textureView.setOnPtzControlTouchListener(this.ptzControlTouchListener);
        this.mediaSync.setOnMediaScaleChangedListener(this.mediaScaleListener);
        this.mediaSync.setResetListener(this.resetListener);
    }


    @Override
    public void receiveVideoMiniData(@NonNull AVFrames frames) {
        //don't need to implement.
    }

    @Override
    public void receiveVideoData(@NonNull AVFrames avFrames) {
        if (isPlayerRest) {
            return;
        }

        int codecId = avFrames.getMediaCodec();
        fixMediaSyncOnce(codecId);
        if (codecId == 0) {
            if (avFrames.getFlags() == 1 && avFrames.getTimestamp() == 0L && this.isOverAnalog) {
                this.mediaSync.addVideo(avFrames);
            }
            return;
        }
        // A switch from one positive codec id to another hides the player on the UI thread before
        // the new codec id is stored and the frame is queued.
        if (nCodecId > 0 && nCodecId != codecId) {
            TGThreadPool.executeOnUiThread(this::playerHide);
        }
        nCodecId = codecId;
        this.mediaSync.addVideo(avFrames);
        // Frames go to the recording handler with index 0, and the hidden texture is revealed on
        // the UI thread, which also hides the loading indicator.
        handleVideoFrameForRecord(0, avFrames);
        if (textureView.getVisibility() != View.VISIBLE) {
            TGLog.d(CameraPlayerSingleView.TAG, "textureView.getVisibility() " + textureView.getVisibility());
            TGThreadPool.executeOnUiThread(this::showTextureView);
        }
    }

    private void showTextureView() {
        textureView.setVisibility(View.VISIBLE);
        loadingHide();
    }

    @Override
    public void setDevice(com.tg.data.bean.DeviceItem device) {
        super.setDevice(device);
        TGLog.i(TAG, "setDevice");
    }

    @Override
    public void setAnchorView(View view) {
        //don't need to implement.
    }

    @Override
    public void setFloatView(View view) {
        //don't need to implement.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TGLog.d(TAG, "analogZoom newConfig.orientation " + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            TGApplicationBase instance = TGApplicationBase.getInstance();
            String uuid = (String) instance.getGlobalObject(CUR_DEVICE_UUID);
            DeviceItem device = mDevice;
            // The current device's uuid is preferred; the global uuid is used only when mDevice is
            // null.
            if (!(StringUtils.isEmpty(device != null ? device.uuid : uuid)) && resolutionHelper != null) {
                int h = resolutionHelper.calHeight(mWidth);
                if (h == 0) {
                    h = (int) getResources().getDimension(R.dimen.player_height);
                }
                params.height = h;
            } else {
                params.height = (int) getResources().getDimension(R.dimen.player_height);
            }
            textureView.setLayoutParams(params);
            if (isForeSightEnable) {
                foreSightView.setVisibility(VISIBLE);
            }
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            textureView.setLayoutParams(params);
            foreSightView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getVideoSizeHeight(int height) {
        int h = super.getVideoSizeHeight(height);
        TGLog.d(TAG, "setLivePortraitLayout9 h = " + h + " height = " + height);

        int alignWidth = mediaSync != null ? mediaSync.getAlignWidth() : getVideoWidth(0);
        int alignHeight = mediaSync != null ? mediaSync.getAlignHeight() : getVideoHeight(0);
        boolean hasAlignSize = (alignWidth != 0 && alignHeight != 0);
        boolean isPortrait = false;
        if (hasAlignSize) {
            TGLog.i(TAG, "setLivePortraitLayout9 alignWidth = " + alignWidth + " alignHeight = " + alignHeight);
            isPortrait = alignHeight > alignWidth;
        }
        if (resolutionHelper != null) {
            int h2 = resolutionHelper.calHeight(mWidth);
            int viewHeight = ((View) textureView.getParent()).getHeight();
            TGLog.d(TAG, "viewHeight == " + viewHeight);
            // For portrait frames, the helper's resolution height replaces the width-derived
            // height, but a taller parent height is returned first.
            if (isPortrait) {
                h2 = resolutionHelper.getResolutionHeight();
                TGLog.i(TAG, "resHeight == " + h2);
                if (viewHeight > h2) {
                    return viewHeight;
                }
            }
            if (h2 > 0) {
                if (DeviceItemHelper.isVerticalDevice(this.mDevice) && h2 > mHeight - DimenUtil.dp2px(mContext, 50)) {
                    return  mHeight - DimenUtil.dp2px(mContext, 50);

                } else {
                    return h2;
                }
            }
        }
        if (!hasAlignSize) {
            TGLog.d(TAG, "getAlignWidth == 0000");
            return h;
        }

        // ratio is height over width. In portrait, the parent height wins when it exceeds the
        // requested height. For a portrait 1080x1920 frame with a parent height of 1600, about 900
        // is registered with the helper as a width.
        float ratio = 1f * alignHeight / alignWidth;
        if (isPortrait) {
            int viewHeight = ((View) textureView.getParent()).getHeight();
            int h2 = (int) (viewHeight / ratio);
            if (resolutionHelper != null) {
                resolutionHelper.addAndSwitchResolution(h2, viewHeight);
            }
            TGLog.d(TAG, "setLivePortraitLayout9 viewHeight = " + viewHeight + " height = " + height);
            if (viewHeight > height) {
                return viewHeight;
            }
            return height;
        }

        if (resolutionHelper != null) {
            resolutionHelper.addAndSwitchResolution(alignWidth, alignHeight);
        }
        // For a 1920x1080 frame with mWidth 1080, the ratio is 0.5625 and h2 is 607. If h2 exceeds
        // mHeight minus 50dp, the base height is returned instead.
        int h2 = (int) (ratio * mWidth);
        TGLog.d(TAG, "setLivePortraitLayout9 h2 = " + h2 + "height = " + (mHeight - DimenUtil.dp2px(mContext, 50)));
        if (h2 > mHeight - DimenUtil.dp2px(mContext, 50)) {
            TGLog.d(TAG, "setLivePortraitLayout9 height = " + height);
            return h;
        }
        return h2;
    }

    @Override
    public void analogZoom(float zoomScale, boolean isSet, int time, int direction, String eventName) {
        if (!isSurfaceTextureUpdated && !StringUtils.equalsIgnoreCase(eventName, "zoom_init")) {
            analogZoomScale = zoomScale;
            TGLog.d("ZoomView", "analogZoom analogZoomScale " + analogZoomScale);
            return;
        }
        TGLog.d("ZoomView", "analogZoom ==> " + zoomScale);
        textureView.analogZoom(zoomScale, time, isSet);
    }

    @Override
    public void setZoomTextView(String zoom, int duration) {
        //don't need to implement.
    }

    @Override
    public void setBackgroundClick() {
        super.setBackgroundClick();
        bgView.setOnClickListener(onClickListener);
    }
}
