/*
 * Records a stored time range from a device into MP4 files, one camera index after another and one
 * file per video channel. startDownload checks the request, builds its own DeviceFacade and a
 * DeviceStorageMediaSource at four-times speed, then startNextCameraIndex seeks the source to each
 * camera index in turn. observeCameraIndex routes that index's video and audio frames into
 * per-channel DeviceScreenRecord instances. A camera index ends when a recorder reports the
 * requested duration, when no frame arrives for a minute, or after the duration plus ten minutes;
 * its records are then exported and the chain moves on. Results gather in downloadResults and
 * reach the caller once the queue is empty, after stopInternal has released everything; cancel
 * exports what is open and ends the run.
 */
package com.brirolin.core.media.source.impl.local

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.StorageDownloader
import com.brirolin.core.media.source.impl.Speed
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * baseFacade is never driven directly: startDownload only copies its device id, mode, LAN and
 * pre-connect settings into a fresh facade, so disconnecting at the end leaves the caller's
 * connection alone.
 */
class DeviceStorageDownloader(private val context: Context, private val baseFacade: DeviceFacade) {

  companion object {
    const val TAG = "DeviceStorageDownloader"
    const val ONE_SECOND_MS = 1000L
    const val ONE_MINUTE_MS = 60 * ONE_SECOND_MS
    /**
     * Added to the range duration to form the hard cap per camera index, 600,000 ms.
     */
    const val TEN_MINUTES_MS = 600 * ONE_SECOND_MS
  }

  /**
   * Timeout and stop tasks are posted on the main looper, so exports started by them begin on the
   * main thread.
   */
  private val handler = Handler(Looper.getMainLooper())

  private var onStateChanged: ((Boolean) -> Unit)? = null

  var statusObserver: DeviceScreenRecord.RecordStatusObserver? = null

  /**
   * Guards against overlapping runs: a second startDownload while this is true returns without
   * invoking its callback.
   */
  var isDownloading: Boolean = false
    private set

  /**
   * Set only by stopAllAndExport; while true, every guard below drops frames, timeouts and the
   * move to the next camera index.
   */
  private var isStopping: Boolean = false

  private var requestedStartTime: Long? = null
  private var requestedEndTime: Long? = null

  /**
   * Queue of camera indexes still to record; the one being recorded has already been removed and
   * is held in currentCameraIndex.
   */
  private var cameraIndexes: MutableList<Int>? = null
  private var currentCameraIndex: Int? = null

  private var outputDir: File? = null
  private var baseFileName: String? = null

  private var downloaderFacade: DeviceFacade? = null
  private var mediaSource: DeviceStorageMediaSource? = null

  /**
   * One recorder per channel (the video frame's subType) of the current camera index, cleared
   * before each camera index and on stop.
   */
  private val screenRecords = ConcurrentHashMap<Int, DeviceScreenRecord>()
  private val screenRecordChannelLogged = ConcurrentHashMap<Int, Boolean>()

  /**
   * Audio is not routed to a recorder by channel: each frame goes through renderAudio, and the PCM
   * callback appends it to every recorder that has started.
   */
  private val audioFrameProcessor = object : StorageDownloader() {
    fun handle(data: MediaFrame) {
      renderAudio(data)
    }

    override fun onPcmAudioFrameReady(avFrame: AVFrames) {
      screenRecords.values.forEach { screenRecord ->
        if (screenRecord.isStarted) {
          screenRecord.appendAudio(avFrame)
        }
      }
    }
  }

  /**
   * Reset per camera index: isRecordStarted lets onStart reach statusObserver once, and
   * isStopRequested lets only the first stop trigger export.
   */
  private val isRecordStarted = AtomicBoolean(false)
  private val isStopRequested = AtomicBoolean(false)

  private var noFrameTimeoutRunnable: Runnable? = null
  /**
   * Last positive video timestamp; only read for the timeout logs.
   */
  private val lastVideoTimestamp: AtomicLong = AtomicLong(0)

  private var videoFrameConsumer: Consumer<MediaFrame>? = null
  private var audioFrameConsumer: Consumer<MediaFrame>? = null

