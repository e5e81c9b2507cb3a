/*
 * Turns a device facade into a media source that starts device video and audio while producing is
 * enabled and forwards the frames it receives. It watches connection status and message codes from
 * construction until cleanup. Enabling producing attaches frame listeners, grants transport
 * permission at once, and then either connects or starts the streams; a later SUCCESS status
 * resumes transport. Frames come either through the legacy camera AV listener (when
 * autoObserverFrames is true) or through the IoT device frame listeners. Both paths feed bitrate
 * and frame-rate accounting and a five-second no-video watchdog before passing frames to
 * notifyVideoFrame or notifyAudioFrame.
 */
package com.brirolin.core.media.source.impl

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.source.ExtendedData
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.brirolin.iot.core.data.statistics.MessageCode
import com.tg.app.camera.OnCustomExtendedDataCallback
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.OnICameraAVListener
import java.text.DecimalFormat

abstract class DeviceMediaSource(val deviceFacade: DeviceFacade): MediaSource() {

    companion object {
        /**
         * reportBitrate logs only when the whole seconds of the window are a multiple of this,
         * e.g. 20.4 s becomes 20 and logs, while 21.9 s becomes 21 and is skipped.
         */
        const val BITRATE_PRINT_INTERNAL = 10
        const val TAG = "_MediaSource__Device"
    }

    /**
     * Written onto each legacy-listener video frame whose playback UTC is not bound to the frame;
     * it stays 0 unless a caller sets it.
     */
    var starterUtcTimestamp: Long = 0
    var onBitrate: Consumer<Double>? = null
    var onFrameRate: Consumer<Double>? = null
    var onNoVideoFrame: Consumer<Boolean>? = null
    /**
     * Set by startMediaTransport and cleared when producing is disabled or the device disconnects;
     * a non-success status counts as an interruption only while this is true.
     */
    private var transportStarted = false

    /**
     * Installed on the IoT device only while producing is enabled, so frames from that path always
     * go through dispatchVideoFrame.
     */
    private val videoFrameListener: Consumer<MediaFrame> = Consumer { frame ->
         dispatchVideoFrame(frame)
    }
    private val audioFrameListener: Consumer<MediaFrame> = Consumer { frame ->
        dispatchAudioFrame(frame)
    }


    @Deprecated("Would be removed.")
    val internalDeprecatedFramesCallback: OnICameraAVListener = object : OnICameraAVListener {

        override fun receiveVideoData(frame: AVFrames?) {
            // Frames that arrive while producing is disabled are dropped before any accounting.
            if (!produceEnabled) {
                return
            }
            frame?.let {
                // Update bitrate
                frame.data?.let { data ->
                    updateReceivedBitrate(data)
                    updateNoVideoFrame()
                }

                // A frame with its own bound playback UTC keeps it; any other frame has its
                // timestamp overwritten with starterUtcTimestamp.
                if (frame.isPlaybackUtcBoundToFrame) {
                    TGLog.i(TAG, "[internalDeprecatedFramesCallback] preserve frame-bound UTC: ${frame.starterUtcTimestamp}, quality=${frame.playbackUtcQuality}, sync=${frame.syncTimeDetected}, sortNo=${frame.sortNo}")
                } else {
                    TGLog.i(TAG, "[internalDeprecatedFramesCallback] onUtcTimestampUpdate: $starterUtcTimestamp")
                    frame.starterUtcTimestamp = starterUtcTimestamp
                }
                prepareTimelapseFrameForDispatch(frame, 1, false)
                notifyVideoFrame(MediaFrame(frame))
            }
        }

        @Deprecated(
            message = "Deprecated in Java",
            level = DeprecationLevel.ERROR
        )
        // Sub-stream frames skip bitrate accounting and the watchdog, so they never count as video
        // arriving.
        override fun receiveSubVideoData(frame: AVFrames?) {
            if (!produceEnabled) return
            frame?.let {
                prepareTimelapseFrameForDispatch(frame, 1, false)
                notifyVideoFrame(MediaFrame(frame))
            }
        }

        override fun receiveAudioData(frame: AVFrames?) {
            if (!produceEnabled) return
            frame?.let {
                prepareTimelapseFrameForDispatch(frame, 1, false)
                notifyAudioFrame(MediaFrame(frame))
            }
        }
    }

    /**
     * Received bytes counter for bitrate calculation.
     */
    private var receivedBytes = 0L

    /**
     * Start time of the current bitrate window.
     */
    private var bitrateWindowStart: Long = 0

    /**
     * Last report time
     */
    private var lastReportMillis: Long = 0

    /**
     * Decimal format for bitrate and frame rate logs
     */
    private val decimalFormat = DecimalFormat("#.00")

