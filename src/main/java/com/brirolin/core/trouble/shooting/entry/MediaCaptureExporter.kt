/*
 * Runs a debugging capture over two startOrFinish calls. The first call creates a directory named
 * by time under the app's files directory and starts media capture into it. The second call stops
 * capture, gathers logs into that directory and schedules an export. The export flushes logging on
 * TGThreadPool, waits through main-thread delays and then, back on the pool, prepares
 * cloud-recording attachments, exports logging, writes a QR image and zips the directory beside
 * itself. It then deletes the directory and uploads the zip. Progress and results reach the
 * ProgressListener on the main thread through mainHandler, rising from 10 to 100.
 */
package com.brirolin.core.trouble.shooting.entry

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.FileUtil
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.size
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant
import com.brirolin.core.trouble.shooting.logging.CloudRecordingUploadConverter
import com.brirolin.core.trouble.shooting.logging.RuntimeLogging
import com.brirolin.core.trouble.shooting.qrcode.DebuggingQrcode
import com.brirolin.core.trouble.shooting.upload.CloudFileUpload
import com.brirolin.module.log.CloudRecordingLogAttachments
import com.brirolin.module.log.XLogProxy
import com.tg.appcommon.android.TGLog
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaCaptureExporter(private val context: Context) {

    /**
     * Read at the time each callback is posted, so a listener replaced or cleared mid-export
     * receives the remaining events or none.
     */
    private var progressListener: ProgressListener? = null

    fun setProgressListener(listener: ProgressListener?) {
        progressListener = listener
    }

    /**
     * Progress runs from 10 at export start, through 20, 30, 40 and 50 for the local stages, up to
     * 100 during upload; onFinish with success true is only sent from the upload result.
     */
    interface ProgressListener {
        fun onStart()
        fun onUpdate(progress: Int, message: String)
        fun onFinish(success: Boolean, message: String)
    }

    /**
     * True between the starting call and the finishing call; it alone decides which branch
     * startOrFinish takes.
     */
    var mediaCapturing = false
    /**
     * Directory of the capture in progress, set by the starting branch and read by the finishing
     * branch.
     */
    @Volatile
    private var captureRoot: File? = null

    // Directory handed to the pending export, saved when the export is scheduled.
    @Volatile
    private var exportRoot: File? = null
    /**
     * Carries every listener callback to the main thread, since the export body runs on pool
     * threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 启动媒体采集，或结束采集并导出上传
     */
    fun startOrFinish() {
        if (!mediaCapturing) {
            // Log level 1 is set for the whole capture; the finishing branch sets level 3 again
            // unless RuntimeLogging.debugMode is on.
            TGLog.setLogLevel(GlobalApplicationContext.application(), 1)

            // 使用“月日_时分”作为目录名
            val startTimeString = SimpleDateFormat("MMdd_HHmm", Locale.getDefault()).format(Date())
            // Kept for the time-range file written when capture ends.
            this.startTimeText = startTimeString

            // 创建采集目录
            val tgAssistantDir = File(context.filesDir, "tg-assistant")
            // The name has minute resolution, so two starts within the same minute reuse the same
            // directory.
            this.captureRoot = File(tgAssistantDir, startTimeString)
            captureRoot!!.mkdirs()
            TGLog.i(TAG, "[export] start media capture at " + this.captureRoot?.absolutePath)

            // The result of mkdirs is not used; existence and directory type are checked instead,
            // which also passes when the directory already existed. On failure the method returns
            // before the flag flip at its end, so the next call tries to start again.
            if ((this.captureRoot?.exists() != true) || !this.captureRoot!!.isDirectory) {
                TGLog.i(TAG, "[export] captureRoot not exists, create failed !")
                mainHandler.post() { reportCaptureDirFailed() }
                return
            }
            TGLog.i(TAG, "[export] captureRoot exists, ready to start media capture")

            // Capture keeps writing into captureRoot until MediaCaptureAssistant.stop in the
            // finishing branch.
            MediaCaptureAssistant.start(dir = this.captureRoot!!)
        } else {

            if (!RuntimeLogging.debugMode) {
                TGLog.setLogLevel(GlobalApplicationContext.application(), 3)
                TGLog.i(TAG, "[export] not logging debug mode, recover to TYPE_INFO")
            } else {
                TGLog.i(TAG, "[export] NOW under logging debug mode, keep use TYPE_VERBOSE")
            }

            TGLog.i(TAG, "[export] ...")

            // The listener gets onStart and 10 before any file work begins.
            mainHandler.post() { reportExportStarted() }

            // Only the ppcs log carrying today's date from DateUtil.getTodayDate is picked up.
            val ppcsLogFile: File = File(FileUtil.getExternalCacheFilePath("ppcs_" + DateUtil.getTodayDate() + ".log"))

            //判断文件是否存在，不存在的话不拷贝了
            if (ppcsLogFile.exists()) {
                val target: File = File(this.captureRoot, ppcsLogFile.name)
                try {
                    FileUtil.copyFile(ppcsLogFile, target)
                    // The source is deleted only when the copy did not throw, so a failed move
                    // leaves the log where it was.
                    ppcsLogFile.delete()
                    TGLog.i(TAG, "[export] ppcs log File moved to captureRoot: " + target.absolutePath)
                } catch (e: Exception) {
                    TGLog.e(TAG, "[export] Failed to move  ppcs log File: " + e.message)
                }
            } else {
                TGLog.i(TAG, "[export]  ppcs log File does not exist.")
            }

            //停止录制
            captureRoot?.let { _ ->
                MediaCaptureAssistant.stop()
            }

            // Records the capture span, with the start in MMdd_HHmm form and the end in
            // yyyyMMdd_HHmmss form.
            captureRoot?.let { root ->
                val endTime = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                val logFile = File(root, "采集时间点.txt")
                logFile.writeText("$startTimeText 至 $endTime")
            }

            TGLog.i(TAG, "[export]   ${this.captureRoot?.absolutePath}")
            // Sizes are logged in whole KB, so a file under 1024 bytes shows as 0 KB.
            this.captureRoot?.listFiles()?.forEach {
                TGLog.i(TAG, "[export]      |__ ${it.name} (${it.length() / 1024} KB)")
            }

            // 耗时操作
            exportRoot = captureRoot
            // The flush runs off the main thread, and both delays below count from when it
            // returns: the 20 update follows about one second later and the export about two
            // seconds later.
            TGThreadPool.execute {
                TGLog.i(TAG, "[export]   wait for logging export finish ...")
                XLogProxy.notifyFlush(context)

                val h = Handler(Looper.getMainLooper())
                h.postDelayed({
                    // 等待一秒钟
                    scheduleLoggingProgress()
                }, 1000)

                // runExportInBackground only hands work back to the pool, so the export body never
                // runs on the main thread even though its delay is timed there.
                h.postDelayed({
                    // 等待一秒钟后再运行
                    runExportInBackground()
                }, 2000)
            }
        }

        // The flag flips as soon as the export is scheduled, not when it ends. performExport works
        // on the directory saved in exportRoot when the export was scheduled, so starting a new
        // capture does not change it.
        mediaCapturing = !mediaCapturing
    }


    /**
     * 后台线程执行导出工作
     */
    private fun runExportInBackground() {
        TGThreadPool.execute {
            performExport()
        }
    }

    private fun performExport() {
        // Local copy of the directory saved at scheduling; every file written below goes inside
        // it.
        val captureRoot = exportRoot
        try {
            // Cloud-recording preparation is optional: a failure is only logged and the export
            // continues.
            if (CloudRecordingLogAttachments.isEnabled(context)) {
                mainHandler.post { reportCloudAttachmentPreparing() }
                runCatching {
                    CloudRecordingUploadConverter.prepareForUpload(context) { progress, msg ->
                        val mapped = 20 + (progress.coerceIn(0, 100) / 10)
                        mainHandler.post { progressListener?.onUpdate(mapped, msg) }
                    }
                }.onSuccess { result ->
                    TGLog.i(
                        TAG,
                        "[export][cloud-recording] raw=${result.rawFileCount}, videoStreams=${result.extractedVideoFileCount}, failedGroups=${result.failedGroupCount}"
                    )
                }.onFailure { error ->
                    TGLog.w(TAG, "[export][cloud-recording] preparation failed: ${error.message}")
                }
            }

            mainHandler.post { reportLoggingExportUnderway() }
            // The returned file is copied into the capture directory as runtime-logging.zip
            // further down.
            val loggingLogFile = XLogProxy.export(context)
            TGLog.i(TAG, "[export]   logging export done: ${loggingLogFile}")
            val targetLoggingFile: File = File(captureRoot, "runtime-logging.zip")

            //生成调试二维码
            val resp = DebuggingQrcode.createBitmapAsync()
            // The QR image is written only for a non-null, successful response; otherwise the
            // export continues without it.
            if (resp != null && resp.success) {
                val qrcodeFile = File(captureRoot, "debugging-qrcode.jpg")
                FileOutputStream(qrcodeFile).use { out ->
                    resp.data?.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    TGLog.i(TAG, "[export]   debugging qrcode create done: ${qrcodeFile}")
                }
            }

            //设备日志文件，从目标文件直接复制过去
            val sourceDeviceLogsFile = File(context.filesDir, "device_log.log")
            // Missing or empty device logs are skipped, and copy errors are swallowed while the
            // target path is still logged.
            if (sourceDeviceLogsFile.exists() && sourceDeviceLogsFile.length() > 0) {
                val targetDeviceLogsFile: File = File(captureRoot, "device_log.log")
                try {
                    FileUtil.copyFile(sourceDeviceLogsFile, targetDeviceLogsFile)
                } catch (_: Throwable) {
                }
                TGLog.i(TAG, "[export]   targetDeviceLogsFile = ${targetDeviceLogsFile.absolutePath}")
            }

            //导出文件，从目标文件直接复制过去
            try {
                // A failed copy posts onFinish(false) but does not stop the method; the check
                // below then decides whether zipping still happens.
                FileUtil.copyFile(loggingLogFile, targetLoggingFile)
            } catch (e: Throwable) {
                mainHandler.post() { reportLoggingCopyFailed(e) }
            }
            TGLog.i(TAG, "[export]   targetLoggingFile = ${targetLoggingFile.absolutePath}")

            // Zipping and upload only proceed when runtime-logging.zip exists and is non-empty;
            // the else branch only logs and sends no listener call.
            if (targetLoggingFile.exists() && targetLoggingFile.length() > 0) {
                // 2. ZIP 压缩
                mainHandler.post() { reportZipping() }
                // The zip sits beside the capture directory and takes its name, e.g.
                // tg-assistant/<MMdd_HHmm>.zip.
                val zipFinalFile = File(captureRoot?.parent!!, captureRoot!!.name + ".zip")

                TGLog.i(TAG, "[export]   file to zip under ${captureRoot?.absolutePath}")
                captureRoot?.listFiles()?.forEach {
                    TGLog.i(TAG, "[export]      |__ ${it.name} (${it.size()})")
                }

                FileUtil.zip(captureRoot?.absolutePath!!, zipFinalFile.absolutePath)

                // Only a non-empty zip counts as ready; the source directory is then deleted
                // before upload, leaving the zip as the only copy of the capture.
                if (zipFinalFile.exists() && zipFinalFile.length() > 0) {
                    TGLog.i(TAG, "[export]   final zip file Ready: ${zipFinalFile.length() / 1024} KB")
                    // 3. 上报打包完成进度（回主线程）
                    mainHandler.post() { reportZipReady() }

                    // 删除源目录
                    FileUtil.deleteDirectory(captureRoot?.absolutePath!!)
                    TGLog.i(TAG, "[export]  captureRoot delete = ${captureRoot?.exists() == false}")

                    CloudFileUpload.submit(context, zipFinalFile, zipFinalFile.getName(), object : CloudFileUpload.Observer {
                        override fun onStart() {
                            TGLog.i(TAG, "[export]   Uploading start ...")
                        }

                        override fun onUpdate(progress: Int, message: String) {
                            mainHandler.post() {
                                // Upload progress 0..100 maps onto 50..100, e.g. 40 gives 50 +
                                // 20.0 = 70 after toInt.
                                val targetProgress = (50 + progress * 0.5)
                                progressListener?.onUpdate(targetProgress.toInt(), message)
                            }
                        }

                        override fun onFinish(
                            success: Boolean,
                            message: String
                        ) {
                            TGLog.i(TAG, "[export]   Uploading onFinish ${success}, ${message}")
                            // The zip is removed only after a successful upload; a failed upload
                            // leaves it in the tg-assistant directory.
                            if (success) {
                                // 删除ZIP文件
                                zipFinalFile.delete()
                            }
                            TGLog.i(TAG, "[export]  finalZipFile delete = ${!zipFinalFile.exists()}")

                            // onFinish is delayed one second, and every ".zip" in the message is
                            // removed.
                            mainHandler.postDelayed({
                                progressListener?.onFinish(
                                    success,
                                    message.replace(".zip", "")
                                )
                            }, 1000)
                        }
                    })
                    TGLog.i(TAG, "[export]   Uploading ...")
                } else {
                    // ZIP file creation failed
                    mainHandler.post() { reportPackagingFailed() }
                    TGLog.i(TAG, "[export]   final zip file Create failed")
                }
            } else {
                TGLog.i(TAG, "[export]   target logging file copy failed")
            }

        } catch (e: Throwable) {
            // Any throwable from the export steps ends here and is reported as onFinish(false)
            // carrying its message.
            TGLog.i(TAG, "[export]   target logging file copy failed: ${e}")
            mainHandler.post() { reportExportError(e) }
        }
    }

    /**
     * 上报日志导出进度
     */
    private fun scheduleLoggingProgress() {
        // Called from a main-thread postDelayed and posts once more, so the 20 update lands one
        // queue turn later.
        mainHandler.post() {
            reportLoggingProgress()
        }
    }

    // 采集开始时间，写入采集时间点文件
    private var startTimeText: String = ""

    // region Progress Notified 【UI部分，主线程运行】
    /**
     * 日志开始导出
     */
    private fun reportExportStarted() {
        progressListener?.onStart()
        progressListener?.onUpdate(10, "logging export...")
    }

    /**
     * 日志开始导出
     */
    private fun reportLoggingExportUnderway() {
        // This 30 follows either the 20 from scheduleLoggingProgress or the 20..30 band of cloud
        // preparation.
        progressListener?.onUpdate(30, "logging export...")
    }

    /**
     * 日志正在导出
     */
    private fun reportLoggingProgress() {
        progressListener?.onUpdate(20, "logging export...")
    }

    /**
     * 采集目录创建失败
     */
    private fun reportCaptureDirFailed() {
        progressListener?.onFinish(
            false,
            "Failed to create capture directory."
        )
    }

    /**
     * 日志拷贝失败
     */
    private fun reportLoggingCopyFailed(error: Throwable?) {
        progressListener?.onFinish(
            false,
            "Logging export failed: ${error?.message}"
        )
    }

    /**
     * 发生未知异常
     */
    private fun reportExportError(error: Throwable?) {
        progressListener?.onFinish(
            false,
            "Error: ${error?.message}"
        )
    }

    /**
     * zip压缩
     */
    private fun reportZipping() {
        progressListener?.onUpdate(40, "Export logging...")
    }

    /**
     * 打包完成
     */
    private fun reportZipReady() {
        progressListener?.onUpdate(50, "Export logging...")
    }

    /**
     * 打包失败
     */
    private fun reportPackagingFailed() {
        progressListener?.onFinish(
            false,
            "packaging failed."
        )
    }

    private fun reportCloudAttachmentPreparing() {
        // Opens the 20..30 band that performExport's preparation mapping fills.
        progressListener?.onUpdate(20, "正在准备云录像附件...")
    }
    // endregion

    companion object {
        private const val TAG = "MediaCaptureExporter_"
    }
}