  /**
   * Results of finished camera indexes, accessed under synchronized because they are added from
   * export callbacks.
   */
  private val downloadResults = mutableListOf<DownloadResult>()

  /**
   * Single camera index form; the index goes through the same filtering, so a negative value ends
   * with an empty result.
   */
  fun startDownload(
    index: DeviceStoragePlayback.Index,
    cameraIndex: Int = 0,
    screenSize: Pair<Int, Int>? = null,
    channelScreenSizes: Map<Int, Pair<Int, Int>>? = null,
    outputDir: File = defaultOutputDir(context),
    onDownloadComplete: ((List<DownloadResult>) -> Unit)? = null,
  ) {
    startDownload(
      index,
      intArrayOf(cameraIndex),
      screenSize,
      channelScreenSizes,
      outputDir,
      onDownloadComplete
    )
  }

  fun startDownload(
    index: DeviceStoragePlayback.Index,
    cameraIndexes: IntArray,
    screenSize: Pair<Int, Int>? = null,
    channelScreenSizes: Map<Int, Pair<Int, Int>>? = null,
    outputDir: File = defaultOutputDir(context),
    onDownloadComplete: ((List<DownloadResult>) -> Unit)? = null,
  ) {
    val startAt = index.start
    val endAt = index.end
    // A call during an active run is ignored and its callback never fires, while the checks below
    // report an empty list instead.
    if (isDownloading) {
      return
    }

    // Both ends must be positive and the end after the start; start 5000 with end 5000 is
    // rejected.
    if (startAt <= 0 || endAt <= 0 || endAt <= startAt) {
      onDownloadComplete?.invoke(emptyList())
      return
    }

    // At least one usable size is needed: a default with both sides positive, or any channel entry
    // with both sides positive; a lone 0x0 channel entry fails.
    val hasDefaultScreenSize = screenSize != null && (screenSize.first > 0 && screenSize.second > 0)
    val hasChannelScreenSize = channelScreenSizes?.values?.any { (w, h) -> w > 0 && h > 0 } == true
    if (!hasDefaultScreenSize && !hasChannelScreenSize) {
      onDownloadComplete?.invoke(emptyList())
      return
    }

    // Duplicates and negatives are dropped in first-seen order, which is also the recording order:
    // [1, 1, -1, 0] becomes [1, 0].
    val validCameraIndexes = cameraIndexes.distinct().filter { it >= 0 }
    if (validCameraIndexes.isEmpty()) {
      onDownloadComplete?.invoke(emptyList())
      return
    }

    isDownloading = true
    isStopping = false
    requestedStartTime = startAt
    requestedEndTime = endAt
    this.cameraIndexes = validCameraIndexes.toMutableList()
    this.currentCameraIndex = null
    downloadResults.clear()
    onStateChanged?.invoke(true)

    if (!outputDir.exists()) outputDir.mkdirs()
    this.outputDir = outputDir
    // Shared base name from which buildOutputFile derives every file name of this run.
    baseFileName = "TG-SD-${System.currentTimeMillis()}.mp4"

    val durationMs = endAt - startAt
    val speed = Speed.x4
    TGLog.i(
      TAG,
      "[startDownload] start=$startAt end=$endAt duration=$durationMs speed=$speed cameraIndexes=$validCameraIndexes"
    )

    // A separate facade with the hub cache off keeps this download's session apart from
    // baseFacade; stopInternal disconnects it.
    val facade = DeviceFacade(baseFacade.deviceId)
    facade.useCameraHubCache = false
    facade.mode = baseFacade.mode
    facade.lanReq = baseFacade.lanReq
    facade.preConnect = baseFacade.preConnect

    downloaderFacade = facade
    val source = DeviceStorageMediaSource(facade).apply {
      productionMode = DeviceStorageMediaSource.ProductionMode.SINGLE
      setSpeed(speed)
    }
    mediaSource = source

    startNextCameraIndex(startAt, durationMs, screenSize, channelScreenSizes, onDownloadComplete)
  }