    /**
     * Received frames counter for frame rate calculation.
     */
    private var receivedFrameCount = 0L

    /**
     * Both handlers post to the main looper, so bitrate callbacks and the no-video notification
     * run on the main thread whatever thread frames arrive on; the watchdog has its own handler so
     * that clearing it with removeCallbacksAndMessages(null) cannot drop pending bitrate reports.
     */
    private val reportHandler = Handler(Looper.getMainLooper())
    private val noVideoFrameHandler = Handler(Looper.getMainLooper())
    private val messageCodeConsumer: Consumer<MessageCode> = Consumer { onMessageCode(it) }
    private val connectStatusConsumer: Consumer<ConnectStatus> = Consumer { onConnectStatus(it) }
    /**
     * Set by a non-success, non-device-disconnect status while transport is running, and read and
     * cleared on the next SUCCESS to pass afterInterruption=true.
     */
    private var interruptedByDisconnect = false
    /**
     * While false, registerExtendedDataCallback and cleanup leave the camera's extended-data
     * callback untouched, so a callback installed by another source is not replaced or cleared.
     */
    private var ownsExtendedDataCallback = true
    val onCustomExtendedDataCallback = object : OnCustomExtendedDataCallback {
        override fun onCommandExtendedData(command: Int, data: ByteArray?) {
            // Command data has no frame part, and a null payload becomes an empty array.
            val extendedData = ExtendedData(null, data ?: ByteArray(0))
            notifyExtendedData(extendedData)
        }

        override fun onFrameExtendedData(frame: ByteArray?, data: ByteArray?) {
            val extendedData = ExtendedData(frame ?: ByteArray(0), data ?: ByteArray(0))
            // Lens-switch messages are only logged here; every extended data item is forwarded
            // either way.
            extendedData.rtMessage
                ?.takeIf { it.isLensSwitch }
                ?.let {
                    TGLog.i(
                        "ZoomDemo",
                        "[lens-switch][media-source] channel=${it.lensSwitchChannel}, streamIndex=${it.lensSwitchStreamIndex}"
                    )
                }
            notifyExtendedData(extendedData)
        }
    }

