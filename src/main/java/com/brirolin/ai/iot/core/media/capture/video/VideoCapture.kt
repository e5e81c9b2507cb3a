/*
 * Connects a frame source to an encoder and shows a preview in a TextureView. Captured frames come
 * in through the capture listener. They pass through a chain of image processors, which is rebuilt
 * when the frame rotation changes. The first processed frame's size starts the encoder, and every
 * frame buffer is then enqueued while holding encoderLock. Encoded frames come back through the
 * encode observer. It reports the first frame's size once and, when the source draws no preview
 * itself, plays frames onto the TextureView. A DirectPreviewCapture source instead receives the
 * TextureView's SurfaceTexture, and the view's layout or matrix is recomputed on start and on
 * surface, display and parent-size changes.
 */
package com.brirolin.ai.iot.core.media.capture.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging
import com.brirolin.ai.iot.core.media.capture.video.play.SimpleVideoPlayer
import com.brirolin.ai.iot.core.media.capture.video.processor.CropProcessor
import com.brirolin.ai.iot.core.media.capture.video.processor.I420Processor
import com.brirolin.ai.iot.core.media.capture.video.processor.ImageProcessor
import com.brirolin.ai.iot.core.media.capture.video.processor.RotationProcessor
import com.brirolin.ai.iot.core.media.capture.video.processor.ScaleProcessor
import java.util.LinkedList
import kotlin.math.min

/**
 * Building an instance registers its own listeners on the capture source, the encoder and the
 * TextureView, so their callbacks reach this instance before start is called.
 */