  /**
   * Exports what the current camera index has recorded, then ends the run; no callback is passed,
   * so the result list is dropped but the files stay on disk. Does nothing when idle or already
   * stopping.
   */
  fun cancel() {
    TGLog.i(TAG, "[cancel]")
    stopAllAndExport(null)
  }

  /**
   * Runs once per camera index: the export callback built below adds that index's results and
   * calls this method again until the queue is empty.
   */
  private fun startNextCameraIndex(
    startTime: Long,
    durationMs: Long,
    screenSize: Pair<Int, Int>?,
    channelScreenSizes: Map<Int, Pair<Int, Int>>?,
    onDownloadComplete: ((List<DownloadResult>) -> Unit)?,
  ) {
    // After cancel, an export callback reaching here ends the chain instead of starting another
    // camera index.
    if (!isDownloading || isStopping) return

    val nextCameraIndex = cameraIndexes?.removeFirstOrNull()
    // With the queue empty, results are sorted by camera index then channel, so (1,0),(0,2),(0,0)
    // becomes (0,0),(0,2),(1,0); stopInternal runs before the callback, so isDownloading is
    // already false inside it.
    if (nextCameraIndex == null) {
      val snapshot = synchronized(downloadResults) {
        downloadResults
          .sortedWith(compareBy({ it.cameraIndex }, { it.channel }))
          .toList()
      }
      stopInternal("all-camera-indexes-finished")
      onDownloadComplete?.invoke(snapshot)
      return
    }

    currentCameraIndex = nextCameraIndex
    val source = mediaSource ?: return

    // Per-camera state is reset so flags, the watchdog and recorders of the previous index cannot
    // act on this one; its records were already finished before this callback ran.
    isRecordStarted.set(false)
    isStopRequested.set(false)
    lastVideoTimestamp.set(0)
    noFrameTimeoutRunnable?.let { handler.removeCallbacks(it) }
    noFrameTimeoutRunnable = null
    screenRecordChannelLogged.clear()
    screenRecords.clear()

    // Old consumers are detached and production paused before new consumers attach, so no frame
    // from the previous position reaches them; source errors are ignored.
    unobserveFrames(source)
    try {
      source.enableProduce(false)
    } catch (_: Throwable) {
    }

    // Collects the results of this camera index, then continues with the next one
    val callback: (List<DownloadResult>) -> Unit = { results ->
      synchronized(downloadResults) { downloadResults.addAll(results) }
      startNextCameraIndex(startTime, durationMs, screenSize, channelScreenSizes, onDownloadComplete)
    }

    source.onReceiveNextPart = null
    // Consumers are attached before seeking so the first frames of the new position are caught.
    observeCameraIndex(source, nextCameraIndex, durationMs, screenSize, channelScreenSizes, callback)
    source.seekNewChannel(startTime, nextCameraIndex)
  }

  /**
   * Finishes every recorder of the camera index into its own file and calls back once all finishes
   * report, sorted by channel; with no recorders it calls back at once with an empty list, which
   * moves straight to the next camera index.
   */
  private fun exportAllRecords(
    cameraIndex: Int,
    onDownloadComplete: (List<DownloadResult>) -> Unit,
  ) {
    // A fixed copy keeps the count in remaining equal to the records iterated.
    val records = screenRecords.toMap()
    TGLog.i(TAG, "[stopCurrentAndExport] cameraIndex=$cameraIndex records=${records.size}")

    if (records.isEmpty()) {
      onDownloadComplete(emptyList())
      return
    }

    val remaining = AtomicInteger(records.size)
    val results = mutableListOf<DownloadResult>()

    for ((channel, screenRecord) in records) {
      val outputFile = buildOutputFile(cameraIndex, channel)
      TGLog.i(
        TAG,
        "[export-start] cameraIndex=$cameraIndex channel=$channel started=${screenRecord.isStarted} path=${outputFile.absolutePath}"
      )
      screenRecord.finish(outputFile.absolutePath) { success ->
        onExportDone(cameraIndex, channel, outputFile, results, remaining, onDownloadComplete, success)
      }
    }
  }

