package com.brirolin.core.device.talk

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.media.render.AudioMode
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AudioRecorder
import com.tg.data.media.OnICameraRecordListener

/**
 * Talk to the device: records the phone microphone, passes the PCM through the transform and
 * sends it to the camera of the facade. With instructionAuto the talk start/stop instructions
 * are sent too; otherwise the caller negotiates them and only sets deviceAllowed.
 */
class DeviceTalkback(private val deviceFacade: DeviceFacade) {
    var sampleRate: Int = AudioRecorder.DEFAULT_SAMPLE_RATE
        @JvmName("assignSampleRate") set
    private var mode = AudioMode.MODE_NORMAL
    private var instructionAuto = true
    @Volatile
    private var deviceAllowed = false
    private var transform: Transform? = null
    private var statusObserver: Consumer<Ret>? = null
    private var running = false

    private val recordListener = object : OnICameraRecordListener {
        override fun onRecordData(data: ByteArray) = send(data)

        override fun onRecordData(data: ByteArray, size: Int) = send(if (size == data.size) data else data.copyOf(size))
    }

    fun setInstructionAuto(auto: Boolean) {
        instructionAuto = auto
    }

    fun setDeviceAllowed(allowed: Boolean) {
        deviceAllowed = allowed
    }

    fun setMode(mode: AudioMode) {
        this.mode = mode
        AudioRecorder.FORCE_MODE_IN_COMMUNICATION = mode == AudioMode.MODE_IN_COMMUNICATION
    }

    fun setSampleRate(sampleRate: Int) {
        this.sampleRate = sampleRate
    }

    fun observeStatus(observer: Consumer<Ret>?) {
        statusObserver = observer
    }

    fun setTransform(transform: Transform?) {
        this.transform = transform
    }

    fun start() {
        if (running) return
        val recorder = AudioRecorder.getInstance()
        recorder.setAudioSampleRate(sampleRate)
        recorder.createDefaultAudio(mode == AudioMode.MODE_IN_COMMUNICATION)
        if (recorder.status == AudioRecorder.Status.STATUS_NO_READY) {
            statusObserver?.accept(Ret.error(-1, "microphone not available"))
            return
        }
        running = true
        if (instructionAuto) {
            deviceAllowed = true
            deviceFacade.cameraDoNotUseMe?.startSpeaking()
        }
        recorder.startRecord(recordListener)
        statusObserver?.accept(Ret.success())
        TGLog.i(TAG, "[start] sampleRate=$sampleRate, mode=$mode")
    }

    fun stop() {
        if (!running) return
        running = false
        AudioRecorder.getInstance().pauseRecord()
        if (instructionAuto) {
            deviceFacade.cameraDoNotUseMe?.stopSpeaking()
        }
        deviceAllowed = false
    }

    private fun send(pcm: ByteArray) {
        if (!deviceAllowed) return
        val t = transform
        if (t == null) {
            toCamera(pcm)
        } else {
            t.next = ::toCamera
            t.emit(pcm)
        }
    }

    private fun toCamera(pcm: ByteArray) {
        val camera = deviceFacade.cameraDoNotUseMe ?: return
        if (camera.isConnected) {
            camera.sendAudioData(pcm, if (sampleRate == 16000) 10 else 2)
        }
    }

    companion object {
        private const val TAG = "DeviceTalkback"
    }
}
