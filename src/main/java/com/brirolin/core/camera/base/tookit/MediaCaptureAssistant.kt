/*
 * Dumps audio and video frames received, sent or played during a session into files under the
 * directory given to start. Every enqueue call does nothing unless start has run and stop has not
 * been called since. Each call creates its target file on first use and appends raw bytes to it.
 * Audio goes to one fixed-name file per kind. Video gets one file per recorder name and channel,
 * written only from the first usable frame on, and MJPEG frames become numbered jpg files inside a
 * directory. Each enqueue method catches every Throwable, logging it except for stream audio.
 */
package com.brirolin.core.camera.base.tookit

import com.tg.appcommon.android.TGLog
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * 采集音视频数据并暂存成文件.
 */
object MediaCaptureAssistant {
  /**
   * Readable by callers but changed only through start and stop.
   */
  var enabled = false
    private set
  /**
   * Null until the first start; stop leaves it set, so after stop only enabled blocks writing.
   */
  private var baseDir: File? = null

  /**
   * Resolved on first write and reset to null by start, so a new start with another directory
   * writes there rather than to the old paths.
   */
  private var receivedStreamAudioFile: File? = null
  private var receivedAudioFile: File? = null
  private var sentAudioFile: File? = null
  private var playedAudioFile: File? = null

  /**
   * Shared by every MJPEG directory, so jpg names are unique within a session but not consecutive
   * per directory.
   */
  private var fileIndex = 0L
  /**
   * Keyed by "recorderName_channel"; keyFrameMap uses the same keys to remember whether that
   * stream may be written yet.
   */
  private val videoFiles = HashMap<String, File>()
  private val keyFrameMap = HashMap<String, Boolean>()

  /**
   * Resets all per-session state so the next writes resolve new files; the directory itself is not
   * created here.
   */
  fun start(dir: File) {
    TGLog.i("MediaCaptureAssistant_", "[start] start media capture at ${dir.absolutePath}")
    enabled = true
    baseDir = dir
    sentAudioFile = null
    receivedAudioFile = null
    receivedStreamAudioFile = null
    playedAudioFile = null
    videoFiles.clear()
    keyFrameMap.clear()
    fileIndex = 0L
  }

  /**
   * Clearing the video maps means the next session opens fresh timestamped files and waits for key
   * frames again; audio file references stay until start resets them.
   */
  fun stop() {
    TGLog.i("MediaCaptureAssistant_", "[stop] stop media capture")
    enabled = false
    videoFiles.clear()
    keyFrameMap.clear()
  }

  /**
   * Bytes are appended exactly as given; if the file still cannot be created, the frame is skipped
   * with a log line.
   */
  fun enqueueSentAudio(pcmData: ByteArray) {
    if (enabled && baseDir != null) {
      try {
        if (sentAudioFile == null) {
          sentAudioFile = File(baseDir!!, "sent_audio.pcm")
        }
        if (!sentAudioFile!!.exists()) {
          TGLog.i("MediaCaptureAssistant_", "[enqueueSentAudio] enqueue, but not exist.")
          sentAudioFile?.createNewFile()
          TGLog.i(
            "MediaCaptureAssistant_",
            "[enqueueSentAudio] enqueue, but not exist. fix: ${sentAudioFile?.exists()}"
          )
        }
        if (!sentAudioFile!!.exists()) {
          TGLog.i("MediaCaptureAssistant_", "[enqueueSentAudio] enqueue, but file still not exist.")
        } else {
          sentAudioFile?.let { appendToFile(it, pcmData) }
        }
      } catch (e: Throwable) {
        TGLog.i("MediaCaptureAssistant_", "[enqueueSentAudio] ERROR $e")
      }
    }
  }