  /**
   * Normal end of one camera index, posted by stopByCameraIndex: frames are cut off before
   * recorders finish, and isStopping stays false so the next camera index can still start.
   */
  private fun stopCurrentAndExport(onDownloadComplete: (List<DownloadResult>) -> Unit) {
    if (!isDownloading || isStopping) return

    mediaSource?.let { source ->
      unobserveFrames(source)
      try {
        source.enableProduce(false)
      } catch (_: Throwable) {
      }
    }

    exportAllRecords(currentCameraIndex ?: 0, onDownloadComplete)
  }

  /**
   * Terminal form of the export: isStopping is set first, so consumers, timeouts and the chain to
   * the next camera index all stop, and stopInternal runs after the last finish.
   */
  private fun stopAllAndExport(onDownloadComplete: ((List<DownloadResult>) -> Unit)?) {
    if (!isDownloading || isStopping) return
    isStopping = true

    mediaSource?.let { source -> unobserveFrames(source) }
    stopProduce()

    val cameraIndex = currentCameraIndex ?: 0
    val records = screenRecords.toMap()
    TGLog.i(TAG, "[stopAllAndExport] cameraIndex=$cameraIndex records=${records.size}")

    // With nothing recorded, the run ends at once and the optional callback gets an empty list.
    if (records.isEmpty()) {
      TGLog.i(TAG, "[stopAllAndExport] records empty, stop directly")
      stopInternal("cancel")
      onDownloadComplete?.invoke(emptyList())
      return
    }

    val remaining = AtomicInteger(records.size)
    val results = mutableListOf<DownloadResult>()

    for ((channel, screenRecord) in records) {
      val outputFile = buildOutputFile(cameraIndex, channel)
      TGLog.i(
        TAG,
        "[export-start] cameraIndex=$cameraIndex channel=$channel started=${screenRecord.isStarted} path=${outputFile.absolutePath}"
      )
      screenRecord.finish(outputFile.absolutePath) { success ->
        onStopAllExportDone(cameraIndex, channel, outputFile, results, remaining, onDownloadComplete, success)
      }
    }
  }

  /**
   * A failed finish still yields an entry, with success false and a null file, so the count
   * reaches zero once every finish has called back.
   */
  private fun onExportDone(
    cameraIndex: Int,
    channel: Int,
    outputFile: File,
    results: MutableList<DownloadResult>,
    remaining: AtomicInteger,
    onDownloadComplete: (List<DownloadResult>) -> Unit,
    success: Boolean,
  ) {
    TGLog.i(
      TAG,
      "[export-done] cameraIndex=$cameraIndex channel=$channel success=$success path=${outputFile.absolutePath}"
    )
    synchronized(results) {
      results += DownloadResult(cameraIndex, channel, success, if (success) outputFile else null)
    }
    // With two channels, the first completion takes remaining from 2 to 1 and the second from 1 to
    // 0, which delivers the list.
    if (remaining.decrementAndGet() == 0) {
      val snapshot = synchronized(results) {
        results.sortedBy { it.channel }.toList()
      }
      onDownloadComplete(snapshot)
    }
  }

  /**
   * Like onExportDone, except the last completion also tears the run down before the optional
   * callback.
   */
  private fun onStopAllExportDone(
    cameraIndex: Int,
    channel: Int,
    outputFile: File,
    results: MutableList<DownloadResult>,
    remaining: AtomicInteger,
    onDownloadComplete: ((List<DownloadResult>) -> Unit)?,
    success: Boolean,
  ) {
    TGLog.i(
      TAG,
      "[export-done] cameraIndex=$cameraIndex channel=$channel success=$success path=${outputFile.absolutePath}"
    )
    synchronized(results) {
      results += DownloadResult(cameraIndex, channel, success, if (success) outputFile else null)
    }
    if (remaining.decrementAndGet() == 0) {
      val snapshot = synchronized(results) {
        results.sortedBy { it.channel }.toList()
      }
      stopInternal("cancel")
      onDownloadComplete?.invoke(snapshot)
    }
  }

  private fun stopProduce() {
    val source = mediaSource ?: return
    try {
      source.enableProduce(false)
    } catch (_: Throwable) {
    }
  }

