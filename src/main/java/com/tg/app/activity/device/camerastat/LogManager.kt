package com.tg.app.activity.device.camerastat

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.brirolin.core.trouble.shooting.logging.EventsLogging
import com.tg.icam.appcommon.android.TGLog
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class LogManager(private val context: Context) {

    private val TAG = "LogManager"

    // Path to store failed logs (Application's internal cache directory)
    private val logFolderPath = context.cacheDir.absolutePath + File.separator + "logs"
    /**
     * The folder is created once here; if mkdirs fails, saveLogToFile's createNewFile throws an
     * IOException, which it catches.
     */
    private val logFolder = File(logFolderPath)

    init {
        // Ensure the log folder exists
        if (!logFolder.exists()) {
            logFolder.mkdirs()
        }
    }

    // Read failed logs from the file and attempt to upload them again
    suspend fun checkAndUploadLogFile() {
        val logFile = File("$logFolderPath/error_log.txt")
        // A zero-length file is skipped, so a file already cleared by writeText("") is not
        // processed again.
        if (!logFile.exists() || logFile.length() <= 0) {
            println("Log file is empty or does not exist.")
            return
        }

        // Read the logs line by line and attempt to upload
        val logLines = logFile.readLines()
        val failedLines = mutableListOf<String>()
        logLines.forEach { logLine ->
            val mapType = object : TypeReference<HashMap<String, String>>() {}.type
            val logMap: HashMap<String, String> = JSON.parseObject(logLine, mapType)

            // Upload each failed log
            if (uploadLogsToServer(logMap)) {
                println("Uploaded log entry: $logMap")
            } else {
                println("Failed to upload log entry: $logMap")
                failedLines.add(logLine)
            }
        }

        // Once every entry has been attempted, keep only the entries that failed again
        logFile.writeText(failedLines.joinToString("") { it + "\n" })
    }

    // Save failed log to a file
    private fun saveLogToFile(logMap: HashMap<String, String>) {
        val logFile = File(logFolder, "error_log.txt")
        TGLog.i(TAG, "[saveLogToFile] logFile: $logFile")
        try {
            if (!logFile.exists()) {
                logFile.createNewFile()  // Create the file if it doesn't exist
            }
            // Each entry is one JSON object per line, which is the format readLines in
            // checkAndUploadLogFile expects. JSON escapes newlines inside values, so one entry
            // cannot span two lines.
            logFile.appendText(JSON.toJSONString(logMap) + "\n")  // Append the log entry as a string
            println("Failed log has been saved to the file.")
        } catch (e: IOException) {
            println("Failed to save log to file.")
        }
    }

    // Try uploading log, if upload fails, save to file and return false
    suspend fun uploadLogWithRetry(logMap: HashMap<String, String>): Boolean {
        return if (uploadLogsToServer(logMap)) {
            true
        } else {
            saveLogToFile(logMap) // Save failed log to file
            false
        }
    }


    // Upload a log through EventsLogging and suspend until its callback reports the result
    private suspend fun uploadLogsToServer(logMap: HashMap<String, String>): Boolean = withContext(Dispatchers.IO) {
        return@withContext suspendCoroutine { continuation ->
            val logUploadCallback = object : EventsLogging.UploadCallback {
                // suspendCoroutine allows only one resume per call, so the result must arrive
                // once for each uploadLog.
                override fun onSuccess() = continuation.resume(true)

                override fun onFailure() = continuation.resume(false)
            }
            // The callback is registered before uploadLog starts, so this upload's result can
            // resume this continuation.
            EventsLogging.uploadCallback = logUploadCallback
            EventsLogging.uploadLog(logMap)
        }
    }

    /**
     * runBlocking holds the calling thread until this upload and any resend of saved entries
     * finish.
     */
    fun uploadLog(logMap: HashMap<String, String>) {
        // Launch a coroutine to upload log
        runBlocking {
            launch {
                val uploadSuccess = uploadLogWithRetry(logMap)

                // Saved entries are resent only after a new upload succeeds.
                if (uploadSuccess) {
                    // If upload is successful, check if there are any saved failed logs
                    checkAndUploadLogFile()
                }
            }
        }
    }
}