  /**
   * Decoded PCM from the device goes to received_audio_origin.pcm, converted from samples to bytes
   * before appending.
   */
  fun enqueueReceivedAudio(pcmData: ShortArray) {
    if (enabled && baseDir != null) {
      try {
        if (receivedAudioFile == null) {
          receivedAudioFile = File(baseDir!!, "received_audio_origin.pcm")
        }
        if (!receivedAudioFile!!.exists()) {
          TGLog.i("MediaCaptureAssistant_", "[enqueueReceivedAudio] enqueue, but not exist.")
          receivedAudioFile?.createNewFile()
          TGLog.i(
            "MediaCaptureAssistant_",
            "[enqueueReceivedAudio] enqueue, but not exist. fix: ${receivedAudioFile?.exists()}"
          )
        }
        if (!receivedAudioFile!!.exists()) {
          TGLog.i(
            "MediaCaptureAssistant_",
            "[enqueueReceivedAudio] enqueue, but file still not exist."
          )
        } else {
          receivedAudioFile?.apply {
            if (!exists()) {
              TGLog.i("MediaCaptureAssistant_", "[enqueueReceivedAudio] enqueue, but not exist.")
              createNewFile()
              TGLog.i(
                "MediaCaptureAssistant_",
                "[enqueueReceivedAudio] enqueue, but not exist. fix: ${exists()}"
              )
            }
            // Each 16-bit sample takes two bytes, so 160 samples append 320 bytes.
            val byteArray = ByteArray(pcmData.size * 2)
            // Little-endian order is set explicitly because ByteBuffer defaults to big-endian.
            ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmData)
            appendToFile(this, byteArray)
          }
        }
      } catch (e: Throwable) {
        TGLog.i("MediaCaptureAssistant_", "[enqueueReceivedAudio] ERROR $e")
      }
    }
  }

  /**
   * Uses the same conversion as enqueueReceivedAudio but writes to received_audio_play.pcm, so
   * played samples are kept apart from received ones.
   */
  fun enqueuePlayedAudio(pcmData: ShortArray) {
    if (enabled && baseDir != null) {
      try {
        if (playedAudioFile == null) {
          playedAudioFile = File(baseDir!!, "received_audio_play.pcm")
        }
        if (!playedAudioFile!!.exists()) {
          TGLog.i("MediaCaptureAssistant_", "[enqueuePlayedAudio] enqueue, but not exist.")
          playedAudioFile?.createNewFile()
          TGLog.i(
            "MediaCaptureAssistant_",
            "[enqueuePlayedAudio] enqueue, but not exist. fix: ${playedAudioFile?.exists()}"
          )
        }
        if (!playedAudioFile!!.exists()) {
          TGLog.i(
            "MediaCaptureAssistant_",
            "[enqueuePlayedAudio] enqueue, but file still not exist."
          )
        } else {
          playedAudioFile?.apply {
            val byteArray = ByteArray(pcmData.size * 2)
            ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmData)
            appendToFile(this, byteArray)
          }
        }
      } catch (e: Throwable) {
        TGLog.i("MediaCaptureAssistant_", "[enqueuePlayedAudio] ERROR $e")
      }
    }
  }

  /**
   * Encoded stream audio is appended unchanged to a .g711a file; unlike the other writers,
   * failures here leave no log line.
   */
  fun enqueueReceivedStreamAudio(data: ByteArray) {
    if (enabled && baseDir != null) {
      try {
        if (receivedStreamAudioFile == null) {
          receivedStreamAudioFile = File(baseDir!!, "received_audio_origin.g711a")
        }
        if (!receivedStreamAudioFile!!.exists()) {
          TGLog.i("MediaCaptureAssistant_", "[enqueueReceivedStreamAudio] enqueue, but not exist.")
          receivedStreamAudioFile?.createNewFile()
          TGLog.i(
            "MediaCaptureAssistant_",
            "[enqueueReceivedStreamAudio] enqueue, but not exist. fix: ${receivedStreamAudioFile?.exists()}"
          )
        }
        if (!receivedStreamAudioFile!!.exists()) {
          TGLog.i(
            "MediaCaptureAssistant_",
            "[enqueueReceivedStreamAudio] enqueue, but file still not exist."
          )
        } else {
          receivedStreamAudioFile?.apply {
            if (!exists()) {
              TGLog.i(
                "MediaCaptureAssistant_",
                "[enqueueReceivedStreamAudio] enqueue, but not exist."
              )
              createNewFile()
              TGLog.i(
                "MediaCaptureAssistant_",
                "[enqueueReceivedStreamAudio] enqueue, but not exist. fix: ${exists()}"
              )
            }
            appendToFile(this, data)
          }
        }
      } catch (e: Throwable) {
      }
    }
  }

  /**
   * Codec is compared after truncation to Short, so only its low 16 bits count: 78 picks .h264, 80
   * .h265, 79 .mjpeg and anything else .unknown. Frames of a new stream are dropped until an H.264
   * or H.265 key frame arrives, while MJPEG frames pass at once. An .unknown stream never passes
   * this check, so nothing is ever written for it.
   */
  fun enqueueReceivedVideo(codec: Int, keyFrame: Boolean, data: ByteArray, channel: Int = 0, recorderName: String = "default") {
    if (enabled && baseDir != null) {
      try {
        // Example: recorderName "default" and channel 0 give key "default_0".
        val key = "${recorderName}_$channel"
        if (!videoFiles.containsKey(key)) {
          val ext = when (codec.toShort().toInt()) {
            78 -> ".h264"
            80 -> ".h265"
            79 -> ".mjpeg"
            else -> ".unknown"
          }
          // The file name holds recorderName, hour_minute_second and channel, so two keys
          // created in the same second on the same channel map to different paths.
          val formattedTimestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH_mm_ss"))
          // Example: a key first seen at 14:05:09 gets received_video_default_14_05_09_0.h264.
          val newFile = File(baseDir!!, "received_video_${recorderName}_$formattedTimestamp" + "_$channel" + ext)

          if (!newFile.exists()) {
            TGLog.i("MediaCaptureAssistant_", "[enqueueReceivedVideo] enqueue, but not exist.")
            // MJPEG output is a directory because appendToFile writes each frame into it as a
            // separate jpg.
            if (ext == ".mjpeg") newFile.mkdirs() else newFile.createNewFile()
            TGLog.i(
              "MediaCaptureAssistant_",
              "[enqueueReceivedVideo] enqueue, but not exist. fix: ${newFile.exists()}"
            )
          }
          if (!newFile.exists()) {
            TGLog.i(
              "MediaCaptureAssistant_",
              "[enqueueReceivedVideo] enqueue, but file still not exist."
            )
            // Returning leaves the key out of videoFiles, so the next frame retries with a fresh
            // timestamp.
            return
          }
          if (newFile.name.endsWith(".mjpeg")) {
            val ret = newFile.mkdirs()
            TGLog.i("MediaCaptureAssistant_", "[enqueueReceivedVideo] craete dir ret = $ret, ${newFile.absolutePath}")
          } else {
            val ret = newFile.createNewFile()
            TGLog.i("MediaCaptureAssistant_", "[enqueueReceivedVideo] craete file ret = $ret, ${newFile.absolutePath}")
          }
          videoFiles[key] = newFile
        }
        if (videoFiles.containsKey(key)) {
          // A missing entry means this stream has not yet been allowed to write.
          var gotKeyFrame = keyFrameMap[key] ?: false
          if (!gotKeyFrame) {
            if (keyFrame && (codec.toShort().toInt() == 78 || codec.toShort().toInt() == 80)) {
              gotKeyFrame = true
              keyFrameMap[key] = true
            }
            if (codec.toShort().toInt() == 79) {
              gotKeyFrame = true
              keyFrameMap[key] = true
            }
          }
          if (gotKeyFrame) {
            videoFiles[key]?.let {

              // The path is rechecked on every frame, so one removed during capture is recreated
              // in the same form.
              if (!it.exists()) {
                TGLog.i("MediaCaptureAssistant_", "[enqueueReceivedVideo] enqueue, but not exist.")
                if (codec.toShort().toInt() == 79) {
                  it.mkdirs()
                } else {
                  it.createNewFile()
                }
                TGLog.i(
                  "MediaCaptureAssistant_",
                  "[enqueueReceivedVideo] enqueue, but not exist. fix: ${it.exists()}"
                )
              } else if (it.length() > 20 * 1024 * 1024) {
                // 文件超过最大限制,删掉重新创建
                val ret = it.delete()
                // The limit is 20 * 1024 * 1024 = 20,971,520 bytes. After the reset, writing goes
                // on at once without a new key frame, because keyFrameMap is left untouched.
                it.createNewFile()
                TGLog.i("MediaCaptureAssistant_", "[enqueueReceivedVideo] file exceeded size, delete ret = $ret, ${it.absolutePath}")
              }
              appendToFile(it, data)
            }
          }
        }
      } catch (e: Throwable) {
        TGLog.d("MediaCaptureAssistant_", "[enqueueReceivedVideo] ERROR $e")
      }
    }
  }

  /**
   * Chooses by what the path is on disk. A regular file is opened in append mode on each call and
   * closed by use. Anything else is treated as a directory and gets a new jpg named from
   * fileIndex, for example 0.jpg and then 1.jpg. Errors are logged and swallowed, so one failed
   * frame does not stop later ones.
   */
  private fun appendToFile(file: File, bs: ByteArray) {
    try {
      if (file.isFile) {
        FileOutputStream(file, true).use { it.write(bs) }
      } else {
        // 目录时每次写入一个按序号命名的 jpg
        val fileName = "${fileIndex++}.jpg"
        FileOutputStream(File(file, fileName), true).use { it.write(bs) }
      }
    } catch (e: Throwable) {
      TGLog.i("MediaCaptureAssistant_", "[enqueue] ERROR $e")
    }
  }
}
