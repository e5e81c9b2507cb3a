package com.brirolin.module.log

import android.content.Context
import com.tg.appcommon.android.TGLog
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The app's log files: log lines, the size of the log folder and a zip of it for upload.
 */
object XLogProxy {
    private const val LOG_DIR = "xlog"

    @JvmStatic
    fun i(tag: String, message: String) = TGLog.i(tag, message)

    @JvmStatic
    fun w(tag: String, message: String) = TGLog.w(tag, message)

    @JvmStatic
    fun e(tag: String, message: String) = TGLog.e(tag, message)

    @JvmStatic
    fun logDir(context: Context): File = File(context.filesDir, LOG_DIR)

    /** Log lines are written as they come, so there is nothing buffered to flush. */
    @JvmStatic
    fun notifyFlush(context: Context) {
        TGLog.i("XLogProxy", "[notifyFlush] ${logDir(context)}")
    }

    /** Size of the log folder in KB. */
    @JvmStatic
    fun getLogDirSize(context: Context): Long =
        logDir(context).walkTopDown().filter { it.isFile }.sumOf { it.length() } / 1024

    /** Zips the log folder into the cache folder; null when there is nothing to export. */
    @JvmStatic
    fun export(context: Context): File? {
        val files = logDir(context).walkTopDown().filter { it.isFile }.toList()
        if (files.isEmpty()) return null
        val zip = File(context.cacheDir, "logs_${System.currentTimeMillis()}.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            for (file in files) {
                out.putNextEntry(ZipEntry(file.relativeTo(logDir(context)).path))
                FileInputStream(file).use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return zip
    }
}
