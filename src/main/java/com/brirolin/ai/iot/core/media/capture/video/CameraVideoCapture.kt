/*
 * Captures frames from a Camera2 device, hands each kept frame to a VideoCaptureListener as a
 * YUV_420_888 byte buffer with a rotation, and can also stream the same frames into a
 * caller-supplied SurfaceTexture. startCapture picks the camera, resolution and fps range, starts
 * a handler thread and opens the camera. stateCallback.onOpened then builds an ImageReader and
 * calls createCaptureSession, whose onConfigured starts a repeating record request aimed at the
 * reader and the optional preview surface. handleImageAvailable thins, converts and rotates each
 * frame on that thread. isCapturing and sessionGeneration are shared between the caller thread and
 * the handler thread so late callbacks from a stopped or replaced session are closed rather than
 * used.
 */
package com.brirolin.ai.iot.core.media.capture.video

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.Surface

import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat

import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging
import com.brirolin.ai.iot.core.media.capture.video.utils.ImageUtil

/**
 * Holds at most one device, session, reader and preview surface at a time; startCapture and
 * stopCapture bracket their lifetime, and the preview-info methods report on whatever
 * configuration startCapture last chose.
 */
class CameraVideoCapture(activityContext: Context) :
    VideoStreamCapture,
    DirectPreviewCapture,
    CameraSurfacePreviewCapture {

    private val context: Context = activityContext
    /**
     * Stays "0" until startCapture resolves an id with findCameraIdByLensFacing;
     * cameraSurfacePreviewInfo re-reads characteristics for whatever id is stored here.
     */
    private var cameraId = "0"

    /**
     * Zero until findCaptureResolution picks a size; onOpened, configurePreviewSurface and both
     * preview-info methods treat any value <= 0 as "no resolution yet".
     */
    private var captureWidth = 0
    private var captureHeight = 0

    private var captureListener: VideoCaptureListener? = null

    private var cameraCharacteristics: CameraCharacteristics? = null

    /**
     * -1 until characteristics are first read. It is volatile because startCapture and
     * cameraSurfacePreviewInfo write it on the caller's thread while handleImageAvailable reads it
     * per frame on the handler thread.
     */
    @Volatile
    private var sensorOrientation = -1

    /**
     * The identity hash in hex prefixes every log line, so messages from several live instances
     * can be told apart.
     */
    private val instanceTag: String = "0x" + System.identityHashCode(this).toString(16)

    /**
     * Only every Nth frame reaches the listener; startCapture derives N from the requested frame
     * rate, and 1 delivers all frames.
     */
    private var frameFilterRatio = 1

    private var imageReader: ImageReader? = null

    /**
     * Created fresh in each startCapture and quit in stopCapture. Device, session, capture and
     * image callbacks are all registered with this handler, and setPreviewSurface posts its work
     * to it.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    @Volatile
    private var isCameraFrontFacing = false

    /**
     * Last rotation passed to the listener; handleImageAvailable compares each frame's freshly
     * computed value against it only to log changes.
     */
    private var imageRotation = 0

    init {
        Handler(Looper.getMainLooper())
        MediaCaptureLogging.i(TAG, "[$instanceTag][init] created.")
    }

    /**
     * 相机设备部分
     */
    private var cameraDevice: CameraDevice? = null

    /**
     * Set only in onConfigured of the current generation; setPreviewSurface, createCaptureSession
     * and stopCapture each close it before clearing.
     */
    private var captureSession: CameraCaptureSession? = null

    /**
     * Set true just before openCamera and false as the first step of stopCapture. Callbacks that
     * arrive after a stop see false and close the device or session they were handed.
     */
    @Volatile
    private var isCapturing = false

    /**
     * Each createCaptureSession attempt captures its own incremented value; setPreviewSurface and
     * stopCapture also bump it. A session callback acts only while its captured value still equals
     * this field, so an older pending session is discarded.
     */
    private var sessionGeneration = 0

    /**
     * Null when the camera lists no fixed 30-30 range; the capture request then leaves the AE
     * target fps range unset.
     */
    private var fpsRange: Range<Int>? = null

    /**
     * Registered through openCamera with handler, so these callbacks run on the capture thread.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(camera: CameraDevice) {
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][CameraDeviceState][onOpened] Camera opened."
            )

            // stopCapture may have run while the open was still pending; the late device is closed
            // at once instead of being stored.
            if (!isCapturing) {
                camera.close()
                return
            }

            cameraDevice = camera

            // Reached when findCaptureResolution found no sizes; the device stays stored but no
            // reader or session is created.
            if (captureWidth <= 0 || captureHeight <= 0) {
                MediaCaptureLogging.i(
                    TAG,
                    "[$instanceTag][CameraDeviceState][onOpened] Invalid dimensions: $captureWidth x $captureHeight"
                )
                captureListener?.onCaptureError(26, "Invalid dimensions: $captureWidth x $captureHeight")
                return
            }

            // A reader left from an earlier open is closed first. The new one holds at most 2
            // images and delivers them on handler.
            imageReader?.close()
            imageReader = ImageReader.newInstance(captureWidth, captureHeight, ImageFormat.YUV_420_888, 2)
            imageReader?.setOnImageAvailableListener(imageAvailableListener, handler)

            createCaptureSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][CameraDeviceState][onDisconnected] "
            )

            // stopCapture runs before the listener is told, so by the time onCaptureError fires
            // every resource is released and isCapturing is false.
            stopCapture()
            captureListener?.onCaptureError(22, "Camera disconnected / evicted.")
        }

        override fun onError(camera: CameraDevice, errorCode: Int) {
            // The readable text only goes to the log; the listener receives code 24 with the raw
            // device error number.
            val errMsg = when (errorCode) {
                ERROR_CAMERA_IN_USE ->
                    "[ERROR_CAMERA_IN_USE] Camera device is in use already."

                ERROR_MAX_CAMERAS_IN_USE ->
                    "[ERROR_MAX_CAMERAS_IN_USE] Too many other open camera devices."

                ERROR_CAMERA_DISABLED ->
                    "[ERROR_CAMERA_DISABLED] The camera device could not be opened due to a device policy."

                ERROR_CAMERA_DEVICE ->
                    "[ERROR_CAMERA_DEVICE] The camera device has encountered a fatal error."

                ERROR_CAMERA_SERVICE ->
                    "[ERROR_CAMERA_SERVICE] The camera service has encountered a fatal error."

                else ->
                    "Unknown error ($errorCode)"
            }
            MediaCaptureLogging.i(TAG, "[$instanceTag][CameraDeviceState][onError] $errMsg")
            stopCapture()
            captureListener?.onCaptureError(24, "onError $errorCode")
        }

        override fun onClosed(camera: CameraDevice) {
            MediaCaptureLogging.i(TAG, "[$instanceTag][CameraDeviceState][onClosed] Camera closed.")
            // Cleared only when it is the same device, so a late onClosed for an earlier device
            // leaves a newer one in place; onCaptureStopped is still sent for every close.
            if (cameraDevice === camera) {
                cameraDevice = null
            }
            captureListener?.onCaptureStopped()
        }
    }

    /**
     * Per-request failures are logged only; the repeating request keeps running.
     */
    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureFailed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            failure: CaptureFailure
        ) {
            MediaCaptureLogging.i(TAG, "[$instanceTag][onCaptureFailed] $failure")
        }
    }

    private val imageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
        handleImageAvailable(reader)
    }

    /**
     * 采集画面处理部分
     */
    private var frameCounter = 0L

    private var frameRate = 0


    private var previewSurface: Surface? = null
    private var surfaceTexture: SurfaceTexture? = null


    /**
     * Called on the handler thread for every frame the reader signals.
     */
    private fun handleImageAvailable(reader: ImageReader) {
        // acquireLatestImage returns the newest pending image and discards older ones; null means
        // nothing is pending.
        val image = reader.acquireLatestImage() ?: return

        try {
            // The counter is incremented before the filter test. With a ratio of 2, frames 1, 3, 5
            // are dropped and 2, 4, 6 are delivered; with 1 every frame passes.
            frameCounter++

            if ((frameCounter % frameFilterRatio).toInt() != 0) {
                return
            }

            val imageBuffer: ByteArray = ImageUtil.getBytesFromImageAsType(
                image,
                0
            )

            val capturedImage = CapturedImage(
                image.width,
                image.height,
                ImageFormat.YUV_420_888,
                imageBuffer
            )

            // The volatile field is read once, so all of this frame's rotation math uses one
            // consistent sensor value.
            val cameraSensorOrientation = sensorOrientation
            // Display rotation constants become degrees; any unexpected value counts as 0.
            val windowDisplayRotation = when (wm(context).defaultDisplay.rotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }

            // Recomputed for every frame, so turning the device during capture changes the
            // reported rotation without restarting the camera.
            val calculatedImageRotation = PreviewTransformCalculator.relativeImageRotation(cameraSensorOrientation, windowDisplayRotation, isCameraFrontFacing)

            if (calculatedImageRotation != imageRotation) {
                MediaCaptureLogging.i(
                    TAG,
                    "[$instanceTag][OnImageAvailableListener] imageRotation changed: $imageRotation -> $calculatedImageRotation"
                )
                imageRotation = calculatedImageRotation
            }

            // The listener runs synchronously on the handler thread, so time spent there delays
            // the handling of later frames.
            captureListener?.onImageCaptured(capturedImage, imageRotation)

            System.currentTimeMillis()

        } catch (t: Throwable) {
            // Failures while converting or delivering a frame are only logged, so one bad frame
            // does not end delivery of later ones.
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][OnImageAvailableListener] ERROR $t"
            )
        } finally {
            // Runs on every path, including frames skipped by the filter. The reader holds only 2
            // images, so an image left open would block later acquisitions.
            image.close()
        }
    }

    /**
     * Swaps the preview target. When capture is running with an open device and reader, it also
     * rebuilds the session so the repeating request includes the new surface, or drops the preview
     * when the texture is null.
     */
    override fun setPreviewSurface(surfaceTexture: SurfaceTexture?) {
        val applyOperation = Runnable {
            // No-op when the same texture arrives again and either it is null or a surface already
            // exists. The same texture with no surface, for example after stopCapture released it,
            // is rebuilt.
            if (this.surfaceTexture === surfaceTexture &&
                (surfaceTexture == null || previewSurface != null)
            ) {
                return@Runnable
            }

            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][setPreviewSurface] surfaceTexture = $surfaceTexture"
            )

            // Bumping the generation makes any session whose onConfigured is still pending close
            // itself, since it was built with the old surface.
            sessionGeneration++

            runCatching {
                // The session is closed before the old surface is released, so the camera is no
                // longer streaming into that surface when it goes away.
                captureSession?.close()
            }
            captureSession = null

            runCatching {
                previewSurface?.release()
            }
            previewSurface = null
            this.surfaceTexture = surfaceTexture

            // Creates a new Surface only when the texture is non-null and a capture size is known;
            // otherwise previewSurface stays null.
            configurePreviewSurface()

            // Without an open device and reader nothing is rebuilt here; the next onOpened calls
            // createCaptureSession, which picks up the stored preview surface.
            if (isCapturing &&
                cameraDevice != null &&
                imageReader != null
            ) {
                createCaptureSession()
            }
        }

        // The handler is copied once, because stopCapture may null the field on another thread.
        val targetHandler = handler

        when {
            // Clearing the texture runs at once on the calling thread. It also runs inline with no
            // handler (not capturing) or on the handler's own looper; otherwise it is posted so it
            // runs on the camera callback thread.
            surfaceTexture == null -> {
                applyOperation.run()
            }

            targetHandler == null -> {
                applyOperation.run()
            }

            Looper.myLooper() == targetHandler.looper -> {
                applyOperation.run()
            }

            else -> {
                targetHandler.post(applyOperation)
            }
        }
    }

    /**
     * Requires both cameraDevice and imageReader. It closes any current session and asks the
     * device for a new one; the result is stored and started only in onConfigured.
     */
    private fun createCaptureSession() {
        val device = cameraDevice ?: return
        val reader = imageReader ?: return

        // The reader surface is always the first target; the preview surface is added only when
        // present, so targets has 1 or 2 entries.
        val targets = buildList {
            add(reader.surface)
            previewSurface?.let(::add)
        }

        // Pre-increment, so this attempt's generation is strictly newer than any earlier attempt
        // or invalidation.
        val generation = ++sessionGeneration

        // The previous session is closed before the request for a new one; captureSession stays
        // null until onConfigured assigns it.
        runCatching {
            captureSession?.close()
        }
        captureSession = null

        try {
            // Uses the list-of-surfaces overload, which is deprecated but accepts plain Surface
            // targets.
            @Suppress("DEPRECATION")
            device.createCaptureSession(
                targets,
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        MediaCaptureLogging.i(
                            TAG,
                            "[$instanceTag][CameraCaptureSessionState][onConfigured] generation=$generation"
                        )

                        // Stale when capture was stopped or a newer attempt, preview swap or stop
                        // bumped sessionGeneration after this one started.
                        if (!isCapturing || generation != sessionGeneration) {
                            MediaCaptureLogging.i(
                                TAG,
                                "[$instanceTag][CameraCaptureSessionState][onConfigured] ignore stale session"
                            )
                            session.close()
                            return
                        }

                        // Stored before the request is built, so stopCapture or setPreviewSurface
                        // can still close it if a later step fails.
                        captureSession = session

                        val currentDevice = cameraDevice
                        if (currentDevice == null) {
                            session.close()
                            captureListener?.onCaptureError(24, "Camera device is null")
                            return
                        }

                        // TEMPLATE_RECORD is used for the repeating request; failure to build it
                        // closes the session and reports code 25.
                        val captureRequest = try {
                            currentDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
                        } catch (t: Throwable) {
                            session.close()

                            MediaCaptureLogging.i(
                                TAG,
                                "[$instanceTag][CameraCaptureSessionState][onConfigured] Failed to create capture request: $t"
                            )

                            captureListener?.onCaptureError(
                                25,
                                "Failed to create capture request: ${t.message}"
                            )
                            return
                        }

                        // Every session surface becomes a request target, so the reader and the
                        // preview receive the same frames.
                        for (target in targets) {
                            captureRequest.addTarget(target)
                        }

                        fpsRange?.let {
                            captureRequest.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, it)

                            MediaCaptureLogging.i(
                                TAG,
                                "[$instanceTag][CameraCaptureSessionState][onConfigured] set CONTROL_AE_TARGET_FPS_RANGE : ${it.lower} -> ${it.upper}"
                            )
                        }

                        try {
                            // Repeats until the session is closed; per-frame results go to
                            // captureCallback on handler.
                            session.setRepeatingRequest(
                                captureRequest.build(),
                                captureCallback,
                                handler
                            )

                            // Sent after every successful session start, so a session rebuilt by
                            // setPreviewSurface triggers it again.
                            captureListener?.onCaptureStarted()

                            MediaCaptureLogging.i(
                                TAG,
                                "[$instanceTag][CameraCaptureSessionState][onConfigured] setRepeatingRequest Done."
                            )
                        } catch (t: Throwable) {
                            MediaCaptureLogging.i(
                                TAG,
                                "[$instanceTag][CameraCaptureSessionState][onConfigured] setRepeatingRequest Error: $t"
                            )

                            captureListener?.onCaptureError(25, t.message.toString())
                        }
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        MediaCaptureLogging.i(
                            TAG,
                            "[$instanceTag][CameraCaptureSessionState][onConfigureFailed] generation=$generation"
                        )

                        // Always closed; the error is reported only when this attempt is still
                        // current, so failures of superseded sessions stay silent.
                        session.close()

                        if (isCapturing && generation == sessionGeneration) {
                            captureListener?.onCaptureError(
                                26,
                                "Failed to configure capture session."
                            )
                        }
                    }
                },
                handler
            )

            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][createCaptureSession] generation=$generation, targets=${targets.size}"
            )
        } catch (t: Throwable) {
            // Catches exceptions thrown synchronously by the device while it starts creating the
            // session; asynchronous failures arrive in onConfigureFailed instead.
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][createCaptureSession] failed: $t"
            )

            captureListener?.onCaptureError(
                23,
                "Failed to create capture session. ${t.message}"
            )
        }
    }

    /**
     * Returns null until a resolution is chosen. Otherwise it re-reads characteristics for
     * cameraId on each call; if that fails, or orientation is absent, the previously stored values
     * are reported.
     */
    override fun cameraSurfacePreviewInfo(): CameraSurfacePreviewInfo? {
        if (captureWidth <= 0 || captureHeight <= 0) {
            return null
        }

        runCatching {
            cm(context).getCameraCharacteristics(cameraId)
        }.onSuccess { characteristics ->
            cameraCharacteristics = characteristics

            sensorOrientation =
                characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
                    ?: sensorOrientation

            isCameraFrontFacing =
                characteristics.get(CameraCharacteristics.LENS_FACING) ==
                        CameraCharacteristics.LENS_FACING_FRONT
        }.onFailure { error ->
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][cameraSurfacePreviewInfo] failed to refresh characteristics: $error"
            )
        }

        return CameraSurfacePreviewInfo(
            width = captureWidth,
            height = captureHeight,
            sensorOrientationDegrees = sensorOrientation,
            frontFacing = isCameraFrontFacing
        )
    }

    /**
     * Uses the stored orientation and facing without re-reading characteristics, plus the current
     * display rotation, to compute the frame rotation.
     */
    override fun directPreviewInfo(): DirectPreviewInfo? {
        val width = captureWidth.takeIf { it > 0 } ?: return null
        val height = captureHeight.takeIf { it > 0 } ?: return null

        val windowDisplayRotation = when (wm(context).defaultDisplay.rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        return DirectPreviewInfo(
            width = width,
            height = height,
            rotationDegrees = PreviewTransformCalculator.relativeImageRotation(sensorOrientation, windowDisplayRotation, isCameraFrontFacing),
            frontFacing = isCameraFrontFacing
        )
    }

    /**
     * Replaces the listener for all later callbacks; null silences them.
     */
    override fun setVideoCaptureListener(listener: VideoCaptureListener?) {
        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][setVideoCaptureListener] $listener:"
        )

        captureListener = listener
    }

    /**
     * Configures everything from the request, checks the permission, then opens the camera
     * asynchronously. The rest of the setup continues in stateCallback.onOpened on the new handler
     * thread.
     */
    @RequiresPermission(permission.CAMERA)
    override fun startCapture(videoCaptureConfigure: VideoCaptureConfigure) {
        // Any value other than FACING_FRONT selects a back-facing camera.
        val cameraId = when (videoCaptureConfigure.cameraId) {
            CameraId.FACING_FRONT ->
                findCameraIdByLensFacing(context, CameraCharacteristics.LENS_FACING_FRONT)

            else ->
                findCameraIdByLensFacing(context, CameraCharacteristics.LENS_FACING_BACK)
        }

        val width = videoCaptureConfigure.width
        val height = videoCaptureConfigure.height
        val fps = videoCaptureConfigure.frameRate

        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][startCapture] ......"
        )

        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][startCapture] Camera $cameraId, $width x $height, $fps frame/second"
        )

        // 参数初始化
        this.cameraId = cameraId

        // This read is not wrapped, so its exceptions reach the caller. It must come before
        // findCaptureResolution and findFpsRange, which both read cameraCharacteristics.
        cameraCharacteristics = cm(context).getCameraCharacteristics(this.cameraId)
        sensorOrientation = cameraCharacteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0

        val windowDisplayRotation = when (wm(context).defaultDisplay.rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        isCameraFrontFacing =
            cameraCharacteristics?.get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_FRONT

        imageRotation = PreviewTransformCalculator.relativeImageRotation(sensorOrientation, windowDisplayRotation, isCameraFrontFacing)

        // Computed only for the log line below.
        val previewSurfaceRotation =
            PreviewTransformCalculator.cameraSurfaceRotation(windowDisplayRotation)

        // 采集尺寸
        findCaptureResolution(width, height)
        // Must follow findCaptureResolution, because it sizes the preview buffers from
        // captureWidth and captureHeight.
        configurePreviewSurface()

        // 帧率
        findFpsRange()
        frameRate = if (fps > 0) fps else 15
        // Integer division by 30 matches the fixed 30-30 range findFpsRange looks for. For
        // example, 15 fps gives 2, 10 gives 3, 20 gives 1, and 60 gives 0, which is raised to 1.
        frameFilterRatio = (30 / frameRate).coerceAtLeast(1)

        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][startCapture] |__ cameraId = ${this.cameraId}, isCameraFrontFacing = $isCameraFrontFacing"
        )
        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][startCapture] |__ cameraOrientation = $sensorOrientation, windowDisplayRotation = $windowDisplayRotation, previewSurfaceRotation = $previewSurfaceRotation, imageRotation = $imageRotation"
        )
        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][startCapture] |__ resolution: $captureWidth x $captureHeight, camera fps-range: ${fpsRange?.lower} to ${fpsRange?.upper}"
        )
        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][startCapture] |__ frameRate = ${this.frameRate}, frameFilterRatio = $frameFilterRatio"
        )

        // By this point resolution, fps and rotation fields are already updated; on denial only
        // the thread and camera open are skipped.
        if (ContextCompat.checkSelfPermission(context, permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][startCapture] |__ Permission \"${permission.CAMERA}\" not granted."
            )
            captureListener?.onCaptureError(20, "Permission \"${permission.CAMERA}\" not granted.")
            return
        }

        // Must be true before openCamera, or onOpened would close the device immediately.
        isCapturing = true

        System.currentTimeMillis()
        // Reset so the filter pattern restarts from the first frame of this capture.
        frameCounter = 0

        // A new thread for each start; the previous one was quit by stopCapture.
        handlerThread = HandlerThread("CameraVideoCaptureHandlerThread")
        handlerThread?.start()
        handlerThread?.let { thread ->
            handler = Handler(thread.looper)
        }

        try {
            // openCamera only starts the open; success arrives later in stateCallback.onOpened.
            cm(context).openCamera(this.cameraId, stateCallback, handler)
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][startCapture] |__ open camera."
            )
        } catch (tr: Throwable) {
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][startCapture] |__ Failed to open camera: $tr"
            )
            // A synchronous open failure tears down the thread and flags before the listener hears
            // of it.
            stopCapture()
            captureListener?.onCaptureError(21, tr.message.toString())
        }

        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][startCapture] |__ Done."
        )
    }

    /**
     * Can be called from the caller or, through onDisconnected and onError, from the handler
     * thread. It also runs when capture was never started.
     */
    override fun stopCapture() {
        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][stopCapture]"
        )

        isCapturing = false
        // Makes any session still configuring close itself in onConfigured instead of being
        // stored.
        sessionGeneration++
        runCatching { captureSession?.close() }
        // Each release sits in its own runCatching, so a failure in one still lets the rest run;
        // fields are nulled afterwards regardless.
        runCatching { cameraDevice?.close() }
        runCatching { imageReader?.close() }
        runCatching { previewSurface?.release() }
        // quitSafely lets already queued messages finish before the looper stops.
        runCatching { handlerThread?.quitSafely() }

        // surfaceTexture is kept, so a later start or a repeat setPreviewSurface call can build a
        // fresh Surface from it.
        captureSession = null
        cameraDevice = null
        imageReader = null
        previewSurface = null
        handler = null
        handlerThread = null

        MediaCaptureLogging.i(TAG, "[$instanceTag][stopCapture] Done")
    }

    /**
     * Does nothing without a texture or a chosen size. Otherwise it matches the texture's buffer
     * size to the capture size and creates the Surface once.
     */
    private fun configurePreviewSurface() {
        val surfaceTexture = surfaceTexture ?: return

        if (captureWidth <= 0 || captureHeight <= 0) {
            return
        }

        runCatching {
            surfaceTexture.setDefaultBufferSize(captureWidth, captureHeight)

            // An existing surface is reused; only its texture's buffer size is refreshed.
            if (previewSurface == null) {
                previewSurface = Surface(surfaceTexture)
            }

            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][configurePreviewSurface] configured $captureWidth x $captureHeight"
            )
        }.onFailure {
            // On failure there is no preview surface, so sessions are built with only the reader
            // target.
            previewSurface = null
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][configurePreviewSurface] failed: $it"
            )
            captureListener?.onCaptureError(
                26,
                "Failed to configure preview surface: ${it.message}"
            )
        }
    }

    /**
     * Picks captureWidth and captureHeight from the sizes the camera offers for SurfaceTexture. It
     * tries a strict fit, then a plain fit, then falls back to the last size in sorted order; with
     * no characteristics or map the fields are left unchanged.
     */
    private fun findCaptureResolution(width: Int, height: Int) {
        val characteristics = cameraCharacteristics ?: return

        val streamConfigurationMap = characteristics.get(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
        ) ?: return

        val availableSizes = mutableListOf<Size>()

        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][findCaptureResolution] available size: "
        )

        // The same size list serves both the reader and the preview texture.
        streamConfigurationMap.getOutputSizes(SurfaceTexture::class.java)?.forEach { size ->
            availableSizes.add(size)
        }

        if (availableSizes.isEmpty()) {
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][findCaptureResolution] No available sizes for SurfaceTexture."
            )
            captureListener?.onCaptureError(
                26,
                "No available sizes for SurfaceTexture."
            )
            return
        }

        // All later picks depend on the order produced by CaptureSizeOrder.comparator.
        availableSizes.sortWith(CaptureSizeOrder.comparator)

        availableSizes.forEach { size ->
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][findCaptureResolution]         |____ ${size.width} x ${size.height}"
            )
        }

        var decidedSize: Size? = null
        var isFound = false

        /**
         * 1. 尝试用指定分辨率，也可以支持窗口旋转。
         */
        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][findCaptureResolution]           |____ try to decide: ($width x $height)"
        )

        // Walks from the end of the sorted list; the decidedSize null check keeps the first
        // qualifying size met, and later entries are only logged.
        for (index in availableSizes.indices.reversed()) {
            val currentSize = availableSizes[index]

            // The size must cover both the requested and the swapped orientation. For a 640 x 480
            // request, both sides must be at least 640, so 1280 x 720 qualifies and 800 x 600 does
            // not.
            if (
                decidedSize == null &&
                (
                        (
                                currentSize.width >= width &&
                                        currentSize.height >= height
                                ) &&
                                (
                                        currentSize.width >= height &&
                                                currentSize.height >= width
                                        )
                        )
            ) {
                decidedSize = currentSize
                isFound = true

                MediaCaptureLogging.i(
                    TAG,
                    "[$instanceTag][findCaptureResolution]             |____ " +
                            "choose ${currentSize.width} x ${currentSize.height} " +
                            "  <- "
                )
            } else {
                MediaCaptureLogging.i(
                    TAG,
                    "[$instanceTag][findCaptureResolution]             |____ " +
                            "skip   ${currentSize.width} x ${currentSize.height}"
                )
            }
        }

        /**
         * 2. 尝试不考虑窗口旋转。
         */
        if (!isFound) {
            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][findCaptureResolution]           |____ try again: ($width x $height)"
            )

            // Second pass without the swapped check: for 640 x 480, 800 x 600 now qualifies.
            for (index in availableSizes.indices.reversed()) {
                val currentSize = availableSizes[index]

                if (
                    decidedSize == null &&
                    currentSize.width >= width &&
                    currentSize.height >= height
                ) {
                    decidedSize = currentSize
                    isFound = true

                    MediaCaptureLogging.i(
                        TAG,
                        "[$instanceTag][findCaptureResolution]             |____ " +
                                "** choose ${currentSize.width} x ${currentSize.height}"
                    )
                } else {
                    MediaCaptureLogging.i(
                        TAG,
                        "[$instanceTag][findCaptureResolution]             |____ " +
                                "skip ${currentSize.width} x ${currentSize.height}"
                    )
                }
            }
        }

        /**
         * 3. 找不到指定分辨率时，回退到最大分辨率。
         */
        if (!isFound) {
            // The list is non-empty here because the empty case returned earlier.
            decidedSize = availableSizes[availableSizes.size - 1]

            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][findCaptureResolution]           |____ " +
                        "fallback to max: ${decidedSize.width} x ${decidedSize.height}"
            )
        }

        decidedSize?.let { size ->
            captureWidth = size.width
            captureHeight = size.height
        }
    }

    /**
     * Looks only for a range whose lower and upper bounds are both 30.
     */
    private fun findFpsRange() {
        // Reset first, so a range found for an earlier camera is not reused.
        fpsRange = null
        val availableRanges = cameraCharacteristics?.get(
            CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES
        )

        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][findFpsRange] available:"
        )

        availableRanges?.forEach { range ->
            if (range.lower == range.upper && range.lower == 30) {
                // Only an exact 30-30 range is taken; if none exists, fpsRange stays null.
                fpsRange = range
            }

            MediaCaptureLogging.i(
                TAG,
                "[$instanceTag][findFpsRange]  |__ : ${range.lower} to ${range.upper}"
            )
        }

        MediaCaptureLogging.i(
            TAG,
            "[$instanceTag][findFpsRange]  specify frame-rate: ${fpsRange?.lower} to ${fpsRange?.upper}"
        )
    }

    /**
     * Returns an id whose lens faces the requested way, or "0" when none matches.
     */
    @Suppress("SameParameterValue")
    private fun findCameraIdByLensFacing(context: Context, lensFacing: Int): String {
        var cameraId = "0"

        val cameraManager = cm(context)

        // The loop does not stop at a match, so the last matching id in cameraIdList wins.
        for (id in cameraManager.cameraIdList) {
            val characteristics = cameraManager.getCameraCharacteristics(id)

            val facing = characteristics.get(CameraCharacteristics.LENS_FACING)

            if (facing != null && facing == lensFacing) {
                cameraId = id
            }
        }

        return cameraId
    }

    companion object {
        /**
         * Prefix passed to every MediaCaptureLogging call in this class.
         */
        private const val TAG = "TMEDIA_CameraVideoCapture_"
    }
}
