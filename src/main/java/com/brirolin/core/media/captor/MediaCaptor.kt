/*
 * Coordinates talkback audio and device video capture so that one start-speaking and one
 * stop-speaking instruction bracket whichever streams are running. Both captors have automatic
 * instructions turned off, and device permission is withheld until the device replies. The first
 * stream to start registers a response observer and sends the start instruction. The reply,
 * handled in onReceiveResponse, decides which captors are allowed and reports the result through
 * onTalkbackState. The last stream to stop unregisters the observer and sends the stop
 * instruction.
 */
package com.brirolin.core.media.captor

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoCaptureConfigure
import com.brirolin.base.toolkit.address
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.brirolin.core.device.talk.DeviceTalkback
import com.brirolin.core.video.capture.VideoCaptor
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TGLog

class MediaCaptor(
    private val deviceFacade: DeviceFacade,
    context: Context,
    private val codecType: CodecType = CodecType.AVC,
) {

    companion object {
        const val TAG = "_MediaCaptor_"
    }

    /**
     * Kept as one instance so that the same object given to observeOnReceive can later be removed
     * by unObserveOnReceive.
     */
    private val instructionReceiver = Consumer { instruction: Instruction ->
        onReceiveResponse(instruction)
    }

    /**
     * These two flags together decide whether sendInstructionStart and sendInstructionStop
     * actually send anything.
     */
    var videoCapturing = false
    var audioCapturing = false

    /**
     * The speaking instructions come from this class, not from the captors, so the captor's
     * automatic instruction is switched off.
     */
    val videoCaptor = VideoCaptor(deviceFacade, context, codecType).apply {
        setInstructionAuto(false)
    }
    val audioCaptor = DeviceTalkback(deviceFacade).apply {
        setInstructionAuto(false)
    }

    private val logPrefix = this.address()

    init {
        TGLog.i(TAG, "[$logPrefix][init] ......")
        TGLog.i(TAG, "[$logPrefix][init]    |__ deviceFacade = $deviceFacade")
        TGLog.i(TAG, "[$logPrefix][init]    |__ context = $context")
    }

    /**
     * Given success when the reply's err is 0 or 3, and an error Ret with code -1 when it is 7.
     */
    var onTalkbackState: Consumer<Ret>? = null
        set(value) {
            field = value
        }

    /**
     * Runs before the caller sets its flag, so it sends only for the first stream. For example,
     * with audio running, starting video finds audioCapturing true and only logs. While
     * disconnected, no observer is registered, so no reply can enable the captors.
     */
    private fun sendInstructionStart() {
        if (!audioCapturing && !videoCapturing) {
            videoCaptor.setDeviceAllowed(false)
            audioCaptor.setDeviceAllowed(false)
            if (deviceFacade.connected()) {
                deviceFacade.instruct.observeOnReceive(instructionReceiver)
                deviceFacade.cameraDoNotUseMe?.startSpeaking()
                TGLog.i(TAG, "[sendInstructionStart] sent.")
            } else {
                TGLog.i(TAG, "[sendInstructionStart] not connected.")
            }
        } else {
            TGLog.i(TAG, "[sendInstructionStart] sent before.")
        }
    }

    /**
     * Runs after the caller clears its flag, so it sends only when the last stream stops. With
     * both streams running, stopping audio leaves videoCapturing true, and nothing is sent.
     */
    private fun sendInstructionStop() {
        if (!audioCapturing && !videoCapturing) {
            videoCaptor.setDeviceAllowed(false)
            audioCaptor.setDeviceAllowed(false)
            if (deviceFacade.connected()) {
                deviceFacade.instruct.unObserveOnReceive(instructionReceiver)
                deviceFacade.cameraDoNotUseMe?.stopSpeaking()
                TGLog.i(TAG, "[sendInstructionStop] sent.")
            } else {
                TGLog.i(TAG, "[sendInstructionStop] not connected.")
            }
        } else {
            TGLog.i(TAG, "[sendInstructionStop] sent before.")
        }
    }

    fun startCaptureAudio() {
        TGLog.i(TAG, "[$logPrefix][startCaptureAudio]")
        if (audioCapturing) {
            TGLog.i(TAG, "[$logPrefix][startCaptureAudio] already capturing.")
            return
        }

        // Starts the captor before the instruction is sent; its device permission is then reset to
        // false until a reply arrives.
        audioCaptor.start()
        sendInstructionStart()

        // Set only after sendInstructionStart so that the guard there still sees the earlier
        // state.
        audioCapturing = true
        TGLog.i(TAG, "[$logPrefix][startCaptureAudio] Done.")
    }

    fun startCaptureVideo(videoCaptureConfigure: VideoCaptureConfigure) {
        TGLog.i(TAG, "[$logPrefix][startCaptureVideo]")
        if (videoCapturing) {
            TGLog.i(TAG, "[$logPrefix][startCaptureVideo] already capturing.")
            return
        }

        videoCaptor.start(videoCaptureConfigure)
        sendInstructionStart()

        videoCapturing = true
        TGLog.i(TAG, "[$logPrefix][startCaptureVideo] Done.")
    }

    fun stopCaptureAudio() {
        TGLog.i(TAG, "[$logPrefix][stopCaptureAudio]")
        if (!audioCapturing) {
            TGLog.i(TAG, "[$logPrefix][stopCaptureAudio] not capturing.")
            return
        }

        audioCaptor.stop()
        // Cleared before sendInstructionStop so that its guard can tell whether this was the last
        // running stream.
        audioCapturing = false
        sendInstructionStop()
        TGLog.i(TAG, "[$logPrefix][stopCaptureAudio] Done.")
    }

    fun stopCaptureVideo() {
        TGLog.i(TAG, "[$logPrefix][detachPreview]")
        if (!videoCapturing) {
            TGLog.i(TAG, "[$logPrefix][stopCaptureVideo] not capturing.")
            return
        }
        videoCaptor.stop()
        videoCapturing = false
        sendInstructionStop()
        TGLog.i(TAG, "[$logPrefix][stopCaptureVideo] Done.")
    }

    /**
     * Acts only on instruction id 1 with data, decoded as Tcis_ErrorResp with cmd 818; any other
     * err value changes nothing.
     */
    private fun onReceiveResponse(instruction: Instruction) {
        val data = instruction.data
        if (instruction.id == 1 && data != null) {
            val response = AVIOCTRLDEFs.Tcis_ErrorResp(data)
            if (response.cmd == 818) {
                when (response.err) {
                    0 -> {
                        TGLog.i(TAG, "[onReceiveResponse] Ok, device support new instruction and allowed.")
                        onTalkbackState?.accept(Ret.success())
                        videoCaptor.setDeviceAllowed(true)
                        audioCaptor.setDeviceAllowed(true)
                    }

                    // Video stays disallowed and only audio proceeds, through startSpeakingOld.
                    3 -> {
                        TGLog.i(TAG, "[onReceiveResponse] Device un-support, send old instruction.")
                        videoCaptor.setDeviceAllowed(false)
                        audioCaptor.setDeviceAllowed(true)
                        deviceFacade.cameraDoNotUseMe?.startSpeakingOld()
                        onTalkbackState?.accept(Ret.success())
                    }

                    // Permissions stay at the false set by sendInstructionStart.
                    7 -> {
                        TGLog.i(TAG, "[onReceiveResponse] Talkback channel being used.")
                        onTalkbackState?.accept(Ret.error(-1, "Talkback channel being used."))
                    }
                }
            }
        }
    }
}
