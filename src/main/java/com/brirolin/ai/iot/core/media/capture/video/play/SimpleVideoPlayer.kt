package com.brirolin.ai.iot.core.media.capture.video.play

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.view.TextureView
import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging
import com.brirolin.ai.iot.core.media.capture.video.CodecType

/**
 * Shows one encoded video stream in a TextureView: H.264 through AvcVideoPlayer (MediaCodec on the
 * view's surface), MJPEG by decoding each JPEG and drawing it scaled onto the view's canvas.
 * Frames before start() or after stop() are dropped.
 */
class SimpleVideoPlayer(
    private val textureView: TextureView,
    width: Int,
    height: Int,
    private val codecType: CodecType,
) {
    fun interface OnSizeChanged {
        fun onChanged(width: Int, height: Int)
    }

    private val avcPlayer: AvcVideoPlayer? =
        if (codecType == CodecType.AVC) AvcVideoPlayer(textureView, width, height) else null

    private var onSizeChanged: OnSizeChanged? = null

    @Volatile
    private var started = false
    private var imageWidth = 0
    private var imageHeight = 0

    fun setOnSizeChanged(onSizeChanged: OnSizeChanged) {
        this.onSizeChanged = onSizeChanged
        avcPlayer?.onSizeChanged = onSizeChanged
    }

    @Synchronized
    fun start() {
        started = true
        avcPlayer?.start()
    }

    @Synchronized
    fun stop() {
        started = false
        avcPlayer?.stop()
    }

    @Synchronized
    fun onFrame(data: ByteArray): Boolean {
        if (!started) {
            return false
        }
        avcPlayer?.let { return it.onFrame(data, 0, data.size) }
        return if (codecType == CodecType.MJPEG) drawJpeg(data) else false
    }

    private fun drawJpeg(data: ByteArray): Boolean {
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return false
        if (bitmap.width != imageWidth || bitmap.height != imageHeight) {
            imageWidth = bitmap.width
            imageHeight = bitmap.height
            onSizeChanged?.onChanged(imageWidth, imageHeight)
        }
        val canvas = textureView.lockCanvas() ?: return false
        try {
            canvas.drawBitmap(bitmap, null, Rect(0, 0, canvas.width, canvas.height), null)
        } catch (e: Throwable) {
            MediaCaptureLogging.i(TAG, "[drawJpeg] ${e.message}")
        } finally {
            textureView.unlockCanvasAndPost(canvas)
            bitmap.recycle()
        }
        return true
    }

    private companion object {
        const val TAG = "TMEDIA_SimpleVideoPlayer_"
    }
}
