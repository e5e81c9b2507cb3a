/*
 * Turns stored audio frames into little-endian 16-bit PCM frames and passes them to the
 * overridable onPcmAudioFrameReady hook. renderAudio routes each frame by isAudioAac. AAC goes
 * through a lazily created AacDecoder whose listener calls toPcmAudio, and all other audio is
 * decoded as G.711 A-law on the calling thread. Both paths meet in appendPcmAudio, which copies
 * the source frame's metadata, packs the samples and downsamples frames flagged 10. destroy closes
 * the MobileAEC instance and stops the decoder.
 */
package com.brirolin.core.media.source

import com.tg.appcommon.android.TGLog
import com.tg.audio.MobileAEC
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.AacDecoder
import com.tg.data.media.AudioUtils
import com.tg.data.media.G711Code
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class StorageDownloader {

    private val tag: String = "StorageDownloader"
    private var aacDecoder: AacDecoder? = null
    open var width: Int = 0
    open var height: Int = 0
    private var mobileAec: MobileAEC? = null

    /**
     * Creates MobileAEC only for the 8 kHz rate. Any other rate leaves it null, so prepare is
     * skipped and the next frame tries to create it again.
     */
    private fun initMobileAec(sampleRate: Int) {
        if (null == mobileAec) {
            if (sampleRate == MobileAEC.SamplingFrequency.FS_8000Hz.fs) {
                mobileAec = MobileAEC(MobileAEC.SamplingFrequency.FS_8000Hz)
                TGLog.i(tag, "[renderAudio] 【MobileAEC 】 init")
            }
            mobileAec?.prepare()
        }
    }

    open fun renderAudio(mediaFrame: MediaFrame) {
        // Frames with no AVFrames or no bytes are dropped before MobileAEC is set up or a decoder
        // is chosen.
        if (null == mediaFrame.data || null == mediaFrame.data.data) {
            return
        }
        initMobileAec(mediaFrame.data.audioSample)
        if (mediaFrame.data.isAudioAac) {
            decodeAac(mediaFrame.data)
        } else {
            decodeG711(mediaFrame.data)
        }
    }

    private fun decodeAac(frames: AVFrames?) {
        if (aacDecoder == null) {
            aacDecoder = AacDecoder().apply {
                setOnAacDecoderListener { aFrame ->
                    aFrame?.let {
                        toPcmAudio(it)
                    }
                }
            }
        }
        // Starts the decoder whenever it reports not ready, which covers the first frame after it
        // is created.
        aacDecoder?.let { decoder ->
            if (!decoder.isDecoderReady) {
                decoder.start()
            }
        }
        if (frames?.data != null) {
            aacDecoder?.decode(frames)
        }
    }

    open fun appendPcmAudio(pcm: ShortArray, sourceAvFrames: AVFrames) {
        val bytes: ShortArray = pcm
        if (0 == bytes.size) return
        val avFrame = AVFrames(sourceAvFrames.flags, null, sourceAvFrames.timestamp).apply {
            copyRuntimeMetadataFrom(sourceAvFrames)
        }
        // Each 16-bit sample takes two bytes, so 160 samples give 320 bytes.
        val byteArray = ByteArray(bytes.size * 2)
        ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            .put(bytes)
        avFrame.data = byteArray
        // After resampling, the frame is relabelled flag 2, so consumers see it as 8 kHz data.
        if (10 == avFrame.flags) {
            // 16k PCM 下采样为 8k PCM
            avFrame.data = AudioUtils.PcmResample16kTo8k(byteArray)
            avFrame.flags = 2
        }
        onPcmAudioFrameReady(avFrame)
    }

    open fun onPcmAudioFrameReady(avFrames: AVFrames) = Unit

    private fun toPcmAudio(frames: AVFrames) {
        val data = frames.data
        var short: ShortArray
        short = ShortArray(data.size)
        try {
            ByteBuffer.wrap(frames.data)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(short)
        } catch (e: BufferUnderflowException) {
            // A buffer of n bytes holds only n/2 shorts, and an odd trailing byte is dropped; for
            // example, 4096 bytes give 2048 samples.
            short = ShortArray(data.size / 2)
            ByteBuffer.wrap(data)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(short)
        }

        appendPcmAudio(short, frames)
    }


    private fun decodeG711(frames: AVFrames) {
        val g711 = frames.data
        // A-law yields one 16-bit sample per input byte, so the PCM array matches the input
        // length.
        val pcm = ShortArray(g711.size)
        G711Code.G711aDecoder(pcm, g711, g711.size)
        appendPcmAudio(pcm, frames)
    }

    fun release() = destroy()

    open fun destroy() {
        TGLog.i(tag, "[destroy] ")
        mobileAec?.let {
            it.close()
            TGLog.i(tag, "[stop][mobileAEC] close")
        }
        aacDecoder?.stop()
    }
}
