package com.brirolin.ai.rapid.kit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Assistant is a utility object that provides functions for applying debugging codes,
 * exporting and uploading logs, and creating debugging codes.
 */
object Assistant {
    private external fun nativeUploadLogging(): String?

    private external fun nativeApplyDebuggingCode(code: String): Long

    private external fun nativeExportLogging(): String?

    private external fun nativeCreateDebuggingCode(): String?

    const val LOG_UPLOAD_FAILED = 10001
    /**
     * Kept apart from LOG_UPLOAD_FAILED so callers can tell a null native result from a path that
     * strips down to an empty name.
     */
    const val LOG_UPLOAD_NULL_RESPONSE = 10002

    /**
     * Suspends and applies a debugging code to the system.
     *
     * @param code The debugging code to be applied.
     * @return A VerifiedToken object indicating the success or failure of the operation.
     */
    suspend fun applyDebuggingCode(code: String): VerifiedToken {
        return withContext(Dispatchers.IO) {
            // The result is a native response pointer, and zero means no response. fromPointer
            // frees any other value, so it must not be used after that call.
            val response = nativeApplyDebuggingCode(code)
            Authenticate.fromPointer(response)?.let {
                VerifiedToken(
                    userId = it.userId,
                    issueAt = it.issueAt,
                    expiresIn = it.expiresIn,
                    success = it.success,
                    message = it.message,
                    code = it.code.toInt(),
                )
            } ?: VerifiedToken(
                userId = -1,
                issueAt = -1,
                expiresIn = -1,
                success = false,
                message = "Failed to apply debugging code",
                code = -1,
            )
        }
    }

    /**
     * Exports the current logging information.
     *
     * @return The exported logging information as a string, or null if the operation fails.
     */
    fun exportLogs(): String? = nativeExportLogging()

    /**
     * Creates a debugging code.
     *
     * @return The created debugging code as a string, or an empty string if the operation fails.
     */
    fun createDebuggingCode(): String = nativeCreateDebuggingCode() ?: ""

    /**
     * Suspends and uploads logging information.
     *
     * @return A Resp object indicating the success or failure of the operation,
     * with the uploaded log's name (without "/app-log/" and ".zip") as the success value.
     */
    suspend fun uploadLogs(): Resp<String> = withContext(Dispatchers.IO) {
        // A null path maps to LOG_UPLOAD_NULL_RESPONSE. Every occurrence of "/app-log/" and ".zip"
        // is removed, so "/app-log/abc.zip" becomes "abc".
        nativeUploadLogging()?.let { logPath ->
            val filePath = logPath.replace("/app-log/", "").replace(".zip", "")
            // An empty string or "/app-log/.zip" leaves nothing after stripping and is reported as
            // LOG_UPLOAD_FAILED.
            if (filePath.isNotEmpty()) {
                Resp.success(filePath)
            } else {
                Resp.error(LOG_UPLOAD_FAILED, "failed to upload logs")
            }
        } ?: Resp.error(LOG_UPLOAD_NULL_RESPONSE, "empty response from native")
    }

    /**
     * Asynchronously applies a debugging code to the system.
     *
     * @param code The debugging code to be applied.
     * @param callback A callback function that will be called with the result of the operation.
     */
    @JvmStatic
    fun applyDebuggingCode(code: String, callback: (VerifiedToken) -> Unit) {
        // Each call creates its own scope that nothing cancels. The native call moves to IO, and
        // the callback runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val result = applyDebuggingCode(code)
            callback(result)
        }
    }

    /**
     * Asynchronously uploads logging information.
     *
     * @param callback A callback function that will be called with the result of the operation.
     */
    @JvmStatic
    fun uploadLogs(callback: (Resp<String>) -> Unit) {
        // The upload runs on IO and the callback is delivered on the main thread, as in
        // applyDebuggingCode.
        CoroutineScope(Dispatchers.Main).launch {
            val result = uploadLogs()
            callback(result)
        }
    }
}
