/*
 * Abstract FrameLayout that fronts a DeviceMediaPlayer. Nearly every playback, talkback, recording
 * and resolution call is forwarded to the current player and does nothing while no player is
 * attached. createDeviceMediaRender builds the player on demand through the overridable
 * createDeviceMediaPlayer and hands it the view's shared texture and container lists;
 * switchPlayMode passes the same lists again. setTextureListener routes each channel's
 * SurfaceTexture events into overridable hooks tagged with the channel index. Cover images come
 * from local thumbnails keyed by device uuid, which screenSaveLocalImpl writes and
 * getLiveThumbnail reads back, with the device's remote image_path as the fallback.
 */
package com.tg.app.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.SurfaceTexture
import android.os.Environment
import android.text.TextUtils
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.media.render.DeviceScreenRecord
import com.tg.app.bean.LocalThumbnail
import com.tg.app.camera.OnSpeakCommandCallback
import com.tg.app.util.LocalThumbnailUtils
import com.tg.app.widget.ZoomPanTextureView
import com.tg.appcommon.android.ImageUtils
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import java.io.File

abstract class DevicePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var videoDelayUpdateListener: Consumer<Double>? = null
    /**
     * 1.7777778 is 16 / 9, so the default shape is widescreen; subclasses may override it.
     */
    open val aspectRatio: Float
        get() = 1.7777778f

    /**
     * The identity check means assigning the same instance again neither releases it nor reapplies
     * the listener. A different previous player is released through releaseForPlayerViewSwap
     * before the new one is stored. Assigning null releases the old player and leaves the view
     * without one.
     */
    var deviceMediaPlayer: DeviceMediaPlayer? = null
        set(value) {
            val old = field
            if (old === value) return
            if (old != null) {
                TGLog.i(
                    TAG,
                    "[player-view-swap] replace deviceMediaPlayer ${old.javaClass.simpleName} -> ${value?.javaClass?.simpleName ?: "null"}"
                )
                old.releaseForPlayerViewSwap()
            }
            field = value
            value?.onVideoDelayUpdateForDebug = videoDelayUpdateListener
        }
    /**
     * Reads -1 whenever no player is attached.
     */
    open val playerMode: Int
        get() = deviceMediaPlayer?.currentPlayerMode ?: -1

    private var isMuteOn: Boolean = false

    /** 异步 mute 序号：只保留最后一次请求，避免旧延时回调覆盖新状态 */
    private var muteRequestId: Long = 0

    /**
     * 调试用视频延迟回调，先存到本地字段，
     * deviceMediaPlayer 创建/替换时由 setter 同步。
     */
    fun setOnVideoDelayUpdateListener(videoDelayUpdateListener: Consumer<Double>?) {
        this.videoDelayUpdateListener = videoDelayUpdateListener
        deviceMediaPlayer?.onVideoDelayUpdateForDebug = videoDelayUpdateListener
    }
    val muteOn: Boolean
        get() = isMuteOn

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    abstract fun setListener()
    /**
     * Within this class both lists are only handed to the player by reference, in
     * createDeviceMediaRender and switchPlayMode, and are never modified here.
     */
    val viewGroupArray = mutableListOf<ViewGroup>()
    val zoomPanTextureArray = mutableListOf<ZoomPanTextureView>()

    open fun createDeviceMediaPlayer(activity: Activity, deviceItem: DeviceItem?) {}

    /**
     * A player is created only when none exists. The base createDeviceMediaPlayer does nothing, so
     * unless a subclass overrides it or assigns a player, the null-safe render call below is
     * skipped.
     */
    open fun createDeviceMediaRender(activity: Activity, deviceItem: DeviceItem) {
        if (deviceMediaPlayer == null) {
            createDeviceMediaPlayer(activity, deviceItem)
        }
        deviceMediaPlayer?.createDeviceMediaRender(activity, zoomPanTextureArray, viewGroupArray)
    }

    fun switchVideoResolution(cameraIndex: Int, resolutions: Int) {
        TGLog.i(TAG, "[switchVideoResolution] cameraIndex = $cameraIndex, resolutions = $resolutions")
        deviceMediaPlayer?.switchVideoResolution(cameraIndex, resolutions)
    }

    /**
     * talkback always sends the index returned here; the base version returns camera 0.
     */
    open fun getTalkbackCameraIndex(): Int = 0

    fun talkback(state: Boolean) {
        deviceMediaPlayer?.talkback(state, getTalkbackCameraIndex())
    }

    open fun setDeviceInfoListener(deviceInfoListener: DeviceInfoListener) {
        deviceMediaPlayer?.deviceInfoListener = deviceInfoListener
    }

    open fun mediaPlayerSyncStart(cameraIndex: Int) {
        deviceMediaPlayer?.mediaSyncStart(cameraIndex)
    }

    open fun mediaPlayerSyncStop() {
        deviceMediaPlayer?.mediaSyncStop()
    }

    open fun mediaPlayerSyncClear() {
        deviceMediaPlayer?.mediaSyncClear()
    }

    fun setSpeakCommandCallback(speakCommandCallback: OnSpeakCommandCallback) {
        deviceMediaPlayer?.speakCommandCallback = speakCommandCallback
    }

    /**
     * Reports the player's videoSize value, or 0 when no player is attached.
     */
    open val bitrate: Long
        get() = deviceMediaPlayer?.videoSize ?: 0L

    open val frameRate: Int
        get() = deviceMediaPlayer?.frameRate ?: 0

    /**
     * isMuteOn and the request id update even with no player, but no task is then scheduled.
     * Example: setMuteOn(false) schedules id 1 after 300 ms, and setMuteOn(true) 100 ms later
     * schedules id 2 at once. Task 2 mutes, and task 1 later sees id 2 and does nothing. The task
     * reads isMuteOn when it runs, not the argument it was created with.
     */
    open fun setMuteOn(muteOn: Boolean) {
        isMuteOn = muteOn
        // 每次请求递增序号，延时回调只执行最后一次请求
        muteRequestId++
        val myId = muteRequestId
        deviceMediaPlayer?.let {
            // 静音立即调度，取消静音延时 300ms
            val delayMs = if (muteOn) 0L else 300L
            TGThreadPool.executeOnUiThreadDelayed({
                if (myId == muteRequestId) deviceMediaPlayer?.mute(isMuteOn)
            }, delayMs)
        }
    }

    /**
     * With no player, the sizes fall back to 1280 wide and 1080 high.
     */
    fun getVideoWidth(index: Int): Int = deviceMediaPlayer?.getVideoWidth(index) ?: 1280
    fun getVideoHeight(index: Int): Int = deviceMediaPlayer?.getVideoHeight(index) ?: 1080



    /**
     * Copies the current mode into lastPlayerMode before overwriting it, so the player keeps
     * exactly one step of mode history.
     */
    open fun setPlayerMode(playerMode: Int) {
        deviceMediaPlayer?.apply {
            lastPlayerMode = currentPlayerMode
        }
        deviceMediaPlayer?.currentPlayerMode = playerMode
    }

    /**
     * pausePlayer/resumePlayer and pause/resume make the same player calls; they are separate open
     * methods, so each pair can be overridden on its own.
     */
    open fun pausePlayer() {
        deviceMediaPlayer?.apply {
            pause()
        }
    }


    open fun resumePlayer() {
        deviceMediaPlayer?.apply {
            resume()
        }
    }

    fun switchPlayMode(activity: Activity, playerMode: Int) {
        // setListener runs after the switch, so listeners are bound against the player's new
        // layout.
        deviceMediaPlayer?.switchPlayMode(activity, zoomPanTextureArray, viewGroupArray, playerMode)
        setListener()
    }

    open fun surfaceTextureAvailable(index: Int, surface: SurfaceTexture, width: Int, height: Int) {}
    open fun surfaceTextureSizeChanged(
            index: Int,
            surface: SurfaceTexture,
            width: Int,
            height: Int
    ) {
    }

    /**
     * Returning false, per TextureView's contract, leaves releasing the SurfaceTexture to the code
     * that owns it rather than to TextureView.
     */
    open fun surfaceTextureDestroyed(index: Int, surface: SurfaceTexture): Boolean = false

    open fun surfaceTextureUpdated(index: Int, surface: SurfaceTexture) {}

    fun setTextureListener() {
        // The loop registers nothing until a player exists, because the fallback of 1 channel
        // still calls through a null player. Each listener captures its own loop channel, so a
        // hook knows which texture fired.
        val channelNumber = deviceMediaPlayer?.channelNumber ?: 1
        TGLog.i(TAG, "channelNumber: $channelNumber")
        for (channel in 0 until channelNumber) {
            deviceMediaPlayer?.setTextureListener(channel, object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int
                ) {
                    surfaceTextureAvailable(channel, surface, width, height)
                }

                override fun onSurfaceTextureSizeChanged(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int
                ) {
                    surfaceTextureSizeChanged(channel, surface, width, height)
                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    return surfaceTextureDestroyed(channel, surface)
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                    surfaceTextureUpdated(channel, surface)
                }
            })
        }
    }

    /**
     * playType defaults to -1 and is passed through unchanged.
     */
    fun seek(record: DeviceMediaPlayer.IHomeRecord, cameraId: Int, playType: Int = -1) {
        deviceMediaPlayer?.seek(record, cameraId, playType)
    }

    fun seekFromSwitchCloudPlayerChannel() {
        // Here listeners are bound before the seek, the reverse of switchPlayMode's order.
        setListener()
        deviceMediaPlayer?.seekFromSwitchCloudPlayerChannel(-1)
    }

    @SuppressLint("CheckResult")
    open fun setBackground(view: View?, bitmap: Bitmap?, imageUrl: String?, disableImageBlur: Boolean) {
        // The cast requires the view to have been created with an Activity context; otherwise it
        // throws ClassCastException.
        val activity = context as Activity
        if (activity.isFinishing || activity.isDestroyed) return
        // 只处理两种情况：无 url 且 bitmap 可用，或有 url 且无 bitmap
        if (!TextUtils.isEmpty(imageUrl) || bitmap == null || bitmap.isRecycled) {
            if (TextUtils.isEmpty(imageUrl) || bitmap != null) return
        }
        if (view is ImageView) {
            view.setScaleType(ImageView.ScaleType.FIT_XY)
            // Past the guard, a missing or recycled bitmap here means the url is the only source.
            if (bitmap != null && !bitmap.isRecycled) {
                view.setImageBitmap(bitmap)
                // A saturation of 0 renders the cover in grayscale; the else branch clears any
                // filter left by an earlier call on the same view.
                if (disableImageBlur) {
                    val colorMatrix = ColorMatrix().apply { setSaturation(0F) }
                    view.setColorFilter(ColorMatrixColorFilter(colorMatrix))
                } else {
                    view.setColorFilter(null)
                }
                TGLog.i(TAG, "[cover-load] bitmap(sync) -> ImageView view=${view.javaClass.simpleName}, disable=$disableImageBlur")
            } else {
                TGLog.i(TAG, "[cover-load] url -> ImageView view=${view.javaClass.simpleName}, url=$imageUrl")
                ImageUtils.loadImage(context, view, imageUrl, disableImageBlur, false, null)
            }
        } else {
            if (bitmap != null && !bitmap.isRecycled) {
                TGLog.i(TAG, "[cover-load] bitmap -> background view=${view?.javaClass?.simpleName}")
                ImageUtils.loadImage(context, view, bitmap, true, 0, disableImageBlur, false, null)
            } else {
                TGLog.i(TAG, "[cover-load] url -> background view=${view?.javaClass?.simpleName}, url=$imageUrl")
                ImageUtils.loadImage(
                    context, view, imageUrl,
                    disableImageBlur
                )
            }
        }

    }

    /**
     * Acts only when both the view and the device are non-null; a valid local thumbnail takes
     * precedence over deviceItem.image_path.
     */
    open fun setBackground(itemView: View?, disableImageBlur: Boolean, deviceItem: DeviceItem? = null) {
        if (deviceItem != null && itemView != null) {
            getLiveThumbnail(deviceItem)?.apply {
                setBackground(itemView, bitmap, null, disableImageBlur)
            } ?: run {
                setBackground(itemView, null, deviceItem.image_path, disableImageBlur)
            }
        }
    }

    fun getLiveThumbnail(deviceItem: DeviceItem): LocalThumbnail? {
        //优先读取带 _CH 后缀的 key
        var thumbnail =LocalThumbnailUtils.getInstance().getLocalThumbnail(deviceItem.uuid + "_CH")
        // The _CH key is the one screenSaveLocalImpl writes for channel 0, so a fresh channel-0
        // capture wins over the plain key.
        if (isValidLiveThumbnail(thumbnail, deviceItem)) {
            return thumbnail
        } else {
            //回退到不带后缀的 key
            thumbnail =LocalThumbnailUtils.getInstance().getLocalThumbnail(deviceItem.uuid)
           if(isValidLiveThumbnail(thumbnail, deviceItem)){
               return thumbnail
           }
        }
        return null
    }

    fun isValidLiveThumbnail(thumbnail: LocalThumbnail?, deviceItem: DeviceItem): Boolean {
        val bitmap = thumbnail?.bitmap
        // The comparison is strict, so a thumbnail updated exactly at start_time is rejected, as
        // is one with a missing or recycled bitmap.
        return thumbnail != null && thumbnail.updatedAt > deviceItem.start_time && bitmap != null && !bitmap.isRecycled
    }

    open fun getTextureViewBmp(): Bitmap? {
        return getTextureViewBmp(0)
    }

    open fun getTextureViewBmp(index: Int): Bitmap? = deviceMediaPlayer?.getTextureViewBmp(index)

    open fun resume() {
        deviceMediaPlayer?.resume()
    }

    open fun pause() {
        deviceMediaPlayer?.pause()
    }

    open fun screenRecord(cameraIndex: Int): DeviceScreenRecord? {
        return deviceMediaPlayer?.screenRecord(cameraIndex)
    }

    open fun registerRecordStatusObserver(observer: DeviceScreenRecord.RecordStatusObserver, active: Int = 0) {
        deviceMediaPlayer?.setRecordStatusObserver(observer, active)
    }

    open fun screenSaveLocal(key: String?) {
        screenSaveLocalImpl(key)
    }

    /**
     * Example: key "abc" with 3 channels saves "abc_CH" and "abc" from channel 0, then "abc_CH1"
     * and "abc_CH2". A null key is skipped by the companion saver, because its empty check on the
     * plain key rejects it.
     */
    open fun screenSaveLocalImpl(key: String?) {
        val channelCount = deviceMediaPlayer?.channelNumber ?: 1
        TGLog.i(TAG, "screenSaveLocal: $key, channelNumber: $channelCount")
        for (ch in 0 until channelCount) {
            val bitmap = getTextureViewBmp(ch)
            if (ch == 0) {
                // CH0 同时保存 *_CH 与不带后缀的 key
                screenSaveLocal(bitmap, "$key$CH")
                screenSaveLocal(bitmap, key)
            } else {
                screenSaveLocal(bitmap, "$key$CH$ch")
            }
        }
    }

    companion object {
        /**
         * Path of the DCIM folder on shared external storage.
         */
        val ALBUM_PATH = Environment.getExternalStorageDirectory()
            .toString() + File.separator + Environment.DIRECTORY_DCIM
        const val CH = "_CH"
        const val TAG = "DevicePlayerView"


        @JvmStatic
        fun screenSaveLocal(bitmap: Bitmap?, key: String?) {
            if (bitmap == null || StringUtils.isEmpty(key)) {
                return
            }
            //过滤黑图不缓存
            val firstPixel = bitmap.getPixel(0, 0)
            val offsetPixel = bitmap.getPixel(20, 20)
            if (firstPixel == offsetPixel && firstPixel == 0) {
                TGLog.i(TAG, "[save-local-thumbnail] skip black frame, key=$key")
                return
            }
            TGLog.i(TAG, "[save-local-thumbnail] key=$key, size=${bitmap.width}x${bitmap.height}")
            LocalThumbnailUtils.getInstance().saveLocalThumbnail(bitmap, key)
        }

        @JvmStatic
        fun updateTextureParam(width: Int, height: Int, textureView: ZoomPanTextureView?) {
            // The explicit width and height apply while the four align-parent rules pin the view
            // to every edge of a RelativeLayout parent. A null textureView means the built params
            // are discarded.
            val layoutParams = DeviceMediaPlayer.createCenterLayoutParams().apply {
                this.height = height
                this.width = width
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.ALIGN_PARENT_START)
            }
            textureView?.layoutParams = layoutParams
        }
    }
}