  /**
   * Arms the timeouts for one camera index and installs the consumers that feed its recorders;
   * each consumer and timer checks currentCameraIndex, so leftovers from an earlier index do
   * nothing.
   */
  private fun observeCameraIndex(
    source: DeviceStorageMediaSource,
    cameraIndex: Int,
    durationMs: Long,
    screenSize: Pair<Int, Int>?,
    channelScreenSizes: Map<Int, Pair<Int, Int>>?,
    onDownloadComplete: (List<DownloadResult>) -> Unit,
  ) {
    // Armed before any frame, so a source that never delivers still ends this index after one
    // minute.
    scheduleNoFrameTimeout(cameraIndex, "no-frame-timeout", onDownloadComplete)

    // Hard upper bound for one camera index: its duration plus ten minutes
    val totalTimeoutMs = TEN_MINUTES_MS + durationMs
    // A 30-minute range (1,800,000 ms) gives 2,400,000 ms; this task is not kept in a field, so
    // only stopInternal removes it and the camera index check keeps it from acting later.
    handler.postDelayed({
      if (!isDownloading || isStopping || currentCameraIndex != cameraIndex) return@postDelayed
      val ts = lastVideoTimestamp.get()
      TGLog.i(
        TAG,
        "[direct-max-total-timeout] cameraIndex=$cameraIndex timeoutMs=$totalTimeoutMs lastVideoTs=$ts"
      )
      stopByCameraIndex(cameraIndex, "max-total-timeout", onDownloadComplete)
    }, totalTimeoutMs)

    videoFrameConsumer = Consumer { data ->
      if (!isDownloading || isStopping || currentCameraIndex != cameraIndex) return@Consumer

      val video = data.data
      // Each frame pushes the watchdog out another minute.
      scheduleNoFrameTimeout(cameraIndex, "no-frame-timeout", onDownloadComplete)
      val ts = video.timestamp
      if (ts > 0) lastVideoTimestamp.set(ts)

      val screenRecord = getOrCreateScreenRecord(
        cameraIndex = cameraIndex,
        channel = video.subType,
        screenSize = screenSize,
        channelScreenSizes = channelScreenSizes,
        durationMs = durationMs,
        onDownloadComplete = onDownloadComplete,
      )
      // The codec comes from the channel's first frame; if start leaves the recorder unstarted,
      // the frame is dropped and start is tried again on the next one.
      if (!screenRecord.isStarted) {
        screenRecord.setCodecId(video.mediaCodec)
        screenRecord.start()
      }

      if (screenRecord.isStarted) {
        TGLog.i(
          TAG,
          ",timestamp: ${video.timestamp} flag: ${video.flags} sortNO：${video.sortNo}  subType:${video.subType}"
        )
        screenRecord.appendVideo(video)
      }
    }

    audioFrameConsumer = Consumer { data ->
      if (!isDownloading || isStopping || currentCameraIndex != cameraIndex) return@Consumer
      // Audio frames keep the watchdog alive too, without being tied to a channel.
      scheduleNoFrameTimeout(cameraIndex, "no-frame-timeout", onDownloadComplete)
      audioFrameProcessor.handle(data)
    }

    videoFrameConsumer?.let { source.observeVideoFrame(it) }
    audioFrameConsumer?.let { source.observeAudioFrame(it) }
  }