@Suppress("DEPRECATION")
class VideoCapture(
    val activityContext: Context,
    val videoStreamCapture: VideoStreamCapture,
    val videoStreamEncoder: VideoStreamEncoder
) {

    /**
     * Each safe cast yields null when the source lacks that capability. directPreviewCapture
     * decides whether the source renders into the TextureView itself or encoded frames are played
     * back. cameraSurfacePreviewCapture, when it reports info, selects the matrix-based transform
     * in refreshPreviewTransform.
     */
    private val directPreviewCapture: DirectPreviewCapture? = videoStreamCapture as? DirectPreviewCapture
    private val cameraSurfacePreviewCapture: CameraSurfacePreviewCapture? = videoStreamCapture as? CameraSurfacePreviewCapture

    // imageProcessors
    private val imageProcessors = LinkedList<ImageProcessor>()
    /**
     * Appended after the built-in processors each time the chain is rebuilt: on the first frame
     * after start and on each rotation change. Edits made between rebuilds are not used until the
     * next rebuild.
     */
    val customImageProcessors = LinkedList<ImageProcessor>()

    /**
     * Receives errors from both capture and encoder, the first encoded frame's size, and every
     * encoded frame.
     */
    var captureObserver: CaptureObserver? = null
    /**
     * Set by start; supplies the crop and scale size, the encoder settings and the front-camera
     * test used for mirroring.
     */
    private var videoCaptureConfigure: VideoCaptureConfigure? = null
    /**
     * Rotation the current processor chain was built for; start and stop reset it to null so the
     * next frame always rebuilds the chain.
     */
    private var lastRotation: Int? = null

    /**
     * Makes onInitialFramePrepared fire once per run; stop, a capture stop and a capture error all
     * clear it.
     */
    private var initialFramePrepared: Boolean = false
    /**
     * Read each time a transform runs, so a change takes effect on the next refresh; DEFAULT keeps
     * the computed rotation.
     */
    var rotationOnPreview: PreviewRotation = PreviewRotation.DEFAULT
    /**
     * When true, a front-facing preview is flipped horizontally by setting the view's scaleX to
     * -1.
     */
    var mirrorOnFront: Boolean = false

    // holder surface
    private val textureView = TextureView(activityContext)
    /**
     * Kept so detachPreview can remove the layout listener from the same group it was added to.
     */
    private var parentView: ViewGroup? = null
    /**
     * May be null, in which case no display listener is registered and displayListenerRegistered
     * stays false.
     */
    private val displayManager = activityContext.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
    /**
     * Display callbacks are delivered on the main looper because they touch the TextureView.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Stops start and attachPreview from registering the display listener twice; only stop clears
     * it.
     */
    private var displayListenerRegistered = false
    /**
     * Pending one-shot listener that waits for the TextureView to take its new size; at most one
     * is kept, and each apply replaces it.
     */
    private var transformLayoutListener: View.OnLayoutChangeListener? = null

    // whether the preview transform has been applied since the last start / surface change
    private var previewTransformApplied = false

    /**
     * Latest surface from the listener, cached so start can pass it to a direct-preview source;
     * cleared when the surface is destroyed.
     */
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Refreshes the preview transform on display changes, such as a rotation of the screen.
     */
    private val previewDisplayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayRemoved(displayId: Int) {}

        override fun onDisplayChanged(displayId: Int) {
            // If the TextureView sits on a display, changes to other displays are ignored. While
            // it has no display, any change triggers a refresh.
            val display = textureView.display
            if (display != null && display.displayId != displayId) {
                return
            }

            MediaCaptureLogging.i(
                "TMEDIA_VideoCapture_Compose",
                "[PreviewDisplay] display changed: $displayId"
            )
            refreshPreviewTransform()
        }
    }
    /**
     * Added to the parent in attachPreview; forwards every layout pass to onParentLayoutChanged.
     */
    private val previewLayoutListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        onParentLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    /**
     * Clockwise preview overrides; DEFAULT means no override.
     */
    enum class PreviewRotation {
        CW_0, CW_90, CW_180, CW_270, DEFAULT
    }

    /**
     * Used only when directPreviewCapture is null. It is created when the surface becomes
     * available and dropped when the surface is destroyed.
     */
    private var simpleVideoPlayer: SimpleVideoPlayer? = null

    /**
     * Gate for incoming frames, read on the capture callback thread. Set last in start and first
     * in stop.
     */
    private var started = false
    /**
     * Becomes true after the first frame of a run tries to start the encoder. stop and
     * resetVideoEncoder clear it, so the next frame starts the encoder again using its own size.
     */
    private var encoderStarted = false

    /**
     * Serializes encoder start, stop and enqueue so that no buffer reaches an encoder that is
     * being stopped.
     */
    private val encoderLock = Any()

    init {
        MediaCaptureLogging.i(
            "TMEDIA_VideoCapture_Compose",
            "[init] ......"
        )
        MediaCaptureLogging.i(
            "TMEDIA_VideoCapture_Compose",
            "[init]   |___ videoStreamCapture = $videoStreamCapture"
        )
        MediaCaptureLogging.i(
            "TMEDIA_VideoCapture_Compose",
            "[init]   |___ videoStreamEncoder = $videoStreamEncoder"
        )

        // These listeners are wired here rather than in start, so frames may arrive before start;
        // onImageCaptured drops them through its started check.
        videoStreamCapture.setVideoCaptureListener(createVideoCaptureListener())
        videoStreamEncoder.setVideoEncodeObserver(createVideoEncodeObserver())
        textureView.surfaceTextureListener = createSurfaceTextureListener()
    }

    /**
     * Throws if the TextureView already has a parent; call detachPreview before attaching it
     * elsewhere. When capture is already running with a direct preview, this also registers the
     * display listener and schedules a refresh.
     */
    fun attachPreview(parentView: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        if (textureView.parent != null) {
            throw IllegalStateException("textureView already attached before.")
        }
        this.parentView = parentView
        // The listener is added before addView so that the parent's first resize with the preview
        // inside already triggers a refresh.
        parentView.addOnLayoutChangeListener(previewLayoutListener)
        parentView.addView(textureView, layoutParams)
        if (started && directPreviewCapture != null) {
            if (!displayListenerRegistered) {
                displayManager?.registerDisplayListener(previewDisplayListener, mainHandler)
                displayListenerRegistered = displayManager != null
            }
            // Posted so the refresh runs after layout, when the parent's measured size is valid.
            textureView.post { refreshPreviewTransform() }
        }
        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose", "[attach] Done.")
    }

    private fun onParentLayoutChanged(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Only size changes matter; a move that keeps width and height, such as bounds going from
        // (0,0,1080,1920) to (0,100,1080,2020), does not trigger a refresh.
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return
        }
        refreshPreviewTransform()
    }

    /**
     * Prefers camera-surface info and falls back to direct-preview info. If neither exists,
     * nothing happens and previewTransformApplied stays as it was. The flag is set even though the
     * actual work is posted and may still be skipped.
     */
    private fun refreshPreviewTransform() {
        val cameraPreviewInfo = cameraSurfacePreviewCapture?.cameraSurfacePreviewInfo()
        if (cameraPreviewInfo != null) {
            transformCameraSurfacePreview(cameraPreviewInfo)
            previewTransformApplied = true
            return
        }

        val previewInfo = directPreviewCapture?.directPreviewInfo() ?: return
        transformPreviewSurface(previewInfo.width, previewInfo.height, previewInfo.rotationDegrees)
        previewTransformApplied = true
    }

    /**
     * Requires an attached view; the work is posted so it reads measured sizes after layout.
     */
    private fun transformCameraSurfacePreview(previewInfo: CameraSurfacePreviewInfo) {
        if (textureView.parent !is View) {
            MediaCaptureLogging.i(
                "TMEDIA_VideoCapture_Compose",
                "[transformCameraSurfacePreview] textureView is not attached to a parent view"
            )
            return
        }

        textureView.post {
            applyCameraSurfacePreviewTransform(previewInfo)
        }
    }

    /**
     * In two stages: it resizes the TextureView to fit the parent, then applies the content matrix
     * once the view has laid out at the new size.
     */
    private fun applyCameraSurfacePreviewTransform(previewInfo: CameraSurfacePreviewInfo) {
        val parentView = textureView.parent as? View ?: return
        val parentWidth = parentView.measuredWidth
        val parentHeight = parentView.measuredHeight
        val displayRotation = getDisplayRotationDegrees()
        val explicitPreviewRotation = when (rotationOnPreview) {
            PreviewRotation.DEFAULT -> null
            PreviewRotation.CW_0 -> 0
            PreviewRotation.CW_90 -> 90
            PreviewRotation.CW_180 -> 180
            PreviewRotation.CW_270 -> 270
        }
        val automaticImageRotation = PreviewTransformCalculator.relativeImageRotation(
            previewInfo.sensorOrientationDegrees,
            displayRotation,
            previewInfo.frontFacing
        )
        // An explicit rotation is added to the sensor orientation, then normalized; for example,
        // sensor 90 with CW_90 gives 180. DEFAULT uses the rotation computed from sensor, display
        // and facing.
        val imageRotation = explicitPreviewRotation?.let {
            PreviewTransformCalculator.normalizeDegrees(previewInfo.sensorOrientationDegrees + it)
        } ?: automaticImageRotation
        // Returns null when the parent or buffer size is unusable (see the log below); otherwise
        // it gives the view size that fits the rotated image inside the parent.
        val viewSize = PreviewTransformCalculator.fitCenter(
            parentWidth,
            parentHeight,
            previewInfo.width,
            previewInfo.height,
            imageRotation
        )
        if (viewSize == null) {
            MediaCaptureLogging.i(
                "TMEDIA_VideoCapture_Compose",
                "[transformCameraSurfacePreview] skip invalid parent/buffer size: " +
                    "parent=$parentWidth x $parentHeight, buffer=${previewInfo.width} x ${previewInfo.height}"
            )
            return
        }
        MediaCaptureLogging.i(
            "TMEDIA_VideoCapture_Compose",
            "[transformCameraSurfacePreview] sensor=${previewInfo.sensorOrientationDegrees}, " +
                "display=$displayRotation, imageRotation=$imageRotation, " +
                "explicitPreviewRotation=$explicitPreviewRotation, view=${viewSize.width} x ${viewSize.height}"
        )

        // Clears any view-level rotation or vertical flip left by earlier transforms, so only the
        // matrix rotates the content.
        textureView.rotation = 0f
        textureView.scaleY = 1f

        val layoutParams = textureView.layoutParams
        // Checks both the requested layout params and the current laid-out size. If either
        // differs, the matrix must wait until layout completes, because it uses the real width and
        // height.
        val needsResize = layoutParams.width != viewSize.width ||
            layoutParams.height != viewSize.height ||
            textureView.width != viewSize.width ||
            textureView.height != viewSize.height
        // Drops any earlier pending listener, so a stale previewInfo cannot be applied after a
        // newer one.
        transformLayoutListener?.let(textureView::removeOnLayoutChangeListener)
        transformLayoutListener = null
        if (needsResize) {
            transformLayoutListener = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // One-shot listener. The identity check keeps a newer listener, installed in
                    // the meantime, from being cleared.
                    textureView.removeOnLayoutChangeListener(this)
                    if (transformLayoutListener === this) {
                        transformLayoutListener = null
                    }
                    applyCameraSurfaceTransform(previewInfo)
                }
            }.also(textureView::addOnLayoutChangeListener)
            layoutParams.width = viewSize.width
            layoutParams.height = viewSize.height
            textureView.layoutParams = layoutParams
        } else {
            // The view is already at the target size, so the matrix can be applied right away.
            applyCameraSurfaceTransform(previewInfo)
        }
    }

    /**
     * Builds the content matrix from the view's laid-out size; it returns early while the view has
     * no size yet.
     */
    private fun applyCameraSurfaceTransform(previewInfo: CameraSurfacePreviewInfo) {
        val viewWidth = textureView.width
        val viewHeight = textureView.height
        if (viewWidth <= 0 || viewHeight <= 0) {
            return
        }

        val displayRotation = getDisplayRotationDegrees()
        val explicitPreviewRotation = when (rotationOnPreview) {
            PreviewRotation.DEFAULT -> null
            PreviewRotation.CW_0 -> 0
            PreviewRotation.CW_90 -> 90
            PreviewRotation.CW_180 -> 180
            PreviewRotation.CW_270 -> 270
        }
        // Unlike the layout stage, an explicit override is used directly here, not added to the
        // sensor orientation; otherwise the rotation comes from the display rotation alone.
        val contentRotation = explicitPreviewRotation ?: PreviewTransformCalculator.cameraSurfaceRotation(
            displayRotation
        )
        // The scale is computed for the axes before rotation. Scaling about the center and then
        // post-rotating keeps the content centered, and swapping the order would apply the scale
        // to the wrong axes.
        val scale = PreviewTransformCalculator.scaleBeforeRotation(viewWidth, viewHeight, contentRotation)
        val pivotX = viewWidth / 2f
        val pivotY = viewHeight / 2f
        val matrix = Matrix()
        matrix.setScale(
            scale.scaleX,
            scale.scaleY,
            pivotX,
            pivotY
        )
        matrix.postRotate(contentRotation.toFloat(), pivotX, pivotY)
        textureView.setTransform(matrix)
        // Mirroring is set on the view's scaleX, not in the matrix, so later setTransform calls do
        // not undo it.
        textureView.scaleX = if (previewInfo.frontFacing && mirrorOnFront) -1f else 1f

        MediaCaptureLogging.i(
            "TMEDIA_VideoCapture_Compose",
            "[applyCameraSurfaceTransform] display=$displayRotation, " +
                "contentRotation=$contentRotation, scale=${scale.scaleX} x ${scale.scaleY}, " +
                "mirror=${previewInfo.frontFacing && mirrorOnFront}"
        )
    }

    /**
     * A missing display or an unknown rotation value counts as 0 degrees.
     */
    private fun getDisplayRotationDegrees(): Int {
        return when (textureView.display?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    /**
     * Removes the layout listeners and takes the TextureView out of its parent. The display
     * listener stays registered until stop. It returns quietly when the view has no parent or the
     * parent is not a ViewGroup.
     */
    fun detachPreview() {
        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose", "[detach] parent: ${textureView.parent}")
        parentView?.removeOnLayoutChangeListener(previewLayoutListener)
        parentView = null
        transformLayoutListener?.let(textureView::removeOnLayoutChangeListener)
        transformLayoutListener = null
        val parentView = textureView.parent ?: return
        if (parentView is ViewGroup) {
            parentView.removeView(textureView)
        } else {
            return
        }
        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose", "[detach] Done.")
    }

    /**
     * Stops the encoder and clears encoderStarted under the lock. While capture is running, the
     * next frame starts the encoder again using that frame's size.
     */
    fun resetVideoEncoder() {
        synchronized(encoderLock) {
            MediaCaptureLogging.i(
                "TMEDIA_VideoCapture_Compose",
                "[resetVideoEncoder] Thread = ${Thread.currentThread().name}"
            )
            videoStreamEncoder.stopEncode()
            encoderStarted = false
        }
    }

    /**
     * Returns null when the view is not attached. Otherwise it returns whatever
     * TextureView.getBitmap gives, which is null while no surface is available.
     */
    fun snapshot(): Bitmap? {
        if (textureView.parent == null) {
            return null
        }
        return textureView.bitmap
    }

    /**
     * Config and processor state are reset before started is set, so the first accepted frame
     * builds its chain from the new config. startCapture runs before the refresh, so preview info
     * reflects the running capture.
     */
    fun start(videoCaptureConfigure: VideoCaptureConfigure) {
        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[start] ...")
        this.videoCaptureConfigure = videoCaptureConfigure
        synchronized(imageProcessors) { this.imageProcessors.clear() }
        lastRotation = null
        this.started = true
        this.previewTransformApplied = false

        if (directPreviewCapture != null) {
            if (!displayListenerRegistered) {
                displayManager?.registerDisplayListener(previewDisplayListener, mainHandler)
                displayListenerRegistered = displayManager != null
            }

            // Prefers the cached surface, then the view's own surface if it is already available.
            // It may pass null; onSurfaceTextureAvailable hands over the real surface later.
            val surfaceTexture = surfaceTexture ?: if (textureView.isAvailable) {
                textureView.surfaceTexture
            } else {
                null
            }
            this.surfaceTexture = surfaceTexture
            directPreviewCapture.setPreviewSurface(surfaceTexture)
        } else {
            // For played-back previews, the player exists only after a surface has become
            // available.
            simpleVideoPlayer?.start()
        }
        videoStreamCapture.startCapture(videoCaptureConfigure)
        if (directPreviewCapture != null) {
            refreshPreviewTransform()
        }
        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[start]    |__ Done.")
    }

    /**
     * started is cleared first, so frames already in flight stop at their started checks before
     * capture and encoder are shut down.
     */
    fun stop() {
        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[stop] ...")
        this.started = false
        this.initialFramePrepared = false
        synchronized(imageProcessors) { this.imageProcessors.clear() }
        this.lastRotation = null
        if (displayListenerRegistered) {
            displayManager?.unregisterDisplayListener(previewDisplayListener)
            displayListenerRegistered = false
        }
        this.simpleVideoPlayer?.stop()
        this.videoStreamCapture.stopCapture()
        // The flag is cleared inside the same lock used by enqueue, so the locked re-check in
        // onImageCaptured cannot feed a stopped encoder.
        synchronized(encoderLock) {
            this.encoderStarted = false
            this.videoStreamEncoder.stopEncode()
        }
        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[stop]    |__ Done.")
    }

    /**
     * Rotates the TextureView itself and sizes it to fit the parent while keeping the aspect
     * ratio. Example: a 640x480 image, rotation 90, parent 1080x1920 gives a display size of
     * 480x640 and scales of 2.25 and 3. The smaller, 2.25, yields 1080x1440, and the layout
     * becomes 1440x1080 because the view rotation applies after layout.
     */
    private fun transformPreviewSurface(
        imageWidth: Int,
        imageHeight: Int,
        rotation: Int
    ) {
        if (textureView.parent == null) {
            MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose", "[transformPreviewSurface] textureView is not attached to a parent view")
            return
        }
        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose", "[transformPreviewSurface] ")
        MediaCaptureLogging.i(
            "TMEDIA_VideoCapture_Compose",
            "[transformPreviewSurface] |__ imageWidth = $imageWidth, imageHeight = $imageHeight"
        )
        textureView.post {
            MediaCaptureLogging.i(
                "TMEDIA_VideoCapture_Compose",
                "[transformPreviewSurface] |__  rotationOnPreview = $rotationOnPreview"
            )
            val explicitRotation = when (rotationOnPreview) {
                // DEFAULT uses the rotation passed in; the encode observer passes 0, so only an
                // explicit override rotates that path.
                PreviewRotation.DEFAULT -> rotation
                PreviewRotation.CW_0 -> 0
                PreviewRotation.CW_90 -> 90
                PreviewRotation.CW_180 -> 180
                PreviewRotation.CW_270 -> 270
            }
            textureView.rotation = explicitRotation.toFloat()

            // The parent is checked again because the view may have been detached between post and
            // run.
            val parentView = textureView.parent as? View ?: run {
                MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose", "[transformPreviewSurface] parentView is null")
                return@post
            }

            // 计算显示用的宽高，如果需要旋转则宽高需要对调
            val displayWidth: Int
            val displayHeight: Int
            val rotated = explicitRotation == 90 || explicitRotation == 270

            if (rotated) {
                // 旋转 90° 或 270°，宽高对调
                displayWidth = imageHeight
                displayHeight = imageWidth
            } else {
                // 旋转 0° 或 180°，宽高不变
                displayWidth = imageWidth
                displayHeight = imageHeight
            }

            val aspectRatio = displayWidth.toFloat() / displayHeight.toFloat()
            MediaCaptureLogging.i(
                "TMEDIA_VideoCapture_Compose",
                "[transformPreviewSurface] |__  aspectRatio = $aspectRatio"
            )
            // 2. 获取父容器尺寸
            val parentViewWidth = parentView.measuredWidth
            val parentViewHeight = parentView.measuredHeight

            MediaCaptureLogging.i(
                "TMEDIA_VideoCapture_Compose",
                "[transformPreviewSurface] |__  parentViewWidth = $parentViewWidth, parentViewHeight = $parentViewHeight"
            )
            // 3. 计算缩放比例以适应父容器，同时保持宽高比
            val scaleX = parentViewWidth.toFloat() / displayWidth.toFloat()
            val scaleY = parentViewHeight.toFloat() / displayHeight.toFloat()

            // 4. 选择较小的缩放比例以确保视频完全显示
            val scale = min(scaleX, scaleY)

            // 5. 计算最终尺寸
            // 首先计算目标尺寸
            val newWidth_tmp = (displayWidth.toFloat() * scale).toInt()
            val newHeight_tmp = (displayHeight.toFloat() * scale).toInt()

            // 6. 确保尺寸是偶数
            val newWidth = ((newWidth_tmp + 1) / 2) * 2
            val newHeight = ((newHeight_tmp + 1) / 2) * 2

            // 视图本身已旋转，布局宽高需对调回来
            val scaledWidth = if (rotated) newHeight else newWidth
            val scaledHeight = if (rotated) newWidth else newHeight
            MediaCaptureLogging.i(
                "TMEDIA_VideoCapture_Compose",
                "[transformPreviewSurface] |__  scaledWidth = $scaledWidth, scaledHeight = $scaledHeight"
            )

            // 7. 更新 TextureView 的 LayoutParams
            val layoutParams = textureView.layoutParams
            layoutParams.width = scaledWidth
            layoutParams.height = scaledHeight
            textureView.layoutParams = layoutParams

            // Mirroring here depends on the configured camera id, not on preview info.
            val config = this.videoCaptureConfigure
            textureView.scaleX = if (config?.cameraId == CameraId.FACING_FRONT && mirrorOnFront) {
                -1f
            } else {
                1f
            }
            MediaCaptureLogging.i(
                "TMEDIA_VideoCapture_Compose",
                "[transformPreviewSurface] done."
            )
        }
    }

    private fun createSurfaceTextureListener(): TextureView.SurfaceTextureListener {
        return object : TextureView.SurfaceTextureListener {

            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                MediaCaptureLogging.i(
                    "TMEDIA_VideoCapture_Compose",
                    "[SurfaceTextureStatus][onSurfaceTextureAvailable] $width x $height, surface = $surface"
                )
                // Caches the surface and marks the transform as pending. The player path then lays
                // out again on the next encoded frame.
                this@VideoCapture.surfaceTexture = surface
                this@VideoCapture.previewTransformApplied = false
                val directPreviewCapture = directPreviewCapture
                if (directPreviewCapture != null) {
                    directPreviewCapture.setPreviewSurface(surface)
                    refreshPreviewTransform()
                    return
                }
                // A player is created only if none exists, sized to the new surface and using the
                // encoder's codec type.
                if (this@VideoCapture.simpleVideoPlayer == null) {
                    this@VideoCapture.simpleVideoPlayer =
                        SimpleVideoPlayer(textureView, width, height, videoStreamEncoder.codecType())
                    this@VideoCapture.simpleVideoPlayer?.start()
                }
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                MediaCaptureLogging.i(
                    "TMEDIA_VideoCapture_Compose",
                    "[SurfaceTextureStatus][onSurfaceTextureSizeChanged] $width x $height, surface = $surface"
                )
                // Only direct previews react to size changes here; the player path keeps the
                // layout it applied on its first frame.
                if (directPreviewCapture != null) {
                    refreshPreviewTransform()
                }
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                MediaCaptureLogging.i(
                    "TMEDIA_VideoCapture_Compose",
                    "[SurfaceTextureStatus][onSurfaceTextureDestroyed] surface = $surface"
                )
                this@VideoCapture.surfaceTexture = null
                if (directPreviewCapture != null) {
                    directPreviewCapture.setPreviewSurface(null)
                } else {
                    this@VideoCapture.simpleVideoPlayer?.stop()
                    this@VideoCapture.simpleVideoPlayer = null
                }
                // Returning true lets the TextureView release the SurfaceTexture; nothing else
                // keeps using it, since the cached reference and the source's surface are both
                // cleared above.
                return true
            }

            // Invoked every time the SurfaceTexture is updated
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        }
    }

    private fun createVideoCaptureListener(): VideoCaptureListener {
        return object : VideoCaptureListener {
            override fun onCaptureStarted() {
                MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onCaptureStarted]")
            }

            override fun onCaptureStopped() {
                MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onCaptureStopped]")
                initialFramePrepared = false
            }

            override fun onCaptureError(errorCode: Int, message: String) {
                MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onCaptureError] $errorCode, $message")
                initialFramePrepared = false
                captureObserver?.onError(errorCode, message)
            }

            /**
             * Runs on the capture thread. It processes the frame, starts the encoder on the first
             * frame of a run, then enqueues the processed buffer.
             */
            override fun onImageCaptured(image: CapturedImage, rotation: Int) {
                if (!started) {
                    MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onImageCaptured] ignore frame, module been stopped.")
                    return
                }

                var currentImage: CapturedImage = image
                synchronized(imageProcessors) {
                    val haveImageProcessors = imageProcessors.isNotEmpty()
                    // After start, lastRotation is null, so the first frame always counts as a
                    // rotation change.
                    val isRotationImageCaptured = lastRotation != rotation

                    var currentImageProcessors: LinkedList<ImageProcessor>

                    // The chain is rebuilt in order: convert to I420, rotate, crop, scale, then
                    // the custom processors. With no config, the crop and scale size is 0x0.
                    if (!haveImageProcessors || isRotationImageCaptured) {
                        currentImageProcessors = imageProcessors
                        currentImageProcessors.clear()

                        lastRotation = rotation
                        val cropWidth = videoCaptureConfigure?.width ?: 0
                        val cropHeight = videoCaptureConfigure?.height ?: 0

                        currentImageProcessors.add(I420Processor())
                        currentImageProcessors.add(RotationProcessor(rotation))
                        currentImageProcessors.add(CropProcessor(cropWidth, cropHeight))
                        currentImageProcessors.add(ScaleProcessor(cropWidth, cropHeight))
                        if (customImageProcessors.size > 0) {
                            currentImageProcessors.addAll(customImageProcessors)
                        }
                    } else {
                        currentImageProcessors = imageProcessors
                    }

                    // Each processor receives the previous one's output. This runs inside the lock
                    // so that start or stop cannot clear the chain halfway through a frame.
                    currentImageProcessors.forEach {
                        currentImage = it.process(currentImage)
                    }
                }


                /****************************************************************/
                // encode image to frame

                this@VideoCapture.let { videoCapture ->
                    // 如果尚未启动则使用当前帧的尺寸启动编码器
                    if (!encoderStarted) {
                        // Checks without the lock first to avoid it on most frames, then checks
                        // both flags again inside the lock, because stop or another frame may have
                        // changed them.
                        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onImageCaptured][encoder-initialize] image = $image")
                        synchronized(encoderLock) {
                            if (!started) {
                                MediaCaptureLogging.i(
                                    "TMEDIA_VideoCapture_Compose",
                                    "[VideoCaptureObserver][onImageCaptured][encoder-initialize]   |__ not launch, module stopped."
                                )
                            } else if (!encoderStarted) {
                                val config = videoCaptureConfigure
                                if (config != null) {
                                    // The encoder size comes from the processed frame, so it
                                    // matches the crop and scale output rather than the camera
                                    // size.
                                    val width = currentImage.width
                                    val height = currentImage.height

                                    // 使用设置中的帧率或其默认值
                                    val frameRate = config?.frameRate.let { if (it!=null && it> 0) it else 15 }

                                    // 比特率（默认 300 kbps）
                                    val bitRate = config?.bitrate.let { it?.takeIf {chk-> chk > 0 } }
                                        ?: (300 * 1000)

                                    // 关键帧间隔（默认为 2 s）
                                    val keyFrameIntervalSec =
                                        config?.keyFrameIntervalSec.let { it?.takeIf {chk-> chk > 0 } } ?: 2

                                    if (!started) {
                                        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onImageCaptured][encoder-initialize]    |__ module NOT started.")
                                    } else {
                                        val encodeSettings = VideoEncodeSettings(
                                            width = width,
                                            height = height,
                                            frameRate = frameRate,
                                            bitrate = bitRate,
                                            keyFrameIntervalSec = keyFrameIntervalSec
                                        )
                                        MediaCaptureLogging.i(
                                            "TMEDIA_VideoCapture_Compose",
                                            "[VideoCaptureObserver][onImageCaptured][encoder-initialize]    |__ call start... (Thread = ${Thread.currentThread().name})."
                                        )
                                        // A failed start is only logged; encoderStarted is still
                                        // set below, so later frames are still enqueued.
                                        try {
                                            videoStreamEncoder.startEncode(encodeSettings)
                                        } catch (t: Throwable) {
                                            MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onImageCaptured][encoder-initialize]    |__ encoder started ERROR: $t")
                                        }
                                        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onImageCaptured][encoder-initialize]    |__ started: $width x $height, frameRate = $frameRate, bitrate = $bitRate, keyFrameInternal = $keyFrameIntervalSec")
                                    }
                                }
                                // Set whenever the module is still running, even without a config
                                // or after a failed start. This means startEncode is tried once
                                // per run or reset.
                                if (started) {
                                    videoCapture.encoderStarted = true
                                }
                            } else {
                                MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onImageCaptured][encoder-initialize]    |__ not need to start, encoderStarted = $encoderStarted")
                            }
                        }
                    }
                    // 编码器启动后将当前帧送入编码队列
                    if (videoCapture.encoderStarted && videoCapture.started) {
                        synchronized(encoderLock) {
                            // Checked again under the lock because stop may have run between the
                            // outer check and this point.
                            if (videoCapture.encoderStarted && videoCapture.started) {
                                videoCapture.videoStreamEncoder.enqueue(currentImage.buffer)
                            } else {
                                MediaCaptureLogging.i(
                                    "TMEDIA_VideoCapture_Compose",
                                    "[VideoCaptureObserver][onImageCaptured] not enqueue, stopped (synchronized, encoderStarted = $encoderStarted, started = $started)"
                                )
                            }
                        }
                    } else {
                        MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onImageCaptured] not enqueue, stopped (encoderStarted = $encoderStarted, started = $started)")
                    }
                }
            }
        }
    }

    private fun createVideoEncodeObserver(): VideoEncodeObserver {
        return object : VideoEncodeObserver {

            /**
             * Handles every encoded frame: it reports the first frame's size once per run, feeds
             * the player when the source draws no preview itself, then passes the frame to the
             * observer.
             */
            override fun onFramePrepared(frame: VideoFrame) {
                if (!this@VideoCapture.initialFramePrepared) {
                    this@VideoCapture.captureObserver?.onInitialFramePrepared(
                        Pair(frame.width, frame.height)
                    )
                    this@VideoCapture.initialFramePrepared = true
                }
                if (directPreviewCapture == null) {
                    // The player path lays out the TextureView once per start or new surface,
                    // using the size of the encoded frame.
                    if (!previewTransformApplied) {
                        transformPreviewSurface(frame.width, frame.height, 0)
                        previewTransformApplied = true
                    }
                    // If no player exists yet, the frame is not shown, but the observer still
                    // receives it.
                    simpleVideoPlayer?.onFrame(frame.buffer)
                }
                this@VideoCapture.captureObserver?.onPrepared(frame)
            }

            override fun onEncodeError(errorCode: Int, message: String) {
                // Encoder errors are forwarded like capture errors, but initialFramePrepared is
                // not cleared here.
                MediaCaptureLogging.i("TMEDIA_VideoCapture_Compose","[VideoCaptureObserver][onCaptureError] $errorCode, $message")
                this@VideoCapture.captureObserver?.onError(errorCode, message)
            }

        }
    }

}