    init {
        deviceId = deviceFacade.deviceId
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][init] created.")
        // These observers stay registered until cleanup is called.
        deviceFacade.observeConnectStatus(connectStatusConsumer)
        deviceFacade.observeMessageCode(messageCodeConsumer)
    }

    /**
     * Dispatch a video frame to the caller.
     * 分发一个视频帧给调用方。
     */
    private fun dispatchVideoFrame(frame: MediaFrame) {
        val avFrames = frame.data
        // When the legacy listener is in use it already counts bytes and restarts the watchdog, so
        // this path does so only when autoObserverFrames is false.
        if (!autoObserverFrames()) {
            avFrames?.data?.let { data ->
                updateReceivedBitrate(data)
                updateNoVideoFrame()
            }
        }
        prepareTimelapseFrameForDispatch(avFrames, 1, false)
        notifyVideoFrame(MediaFrame(avFrames))
    }

    /**
     * Dispatch an audio frame to the caller.
     * 分发一个音频帧给调用方。
     */
    private fun dispatchAudioFrame(frame: MediaFrame) {
        val avFrames = frame.data
        prepareTimelapseFrameForDispatch(avFrames, 1, false)
        notifyAudioFrame(MediaFrame(avFrames))
    }

    /**
     * Start video streaming.
     * 开始视频传输。
     */
    abstract fun startVideo()

    /**
     * Stop video streaming.
     * 停止视频传输。
     */
    abstract fun stopVideo()

    /**
     * Start audio streaming.
     * 开始音频传输。
     */
    abstract fun startAudio()

    /**
     * Stop audio streaming.
     * 停止音频传输。
     */
    abstract fun stopAudio()

    /**
     * Release observers and frame listeners
     */
    @Synchronized
    fun cleanup() {
        // The watchdog is cancelled before the try block, so no no-video notification follows
        // cleanup even if unregistering throws.
        resetNoVideoFrame()
        try {
            deviceFacade.unObserveConnectStatus(connectStatusConsumer)
            deviceFacade.unObserveMessageCode(messageCodeConsumer)
            if (ownsExtendedDataCallback) {
                deviceFacade.cameraDoNotUseMe?.setOnCustomExtendedDataCallback(null)
            }
            deviceFacade.customizedIoTDevice?.setOnVideoFrameListener(null)
            deviceFacade.customizedIoTDevice?.setOnAudioFrameListener(null)
            if (autoObserverFrames()) {
                // TODO: it will be removed later.
                deviceFacade.cameraDoNotUseMe?.unregisterCameraAVListener(internalDeprecatedFramesCallback)
            }
        } catch (e: Exception) {
            // The failure is logged and swallowed; unregister steps after the one that threw are
            // skipped.
            TGLog.e(TAG, "[cleanup] Error cleaning up resources: ${e.message}")
        }
    }

    /**
     * Subclasses return false to take frames only from the IoT frame listeners; the value decides
     * whether the legacy listener is registered and which path does bitrate accounting.
     */
    open fun autoObserverFrames(): Boolean = true

    /**
     * Claiming registers at once, so the camera callback points to this source even if another
     * source set it in the meantime.
     */
    fun claimExtendedDataCallbackOwnership() {
        ownsExtendedDataCallback = true
        TGLog.i(
            "ZoomDemo",
            "[lens-switch][callback-owner] deviceId=$deviceId, source=$instanceIdentity, action=claim"
        )
        registerExtendedDataCallback()
    }

    /**
     * Releasing only clears the flag; a callback already set on the camera stays set until another
     * source claims it.
     */
    fun releaseExtendedDataCallbackOwnership() {
        ownsExtendedDataCallback = false
        TGLog.i(
            "ZoomDemo",
            "[lens-switch][callback-owner] deviceId=$deviceId, source=$instanceIdentity, action=release"
        )
    }

    /**
     * Hook run just before startVideo; afterInterruption is true only when resuming after a
     * connection drop that interrupted a running transport.
     */
    open fun onBeforeMediaTransportStart(afterInterruption: Boolean) {}

    private fun registerExtendedDataCallback() {
        if (!ownsExtendedDataCallback) {
            return
        }
        val cameraDoNotUseMe = deviceFacade.cameraDoNotUseMe
        cameraDoNotUseMe?.setOnCustomExtendedDataCallback(onCustomExtendedDataCallback)
        TGLog.i(
            "ZoomDemo",
            "[lens-switch][callback-register] deviceId=$deviceId, source=$instanceIdentity, registered=${cameraDoNotUseMe != null}"
        )
    }

    /**
     * Enabling installs the listeners and then handles permission synchronously, so the transport
     * is started or a connect is requested before this returns.
     */
    override fun enableProduce(producing: Boolean) {
        super.enableProduce(producing)
        if (produceEnabled) {
            deviceFacade.customizedIoTDevice?.setOnVideoFrameListener(videoFrameListener)
            deviceFacade.customizedIoTDevice?.setOnAudioFrameListener(audioFrameListener)
            grantPermission { ret -> handleTransportPermission(ret) }
        } else {
            transportStarted = false
            interruptedByDisconnect = false
            // Disable producing capability from media source(here).
            deviceFacade.customizedIoTDevice?.setOnVideoFrameListener(null)
            deviceFacade.customizedIoTDevice?.setOnAudioFrameListener(null)
            TGLog.i(TAG, "[${instanceIdentity}][${deviceId}] stop video")
            // A zero window start makes updateReceivedBitrate reset its counters on the next
            // frame, so each enable begins a fresh window.
            bitrateWindowStart = 0
            if (autoObserverFrames()) {
                // TODO: it will be removed later.
                deviceFacade.cameraDoNotUseMe?.unregisterCameraAVListener(internalDeprecatedFramesCallback)
            }
            stopVideo()
            stopAudio()
            resetNoVideoFrame()
        }
    }

    fun resetNoVideoFrame() {
        noVideoFrameHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Each call cancels the pending check and re-arms a 5000 ms timer, so onNoVideoFrame fires
     * only after five seconds with no counted video frame, including right after transport starts.
     */
    fun updateNoVideoFrame() {
        noVideoFrameHandler.removeCallbacksAndMessages(null)
        noVideoFrameHandler.postDelayed({
            notifyNoVideoFrame()
        }, 5000)
    }

    private fun onMessageCode(messageCode: MessageCode) {
        onMessageCode?.accept(messageCode)
    }

    private fun onConnectStatus(connectStatus: ConnectStatus) {
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][connect-status] status = ${connectStatus.status}")
        when (connectStatus.status) {
            Status.SUCCESS -> {
                // The extended-data callback is re-registered on every SUCCESS, even when not
                // producing.
                registerExtendedDataCallback()
                if (!produceEnabled) {
                    return
                }
                val afterInterruption = interruptedByDisconnect
                interruptedByDisconnect = false
                TGLog.i(
                    TAG,
                    "[$instanceIdentity][$deviceId][connect-status] resume media transport, afterInterruption=$afterInterruption"
                )
                if (autoObserverFrames()) {
                    deviceFacade.cameraDoNotUseMe?.registerCameraAVListener(internalDeprecatedFramesCallback)
                }
                startMediaTransport(afterInterruption)
            }

            // A device-initiated disconnect clears transportStarted, so later statuses are not
            // treated as interruptions and the next SUCCESS resumes with afterInterruption=false.
            Status.DISCONNECTED_BY_DEVICE -> {
                transportStarted = false
                interruptedByDisconnect = false
            }

            else -> {
                // Any other status marks an interruption only while producing with transport
                // running.
                if (!produceEnabled || !transportStarted) {
                    return
                }
                interruptedByDisconnect = true
            }
        }
    }

    /**
     * The hook runs before the streams start, and transportStarted is set only after both start
     * calls return.
     */
    private fun startMediaTransport(afterInterruption: Boolean) {
        onBeforeMediaTransportStart(afterInterruption)
        startVideo()
        startAudio()
        transportStarted = true
        updateNoVideoFrame()
    }

    private fun notifyNoVideoFrame() {
        TGLog.i(TAG, "[updateNoVideoFrame] ...")
        onNoVideoFrame?.accept(true)
    }

    /**
     * Update received bitrate information for video streams only.
     * 更新接收的视频流的比特率信息。
     */
    private fun updateReceivedBitrate(data: ByteArray) {
        // reset if reach max window
        if (bitrateWindowStart == 0L || receivedFrameCount > 54000) {
            // The window resets on the first frame after enabling (start is 0) or after 54000
            // frames, about 30 minutes at 30 fps.
            TGLog.i(TAG, "[updateReceivedBitrate] ...")
            TGLog.i(TAG, "[updateReceivedBitrate]   |__reset")
            bitrateWindowStart = System.currentTimeMillis()
            receivedBytes = 0
            receivedFrameCount = 0
        }

        receivedBytes += data.size
        receivedFrameCount++

        // Update bitrate every second
        if (System.currentTimeMillis() - lastReportMillis > 1000) {
            // lastReportMillis starts at 0, so the first frame passes the 1000 ms check, but
            // elapsed time is then under a second and nothing is reported; the report time is
            // still updated.
            val elapsedSeconds = (System.currentTimeMillis() - bitrateWindowStart) / 1000.0

            if (elapsedSeconds >= 1.0) {
                val frameRate: Double = receivedFrameCount * 1.0 / elapsedSeconds
                // receivedBytes / 1024 is integer division before the split by seconds, e.g.
                // 5,000,000 bytes over 2.0 s gives 4882 / 2.0 = 2441.0 KB/s; 120 frames over 4.0 s
                // give 30.0 FPS.
                val bitrate: Double = receivedBytes / 1024 / elapsedSeconds
                reportHandler.post {
                    reportBitrate(bitrate, frameRate, elapsedSeconds)
                }
            }
            lastReportMillis = System.currentTimeMillis()
        }
    }

    private fun reportBitrate(bitrate: Double, frameRate: Double, elapsedSeconds: Double) {
        onBitrate?.accept(bitrate)
        onFrameRate?.accept(frameRate)

        if (elapsedSeconds.toInt() % BITRATE_PRINT_INTERNAL== 0) {
            TGLog.i(TAG, "[updateReceivedBitrate] ...")
            TGLog.i(TAG, "[updateReceivedBitrate]   |__${decimalFormat.format(bitrate)} KB/s")
            TGLog.i(TAG, "[updateReceivedBitrate]   |__${decimalFormat.format(frameRate)} FPS")
        }
    }

    private fun handleTransportPermission(ret: Ret) {
        TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][enableVideoTransport] permission $ret")
        // On success the legacy listener and the extended-data callback are registered first; if
        // the device is not connected, connect() is called and transport starts later on the
        // SUCCESS status.
        if (ret.success) {
            // Register camera frame listener.
            if (autoObserverFrames()) {
                deviceFacade.cameraDoNotUseMe?.registerCameraAVListener(internalDeprecatedFramesCallback)
            }
            // Register extended data callback.
            registerExtendedDataCallback()
            TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][enableVideoTransport] onCustomExtendedDataCallback")
            // Request monitor frames from camera.
            if (!deviceFacade.connected()) {
                TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][enableVideoTransport] connect")
                deviceFacade.connect()
            } else {
                TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][enableVideoTransport] start video")
                interruptedByDisconnect = false
                startMediaTransport(false)
            }
        } else {
            // On denial both streams are stopped and the watchdog is cancelled, while the frame
            // listeners set by enableProduce stay installed.
            TGLog.i(TAG, "[${instanceIdentity}][${deviceId}] stop video")
            // Stop data transport
            stopVideo()
            stopAudio()
            resetNoVideoFrame()
        }
    }

    /**
     * Grants the transport permission immediately.
     */
    private fun grantPermission(consumer: Consumer<Ret>) {
        // Permission is granted synchronously and always reports success.
        consumer.accept(Ret.success())
    }
}