  /**
   * Returns the channel's recorder for the current camera index, creating and wiring one on first
   * use.
   */
  private fun getOrCreateScreenRecord(
    cameraIndex: Int,
    channel: Int,
    screenSize: Pair<Int, Int>?,
    channelScreenSizes: Map<Int, Pair<Int, Int>>?,
    durationMs: Long,
    onDownloadComplete: (List<DownloadResult>) -> Unit,
  ): DeviceScreenRecord {
    val existing = screenRecords[channel]
    if (existing != null) return existing

    val source = mediaSource
    val created = DeviceScreenRecord(context)
    // A channel entry wins over the default even when unusable: with channel 2 mapped to 0x720 and
    // a default of 1280x720, neither is applied and the recorder keeps its own size.
    val channelScreenSize = channelScreenSizes?.get(channel) ?: screenSize

    val finalScreenSize = channelScreenSize
    if (finalScreenSize != null && finalScreenSize.first > 0 && finalScreenSize.second > 0) {
      created.width = finalScreenSize.first
      created.height = finalScreenSize.second
    }

    created.recordingLifecycleObserver = DeviceStorageDownloaderRecorderAction(source)
    created.recordStatusObserver = object : DeviceScreenRecord.RecordStatusObserver {
      override fun onStart() {
        if (!isDownloading || isStopping) return
        if (isRecordStarted.compareAndSet(false, true)) {
          TGLog.i(TAG, "[direct-record] cameraIndex=$cameraIndex started")
          statusObserver?.onStart()
        }
      }

      override fun onDurationUpdate(duration: Long) {
        // Durations are forwarded before the guards, so statusObserver sees them even while
        // stopping.
        statusObserver?.onDurationUpdate(duration)
        TGLog.i(TAG, "[record-duration] cameraIndex=$cameraIndex channel=$channel duration=$duration expected=$durationMs")
        if (!isDownloading || isStopping || currentCameraIndex != cameraIndex) return
        if (isStopRequested.get()) return
        // With 60,000 ms expected, an update of 60,040 requests the stop; later updates return
        // early on isStopRequested.
        if (durationMs > 0 && duration >= durationMs) {
          stopByCameraIndex(cameraIndex, "reach-duration-by-recorder duration=$duration expected=$durationMs", onDownloadComplete)
        }
      }

      override fun onComplete(success: Boolean, path: String) {
        statusObserver?.onComplete(success, path)
      }
    }

    // If two frames create a recorder for the same channel at once, the first one stored wins and
    // the other is never started.
    val winner = screenRecords.putIfAbsent(channel, created) ?: created
    // Logs creation once per channel per camera index.
    val firstCreated = screenRecordChannelLogged.putIfAbsent(channel, true) == null
    if (firstCreated) {
      val usedSize = channelScreenSizes?.get(channel) ?: screenSize
      TGLog.i(TAG, "[record-created] cameraIndex=$cameraIndex channel=$channel size=${usedSize?.first}x${usedSize?.second}")
    }
    if (winner !== created) {
      TGLog.w(TAG, "[record-created-race] cameraIndex=$cameraIndex channel=$channel used existing instance")
    }
    return winner
  }

  // Restarts the watchdog that stops the current camera index when no frame arrives for a minute
  private fun scheduleNoFrameTimeout(
    cameraIndex: Int,
    reason: String,
    onDownloadComplete: (List<DownloadResult>) -> Unit,
  ) {
    if (!isDownloading || isStopping || currentCameraIndex != cameraIndex) return
    // The runnable is built once per camera index and reused, keeping the reason and callback of
    // the first call; removing before posting makes the minute count from the latest frame.
    val task = noFrameTimeoutRunnable ?: Runnable {
      if (!isDownloading || isStopping || currentCameraIndex != cameraIndex) return@Runnable
      TGLog.i(TAG, "[direct-no-frame-timeout] cameraIndex=$cameraIndex timeoutMs=$ONE_MINUTE_MS lastVideoTs=${lastVideoTimestamp.get()}")
      stopByCameraIndex(cameraIndex, reason, onDownloadComplete)
    }.also { noFrameTimeoutRunnable = it }
    handler.removeCallbacks(task)
    handler.postDelayed(task, ONE_MINUTE_MS)
  }

  /**
   * Shared by the duration, no-frame and total timeout triggers; compareAndSet admits only the
   * first request per camera index, and the export is posted to the main handler rather than run
   * on the caller's thread.
   */
  private fun stopByCameraIndex(
    cameraIndex: Int,
    reason: String,
    onDownloadComplete: (List<DownloadResult>) -> Unit,
  ) {
    if (!isDownloading || isStopping || currentCameraIndex != cameraIndex) return
    if (!isStopRequested.compareAndSet(false, true)) return

    TGLog.i(TAG, "[requestStopCurrentAndExport] cameraIndex=$cameraIndex reason=$reason")
    handler.post { stopCurrentAndExport(onDownloadComplete) }
  }

  private fun unobserveCurrentSource() {
    val source = mediaSource ?: return
    unobserveFrames(source)
  }

  /**
   * Each detach is guarded on its own so a failing video detach still detaches audio; clearing the
   * fields makes later calls skip them.
   */
  private fun unobserveFrames(source: DeviceStorageMediaSource) {
    try {
      videoFrameConsumer?.let { source.unObserveVideoFrame(it) }
    } catch (_: Throwable) {
    }
    try {
      audioFrameConsumer?.let { source.unObserveAudioFrame(it) }
    } catch (_: Throwable) {
    }
    videoFrameConsumer = null
    audioFrameConsumer = null
  }

  /**
   * Ends the run: cancels every pending handler task, including the total timeout and any posted
   * export, resets the flags, then releases audio processing, the source and the private facade,
   * each failure ignored so the next release still runs.
   */
  private fun stopInternal(reason: String) {
    TGLog.i(TAG, "[stopInternal] reason=$reason")
    handler.removeCallbacksAndMessages(null)
    noFrameTimeoutRunnable = null

    // Flags drop before cleanup so consumers racing with teardown return at their guards.
    isDownloading = false
    isStopping = false
    requestedStartTime = null
    requestedEndTime = null
    cameraIndexes = null
    currentCameraIndex = null
    onStateChanged?.invoke(false)

    try {
      audioFrameProcessor.release()
    } catch (_: Throwable) {
    }

    stopProduce()

    try {
      mediaSource?.cleanup()
    } catch (_: Throwable) {
    }

    try {
      downloaderFacade?.disconnect()
    } catch (_: Throwable) {
    }

    mediaSource = null
    downloaderFacade = null
    screenRecords.clear()
    screenRecordChannelLogged.clear()
    outputDir = null
    baseFileName = null
  }

  /**
   * With cameraIndex 0 and channel 0 the name is TG-SD-<ms>.mp4, channel 2 gives TG-SD-<ms>_2.mp4,
   * cameraIndex 1 gives TG-SD-<ms>_c1.mp4 and TG-SD-<ms>_c1_2.mp4; the DCIM folder and a fresh
   * timestamp are used when the run fields are null.
   */
  private fun buildOutputFile(cameraIndex: Int, channel: Int): File {
    val dir = outputDir ?: defaultOutputDir(context)
    val rawName = baseFileName ?: "TG-SD-${System.currentTimeMillis()}.mp4"
    val baseName = rawName.removeSuffix(".mp4")
    val fileName = if (cameraIndex <= 0) {
      if (channel < 1) "$baseName.mp4" else "${baseName}_$channel.mp4"
    } else {
      if (channel < 1) "${baseName}_c${cameraIndex}.mp4" else "${baseName}_c${cameraIndex}_$channel.mp4"
    }
    return File(dir, fileName)
  }

  /**
   * The DCIM folder under the external storage root.
   */
  private fun defaultOutputDir(context: Context): File {
    return File(
      Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM
    )
  }

  /**
   * One entry per exported channel; file is null when the finish reported failure.
   */
  data class DownloadResult(
    val cameraIndex: Int,
    val channel: Int,
    val success: Boolean,
    val file: File?,
  )

  fun getOnStateChanged(): ((Boolean) -> Unit)? {
    return onStateChanged
  }

  fun setOnStateChanged(onStateChanged: ((Boolean) -> Unit)?) {
    this.onStateChanged = onStateChanged
  }

  /**
   * True only for the active run with the same start and end, and a camera index that is either
   * queued or recording now.
   */
  fun isDownloading(index: DeviceStoragePlayback.Index, cameraIndex: Int): Boolean {
    if (!isDownloading) return false
    if (requestedStartTime != index.start || requestedEndTime != index.end) return false
    val indexes = cameraIndexes
    return indexes?.contains(cameraIndex) == true || currentCameraIndex == cameraIndex
  }
}
